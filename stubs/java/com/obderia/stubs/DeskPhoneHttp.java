/*
 * Answers requests through one root handler on a loopback HttpServer. The body is unmasked with
 * XORCrypto.XOR and logged with its path. The reply is built from DeskPhoneData under the phone's
 * lock and masked again; a null reply gives 404, an empty one an empty 200, and any exception 500.
 * Contact and call-history syncs each keep a SyncState. An Alert with an unknown session opens a
 * new one (S0001) and clears acknowledgements. App items are always applied and answered first.
 * Only on S0000 do unacknowledged and queued desk-side items go out, limited by pageSize, half of
 * MaxMsgSize and the app's free IDs.
 */
package com.obderia.stubs;

import com.obderia.common.XORCrypto;
import com.obderia.netservice.dto.xml.DeleteItem;
import com.obderia.netservice.dto.xml.GroupItem;
import com.obderia.netservice.dto.xml.SyncStatus;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Stands in for the desk phone's HTTP data channel (port 8293 on loopback). Bodies both ways are
 * masked with the app's own XORCrypto (the "ENC: base64" header labels that masking). It answers
 * /Presence, /ProgAOM/Module, /ProgAOM/Button, /Contacts/bell, the /Contacts and /CallHistory sync
 * sessions and the picture and contact-database transfers from the desk phone's state.
 */
class DeskPhoneHttp {
	private static final int CONTACT_MAX = 500;
	private static final int CALLLOG_MAX = 500;

	private final DeskPhone phone;
	private final DeskPhoneData data;
	private final HttpServer server;
	private final List<String> requests = new ArrayList<>();
	int pageSize = 50;
	private int sessionCounter;

	/** One kind of sync (contacts with groups, or call history) with one app. */
	private static class SyncState {
		String session = "";
		final Set<String> acked = new HashSet<>();
		final Deque<String> pending = new ArrayDeque<>();
		/** desk-side deletes and updates, pending from the next Alert */
		final List<String> deletes = new ArrayList<>();
		int free;
		int freeGroup;
	}

	private final SyncState contactSync = new SyncState();
	private final SyncState callSync = new SyncState();
	/** device type -> [committed session, offered session] of the contact-database upload */
	private final Map<String, String[]> uploadSessions = new HashMap<>();
	/** "smartphone/ID", "wework/ID", "db/smartphone" ... -> bytes the app uploaded */
	final Map<String, byte[]> uploads = new HashMap<>();

	DeskPhoneHttp(DeskPhone phone, InetAddress loopback) throws IOException {
		this.phone = phone;
		this.data = phone.data;
		server = HttpServer.create(new InetSocketAddress(loopback, DeskPhone.DATA_PORT), 10);
		server.createContext("/", this::exchange);
		server.start();
	}

	void close() {
		server.stop(0);
	}

	synchronized List<String> requests() {
		return new ArrayList<>(requests);
	}

	private void exchange(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			byte[] raw = XORCrypto.XOR(ex.getRequestBody().readAllBytes());
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			boolean xml = type == null || type.startsWith("text/xml");
			String body = "";
			if (xml && !path.startsWith("/Contacts/upload/")) {
				body = new String(raw, StandardCharsets.UTF_8);
				if (body.startsWith("<?xml"))
					body = body.substring(body.indexOf("?>") + 2).trim();
			}
			synchronized (this) {
				requests.add(path + " " + body);
			}
			String picId = ex.getRequestHeaders().getFirst("PIC_ID");
			String device = ex.getRequestHeaders().getFirst("DEVICE_TYPE");
			byte[] reply;
			String replyType = "text/xml; charset=UTF-8";
			synchronized (phone) {
				switch (path) {
				case "/Presence":
					reply = bytes(presence());
					break;
				case "/ProgAOM/Module":
					reply = bytes(modules(DeskPhone.parse(body).getDocumentElement()));
					break;
				case "/ProgAOM/Button":
					reply = bytes(button(DeskPhone.first(DeskPhone.parse(body).getDocumentElement(), "Button")));
					break;
				case "/Contacts/bell":
					reply = bytes(bells());
					break;
				case "/Contacts": {
					Element root = DeskPhone.parse(body).getDocumentElement();
					if ("SmartPhone".equals(DeskPhone.text(root, "Source", "")))
						reply = bytes(smartSession(device, DeskPhone.text(root, "Session", "")));
					else
						reply = bytes(sync(root, contactSync, true));
					break;
				}
				case "/CallHistory":
					reply = bytes(sync(DeskPhone.parse(body).getDocumentElement(), callSync, false));
					break;
				case "/Contacts/picture/deskphonedown": {
					String id = DeskPhone.first(DeskPhone.parse(body).getDocumentElement(), "picture").getAttribute("id");
					DeskPhoneData.Contact c = data.contacts.get(Long.parseLong(id));
					reply = c == null ? null : data.pictures.get(c.picture);
					replyType = "image/png";
					break;
				}
				case "/Contacts/picture/deskphoneup": {
					DeskPhoneData.Contact c = picId == null ? null : data.contacts.get(Long.parseLong(picId));
					if (c != null) {
						c.picture = picId;
						data.pictures.put(picId, raw);
					}
					reply = c == null ? null : new byte[0];
					break;
				}
				case "/Contacts/picture/smartphone":
				case "/Contacts/picture/wework":
					uploads.put(path.substring(path.lastIndexOf('/') + 1) + "/" + picId, raw);
					reply = new byte[0];
					break;
				case "/Contacts/upload/smartphone":
				case "/Contacts/upload/wework": {
					String kind = path.substring(path.lastIndexOf('/') + 1);
					uploads.put("db/" + kind, raw);
					String[] s = uploadSessions.get(kind.equals("wework") ? "WeWork" : "SmartPhone");
					if (s != null && s[1] != null) {
						s[0] = s[1];
						s[1] = null;
					}
					reply = new byte[0];
					break;
				}
				default:
					reply = null;
				}
			}
			if (reply == null) {
				ex.sendResponseHeaders(404, -1);
				return;
			}
			ex.getResponseHeaders().set("Content-Type", replyType);
			ex.getResponseHeaders().set("ENC", "base64");
			if (reply.length == 0) {
				ex.sendResponseHeaders(200, -1);
				return;
			}
			byte[] masked = XORCrypto.XOR(reply.clone());
			ex.sendResponseHeaders(200, masked.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(masked);
			}
		} catch (Exception e) {
			e.printStackTrace();
			ex.sendResponseHeaders(500, -1);
		} finally {
			ex.close();
		}
	}

	private static byte[] bytes(String xml) {
		return ("<?xml version=\"1.0\" encoding=\"utf-8\"?>" + xml).getBytes(StandardCharsets.UTF_8);
	}

	private String presence() {
		StringBuilder sb = new StringBuilder("<Result><mode>").append(data.presenceMode).append("</mode><action>")
				.append(data.presenceAction ? "on" : "off").append("</action>");
		for (DeskPhoneData.Status s : data.statuses.values()) {
			sb.append("<").append(s.name).append(">");
			sb.append("<callforward set=\"").append(DeskPhone.esc(s.callForward)).append("\" num=\"")
					.append(DeskPhone.esc(s.callForwardNum)).append("\"/>");
			sb.append("<callreject set=\"").append(DeskPhone.esc(s.callReject)).append("\"/>");
			sb.append("<bell set=\"").append(DeskPhone.esc(s.bell)).append("\" num=\"").append(DeskPhone.esc(s.bellNum))
					.append("\"/>");
			sb.append("<lock set=\"").append(DeskPhone.esc(s.lock)).append("\"/>");
			sb.append("</").append(s.name).append(">");
		}
		return sb.append("</Result>").toString();
	}

	private String modules(Element req) {
		StringBuilder sb = new StringBuilder("<Result><charset>UTF-8</charset><InfoAOM>");
		for (DeskPhoneData.Aom a : data.modules.values())
			sb.append("<AOM index=\"").append(a.index).append("\" count=\"").append(a.count).append("\" name=\"")
					.append(DeskPhone.esc(a.name)).append("\" type=\"").append(DeskPhone.esc(a.type)).append("\"/>");
		sb.append("</InfoAOM><Line>");
		for (String l : data.lineItems)
			sb.append("<Item>").append(DeskPhone.esc(l)).append("</Item>");
		sb.append("</Line><button_menu charset=\"UTF-8\">");
		for (String[] s : data.svcInfos)
			sb.append("<svc_info code=\"").append(DeskPhone.esc(s[0])).append("\" display=\"")
					.append(DeskPhone.esc(s[1])).append("\" need_val=\"").append(s[2]).append("\" type=\"").append(s[3])
					.append("\" len=\"").append(s[4]).append("\"/>");
		sb.append("</button_menu>");
		NodeList asked = req.getElementsByTagName("Module");
		for (int i = 0; i < asked.getLength(); i++) {
			int index = Integer.parseInt(((Element) asked.item(i)).getAttribute("index"));
			if (!data.modules.containsKey(index))
				continue;
			sb.append("<Module index=\"").append(index).append("\">");
			for (DeskPhoneData.Button b : data.buttons.values())
				if (b.module == index)
					sb.append(buttonXml(b));
			sb.append("</Module>");
		}
		return sb.append("</Result>").toString();
	}

	private static String buttonXml(DeskPhoneData.Button b) {
		return "<Button devIndex=\"" + b.module + "\" index=\"" + b.index + "\"><Line>" + DeskPhone.esc(b.line)
				+ "</Line><Code>" + DeskPhone.esc(b.code) + "</Code><Name>" + DeskPhone.esc(b.name) + "</Name><Value>"
				+ DeskPhone.esc(b.value) + "</Value><StateInfo state=\"" + DeskPhone.esc(b.state) + "\" color=\""
				+ DeskPhone.esc(b.color) + "\"/></Button>";
	}

	private String button(Element req) {
		int module = Integer.parseInt(req.getAttribute("devIndex"));
		int index = Integer.parseInt(req.getAttribute("index"));
		DeskPhoneData.Button b = data.button(module, index);
		if (b == null)
			return "<Result><Button devIndex=\"" + module + "\" index=\"" + index + "\"/></Result>";
		return "<Result>" + buttonXml(b) + "</Result>";
	}

	private String bells() {
		StringBuilder sb = new StringBuilder("<Result>");
		for (String b : data.bells)
			sb.append("<bell>").append(DeskPhone.esc(b)).append("</bell>");
		return sb.append("</Result>").toString();
	}

	/** The contact-database upload check: S0000 when the app's session matches the last upload. */
	private String smartSession(String device, String session) {
		String key = "WeWork".equals(device) ? "WeWork" : "SmartPhone";
		String[] s = uploadSessions.computeIfAbsent(key, k -> new String[2]);
		if (s[0] != null && s[0].equals(session))
			return "<Sync><Result>S0000</Result><Session>" + s[0] + "</Session></Sync>";
		s[1] = "U" + (++sessionCounter);
		return "<Sync><Result>S0001</Result><Session>" + s[1] + "</Session></Sync>";
	}

	// ---- sync sessions (/Contacts from the desk phone, /CallHistory) ----

	private String sync(Element req, SyncState st, boolean contacts) {
		String result = "S0000";
		if (DeskPhone.first(req, "Alert") != null) {
			if (st.session.isEmpty() || !st.session.equals(DeskPhone.text(req, "Session", ""))) {
				// unknown session: the app wipes its copy and gets everything again
				st.session = (contacts ? "C" : "H") + (++sessionCounter);
				st.acked.clear();
				st.deletes.clear();
				result = "S0001";
			}
			st.pending.clear();
			st.pending.addAll(st.deletes);
			st.deletes.clear();
			if (contacts) {
				for (long id : data.groups.keySet())
					if (!st.acked.contains("group:" + id))
						st.pending.add("group:" + id);
				for (long id : data.contacts.keySet())
					if (!st.acked.contains("contact:" + id))
						st.pending.add("contact:" + id);
			} else {
				for (long id : data.callLogs.keySet())
					if (!st.acked.contains("callLog:" + id))
						st.pending.add("callLog:" + id);
			}
			NodeList free = req.getElementsByTagName("FreeId");
			for (int i = 0; i < free.getLength(); i++) {
				Element f = (Element) free.item(i);
				int n = Integer.parseInt(f.getTextContent().trim());
				if (f.getAttribute("type").equals("group"))
					st.freeGroup = n;
				else
					st.free = n;
			}
		}
		StringBuilder out = new StringBuilder();
		int[] cmdId = { 1 };
		applyAppItems(req, st, contacts, out, cmdId);
		boolean done = true;
		if (result.equals("S0000")) {
			int max = Integer.parseInt(DeskPhone.text(req, "MaxMsgSize", "204800").trim());
			int sent = 0;
			while (!st.pending.isEmpty() && sent < pageSize && out.length() < max / 2) {
				String key = st.pending.poll();
				String item = itemXml(key, st, cmdId[0]);
				if (item == null)
					continue;
				out.append(item);
				cmdId[0]++;
				sent++;
			}
			done = st.pending.isEmpty();
		} else {
			done = false;
		}
		int own = contacts ? CONTACT_MAX - data.contacts.size() : CALLLOG_MAX - data.callLogs.size();
		return "<Sync><Result>" + result + "</Result><Session>" + st.session + "</Session><FreeId>" + own
				+ "</FreeId>" + out + (done ? "<Final/>" : "") + "</Sync>";
	}

	/** XML of one pending item, or null when it can no longer go (gone, or no room on the app). */
	private String itemXml(String key, SyncState st, int cmdId) {
		String[] k = key.split(":");
		long id = Long.parseLong(k[k.length - 1]);
		if (k[0].equals("delete")) {
			int type = k[1].equals("group") ? SyncStatus.TYPE_GROUP : k[1].equals("contact") ? SyncStatus.TYPE_CONTACT
					: SyncStatus.TYPE_CALLLOG;
			return new DeleteItem(id, type).getXml(cmdId);
		}
		if (k[0].equals("group")) {
			DeskPhoneData.Group g = data.groups.get(id);
			if (g == null || st.freeGroup <= 0)
				return null;
			st.freeGroup--;
			return new GroupItem(g.id, g.name, g.bell, false).getXml(SyncStatus.COMMAND_ADD, cmdId);
		}
		if (st.free <= 0)
			return null;
		if (k[0].equals("contact") || k[0].equals("update")) {
			DeskPhoneData.Contact c = data.contacts.get(id);
			if (c == null)
				return null;
			String tag = k[0].equals("update") ? SyncStatus.COMMAND_UPDATE : SyncStatus.COMMAND_ADD;
			st.free--;
			StringBuilder sb = new StringBuilder("<" + tag + " type=\"contact\"><CmdID>").append(cmdId)
					.append("</CmdID><Item><LocURI>").append(c.id).append("</LocURI><Data><contact><name>")
					.append(DeskPhone.esc(c.name)).append("</name><picture>").append(DeskPhone.esc(c.picture))
					.append("</picture>");
			for (String p : c.phones) {
				String[] kn = p.split(":", 2);
				sb.append("<phone kind=\"").append(DeskPhone.esc(kn[0])).append("\">").append(DeskPhone.esc(kn[1]))
						.append("</phone>");
			}
			for (String e : c.emails)
				sb.append("<email>").append(DeskPhone.esc(e)).append("</email>");
			if (!c.memo.isEmpty())
				sb.append("<memo>").append(DeskPhone.esc(c.memo)).append("</memo>");
			if (!c.bell.isEmpty())
				sb.append("<bell>").append(DeskPhone.esc(c.bell)).append("</bell>");
			if (!c.buddyId.isEmpty())
				sb.append("<buddyId>").append(DeskPhone.esc(c.buddyId)).append("</buddyId>");
			for (String g : c.groups)
				sb.append("<group id=\"").append(DeskPhone.esc(g)).append("\"/>");
			return sb.append("</contact></Data></Item></" + tag + ">").toString();
		}
		DeskPhoneData.CallLog c = data.callLogs.get(id);
		if (c == null)
			return null;
		st.free--;
		return "<Add><CmdID>" + cmdId + "</CmdID><Item><LocURI>" + c.id + "</LocURI><Data><callLog><type>" + c.type
				+ "</type><kind>" + c.kind + "</kind><number>" + DeskPhone.esc(c.number) + "</number><trunkid>"
				+ DeskPhone.esc(c.trunkId) + "</trunkid><date>" + c.date + "</date><duration>" + c.duration
				+ "</duration></callLog></Data></Item></Add>";
	}

	/** The app's statuses, deletes, adds and updates: applied to the state, answered with Status items. */
	private void applyAppItems(Element req, SyncState st, boolean contacts, StringBuilder out, int[] cmdId) {
		for (Node n = req.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (!(n instanceof Element))
				continue;
			Element e = (Element) n;
			String tag = e.getTagName();
			String type = contacts ? (e.getAttribute("type").equals("group") ? "group" : "contact") : "callLog";
			int statusType = type.equals("group") ? SyncStatus.TYPE_GROUP
					: type.equals("contact") ? SyncStatus.TYPE_CONTACT : SyncStatus.TYPE_CALLLOG;
			int ref = Integer.parseInt(DeskPhone.text(e, "CmdID", "0").trim());
			String loc = DeskPhone.text(e, "LocURI", "0").trim();
			long id = Long.parseLong(loc.isEmpty() ? "0" : loc);
			switch (tag) {
			case "Status":
				if (DeskPhone.text(e, "Data", "").trim().equals("200")
						&& !DeskPhone.text(e, "Cmd", "").equals(SyncStatus.COMMAND_DELETE))
					st.acked.add(type + ":" + id);
				break;
			case "Delete": {
				boolean had;
				if (type.equals("group")) {
					had = data.groups.remove(id) != null;
					for (DeskPhoneData.Contact c : data.contacts.values())
						c.groups.remove(String.valueOf(id));
				} else if (type.equals("contact")) {
					had = data.contacts.remove(id) != null;
				} else {
					had = data.callLogs.remove(id) != null;
				}
				st.acked.remove(type + ":" + id);
				out.append(new SyncStatus(ref, SyncStatus.COMMAND_DELETE, statusType, id, had ? 200 : 300)
						.getXml(cmdId[0]++));
				break;
			}
			case "Add":
			case "Update": {
				Element item = DeskPhone.first(e, type);
				boolean ok = item != null;
				if (ok && tag.equals("Add"))
					id = type.equals("group") ? nextId(data.groups.keySet()) : nextId(data.contacts.keySet());
				else if (ok)
					ok = type.equals("group") ? data.groups.containsKey(id) : data.contacts.containsKey(id);
				if (ok && type.equals("group")) {
					DeskPhoneData.Group g = new DeskPhoneData.Group();
					g.id = id;
					g.name = DeskPhone.text(item, "name", "");
					g.bell = DeskPhone.text(item, "bell", "");
					data.groups.put(id, g);
				} else if (ok) {
					data.contacts.put(id, contactOf(item, id));
				}
				if (ok)
					st.acked.add(type + ":" + id);
				out.append(new SyncStatus(ref, tag, statusType, id, ok ? 200 : 300).getXml(cmdId[0]++));
				break;
			}
			default:
				break;
			}
		}
	}

	private static long nextId(Set<Long> ids) {
		long max = 0;
		for (long id : ids)
			max = Math.max(max, id);
		return max + 1;
	}

	private static DeskPhoneData.Contact contactOf(Element item, long id) {
		DeskPhoneData.Contact c = new DeskPhoneData.Contact();
		c.id = id;
		c.name = DeskPhone.text(item, "name", "");
		c.picture = DeskPhone.text(item, "picture", "");
		c.memo = DeskPhone.text(item, "memo", "");
		c.bell = DeskPhone.text(item, "bell", "");
		c.buddyId = DeskPhone.text(item, "buddyId", "");
		NodeList l = item.getElementsByTagName("phone");
		for (int i = 0; i < l.getLength(); i++)
			c.phones.add(((Element) l.item(i)).getAttribute("kind") + ":" + l.item(i).getTextContent());
		l = item.getElementsByTagName("email");
		for (int i = 0; i < l.getLength(); i++)
			c.emails.add(l.item(i).getTextContent());
		l = item.getElementsByTagName("group");
		for (int i = 0; i < l.getLength(); i++)
			c.groups.add(((Element) l.item(i)).getAttribute("id"));
		return c;
	}

	/** A desk-side removal of something the app holds: sent as a Delete at the next sync. */
	void removed(String type, long id) {
		SyncState st = type.equals("callLog") ? callSync : contactSync;
		if (st.acked.remove(type + ":" + id))
			st.deletes.add("delete:" + type + ":" + id);
	}

	/** A desk-side change of something the app holds: sent as an Update at the next sync. */
	void changed(String type, long id) {
		if (contactSync.acked.contains(type + ":" + id))
			contactSync.deletes.add("update:" + type + ":" + id);
	}

	/** Serves a file as a plain web server does (unmasked) at this path; returns its URL. */
	String serve(String path, byte[] file) {
		server.createContext(path, ex -> {
			synchronized (this) {
				requests.add(path + " ");
			}
			ex.sendResponseHeaders(200, file.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(file);
			}
		});
		return "http://" + DeskPhone.HOST + ":" + DeskPhone.DATA_PORT + path;
	}
}
