/*
 * Reversible action for device audio: setEnable and isEnable forward to SystemUtils, and
 * isActionEnable returns true here and false in ActionAudioDisable.
 */
package com.zendevia.alarmlocation.model.actions;

import android.content.Context;

import com.zendevia.alarmlocation.application.SystemUtils;
import com.zendevia.alarmlocation.model.ActionReversibly;

public class ActionAudioEnable extends ActionReversibly {


	@Override
	public int getType() {
		return TYPE_AUDIO_ENABLE;
	}

	@Override
	protected void setEnable(Context context, boolean value) {
		SystemUtils.setAudioEnable(context, value);
	}

	@Override
	protected boolean isEnable(Context context) {
		return SystemUtils.isAudioEnable(context);
	}

	@Override
	protected boolean isActionEnable() {
		return true;
	}

}
