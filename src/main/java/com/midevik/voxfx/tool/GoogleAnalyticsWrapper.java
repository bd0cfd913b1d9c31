/*
 * Keeps one lazily created analytics wrapper that holds a Tracker; init must run with a Context
 * before sendEvent, which builds a category/action event map and sends it.
 */
package com.midevik.voxfx.tool;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.Map;

/**
 * This is a wrapper for GoogleAnalytics.
 * Events are only sent once init has created the tracker.
 */
public class GoogleAnalyticsWrapper {
    private static GoogleAnalyticsWrapper sInstance;

    private static final String TRACKER_ID = "YOUR_TRACKER_ID";

    private Tracker mTracker;

    private GoogleAnalyticsWrapper() {
    }

    /**
     * Creates the single instance on first call; later calls return the same object, so a tracker
     * set by init is shared by every caller.
     */
    public static GoogleAnalyticsWrapper getInstance() {
        if (sInstance == null) {
            sInstance = new GoogleAnalyticsWrapper();
        }
        return sInstance;
    }

    /**
     * Creates the tracker for TRACKER_ID, which sendEvent sends to.
     */
    public void init(Context pContext) {
        // Calling init again replaces the tracker with a new one for the same id.
        mTracker = GoogleAnalytics.getInstance(pContext).newTracker(TRACKER_ID);
    }

    public void sendEvent(String pCategory, String pAction) {
        if (mTracker != null) {
            HitBuilders.EventBuilder eventBuilder = new HitBuilders.EventBuilder();
            Map<String, String> map = eventBuilder.setCategory(pCategory)
                    .setAction(pAction).build();
            if (map != null) {
                mTracker.send(map);
            }
        }
    }
}
