/*
 * The call forwarding function, whose extra state is the forwarding number; CallForwardingRelease
 * is its undo. The number follows the base use flag through initialize, saveState and
 * restoreState, and it is read from and written to the subvalue field of the edit row.
 */
package com.obderia.idle.dto;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.obderia.idle.custom.PFView;
import com.obderia.idle.define.PresenceFunctionType;
import com.obderia.wecontacts.R;

public class PFCallForwarding extends PresenceFunction {
	private String forwardingNumber = "";
	/**
	 * Snapshot for restoreState; it stays "" until saveState is first called.
	 */
	private String savedNumber = "";

	public PFCallForwarding(Context context) {
		super(context);
	}

	@Override
	public PresenceFunctionType getPresenceFunctionType() {
		return PresenceFunctionType.CallForwarding;
	}

	@Override
	public PresenceFunctionType getPairPresenceFunctionType() {
		return PresenceFunctionType.CallForwardingRelease;
	}

	public String getForwardingNumber() {
		return forwardingNumber;
	}

	public void setForwardingNumber(String forwardingNumber) {
		// Null becomes "", so getForwardingNumber never returns null.
		this.forwardingNumber = forwardingNumber != null ? forwardingNumber : "";
	}

	@Override
	public void initialize() {
		super.initialize();
		forwardingNumber = "";
	}

	@Override
	public void saveState() {
		super.saveState();
		savedNumber = forwardingNumber;
	}

	@Override
	public void restoreState() {
		super.restoreState();
		forwardingNumber = savedNumber;
	}

	@Override
	public void updateStateFromUI() {
		// Reads from the last row getView made; with no row yet, the number is kept.
		if (view != null)
			setForwardingNumber(((EditText) view.findViewById(R.id.presence_function_view_subvalue)).getText().toString());
	}

	@Override
	public PFView getView() {
		PFView v = super.getView();
		EditText number = (EditText) v.findViewById(R.id.presence_function_view_subvalue);
		number.setVisibility(View.VISIBLE);
		number.setText(forwardingNumber);
		return v;
	}
}
