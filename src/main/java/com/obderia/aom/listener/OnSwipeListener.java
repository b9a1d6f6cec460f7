/*
 * Callback for a SwipeView that reports either a swipe's direction or a plain click on the view.
 */
package com.obderia.aom.listener;

import com.obderia.aom.custom.SwipeView;

public interface OnSwipeListener {
	enum SwipeDirection {
		Left, Right, Up, Down
	}

	void onSwipe(SwipeDirection direction);
	void onClick(SwipeView view);
}
