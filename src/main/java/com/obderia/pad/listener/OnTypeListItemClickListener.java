/*
 * Callback that receives the Type picked in a type list.
 */
package com.obderia.pad.listener;

import com.obderia.netservice.dto.xml.Type;

public interface OnTypeListItemClickListener {
	void onTypeListItemClick(Type type);
}
