/*
 * Shows the places of a list of events as markers, thinning dense sets with a 10x10 grid of screen
 * sectors. A tap shows a popup for the place under it, and a click on the popup opens that place's
 * event. invalidate rebuilds the list of visible places from the current events and screen, then
 * publishes it with one assignment to the volatile mPlaces. draw and onSingleTapUp each read that
 * snapshot into a local. Nothing changes on screen after setEvents or a map move until invalidate
 * runs again.
 */
package com.zendevia.alarmlocation.overlays;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.zendevia.alarmlocation.R;
import com.zendevia.alarmlocation.application.UserConfig;
import com.zendevia.alarmlocation.application.Utils;
import com.zendevia.alarmlocation.model.Event;
import com.zendevia.alarmlocation.model.Place;

import java.util.ArrayList;
import java.util.List;

public class ShowPointsOverlay extends Overlay implements GestureDetector.OnGestureListener{
	/**
	 * Grid size along each axis, giving 100 sectors.
	 */
	public static final int NUMBER_STEP = 10;
	public static Paint sAreaPaint = new Paint();
	static {
		sAreaPaint.setColor(EditGeoPointOverlay.sBlurColor);
		sAreaPaint.setAlpha(10);
	}
	private GestureDetector mGestureDetector;
	private List<Event> mEvents = new ArrayList<Event>();
	/**
	 * Replaced as a whole by invalidate and never changed in place, so readers only need to copy
	 * the reference.
	 */
	private volatile List<Place> mPlaces = new ArrayList<Place>();
	private UserConfig mUserConfig;
	private MapView mMapView;
	private Context mContext;
	private Bitmap bmpAddUser;
	private Bitmap bmpWifi;
	private Bitmap bmpWifiLock;
	private Bitmap bmpAddUserHover;
	private Bitmap bmpWifiHover;
	private Bitmap bmpWifiLockHover;
	private int bmpX;
	private int bmpY;
	/**
	 * Index order is [x sector][y sector]. true means the sector has no chosen place yet. User and
	 * wifi places get separate grids, so each kind can keep one place per sector.
	 */
	private boolean[][] mSector = new boolean[NUMBER_STEP][NUMBER_STEP];
	private boolean[][] mSectorWifi = new boolean[NUMBER_STEP][NUMBER_STEP];
	
	public ShowPointsOverlay(Context context, MapView mapView) {
		super();
		mContext = context;
		mMapView = mapView;
		mPopUp = ((Activity)mContext).getLayoutInflater().inflate(R.layout.map_popup, mMapView, false);
		mUserConfig = UserConfig.getInstance();
		bmpAddUser = BitmapFactory.decodeResource(mContext.getResources(),
				R.drawable.point);
		bmpWifi = BitmapFactory.decodeResource(mContext.getResources(),
				R.drawable.point_wifi);
		bmpWifiLock = BitmapFactory.decodeResource(mContext.getResources(),
				R.drawable.point_wifi_close);
		
		bmpAddUserHover = BitmapFactory.decodeResource(mContext.getResources(),
				R.drawable.point_hover);
		bmpWifiHover = BitmapFactory.decodeResource(mContext.getResources(),
				R.drawable.point_wifi_hover);
		bmpWifiLockHover = BitmapFactory.decodeResource(mContext.getResources(),
				R.drawable.point_wifi_close_hover);
		
		bmpX = (int) (bmpAddUser.getWidth() / 2f);
		bmpY = bmpAddUser.getHeight() - (int) (bmpAddUser.getHeight() / 61f * 4);
		mGestureDetector = new GestureDetector(this);
	}

	@Override
	public boolean onTouchEvent(MotionEvent e, MapView mapView) {
		mGestureDetector.onTouchEvent(e);
		// The detector sees every event, but its result is ignored. The base overlay decides
		// whether the event is consumed.
		return super.onTouchEvent(e, mapView);
	}

	/**
	 * The map must be at least NUMBER_STEP pixels wide and tall, since a step of zero makes the
	 * sector division throw.
	 */
	public void invalidate() throws Exception {
		List<Event> tempEvent = mEvents;
		List<Place> tempPlaces = new ArrayList<Place>();
		List<Place> tempPlacesWifi = new ArrayList<Place>();
		List<Place> tempPlacesUser = new ArrayList<Place>();
		// Every sector is marked free again before each rebuild.
		for (int i = 0; i < NUMBER_STEP; i++) {
			for (int j = 0; j < NUMBER_STEP; j++) {
				mSector[i][j] = true;
				mSectorWifi[i][j] = true;
			}
		}

		Point screenP = new Point();
		int mapWidth = mMapView.getWidth();
		int mapHeight = mMapView.getHeight();
		// For example, a width of 485 gives stepX 48. A point at x=484 gives 484/48 = 10, which is
		// clamped to sector 9.
		int stepX = mapWidth/NUMBER_STEP;
		int stepY = mapHeight/NUMBER_STEP;
		
		List<Place> userPlaceList = new ArrayList<Place>();
		List<Place> wifiPlaceList = new ArrayList<Place>();
		for (Event event : tempEvent) {
			List<Place> localPlace = event.places;
			for (Place place : localPlace) {
				boolean isOnDisplay = true;
				screenP = EditGeoPointOverlay.placeToPoint(place, screenP,
						mMapView.getProjection());
				// The comparisons are strict, so places on the map edge or off screen are skipped
				// entirely.
				isOnDisplay &= screenP.x > 0;
				isOnDisplay &= screenP.x < mapWidth;
				isOnDisplay &= screenP.y > 0;
				isOnDisplay &= screenP.y < mapHeight;
				if (isOnDisplay){
					// the last sector also takes the remainder pixels
					int currentStepLat = Math.min(screenP.x/stepX, NUMBER_STEP - 1);
					int currentStepLon = Math.min(screenP.y/stepY, NUMBER_STEP - 1);
					// Any event type other than USER_ADD_TYPE is treated as wifi.
					if (event.type == Event.USER_ADD_TYPE) {
						userPlaceList.add(place);
						// Every visible user place goes into the full list. A place enters the
						// thinned list only when showAll is set, and only the first place seen in
						// each sector is kept.
						if (mSector[currentStepLat][currentStepLon]&&showAll){
							tempPlacesUser.add(place);
							mSector[currentStepLat][currentStepLon] = false;
						}
					}else{
						wifiPlaceList.add(place);
						if (mSectorWifi[currentStepLat][currentStepLon]){
							tempPlacesWifi.add(place);
							mSectorWifi[currentStepLat][currentStepLon] = false;
						}
					}
					
				}
			}
		}
		
		// Under 100 visible wifi places, all are shown. At 100 or more, only one per sector is
		// shown, so at most 100.
		if (wifiPlaceList.size()<100){
			tempPlaces.addAll(wifiPlaceList);
		}else{
			tempPlaces.addAll(tempPlacesWifi);
		}
		
		// User places follow the same 100 rule, but none are added at all unless showAll is true.
		if (userPlaceList.size()<100&&showAll){
			tempPlaces.addAll(userPlaceList);
		}else{
			if (showAll)
				tempPlaces.addAll(tempPlacesUser);
		}
		

		mPlaces = tempPlaces;
	}

	@Override
	public boolean draw(Canvas canvas, MapView mapView, boolean shadow,
			long when) {
		List<Place> tempPlaces = mPlaces;
		Point screenP = new Point();
		// The hovered place gets its circle here, but its bitmap is drawn after the loop so the
		// hover image lies on top of all other markers.
		for (Place place : tempPlaces) {
			screenP = EditGeoPointOverlay.placeToPoint(place, screenP,
					mapView.getProjection());
			float screenR = mapView.getProjection().metersToEquatorPixels(
					place.accuracy);

			canvas.drawCircle(screenP.x, screenP.y, screenR, sAreaPaint);
			if (place != currentPlaceHover) {
				// The bitmap is picked by place type: wifi, locked wifi, or the user bitmap for
				// any other type.
				if (place.type == Place.TYPE_WIFI) {
					canvas.drawBitmap(bmpWifi, screenP.x - bmpX, screenP.y
							- bmpY, null);
				}else if (place.type == Place.TYPE_WIFI_LOCK){
					canvas.drawBitmap(bmpWifiLock, screenP.x - bmpX, screenP.y
							- bmpY, null);
				}else {
					canvas.drawBitmap(bmpAddUser, screenP.x - bmpX, screenP.y
							- bmpY, null);
				}
			}
		}

		Place hoverPlace = currentPlaceHover;
		if (hoverPlace != null) {
			screenP = EditGeoPointOverlay.placeToPoint(hoverPlace,
					screenP, mapView.getProjection());
			if (hoverPlace.type == Place.TYPE_WIFI) {
				canvas.drawBitmap(bmpWifiHover, screenP.x - bmpX, screenP.y
						- bmpY, null);
			} else if (hoverPlace.type == Place.TYPE_WIFI_LOCK){
				canvas.drawBitmap(bmpWifiLockHover, screenP.x - bmpX, screenP.y
						- bmpY, null);
			}else {
				canvas.drawBitmap(bmpAddUserHover, screenP.x - bmpX, screenP.y
						- bmpY, null);
			}
		}
		return true;
	}

	/**
	 * Only the reference is stored. Nothing is recomputed until invalidate is called.
	 */
	public void setEvents(List<Event> eventList) {
		mEvents = eventList;
	}
	/**
	 * When false, invalidate drops all user-added places from the shown list.
	 */
	public boolean showAll;
	private volatile Place currentPlaceHover = null;
	private View mPopUp;

	/**
	 * The hit box is the marker area: within bmpX of the anchor horizontally and strictly above
	 * the anchor by less than bmpY. For example, with bmpX 20, bmpY 57 and the anchor at
	 * (100,200), a tap at (110,160) hits and a tap at (110,205) misses.
	 */
	private boolean inPlaceTouch(Place place, MotionEvent e) {
		Point screenP = new Point();
		screenP = EditGeoPointOverlay.placeToPoint(place, screenP,
				mMapView.getProjection());
		return Math.abs(screenP.x - e.getX()) < bmpX
				&& (screenP.y - e.getY()) < bmpY && (e.getY() < screenP.y);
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
		clearPopup();
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	/**
	 * The old popup is removed first, so the single popup view is never added twice. When several
	 * places match, the last one in the list wins.
	 */
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		clearPopup();
		boolean inPlaceTouth = false;
		List<Place> tempPlaces = mPlaces;
		for (Place place : tempPlaces) {
			if (inPlaceTouch(place, e)) {
				currentPlaceHover = place;
				inPlaceTouth = true;
			}
		}
		if (!inPlaceTouth) {
			currentPlaceHover = null;
		}
		if (currentPlaceHover != null) {
			GeoPoint geopoint = new GeoPoint(currentPlaceHover.latitude,
					currentPlaceHover.longitude);
			// The popup is anchored at the place's geo point, raised by bmpY and bottom-centred,
			// so it sits above the marker bitmap.
			MapView.LayoutParams mapParams = new MapView.LayoutParams(
					MapView.LayoutParams.WRAP_CONTENT,
					MapView.LayoutParams.WRAP_CONTENT, geopoint,
					0, -bmpY, MapView.LayoutParams.BOTTOM_CENTER);
			OnClickPopup clickPopup = new OnClickPopup();
			// A place without an event gives id 0 and, below, a null name.
			clickPopup.id = currentPlaceHover.event == null ? 0
					: currentPlaceHover.event.id;
			mPopUp.setOnClickListener(clickPopup);
			mMapView.addView(mPopUp, mapParams);
			String name = (currentPlaceHover.event == null ? null
					: currentPlaceHover.event.name);
			TextView text = (TextView) mPopUp.findViewById(R.id.name_place);
			text.setText(name);

		}
		return false;
	}

	/**
	 * Called on every tap and long press. It does nothing before a MapView has been supplied.
	 */
	public void clearPopup() {
		if (mMapView != null)
			mMapView.removeView(mPopUp);
	}


	/**
	 * Holds the event id captured when the popup was shown. A click closes the popup, then hands
	 * that id, the config and the context to Utils.openEvent with true.
	 */
	class OnClickPopup implements View.OnClickListener {
		long id = 0;

		@Override
		public void onClick(View v) {
			ShowPointsOverlay.this.clearPopup();
			Utils.openEvent(id,
					mUserConfig, mContext, true);
		}
	}

}
