/*
 * Stand-in for Google Play services' maps (play-services-maps), which no registry serves: a plain
 * map that keeps its markers and camera and calls the app's listeners; it draws no tiles.
 */
package com.google.android.gms.maps;

public class UiSettings {

	private boolean myLocationButtonEnabled;

	public void setMyLocationButtonEnabled(boolean enabled) {
		myLocationButtonEnabled = enabled;
	}
}
