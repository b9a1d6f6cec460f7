/*
 * Which divider PresenceButton.setDividerVisible shows; None hides both.
 */
package com.obderia.idle.define;

public enum DividerType {
	None, Top, Bottom
}
