package com.dravavex.locationmap.model;

/**
 * One past location of a contact, as text from the "History" array of the contacts reply.
 */
public class HistoryModel {
    private String longitude;
    private String latitude;
    private String locationDetails;
    /**
     * Server UTC time text, e.g. "2024-01-31T14:05:09".
     */
    private String syncDate;

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLocationDetails() {
        return locationDetails;
    }

    public void setLocationDetails(String locationDetails) {
        this.locationDetails = locationDetails;
    }

    public String getSyncDate() {
        return syncDate;
    }

    public void setSyncDate(String syncDate) {
        this.syncDate = syncDate;
    }
}
