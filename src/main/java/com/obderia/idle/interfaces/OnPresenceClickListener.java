/*
 * Callback that receives the PresenceInfo of the clicked presence entry.
 */
package com.obderia.idle.interfaces;

import com.obderia.idle.dto.PresenceInfo;

public interface OnPresenceClickListener {
	void onPresenceClick(PresenceInfo presenceInfo);
}
