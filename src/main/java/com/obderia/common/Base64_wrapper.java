/*
 * Base64 on byte arrays: encode writes one unbroken line, and decode uses the DEFAULT flags.
 */
package com.obderia.common;

import android.util.Base64;

public class Base64_wrapper
{
	public static byte[] encode(byte[] data)
	{
		return Base64.encode(data, Base64.NO_WRAP);
	}

	public static byte[] decode(byte[] data)
	{
		return Base64.decode(data, Base64.DEFAULT);
	}
}
