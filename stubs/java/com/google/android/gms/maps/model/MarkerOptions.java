// Stand-in for com.google.android.gms.maps.model.MarkerOptions (Google Maps Android API),
// which needs Play services. Keeps what the map stand-in logs: title, snippet and position.
package com.google.android.gms.maps.model;

public final class MarkerOptions {

    private String snippet;
    private String title;
    private LatLng position;

    public MarkerOptions icon(BitmapDescriptor icon) {
        return this;
    }

    public MarkerOptions anchor(float u, float v) {
        return this;
    }

    public MarkerOptions snippet(String snippet) {
        this.snippet = snippet;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public LatLng getPosition() {
        return position;
    }
}
