/*
 * Caches one row's widgets, found by id, and fills them from an event and optionally an action. A
 * lookup gives null when the inflated layout has no view with that id. setEvent skips binding
 * unless both the name view and the checkbox exist. setAction needs the action-name and schedule
 * views to exist.
 */
package com.zendevia.alarmlocation.otherclass;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zendevia.alarmlocation.R;
import com.zendevia.alarmlocation.model.Action;
import com.zendevia.alarmlocation.model.Event;
import com.zendevia.alarmlocation.model.Schedule;

import java.util.List;

public class ViewHolden {
	private Event mEvent;
	private Action mAction;

	public CheckBox runCheckBox;
	public TextView nameView;
	public TextView scheduleView;
	public TextView nameActionView;

	public ViewHolden(View convertView) {
		nameView = (TextView) convertView.findViewById(R.id.item_name);
		runCheckBox = (CheckBox) convertView.findViewById(R.id.item_checkbox);
		scheduleView = (TextView) convertView.findViewById(R.id.time_schedule);
		nameActionView = (TextView) convertView.findViewById(R.id.action_name);
	}

	public void setEvent(Event event) {
		this.mEvent = event;
		if ((nameView != null) && (runCheckBox != null)) {
			if (mEvent == null) {
				nameView.setText(null);
				runCheckBox.setChecked(false);
				// The checkbox tag holds the event id, or 0 when there is no event.
				runCheckBox.setTag(Integer.valueOf(0));
			} else {
				nameView.setText(mEvent.name);
				runCheckBox.setChecked(mEvent.run);
				runCheckBox.setTag(Integer.valueOf(mEvent.id));
			}
		}
	}

	public Event getEvent() {
		return mEvent;
	}

	public void setAction(Action action) {
		mAction = action;

		if (mAction == null) {
			nameActionView.setText(null);
		} else {
			nameActionView.setText(mAction.getStringResoursesByTypeForName());
		}

		// Requires a non-null schedule list when there is an action.
		List<Schedule> schedules = mAction == null ? null : mAction.schedules;
		if (schedules != null && !schedules.isEmpty()) {
			// Only the first schedule's text is shown.
			scheduleView.setText(schedules.get(0).textForList);
		}
	}

	public Action getAction() {
		return mAction;
	}
}
