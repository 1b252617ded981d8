package com.google.analytics.tracking.android;

import android.content.Context;

/**
 * Stand-in for Google Analytics for Android v2 (not served by any registry): holds the app-wide
 * opt-out that the trackers obey. Nothing is sent anywhere.
 */
public final class GoogleAnalytics {
    private static GoogleAnalytics instance;
    private boolean appOptOut;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public void setAppOptOut(boolean optOut) {
        appOptOut = optOut;
    }

    public boolean getAppOptOut() {
        return appOptOut;
    }
}
