package com.dravavex.locationmap.retrofit.home;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * LinkUser	POST	EL2/LinkUser	Sends the user's contact list
            (contacts can be phone numbers and/or email addresses)
 */
public class LinkUserRequest {
    /**
     * Field names differ from JSON keys; the JSON keys are the contract with the server.
     */
    @SerializedName("UserId")
    @Expose
    // User's ID.
    public String userId;

    @SerializedName("DeviceId")
    @Expose
    // Device’s unique ID.
    public String deviceId;

    /**
     * Sent under "Phones" even though entries may be emails.
     */
    @SerializedName("Phones")
    @Expose
    // addesser’s contact list (phones or emails)
    public List<String> contacts;

}
