/*
 * Holds one static context and one tracker, both filled in by setContext. sendEvent and
 * sendCustomDimension go to that tracker, while setAppOptOut reaches GoogleAnalytics through the
 * context. Every method is synchronized on the class, so no call can see the context already set
 * but the tracker not yet set.
 */
package za.velretro.com.analytics;

import android.content.Context;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;

/**
 * Reports events and custom dimensions to Google Analytics through the app's one tracker. Until
 * App sets the context, reports are dropped.
 */
public final class Analytics {
    private static Context context;
    private static Tracker tracker;

    public static synchronized void setContext(Context appContext) {
        context = appContext;
        // EasyTracker gets the context before getTracker is asked for the tracker.
        EasyTracker.getInstance().setContext(appContext);
        tracker = EasyTracker.getTracker();
    }

    public static synchronized void sendEvent(String category, String action, String label, long value) {
        if (tracker != null) {
            tracker.sendEvent(category, action, label, value);
        }
    }

    public static synchronized void sendCustomDimension(int index, String value) {
        if (tracker != null) {
            tracker.setCustomDimension(index, value);
        }
    }

    public static synchronized void setAppOptOut(boolean optOut) {
        if (context != null) {
            GoogleAnalytics.getInstance(context).setAppOptOut(optOut);
        }
    }
}
