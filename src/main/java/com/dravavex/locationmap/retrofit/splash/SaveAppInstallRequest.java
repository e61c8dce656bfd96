/*
 * Request body for EL2/SaveAppInstall, carrying device, location and contact details;
 * RegisterRequest extends it, so registration sends the same fields.
 */
package com.dravavex.locationmap.retrofit.splash;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SaveAppInstallRequest {
    @SerializedName("DeviceId")
    @Expose
    public String deviceId;

    @SerializedName("DeviceToken")
    @Expose
    public String deviceToken;

    @SerializedName("PhoneTypeId")
    @Expose
    public int phoneTypeId;

    @SerializedName("Manufacturer")
    @Expose
    public String manufacturer;

    @SerializedName("Model")
    @Expose
    public String model;

    /**
     * Longitude and latitude are primitive doubles, so an unset location is sent as 0.0 rather
     * than left out.
     */
    @SerializedName("Longitude")
    @Expose
    public double longitude;

    @SerializedName("Latitude")
    @Expose
    public double latitude;

    @SerializedName("LocationDetails")
    @Expose
    public String locationDetails;

    @SerializedName("BuildVersion")
    @Expose
    public int buildVersion;

    @SerializedName("Email")
    @Expose
    public String email;

    @SerializedName("Phone")
    @Expose
    public String phone;

    /**
     * Starts at 1, so each new request sends 1 unless the caller sets another value.
     */
    @SerializedName("IsSyncAllowed")
    @Expose
    public int isSyncAllowed = 1;

}
