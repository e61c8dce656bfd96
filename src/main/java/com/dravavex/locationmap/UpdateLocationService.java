/*
 * Sends one location update for each start request and then stops that start id. Each start reads
 * the last known fix and builds a request from the user and device ids, the coordinates, a source
 * type chosen by the fix's provider, the call flag and update type from the intent, and the notify
 * list from the contact id in "Mobile". When the reply's errorCode is zero, the reply text, or the
 * formatted coordinates if it is empty, is saved with a UTC time. Each path that has an intent
 * completes the wakeful intent before stopping.
 */
package com.dravavex.locationmap;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.IBinder;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.text.TextUtils;

import com.dravavex.locationmap.database.DBHelper;
import com.dravavex.locationmap.model.ContactModel;
import com.dravavex.locationmap.retrofit.common.ErrorDetails;
import com.dravavex.locationmap.retrofit.home.Towers;
import com.dravavex.locationmap.retrofit.home.UpdateLocationClient;
import com.dravavex.locationmap.retrofit.home.UpdateLocationRequest;
import com.dravavex.locationmap.retrofit.home.WifiPoint;
import com.dravavex.locationmap.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Sends the device's last known location to the server, for an incoming call ("IsIncoming",
 * notifying "Mobile") or a sync alarm ("UpdateType"), remembers what was sent and stops itself,
 * releasing the alarm's wake lock.
 */
public class UpdateLocationService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId) {
        Location location = getLastLocation();
        // With no fix there is nothing to send, but the wake lock is still released so the device
        // can sleep.
        if (location == null || intent == null) {
            if (intent != null) WakefulBroadcastReceiver.completeWakefulIntent(intent);
            // stopSelf(startId) stops the service only if no later start has arrived, so
            // overlapping updates each finish their own request.
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        final SharedPreferences mSharedPref = getSharedPreferences("MyPref", Context.MODE_PRIVATE);

        UpdateLocationRequest request = new UpdateLocationRequest();
        request.userId = mSharedPref.getString("UserId", "");
        request.deviceId = Utils.getDeviceId(this);
        request.latitude = location.getLatitude();
        request.longitude = location.getLongitude();
        request.wifiPoints = new ArrayList<WifiPoint>();
        request.towers = new ArrayList<Towers>();
        // 2 - GPS, 3 - approximate location
        request.locationSourceTypeId = LocationManager.GPS_PROVIDER.equals(location.getProvider()) ? 2 : 3;
        request.isIncomingCall = intent.getBooleanExtra("IsIncoming", false);
        request.updateType = intent.getIntExtra("UpdateType", 0);
        request.notifyTo = new ArrayList<String>();
        // MyReceiver puts the calling contact's id under "Mobile"; the server is told its number.
        String contactId = intent.getStringExtra("Mobile");
        // An empty or missing id, or one with no stored contact, leaves notifyTo empty.
        ContactModel contact = TextUtils.isEmpty(contactId) ? null : DBHelper.getInstance().getRegisteredContact(contactId);
        if (contact != null) {
            request.notifyTo.add(contact.getMobileNumber());
        }
        // Locale.US keeps a dot as the decimal mark, and five decimals are kept, so 12.3456789 and
        // 98.7654321 give "12.34568, 98.76543".
        final String coordinates = String.format(Locale.US, "%.5f, %.5f", location.getLatitude(), location.getLongitude());

        HashMap<String, String> headers = new HashMap<>();
        headers.put("Authorization", Utils.getAuthorizationHeader(this));

        UpdateLocationClient client = Utils.createRetrofit().create(UpdateLocationClient.class);
        client.updateLocation(headers, request).enqueue(new Callback<ErrorDetails>() {
            @Override
            public void onResponse(Call<ErrorDetails> call, Response<ErrorDetails> response) {
                ErrorDetails body = response.body();
                if (body != null && body.errorCode == 0) {
                    SimpleDateFormat utcFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
                    utcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                    // On success, a non-empty errorDetails text is kept as the location label;
                    // otherwise the coordinates are kept. The save time is formatted in UTC.
                    mSharedPref.edit()
                            .putString("LastUpdatedLocation", TextUtils.isEmpty(body.errorDetails) ? coordinates : body.errorDetails)
                            .putString("LastLocationUpdatedAt", utcFormat.format(new Date()))
                            .apply();
                }
                // The wake lock is released only after the reply, so the device stays awake
                // through the network call.
                WakefulBroadcastReceiver.completeWakefulIntent(intent);
                stopSelf(startId);
            }

            @Override
            public void onFailure(Call<ErrorDetails> call, Throwable t) {
                // A failed call still releases the wake lock and stops this start id; nothing is
                // saved.
                WakefulBroadcastReceiver.completeWakefulIntent(intent);
                stopSelf(startId);
            }
        });
        // START_NOT_STICKY means a killed service is not restarted, so an update still in flight
        // is dropped.
        return START_NOT_STICKY;
    }

    /**
     * GPS first, else the network provider; null when neither has a fix or the permission is missing.
     */
    private Location getLastLocation() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        try {
            // Any GPS fix, however old, is used ahead of a network fix; their ages are not
            // compared.
            Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            return location != null ? location : locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        } catch (SecurityException ex) {
            return null;
        }
    }
}
