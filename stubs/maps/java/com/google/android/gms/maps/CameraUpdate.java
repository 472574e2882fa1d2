/*
 * Stand-in for Google Maps (play-services-maps), whose map needs Google Play services and so gives no
 * map under Robolectric: only the members that the app calls. Written for runs and tests on this machine.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {

    final LatLng target;
    final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
