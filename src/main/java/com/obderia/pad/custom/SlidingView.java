/*
 * Lays its children side by side and pages between them horizontally with a Scroller. A gesture is
 * intercepted once horizontal movement passes touchSlop, dragged with scrollBy while the finger
 * moves, and on release settled on the neighbouring page chosen from fling velocity or from how
 * far past half a width it was dragged. changePage, removeAllViews and the release step each start
 * a scroller animation that computeScroll advances frame by frame, and each notifies the
 * registered OnPageChangeListeners.
 */
package com.obderia.pad.custom;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewGroup;
import android.widget.Scroller;

import java.util.ArrayList;

public class SlidingView extends ViewGroup {
	private static final int STATE_DRAGGING = 0;
	private static final int STATE_IDLE = 1;
	
	private static final int FLING_VELOCITY_THRESHOLD = 100;
	
	private VelocityTracker velocityTracker = null;
	/**
	 * Pixels a move must exceed horizontally before the gesture is taken from the children.
	 */
	private int touchSlop = 10;
	private Scroller scroller = null;
	private PointF lastTouch = null;
	private ArrayList listeners;
	
	private int currentPage = 0;
	/**
	 * Either STATE_DRAGGING or STATE_IDLE; onInterceptTouchEvent returns true only while dragging.
	 */
	private int scrollState;
	
	public interface OnPageChangeListener {
		public void onPageChanged(int page);
		public void onPageNotChange(int page);
	}
	
	public SlidingView(Context context) {
		super(context);
		initState();
	}
	public SlidingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initState();
	}
	public SlidingView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initState();
	}
	private void initState() {
		listeners = new ArrayList();
		scroller = new Scroller(getContext());
		lastTouch = new PointF();
	}

	/**
	 * @param page 变换的页码
	 */
	public void changePage(int page) {
		lastTouch = new PointF();
		currentPage = page;
		scrollState = STATE_IDLE;
		// Example: width 480, page 2 and scrollX 300 give dist 660, animated over 660 ms, one
		// millisecond per pixel.
		int dist = getWidth() * currentPage - getScrollX();
		scroller.startScroll(getScrollX(), 0, dist, 0, Math.abs(dist));
		invalidate();
		
		// Listeners hear onPageChanged even when the page is the current one.
		for(int i = 0 ; i < listeners.size() ; i++) {
			((OnPageChangeListener)listeners.get(i)).onPageChanged(currentPage);
		}
	}
	
	@Override
	public void computeScroll() {
		super.computeScroll();
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			invalidate();
		}
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		int action = ev.getAction();
		int x = (int) ev.getX();
		int y = (int) ev.getY();
		switch(action) {
		case MotionEvent.ACTION_DOWN:
			// A down while an animation is still running counts as dragging, so the touch is taken
			// over at once.
			scrollState = scroller.isFinished() ? STATE_IDLE : STATE_DRAGGING;
			lastTouch.set(x, y);
			break;
			
		case MotionEvent.ACTION_MOVE:
			int xDiff = Math.abs(x - (int) lastTouch.x);
			if(xDiff > touchSlop) {
				scrollState = STATE_DRAGGING;
				lastTouch.set(x, y);
			}
		}
		return scrollState == STATE_DRAGGING;
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for(int i = 0 ; i < getChildCount() ; i++) {
			// Each child is placed at i times its own measured width, so children of equal width
			// sit exactly one page apart.
			int left = 0 + i *(getChildAt(i).getMeasuredWidth());
			getChildAt(i).layout(left, 0, left + getChildAt(i).getMeasuredWidth(), getChildAt(i).getMeasuredHeight());
		}
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		for (int i = 0; i < getChildCount(); i++) {
			// Children get this view's own measure specs, so each can be as large as the view
			// itself.
			getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}

		velocityTracker.addMovement(event);
		
		switch(event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if(!scroller.isFinished()) {
				scroller.abortAnimation();
			}
			lastTouch.set(event.getX(), event.getY());
			break;
			
		case MotionEvent.ACTION_MOVE:
			int dx = (int) (event.getX() - lastTouch.x);
			// Scrolls by the negative movement so the content follows the finger.
			scrollBy(-dx, 0);
			invalidate();
			lastTouch.set(event.getX(), event.getY());
			break;
			
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Velocity in pixels per second.
			velocityTracker.computeCurrentVelocity(1000);
			int xVelocity = (int)velocityTracker.getXVelocity();
			int delta = getScrollX() - currentPage * getWidth();
			int page = currentPage;
			
			// Example: width 480, page 1 and scrollX 200 give delta -280, past -240, so the page
			// becomes 0; a rightward fling above 100 px/s gives the same result whatever the
			// delta.
			if((xVelocity > FLING_VELOCITY_THRESHOLD || delta < -getWidth() / 2) && currentPage > 0) {
				page--;
			}
			else if((xVelocity < -FLING_VELOCITY_THRESHOLD || delta > getWidth() / 2) && currentPage < (getChildCount() - 1)) {
				page++;
			}
			
			int distance;
			if(currentPage != page) {
				// Uses the first child's width as the page width for the new target.
				distance = (page * getChildAt(0).getWidth()) - getScrollX();
			}
			else {
				distance = currentPage * getWidth() - getScrollX();
			}
			this.scroller.startScroll(getScrollX(), 0, distance, 0, Math.abs(distance));
			invalidate();
			// Listeners see the old currentPage still set, since it changes only after this loop.
			for(int i = 0 ; i < listeners.size() ; i++) {
				if(currentPage != page) {
					((OnPageChangeListener)listeners.get(i)).onPageChanged(page);
				}
				else {
					((OnPageChangeListener)listeners.get(i)).onPageNotChange(currentPage);
				}
			}
			currentPage = page;
			scrollState = STATE_IDLE;
			// The tracker is released on every up or cancel, and the next event obtains a fresh one.
			velocityTracker.recycle();
			velocityTracker = null;
			break;	
		}
		
		return true;
	}

	@Override
	public void removeAllViews() {
		// Resets to page 0 and starts the scroll back before the children are removed.
		lastTouch = new PointF();
		currentPage = 0;
		scrollState = STATE_IDLE;
		int dist = getWidth() * currentPage - getScrollX();
		scroller.startScroll(getScrollX(), 0, dist, 0, Math.abs(dist));
		invalidate();
		
		for(int i = 0 ; i < listeners.size() ; i++) {
			((OnPageChangeListener)listeners.get(i)).onPageChanged(currentPage);
		}
		
		super.removeAllViews();
	}

	
	public void removeOnPageChangeListener(OnPageChangeListener listener) {
		listeners.remove(listener);
	}
	
	public void setOnPageChangeListener(OnPageChangeListener listener) {
		// Removing first keeps a listener from being registered twice.
		listeners.remove(listener);
		listeners.add(listener);
	}
}
