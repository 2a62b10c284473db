/*
 * Stand-in for Google Play services' location API (com.google.android.gms.location), which can't
 * be had here: the fused client hands on to Android's own LocationManager.
 */
package com.google.android.gms.location;

import android.content.Context;

public final class LocationServices {
    private LocationServices() {}

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }
}
