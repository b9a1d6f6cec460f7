/*
 * Runs one queued sync job on its own thread, and the type set in onStartCommand picks call-log
 * sync, contact sync, an upload, a picture transfer or a local wipe. Around each sync the job sets
 * and clears the shared static syncing flags, which isCalllogSyncing and isContactSyncing report.
 * When it finishes, the job drops itself from the head of the service's syncQueue and starts the
 * next entry, so queued jobs run one after another in arrival order.
 */
package com.obderia.netservice;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.obderia.aom.util.AOMDataManager;
import com.obderia.common.PreferencesManager;
import com.obderia.wecontacts.providers.WePhoneCallLog;
import com.obderia.wecontacts.providers.WePhoneContract;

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
		switch (this.type) {
		// A first sync runs call logs with an empty cmd, then contacts, and broadcasts
		// SYNC_COMPLETE only after both have returned.
		case SyncService.TYPE_FIRST_SYNC:
			SyncService.mSyncingCalllog = true;
			this.service.syncCallLogs(this.subtype, this.deleteIds, "");
			SyncService.mSyncingCalllog = false;
			SyncService.mSyncingContact = true;
			this.service.syncContacts(this.cmd, this.subtype, this.deleteIds, this.dataItems, this.groupIds);
			SyncService.mSyncingContact = false;
			this.service.sendBroadcast(new Intent(SyncService.SYNC_COMPLETE));
			Log.i("sync_service", "First Sync Complete");
			break;
		case SyncService.TYPE_CALL_HISTORY:
			SyncService.mSyncingCalllog = true;
			this.service.syncCallLogs(this.subtype, this.deleteIds, this.cmd);
			Log.i("sync_service", "CallLog Sync Complete");
			SyncService.mSyncingCalllog = false;
			break;
		case SyncService.TYPE_CONTACTS:
			SyncService.mSyncingContact = true;
			this.service.syncContacts(this.cmd, this.subtype, this.deleteIds, this.dataItems, this.groupIds);
			Log.i("sync_service", "Contact Sync Complete");
			SyncService.mSyncingContact = false;
			break;
		case SyncService.TYPE_UPLOAD:
			this.service.uploadContactDatabase(false);
			break;
		case SyncService.TYPE_SMART_PICTURE:
			if (this.pictureId > 0) {
				this.service.uploadSmartPhoto(this.pictureId);
				break;
			}
			break;
		case SyncService.TYPE_DESK_PICTURE:
			if (this.pictureId > 0) {
				new SyncService$UpManager(this.service, this.pictureId, this.pictureId, false).start();
				break;
			}
			break;
		// Preference and data-manager resets run first, then the provider rows for calls, groups
		// and raw contacts are deleted.
		case SyncService.TYPE_DATA_CLEAR:
			PreferencesManager.initialization();
			AOMDataManager.initialize();
			com.obderia.pad.util.AOMDataManager.initialize();
			this.service.getContentResolver().delete(WePhoneCallLog.Calls.CONTENT_URI, null, null);
			this.service.getContentResolver().delete(WePhoneContract.Groups.CONTENT_URI, null, null);
			this.service.getContentResolver().delete(WePhoneContract.RawContacts.CONTENT_URI, null, null);
			break;
		case SyncService.TYPE_UPLOAD_SYNC:
			this.service.uploadContactDatabase(false);
			break;
		case SyncService.TYPE_WEWORK_PICTURE:
			if (!TextUtils.isEmpty(this.username)) {
				this.service.uploadWeworkPhoto(this.username);
				break;
			}
			break;
		// Unknown types, including the -1 default when the intent carried no "type" extra, do no
		// work and only broadcast SYNC.
		default:
			this.service.sendBroadcast(new Intent(SyncService.SYNC));
			break;
		}
		// Index 0 is this job, because a job is started only while it sits at the head of the
		// queue. Removing it exposes the next waiting job.
		if (this.service.syncQueue.size() > 0) {
			this.service.syncQueue.remove(0);
		}
		// The successor is started from this thread. Once the queue is empty nothing is running,
		// so the next onStartCommand starts its job itself.
		if (this.service.syncQueue.size() > 0) {
			((SyncService$SyncManager) this.service.syncQueue.get(0)).start();
		}
		Log.i("sync_service", "---------- end ----------");
	}
}
