package com.google.analytics.tracking.android;

import android.content.Context;

/**
 * Stand-in for Google Analytics for Android v2's EasyTracker: one Tracker for the app, made once
 * a context is set.
 */
public final class EasyTracker {
    private static final EasyTracker instance = new EasyTracker();
    private static Tracker tracker;

    private EasyTracker() {
    }

    public static EasyTracker getInstance() {
        return instance;
    }

    public synchronized void setContext(Context context) {
        if (tracker == null) {
            tracker = new Tracker(GoogleAnalytics.getInstance(context));
        }
    }

    public static synchronized Tracker getTracker() {
        return tracker;
    }
}
