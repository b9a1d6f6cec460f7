/*
 * Modes an AOM panel and its buttons can be in.
 */
package com.obderia.aom.define;

/**
 * State of the AOM panels and their buttons; the tablet screens use it as well.
 */
public enum AOMState {
	Normal, Add, Edit, Delete, Disable
}
