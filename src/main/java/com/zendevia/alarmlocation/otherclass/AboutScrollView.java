/*
 * Snaps a horizontal scroller to one of four fixed x offsets read from integer resources, and
 * tells a listener which item it settled on. On first layout it jumps to the selected item without
 * animation. When a touch ends slowly, it snaps from the current position; when a fling happens,
 * fling() projects where the fling would stop, within one item either side of the current one, and
 * snaps there. properScroll turns an x into an item index, scrolls to that item's stored offset
 * and reports the index.
 */
package com.zendevia.alarmlocation.otherclass;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.zendevia.alarmlocation.R;

public class AboutScrollView extends HorizontalScrollView {

	/**
	 * Width of one item and of the leading space before the first item; properScroll divides by
	 * these to find the item under an x. The four mAboutItem fields below are the absolute x each
	 * item index snaps to.
	 */
	private int mItemWidth;
	private int mPreWidth;
	private int mAboutItem0;
	private int mAboutItem1;
	private int mAboutItem2;
	private int mAboutItem3;

	protected LinearLayout mLayout;

	/**
	 * Index of the item last snapped to. It is capped at 3 but has no lower bound, so it can be
	 * negative.
	 */
	private int mSelectedItem = 0;
	private boolean mIsFirstDraw = true;
	/**
	 * True from ACTION_DOWN until ACTION_UP or ACTION_CANCEL, so callers can tell whether a finger
	 * is on the view.
	 */
	private boolean mInThisToutch = false;
	private VelocityTracker mVelocityTracker;

	public AboutScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public AboutScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public AboutScrollView(Context context) {
		super(context);
		init(context);
	}

	public static interface OnScrolledListener {
		public void onScrolled(int position);
	}

	private OnScrolledListener mScrolledListener;

	public void setOnScrolledListener(OnScrolledListener scrolledListener) {
		this.mScrolledListener = scrolledListener;
	}

	public boolean isInThisToutch() {
		return mInThisToutch;
	}

	protected void init(Context context) {
		mItemWidth = context.getResources().getInteger(R.integer.about_item_width);
		mPreWidth = context.getResources().getInteger(R.integer.about_pre_item_width);
		mAboutItem0 = context.getResources().getInteger(R.integer.about_item_0);
		mAboutItem1 = context.getResources().getInteger(R.integer.about_item_1);
		mAboutItem2 = context.getResources().getInteger(R.integer.about_item_2);
		mAboutItem3 = context.getResources().getInteger(R.integer.about_item_3);
		mIsFirstDraw = true;
		mInThisToutch = false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.HorizontalScrollView#onLayout(boolean, int, int, int,
	 * int)
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (mIsFirstDraw) {
			// mSelectedItem is 0 before any scroll, so the first layout snaps to item 0 at once
			// instead of animating.
			properScroll(mItemWidth * mSelectedItem, 0, false);
			mIsFirstDraw = false;
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.HorizontalScrollView#onTouchEvent(android.view.MotionEvent)
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean touchResult = super.onTouchEvent(ev);
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);

		switch (ev.getAction()) {
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			mInThisToutch = false;
			ViewConfiguration vc = ViewConfiguration.get(getContext());
			// The tracker has seen the whole gesture.
			mVelocityTracker.computeCurrentVelocity(1000, vc.getScaledMaximumFlingVelocity());
			int initialVelocity = (int) mVelocityTracker.getXVelocity();
			// The tracker is released and cleared after each gesture; the next event obtains a
			// fresh one.
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			// Fast releases are left to fling(), which the superclass's touch handling calls for
			// them. Only slow releases, or a view with no child, snap from the current scroll
			// position here.
			if (!(Math.abs(initialVelocity) > vc.getScaledMinimumFlingVelocity() && getChildCount() > 0)) {
				properScroll(getScrollX(), getScrollY(), true);
			}
			break;
		case MotionEvent.ACTION_DOWN:
			mInThisToutch = true;
			break;
		case MotionEvent.ACTION_MOVE:
			break;
		}
		return touchResult;
	}

	@Override
	public void fling(int velocityX) {
		super.fling(velocityX);
		Scroller scroller = new Scroller(getContext());
		// Bounding the projected stop to the items either side of mSelectedItem means a fling
		// moves at most one item. For example, from item 2 with an item width of 200, the fling
		// can end only between x=200 and x=600.
		scroller.fling(getScrollX(), getScrollY(), velocityX, 0, mItemWidth * (mSelectedItem - 1), mItemWidth
				* (mSelectedItem + 1), 0, 0);
		properScroll(scroller.getFinalX(), scroller.getFinalY(), true);
	}

	protected void properScroll(int x, int y, boolean smothScroll) {
		// The item is found by rounding to the nearest item width after removing the leading
		// space. For example, with width 200 and leading space 40, x=330 gives (330-40+100)/200 =
		// 1. Integer division truncates toward zero, so a small negative sum still gives 0.
		mSelectedItem = (x - mPreWidth + mItemWidth / 2) / mItemWidth;
		if (mSelectedItem > 3) {
			mSelectedItem = 3;
		}

		// Items outside the known range scroll back to the start
		int toX = 0;
		switch (mSelectedItem) {
		case 0:
			toX = mAboutItem0;
			break;
		case 1:
			toX = mAboutItem1;
			break;
		case 2:
			toX = mAboutItem2;
			break;
		case 3:
			toX = mAboutItem3;
			break;
		}

		if (smothScroll) {
			smoothScrollTo(toX, y);
		} else {
			scrollTo(toX, y);
		}
		// The listener receives the computed index, including a negative one whose scroll went to
		// x=0.
		if (mScrolledListener != null) {
			mScrolledListener.onScrolled(mSelectedItem);
		}
	}

}
