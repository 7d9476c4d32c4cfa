/*
 * Stand-in for Google Play services' maps (play-services-maps), which no registry serves: a plain
 * map that keeps its markers and camera and calls the app's listeners; it draws no tiles.
 */
package com.google.android.gms.maps.model;

public class Marker {

	private LatLng position;
	private final boolean draggable;

	public Marker(MarkerOptions options) {
		position = options.position;
		draggable = options.draggable;
	}

	public LatLng getPosition() {
		return position;
	}

	public void setPosition(LatLng position) {
		this.position = position;
	}

	public boolean isDraggable() {
		return draggable;
	}

	/** The plain map draws no info windows. */
	public void showInfoWindow() {
	}
}
