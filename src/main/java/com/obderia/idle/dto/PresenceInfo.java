/*
 * Models one presence mode. It maps a PresenceType's ordinal to a tag, a display name and two
 * icons, and it owns a fixed list of presence functions whose use flags describe what the mode
 * changes. update reads those flags from a server XMLPresenceItem, and getXMLPresenceItem writes
 * them back out, pairing each function with its release counterpart as a tri-state On, Off or
 * None. The bulk methods initialize, save, restore or push UI state across the whole list or only
 * across the functions in use. findFunction is the shared lookup that every conversion relies on.
 */
package com.obderia.idle.dto;

import android.content.Context;
import android.content.res.Resources;

import com.obderia.idle.define.PresenceFunctionType;
import com.obderia.idle.define.PresenceType;
import com.obderia.netservice.dto.xml.XMLPresenceItem;
import com.obderia.netservice.dto.xml.XMLPresenceItem.SetAttribute;
import com.obderia.wecontacts.R;

import java.util.ArrayList;
import java.util.Iterator;

public class PresenceInfo {
	/**
	 * Indexed by PresenceType ordinal, as are both icon arrays; this tag is what PresenceManager
	 * matches against the server's mode and item names.
	 */
	private static String presenceTags[] = { "ONLINE", "MEETING", "EATING",
		"WORKING", "OFFLINE", "DND" };
	private static int smallIconResIds[] = { R.drawable.idle_status_portable_green,
									R.drawable.idle_status_portable_lightblue,
									R.drawable.idle_status_portable_orange,
									R.drawable.idle_status_portable_red,
									R.drawable.idle_status_portable_skyblue,
									R.drawable.idle_status_portable_purple };
	private static int largeIconResIds[] = { R.drawable.t01_status_presence_01_green,
									R.drawable.t01_status_presence_01_lightblue,
									R.drawable.t01_status_presence_01_orange,
									R.drawable.t01_status_presence_01_red,
									R.drawable.t01_status_presence_01_skyblue,
									R.drawable.t01_status_presence_01_purple };
	private static final int presenceNameArrayResId = R.array.presence_type;

	private PresenceType presenceType;
	private int presenceIndex;
	private String presenceTag;
	
	private Context context;
	private ArrayList functionList;
	
	public PresenceInfo(Context context, PresenceType presenceType) {
		this.context = context;
		this.presenceType = presenceType;
		this.presenceIndex = this.presenceType.ordinal();
		// Unlike the icon getters, this lookup has no range check, so every PresenceType ordinal
		// must fall within the six tags; for example, ordinal 2 yields EATING.
		this.presenceTag = presenceTags[this.presenceIndex];
		// The function list exists only after this call, so every other method depends on
		// construction having finished.
		createFunctions(context);
	}
	
	/**
	 * Linear search that returns the first function whose type matches, or null when none does;
	 * callers cast the result straight to the concrete class, so they need createFunctions to have
	 * added one function of each type they ask for.
	 */
	private PresenceFunction findFunction(PresenceFunctionType type) {
		for (Iterator iter = functionList.iterator(); iter.hasNext(); ) {
			PresenceFunction function = (PresenceFunction) iter.next();
			if (function.getPresenceFunctionType() == type) {
				return function;
			}
		}
		
		return null;
	}
	
	/**
	 * Builds a fresh list with one instance of each function, all given the same context; the
	 * order of adds is the order in which the bulk methods visit them.
	 */
	private void createFunctions(Context context) {
		functionList = new ArrayList();
		
		PFCallForwarding cf = new PFCallForwarding(context);
		PFCallForwardingRelease cfr = new PFCallForwardingRelease(context);
		PFDoNotDisturb dnd = new PFDoNotDisturb(context);
		PFDoNotDisturbRelease dndr = new PFDoNotDisturbRelease(context);
		PFVolumeControl vc = new PFVolumeControl(context);
		PFLockSetting lc = new PFLockSetting(context);
		PFLockSettingRelease lcr = new PFLockSettingRelease(context);
		PFInitialize init = new PFInitialize(context);
		
		functionList.add(cf);
		functionList.add(cfr);
		functionList.add(dnd);
		functionList.add(dndr);
		functionList.add(vc);
		functionList.add(lc);
		functionList.add(lcr);
		functionList.add(init);
	}
	
    /**
     * Returns the live list rather than a copy, so a caller's edits change this mode's functions.
     */
    public ArrayList getFunctionList() {
		return functionList;
	}
    
    /**
     * Falls back to -1 instead of throwing when the ordinal has no icon; for example, ordinal 3
     * returns the fourth large drawable.
     */
    public int getLargeIconResID() {
		int index = this.presenceType.ordinal();
		if (index >= 0 && index < largeIconResIds.length)
			return largeIconResIds[index];
		else
			return -1;
	}
    
    /**
     * Reads the name from the presence_type string array at presenceIndex, so that array must list
     * names in PresenceType order, and the context given at construction must be non-null.
     */
    public String getPresenceName() {
		Resources res = context.getResources();
		String[] presenceNameArray = res.getStringArray(presenceNameArrayResId);
		return presenceNameArray[this.presenceIndex];
	}
    
    public int getIndex() {
		return this.presenceIndex;
	}

    public String getPresenceTag() {
		return this.presenceTag;
	}
    
    public PresenceType getPresenceType() {
		return this.presenceType;
	}

	/**
	 * Same range check and -1 fallback as getLargeIconResID, applied to the small icon array.
	 */
	public int getSmallIconResID() {
		int index = this.presenceType.ordinal();
		if (index >= 0 && index < smallIconResIds.length)
			return smallIconResIds[index];
		else
			return -1;
	}
	
	/**
	 * Each call builds a new list of the functions whose use flag is off, in functionList order;
	 * together with getUseFunctionList it splits the list in two.
	 */
	public ArrayList getUnuseFunctionList() {
		ArrayList unuseFunctionList = new ArrayList();
		for (int i = 0; i < functionList.size(); i ++) {
			PresenceFunction function = (PresenceFunction) functionList.get(i);
			if (!function.isUse()) {
				unuseFunctionList.add(function);
			}
		}
		
		return unuseFunctionList;
	}
    
    public ArrayList getUseFunctionList() {
		ArrayList useFunctionList = new ArrayList();
		for (int i = 0; i < functionList.size(); i ++) {
			PresenceFunction function = (PresenceFunction) functionList.get(i);
			if (function.isUse()) {
				useFunctionList.add(function);
			}
		}
		return useFunctionList;
	}
	
	/**
	 * Converts the current use flags into the XML item for this mode, named with getPresenceTag.
	 */
	public XMLPresenceItem getXMLPresenceItem() {
		XMLPresenceItem item = new XMLPresenceItem();
		item.setPresenceName(getPresenceTag());
		
		PFCallForwarding cf = (PFCallForwarding) findFunction(PresenceFunctionType.CallForwarding);
		PFCallForwardingRelease cfr = (PFCallForwardingRelease) findFunction(PresenceFunctionType.CallForwardingRelease);
		// Each function and its release form one tri-state: On if the function is in use (the
		// function wins when both are), Off if only the release is, and None otherwise; for
		// example, cf unused and cfr used gives Off with no forwarding number set.
		if (cf.isUse() || cfr.isUse()) {
			if (cf.isUse()) {
				item.setCallForwardEnable(SetAttribute.On.toString());
				item.setCallForwardNumber(cf.getForwardingNumber());
			} else if (cfr.isUse()) {
				item.setCallForwardEnable(SetAttribute.Off.toString());
			}
		} else {
			item.setCallForwardEnable(SetAttribute.None.toString());
		}
		
		PFDoNotDisturb dnd = (PFDoNotDisturb) findFunction(PresenceFunctionType.DoNotDisturb);
		PFDoNotDisturbRelease dndr = (PFDoNotDisturbRelease) findFunction(PresenceFunctionType.DoNotDisturbRelease);
		if (dnd.isUse() || dndr.isUse()) {
			if (dnd.isUse()) {
				item.setCallRejectEnable(SetAttribute.On.toString());
			} else if (dndr.isUse()) {
				item.setCallRejectEnable(SetAttribute.Off.toString());
			}
		} else {
			item.setCallRejectEnable(SetAttribute.None.toString());
		}
		
		// Volume has no release counterpart, so it is only ever On, with its level, or None.
		PFVolumeControl vc = (PFVolumeControl) findFunction(PresenceFunctionType.VolumeControl);
		if (vc.isUse()) {
			item.setBellEnable(SetAttribute.On.toString());
			item.setBellLevel(vc.getVolume());
		} else {
			item.setBellEnable(SetAttribute.None.toString());
		}
		
		PFLockSetting lc = (PFLockSetting) findFunction(PresenceFunctionType.LockSetting);
		PFLockSettingRelease lcr = (PFLockSettingRelease) findFunction(PresenceFunctionType.LockSettingRelease);
		if (lc.isUse() || lcr.isUse()) {
			if (lc.isUse()) {
				item.setLockEnable(SetAttribute.On.toString());
			} else if (lcr.isUse()) {
				item.setLockEnable(SetAttribute.Off.toString());
			}
		} else {
			item.setLockEnable(SetAttribute.None.toString());
		}
		
		return item;
	}
	
	/**
	 * This method and the next two forward one call to every function in list order, whether or
	 * not it is in use.
	 */
	public void initializeAllFunction() {
		for (Iterator iter = this.functionList.iterator(); iter.hasNext(); ) {
			((PresenceFunction) iter.next()).initialize();
		}
	}
	
	public void restoreAllFunctionState() {
		for (Iterator iter = this.functionList.iterator(); iter.hasNext(); ) {
			((PresenceFunction) iter.next()).restoreState();
		}
	}
	
	public void saveAllFunctionState() {
		for (Iterator iter = this.functionList.iterator(); iter.hasNext(); ) {
			((PresenceFunction) iter.next()).saveState();
		}
	}
	
	/**
	 * Only functions whose use flag is on pull their state from the UI; unused ones are left
	 * untouched.
	 */
	public void sendUseFunction() {
		ArrayList useFunctionList = getUseFunctionList();
		for (Iterator iter = useFunctionList.iterator(); iter.hasNext(); ) {
			((PresenceFunction) iter.next()).updateStateFromUI();
		}
	}
	
	/**
	 * Inverse of getXMLPresenceItem: each tri-state sets the function and release flags so that at
	 * most one of the pair is in use, and None clears both.
	 */
	public void update(XMLPresenceItem item) {
		PFCallForwarding cf = (PFCallForwarding) findFunction(PresenceFunctionType.CallForwarding);
		PFCallForwardingRelease cfr = (PFCallForwardingRelease) findFunction(PresenceFunctionType.CallForwardingRelease);
		switch (item.getCallForwardState()) {
		case On:
			cf.setUse(true);
			cfr.setUse(false);
			// The forwarding number is copied only for On; Off and None keep whatever number cf
			// already held.
			cf.setForwardingNumber(item.getCallForwardNumber());
			break;
		case Off:
			cf.setUse(false);
			cfr.setUse(true);
			break;
		case None:
			cf.setUse(false);
			cfr.setUse(false);
			break;
		}
		
		PFDoNotDisturb dnd = (PFDoNotDisturb) findFunction(PresenceFunctionType.DoNotDisturb);
		PFDoNotDisturbRelease dndr = (PFDoNotDisturbRelease) findFunction(PresenceFunctionType.DoNotDisturbRelease);
		switch (item.getCallRejectState()) {
		case On:
			dnd.setUse(true);
			dndr.setUse(false);
			break;
		case Off:
			dnd.setUse(false);
			dndr.setUse(true);
			break;
		case None:
			dnd.setUse(false);
			dndr.setUse(false);
			break;
		}
		
		PFVolumeControl vc = (PFVolumeControl) findFunction(PresenceFunctionType.VolumeControl);
		switch (item.getBellState()) {
		case On:
			vc.setUse(true);
			vc.setVolume(item.getBellLevel());
			break;
		// The bell has no release function, so Off and None both just turn volume control off, and
		// the previous level stays as it was.
		case Off:
			vc.setUse(false);
			break;
		case None:
			vc.setUse(false);
			break;
		}
		
		PFLockSetting lc = (PFLockSetting) findFunction(PresenceFunctionType.LockSetting);
		PFLockSettingRelease lcr = (PFLockSettingRelease) findFunction(PresenceFunctionType.LockSettingRelease);
		switch (item.getLockState()) {
		case On:
			lc.setUse(true);
			lcr.setUse(false);
			break;
		case Off:
			lc.setUse(false);
			lcr.setUse(true);
			break;
		case None:
			lc.setUse(false);
			lcr.setUse(false);
			break;
		}
	}
}
