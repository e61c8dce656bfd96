package com.dravavex.locationmap.utils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

public class PermUtils {

    /**
     * Whether the app may draw over other apps; always true before Android M, where the
     * permission is granted at install.
     */
    public static boolean isSystemAlertGranted(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The user can change this in system settings at any time, so check it before each
            // overlay rather than caching it.
            return Settings.canDrawOverlays(context);
        }
        return true;
    }
}
