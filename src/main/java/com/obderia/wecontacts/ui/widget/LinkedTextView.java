/*
 * Text view that copies its pressed state onto every view registered with setLinkView, so the
 * parts of a row highlight together.
 */
package com.obderia.wecontacts.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * A text view whose pressed state is passed on to the views linked to it.
 */
public class LinkedTextView extends TextView {

	private final ArrayList<View> linkViews = new ArrayList<View>();

	public LinkedTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setLinkView(View view) {
		// Registering the same view twice is ignored, so each linked view gets one call per
		// change.
		if (!linkViews.contains(view)) {
			linkViews.add(view);
		}
	}

	@Override
	public void setPressed(boolean pressed) {
		// This view's own state is set first, then each linked view's in the order they were
		// linked.
		super.setPressed(pressed);
		for (View view : linkViews) {
			view.setPressed(pressed);
		}
	}
}
