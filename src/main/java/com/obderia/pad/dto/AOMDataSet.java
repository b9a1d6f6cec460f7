/*
 * Adds no state: the constructor only passes the device index and slot index to the parent.
 */
package com.obderia.pad.dto;

/**
 * A button slot on the tablet screens; the same slot as the phone's, kept a type of its own for
 * the messages that take either.
 */
public class AOMDataSet extends com.obderia.aom.dto.AOMDataSet {

	public AOMDataSet(int deviceIndex, int index) {
		super(deviceIndex, index);
	}
}
