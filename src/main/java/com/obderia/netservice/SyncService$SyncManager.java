package com.obderia.netservice;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.obderia.aom.util.AOMDataManager;
import com.obderia.common.PreferencesManager;
import com.obderia.wecontacts.providers.WePhoneCallLog;
import com.obderia.wecontacts.providers.WePhoneContract;

import java.util.ArrayList;

public class SyncService$SyncManager extends Thread {

	private String cmd;

	private String[] deleteIds;

	private long[] groupIds;

	private long pictureId;

	private String username;
	final SyncService service;

	private String[] dataItems;
	private int subtype;
	private int type;

	SyncService$SyncManager(SyncService service, int type, String cmd, int subtype, String[] deleteIds, String[] dataItems,
			long[] groupIds, long pictureId, String username) {
		this.service = service;
		this.type = type;
		this.cmd = cmd;
		this.subtype = subtype;
		this.deleteIds = deleteIds;
		this.dataItems = dataItems;
		this.groupIds = groupIds;
		this.pictureId = pictureId;
		this.username = username;
	}

	@Override
	public void run() {
		Log.i("sync_service", "--------- start --------- (type:" + this.type + ")");
		ArrayList arrayList = new ArrayList();
		switch (this.type) {
		case 0:
			SyncService.mSyncingCalllog = true;
			this.service.syncCallLogs(this.subtype, this.deleteIds, "");
			SyncService.mSyncingCalllog = false;
			SyncService.mSyncingContact = true;
			this.service.syncContacts(this.cmd, this.subtype, this.deleteIds, this.dataItems, this.groupIds);
			SyncService.mSyncingContact = false;
			this.service.sendBroadcast(new Intent(SyncService.SYNC_COMPLETE));
			Log.i("sync_service", "First Sync Complete");
			break;
		case 1:
			SyncService.mSyncingCalllog = true;
			this.service.syncCallLogs(this.subtype, this.deleteIds, this.cmd);
			Log.i("sync_service", "CallLog Sync Complete");
			SyncService.mSyncingCalllog = false;
			break;
		case 2:
			SyncService.mSyncingContact = true;
			this.service.syncContacts(this.cmd, this.subtype, this.deleteIds, this.dataItems, this.groupIds);
			Log.i("sync_service", "Contact Sync Complete");
			SyncService.mSyncingContact = false;
			break;
		case 3:
			this.service.uploadContactDatabase(false);
			break;
		case 4:
			if (this.pictureId > 0) {
				this.service.uploadSmartPhoto(this.pictureId);
				break;
			}
			break;
		case 5:
			if (this.pictureId > 0) {
				new SyncService$UpManager(this.service, this.pictureId, this.pictureId, false).start();
				break;
			}
			break;
		case 6:
			PreferencesManager.initialization();
			AOMDataManager.initialize();
			com.obderia.pad.util.AOMDataManager.initialize();
			this.service.getContentResolver().delete(WePhoneCallLog.Calls.CONTENT_URI, null, null);
			this.service.getContentResolver().delete(WePhoneContract.Groups.CONTENT_URI, null, null);
			this.service.getContentResolver().delete(WePhoneContract.RawContacts.CONTENT_URI, null, null);
			break;
		case 7:
			this.service.uploadContactDatabase(false);
			break;
		case 8:
			if (!TextUtils.isEmpty(this.username)) {
				this.service.uploadWeworkPhoto(this.username);
				break;
			}
			break;
		default:
			this.service.sendBroadcast(new Intent("sync"));
			break;
		}
		arrayList.clear();
		if (this.service.syncQueue.size() > 0) {
			this.service.syncQueue.remove(0);
		}
		if (this.service.syncQueue.size() > 0) {
			((SyncService$SyncManager) this.service.syncQueue.get(0)).start();
		}
		Log.i("sync_service", "---------- end ----------");
	}
}
