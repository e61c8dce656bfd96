/*
 * Retrofit interface for the Token endpoint: caller-supplied headers and form fields are posted
 * URL-encoded, and the reply is parsed as AuthResponse.
 */
package com.dravavex.locationmap.retrofit.auth;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;

public interface AuthClient {
    @FormUrlEncoded
    @POST("Token")
    Call<AuthResponse> authenticateUser(@HeaderMap Map<String, String> headers, @FieldMap Map<String, String> params);
}
