/*
 * Declares a Retrofit POST to EL2/ActivateDevice with caller-supplied headers and body; the reply
 * is parsed only as ErrorDetails.
 */
package com.dravavex.locationmap.retrofit.verify;

import com.dravavex.locationmap.retrofit.common.ErrorDetails;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;

public interface VerifyCodeClient {
    @POST("EL2/ActivateDevice")
    Call<ErrorDetails> verifyCode(@HeaderMap Map<String, String> headers, @Body Object entity);
}
