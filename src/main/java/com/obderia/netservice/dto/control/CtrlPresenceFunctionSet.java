/*
 * Builds the request that sets one presence's call forward, call reject, bell and lock options
 * from an XMLPresenceItem. The presence name becomes the wrapping element, and each option is
 * written as an element with a set attribute.
 */
package com.obderia.netservice.dto.control;

import android.text.TextUtils;

import com.obderia.netservice.define.CtrlMessageType;
import com.obderia.netservice.dto.xml.XMLPresenceItem;
import com.obderia.netservice.dto.xml.XMLPresenceItem.SetAttribute;

// Sets the functions of one presence, in the form the presence query reports them
public class CtrlPresenceFunctionSet extends ControlMessage {
	public static final String COMMAND = "SetPresenceFunction";

	private XMLPresenceItem item;

	public CtrlPresenceFunctionSet() {
		super(CtrlMessageType.PresenceFunctionSet, COMMAND);
	}

	@Override
	protected String makeXMLMessage() {
		// updatePresenceItem must be called before the body is built; the presence name is used as
		// an element name, so it must be a valid XML name.
		String tag = item.getPresenceName();
		String number = item.getCallForwardNumber();
		StringBuilder sb = new StringBuilder(1000);

		sb.append("<Request>");
		sb.append("<" + tag + ">");
		sb.append("<callforward set=\"" + attribute(item.getCallForwardState()) + "\" num=\""
				+ (number == null ? "" : TextUtils.htmlEncode(number)) + "\"/>");
		sb.append("<callreject set=\"" + attribute(item.getCallRejectState()) + "\"/>");
		sb.append("<bell set=\"" + attribute(item.getBellState()) + "\" num=\"" + item.getBellLevel() + "\"/>");
		sb.append("<lock set=\"" + attribute(item.getLockState()) + "\"/>");
		sb.append("</" + tag + ">");
		sb.append("</Request>");

		return sb.toString();
	}

	private static String attribute(SetAttribute state) {
		// A null state is written as the text of SetAttribute.None, so every set attribute always
		// carries a value.
		return (state == null ? SetAttribute.None : state).toString();
	}

	public void updatePresenceItem(XMLPresenceItem item) {
		this.item = item;
	}
}
