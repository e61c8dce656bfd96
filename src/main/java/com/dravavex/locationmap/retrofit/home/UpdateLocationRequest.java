package com.dravavex.locationmap.retrofit.home;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * POST	EL2/UpdateUserLocation    A receiver device sends it's coordinates to the server.
 * The same operation is used when receiver is answering a call
 */
public class UpdateLocationRequest extends UserContactsRequest {

    /**
     * Inherits user, device, coordinates, wifi and tower fields from UserContactsRequest, so they
     * serialize in the same JSON object.
     */
    @SerializedName("locationSourceTypeId")
    @Expose
    // (required) Indicates the source of locatione.g.
    // Mobile device carrier
    // GPS
    // Approximate location
    public int locationSourceTypeId;

    /**
     * Java name differs from the "IncomingCall" key; renaming the field leaves the JSON unchanged.
     */
    @SerializedName("IncomingCall")
    @Expose
    // (required) Val = true if receive of this device is answering a call with this operation
    public boolean isIncomingCall;

    /**
     * A primitive int, so an unset value is always sent as 0, the regular type.
     */
    @SerializedName("UpdateType")
    @Expose
    // (optional) 0 - Regular
    //            1 - Emergency
    public int updateType;

    @SerializedName("NotifyTo")
    @Expose
    // (optional - array of request contacts phone numbers to whom notification must be send in addition to
    // default list when receiver answers a request)
    public List<String> notifyTo;
}
