// Stand-in for play-services-location (not on the classpath; the fused provider needs Google Play services):
// answers from android.location.LocationManager. The last location is the newest last-known fix of
// the GPS and network providers; updates come from the GPS and network providers (network only
// below high accuracy) and are delivered as LocationResults on the given looper. Registering the
// same callback again replaces its earlier registration.
package com.google.android.gms.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

public final class FusedLocationProviderClient {
    /** Listeners registered with LocationManager for each callback, across client instances. */
    private static final Map<LocationCallback, List<LocationListener>> registrations = new IdentityHashMap<>();

    private final Context context;

    FusedLocationProviderClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    private LocationManager manager() {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    @SuppressLint("MissingPermission")
    public Task<Location> getLastLocation() {
        LocationManager lm = manager();
        if (lm == null) return Tasks.forResult(null);
        try {
            Location best = null;
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                if (!lm.getAllProviders().contains(provider)) continue;
                Location l = lm.getLastKnownLocation(provider);
                if (l != null && (best == null || l.getTime() > best.getTime())) best = l;
            }
            return Tasks.forResult(best);
        } catch (SecurityException e) {
            return Tasks.forException(e);
        }
    }

    @SuppressLint("MissingPermission")
    public Task<Void> requestLocationUpdates(LocationRequest request, final LocationCallback callback, Looper looper) {
        LocationManager lm = manager();
        if (lm == null) {
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.API_NOT_CONNECTED, "No location service")));
        }
        List<String> providers = new ArrayList<>();
        if (request.priority == Priority.PRIORITY_HIGH_ACCURACY) providers.add(LocationManager.GPS_PROVIDER);
        providers.add(LocationManager.NETWORK_PROVIDER);
        providers.retainAll(lm.getAllProviders());
        if (providers.isEmpty()) {
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.API_NOT_CONNECTED, "No location provider")));
        }
        synchronized (registrations) {
            List<LocationListener> old = registrations.remove(callback);
            if (old != null) for (LocationListener l : old) lm.removeUpdates(l);
            List<LocationListener> added = new ArrayList<>();
            try {
                for (String provider : providers) {
                    LocationListener listener = new LocationListener() {
                        @Override
                        public void onLocationChanged(Location location) {
                            callback.onLocationResult(new LocationResult(Collections.singletonList(location)));
                        }

                        @Override
                        public void onStatusChanged(String provider, int status, Bundle extras) {
                        }

                        @Override
                        public void onProviderEnabled(String provider) {
                        }

                        @Override
                        public void onProviderDisabled(String provider) {
                        }
                    };
                    lm.requestLocationUpdates(provider, request.intervalMillis, 0f, listener, looper);
                    added.add(listener);
                }
            } catch (SecurityException e) {
                for (LocationListener l : added) lm.removeUpdates(l);
                return Tasks.forException(e);
            }
            registrations.put(callback, added);
        }
        return Tasks.forResult(null);
    }
}
