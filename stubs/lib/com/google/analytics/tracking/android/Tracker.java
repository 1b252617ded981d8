package com.google.analytics.tracking.android;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Google Analytics for Android v2's Tracker: records each hit it is sent (view or
 * event, with the custom dimensions set at that time) instead of sending it; nothing is recorded
 * while the app has opted out.
 */
public final class Tracker {
    private final GoogleAnalytics analytics;
    private final Map<Integer, String> customDimensions = new HashMap<Integer, String>();
    private final List<String> sentHits = new ArrayList<String>();

    Tracker(GoogleAnalytics analytics) {
        this.analytics = analytics;
    }

    public synchronized void setCustomDimension(int index, String value) {
        customDimensions.put(index, value);
    }

    public void sendView(String appScreen) {
        record("view " + appScreen);
    }

    public void sendEvent(String category, String action, String label, Long value) {
        record("event " + category + "/" + action + "/" + label + "/" + value);
    }

    private synchronized void record(String hit) {
        if (!analytics.getAppOptOut()) {
            sentHits.add(customDimensions.isEmpty() ? hit : hit + " " + customDimensions);
        }
    }

    /**
     * The hits recorded so far, oldest first.
     */
    public synchronized List<String> getSentHits() {
        return new ArrayList<String>(sentHits);
    }
}
