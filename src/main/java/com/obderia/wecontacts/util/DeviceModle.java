/*
 * As written, getModelType always returns -1, so every device gets the default layouts.
 */
package com.obderia.wecontacts.util;

/**
 * Model family of this mobile for the NFC screens' layouts: 0 to 4 name a family with its own
 * layout, -1 any other model, which gets the default layouts.
 */
public class DeviceModle {
	public static int getModelType() {
		return -1;
	}
}
