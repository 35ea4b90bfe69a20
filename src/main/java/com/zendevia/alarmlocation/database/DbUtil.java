/*
 * Converts between model objects and database rows for the four tables. Each cursorTo method reads
 * columns by name into a fresh object. Each toValues method builds ContentValues and includes _id
 * only when the id is nonzero, so new rows get ids from SQLite. For actions and schedules, the
 * value column is handed to JSON serialization and to ClassFactory.
 */
package com.zendevia.alarmlocation.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import com.zendevia.alarmlocation.model.Action;
import com.zendevia.alarmlocation.model.Event;
import com.zendevia.alarmlocation.model.Place;
import com.zendevia.alarmlocation.model.Schedule;

public class DbUtil {
	public static Place cursorToPlace(Cursor cursor) {
		Place retPlace = new Place();
		retPlace.id = cursor.getInt(cursor.getColumnIndex(BaseColumns._ID));
		retPlace.parentId = cursor.getInt(cursor
				.getColumnIndex(Place.PARENT_ID));
		retPlace.name = cursor.getString(cursor.getColumnIndex(Place.NAME));
		retPlace.accuracy = cursor.getFloat(cursor
				.getColumnIndex(Place.ACCURACY));
		// Coordinates are read and written as ints, to match the INTEGER columns that onCreate
		// declares.
		retPlace.longitude = cursor.getInt(cursor
				.getColumnIndex(Place.LONGITUDE));
		retPlace.latitude = cursor.getInt(cursor
				.getColumnIndex(Place.LATITUDE));
		retPlace.type = cursor.getInt(cursor.getColumnIndex(Place.TYPE));
		return retPlace;
	}

	public static ContentValues placeToValues(Place place) {
		ContentValues values = new ContentValues();
		values.put(Place.PARENT_ID, place.parentId);
		values.put(Place.NAME, place.name);
		values.put(Place.ACCURACY, place.accuracy);
		values.put(Place.LONGITUDE, place.longitude);
		values.put(Place.LATITUDE, place.latitude);
		values.put(Place.TYPE, place.type);
		if (place.id != 0) {
			values.put(BaseColumns._ID, place.id);
		}
		return values;
	}

	public static Event cursorToEvent(Cursor cursor) {
		Event retEvent = new Event();
		retEvent.id = cursor.getInt(cursor.getColumnIndex(BaseColumns._ID));
		retEvent.name = cursor.getString(cursor.getColumnIndex(Event.NAME));
		// Flags are stored as integers, and any nonzero value reads back as true.
		retEvent.run = (cursor.getInt(cursor.getColumnIndex(Event.RUNNING)) != 0);
		retEvent.type = cursor.getInt(cursor.getColumnIndex(Event.TYPE));
		retEvent.generalSchedule = (cursor.getInt(cursor
				.getColumnIndex(Event.GENERAL_SCHEDULE)) != 0);
		return retEvent;
	}

	public static ContentValues eventToValues(Event event) {
		ContentValues values = new ContentValues();
		values.put(Event.NAME, event.name);
		values.put(Event.RUNNING, event.run);
		values.put(Event.TYPE, event.type);
		values.put(Event.GENERAL_SCHEDULE, event.generalSchedule);
		if (event.id != 0) {
			values.put(BaseColumns._ID, event.id);
		}
		return values;
	}

	public static Action cursorToAction(Cursor cursor) {
		// The type code and value are read first because they pick the subclass and fill its
		// fields; the ids are set afterwards on the built object.
		int type = cursor.getInt(cursor.getColumnIndex(KeyValueChildObject.TYPE));
		String value = cursor.getString(cursor.getColumnIndex(KeyValueChildObject.VALUE));
		// The result is used without a check, which assumes the stored type code is one
		// ClassFactory maps.
		Action retAction = ClassFactory.createAction(type, value);
		retAction.parentId = cursor.getInt(cursor
				.getColumnIndex(KeyValueChildObject.PARENT_ID));
		retAction.id = cursor.getInt(cursor.getColumnIndex(BaseColumns._ID));
		return retAction;
	}

	public static ContentValues actionToValues(Action action) {
		ContentValues values = new ContentValues();
		values.put(KeyValueChildObject.PARENT_ID, action.parentId);
		// This code is the key ClassFactory switches on when the row is read back, so it must
		// match a case there.
		values.put(KeyValueChildObject.TYPE, action.getType());
		values.put(KeyValueChildObject.VALUE, action.toBaseStringValue());
		if (action.id != 0) {
			values.put(BaseColumns._ID, action.id);
		}
		return values;
	}
	
	public static Schedule cursorToSchedule(Cursor cursor) {
		int type = cursor.getInt(cursor.getColumnIndex(KeyValueChildObject.TYPE));
		String value = cursor.getString(cursor.getColumnIndex(KeyValueChildObject.VALUE));
		// The same rule applies as for actions: only codes known to ClassFactory.createSchedule
		// give an object here.
		Schedule retSchedule = ClassFactory.createSchedule(type, value);
		retSchedule.parentId = cursor.getInt(cursor
				.getColumnIndex(KeyValueChildObject.PARENT_ID));
		retSchedule.id = cursor.getInt(cursor.getColumnIndex(BaseColumns._ID));
		return retSchedule;
	}
	
	public static ContentValues scheduleToValues(Schedule schedule) {
		ContentValues values = new ContentValues();
		values.put(KeyValueChildObject.PARENT_ID, schedule.parentId);
		values.put(KeyValueChildObject.TYPE, schedule.getType());
		values.put(KeyValueChildObject.VALUE, schedule.toBaseStringValue());
		if (schedule.id != 0) {
			values.put(BaseColumns._ID, schedule.id);
		}
		return values;
	}
}
