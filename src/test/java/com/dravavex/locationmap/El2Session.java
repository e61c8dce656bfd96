/*
 * Starts a local server on a free port and rewrites the app's static API roots to point at it, so
 * every later request from the app or from these helpers reaches that server. signUp runs the full
 * register, verify and password-grant flow through the app's own Retrofit clients. link and
 * updateLocation then act as a given user with that user's bearer token. signIn and idleUntil work
 * on the app side: signIn writes the credentials the app reads, and idleUntil pumps the main
 * looper until a test condition holds.
 */
package com.dravavex.locationmap;

import android.content.Context;
import android.os.Looper;

import com.dravavex.locationmap.retrofit.auth.AuthClient;
import com.dravavex.locationmap.retrofit.home.LinkUserClient;
import com.dravavex.locationmap.retrofit.home.LinkUserRequest;
import com.dravavex.locationmap.retrofit.home.UpdateLocationClient;
import com.dravavex.locationmap.retrofit.home.UpdateLocationRequest;
import com.dravavex.locationmap.retrofit.registration.RegisterClient;
import com.dravavex.locationmap.retrofit.registration.RegisterRequest;
import com.dravavex.locationmap.retrofit.verify.VerifyCodeClient;
import com.dravavex.locationmap.retrofit.verify.VerifyCodeRequest;
import com.dravavex.locationmap.utils.ConstantValues;
import com.dravavex.locationmap.utils.Utils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import el2.El2Server;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: runs the EL2 stand-in on a free port, points the app at it and signs users up
 * through the app's own API clients.
 */
public class El2Session {

    public final El2Server server;

    public El2Session() {
        // Port 0 lets the server choose any free port; port() reports the one it chose.
        server = El2Server.start(0);
        ConstantValues.API_ROOT = "http://localhost:" + server.port() + "/";
        // Built from API_ROOT, so it must be assigned after it.
        ConstantValues.BASE_URL_EL2 = ConstantValues.API_ROOT + "EL2/";
    }

    public void stop() {
        server.stop();
    }

    /** Registers and activates a user; returns its access token. The user id goes to userId[0]. */
    public String signUp(String phone, String deviceId, String[] userId) throws Exception {
        RegisterRequest register = new RegisterRequest();
        register.phone = phone;
        register.deviceId = deviceId;
        // Registration and verification send an empty header map, since no token exists yet.
        userId[0] = Utils.createRetrofit().create(RegisterClient.class)
                .registerUser(new HashMap<String, String>(), register).execute().body().userId;

        VerifyCodeRequest verify = new VerifyCodeRequest();
        verify.deviceId = deviceId;
        verify.userId = userId[0];
        // The activation code is read straight from the server rather than delivered to a device.
        verify.activationCode = server.activationCode(userId[0]);
        Utils.createRetrofit().create(VerifyCodeClient.class).verifyCode(new HashMap<String, String>(), verify).execute();

        Map<String, String> form = new HashMap<>();
        // Password grant: the user id serves as the username and the device id as the password.
        form.put("grant_type", "password");
        form.put("username", userId[0]);
        form.put("password", deviceId);
        return Utils.createRetrofit().create(AuthClient.class)
                .authenticateUser(new HashMap<String, String>(), form).execute().body().accessToken;
    }

    /** Stores the user's id and token where the app reads them. */
    public static void signIn(Context context, String userId, String token) {
        context.getSharedPreferences("MyPref", Context.MODE_PRIVATE).edit()
                .putString("UserId", userId).putString("AccessToken", token).commit();
    }

    public static Map<String, String> auth(String token) {
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", "Bearer " + token);
        return headers;
    }

    public void link(String token, String userId, String... phones) throws Exception {
        LinkUserRequest request = new LinkUserRequest();
        request.userId = userId;
        // The server links the user to whichever users registered under these phone numbers.
        request.contacts = Arrays.asList(phones);
        Utils.createRetrofit().create(LinkUserClient.class).linkUsers(auth(token), request).execute();
    }

    public void updateLocation(String token, String userId, double latitude, double longitude) throws Exception {
        UpdateLocationRequest request = new UpdateLocationRequest();
        request.userId = userId;
        request.latitude = latitude;
        request.longitude = longitude;
        Utils.createRetrofit().create(UpdateLocationClient.class).updateLocation(auth(token), request).execute();
    }

    /** Runs the main looper until the condition holds (background work and replies included); false after 10 s. */
    public static boolean idleUntil(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        // The do-while checks the condition at least once; the 20 ms sleep lets background threads
        // post their replies for the next idle() to run.
        do {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return true;
            }
            Thread.sleep(20);
        } while (System.currentTimeMillis() < deadline);
        return false;
    }
}
