// Stand-in for com.google.android.gms.analytics.Tracker (Google Play services Analytics),
// which needs Play services. Hits are only written to the log, nothing leaves the phone.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {

    private final String trackingId;
    private String screenName;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> hit) {
        Log.d("Tracker", trackingId + " screen=" + screenName + " hit=" + hit);
    }
}
