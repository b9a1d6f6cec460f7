/*
 * Plays the desk-phone side of the app's control, data and UDP channels for tests. The static
 * start closes any instance still running before the constructor binds. Binding retries every 200
 * ms for up to 30 seconds while a port is still held. An accept thread then gives each client
 * socket its own reader. The reader parses Cmd, Content-Type and Content-Length header lines up to
 * a blank line and reads that many body bytes. It records each frame, wakes awaitFrame waiters and
 * writes the reply that answer builds. The public push methods first change the shared data under
 * the instance lock, then send a frame to the registered socket or, if none is registered, to the
 * most recently connected one.
 */
package com.obderia.stubs;

import com.obderia.netservice.define.CtrlMessageType;
import com.obderia.netservice.dto.control.ControlMessage;
import com.obderia.netservice.dto.control.CtrlNfcMsg;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.BindException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Stands in for the office desk phone the app pairs with. It listens on loopback only: the TCP
 * control channel on a port given to it, the HTTP data channel on 8293 ({@link DeskPhoneHttp}) and
 * UDP for the discovery query on 8384 and the app's IPC datagrams on a port given to it
 * ({@link DeskPhoneUdp}). It answers from the request and its own state: the ID, password and
 * phone number it was started with and the data file it read ({@link DeskPhoneData}).
 *
 * <pre>
 * DeskPhone phone = DeskPhone.start("mina", "pw1234", "01055556666", 0, 0);  // 0: any free port
 * prefs: control_port = phone.getControlPort(), host_ip/tether_ip/multicast_ip = 127.0.0.1
 * phone.awaitFrame("Register", 5000);  phone.received();  phone.send("SmartCidRingOn", body) ...
 * phone.close();
 * </pre>
 */
public class DeskPhone implements Closeable {
	public static final String HOST = "127.0.0.1";
	public static final int DATA_PORT = 8293;
	public static final int DISCOVERY_PORT = 8384;
	public static final int APP_UDP_PORT = 8107;
	public static final File DEFAULT_DATA = new File("stubs/resources/deskphone-data.txt");

	/** One control-channel frame the app sent. */
	public static class Frame {
		public final String cmd;
		public final String contentType;
		/** XML body without the XML declaration */
		public final String body;

		Frame(String cmd, String contentType, String body) {
			this.cmd = cmd;
			this.contentType = contentType;
			this.body = body;
		}

		@Override
		public String toString() {
			return cmd + ": " + body;
		}
	}

	public final String id;
	public final String password;
	public final String number;
	public final DeskPhoneData data;

	private ServerSocket controlServer;
	private DeskPhoneHttp http;
	private DeskPhoneUdp udp;
	private final List<Frame> frames = new ArrayList<>();
	private final List<Socket> clients = new ArrayList<>();
	private volatile boolean closed;

	/** MAC of the device registered now, "" when none */
	private String registeredMac = "";
	private Socket registeredClient;
	private boolean contactView;
	private String dialing = "";
	private final List<String> events = new ArrayList<>();

	private DeskPhone(String id, String password, String number, File dataFile, int controlPort, int ipcPort)
			throws IOException {
		this.id = id;
		this.password = password;
		this.number = number;
		this.data = DeskPhoneData.load(dataFile);
		InetAddress loopback = InetAddress.getByName(HOST);
		// the fixed ports may still be held by another run on this machine for a moment
		long until = System.currentTimeMillis() + 30000;
		while (true) {
			ServerSocket c = null;
			DeskPhoneHttp h = null;
			try {
				c = new ServerSocket(controlPort, 5, loopback);
				h = new DeskPhoneHttp(this, loopback);
				udp = new DeskPhoneUdp(this, loopback, ipcPort);
				controlServer = c;
				http = h;
				break;
			} catch (BindException e) {
				if (c != null)
					c.close();
				if (h != null)
					h.close();
				if (System.currentTimeMillis() > until)
					throw e;
				try {
					Thread.sleep(200);
				} catch (InterruptedException i) {
					throw e;
				}
			}
		}
		Thread t = new Thread(this::acceptLoop, "deskphone-control");
		t.setDaemon(true);
		t.start();
	}

	/** Starts with the default data file. Ports 0 take any free port. */
	public static DeskPhone start(String id, String password, String number, int controlPort, int ipcPort)
			throws IOException {
		return start(id, password, number, DEFAULT_DATA, controlPort, ipcPort);
	}

	public static synchronized DeskPhone start(String id, String password, String number, File dataFile,
			int controlPort, int ipcPort) throws IOException {
		// one desk phone at a time holds the fixed ports: a run left open gives them up here
		if (running != null)
			running.close();
		running = new DeskPhone(id, password, number, dataFile, controlPort, ipcPort);
		return running;
	}

	private static DeskPhone running;

	public int getControlPort() {
		return controlServer.getLocalPort();
	}

	public int getIpcPort() {
		return udp.getIpcPort();
	}

	/** Port of the app's own UDP listener that acks go to (8107 unless a test moves it). */
	public void setAppUdpPort(int port) {
		udp.appPort = port;
	}

	/** Items per sync message (paging of /Contacts and /CallHistory). */
	public void setSyncPageSize(int items) {
		http.pageSize = items;
	}

	@Override
	public void close() {
		closed = true;
		try {
			controlServer.close();
		} catch (IOException e) {
			// closing anyway
		}
		synchronized (this) {
			for (Socket s : clients) {
				try {
					s.close();
				} catch (IOException e) {
					// closing anyway
				}
			}
		}
		http.close();
		udp.close();
	}

	// ---- what the stand-in received ----

	/** Every control frame received so far, in order. */
	public synchronized List<Frame> received() {
		return new ArrayList<>(frames);
	}

	/** The frames received with this Cmd. */
	public synchronized List<Frame> received(String cmd) {
		List<Frame> out = new ArrayList<>();
		for (Frame f : frames)
			if (f.cmd.equals(cmd))
				out.add(f);
		return out;
	}

	/** Waits for the next frame with this Cmd not yet returned by awaitFrame; null on timeout. */
	public synchronized Frame awaitFrame(String cmd, long timeoutMs) throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMs;
		while (true) {
			for (Frame f : frames)
				if (f.cmd.equals(cmd) && !taken.contains(f)) {
					taken.add(f);
					return f;
				}
			long left = end - System.currentTimeMillis();
			if (left <= 0)
				return null;
			wait(left);
		}
	}

	private final List<Frame> taken = new ArrayList<>();

	/** HTTP requests received: "path body" with the body unmasked. */
	public List<String> dataRequests() {
		return http.requests();
	}

	/** UDP datagrams received (discovery queries and IPC messages), as text. */
	public List<String> udpReceived() {
		return udp.received();
	}

	/** What the desk phone did: "click 0:1", "dial 2011", "cancel 2011", "accept", "reject", "ledstop" ... */
	public synchronized List<String> events() {
		return new ArrayList<>(events);
	}

	public synchronized boolean isRegistered() {
		return registeredClient != null && !registeredClient.isClosed();
	}

	public synchronized boolean isContactViewOn() {
		return contactView;
	}

	synchronized void event(String e) {
		events.add(e);
		notifyAll();
	}

	// ---- messages the app only receives, sent when the caller says so ----

	/** Sends a frame with this Cmd and XML body to the connected app; false when none is connected. */
	public boolean send(String cmd, String body) {
		Socket s;
		synchronized (this) {
			s = registeredClient != null ? registeredClient : clients.isEmpty() ? null : clients.get(clients.size() - 1);
		}
		return s != null && write(s, cmd, body);
	}

	/** An incoming call ringing on the desk phone. */
	public boolean ringOn(String line, String callerNumber) {
		return send("SmartCidRingOn", "<Request><line>" + esc(line) + "</line><cid>" + esc(callerNumber)
				+ "</cid></Request>");
	}

	public boolean ringOff() {
		return send("SmartCidRingOff", "<Request>RingOff</Request>");
	}

	/** Changes the presence mode on the desk phone and tells the app. */
	public boolean setPresence(String mode) {
		synchronized (this) {
			data.presenceMode = mode;
		}
		return send("PresenceUpdated", "<Request>Presence</Request>");
	}

	/** Renames the user on the desk phone and tells the app. */
	public boolean setDisplayName(String name) {
		synchronized (this) {
			data.displayName = name;
		}
		return send("DisplayName", "<Request><DisplayName>" + esc(name) + "</DisplayName></Request>");
	}

	/** Sets a button's LED and tells the app (AomLedUpdateButton). */
	public boolean setLed(int module, int index, String state, String color) {
		synchronized (this) {
			DeskPhoneData.Button b = data.button(module, index);
			if (b == null)
				return false;
			b.state = state;
			b.color = color;
		}
		return send("AomLedUpdateButton", "<Request><Button devIndex=\"" + module + "\" index=\"" + index
				+ "\"><StateInfo state=\"" + esc(state) + "\" color=\"" + esc(color) + "\"/></Button></Request>");
	}

	/** Sends the LEDs of all set buttons of a module (AomLedUpdateModule, numbers 1-based). */
	public boolean sendModuleLeds(int module) {
		StringBuilder sb = new StringBuilder();
		synchronized (this) {
			for (DeskPhoneData.Button b : data.buttons.values()) {
				if (b.module != module)
					continue;
				if (sb.length() > 0)
					sb.append(",");
				sb.append(b.index + 1).append(":").append(b.state).append("/").append(b.color);
			}
		}
		return send("AomLedUpdateModule", "<Request><Module index=\"" + module + "\">" + esc(sb.toString())
				+ "</Module></Request>");
	}

	public boolean sendLedInit() {
		synchronized (this) {
			for (DeskPhoneData.Button b : data.buttons.values())
				b.state = "OFF";
		}
		return send("AomLedInit", "<Request><Init /></Request>");
	}

	/** Changes a module's button count on the desk phone and tells the app (AomConfUpdate). */
	public boolean setModule(int index, String name, String type, int count) {
		synchronized (this) {
			DeskPhoneData.Aom a = data.modules.get(index);
			if (a == null) {
				a = new DeskPhoneData.Aom();
				a.index = index;
				data.modules.put(index, a);
			}
			a.name = name;
			a.type = type;
			a.count = count;
		}
		return send("AomConfUpdate", "<Request><Module index=\"" + index + "\"/></Request>");
	}

	/** Adds a call to the desk phone's history and asks the app to sync it (SyncRequest CallHistory). */
	public boolean addCall(long callId, String type, String number, String date, int seconds) {
		synchronized (this) {
			DeskPhoneData.CallLog c = new DeskPhoneData.CallLog();
			c.id = callId;
			c.type = type;
			c.kind = "audio";
			c.number = number;
			c.trunkId = "-1";
			c.date = date;
			c.duration = seconds;
			data.callLogs.put(callId, c);
		}
		return syncRequest("CallHistory");
	}

	/** Removes a call from the desk phone's history and asks the app to sync (a Delete goes with it). */
	public boolean removeCall(long callId) {
		synchronized (this) {
			if (data.callLogs.remove(callId) == null)
				return false;
			http.removed("callLog", callId);
		}
		return syncRequest("CallHistory");
	}

	/** Adds a contact ("kind:number" phones) on the desk phone and asks the app to sync it. */
	public boolean addContact(long contactId, String name, String... phones) {
		synchronized (this) {
			DeskPhoneData.Contact c = new DeskPhoneData.Contact();
			c.id = contactId;
			c.name = name;
			c.phones.addAll(java.util.Arrays.asList(phones));
			c.groups.add("1");
			data.contacts.put(contactId, c);
		}
		return syncRequest("Contacts");
	}

	/** Renames a contact on the desk phone and asks the app to sync (an Update goes with it). */
	public boolean renameContact(long contactId, String name) {
		synchronized (this) {
			DeskPhoneData.Contact c = data.contacts.get(contactId);
			if (c == null)
				return false;
			c.name = name;
			http.changed("contact", contactId);
		}
		return syncRequest("Contacts");
	}

	/** Removes a contact on the desk phone and asks the app to sync (a Delete goes with it). */
	public boolean removeContact(long contactId) {
		synchronized (this) {
			if (data.contacts.remove(contactId) == null)
				return false;
			http.removed("contact", contactId);
		}
		return syncRequest("Contacts");
	}

	/** SyncRequest: "Contacts" or "CallHistory". */
	public boolean syncRequest(String type) {
		return send("SyncRequest", "<Request><Type>" + esc(type) + "</Type></Request>");
	}

	/** Asks the app for a contact picture: source SmartPhone (id = contact id) or WeWork (id = user name). */
	public boolean pictureRequest(String source, String id) {
		return send("PictureRequest", "<picture source=\"" + esc(source) + "\" id=\"" + esc(id) + "\"/>");
	}

	public boolean sendSystemInfo() {
		return send("SystemInfo", "<Request><Model name=\"" + esc(data.modelName) + "\" kind=\""
				+ esc(data.modelKind) + "\"/></Request>");
	}

	public boolean sendWebInfo() {
		String[] w = data.web;
		return send("WebInfo", "<Request><WebUser onlyhttps=\"off\" id=\"" + esc(w[0]) + "\" pw=\"" + esc(w[1])
				+ "\" port=\"" + esc(w[2]) + "\">" + esc(w[3]) + "</WebUser><WebAdmin port=\"" + esc(w[4]) + "\">"
				+ esc(w[5]) + "</WebAdmin></Request>");
	}

	public boolean sendUpgrade(String version, String url) {
		return send("Upgrade", "<Request><Upgrade version=\"" + esc(version) + "\">" + esc(url)
				+ "</Upgrade></Request>");
	}

	/** Sends the desk phone's link test to the app's UDP port (the app answers with its device type). */
	public void linkTest() throws IOException {
		udp.linkTest();
	}

	/** Sends a UDP IPC message with this function and parameters to the app ("SDM/WPSM"). */
	public void sendIpc(String func, String... params) throws IOException {
		udp.sendIpc(func, params);
	}

	/** Click-to-dial state change on the desk phone (C2DStatus: status,number). */
	public boolean sendC2DStatus(String status) {
		String num;
		synchronized (this) {
			num = dialing;
		}
		return send("C2DStatus", "<Result>" + esc(status) + "," + esc(num) + "</Result>");
	}

	/** The desk phone drops the registration (DeregiFromDp); the app answers with a frame. */
	public boolean deregister() {
		boolean sent = send("DeregiFromDp", "<Request>Deregister</Request>");
		synchronized (this) {
			registeredMac = "";
		}
		return sent;
	}

	// ---- control channel ----

	private void acceptLoop() {
		while (!closed) {
			try {
				Socket s = controlServer.accept();
				synchronized (this) {
					clients.add(s);
				}
				Thread t = new Thread(() -> readLoop(s), "deskphone-client");
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				return;
			}
		}
	}

	private void readLoop(Socket s) {
		try {
			InputStream in = s.getInputStream();
			while (true) {
				String cmd = null;
				String type = "text/xml; charset=utf-8";
				int length = -1;
				String line;
				while ((line = readLine(in)) != null && !line.isEmpty()) {
					int colon = line.indexOf(':');
					if (colon < 0)
						continue;
					String name = line.substring(0, colon).trim();
					String value = line.substring(colon + 1).trim();
					if (name.equalsIgnoreCase("Cmd"))
						cmd = value;
					else if (name.equalsIgnoreCase("Content-Type"))
						type = value;
					else if (name.equalsIgnoreCase("Content-Length"))
						length = Integer.parseInt(value);
				}
				if (line == null)
					break;
				if (cmd == null || length < 0)
					continue;
				byte[] body = in.readNBytes(length);
				String xml = new String(body, charsetOf(type));
				if (xml.startsWith("<?xml"))
					xml = xml.substring(xml.indexOf("?>") + 2);
				Frame f = new Frame(cmd, type, xml);
				synchronized (this) {
					frames.add(f);
					notifyAll();
				}
				handle(s, f);
			}
		} catch (IOException e) {
			// connection gone
		} finally {
			synchronized (this) {
				clients.remove(s);
				if (s == registeredClient) {
					registeredClient = null;
					registeredMac = "";
				}
			}
			try {
				s.close();
			} catch (IOException e) {
				// closed
			}
		}
	}

	private static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		int c;
		while ((c = in.read()) != -1) {
			if (c == '\n') {
				String l = b.toString(StandardCharsets.US_ASCII);
				return l.endsWith("\r") ? l.substring(0, l.length() - 1) : l;
			}
			b.write(c);
		}
		return null;
	}

	private static Charset charsetOf(String contentType) {
		int i = contentType.toLowerCase().indexOf("charset=");
		if (i >= 0) {
			try {
				return Charset.forName(contentType.substring(i + 8).trim());
			} catch (RuntimeException e) {
				// fall back to utf-8
			}
		}
		return StandardCharsets.UTF_8;
	}

	/** The app's framing (ControlMessage) around a body, for frames the desk phone sends. */
	private static final class Outgoing extends ControlMessage {
		private final String body;

		Outgoing(String cmd, String body) {
			super(typeOf(cmd), cmd);
			this.body = body;
		}

		private static CtrlMessageType typeOf(String cmd) {
			for (CtrlMessageType t : CtrlMessageType.values())
				if (t.name().equals(cmd))
					return t;
			return null;
		}

		@Override
		protected String makeXMLMessage() {
			return body;
		}
	}

	private boolean write(Socket s, String cmd, String body) {
		try {
			OutputStream out = s.getOutputStream();
			synchronized (out) {
				// ControlMessage counts Content-Length in the default charset; write in the same
				out.write(new Outgoing(cmd, body).getXMLMessage().getBytes());
				out.flush();
			}
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	private void handle(Socket s, Frame f) {
		if (unanswered.contains(f.cmd))
			return;
		String reply;
		try {
			reply = answer(s, f);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		if (reply != null)
			write(s, f.cmd, reply);
	}

	private static final String OK = "<Result><Code>E0000</Code><Message>SUCCESS</Message></Result>";

	/** The reply body to a frame, or null when the command has no reply. */
	private synchronized String answer(Socket s, Frame f) throws Exception {
		Document doc = parse(f.body);
		Element root = doc.getDocumentElement();
		switch (f.cmd) {
		case "Register":
			return register(s, root);
		case "Deregister":
			if (s == registeredClient) {
				registeredClient = null;
				registeredMac = "";
			}
			return OK;
		case "SetPresenceStatus": {
			String mode = text(root, "mode", root.getTextContent()).trim().toUpperCase();
			if (!data.statuses.containsKey(mode))
				return "<Result>FAIL</Result>";
			data.presenceMode = mode;
			return "<Result>SUCCESS</Result>";
		}
		case "SetPresenceAction": {
			String action = text(root, "action", root.getTextContent()).trim();
			if (!action.equalsIgnoreCase("on") && !action.equalsIgnoreCase("off"))
				return "<Result>FAIL</Result>";
			data.presenceAction = action.equalsIgnoreCase("on");
			return "<Result>SUCCESS</Result>";
		}
		case "SetPresenceFunction":
			return setPresenceFunction(root);
		case "AomButtonClick": {
			Element b = first(root, "Button");
			int module = Integer.parseInt(b.getAttribute("devIndex"));
			int index = Integer.parseInt(b.getAttribute("index"));
			boolean ok = inModule(module, index);
			if (ok)
				event("click " + module + ":" + index);
			return buttonResult(b, ok);
		}
		case "AomButtonSet":
			return setButton(first(root, "Button"));
		case "AomButtonSetMulti":
			return setButtons(root);
		case "AomLedNotiStop":
			event("ledstop");
			return null;
		case "ContactViewSet":
			contactView = root.getTextContent().trim().equalsIgnoreCase("ON");
			return null;
		case "SmartCidCallAccept":
			event("accept");
			return null;
		case "SmartCidCallReject":
			event("reject");
			return null;
		case "SmartCidRingOff":
			event("ringoff");
			return null;
		case "ClickToDial": {
			Element dial = first(root, "dial");
			String num = dial == null ? "" : dial.getAttribute("num");
			if (num.isEmpty() || !registered(s))
				return "<Result>FAIL</Result>";
			dialing = num;
			event("dial " + num);
			return "<Result>SUCCESS</Result>";
		}
		case "ClickToDialCancel": {
			String num = root.getTextContent().trim();
			if (dialing.isEmpty() || !dialing.equals(num))
				return "<Result>FAIL</Result>";
			dialing = "";
			event("cancel " + num);
			return "<Result>SUCCESS</Result>";
		}
		case "KeepAlive":
			return registered(s) ? "<Result>SUCCESS</Result>" : "<Result>FAIL</Result>";
		case "NfcMsg": {
			String ack = udp.answerIpc(root.getTextContent());
			if (ack == null)
				return null;
			CtrlNfcMsg reply = new CtrlNfcMsg();
			reply.setMsg(ack);
			return reply.getNFCMessage();
		}
		default:
			// DisplayName (the app's answer to a DisplayName push), DeregiFromDp (its answer to
			// a deregistration) and the rest carry nothing to answer
			return null;
		}
	}

	private boolean registered(Socket s) {
		return s == registeredClient;
	}

	private String register(Socket s, Element req) {
		String mac = text(req, "MAC", "");
		String code;
		String message;
		if (first(req, "MIN") != null) {
			boolean ok = number.equals(text(req, "MIN", ""));
			code = ok ? "E0000" : "E0205";
			message = ok ? "SUCCESS" : "MIN FAIL";
		} else if (!id.equals(text(req, "ID", ""))) {
			code = "E0202";
			message = "ID FAIL";
		} else if (!password.equals(text(req, "PW", ""))) {
			code = "E0203";
			message = "Password FAIL";
		} else {
			code = "E0000";
			message = "SUCCESS";
		}
		if (code.equals("E0000") && registeredClient != null && registeredClient != s && !registeredClient.isClosed()
				&& !registeredMac.equals(mac)) {
			code = "E0204";
			message = "Connection is full";
		}
		StringBuilder sb = new StringBuilder("<Result><Code>").append(code).append("</Code><Message>")
				.append(message).append("</Message>");
		if (code.equals("E0000")) {
			registeredClient = s;
			registeredMac = mac;
			contactView = text(req, "ContactView", "OFF").equalsIgnoreCase("ON");
			String[] w = data.web;
			sb.append("<DisplayName>").append(esc(data.displayName)).append("</DisplayName>");
			sb.append("<line num=\"").append(esc(data.lineNum)).append("\" name=\"").append(esc(data.lineName))
					.append("\"/>");
			sb.append("<ConnectionInfo>").append(HOST).append("</ConnectionInfo>");
			sb.append("<WebUser onlyhttps=\"off\" id=\"").append(esc(w[0])).append("\" pw=\"").append(esc(w[1]))
					.append("\" port=\"").append(esc(w[2])).append("\">").append(esc(w[3])).append("</WebUser>");
			sb.append("<WebAdmin port=\"").append(esc(w[4])).append("\">").append(esc(w[5])).append("</WebAdmin>");
			if (upgradeVersion != null)
				sb.append("<Upgrade version=\"").append(esc(upgradeVersion)).append("\">").append(esc(upgradeUrl)).append("</Upgrade>");
			sb.append("<Model name=\"").append(esc(data.modelName)).append("\" kind=\"").append(esc(data.modelKind))
					.append("\"/>");
		}
		return sb.append("</Result>").toString();
	}

	private String setPresenceFunction(Element root) {
		boolean any = false;
		for (String name : DeskPhoneData.STATUS_NAMES) {
			Element e = first(root, name);
			if (e == null)
				continue;
			any = true;
			DeskPhoneData.Status st = data.statuses.get(name);
			Element cf = first(e, "callforward");
			if (cf != null) {
				st.callForward = cf.getAttribute("set");
				st.callForwardNum = cf.getAttribute("num");
			}
			Element cr = first(e, "callreject");
			if (cr != null)
				st.callReject = cr.getAttribute("set");
			Element bell = first(e, "bell");
			if (bell != null) {
				st.bell = bell.getAttribute("set");
				st.bellNum = bell.getAttribute("num");
			}
			Element lock = first(e, "lock");
			if (lock != null)
				st.lock = lock.getAttribute("set");
		}
		return any ? "<Result>SUCCESS</Result>" : "<Result>FAIL</Result>";
	}

	private boolean inModule(int module, int index) {
		DeskPhoneData.Aom a = data.modules.get(module);
		return a != null && index >= 0 && index < a.count;
	}

	private static String buttonResult(Element b, boolean ok) {
		return "<Result><Button devIndex=\"" + b.getAttribute("devIndex") + "\" index=\"" + b.getAttribute("index")
				+ "\">" + (ok ? "SUCCESS" : "FAIL") + "</Button></Result>";
	}

	private String setButton(Element b) {
		int module = Integer.parseInt(b.getAttribute("devIndex"));
		int index = Integer.parseInt(b.getAttribute("index"));
		if (!inModule(module, index))
			return buttonResult(b, false);
		String key = DeskPhoneData.buttonKey(module, index);
		if ("1".equals(b.getAttribute("delete"))) {
			boolean had = data.buttons.remove(key) != null;
			return buttonResult(b, had);
		}
		DeskPhoneData.Button button = data.buttons.get(key);
		if (button == null) {
			button = new DeskPhoneData.Button();
			button.module = module;
			button.index = index;
			data.buttons.put(key, button);
		}
		button.line = text(b, "Line", "");
		button.code = text(b, "Code", "");
		button.name = text(b, "Name", "");
		button.value = text(b, "Value", "");
		return buttonResult(b, true);
	}

	/** KeyList items "n:code/SET|RESET/name/line/value" with n 1-based. */
	private String setButtons(Element root) {
		String module = first(root, "Module").getAttribute("index");
		int m = Integer.parseInt(module);
		boolean ok = data.modules.containsKey(m);
		String list = text(root, "KeyList", "");
		for (String item : list.isEmpty() ? new String[0] : list.split(",")) {
			String[] head = item.split(":", 2);
			String[] f = head[1].split("/", -1);
			int index = Integer.parseInt(head[0]) - 1;
			if (f.length < 5 || !inModule(m, index)) {
				ok = false;
				continue;
			}
			String key = DeskPhoneData.buttonKey(m, index);
			if (f[1].equals("RESET")) {
				data.buttons.remove(key);
				continue;
			}
			DeskPhoneData.Button b = data.buttons.get(key);
			if (b == null) {
				b = new DeskPhoneData.Button();
				b.module = m;
				b.index = index;
				data.buttons.put(key, b);
			}
			b.code = f[0];
			b.name = f[2];
			b.line = f[3];
			b.value = f[4];
		}
		return "<Result><Module index=\"" + module + "\">" + (ok ? "SUCCESS" : "FAIL") + "</Module></Result>";
	}

	/**
	 * The desk phone's NFC reader takes the message the mobile pushes (a text record: the call-move
	 * request) and acks the call move to the app's UDP port.
	 */
	public void readPush(android.nfc.NdefMessage message) throws IOException {
		byte[] p = message.getRecords()[0].getPayload();
		int lang = p[0] & 0x3f;
		udp.readPush(new String(p, 1 + lang, p.length - 1 - lang, StandardCharsets.UTF_8));
	}

	/** The desk phone's own MAC address: its entry in an NFC simple-setting install list. */
	public String mac = "00:11:22:33:44:55";

	/**
	 * Serves a plain file (not masked) at this path on the loopback HTTP port, as the installer's
	 * web server serves the NFC simple-setting install list. Returns its URL.
	 */
	public String serveFile(String path, String content) {
		return http.serve(path, content.getBytes(StandardCharsets.UTF_8));
	}

	// ---- XML helpers ----

	static Document parse(String xml) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
	}

	static Element first(Element parent, String tag) {
		NodeList l = parent.getElementsByTagName(tag);
		return l.getLength() > 0 ? (Element) l.item(0) : null;
	}

	static String text(Element parent, String tag, String otherwise) {
		Element e = first(parent, tag);
		return e != null ? e.getTextContent() : otherwise;
	}

	static String esc(String s) {
		if (s == null)
			return "";
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	// ---- the application update it offers ----

	private volatile String upgradeVersion;
	private volatile String upgradeUrl;

	/** Offers this update ("SDM-V1.0.1") at Register; the package is served on the data port. Returns its URL. */
	public String offerUpgrade(String version, byte[] apk) {
		upgradeUrl = http.serve("/upgrade/update.apk", apk);
		upgradeVersion = version;
		return upgradeUrl;
	}

	/** Commands the desk phone leaves unanswered and undone, as when it is busy (the app's timeout paths). */
	public final java.util.Set<String> unanswered = java.util.concurrent.ConcurrentHashMap.newKeySet();
}
