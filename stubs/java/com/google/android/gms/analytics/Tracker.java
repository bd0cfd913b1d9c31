// Stand-in for the analytics SDK's tracker: with no analytics service, it logs each hit it is given.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {
    private final String mTrackingId;

    Tracker(String trackingId) {
        mTrackingId = trackingId;
    }

    public void send(Map<String, String> params) {
        Log.i("Tracker", mTrackingId + ": " + params);
    }
}
