/*
 * Reuses the audio action with its target state set to off.
 */
package com.zendevia.alarmlocation.model.actions;

public class ActionAudioDisable extends ActionAudioEnable {

	@Override
	public int getType() {
		return TYPE_AUDIO_DISABLE;
	}
	
	@Override
	protected boolean isActionEnable() {
		return false;
	}
}
