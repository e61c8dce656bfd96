/*
 * Runs the signup flow end to end through the app's Retrofit clients against the server held by
 * El2Session, and ends with a location lookup that a block then turns off. Each step feeds the
 * next one. Register returns the user id used by verify, resend and the password login. The
 * login's access token builds the headers for the linking and location calls. A second user is
 * signed up through the session helpers so that there is someone to link and locate.
 */
package com.dravavex.locationmap;

import com.dravavex.locationmap.model.ContactModel;
import com.dravavex.locationmap.retrofit.auth.AuthClient;
import com.dravavex.locationmap.retrofit.auth.AuthResponse;
import com.dravavex.locationmap.retrofit.common.ErrorDetails;
import com.dravavex.locationmap.retrofit.home.LinkUserClient;
import com.dravavex.locationmap.retrofit.home.LinkUserRequest;
import com.dravavex.locationmap.retrofit.home.LinkUserResponse;
import com.dravavex.locationmap.retrofit.registration.GetCountriesClient;
import com.dravavex.locationmap.retrofit.registration.GetCountriesResponse;
import com.dravavex.locationmap.retrofit.registration.RegisterClient;
import com.dravavex.locationmap.retrofit.registration.RegisterRequest;
import com.dravavex.locationmap.retrofit.registration.RegisterUserResponse;
import com.dravavex.locationmap.retrofit.splash.SaveAppInstallClient;
import com.dravavex.locationmap.retrofit.splash.SaveAppInstallRequest;
import com.dravavex.locationmap.retrofit.user.UserLocationClient;
import com.dravavex.locationmap.retrofit.user.UserLocationRequest;
import com.dravavex.locationmap.retrofit.user.UserLocationResponse;
import com.dravavex.locationmap.retrofit.verify.ResendCodeClient;
import com.dravavex.locationmap.retrofit.verify.ResendRequest;
import com.dravavex.locationmap.retrofit.verify.VerifyCodeClient;
import com.dravavex.locationmap.retrofit.verify.VerifyCodeRequest;
import com.dravavex.locationmap.utils.ConstantValues;
import com.dravavex.locationmap.utils.Utils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class OnboardingClientsTest {

    /**
     * A fresh session for each test, since JUnit creates a new instance per test method; tearDown
     * stops it.
     */
    private final El2Session session = new El2Session();

    @After
    public void tearDown() {
        session.stop();
    }

    @Test
    public void onboardingCallsThenCallerLocation() throws Exception {
        Retrofit retrofit = Utils.createRetrofit();
        // Empty header map for the calls made before the user has a token.
        Map<String, String> none = new HashMap<>();

        SaveAppInstallRequest install = new SaveAppInstallRequest();
        install.deviceId = "dev-a";
        // body() is filled only for a successful HTTP status, so a failed call surfaces here as a
        // NullPointerException on the next line.
        ErrorDetails saved = retrofit.create(SaveAppInstallClient.class).saveAppInstall(none, install).execute().body();
        assertEquals(0, saved.errorCode);
        assertEquals("Install saved", saved.errorDetails);

        final GetCountriesResponse[] countries = new GetCountriesResponse[1];
        // Countries are fetched with enqueue, and on Android Retrofit posts the callback to the
        // main thread, so the looper must be idled before the result appears.
        retrofit.create(GetCountriesClient.class).getCountryCodes().enqueue(new Callback<GetCountriesResponse>() {
            @Override
            public void onResponse(Call<GetCountriesResponse> call, Response<GetCountriesResponse> response) {
                countries[0] = response.body();
            }

            @Override
            public void onFailure(Call<GetCountriesResponse> call, Throwable t) {
            }
        });
        assertTrue(El2Session.idleUntil(() -> countries[0] != null));
        assertEquals("Australia", countries[0].countryCodes.get(0).getCountryName());
        assertEquals("+61", countries[0].countryCodes.get(0).getPhoneCode());
        assertEquals(0, countries[0].errorDetails.errorCode);

        RegisterRequest register = new RegisterRequest();
        register.phone = "5550101";
        register.deviceId = "dev-a";
        RegisterUserResponse registered = retrofit.create(RegisterClient.class).registerUser(none, register).execute().body();
        String id = registered.userId;
        // A newly registered user has status 1; after verification, the linking reply below
        // reports status 2.
        assertEquals(1, registered.userStatusId);
        assertEquals(0, registered.errorDetails.errorCode);

        VerifyCodeClient verifyClient = retrofit.create(VerifyCodeClient.class);
        VerifyCodeRequest verify = new VerifyCodeRequest();
        verify.userId = id;
        verify.deviceId = "dev-a";
        verify.activationCode = "wrong";
        // A wrong code is rejected with error code 3; the code the server actually issued for this
        // id is then read back and accepted with 0.
        assertEquals(3, verifyClient.verifyCode(none, verify).execute().body().errorCode);
        verify.activationCode = session.server.activationCode(id);
        assertEquals(0, verifyClient.verifyCode(none, verify).execute().body().errorCode);

        ResendRequest resend = new ResendRequest();
        resend.userId = id;
        resend.deviceId = "dev-a";
        ErrorDetails resent = retrofit.create(ResendCodeClient.class).verifyCode(none, resend).execute().body();
        // The resend reply names the registered phone number.
        assertEquals("Activation code sent to 5550101", resent.errorDetails);

        Map<String, String> form = new HashMap<>();
        // Password-grant form in which the user id is the username and the device id is the
        // password.
        form.put("grant_type", "password");
        form.put("username", id);
        form.put("password", "dev-a");
        AuthResponse auth = retrofit.create(AuthClient.class).authenticateUser(none, form).execute().body();
        // Only the presence of these fields is checked; the access token itself is used below.
        assertNotNull(auth.refreshToken);
        assertNotNull(auth.expires);
        Map<String, String> headers = El2Session.auth(auth.accessToken);

        String[] other = new String[1];
        // signUp writes the second user's id into other[0] and returns that user's token, which
        // then sets the second user's location.
        String otherToken = session.signUp("5550202", "dev-b", other);
        session.updateLocation(otherToken, other[0], 51.5007, -0.1246);

        LinkUserRequest link = new LinkUserRequest();
        link.userId = id;
        // The contact is given with a hyphen while the second user registered 5550202 without one,
        // and the assertions expect the link to match them anyway.
        link.contacts = Collections.singletonList("555-0202");
        LinkUserResponse linked = retrofit.create(LinkUserClient.class).linkUsers(headers, link).execute().body();
        assertEquals(0, linked.errorDetails.errorCode);
        assertEquals(id, linked.userInfo.getUniqueId());
        assertEquals(Integer.valueOf(2), linked.userInfo.getUserStatus());
        ContactModel contact = linked.userLinks.get(0);
        assertEquals(other[0], contact.getContactId());
        assertEquals("5550202", contact.getMobileNumber());
        // The linked contact's address echoes the coordinates set for the second user, to four
        // decimals.
        assertEquals("Near 51.5007, -0.1246", contact.getAddress());

        UserLocationClient locationClient = retrofit.create(UserLocationClient.class);
        UserLocationRequest where = new UserLocationRequest();
        where.callerId = id;
        where.receiverId = other[0];
        where.deviceId = "dev-a";
        where.callerNumber = "5550101";
        UserLocationResponse location = locationClient.userLocation(headers, where).execute().body();
        assertEquals(0, location.errorDetails.errorCode);
        assertEquals("Near 51.5007, -0.1246", location.locationDetails);
        assertFalse(location.lastSyncDate.isEmpty());

        // A raw OkHttp POST to BlockUser, authenticated with the second user's token, so that the
        // second user blocks the caller; the response is only closed, to free the connection.
        new OkHttpClient().newCall(new Request.Builder().url(ConstantValues.BASE_URL_EL2 + "BlockUser")
                .header("Authorization", "Bearer " + otherToken)
                .post(RequestBody.create(MediaType.parse("application/json"), "{\"BlockedUserId\":\"" + id + "\"}"))
                .build()).execute().close();
        location = locationClient.userLocation(headers, where).execute().body();
        // After the block, the same lookup returns error code 2 and an empty location.
        assertEquals(2, location.errorDetails.errorCode);
        assertEquals("", location.locationDetails);
    }
}
