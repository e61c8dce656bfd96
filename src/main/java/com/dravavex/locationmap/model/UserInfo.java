/*
 * Gson-mapped model of a user's profile, position and sync settings. Each field carries a
 * @SerializedName with the capitalised JSON key, so the Java names can differ from the payload
 * keys. Gson reads and writes the fields directly through reflection. All numbers and flags use
 * boxed types, so a key missing from the JSON leaves the field null, and callers must check for
 * null before unboxing.
 */
package com.dravavex.locationmap.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class UserInfo {

    /**
     * Key matching is case-sensitive: a payload sending "uniqueId" instead of "UniqueId" would
     * leave this field null.
     */
    @SerializedName("UniqueId")
    private String uniqueId;
    @SerializedName("Phone")
    private String phone;
    @SerializedName("Email")
    private String email;
    /**
     * Coordinates are boxed Doubles, so an absent position is null rather than 0.0, which is
     * itself a valid latitude and longitude.
     */
    @SerializedName("Longitude")
    private Double longitude;
    @SerializedName("Latitude")
    private Double latitude;
    @SerializedName("LocationDetails")
    private String locationDetails;
    @SerializedName("ModifiedDate")
    private String modifiedDate;
    @SerializedName("LastSyncDate")
    private String lastSyncDate;
    /**
     * Boolean getters keep the Is prefix (getIsSyncAllowed) rather than the isX form, mirroring
     * the JSON key names.
     */
    @SerializedName("IsSyncAllowed")
    private Boolean isSyncAllowed;
    /**
     * Integer, so that a missing SyncInterval can be told apart from an interval of zero.
     */
    @SerializedName("SyncInterval")
    private Integer syncInterval;
    @SerializedName("IsSettingsEnabled")
    private Boolean isSettingsEnabled;
    @SerializedName("UserStatus")
    private Integer userStatus;
    @SerializedName("IsUserBlocked")
    private Boolean isUserBlocked;
    @SerializedName("VisibilityOptionId")
    private Integer visibilityOptionId;
    /**
     * Starts as null, so when the payload has no History key the list stays null rather than
     * empty; Gson fills this field directly even though no getter or setter exposes it.
     */
    @SerializedName("History")
    private List<LocationHistory> history = null;

    public String getUniqueId() {
        return uniqueId;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public String getLocationDetails() {
        return locationDetails;
    }

    public void setLocationDetails(String locationDetails) {
        this.locationDetails = locationDetails;
    }

    public String getModifiedDate() {
        return modifiedDate;
    }

    public void setModifiedDate(String modifiedDate) {
        this.modifiedDate = modifiedDate;
    }

    public String getLastSyncDate() {
        return lastSyncDate;
    }

    public void setLastSyncDate(String lastSyncDate) {
        this.lastSyncDate = lastSyncDate;
    }

    public Boolean getIsSyncAllowed() {
        return isSyncAllowed;
    }

    public void setIsSyncAllowed(Boolean isSyncAllowed) {
        this.isSyncAllowed = isSyncAllowed;
    }

    public Integer getSyncInterval() {
        return syncInterval;
    }

    public void setSyncInterval(Integer syncInterval) {
        this.syncInterval = syncInterval;
    }

    public Boolean getIsSettingsEnabled() {
        return isSettingsEnabled;
    }

    public void setIsSettingsEnabled(Boolean isSettingsEnabled) {
        this.isSettingsEnabled = isSettingsEnabled;
    }

    public Integer getUserStatus() {
        return userStatus;
    }

    public void setUserStatus(Integer userStatus) {
        this.userStatus = userStatus;
    }

    public Boolean getIsUserBlocked() {
        return isUserBlocked;
    }

    public void setIsUserBlocked(Boolean isUserBlocked) {
        this.isUserBlocked = isUserBlocked;
    }

    public Integer getVisibilityOptionId() {
        return visibilityOptionId;
    }

    public void setVisibilityOptionId(Integer visibilityOptionId) {
        this.visibilityOptionId = visibilityOptionId;
    }
}
