/*
 * A LinearLayout row that keeps a link back to the PresenceFunction it edits;
 * PresenceFunction.getView sets that link when it inflates the row.
 */
package com.obderia.idle.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.obderia.idle.dto.PresenceFunction;

/**
 * The edit row of one presence function; its delete button sits three levels below it.
 */
public class PFView extends LinearLayout {
	/**
	 * Null until setPresenceFunction is called; rows built by PresenceFunction.getView always have
	 * it set.
	 */
	private PresenceFunction presenceFunction;

	public PFView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PresenceFunction getPresenceFunction() {
		return presenceFunction;
	}

	public void setPresenceFunction(PresenceFunction presenceFunction) {
		this.presenceFunction = presenceFunction;
	}
}
