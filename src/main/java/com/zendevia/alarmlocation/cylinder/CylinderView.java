/*
 * Base class for a vertical scrolling wheel of labelled rows. A subclass supplies the labels, the
 * value behind each row, the row layout and a Calendar field, and this class inflates one row per
 * label into a vertical LinearLayout inside the ScrollView. A slow release, a fling, the first
 * layout and setValue all end in properScroll, which rounds the offset to a whole row, clamps it,
 * scrolls there and reports that row's value to the listener. The row height is read from a view
 * found through the hosting Activity.
 */
package com.zendevia.alarmlocation.cylinder;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Scroller;
import android.widget.TextView;

import com.zendevia.alarmlocation.R;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * This is abstract view, for defining a cylinder selector control.
 */
public  abstract class CylinderView extends ScrollView {
    /**
     * This listener fire when view is scrolled
     */
    public static interface OnScrolledListener {

        void onScrolled(final int item);
    }

    /**
     * Receives the selected entry from getValues(), not the row index, each time properScroll
     * settles.
     */
    private OnScrolledListener mScrolledListener;

    protected View[] views;
    private Context mContext;
    protected LinearLayout mLayout;
    private LayoutInflater mLayoutInflater;
    /**
     * Index into getValues() and also the row scrolled to the top of the wheel. Before any scroll,
     * getValue returns getValues()[0], which is a padding entry.
     */
    private int mSelectedItem = 0;
    private int mItemHeigth;

    /**
     * Stays true until the first onLayout, which does the initial scroll to mSelectedItem without
     * animation.
     */
    private boolean mIsFirstDraw = true;

    private boolean mInThisToutch = false;

    private VelocityTracker mVelocityTracker;

    public CylinderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public CylinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CylinderView(Context context) {
        super(context);
        init(context);
    }

    /**
     * Colours every row black, then colours the row at (current value of getDateField plus
     * getExtValue). For example, in HourView, hour 9 maps to row 13.
     */
    public void updateNowDate() {
        Calendar now = GregorianCalendar.getInstance();
        Date date = new Date();
        now.setTime(date);

        final int color = getContext().getResources().getColor(R.color.picker_current_text);
        for (View view : views) {
            final TextView leftText = (TextView) view.findViewById(R.id.text);
            leftText.setTextColor(Color.BLACK);   
        }

        // The current value may lie outside the shown range
        final int currentIndex = now.get(getDateField()) + getExtValue();
        if (currentIndex >= 0 && currentIndex < views.length) {
            final TextView leftText = (TextView) views[currentIndex]
                    .findViewById(R.id.text);
            leftText.setTextColor(color);
        }
     
    }

    public void setOnScrolledListener(final OnScrolledListener listener) {
        mScrolledListener = listener;
    }

    public boolean isInThisToutch() {
        return mInThisToutch;
    }

    protected void init(Context context) {
        // Runs from the superclass constructor, so subclass overrides called here run before any
        // subclass field initializers. The subclasses here use lazily built or static arrays.
        // views needs at least getStringsToShow().length slots, because the row loop below indexes
        // views by label position.
        views = new View[getMaxElement()];
        mLayoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        for (int i = 0; i < views.length; i++) {
            views[i] = mLayoutInflater.inflate(getResourseCylindrElement(), null);
            views[i].setLayoutParams(lp);
        }

        mLayout = new LinearLayout(context);
        mLayout.setLayoutParams(lp);

        mLayout.setOrientation(LinearLayout.VERTICAL);
        addView(mLayout);

        mIsFirstDraw = true;

        mInThisToutch = false;

        mContext = context;
        mLayout.removeAllViews();

        final String[] array = getStringsToShow();
        for (int i = 0; i < array.length; i++) {
            View view = views[i];
            TextView itemTextView = (TextView) view.findViewById(R.id.text);
            itemTextView.setText(array[i]);
            mLayout.addView(view);
        }

        updateNowDate();

    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        if (mIsFirstDraw) {
            if (mItemHeigth == 0) {
                // Casts the context to Activity, so the wheel must be built with an Activity
                // context.
                mItemHeigth = ((Activity) mContext).findViewById(
                        getResourseIdElement()).getHeight();
            }

            properScroll(0, mItemHeigth * mSelectedItem, false);
            mIsFirstDraw = false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean res = super.onTouchEvent(event);
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mInThisToutch = true;

                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:

                mInThisToutch = false;

                final ViewConfiguration configuration = ViewConfiguration
                        .get(getContext());
                // The tracker has seen the whole gesture; a fling is left to fling(), which does
                // its own snapping.
                mVelocityTracker.computeCurrentVelocity(1000, configuration.getScaledMaximumFlingVelocity());
                final int initialVelocity = (int) mVelocityTracker.getYVelocity();
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                if ((Math.abs(initialVelocity) > configuration.getScaledMinimumFlingVelocity())
                        && (getChildCount() > 0)) {
                    break;
                }
                // On a slow release, snap the resting offset to the nearest row with an animation.
                properScroll(getScrollX(), getScrollY(), true);
                break;
        }
        return res;
    }

    @Override
    public void fling(int velocityY) {
        super.fling(velocityY);

        // Predicts where a fling with this velocity would stop, within 0 to (content height minus
        // visible height), and passes that point to properScroll. Its smoothScrollTo then replaces
        // the fling started by super.fling.
        int height = getHeight() - getPaddingBottom() - getPaddingTop();
        int bottom = getChildAt(0).getHeight();

        final Scroller scroller = new Scroller(getContext());
        scroller.fling(getScrollX(), getScrollY(), 0, velocityY, 0, 0, 0,
                bottom - height);

        properScroll(scroller.getFinalX(), scroller.getFinalY(), true);
    }

    protected void properScroll(int x, int y, boolean smooth) {
        // Without a row height no row can be computed, so nothing scrolls and no listener fires.
        if (mItemHeigth == 0) {
            mItemHeigth = ((Activity) mContext).findViewById(getResourseIdElement())
                    .getHeight();
            if (mItemHeigth == 0)
                return;
        }
        // Rounds to the nearest row. With 40px rows, y=95 gives (20+95)/40=2 and y=100 gives 3.
        mSelectedItem = (mItemHeigth / 2 + y) / mItemHeigth;
        // The clamp to rows 2 through length-7 covers exactly the real values in each subclass.
        // For DateView's 39 entries it gives rows 2-32, which hold values 1-31. The matching label
        // sits two rows below the top row.
        if (mSelectedItem < 2) {
            mSelectedItem = 2;
        }
        if (mSelectedItem > (getStringsToShow().length - 7)) {
            mSelectedItem = getStringsToShow().length - 7;
        }

        if (smooth) {
            smoothScrollTo(x, mItemHeigth * mSelectedItem);
        } else {
            scrollTo(x, mItemHeigth * mSelectedItem);
        }

        if (mScrolledListener != null) {
            mScrolledListener.onScrolled(getValues()[mSelectedItem]);
        }
    }

    public void setValue (int value) {
        
        // The loop does not stop at the first match, so with duplicate values the last match wins,
        // and a value that is absent changes nothing. If the row height is still zero, only
        // mSelectedItem is stored, and the first onLayout scrolls to it.
        if (mItemHeigth == 0) {
            mItemHeigth = ((Activity) mContext).findViewById(
                    getResourseIdElement()).getHeight();
        }
        final int[] values = getValues();
        for (int i=0; i<values.length; i++) {
            if (values[i] == value) {
                if (mItemHeigth!=0) {
                    properScroll(0, mItemHeigth * i, true);
                } else {
                    mSelectedItem = i;
                }
            }
        }
        
        
    }
     
    public int getValue () {
        return getValues()[mSelectedItem];
    }
    /**
     * ID view we scrolling
     */
    protected abstract int getResourseIdElement();

    /**
     * Layout of the view we adding for each element
     */
    protected abstract int getResourseCylindrElement();

    /**
     * The strings for view to show
     */
    protected abstract String[] getStringsToShow();

    /**
     * Values of strings
     */
    protected abstract int[] getValues();
    
    /**
     * Count of elements
     */
    protected abstract int getMaxElement();

    /**
     * Field will be using int calendar
     */
    protected abstract int getDateField();
    
    /**
     * Offset added to the current calendar value to find the row that updateNowDate highlights.
     */
    protected abstract int getExtValue();
    
    
}
