// Stand-in for com.google.android.gms.maps.model.BitmapDescriptor (Google Maps Android API),
// which needs Play services. Plain class: the map stand-in draws no marker image.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    BitmapDescriptor() {
    }
}
