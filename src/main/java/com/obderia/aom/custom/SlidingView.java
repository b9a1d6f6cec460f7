/*
 * Horizontal pager that lays its children side by side and snaps between them. Drags scroll the
 * content directly. On release, fling speed or a drag past half a width picks the next page, and a
 * Scroller animates there through computeScroll. onInterceptTouchEvent takes touches from children
 * once a horizontal move exceeds touchSlop. currentPage and scrollState are shared by the touch
 * handlers and changePage, and registered listeners hear each page decision.
 */
package com.obderia.aom.custom;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewGroup;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.Iterator;

public class SlidingView extends ViewGroup {
	/**
	 * Minimum X velocity, in pixels per second as computed with units of 1000, that counts as a
	 * fling.
	 */
	private static final int FLING_VELOCITY = 100;
    private static final int SCROLL_STATE_BUSY = 0;
    private static final int SCROLL_STATE_IDLE = 1;
	private VelocityTracker velocityTracker;
	private int touchSlop;
	/**
	 * BUSY while a drag or animation is under way, which makes onInterceptTouchEvent claim the
	 * gesture.
	 */
	private int scrollState;
	private Scroller scroller;
	private PointF lastTouch;
	private int currentPage;
	private ArrayList listeners;

	public interface OnPageChangeListener {
		public void onPageChanged(int index);
		public void onPageNotChange(int index);
	}

	public SlidingView(Context context) {
		super(context);
		velocityTracker = null;
		touchSlop = 10;
		scroller = null;
		lastTouch = null;
		currentPage = 0;
		init();
	}

	public SlidingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		velocityTracker = null;
		touchSlop = 10;
		scroller = null;
		lastTouch = null;
		currentPage = 0;
		init();
	}

	public SlidingView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		velocityTracker = null;
		touchSlop = 10;
		scroller = null;
		lastTouch = null;
		currentPage = 0;
		init();
	}

	private void init() {
		listeners = new ArrayList();
		scroller = new Scroller(getContext());
		lastTouch = new PointF();
	}

	/**
	 * Animates to the page's offset and reports it. Duration in ms equals the distance in pixels;
	 * e.g. from scrollX 0 to page 2 at width 480 scrolls 960 px over 960 ms. Listeners get
	 * onPageChanged even when the page is unchanged.
	 */
	public void changePage(int page) {
		lastTouch = new PointF();
		currentPage = page;
		scrollState = SCROLL_STATE_IDLE;
		int value = (currentPage * getWidth() - getScrollX());
		scroller.startScroll(getScrollX(), 0, value, 0, Math.abs(value));
		invalidate();
		for (Iterator i = listeners.iterator(); i.hasNext(); ((OnPageChangeListener) i
				.next()).onPageChanged(currentPage))
			;
	}

	/**
	 * Called while drawing; each frame moves to the Scroller's next position and invalidates again
	 * until the animation ends.
	 */
	public void computeScroll() {
		super.computeScroll();
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			invalidate();
		}
	}

	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean handled = true;
		int action = ev.getAction();
		int x = (int) ev.getX();
		int y = (int) ev.getY();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			// A down during a running snap animation is claimed at once, so the user can catch the
			// page mid-scroll.
			scrollState = scroller.isFinished() ? SCROLL_STATE_IDLE : SCROLL_STATE_BUSY;
			lastTouch.set(x, y);
			break;
		case MotionEvent.ACTION_MOVE:
			int dx = (x - (int) lastTouch.x);
			// Only horizontal distance counts, so vertical moves stay with the child.
			if (Math.abs(dx) > touchSlop) {
				scrollState = SCROLL_STATE_BUSY;
				lastTouch.set(x, y);
			}
			break;
		}
		
		// Take over the touch only while scrolling
		 if (scrollState != SCROLL_STATE_BUSY) {
			 handled = false;
		}
		
		return handled;
	}

	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			// Child i starts at i times its own measured width, so equal-width pages line up at
			// page*width.
			int left = i * getChildAt(i).getMeasuredWidth();
			getChildAt(i).layout(left, 0, left + getChildAt(i).getMeasuredWidth(), getChildAt(i).getMeasuredHeight());
		}
	}
	
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Children get this view's own measure specs, so each page is sized like the pager.
		for (int i = 0; i < getChildCount(); i++)
			getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
	}

	public boolean onTouchEvent(MotionEvent event) {
		if (velocityTracker == null)
			velocityTracker = VelocityTracker.obtain();
		velocityTracker.addMovement(event);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (!scroller.isFinished())
				scroller.abortAnimation();
			lastTouch.set(event.getX(), event.getY());
			break;
		case MotionEvent.ACTION_MOVE:
			// A finger moving right by dx scrolls left by dx, so the content follows the finger.
			scrollBy(-(int) (event.getX() - lastTouch.x), 0);
			invalidate();
			lastTouch.set(event.getX(), event.getY());
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			int index = currentPage;
			// Velocity is in pixels per second; a positive value means the finger moved right,
			// toward the previous page.
			velocityTracker.computeCurrentVelocity(1000);
			int speed = (int) velocityTracker.getXVelocity();
			int delta = getScrollX() - currentPage * getWidth();
			// Goes back a page on a rightward fling or when dragged more than half a width back,
			// e.g. page 1, width 480 and scrollX 200 give delta -280 < -240. The page never moves
			// past the first or last child.
			if ((speed > FLING_VELOCITY || delta < -getWidth() / 2)
					&& currentPage > 0) {
				index--;
			} else if ((speed < -FLING_VELOCITY || delta > getWidth() / 2)
					&& currentPage < getChildCount() - 1) {
				index++;
			}
			int value;
			// The target offset uses the first child's width when the page changes and the pager's
			// width when snapping back.
			if (currentPage != index) {
				value = (index * getChildAt(0).getWidth() - getScrollX());
			} else {
				value = (currentPage * getWidth() - getScrollX());
			}
			scroller.startScroll(getScrollX(), 0, value, 0, Math.abs(value));
			invalidate();
			// Listeners are told before currentPage is updated.
			for (Iterator i = listeners.iterator(); i.hasNext();) {
				OnPageChangeListener listener = (OnPageChangeListener) i.next();
				if (currentPage != index)
					listener.onPageChanged(index);
				else
					listener.onPageNotChange(currentPage);
			}

			currentPage = index;
			scrollState = SCROLL_STATE_IDLE;
			// The tracker is recycled here and obtained again on the next touch.
			velocityTracker.recycle();
			velocityTracker = null;
			break;
		}
		return true;
	}

	/**
	 * Resets to page 0 with an animation and reports it before removing the children.
	 */
	public void removeAllViews() {
		lastTouch = new PointF();
		currentPage = 0;
		scrollState = SCROLL_STATE_IDLE;
		int value = (currentPage * getWidth() - getScrollX());
		scroller.startScroll(getScrollX(), 0, value, 0, Math.abs(value));
		invalidate();
		for (Iterator i = listeners.iterator(); i.hasNext(); ((OnPageChangeListener) i
				.next()).onPageChanged(currentPage))
			;
		super.removeAllViews();
	}

	public void removeOnPageChangeListener(OnPageChangeListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Removing first keeps a listener from being registered twice; several distinct listeners can
	 * be held.
	 */
	public void setOnPageChangeListener(OnPageChangeListener listener) {
		listeners.remove(listener);
		listeners.add(listener);
	}
}
