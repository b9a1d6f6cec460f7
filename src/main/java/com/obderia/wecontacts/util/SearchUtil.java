/*
 * Maps Hangul syllables to their initial consonants for initial-letter search.
 */
package com.obderia.wecontacts.util;

public class SearchUtil {
	private static final char[] INITIALS = { 'ㄱ', 'ㄲ', 'ㄴ', 'ㄷ', 'ㄸ', 'ㄹ', 'ㅁ', 'ㅂ', 'ㅃ', 'ㅅ', 'ㅆ', 'ㅇ', 'ㅈ', 'ㅉ',
			'ㅊ', 'ㅋ', 'ㅌ', 'ㅍ', 'ㅎ' };

	/** The name with each Hangul syllable replaced by its initial consonant; other characters stay. */
	public static String getInitialString(String name) {
		StringBuilder sb = new StringBuilder(name.length());
		for (int i = 0; i < name.length(); i++) {
			char c = name.charAt(i);
			if (c >= 0xAC00 && c <= 0xD7A3) {
				// Syllables from U+AC00 come in blocks of 21×28 = 588 per initial, so the block
				// index picks the consonant. For example, '나' (U+B098) is 1176 past U+AC00, and
				// 1176/588 = 2 gives 'ㄴ'.
				sb.append(INITIALS[(c - 0xAC00) / (21 * 28)]);
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
