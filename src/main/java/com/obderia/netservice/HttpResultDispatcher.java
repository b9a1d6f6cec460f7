/*
 * Forwards each HTTP result to every listener registered with HttpManager, in list order, and
 * drops it instead once HttpManager is marked deinitialized.
 */
package com.obderia.netservice;

import com.obderia.netservice.dto.data.DataMessageResult;
import com.obderia.netservice.interfaces.OnHttpResultListener;

class HttpResultDispatcher implements OnHttpResultListener {
	@Override
	public void onHttpResult(DataMessageResult messageResult) {
		if (!HttpManager.isDeinitialize()) {
			for (OnHttpResultListener listener : HttpManager.listeners) {
				listener.onHttpResult(messageResult);
			}
		}
	}
}
