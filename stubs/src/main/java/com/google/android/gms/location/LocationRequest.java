/*
 * Stand-in for Google Play services' LocationRequest (the fused location provider runs inside the
 * Google Play services app, which cannot be had here).
 */
package com.google.android.gms.location;

public final class LocationRequest {

    public static final int PRIORITY_HIGH_ACCURACY = 100;

    private long mInterval = 3600000;
    private long mFastestInterval = 600000;
    private int mPriority = 102;

    public LocationRequest setInterval(long millis) {
        // Negative values are kept here, while the real setter throws IllegalArgumentException for
        // them.
        mInterval = millis;
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        mFastestInterval = millis;
        return this;
    }

    public LocationRequest setPriority(int priority) {
        mPriority = priority;
        return this;
    }

    public long getInterval() {
        return mInterval;
    }

    public int getPriority() {
        return mPriority;
    }
}
