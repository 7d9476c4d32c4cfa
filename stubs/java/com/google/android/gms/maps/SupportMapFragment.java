/*
 * Stand-in for Google Play services' maps (play-services-maps), which no registry serves: a plain
 * map that keeps its markers and camera and calls the app's listeners; it draws no tiles.
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/** The map as a fragment of the app's layouts; its map exists as soon as the fragment does. */
public class SupportMapFragment extends Fragment {

	private MapView mapView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return getMapView();
	}

	private MapView getMapView() {
		if (mapView == null)
			mapView = new MapView(getActivity());
		return mapView;
	}

	public GoogleMap getMap() {
		return getMapView().getMap();
	}
}
