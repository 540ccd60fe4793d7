// Stand-in for play-services-location (not on the classpath; the fused provider needs Google Play services):
// receives location updates.
package com.google.android.gms.location;

import androidx.annotation.NonNull;

public abstract class LocationCallback {
    public void onLocationResult(@NonNull LocationResult result) {
    }
}
