/*
 * A ListView that passes each touch event to a BounceDetector, which it builds on construction
 * with itself as the callback. It widens the protected scroll-metric methods to public. When a
 * ListAdapter is attached, it redirects touch hit-tests to the header row of the touched event.
 * onResume must be called by the owner so that the detector is resumed.
 */
package com.zendevia.alarmlocation.otherclass;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

import com.zendevia.alarmlocation.bounce.BounceDetector;

public class BounceListView extends ListView  implements BounceDetector.BounceInterface {
	public ListAdapter listAdapter;
	public BounceDetector bounceDetector;

	public BounceListView(Context context, AttributeSet attrs, int defStyle) {
	
		super(context, attrs, defStyle);
		init();
	}

	public BounceListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();

		
	}

	public BounceListView(Context context) {
		super(context);
		init();

		
	}

	private void init(){
		bounceDetector = new BounceDetector(this);
	}
	
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// The detector sees every event before the list handles it, and the list's own result is
		// what gets returned.
		bounceDetector.onTouchEvent(ev);
		return super.onTouchEvent(ev);
	}
	
	public int computeVerticalScrollOffset(){
		return super.computeVerticalScrollOffset();
	}
	public int computeVerticalScrollExtent(){
		return super.computeVerticalScrollExtent();
	}

	public int computeVerticalScrollRange(){
		return super.computeVerticalScrollRange();
	}

	public int getHeigth(){
		return super.getHeight();
	}
	
	@Override
	public int pointToPosition(int x, int y) {
		int lpos = super.pointToPosition(x, y);
		if (listAdapter != null) {
			int fpos = this.getFirstVisiblePosition();

			// getHeaderTaskPosition returns lpos unchanged when lpos is below 1, including the -1
			// that pointToPosition gives for no row. Otherwise it returns the header position
			// stored on the row at lpos-1.
			int npos = listAdapter.getHeaderTaskPosition(lpos);// Find header position
			// When the header would be above the first visible row, the hit stays on the touched
			// row, so a touch never lands on a row that is off screen.
			if (npos < fpos) {// header is scrolled off the top, so return normal position
				return lpos;
			} else {// header is visible, so return its position
				return npos;
			}
		} else {
			return lpos;
		}

	}
	
	public void onResume(){
		if(bounceDetector!=null){
			bounceDetector.onResume();
		}
	}
	
}
