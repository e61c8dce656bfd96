/*
 * Collects the PDUs from an SMS broadcast, turns each into an SmsMessage and hands the whole batch
 * to the SmsUpdater given at construction. With no no-argument constructor, the receiver must be
 * created and registered in code.
 */
package com.dravavex.locationmap.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.util.Log;

import com.dravavex.locationmap.interfaces.SmsUpdater;

public class SmsReceiver extends BroadcastReceiver {
    private static final String TAG = "SMSREC";
    private SmsUpdater mSmsUpdater;

    public SmsReceiver(SmsUpdater mSmsUpdater) {
        this.mSmsUpdater = mSmsUpdater;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "OnReceive called.");
        Bundle bundle = intent.getExtras();
        Object[] pdus = (Object[]) bundle.get("pdus");
        // One array slot per PDU, so a multipart message arrives as several messages in one call.
        SmsMessage[] sms = new SmsMessage[pdus.length];

        for (int i = 0; i < pdus.length; i++) {
            sms[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
        }
        mSmsUpdater.gotSms(sms);
    }
}
