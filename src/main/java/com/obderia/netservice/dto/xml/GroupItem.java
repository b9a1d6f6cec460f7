/*
 * Holds a contact group and writes it as a sync command element with its id, name and bell.
 */
package com.obderia.netservice.dto.xml;

public class GroupItem {
	private long locURI;
	private String name;
	private String bell;

	private boolean update;

	public GroupItem(long locURI, String name, String bell, boolean update) {
		this.locURI = locURI;
		this.name = name;
		this.bell = bell;
		this.update = update;
	}

	/**
	 * Parses "id/name": "12/Friends" gives locURI 12, name "Friends", an empty bell and update
	 * true, while an id of zero or less marks the group as not an update; text after a second
	 * slash is ignored.
	 */
	public GroupItem(String line) {
		String[] words = line.split("/");
		this.locURI = Long.valueOf(words[0]);
		this.name = words[1];
		this.bell = "";
		
		if(locURI > 0) {
			this.update = true;
		}
		else {
			this.update = false;
		}
	}

	public String getBell() {
		return bell;
	}

	public long getLocURI() {
		return locURI;
	}

	public String getName() {
		return name;
	}
	
	public String getXml(String cmd, int cmdId) {
		StringBuilder sb = new StringBuilder(1000);
		sb.append("<");
		sb.append(cmd);
		sb.append(" type=\"");
		sb.append(SyncStatus.TYPE_VALUE_GROUP);
		sb.append("\">");
		sb.append("<CmdID>");
		sb.append(cmdId);
		sb.append("</CmdID>");
		sb.append("<Item>");
		// Unlike ContactItem, the stored id is written for every command, including Add.
		sb.append("<LocURI>");
		sb.append(locURI);
		sb.append("</LocURI>");
		sb.append("<Data>");
		sb.append("<group>");

		// The name and bell elements are left out when null or empty.
		if (name != null && name.length() > 0) {
			sb.append("<name>");
			sb.append(escapeXml(name));
			sb.append("</name>");
		}
		
		if (bell != null && bell.length() > 0) {
			sb.append("<bell>");
			sb.append(escapeXml(bell));
			sb.append("</bell>");
		}

		sb.append("</group>");
		sb.append("</Data>");
		sb.append("</Item>");
		sb.append("</");
		sb.append(cmd);
		sb.append(">");
		
		return sb.toString();
	}

	/**
	 * Same entity escaping as ContactItem: five special characters replaced, null passed through.
	 */
	private static String escapeXml(String value) {
		if (value == null) {
			return null;
		}
		StringBuilder out = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
			case '<': out.append("&lt;"); break;
			case '>': out.append("&gt;"); break;
			case '&': out.append("&amp;"); break;
			case '"': out.append("&quot;"); break;
			case '\'': out.append("&apos;"); break;
			default: out.append(c); break;
			}
		}
		return out.toString();
	}

	public boolean isUpdate() {
		return update;
	}
}
