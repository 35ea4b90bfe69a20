/*
 * Robolectric tests of the main screen, driven through the AL_MainActivityGroup that launch()
 * returns. The screen starts on the list and starts GeotaskerService, and the map it switches to
 * is still chosen after a restart. List rows show events, their actions and schedules, and a row
 * checkbox flips an event's stored run flag. A long press offers Delete only for user events, and
 * the menu starts, stops or deletes every event and exits. rows, texts and items flatten views and
 * dialogs into strings so that each check is a single string comparison.
 */
package com.zendevia.alarmlocation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zendevia.alarmlocation.activity.GoogleMapsActivity;
import com.zendevia.alarmlocation.activity.ListViewActivity;
import com.zendevia.alarmlocation.controller.Controller;
import com.zendevia.alarmlocation.controller.ControllerProtocol;
import com.zendevia.alarmlocation.database.DatabaseFacade;
import com.zendevia.alarmlocation.model.Event;
import com.zendevia.alarmlocation.model.UserSchedule;
import com.zendevia.alarmlocation.model.actions.ActionAlarm;
import com.zendevia.alarmlocation.model.actions.ActionUrl;
import com.zendevia.alarmlocation.otherclass.ListAdapter;
import com.zendevia.alarmlocation.otherclass.ListBoxObject;
import com.zendevia.alarmlocation.otherclass.ViewHolden;
import com.zendevia.alarmlocation.service.GeotaskerService;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;

public class MainScreenTest extends AppTestBase {

	/**
	 * Casts the group's current child, so it throws ClassCastException if the map is showing
	 * rather than the list.
	 */
	private static ListView list(AL_MainActivityGroup main) {
		return ((ListViewActivity) child(main)).getListView();
	}

	/** The text of every row the list shows, in order. */
	static String rows(ListView list) {
		// getChildCount counts only the row views the ListView has laid out, not every adapter
		// item. Each row's text is followed by '|', so rows titled Anna and Alarm give "Anna
		// |Alarm |".
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < list.getChildCount(); i++) {
			text.append(texts(list.getChildAt(i))).append('|');
		}
		return text.toString();
	}

	/**
	 * Walks the tree depth first and appends each non-empty TextView's text plus one space. Empty
	 * texts add nothing, and views that are neither TextView nor ViewGroup give "".
	 */
	private static String texts(View view) {
		if (view instanceof TextView) {
			return ((TextView) view).getText().length() == 0 ? "" : ((TextView) view).getText() + " ";
		}
		StringBuilder text = new StringBuilder();
		if (view instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
				text.append(texts(((android.view.ViewGroup) view).getChildAt(i)));
			}
		}
		return text.toString();
	}

	@Test
	public void startsOnTheListWithTheServiceAndSwitchesToTheMapRememberedAcrossRestarts() {
		// The list is the first child, and the first service the app starts is GeotaskerService.
		AL_MainActivityGroup main = launch();
		assertTrue(child(main) instanceof ListViewActivity);
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(GeotaskerService.class.getName(), service.getComponent().getClassName());

		main.findViewById(R.id.switch_activity_button).performClick();
		idle();
		assertTrue(child(main) instanceof GoogleMapsActivity);

		// After restart, a fresh launch opens straight on the map, so the choice has been stored.
		restart();
		assertTrue(child(launch()) instanceof GoogleMapsActivity);
	}

	@Test
	public void listShowsEventsTheirActionsAndSchedulesAndTheCheckboxTogglesTheEvent() {
		ActionAlarm alarm = new ActionAlarm();
		Event home = storeEvent("Home", 55.75, 37.61, 100, alarm, new ActionUrl());
		storeEvent("Anna", 55.70, 37.60, 100, new ActionAlarm());
		((UserSchedule) alarm.schedules.get(0)).dayOfWeek[6] = false;
		// Clearing dayOfWeek[6] drops Sunday (the array starts on Monday). Sending STORE_EVENT
		// stores the change, and the restart makes the new launch read the list back from the
		// database.
		Controller.getInstance().sendInboxMessage(ControllerProtocol.STORE_EVENT, home);
		restart();
		AL_MainActivityGroup main = launch();
		ListView list = list(main);
		String rows = rows(list);
		// The wifi4free.ru row heads the list even though this test never stored that event. An
		// event title, each of its actions and their schedule days are separate rows.
		assertTrue(rows, rows.startsWith("|wifi4free.ru |Wi-Fi on |"));
		assertTrue(rows, rows.contains("|Anna |Alarm |"));
		assertTrue(rows, rows.contains("|Home |Alarm Mo Tu We Th Fr Sa  |Open URL |"));

		View homeTitle = null;
		for (int i = 0; i < list.getChildCount(); i++) {
			if (texts(list.getChildAt(i)).equals("Home ")) {
				homeTitle = list.getChildAt(i);
			}
		}
		homeTitle.findViewById(R.id.item_checkbox).performClick();
		idle();
		// The click is stored as well as shown: the event read back from the database has run set
		// to false.
		assertFalse(stored(home.id).run);
	}

	@Test
	public void anUnnamedEventHeadingTheListSortsAndARowBindsWithNoAction() {
		// The event with no name is passed first, and getItem(0) must still return it. Sorting a
		// list that contains an unnamed event therefore neither fails nor moves that event down.
		Event unnamed = new Event(), home = new Event();
		home.name = "Home";
		ListAdapter adapter = new ListAdapter(RuntimeEnvironment.getApplication());
		adapter.setEvents(new ArrayList<Event>(Arrays.asList(unnamed, home)));
		assertSame(unnamed, ((ListBoxObject) adapter.getItem(0)).event);

		// Binding a time_table_item row to a null action leaves its name text empty rather than
		// throwing.
		ViewHolden actionRow = new ViewHolden(LayoutInflater.from(RuntimeEnvironment.getApplication())
				.inflate(R.layout.time_table_item, null));
		actionRow.setAction(null);
		assertEquals("", actionRow.nameActionView.getText().toString());
	}

	/**
	 * Returns the first exact match or null. Callers act on the result at once, so a missing row
	 * fails with NullPointerException.
	 */
	private static View row(ListView list, String text) {
		for (int i = 0; i < list.getChildCount(); i++) {
			if (texts(list.getChildAt(i)).equals(text)) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	/** The items of the dialog shown last (a context menu or an item list). */
	private static String items(AlertDialog dialog) {
		// Joins the toString of each adapter item with '|', giving for example "Edit|Delete|".
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < dialog.getListView().getAdapter().getCount(); i++) {
			text.append(dialog.getListView().getAdapter().getItem(i)).append('|');
		}
		return text.toString();
	}

	@Test
	public void longPressOffersDeleteForUserEventsOnly() {
		Event home = storeEvent("Home", 55.75, 37.61, 100, new ActionAlarm());
		ListView list = list(launch());

		// The built-in wifi4free.ru event can only be edited.
		row(list, "wifi4free.ru ").performLongClick();
		idle();
		assertEquals("Edit|", items((AlertDialog) ShadowAlertDialog.getLatestDialog()));
		ShadowAlertDialog.getLatestDialog().dismiss();

		row(list, "Home ").performLongClick();
		idle();
		AlertDialog menu = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("Edit|Delete|", items(menu));
		// Index 1 is Delete, which removes the event from storage and from the list rows.
		shadowOf(menu.getListView()).performItemClick(1);
		idle();
		assertNull(stored(home.id));
		assertFalse(rows(list).contains("Home"));
	}

	@Test
	public void menuStartsStopsAndDeletesAllAndExits() {
		Event home = storeEvent("Home", 55.75, 37.61, 100, new ActionAlarm());
		AL_MainActivityGroup main = launch();
		View menu = main.findViewById(R.id.menu);
		// The menu key shows the screen's own menu view, and back hides it again (GONE).
		pressKey(main, KeyEvent.KEYCODE_MENU);
		assertEquals(View.VISIBLE, menu.getVisibility());
		main.onBackPressed();
		assertEquals(View.GONE, menu.getVisibility());

		// Stop all and start all change the stored run flag of every event, here checked on Home.
		main.findViewById(R.id.menu_stop_all_id).performClick();
		idle();
		assertFalse(stored(home.id).run);
		main.findViewById(R.id.menu_start_all_id).performClick();
		idle();
		assertTrue(stored(home.id).run);

		// Delete all asks for confirmation first, and the positive button confirms it.
		main.findViewById(R.id.menu_delete_all_id).performClick();
		idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertNull(stored(home.id));
		// The single event left is the built-in wifi4free.ru one.
		assertEquals(1, DatabaseFacade.getInstance().findAll().size());

		// Exit also asks first; confirming finishes the group and stops GeotaskerService.
		main.findViewById(R.id.menu_exit_id).performClick();
		idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(main.isFinishing());
		assertEquals(GeotaskerService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
	}
}
