/*
 * Stand-in for Google Play services' fused location client: getLastLocation() answers the newest
 * last known fix of Android's LocationManager providers (or null).
 */
package com.google.android.gms.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

public class FusedLocationProviderClient {
    private final LocationManager manager;

    FusedLocationProviderClient(Context context) {
        manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    @SuppressLint("MissingPermission")
    public LocationTask getLastLocation() {
        Location best = null;
        if (manager != null) {
            for (String p : manager.getProviders(true)) {
                Location l = manager.getLastKnownLocation(p);
                if (l != null && (best == null || l.getTime() > best.getTime())) best = l;
            }
        }
        return new LocationTask(best);
    }

    /** The finished task getLastLocation gives: listeners get the result at once. */
    public static final class LocationTask {
        private final Location result;

        LocationTask(Location result) { this.result = result; }

        public LocationTask addOnSuccessListener(OnSuccessListener listener) {
            listener.onSuccess(result);
            return this;
        }
    }

    public interface OnSuccessListener {
        void onSuccess(Location location);
    }
}
