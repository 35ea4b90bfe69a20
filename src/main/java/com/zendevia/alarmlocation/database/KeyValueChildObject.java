/*
 * Base for records stored as a type code, a parent id, and a flat string map encoded as a JSON
 * object. Subclasses supply the type and the conversions to and from the map, and the final
 * methods wrap those with JSON encoding and decoding.
 */
package com.zendevia.alarmlocation.database;

import android.util.Log;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zendevia.alarmlocation.model.BaseDatabaseObject;

import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public abstract class KeyValueChildObject extends BaseDatabaseObject {

	public static final String TYPE = "type";
	public static final String PARENT_ID = "parent_id";
	public static final String VALUE = "value";

	/**
	 * -1 marks an object not yet linked to a parent; DatabaseFacade.store overwrites it before
	 * writing.
	 */
	public int parentId = -1;

	public abstract int getType();

	public abstract Map<String, String> toMapValue();

	public final String toBaseStringValue() {
		try {
			JsonObject retJsonObject = new JsonObject();
			Map<String, String> mapValue = toMapValue();
			Set<String> keys = mapValue.keySet();
			for (String key : keys) {
				retJsonObject.addProperty(key, mapValue.get(key));
			}
			// Every value is added as a JSON string, so the map round-trips as strings. If any
			// step throws, the empty string below is returned instead.
			return retJsonObject.toString();
		} catch (Exception e) {
			Log.e("Error", "toBaseStringValue()", e);
		}
		return "";
	}

	public abstract void fromMapValue(Map<String, String> data);

	public final void fromBaseStringValue(String data) {
		// Null or empty input returns at once, leaving the object's current fields unchanged.
		if (data == null || "".equals(data))
		{
			return;
		}
		Map<String, String> mapValue = new HashMap<String, String>();
		try {
			JsonParser jsonParser = new JsonParser();
			JsonElement jsonElement = jsonParser.parse(data);
			JsonObject jsonObject = jsonElement.getAsJsonObject();
			Set<Entry<String, JsonElement>> entrySet = jsonObject.entrySet();
			for (Entry<String, JsonElement> entry : entrySet) {
				// getAsString needs a primitive value, so a nested object or array throws; the
				// catch then returns early and fromMapValue is never called.
				mapValue.put(entry.getKey(), entry.getValue().getAsString());
			}
		} catch (Exception e) {
			Log.e("Error", "fromBaseStringValue(String value)", e);
			return;
		}
		fromMapValue(mapValue);
	}
}
