/*
 * Wi-Fi action identical to ActionWifiEnable except its type and a false isActionEnable.
 */
package com.zendevia.alarmlocation.model.actions;

public class ActionWifiDisable extends ActionWifiEnable {
	@Override
	public int getType() {
		return TYPE_WIFI_DISABLE;
	}
	
	@Override
	protected boolean isActionEnable() {
		return false;
	}
}
