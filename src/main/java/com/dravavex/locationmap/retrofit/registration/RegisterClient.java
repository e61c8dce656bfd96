/*
 * Declares a Retrofit POST to EL2/Register; the reply gives the user ID, the user status and any
 * error details.
 */
package com.dravavex.locationmap.retrofit.registration;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;

public interface RegisterClient {
    @POST("EL2/Register")
    Call<RegisterUserResponse> registerUser(@HeaderMap Map<String, String> headers, @Body Object entity);
}
