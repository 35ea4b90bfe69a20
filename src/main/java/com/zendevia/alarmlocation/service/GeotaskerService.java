/*
 * Runs as an unbound background service that turns location fixes into Place objects and hands
 * each one to every known event. On creation it registers a Handler with the Controller's outbox,
 * requests the event list, and subscribes to network fixes, plus GPS fixes when ENABLE_GPS is set.
 * A TAKE_EVENTS message replaces the event list. Each fix is then processed against that list
 * together with the previous fix and one shared timestamp. The status bar notification is rebuilt
 * on creation, on new events and on request, and onDestroy undoes all registrations.
 */
package com.zendevia.alarmlocation.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.zendevia.alarmlocation.AL_MainActivityGroup;
import com.zendevia.alarmlocation.R;
import com.zendevia.alarmlocation.application.UserConfig;
import com.zendevia.alarmlocation.controller.Controller;
import com.zendevia.alarmlocation.controller.ControllerProtocol;
import com.zendevia.alarmlocation.model.Event;
import com.zendevia.alarmlocation.model.Place;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Follows the location fixes and runs every event against them; shows the status bar icon while
 * the setting asks for it.
 */
public class GeotaskerService extends Service implements Handler.Callback, LocationListener, ControllerProtocol {

	public static final String CHANNEL_ID = "geotasker";
	/**
	 * The same id is used by notify and cancel, so each rebuild replaces the one notification and
	 * cancel removes it.
	 */
	public static final int NOTIFICATION_ID = 1;

	private Controller mController;
	private UserConfig mConfig;
	private Handler mHandler;
	private LocationManager mLocationManager;
	private NotificationManager mNotificationManager;
	/**
	 * Empty until the first TAKE_EVENTS arrives, so fixes received before then reach no event.
	 */
	private List<Event> mEvents = new ArrayList<Event>();
	/**
	 * Null until the first fix has been handled, so on that fix every event gets a null previous
	 * place.
	 */
	private Place mPreviousPlace;

	@Override
	public void onCreate() {
		super.onCreate();
		mController = Controller.getInstance();
		mConfig = UserConfig.getInstance();
		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Notifications built with CHANNEL_ID need this channel to exist first; creating a channel
		// that already exists does not duplicate it.
		mNotificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
				getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));

		mHandler = new Handler(this);
		// Registered before GET_EVENTS is sent, so an answer sent through the outbox can reach
		// handleMessage.
		mController.addOutboxHandler(mHandler);
		mController.sendInboxMessage(GET_EVENTS);

		mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// A minimum time and distance of 0 deliver every fix the provider produces.
		mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this);
		if (mConfig.getBoolean(UserConfig.ENABLE_GPS)) {
			// ENABLE_GPS is read only here, so changing it later has no effect until the service
			// is created again.
			mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
		}
		validateIcon();
	}

	@Override
	public void onDestroy() {
		// Removes this listener from both providers at once.
		mLocationManager.removeUpdates(this);
		mController.removeOutboxHandler(mHandler);
		mNotificationManager.cancel(NOTIFICATION_ID);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null refuses binding, so the service only runs when it is started.
		return null;
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case TAKE_EVENTS:
			// The list reference carried by the message replaces the old list, and the icon count
			// is recomputed from it.
			mEvents = (List<Event>) msg.obj;
			validateIcon();
			return true;
		case VALIDATE_ICON_IN_STATUS_BAR:
			validateIcon();
			return true;
		case ON_LOCATION_CHANGE:
			// A Location posted as a message takes the same path as a fix from the
			// LocationManager.
			onLocationChanged((Location) msg.obj);
			return true;
		default:
			return false;
		}
	}

	@Override
	public void onLocationChanged(Location location) {
		Place place = new Place();
		// Degrees are stored as micro-degrees, truncated toward zero; for example 55.75 becomes
		// 55750000.
		place.latitude = (int) (location.getLatitude() * 1E6);
		place.longitude = (int) (location.getLongitude() * 1E6);
		place.accuracy = location.getAccuracy();
		// One Date is shared by all events for this fix, so they all judge it at the same instant.
		Date now = new Date();
		for (Event event : mEvents) {
			event.process(this, place, mPreviousPlace, now);
		}
		// Set only after the loop, so every event sees the same previous place for this fix.
		mPreviousPlace = place;
	}

	/**
	 * Shows the ongoing icon with the number of running events, or removes it, as the setting now
	 * says.
	 */
	private void validateIcon() {
		// With the setting off, the icon is removed whether or not one is shown.
		if (!mConfig.getBoolean(UserConfig.SHOW_ICON_IN_STATUS_BAR)) {
			mNotificationManager.cancel(NOTIFICATION_ID);
			return;
		}
		int running = 0;
		for (Event event : mEvents) {
			// Only events whose run flag is set are counted, so with three events of which two
			// run, the text gets 2.
			if (event.run) {
				running++;
			}
		}
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				new Intent(this, AL_MainActivityGroup.class), 0);
		Notification notification = new Notification.Builder(this, CHANNEL_ID)
				.setSmallIcon(R.drawable.ic_stat_notify)
				.setContentTitle(getString(R.string.app_name))
				.setContentText(String.format(getString(R.string.number_runing_task), running))
				.setContentIntent(contentIntent)
				.setOngoing(true)
				.build();
		// Reusing NOTIFICATION_ID updates the existing ongoing notification instead of adding a
		// second one.
		mNotificationManager.notify(NOTIFICATION_ID, notification);
	}
}
