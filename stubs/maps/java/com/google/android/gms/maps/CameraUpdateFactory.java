/*
 * Stand-in for Google Maps (play-services-maps), whose map needs Google Play services and so gives no
 * map under Robolectric: only the members that the app calls. Written for runs and tests on this machine.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate(latLng, zoom);
    }
}
