/*
 * The lock setting function, undone by LockSettingRelease; it holds only the base use flag.
 */
package com.obderia.idle.dto;

import android.content.Context;

import com.obderia.idle.define.PresenceFunctionType;

public class PFLockSetting extends PresenceFunction {

	public PFLockSetting(Context context) {
		super(context);
	}

	@Override
	public PresenceFunctionType getPresenceFunctionType() {
		return PresenceFunctionType.LockSetting;
	}

	@Override
	public PresenceFunctionType getPairPresenceFunctionType() {
		return PresenceFunctionType.LockSettingRelease;
	}
}
