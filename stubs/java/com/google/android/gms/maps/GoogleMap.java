// Stand-in for com.google.android.gms.maps.GoogleMap (Google Maps Android API), which needs
// Play services. Draws nothing and keeps nothing: logs each marker added and each camera move
// (tag "GoogleMap").
package com.google.android.gms.maps;

import android.util.Log;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public class GoogleMap {

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    GoogleMap() {
    }

    public void moveCamera(CameraUpdate update) {
        Log.i("GoogleMap", "Camera moved to " + update.target.latitude + "," + update.target.longitude
                + " zoom " + update.zoom);
    }

    public Marker addMarker(MarkerOptions options) {
        LatLng position = options.getPosition();
        Log.i("GoogleMap", "Marker added: " + options.getTitle() + " (" + options.getSnippet() + ") at "
                + position.latitude + "," + position.longitude);
        return new Marker(options.getTitle(), options.getSnippet());
    }

    public void setMyLocationEnabled(boolean enabled) {
    }

    /**
     * The adapter is ignored, so the library's info-window calls never happen.
     */
    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
    }
}
