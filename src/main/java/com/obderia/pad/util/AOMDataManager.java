/*
 * A process-wide singleton whose factory overrides make the parent build pad devices and slots.
 * Static queues hold the slots to edit and delete, and each add routes a slot by its device index.
 * initialize replaces the instance and empties every queue, while getInstance creates an instance
 * lazily if none exists.
 */
package com.obderia.pad.util;

import com.obderia.netservice.dto.xml.AOMResult;
import com.obderia.pad.dto.AOMDataSet;
import com.obderia.pad.dto.AOMDevice;

import java.util.ArrayList;

/**
 * The tablet's AOM data: the phone's, built of pad types, with the multi edit and delete queues
 * split into the primary device's list (module 0) and the second device's list.
 */
public class AOMDataManager extends com.obderia.aom.util.AOMDataManager {

	private static AOMDataManager instance;
	/**
	 * The queues are static, so they outlive any instance and must be cleared on their own.
	 */
	private static final ArrayList<AOMDataSet> deleteDataSets = new ArrayList<AOMDataSet>();
	private static final ArrayList<AOMDataSet> secondDeleteDataSets = new ArrayList<AOMDataSet>();
	private static final ArrayList<AOMDataSet> editDataSets = new ArrayList<AOMDataSet>();
	private static final ArrayList<AOMDataSet> secondEditDataSets = new ArrayList<AOMDataSet>();

	public static void initialize() {
		// A new instance drops all AOM data set on the old one; the clear calls below handle the
		// static queues.
		instance = new AOMDataManager();
		clearDeleteDataSet();
		clearEditDataSet();
		clearSecondEditDataSet();
	}

	public static AOMDataManager getInstance() {
		// Called before initialize, this creates the instance on first use.
		if (instance == null) {
			instance = new AOMDataManager();
		}
		return instance;
	}

	/**
	 * Public entry point to the parent's setAOMResult.
	 */
	public void updateAOMResult(AOMResult result) {
		setAOMResult(result);
	}

	@Override
	protected AOMDevice createDevice(int index, String name) {
		return new AOMDevice(index, name);
	}

	@Override
	protected AOMDataSet createDataSet(int deviceIndex, int index) {
		return new AOMDataSet(deviceIndex, index);
	}

	@Override
	public ArrayList<AOMDevice> getAOMDeviceList() {
		return super.getAOMDeviceList();
	}

	private static ArrayList<AOMDataSet> listFor(AOMDataSet dataSet, ArrayList<AOMDataSet> first,
			ArrayList<AOMDataSet> second) {
		// Example: a slot with device index 0 goes to first, and one with index 2 goes to second.
		return dataSet.getDeviceIndex() == 0 ? first : second;
	}

	public static void addDeleteDataSet(AOMDataSet dataSet) {
		// No duplicate check here, unlike addEditDataSet, so a slot added twice appears twice.
		listFor(dataSet, deleteDataSets, secondDeleteDataSets).add(dataSet);
	}

	public static ArrayList<AOMDataSet> getDeleteDataSetList() {
		return deleteDataSets;
	}

	public static ArrayList<AOMDataSet> getSecondDeleteDataSetList() {
		return secondDeleteDataSets;
	}

	public static void clearDeleteDataSet() {
		deleteDataSets.clear();
		secondDeleteDataSets.clear();
	}

	public static void addEditDataSet(AOMDataSet dataSet) {
		ArrayList<AOMDataSet> list = listFor(dataSet, editDataSets, secondEditDataSets);
		// contains compares with equals, so a slot already queued is not added again.
		if (!list.contains(dataSet)) {
			list.add(dataSet);
		}
	}

	public static ArrayList<AOMDataSet> getEditDataSetList() {
		// The getters return the live lists, not copies, so a clear also empties what callers
		// hold.
		return editDataSets;
	}

	public static ArrayList<AOMDataSet> getSecondEditDataSetList() {
		return secondEditDataSets;
	}

	public static void clearEditDataSet() {
		editDataSets.clear();
	}

	public static void clearSecondEditDataSet() {
		secondEditDataSets.clear();
	}
}
