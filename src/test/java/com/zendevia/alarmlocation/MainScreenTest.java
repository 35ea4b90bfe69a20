package com.zendevia.alarmlocation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zendevia.alarmlocation.activity.GoogleMapsActivity;
import com.zendevia.alarmlocation.activity.ListViewActivity;
import com.zendevia.alarmlocation.application.GeotaskerApplication;
import com.zendevia.alarmlocation.controller.Controller;
import com.zendevia.alarmlocation.model.Event;
import com.zendevia.alarmlocation.model.UserSchedule;
import com.zendevia.alarmlocation.model.actions.ActionAlarm;
import com.zendevia.alarmlocation.model.actions.ActionUrl;
import com.zendevia.alarmlocation.service.GeotaskerService;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class MainScreenTest extends AppTestBase {

	private static ListView list(AL_MainActivityGroup main) {
		return ((ListViewActivity) child(main)).getListView();
	}

	/** The text of every row the list shows, in order. */
	private static String rows(ListView list) {
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < list.getChildCount(); i++) {
			text.append(texts(list.getChildAt(i))).append('|');
		}
		return text.toString();
	}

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
		AL_MainActivityGroup main = launch();
		assertTrue(child(main) instanceof ListViewActivity);
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(GeotaskerService.class.getName(), service.getComponent().getClassName());

		main.findViewById(R.id.switch_activity_button).performClick();
		idle();
		assertTrue(child(main) instanceof GoogleMapsActivity);

		restart();
		assertTrue(child(launch()) instanceof GoogleMapsActivity);
	}

	@Test
	public void listShowsEventsTheirActionsAndSchedulesAndTheCheckboxTogglesTheEvent() {
		ActionAlarm alarm = new ActionAlarm();
		Event home = storeEvent("Home", 55.75, 37.61, 100, alarm, new ActionUrl());
		storeEvent("Anna", 55.70, 37.60, 100, new ActionAlarm());
		((UserSchedule) alarm.schedules.get(0)).dayOfWeek[6] = false;
		Controller.getInstance().sendInboxMessage(106, home);
		restart();
		AL_MainActivityGroup main = launch();
		ListView list = list(main);
		String rows = rows(list);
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
		assertFalse(stored(home.id).run);
	}
}
