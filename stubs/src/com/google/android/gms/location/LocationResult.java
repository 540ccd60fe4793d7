// Stand-in for play-services-location (not on the classpath; the fused provider needs Google Play services):
// the fixes of one update, oldest first.
package com.google.android.gms.location;

import android.location.Location;

import androidx.annotation.Nullable;

import java.util.Collections;
import java.util.List;

public final class LocationResult {
    private final List<Location> locations;

    LocationResult(List<Location> locations) {
        this.locations = Collections.unmodifiableList(locations);
    }

    @Nullable
    public Location getLastLocation() {
        return locations.isEmpty() ? null : locations.get(locations.size() - 1);
    }
}
