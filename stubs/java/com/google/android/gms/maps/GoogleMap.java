/*
 * Stand-in for Google Play services' maps (play-services-maps), which no registry serves: a plain
 * map that keeps its markers and camera and calls the app's listeners; it draws no tiles.
 */
package com.google.android.gms.maps;

import java.util.ArrayList;
import java.util.List;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public class GoogleMap {

	public static final int MAP_TYPE_NORMAL = 1, MAP_TYPE_SATELLITE = 2, MAP_TYPE_TERRAIN = 3,
			MAP_TYPE_HYBRID = 4;

	public interface OnMapClickListener {
		void onMapClick(LatLng point);
	}

	public interface OnMapLongClickListener {
		void onMapLongClick(LatLng point);
	}

	public interface OnMarkerDragListener {
		void onMarkerDragStart(Marker marker);

		void onMarkerDrag(Marker marker);

		void onMarkerDragEnd(Marker marker);
	}

	private final List<Marker> markers = new ArrayList<Marker>();
	private final UiSettings uiSettings = new UiSettings();
	private CameraPosition camera = new CameraPosition.Builder().build();
	private int mapType = MAP_TYPE_NORMAL;
	private boolean myLocationEnabled;
	private OnMapClickListener onMapClickListener;
	private OnMapLongClickListener onMapLongClickListener;
	private OnMarkerDragListener onMarkerDragListener;

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options);
		markers.add(marker);
		return marker;
	}

	public List<Marker> getMarkers() {
		return markers;
	}

	public void clear() {
		markers.clear();
	}

	public void moveCamera(CameraUpdate update) {
		camera = update.apply(camera);
	}

	/**
	 * Applies the update at once; the real map moves the camera gradually in an animation.
	 */
	public void animateCamera(CameraUpdate update) {
		moveCamera(update);
	}

	public CameraPosition getCameraPosition() {
		return camera;
	}

	public void setMapType(int type) {
		mapType = type;
	}

	/**
	 * Only stores the flag; the real map throws SecurityException without a location permission,
	 * which this stub never checks.
	 */
	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		onMapClickListener = listener;
	}

	public void setOnMapLongClickListener(OnMapLongClickListener listener) {
		onMapLongClickListener = listener;
	}

	public void setOnMarkerDragListener(OnMarkerDragListener listener) {
		onMarkerDragListener = listener;
	}

	/** A tap on the map at point. */
	public void click(LatLng point) {
		if (onMapClickListener != null)
			onMapClickListener.onMapClick(point);
	}

	/** A long press on the map at point. */
	public void longClick(LatLng point) {
		if (onMapLongClickListener != null)
			onMapLongClickListener.onMapLongClick(point);
	}

	/** The user drags a draggable marker to point. */
	public void drag(Marker marker, LatLng point) {
		if (!marker.isDraggable())
			return;
		if (onMarkerDragListener != null)
			onMarkerDragListener.onMarkerDragStart(marker);
		marker.setPosition(point);
		if (onMarkerDragListener != null) {
			onMarkerDragListener.onMarkerDrag(marker);
			onMarkerDragListener.onMarkerDragEnd(marker);
		}
	}
}
