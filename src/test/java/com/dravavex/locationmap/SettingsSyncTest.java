/*
 * Checks that settings changes reach the server and drive the sync alarm, and that nothing is sent
 * while offline. Each test signs in a new user. profile reads that user's settings back from the
 * server with a UserContacts call, and the waits keep evaluating it until the server reflects the
 * change. The first test then opens the home screen to show server state copied back into local
 * preferences.
 */
package com.dravavex.locationmap;

import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;

import com.dravavex.locationmap.model.UserInfo;
import com.dravavex.locationmap.receiver.SampleAlarmReceiver;
import com.dravavex.locationmap.receiver.SampleBootReceiver;
import com.dravavex.locationmap.retrofit.home.UserContactsClient;
import com.dravavex.locationmap.retrofit.home.UserContactsRequest;
import com.dravavex.locationmap.utils.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsSyncTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private El2Session session;
    private final String[] me = new String[1];
    /**
     * Access token of the signed-in user, reused by profile for its authorized call.
     */
    private String token;

    @Before
    public void setUp() throws Exception {
        session = new El2Session();
        token = session.signUp("5550001", "d-me", me);
        El2Session.signIn(app, me[0], token);
    }

    @After
    public void tearDown() {
        session.stop();
    }

    @Test
    public void changedSettingsReachServerAndSetSyncAlarmAndHomeRefreshStopsSync() throws Exception {
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class).setup();
        final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

        // The test relies on the open settings screen reacting to a direct write to the default
        // preferences, just as it would to a value picked in its list.
        prefs.edit().putString("sync_frequency", "30").commit();
        assertTrue(El2Session.idleUntil(() -> alarms.peekNextScheduledAlarm() != null));
        assertEquals(30, (int) profile().getSyncInterval());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // A frequency of 30 minutes repeats every 30 * 60 * 1000 = 1,800,000 ms.
        assertEquals(30 * 60 * 1000, alarm.getIntervalMs());
        assertEquals(SampleAlarmReceiver.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        // Scheduling also leaves the boot receiver enabled in the package manager.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, app.getPackageManager()
                .getComponentEnabledSetting(new ComponentName(app, SampleBootReceiver.class)));

        prefs.edit().putBoolean("allow_sync_preference", false).putString("visibility_preference", "2").commit();
        // Both changes must reach the server before the home screen reads them back.
        assertTrue(El2Session.idleUntil(() -> !profile().getIsSyncAllowed() && profile().getVisibilityOptionId() == 2));

        settings.pause();
        final SharedPreferences myPref = app.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        Robolectric.buildActivity(ContactsListActivity.class).setup();
        // The home screen stores the server's sync and settings flags in MyPref, and waiting for
        // the IsSyncAllowed key shows that its refresh has finished.
        assertTrue(El2Session.idleUntil(() -> myPref.contains("IsSyncAllowed")));
        assertFalse(myPref.getBoolean("IsSyncAllowed", true));
        assertTrue(myPref.getBoolean("IsSettingsEnabled", false));
        // The phone number is copied into the default preferences under user_phone.
        assertEquals("5550001", prefs.getString("user_phone", null));
        // With sync disallowed, the alarm receiver starts no service.
        new SampleAlarmReceiver().onReceive(app, new Intent());
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void offlineChangeIsShownButNotSent() throws Exception {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Removing the active network makes the app see no connection before the preference
        // changes.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("sync_frequency", "30").commit();
        assertEquals("Please connect to network", ShadowToast.getTextOfLatestToast());
        // The summary still updates locally even though the change is not sent.
        assertEquals("Every 30 Minutes", ((PreferenceFragment) settings.getFragmentManager()
                .findFragmentById(R.id.content)).findPreference("sync_frequency").getSummary().toString());
        // Runs any pending main-looper work, so that a deferred send or alarm would already have
        // happened before the absence checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm());
        // The server still reports an interval of 0.
        assertEquals(0, (int) profile().getSyncInterval());
    }

    /**
     * Fetches the current user's profile from the server with a synchronous call; inside a wait
     * condition it makes a new request each time the condition is evaluated.
     */
    private UserInfo profile() throws Exception {
        UserContactsRequest request = new UserContactsRequest();
        request.userId = me[0];
        return Utils.createRetrofit().create(UserContactsClient.class)
                .userContacts(El2Session.auth(token), request).execute().body().userInfo;
    }
}
