/*
 * Serves event and action reads and writes for the controller, keeping the events list in memory
 * so later requests avoid reloading it. handleMessage dispatches on msg.what. Each write goes to
 * DatabaseFacade first, and then the cached list is patched or reloaded. mEvents is the shared
 * state: it loads lazily from findAll on first use, and REFRESH_CACHE discards it.
 */
package com.zendevia.alarmlocation.model.layer;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.zendevia.alarmlocation.controller.Controller;
import com.zendevia.alarmlocation.controller.ControllerProtocol;
import com.zendevia.alarmlocation.database.DatabaseFacade;
import com.zendevia.alarmlocation.model.Action;
import com.zendevia.alarmlocation.model.Event;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles database requests on the controller's handler and keeps a cached event list, sending the
 * current list back as TAKE_EVENTS after each change.
 */
public class QueryProcessorToTheDatabase implements Handler.Callback, ControllerProtocol {

	/**
	 * Null means not yet loaded; volatile lets the double-checked load publish the list to other
	 * threads.
	 */
	private volatile List<Event> mEvents = null;
	private Controller mController;
	private DatabaseFacade mDataBaseFacade;
	
	public QueryProcessorToTheDatabase(Controller controller, Context context) {
		mController = controller;
		mDataBaseFacade = DatabaseFacade.getInstance();
	}
	
	/**
	 * Only a caller that still sees null under the class lock queries findAll; later calls return
	 * the cached list.
	 */
	private List<Event> getEventsOrFindAllIfNull() {
		if (mEvents == null) {
			synchronized (QueryProcessorToTheDatabase.class) {
				if (mEvents == null) {
					mEvents = mDataBaseFacade.findAll(); 
				}
			}
		}
		return mEvents;
	}

	private void setEvents(List<Event> events) {
		mEvents = events;
	}

	@Override
	public boolean handleMessage(Message msg) {
		int what = msg.what;
		boolean handled = true;
		
		switch (what) {
		
		// request the events list
		case GET_EVENTS:
		{
			mController.sendOutboxMessage(TAKE_EVENTS, 0, 0, getEventsOrFindAllIfNull());
		}
			break;
			
		// request a single event by id
		case GET_EVENT_TO_EDIT:
		{
			// The id arrives boxed in msg.obj; if no row matches, no reply is sent.
			int id = (Integer)msg.obj;
			Event event = mDataBaseFacade.findById(id);
			if(event != null) {
				mController.sendOutboxMessage(TAKE_EVENT_TO_EDIT, event);
			}
		}
			break;

		// store an event
		case STORE_EVENT:
		{
			Event event = (Event) msg.obj;
			storeEvent(event, false, true);
		}
			break;
			
		// toggle the run flag of an event
		case CHANGE_RUN_STATE_EVENT:
		{
			int id = (Integer)msg.obj;
			// The toggled flag is set on the cached object. storeEvent then saves it with lazy set
			// and replaces it in a copy, so the list this loop iterates is not modified.
			List<Event> events = getEventsOrFindAllIfNull();
			for (Event event : events) {
				if(event.id == id) {
					event.run = !event.run;
					storeEvent(event, true, true);
				}
			}
		}
			break;
			
		// delete an event by id
		case DELETE_EVENT:
		{
			int id = (Integer)msg.obj;
			mDataBaseFacade.deleteById(id);
			List<Event> events = getEventsOrFindAllIfNull();
			// The break leaves the loop right after the removal, before the for-each iterator sees
			// the changed list. If the id is not cached, the row is still deleted but no list is
			// sent.
			for (Event event : events) {
				if(event.id == id) {
					events.remove(event);
					setEvents(events);
					mController.sendOutboxMessage(TAKE_EVENTS, getEventsOrFindAllIfNull());
					break;
				}
			}
		}
			break;

		// delete events by type
		case DELETE_ALL_BY_TYPE:
		{
			mDataBaseFacade.deleteByType(msg.arg1);
			// The whole list is reloaded after the delete, since the removed events are not picked
			// out of the cache by type.
			setEvents(mDataBaseFacade.findAll());
			mController.sendOutboxMessage(TAKE_EVENTS, getEventsOrFindAllIfNull());
		}
			break;

		// start all events
		case START_ALL:
		{
			mDataBaseFacade.startAll();
			// The copy holds the same Event objects, so setting run here also updates the entries
			// already cached, matching the database after startAll.
			List<Event> events = new ArrayList<Event>(getEventsOrFindAllIfNull());
			for (Event event : events) {
				event.run = true;
			}
			setEvents(events);
			mController.sendOutboxMessage(TAKE_EVENTS, getEventsOrFindAllIfNull());
		}
			break;

		// stop all events
		case STOP_ALL:
		{
			mDataBaseFacade.stopAll();
			List<Event> events = new ArrayList<Event>(getEventsOrFindAllIfNull());
			for (Event event : events) {
				event.run = false;
			}
			setEvents(events);
			mController.sendOutboxMessage(TAKE_EVENTS, getEventsOrFindAllIfNull());
		}
			break;

		// drop the cached list and reload it
		case REFRESH_CACHE:
		{
			mEvents = null;
			mController.sendOutboxMessage(TAKE_EVENTS, 0, 0, getEventsOrFindAllIfNull());
		}
			break;

		// store an action
		case STORE_ACTION:
		{
			Action action = (Action) msg.obj;
			
			mDataBaseFacade.storeAction(action);
			List<Event> events = getEventsOrFindAllIfNull();
			for (Event event : events) {
				// The stored action replaces its equal in a copy, which then becomes event.actions.
				List<Action> tempListAc = new ArrayList<Action>(event.actions);
				for (int i = 0; i < tempListAc.size(); i++) {
					if(action.equals(tempListAc.get(i))) {
						tempListAc.remove(i);
						tempListAc.add(i, action);
					}
				}
				event.actions = tempListAc;
			}
			mEvents = events;
			mController.sendOutboxMessage(TAKE_EVENTS, getEventsOrFindAllIfNull());
		}
			break;
			
		// update an event without saving its places
		case STORE_EVENT_NOT_STORE_POINT:
		{
			Event event = (Event) msg.obj;
			storeEvent(event, false, false);
		}
			break;
			
		default:
			handled = false;
			break;
		}
		return handled;
	}
	
	/**
	 * Replaces the event in place or appends it. indexOf uses Event equality, and the event
	 * returned by the facade takes the old slot. Example: cache [A, B, C] and an event equal to B
	 * gives [A, B', C]; an event equal to none gives [A, B, C, E']. A null event changes nothing
	 * and sends nothing.
	 */
	private void storeEvent(Event event, boolean lazy, boolean callend){
			List<Event> tempList = new ArrayList<Event>(getEventsOrFindAllIfNull());
			if(event != null) {
				int index = tempList.indexOf(event);
				if(index != -1) {
					tempList.remove(index);
				}
				event = mDataBaseFacade.store(event, lazy, callend);
				if(index != -1) {
					tempList.add(index, event);
				} else {
					tempList.add(event);
				}
				setEvents(tempList); 
				mController.sendOutboxMessage(TAKE_EVENTS, getEventsOrFindAllIfNull());
			}
	}
	
}
