// Stand-in for Google Maps v1 (com.google.android.maps), which no registry serves: see README.
package com.google.android.maps;

/** Moves and zooms its MapView. */
public class MapController {
	private final MapView mMapView;

	MapController(MapView mapView) {
		mMapView = mapView;
	}

	public int setZoom(int zoomLevel) {
		return mMapView.setZoom(zoomLevel);
	}

	/**
	 * Jumps at once; Maps v1 animates.
	 */
	public void animateTo(GeoPoint point) {
		mMapView.setCenter(point);
	}
}
