/*
 * Stand-in for the Google Maps Android API v2 SupportMapFragment (a map renderer, not rebuilt
 * here): its view is a plain, empty View, and its GoogleMap keeps what the app hands it.
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {

	private GoogleMap map;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = new View(getActivity());
		map = new GoogleMap(view);
		return view;
	}

	/** Null until the fragment's view is created, as with the real map. */
	public GoogleMap getMap() {
		return map;
	}
}
