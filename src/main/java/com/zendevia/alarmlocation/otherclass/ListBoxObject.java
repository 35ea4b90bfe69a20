/*
 * One flattened row as ListAdapter builds it: the payload (the event, an action, or an empty
 * string for a footer), the row type, the enabled flag, the owning event and its header position.
 */
package com.zendevia.alarmlocation.otherclass;

import com.zendevia.alarmlocation.model.Event;

public class ListBoxObject {
	public ListBoxObject(Object object, int type, boolean active, Event event, int headerPosition) {
		super();
		this.headerPosition = headerPosition;
		this.object = object;
		this.event = event;
		this.type = type;
		this.active = active;
	}

	/**
	 * The owning event's header row index plus one; it is the same for every row of that event.
	 */
	public int headerPosition;
	public Object object;

	public Event event;
	public int type;
	public boolean active;
}
