/*
 * Pair of hooks: one saves state, the other later restores it.
 */
package com.obderia.idle.interfaces;

public interface Restoreable {
	public void saveState();
	public void restoreState();
}
