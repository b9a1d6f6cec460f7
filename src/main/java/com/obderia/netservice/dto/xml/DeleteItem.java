/*
 * Writes a delete command for one record id, tagged as group or contact from the type code.
 */
package com.obderia.netservice.dto.xml;

public class DeleteItem {
	private long locURI;
	private int type;
	

	public DeleteItem(long locURI, int type) {
		this.locURI = locURI;
		this.type = type;
	}

	public long getLocURI() {
		return locURI;
	}

	public int getType() {
		return type;
	}


	public String getXml(int cmdId) {
		StringBuilder sb = new StringBuilder(2000);
		
		// Any type other than TYPE_GROUP or TYPE_CONTACT, such as TYPE_CALLLOG, produces a Delete
		// element with no type attribute.
		switch(type) {
			case SyncStatus.TYPE_GROUP:
				sb.append("<Delete type=\"group\">");
				break;
				
			case SyncStatus.TYPE_CONTACT:
				sb.append("<Delete type=\"contact\">");
				break;
				
			default:
				sb.append("<Delete>");
				break;
		}
		sb.append("<CmdID>");
		sb.append(cmdId);
		sb.append("</CmdID>");
		sb.append("<Item>");
		sb.append("<LocURI>");
		sb.append(locURI);
		sb.append("</LocURI>");
		sb.append("</Item>");
		sb.append("</Delete>");

		return sb.toString();
	}
}
