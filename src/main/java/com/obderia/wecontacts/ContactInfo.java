package com.obderia.wecontacts;

/**
 * Contact details found for a call; the shared EMPTY instance, compared by identity, marks a
 * pending or unmatched lookup.
 */
final class ContactInfo {
	public long contactId;
    public String name;
    public int numberType;
    public String numberLabel;
    public String displayLabel;
    public String number;
    public long photoId;
    
    public static ContactInfo EMPTY = new ContactInfo();
}
