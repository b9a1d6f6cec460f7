/*
 * Builds one contact either from ready values or by parsing a text dump of contact data rows, then
 * writes it as a sync command element. The parsing constructor reads the first non-empty line as a
 * header carrying the contact id. Each later line is one data row, recognised by the mimetype text
 * it contains and read through extractValue. getXml then writes the collected fields, passing text
 * through escapeXml.
 */
package com.obderia.netservice.dto.xml;

import com.obderia.wecontacts.util.PhoneType;
import com.obderia.wecontacts.util.SearchUtil;

import java.util.ArrayList;

public class ContactItem {
	private long locURI;
	private String name;
	private String picture;
	private ArrayList phone;
	private ArrayList email;
	private String memo;
	private String bell;
	private String buddyid;
	private ArrayList group;

	private long photoId;
	private boolean pictureFlag;

	private boolean updateFlag;

	public ContactItem(long locURI, String name, String picture,
			ArrayList phone, ArrayList email, String memo, String bell,
			String buddyid, ArrayList group, boolean pictureFlag, boolean updateFlag) {
		this.locURI = locURI;
		this.name = name;
		this.picture = picture;
		this.phone = phone;
		this.email = email;
		this.memo = memo;
		this.bell = bell;
		this.buddyid = buddyid;
		this.group = group;
		this.pictureFlag = pictureFlag;
		this.updateFlag = updateFlag;
	}

	/**
	 * groupFlag above zero adds that group id after parsing, below zero removes the id of its
	 * absolute value, and zero leaves the parsed groups as they are.
	 */
	public ContactItem(String data, long groupFlag) {
		String[] lines = data.split("\n");
		boolean init = true;

		group = new ArrayList();
		photoId = -1;

		for (String line : lines) {
			if (line.length() == 0) {
				continue;
			}

			if (init) {
				init = false;

				// contact_id=digits also contains "_id=", so it is stripped first; the id is then
				// read up to the next space with commas dropped, and a negative value becomes -1.
				line = line.replaceAll("contact_id=[0-9]+", "");
				String idStr = line.substring(line.indexOf("_id=") + 4,
						line.indexOf(" ", line.indexOf("_id=") + 4));

				locURI = Long.valueOf(idStr.replace(",", ""));
				if (locURI < 0) {
					locURI = -1;
				}
			} else {
				if (line.contains("vnd.bns.cursor.item/ringtone")) {
					bell = extractValue(line, "data1");
				}
				else if (line.contains("vnd.android.cursor.item/photo")) {
					if(line.contains("data15=")) {
						String primaryPhotoStr = extractValue(line, "is_super_primary");
						// Once a photo id above zero is held, only a row whose is_super_primary is
						// "1" replaces it; the first photo row carrying data15 is always taken.
						if(photoId > 0 && !primaryPhotoStr.equals("1")) {
							// 이 값이 이미 있고, 현재 컨택이 primary가 아닐 경우 패스	
						}
						else {
							String idStr = extractValue(line, "_id");
							if(idStr.length() > 0) {
								photoId = Long.valueOf(idStr);
							}
							pictureFlag = true;
							picture = extractValue(line, "data13");
						}
					}
				} else if (line.contains("vnd.android.cursor.item/note")) {
					memo = extractValue(line, "data1");
				} else if (line.contains("vnd.android.cursor.item/phone_v2")) {
					if (phone == null) {
						phone = new ArrayList();
					}

					String val = extractValue(line, "data1");
					String kind = extractValue(line, "data2");
					if (val.length() > 0) {
						// Dashes are removed and the kind is kept after a slash, so data1=010-1234
						// with data2=2 is stored as "0101234/2"; getXml splits on that slash and
						// parses the kind as an integer.
						val = val.replace("-", "");
						phone.add(val + "/" + kind);
					}
				} else if (line.contains("vnd.android.cursor.item/name ")
						|| line.contains("vnd.android.cursor.item/name,")) {
					
					// The mimetype must be followed by a space or comma, so longer mimetypes
					// sharing the prefix do not match. Parts join as data4, then a space if data4
					// is non-empty, then data3, data5, data2 and data6 with no separators, so
					// data4=P with data2=G gives "P G"; an empty result falls back to data1.
					name = extractValue(line, "data4");
					if(name.length() > 0) {
						name += " ";
					}
					
					name += extractValue(line, "data3");
					name += extractValue(line, "data5");
					name += extractValue(line, "data2");
					name += extractValue(line, "data6");
					
					if (name == null || name.length() == 0) {
						name = extractValue(line, "data1");
					}
				}
				else if (line.contains("vnd.android.cursor.item/email_v2")) {
					if (email == null) {
						email = new ArrayList();
					}

					String val = extractValue(line, "data1");
					if (val.length() > 0) {
						email.add(val);
					}
				}
				else if (line.contains("vnd.bns.cursor.item/buddyid")) {
					buddyid = extractValue(line, "data1");
				} else if (line.contains("vnd.android.cursor.item/group_membership")) {
					String groupStr = extractValue(line, "data1");
					if (groupStr.length() > 0) {
						if (!group.contains(groupStr))
							group.add(groupStr);
					}
				}
			}
		}

		if (groupFlag > 0) {
			group.add(String.valueOf(groupFlag));
		}
		else if (groupFlag < 0) {
			group.remove(String.valueOf(-groupFlag));
		}

		// A contact always ends with at least one group: with none, "1" is added, and when others
		// exist "1" is dropped, so ["1","4"] becomes ["4"].
		if (group.size() == 0) {
			group.add("1");
		}
		else if (group.size() > 1) {
			group.remove("1");
		}
		
		// Without any name, the first stored phone number minus its kind suffix is used.
		if (name == null || name.length() == 0) {
			if (phone != null && phone.size() > 0) {
				name = ((String) phone.get(0)).split("/")[0];
			}
		}

	}

	/**
	 * Returns the text after tag= up to the space before the next key=, so a value may contain
	 * spaces: in "data1=A B, data2=5" data1 gives "A B" with the comma removed. With no later =
	 * the value runs to the line's last space; with no space after the tag it runs to the end with
	 * commas kept; a missing tag gives an empty string.
	 */
	private String extractValue(String line, String tag) {
		int index = line.indexOf(tag + "=");

		int end = line.indexOf(" ", index);

		int otherTag = -1;
		if (end != -1) {
			otherTag = line.indexOf("=", end);

			if (otherTag != -1) {
				end = line.substring(0, otherTag).lastIndexOf(" ");
			} else {
				end = line.lastIndexOf(" ");
			}

		}

		if (index == -1) {
			return "";
		} else if (end == -1) {
			return line.substring(index + tag.length() + 1);
		} else {
			return line.substring(index + tag.length() + 1, end).replace(",",
					"");
		}
	}

	public String getBell() {
		return bell;
	}

	public String getBuddyid() {
		return buddyid;
	}

	public ArrayList<String> getEmail() {
		return email;
	}

	public ArrayList<String> getGroup() {
		return group;
	}

	public long getLocURI() {
		return locURI;
	}

	public String getMemo() {
		return memo;
	}

	public String getName() {
		return name;
	}

	public ArrayList<String> getPhone() {
		return phone;
	}

	public long getPhotoId() {
		return photoId;
	}

	public String getPicture() {
		return picture;
	}

	public String getXml(String cmd, int cmdId) {
		StringBuilder sb = new StringBuilder(3000);
		sb.append("<");
		sb.append(cmd);
		sb.append(" type=\"");
		sb.append(SyncStatus.TYPE_VALUE_CONTACT);
		sb.append("\">");
		sb.append("<CmdID>");
		sb.append(cmdId);
		sb.append("</CmdID>");
		sb.append("<Item>");
		sb.append("<LocURI>");
		// Add always sends -1 as the id, Update sends the parsed id, and any other command leaves
		// the element empty.
		if (cmd.equals(SyncStatus.COMMAND_ADD)) 
			sb.append("-1");
		else if (cmd.equals(SyncStatus.COMMAND_UPDATE))
			sb.append(locURI);

		sb.append("</LocURI>");
		sb.append("<Data>");
		sb.append("<contact>");

		if (name != null && name.length() > 0) {
			sb.append("<name>");
			sb.append(escapeXml(name));
			sb.append("</name>");
			
			sb.append("<nameInitial>");
			sb.append(escapeXml(SearchUtil.getInitialString(name)));
			sb.append("</nameInitial>");
		}
		// The picture element is written even when empty, unlike the other optional fields.
		sb.append("<picture>");
		if (picture != null && picture.length() > 0) {
			sb.append(escapeXml(picture));
		}
		sb.append("</picture>");

		if (phone != null) {
			String[] tempSplit;
			String tempPhoneNumber;
			int type;
			
			for (String val : (ArrayList<String>) phone) {
				tempSplit = val.split("/");
				tempPhoneNumber = tempSplit[0];
				type = Integer.valueOf(tempSplit[1]);
				
				sb.append("<phone kind=\"");
				sb.append(PhoneType.getDeskPhoneTypeStr(type));
				sb.append("\">");
				sb.append(escapeXml(tempPhoneNumber));
				sb.append("</phone>");
			}
		}

		if (email != null) {
			for (String val : (ArrayList<String>) email) {
				sb.append("<email>");
				sb.append(escapeXml(val));
				sb.append("</email>");
			}
		}

		if (memo != null && memo.length() > 0) {
			sb.append("<memo>");
			sb.append(escapeXml(memo));
			sb.append("</memo>");
		}

		if (bell != null && bell.length() > 0) {
			sb.append("<bell>");
			sb.append(escapeXml(bell));
			sb.append("</bell>");
		}

		if (buddyid != null && buddyid.length() > 0) {
			sb.append("<buddyId>");
			sb.append(escapeXml(buddyid));
			sb.append("</buddyId>");
		}
		
		
		if(group != null) {
			for(String val : (ArrayList<String>) group) {
				sb.append("<group id=\"");
				sb.append(escapeXml(val));
				sb.append("\"/>");
			}
		}
		

		sb.append("</contact>");
		sb.append("</Data>");
		sb.append("</Item>");
		sb.append("</");
		sb.append(cmd);
		sb.append(">");

		return sb.toString();
	}
	
	/**
	 * Replaces the five XML special characters with entities and returns null for null.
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

	public boolean isPicture() {
		return pictureFlag;
	}

	public boolean isUpdate() {
		return updateFlag;
	}
}
