/*
 * Fields of one queued contact lookup, filled from a call-log row.
 */
package com.obderia.wecontacts;

final class LookupRequest {
	String contactId;
    String number;
    String location;
    String displayName;
    int numberType;
    String numberLabel;
}
