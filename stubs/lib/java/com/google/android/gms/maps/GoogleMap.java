package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * Stand-in for the Google Maps map (the real one needs Google Play services): keeps its markers,
 * which its view shows, and where its camera looks.
 */
public class GoogleMap {

    private final MapView mView;
    private CameraPosition mCameraPosition;

    GoogleMap(MapView view) {
        mView = view;
    }

    public void addMarker(MarkerOptions options) {
        mView.showMarker(options);
    }

    /** Moves the camera at once; nothing is drawn in between. */
    public void animateCamera(CameraUpdate update) {
        mCameraPosition = update.mCameraPosition;
    }

    public CameraPosition getCameraPosition() {
        return mCameraPosition;
    }
}
