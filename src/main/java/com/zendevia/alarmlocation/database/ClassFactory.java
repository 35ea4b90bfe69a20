/*
 * Rebuilds a concrete Action or Schedule from a stored type code and its serialized text. Each
 * method switches on the code to pick the subclass, then has the new instance fill its own fields
 * through fromBaseStringValue.
 */
package com.zendevia.alarmlocation.database;

import com.zendevia.alarmlocation.model.Action;
import com.zendevia.alarmlocation.model.Schedule;
import com.zendevia.alarmlocation.model.UserSchedule;
import com.zendevia.alarmlocation.model.actions.ActionAlarm;
import com.zendevia.alarmlocation.model.actions.ActionAudioDisable;
import com.zendevia.alarmlocation.model.actions.ActionAudioEnable;
import com.zendevia.alarmlocation.model.actions.ActionSendSms;
import com.zendevia.alarmlocation.model.actions.ActionStartApplication;
import com.zendevia.alarmlocation.model.actions.ActionUrl;
import com.zendevia.alarmlocation.model.actions.ActionWifiDisable;
import com.zendevia.alarmlocation.model.actions.ActionWifiEnable;

public class ClassFactory {

	public static Action createAction(int type, String dataValue) {
		Action retAction;
		switch (type) {
		case Action.TYPE_ALARM_ACTION:
			retAction = new ActionAlarm();
			break;
		case Action.TYPE_WIFI_ENABLE:
			retAction = new ActionWifiEnable();
			break;
		case Action.TYPE_WIFI_DISABLE:
			retAction = new ActionWifiDisable();
			break;
		case Action.TYPE_AUDIO_ENABLE:
			retAction = new ActionAudioEnable();
			break;
		case Action.TYPE_AUDIO_DISABLE:
			retAction = new ActionAudioDisable();
			break;
		case Action.TYPE_SEND_SMS:
			retAction = new ActionSendSms();
			break;
		case Action.TYPE_START_APPLICATION:
			retAction = new ActionStartApplication();
			break;
		case Action.TYPE_URL:
			retAction = new ActionUrl();
			break;

		// An unrecognised code returns null before any parsing, so callers get null and must be
		// ready for it.
		default:
			return null;
		}
		// Parsing runs after construction so each subclass decodes its own fields; a null or empty
		// string leaves the new object's defaults unchanged.
		retAction.fromBaseStringValue(dataValue);
		return retAction;
	}

	public static Schedule createSchedule(int type, String dataValue) {
		Schedule retSchedule;
		switch (type) {
		// UserSchedule is the only schedule subclass this factory can build; any other code falls
		// to the null branch.
		case Schedule.TYPE_USER_SCHEDULE:
			retSchedule = new UserSchedule();
			break;

		default:
			return null;
		}
		retSchedule.fromBaseStringValue(dataValue);
		return retSchedule;
	}
}
