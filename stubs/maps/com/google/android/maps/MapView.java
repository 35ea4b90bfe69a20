// Stand-in for Google Maps v1 (com.google.android.maps), which no registry serves: see README.
// No tiles are drawn (a renderer is not rebuilt): a plain background, then the overlays in order.
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** A map view with Web Mercator geometry around a centre and a zoom level. */
public class MapView extends ViewGroup {
	private static final int TILE_SIZE = 256;
	private static final double EQUATOR_METERS = 40075016.686;
	private static final int MAX_ZOOM = 21;

	private final List<Overlay> mOverlays = new CopyOnWriteArrayList<Overlay>();
	private final MapController mController = new MapController(this);
	private volatile GeoPoint mCenter = new GeoPoint(0, 0);
	private volatile int mZoom = 1;
	private boolean mSatellite;
	private float mLastX, mLastY;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
	}

	public List<Overlay> getOverlays() {
		return mOverlays;
	}

	public MapController getController() {
		return mController;
	}

	public int getZoomLevel() {
		return mZoom;
	}

	public int getMaxZoomLevel() {
		return MAX_ZOOM;
	}

	public GeoPoint getMapCenter() {
		return mCenter;
	}

	public void setSatellite(boolean on) {
		mSatellite = on;
		invalidate();
	}

	public boolean isSatellite() {
		return mSatellite;
	}

	/**
	 * The body is empty in this stub, so no zoom controls ever appear, whereas the Google Maps v1
	 * MapView shows its built-in zoom controls when this is set to true.
	 */
	public void setBuiltInZoomControls(boolean on) {
	}

	int setZoom(int zoom) {
		mZoom = Math.max(1, Math.min(MAX_ZOOM, zoom));
		relayout();
		return mZoom;
	}

	void setCenter(GeoPoint center) {
		mCenter = center;
		relayout();
	}

	private void relayout() {
		requestLayout();
		postInvalidate();
	}

	/** A projection fixed to the centre, zoom and size of this moment. */
	public Projection getProjection() {
		final double world = TILE_SIZE * Math.pow(2, mZoom);
		final GeoPoint center = mCenter;
		final double centerX = worldX(center.getLongitudeE6() / 1E6, world);
		final double centerY = worldY(center.getLatitudeE6() / 1E6, world);
		final int halfWidth = getWidth() / 2, halfHeight = getHeight() / 2;
		return new Projection() {
			public Point toPixels(GeoPoint in, Point out) {
				if (out == null) {
					out = new Point();
				}
				out.x = (int) Math.round(worldX(in.getLongitudeE6() / 1E6, world) - centerX + halfWidth);
				out.y = (int) Math.round(worldY(in.getLatitudeE6() / 1E6, world) - centerY + halfHeight);
				return out;
			}

			public GeoPoint fromPixels(int x, int y) {
				double wx = x - halfWidth + centerX, wy = y - halfHeight + centerY;
				double lng = wx / world * 360 - 180;
				double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * wy / world))));
				return new GeoPoint((int) Math.round(lat * 1E6), (int) Math.round(lng * 1E6));
			}

			public float metersToEquatorPixels(float meters) {
				return (float) (meters * world / EQUATOR_METERS);
			}
		};
	}

	private static double worldX(double lng, double world) {
		return (lng + 180) / 360 * world;
	}

	private static double worldY(double lat, double world) {
		double sin = Math.sin(Math.toRadians(lat));
		return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * world;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Satellite mode only changes this flat background colour in the stub, whereas the library
		// shows satellite imagery.
		canvas.drawColor(mSatellite ? Color.rgb(60, 80, 60) : Color.rgb(232, 228, 218));
		long when = getDrawingTime();
		for (Overlay overlay : mOverlays) {
			overlay.draw(canvas, this, false, when);
		}
		super.dispatchDraw(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		for (int i = mOverlays.size() - 1; i >= 0; i--) {
			if (mOverlays.get(i).onTouchEvent(e, this)) {
				return true;
			}
		}
		if (e.getAction() == MotionEvent.ACTION_MOVE) {
			Point centre = new Point(getWidth() / 2, getHeight() / 2);
			setCenter(getProjection().fromPixels((int) (centre.x - e.getX() + mLastX),
					(int) (centre.y - e.getY() + mLastY)));
		}
		mLastX = e.getX();
		mLastY = e.getY();
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		Projection projection = getProjection();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			LayoutParams lp = (LayoutParams) child.getLayoutParams();
			int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
			Point p = projection.toPixels(lp.point, null);
			int x = p.x + lp.x, y = p.y + lp.y;
			if ((lp.alignment & LayoutParams.CENTER_HORIZONTAL) != 0) {
				x -= w / 2;
			}
			if ((lp.alignment & LayoutParams.BOTTOM) != 0) {
				y -= h;
			}
			child.layout(x, y, x + w, y + h);
		}
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		return p instanceof LayoutParams;
	}

	@Override
	protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, mCenter, 0, 0,
				LayoutParams.BOTTOM_CENTER);
	}

	/** Places a child view at a point of the map, shifted by x and y pixels. */
	public static class LayoutParams extends ViewGroup.LayoutParams {
		public static final int CENTER_HORIZONTAL = 1, BOTTOM = 80;
		public static final int BOTTOM_CENTER = CENTER_HORIZONTAL | BOTTOM;

		public GeoPoint point;
		public int x, y, alignment;

		public LayoutParams(int width, int height, GeoPoint point, int x, int y, int alignment) {
			super(width, height);
			this.point = point;
			this.x = x;
			this.y = y;
			this.alignment = alignment;
		}
	}
}
