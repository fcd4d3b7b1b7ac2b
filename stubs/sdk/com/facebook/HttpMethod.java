// Stand-in for the Facebook SDK 3.x HttpMethod: only the method the project uses.
package com.facebook;

public enum HttpMethod {
    GET
}
