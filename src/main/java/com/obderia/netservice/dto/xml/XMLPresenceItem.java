package com.obderia.netservice.dto.xml;

import android.text.TextUtils;

public class XMLPresenceItem {
	/**
	 * None also stands for empty or unrecognised input.
	 */
	public enum SetAttribute {On, Off, None;
	}

	/**
	 * Each state stays null until its setter runs. Only the setters map bad input to None.
	 */
	private String presenceName;
	private SetAttribute callForwardState;
	private String callForwardNumber;
	private SetAttribute callRejectState;
	private SetAttribute bellState;
	/**
	 * bellLevel is stored as given, with no range check, and is 0 until set.
	 */
	private int bellLevel;
	private SetAttribute lockState;

	/**
	 * Case-insensitive match on the enum name, so "ON" or "on" gives On. Null, "" and unknown text
	 * give None.
	 */
	private SetAttribute parseAttribute(String tempAttribute) {
		if (!TextUtils.isEmpty(tempAttribute)) {

			for (SetAttribute attribute : SetAttribute.values()) {
				if (tempAttribute.equalsIgnoreCase(attribute.toString()))
					return attribute;
			}
		}
		return SetAttribute.None;
	}

	/**
	 * @return the bellLevel
	 */
	public int getBellLevel() {
		return bellLevel;
	} 

	/**
	 * @return the bellState
	 */
	public SetAttribute getBellState() {
		return bellState;
	}

	/**
	 * @return the callForwardNumber
	 */
	public String getCallForwardNumber() {
		return callForwardNumber;
	}

	/**
	 * @return the callForwardState
	 */ 
	public SetAttribute getCallForwardState() {
		return callForwardState;
	}

	/**
	 * @return the callRejectState
	 */
	public SetAttribute getCallRejectState() {
		return callRejectState;
	}

	/**
	 * @return the lockState
	 */
	public SetAttribute getLockState() {
		return lockState;
	}

	/**
	 * @return the presenceName
	 */
	public String getPresenceName() {
		return presenceName;
	}

	/**
	 * @param bellState
	 *            the bellState to set
	 */
	public void setBellEnable(String bellState) {
		this.bellState = parseAttribute(bellState);
	}

	/**
	 * @param bellLevel
	 *            the bellLevel to set
	 */
	public void setBellLevel(int bellLevel) {
		this.bellLevel = bellLevel;
	}

	/**
	 * @param callForwardState
	 *            the callForwardState to set
	 */
	public void setCallForwardEnable(String callForwardState) {
		this.callForwardState = parseAttribute(callForwardState);
	}

	/**
	 * @param callForwardNumber
	 *            the callForwardNumber to set
	 */
	public void setCallForwardNumber(String callForwardNumber) {
		this.callForwardNumber = callForwardNumber;
	}

	/**
	 * @param callRejectState
	 *            the callRejectState to set
	 */
	public void setCallRejectEnable(String callRejectState) {
		this.callRejectState = parseAttribute(callRejectState);
	}

	/**
	 * @param lockState
	 *            the lockState to set
	 */
	public void setLockEnable(String lockState) {
		this.lockState = parseAttribute(lockState);
	}

	/**
	 * @param presenceName
	 *            the presenceName to set
	 */
	public void setPresenceName(String presenceName) {
		this.presenceName = presenceName;
	}
}
