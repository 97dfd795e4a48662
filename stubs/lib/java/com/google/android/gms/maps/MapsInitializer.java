package com.google.android.gms.maps;

import android.content.Context;

/**
 * Stand-in for the Google Maps initializer: the stand-in maps need no setup.
 */
public final class MapsInitializer {

    public static void initialize(Context context) {
    }
}
