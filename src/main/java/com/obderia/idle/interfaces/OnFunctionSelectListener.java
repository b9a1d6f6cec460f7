/*
 * Callback for a presence function being picked or the choice being cancelled.
 */
package com.obderia.idle.interfaces;

import com.obderia.idle.dto.PresenceFunction;

public interface OnFunctionSelectListener {
	void	onFunctionSelect(PresenceFunction function);
	void	onFunctionCancel();
}
