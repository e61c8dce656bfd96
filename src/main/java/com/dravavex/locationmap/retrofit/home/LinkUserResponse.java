/*
 * Holds the reply of EL2/LinkUser, and also of EL2/UserContacts: the user's info, their linked
 * contacts and an error object.
 */
package com.dravavex.locationmap.retrofit.home;

import com.google.gson.annotations.SerializedName;
import com.dravavex.locationmap.model.ContactModel;
import com.dravavex.locationmap.model.UserInfo;
import com.dravavex.locationmap.retrofit.common.ErrorDetails;

import java.util.List;

public class LinkUserResponse {
    @SerializedName("UserInfo")
    public UserInfo userInfo;

    @SerializedName("UserLinks")
    public List<ContactModel> userLinks;

    /**
     * Read from the key "Error" here, while the other responses read ErrorDetails from
     * "ErrorInfo".
     */
    @SerializedName("Error")
    public ErrorDetails errorDetails;
}
