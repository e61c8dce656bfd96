package com.dravavex.locationmap.model;

import java.io.Serializable;

/**
 * A company the user can join; Serializable so a list of them can be passed as the
 * "CompaniesList" Intent extra.
 */
public class CompanyModel implements Serializable {
    /**
     * All fields are Strings, so instances stay serializable. A field of a non-Serializable type
     * would break passing the list in an Intent.
     */
    private String companyId;
    private String companyName;
    private String companyDescription;

    public String getCompanyId() {
        return companyId;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getCompanyDescription() {
        return companyDescription;
    }

    public void setCompanyDescription(String companyDescription) {
        this.companyDescription = companyDescription;
    }
}
