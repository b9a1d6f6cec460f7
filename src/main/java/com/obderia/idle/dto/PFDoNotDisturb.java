/*
 * The do-not-disturb function, paired with DoNotDisturbRelease as its undo; it holds no state
 * beyond the base use flag.
 */
package com.obderia.idle.dto;

import android.content.Context;

import com.obderia.idle.define.PresenceFunctionType;

public class PFDoNotDisturb extends PresenceFunction {

	public PFDoNotDisturb(Context context) {
		super(context);
	}

	@Override
	public PresenceFunctionType getPresenceFunctionType() {
		return PresenceFunctionType.DoNotDisturb;
	}

	@Override
	public PresenceFunctionType getPairPresenceFunctionType() {
		return PresenceFunctionType.DoNotDisturbRelease;
	}
}
