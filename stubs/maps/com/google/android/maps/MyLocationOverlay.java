// Stand-in for Google Maps v1 (com.google.android.maps), which no registry serves: see README.
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

/** Follows the enabled location providers (the passive one aside) and draws the last fix. */
public class MyLocationOverlay extends Overlay implements LocationListener {
	private final LocationManager mLocationManager;
	private final MapView mMapView;
	private volatile Location mLastFix;

	public MyLocationOverlay(Context context, MapView mapView) {
		mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		mMapView = mapView;
	}

	public boolean enableMyLocation() {
		boolean enabled = false;
		for (String provider : mLocationManager.getProviders(true)) {
			if (LocationManager.PASSIVE_PROVIDER.equals(provider)) {
				continue;
			}
			mLocationManager.requestLocationUpdates(provider, 0, 0, this);
			enabled = true;
		}
		return enabled;
	}

	public void disableMyLocation() {
		mLocationManager.removeUpdates(this);
	}

	@Override
	public void onLocationChanged(Location location) {
		mLastFix = location;
		mMapView.postInvalidate();
	}

	@Override
	public boolean draw(Canvas canvas, MapView mapView, boolean shadow, long when) {
		Location fix = mLastFix;
		if (!shadow && fix != null) {
			drawMyLocation(canvas, mapView, fix, new GeoPoint((int) (fix.getLatitude() * 1E6),
					(int) (fix.getLongitude() * 1E6)), when);
		}
		return false;
	}

	protected void drawMyLocation(Canvas canvas, MapView mapView, Location lastFix, GeoPoint myLocation, long when) {
		Point point = mapView.getProjection().toPixels(myLocation, null);
		// Draws only a six-pixel dot with a default Paint and no accuracy circle, unlike the Maps
		// library, which draws a blue location marker with an accuracy circle.
		canvas.drawCircle(point.x, point.y, 6, new Paint(Paint.ANTI_ALIAS_FLAG));
	}
}
