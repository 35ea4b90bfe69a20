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

/**
 * Maps the integer type codes stored in the action and schedule tables back to model classes;
 * codes must stay in step with each class's getType().
 */
public class ClassFactory {

	public static Action createAction(int type, String dataValue) {
		Action retAction;
		switch (type) {
		case 0:
			retAction = new ActionAlarm();
			break;
		case 1:
			retAction = new ActionWifiEnable();
			break;
		case 2:
			retAction = new ActionWifiDisable();
			break;
		case 3:
			retAction = new ActionAudioEnable();
			break;
		case 4:
			retAction = new ActionAudioDisable();
			break;
		case 5:
			retAction = new ActionSendSms();
			break;
		case 6:
			retAction = new ActionStartApplication();
			break;
		case 7:
			retAction = new ActionUrl();
			break;

		default:
			// Unknown codes yield null, and callers in DbUtil dereference the result, so an
			// unmapped code stored in the database fails on load.
			return null;
		}
		// Null or empty data leaves the new object with its default field values.
		retAction.fromBaseStringValue(dataValue);
		return retAction;
	}

	public static Schedule createSchedule(int type, String dataValue) {
		Schedule retSchedule;
		switch (type) {
		case 0:
			retSchedule = new UserSchedule();
			break;

		// Only type 0 is known for schedules; anything else yields null.
		default:
			return null;
		}
		retSchedule.fromBaseStringValue(dataValue);
		return retSchedule;
	}
}
