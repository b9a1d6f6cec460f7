/*
 * Text view that turns touches into swipe and tap callbacks on one OnSwipeListener. Every touch
 * event goes to a GestureDetector. A fling is classified by its distance and speed as left, right,
 * up or down, and a single tap is reported as a click. Ordinary click listeners are ignored, so
 * taps arrive only through the swipe listener.
 */
package com.obderia.aom.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.MotionEvent;
import android.widget.TextView;

import com.obderia.aom.listener.OnSwipeListener;
import com.obderia.common.BNSLog;

public class SwipeView extends TextView implements OnGestureListener {
	/**
	 * A fling that strays more than 250 px vertically is rejected, and a direction needs over 120
	 * px of travel and over 200 px/s on that axis.
	 */
	private static final int SWIPE_MAX_OFF_PATH = 250;
	private static final int SWIPE_MIN_DISTANCE = 120;
	private static final int SWIPE_MIN_VELOCITY = 200;
	private GestureDetector gestureDetector;
	private OnSwipeListener swipeListener;

	public SwipeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public SwipeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		gestureDetector = new GestureDetector(context, this);
		setClickable(false);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		// Returning true on down lets the detector receive the rest of the gesture.
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		Log.d("AOM", "onFling");
		try {
			if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH) {
				Log.d("AOM", "> SWIPE_MAX_OFF_PATH");
				return false;
			}
			// Horizontal directions are tested first; e.g. moving from x 400 to 250 at 300 px/s is
			// 150 px left, so Left. Up and down can only match with vertical travel between 120
			// and 250 px, because of the check above.
			if ((e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE)
					&& (Math.abs(velocityX) > SWIPE_MIN_VELOCITY)) {
				if (swipeListener != null)
					swipeListener.onSwipe(OnSwipeListener.SwipeDirection.Left);
			} else if ((e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE)
					&& (Math.abs(velocityX) > SWIPE_MIN_VELOCITY)) {
				if (swipeListener != null)
					swipeListener.onSwipe(OnSwipeListener.SwipeDirection.Right);
			} else if ((e1.getY() - e2.getY() > SWIPE_MIN_DISTANCE)
					&& (Math.abs(velocityY) > SWIPE_MIN_VELOCITY)) {
				if (swipeListener != null)
					swipeListener.onSwipe(OnSwipeListener.SwipeDirection.Up);
			} else if ((e2.getY() - e1.getY() > SWIPE_MIN_DISTANCE)
					&& (Math.abs(velocityY) > SWIPE_MIN_VELOCITY)) {
				if (swipeListener != null)
					swipeListener.onSwipe(OnSwipeListener.SwipeDirection.Down);
			} else {
				Log.d("AOM", "SWIPE not detected");
			}
		} catch (Exception e) {
			BNSLog.e("[Swipe Detecting Error]");
		}
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return true;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		if (swipeListener != null) {
			swipeListener.onClick(this);
		}
		return true;
	}

	public boolean onTouchEvent(MotionEvent event) {
		return gestureDetector.onTouchEvent(event);
	}

	@Override
	public void setOnClickListener(OnClickListener l) {
		// The given listener is dropped; taps reach the swipe listener through onSingleTapUp
		// instead.
		setClickable(false);
	}

	public void setOnSwipeListener(OnSwipeListener listener) {
		swipeListener = listener;
	}
}
