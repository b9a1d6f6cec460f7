/*
 * Models one module as an ordered list of key slots with fixed paging of 2 columns by 5 rows. The
 * slot list is returned by reference, so callers fill and read the same list.
 */
package com.obderia.aom.dto;

import java.util.ArrayList;

/**
 * One module of the desk phone (program keys, AOM 1-4, mobile) with a slot for each of its keys,
 * shown in pages of getCol() x getRow() buttons.
 */
public class AOMDevice {

	private static final int COLS = 2;
	private static final int ROWS = 5;

	private final int index;
	private final String name;
	private final ArrayList dataSets = new ArrayList();

	public AOMDevice(int index, String name) {
		this.index = index;
		this.name = name;
	}

	public int getIndex() {
		return index;
	}

	public String getName() {
		return name;
	}

	public ArrayList getAOMDataSetList() {
		return dataSets;
	}

	public int getCol() {
		return COLS;
	}

	public int getRow() {
		return ROWS;
	}

	public int getPageCount() {
		int perPage = COLS * ROWS;
		// Ceiling division with a floor of one: 23 slots give (23 + 9) / 10 = 3 pages, and an
		// empty list gives 0, which is raised to 1.
		return Math.max(1, (dataSets.size() + perPage - 1) / perPage);
	}
}
