/*
 * Declares a Retrofit POST to EL2/LinkUser that sends any body object through the converter and
 * parses the reply as LinkUserResponse.
 */
package com.dravavex.locationmap.retrofit.home;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;

public interface LinkUserClient {
    @POST("EL2/LinkUser")
    Call<LinkUserResponse> linkUsers(@HeaderMap Map<String, String> headers, @Body Object entity);
}
