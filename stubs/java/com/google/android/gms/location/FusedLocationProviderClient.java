/*
 * Stand-in for Google Play services' fused location client: getLastLocation() answers the newest
 * last known fix of Android's LocationManager providers (or null); getCurrentLocation() asks the
 * GPS (high accuracy) or network provider for one fresh fix (null when neither is enabled).
 */
package com.google.android.gms.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.tasks.CancellationToken;

import java.util.ArrayList;
import java.util.List;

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
        LocationTask task = new LocationTask();
        task.complete(best);
        return task;
    }

    /** One fresh fix: GPS for high accuracy when enabled, else the network provider, else GPS. */
    @SuppressWarnings("deprecation")
    @SuppressLint("MissingPermission")
    public LocationTask getCurrentLocation(int priority, CancellationToken token) {
        LocationTask task = new LocationTask();
        List<String> enabled = manager == null ? new ArrayList<>() : manager.getProviders(true);
        String gps = LocationManager.GPS_PROVIDER, network = LocationManager.NETWORK_PROVIDER;
        boolean precise = priority == Priority.PRIORITY_HIGH_ACCURACY && enabled.contains(gps);
        String provider = precise ? gps : enabled.contains(network) ? network : enabled.contains(gps) ? gps : null;
        if (provider == null) task.complete(null);
        else manager.requestSingleUpdate(provider, task::complete, Looper.getMainLooper());
        return task;
    }

    /** The task the client's calls give: listeners get the result once it is there. */
    public static final class LocationTask {
        private final List<OnSuccessListener> waiting = new ArrayList<>();
        private boolean done;
        private Location result;

        LocationTask() {}

        void complete(Location location) {
            result = location;
            done = true;
            for (OnSuccessListener l : waiting) l.onSuccess(location);
            waiting.clear();
        }

        public LocationTask addOnSuccessListener(OnSuccessListener listener) {
            if (done) listener.onSuccess(result);
            else waiting.add(listener);
            return this;
        }
    }

    public interface OnSuccessListener {
        void onSuccess(Location location);
    }
}
