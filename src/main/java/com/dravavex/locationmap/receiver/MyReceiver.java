/*
 * Watches phone-state broadcasts to react to incoming calls. onReceive turns the broadcast's state
 * string into a TelephonyManager call state, and onCallStateChanged compares it with the previous
 * state to tell ringing, answered, missed and finished calls apart. On ringing, the number is
 * reduced to digits and looked up through DBHelper to get a callerId. That callerId starts the
 * floating bubble and, when networking and preferences allow, a location update. On a missed call,
 * or at the end of an answered incoming call, the bubble is stopped and DialogActivity is opened
 * with the number and call type.
 */
package com.dravavex.locationmap.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.dravavex.locationmap.DialogActivity;
import com.dravavex.locationmap.MyApplication;
import com.dravavex.locationmap.UpdateLocationService;
import com.dravavex.locationmap.database.DBHelper;
import com.dravavex.locationmap.service.FloatingFaceBubbleService;
import com.dravavex.locationmap.utils.Networking;
import com.dravavex.locationmap.utils.PermUtils;
import com.dravavex.locationmap.utils.Utils;

import java.util.Date;

public class MyReceiver extends BroadcastReceiver {
    /**
     * Static, so the previous state survives between broadcasts even if each one reaches a new
     * receiver instance; it starts as idle, so a first idle broadcast is ignored.
     */
    private static int lastState = TelephonyManager.CALL_STATE_IDLE;
    private static Date callStartTime;
    private static boolean isIncoming;
    private static String savedNumber;
    private Tracker mTracker;
    private boolean isRunning = false;
    public Context context;
    private String callerId = "";
    private String originalMobileNumber = "";
    private SharedPreferences mSharedPrefs;

    @Override
    public void onReceive(Context mContext, Intent intent) {
        this.context = mContext;
        mSharedPrefs = mContext.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        if (intent.getExtras() == null) return;
        // Map the broadcast state string onto the TelephonyManager call state constants
        int state = TelephonyManager.CALL_STATE_IDLE;
        String tmStateString = intent.getExtras().getString(TelephonyManager.EXTRA_STATE);
        String phoneNumber = intent.getExtras().getString(TelephonyManager.EXTRA_INCOMING_NUMBER);
        // Any state string other than offhook or ringing, including idle, leaves state at
        // CALL_STATE_IDLE.
        if (!tmStateString.equals(TelephonyManager.EXTRA_STATE_IDLE)) {
            if (tmStateString.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
                state = TelephonyManager.CALL_STATE_OFFHOOK;
            } else if (tmStateString.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
                state = TelephonyManager.CALL_STATE_RINGING;
            }
        }
        onCallStateChanged(state, phoneNumber);
    }

    public void onCallStateChanged(int state, String number) {
        // Repeated broadcasts of the same state are ignored, so each transition is handled once.
        if (lastState == state) {
            return;
        }
        switch (state) {
            case TelephonyManager.CALL_STATE_RINGING:
                isIncoming = true;
                // The start time is taken at ringing, so an answered call's duration includes the
                // ringing period.
                callStartTime = new Date();
                savedNumber = number;
                handleIncomingCall(number);
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
                // Offhook straight from idle is an outgoing call; after ringing it is an answered
                // incoming call, and the isIncoming and callStartTime values set at ringing are
                // kept.
                if (lastState != TelephonyManager.CALL_STATE_RINGING) {
                    isIncoming = false;
                    callStartTime = new Date();
                }
                break;
            case TelephonyManager.CALL_STATE_IDLE:
                // Ringing directly to idle means the call was never answered.
                if (lastState == TelephonyManager.CALL_STATE_RINGING) {
                    handleMissedCall(savedNumber);
                } else {
                    // Idle after offhook reports a finished call only if it was incoming; outgoing
                    // calls end silently.
                    if (isIncoming) {
                        Date callEndTime = new Date();
                        String duration = Utils.getTimeInterval(callStartTime, callEndTime);
                        handleInComingCallEnd(savedNumber, duration);
                    }
                }
                break;
        }
        lastState = state;
    }

    /**
     * Deletes each listed punctuation mark, symbol and the capital letter N; for example "+1 (555)
     * 123-4567" becomes "15551234567". Other letters and characters pass through unchanged.
     */
    private String removeSpecialCharacters(String mobileNo) {
        if (mobileNo.contains("-")) mobileNo = mobileNo.replace("-", "");
        if (mobileNo.contains("(")) mobileNo = mobileNo.replace("(", "");
        if (mobileNo.contains(")")) mobileNo = mobileNo.replace(")", "");
        if (mobileNo.contains(".")) mobileNo = mobileNo.replace(".", "");
        if (mobileNo.contains("/")) mobileNo = mobileNo.replace("/", "");
        if (mobileNo.contains(",")) mobileNo = mobileNo.replace(",", "");
        if (mobileNo.contains("#")) mobileNo = mobileNo.replace("#", "");
        if (mobileNo.contains("*")) mobileNo = mobileNo.replace("*", "");
        if (mobileNo.contains("+")) mobileNo = mobileNo.replace("+", "");
        if (mobileNo.contains("N")) mobileNo = mobileNo.replace("N", "");
        if (mobileNo.contains(";")) mobileNo = mobileNo.replace(";", "");
        if (mobileNo.contains("%")) mobileNo = mobileNo.replace("%", "");
        if (mobileNo.contains(" ")) mobileNo = mobileNo.replace(" ", "");
        if (mobileNo.contains("@")) mobileNo = mobileNo.replace("@", "");
        if (mobileNo.contains("$")) mobileNo = mobileNo.replace("$", "");
        if (mobileNo.contains("^")) mobileNo = mobileNo.replace("^", "");
        if (mobileNo.contains("&")) mobileNo = mobileNo.replace("&", "");
        if (mobileNo.contains("_")) mobileNo = mobileNo.replace("_", "");
        if (mobileNo.contains("=")) mobileNo = mobileNo.replace("=", "");
        if (mobileNo.contains("~")) mobileNo = mobileNo.replace("~", "");
        if (mobileNo.contains("`")) mobileNo = mobileNo.replace("`", "");
        return mobileNo;
    }

    private void handleIncomingCall(String mobileNo) {
        if (mobileNo != null && !TextUtils.isEmpty(mobileNo)) {
            this.originalMobileNumber = mobileNo;
            mobileNo = removeSpecialCharacters(mobileNo);
            // Keeps only digits and dots; dots are already gone, so this also strips letters the
            // list above left, e.g. "1800FLOWERS" becomes "1800".
            String digitsOnly = mobileNo.replaceAll("[^\\d.]", "");
            // The digits are passed to DBHelper.getValue with the contacts table and its id and
            // mobile column keys. The result is callerId, which decides whether the bubble appears
            // and is sent as the Mobile extra.
            callerId = DBHelper.getInstance().getValue(DBHelper.TABLE_CONTACTS, DBHelper.KEY_CONTACT_ID, digitsOnly, DBHelper.KEY_CONTACT_MOBILE);

            if(!Utils.isServiceRunning(context,"com.dravavex.locationmap.service.FloatingFaceBubbleService"))startService(callerId, originalMobileNumber);

            // Without a network the call is not counted and the IsRunning flag is left untouched.
            if (!Networking.isNetworkAvailable(context))return;
            isRunning = mSharedPrefs.getBoolean("IsRunning", false);
            // When IsRunning is set, this call only clears it and skips both the location update
            // and the analytics event.
            if (isRunning) {
                mSharedPrefs.edit().putBoolean("IsRunning", false).apply();
            } else {
                // IsSyncAllowed defaults to true, so updates run unless the preference was
                // explicitly turned off.
                if (Networking.isNetworkAvailable(context) && mSharedPrefs.getBoolean("IsSyncAllowed", true)) {
                    Intent updateIntent = new Intent(context, UpdateLocationService.class);
                    updateIntent.putExtra("IsIncoming", true);
                    updateIntent.putExtra("Mobile", callerId);
                    context.startService(updateIntent);
                }

                // The analytics event is sent whenever IsRunning was clear, even if syncing is
                // disabled.
                mTracker = ((MyApplication) context.getApplicationContext()).getDefaultTracker();
                mTracker.send(new HitBuilders.EventBuilder().setCategory("Incoming Call").setAction("Receive Location").build());
            }
        }
    }

    /**
     * From Android M the overlay permission must be granted, so without it no bubble is started;
     * an empty or null callerId also suppresses it.
     */
    private void startService(String callerId, String mobileNumber) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!PermUtils.isSystemAlertGranted(context)) return;
        }
        if (callerId != null && !TextUtils.isEmpty(callerId)) {
            Bundle bundle = new Bundle();
            bundle.putString("MobileNumber", mobileNumber);
            Intent bubbleIntent = new Intent(context, FloatingFaceBubbleService.class);
            bubbleIntent.addCategory("MyService");
            bubbleIntent.putExtras(bundle);
            context.startService(bubbleIntent);
        }
    }

    private void handleMissedCall(String mobileNo) {
        stopService();
        Log.d("Missed Number", String.valueOf(mobileNo));
        final Intent intent = new Intent(context, DialogActivity.class);
        intent.putExtra("MobileNumber", mobileNo);
        intent.putExtra("Type", "MissedCall");
        // FLAG_ACTIVITY_NEW_TASK is required because a receiver's context is not an Activity.
        intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_NEW_TASK);

        // The dialog opens one second later, posted through a Handler on the receiving thread's
        // looper.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                context.startActivity(intent);
            }
        }, 1000);
    }

    private void handleInComingCallEnd(String mobileNo, String duration) {
        stopService();
        Log.d("Missed Number", String.valueOf(mobileNo));
        Intent intent = new Intent(context, DialogActivity.class);
        intent.putExtra("MobileNumber", mobileNo);
        intent.putExtra("Type", "IncomingCallEnd");
        // Duration is the string Utils.getTimeInterval built from the ring start to the idle
        // broadcast.
        intent.putExtra("Duration", duration);
        intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private void stopService() {
        if(Utils.isServiceRunning(context,"com.dravavex.locationmap.service.FloatingFaceBubbleService")){
            Intent intent = new Intent(context, FloatingFaceBubbleService.class);
            intent.addCategory("MyService");
            context.stopService(intent);
        }
    }
}
