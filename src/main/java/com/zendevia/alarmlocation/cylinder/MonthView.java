/*
 * Month wheel whose values are Calendar.MONTH numbers 0-11 at rows 2-13, with -1 as padding. Its
 * labels come from the month_array resource, shifted down four rows and padded with empty strings.
 */
package com.zendevia.alarmlocation.cylinder;

import android.content.Context;
import android.util.AttributeSet;

import com.zendevia.alarmlocation.R;

import java.util.Calendar;

public class MonthView extends CylinderView {

    private static String[] mStrings;
    private static final int[] mStringsValue = {-1, -1, 0, 1, 2, 3, 4, 
        5, 6, 7, 8, 9, 10, 11, -1, -1, -1, -1, -1,-1};

    public MonthView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }

    public MonthView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MonthView(Context context) {
        super(context);
    }

    /**
     * The labels are static, so they are built from the first instance's resources and shared by
     * every MonthView. Their length is rawArray.length+8, which must not exceed the 20 rows from
     * getMaxElement, so the resource can hold at most 12 entries.
     */
    @Override
    protected String[] getStringsToShow() {
        if (mStrings == null) {
            final String[] rawArray = getContext().getResources().getStringArray(R.array.month_array);
            mStrings = new String[rawArray.length + 8];
            for (int i = 0; i < mStrings.length; i++) {
                if ((i > 3) && (i < rawArray.length + 4)) {
                    mStrings[i] = rawArray[i - 4];
                } else {
                    mStrings[i] = "";
                }
            }
        } 
        return mStrings;

    }

    @Override
    protected int[] getValues() {
        return mStringsValue;
    }

    @Override
    protected int getMaxElement() {
        return mStringsValue.length;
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
        return Calendar.MONTH;
    }
    
    
    /**
     * Calendar month 0 maps to row 4, which holds the first resource label.
     */
    @Override
    protected int getExtValue () {
        return 4;
    }
}
