/*
 * Holds, for one account type, a map from mimetype to DataKind, where each kind carries the
 * inflaters that turn a data row into header and body text.
 */
package com.obderia.wecontacts.model;

import android.content.ContentValues;
import android.content.Context;

import java.util.HashMap;

/**
 * The data kinds one account type holds, and whether its contacts can be written.
 */
public class ContactsSource {

	/**
	 * False unless set.
	 */
	public boolean readOnly;

	/**
	 * Keeps one kind per mimetype, so adding a kind with the same mimetype replaces the earlier
	 * one.
	 */
	final HashMap<String, DataKind> kinds = new HashMap<String, DataKind>();

	/** Turns a data row into display text. */
	public interface StringInflater {
		CharSequence inflateUsing(Context context, ContentValues values);
	}

	/** How rows of one mimetype are shown: header (the label) and body (the value). */
	public static class DataKind {
		public final String mimeType;
		public StringInflater actionHeader;
		public StringInflater actionBody;
		public int iconAltRes;
		/** The column holding the row's type (Phone.TYPE ...), or null. */
		public String typeColumn;

		public DataKind(String mimeType) {
			this.mimeType = mimeType;
		}
	}

	DataKind addKind(DataKind kind) {
		kinds.put(kind.mimeType, kind);
		// Returned so callers can set its fields in the same expression.
		return kind;
	}

	public DataKind getKindForMimetype(String mimeType) {
		// Null for a mimetype with no kind.
		return kinds.get(mimeType);
	}
}
