package com.dravavex.locationmap.utils;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.dravavex.locationmap.receiver.SampleAlarmReceiver;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.Executor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class Utils {

    /**
     * The 'T' is a literal; fractions of a second are handled in convertToDisplay, not here.
     */
    private static final String SERVER_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";
    private static final String DB_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
    /**
     * hh with a is 12-hour time, e.g. 14:05 shows as "02:05 PM".
     */
    private static final String DISPLAY_DATE_FORMAT = "dd MMM yyyy, hh:mm a";

    /**
     * Shows a plain alert with the message and an OK button that closes it.
     */
    public static void showAlertWithMessage(Context context, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * "Bearer " plus the access token stored under "AccessToken" in "MyPref" (empty when none).
     */
    public static String getAuthorizationHeader(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        // With no token stored the header is "Bearer " with nothing after it.
        return "Bearer " + sharedPreferences.getString("AccessToken", "");
    }

    public static String getDeviceId(Context context) {
        // On Android O and later this value differs per app signing key and per user.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Converts server UTC text such as "2024-01-31T14:05:09" (fractional seconds, e.g.
     * ".123", are accepted and ignored) to local display text such as "31 Jan 2024, 07:35 PM".
     * Null or empty gives ""; text that does not parse is returned unchanged.
     */
    public static String _convertDateTimeToLocal(String dateTime) {
        return convertToDisplay(dateTime, SERVER_DATE_FORMAT, TimeZone.getTimeZone("UTC"), true);
    }

    /**
     * Converts database local time text such as "2024-01-31 14:05:09" to the same display form as
     * _convertDateTimeToLocal, with the same rules for null, empty and unparseable text.
     */
    public static String convertDBTimeToLocal(String dateTime) {
        return convertToDisplay(dateTime, DB_DATE_FORMAT, TimeZone.getDefault(), false);
    }

    private static String convertToDisplay(String dateTime, String pattern, TimeZone sourceZone, boolean allowFraction) {
        if (dateTime == null || dateTime.isEmpty()) {
            return "";
        }
        // SimpleDateFormat is not thread-safe, so a new one is made per call instead of sharing a
        // static instance.
        SimpleDateFormat parser = new SimpleDateFormat(pattern, Locale.US);
        // Non-lenient, so "2024-02-30" is rejected instead of rolling over to March.
        parser.setLenient(false);
        parser.setTimeZone(sourceZone);
        // This overload returns null instead of throwing and stops after the pattern, so trailing
        // text can be checked below.
        ParsePosition position = new ParsePosition(0);
        Date date = parser.parse(dateTime, position);
        if (date == null) {
            return dateTime;
        }
        // For "2024-01-31T14:05:09.123" this is ".123".
        String rest = dateTime.substring(position.getIndex());
        // Only a fraction of a second may follow the seconds; it does not change the shown minute.
        if (!rest.isEmpty() && !(allowFraction && rest.matches("\\.\\d+"))) {
            return dateTime;
        }
        SimpleDateFormat display = new SimpleDateFormat(DISPLAY_DATE_FORMAT, Locale.getDefault());
        // The source zone was set on the parser; the output is always in the device zone. For
        // example, 14:05 UTC shows as 07:35 PM at UTC+05:30.
        display.setTimeZone(TimeZone.getDefault());
        return display.format(date);
    }

    /**
     * className is the full class name, e.g. "com.dravavex.locationmap.service.FloatingFaceBubbleService".
     */
    public static boolean isServiceRunning(Context context, String className) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE means no limit. From Android O the list holds only this app's own
        // services, which is enough for the check.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (className.equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Great-circle (haversine) distance in kilometres between two points given in degrees.
     */
    public static double distance(double lat1, double lon1, double lat2, double lon2) {
        // Mean Earth radius. One degree of latitude gives 6371 * π / 180 ≈ 111.19 km.
        double earthRadiusKm = 6371;
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
                * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        // The atan2 form stays accurate for both very short and near-antipodal distances.
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
        return earthRadiusKm * c;
    }

    /**
     * True when there is at least one result and every one is PERMISSION_GRANTED.
     */
    public static boolean verifyPermissions(int[] grantResults) {
        // An interrupted permission request delivers an empty array, which counts as not granted.
        if (grantResults.length < 1) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Starts the repeating location sync alarm; interval is in milliseconds.
     */
    public static void setAlarm(Context context, int time, long interval) {
        new SampleAlarmReceiver().setAlarm(context, time, interval);
    }

    /**
     * Duration between the two dates as "HH:mm:ss", e.g. 65 seconds gives "00:01:05".
     */
    public static String getTimeInterval(Date start, Date end) {
        // Partial seconds are dropped. A negative value results if end is before start, and 100 or
        // more hours print more than two digits. For example, 3725 s gives "01:02:05".
        long totalSeconds = (end.getTime() - start.getTime()) / 1000;
        long hours = totalSeconds / 3600;
        long minutes = (totalSeconds % 3600) / 60;
        long seconds = totalSeconds % 60;
        return String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds);
    }

    /**
     * Retrofit for the API root, with Gson replies and callbacks on the main thread.
     */
    public static Retrofit createRetrofit() {
        // All callbacks run on the main looper, so they may touch views directly. The base is
        // API_ROOT, so endpoint paths must include "EL2/".
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        return new Retrofit.Builder()
                .baseUrl(ConstantValues.API_ROOT)
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(new Executor() {
                    @Override
                    public void execute(Runnable command) {
                        mainHandler.post(command);
                    }
                })
                .build();
    }
}
