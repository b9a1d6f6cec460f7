/*
 * The function that undoes call forwarding; each of the two names the other as its pair, so the
 * pair of a pair gives back the first type.
 */
package com.obderia.idle.dto;

import android.content.Context;

import com.obderia.idle.define.PresenceFunctionType;

public class PFCallForwardingRelease extends PresenceFunction {

	public PFCallForwardingRelease(Context context) {
		super(context);
	}

	@Override
	public PresenceFunctionType getPresenceFunctionType() {
		return PresenceFunctionType.CallForwardingRelease;
	}

	@Override
	public PresenceFunctionType getPairPresenceFunctionType() {
		return PresenceFunctionType.CallForwarding;
	}
}
