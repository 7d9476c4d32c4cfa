/*
 * Stand-in for Google Play services' maps (play-services-maps), which no registry serves: a plain
 * map that keeps its markers and camera and calls the app's listeners; it draws no tiles.
 */
package com.google.android.gms.maps.model;

public class LatLng {

	public final double latitude;
	public final double longitude;

	public LatLng(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	@Override
	public String toString() {
		return "lat/lng: (" + latitude + "," + longitude + ")";
	}
}
