/*
 * Keeps a dedicated Wi-Fi event filled with hotspot places fetched around the device's position.
 * The constructor creates that event once, saving its id in UserConfig, then checks whether a
 * refresh is due. WIFI_4_FREE_RELOAD, or the due check that runs on any other message, calls
 * updateFromServer. That method listens for GPS and network fixes on the given looper. The first
 * fix loads places, stores them on the event and asks the database layer to refresh its cache. A
 * delayed task removes the listener after 61 seconds whether or not a fix arrived.
 */
package com.zendevia.alarmlocation.model.layer;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zendevia.alarmlocation.application.UserConfig;
import com.zendevia.alarmlocation.controller.Controller;
import com.zendevia.alarmlocation.controller.ControllerProtocol;
import com.zendevia.alarmlocation.database.ClassFactory;
import com.zendevia.alarmlocation.database.DatabaseFacade;
import com.zendevia.alarmlocation.model.Action;
import com.zendevia.alarmlocation.model.Event;
import com.zendevia.alarmlocation.model.Place;
import com.zendevia.alarmlocation.model.Schedule;
import com.zendevia.alarmlocation.wifi4free.Wifi4freeLoadPoint;

import java.util.Date;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class Wifi4freeLayer implements Handler.Callback, LocationListener, ControllerProtocol {

	/**
	 * One day in milliseconds: 1000 × 60 × 60 × 24 = 86,400,000.
	 */
	public static final int TIME_DEVIDE = 1000*60*60*24;
	private Controller mController;
	private LocationManager mLocationManager;
	private Looper mLooper;
	private Context mContext;
	private RunnableWaitCoordinate mRunnableWaitCoordinate;
	private ScheduledExecutorService mSchedulerGPS;
	private Wifi4freeLoadPoint mWifi4freeLoadPoint;
	private DatabaseFacade mDatabaseFacade;
	private UserConfig mUserConfig;

	public Wifi4freeLayer(Controller controller, Context context,
			Looper looper) {
		mController = controller;
		mLooper = looper;
		mContext = context;
		mLocationManager = (LocationManager) mContext
				.getSystemService(Context.LOCATION_SERVICE);
		mWifi4freeLoadPoint = new Wifi4freeLoadPoint(mContext);
		mDatabaseFacade = DatabaseFacade.getInstance();
		mUserConfig = UserConfig.getInstance();

		createFirstWifi4freePoint();
		checkNeedUpdate();
	}
	
	private void createFirstWifi4freePoint() {
		// Runs only while the first-start flag is set. The flag is cleared after the event is
		// stored, and onLocationChanged sets it again to rebuild a missing event.
		if (mUserConfig.getBoolean(UserConfig.WIFI_4_FREE_IS_FIRST_START)) {
			Event temp = new Event();
			temp.type = Event.WIFI_FOR_FREE_TYPE;
			temp.name = "wifi4free.ru";
			Action action = ClassFactory.createAction(Action.TYPE_WIFI_ENABLE, null);
			action.schedules.add(ClassFactory.createSchedule(Schedule.TYPE_USER_SCHEDULE, null));
			temp.actions.add(action);
			
			// The stored event carries the database id that later fixes use to find it.
			temp = mDatabaseFacade.store(temp, false, true);
			mUserConfig.setLong(UserConfig.ID_WIFI4FREE_EVENT, (long) temp.id);
			// make the database layer reload its cached events
			mController.sendInboxMessage(REFRESH_CACHE);
			
			mUserConfig.setBoolean(UserConfig.WIFI_4_FREE_IS_FIRST_START, false);
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		boolean handled = true;

		switch (msg.what) {
		// explicit request to reload the points
		case WIFI_4_FREE_RELOAD:
		{
			updateFromServer();
		}
			break;
		default:
			// Every message this layer does not handle re-checks the refresh deadline, and
			// returning false leaves the message for other callbacks.
			checkNeedUpdate();
			handled = false;
		}

		return handled;
	}

	private void checkNeedUpdate() {
		long lastTime = mUserConfig
				.getLong(UserConfig.TIME_UPDATE_WIFI_4_FREE);

		// Refresh when more than a day has passed or the last load saved zero points. Example:
		// last update at t, now t + 90,000,000 ms, which exceeds t + 86,400,000, so it reloads.
		if (lastTime + TIME_DEVIDE < (new Date().getTime())
				|| mUserConfig
						.getLong(UserConfig.COUNT_UPDATE_POINT_WIFI_4_FREE) == 0) {
			updateFromServer();
		}
	}

	private void updateFromServer() {
		mLocationManager.requestLocationUpdates(
				LocationManager.GPS_PROVIDER, 0, 0, this, mLooper);
		mLocationManager.requestLocationUpdates(
				LocationManager.NETWORK_PROVIDER, 0, 0, this, mLooper);
		// A pending timer from an earlier request is disarmed through isRun and its pool stopped,
		// so it cannot remove the listeners registered just above.
		if (mRunnableWaitCoordinate != null) {
			mRunnableWaitCoordinate.isRun = false;
			mSchedulerGPS.shutdownNow();
		}
		mRunnableWaitCoordinate = new RunnableWaitCoordinate();
		mSchedulerGPS = Executors.newScheduledThreadPool(1);
		mSchedulerGPS.schedule(mRunnableWaitCoordinate, 61, TimeUnit.SECONDS);
		// The pool still runs the delayed task, then lets its thread end.
		mSchedulerGPS.shutdown();
	}
	
	@Override
	public void onLocationChanged(Location location) {
		// Unregisters at the first fix from either provider, so one request loads one batch.
		mLocationManager.removeUpdates(this);
		List<Place> places = mWifi4freeLoadPoint.load(location
				.getLatitude(), location.getLongitude());

		// Count and time are saved even when no places came back; a zero count makes the next due
		// check reload again.
		mUserConfig.setLong(
				UserConfig.COUNT_UPDATE_POINT_WIFI_4_FREE,
				(long) places.size());
		mUserConfig.setLong(UserConfig.TIME_UPDATE_WIFI_4_FREE, 
				(new Date()).getTime());

		Event event = mDatabaseFacade.findById(mUserConfig
				.getLong(UserConfig.ID_WIFI4FREE_EVENT));
		if (event != null && !places.isEmpty()) {
			for (Place place : places) {
				place.event = event;
			}
			event.places = places;

			event = mDatabaseFacade.store(event, false, true);
			mController.sendInboxMessage(REFRESH_CACHE);
		} else if (event == null) {
			mUserConfig.setBoolean(UserConfig.WIFI_4_FREE_IS_FIRST_START,
					true);
			createFirstWifi4freePoint();
		}
	}
	
	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	class RunnableWaitCoordinate implements Runnable {

		/**
		 * Cleared by updateFromServer when a newer timer replaces this one.
		 */
		public boolean isRun = true;

		@Override
		public void run() {
			if (isRun) {
				mLocationManager.removeUpdates(Wifi4freeLayer.this);
			}
		}

	}
}
