package com.dravavex.locationmap;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Application object: gives DBHelper its context, holds the analytics tracker and sets up the image
 * loader the contact details screen displays its map image with.
 */
public class MyApplication extends Application {

    private static MyApplication instance;
    private Tracker mTracker;

    @Override
    public void onCreate() {
        super.onCreate();
        // getInstance returns null until this runs, so it must not be used before the application
        // is created.
        instance = this;
        // Set up once per process, before any screen displays an image.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }

    public static MyApplication getInstance() {
        return instance;
    }

    /**
     * The tracker is made on first use and shared by every screen.
     */
    synchronized public Tracker getDefaultTracker() {
        // Synchronized so that two threads asking at once cannot build two trackers.
        if (mTracker == null) {
            mTracker = GoogleAnalytics.getInstance(this).newTracker(getPackageName());
        }
        return mTracker;
    }
}
