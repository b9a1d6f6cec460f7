/*
 * Callback for data-channel results, which PADActivity registers through HttpManager.
 */
package com.obderia.netservice.interfaces;

import com.obderia.netservice.dto.data.DataMessageResult;

public interface OnHttpResultListener {
	public void onHttpResult(DataMessageResult messageResult);
}
