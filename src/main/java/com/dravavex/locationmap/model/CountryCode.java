/*
 * Plain holder of a country name and its dialing code, both kept as text exactly as Gson reads
 * them from the "CountryName" and "PhoneCode" keys, with nothing validated or normalized.
 */
package com.dravavex.locationmap.model;

import com.google.gson.annotations.SerializedName;

/**
 * Gson mapping of one entry of the "CountryCodes" reply.
 */
public class CountryCode {
    @SerializedName("CountryName")
    private String countryName;
    @SerializedName("PhoneCode")
    private String phoneCode;

    public String getCountryName() {
        return countryName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public String getPhoneCode() {
        return phoneCode;
    }

    public void setPhoneCode(String phoneCode) {
        this.phoneCode = phoneCode;
    }
}
