/*
 * Serializable holder for one call's record: who called, from which number, the call type and
 * time, the caller's coordinates and location text, and when it was last updated. Every field is a
 * plain String with a matching getter and setter. Being Serializable lets an instance travel
 * inside an Intent or Bundle.
 */
package com.dravavex.locationmap.model;

import java.io.Serializable;

public class CallHistory implements Serializable {
    private String callerId;
    private String callerMobileNo;
    private String callType;
    private String callAt;
    /**
     * Coordinates are kept as text here, so callers must parse them before using them as numbers.
     */
    private String latitude;
    private String longitude;
    private String locationDetails;
    private String lastUpdatedAt;

    public String getCallerId() {
        return callerId;
    }

    public void setCallerId(String callerId) {
        this.callerId = callerId;
    }

    public String getCallerMobileNo() {
        return callerMobileNo;
    }

    public void setCallerMobileNo(String callerMobileNo) {
        this.callerMobileNo = callerMobileNo;
    }

    public String getCallType() {
        return callType;
    }

    public void setCallType(String callType) {
        this.callType = callType;
    }

    public String getCallAt() {
        return callAt;
    }

    public void setCallAt(String callAt) {
        this.callAt = callAt;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getLocationDetails() {
        return locationDetails;
    }

    public void setLocationDetails(String locationDetails) {
        this.locationDetails = locationDetails;
    }

    public String getLastUpdatedAt() {
        return lastUpdatedAt;
    }

    public void setLastUpdatedAt(String lastUpdatedAt) {
        this.lastUpdatedAt = lastUpdatedAt;
    }
}
