/*
 * Base for a location-triggered action. It keeps a run flag that start and finish switch, stores
 * that flag in a string map under ACTION_RUN, and builds its own edit row. getView inflates the
 * row, labels it by type and stacks one view per schedule under it. Button clicks go to the
 * Controller singleton as outbox messages. Subclasses extend start, finish, getView and the map
 * methods and call the base versions first, so the run flag and its key stay in place.
 */
package com.zendevia.alarmlocation.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendevia.alarmlocation.R;
import com.zendevia.alarmlocation.application.ViewExtId;
import com.zendevia.alarmlocation.controller.Controller;
import com.zendevia.alarmlocation.controller.ControllerProtocol;
import com.zendevia.alarmlocation.database.KeyValueChildObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class Action extends KeyValueChildObject implements View.OnClickListener, ControllerProtocol, ViewExtId {
    public static final int TYPE_ALARM_ACTION = 0;
    public static final int TYPE_WIFI_ENABLE = 1;
    public static final int TYPE_WIFI_DISABLE = 2;
    public static final int TYPE_AUDIO_ENABLE = 3;
    public static final int TYPE_AUDIO_DISABLE = 4;
    public static final int TYPE_SEND_SMS = 5;
    public static final int TYPE_START_APPLICATION = 6;
    public static final int TYPE_URL = 7;
    /**
     * Holds the eight type codes in the order of their values, 0 to 7, not string names.
     */
    public static final int[] TYPE_NAMES = {TYPE_ALARM_ACTION, TYPE_WIFI_ENABLE, TYPE_WIFI_DISABLE, TYPE_AUDIO_ENABLE,
            TYPE_AUDIO_DISABLE, TYPE_SEND_SMS, TYPE_START_APPLICATION, TYPE_URL};
    /**
     * Schedules that must all report active for the action to start; an empty list places no
     * limit.
     */
    public List<Schedule> schedules = new ArrayList<Schedule>();
    public static final String ACTION_RUN = "A_R";
    /**
     * Set by start and cleared by finish. Event reads it to decide between starting and finishing,
     * and it is saved with the action.
     */
    private boolean run;

    public boolean isRun() {
        return run;
    }

    public void setRun(boolean run) {
        this.run = run;
    }


    public void start(Context context, Event e) {
        run = true;

    }

    /**
     * The run flag is cleared only when the distance is 30 or more; below that the action stays
     * running. Event passes Float.MAX_VALUE when no place gave a distance, and that value always
     * clears the flag.
     */
    public void finish(Context context, Event e, float distanceToPlace) {
        if (distanceToPlace < 30) {

        } else
            run = false;
    }

    public View getView(LayoutInflater inflater, Context context) {
        // Inflated without a parent, so the caller attaches the returned view.
        View view = inflater.inflate(R.layout.action_one_layout, null);
        TextView text = (TextView) view.findViewById(R.id.text_action_mode);
        text.setText(getStringResoursesByTypeForName());

        view.findViewById(R.id.action_combo).setOnClickListener(this);
        view.findViewById(R.id.action_remove).setOnClickListener(this);

        LinearLayout scheduleLayout = (LinearLayout) view.findViewById(R.id.schedule_part);
        for (Schedule sc : schedules) {
            View bufferView = sc.getView(inflater, context);
            // Schedules that return null have no row and are skipped.
            if (bufferView != null)
                scheduleLayout.addView(sc.getView(inflater, context), sParams);
        }
        return view;
    }

    public int getStringResoursesByTypeForName() {
        return getStringResoursesByTypeForName(getType());
    }

    /**
     * Shared by every row added in getView, here and in subclasses: full width, with height
     * wrapped to content.
     */
    protected final static RelativeLayout.LayoutParams sParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

    /**
     * Maps a type code to its name string resource; any code outside 0 to 7 falls through the
     * switch and returns 0.
     */
    public static int getStringResoursesByTypeForName(int type) {

        int id = 0;
        switch (type) {
            case TYPE_ALARM_ACTION:
                id = R.string.action_alarm;
                break;
            case TYPE_AUDIO_DISABLE:
                id = R.string.action_audio_off_name;
                break;
            case TYPE_AUDIO_ENABLE:
                id = R.string.action_audio_on_name;
                break;
            case TYPE_SEND_SMS:
                id = R.string.action_send_sms;
                break;
            case TYPE_START_APPLICATION:
                id = R.string.action_start_application;
                break;
            case TYPE_URL:
                id = R.string.action_url;
                break;
            case TYPE_WIFI_DISABLE:
                id = R.string.action_wifi_off_name;
                break;
            case TYPE_WIFI_ENABLE:
                id = R.string.action_wifi_on_name;
                break;

        }
        return id;
    }

    @Override
    public void onClick(View v) {
        // Both buttons forward this action to the controller, with SHOW_CHOISE_TYPE_ACTION for the
        // combo and REMOVE_ACTION_FROM_EVENT_IN_EDIT for remove.
        switch (v.getId()) {
            case R.id.action_combo:
                Controller.getInstance().sendOutboxMessage(SHOW_CHOISE_TYPE_ACTION, this);
                break;
            case R.id.action_remove:
                Controller.getInstance().sendOutboxMessage(REMOVE_ACTION_FROM_EVENT_IN_EDIT, this);
                break;
        }
    }

    @Override
    public void fromMapValue(Map<String, String> value) {
        // A null map leaves the flag unchanged; a missing key parses as false.
        if (value != null)
            run = Boolean.parseBoolean(value.get(ACTION_RUN));
    }

    @Override
    public Map<String, String> toMapValue() {
        // A fresh mutable map, so subclass overrides can add their own keys to it.
        Map<String, String> actionState = new HashMap<String, String>();
        actionState.put(ACTION_RUN, String.valueOf(run));
        return actionState;
    }
}
