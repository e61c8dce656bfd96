// Stand-in for com.google.android.gms.maps.model.BitmapDescriptor (Google Maps Android API),
// which needs Play services. Holds the marker image's Bitmap.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {

    final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
