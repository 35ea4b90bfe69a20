/*
 * Year wheel over fixed static tables. Values 2011-2022 sit at rows 2-13, with 0 as padding.
 * Labels show the same years at rows 4-15, with "---" at rows 3 and 16.
 */
package com.zendevia.alarmlocation.cylinder;

import android.content.Context;
import android.util.AttributeSet;

import com.zendevia.alarmlocation.R;

import java.util.Calendar;

public class YearView extends CylinderView {

    private final static int[] mStringsValue = {0, 0, 2011,
            2012, 2013, 2014, 2015, 2016, 2017, 2018, 2019, 2020, 2021, 2022,
            0, 0, 0, 0, 0, 0};

    private final static String[] mStrings = {"", "", "", 
            "---", "2011", "2012","2013", "2014", 
            "2015", "2016", "2017","2018", 
            "2019","2020", "2021", "2022", "---", 
            "", "",""
            };

    public YearView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }

    public YearView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public YearView(Context context) {
        super(context);
    }

    @Override
    protected String[] getStringsToShow() {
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
        return Calendar.YEAR;
    }
    
    /**
     * Year 2015 maps to row 8, which is labelled "2015". Years outside 2007-2026 fall outside the
     * 20 rows, so no row is highlighted.
     */
    @Override 
    protected int getExtValue () {
        return -2007;
    }

}
