/*
 * Stand-in for Google Play services' maps (play-services-maps), which no registry serves: a plain
 * map that keeps its markers and camera and calls the app's listeners; it draws no tiles.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

/** Turns the camera it is given into the new one. */
public interface CameraUpdate {

	CameraPosition apply(CameraPosition camera);
}
