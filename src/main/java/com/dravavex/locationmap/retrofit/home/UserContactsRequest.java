package com.dravavex.locationmap.retrofit.home;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * POST	EL2/UserContacts	    A device sends it's coordinates to the server and gets the user's contacts.
 */
public class UserContactsRequest {

    @SerializedName("UserId")
    @Expose
    // (required) user Id
    public String userId;

    @SerializedName("DeviceId")
    @Expose
    // (required) device Id
    public String deviceId;

    /**
     * Primitive doubles are always serialized, so an unset coordinate goes out as 0.0 rather than
     * being omitted.
     */
    @SerializedName("Longitude")
    @Expose
    // (optional) If Location source is GPS or Approximate location
    public double longitude;

    @SerializedName("Latitude")
    @Expose
    // (required) If Location source is GPS or Approximate
    public double latitude;

    /**
     * The key is singular "wifiPoint" although it holds a list.
     */
    @SerializedName("wifiPoint")
    @Expose
    // (optional) Integrated Send information about Cell towers and WIFI points to help do triangulation (in beta version use empty array)
    public List<WifiPoint> wifiPoints;

    /**
     * A null list is left out of the JSON by Gson's default settings, while an empty list is sent
     * as [].
     */
    @SerializedName("towers")
    @Expose
    // (optional) Integrated Send information about Cell towers and WIFI points to help do triangulation (in beta version use empty array)
    public List<Towers> towers;
}
