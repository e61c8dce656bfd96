/*
 * Declares a Retrofit POST to EL2/UserLocation, parsed as UserLocationResponse with the last saved
 * location and its sync date.
 */
package com.dravavex.locationmap.retrofit.user;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;

public interface UserLocationClient {
    @POST("EL2/UserLocation")
    Call<UserLocationResponse> userLocation(@HeaderMap Map<String, String> headers, @Body Object entity);
}
