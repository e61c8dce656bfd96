/*
 * Declares a Retrofit POST to EL2/UpdateUserLocation; the reply is parsed only as ErrorDetails, so
 * it returns no location data.
 */
package com.dravavex.locationmap.retrofit.home;

import com.dravavex.locationmap.retrofit.common.ErrorDetails;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;

public interface UpdateLocationClient {
    @POST("EL2/UpdateUserLocation")
    Call<ErrorDetails> updateLocation(@HeaderMap Map<String, String> headers, @Body Object entity);
}
