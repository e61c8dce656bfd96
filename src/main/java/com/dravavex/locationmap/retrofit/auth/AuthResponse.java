package com.dravavex.locationmap.retrofit.auth;

import com.google.gson.annotations.SerializedName;

/**
 * Token reply; all fields are strings, including the expiry, which is not parsed here.
 */
public class AuthResponse {
    @SerializedName("access_token")
    // Access token. After expiration this token should be refreshed using refresh_token
    public String accessToken;
    @SerializedName("refresh_token")
    // Refresh token operation will issue new access_token
    public String refreshToken;

    /**
     * The JSON key starts with a dot, so it cannot map by field name and needs this annotation.
     */
    @SerializedName(".expires")
    // Date and time when access token expires
    public String expires;
}
