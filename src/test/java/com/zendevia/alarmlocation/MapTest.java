/*
 * Robolectric tests of the map screen, fed by simulated GPS fixes. A tapped marker shows its
 * event's popup, and the popup opens EventActivityGroup for that event. The satellite toggle is
 * saved in UserConfig, and the my-location button centres on the last fix. The map's location
 * overlay forwards each fix to the Controller outbox. fix and simulateFix are public static
 * because ServiceTest imports them.
 */
package com.zendevia.alarmlocation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.zendevia.alarmlocation.activity.EventActivityGroup;
import com.zendevia.alarmlocation.activity.GoogleMapsActivity;
import com.zendevia.alarmlocation.application.UserConfig;
import com.zendevia.alarmlocation.controller.Controller;
import com.zendevia.alarmlocation.controller.ControllerProtocol;
import com.zendevia.alarmlocation.model.Event;
import com.zendevia.alarmlocation.model.actions.ActionAlarm;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

public class MapTest extends AppTestBase {

	/**
	 * Builds a GPS Location for the given coordinates in degrees and accuracy in metres.
	 */
	public static Location fix(double lat, double lng, float accuracy) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lng);
		location.setAccuracy(accuracy);
		// Both timestamps are set to now, so the fix carries current wall-clock and
		// elapsed-realtime times.
		location.setTime(System.currentTimeMillis());
		location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		return location;
	}

	/** Gives a fix from the GPS provider, as the device's location would. */
	public static void simulateFix(Location location) {
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE);
		// The provider is enabled before the fix is simulated, so the fix arrives from an active
		// GPS provider.
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(manager).simulateLocation(location);
		// idle() runs the listener callbacks that were posted, so callers can assert straight
		// after.
		idle();
	}

	private static void tap(View view, float x, float y) {
		// Down and up share one down time and one point, so the pair reads as a tap with no
		// movement.
		long down = SystemClock.uptimeMillis();
		touch(view, down, MotionEvent.ACTION_DOWN, x, y);
		touch(view, down, MotionEvent.ACTION_UP, x, y);
		idle();
	}

	private static GoogleMapsActivity openMap() throws InterruptedException {
		AL_MainActivityGroup main = launch();
		main.findViewById(R.id.switch_activity_button).performClick();
		idle();
		// the map's own thread refreshes the markers every 1.5 s: let it pass twice
		Thread.sleep(3200);
		// Runs on the main looper whatever the map's thread posted while the test slept.
		idle();
		return child(main);
	}

	@Test
	public void tappedMarkerShowsItsEventWhosePopupOpensTheEvent() throws Exception {
		simulateFix(fix(55.75, 37.61, 20));
		Event home = storeEvent("Home", 55.751, 37.611, 100, new ActionAlarm());
		GoogleMapsActivity map = openMap();
		MapView mapView = (MapView) map.findViewById(R.id.map_view);
		// With a fix already known, the map opens at zoom 16.
		assertEquals(16, mapView.getZoomLevel());

		// 55.751 and 37.611 degrees become 55751000 and 37611000 micro-degrees. The tap lands 10
		// px above the projected point of the marker.
		Point marker = mapView.getProjection().toPixels(new GeoPoint(55751000, 37611000), null);
		tap(mapView, marker.x, marker.y - 10);
		// The popup is the MapView's first child view, placed at its event's point through
		// MapView.LayoutParams.
		View popup = mapView.getChildAt(0);
		assertEquals("Home", ((TextView) popup.findViewById(R.id.name_place)).getText().toString());

		popup.performClick();
		Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(EventActivityGroup.class.getName(), open.getComponent().getClassName());
		// getLongExtra falls back to 0, so a missing EVENT_ID would fail this check rather than
		// match.
		assertEquals(home.id, open.getLongExtra("EVENT_ID", 0));
		assertTrue(open.getBooleanExtra("IS_SHOW_SETT_ACT", false));
	}

	@Test
	public void satelliteToggleIsRememberedAndMyLocationCentresOnTheLastFix() throws Exception {
		simulateFix(fix(55.75, 37.61, 20));
		GoogleMapsActivity map = openMap();
		MapView mapView = (MapView) map.findViewById(R.id.map_view);
		// One click turns satellite on in the view and stores the choice under
		// CURRENT_VIEW_MAP_IS_SAT.
		map.findViewById(R.id.switch_view_map).performClick();
		assertTrue(mapView.isSatellite());
		assertTrue(UserConfig.getInstance().getBoolean(UserConfig.CURRENT_VIEW_MAP_IS_SAT));

		// Moves the centre away first, so the button's effect can be seen.
		mapView.getController().animateTo(new GeoPoint(0, 0));
		map.findViewById(R.id.my_location_button).performClick();
		// The centre comes back to the last fix: 55.75 and 37.61 degrees are 55750000 and 37610000
		// micro-degrees.
		assertEquals(55750000, mapView.getMapCenter().getLatitudeE6());
		assertEquals(37610000, mapView.getMapCenter().getLongitudeE6());

		restart();
		GoogleMapsActivity again = child(launch());
		assertTrue(((MapView) again.findViewById(R.id.map_view)).isSatellite());
	}

	@Test
	public void locationOverlaySendsEachFixOn() throws Exception {
		openMap();
		// The handler is added after the map has opened, so only the fix below is counted. It
		// collects the Location of every ON_LOCATION_CHANGE message.
		final List<Location> sent = new ArrayList<Location>();
		Controller.getInstance().addOutboxHandler(new Handler(Looper.getMainLooper(), msg -> {
			if (msg.what == ControllerProtocol.ON_LOCATION_CHANGE) {
				sent.add((Location) msg.obj);
			}
			return false;
		}));
		simulateFix(fix(55.76, 37.62, 30));
		// One fix gives exactly one message, and it carries that fix's latitude.
		assertEquals(1, sent.size());
		assertEquals(55.76, sent.get(0).getLatitude(), 1e-9);
	}
}
