package com.dravavex.locationmap.retrofit.verify;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 Request schema
 POST operation
 <p>
 EL2/ResendCode
 <p>
 {
 "DeviceId": "string",
 "UniqueId": "string"
 }

 DeviceId - (required) Device’s unique ID
 UniqueId - from registration
 */
public class ResendRequest {

    @SerializedName("DeviceId")
    @Expose
    public String deviceId;

    /**
     * Holds the registration UserId but is sent under the "UniqueId" key.
     */
    @SerializedName("UniqueId")
    @Expose
    public String userId;
}
