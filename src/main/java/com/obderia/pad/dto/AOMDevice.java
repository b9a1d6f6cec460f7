/*
 * Adds no state: the constructor only passes the index and name to the parent.
 */
package com.obderia.pad.dto;

/**
 * A module of the desk phone on the tablet screens; its slots are pad AOMDataSets.
 */
public class AOMDevice extends com.obderia.aom.dto.AOMDevice {

	public AOMDevice(int index, String name) {
		super(index, name);
	}
}
