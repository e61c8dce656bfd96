package com.dravavex.locationmap.retrofit.user;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * All four fields are strings; a null is dropped from the JSON by Gson's default settings.
 */
public class UserLocationRequest {

    @SerializedName("CallerId")
    // (required) caller user Id
    @Expose
    public String callerId;

    @SerializedName("ReceiverId")
    // (required) receiver user Id
    @Expose
    public String receiverId;

    @SerializedName("DeviceId")
    // (required) caller device id
    @Expose
    public String deviceId;

    @SerializedName("CallerNumber")
    // (required) caller device number
    @Expose
    public String callerNumber;
}
