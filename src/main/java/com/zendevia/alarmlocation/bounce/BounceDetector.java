/*
 * Gives a scrolling list an overscroll bounce. Touch events are fed in, and once the list sits at
 * its top or bottom and the finger keeps pulling, the drag distance becomes padding on a header or
 * footer view. Scroll positions come from the BounceInterface the caller supplies. On release or
 * cancel, a background thread counts the offset back to zero in steps of two. It posts each step
 * through a Handler so the padding changes on the handler's thread. A new touch stops a running
 * return animation by clearing its flag.
 */
package com.zendevia.alarmlocation.bounce;

import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;

import com.zendevia.alarmlocation.otherclass.ListAdapter;

public class BounceDetector implements Handler.Callback{

	private BounceInterface mBounceInterface;
	
	public BounceDetector(BounceInterface bounceInterface){
		mBounceInterface = bounceInterface;
	}
	
	private float mCurrentY = 0;
	private boolean mInBounce = false;
	private float mStart;
	private boolean mOnUp = false;
	private boolean mOnDown = false;
	public ListAdapter listAdapter;

	//I need add padding to this view
	public View headerView = null;
	//I need add padding to this view
	public View footerView = null;
	
	public boolean onTouchEvent(MotionEvent e){
		if (mCurrentAnimationThread != null) mCurrentAnimationThread.isRun = false;
		switch (e.getAction()) {
			case MotionEvent.ACTION_DOWN:
				onDown(e);
				break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				onUp(e);
				break;
			case MotionEvent.ACTION_MOVE:
				// Edge state is recomputed on every move, so a list that scrolls away from its
				// edge stops starting new bounces.
				mOnUp = mBounceInterface.computeVerticalScrollOffset() == 0;
				mOnDown = mBounceInterface.computeVerticalScrollOffset() + 
						mBounceInterface.computeVerticalScrollExtent() >=
							mBounceInterface.computeVerticalScrollRange();
				// Start bouncing once the list is at its top or bottom and the finger keeps moving past it
				if ((mOnDown && e.getY() < mStart ||  mOnUp && mStart < e.getY()) && !mInBounce){
					mInBounce = true;
					// Subtracting mCurrentY keeps the offset continuous: if an interrupted return
					// left 30 px, a new drag resumes from 30 instead of jumping to 0.
					mStart = e.getY() - mCurrentY;
				}
				if (mInBounce){
					animTo(e.getY() - mStart);
				}
				break;
		}
		return true;
	}
	
	public void onUp(MotionEvent e){
		mCurrentAnimationThread = new AnimationThread();
		mCurrentAnimationThread.start();
	}
	
	public void onDown(MotionEvent e){
		mInBounce = false;
		mStart = e.getY() - mCurrentY;
	}

	private void animTo(float to){
		mCurrentY =  to;
		// Padding is two thirds of the drag, capped at the view height; a 150 px pull gives 100 px
		// of header padding. A positive offset pads the header's bottom, a negative one pads the
		// footer's top, and zero runs both branches and resets both.
		float t = mCurrentY / 1.5f;
		if (t >= 0){
			if (t > mBounceInterface.getHeigth()) t = mBounceInterface.getHeigth();
			if (headerView != null) headerView.setPadding(0,0,0,(int) t);
		}
		if (t <= 0){
			if (-t > mBounceInterface.getHeigth()) t = -mBounceInterface.getHeigth();
			if (footerView != null) footerView.setPadding(0,(int) -t,0,0);
		}
	}
	
	/**
	 * Handler(Callback) binds to the constructing thread's looper, so the detector must be built
	 * on a looper thread, normally the UI thread.
	 */
	private Handler handler = new Handler(this);
	
	@Override
	public boolean handleMessage(Message msg){
		// msg.what carries the offset as an int, so only whole-pixel values reach animTo.
		animTo(msg.what);
		return false;
	}

	class AnimationThread extends Thread{
		
		public static final int WAIT_TIME = 2;
		
		public volatile boolean isRun = true;
		
		@Override
		public void run() {
			if (mCurrentY > 1){
				// Starting from 100, this sends 100, 98, and so on down to 0, which is 51 messages
				// about 2 ms apart.
				for (int i = (int) mCurrentY; i >= 0 && isRun; i-=2){
					handler.sendEmptyMessage(i);
					try {
						Thread.sleep(WAIT_TIME);
					} catch (InterruptedException e) {
					}
				}
			}else if (mCurrentY < -1){
				for (int i = (int) mCurrentY; i <= 0 && isRun; i+=2){
					handler.sendEmptyMessage(i);
					try {
						Thread.sleep(WAIT_TIME);
					} catch (InterruptedException e) {
					}
				}
			}
			// Only a run that no touch has stopped resets the bounce and snaps to zero. An offset
			// between -1 and 1 skips both loops and comes straight here.
			if (isRun){
				mInBounce = false;
				handler.sendEmptyMessage(0);
			}
		}
		
	}
	
	private AnimationThread mCurrentAnimationThread = null;

	public interface BounceInterface{
		
		public abstract int computeVerticalScrollExtent();
		
		public abstract int computeVerticalScrollOffset();
		
		public abstract int computeVerticalScrollRange();
		
		/*
		 *  return view height
		 */
		public abstract int getHeigth();
		
		/*
		 * refresh interface
		 */
		public abstract void onResume();
		
	}
	
	public void onResume(){
		// onUp never reads its event, so null is passed. This replays the return animation for any
		// offset left over.
		onUp(null);
	}
	
}
