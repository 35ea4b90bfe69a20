/*
 * Stores events in SQLite together with their places, actions and schedules, and maps rows back
 * into model objects. One helper is shared through initInstance and getInstance, so initInstance
 * must run first to supply the context. Reads load the event rows, then each event's places and
 * actions by parent_id, then each action's schedules. Writes go top-down, assigning parent ids as
 * they go, and afterwards delete child rows whose ids were not just written. Action and schedule
 * rows keep only a type code and a JSON text value, which DbUtil and ClassFactory convert.
 */
package com.zendevia.alarmlocation.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import com.zendevia.alarmlocation.model.Action;
import com.zendevia.alarmlocation.model.Event;
import com.zendevia.alarmlocation.model.Place;
import com.zendevia.alarmlocation.model.Schedule;

import java.util.ArrayList;
import java.util.List;

public class DatabaseFacade extends SQLiteOpenHelper {

	/**
	 * Raising this number makes onUpgrade run on existing installs, and onUpgrade drops every
	 * table, so all stored rows are lost.
	 */
	public static final int DATABASE_VERSION = 19;
	public static final String DATABASE_NAME = "alarmlocation.db";

	public static final String EVENT_TABLE_NAME = "event";
	public static final String PLACE_TABLE_NAME = "place";
	public static final String ACTION_TABLE_NAME = "action";
	public static final String SCHEDULE_TABLE_NAME = "schedule";

	/**
	 * Volatile is what makes the double-checked locking in getInstance publish a fully built
	 * instance to other threads.
	 */
	private static volatile DatabaseFacade sInstance;
	/**
	 * Set only by initInstance; calling getInstance before it passes a null context to the helper
	 * constructor.
	 */
	private static Context sContext;

	public static final synchronized void initInstance(Context context) {
		sContext = context;
		getInstance();
	}

	public static final DatabaseFacade getInstance() {
		// The first check skips locking once the instance exists, and the second stops two threads
		// that both saw null from each building a helper.
		if (null == sInstance) {
			synchronized (DatabaseFacade.class) {
				if (null == sInstance) {
					sInstance = new DatabaseFacade(sContext);
				}
			}
		}
		return sInstance;
	}

	/**
	 * Closes the helper and clears the reference; the next getInstance() builds a new helper from
	 * the last context passed in.
	 */
	public static final void kill() {
		if (sInstance != null) {
			sInstance.close();
		}
		sInstance = null;
	}

	private DatabaseFacade(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		String createCommand;
		// No foreign keys are declared; the links between tables exist only through parent_id
		// values kept in step by the delete and store methods. Latitude and longitude are INTEGER
		// columns, while accuracy is REAL.
		createCommand = "CREATE TABLE " + EVENT_TABLE_NAME
				+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT," + Event.NAME
				+ " TEXT," + Event.TYPE + " INTEGER,"
				+ Event.GENERAL_SCHEDULE + " INTEGER," + Event.RUNNING
				+ " INTEGER);";
		db.execSQL(createCommand);
		createCommand = "CREATE TABLE " + PLACE_TABLE_NAME
				+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ Place.PARENT_ID + " INTEGER,"
				+ Place.NAME + " TEXT," + Place.TYPE + " INTEGER,"
				+ Place.ACCURACY + " REAL," + Place.LATITUDE
				+ " INTEGER," + Place.LONGITUDE + " INTEGER);";
		db.execSQL(createCommand);
		// The action and schedule tables share the same shape, so KeyValueChildObject's column
		// names serve both.
		createCommand = "CREATE TABLE " + ACTION_TABLE_NAME
				+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT," + KeyValueChildObject.PARENT_ID
				+ " INTEGER," + KeyValueChildObject.TYPE + " INTEGER," + KeyValueChildObject.VALUE + " TEXT);";
		db.execSQL(createCommand);
		createCommand = "CREATE TABLE " + SCHEDULE_TABLE_NAME
				+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT," + KeyValueChildObject.PARENT_ID
				+ " INTEGER," + KeyValueChildObject.TYPE + " INTEGER," + KeyValueChildObject.VALUE + " TEXT);";
		db.execSQL(createCommand);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Every upgrade, whatever the old and new versions are, discards all data and rebuilds an
		// empty schema.
		db.execSQL("DROP TABLE IF EXISTS " + EVENT_TABLE_NAME);
		db.execSQL("DROP TABLE IF EXISTS " + PLACE_TABLE_NAME);
		db.execSQL("DROP TABLE IF EXISTS " + ACTION_TABLE_NAME);
		db.execSQL("DROP TABLE IF EXISTS " + SCHEDULE_TABLE_NAME);
		onCreate(db);
	}

	public List<Event> findAll() {
		List<Event> retEvents = new ArrayList<Event>();
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.query(EVENT_TABLE_NAME, null,
				null, null, null, null, null);
		if (cursor.moveToFirst()) {
			do {
				retEvents.add(DbUtil.cursorToEvent(cursor));
			} while (cursor.moveToNext());
		}
		// The event cursor is closed before the child queries run; each event then costs two more
		// queries, plus one for each of its actions.
		cursor.close();
		for (Event event : retEvents) {
			loadPlacesToEventFromDb(event, db);
			loadActionsToEventFromDb(event, db);
			for (Action action : event.actions) {
				loadSchedulesToActionFromDb(action, db);
			}
		}
		return retEvents;
	}

	public Event findById(long id) {
		Event retEvent = null;
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.query(EVENT_TABLE_NAME, null,
				BaseColumns._ID + "=" + id, null, null, null, null);
		if (cursor.moveToFirst()) {
			retEvent = DbUtil.cursorToEvent(cursor);
		}
		cursor.close();
		// These loaders accept a null event, but the schedule loop needs the explicit guard
		// because it reads retEvent.actions directly.
		loadPlacesToEventFromDb(retEvent, db);
		loadActionsToEventFromDb(retEvent, db);
		if (retEvent != null) {
			for (Action action : retEvent.actions) {
				loadSchedulesToActionFromDb(action, db);
			}
		}
		return retEvent;
	}

	/**
	 * The schedule delete must come before the action delete, because its subquery finds schedules
	 * through the action rows of this event.
	 */
	public void deleteById(long id) {
		SQLiteDatabase db = getWritableDatabase();
		db.delete(PLACE_TABLE_NAME, Place.PARENT_ID + "=" + id, null);
		db.delete(SCHEDULE_TABLE_NAME, KeyValueChildObject.PARENT_ID + " IN (SELECT " + BaseColumns._ID + 
				" FROM " + ACTION_TABLE_NAME + " WHERE " + KeyValueChildObject.PARENT_ID + "=" + id + ")", null);
		db.delete(ACTION_TABLE_NAME, KeyValueChildObject.PARENT_ID + "=" + id, null);
		db.delete(EVENT_TABLE_NAME, BaseColumns._ID + "=" + id, null);
	}

	/**
	 * With lazy set, only the event row is written. savePlace decides whether the place list is
	 * synced at all. The same object is returned with its ids filled in.
	 */
	public Event store(Event event, boolean lazy, boolean savePlace) {
		SQLiteDatabase db = getWritableDatabase();
		// An id of 0 inserts a new row and adopts the rowid SQLite assigns, which is -1 if the
		// insert fails; the long result is narrowed to int.
		event.id = (int) updateOrInsertObject(db,
				EVENT_TABLE_NAME, Event.NAME, DbUtil
						.eventToValues(event), event.id);
		if (lazy) {
			return event;
		}
		if (savePlace) {
			StringBuffer updatedPlacesIds = new StringBuffer();
			for (Place place : event.places) {
				place.parentId = event.id;
				place.id = (int) updateOrInsertObject(db,
						PLACE_TABLE_NAME, Place.NAME, DbUtil
								.placeToValues(place), place.id);
				updatedPlacesIds.append(place.id);
				updatedPlacesIds.append(',');
			}
			String where = updatedPlacesIds.toString();
			// For kept ids 4 and 7 the buffer holds "4,7,", and trimming the trailing comma gives
			// " AND _id NOT IN (4,7)". With no places, where stays empty and the delete removes
			// every place of the event.
			if (updatedPlacesIds.length() > 0) {
				where = " AND " + BaseColumns._ID + " NOT IN (" + where
						.substring(0, updatedPlacesIds.length() - 1) + ")";
			}

			db.delete(PLACE_TABLE_NAME,
					Place.PARENT_ID + "=" + event.id + where, null);
		}
		StringBuffer updatedActionsIds = new StringBuffer();
		for (Action action : event.actions) {
			action.parentId = event.id;
			action.id = (int) updateOrInsertObject(db,
					ACTION_TABLE_NAME, KeyValueChildObject.TYPE, DbUtil
							.actionToValues(action), action.id);
			updatedActionsIds.append(action.id);
			updatedActionsIds.append(',');
			StringBuffer updatedSchedulesIds = new StringBuffer();
			for (Schedule schedule : action.schedules) {
				schedule.parentId = action.id;
				// The returned id goes only into the keep-list that protects this row from the
				// delete below.
				int scheduleId = (int) updateOrInsertObject(db, SCHEDULE_TABLE_NAME, KeyValueChildObject.TYPE,
						DbUtil.scheduleToValues(schedule), schedule.id);
				updatedSchedulesIds.append(scheduleId);
				updatedSchedulesIds.append(',');
			}
			String where = updatedSchedulesIds.toString();
			if (updatedSchedulesIds.length() > 0) {
				where = " AND " + BaseColumns._ID + " NOT IN ("
						+ where
						.substring(0, updatedSchedulesIds.length() - 1) + ")";
			}
			// Removes this action's schedule rows that were not written in the loop above, so the
			// table ends up mirroring action.schedules.
			db.delete(SCHEDULE_TABLE_NAME, KeyValueChildObject.PARENT_ID + "=" + action.id + where, null);
		}
		String where = updatedActionsIds.toString();
		if (updatedActionsIds.length() > 0) {
			where = " AND " + BaseColumns._ID + " NOT IN (" + where
					.substring(0, updatedActionsIds.length() - 1) + ")";
		}
		// Removes action rows of this event that are missing from event.actions, using the same
		// keep-list pattern as places.
		db.delete(ACTION_TABLE_NAME, KeyValueChildObject.PARENT_ID + "=" + event.id + where, null);
		return event;
	}

	public void stopAll() {
		ContentValues values = new ContentValues();
		// Updates every event row with no filter; ContentValues stores the boolean as an integer
		// that cursorToEvent turns back into a flag.
		values.put(Event.RUNNING, false);
		SQLiteDatabase db = getWritableDatabase();
		db.update(EVENT_TABLE_NAME, values, null, null);
	}

	public void startAll() {
		ContentValues values = new ContentValues();
		values.put(Event.RUNNING, true);
		SQLiteDatabase db = getWritableDatabase();
		db.update(EVENT_TABLE_NAME, values, null, null);
	}

	public void deleteAll() {
		SQLiteDatabase db = getWritableDatabase();
		// Clears all four tables, children included, because the tables have no cascading links.
		db.delete(EVENT_TABLE_NAME, null, null);
		db.delete(PLACE_TABLE_NAME, null, null);
		db.delete(ACTION_TABLE_NAME, null, null);
		db.delete(SCHEDULE_TABLE_NAME, null, null);
	}

	public void deleteByType(int type) {
		SQLiteDatabase db = getWritableDatabase();
		String where = " IN (SELECT " + BaseColumns._ID + " FROM "
				+ EVENT_TABLE_NAME + " WHERE " + Event.TYPE + "=" + type
				+ ")";
		// Schedules go first, through a join from action to event type, because once the actions
		// or events are removed the join can no longer find them.
		db
				.delete(
						SCHEDULE_TABLE_NAME, 
						"parent_id in (select " + ACTION_TABLE_NAME + "._id from " + ACTION_TABLE_NAME + 
						" join " + EVENT_TABLE_NAME + " on " + ACTION_TABLE_NAME + "." + KeyValueChildObject.PARENT_ID + " = " + EVENT_TABLE_NAME + "._id where " + 
						EVENT_TABLE_NAME + "." + Event.TYPE + " = " + type + ")",
						null);
		db.delete(PLACE_TABLE_NAME, Place.PARENT_ID + where, null);
		db.delete(ACTION_TABLE_NAME, KeyValueChildObject.PARENT_ID + where, null);
		// The event rows go last because the subquery in where reads their type column to find the
		// places and actions to remove.
		db.delete(EVENT_TABLE_NAME, Event.TYPE + "=" + type, null);
	}

	/**
	 * Writes only the action row itself; its schedules are not touched.
	 */
	public void storeAction(Action action) {
		SQLiteDatabase db = getWritableDatabase();
		updateOrInsertObject(db,
				ACTION_TABLE_NAME, KeyValueChildObject.TYPE, DbUtil
						.actionToValues(action), action.id);
	}

	/**
	 * An id of 0 marks an unsaved object. Any other id is updated in place and returned unchanged,
	 * even if no row matched it. The column name is passed as SQLite's null-column hack, which
	 * lets an insert go through with empty values.
	 */
	private long updateOrInsertObject(SQLiteDatabase db, String tableName,
			String nullColumnsHack, ContentValues values, long objectId) {
		long ret;
		if (objectId == 0) {
			ret = db.insert(tableName, nullColumnsHack, values);
		} else {
			db.update(tableName, values, BaseColumns._ID + "=" + objectId,
					null);
			ret = objectId;
		}
		return ret;
	}

	private void loadPlacesToEventFromDb(Event event, SQLiteDatabase db) {
		if (event != null) {
			Cursor cursor = db.query(PLACE_TABLE_NAME, null, Place.PARENT_ID
					+ "=" + event.id, null, null, null, null);
			if (cursor.moveToFirst()) {
				do {
					Place place = DbUtil.cursorToPlace(cursor);
					place.event = event;
					event.places.add(place);
				} while (cursor.moveToNext());
			}
			cursor.close();
		}
	}

	private void loadActionsToEventFromDb(Event event, SQLiteDatabase db) {
		if (event != null) {
			Cursor cursor = db.query(ACTION_TABLE_NAME, null, KeyValueChildObject.PARENT_ID
					+ "=" + event.id, null, null, null, null);
			// Starting from a copy of the current list keeps any actions already on the event and
			// appends the database rows after them. The new list then replaces the reference.
			List<Action> actions = new ArrayList<Action>(event.actions);
			if (cursor.moveToFirst()) {
				do {
					Action action = DbUtil.cursorToAction(cursor);
					actions.add(action);
				} while (cursor.moveToNext());
			}
			cursor.close();
			event.actions = actions;
		}
	}
	
	private void loadSchedulesToActionFromDb(Action action, SQLiteDatabase db) {
		if (action != null) {
			Cursor cursor = db.query(SCHEDULE_TABLE_NAME, null, KeyValueChildObject.PARENT_ID + "=" + action.id, null, null, null, null);
			// Unlike actions, the schedule list is rebuilt from scratch, so any schedules already
			// on the action are replaced.
			List<Schedule> schedules = new ArrayList<Schedule>();
			if (cursor.moveToFirst()) {
				do {
					schedules.add(DbUtil.cursorToSchedule(cursor));
				} while (cursor.moveToNext());
			}
			cursor.close();
			action.schedules = schedules;
		}
	}
}
