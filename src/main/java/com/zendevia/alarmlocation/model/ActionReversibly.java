/*
 * Action that switches a two-state setting and can put it back. start remembers the current state
 * through isEnable and applies isActionEnable, and finish restores the remembered state when
 * reversibly is set. Subclasses supply the three abstract methods. getView adds a check row for
 * reversibly, and both flags are saved in the string map next to the base run flag.
 */
package com.zendevia.alarmlocation.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendevia.alarmlocation.R;

import java.util.Map;

public abstract class ActionReversibly extends Action implements CompoundButton.OnCheckedChangeListener {

    public boolean reversibly = false;
    /**
     * The state seen just before start applied the action; it is saved so a restore still works
     * after a reload.
     */
    public boolean lastBeEnable = false;
    protected CheckBox mCheckBox;
    public final static String ACTION_REVERSIBLY_REVERSIBLY = "AR_0";
    public final static String ACTION_REVERSIBLY_LAST_BE_ENABLE = "AR_1";

    abstract protected boolean isEnable(Context context);

    abstract protected void setEnable(Context context, boolean value);

    abstract protected boolean isActionEnable();

    @Override
    public View getView(LayoutInflater inflater, Context context) {
        View view = super.getView(inflater, context);
        LinearLayout ll = (LinearLayout) view.findViewById(R.id.parametrs_part);
        View checkView = inflater.inflate(R.layout.check_parametr, null);
        // The row takes FIELD_0_ID so onClick can tell it apart from the base buttons, which still
        // reach super.onClick.
        checkView.setId(FIELD_0_ID);
        checkView.setOnClickListener(this);
        TextView textView = (TextView) checkView.findViewById(R.id.text_one);
        textView.setText(R.string.return_to_previous);
        textView = (TextView) checkView.findViewById(R.id.text_two);
        textView.setText(R.string.with_output);
        ll.addView(checkView, sParams);
        mCheckBox = (CheckBox) checkView.findViewById(R.id.check_box);
        mCheckBox.setChecked(reversibly);
        mCheckBox.setOnCheckedChangeListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case FIELD_0_ID:
                // The flag is flipped first and the box is then set to match, so onCheckedChanged
                // sees equal values and does nothing.
                reversibly = !mCheckBox.isChecked();
                mCheckBox.setChecked(reversibly);
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Direct taps on the box are undone: a state that differs from reversibly is set back,
        // which fires this listener again with matching values and stops there.
        if (isChecked != reversibly) {
            mCheckBox.setChecked(this.reversibly);

        }
    }


    @Override
    public void start(Context context, Event e) {
        super.start(context, e);
        // The old state is read before setEnable changes it; swapping the two lines would save the
        // new state instead.
        lastBeEnable = isEnable(context);
        setEnable(context, isActionEnable());
    }

    @Override
    public void finish(Context context, Event e, float distanceToPlace) {
        super.finish(context, e, distanceToPlace);
        if (reversibly) {
            setEnable(context, lastBeEnable);
        }
    }

    @Override
    public void fromMapValue(Map<String, String> value) {
        super.fromMapValue(value);
        if (value != null) {
            reversibly = Boolean.parseBoolean(value.get(ACTION_REVERSIBLY_REVERSIBLY));
            lastBeEnable = Boolean.parseBoolean(value.get(ACTION_REVERSIBLY_LAST_BE_ENABLE));
        }
    }

    @Override
    public Map<String, String> toMapValue() {
        Map<String, String> map = super.toMapValue();
        map.put(ACTION_REVERSIBLY_REVERSIBLY, String.valueOf(reversibly));
        map.put(ACTION_REVERSIBLY_LAST_BE_ENABLE, String.valueOf(lastBeEnable));
        return map;
    }
}
