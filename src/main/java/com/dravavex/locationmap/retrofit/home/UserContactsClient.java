/*
 * Declares a Retrofit POST to EL2/UserContacts whose reply uses LinkUserResponse, the same shape
 * that EL2/LinkUser returns.
 */
package com.dravavex.locationmap.retrofit.home;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;

public interface UserContactsClient {
    @POST("EL2/UserContacts")
    Call<LinkUserResponse> userContacts(@HeaderMap Map<String, String> headers, @Body Object entity);
}
