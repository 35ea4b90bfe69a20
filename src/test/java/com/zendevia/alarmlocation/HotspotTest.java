/*
 * Tests the hotspot event that the app creates at first start, found through the id stored under
 * ID_WIFI4FREE_EVENT. A stub HotspotServer on its fixed port runs only around the simulated fixes.
 * The tests then check the places added to that event and the update counters in UserConfig. With
 * no server, a fix stores nothing; a later fix with the server up loads places again.
 */
package com.zendevia.alarmlocation;

import static com.zendevia.alarmlocation.MapTest.fix;
import static com.zendevia.alarmlocation.MapTest.simulateFix;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zendevia.alarmlocation.application.UserConfig;
import com.zendevia.alarmlocation.controller.Controller;
import com.zendevia.alarmlocation.controller.ControllerProtocol;
import com.zendevia.alarmlocation.model.Event;
import com.zendevia.alarmlocation.model.Place;
import com.zendevia.alarmlocation.model.actions.ActionWifiEnable;

import org.junit.Test;

import stub.wifi4free.HotspotServer;

public class HotspotTest extends AppTestBase {

	private static Event hotspotEvent() {
		// getLong returns a Long, which is unboxed to long and then narrowed to the int id that
		// stored expects.
		return stored((int) (long) UserConfig.getInstance().getLong(UserConfig.ID_WIFI4FREE_EVENT));
	}

	@Test
	public void firstStartCreatesTheHotspotEventAndAFixLoadsTheHotspotsNearIt() throws Exception {
		Event event = hotspotEvent();
		assertEquals(Event.WIFI_FOR_FREE_TYPE, event.type);
		assertTrue(event.actions.get(0) instanceof ActionWifiEnable);
		assertEquals(1, event.actions.get(0).schedules.size());
		// Before any fix, the event has one Wi-Fi action with one schedule and no places.
		assertTrue(event.places.isEmpty());

		// The server is stopped in finally, so the port is freed for the next test even if the fix
		// throws.
		HotspotServer server = new HotspotServer(HotspotServer.PORT, HotspotServer.DATA_FILE).start();
		try {
			simulateFix(fix(55.751244, 37.618423, 30));
		} finally {
			server.stop();
		}
		int locked = 0;
		for (Place place : hotspotEvent().places) {
			locked += place.type == Place.TYPE_WIFI_LOCK ? 1 : 0;
		}
		assertEquals(4, hotspotEvent().places.size());
		// Of the four hotspots near the first point, two must come back as locked places.
		assertEquals(2, locked);
		// The count of loaded points and a positive update time are stored in UserConfig after a
		// load.
		assertEquals(4L, (long) UserConfig.getInstance().getLong(UserConfig.COUNT_UPDATE_POINT_WIFI_4_FREE));
		assertTrue(UserConfig.getInstance().getLong(UserConfig.TIME_UPDATE_WIFI_4_FREE) > 0);
	}

	@Test
	public void withTheServerDownNothingIsStoredAndTheNextCheckLoadsAgain() throws Exception {
		simulateFix(fix(55.751244, 37.618423, 30));
		assertTrue(hotspotEvent().places.isEmpty());
		// With the server down, the count of loaded points stays 0.
		assertEquals(0L, (long) UserConfig.getInstance().getLong(UserConfig.COUNT_UPDATE_POINT_WIFI_4_FREE));

		HotspotServer server = new HotspotServer(HotspotServer.PORT, HotspotServer.DATA_FILE).start();
		try {
			// GET_EVENTS is sent and the loopers idled before the second fix, which comes from
			// other coordinates.
			Controller.getInstance().sendInboxMessage(ControllerProtocol.GET_EVENTS);
			idle();
			simulateFix(fix(59.93428, 30.335099, 30));
		} finally {
			server.stop();
		}
		// One hotspot near the second point must be stored.
		assertEquals(1, hotspotEvent().places.size());
	}
}
