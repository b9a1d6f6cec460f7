/*
 * Values that pick an AOM button's left or right column appearance.
 */
package com.obderia.aom.define;

/**
 * Left or right column look of an AOM button.
 */
public enum AOMButtonType {
	LeftButton, RightButton
}
