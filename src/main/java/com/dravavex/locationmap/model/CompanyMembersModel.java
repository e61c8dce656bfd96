/*
 * Plain holder for one company member's name, phone, last sync time and location text, with a
 * getter and setter for each field and no checks; any field not set stays null.
 */
package com.dravavex.locationmap.model;

/**
 * One member of a company as shown in the members list; lastSyncDate is server UTC time text.
 */
public class CompanyMembersModel {
    private String memberName;
    private String phone;
    /**
     * Kept as received text and not parsed into a date.
     */
    private String lastSyncDate;
    private String locationDetails;

    public String getMemberName() {
        return memberName;
    }

    public void setMemberName(String memberName) {
        this.memberName = memberName;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getLastSyncDate() {
        return lastSyncDate;
    }

    public void setLastSyncDate(String lastSyncDate) {
        this.lastSyncDate = lastSyncDate;
    }

    public String getLocationDetails() {
        return locationDetails;
    }

    public void setLocationDetails(String locationDetails) {
        this.locationDetails = locationDetails;
    }
}
