/*
 * Stand-in for Google Maps (play-services-maps), whose map needs Google Play services and so gives no
 * map under Robolectric: only the members that the app calls. Written for runs and tests on this machine.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
