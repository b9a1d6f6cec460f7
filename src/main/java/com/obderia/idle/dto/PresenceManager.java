/*
 * Keeps one PresenceInfo per PresenceType, built once in a single static instance, and tracks
 * which mode the server reports as current and whether presence is enabled. getInstance must be
 * the entry point, because it stores the context that the constructor hands to every PresenceInfo.
 * updatePresenceQueryResult applies a server XMLPresence by matching names to mode tags, choosing
 * the current mode and updating each matched mode's functions.
 */
package com.obderia.idle.dto;

import android.content.Context;
import android.text.TextUtils;

import com.obderia.idle.define.PresenceType;
import com.obderia.netservice.dto.xml.XMLPresence;
import com.obderia.netservice.dto.xml.XMLPresenceItem;

import java.util.ArrayList;
import java.util.Iterator;

public class PresenceManager {
	/**
	 * Overwritten on every getInstance call, but only the value held when the instance is first
	 * built reaches the PresenceInfo objects.
	 */
	private static Context context;
	private static PresenceManager instance;
	
	private ArrayList presenceInfoList;
	
	private PresenceInfo currentPresenceInfo;
	private PresenceType currentPresenceType;
	private boolean enabled;
	
	public PresenceManager() {
		presenceInfoList = new ArrayList();
		PresenceType types[] = PresenceType.values();
		for (int i = 0; i < types.length; i ++) {
			presenceInfoList.add(new PresenceInfo(context, types[i]));
		}
	}
	
	private PresenceInfo findPresenceInfo(String presenceTag) {
		for (Iterator iter = presenceInfoList.iterator(); iter.hasNext(); ) {
			PresenceInfo info = (PresenceInfo) iter.next();
			if (TextUtils.equals(info.getPresenceTag(), presenceTag)) {
				return info;
			}
		}
		
		return null;
	}
	
	private void setCurrentPresenceType(PresenceType presenceType) {
		currentPresenceType = presenceType;
	}
	
	private void setCurrentPresenceInfo(PresenceInfo presenceInfo) {
		currentPresenceInfo = presenceInfo;
	}
	
	/**
	 * A null context returns null, yet the stored context has already been cleared by then.
	 */
	public static PresenceManager getInstance(Context context) {
		PresenceManager.context = context;
		if (PresenceManager.context == null)
			return null;
		
		if (instance == null) {
			instance = new PresenceManager();
		}
		return instance;
	}
	
	public PresenceInfo getPresenceInfo() {
		return currentPresenceInfo;
	}

	public ArrayList getPresenceInfoList() {
		return presenceInfoList;
	}

	public PresenceType getPresenceType() {
		return currentPresenceType;
	}
	
	public boolean isEnable() {
		return enabled;
	}
	
	public void setEnable(boolean enabled) {
		this.enabled = enabled;
	}
	
	public void updatePresenceQueryResult(XMLPresence presenceData) {
		if (presenceData == null)
			return;
		
		// An unknown mode name leaves the previous current mode in place; until some name matches,
		// getPresenceInfo and getPresenceType return null.
		PresenceInfo currentInfo = findPresenceInfo(presenceData.getModeName());
		if (currentInfo != null) {
			setCurrentPresenceInfo(currentInfo);
			setCurrentPresenceType(currentInfo.getPresenceType());
		}
		// The enabled flag is applied even when the mode name matched nothing.
		setEnable(presenceData.isEnable());
		
		ArrayList list = presenceData.getPresenceItemList();
		for (Iterator iter = list.iterator(); iter.hasNext(); ) {
			XMLPresenceItem item = (XMLPresenceItem) iter.next();
			// Items whose name matches no tag are skipped without error.
			PresenceInfo info = findPresenceInfo(item.getPresenceName());
			if (info != null) {
				info.update(item);
			}
		}
	}
}
