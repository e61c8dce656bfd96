/*
 * Callback contract through which received SMS messages are handed on.
 */
package com.dravavex.locationmap.interfaces;

import android.telephony.SmsMessage;

public interface SmsUpdater {
    void gotSms(SmsMessage[] messages);
}
