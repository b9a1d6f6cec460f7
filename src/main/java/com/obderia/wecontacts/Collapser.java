/*
 * Compares each row with every later row, removes each later row that collapses into it, and keeps
 * the primary flag if either row had it.
 */
package com.obderia.wecontacts;

import java.util.ArrayList;

/**
 * Merges the rows of a list that show the same value, keeping the first of them in place.
 */
class Collapser {

	static void collapseList(ArrayList list) {
		for (int i = 0; i < list.size(); i++) {
			ContactDataItem item = (ContactDataItem) list.get(i);
			// Runs backward, so removing row j does not shift the rows still to be checked.
			for (int j = list.size() - 1; j > i; j--) {
				ContactDataItem other = (ContactDataItem) list.get(j);
				if (item.shouldCollapseWith(other)) {
					// The survivor is primary if any of the merged rows was.
					item.primary |= other.primary;
					list.remove(j);
				}
			}
		}
	}
}
