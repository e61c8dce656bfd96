/*
 * Reply of EL2/CountryCodes: the list of country codes, plus an error object read from the
 * ErrorInfo key.
 */
package com.dravavex.locationmap.retrofit.registration;

import com.google.gson.annotations.SerializedName;
import com.dravavex.locationmap.model.CountryCode;
import com.dravavex.locationmap.retrofit.common.ErrorDetails;

import java.util.List;

public class GetCountriesResponse {
    @SerializedName("CountryCodes")
    public List<CountryCode> countryCodes;

    @SerializedName("ErrorInfo")
    public ErrorDetails errorDetails;
}
