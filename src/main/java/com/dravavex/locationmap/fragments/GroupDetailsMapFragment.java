/*
 * Shows a group's members on a Google map, each as a marker whose icon is a rendered layout
 * bearing the member's initial. onCreateView reads the group id from the fragment arguments, loads
 * that group's contacts from the local database into contactsList, and then asks the child map
 * fragment for the map asynchronously. When the map arrives and both location permissions are
 * granted, the camera moves to the first contact and addMarker places each contact. Otherwise the
 * permission request flow starts, and onRequestPermissionsResult only reports the outcome in a
 * Snackbar; it adds no markers.
 */
package com.dravavex.locationmap.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.dravavex.locationmap.R;
import com.dravavex.locationmap.database.DBHelper;
import com.dravavex.locationmap.model.ContactModel;
import com.dravavex.locationmap.utils.Utils;

import java.util.ArrayList;

/**
 * This is {@link android.support.v4.app.Fragment}, which shows google map for group details page.
 * This fragments creates google map and show group members locations, which are marked by using the custom drawables.
 */
public class GroupDetailsMapFragment extends Fragment implements ActivityCompat.OnRequestPermissionsResultCallback {
    /**
     * Set only inside onMapReady, so it is null until the map has been delivered.
     */
    private GoogleMap mGoogleMap;
    /**
     * Filled in onCreateView before the map is requested, so it is already loaded when onMapReady
     * iterates over it.
     */
    private ArrayList<ContactModel> contactsList;

    // Location permission request code and permissions
    private static final int REQUEST_LOCATION = 123;
    /**
     * Both location permissions are requested together under REQUEST_LOCATION, and the result is
     * judged by Utils.verifyPermissions over all grant results.
     */
    private static String[] PERMISSIONS_LOCATION = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };

    // creates the bitmap drawable from the given view.
    public static Bitmap createDrawableFromView(Context context, View view) {
        // The context must be an Activity, or the cast below throws ClassCastException; the
        // display metrics supply the screen size used to measure and lay out the view.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // WRAP_CONTENT lets the view size itself to its content rather than fill the screen.
        view.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        // Raw pixel counts carry no MeasureSpec mode bits, so they are read as UNSPECIFIED and the
        // view reports its own natural size.
        view.measure(displayMetrics.widthPixels, displayMetrics.heightPixels);
        // Layout must run before draw so the children have positions; the bounds given here are
        // larger than the bitmap, which is sized from the measured size below.
        view.layout(0, 0, displayMetrics.widthPixels, displayMetrics.heightPixels);
        view.buildDrawingCache();
        // The bitmap takes the measured size, not the screen size, so the icon is only as large as
        // the marker layout's content.
        Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(),
                view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Draws into the bitmap directly; the view is never attached to a window.
        view.draw(canvas);

        return bitmap;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_map_layout, container, false);
        setHasOptionsMenu(true);

        // The arguments bundle must hold a "GroupId" string; with no arguments set, getArguments
        // returns null and this line throws NullPointerException.
        String groupId = getArguments().getString("GroupId");
        // Loaded synchronously before the map request, so the list is complete by the time
        // onMapReady runs.
        contactsList = DBHelper.getInstance().getGroupContactsInfo(groupId);

        // The cast assumes the layout holds a SupportMapFragment with id map; getMapAsync delivers
        // the map later on the main thread.
        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                mGoogleMap = googleMap;

                // Markers are drawn only if both permissions are granted; if either is missing,
                // the else branch starts the request flow.
                if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                        && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    // We can now safely use the API we requested access to

                    boolean isFirst = true;
                    // One marker layout is inflated once and reused for every contact; addMarker
                    // rewrites its text and snapshots it into a new bitmap each time, so earlier
                    // markers keep their own icons.
                    LayoutInflater li = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View customMarkerLayout = li.inflate(R.layout.custom_marker_layout, null);

                    for (ContactModel contactModel : contactsList) {
                        // The camera jumps to the first contact at zoom 13. An empty list, or a first
                        // contact whose coordinates don't parse, leaves the camera where the map put
                        // it.
                        if (isFirst) {
                            isFirst = false;
                            try {
                                mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(Double.valueOf(contactModel.getLatitude()), Double.valueOf(contactModel.getLongitude())), 13));
                            } catch (Exception ex) {
                            }
                        }
                        // Runs for every contact, the first one included, so the camera target
                        // also gets a marker.
                        addMarker(mGoogleMap, contactModel, customMarkerLayout);
                    }

                } else {
                    // Granting permission later does not add markers, because the result callback
                    // only shows a message; markers appear when the view is created again and
                    // onMapReady finds the permissions in place.
                    requestLocationPermissions();
                }
            }
        });

        return rootView;
    }


    /**
     * Adds one contact as a marker. It returns early only when neither location permission is
     * granted.
     */
    private void addMarker(GoogleMap googleMap, ContactModel contactModel, View customMarkerView) {

        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        // Runs once per contact, so the my-location layer and the info window adapter are set
        // again on each call.
        googleMap.setMyLocationEnabled(true);
        // Each call installs a new adapter, and the one set last is the one the map uses.
        googleMap.setInfoWindowAdapter(new MyInfoWindowAdapter());

        try {
            TextView firstTxt = (TextView) customMarkerView.findViewById(R.id.num_txt);
            // The marker text is the name's first character, padded with a space on each side and
            // upper-cased, so a name starting with "a" gives " A ". An empty or null name throws,
            // the catch below swallows it, and that contact gets no marker.
            firstTxt.setText((" " + contactModel.getName().charAt(0) + " ").toUpperCase());
            // anchor(0, 1) pins the bitmap's bottom-left corner to the position; the title and
            // snippet are what MyInfoWindowAdapter shows. Unparseable coordinates throw here and
            // skip the marker.
            googleMap.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory
                    .fromBitmap(createDrawableFromView(getActivity(), customMarkerView)))
                    .anchor(0f, 1.0f)
                    .snippet(contactModel.getAddress())
                    .title(contactModel.getName())
                    .position(new LatLng(Double.valueOf(contactModel.getLatitude()), Double.valueOf(contactModel.getLongitude()))));
        } catch (Exception ex) {

        }
    }

    /**
     * getInfoWindow returns null, so the map keeps its standard window frame and fills it with the
     * view from getInfoContents.
     */
    class MyInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

        /**
         * One view is inflated per adapter and refilled for whichever marker is being shown.
         */
        private final View myContentsView;

        MyInfoWindowAdapter(){

            // Needs the fragment to be attached, because getActivity returns null otherwise.
            myContentsView = getActivity().getLayoutInflater().inflate(
                    R.layout.custom_info_contents, null);

        }

        @Override
        public View getInfoContents(Marker marker) {

            TextView tvTitle = ((TextView) myContentsView
                    .findViewById(R.id.title));
            tvTitle.setText(marker.getTitle());
            TextView tvSnippet = ((TextView) myContentsView
                    .findViewById(R.id.location));
            tvSnippet.setText(marker.getSnippet());

            return myContentsView;
        }

        @Override
        public View getInfoWindow(Marker marker) {
            // Returning null makes the map fall back to getInfoContents inside the default frame.
            return null;
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only this fragment's location request is handled here; other codes go to the superclass.
        if (requestCode == REQUEST_LOCATION) {
            // Request for permission.
            Log.i("PERMISSIONS", "Received response for contact permissions request.");

            // Check if all requested permissions have been granted
            if (Utils.verifyPermissions(grantResults)) {
                // Reports success only; nothing on the map is refreshed at this point.
                Snackbar.make(getView(), "Location permissions are available",
                        Snackbar.LENGTH_SHORT)
                        .show();
            } else {
                Log.i("PERMISSIONS", "Contacts permissions were NOT granted.");
                Snackbar.make(getView(), "NO PERMISSIONS", Snackbar.LENGTH_SHORT).show();
            }

        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }


    /**
     * If the system says a rationale should be shown, for example after an earlier denial, a
     * Snackbar explains the need first; otherwise the permissions are requested straight away.
     * Both paths use the fragment's own requestPermissions, so the answer comes back to this
     * fragment's onRequestPermissionsResult.
     */
    private void requestLocationPermissions() {
        // Permission has not been granted and must be requested.
        if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                Manifest.permission.ACCESS_FINE_LOCATION)
                || ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                Manifest.permission.ACCESS_COARSE_LOCATION)) {
            // Provide an additional rationale to the user if the permission was not granted
            // and the user would benefit from additional context for the use of the permission.
            // For example if the user has previously denied the permission.
            Log.i("PERMISSIONS", "Displaying contacts permission rationale to provide additional context.");

            // Display a SnackBar with a button to request the missing permission.
            Snackbar.make(getView(), "Location permissions are needed to get your friends location",
                    Snackbar.LENGTH_INDEFINITE).setAction(android.R.string.ok, new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The request is sent only when the user taps OK; the indefinite Snackbar
                    // stays up until then.
                    requestPermissions(PERMISSIONS_LOCATION, REQUEST_LOCATION);
                }
            }).show();

        } else {
            // Location permissions have not been granted yet. Request them directly.
            requestPermissions(PERMISSIONS_LOCATION, REQUEST_LOCATION);
        }
    }

}
