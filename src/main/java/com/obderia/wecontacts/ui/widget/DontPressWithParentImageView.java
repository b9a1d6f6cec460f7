/*
 * Image view that ignores a pressed state coming from its parent row but accepts its own presses
 * and every release.
 */
package com.obderia.wecontacts.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image button inside a list row that is not shown pressed when the row is.
 */
public class DontPressWithParentImageView extends ImageView {

	public DontPressWithParentImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setPressed(boolean pressed) {
		// The row passes its pressed state down; only a press on this view itself counts.
		if (pressed && ((android.view.View) getParent()).isPressed()) {
			return;
		}
		super.setPressed(pressed);
	}
}
