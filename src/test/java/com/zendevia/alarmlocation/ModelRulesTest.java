/*
 * Tests of the model rules, run without any screen. UserSchedule windows include both ends, wrap
 * past midnight when the start is later than the stop, and index their days from Monday. They also
 * survive a round trip through toBaseStringValue and createSchedule. Event.process starts an
 * action when the path between two fixes crosses the place, even though neither fix lies inside
 * it. Storing drops actions an event no longer has, deleting an event also removes its place rows,
 * and malformed stored JSON leaves an action's defaults.
 */
package com.zendevia.alarmlocation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.zendevia.alarmlocation.database.ClassFactory;
import com.zendevia.alarmlocation.database.DatabaseFacade;
import com.zendevia.alarmlocation.model.Action;
import com.zendevia.alarmlocation.model.Event;
import com.zendevia.alarmlocation.model.Place;
import com.zendevia.alarmlocation.model.UserSchedule;
import com.zendevia.alarmlocation.model.actions.ActionAlarm;
import com.zendevia.alarmlocation.model.actions.ActionUrl;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class ModelRulesTest extends AppTestBase {

	/**
	 * month takes a zero-based Calendar constant, and the result is in the default time zone.
	 */
	private static Date at(int month, int day, int hour, int minute) {
		return new GregorianCalendar(2026, month, day, hour, minute).getTime();
	}

	@Test
	public void scheduleBoundsAreInclusiveNightWindowsWrapDaysStartOnMondayAndSurviveStoring() throws Exception {
		// A null stored value gives a schedule with default settings, which this test then
		// overrides field by field.
		UserSchedule schedule = (UserSchedule) ClassFactory.createSchedule(0, null);
		schedule.startTime = UserSchedule.timeFormat.parse("08:30");
		schedule.stopTime = UserSchedule.timeFormat.parse("17:00");
		schedule.startDate = UserSchedule.dateFormat.parse("01-03-2026");
		schedule.stopDate = UserSchedule.dateFormat.parse("31-03-2026");
		// Both ends are inclusive: 1 March at 08:30 and 31 March at 17:00 are active. 08:29, 17:01
		// and the days just outside March are not.
		assertTrue(schedule.isActive(at(Calendar.MARCH, 1, 8, 30)));
		assertTrue(schedule.isActive(at(Calendar.MARCH, 31, 17, 0)));
		assertFalse(schedule.isActive(at(Calendar.MARCH, 2, 8, 29)));
		assertFalse(schedule.isActive(at(Calendar.MARCH, 2, 17, 1)));
		assertFalse(schedule.isActive(at(Calendar.FEBRUARY, 28, 12, 0)));
		assertFalse(schedule.isActive(at(Calendar.APRIL, 1, 12, 0)));

		// Index 6 is Sunday because the array starts on Monday. Monday 2 March stays active.
		schedule.dayOfWeek[6] = false;
		assertFalse("1 March 2026 is a Sunday", schedule.isActive(at(Calendar.MARCH, 1, 12, 0)));
		assertTrue(schedule.isActive(at(Calendar.MARCH, 2, 12, 0)));

		// The stored string rebuilds an equal schedule, and the rebuilt one still skips Sunday.
		UserSchedule read = (UserSchedule) ClassFactory.createSchedule(0, schedule.toBaseStringValue());
		assertEquals(schedule.toBaseStringValue(), read.toBaseStringValue());
		assertFalse(read.isActive(at(Calendar.MARCH, 1, 12, 0)));

		// With the start after the stop, the window runs past midnight. 23:00 on 2 March and 06:00
		// on 3 March are active, while noon is not.
		schedule.startTime = UserSchedule.timeFormat.parse("22:00");
		schedule.stopTime = UserSchedule.timeFormat.parse("06:00");
		assertTrue("a night window", schedule.isActive(at(Calendar.MARCH, 2, 23, 0)));
		assertTrue(schedule.isActive(at(Calendar.MARCH, 3, 6, 0)));
		assertFalse(schedule.isActive(at(Calendar.MARCH, 3, 12, 0)));
	}

	@Test
	public void anActionStartsWhenThePathBetweenTwoFixesPassesThePlaceOnly() {
		Event event = new Event();
		Place place = new Place();
		// Place coordinates are micro-degrees, so this is 55.75 N, 37.61 E, with a 50 m accuracy.
		place.latitude = 55750000;
		place.longitude = 37610000;
		place.accuracy = 50;
		event.places.add(place);
		ActionAlarm alarm = new ActionAlarm();
		event.actions.add(alarm);

		// This path runs along longitude 37.63, 0.02 degrees east of the place. At 55.75 N one
		// degree of longitude is about 62.6 km (111.3 km × cos 55.75°), so the path stays about
		// 1.25 km away.
		event.process(RuntimeEnvironment.getApplication(), fix(55.745, 37.63), fix(55.755, 37.63), new Date());
		assertFalse("a path 1.2 km away", alarm.isRun());
		// Both ends lie 0.005 degrees (about 556 m) north and south of the place, far outside its
		// 50 m. Only the segment between them crosses the place.
		event.process(RuntimeEnvironment.getApplication(), fix(55.745, 37.61), fix(55.755, 37.61), new Date());
		assertTrue("a path through the place", alarm.isRun());
	}

	private static Place fix(double lat, double lng) {
		Place fix = new Place();
		// The cast truncates toward zero, so a product that falls just under a whole number loses
		// one micro-degree.
		fix.latitude = (int) (lat * 1E6);
		fix.longitude = (int) (lng * 1E6);
		fix.accuracy = 20;
		return fix;
	}

	@Test
	public void storingDropsTheActionsAnEventNoLongerHasAndDeletingTakesItsChildren() {
		Event event = storeEvent("Home", 55.75, 37.61, 100, new ActionAlarm(), new ActionUrl());
		DatabaseFacade database = DatabaseFacade.getInstance();
		// Removes the ActionUrl and stores the event again; reading it back gives only the alarm.
		event.actions.remove(1);
		database.store(event, false, true);
		assertEquals(1, stored(event.id).actions.size());

		// The place rows are checked with a direct query on their PARENT_ID, because stored()
		// returns null once the event is gone.
		database.deleteById(event.id);
		assertNull(stored(event.id));
		try (Cursor places = database.getReadableDatabase().rawQuery(
				"SELECT _id FROM place WHERE PARENT_ID = ?", new String[] { String.valueOf(event.id) })) {
			assertEquals(0, places.getCount());
		}
	}

	@Test
	public void unreadableStoredValuesLeaveTheDefaults() {
		// Malformed JSON for an SMS action keeps ASS_1 at its default "true" and leaves the action
		// not running.
		Action sms = ClassFactory.createAction(Action.TYPE_SEND_SMS, "{not json");
		assertTrue(sms.toBaseStringValue().contains("\"ASS_1\":\"true\""));
		assertFalse(sms.isRun());
	}
}
