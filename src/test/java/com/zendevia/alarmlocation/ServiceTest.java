/*
 * Tests of GeotaskerService reacting to simulated fixes around one point. Actions come from
 * ClassFactory.createAction with a type number and JSON settings. Entering an event's area starts
 * its actions and stores their run state, and leaving it finishes them. Alarm and SMS
 * confirmations go through DialogActivity. Further tests cover the boot broadcast and the
 * status-bar icon setting.
 */
package com.zendevia.alarmlocation;

import static com.zendevia.alarmlocation.MapTest.fix;
import static com.zendevia.alarmlocation.MapTest.simulateFix;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Vibrator;
import android.telephony.SmsManager;

import com.zendevia.alarmlocation.activity.DialogActivity;
import com.zendevia.alarmlocation.application.UserConfig;
import com.zendevia.alarmlocation.controller.Controller;
import com.zendevia.alarmlocation.controller.ControllerProtocol;
import com.zendevia.alarmlocation.database.ClassFactory;
import com.zendevia.alarmlocation.model.Action;
import com.zendevia.alarmlocation.model.Event;
import com.zendevia.alarmlocation.model.UserSchedule;
import com.zendevia.alarmlocation.service.GeotaskerService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Calendar;

public class ServiceTest extends AppTestBase {
	/**
	 * Every event centres here. Offsets are in degrees of latitude, about 111 km each: 0.0005 is
	 * about 56 m, 0.1 about 11 km and 0.3 about 33 km.
	 */
	private static final double LAT = 55.75, LNG = 37.61;

	/**
	 * Only onCreate is run; idle() then runs whatever the service posted.
	 */
	private static GeotaskerService startService() {
		GeotaskerService service = Robolectric.buildService(GeotaskerService.class).create().get();
		idle();
		return service;
	}

	/**
	 * Takes the next started activity off Robolectric's queue, or gives null if there is none.
	 */
	private static Intent nextActivity() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void alarmStartsInsideAndFinishesFarAwayWithItsRunStateStored() {
		// A type 0 action whose AA_0 text becomes the alarm dialog's message.
		Event home = storeEvent("Home", LAT, LNG, 100, ClassFactory.createAction(0, "{\"AA_0\":\"Wake up\"}"));
		startService();
		// About 56 m north of the centre, inside the 100 m area.
		simulateFix(fix(LAT + 0.0005, LNG, 20));
		Intent alarm = nextActivity();
		assertEquals(DialogActivity.ALARM_ACTION_DIAG, alarm.getAction());
		assertTrue(stored(home.id).actions.get(0).isRun());

		// Building DialogActivity from the same intent shows the alert and starts vibration. The
		// positive button stops both.
		DialogActivity dialog = Robolectric.buildActivity(DialogActivity.class, alarm).setup().get();
		Vibrator vibrator = (Vibrator) dialog.getSystemService(Context.VIBRATOR_SERVICE);
		assertTrue(shadowOf(vibrator).isVibrating());
		AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Home", shadowOf(shown).getTitle().toString());
		assertEquals("Wake up", shadowOf(shown).getMessage().toString());
		shown.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(dialog.isFinishing());
		assertFalse(shadowOf(vibrator).isVibrating());

		// About 33 km away: the action finishes, its stored run flag is cleared and nothing new
		// starts.
		simulateFix(fix(LAT + 0.3, LNG, 20));
		assertFalse(stored(home.id).actions.get(0).isRun());
		assertNull(nextActivity());
	}

	@Test
	public void aStoredRunStateReachesTheListTheServiceGetsEvenBeforeTheListIsLoaded() {
		Event home = storeEvent("Home", LAT, LNG, 100, ClassFactory.createAction(0, null));
		// The restart leaves the database layer with no list loaded.
		restart();
		Action started = stored(home.id).actions.get(0);
		started.start(RuntimeEnvironment.getApplication(), home);
		nextActivity();
		// the database layer has loaded no list since the restart
		Controller.getInstance().sendInboxMessage(ControllerProtocol.STORE_ACTION, started);
		// The started state was stored before the service loaded its list, and the finished state
		// after. The alarm can only start again on the fix below if the service's list took both
		// changes.
		startService();
		Action finished = stored(home.id).actions.get(0);
		finished.finish(RuntimeEnvironment.getApplication(), home, Float.MAX_VALUE);
		Controller.getInstance().sendInboxMessage(ControllerProtocol.STORE_ACTION, finished);
		idle();
		// Sends the fix straight to the outbox instead of going through LocationManager.
		Controller.getInstance().sendOutboxMessage(ControllerProtocol.ON_LOCATION_CHANGE, fix(LAT, LNG, 20));
		idle();
		assertEquals(DialogActivity.ALARM_ACTION_DIAG, nextActivity().getAction());
	}

	@Test
	public void wifiOnAndSoundOffReturnToTheFormerStateWhenLeaving() {
		WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
		// WiFi is off before entering the area. After the two actions have run, leaving must
		// switch it back off.
		wifi.setWifiEnabled(false);
		storeEvent("Office", LAT, LNG, 100, ClassFactory.createAction(1, "{\"AR_0\":\"true\"}"),
				ClassFactory.createAction(4, "{\"AR_0\":\"true\"}"));
		// The ringer is set to normal after the service starts, so normal is the state the service
		// restores on leaving.
		AudioManager audio = (AudioManager) startService().getSystemService(Context.AUDIO_SERVICE);
		audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
		simulateFix(fix(LAT, LNG, 20));
		assertTrue(wifi.isWifiEnabled());
		assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
		simulateFix(fix(LAT + 0.3, LNG, 20));
		assertFalse(wifi.isWifiEnabled());
		assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
	}

	@Test
	public void chosenAppIsStartedAndTheUrlOpened() {
		// A type 6 action with an activity class and package in ASA_1 and ASA_2, and a type 7
		// action with the URL in AU_0.
		storeEvent("Home", LAT, LNG, 100,
				ClassFactory.createAction(6, "{\"ASA_1\":\"" + AL_MainActivityGroup.class.getName()
						+ "\",\"ASA_2\":\"com.zendevia.alarmlocation\"}"),
				ClassFactory.createAction(7, "{\"AU_0\":\"http://example.org\"}"));
		startService();
		simulateFix(fix(LAT, LNG, 20));
		// The URL view intent is started before the app's activity.
		Intent url = nextActivity();
		assertEquals(Intent.ACTION_VIEW, url.getAction());
		assertEquals("http://example.org", url.getDataString());
		assertEquals(AL_MainActivityGroup.class.getName(), nextActivity().getComponent().getClassName());
	}

	@Test
	public void scheduleThatLeavesOutTodayKeepsTheActionFromStarting() {
		Action alarm = ClassFactory.createAction(0, null);
		UserSchedule schedule = (UserSchedule) ClassFactory.createSchedule(0, null);
		// dayOfWeek starts on Monday, Calendar's week on Sunday
		schedule.dayOfWeek[(Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7] = false;
		// Today's day is left out of the schedule. Calendar numbers Sunday 1 to Saturday 7, so (d
		// + 5) % 7 maps Sunday to 6 and Monday to 0.
		alarm.schedules.add(schedule);
		Event home = storeEvent("Home", LAT, LNG, 100, alarm);
		startService();
		simulateFix(fix(LAT, LNG, 20));
		// No alarm is started, and no run state is stored.
		assertNull(nextActivity());
		assertFalse(stored(home.id).actions.get(0).isRun());
	}

	@Test
	public void smsIsSentAtOnceOrAfterTheConfirmation() {
		// ASS_1 "false" sends to ASS_2 at once, while "true" asks first, naming ASS_3 in the
		// question.
		storeEvent("School", LAT, LNG, 100,
				ClassFactory.createAction(5, "{\"ASS_0\":\"I am here\",\"ASS_1\":\"false\",\"ASS_2\":\"+100\",\"ASS_3\":\"Anna\"}"));
		// 0.1 degrees north, about 11 km from School, so reaching Shop also means leaving School.
		storeEvent("Shop", LAT + 0.1, LNG, 100,
				ClassFactory.createAction(5, "{\"ASS_0\":\"Buy milk\",\"ASS_1\":\"true\",\"ASS_2\":\"+200\",\"ASS_3\":\"Bob\"}"));
		startService();
		simulateFix(fix(LAT, LNG, 20));
		assertEquals("+100", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
		assertNull(nextActivity());

		// Cleared so the null check at 584 shows that nothing was sent before the confirmation.
		shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
		simulateFix(fix(LAT + 0.1, LNG, 20));
		Intent confirm = nextActivity();
		assertEquals(DialogActivity.SEND_SMS_ACTION_DIAG, confirm.getAction());
		assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
		// Opening the dialog activity posts a notification that asks with the contact's name.
		Robolectric.buildActivity(DialogActivity.class, confirm).setup();
		NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals("Send SMS to Bob?", shadowOf(notifications).getNotification(DialogActivity.NOTIFICATION_ID)
				.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// Confirming sends the ASS_0 text.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("Buy milk", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());
	}

	@Test
	public void bootStartsTheServiceOnlyWhileTheAppRuns() {
		// The boot broadcast starts nothing while APP_IS_RUNNING is false, and starts
		// GeotaskerService once it is true.
		UserConfig.getInstance().setBoolean(UserConfig.APP_IS_RUNNING, false);
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		idle();
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
		UserConfig.getInstance().setBoolean(UserConfig.APP_IS_RUNNING, true);
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		idle();
		assertEquals(GeotaskerService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void statusBarIconFollowsTheSetting() {
		NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// The running service shows exactly one notification. VALIDATE_ICON_IN_STATUS_BAR makes it
		// re-read the setting and remove the icon.
		startService();
		assertEquals(1, shadowOf(notifications).size());
		UserConfig.getInstance().setBoolean(UserConfig.SHOW_ICON_IN_STATUS_BAR, false);
		Controller.getInstance().sendOutboxMessage(ControllerProtocol.VALIDATE_ICON_IN_STATUS_BAR);
		idle();
		assertEquals(0, shadowOf(notifications).size());
	}
}
