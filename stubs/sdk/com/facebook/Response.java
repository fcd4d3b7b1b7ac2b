// Stand-in for the Facebook SDK 3.x Response: what a stand-in Request answered, or its error.
package com.facebook;

public class Response {
    private final Object graphObject;
    private final FacebookRequestError error;

    Response(Object graphObject, String errorMessage) {
        this.graphObject = graphObject;
        this.error = errorMessage == null ? null : new FacebookRequestError(errorMessage);
    }

    public FacebookRequestError getError() {
        return error;
    }

    public Object getGraphObject() {
        return graphObject;
    }
}
