/*
 * Background service that keeps the local call-log and contact providers in step with a remote
 * host, and moves contact photos and a database snapshot to and from that host. onStartCommand
 * turns each intent into a SyncManager job and queues it, so queued jobs run one at a time. Those
 * jobs call syncCallLogs or syncContacts, which trade XML batches with the server in a start,
 * continue, final loop. buildResponseXml applies each server item to the local providers and
 * returns status XML that goes back in the next request. Photo transfers run on their own threads
 * and post XOR-transformed bodies to paths on the host named by the host_ip preference.
 */
package com.obderia.netservice;

import android.app.Service;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.IBinder;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Contacts;
import android.util.Log;

import com.obderia.common.EnvironmentCheck;
import com.obderia.common.PreferencesManager;
import com.obderia.common.XORCrypto;
import com.obderia.netservice.define.DeviceType;
import com.obderia.netservice.dto.data.DataCallHistory;
import com.obderia.netservice.dto.data.DataCallHistoryResult;
import com.obderia.netservice.dto.data.DataContact;
import com.obderia.netservice.dto.data.DataContactResult;
import com.obderia.netservice.dto.data.DataPacket;
import com.obderia.netservice.dto.data.DataPhotoDown;
import com.obderia.netservice.dto.data.DataSmartContact;
import com.obderia.netservice.dto.data.DataSmartContactResult;
import com.obderia.netservice.dto.xml.CallLogItem;
import com.obderia.netservice.dto.xml.ContactItem;
import com.obderia.netservice.dto.xml.DeleteItem;
import com.obderia.netservice.dto.xml.GroupItem;
import com.obderia.netservice.dto.xml.SyncStatus;
import com.obderia.wecontacts.ContactsUtils;
import com.obderia.wecontacts.providers.WePhoneCallLog;
import com.obderia.wecontacts.providers.WePhoneContract;
import com.obderia.wecontacts.util.PhoneType;
import com.obderia.wecontacts.util.TempDBHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.TreeMap;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class SyncService extends Service {
	private final static String TAG = "sync_service";

	public final static String SYNC = "sync";
	public final static String SYNC_COMPLETE = "sync_complete";
	public final static String UPLOAD_CONTACT_SYNC = "upload_contact_sync";

	/**
	 * Job types are read from the "type" extra and dispatched by SyncManager.run.
	 */
	public static final int TYPE_FIRST_SYNC = 0;
	public static final int TYPE_CALL_HISTORY = 1;
	public static final int TYPE_CONTACTS = 2;
	public static final int TYPE_UPLOAD = 3;
	public static final int TYPE_SMART_PICTURE = 4;
	public static final int TYPE_DESK_PICTURE = 5;
	public static final int TYPE_DATA_CLEAR = 6;
	public static final int TYPE_UPLOAD_SYNC = 7;
	public static final int TYPE_WEWORK_PICTURE = 8;

	/**
	 * Written by SyncManager.run from worker threads and read through isContactSyncing and
	 * isCalllogSyncing.
	 */
	public static boolean mSyncingContact = false;
	public static boolean mSyncingCalllog = false;

	/**
	 * Local capacity limits. The free counts sent to the server are these limits minus the rows
	 * already stored.
	 */
	public static final int CALLLOG_MAX = 500;
	public final static int CONTACT_MAX = 500;
	public final static int GROUP_MAX = 11;

	/**
	 * The connect timeout applies to every request. The read timeout starts at SOCKET_TIMEOUT_MS,
	 * and both sync loops scale it with the batch size.
	 */
	private final static int CONNECT_TIMEOUT_MS = 5000;
	private final static int SOCKET_TIMEOUT_MS = 20000;

	/**
	 * Pending SyncManager jobs in arrival order, with element 0 as the running job. The list is
	 * created in onCreate and each job removes itself when it ends.
	 */
	ArrayList syncQueue;

	/**
	 * Server session tokens. Each sync reloads its token from preferences at the start and saves
	 * it back only after the final exchange.
	 */
	private String callLogSession = "";
	private String contactSession = "";

	/**
	 * Free slots left under a limit. For example, CALLLOG_MAX 500 with 480 stored rows gives 20,
	 * and the result goes negative when the store holds more than the limit.
	 */
	private int remainingCapacity(Uri uri, int firstCount) {
		return (firstCount - ContactsUtils.getCount(this, uri));
	}

	/**
	 * Applies one parsed server response to the local providers and returns the acknowledgement
	 * XML for the next request. mContent maps each server key to a DeleteItem, SyncStatus,
	 * CallLogItem, GroupItem or ContactItem, and the TreeMap applies them in ascending key order.
	 * Server verdicts are written back through delete_result and result. An empty map yields "",
	 * so the caller's next request carries no Add, Delete or Update and is flagged final.
	 */
	private String buildResponseXml(TreeMap mContent, int subtype, String[] delete, String[] data,
			boolean[] delete_result, long[] result, ArrayList mPictureIdList) {
		if (mContent.size() == 0) {
			return "";
		}

		ArrayList list = new ArrayList();

		// Free-slot counters are measured once and then adjusted per item. Deletes add the number
		// of rows removed and successful adds subtract one, so later items in the same response
		// see the space that earlier ones used or freed.
		int mCallFreeId = remainingCapacity(WePhoneCallLog.Calls.CONTENT_COUNT_URI, CALLLOG_MAX);
		int mGroupFreeId = remainingCapacity(WePhoneContract.Groups.CONTENT_URI, GROUP_MAX);
		int mContactFreeId = remainingCapacity(WePhoneContract.Contacts.CONTENT_URI, CONTACT_MAX);

		for (Iterator resultsIt = mContent.keySet().iterator(); resultsIt.hasNext();) {
			boolean success = false;
			int key = ((Integer) resultsIt.next()).intValue();
			Object val = mContent.get(key);
			// The match is on the exact class, so a subclass of these item types matches no branch
			// and produces no status entry.
			if (val.getClass().equals(DeleteItem.class)) {
				int deleteCount = 0;
				int subType = 0;
				String record_type = "";
				DeleteItem delItem = (DeleteItem) val;
				long mLocURL = delItem.getLocURI();
				long contactId = 0;
				switch (delItem.getType()) {
				// Type 0 is a call-log row, 1 a group and 2 a contact. Any other type leaves
				// deleteCount at 0 and is reported with 300.
				case 0:
					subType = 0;
					deleteCount = getContentResolver().delete(WePhoneCallLog.Calls.CONTENT_URI, "_id = " + mLocURL, null);
					mCallFreeId += deleteCount;
					record_type = "callLog";
					break;

				// Before the group goes, each member whose raw contact has exactly one
				// group_membership row gets an extra membership row with data1 = 1. That value is
				// the id of the group stored with an empty title and the visible flag, so the
				// member is not left without a group.
				case 1:
					Uri mGroupContactsUri = Uri.withAppendedPath(WePhoneContract.Contacts.CONTENT_GROUP_URI,
							Uri.encode(String.valueOf(mLocURL)));
					Cursor mGroupDeleteCursor = getContentResolver().query(mGroupContactsUri, new String[] { "_id" }, null, null, null);

					if (mGroupDeleteCursor != null) {
						while (mGroupDeleteCursor.moveToNext()) {
							long contactIdforDelete = mGroupDeleteCursor.getLong(0);
							long rawContactIdforDelete = ContactsUtils.queryForRawContactId(getContentResolver(), contactIdforDelete,
									WePhoneContract.RawContacts.CONTENT_URI);

							String[] attrs = { String.valueOf(rawContactIdforDelete), "vnd.android.cursor.item/group_membership" };
							Cursor contactsData = getContentResolver().query(WePhoneContract.Data.CONTENT_URI, null,
									"raw_contact_id = ? AND mimetype = ?", attrs, null);
	
							try {
								if (contactsData != null && contactsData.getCount() == 1) {
									ContentValues values = new ContentValues();
		
									values.put("raw_contact_id", rawContactIdforDelete);
									values.put("data1", 1);
									values.put("mimetype", "vnd.android.cursor.item/group_membership");
									getContentResolver().insert(WePhoneContract.Data.CONTENT_URI, values);
								}
							} finally {
								if (contactsData != null) {
									contactsData.close();
								}
							}
						}
						mGroupDeleteCursor.close();
					}

					Uri mGroupUri = Uri.withAppendedPath(WePhoneContract.Groups.CONTENT_URI, String.valueOf(mLocURL));
					subType = 1;
					deleteCount = getContentResolver().delete(mGroupUri, null, null);
					mGroupFreeId += deleteCount;
					record_type = "group";
					break;

				// deleteCount starts at 1, so a contact with no local row (contactId 0 or less) is
				// still reported as deleted with 200.
				case 2:
					contactId = getContactId(mLocURL);
					subType = 2;
					deleteCount = 1;
					if (contactId > 0) {
						Uri mDeleteUri = Uri.withAppendedPath(WePhoneContract.Contacts.CONTENT_URI, String.valueOf(contactId));
						deleteCount = getContentResolver().delete(mDeleteUri, null, null);
						mContactFreeId += deleteCount;
					}
					record_type = "contact";
					break;
				}

				// 200 acknowledges success and 300 failure, and the server's key is echoed back in
				// each case.
				if (deleteCount > 0) {
					list.add(new SyncStatus(key, "Delete", subType, mLocURL, 200));
					Log.i(TAG, "Delete " + record_type + " : " + key + " : " + mLocURL);
				} else {
					list.add(new SyncStatus(key, "Delete", subType, mLocURL, 300));
				}
			} else if (val.getClass().equals(SyncStatus.class)) {
				SyncStatus syncItem = (SyncStatus) val;
				Log.i(TAG, "Status : " + syncItem.getCmd() + " : " + syncItem.getLocURI() + " - " + syncItem.getData());
				// Delete ids are compared as strings against the decimal form of the returned id,
				// so a sent "07" would not match 7.
				if (delete != null) {
					for (int i = 0; i < delete.length; i++) {
						String syncLocUri = String.valueOf(syncItem.getLocURI());
						if (delete[i].equals(syncLocUri) && syncItem.getData() == 200) {
							delete_result[i] = true;
						}
					}
				}

				// getCmdRef is the 1-based number of the data item within the sent batch, so the
				// server-assigned id goes into result[cmdRef - 1]. For example, cmdRef 3 writes
				// result[2].
				if (data != null && syncItem.getData() == 200 && syncItem.getCmdRef() <= data.length) {
					result[syncItem.getCmdRef() - 1] = syncItem.getLocURI();
					// When the server accepts a contact with a positive local photo id, the photo
					// is uploaded on its own thread under the returned id. added picks what
					// uploadDeskPhoto reads: for Add, the system Data row whose _id is that photo
					// id, and otherwise WePhoneContract data with it as raw_contact_id.
					if (subtype == 2) {
						boolean added = syncItem.getCmd().equals("Add");

						if ((Long) mPictureIdList.get(syncItem.getCmdRef() - 1) > 0) {
							new SyncService$UpManager(this, (Long) mPictureIdList.get(syncItem.getCmdRef() - 1),
									syncItem.getLocURI(), added).start();
						}
					}
				}
			} else if (val.getClass().equals(CallLogItem.class)) {
				CallLogItem callItem = (CallLogItem) val;

				// Kind 2 is acknowledged as a success without inserting anything.
				if (callItem.getKind() == 2) {
					success = true;
				} else if (mCallFreeId > 0) {
					ContentValues values = new ContentValues();
					// The row keeps the server's id as _id, and the trunk id is stored in the
					// voicemail_uri column.
					values.put("_id", callItem.getId());
					String strNumber = callItem.getNumber();
					// An empty number is stored as "-1" instead of an empty string.
					if (strNumber.length() == 0) {
						strNumber = "-1";
						Log.d("CLI", "strNumber is empty: " + strNumber + ".");
					}
					values.put("number", strNumber);
					values.put("voicemail_uri", callItem.getTrunkId());
					values.put("date", callItem.getDate());
					values.put("duration", callItem.getDuration());
					values.put("type", callItem.getType());
					Uri insertedUri = getContentResolver().insert(WePhoneCallLog.Calls.CONTENT_URI, values);
					if (insertedUri != null) {
						success = true;
					}
				}

				// The call-log counter drops on every success, including kind 2 items that
				// inserted nothing.
				if (success) {
					Log.i(TAG, "Add CallLog : " + key + " : " + callItem.getNumber());
					list.add(new SyncStatus(key, "Add", 0, callItem.getId(), 200));
					mCallFreeId--;
				} else {
					list.add(new SyncStatus(key, "Add", 0, callItem.getId(), 300));
				}
			} else if (val.getClass().equals(GroupItem.class)) {
				GroupItem groupItem = (GroupItem) val;

				if (mGroupFreeId > 0) {
					ContentValues values = new ContentValues();
					values.put("_id", groupItem.getLocURI());
					// Group 1 is stored with an empty title and visible. Every other group takes
					// the server's name and is hidden.
					if (groupItem.getLocURI() == 1) {
						values.put("title", "");
					} else {
						values.put("title", groupItem.getName());
					}
					values.put("deleted", 0);
					if (groupItem.getLocURI() == 1) {
						values.put("group_visible", 1);
					} else {
						values.put("group_visible", 0);
					}
					// An update counts as a success only when exactly one row matched. Updates
					// also need a free group slot, because of the check above.
					if (groupItem.isUpdate() == false) {
						Uri insertedUri = getContentResolver().insert(WePhoneContract.Groups.CONTENT_URI, values);
						if (insertedUri != null) {
							success = true;
						}
					} else {
						int updateCount = getContentResolver().update(WePhoneContract.Groups.CONTENT_URI, values,
								"_id = ?", new String[] { String.valueOf(groupItem.getLocURI()) });
						if (updateCount == 1) {
							success = true;
						}
					}
				}

				if (success) {
					Log.i(TAG, "Add Group : " + key + " : " + groupItem.getName());
					list.add(new SyncStatus(key, "Add", 1, groupItem.getLocURI(), 200));
					mGroupFreeId--;
				} else {
					list.add(new SyncStatus(key, "Add", 1, groupItem.getLocURI(), 300));
				}
			} else if (val.getClass().equals(ContactItem.class)) {
				ContactItem contactItem = (ContactItem) val;
				String contactCmd = "";

				if (contactItem.isUpdate() == true) {
					contactCmd = "Update";
				} else {
					contactCmd = "Add";
				}

				// Updates go ahead even with no free contact slot, though a successful one still
				// lowers the counter.
				if ((contactItem.isUpdate() == true) || (mContactFreeId > 0)) {
					// Contact 생성
					if (insertContact(contactItem)) {
						// 사진은 별도 스레드에서 내려받음
						if (contactItem.isPicture()) {
							new SyncService$DownManager(this, contactItem.getLocURI(), contactItem.getPicture()).start();
						}

						Log.i(TAG, contactCmd + " Contact : " + key + " : " + contactItem.getName());
						list.add(new SyncStatus(key, contactCmd, 2, contactItem.getLocURI(), 200));
						mContactFreeId--;
					} else {
						list.add(new SyncStatus(key, contactCmd, 2, contactItem.getLocURI(), 300));
					}
				} else {
					list.add(new SyncStatus(key, contactCmd, 2, contactItem.getLocURI(), 300));
				}
			}
		}

		// Status entries are renumbered from 1 in acknowledgement order, whatever server keys they
		// carry.
		StringBuffer body = new StringBuffer(1000);
		int no = 1;
		for (Iterator it = list.iterator(); it.hasNext();) {
			SyncStatus syncItem = (SyncStatus) it.next();
			body.append(syncItem.getXml(no));
			no++;
		}
		return body.toString();
	}

	/**
	 * Runs one call-log sync with the server until a request goes out flagged final. The first
	 * request only opens the session. Each later one carries either the queued delete XML, sent
	 * once, or the acknowledgements built from the previous response. It is synchronized on the
	 * service, like syncContacts, so the two never overlap.
	 */
	synchronized void syncCallLogs(int subtype, String[] delete, String cmd) {
		// Preferences에 Session 정보 저장돼 있는지 확인
		callLogSession = PreferencesManager.getPrefValue("calllog_session");
		Intent intent;

		// "Re-sync" sends an empty session instead of the stored one. The stored value is replaced
		// only after a completed final exchange.
		if (cmd != null && cmd.equals("Re-sync")) {
			callLogSession = "";
		}

		boolean[] delete_result = null;
		if (delete != null) {
			delete_result = new boolean[delete.length];
			Arrays.fill(delete_result, Boolean.FALSE);
		}

		StringBuffer buff = new StringBuffer(1000);
		int freeCount = remainingCapacity(WePhoneCallLog.Calls.CONTENT_COUNT_URI, CALLLOG_MAX);

		if (delete != null && delete.length > 0) {
			int no = 1;
			Log.d(TAG, "delete list(" + delete.length + ")");
			// Deletes are numbered from 1 in request order. Long.valueOf throws
			// NumberFormatException on a non-numeric id before any request is made, and nothing
			// here catches it.
			for (String delNo : delete) {
				buff.append(new DeleteItem(Long.valueOf(delNo), subtype).getXml(no));
				no++;
			}
		}

		// The read timeout grows by 20000 ms for each started block of 83 deletes. For example, 0
		// to 82 deletes give 20000 ms and 83 give 40000 ms.
		int retryCount = (delete != null ? delete.length : 0) / 83 + 1;
		int wProtocolTimeout = retryCount * SOCKET_TIMEOUT_MS;

		HttpClient client = new DefaultHttpClient();
		HttpParams httpParams = client.getParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, CONNECT_TIMEOUT_MS);
		HttpConnectionParams.setSoTimeout(httpParams, wProtocolTimeout);
		boolean finish = false;
		boolean next = false;
		boolean first = true;
		boolean hasSession = false;
		String xmlResponse = "";

		while (!finish) {
			// failed stays true unless the iteration reaches its end, so every exception exit
			// broadcasts a failure from finally.
			boolean failed = true;
			try {
				DataCallHistory request = new DataCallHistory(DeviceType.SmartPhone);
				DataCallHistoryResult response = new DataCallHistoryResult();

				request.setSession(callLogSession);

				// 보내야 할 전문의 시작인 경우
				if (first == true) {
					first = false;
					request.setStart(true);
				}
				// 보내야 할 전문의 마지막인 경우
				else {
					// next is what parse returned for the previous response. Once it is false this
					// request is final, and the loop ends after it.
					if (next == false) {
						request.setFinal(true);
						finish = true;
					}

					// Content goes out only after the server has returned a session or S0000.
					// Pending deletes are sent first, once, and after that the latest
					// acknowledgements are sent.
					if (hasSession) {
						if (buff.toString().length() > 0) {
							request.setContent(buff.toString());
							buff = new StringBuffer(1000);
						} else {
							request.setContent(xmlResponse);
						}
					}
				}

				// freeCount is measured once before the loop, so rows added during this sync do
				// not lower it in later requests.
				request.setFree_Id(freeCount);

				// 최종 전문의 경우
				if (xmlResponse.contains("Add") == false && xmlResponse.contains("Delete") == false
						&& xmlResponse.contains("Update") == false) {
					// Because xmlResponse starts empty, the opening request is always flagged both
					// start and final.
					request.setFinal(true);
				}

				// 전송
				HttpResponse httpResponse = client.execute(request.getHeader());

				DataPacket packet = new DataPacket(request.getMessageType());
				if (httpResponse == null) {
					packet.setSuccess(false);
				} else {
					HttpEntity entity = httpResponse.getEntity();
					if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						if (entity != null) {
							packet.setSuccess(true);
							packet.setResultEntity(entity);
							next = response.parse(packet.getResultEntity());
						} else {
							packet.setSuccess(false);
						}
					} else {
						String em = "HTTP status NOT OK:  " + httpResponse.getStatusLine().getStatusCode();
						Log.d("Debug", em);
					}
					Log.d(TAG, response.getContent().toString());
					entity.consumeContent();
				}
				response.setSuccess(packet.isSuccess());

				if (response.isSuccess()) {
					// Call Log Info
					xmlResponse = buildResponseXml(response.getContent(), subtype, delete, null, delete_result, null, null);

					// Each response's session is used for the next request. It is persisted only
					// when this was the final exchange.
					callLogSession = response.getSession();
					if (callLogSession.length() > 0 || response.getResult().equals("S0000")) {
						hasSession = true;
					}
					// On S0001 every local call-log row is deleted, including rows just inserted
					// from this same response.
					if (response.getResult().equals("S0001")) {
						getContentResolver().delete(WePhoneCallLog.Calls.CONTENT_URI, null, null);
						Log.i(TAG, "Delete CallLog All");
					}
					// 여기서 저장한 세션정보를 다음 전문(CallHistory를 보낼때) 부터 사용함
					if (finish) {
						PreferencesManager.setPrefValue("calllog_session", callLogSession);
					}
				} else {
					finish = true;
				}
				failed = false;
			} catch (ClientProtocolException e) {
				// An error ends the sync at once. The finally block still broadcasts SYNC with
				// delete false, and the closing broadcast below is skipped.
				Log.i(TAG, "CallLog Protocol Fail");
				return;
			} catch (IOException e) {
				Log.i(TAG, "CallLog Connection Fail");
				return;
			} catch (Exception e) {
				e.printStackTrace();
				return;
			} finally {
				if (failed) {
					intent = new Intent(SYNC);
					if (delete != null && delete.length > 0) {
						intent.putExtra("delete", false);
						intent.putExtra("result", delete_result);
					}
					sendBroadcast(intent);
				}
			}
		}

		// Reached only when the loop ends without an exception. delete true marks the run as
		// completed, and result shows which ids the server confirmed.
		intent = new Intent(SYNC);
		if (delete != null && delete.length > 0) {
			intent.putExtra("delete", true);
			intent.putExtra("result", delete_result);
		}
		sendBroadcast(intent);
	}

	/**
	 * Builds a SyncManager from the intent extras and appends it to syncQueue. It is started here
	 * only when the queue was empty; otherwise the running job starts it when it ends. A Delete
	 * cmd reads the "delete" ids with subtype defaulting to 0. Any other non-empty cmd reads
	 * "data" and "grouplist" with subtype defaulting to 2.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String cmd = "";
			int type = -1;
			int subtype = -1;
			long pictureId = -1;
			String[] delete = null;
			String[] data = null;
			long[] groupList = null;
			String username = null;

			type = intent.getIntExtra("type", -1);
			cmd = intent.getStringExtra("cmd");
			pictureId = intent.getLongExtra("picture_id", -1);
			username = intent.getStringExtra("username");

			if (cmd != null && cmd.length() > 0) {
				if (cmd.equals("Delete")) {
					subtype = intent.getIntExtra("subtype", 0);
					delete = intent.getStringArrayExtra("delete");
				} else {
					subtype = intent.getIntExtra("subtype", 2);
					data = intent.getStringArrayExtra("data");
					groupList = intent.getLongArrayExtra("grouplist");
					// For a contact Update with one grouplist entry per data item, each data entry
					// is an id. It is replaced before queuing by the string getWeContactData
					// returns for it, so data {"12"} becomes the data of contact 12.
					if (type == TYPE_CONTACTS) {
						if (cmd.equals("Update") && subtype == 2 && groupList != null
								&& groupList.length > 0 && groupList.length == data.length) {
							for (int i = 0; i < data.length; i++) {
								long updateId = Long.valueOf(data[i]);
								data[i] = ContactsUtils.getWeContactData(getApplicationContext(), updateId);
							}
						}
					}
				}
			}

			SyncService$SyncManager syncManager = new SyncService$SyncManager(this, type, cmd, subtype, delete, data,
					groupList, pictureId, username);
			syncQueue.add(syncManager);

			// A size of 1 means this job is the only entry and nothing else is running.
			if (syncQueue.size() == 1) {
				syncManager.start();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Log.i(TAG, "create");

		// The queue is created here, and the platform runs onCreate before any onStartCommand.
		syncQueue = new ArrayList();
	}

	/**
	 * Writes one contact into the local provider as a single applyBatch and returns true only if
	 * the batch applied. For an update, the old raw contact's photo blob and starred flag are read
	 * first so they can be carried over. The new raw contact reuses data.getLocURI() as its _id.
	 */
	private boolean insertContact(ContactItem data) {
		Uri deleteUri = null;
		boolean starredFlag = false;
		boolean result = false;

		// 이전 주소록 백업
		byte[] bytePic = null;
		if (data.isUpdate() == true) {
			if (data.getLocURI() > 0) {
				long contactId = getContactId(data.getLocURI());
				if (contactId > 0) {
					String[] projection = new String[] { ContactsContract.Data.DATA15, ContactsContract.Contacts.STARRED,
							ContactsContract.Data.MIMETYPE };
					String selection = ContactsContract.Data.RAW_CONTACT_ID + "=?";
					String[] selectionArgs = new String[] { String.valueOf(data.getLocURI()) };

					Cursor oldContact = getContentResolver().query(WePhoneContract.Data.CONTENT_URI, projection, selection, selectionArgs,
							null);

					if (oldContact != null && oldContact.moveToFirst()) {
						// The loop stops at the first photo row and keeps its blob. starredFlag
						// holds the value from the row where the loop stopped.
						do {
							String mimeType = oldContact.getString(2);
							starredFlag = oldContact.getInt(1) == 1;

							if (mimeType.equals(ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE)) {
								bytePic = oldContact.getBlob(0);
								break;
							}
						} while (oldContact.moveToNext());
					}
					if (oldContact != null) {
						oldContact.close();
					}

					// deleted in the batch below with the new rows: a failed insert keeps the old contact
					deleteUri = Uri.withAppendedPath(WePhoneContract.Contacts.CONTENT_URI, String.valueOf(contactId));
				}
			}
			// An update with no matching local contact writes nothing and returns false.
			if (deleteUri == null) {
				return result;
			}
		}

		ArrayList ops = new ArrayList();

		try {
			if (deleteUri != null) {
				ops.add(ContentProviderOperation.newDelete(deleteUri).withExpectedCount(1).build());
			}
			// This is the position of the raw-contact insert in ops: 0 for a new contact, or 1
			// when the delete comes first. Every data row back-references it for raw_contact_id,
			// and the starred update reads its result URI.
			int rawContactInsertIndex = ops.size();

			// Raw Contact
			ops.add(ContentProviderOperation.newInsert(WePhoneContract.RawContacts.CONTENT_URI)
					.withValue("_id", (int) data.getLocURI())
					.withValue("account_type", null).withValue("account_name", null)
					.build());

			// Name
			ops.add(ContentProviderOperation.newInsert(WePhoneContract.Data.CONTENT_URI)
					.withValueBackReference("raw_contact_id", rawContactInsertIndex)
					.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
					.withValue(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, data.getName()).build());

			// Phone
			for (String item : data.getPhone()) {
				// Each phone entry has the form "number/type". For example, "123/x" stores number
				// "123" with type getSmartPhoneType("x"). An entry without "/" throws
				// ArrayIndexOutOfBoundsException, which is not caught here.
				String[] phoneNumber = item.split("/");
				int phoneType = PhoneType.getSmartPhoneType(phoneNumber[1]);

				ops.add(ContentProviderOperation.newInsert(WePhoneContract.Data.CONTENT_URI)
						.withValueBackReference("raw_contact_id", rawContactInsertIndex)
						.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
						.withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, phoneNumber[0])
						.withValue(ContactsContract.CommonDataKinds.Phone.TYPE, phoneType).build());
			}

			// email
			for (String email : data.getEmail()) {
				ops.add(ContentProviderOperation.newInsert(WePhoneContract.Data.CONTENT_URI)
						.withValueBackReference("raw_contact_id", rawContactInsertIndex)
						.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)
						.withValue(ContactsContract.CommonDataKinds.Email.DATA, email).build());
			}

			// Memo
			if (data.getMemo() != null && data.getMemo().length() > 0) {
				ops.add(ContentProviderOperation.newInsert(WePhoneContract.Data.CONTENT_URI)
						.withValueBackReference("raw_contact_id", rawContactInsertIndex)
						.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE)
						.withValue(ContactsContract.CommonDataKinds.Note.NOTE, data.getMemo()).build());
			}

			// buddyId
			if (data.getBuddyid() != null && data.getBuddyid().length() > 0) {
				// Buddy id and ring tone use their own mimetypes and keep their value in data1.
				ops.add(ContentProviderOperation.newInsert(WePhoneContract.Data.CONTENT_URI)
						.withValueBackReference("raw_contact_id", rawContactInsertIndex)
						.withValue(ContactsContract.Data.MIMETYPE, "vnd.bns.cursor.item/buddyid")
						.withValue(ContactsContract.CommonDataKinds.GroupMembership.DATA1, data.getBuddyid()).build());
			}

			// Group
			for (String item : data.getGroup()) {
				ops.add(ContentProviderOperation.newInsert(WePhoneContract.Data.CONTENT_URI)
						.withValueBackReference("raw_contact_id", rawContactInsertIndex)
						.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE)
						.withValue(ContactsContract.CommonDataKinds.GroupMembership.DATA1, item).build());
			}

			// Ring Tone
			if (data.getBell() != null && data.getBell().length() > 0) {
				ops.add(ContentProviderOperation.newInsert(WePhoneContract.Data.CONTENT_URI)
						.withValueBackReference("raw_contact_id", rawContactInsertIndex)
						.withValue(ContactsContract.Data.MIMETYPE, "vnd.bns.cursor.item/ringtone")
						.withValue(ContactsContract.CommonDataKinds.GroupMembership.DATA1, data.getBell()).build());
			}

			// Picture
			if (data.getPicture() != null && data.getPicture().length() > 0 && bytePic != null && bytePic.length > 0) {
				// The old photo blob is carried over only on an update that has a non-empty
				// picture name. A new contact gets no photo row here; its image is fetched by the
				// DownManager that buildResponseXml starts.
				ops.add(ContentProviderOperation.newInsert(WePhoneContract.Data.CONTENT_URI)
						.withValueBackReference("raw_contact_id", rawContactInsertIndex)
						.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE)
						.withValue(ContactsContract.Data.DATA15, bytePic).withValue(ContactsContract.Data.DATA13, data.getPicture())
						.build());
			}

			// withExpectedCount(1) makes the delete throw when it does not remove exactly one row.
			// Since it is the first operation, this happens before any insert runs.
			ContentProviderResult[] retResult = getContentResolver().applyBatch("com.obderia.wecontacts", ops);
			// Starred is restored with a separate update on the new raw contact's URI after the
			// batch.
			if (starredFlag == true && retResult != null && retResult.length > rawContactInsertIndex) {
				ContentValues values = new ContentValues(1);
				values.put(ContactsContract.Contacts.STARRED, true);
				getContentResolver().update(retResult[rawContactInsertIndex].uri, values, null, null);
			}

			result = true;
		} catch (RemoteException ex) {
			// Provider errors are logged and return false. Other exceptions propagate to
			// buildResponseXml's caller.
			ex.printStackTrace();
		} catch (OperationApplicationException ex) {
			ex.printStackTrace();
		}

		return result;
	}

	/**
	 * Maps a raw contact id to its contact id through ContactsUtils. Callers treat 0 or less as
	 * not found.
	 */
	private long getContactId(long contactIdforDelete) {
		return ContactsUtils.queryForContactId(getContentResolver(), contactIdforDelete, WePhoneContract.RawContacts.CONTENT_URI);
	}

	/**
	 * Contact and group counterpart of syncCallLogs. It builds one batch of delete, group or
	 * contact XML and runs the same start, continue, final exchange, applying each response
	 * through buildResponseXml. Besides the delete results, it returns under "return" the id the
	 * server assigned to each data item. Adding a group with members takes two rounds: the group
	 * goes first, then the remaining items are re-sent as updates once its id is known.
	 */
	final synchronized void syncContacts(String cmd, int subtype, String[] delete, String[] data, long[] groupList) {
		// Preferences 에 session 정보 저장되있는지 확인하는 부분
		contactSession = PreferencesManager.getPrefValue("contact_session");

		boolean[] delete_result = null;
		long[] result_ids = null;
		if (delete != null) {
			delete_result = new boolean[delete.length];
			Arrays.fill(delete_result, Boolean.FALSE);
		}

		if (data != null) {
			result_ids = new long[data.length];
			// -1 marks data items that the server did not accept.
			Arrays.fill(result_ids, -1);
		}

		// Local photo id of each sent contact in send order, or 0 when there is none.
		// buildResponseXml reads it at cmdRef - 1.
		ArrayList mPictureList = new ArrayList();

		// 그룹 추가 후 나머지 항목을 그룹 구성원으로 다시 보내야 하는지 여부
		boolean hasGroupMembers = false;

		StringBuffer buff = new StringBuffer(1000);
		String xmlResponse = "";

		int groupFreeId = remainingCapacity(WePhoneContract.Groups.CONTENT_URI, GROUP_MAX);
		int contactFreeId = remainingCapacity(WePhoneContract.Contacts.CONTENT_URI, CONTACT_MAX);

		// 삭제id 리스트 작성
		if (delete != null && delete.length > 0) {
			int no = 1;
			for (String delNo : delete) {
				buff.append(new DeleteItem(Long.valueOf(delNo), subtype).getXml(no));
				no++;
			}
		}

		if (data != null && data.length > 0) {
			switch (subtype) {
			// A group Add is skipped when no group slot is free. Only data[0] is the group; any
			// further entries are members sent in the second round.
			case 1:// Group
				if (cmd.equals("Add") && groupFreeId == 0) {
					break;
				}
				buff.append(new GroupItem(data[0]).getXml(cmd, 1));
				hasGroupMembers = data.length > 1;
				break;
			case 2:// Contact
				if (cmd.equals("Add") && contactFreeId == 0) {
					break;
				}
				{
					int no = 1;
					int cmdRef = 0;
					long locURL = 0;
					// Empty items are skipped, and the batch stops when remaining reaches exactly
					// 0. For example, 5 items with 3 free slots sends only the first 3, while a
					// start of 0 or less never caps an Update batch.
					int remaining = contactFreeId;
					for (String item : data) {
						if (item.length() > 0) {
							// For Update, groupList holds the existing local id of each non-empty
							// item in order. Past its end, or for Add, locURL is 0.
							if (cmd.equals("Update") && groupList != null && groupList.length > cmdRef) {
								locURL = groupList[cmdRef++];
							} else {
								locURL = 0;
							}

							ContactItem contact = new ContactItem(item, locURL);
							buff.append(contact.getXml(cmd, no++));
							if (contact.isPicture()) {
								if (contact.getPhotoId() > 0) {
									mPictureList.add(contact.getPhotoId());
								} else {
									mPictureList.add(0L);
								}
							} else {
								mPictureList.add(0L);
							}

							remaining--;
							if (remaining == 0) {
								break;
							}
						}
					}
				}
				break;
			}
		}

		// 100건 단위로 timeout 산출
		int retryCount = (delete != null ? delete.length : 0) + (data != null ? data.length : 0);
		// For example, 250 ids in total give (250 / 100 + 1) × 20000 = 60000 ms.
		int wProtocolTimeout = (retryCount / 100 + 1) * SOCKET_TIMEOUT_MS;

		HttpClient client = new DefaultHttpClient();
		HttpParams httpParams = client.getParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, CONNECT_TIMEOUT_MS);
		HttpConnectionParams.setSoTimeout(httpParams, wProtocolTimeout);

		boolean finish = false;
		boolean next = false;
		boolean first = true;
		boolean hasSession = false;
		while (!finish) {
			boolean failed = true;
			try {
				DataContact request = new DataContact(DeviceType.SmartPhone);
				DataContactResult response = new DataContactResult();

				request.setSession(contactSession);

				if (first == true) {
					first = false;
					request.setStart(true);
				} else {
					if (next == false) {
						request.setFinal(true);
						finish = true;
					}

					// Unlike call logs, a request that carries the queued batch is always flagged
					// final.
					if (hasSession) {
						if (buff.toString().length() > 0) {
							request.setContent(buff.toString());
							buff = new StringBuffer(1000);
							request.setFinal(true);
						} else {
							request.setContent(xmlResponse);
						}
					}
				}

				// Both free counts are fixed before the loop and sent unchanged with every
				// request.
				request.setGroupFree_Id(groupFreeId);
				request.setContactFree_Id(contactFreeId);

				// 전송
				HttpResponse httpResponse = client.execute(request.getHeader());

				DataPacket packet = new DataPacket(request.getMessageType());
				if (httpResponse == null) {
					packet.setSuccess(false);
				} else {
					if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						HttpEntity entity = httpResponse.getEntity();
						if (entity != null) {
							packet.setSuccess(true);
							packet.setResultEntity(entity);
							next = response.parse(packet.getResultEntity());
							entity.consumeContent();
						} else {
							packet.setSuccess(false);
						}
					}
				}
				response.setSuccess(packet.isSuccess());

				if (response.isSuccess()) {
					xmlResponse = buildResponseXml(response.getContent(), subtype, delete, data, delete_result, result_ids,
							mPictureList);

					contactSession = response.getSession();
					if (contactSession.length() > 0 || response.getResult().equals("S0000")) {
						hasSession = true;
					}

					// S0001 clears local groups and raw contacts after this response's items have
					// been applied.
					if (response.getResult().equals("S0001")) {
						getContentResolver().delete(WePhoneContract.Groups.CONTENT_URI, null, null);
						getContentResolver().delete(WePhoneContract.RawContacts.CONTENT_URI, null, null);

						Log.i(TAG, "Delete Contact All");
					}

					if (finish) {
						PreferencesManager.setPrefValue("contact_session", contactSession);
					}

					// 새 그룹 id 로 나머지 항목을 Update 로 다시 전송
					if (finish && buff.toString().length() == 0 && hasGroupMembers) {
						// Second round: after the final exchange, with nothing queued,
						// result_ids[0] holds the new group's id, and data[1..] are re-sent as
						// Update items built with that id, numbered from 2. If the group was
						// refused (-1), every item takes the first branch and nothing is queued.
						// Resetting first, finish and hasGroupMembers restarts the exchange
						// exactly once.
						int no = 2;
						long locURL = -1;
						for (String item : data) {
							if (locURL == -1) {
								locURL = result_ids[0];
							} else {
								ContactItem contact = new ContactItem(item, locURL);
								buff.append(contact.getXml("Update", no++));
							}
						}

						finish = false;
						first = true;
						hasGroupMembers = false;
					}
				} else {
					finish = true;
				}
				failed = false;
			} catch (ClientProtocolException e) {
				// As in syncCallLogs, a failure returns at once. The finally block broadcasts
				// success false together with the partial delete and id results.
				Log.i(TAG, "Contact Protocol Fail");
				return;
			} catch (IOException e) {
				Log.i(TAG, "Contact Connection Fail");
				return;
			} catch (Exception e) {
				e.printStackTrace();
				return;
			} finally {
				if (failed) {
					Intent intent = new Intent(SYNC);
					if (delete != null && delete.length > 0) {
						intent.putExtra("delete", false);
						intent.putExtra("result", delete_result);
					}
					if (data != null && data.length > 0) {
						intent.putExtra("success", false);
						intent.putExtra("return", result_ids);
					}

					sendBroadcast(intent);
				}
			}
		}

		// Completed run: "return" lists the server ids by data index, with -1 where no id was
		// assigned.
		Intent intent = new Intent(SYNC);
		if (delete != null && delete.length > 0) {
			intent.putExtra("delete", true);
			intent.putExtra("result", delete_result);
		}
		if (data != null && data.length > 0) {
			intent.putExtra("success", true);
			intent.putExtra("return", result_ids);
		}
		sendBroadcast(intent);
	}

	/**
	 * Reads the first thumbnail row for username from another app's content provider and posts its
	 * XOR-transformed bytes to the wework picture path, with the username as PIC_ID. A missing row
	 * or an empty blob sends nothing. An IOException on any attempt ends the method.
	 */
	void uploadWeworkPhoto(String username) {
		Cursor find = null;
		HttpClient client;
		HttpPost post;
		HttpResponse response;
		HttpParams httpParams;
		ByteArrayInputStream body;
		InputStreamEntity reqEntity;
		byte[] img;

		try {
			Uri weUrl = Uri.parse("content://com.sec.weclient.provider/contacts/" + username + "/thumbnails");
			find = getContentResolver().query(weUrl, null, null, null, null);

			if (find != null) {
				if (find.moveToFirst()) {
					// Only the first thumbnail row is used.
					img = find.getBlob(find.getColumnIndex("thumb_data"));

					if (img == null || img.length == 0) {
						return;
					}

					client = new DefaultHttpClient();
					httpParams = client.getParams();
					HttpConnectionParams.setConnectionTimeout(httpParams, CONNECT_TIMEOUT_MS);
					HttpConnectionParams.setSoTimeout(httpParams, SOCKET_TIMEOUT_MS);

					// The host is read from the host_ip preference on every call, so a changed
					// preference applies to the next upload.
					String postURL = "http://" + PreferencesManager.getPrefValue("host_ip")
							+ ":8293/Contacts/picture/wework";

					// Every upload and download body in this service passes through the same
					// XORCrypto.XOR call.
					byte[] xorImage = XORCrypto.XOR(img);
					body = new ByteArrayInputStream(xorImage);

					reqEntity = new InputStreamEntity(body, xorImage.length);

					post = new HttpPost(postURL);
					post.addHeader("MAC_ADDR", EnvironmentCheck.getMacAddress(this));
					post.addHeader("DEVICE_TYPE", "SmartPhone");
					post.addHeader("ENC", "base64");
					post.addHeader("Content-Type", "image/jpeg");
					post.addHeader("PIC_ID", username);
					post.setEntity(reqEntity);

					// Five attempts in all, because the post-decrement test runs the body for
					// counts 5 down to 1. A null response or a non-200 status retries, and 200
					// returns.
					int retryCount = 5;

					while (retryCount-- > 0) {
						response = client.execute(post);

						if (response == null) {
							continue;
						} else if (response.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK) {
							return;
						}
					}
				}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();

			Log.i(TAG, "Wework Picture : " + username + " Upload Fail");
		} finally {
			if (find != null) {
				find.close();
			}
		}
	}

	/**
	 * Uploads a contact's photo from the system contacts provider to the smartphone picture path,
	 * with locURI as PIC_ID. A photo data row must exist. The full display photo is preferred and
	 * re-encoded as JPEG, and the stored data15 blob is the fallback.
	 */
	void uploadSmartPhoto(long locURI) {
		Cursor find = null;
		HttpClient client;
		HttpPost post;
		HttpResponse response;
		HttpParams httpParams;
		ByteArrayInputStream body;
		InputStreamEntity reqEntity;
		byte[] img;

		try {
			// locURI goes to queryForRawContactId, whose result selects the photo data row, and
			// unchanged to getLargePhoto, which appends it to the Contacts URI.
			long id = ContactsUtils.queryForRawContactId(getContentResolver(), locURI, ContactsContract.RawContacts.CONTENT_URI);

			String[] projection = new String[] { ContactsContract.Data.DATA15 };

			String selection = ContactsContract.Data.RAW_CONTACT_ID + "=? AND " + ContactsContract.Data.MIMETYPE + "=?";
			String[] selectionArgs = new String[] { String.valueOf(id), ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE };

			find = getContentResolver().query(ContactsContract.Data.CONTENT_URI, projection, selection, selectionArgs, null);

			if (find != null) {
				if (find.moveToFirst()) {
					Bitmap tmpbit = this.getLargePhoto(locURI);
					if (tmpbit != null) {
						img = compressBitmap(tmpbit);
					} else {
						img = find.getBlob(0);
					}

					find.close();

					if (img == null || img.length == 0) {
						return;
					}

					client = new DefaultHttpClient();
					httpParams = client.getParams();
					HttpConnectionParams.setConnectionTimeout(httpParams, CONNECT_TIMEOUT_MS);
					HttpConnectionParams.setSoTimeout(httpParams, SOCKET_TIMEOUT_MS);

					String postURL = "http://" + PreferencesManager.getPrefValue("host_ip")
							+ ":8293/Contacts/picture/smartphone";

					byte[] xorImage = XORCrypto.XOR(img);
					body = new ByteArrayInputStream(xorImage);

					reqEntity = new InputStreamEntity(body, xorImage.length);

					post = new HttpPost(postURL);
					post.addHeader("MAC_ADDR", EnvironmentCheck.getMacAddress(this));
					post.addHeader("DEVICE_TYPE", "SmartPhone");
					post.addHeader("ENC", "base64");
					post.addHeader("Content-Type", "image/jpeg");
					post.addHeader("PIC_ID", String.valueOf(locURI));
					post.setEntity(reqEntity);

					// Same five-attempt rule as the wework upload.
					int retryCount = 5;

					while (retryCount-- > 0) {
						response = client.execute(post);

						if (response == null) {
							continue;
						} else if (response.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK) {
							return;
						}
					}
				}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();

			Log.i(TAG, "Smart Picture : " + locURI + " Upload Fail");
		} finally {
			if (find != null) {
				find.close();
			}
		}
	}

	/**
	 * Fetches a contact picture by id from the host and stores its XOR-transformed bytes as the
	 * photo of raw contact locURI in the local data table. An existing photo row is updated;
	 * otherwise a new row is inserted that also records picture in data13. It makes up to five
	 * attempts, and unlike the uploads, an IOException ends only that attempt.
	 */
	void downloadDeskPhoto(long locURI, String picture) {
		InputStream inputStream = null;
		boolean find = false;
		try {
			HttpClient client = new DefaultHttpClient();
			HttpParams httpParams = client.getParams();
			HttpConnectionParams.setConnectionTimeout(httpParams, CONNECT_TIMEOUT_MS);
			HttpConnectionParams.setSoTimeout(httpParams, SOCKET_TIMEOUT_MS);

			DataPhotoDown request = new DataPhotoDown(DeviceType.SmartPhone, locURI);

			HttpResponse response = null;

			// 재시도 횟수
			int retryCount = 5;

			while (retryCount-- > 0) {
				try {
					response = client.execute(request.getHeader());

					if (response == null) {
						continue;
					} else if (response.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK) {
						find = true;
						break;
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			// find is set only after a 200. If all five attempts are null, non-200 or failed,
			// nothing is stored.
			if (response != null && find == true) {
				// Text 로 받은경우 실패로 간주
				boolean hasTextResponse = false;
				for (Header h : response.getHeaders("Content-Type")) {
					if (h.getValue().contains("text")) {
						hasTextResponse = true;
						break;
					}
				}
				if (hasTextResponse) {
					Log.i(TAG, "Desk Picture : " + locURI + " Down Fail");
					return;
				}

				HttpEntity entity = response.getEntity();
				// An entity without a positive declared length, such as -1 for an unknown length,
				// is ignored.
				if (entity != null && entity.getContentLength() > 0) {
					inputStream = entity.getContent();

					ByteArrayOutputStream buffer = new ByteArrayOutputStream();
					int nRead;
					byte[] data = new byte[16384];

					while ((nRead = inputStream.read(data, 0, data.length)) != -1) {
						buffer.write(data, 0, nRead);
					}

					buffer.flush();

					byte[] byteImage = buffer.toByteArray();

					if (byteImage != null && byteImage.length != 0) {
						byte[] xorImage = XORCrypto.XOR(byteImage);

						boolean update = false;
						String mimeType = null;

						// 연락처 이미지 있는지 체크
						String[] projection = new String[] { ContactsContract.Data.DATA15 };
						String selection = ContactsContract.Data.RAW_CONTACT_ID + "=? AND " + ContactsContract.Data.MIMETYPE + "=?";
						String[] selectionArgs = new String[] { String.valueOf(locURI), ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE };

						Cursor find_data = getContentResolver().query(WePhoneContract.Data.CONTENT_URI, projection, selection, selectionArgs,
								null);
						if (find_data != null) {
							if (find_data.getCount() > 0) {
								update = true;
							}
							find_data.close();
						}

						ContentValues values = new ContentValues();
						// When a photo already exists, only data15 is replaced and data13 keeps
						// its old value.
						if (update) {
							selection = ContactsContract.Data.RAW_CONTACT_ID + " = ?" + " AND " + ContactsContract.Data.MIMETYPE + " = ?";
							mimeType = ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE;

							values.put(ContactsContract.Data.DATA15, xorImage);

							getContentResolver().update(WePhoneContract.Data.CONTENT_URI, values, selection,
									new String[] { String.valueOf(locURI), mimeType });
						} else {
							mimeType = ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE;

							values.put(ContactsContract.Data.RAW_CONTACT_ID, locURI);
							values.put(ContactsContract.Data.DATA15, xorImage);
							values.put(ContactsContract.Data.DATA13, picture);

							values.put(ContactsContract.Data.MIMETYPE, mimeType);
							getContentResolver().insert(WePhoneContract.Data.CONTENT_URI, values);
						}
					}
				}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Uploads a snapshot of the contact database to the host. UPLOAD_CONTACT_SYNC is broadcast
	 * from finally on every exit, with "upload" true only after a 200 reply. The
	 * setting_contacts_sync_type preference (default true for smartphone) picks the smartphone or
	 * wework path, device type and stored session. With getSession, a handshake runs first, and
	 * S0000 ends the method without uploading.
	 */
	void uploadContactDatabase(boolean getSession) {
		String strUrl = "";
		RandomAccessFile f = null;
		boolean result = false;
		try {
			strUrl = "http://" + PreferencesManager.getPrefValue("host_ip") + ":8293/Contacts/upload/";
			DeviceType deviceType = DeviceType.SmartPhone;
			String session = PreferencesManager.getPrefValue("smart_session");
			HttpClient client = new DefaultHttpClient();

			if (PreferencesManager.getPrefBooleanValueDefaultTrue("setting_contacts_sync_type")) {
				strUrl += "smartphone";
			} else {
				strUrl += "wework";
				deviceType = DeviceType.WeWork;
				session = PreferencesManager.getPrefValue("wework_session");
			}

			if (getSession == true) {
				HttpParams httpParams = client.getParams();
				HttpConnectionParams.setConnectionTimeout(httpParams, CONNECT_TIMEOUT_MS);
				// The handshake read timeout is 40 × 5000 = 200000 ms.
				HttpConnectionParams.setSoTimeout(httpParams, CONNECT_TIMEOUT_MS * 40);

				// 프로토콜
				DataSmartContact request = new DataSmartContact(deviceType);
				request.setSession(session);

				HttpResponse httpResponse = client.execute(request.getHeader());

				if (httpResponse != null) {
					// Status 정상 200
					if (httpResponse.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
						Log.i(TAG, "DB Upload Aceess Fail");

						// Early returns still pass through finally, so the broadcast reports
						// false.
						return;
					}

					HttpEntity entity = httpResponse.getEntity();
					if (entity != null) {
						DataSmartContactResult response = new DataSmartContactResult();
						// The returned session is saved for the active variant whether or not the
						// result is S0000.
						if (response.parse(entity)) {
							if (PreferencesManager.getPrefBooleanValueDefaultTrue("setting_contacts_sync_type")) {
								PreferencesManager.setPrefValue("smart_session", response.getSession());
							} else {
								PreferencesManager.setPrefValue("wework_session", response.getSession());
							}
							if (response.getResult().equals("S0000")) {
								Log.i(TAG, "DB Upload Pass");

								return;
							}
						}
					}
				}
			}

			Context context = getApplicationContext();

			TempDBHelper dbHelper = new TempDBHelper(context);
			dbHelper.open();

			// The helper fills the snapshot for the chosen variant and is closed before temp.db is
			// read back below.
			if (PreferencesManager.getPrefBooleanValueDefaultTrue("setting_contacts_sync_type")) {
				dbHelper.insertSmart();
			} else {
				dbHelper.insertWeWork();
			}

			dbHelper.close();

			File path = getDatabasePath("temp.db");

			f = new RandomAccessFile(path, "r");

			// The whole file is held in memory and posted as one body of that length.
			byte[] b = new byte[(int) f.length()];

			f.read(b);
			f.close();

			byte[] xorImage = XORCrypto.XOR(b);
			ByteArrayInputStream body = new ByteArrayInputStream(xorImage);
			InputStreamEntity reqEntity = new InputStreamEntity(body, xorImage.length);

			HttpPost post = new HttpPost(strUrl);
			post.addHeader("MAC_ADDR", EnvironmentCheck.getMacAddress(this));
			post.addHeader("DEVICE_TYPE", "SmartPhone");
			post.addHeader("ENC", "base64");
			post.addHeader("Content-Type", "text/xml; charset=utf-8");
			post.setEntity(reqEntity);

			HttpResponse response = client.execute(post);

			if (response != null && response.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK) {
				Log.i(TAG, "DB Upload Success");
				result = true;
				return;
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();

			Log.i(TAG, "DB Upload Fail");
		} finally {
			// f is normally closed right after reading already. This close covers exceptions
			// between opening the file and that point.
			if (f != null) {
				try {
					f.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			Intent intent = new Intent(UPLOAD_CONTACT_SYNC);
			intent.putExtra("upload", result);
			sendBroadcast(intent);
		}
	}

	/**
	 * Re-encodes the bitmap as JPEG at quality 100 into a new byte array.
	 */
	private byte[] compressBitmap(Bitmap bitmap) {
		ByteArrayOutputStream mByteStream = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, mByteStream);
		return mByteStream.toByteArray();
	}

	/**
	 * Uploads one stored photo blob to the deskphoneup path, with pictureId as PIC_ID.
	 * Non-positive ids return at once, and an empty blob sends nothing. It makes five attempts,
	 * and an IOException is caught per attempt, so a failure moves on to the next one.
	 */
	void uploadDeskPhoto(long rawContactId, long pictureId, boolean picUpdate) {
		if (rawContactId <= 0 || pictureId <= 0) {
			return;
		}

		Uri uri = WePhoneContract.Data.CONTENT_URI;
		String selection = ContactsContract.Data.RAW_CONTACT_ID + "=? AND " + ContactsContract.Data.MIMETYPE + "=?";
		// picUpdate false reads WePhoneContract data where raw_contact_id equals rawContactId.
		// True reads the system Data table by row _id instead, with the same argument.
		if (picUpdate == true) {
			uri = ContactsContract.Data.CONTENT_URI;
			selection = ContactsContract.Data._ID + "=? AND " + ContactsContract.Data.MIMETYPE + "=?";
		}

		String[] projection = new String[] { ContactsContract.Data.DATA15 };

		String[] selectionArgs = new String[] { String.valueOf(rawContactId), ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE };

		Cursor find = getContentResolver().query(uri, projection, selection, selectionArgs, null);

		if (find != null) {
			if (find.moveToFirst()) {
				byte[] btImg = find.getBlob(0);
				find.close();

				if (btImg == null || btImg.length == 0) {
					return;
				}

				HttpClient client = new DefaultHttpClient();
				HttpParams httpParams = client.getParams();
				HttpConnectionParams.setConnectionTimeout(httpParams, CONNECT_TIMEOUT_MS);
				HttpConnectionParams.setSoTimeout(httpParams, SOCKET_TIMEOUT_MS);

				String postURL = "http://" + PreferencesManager.getPrefValue("host_ip")
						+ ":8293/Contacts/picture/deskphoneup";

				byte[] xorImage = XORCrypto.XOR(btImg);
				ByteArrayInputStream body = new ByteArrayInputStream(xorImage);
				InputStreamEntity reqEntity = new InputStreamEntity(body, xorImage.length);

				HttpPost post = new HttpPost(postURL);
				post.addHeader("MAC_ADDR", EnvironmentCheck.getMacAddress(this));
				post.addHeader("DEVICE_TYPE", "SmartPhone");
				post.addHeader("ENC", "base64");
				post.addHeader("Content-Type", "image/jpeg");
				post.addHeader("PIC_ID", String.valueOf(pictureId));
				post.setEntity(reqEntity);

				int retryCount = 5;

				while (retryCount-- > 0) {
					try {
						HttpResponse response = client.execute(post);

						if (response == null) {
							continue;
						} else if (response.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK) {
							return;
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}

		if (find != null) {
			find.close();
		}
	}

	/**
	 * Opens the full-size display photo of contact photoId in the system provider and decodes it.
	 * It returns null when no display photo exists, reading fails or the stream does not decode.
	 */
	public Bitmap getLargePhoto(Long photoId) {

		Uri photoUri = ContentUris.withAppendedId(Contacts.CONTENT_URI, photoId);
		Uri photoDisplayUri = Uri.withAppendedPath(photoUri, Contacts.Photo.DISPLAY_PHOTO);
		Bitmap bitmap = null;

		try {
			AssetFileDescriptor fd = getContentResolver().openAssetFileDescriptor(photoDisplayUri, "r");
			InputStream in = fd.createInputStream();

			bitmap = BitmapFactory.decodeStream(in);
			fd.close();

		} catch (FileNotFoundException e) {
			// no display photo: return null
		} catch (IOException e) {
			// read failure: return null
		}

		return bitmap;
	}

	/**
	 * Reports the flag that SyncManager.run holds true during a call-log sync.
	 */
	public static boolean isCalllogSyncing() {
		return mSyncingCalllog;
	}

	public static boolean isContactSyncing() {
		return mSyncingContact;
	}

	/**
	 * Started-only service: binding returns null.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Interrupts every queued job thread that is still alive. Jobs that never started are left
	 * alone.
	 */
	@Override
	public void onDestroy() {
		for (SyncService$SyncManager mSyncManager : (ArrayList<SyncService$SyncManager>) syncQueue) {
			if (mSyncManager != null && mSyncManager.isAlive()) {
				mSyncManager.interrupt();
			}
		}
		super.onDestroy();
	}
}
