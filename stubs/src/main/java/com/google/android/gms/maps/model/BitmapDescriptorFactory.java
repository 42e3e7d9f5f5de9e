/*
 * Stand-in for Google Maps' BitmapDescriptorFactory (the Maps library needs the Google Play
 * services app, which cannot be had here).
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {

    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
