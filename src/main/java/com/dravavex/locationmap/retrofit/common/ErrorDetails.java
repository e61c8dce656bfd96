package com.dravavex.locationmap.retrofit.common;

import com.google.gson.annotations.SerializedName;

/**
 * Error block shared by several replies; Gson leaves errorCode at 0 when "Id" is absent.
 */
public class ErrorDetails {
    // Unique numeric ID of error.
    @SerializedName("Id")
    public int errorCode;

    // Detailed error description hint for client side developers
    @SerializedName("Details")
    public String errorDetails;
}
