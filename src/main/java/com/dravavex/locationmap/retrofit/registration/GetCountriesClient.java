/*
 * Declares a Retrofit GET to EL2/CountryCodes with no headers or body.
 */
package com.dravavex.locationmap.retrofit.registration;

import retrofit2.Call;
import retrofit2.http.GET;

public interface GetCountriesClient {
    @GET("EL2/CountryCodes")
    Call<GetCountriesResponse> getCountryCodes();
}
