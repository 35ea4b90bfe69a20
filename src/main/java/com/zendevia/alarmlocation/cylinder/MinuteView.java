/*
 * Minute wheel over 0-59 with two-digit labels. The arrays are built for 60 entries on their first
 * use.
 */
package com.zendevia.alarmlocation.cylinder;

import android.content.Context;
import android.util.AttributeSet;

import com.zendevia.alarmlocation.R;

import java.util.Calendar;

public class MinuteView extends CylinderView {

    public MonthView monthView;
    public YearView yearView;

    private String[] mStrings;
    private int[] mStringsValue;

    /**
     * values[i]=i-2 for rows 2 to value+1 and -1 elsewhere. Labels are i-4 for rows 4 to value+3,
     * with a leading 0 only on rows 4-13, giving "00" to "09". For 60, properScroll's upper clamp
     * is row 61, value 59.
     */
    public void initMassive(final int value) {
        mStringsValue = new int[value + 8];

        for (int i = 0; i < value + 8; i++) {
            if ((i >= 2) && (i < (value + 2))) {
                mStringsValue[i] = i - 2;
            } else {
                mStringsValue[i] = -1;
            }
        }

        mStrings = new String[value + 8];

        for (int i = 0; i < value + 4; i++) {
            if (i >= 4) {
                mStrings[i] = String.valueOf((i - 4));
                if (i < 14) {
                    mStrings[i] = '0' + mStrings[i];
                }
            } else {
                mStrings[i] = "";
            }
        }
    }

    public MinuteView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }

    public MinuteView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MinuteView(Context context) {
        super(context);
    }

    @Override
    protected String[] getStringsToShow() {
        if (mStrings == null) {
            initMassive(60);
        }
        return mStrings;
    }

    @Override
    protected int[] getValues() {
        if (mStringsValue == null) {
            initMassive(60);
        }
        return mStringsValue;
    }

    /**
     * 60 minutes plus 8 padding rows, matching initMassive(60).
     */
    @Override
    protected int getMaxElement() {
        return 68;
    }

    @Override
    protected int getResourseCylindrElement() {
        return R.layout.cylindr_element_time;
    }

    @Override
    protected int getResourseIdElement() {
        return R.id.cylindr_element_time;
    }

    @Override
    public int getDateField() {
        return Calendar.MINUTE;
    }

    /**
     * Minute 30 maps to row 34, which is labelled "30".
     */
    @Override
    protected int getExtValue() {
        return 4;
    }
}
