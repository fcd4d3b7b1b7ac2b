// Stand-in for Google Play services' ConnectionResult: SIGN_IN_REQUIRED has a resolution, the
// account chooser, which picks the account of the setting "google.account" (ID:Full Name:e-mail).
// The chooser is started for a result like the real one; its intent carries the answer it gives,
// RESULT_OK, or RESULT_CANCELED when no account is set, in the extra "resultCode".
package com.google.android.gms.common;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;

import com.google.android.gms.plus.Plus;

public class ConnectionResult {
    public static final int SUCCESS = 0;
    public static final int SIGN_IN_REQUIRED = 4;

    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public boolean hasResolution() {
        return errorCode == SIGN_IN_REQUIRED;
    }

    public void startResolutionForResult(final Activity activity, final int requestCode) throws IntentSender.SendIntentException {
        if (!hasResolution())
            throw new IntentSender.SendIntentException("No resolution for " + this);
        String account = System.getProperty("google.account", "");
        if (!account.isEmpty())
            Plus.AccountApi.chooseAccount(activity, account);
        activity.startActivityForResult(new Intent("com.google.android.gms.common.account.CHOOSE_ACCOUNT")
                .putExtra("resultCode", account.isEmpty() ? Activity.RESULT_CANCELED : Activity.RESULT_OK), requestCode);
    }

    @Override
    public String toString() {
        return "ConnectionResult{errorCode=" + errorCode + "}";
    }
}
