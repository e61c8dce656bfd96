// Stand-in for com.google.android.gms.maps.GoogleMap (Google Maps Android API), which needs
// Play services. Draws nothing: keeps the camera and the markers, and logs each marker added and
// each camera move (tag "GoogleMap").
package com.google.android.gms.maps;

import android.util.Log;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 0f);
    private final List<Marker> markers = new ArrayList<Marker>();
    private boolean myLocationEnabled;
    private InfoWindowAdapter infoWindowAdapter;

    GoogleMap() {
    }

    public void moveCamera(CameraUpdate update) {
        cameraPosition = new CameraPosition(update.target, update.zoom);
        Log.i("GoogleMap", "Camera moved to " + update.target.latitude + "," + update.target.longitude
                + " zoom " + update.zoom);
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public Marker addMarker(MarkerOptions options) {
        LatLng position = options.getPosition();
        Marker marker = new Marker(options.getTitle(), options.getSnippet(), position);
        markers.add(marker);
        Log.i("GoogleMap", "Marker added: " + options.getTitle() + " (" + options.getSnippet() + ") at "
                + position.latitude + "," + position.longitude);
        return marker;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }
}
