// Stand-in for play-services-location (not on the classpath; the fused provider needs Google Play services):
// result of a passed settings check.
package com.google.android.gms.location;

public final class LocationSettingsResponse {
    LocationSettingsResponse() {
    }
}
