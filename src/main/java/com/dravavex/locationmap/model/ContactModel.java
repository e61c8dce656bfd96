package com.dravavex.locationmap.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A linked contact. The SerializedName fields are filled by Gson from the "UserLinks" reply;
 * name, selection, distance and view type are set by the app only. Serializable so lists of
 * contacts can travel in an Intent or Bundle.
 */
public class ContactModel implements Serializable {

    /**
     * Gson writes these fields directly, so a field can be renamed freely, but each SerializedName
     * key must match the reply exactly.
     */
    @SerializedName("UniqueId")
    private String contactId;
    @SerializedName("Phone")
    private String mobileNumber;
    /**
     * Coordinates are kept as text, as stored in the database; callers parse them when needed.
     */
    @SerializedName("Latitude")
    private String latitude;
    @SerializedName("Longitude")
    private String longitude;
    @SerializedName("LocationDetails")
    private String address;
    @SerializedName("LastSyncDate")
    private String lastUpdated;
    /**
     * Filled from the reply only; setIsUserBlocked changes the local copy and nothing else.
     */
    @SerializedName("IsUserBlocked")
    private boolean isUserBlocked;

    /**
     * Not in the reply; set from the local contact list or database.
     */
    private String name;
    private boolean isSelected;
    /**
     * Distance from the current location as text, in the unit Utils.distance returns (km).
     */
    private String distance = "";
    private int viewType;

    public String getContactId() {
        return contactId;
    }

    public void setContactId(String contactId) {
        this.contactId = contactId;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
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

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getLastUpdated() {
        return lastUpdated;
    }

    public void setLastUpdated(String lastUpdated) {
        this.lastUpdated = lastUpdated;
    }

    public boolean isUserBlocked() {
        return isUserBlocked;
    }

    public void setIsUserBlocked(boolean isUserBlocked) {
        this.isUserBlocked = isUserBlocked;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setIsSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public int getViewType() {
        return viewType;
    }

    /**
     * Two contacts are equal when their contact ids are equal (two null ids count as equal), so
     * contains/indexOf/remove still match copies that went through an Intent.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ContactModel)) {
            return false;
        }
        ContactModel other = (ContactModel) o;
        // Compares ids in a way that works when either id is null.
        return contactId == null ? other.contactId == null : contactId.equals(other.contactId);
    }

    /**
     * Matches equals. Changing contactId while the contact is in a HashSet or HashMap key means it
     * can no longer be found there.
     */
    @Override
    public int hashCode() {
        return contactId == null ? 0 : contactId.hashCode();
    }
}
