/*
 * Presence function types; PresenceFunction.getPresenceFunctionName uses each ordinal as an index
 * into the name array.
 */
package com.obderia.idle.define;

/**
 * In the order of the names in array presence_function_type.
 */
public enum PresenceFunctionType {
	CallForwarding, CallForwardingRelease, DoNotDisturb, DoNotDisturbRelease, VolumeControl, LockSetting, LockSettingRelease, Initialize
}
