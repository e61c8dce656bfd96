/*
 * Shows one overlay per service instance. onStartCommand resolves the "MobileNumber" extra through
 * DialogActivity.findContact, inflates the bubble, fills it with the contact's name and address,
 * and adds it to the window manager at the top-start corner. onDestroy takes it off the window
 * again. bubbleView is the shared state: it blocks a second add on repeated starts and tells
 * onDestroy whether there is anything to remove.
 */
package com.dravavex.locationmap.service;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.dravavex.locationmap.DialogActivity;
import com.dravavex.locationmap.R;
import com.dravavex.locationmap.model.ContactModel;

/**
 * While a stored contact's call rings, shows a bubble over other apps with the contact's name and
 * last location; the bubble goes when the service is stopped.
 */
public class FloatingFaceBubbleService extends Service {

    private WindowManager windowManager;
    private View bubbleView;

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Only the first start that carries an intent builds the bubble, so a second start for the
        // same ringing call adds no second window.
        if (bubbleView == null && intent != null) {
            ContactModel contact = DialogActivity.findContact(intent.getStringExtra("MobileNumber"));
            // An unknown number ends the service before anything is added, so onDestroy finds
            // bubbleView null and skips the removal.
            if (contact == null) {
                stopSelf();
                return START_NOT_STICKY;
            }
            bubbleView = LayoutInflater.from(this).inflate(R.layout.floating_bubble, null);
            ((TextView) bubbleView.findViewById(R.id.textView1)).setText(contact.getName());
            ((TextView) bubbleView.findViewById(R.id.tvLocation)).setText(contact.getAddress());

            // From Android O on, only TYPE_APPLICATION_OVERLAY may be drawn over other apps, so
            // older releases fall back to TYPE_PHONE.
            int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                    : WindowManager.LayoutParams.TYPE_PHONE;
            // FLAG_NOT_FOCUSABLE keeps key input with the screen underneath, so the bubble does
            // not block the call screen's input.
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                    type, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
            params.gravity = Gravity.TOP | Gravity.START;

            // windowManager is only set here, together with bubbleView, which lets onDestroy use
            // it whenever bubbleView is non-null.
            windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
            windowManager.addView(bubbleView, params);
        }
        // START_NOT_STICKY: a killed service is not recreated without a new intent.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        if (bubbleView != null) {
            windowManager.removeView(bubbleView);
            bubbleView = null;
        }
        super.onDestroy();
    }
}
