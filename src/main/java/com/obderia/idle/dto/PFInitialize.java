/*
 * The initialize function; with no override, its pair is the base null, and it holds only the use
 * flag.
 */
package com.obderia.idle.dto;

import android.content.Context;

import com.obderia.idle.define.PresenceFunctionType;

public class PFInitialize extends PresenceFunction {

	public PFInitialize(Context context) {
		super(context);
	}

	@Override
	public PresenceFunctionType getPresenceFunctionType() {
		return PresenceFunctionType.Initialize;
	}
}
