/*
 * An input filter that keeps an edit within maxByte bytes, counted in the given charset, by
 * cutting the inserted text short.
 */
package com.obderia.common;

import android.text.InputFilter;
import android.text.Spanned;

import java.io.UnsupportedEncodingException;

// Limits the text to maxByte bytes as counted in the given charset
public class ByteLengthFilter implements InputFilter
{
	private final int maxByte;
	private final String charset;

	public ByteLengthFilter(int maxByte, String charset)
	{
		this.maxByte = maxByte;
		this.charset = charset;
	}

	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
	{
		// Bytes of the text that stays, which is everything outside the replaced range dstart to
		// dend.
		int kept = getByteLength(dest.subSequence(0, dstart).toString() + dest.subSequence(dend, dest.length()));
		int i = start;
		while (i < end)
		{
			// Adds inserted characters one at a time until the next one would pass the limit.
			int n = getByteLength(source.subSequence(i, i + 1).toString());
			if (kept + n > maxByte)
				break;
			kept += n;
			i++;
		}
		// Null keeps the whole insertion, otherwise the prefix that fits. With maxByte 10, 8 bytes
		// kept and UTF-8 input "ab가", "ab" brings the total to 10 and the 3-byte character stops
		// the loop.
		if (i == end)
			return null;
		return source.subSequence(start, i);
	}

	private int getByteLength(String text)
	{
		try
		{
			return text.getBytes(charset).length;
		}
		catch (UnsupportedEncodingException e)
		{
			// An unknown charset name falls back to the platform default encoding.
			return text.getBytes().length;
		}
	}
}
