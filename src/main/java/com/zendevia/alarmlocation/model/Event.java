/*
 * Decides, for each new position fix, whether any of the event's places was reached, and starts or
 * finishes its actions to match. process tests each place against the current fix and against the
 * straight path from the previous fix. It then walks the actions, starting those whose schedules
 * all allow the date and finishing running ones once no place is crossed. Each changed action is
 * sent to the Controller inbox with STORE_ACTION, and the whole pass holds the event's lock.
 */
package com.zendevia.alarmlocation.model;

import android.content.Context;

import com.zendevia.alarmlocation.controller.Controller;
import com.zendevia.alarmlocation.controller.ControllerProtocol;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Event extends BaseDatabaseObject implements ControllerProtocol {
    public static final int USER_ADD_TYPE = 0;
    public static final int WIFI_FOR_FREE_TYPE = 1;
    public static final String NAME = "name";
    public static final String TYPE = "type";
    public static final String RUNNING = "running";
    public static final String GENERAL_SCHEDULE = "general_schedule";
    public String name;
    public List<Place> places;
    public boolean run = true;
    public List<Action> actions;
    public int type = USER_ADD_TYPE;


    public Event() {
        places = new ArrayList<Place>();
        actions = new ArrayList<Action>();
    }

    public boolean generalSchedule = true;

    /**
     * place is the current fix and p is the previous one, which may be null; a null date does
     * nothing.
     */
    public void process(Context context, Place place, Place p, Date date) {
        if (date == null) {
            return;
        }
        synchronized (this) {
            boolean isCrossed = false;
            float nearestDistance = Float.MAX_VALUE;
            for (Place pl : places) {
                if (pl.crosses(place)) {
                    isCrossed = true;
                    break;
                }
                if (p != null) {
                    // The path test runs only when the two fixes are under 10 km apart.
                    if (p.distanceTo(place) < 10000) {

                        double a1 = p.latitude;
                        double a2 = place.latitude;
                        double a = pl.latitude;

                        double b1 = p.longitude;
                        double b2 = place.longitude;
                        double b = pl.longitude;
                        // foot of the perpendicular from the place onto the line through the previous and current positions
                        double x = ((a2 - a1) * (b2 - b1) * (b - b1) + (b2 - b1) * (b2 - b1) * a1 + (a2 - a1) * (a2 - a1) * a) / ((b2 - b1) * (b2 - b1) + (a2 - a1) * (a2 - a1));
                        double y = ((a2 - a1) * (b2 - b1) * (a - a1) + (a2 - a1) * (a2 - a1) * b1 + (b2 - b1) * (b2 - b1) * b) / ((b2 - b1) * (b2 - b1) + (a2 - a1) * (a2 - a1));
                        Place px = new Place();
                        px.latitude = (int) x;
                        px.longitude = (int) y;

                        // 20 m is added to the distance from the place to the foot; length is the
                        // larger of the two fix accuracies.
                        float shortWay = px.distanceTo(pl) + 20;
                        float length = p.accuracy > place.accuracy ? p.accuracy : place.accuracy;
                        float s1 = p.distanceTo(px);
                        float s2 = place.distanceTo(px);
                        float s = p.distanceTo(place);
                        // The path counts only when the foot lies between the two fixes, shown by
                        // s1 + s2 staying within 30 m of s. Example: fix accuracies 50 and 40 with
                        // a place accuracy of 100 give a limit of 150, so a shortWay of 140
                        // crosses.
                        if ((shortWay < pl.accuracy + length) && (Math.abs(s - s1 - s2) < 30))
                            isCrossed = true;
                        if (shortWay > pl.accuracy + length) {
                            // The gap left outside the combined radii; the smallest one over all
                            // places is passed to finish.
                            float distance = shortWay - length - pl.accuracy;
                            if (nearestDistance > distance)
                                nearestDistance = distance;
                        }

                    }
                }

            }

            for (Action a : actions) {
                // Running actions are finished only when nothing is crossed; a stopped event or a
                // missing crossing leaves the other actions untouched.
                if (a.isRun() || !isCrossed || !run) {
                    if (a.isRun() && !isCrossed) {
                        a.finish(context, this, nearestDistance);
                        Controller.getInstance().sendInboxMessage(STORE_ACTION, a);
                    }
                    continue;
                }
                boolean isAllTrue = true;
                for (Schedule sc : a.schedules) {
                    if (!sc.isActive(date)) {
                        isAllTrue = false;
                        break;
                    }
                }
                if (isAllTrue) {
                    a.start(context, this);
                    Controller.getInstance().sendInboxMessage(STORE_ACTION, a);
                }
            }
        }

    }
}
