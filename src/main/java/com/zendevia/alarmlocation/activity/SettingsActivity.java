/*
 * Shows the app's settings screen from a preferences XML resource, with three checkboxes set from
 * UserConfig and written back to it when the user changes them. Changing the status-bar icon
 * setting also posts VALIDATE_ICON_IN_STATUS_BAR on the Controller outbox so listeners can update
 * the icon. The notification entry opens the system ringtone picker, and the picked URI is stored
 * in UserConfig when the picker returns.
 */
package com.zendevia.alarmlocation.activity;

import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import com.zendevia.alarmlocation.R;
import com.zendevia.alarmlocation.application.UserConfig;
import com.zendevia.alarmlocation.controller.Controller;
import com.zendevia.alarmlocation.controller.ControllerProtocol;

/**
 * Activity настроек.
 *
 */
public class SettingsActivity extends PreferenceActivity implements Preference.OnPreferenceChangeListener, ControllerProtocol, Preference.OnPreferenceClickListener {
	// Ключи preferences
	public static final String SHOW_ICON_KEY = "show_icon_key";
	public static final String ENABLE_GPS_KEY = "enable_gps_key";
	public static final String NOTIFICATION_KEY = "notification_key";
	public static final String START_APP_ON_LOAD_SYSTEM = "start_app_in_load_system";
	
	// Конфиг приложения
	private UserConfig mUserConfig;
	// Контроллер
	private Controller mController;
	
	// Настройки на экране
	private CheckBoxPreference mUsedGpsPreference;
	private CheckBoxPreference mShowIconPreference;
	private CheckBoxPreference mStartAppInLoadSystem;
	private Preference mNotificationPreference;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
		
		// Получаем конфиг
		mUserConfig = UserConfig.getInstance();
		// Получаем контроллер
		mController = Controller.getInstance();
		
		// Each checkbox is set from UserConfig, not from stored preference values, so the screen
		// shows what the config holds.
		mShowIconPreference = (CheckBoxPreference)findPreference(SHOW_ICON_KEY);
		mShowIconPreference.setChecked(mUserConfig.getBoolean(UserConfig.SHOW_ICON_IN_STATUS_BAR));
		mShowIconPreference.setOnPreferenceChangeListener(this);
		
		mUsedGpsPreference = (CheckBoxPreference)findPreference(ENABLE_GPS_KEY);
		mUsedGpsPreference.setChecked(mUserConfig.getBoolean(UserConfig.ENABLE_GPS));
		mUsedGpsPreference.setOnPreferenceChangeListener(this);
		
		mStartAppInLoadSystem = (CheckBoxPreference)findPreference(START_APP_ON_LOAD_SYSTEM);
		// This checkbox reads and writes the APP_IS_RUNNING config flag.
		mStartAppInLoadSystem.setChecked(mUserConfig.getBoolean(UserConfig.APP_IS_RUNNING));
		mStartAppInLoadSystem.setOnPreferenceChangeListener(this);
		
		mNotificationPreference = findPreference(NOTIFICATION_KEY);
		mNotificationPreference.setOnPreferenceClickListener(this);
	}

	/**
	 * Returning true accepts the change so the checkbox updates; an unknown key returns false,
	 * which rejects it. The cast holds because CheckBoxPreference reports its new value as a
	 * Boolean.
	 */
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		boolean handle = false;
		if (SHOW_ICON_KEY.equals(preference.getKey())) {
			mUserConfig.setBoolean(UserConfig.SHOW_ICON_IN_STATUS_BAR, (Boolean) newValue);
			mController.sendOutboxMessage(VALIDATE_ICON_IN_STATUS_BAR);
			handle = true;
		} else if (ENABLE_GPS_KEY.equals(preference.getKey())) {
			mUserConfig.setBoolean(UserConfig.ENABLE_GPS, (Boolean) newValue);
			handle = true;
		} else if (START_APP_ON_LOAD_SYSTEM.equals(preference.getKey())) {
			mUserConfig.setBoolean(UserConfig.APP_IS_RUNNING, (Boolean) newValue);
			handle = true;
		}
			
		return handle;
	}

	public boolean onPreferenceClick(Preference preference) {
		Intent intentPickNotificationRingtone = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
		// Passing the stored URI lets the picker preselect the sound chosen earlier.
		intentPickNotificationRingtone.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, mUserConfig.getUri(UserConfig.NOTIFICATION_SOUND_URI));
		intentPickNotificationRingtone.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true);
		intentPickNotificationRingtone.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, false);
		intentPickNotificationRingtone.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
		// The system's current notification sound is used as the picker's default entry, falling
		// back to the generic default URI when none is set.
		Uri currentUri = RingtoneManager.getActualDefaultRingtoneUri(this,RingtoneManager.TYPE_NOTIFICATION);
		if(currentUri == null){
			currentUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		}
		intentPickNotificationRingtone.putExtra(RingtoneManager.EXTRA_RINGTONE_DEFAULT_URI, currentUri);
		// Request code 1 must match the check in onActivityResult.
		startActivityForResult(intentPickNotificationRingtone, 1);
		return true;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled pickers and other requests leave the stored URI unchanged and go to the base
		// class.
		if(requestCode == 1 && resultCode == RESULT_OK){
			mUserConfig.setUri(UserConfig.NOTIFICATION_SOUND_URI, (Uri)data.getExtras().get(RingtoneManager.EXTRA_RINGTONE_PICKED_URI));
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
}
