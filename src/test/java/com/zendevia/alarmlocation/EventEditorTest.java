/*
 * Robolectric tests for the event editor, opened either by Add on the main screen or by tapping an
 * event in the list. Helpers open the EventActivityGroup from the intent the app started, reach
 * its current child (the map or the settings screen), and read the saved events back through
 * DatabaseFacade. The first Enter moves from the map to the settings screen, and the second Enter
 * saves and finishes the editor. The tests cover placing and widening a point by touch, falling
 * back to the last fix, editing names, adding, changing and removing actions, and setting each
 * action's parameters. They also cover an individual schedule set with the cylinder pickers. In
 * events(), index 0 holds the event that exists before a test stores one, and a newly stored event
 * comes after it.
 */
package com.zendevia.alarmlocation;

import static com.zendevia.alarmlocation.MapTest.fix;
import static com.zendevia.alarmlocation.MapTest.simulateFix;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.app.Activity;
import android.app.AlertDialog;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.zendevia.alarmlocation.activity.EventActivityGroup;
import com.zendevia.alarmlocation.activity.EventSettingActivity;
import com.zendevia.alarmlocation.activity.GoogleMapsActivity;
import com.zendevia.alarmlocation.activity.ListViewActivity;
import com.zendevia.alarmlocation.application.UserConfig;
import com.zendevia.alarmlocation.controller.Controller;
import com.zendevia.alarmlocation.controller.ControllerProtocol;
import com.zendevia.alarmlocation.cylinder.DateView;
import com.zendevia.alarmlocation.cylinder.HourView;
import com.zendevia.alarmlocation.cylinder.MinuteView;
import com.zendevia.alarmlocation.cylinder.MonthView;
import com.zendevia.alarmlocation.cylinder.YearView;
import com.zendevia.alarmlocation.database.DatabaseFacade;
import com.zendevia.alarmlocation.model.Action;
import com.zendevia.alarmlocation.model.Event;
import com.zendevia.alarmlocation.model.Place;
import com.zendevia.alarmlocation.model.UserSchedule;
import com.zendevia.alarmlocation.model.actions.ActionAlarm;
import com.zendevia.alarmlocation.model.actions.ActionSendSms;
import com.zendevia.alarmlocation.model.actions.ActionStartApplication;
import com.zendevia.alarmlocation.model.actions.ActionUrl;
import com.zendevia.alarmlocation.model.actions.ActionWifiEnable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class EventEditorTest extends AppTestBase {

	/** Clicks Add on the main screen and opens the editor it starts. */
	private static EventActivityGroup add() {
		// launch builds the main screen, and the Add click starts the editor through the
		// application, where the next started activity is read.
		launch().findViewById(R.id.add_button).performClick();
		return open(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	private static EventActivityGroup open(Intent intent) {
		assertEquals(EventActivityGroup.class.getName(), intent.getComponent().getClassName());
		EventActivityGroup editor = Robolectric.buildActivity(EventActivityGroup.class, intent).setup().get();
		idle();
		return editor;
	}

	private static List<Event> events() {
		// Every stored event, in the order the database returns them.
		return DatabaseFacade.getInstance().findAll();
	}

	@Test
	public void addPutsThePointWhereLongPressedWidensItByDragAndSavesTheNamedEvent() {
		// A fix is simulated before the editor opens, so the map has a last known location.
		simulateFix(fix(55.75, 37.61, 20));
		EventActivityGroup editor = add();
		GoogleMapsActivity map = child(editor);
		assertEquals(View.VISIBLE, map.findViewById(R.id.hint).getVisibility());
		MapView mapView = (MapView) map.findViewById(R.id.map_view);

		// All touch events share this down time, so they form one gesture.
		long down = SystemClock.uptimeMillis();
		touch(mapView, down, MotionEvent.ACTION_DOWN, 100, 120);
		// Advancing the main looper clock by a second while the finger stays down turns the press
		// into a long press, which puts the point.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// A 1 px move right after the press leaves the radius at its 30 m floor.
		touch(mapView, down, MotionEvent.ACTION_MOVE, 100, 121);
		assertEquals("never below 30 m", 30, UserConfig.getInstance().editPlace.accuracy, 0);
		// The pressed pixel is converted with the map's own projection, so the test compares
		// against what the map put.
		GeoPoint pressed = mapView.getProjection().fromPixels(100, 120);
		touch(mapView, down, MotionEvent.ACTION_MOVE, 100, 220);
		touch(mapView, down, MotionEvent.ACTION_UP, 100, 220);
		// The expected radius is the distance from the pressed point to the release point 100 px
		// lower, measured the same way the map measures it, so the check does not depend on the
		// zoom level.
		float radius = map.calculateDistance(pressed, mapView.getProjection().fromPixels(100, 220));

		editor.findViewById(R.id.enter_button).performClick();
		idle();
		EventSettingActivity settings = child(editor);
		EditText name = (EditText) settings.findViewById(R.id.edit_name_place);
		name.performClick();
		name.setText("Work");
		// The second Enter saves the event and finishes the editor.
		editor.findViewById(R.id.enter_button).performClick();
		idle();
		assertTrue(editor.isFinishing());

		// Index 1 is the new event, which follows the one that exists at start.
		Event work = events().get(1);
		assertEquals("Work", work.name);
		Place place = work.places.get(0);
		assertEquals(pressed.getLatitudeE6(), place.latitude);
		assertEquals(pressed.getLongitudeE6(), place.longitude);
		// A 0.5 m tolerance absorbs the float rounding between the two distance computations.
		assertEquals(radius, place.accuracy, 0.5);
		// With no action chosen, the saved event gets an alarm action.
		assertTrue(work.actions.get(0) instanceof ActionAlarm);
	}

	@Test
	public void withNoPointTheLastFixIsThePlaceAndTheOptionsKeyShowsTheHint() {
		simulateFix(fix(55.75, 37.61, 25));
		// With COUNT_USER_ADD_POINT at 3, the hint starts hidden, while the first test shows it
		// visible at the start.
		UserConfig.getInstance().setLong(UserConfig.COUNT_USER_ADD_POINT, 3L);
		EventActivityGroup editor = add();
		View hint = ((GoogleMapsActivity) child(editor)).findViewById(R.id.hint);
		assertEquals(View.GONE, hint.getVisibility());
		// The menu key shows the hint again.
		pressKey(editor, KeyEvent.KEYCODE_MENU);
		assertEquals(View.VISIBLE, hint.getVisibility());

		editor.findViewById(R.id.enter_button).performClick();
		idle();
		// Two Enters with no long press save the event, and its place comes from the last fix: its
		// degrees times 1E6, with the fix's 25 m accuracy kept as the radius.
		editor.findViewById(R.id.enter_button).performClick();
		idle();
		Place place = events().get(1).places.get(0);
		assertEquals(55750000, place.latitude);
		assertEquals(37610000, place.longitude);
		assertEquals(25, place.accuracy, 0);
	}

	@Test
	public void editingShowsTheEventAndEnterStoresTheChangeKeepingTheHotspotsPlaces() {
		Event home = storeEvent("Home", 55.75, 37.61, 100, new ActionAlarm());
		Event hotspots = events().get(0);
		// A blank place is added to event 0 and stored, so that event has one place before it is
		// edited.
		hotspots.places.add(new Place());
		Controller.getInstance().sendInboxMessage(ControllerProtocol.STORE_EVENT, hotspots);
		idle();

		EventActivityGroup editor = edit(home.id);
		EditText name = (EditText) ((EventSettingActivity) child(editor)).findViewById(R.id.edit_name_place);
		assertEquals("Home", name.getText().toString());
		name.setText("Home 2");
		editor.findViewById(R.id.enter_button).performClick();
		idle();
		assertEquals("Home 2", stored(home.id).name);
		// Saving from the settings screen keeps the event's single place.
		assertEquals(1, stored(home.id).places.size());

		editor = edit(hotspots.id);
		// Event 0 is opened and saved unchanged, and its place count must still be 1.
		editor.findViewById(R.id.enter_button).performClick();
		idle();
		assertEquals(1, stored(hotspots.id).places.size());
	}

	/** Taps the event's title row in the list, which opens it on the map, then shows its settings. */
	private static EventActivityGroup edit(int id) {
		// launch returns the main group, whose current child is the list screen.
		ListView list = ((ListViewActivity) child(launch())).getListView();
		for (int position = 0; position < list.getCount(); position++) {
			// Rows are matched by item id equal to the event id, and the first match is clicked.
			if (list.getItemIdAtPosition(position) == id) {
				list.performItemClick(list.getChildAt(position), position, id);
				break;
			}
		}
		EventActivityGroup editor = open(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		// Tapping a row opens the editor on the map first.
		assertTrue(child(editor) instanceof GoogleMapsActivity);
		editor.findViewById(R.id.switch_activity_button_edit).performClick();
		idle();
		return editor;
	}

	private static LinearLayout actions(EventSettingActivity settings) {
		return (LinearLayout) settings.findViewById(R.id.actions_part);
	}

	/** The action names the settings screen shows, in order. */
	private static String actionNames(EventSettingActivity settings) {
		StringBuilder names = new StringBuilder();
		LinearLayout actions = actions(settings);
		for (int i = 0; i < actions.getChildCount(); i++) {
			// Children without a text_action_mode view add nothing to the result.
			TextView name = (TextView) actions.getChildAt(i).findViewById(R.id.text_action_mode);
			if (name != null) {
				// Each name is followed by '|', so a single alarm reads "Alarm|".
				names.append(name.getText()).append('|');
			}
		}
		return names.toString();
	}

	private static View actionView(EventSettingActivity settings, int index) {
		// Action views sit at the odd child positions, so action 0 is child 1 and action 1 is
		// child 3.
		return actions(settings).getChildAt(2 * index + 1);
	}

	private static void chooseItem(int item) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog position passed here is an Action.TYPE_* constant in some calls, so those
		// constants must match the chooser's item order.
		shadowOf(dialog.getListView()).performItemClick(item);
		idle();
	}

	@Test
	public void actionsAreAddedFirstChangedKeepingSchedulesAndRemovedButNeverTheLast() {
		EventSettingActivity settings = child(edit(storeEvent("Home", 55.75, 37.61, 100, new ActionAlarm()).id));
		assertEquals("Alarm|", actionNames(settings));
		// The only action has no visible remove button.
		assertEquals(View.GONE, actionView(settings, 0).findViewById(R.id.action_remove).getVisibility());

		settings.findViewById(R.id.addaction_button).performClick();
		idle();
		// A new action is put in first place, ahead of the alarm.
		chooseItem(Action.TYPE_URL);
		assertEquals("Action added", ShadowToast.getTextOfLatestToast());
		assertEquals("Open URL|Alarm|", actionNames(settings));

		// Kept so that its schedules list can be compared after the type changes.
		Action url = UserConfig.getInstance().editEvent.actions.get(0);
		actionView(settings, 0).findViewById(R.id.action_combo).performClick();
		idle();
		chooseItem(Action.TYPE_SEND_SMS);
		assertEquals("Send SMS|Alarm|", actionNames(settings));
		// assertSame requires the retyped action to hold the very same schedules list object, not
		// a copy.
		assertSame(url.schedules, UserConfig.getInstance().editEvent.actions.get(0).schedules);

		// Removes the alarm, which is action 1 at this point.
		actionView(settings, 1).findViewById(R.id.action_remove).performClick();
		idle();
		assertEquals("Send SMS|", actionNames(settings));
		// Asking directly to remove the last remaining action leaves it in place.
		Controller.getInstance().sendOutboxMessage(ControllerProtocol.REMOVE_ACTION_FROM_EVENT_IN_EDIT, UserConfig.getInstance().editEvent.actions.get(0));
		idle();
		assertEquals("Send SMS|", actionNames(settings));
	}

	private static View parameter(EventSettingActivity settings, int action, int row) {
		// Row n of an action's parametrs_part layout is one parameter.
		return ((LinearLayout) actionView(settings, action).findViewById(R.id.parametrs_part)).getChildAt(row);
	}

	/** Types into the text dialog that a parameter row opened and presses Set. */
	private static void typeAndSet(String text) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog's view is either the EditText itself or a layout holding edit_text, and the
		// next line handles both.
		View view = shadowOf(dialog).getView();
		((EditText) (view instanceof EditText ? view : view.findViewById(R.id.edit_text))).setText(text);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	@Test
	public void parametersOfEachActionAreSetAndStored() {
		// These five actions are referred to below by their positions 0 to 4.
		Event event = storeEvent("Home", 55.75, 37.61, 100, new ActionAlarm(), new ActionUrl(), new ActionSendSms(),
				new ActionStartApplication(), new ActionWifiEnable());
		EventActivityGroup editor = edit(event.id);
		EventSettingActivity settings = child(editor);

		parameter(settings, 0, 0).performClick();
		// The spaces around the text are trimmed in the stored value "Wake up".
		typeAndSet(" Wake up ");
		parameter(settings, 1, 0).performClick();
		typeAndSet("http://example.org");

		Uri contact = Uri.parse("content://com.android.contacts/data/5");
		RoboCursor row = new RoboCursor();
		row.setColumnNames(Arrays.asList(Phone.NUMBER, Phone.TYPE, ContactsContract.Data.DISPLAY_NAME));
		row.setResults(new Object[][] { { "+300", "2", "Carl" } });
		// The shadow content resolver returns this one-row cursor for the contact URI, giving
		// number "+300", type "2" and name "Carl".
		shadowOf(settings.getContentResolver()).setCursor(contact, row);
		parameter(settings, 2, 0).performClick();
		idle();
		// Row 0 of the SMS action must start a picker for phone numbers.
		Intent picker = shadowOf(settings).getNextStartedActivityForResult().intent;
		assertEquals(Phone.CONTENT_ITEM_TYPE, picker.getType());
		// Returns the contact as the picker's result; its number and name are then stored as ASS_2
		// and ASS_3.
		shadowOf(settings).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(contact));
		idle();
		parameter(settings, 2, 1).performClick();
		typeAndSet("I am home");
		// The third SMS row is clicked with no dialog, and the check below expects ASS_1 to be
		// "false" after it.
		parameter(settings, 2, 2).performClick();

		parameter(settings, 3, 0).performClick();
		// Item 0 of the application chooser is expected to be this app's main activity, whose
		// class name the stored value must contain.
		chooseItem(0);
		// Clicking the Wi-Fi row once must leave reversibly true in the stored action.
		parameter(settings, 4, 0).performClick();

		editor.findViewById(R.id.enter_button).performClick();
		idle();
		List<Action> stored = stored(event.id).actions;
		// toBaseStringValue gives a JSON-like text, so each parameter is checked as a
		// "key":"value" pair.
		assertTrue(stored.get(0).toBaseStringValue().contains("\"AA_0\":\"Wake up\""));
		assertTrue(stored.get(1).toBaseStringValue().contains("\"AU_0\":\"http://example.org\""));
		String sms = stored.get(2).toBaseStringValue();
		assertTrue(sms, sms.contains("\"ASS_2\":\"+300\"") && sms.contains("\"ASS_3\":\"Carl\"")
				&& sms.contains("\"ASS_0\":\"I am home\"") && sms.contains("\"ASS_1\":\"false\""));
		assertTrue(stored.get(3).toBaseStringValue().contains(AL_MainActivityGroup.class.getName()));
		assertTrue(((ActionWifiEnable) stored.get(4)).reversibly);
	}

	private static void layOut() {
		// Advances the main looper clock by 300 ms so that delayed layout work runs, then idles
		// all loopers.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		idle();
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	@Test
	public void individualScheduleGetsDatesClampedToTheMonthTimesAndDaysShownInTheList() {
		Event event = storeEvent("Home", 55.75, 37.61, 100, new ActionAlarm());
		EventActivityGroup editor = edit(event.id);
		EventSettingActivity settings = child(editor);
		// Before the switch there is a single general schedule.
		assertEquals(1, ((ViewGroup) settings.findViewById(R.id.schedule_gen_layout)).getChildCount());
		settings.findViewById(R.id.action_schedule_combo).performClick();
		idle();
		// Item 1 switches the screen to one schedule per action.
		chooseItem(1);
		assertEquals("A schedule for each action", text(settings.getWindow().getDecorView(), R.id.text_schedule_combo));
		View schedule = ((LinearLayout) actionView(settings, 0).findViewById(R.id.schedule_part)).getChildAt(0);

		schedule.findViewById(R.id.schedule_start_date_id).performClick();
		layOut();
		DateView day = (DateView) editor.findViewById(R.id.date_picker_c);
		// Day 31 is set before the year and month; February 2021 has 28 days, so the day is pulled
		// back to 28.
		day.setValue(31);
		((YearView) editor.findViewById(R.id.year_picker_c)).setValue(2021);
		((MonthView) editor.findViewById(R.id.month_picker_c)).setValue(Calendar.FEBRUARY);
		idle();
		assertEquals(28, day.getValue());
		editor.findViewById(R.id.set_picker_button).performClick();
		assertEquals("28 Feb 2021", text(schedule, R.id.text_start_date));

		schedule.findViewById(R.id.schedule_start_time_id).performClick();
		layOut();
		HourView hour = (HourView) editor.findViewById(R.id.hour_picker_c);
		hour.setValue(0);
		layOut();
		// a quick 120 px swipe up from hour 0 flings on to the last hour, past the 4 the drag alone reaches
		long down = SystemClock.uptimeMillis();
		touch(hour, down, MotionEvent.ACTION_DOWN, 50, 200);
		// Four moves, to y 160, 120, 80 and 40, are each separated by a 10 ms sleep, so the finger
		// is still moving fast when it lifts.
		for (int y = 160; y >= 40; y -= 40) {
			SystemClock.sleep(10);
			touch(hour, down, MotionEvent.ACTION_MOVE, 50, y);
		}
		touch(hour, down, MotionEvent.ACTION_UP, 50, 40);
		assertEquals(23, hour.getValue());
		// After the fling is checked, the hour is set directly to build the 08:30 start time.
		hour.setValue(8);
		((MinuteView) editor.findViewById(R.id.minute_picker_c)).setValue(30);
		editor.findViewById(R.id.set_picker_button).performClick();
		assertEquals("08:30", text(schedule, R.id.text_start_time));

		schedule.findViewById(R.id.schedule_days_week_id).performClick();
		idle();
		ListView days = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.day_of_week_list);
		// After clicking item 6, the text lists Mo to Sa only and the stored dayOfWeek[6] is
		// false.
		shadowOf(days).performItemClick(6);
		ShadowDialog.getLatestDialog().findViewById(R.id.ok_button_dialog).performClick();
		assertEquals("Mo Tu We Th Fr Sa ", text(schedule, R.id.text_schedule_days_week));

		editor.findViewById(R.id.enter_button).performClick();
		idle();
		UserSchedule stored = (UserSchedule) stored(event.id).actions.get(0).schedules.get(0);
		// The list text holds the start time and date, a line break, and "--:--" for the end time
		// that was not set.
		assertEquals("08:30 28.02/21 \n--:-- ", stored.textForList);
		assertFalse(stored.dayOfWeek[6]);
		// The main list must show the same schedule text next to the event's name and action.
		String rows = MainScreenTest.rows(((ListViewActivity) child(launch())).getListView());
		assertTrue(rows, rows.contains("|Home |Alarm 08:30 28.02/21 \n--:--  |"));
	}
}
