/*
 * Day-of-month wheel. initMassive builds labels and values for a given number of days.
 * validateDate reads the linked monthView and yearView, clamps the chosen day to that month's
 * length, and rebuilds the arrays for that length. Each settled scroll posts VALIDATE_DATE_PICKER
 * to Controller's outbox handlers rather than validating here.
 */
package com.zendevia.alarmlocation.cylinder;

import android.content.Context;
import android.util.AttributeSet;

import com.zendevia.alarmlocation.R;
import com.zendevia.alarmlocation.controller.Controller;
import com.zendevia.alarmlocation.controller.ControllerProtocol;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Cylinder view with dates
 */
public class DateView extends CylinderView implements CylinderView.OnScrolledListener, ControllerProtocol {

    public MonthView monthView;
    public YearView yearView;

    private String[] mStrings;
    private int[] mStringsValue;

    /**
     * For value days, both arrays have value+8 entries: values[i]=i-1 for rows 2 to value+1 and 0
     * elsewhere. Labels are "1" to value at rows 4 to value+3. With 28 days, properScroll can
     * settle no lower than row 29 (value 28), even though the inflated rows still show 31.
     */
    public void initMassive(final int value) {
        mStringsValue = new int[value + 8];

        for (int i = 2; i < value + 2; i++) {
            mStringsValue[i] = i - 1;
        }

        mStrings = new String[value + 8];

        for (int i = 0; i < value + 4; i++) {
            if (i >= 4) {
                mStrings[i] = String.valueOf((i - 3));
            } else {
                mStrings[i] = "";
            }
        }
    }

    public DateView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }

    public DateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DateView(Context context) {
        super(context);
    }

    @Override
    protected String[] getStringsToShow() {
        if (mStrings == null) {
            initMassive(31);
        }
        return mStrings;
    }

    @Override
    protected int[] getValues() {
        if (mStringsValue == null) {
            initMassive(31);
        }
        return mStringsValue;
    }

    @Override
    public void onScrolled(int item) {
        Controller.getInstance().sendOutboxMessage(VALIDATE_DATE_PICKER);
    }

    /**
     * getValue gives 0 before any scroll, so that case becomes day 1. The day is set to 1 before
     * the month so that, on the 31st, choosing February does not roll into March. For February
     * 2016 the maximum is 29, so a chosen 31 becomes 29.
     */
    public void validateDate() {
        int value = getValue();
        if (value == 0) {
            value = 1;
        }

        final Calendar calendar = GregorianCalendar.getInstance();
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.MONTH, monthView.getValue());
        calendar.set(Calendar.YEAR, yearView.getValue());

        final int actualMaximum = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        if (value > actualMaximum) {
            value = actualMaximum;
        }

        setValue(value);
       
        initMassive(actualMaximum);
       
    }

    /**
     * 31 days plus 8 padding rows, the largest array initMassive builds.
     */
    @Override
    protected int getMaxElement() {
        return 39;
    }

    @Override
    protected int getResourseCylindrElement() {
        return R.layout.cylindr_element_date;
    }

    @Override
    protected int getResourseIdElement() {
        return R.id.cylindr_element_date;
    }

    @Override
    public int getDateField() {
        return Calendar.DAY_OF_MONTH;
    }

    /**
     * Day 15 maps to row 18, which is labelled "15".
     */
    @Override
    protected int getExtValue() {
        return 3;
    }

}
