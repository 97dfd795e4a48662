package com.google.android.gms.maps;

/**
 * Stand-in for the Google Maps callback that receives a MapView's map.
 */
public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
