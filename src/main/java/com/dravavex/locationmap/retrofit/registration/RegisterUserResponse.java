package com.dravavex.locationmap.retrofit.registration;

import com.google.gson.annotations.SerializedName;
import com.dravavex.locationmap.retrofit.common.ErrorDetails;

/**
 * userStatusId is 0 when the server omits it, a value outside the listed 1 to 3.
 */
public class RegisterUserResponse {
    @SerializedName("UserId")
    // (optional) ID used in all subsequent communications
    public String userId;

    @SerializedName("UserStatusId")
    // (optional) User status Id 1 - Inactive 2 - Active 3 - Deleted
    public int userStatusId;

    @SerializedName("ErrorInfo")
    // (optional) Error details
    public ErrorDetails errorDetails;
}
