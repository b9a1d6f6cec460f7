/*
 * Callback told whether a type list is now shown or hidden.
 */
package com.obderia.pad.listener;

public interface OnTypeListVisibleChange {
	void onTypeListVisibleChange(boolean visible);
}
