/*
 * Robolectric tests that run the incoming-call and location-sync flows end to end, checking the
 * phone-state broadcasts, the repeating sync alarm with its boot receiver, and the uploads read
 * back through the API. Before each test, setUp creates two users through El2Session, links them,
 * signs the first in and stores the second as a local contact, so every test starts with one known
 * caller. The helpers send a phone-state broadcast and idle the main looper, set the last GPS fix,
 * and drain the queue of started services. getNextStartedService consumes entries, so the order of
 * these calls in a test decides which intents an assertion sees.
 */
package com.dravavex.locationmap;

import android.Manifest;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.dravavex.locationmap.database.DBHelper;
import com.dravavex.locationmap.model.CallHistory;
import com.dravavex.locationmap.model.ContactModel;
import com.dravavex.locationmap.receiver.SampleAlarmReceiver;
import com.dravavex.locationmap.receiver.SampleBootReceiver;
import com.dravavex.locationmap.retrofit.home.UserContactsClient;
import com.dravavex.locationmap.retrofit.home.UserContactsRequest;
import com.dravavex.locationmap.service.FloatingFaceBubbleService;
import com.dravavex.locationmap.utils.Utils;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CallsSyncTest {

    private El2Session session;
    private Application app;
    private SharedPreferences prefs;
    private String aliceToken;
    /**
     * One-element holders that signUp fills with the signed-in user's id and the caller's id.
     * alice[0] is also the contact id stored in setUp.
     */
    private final String[] me = new String[1], alice = new String[1];

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        session = new El2Session();
        String myToken = session.signUp("5550001", "d1", me);
        aliceToken = session.signUp("5550002", "d2", alice);
        session.link(myToken, me[0], "5550002");
        El2Session.signIn(app, me[0], myToken);
        // The local contact copies the caller's server id, so the "Mobile" extra and the call
        // history can be checked against alice[0].
        ContactModel contact = new ContactModel();
        contact.setContactId(alice[0]);
        contact.setName("Alice");
        contact.setMobileNumber("5550002");
        contact.setLatitude("51.5");
        contact.setLongitude("-0.12");
        contact.setAddress("Near Big Ben");
        contact.setLastUpdated("2024-06-15T12:00:00");
        DBHelper.getInstance().insertContact(contact);
    }

    @After
    public void tearDown() {
        session.stop();
    }

    @Test
    public void ringingFromContactShowsBubbleAndSendsMyLocation() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        setLastLocation(40.0, -3.0);
        // The dashed "555-0002" still has to resolve to the contact stored as "5550002", while the
        // bubble intent keeps the dashed text as it was received.
        phone(TelephonyManager.EXTRA_STATE_RINGING, "555-0002");
        // Ringing is expected to start the bubble first and the location update second, and the
        // intents are read in that order.
        Intent bubble = shadowOf(app).getNextStartedService();
        Intent update = shadowOf(app).getNextStartedService();
        phone(TelephonyManager.EXTRA_STATE_IDLE, null);
        assertEquals(FloatingFaceBubbleService.class.getName(), bubble.getComponent().getClassName());
        assertTrue(bubble.hasCategory("MyService"));
        assertEquals("555-0002", bubble.getStringExtra("MobileNumber"));
        assertEquals(UpdateLocationService.class.getName(), update.getComponent().getClassName());
        assertTrue(update.getBooleanExtra("IsIncoming", false));
        // Under "Mobile" the update carries the caller's contact id, not the phone number.
        assertEquals(alice[0], update.getStringExtra("Mobile"));

        // Robolectric only records started intents, so the update service is built and run here by
        // hand.
        Robolectric.buildService(UpdateLocationService.class, update).create().startCommand(0, 1);
        assertTrue(El2Session.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return prefs.contains("LastLocationUpdatedAt");
            }
        }));
        // For the fix 40.0, -3.0 the stored label is expected as "Near " followed by each
        // coordinate with four decimals.
        assertEquals("Near 40.0000, -3.0000", prefs.getString("LastUpdatedLocation", null));
        // Reads the links as the caller sees them, using the caller's token, to confirm the upload
        // reached the server: the first link must be this user with latitude 40.0.
        UserContactsRequest request = new UserContactsRequest();
        request.userId = alice[0];
        ContactModel meSeen = Utils.createRetrofit().create(UserContactsClient.class)
                .userContacts(El2Session.auth(aliceToken), request).execute().body().userLinks.get(0);
        assertEquals(me[0], meSeen.getContactId());
        assertEquals(40.0, Double.parseDouble(meSeen.getLatitude()), 1e-9);

        // Starting the bubble with the captured intent must add exactly one overlay view with the
        // stored name and address, and destroying the service must remove it.
        ServiceController<FloatingFaceBubbleService> service =
                Robolectric.buildService(FloatingFaceBubbleService.class, bubble).create().startCommand(0, 1);
        List<View> views = windowViews();
        assertEquals(1, views.size());
        assertEquals("Alice", ((TextView) views.get(0).findViewById(R.id.textView1)).getText().toString());
        assertEquals("Near Big Ben", ((TextView) views.get(0).findViewById(R.id.tvLocation)).getText().toString());
        service.destroy();
        assertTrue(windowViews().isEmpty());
    }

    @Test
    public void endedCallsOpenDialogThatRecordsTheCallOnceThoughTurned() {
        phone(TelephonyManager.EXTRA_STATE_RINGING, "5550002");
        phone(TelephonyManager.EXTRA_STATE_IDLE, null);
        // Nothing opens right away when a ringing call goes idle. The missed-call dialog is
        // expected only after the main looper has advanced one second.
        assertNull(shadowOf(app).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent missed = shadowOf(app).getNextStartedActivity();
        assertEquals(DialogActivity.class.getName(), missed.getComponent().getClassName());
        assertEquals("MissedCall", missed.getStringExtra("Type"));
        assertEquals("5550002", missed.getStringExtra("MobileNumber"));

        // Ringing, off-hook and then idle is an answered call. Its dialog opens without the delay
        // and carries a duration in HH:mm:ss form.
        phone(TelephonyManager.EXTRA_STATE_RINGING, "5550002");
        phone(TelephonyManager.EXTRA_STATE_OFFHOOK, null);
        phone(TelephonyManager.EXTRA_STATE_IDLE, null);
        Intent ended = shadowOf(app).getNextStartedActivity();
        assertEquals(DialogActivity.class.getName(), ended.getComponent().getClassName());
        assertEquals("IncomingCallEnd", ended.getStringExtra("Type"));
        assertTrue(ended.getStringExtra("Duration").matches("\\d\\d:\\d\\d:\\d\\d"));

        // recreate() rebuilds the missed-call activity as a rotation would. Exactly two history
        // entries, "Missed" and "In", prove that neither dialog recorded its call twice.
        Robolectric.buildActivity(DialogActivity.class, missed).setup().recreate();
        assertTrue(dialogMessage().startsWith("Missed call from Alice\nLast location: Near Big Ben"));
        Robolectric.buildActivity(DialogActivity.class, ended).setup();
        assertTrue(dialogMessage().startsWith("Call with Alice ended after " + ended.getStringExtra("Duration")));
        List<String> types = new ArrayList<>();
        for (CallHistory call : DBHelper.getInstance().getCallHistory(alice[0])) {
            types.add(call.getCallType());
        }
        assertEquals(2, types.size());
        assertTrue(types.containsAll(Arrays.asList("Missed", "In")));
    }

    @Test
    public void syncAlarmStartsUpdatesUnderWakeLockAndIsReArmedAfterBoot() throws Exception {
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        ComponentName boot = new ComponentName(app, SampleBootReceiver.class);
        PackageManager pm = app.getPackageManager();
        // 15 * 60000L is 900000 ms. The alarm must be an RTC_WAKEUP repeat at that interval, and
        // setting it must enable the boot receiver.
        Utils.setAlarm(app, 0, 15 * 60000L);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertEquals(15 * 60000L, alarm.getIntervalMs());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(boot));

        // Firing the alarm is expected to start a sync with UpdateType 3 while a wake lock is
        // held. The wait below needs both the lock released and a location stored.
        shadowOf(alarms).fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
        Intent sync = shadowOf(app).getNextStartedService();
        assertEquals(UpdateLocationService.class.getName(), sync.getComponent().getClassName());
        assertEquals(3, sync.getIntExtra("UpdateType", 0));
        final PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(lock.isHeld());
        setLastLocation(51.5, -0.12);
        Robolectric.buildService(UpdateLocationService.class, sync).create().startCommand(0, 1);
        assertTrue(El2Session.idleUntil(() -> !lock.isHeld() && prefs.contains("LastUpdatedLocation")));

        // Cancelling must disable the boot receiver again.
        new SampleAlarmReceiver().cancelAlarm(app);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(boot));

        // commit() writes synchronously, so the receiver reads "30" and computes 30 * 60 * 1000 =
        // 1800000 ms. A single scheduled alarm shows the cancelled one did not linger.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("sync_frequency", "30").commit();
        new SampleBootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
        assertEquals(30 * 60000L, shadowOf(alarms).peekNextScheduledAlarm().getIntervalMs());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(boot));
    }

    @Test
    public void repeatedStatesAndUnknownCallers() {
        ShadowSettings.setCanDrawOverlays(true);
        // A second RINGING broadcast for the same call must not start either service again, so the
        // drained list holds one of each.
        phone(TelephonyManager.EXTRA_STATE_RINGING, "5550002");
        phone(TelephonyManager.EXTRA_STATE_RINGING, "5550002");
        assertEquals(Arrays.asList("FloatingFaceBubbleService", "UpdateLocationService"), startedServices());
        phone(TelephonyManager.EXTRA_STATE_IDLE, null);
        phone(TelephonyManager.EXTRA_STATE_IDLE, null);

        // An unknown number gets no bubble, only an update without a "Mobile" extra, and nothing
        // further is started after it.
        phone(TelephonyManager.EXTRA_STATE_RINGING, "5559999");
        Intent update = shadowOf(app).getNextStartedService();
        phone(TelephonyManager.EXTRA_STATE_IDLE, null);
        assertEquals(UpdateLocationService.class.getName(), update.getComponent().getClassName());
        assertNull(update.getStringExtra("Mobile"));
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void noSyncOrNoNetworkOrNoLocationSendsNothing() {
        ShadowSettings.setCanDrawOverlays(true);
        // With sync turned off, ringing still shows the bubble, but neither the call nor the alarm
        // receiver may start an update.
        prefs.edit().putBoolean("IsSyncAllowed", false).commit();
        phone(TelephonyManager.EXTRA_STATE_RINGING, "5550002");
        phone(TelephonyManager.EXTRA_STATE_IDLE, null);
        new SampleAlarmReceiver().onReceive(app, new Intent());
        assertEquals(Arrays.asList("FloatingFaceBubbleService"), startedServices());

        prefs.edit().putBoolean("IsSyncAllowed", true).commit();
        // With no active network the outcome must be the same: only the bubble is started.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        phone(TelephonyManager.EXTRA_STATE_RINGING, "5550002");
        phone(TelephonyManager.EXTRA_STATE_IDLE, null);
        new SampleAlarmReceiver().onReceive(app, new Intent());
        assertEquals(Arrays.asList("FloatingFaceBubbleService"), startedServices());

        // Run directly without a network or a last known fix, a scheduled sync must stop itself
        // and store no location.
        UpdateLocationService service = Robolectric.buildService(UpdateLocationService.class,
                new Intent().putExtra("UpdateType", 3)).create().startCommand(0, 1).get();
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertFalse(prefs.contains("LastUpdatedLocation"));
    }

    /**
     * Idling the main looper lets every registered receiver handle the broadcast before the caller
     * moves on. A null number is put in the intent as a null extra.
     */
    private void phone(String state, String number) {
        Intent intent = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        intent.putExtra(TelephonyManager.EXTRA_STATE, state);
        intent.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number);
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void setLastLocation(double lat, double lng) {
        // Both location permissions are granted before the fix is set, so code that checks them
        // can still read the fix.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    private List<String> startedServices() {
        List<String> names = new ArrayList<>();
        // The loop consumes the queue, so a later call lists only services started since this one.
        // The regex keeps the text after the last dot, e.g. "UpdateLocationService".
        for (Intent i = shadowOf(app).getNextStartedService(); i != null; i = shadowOf(app).getNextStartedService()) {
            names.add(i.getComponent().getShortClassName().replaceAll(".*\\.", ""));
        }
        return names;
    }

    private List<View> windowViews() {
        // The views currently added through the application's window manager, which is where the
        // bubble overlay shows up.
        ShadowWindowManagerImpl shadow = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        return shadow.getViews();
    }

    private static String dialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return shadowOf(dialog).getMessage().toString();
    }
}
