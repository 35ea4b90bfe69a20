/*
 * Lets the user place one editable point, held in UserConfig.editPlace, and set its radius. A long
 * press creates the place, or moves it if it exists. A drag that follows measures the ground
 * distance from the press pixel to the finger and stores it as the place's accuracy, never below
 * MIN_RADIUS. The flag mClickableMap is false from the long press until ACTION_UP, and while it is
 * false onTouchEvent consumes events so the map does not pan. The draw method renders whatever
 * editPlace holds on every frame.
 */
package com.zendevia.alarmlocation.overlays;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.location.Location;
import android.os.Vibrator;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.Projection;
import com.zendevia.alarmlocation.R;
import com.zendevia.alarmlocation.application.UserConfig;
import com.zendevia.alarmlocation.model.Place;

public class EditGeoPointOverlay extends Overlay implements GestureDetector.OnGestureListener {
	public static Paint sAreaPaint = new Paint();
	public static Paint sBorderPaint;
	public static final int sBlurColor = Color.parseColor("#062434");
	/**
	 * The minimum radius in meters. New points start with it, and drag results are clamped up to
	 * it.
	 */
	public static float MIN_RADIUS = 30;
	static {
		sAreaPaint.setColor(sBlurColor);
		sAreaPaint.setAlpha(10);
		sBorderPaint = new Paint();
		sBorderPaint.setColor(sBlurColor);

		sBorderPaint.setStyle(Paint.Style.STROKE);
		sBorderPaint.setStrokeWidth(3);
		sBorderPaint.setMaskFilter(new BlurMaskFilter(3, BlurMaskFilter.Blur.INNER));
	}

	private Vibrator mVibrator;
	/**
	 * False only between a long press and the next ACTION_UP. It gates radius dragging and the
	 * value onTouchEvent returns.
	 */
	private volatile boolean mClickableMap;
	private GestureDetector mGestureDetector;
	/**
	 * The screen pixel of the long press. It stays fixed as the centre for measuring the drag
	 * radius.
	 */
	private int mXStart, mYStart;
	private MapView mMapView;
	private Bitmap bmp;
	private int bmpX;
	private int bmpY;
	private UserConfig mConfig;

	public EditGeoPointOverlay(Context context) {
		mVibrator = (Vibrator) context
				.getSystemService(Context.VIBRATOR_SERVICE);
		// The detector only sees the events that onTouchEvent passes to it. Long press is what
		// starts an edit.
		mGestureDetector = new GestureDetector(this);
		mGestureDetector.setIsLongpressEnabled(true);
		mClickableMap = true;
		bmp = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.point);
		bmpX = bmp.getWidth() / 2;
		bmpY = bmp.getHeight() - (int) (bmp.getHeight() / 61f * 4);
		mConfig = UserConfig.getInstance();
	}

	@Override
	public boolean draw(Canvas canvas, MapView mapView, boolean shadow,
			long when) {
		// When no place is being edited nothing is drawn, but the method still returns true.
		if (mConfig.editPlace != null) {
			Point screenP = new Point();
			placeToPoint(mConfig.editPlace, screenP, mapView.getProjection());
			float screenR = mapView.getProjection().metersToEquatorPixels(
					mConfig.editPlace.accuracy);
			canvas.drawCircle(screenP.x, screenP.y, screenR, sAreaPaint);
			canvas.drawCircle(screenP.x, screenP.y, screenR, sBorderPaint);

			canvas.drawBitmap(bmp, screenP.x - bmpX, screenP.y - bmpY, null);
		}
		return true;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		// Setting the flag first makes the following move events resize the place instead of
		// scrolling the map.
		mClickableMap = false;

		mVibrator.vibrate(35);
		if (mConfig.editPlace == null) {
			mConfig.editPlace = new Place();
		}

		mXStart = (int) e.getX();
		mYStart = (int) e.getY();

		// pixelsToPlace also resets the accuracy to MIN_RADIUS, so each new long press restarts
		// the radius.
		pixelsToPlace(mXStart, mYStart, mConfig.editPlace,
				mMapView.getProjection());

		// The stored counter goes up once for every long press, including presses that only move
		// an existing place.
		mConfig.setLong(UserConfig.COUNT_USER_ADD_POINT,
				mConfig.getLong(UserConfig.COUNT_USER_ADD_POINT) + 1);
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	public boolean isLongpressEnabled() {
		return mGestureDetector.isLongpressEnabled();
	}

	public void setIsLongpressEnabled(boolean isLongpressEnabled) {
		mGestureDetector.setIsLongpressEnabled(isLongpressEnabled);
	}

	@Override
	public boolean onTouchEvent(MotionEvent e, MapView mapView) {
		// The view is saved on every touch so that onLongPress, which the detector fires after
		// this call, has a projection to use.
		mMapView = mapView;
		// ACTION_UP turns off edit mode before the detector sees the event. From then on the map
		// can pan again.
		if (e.getAction() == MotionEvent.ACTION_UP) {
			onUp(e);
		}
		if (e.getAction() == MotionEvent.ACTION_MOVE) {
			if (!mClickableMap && (mConfig.editPlace != null)) {

				GeoPoint oneGeoPoint = mMapView.getProjection().fromPixels(
						mXStart, mYStart);
				GeoPoint twoGeoPoint = mMapView.getProjection().fromPixels(
						(int) e.getX(), (int) e.getY());

				// in meters
				float[] distance = new float[1];
				// Microdegrees times 0.000001 give degrees. For example, a drag that measures 12 m
				// sets accuracy to 30, and one that measures 85 m sets 85.
				Location.distanceBetween(
						oneGeoPoint.getLatitudeE6() * 0.000001,
						oneGeoPoint.getLongitudeE6() * 0.000001,
						twoGeoPoint.getLatitudeE6() * 0.000001,
						twoGeoPoint.getLongitudeE6() * 0.000001,
						distance);
				mConfig.editPlace.accuracy = distance[0] < MIN_RADIUS ? MIN_RADIUS
						: distance[0];
			}
		}

		mGestureDetector.onTouchEvent(e);

		// Returning true during an edit drag keeps the MapView from handling the same events.
		return !mClickableMap;
	}

	public boolean onUp(MotionEvent e) {

		mClickableMap = true;
		return false;
	}

	public boolean onMove(MotionEvent e) {
		return false;
	}

	/**
	 * Writes the microdegree latitude and longitude of the pixel into the given place, resets its
	 * accuracy, and returns that same instance.
	 */
	public static Place pixelsToPlace(int xPixel, int yPixel,
			Place parametrPlace, Projection projection) {
		GeoPoint geoPoint = projection.fromPixels(xPixel, yPixel);
		parametrPlace.latitude = geoPoint.getLatitudeE6();
		parametrPlace.longitude = geoPoint.getLongitudeE6();
		parametrPlace.accuracy = MIN_RADIUS;
		return parametrPlace;
	}

	/**
	 * Projects the place's microdegree coordinates to screen pixels, reusing the caller's Point
	 * when the projection accepts it.
	 */
	public static Point placeToPoint(Place place, Point parametrPoint,
			Projection projection) {

		GeoPoint geoPoint = new GeoPoint(place.latitude, place.longitude);
		Point point = projection.toPixels(geoPoint, parametrPoint);
		return point;
	}
}
