/*
 * A CheckedTextView with only the two-argument constructor, which is the one layout inflation from
 * XML calls.
 */
package com.obderia.idle.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckedTextView;

/**
 * A checkable row of the function select dialog.
 */
public class PFCheckableItem extends CheckedTextView {

	public PFCheckableItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
