// Stand-in for Google Play services' GoogleAuthUtil: the token of the chosen account is
// "gcode-<ID>" (see Plus.AccountApi); an account that was not chosen has none.
package com.google.android.gms.auth;

import android.content.Context;

import com.google.android.gms.plus.Plus;

import java.io.IOException;

public class GoogleAuthUtil {

    public static String getToken(Context context, String accountName, String scope) throws IOException, GoogleAuthException {
        String[] account = Plus.AccountApi.getChosenAccount(context);
        if (account == null || !account[2].equals(accountName))
            throw new IOException("No token for account " + accountName);
        return "gcode-" + account[0];
    }

    public static void clearToken(Context context, String token) throws GoogleAuthException, IOException {
        // Tokens are made from the account each time: there is nothing to clear.
    }
}
