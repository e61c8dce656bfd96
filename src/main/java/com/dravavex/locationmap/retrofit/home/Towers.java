/*
 * Describes one cell tower that the device reports in the towers list of location requests.
 */
package com.dravavex.locationmap.retrofit.home;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Towers {
    @SerializedName("MCC")
    @Expose
    public String mcc;

    @SerializedName("MNC")
    @Expose
    public String mnc;

    @SerializedName("carrier")
    @Expose
    public String carrier;

    /**
     * These are plain ints, so a value that is never set is still sent as 0.
     */
    @SerializedName("locationAreaCode")
    @Expose
    public int locationAreaCode;

    @SerializedName("cellId")
    @Expose
    public int cellId;

    @SerializedName("radioType")
    @Expose
    public String radioType;
}
