package com.dravavex.locationmap.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.dravavex.locationmap.utils.Utils;

/**
 * Enabled only while the sync alarm is set (SampleAlarmReceiver turns it on and off): re-arms the
 * alarm after a reboot from the stored sync frequency, as SettingsActivity does.
 */
public class SampleBootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Other broadcasts can reach this receiver, so only the boot action re-arms.
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            // 15 minutes is used only when the stored value is not an integer.
            int interval = 15 * 60 * 1000;
            try {
                // The stored value is minutes as text, e.g. "30" gives 30 * 60 * 1000 = 1,800,000
                // ms.
                interval = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString("sync_frequency", "0")) * 60 * 1000;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            Utils.setAlarm(context, 0, interval);
        }
    }
}
