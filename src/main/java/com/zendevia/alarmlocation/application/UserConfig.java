/*
 * Keeps user settings in one private SharedPreferences file and returns a per-key default from a
 * static table when a key has never been written. A lazily built singleton holds the preferences.
 * initInstance must run first, because it stores the context that getInstance uses to build the
 * instance. kill drops the instance, and the next getInstance rebuilds it from the stored context.
 * It also remembers which main activity class is current, but persists only whether that class is
 * the list one. The event, place and schedule being edited are held as plain public fields.
 */
package com.zendevia.alarmlocation.application;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.provider.Settings;

import com.zendevia.alarmlocation.AL_MainActivityGroup;
import com.zendevia.alarmlocation.model.Event;
import com.zendevia.alarmlocation.model.Place;
import com.zendevia.alarmlocation.model.Schedule;

import java.util.HashMap;
import java.util.Map;

public class UserConfig {
	
	public static final String APP_IS_RUNNING = "APP_IS_RUNNING";
	public static final String WIFI_4_FREE_IS_FIRST_START = "WIFI_4_FREE_IS_FIRST_START"; 
	public static final String CURRENT_VIEW_MAP_IS_SAT = "CURRENT_VIEW_MAP";
	public static final String SHOW_ICON_IN_STATUS_BAR = "SHOW_ICON_IN_STATUS_BAR";
	public static final String ENABLE_GPS = "ENABLE_GPS";
	public static final String COUNT_USER_ADD_POINT = "COUNT_USER_ADD_POINT";
	public static final String ID_WIFI4FREE_EVENT = "ID_WIFI4FREE_EVENT";
	public static final String COUNT_UPDATE_POINT_WIFI_4_FREE = "COUNT_UPDATE_POINT_WIFI_4_FREE";
	public static final String TIME_UPDATE_WIFI_4_FREE = "TIME_UPDATE_WIFI_4_FREE";
	public static final String NOTIFICATION_SOUND_URI = "NOTIFICATION_SOUND_URI";
	public static final String CURRENT_ACTIVITY = "CURRENT_ACTIVITY";
	public static final String SETTINGS_NAME = UserConfig.class.getSimpleName();
	
	/**
	 * Typed getters cast these defaults, so a key must be read with the getter that matches its
	 * default's type. Long defaults use long literals because an int would fail the cast. A key
	 * with no entry here unboxes null in getBoolean or getLong and throws a NullPointerException.
	 */
	private static final Map<String, Object> mDefaultValueMap = new HashMap<String, Object>();
	static {
		mDefaultValueMap.put(APP_IS_RUNNING, true);
		mDefaultValueMap.put(CURRENT_VIEW_MAP_IS_SAT, false);
		mDefaultValueMap.put(WIFI_4_FREE_IS_FIRST_START, true);
		mDefaultValueMap.put(SHOW_ICON_IN_STATUS_BAR, true);
		mDefaultValueMap.put(ENABLE_GPS, true);
		mDefaultValueMap.put(COUNT_USER_ADD_POINT, 0l);
		mDefaultValueMap.put(ID_WIFI4FREE_EVENT, -1l);
		mDefaultValueMap.put(COUNT_UPDATE_POINT_WIFI_4_FREE, 0l);
		mDefaultValueMap.put(TIME_UPDATE_WIFI_4_FREE, 0l);
		mDefaultValueMap.put(NOTIFICATION_SOUND_URI, Settings.System.DEFAULT_ALARM_ALERT_URI.toString());
	}
	
	private static volatile UserConfig sInstance = null;
	private SharedPreferences mSettings;
	
	private static Context sContext = null;

	private Class<? extends Activity> mCurrentActivity;

	public static final synchronized void initInstance(final Context c){
		sContext = c;
		getInstance();
	}
	
	public static final UserConfig getInstance(){
		// Double-checked locking on the volatile field builds a single instance even when threads
		// race. Before initInstance, sContext is null and the constructor throws.
		if (sInstance == null){
			synchronized (UserConfig.class) {
				if (sInstance == null){
					sInstance = new UserConfig(sContext);
				}
			}
		}
		return sInstance;
	}

	public static final void kill() {
		// Only the instance is cleared and sContext stays. A later getInstance rereads
		// mCurrentActivity from preferences and starts with empty edit fields.
		sInstance = null;
	}
	
	public Context getContext(){
		return sContext;
	}
	
	public Class<? extends Activity> getCurrentActivity() {
		return mCurrentActivity;
	}

	public void setCurrentActivity(Class<? extends Activity> currentActivity) {
		SharedPreferences.Editor spe = mSettings.edit();
		// Stores true only for the list class. Any other class is saved as false, which the
		// constructor reads back as the maps class.
		spe.putBoolean(CURRENT_ACTIVITY, AL_MainActivityGroup.CLASS_LIST.equals(currentActivity));
		spe.commit();
		this.mCurrentActivity = currentActivity;
	}

	private UserConfig(Context context) {
		mSettings = context.getSharedPreferences(SETTINGS_NAME, Context.MODE_PRIVATE);
		// The flag has no entry in the defaults table, so true is given here and a first start
		// opens the list.
		if (mSettings.getBoolean(CURRENT_ACTIVITY, true)) mCurrentActivity = AL_MainActivityGroup.CLASS_LIST;
		else mCurrentActivity = AL_MainActivityGroup.CLASS_GOOGLE_MAPS;  
	}

	public Boolean getBoolean(final String key){
		return mSettings.getBoolean(key, (Boolean) mDefaultValueMap.get(key));
	}
	
	public void setBoolean(final String key, final Boolean value){
		// A null value is ignored rather than removing the key, so the stored value or the default
		// stays in effect.
		if (value != null){
			SharedPreferences.Editor spe = mSettings.edit();
			spe.putBoolean(key, value);
			spe.commit();
		}
	}
	
	public Long getLong(final String key) {
		return mSettings.getLong(key, (Long) mDefaultValueMap.get(key));
	}
	
	public void setLong(final String key, final Long value){
		if (value != null){
			SharedPreferences.Editor spe = mSettings.edit();
			spe.putLong(key, value);
			spe.commit();
		}
	}
	
	public Uri getUri(final String key){
		// The default string is the system's default alarm sound, parsed back into a Uri like any
		// stored value.
		return Uri.parse(mSettings.getString(key, (String)mDefaultValueMap.get(key)));
	}
	
	public void setUri(final String key, final Uri value){
		if (value != null){
			SharedPreferences.Editor spe = mSettings.edit();
			spe.putString(key, value.toString());
			spe.commit();
		}
	}
	
	//Edit current properties
	public Event editEvent = null;
	/**
	 * These edit fields are held in memory only, never written to preferences, and Utils.openEvent
	 * clears them.
	 */
	public Place editPlace = null;
	public Schedule editSchedule = null;

}
