/*
 * Opens the event screen for a stored event id, first clearing any edit state left in the settings
 * object.
 */
package com.zendevia.alarmlocation.application;

import android.content.Context;
import android.content.Intent;

import com.zendevia.alarmlocation.activity.EventActivityGroup;

public class Utils {

	public static void openEvent(long id, UserConfig config, Context context, boolean isShowSettAct) {
		// An id of zero or below, or a null context, is ignored, so nothing is cleared or opened.
		if (id > 0 && context != null){
			config.editEvent = null;
			config.editPlace = null;
			config.editSchedule = null;
			// The intent is built from the application context, but the caller's context starts
			// it.
			Intent intent = new Intent(context.getApplicationContext(), EventActivityGroup.class);
			intent.putExtra(EventActivityGroup.EVENT_ID, id);
			intent.putExtra(EventActivityGroup.IS_SHOW_SETT_ACT, isShowSettAct);
			context.startActivity(intent);
		}
	}

}
