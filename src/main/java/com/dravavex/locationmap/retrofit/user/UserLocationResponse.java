package com.dravavex.locationmap.retrofit.user;

import com.google.gson.annotations.SerializedName;
import com.dravavex.locationmap.retrofit.common.ErrorDetails;

/**
 * POST	EL2/UserLocation	    Returns the last saved location of a user.
 */
public class UserLocationResponse {

    /**
     * Location is returned as a string, as it is sent in SaveAppInstallRequest.
     */
    @SerializedName("LocationDetails")
    // (optional) Details of location
    public String locationDetails;

    /**
     * Kept as an unparsed string.
     */
    @SerializedName("LastSyncDate")
    // (optional) Location last time saved
    public String lastSyncDate;

    @SerializedName("ErrorInfo")
    // (optional) Error details
    public ErrorDetails errorDetails;
}
