// Stand-in for Google Maps v1 (com.google.android.maps), which no registry serves: see README.
package com.google.android.maps;

import android.graphics.Canvas;
import android.view.MotionEvent;

/** A layer drawn over the map that may take touches. */
public abstract class Overlay {
	/**
	 * This stub draws nothing, unlike Maps, which calls the three-argument draw.
	 */
	public boolean draw(Canvas canvas, MapView mapView, boolean shadow, long when) {
		return false;
	}

	public boolean onTouchEvent(MotionEvent e, MapView mapView) {
		return false;
	}
}
