/*
 * Builds an NDEF well-known text record from a string and a locale's language code, encoding the
 * text in UTF-8 or UTF-16.
 */
package com.obderia.common;

import android.nfc.NdefRecord;

import java.nio.charset.Charset;
import java.util.Locale;

public class EncryptUtil
{
	// NFC Forum text record: status byte (UTF-16 bit, language length), language code, text
	public static NdefRecord createTextRecord(String payload, Locale locale, boolean encodeInUtf8)
	{
		byte[] langBytes = locale.getLanguage().getBytes(Charset.forName("US-ASCII"));
		byte[] textBytes = payload.getBytes(Charset.forName(encodeInUtf8 ? "UTF-8" : "UTF-16"));
		int utfBit = encodeInUtf8 ? 0 : (1 << 7);

		byte[] data = new byte[1 + langBytes.length + textBytes.length];
		// Bit 7 is set for UTF-16 and the low bits hold the language code length; for example,
		// "en" in UTF-8 gives a status byte of 2.
		data[0] = (byte) (utfBit + langBytes.length);
		System.arraycopy(langBytes, 0, data, 1, langBytes.length);
		System.arraycopy(textBytes, 0, data, 1 + langBytes.length, textBytes.length);

		// The record is built with an empty id.
		return new NdefRecord(NdefRecord.TNF_WELL_KNOWN, NdefRecord.RTD_TEXT, new byte[0], data);
	}
}
