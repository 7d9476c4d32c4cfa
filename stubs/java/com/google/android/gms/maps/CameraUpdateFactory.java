/*
 * Stand-in for Google Play services' maps (play-services-maps), which no registry serves: a plain
 * map that keeps its markers and camera and calls the app's listeners; it draws no tiles.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public class CameraUpdateFactory {

	public static CameraUpdate newCameraPosition(final CameraPosition position) {
		return new CameraUpdate() {
			public CameraPosition apply(CameraPosition camera) {
				return position;
			}
		};
	}

	public static CameraUpdate newLatLng(final LatLng target) {
		return new CameraUpdate() {
			public CameraPosition apply(CameraPosition camera) {
				return new CameraPosition(target, camera.zoom, camera.tilt, camera.bearing);
			}
		};
	}

	public static CameraUpdate zoomTo(final float zoom) {
		return new CameraUpdate() {
			public CameraPosition apply(CameraPosition camera) {
				return new CameraPosition(camera.target, zoom, camera.tilt, camera.bearing);
			}
		};
	}
}
