/*
 * Switches Wi-Fi and the ringer on or off through the system managers, showing a short toast that
 * names the action, and reads back the current state of each.
 */
package com.zendevia.alarmlocation.application;

import android.content.Context;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.widget.Toast;

import com.zendevia.alarmlocation.R;

public class SystemUtils {
	
	public static void setWifiEnable(Context c, boolean isTrue){
		Toast toast = Toast.makeText(c, 
				isTrue?c.getString(R.string.action_wifi_on_name):c.getString(R.string.action_wifi_off_name), Toast.LENGTH_SHORT);
		final WifiManager wfm = (WifiManager) c.getSystemService(Context.WIFI_SERVICE);
		// The toast is shown and Wi-Fi switched only when the current state differs from the
		// requested one, so asking to enable a radio that is already on does nothing.
		if (wfm != null && (!wfm.isWifiEnabled() && isTrue || wfm.isWifiEnabled() && !isTrue)) {
			toast.show();
			wfm.setWifiEnabled(isTrue);
		}
	}
	
	public static boolean isWifiEnable(Context c){
		final WifiManager wfm = (WifiManager) c.getSystemService(Context.WIFI_SERVICE);
		return wfm.isWifiEnabled();
	}
	
	public static void setAudioEnable(Context c, boolean isTrue){
		Toast toast = Toast.makeText(c, 
				isTrue?c.getString(R.string.action_audio_on_name):c.getString(R.string.action_audio_off_name), Toast.LENGTH_SHORT);
		final AudioManager am = (AudioManager) c.getSystemService(Context.AUDIO_SERVICE);
		// Unlike Wi-Fi, the ringer is set and the toast shown whenever the manager exists, even if
		// the mode already matches; false selects vibrate, not silent.
		if (am != null) {
			toast.show();
			am.setRingerMode(isTrue?AudioManager.RINGER_MODE_NORMAL:AudioManager.RINGER_MODE_VIBRATE);
		}
	}
	
	public static boolean isAudioEnable(Context c){
		final AudioManager am = (AudioManager) c.getSystemService(Context.AUDIO_SERVICE);
		// Any mode other than vibrate, silent included, counts as audio enabled.
		return am.getRingerMode() != AudioManager.RINGER_MODE_VIBRATE;
	}

}
