/*
 * Declares a Retrofit POST to EL2/SaveAppInstall; the reply is parsed only as ErrorDetails, so no
 * other data comes back.
 */
package com.dravavex.locationmap.retrofit.splash;

import com.dravavex.locationmap.retrofit.common.ErrorDetails;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;

public interface SaveAppInstallClient {
    @POST("EL2/SaveAppInstall")
    Call<ErrorDetails> saveAppInstall(@HeaderMap Map<String, String> headers, @Body Object entity);
}
