/*
 * Shows the app's settings screen and sends changes to three of its settings to a server. The
 * activity hosts MyPreferenceFragment, which sets summaries from the stored values, wires the
 * rate, like and share entries to outside intents, and listens for preference changes between
 * onResume and onPause. Each change is posted to UpdateProfile through BackgroundTask, with the
 * user id from the "MyPref" file and an authorization header. When the response comes back,
 * onFinish re-arms an alarm from the stored sync interval.
 */
package com.dravavex.locationmap;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.dravavex.locationmap.backgroundtask.BackgroundTask;
import com.dravavex.locationmap.callbacks.ResultHandler;
import com.dravavex.locationmap.utils.APIREQUEST_TYPE;
import com.dravavex.locationmap.utils.ConstantValues;
import com.dravavex.locationmap.utils.Networking;
import com.dravavex.locationmap.utils.PARSER_TYPE;
import com.dravavex.locationmap.utils.Utils;

import java.util.HashMap;

import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class SettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(R.style.AppTheme_Settings_new);
        setContentView(R.layout.activity_settings);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // replace swaps out any fragment already in R.id.content rather than stacking a second
        // one.
        getFragmentManager().beginTransaction().replace(R.id.content, new MyPreferenceFragment()).commit();

        // Initialize default preference values
        PreferenceManager.setDefaultValues(SettingsActivity.this, R.xml.preferences, false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // After finishing, the call still falls through to super, and its result is what gets
            // returned.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Uses two stores: the preference screen's store holds the settings shown here, and "MyPref"
     * holds the user id and the settings-enabled flag.
     */
    public static class MyPreferenceFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener, ResultHandler {

        private SharedPreferences mSharedPref;
        private Tracker mTracker;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.preferences);
            mSharedPref = getActivity().getSharedPreferences("MyPref", Context.MODE_PRIVATE);

            MyApplication application = (MyApplication) getActivity().getApplication();
            mTracker = application.getDefaultTracker();

            SharedPreferences sharedPreferences = getPreferenceScreen().getSharedPreferences();
            Preference phone = findPreference("user_phone");
            // Shows the saved phone number as the summary, or an empty summary when none is
            // stored.
            phone.setSummary(sharedPreferences.getString("user_phone", ""));

            Preference syncFrequencyPref = findPreference("sync_frequency");
            String syncValue = sharedPreferences.getString("sync_frequency", "Your location sync duration.");
            // "0" gives "On Outgoing call". Values under 3 characters, such as "15", give "Every
            // 15 Minutes". Anything longer, including the default text used when the key is unset,
            // shows the generic text.
            if(syncValue.equals("0")) {
                syncFrequencyPref.setSummary("On Outgoing call");
            } else if(syncValue.length()<3){
                syncFrequencyPref.setSummary("Every " + syncValue + " Minutes");
            } else {
                syncFrequencyPref.setSummary("Your location sync duration.");
            }

            Preference visibilityPref = findPreference("visibility_preference");
            String visibilityValue = sharedPreferences.getString("visibility_preference","1");
            // "1", which is also the default when unset, shows "Contacts". Any other value shows
            // "Public".
            if(visibilityValue.equals("1")) {
                visibilityPref.setSummary("Contacts");
            } else {
                visibilityPref.setSummary("Public");
            }

            boolean isSettingsEnabled = mSharedPref.getBoolean("IsSettingsEnabled", true);
            // The sync toggle is enabled only when the "MyPref" flag is true, and it is true when
            // the flag is absent.
            findPreference("allow_sync_preference").setEnabled(isSettingsEnabled);

            findPreference("rate_us").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // Opens the app's store listing through a market URI. Returning false leaves
                    // the click open to default handling.
                    Uri uri = Uri.parse("market://details?id=com.dravavex.locationmap");
                    Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(goToMarket);
                    return false;
                }
            });

            findPreference("like_us").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // getPackageInfo throws if the named package is not installed. The catch then
                    // opens the web address instead. Any failure in the try, including
                    // startActivity, leads to the same path.
                    try {
                        MyPreferenceFragment.this.getActivity().getPackageManager().getPackageInfo("com.facebook.katana", 0);
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/1000000000000000"));
                        startActivity(intent);
                    }
                    catch (Exception e) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/1000000000000000"));
                        startActivity(intent);
                    }
                    return false;
                }
            });

            findPreference("share").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // Hands a plain-text message to any app that accepts ACTION_SEND.
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_SEND);
                    intent.putExtra(Intent.EXTRA_TEXT, "Hey check out my app at: https://play.google.com/store/apps/details?id=com.dravavex.locationmap");
                    intent.setType("text/plain");
                    startActivity(intent);
                    return false;
                }
            });
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            // For a key other than the three below, tag and value stay empty and the request is
            // still built with them.
            String tag = "";
            String value = "";
            boolean isAllowSync = true;

            if("allow_sync_preference".equals(key)) {
                tag = "ISSYNCALLOWED";
                isAllowSync = sharedPreferences.getBoolean(key, true);
            } else if("sync_frequency".equals(key)) {
                tag = "SYNCINTERVAL";
                // Defaults to "0" here, so a missing value shows "On Outgoing call".
                value = sharedPreferences.getString(key, "0");
                Preference frequencyPref = findPreference(key);
                if(value.equals("0")) {
                    frequencyPref.setSummary("On Outgoing call");
                } else {
                    frequencyPref.setSummary("Every " + value + " Minutes");
                }

            } else if("visibility_preference".equals(key)) {
                tag = "VISIBILITY";
                value = sharedPreferences.getString(key, "1");
                Preference visibilityPreference = findPreference(key);
                if(value.equals("1")) {
                    visibilityPreference.setSummary("Contacts");
                } else {
                    visibilityPreference.setSummary("Public");
                }
            }

            // Offline changes are still saved and shown locally but are never sent; no retry
            // follows, so the server can fall behind local settings.
            if(!Networking.isNetworkAvailable(getActivity())){
                Toast.makeText(getActivity(),"Please connect to network",Toast.LENGTH_SHORT).show();
                return;
            }

            try {
                JSONObject dataObject = new JSONObject();
                dataObject.put("UserId",mSharedPref.getString("UserId",""));
                JSONObject paramObject = new JSONObject();
                // The sync flag goes out as a JSON boolean and other values as strings. For
                // example, an interval change sends
                // {"UserId":…,"Parameters":{"SYNCINTERVAL":"30"},"DeviceId":…}.
                if(tag.equalsIgnoreCase("ISSYNCALLOWED")){
                    paramObject.put(tag,isAllowSync);
                }else {
                    paramObject.put(tag,value);
                }
                dataObject.put("Parameters",paramObject);
                dataObject.put("DeviceId", Utils.getDeviceId(getActivity()));
                HashMap<String,String> headers = new HashMap<>();
                headers.put("Authorization", Utils.getAuthorizationHeader(getActivity()));

                // This fragment is the ResultHandler, so the reply arrives in onFinish or onError
                // tagged UPDATE_USER_PROFILE.
                new BackgroundTask(this, getActivity(), PARSER_TYPE.UPDATE_USER_PROFILE, APIREQUEST_TYPE.HTTP_POST,headers).execute(ConstantValues.BASE_URL_EL2 + "UpdateProfile", dataObject.toString());
            } catch (Exception ex) {
                // A failure while building the JSON or headers is printed only, and no request is
                // sent.
                ex.printStackTrace();
            }

        }

        @Override
        public void onResume() {
            super.onResume();
            // Set screen name.
            mTracker.setScreenName(MyPreferenceFragment.class.getSimpleName());

            // Send a screen view.
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
            // The listener is active only while the fragment is resumed, and onPause removes it.
            // Changes made at other times do not reach onSharedPreferenceChanged.
            getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
        }
        @Override
        public void onPause() {
            super.onPause();
            getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        }

        @Override
        public void onFinish(Object object, PARSER_TYPE parserType) {
            if (parserType == PARSER_TYPE.UPDATE_USER_PROFILE) {
                try {
                    JSONObject responseObject = new JSONObject((String) object);
                    // getInt and getString throw if "Id" or "Details" is missing. Control then
                    // jumps to the outer catch and the alarm is not reset.
                    int errorId = responseObject.getInt("Id");
                    String details = responseObject.getString("Details");

                    // 15 × 60 × 1000 = 900000 ms. It is kept only if the parse below throws.
                    int interval = 15 * 60 * 1000;//Default interval for every 15 min
                    try{
                        // Converts the stored minutes to milliseconds, so "30" gives 1800000. "0"
                        // (on outgoing call) gives 0.
                        interval = Integer.parseInt(getPreferenceScreen().getSharedPreferences().getString("sync_frequency", "0")) * 60 * 1000;
                    }catch (Exception ex){
                        ex.printStackTrace();
                    }
                    // Runs after every readable reply, whichever setting changed.
                    Utils.setAlarm(getActivity(),0, interval);

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

        /**
         * Errors are ignored, so the local value stays saved and the alarm is not reset.
         */
        @Override
        public void onError(String errorMsg, PARSER_TYPE parserType) {

        }
    }

    /**
     * Wraps the base context with Calligraphy so its font handling applies to views this activity
     * inflates.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
