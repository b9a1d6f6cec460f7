/*
 * The undo of do not disturb, pairing back to DoNotDisturb; it holds no state beyond the base use
 * flag.
 */
package com.obderia.idle.dto;

import android.content.Context;

import com.obderia.idle.define.PresenceFunctionType;

public class PFDoNotDisturbRelease extends PresenceFunction {

	public PFDoNotDisturbRelease(Context context) {
		super(context);
	}

	@Override
	public PresenceFunctionType getPresenceFunctionType() {
		return PresenceFunctionType.DoNotDisturbRelease;
	}

	@Override
	public PresenceFunctionType getPairPresenceFunctionType() {
		return PresenceFunctionType.DoNotDisturb;
	}
}
