// Stand-in for play-services-location (not on the classpath; the fused provider needs Google Play services):
// request priorities.
package com.google.android.gms.location;

public final class Priority {
    /** Uses the GPS provider as well as the network provider. */
    public static final int PRIORITY_HIGH_ACCURACY = 100;

    private Priority() {
    }
}
