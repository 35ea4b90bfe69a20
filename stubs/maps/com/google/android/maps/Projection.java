// Stand-in for Google Maps v1 (com.google.android.maps), which no registry serves: see README.
package com.google.android.maps;

import android.graphics.Point;

/** Converts between map points and the view's pixels. */
public interface Projection {
	Point toPixels(GeoPoint in, Point out);

	GeoPoint fromPixels(int x, int y);

	float metersToEquatorPixels(float meters);
}
