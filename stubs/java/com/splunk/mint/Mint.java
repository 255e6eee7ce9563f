// Stand-in for Splunk Mint crash reporting: writes what the app reports to android.util.Log.
package com.splunk.mint;

import android.util.Log;

public class Mint {
    private static final String TAG = "Mint";

    public static void leaveBreadcrumb(String breadcrumb) {
        Log.i(TAG, "breadcrumb: " + breadcrumb);
    }

    public static void logException(Exception exception) {
        Log.e(TAG, "exception", exception);
    }

    public static void setUserIdentifier(String userIdentifier) {
        Log.i(TAG, "user: " + userIdentifier);
    }

    public static void logEvent(String event) {
        Log.i(TAG, "event: " + event);
    }
}
