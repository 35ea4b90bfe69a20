/*
 * Flattens events into list rows. Events are first sorted with wifi-type events ahead of all
 * others, then by name. Each event becomes a title row (a wifi row for the wifi type), one row per
 * action, then a footer row. Every row carries its owning event, that event's run flag and its
 * header position. getView chooses a layout by row type, binds it through ViewHolden and disables
 * rows of events that are not running. getHeaderTaskPosition lets BounceListView map a touched row
 * to its event's header.
 */
package com.zendevia.alarmlocation.otherclass;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zendevia.alarmlocation.R;
import com.zendevia.alarmlocation.model.Action;
import com.zendevia.alarmlocation.model.Event;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ListAdapter extends BaseAdapter implements Comparator<Event> {

	/**
	 * Row types double as view-type indices; they run from 0 to 3, below the count of 4 that
	 * getViewTypeCount returns.
	 */
	public static final int TYPE_TITLE = 0;
	public static final int TYPE_WIFI_4_FREE = 3;
	public static final int TYPE_FOOTER = 1;

	public static final int TYPE_ACTION_ITEM = 2;
	public static final int TYPE_HEADER_OR_FOOTER = 4;

	private List<ListBoxObject> mObjectList = new ArrayList<ListBoxObject>();
	private LayoutInflater mLayoutInflater;

	public ListAdapter(Context context) {
		mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setEvents(List<Event> list) {
		if (list == null) {
			list = new ArrayList<Event>();
		}
		// Sorts the caller's list in place, and compare may also replace null names in it.
		this.sort(this, list);

		List<ListBoxObject> newObjectList = new ArrayList<ListBoxObject>();
		Event event;

		int taskSize = list.size();
		int position = 0;
		int headerPosition;
		// headerPosition ends up as the header row's index plus one. For example, an event with
		// two actions takes rows 0 to 3 with headerPosition 1, and a following event with no
		// actions has its header at row 4 with headerPosition 5.
		for (int i = 0; i < taskSize; i++) {
			event = list.get(i);
			boolean run = event.run;
			position++;
			headerPosition = position;
			if (event.type == Event.WIFI_FOR_FREE_TYPE) {
				newObjectList.add(new ListBoxObject(event, TYPE_WIFI_4_FREE, run, event, headerPosition));
			} else {
				newObjectList.add(new ListBoxObject(event, TYPE_TITLE, run, event, headerPosition));
			}

			List<Action> actions = event.actions;
			// Each event's action list must be non-null, or the loop throws.
			for (Action action : actions) {
				newObjectList.add(new ListBoxObject(action, TYPE_ACTION_ITEM, run, event, headerPosition));
				position++;
			}

			// Footer rows carry an empty string as their payload.
			newObjectList.add(new ListBoxObject("", TYPE_FOOTER, run, event, headerPosition));
			position++;
		}
		mObjectList = newObjectList;
		notifyDataSetChanged();
	}

	public void sort(Comparator<? super Event> comparator, List<Event> list) {
		Collections.sort(list, comparator);
	}

	@Override
	public int getCount() {
		return mObjectList.size();
	}

	@Override
	public long getItemId(int position) {
		// The id comes from the owning event, so all rows of one event report the same id.
		return mObjectList.get(position).event.id;
	}

	public int getHeaderTaskPosition(int position) {
		// Positions below 1 or above the row count come back unchanged. Otherwise the header
		// position of the row just before is returned, so in the example above
		// getHeaderTaskPosition(3) reads row 2 and returns 1.
		if (position > mObjectList.size() || position < 1) {
			return position;
		}
		return mObjectList.get(position - 1).headerPosition;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getView(int, android.view.View,
	 * android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolden viewHolder = null;
		ListBoxObject listBoxObject = mObjectList.get(position);
		int type = getItemViewType(position);

		switch (type) {
		case TYPE_TITLE:
		case TYPE_WIFI_4_FREE:
			if (convertView == null) {
				// Title and wifi rows share this branch but inflate different layouts; because
				// they are separate view types, a recycled view always matches its row's layout.
				convertView = mLayoutInflater.inflate((type == TYPE_TITLE) ? R.layout.list_item : R.layout.list_item_wifi4free, null);
				viewHolder = new ViewHolden(convertView);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolden) convertView.getTag();
			}
			break;
		case TYPE_FOOTER:
			if (convertView == null) {
				convertView = mLayoutInflater.inflate(R.layout.footer_item, null);
				viewHolder = new ViewHolden(convertView);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolden) convertView.getTag();
			}
			break;
		case TYPE_ACTION_ITEM:
			if (convertView == null) {
				convertView = mLayoutInflater.inflate(R.layout.time_table_item, null);
				viewHolder = new ViewHolden(convertView);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolden) convertView.getTag();
			}
			// Only action rows bind an action; every row type binds its event below.
			viewHolder.setAction((Action) listBoxObject.object);
			break;
		}
		viewHolder.setEvent(listBoxObject.event);
		// Rows of an event whose run flag was false when setEvents ran are shown disabled.
		convertView.setEnabled(listBoxObject.active);
		return convertView;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
	 */
	@Override
	public int compare(Event lhs, Event rhs) {
		// A null name on either side is replaced with an empty string, which modifies the event
		// itself.
		if (lhs.name == null) {
			lhs.name = "";
		}
		if (rhs.name == null) {
			rhs.name = "";
		}
		// A wifi-type event ranks before any other type. Within the same group, names are compared
		// with case-sensitive String.compareTo, so "Zoo" sorts before "alarm".
		if (lhs.type == Event.WIFI_FOR_FREE_TYPE && rhs.type != Event.WIFI_FOR_FREE_TYPE) {
			return -1;
		} else if (rhs.type == Event.WIFI_FOR_FREE_TYPE && lhs.type != Event.WIFI_FOR_FREE_TYPE) {
			return 1;
		} else {
			return lhs.name.compareTo(rhs.name);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getItem(int)
	 */
	@Override
	public Object getItem(int position) {
		return mObjectList.get(position);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.BaseAdapter#getItemViewType(int)
	 */
	@Override
	public int getItemViewType(int position) {
		return mObjectList.get(position).type;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.BaseAdapter#getViewTypeCount()
	 */
	@Override
	public int getViewTypeCount() {
		// This count is 4 and the row types are 0 to 3, so every row type is a valid view-type
		// index.
		return TYPE_HEADER_OR_FOOTER;
	}

}
