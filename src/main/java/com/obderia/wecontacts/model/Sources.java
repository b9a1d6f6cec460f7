/*
 * Maps an account type and a mimetype to the DataKind that says how a data row is shown. A single
 * process-wide instance builds one ContactsSource in its constructor and returns it for every
 * account type and inflate level, so a lookup depends only on the mimetype. Typed kinds (phone,
 * email, IM, postal) label their header by the row's type column and show data1 as the body.
 * Organization shows company over title, and the remaining kinds show only data1.
 */
package com.obderia.wecontacts.model;

import android.content.ContentValues;
import android.content.Context;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Im;
import android.provider.ContactsContract.CommonDataKinds.Nickname;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.SipAddress;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.CommonDataKinds.Website;

import com.obderia.wecontacts.R;
import com.obderia.wecontacts.model.ContactsSource.DataKind;
import com.obderia.wecontacts.model.ContactsSource.StringInflater;

/**
 * Account type to data kinds. Every account here (the desk phone's, the phone's, the directory's)
 * holds the same kinds, so all of them are served by one writable fallback source.
 */
public class Sources {

	private static Sources instance;

	private final ContactsSource fallback = new ContactsSource();

	/**
	 * The context is not used, and synchronized keeps two first calls from building two instances.
	 */
	public static synchronized Sources getInstance(Context context) {
		if (instance == null) {
			instance = new Sources();
		}
		return instance;
	}

	private Sources() {
		// Name, photo and group rows are shown in the screen's header, so they have no body.
		fallback.addKind(new DataKind(StructuredName.CONTENT_ITEM_TYPE));
		fallback.addKind(new DataKind(Photo.CONTENT_ITEM_TYPE));
		fallback.addKind(new DataKind(GroupMembership.CONTENT_ITEM_TYPE));
		// Example: TYPE 2 gives the platform's mobile label, while TYPE 0 (custom) shows the row's
		// LABEL.
		DataKind phone = typed(Phone.CONTENT_ITEM_TYPE, Phone.TYPE, new StringInflater() {
			public CharSequence inflateUsing(Context context, ContentValues values) {
				return Phone.getTypeLabel(context.getResources(), intValue(values, Phone.TYPE), values.getAsString(Phone.LABEL));
			}
		});
		// Only phone rows get an alternate icon.
		phone.iconAltRes = R.drawable.bohr_ic_call_sim;
		typed(Email.CONTENT_ITEM_TYPE, Email.TYPE, new StringInflater() {
			public CharSequence inflateUsing(Context context, ContentValues values) {
				return Email.getTypeLabel(context.getResources(), intValue(values, Email.TYPE), values.getAsString(Email.LABEL));
			}
		});
		// IM rows are labelled by protocol rather than by type, and a custom protocol shows
		// CUSTOM_PROTOCOL.
		typed(Im.CONTENT_ITEM_TYPE, Im.PROTOCOL, new StringInflater() {
			public CharSequence inflateUsing(Context context, ContentValues values) {
				return Im.getProtocolLabel(context.getResources(), intValue(values, Im.PROTOCOL), values.getAsString(Im.CUSTOM_PROTOCOL));
			}
		});
		typed(StructuredPostal.CONTENT_ITEM_TYPE, StructuredPostal.TYPE, new StringInflater() {
			public CharSequence inflateUsing(Context context, ContentValues values) {
				return StructuredPostal.getTypeLabel(context.getResources(), intValue(values, StructuredPostal.TYPE),
						values.getAsString(StructuredPostal.LABEL));
			}
		});
		// Not built through typed, so it has no typeColumn: company is the header and title the
		// body.
		DataKind organization = fallback.addKind(new DataKind(Organization.CONTENT_ITEM_TYPE));
		organization.actionHeader = column(Organization.COMPANY);
		organization.actionBody = column(Organization.TITLE);
		for (String mimeType : new String[] { Nickname.CONTENT_ITEM_TYPE, Note.CONTENT_ITEM_TYPE,
				Website.CONTENT_ITEM_TYPE, SipAddress.CONTENT_ITEM_TYPE, "vnd.bns.cursor.item/ringtone" }) {
			// These kinds are body-only, and their header inflater stays null.
			fallback.addKind(new DataKind(mimeType)).actionBody = column("data1");
		}
	}

	/**
	 * Registers a kind whose header is the type label and whose body is data1, the value column of
	 * all four typed mimetypes.
	 */
	private DataKind typed(String mimeType, String typeColumn, StringInflater header) {
		DataKind kind = fallback.addKind(new DataKind(mimeType));
		kind.typeColumn = typeColumn;
		kind.actionHeader = header;
		kind.actionBody = column("data1");
		return kind;
	}

	private static int intValue(ContentValues values, String column) {
		// getAsInteger gives null for a missing or non-numeric value, which reads here as 0, the
		// custom type.
		Integer value = values.getAsInteger(column);
		return value == null ? 0 : value;
	}

	/**
	 * The column name is captured in the inflater, so each call reads that same column from the
	 * row it is given.
	 */
	private static StringInflater column(final String column) {
		return new StringInflater() {
			public CharSequence inflateUsing(Context context, ContentValues values) {
				return values.getAsString(column);
			}
		};
	}

	/** The account type's source; levels only matter where sources are inflated lazily. */
	public ContactsSource getInflatedSource(String accountType, int inflateLevel) {
		// Both arguments are ignored.
		return fallback;
	}

	public DataKind getKindOrFallback(String accountType, String mimeType, Context context, int inflateLevel) {
		// Null for an unregistered mimetype, with no further fallback.
		return getInflatedSource(accountType, inflateLevel).getKindForMimetype(mimeType);
	}
}
