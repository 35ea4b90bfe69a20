package com.zendevia.alarmlocation.model.actions;

/**
 * Same as ActionWifiEnable but sets the target state to off.
 */
public class ActionWifiDisable extends ActionWifiEnable {
	@Override
	public int getType() {
		return 2;
	}
	
	@Override
	protected boolean isActionEnable() {
		return false;
	}
}
