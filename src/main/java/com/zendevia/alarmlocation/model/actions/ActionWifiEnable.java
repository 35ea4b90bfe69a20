/*
 * Supplies the reversible action base with Wi-Fi hooks: setEnable and isEnable switch and read
 * Wi-Fi through SystemUtils, while isActionEnable returns true and getType reports the enable
 * type.
 */
package com.zendevia.alarmlocation.model.actions;

import android.content.Context;

import com.zendevia.alarmlocation.application.SystemUtils;
import com.zendevia.alarmlocation.model.ActionReversibly;

public class ActionWifiEnable extends ActionReversibly{
	@Override
	public int getType() {
		return TYPE_WIFI_ENABLE;
	}
	
	@Override
	protected void setEnable(Context context, boolean isEnable) {
		SystemUtils.setWifiEnable(context, isEnable);
	}
	
	@Override
	protected boolean isEnable(Context context) {
		return SystemUtils.isWifiEnable(context);
	}
	
	@Override
	protected boolean isActionEnable() {
		return true;
	}
}
