/*
 * Schedules a repeating wake-up alarm that triggers location updates. setAlarm aims a broadcast
 * PendingIntent at this receiver, cancels any earlier alarm, sets an inexact repeating alarm and
 * enables SampleBootReceiver; cancelAlarm cancels the alarm and disables that receiver again. Each
 * alarm runs onReceive, which starts UpdateLocationService under a wake lock when a network is
 * available and syncing is allowed.
 */
package com.dravavex.locationmap.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.dravavex.locationmap.UpdateLocationService;
import com.dravavex.locationmap.utils.Networking;

public class SampleAlarmReceiver extends WakefulBroadcastReceiver {
    private AlarmManager alarmMgr;
    private PendingIntent alarmIntent;
    private SharedPreferences mSharedPref;

    @Override
    public void onReceive(Context context, Intent intent) {
        mSharedPref = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        if (Networking.isNetworkAvailable(context) && mSharedPref.getBoolean("IsSyncAllowed", true)) {
            Intent updateIntent = new Intent(context, UpdateLocationService.class);
            updateIntent.putExtra("UpdateType", 3);
            // Holds a wake lock until UpdateLocationService has sent the location.
            startWakefulService(context, updateIntent);
        }
    }

    public void setAlarm(Context context, int time, long interval) {
        alarmMgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, SampleAlarmReceiver.class);
        // Request code 0 and no flags return the same PendingIntent for an equal Intent, which
        // lets cancelAlarm match an alarm set earlier.
        alarmIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
        // Cancelling disables the boot receiver, so enabling it must come after this call.
        cancelAlarm(context);

        // The first fire is one interval from now, e.g. an interval of 3600000 gives the first
        // broadcast about an hour later.
        alarmMgr.setInexactRepeating(AlarmManager.RTC_WAKEUP,System.currentTimeMillis() + interval,interval, alarmIntent);

        ComponentName receiver = new ComponentName(context, SampleBootReceiver.class);
        PackageManager pm = context.getPackageManager();
        pm.setComponentEnabledSetting(receiver,PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
    }

    public void cancelAlarm(Context context) {
        // On an instance where setAlarm never ran, alarmMgr is null, so only the boot receiver is
        // disabled.
        if (alarmMgr != null)alarmMgr.cancel(alarmIntent);
        ComponentName receiver = new ComponentName(context, SampleBootReceiver.class);
        PackageManager pm = context.getPackageManager();
        pm.setComponentEnabledSetting(receiver,PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
    }
}
