/*
 * Holds mutable desk-phone state that load fills from a UTF-8 file. The file has one
 * pipe-separated record per line, chosen by its first field; blank lines and lines starting with #
 * are skipped, and an unrecognised first field throws IOException. Before reading, load seeds one
 * Status per STATUS_NAMES entry, so status records only update those six. Buttons are keyed by
 * buttonKey with the index zero-padded to three digits, so module 1, index 7 gives "1:007" and
 * keys sort by module and then index. Comma lists drop empty entries, so an empty field gives an
 * empty list.
 */
package com.obderia.stubs;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stands in for the office desk phone's stored data (profile, contacts, groups, call history,
 * pictures, bells, AOM modules and buttons, presence), read from a small text file; see
 * stubs/resources/deskphone-data.txt for its form. The desk-phone stand-in changes it as the app's
 * requests ask.
 */
public class DeskPhoneData {
	public static final String[] STATUS_NAMES = { "ONLINE", "MEETING", "EATING", "WORKING", "OFFLINE", "DND" };

	public String displayName = "";
	public String modelName = "";
	public String modelKind = "";
	public String lineNum = "";
	public String lineName = "";
	public String[] web = { "", "", "", "", "", "" };

	public final TreeMap<Long, Group> groups = new TreeMap<>();
	public final TreeMap<Long, Contact> contacts = new TreeMap<>();
	public final TreeMap<Long, CallLog> callLogs = new TreeMap<>();
	public final Map<String, byte[]> pictures = new LinkedHashMap<>();
	public final List<String> bells = new ArrayList<>();

	public final TreeMap<Integer, Aom> modules = new TreeMap<>();
	public final List<String> lineItems = new ArrayList<>();
	public final List<String[]> svcInfos = new ArrayList<>();
	public final Map<String, Button> buttons = new TreeMap<>();

	public String presenceMode = "ONLINE";
	public boolean presenceAction;
	public final Map<String, Status> statuses = new LinkedHashMap<>();

	public static class Group {
		public long id;
		public String name;
		public String bell;
	}

	public static class Contact {
		public long id;
		public String name = "";
		public String picture = "";
		public List<String> groups = new ArrayList<>();
		/** "kind:number" */
		public List<String> phones = new ArrayList<>();
		public List<String> emails = new ArrayList<>();
		public String memo = "";
		public String bell = "";
		public String buddyId = "";
	}

	public static class CallLog {
		public long id;
		public String type;
		public String kind;
		public String number;
		public String trunkId;
		public String date;
		public int duration;
	}

	public static class Aom {
		public int index;
		public String name;
		public String type;
		public int count;
	}

	public static class Button {
		public int module;
		public int index;
		public String line = "";
		public String code = "";
		public String name = "";
		public String value = "";
		public String state = "OFF";
		public String color = "RED";
	}

	public static class Status {
		public String name;
		public String callForward = "off";
		public String callForwardNum = "";
		public String callReject = "off";
		public String bell = "off";
		public String bellNum = "0";
		public String lock = "off";
	}

	public static String buttonKey(int module, int index) {
		return String.format("%d:%03d", module, index);
	}

	public Button button(int module, int index) {
		return buttons.get(buttonKey(module, index));
	}

	public static DeskPhoneData load(File file) throws IOException {
		DeskPhoneData d = new DeskPhoneData();
		for (String name : STATUS_NAMES) {
			Status s = new Status();
			s.name = name;
			d.statuses.put(name, s);
		}
		for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
			if (line.trim().isEmpty() || line.startsWith("#"))
				continue;
			String[] f = line.split("\\|", -1);
			switch (f[0]) {
			case "profile":
				d.displayName = f[1];
				d.modelName = f[2];
				d.modelKind = f[3];
				d.lineNum = f[4];
				d.lineName = f[5];
				break;
			case "web":
				d.web = new String[] { f[1], f[2], f[3], f[4], f[5], f[6] };
				break;
			case "group": {
				Group g = new Group();
				g.id = Long.parseLong(f[1]);
				g.name = f[2];
				g.bell = f[3];
				d.groups.put(g.id, g);
				break;
			}
			case "contact": {
				Contact c = new Contact();
				c.id = Long.parseLong(f[1]);
				c.name = f[2];
				c.picture = f[3];
				c.groups = list(f[4]);
				c.phones = list(f[5]);
				c.emails = list(f[6]);
				c.memo = f[7];
				c.bell = f[8];
				c.buddyId = f[9];
				d.contacts.put(c.id, c);
				break;
			}
			case "picture":
				d.pictures.put(f[1], Base64.getDecoder().decode(f[2]));
				break;
			case "calllog": {
				CallLog c = new CallLog();
				c.id = Long.parseLong(f[1]);
				c.type = f[2];
				c.kind = f[3];
				c.number = f[4];
				c.trunkId = f[5];
				c.date = f[6];
				c.duration = Integer.parseInt(f[7]);
				d.callLogs.put(c.id, c);
				break;
			}
			case "bell":
				d.bells.add(f[1]);
				break;
			case "aom": {
				Aom a = new Aom();
				a.index = Integer.parseInt(f[1]);
				a.name = f[2];
				a.type = f[3];
				a.count = Integer.parseInt(f[4]);
				d.modules.put(a.index, a);
				break;
			}
			case "lineitem":
				d.lineItems.add(f[1]);
				break;
			case "svc":
				d.svcInfos.add(new String[] { f[1], f[2], f[3], f[4], f[5] });
				break;
			case "button": {
				Button b = new Button();
				b.module = Integer.parseInt(f[1]);
				b.index = Integer.parseInt(f[2]);
				b.line = f[3];
				b.code = f[4];
				b.name = f[5];
				b.value = f[6];
				b.state = f[7];
				b.color = f[8];
				d.buttons.put(buttonKey(b.module, b.index), b);
				break;
			}
			case "presence":
				d.presenceMode = f[1];
				d.presenceAction = f[2].equalsIgnoreCase("on");
				break;
			case "status": {
				Status s = d.statuses.get(f[1]);
				s.callForward = f[2];
				s.callForwardNum = f[3];
				s.callReject = f[4];
				s.bell = f[5];
				s.bellNum = f[6];
				s.lock = f[7];
				break;
			}
			default:
				throw new IOException("unknown record: " + line);
			}
		}
		return d;
	}

	private static List<String> list(String field) {
		List<String> out = new ArrayList<>();
		for (String s : field.split(","))
			if (!s.isEmpty())
				out.add(s);
		return out;
	}
}
