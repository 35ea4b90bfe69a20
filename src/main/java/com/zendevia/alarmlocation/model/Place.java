/*
 * A point with a radius, used for crossing tests. Coordinates are integer microdegrees, accuracy
 * is a radius in meters, and crosses treats two places as circles.
 */
package com.zendevia.alarmlocation.model;

import android.location.Location;

import com.zendevia.alarmlocation.wifi4free.ParseObjectPoint;

public class Place extends BaseDatabaseObject {
    public static final String NAME = "name";
    public static final String TYPE = "type";
    public static final String LATITUDE = "latitude";
    public static final String LONGITUDE = "longitude";
    public static final String ACCURACY = "accuracy";
    public static final String PARENT_ID = "PARENT_ID";
    public static final int TYPE_ADD_USER = 0;
    public static final int TYPE_WIFI = 1;
    public static final int TYPE_WIFI_LOCK = 2;

    public int type;
    public String name;
    public float accuracy = 0f;
    public int longitude;
    public int latitude;
    public Event event;
    public int parentId;

    public Place() {
        type = TYPE_ADD_USER;
        name = "";
        longitude = 0;
        latitude = 0;
        parentId = 0;
    }

    public Place(ParseObjectPoint point) {
        name = "wifi4free";
        // Degrees are scaled by 1E6 and truncated to fit the integer fields. These places get a
        // fixed 75 m radius and are marked locked when pass is "1".
        latitude = (int) (point.lat * 1E6);
        longitude = (int) (point.lng * 1E6);
        accuracy = 75;
        if ("1".equals(point.pass)) {
            type = TYPE_WIFI_LOCK;
        } else
            type = TYPE_WIFI;
    }


    public boolean crosses(Place p) {
        if (p == null)
            return false;
        // The circles overlap when the distance between centers is under the sum of the radii; for
        // example, radii of 75 and 20 cross within 95 m.
        if (distanceTo(p) < accuracy + p.accuracy) {
            return true;
        } else
            return false;
    }

    public float distanceTo(Place p) {
        float[] distance = new float[1];
        // Converts back to degrees; the result is in meters.
        Location.distanceBetween(latitude / 1E6, longitude / 1E6, p.latitude / 1E6, p.longitude / 1E6, distance);
        return distance[0];
    }


}
