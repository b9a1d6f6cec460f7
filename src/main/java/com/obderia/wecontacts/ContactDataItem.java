/*
 * create fills an item from one ContentValues row, using ViewContactActivity's header and body
 * formatting for the kind, the kind's type column, and a uri for the data row. Collapser calls
 * shouldCollapseWith to decide which rows merge.
 */
package com.obderia.wecontacts;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.obderia.wecontacts.model.ContactsSource.DataKind;

/**
 * One data row of a contact as the contact screen shows it: label (e.g. "Mobile") and data (the
 * number, address ...).
 */
class ContactDataItem {
	String mimetype;
	String data;
	String rawData;
	String label;
	int type;
	int iconAltRes;
	/**
	 * Defaults to 1; ContactDetailAdapter applies it as the data view's line limit.
	 */
	int maxLines = 1;
	Uri uri;
	boolean primary;
	long rawContactId;
	long dataId;

	static ContactDataItem create(Context context, String mimetype, DataKind kind, long rawContactId, long dataId,
			ContentValues values) {
		ContactDataItem item = new ContactDataItem();
		item.mimetype = mimetype;
		item.rawContactId = rawContactId;
		item.dataId = dataId;
		item.label = ViewContactActivity.getActionHeader(kind, values, false, context);
		item.data = ViewContactActivity.getActionBody(kind, values, context);
		// type stays 0 when the kind has no type column or the row leaves it null, so a null
		// Integer is never unboxed.
		if (kind.typeColumn != null && values.getAsInteger(kind.typeColumn) != null) {
			item.type = values.getAsInteger(kind.typeColumn);
		}
		// The uri is DATA_URI with dataId appended, so it points at this data row itself.
		item.uri = ContentUris.withAppendedId(ViewContactActivity.DATA_URI, dataId);
		return item;
	}

	/** Same kind and same value: the two rows show as one. */
	boolean shouldCollapseWith(ContactDataItem other) {
		// Rows of different kinds, or with no data, never collapse, not even with each other.
		if (!mimetype.equals(other.mimetype) || data == null || other.data == null) {
			return false;
		}
		if (android.provider.ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE.equals(mimetype)) {
			// Phone numbers go through PhoneNumberUtils.compare, so separators such as spaces or
			// dashes do not keep two rows apart.
			return android.telephony.PhoneNumberUtils.compare(data, other.data);
		}
		// Other kinds must match exactly, letter case included.
		return data.equals(other.data);
	}
}
