/*
 * Keeps the in-memory model of the desk phone's AOM modules. setAOMResult rebuilds the devices and
 * their slot lists from a query result. updateButtonState and updateButtonAllOff then change the
 * LED state of existing slots, found by module and key index. One instance is shared through
 * getInstance, and initialize replaces it and empties the delete and edit queues. Those queues are
 * static, so replacing the instance alone does not touch them. The getters return the live fields,
 * which are refilled in place, so holders see later results.
 */
package com.obderia.aom.util;

import com.obderia.aom.dto.AOMDataSet;
import com.obderia.aom.dto.AOMDevice;
import com.obderia.netservice.dto.xml.AOM;
import com.obderia.netservice.dto.xml.AOMResult;
import com.obderia.netservice.dto.xml.Button;
import com.obderia.netservice.dto.xml.Module;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * Holds the desk phone's AOM modules and button slots of the last module query, and the data sets
 * queued for a multi delete or multi edit.
 */
public class AOMDataManager {

	private static AOMDataManager instance;
	/**
	 * Only initialize or the clear methods empty these queues. The delete queue accepts the same
	 * data set more than once; the edit queue does not.
	 */
	private static final ArrayList deleteDataSets = new ArrayList();
	private static final ArrayList editDataSets = new ArrayList();

	private final ArrayList devices = new ArrayList();
	private final HashMap<Integer, String> deviceNames = new HashMap<Integer, String>();
	private final ArrayList typeList = new ArrayList();
	private final ArrayList lineList = new ArrayList();
	private String charset;

	public static void initialize() {
		instance = new AOMDataManager();
		clearDeleteDataSet();
		clearEditDataSet();
	}

	public static AOMDataManager getInstance() {
		// Created on first use if initialize has not run; a later initialize swaps in a fresh
		// instance.
		if (instance == null) {
			instance = new AOMDataManager();
		}
		return instance;
	}

	public static void addDeleteDataSet(AOMDataSet dataSet) {
		deleteDataSets.add(dataSet);
	}

	public static ArrayList getDeleteDataSetList() {
		return deleteDataSets;
	}

	public static void clearDeleteDataSet() {
		deleteDataSets.clear();
	}

	public static void addEditDataSet(AOMDataSet dataSet) {
		// Compared with equals, so repeated edits of one data set queue it only once.
		if (!editDataSets.contains(dataSet)) {
			editDataSets.add(dataSet);
		}
	}

	public static ArrayList getEditDataSetList() {
		return editDataSets;
	}

	public static void clearEditDataSet() {
		editDataSets.clear();
	}

	/**
	 * Factory hooks a subclass can override; setAOMResult builds every device and slot through
	 * them.
	 */
	protected AOMDevice createDevice(int index, String name) {
		return new AOMDevice(index, name);
	}

	protected AOMDataSet createDataSet(int deviceIndex, int index) {
		return new AOMDataSet(deviceIndex, index);
	}

	/**
	 * Builds the devices and their slots. A module the result does not hold (a query for some
	 * modules only) keeps the slots it had.
	 */
	public void setAOMResult(AOMResult result) {
		if (result == null) {
			return;
		}
		// Indexes modules by module index so each AOM entry finds its buttons in one lookup. A
		// later module with the same index replaces the earlier one.
		HashMap<Integer, Module> modules = new HashMap<Integer, Module>();
		for (Module module : (ArrayList<Module>) result.getModuleList()) {
			modules.put(module.getIndex(), module);
		}
		// The current devices are copied before clearing, so modules missing from this result can
		// carry their old slots over.
		ArrayList previous = new ArrayList(devices);
		devices.clear();
		deviceNames.clear();

		for (AOM aom : (ArrayList<AOM>) result.getAomList()) {
			AOMDevice device = createDevice(aom.getIndex(), aom.getName());
			AOMDevice old = findDevice(previous, aom.getIndex());
			Module module = modules.get(aom.getIndex());
			// The slot count is the larger of the reported count and the highest button index plus
			// one. For example, count 10 with a button at index 12 gives 13 slots.
			int count = aom.getCount();
			if (module != null) {
				for (Button button : (ArrayList<Button>) module.getButtonList()) {
					count = Math.max(count, button.getIndex() + 1);
				}
			}
			// When this module has no buttons in the result but a device with the same index
			// existed, its slot objects are reused with their buttons and states. A module that is
			// new on both counts gets fresh empty slots.
			if (module == null && old != null) {
				device.getAOMDataSetList().addAll(old.getAOMDataSetList());
			} else {
				for (int i = 0; i < count; i++) {
					device.getAOMDataSetList().add(createDataSet(aom.getIndex(), i));
				}
				if (module != null) {
					// Each button goes into the slot at its own index; the count computed above
					// makes that slot exist for indexes 0 and up.
					for (Button button : (ArrayList<Button>) module.getButtonList()) {
						((AOMDataSet) device.getAOMDataSetList().get(button.getIndex())).setButton(button);
					}
				}
			}
			// Devices keep the order of the result's AOM list, not module index order.
			devices.add(device);
			deviceNames.put(aom.getIndex(), aom.getName());
		}

		// refilled in place: panels and dialogs keep the lists they were given
		charset = result.getCharset();
		lineList.clear();
		lineList.addAll(result.getLineList());
		typeList.clear();
		typeList.addAll(result.getTypeList());
		// The type list is re-sorted with DisplayNameComparator on every result; the line list
		// keeps the result's order.
		Collections.sort(typeList, new DisplayNameComparator());
	}

	/**
	 * Linear search by module index: the first match wins, and null is returned when none matches.
	 */
	private static AOMDevice findDevice(ArrayList list, int index) {
		for (AOMDevice device : (ArrayList<AOMDevice>) list) {
			if (device.getIndex() == index) {
				return device;
			}
		}
		return null;
	}

	private AOMDataSet findDataSet(int deviceIndex, int index) {
		AOMDevice device = findDevice(devices, deviceIndex);
		// Null for an unknown module or a key index outside the slot list, so state updates for
		// keys absent from the last result are dropped.
		if (device == null || index < 0 || index >= device.getAOMDataSetList().size()) {
			return null;
		}
		return (AOMDataSet) device.getAOMDataSetList().get(index);
	}

	/** LED states of whole modules; their buttons carry 0-based key indexes. */
	public void updateButtonState(ArrayList moduleList) {
		// Here the module index comes from the enclosing module, not from the button.
		for (Module module : (ArrayList<Module>) moduleList) {
			for (Button button : (ArrayList<Button>) module.getButtonList()) {
				AOMDataSet dataSet = findDataSet(module.getIndex(), button.getIndex());
				if (dataSet != null) {
					dataSet.setState(button.getStateInfo(), button.getColor());
				}
			}
		}
	}

	public void updateButtonState(Button button) {
		// The single-button form takes the module from the button's own device index.
		AOMDataSet dataSet = findDataSet(button.getDevIndex(), button.getIndex());
		if (dataSet != null) {
			dataSet.setState(button.getStateInfo(), button.getColor());
		}
	}

	public void updateButtonAllOff() {
		for (AOMDevice device : (ArrayList<AOMDevice>) devices) {
			for (AOMDataSet dataSet : (ArrayList<AOMDataSet>) device.getAOMDataSetList()) {
				// Every slot of every device is set to OFF with a null colour; the slots
				// themselves stay.
				dataSet.setState("OFF", null);
			}
		}
	}

	public ArrayList getAOMDeviceList() {
		return devices;
	}

	public HashMap<Integer, String> getDeviceNames() {
		return deviceNames;
	}

	public ArrayList getAOMTypeList() {
		return typeList;
	}

	public ArrayList<String> getLineList() {
		return lineList;
	}

	public String getCharset() {
		return charset;
	}
}
