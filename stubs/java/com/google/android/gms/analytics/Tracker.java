// Stand-in for the analytics SDK's tracker: sends nothing anywhere.
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {
    public void send(Map<String, String> params) {
    }
}
