package com.zendevia.alarmlocation;

import static com.zendevia.alarmlocation.MapTest.fix;
import static com.zendevia.alarmlocation.MapTest.simulateFix;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.app.AlertDialog;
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
import com.zendevia.alarmlocation.model.Action;
import com.zendevia.alarmlocation.model.Event;
import com.zendevia.alarmlocation.model.Place;
import com.zendevia.alarmlocation.model.actions.ActionAlarm;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

public class EventEditorTest extends AppTestBase {

	/** Clicks Add on the main screen and opens the editor it starts. */
	private static EventActivityGroup add() {
		launch().findViewById(R.id.add_button).performClick();
		return open(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	private static EventActivityGroup open(Intent intent) {
		assertEquals(EventActivityGroup.class.getName(), intent.getComponent().getClassName());
		EventActivityGroup editor = Robolectric.buildActivity(EventActivityGroup.class, intent).setup().get();
		idle();
		return editor;
	}

	private static void touch(View view, long downTime, int action, float x, float y) {
		view.dispatchTouchEvent(MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0));
	}

	private static List<Event> events() {
		return com.zendevia.alarmlocation.database.DatabaseFacade.getInstance().findAll();
	}

	@Test
	public void addPutsThePointWhereLongPressedWidensItByDragAndSavesTheNamedEvent() {
		simulateFix(fix(55.75, 37.61, 20));
		EventActivityGroup editor = add();
		GoogleMapsActivity map = child(editor);
		assertEquals(View.VISIBLE, map.findViewById(R.id.hint).getVisibility());
		MapView mapView = (MapView) map.findViewById(R.id.map_view);

		long down = SystemClock.uptimeMillis();
		touch(mapView, down, MotionEvent.ACTION_DOWN, 100, 120);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		touch(mapView, down, MotionEvent.ACTION_MOVE, 100, 121);
		GeoPoint pressed = mapView.getProjection().fromPixels(100, 120);
		touch(mapView, down, MotionEvent.ACTION_MOVE, 100, 220);
		touch(mapView, down, MotionEvent.ACTION_UP, 100, 220);
		float radius = map.calculateDistance(pressed, mapView.getProjection().fromPixels(100, 220));

		editor.findViewById(R.id.enter_button).performClick();
		idle();
		EventSettingActivity settings = child(editor);
		EditText name = (EditText) settings.findViewById(R.id.edit_name_place);
		name.performClick();
		name.setText("Work");
		editor.findViewById(R.id.enter_button).performClick();
		idle();
		assertTrue(editor.isFinishing());

		Event work = events().get(1);
		assertEquals("Work", work.name);
		Place place = work.places.get(0);
		assertEquals(pressed.getLatitudeE6(), place.latitude);
		assertEquals(pressed.getLongitudeE6(), place.longitude);
		assertEquals(radius, place.accuracy, 0.5);
		assertTrue(work.actions.get(0) instanceof ActionAlarm);
	}

	@Test
	public void withNoPointTheLastFixIsThePlaceAndTheOptionsKeyShowsTheHint() {
		simulateFix(fix(55.75, 37.61, 25));
		UserConfig.getInstance().setLong(UserConfig.COUNT_USER_ADD_POINT, 3L);
		EventActivityGroup editor = add();
		View hint = ((GoogleMapsActivity) child(editor)).findViewById(R.id.hint);
		assertEquals(View.GONE, hint.getVisibility());
		pressKey(editor, KeyEvent.KEYCODE_MENU);
		assertEquals(View.VISIBLE, hint.getVisibility());

		editor.findViewById(R.id.enter_button).performClick();
		idle();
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
		hotspots.places.add(new Place());
		Controller.getInstance().sendInboxMessage(106, hotspots);
		idle();

		EventActivityGroup editor = edit(home.id);
		EditText name = (EditText) ((EventSettingActivity) child(editor)).findViewById(R.id.edit_name_place);
		assertEquals("Home", name.getText().toString());
		name.setText("Home 2");
		editor.findViewById(R.id.enter_button).performClick();
		idle();
		assertEquals("Home 2", stored(home.id).name);
		assertEquals(1, stored(home.id).places.size());

		editor = edit(hotspots.id);
		editor.findViewById(R.id.enter_button).performClick();
		idle();
		assertEquals(1, stored(hotspots.id).places.size());
	}

	/** Taps the event's title row in the list, which opens it on the map, then shows its settings. */
	private static EventActivityGroup edit(int id) {
		ListView list = ((ListViewActivity) child(launch())).getListView();
		for (int position = 0; position < list.getCount(); position++) {
			if (list.getItemIdAtPosition(position) == id) {
				list.performItemClick(list.getChildAt(position), position, id);
				break;
			}
		}
		EventActivityGroup editor = open(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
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
			TextView name = (TextView) actions.getChildAt(i).findViewById(R.id.text_action_mode);
			if (name != null) {
				names.append(name.getText()).append('|');
			}
		}
		return names.toString();
	}

	private static View actionView(EventSettingActivity settings, int index) {
		return actions(settings).getChildAt(2 * index + 1);
	}

	private static void chooseItem(int item) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(dialog.getListView()).performItemClick(item);
		idle();
	}

	@Test
	public void actionsAreAddedFirstChangedKeepingSchedulesAndRemovedButNeverTheLast() {
		EventSettingActivity settings = child(edit(storeEvent("Home", 55.75, 37.61, 100, new ActionAlarm()).id));
		assertEquals("Alarm|", actionNames(settings));
		assertEquals(View.GONE, actionView(settings, 0).findViewById(R.id.action_remove).getVisibility());

		settings.findViewById(R.id.addaction_button).performClick();
		idle();
		chooseItem(Action.TYPE_URL);
		assertEquals("Action added", ShadowToast.getTextOfLatestToast());
		assertEquals("Open URL|Alarm|", actionNames(settings));

		Action url = UserConfig.getInstance().editEvent.actions.get(0);
		actionView(settings, 0).findViewById(R.id.action_combo).performClick();
		idle();
		chooseItem(Action.TYPE_SEND_SMS);
		assertEquals("Send SMS|Alarm|", actionNames(settings));
		assertSame(url.schedules, UserConfig.getInstance().editEvent.actions.get(0).schedules);

		actionView(settings, 1).findViewById(R.id.action_remove).performClick();
		idle();
		assertEquals("Send SMS|", actionNames(settings));
		Controller.getInstance().sendOutboxMessage(113, UserConfig.getInstance().editEvent.actions.get(0));
		idle();
		assertEquals("Send SMS|", actionNames(settings));
	}
}
