/*
 * The undo of the lock setting, pairing back to LockSetting; it holds only the base use flag.
 */
package com.obderia.idle.dto;

import android.content.Context;

import com.obderia.idle.define.PresenceFunctionType;

public class PFLockSettingRelease extends PresenceFunction {

	public PFLockSettingRelease(Context context) {
		super(context);
	}

	@Override
	public PresenceFunctionType getPresenceFunctionType() {
		return PresenceFunctionType.LockSettingRelease;
	}

	@Override
	public PresenceFunctionType getPairPresenceFunctionType() {
		return PresenceFunctionType.LockSetting;
	}
}
