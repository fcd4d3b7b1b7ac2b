// Stand-in for Google Play services' CommonStatusCodes: the status codes the project tells apart.
package com.google.android.gms.common.api;

public class CommonStatusCodes {
    public static final int SUCCESS = 0;
    public static final int SIGN_IN_REQUIRED = 4;
}
