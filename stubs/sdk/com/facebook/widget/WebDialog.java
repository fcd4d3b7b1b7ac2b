// Stand-in for the Facebook SDK 3.x WebDialog: the app-requests dialog is a plain Android dialog
// listing the friends of the setting "facebook.friends" to invite.
package com.facebook.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.facebook.model.GraphUser;

public class WebDialog extends Dialog {

    private WebDialog(Context context, String title, String text) {
        super(context);
        setTitle(title);
        TextView view = new TextView(context);
        view.setText(text);
        setContentView(view);
    }

    public static class RequestsDialogBuilder {
        private final Context context;
        private final String applicationId;
        private final Bundle parameters;

        public RequestsDialogBuilder(Context context, String applicationId, Bundle parameters) {
            this.context = context;
            this.applicationId = applicationId;
            this.parameters = parameters;
        }

        public WebDialog build() {
            StringBuilder text = new StringBuilder();
            // Only the "message" parameter is read in this stub, while the SDK passes all the
            // parameters to its requests dialog.
            if (parameters != null && parameters.getString("message") != null)
                text.append(parameters.getString("message")).append('\n');
            for (GraphUser friend : GraphUser.fromSetting("facebook.friends"))
                text.append('\n').append(friend.getName());
            return new WebDialog(context, "Invite friends (app " + applicationId + ")", text.toString());
        }
    }
}
