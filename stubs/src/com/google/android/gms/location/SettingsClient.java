// Stand-in for play-services-location (not on the classpath; the fused provider needs Google Play services):
// checks the device's location settings against LocationManager. A high-accuracy request needs
// the GPS provider enabled, any other the network provider (or GPS). A provider that exists but
// is off fails with a ResolvableApiException (RESOLUTION_REQUIRED) whose resolution opens the
// system location settings; a missing provider fails with SETTINGS_CHANGE_UNAVAILABLE.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.List;

public final class SettingsClient {
    private final Context context;

    SettingsClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public Task<LocationSettingsResponse> checkLocationSettings(LocationSettingsRequest request) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (lm == null) {
            return Tasks.forException(new ApiException(new Status(LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE, "No location service")));
        }
        List<String> present = lm.getAllProviders();
        for (LocationRequest r : request.requests) {
            boolean high = r.priority == Priority.PRIORITY_HIGH_ACCURACY;
            boolean hasGps = present.contains(LocationManager.GPS_PROVIDER);
            boolean hasNetwork = present.contains(LocationManager.NETWORK_PROVIDER);
            if (high ? !hasGps : !(hasGps || hasNetwork)) {
                return Tasks.forException(new ApiException(new Status(LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE, "No suitable location provider")));
            }
            boolean ok = high
                    ? lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
                    : (hasNetwork && lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
                        || (hasGps && lm.isProviderEnabled(LocationManager.GPS_PROVIDER));
            if (!ok) {
                Intent settings = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                PendingIntent resolution = PendingIntent.getActivity(context, 0, settings, PendingIntent.FLAG_IMMUTABLE);
                return Tasks.forException(new ResolvableApiException(
                        new Status(LocationSettingsStatusCodes.RESOLUTION_REQUIRED, "Location settings need to be changed", resolution)));
            }
        }
        return Tasks.forResult(new LocationSettingsResponse());
    }
}
