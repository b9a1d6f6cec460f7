/*
 * Uris and small helpers for reading the desk-phone contacts store. A contact and its raw contact
 * share an _id, and the lookup key is that _id as text. A lookup uri is therefore
 * contacts/lookup/<id>/<id>, and a contact id serves wherever a raw contact id is asked for. The
 * nested classes group the uris by table.
 */
package com.obderia.wecontacts.providers;

import android.content.ContentResolver;
import android.content.EntityIterator;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

/**
 * Contract of the desk phone's contacts kept by WePhoneProvider: the part of ContactsContract the
 * app uses, with its column names. One raw contact makes one contact, under the same _id.
 */
public final class WePhoneContract {

	public static final class Contacts {
		public static final Uri CONTENT_URI = Uri.parse("content://com.obderia.wecontacts/contacts");

		/** Append a group _id: the contacts that are members of that group. */
		public static final Uri CONTENT_GROUP_URI = Uri.withAppendedPath(CONTENT_URI, "group");

		/** Returns contacts/lookup/<key>/<id> for a contact uri, or null if it matches no contact. */
		public static Uri getLookupUri(ContentResolver resolver, Uri contactUri) {
			// One query reads both the key and the id, so the result comes from the store rather
			// than from contactUri's own segments.
			Cursor c = resolver.query(contactUri, new String[] { "lookup", "_id" }, null, null, null);
			if (c == null) {
				return null;
			}
			try {
				if (c.moveToFirst()) {
					// Example: contact 42 gives contacts/lookup/42/42.
					return Uri.withAppendedPath(CONTENT_URI, "lookup").buildUpon().appendPath(c.getString(0))
							.appendPath(String.valueOf(c.getLong(1))).build();
				}
			} finally {
				c.close();
			}
			return null;
		}

		/** The contact's photo blob (the last path segment of contactUri is the contact id), or null. */
		public static InputStream openContactPhotoInputStream(ContentResolver resolver, Uri contactUri) {
			// Works only because a contact's id equals its raw contact's id, and data15 is the
			// photo blob column.
			Cursor c = resolver.query(Data.CONTENT_URI, new String[] { "data15" }, "raw_contact_id=? AND mimetype=?",
					new String[] { contactUri.getLastPathSegment(), ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE },
					null);
			if (c == null) {
				return null;
			}
			try {
				// Only the first photo row is read, and a row without a blob gives null, the same
				// as no photo.
				if (c.moveToFirst() && c.getBlob(0) != null) {
					// The blob is copied into memory, so the stream stays usable after the cursor
					// closes.
					return new ByteArrayInputStream(c.getBlob(0));
				}
			} finally {
				c.close();
			}
			return null;
		}
	}

	public static final class RawContacts {
		public static final Uri CONTENT_URI = Uri.parse("content://com.obderia.wecontacts/raw_contacts");

		/**
		 * The cursor must hold the entity columns with each raw contact's rows together, and the
		 * provider sorts entity queries by _id and data_id when no order is given.
		 */
		public static EntityIterator newEntityIterator(Cursor cursor) {
			return ContactsContract.RawContacts.newEntityIterator(cursor);
		}
	}

	public static final class RawContactsEntity {
		public static final Uri CONTENT_URI = Uri.parse("content://com.obderia.wecontacts/raw_contact_entities");
	}

	public static final class Data {
		public static final Uri CONTENT_URI = Uri.parse("content://com.obderia.wecontacts/data");
	}

	public static final class Groups {
		public static final Uri CONTENT_URI = Uri.parse("content://com.obderia.wecontacts/groups");

		/** Groups with summ_count, the number of members. */
		public static final Uri CONTENT_SUMMARY_URI = Uri.parse("content://com.obderia.wecontacts/groups_summary");
	}

	public static final class PhoneLookup {
		/** Append the encoded number. */
		public static final Uri CONTENT_FILTER_URI = Uri.parse("content://com.obderia.wecontacts/phone_lookup");
	}
}
