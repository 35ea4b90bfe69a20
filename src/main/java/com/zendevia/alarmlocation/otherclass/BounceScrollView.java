/*
 * Passes every touch event to a BounceDetector built with this view as its BounceInterface, and
 * then lets the normal ScrollView scrolling run. The scroll-metric methods and getHeigth make the
 * protected ScrollView measurements public, and onResume is handed on to the detector.
 */
package com.zendevia.alarmlocation.otherclass;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

import com.zendevia.alarmlocation.bounce.BounceDetector;

/**
 * Scroll view that passes every touch to a bounce detector, the ScrollView counterpart of
 * BounceListView.
 */
public class BounceScrollView extends ScrollView implements BounceDetector.BounceInterface {
	public BounceDetector bounceDetector;

	public BounceScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Each constructor calls init, so the detector exists however the view is created or
		// inflated.
		init();
	}

	public BounceScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public BounceScrollView(Context context) {
		super(context);
		init();
	}

	private void init() {
		bounceDetector = new BounceDetector(this);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// The detector sees the event first, and its result is ignored, so it never consumes a
		// touch; the ScrollView's own handling decides the return value.
		bounceDetector.onTouchEvent(ev);
		return super.onTouchEvent(ev);
	}

	public int computeVerticalScrollOffset() {
		return super.computeVerticalScrollOffset();
	}

	public int computeVerticalScrollExtent() {
		return super.computeVerticalScrollExtent();
	}

	public int computeVerticalScrollRange() {
		return super.computeVerticalScrollRange();
	}

	public int getHeigth() {
		return super.getHeight();
	}

	public void onResume() {
		// Guards against a call made before init has run.
		if (bounceDetector != null) {
			bounceDetector.onResume();
		}
	}
}
