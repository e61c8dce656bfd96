// Stand-in for com.google.android.gms.maps.model.CameraPosition (Google Maps Android API),
// which needs Play services. Only target and zoom.
package com.google.android.gms.maps.model;

public final class CameraPosition {

    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
