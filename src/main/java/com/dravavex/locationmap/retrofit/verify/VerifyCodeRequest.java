package com.dravavex.locationmap.retrofit.verify;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Active Device
 <p>
 Request schema
 POST operation
 <p>
 EL2/ActivateDevice
 <p>
 {
 "DeviceId": "string",
 "UniqueId": "string",
 "DeviceToken": "string",
 "ActivationCode": "string"
 }

 DeviceId - (required) Device’s unique ID
 activationCode - (required) Activation code received at the phone number provided at registration
 */
public class VerifyCodeRequest extends ResendRequest {

    /**
     * Inherits DeviceId and UniqueId, giving the four keys ActivateDevice expects.
     */
    @SerializedName("DeviceToken")
    @Expose
    public String deviceToken;

    @SerializedName("ActivationCode")
    @Expose
    public String activationCode;
}
