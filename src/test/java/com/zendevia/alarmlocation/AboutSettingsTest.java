/*
 * Robolectric tests for the About and Settings screens, each opened from the main screen's menu.
 * openFromMenu clicks the menu entry, takes the next activity the application started, checks that
 * it names the expected class, and builds that activity from the same intent. One test checks that
 * all eight About texts are filled and that the contact text holds a single link. The other clicks
 * the first three settings rows and reads three config flags, then answers the ringtone picker the
 * way the system would and checks the stored sound URI.
 */
package com.zendevia.alarmlocation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.ListView;
import android.widget.TextView;

import com.zendevia.alarmlocation.activity.AboutActivity;
import com.zendevia.alarmlocation.activity.SettingsActivity;
import com.zendevia.alarmlocation.application.UserConfig;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class AboutSettingsTest extends AppTestBase {

	/** Opens a menu entry of the main screen and builds the activity it starts. */
	private static <T extends Activity> T openFromMenu(int menuItem, Class<T> expected) {
		AL_MainActivityGroup main = launch();
		main.findViewById(menuItem).performClick();
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// The class name is checked before building, so a wrong target fails here with a clear
		// message.
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		T activity = Robolectric.buildActivity(expected, intent).setup().get();
		// Lets the controller threads finish whatever work the new activity started before the
		// test reads it.
		idle();
		return activity;
	}

	@Test
	public void aboutShowsEightFilledTextsWithClickableLinks() {
		AboutActivity about = openFromMenu(R.id.menu_about_id, AboutActivity.class);
		int[] ids = { R.id.first_text, R.id.second_text, R.id.thread_text, R.id.fours_text, R.id.fifth_text,
				R.id.sex_text, R.id.seventh_text, R.id.eighth_text };
		for (int id : ids) {
			String text = ((TextView) about.findViewById(id)).getText().toString();
			// A text of ten characters or fewer, or one still holding a '%' or '&', fails, with
			// the text itself as the failure message.
			assertTrue(text, text.length() > 10 && !text.contains("%") && !text.contains("&"));
		}
		CharSequence contact = ((TextView) about.findViewById(R.id.eighth_text)).getText();
		// Exactly one URLSpan must cover the contact text, so it has to be a Spanned with one
		// link.
		assertEquals(1, ((Spanned) contact).getSpans(0, contact.length(), URLSpan.class).length);
	}

	@Test
	public void settingsChangeTheConfigAndStoreThePickedSound() {
		SettingsActivity settings = openFromMenu(R.id.menu_settings_id, SettingsActivity.class);
		UserConfig config = UserConfig.getInstance();
		ListView list = settings.getListView();
		shadowOf(list).performItemClick(0);
		shadowOf(list).performItemClick(1);
		shadowOf(list).performItemClick(2);
		// After clicks on rows 0, 1 and 2, all three flags must read false.
		assertFalse(config.getBoolean(UserConfig.SHOW_ICON_IN_STATUS_BAR));
		assertFalse(config.getBoolean(UserConfig.ENABLE_GPS));
		assertFalse(config.getBoolean(UserConfig.APP_IS_RUNNING));

		shadowOf(list).performItemClick(3);
		// The fourth row must start the system ringtone picker.
		Intent picker = shadowOf(settings).getNextStartedActivity();
		assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.getAction());
		Uri sound = Uri.parse("content://media/internal/audio/media/7");
		// Feeds back a RESULT_OK carrying EXTRA_RINGTONE_PICKED_URI, as the picker would; the
		// settings screen must store that URI in the config.
		shadowOf(settings).receiveResult(picker, Activity.RESULT_OK,
				new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, sound));
		assertEquals(sound, config.getUri(UserConfig.NOTIFICATION_SOUND_URI));
	}
}
