/*
 * Defines the record type codes, their attribute text, command names and status codes used by the
 * sync items. Each instance holds one status reply that getXml writes as a Status element echoing
 * the referenced command id, command name, record id and integer data.
 */
package com.obderia.netservice.dto.xml;

public class SyncStatus {
	public static final int TYPE_CALLLOG = 0;
	public static final int TYPE_GROUP = 1;
	public static final int TYPE_CONTACT = 2;
	
	public static final String TYPE_VALUE_CALLLOG = "callLog";
	public static final String TYPE_VALUE_GROUP = "group";
	public static final String TYPE_VALUE_CONTACT = "contact";
	
	public static final String COMMAND_ADD = "Add";
	public static final String COMMAND_UPDATE = "Update";
	public static final String COMMAND_DELETE = "Delete";
	public static final String COMMAND_RESYNC = "Re-sync";
	
	public static final int STATUS_SUCCESS = 200;
	public static final int STATUS_FAIL = 300;	
	public static final int STATUS_FAIL_OVER = 301;	

	private int cmdRef;
	private String cmd;
	private int type;
	private long locURI;
	private int data;	

	public SyncStatus(int cmdRef, String cmd, int type, long locURI, int data) {
		this.cmdRef = cmdRef;
		this.cmd = cmd;
		this.type = type;
		this.locURI = locURI;
		this.data = data;
	}

	public String getCmd() {
		return cmd;
	}

	public int getCmdRef() {
		return cmdRef;
	}

	public int getData() {
		return data;
	}

	public long getLocURI() {
		return locURI;
	}

	public int getType() {
		return type;
	}

	public String getXml(int cmdId) {		
		StringBuilder sb = new StringBuilder(2000);
		// Only group and contact get a type attribute; TYPE_CALLLOG and any other code write a
		// bare Status tag.
		switch (type) {
		case TYPE_GROUP:
			sb.append("<Status type=\"group\">");
			break;

		case TYPE_CONTACT:
			sb.append("<Status type=\"contact\">");
			break;
			
		default:
			sb.append("<Status>");
			break;
		}

		// cmdId is passed in per call while cmdRef comes from the constructor; all values are
		// written as given, without escaping.
		sb.append("<CmdID>");
		sb.append(cmdId);
		sb.append("</CmdID>");
		sb.append("<CmdRef>");
		sb.append(cmdRef);
		sb.append("</CmdRef>");
		sb.append("<Cmd>");
		sb.append(cmd);
		sb.append("</Cmd>");
		sb.append("<LocURI>");
		sb.append(locURI);
		sb.append("</LocURI>");
		sb.append("<Data>");
		sb.append(data);
		sb.append("</Data>");
		sb.append("</Status>");

		return sb.toString();
	}
}
