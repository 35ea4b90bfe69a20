/*
 * Base for conditions that gate an action. Event starts an action only when isActive returns true
 * for every schedule, and getView may return null to show no row.
 */
package com.zendevia.alarmlocation.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.zendevia.alarmlocation.database.KeyValueChildObject;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public abstract class Schedule extends KeyValueChildObject {
    public static final int TYPE_USER_SCHEDULE = 0;
    public String textForList;

    public abstract View getView(LayoutInflater inflater, Context context);

    abstract public boolean isActive(Date date);

    @Override
    public void fromMapValue(Map<String, String> value) {
        //Nothing
    }

    @Override
    public Map<String, String> toMapValue() {
        // There are no keys of its own; the map is a mutable HashMap that subclasses can fill.
        Map<String, String> stringStringHashMap = new HashMap<String, String>();


        return stringStringHashMap;
    }
}
