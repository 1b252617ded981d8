/*
 * Stand-in for Google Play Services' com.google.android.gms.common.ConnectionResult (not served by
 * Maven Central): the status codes the app and the other stand-ins use.
 */
package com.google.android.gms.common;

public final class ConnectionResult {
    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;

    private final int statusCode;

    public ConnectionResult(int statusCode) {
        this.statusCode = statusCode;
    }
}
