/*
 * Orders Type objects by display name using String.compareTo, which compares case-sensitively by
 * character code.
 */
package com.obderia.aom.util;

import com.obderia.netservice.dto.xml.Type;

import java.util.Comparator;

class DisplayNameComparator implements Comparator {

	public DisplayNameComparator() {
	}

	public int compare(Object o1, Object o2) {
		return compareDisplayNames((Type) o1, (Type) o2);
	}

	public int compareDisplayNames(Type type1, Type type2) {
		return type1.getDisplayName().compareTo(type2.getDisplayName());
	}
}
