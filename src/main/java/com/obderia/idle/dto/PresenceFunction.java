/*
 * Base of every presence function: it keeps the use flag with a one-level snapshot and builds an
 * edit row whose title is the function's name. Subclasses add state by overriding initialize,
 * saveState and restoreState and calling super, so use is saved along with their own values.
 */
package com.obderia.idle.dto;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.obderia.idle.custom.PFView;
import com.obderia.idle.define.PresenceFunctionType;
import com.obderia.idle.interfaces.Restoreable;
import com.obderia.wecontacts.R;

/**
 * One function of a presence: whether it is in use, a snapshot for restoreState, and its edit row.
 */
public abstract class PresenceFunction implements Restoreable {
	protected Context context;
	/**
	 * The last row getView made, which updateStateFromUI in subclasses reads from; it is null
	 * before the first getView.
	 */
	protected PFView view;
	private boolean use;
	/**
	 * Holds one snapshot only: a second saveState overwrites the first.
	 */
	private boolean savedUse;

	public PresenceFunction(Context context) {
		this.context = context;
	}

	public abstract PresenceFunctionType getPresenceFunctionType();

	/**
	 * The function that undoes this one, or null when there is none.
	 */
	public PresenceFunctionType getPairPresenceFunctionType() {
		return null;
	}

	public String getPresenceFunctionName() {
		String[] names = context.getResources().getStringArray(R.array.presence_function_type);
		// The ordinal picks the name; for example DoNotDisturb, the third constant, gives
		// names[2].
		return names[getPresenceFunctionType().ordinal()];
	}

	public boolean isUse() {
		return use;
	}

	public void setUse(boolean use) {
		this.use = use;
	}

	public void initialize() {
		use = false;
	}

	public void saveState() {
		savedUse = use;
	}

	public void restoreState() {
		use = savedUse;
	}

	/**
	 * Reads the values of the edit row into this function.
	 */
	public void updateStateFromUI() {
	}

	/**
	 * A new row each time, so it can be added to a new container.
	 */
	public PFView getView() {
		view = (PFView) LayoutInflater.from(context).inflate(R.layout.presence_function_view, null);
		view.setPresenceFunction(this);
		((TextView) view.findViewById(R.id.presence_function_view_title)).setText(getPresenceFunctionName());
		return view;
	}
}
