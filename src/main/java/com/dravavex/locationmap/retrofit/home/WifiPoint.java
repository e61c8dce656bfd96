/*
 * Describes one Wi-Fi access point that the device reports in the wifiPoint list of location
 * requests.
 */
package com.dravavex.locationmap.retrofit.home;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class WifiPoint {
    @SerializedName("macAddress")
    @Expose
    public String macAddress;

    @SerializedName("signalStrength")
    @Expose
    public int signalStrength;

    @SerializedName("age")
    @Expose
    public int age;

    @SerializedName("channel")
    @Expose
    public int channel;

    /**
     * Unlike the other readings this field is a String, so it is sent as JSON text.
     */
    @SerializedName("signalToNoiseRatio")
    @Expose
    public String signalToNoiseRatio;
}
