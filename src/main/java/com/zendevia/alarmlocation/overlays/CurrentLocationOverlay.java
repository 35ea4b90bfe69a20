/*
 * Draws the device's current fix on the map as a faint accuracy circle with a blurred stroke and a
 * marker bitmap, and forwards each location update to the shared Controller. The two paints are
 * static, so every instance shares them. The marker offsets are computed once in the constructor
 * and reused on each draw.
 */
package com.zendevia.alarmlocation.overlays;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.location.Location;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;
import com.google.android.maps.Projection;
import com.zendevia.alarmlocation.R;
import com.zendevia.alarmlocation.controller.Controller;
import com.zendevia.alarmlocation.controller.ControllerProtocol;

public class CurrentLocationOverlay extends MyLocationOverlay implements
		ControllerProtocol {
	public static final Paint sAreaPaint = new Paint();
	public static final Paint sBorderPaint;
	protected static int sBlurColor = Color.parseColor("#062434");
	private Bitmap bmp;

	private int bmpY;

	private int bmpX;
	private MapActivity mMapActivity;

	static {
		sAreaPaint.setColor(sBlurColor);
		sAreaPaint.setAlpha(10);
		sBorderPaint = new Paint();
		sBorderPaint.setColor(sBlurColor);
		sBorderPaint.setStyle(Paint.Style.STROKE);
		sBorderPaint.setStrokeWidth(3);
		sBorderPaint.setMaskFilter(new BlurMaskFilter(3, BlurMaskFilter.Blur.INNER));
	}

	public CurrentLocationOverlay(MapView mapView, MapActivity mMapActivity) {
		super(mMapActivity, mapView);
		this.mMapActivity = mMapActivity;
		bmp = BitmapFactory.decodeResource(mMapActivity.getResources(),
				R.drawable.current_point);
		// The bitmap is centred on x. On y it is lifted by its height minus height*4/61, so a
		// point just above its bottom edge sits on the fix. For example, a height of 122 gives 122
		// - 8 = 114.
		bmpX = bmp.getWidth() / 2;
		bmpY = bmp.getHeight() - (int) (bmp.getHeight() / 61f * 4);
	}

	@Override
	protected void drawMyLocation(Canvas canvas, MapView mapView,
			Location lastFix, GeoPoint myLocation, long when) {

		Projection projection = mapView.getProjection();
		// The accuracy is in meters and is converted with the equator scale, so the circle matches
		// the zoom level but ignores latitude distortion.
		float accuracy = projection.metersToEquatorPixels(lastFix
				.getAccuracy());
		Point loc = projection.toPixels(myLocation, null);

		canvas.drawCircle(loc.x, loc.y, accuracy, sAreaPaint);
		// The same radius is drawn twice: first the translucent fill, then the blurred stroke on
		// top of it.
		canvas.drawCircle(loc.x, loc.y, accuracy, sBorderPaint);
		canvas.drawBitmap(bmp, loc.x - bmpX, loc.y - bmpY, null);
	}

	@Override
	public synchronized void onLocationChanged(Location location) {
		// The controller hears about the fix before the base overlay updates its own state;
		// listeners match on ON_LOCATION_CHANGE.
		Controller.getInstance().sendOutboxMessage(ON_LOCATION_CHANGE, location);
		super.onLocationChanged(location);
	}

}
