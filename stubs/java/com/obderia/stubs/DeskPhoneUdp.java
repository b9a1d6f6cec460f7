package com.obderia.stubs;

import com.obderia.common.Base64_wrapper;
import com.obderia.common.XORCrypto;
import com.obderia.netservice.nfc.UdpIpcMsg;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

/**
 * Stands in for the desk phone's UDP side on loopback: it answers the app's discovery query
 * ("queryip", which the app sends to its multicast group setting, port 8384) with its own address
 * when the profile ID is the one it accepts, and receives the app's IPC datagrams (call move ...)
 * on a port given to it. Replies go to the address in the message only when that is a loopback
 * address, else to 127.0.0.1: this stand-in never sends off the machine.
 */
class DeskPhoneUdp {
	private final DeskPhone phone;
	private final DatagramSocket discovery;
	private final DatagramSocket ipc;
	private final List<String> received = new ArrayList<>();
	volatile int appPort = DeskPhone.APP_UDP_PORT;

	DeskPhoneUdp(DeskPhone phone, InetAddress loopback, int ipcPort) throws IOException {
		this.phone = phone;
		discovery = new DatagramSocket(null);
		discovery.setReuseAddress(false);
		try {
			discovery.bind(new InetSocketAddress(loopback, DeskPhone.DISCOVERY_PORT));
			ipc = new DatagramSocket(new InetSocketAddress(loopback, ipcPort));
		} catch (IOException e) {
			discovery.close();
			throw e;
		}
		start(discovery, "deskphone-discovery");
		start(ipc, "deskphone-ipc");
	}

	int getIpcPort() {
		return ipc.getLocalPort();
	}

	void close() {
		discovery.close();
		ipc.close();
	}

	synchronized List<String> received() {
		return new ArrayList<>(received);
	}

	private void start(DatagramSocket socket, String name) {
		Thread t = new Thread(() -> loop(socket), name);
		t.setDaemon(true);
		t.start();
	}

	private void loop(DatagramSocket socket) {
		byte[] buf = new byte[8192];
		while (!socket.isClosed()) {
			try {
				DatagramPacket p = new DatagramPacket(buf, buf.length);
				socket.receive(p);
				String text = new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_8);
				synchronized (this) {
					received.add(text);
				}
				if (socket == discovery)
					answerQuery(text);
				else
					answerDatagram(text);
			} catch (Exception e) {
				if (!socket.isClosed())
					e.printStackTrace();
			}
		}
	}

	/** The discovery query: answered with the desk phone's IP when the profile ID is its user's ID or number. */
	private void answerQuery(String text) throws Exception {
		Element root = DeskPhone.parse(text).getDocumentElement();
		if (!"queryip".equals(DeskPhone.text(root, "command", "")))
			return;
		String profileId = DeskPhone.text(root, "profileid", "");
		if (!phone.id.equals(profileId) && !phone.number.equals(profileId))
			return;
		String ip = DeskPhone.text(root, "ip", "");
		int port = Integer.parseInt(DeskPhone.text(root, "port", String.valueOf(appPort)).trim());
		String reply = "<message><head><from><id>" + phone.number + "</id><type>phone</type></from><to><id>"
				+ DeskPhone.esc(DeskPhone.text(root, "id", "")) + "</id><type>wpcm</type></to><command>queryip"
				+ "</command></head><body><ip>" + DeskPhone.HOST + "</ip></body></message>";
		send(reply, ip, port);
	}

	/** An IPC datagram from the app; the answer goes to the app's UDP port. */
	private void answerDatagram(String text) throws IOException {
		String reply;
		synchronized (phone) {
			reply = answerIpc(text);
		}
		if (reply != null)
			send(reply, DeskPhone.HOST, appPort);
	}

	/**
	 * The answer to an IPC message (by UDP or inside an NfcMsg frame), null when none. A call move
	 * succeeds when the tag payload names the user the desk phone accepts (ID and password, or
	 * its phone number); the ack carries the request's timestamp.
	 */
	String answerIpc(String text) {
		UdpIpcMsg msg = UdpIpcMsg.parseUdpMessageWithDP(text);
		if (msg == null || !msg.getCmd().equals("WPSM/SDM"))
			return null;
		String[] p = msg.getParams();
		if (msg.getFunc().equals("sdm2wpsm_call_move_req(str,str,str,str)") && p.length == 4) {
			String result = payloadNamesUser(p[3]) ? "SUCCESS" : "FAIL";
			phone.event("callmove " + p[0] + " " + result);
			return UdpIpcMsg.makeUdpMessageWithDP("SDM/WPSM", "wpsm2sdm_call_move_ack(str,str)", p[1], result);
		}
		if (msg.getFunc().equals("sdm2wpsm_simple_setup_install_req(str,str)") && p.length == 2)
			return install(p[0], p[1]);
		if (msg.getFunc().equals("sdm2wpsm_sdm_link_test_ack(str,str)") && p.length == 2)
			phone.event("linktest " + p[0] + " " + p[1]);
		return null;
	}

	/** The tag payload: marker, then Base64 of the XOR-masked CtrlNfc request. */
	private boolean payloadNamesUser(String payload) {
		try {
			String b64 = payload.substring(payload.lastIndexOf('#') + 1);
			byte[] xml = XORCrypto.XOR(Base64_wrapper.decode(b64.getBytes(StandardCharsets.US_ASCII)));
			Element req = DeskPhone.parse(new String(xml, StandardCharsets.UTF_8)).getDocumentElement();
			boolean user = phone.id.equals(DeskPhone.text(req, "ID", ""))
					&& phone.password.equals(DeskPhone.text(req, "PW", ""));
			return user || phone.number.equals(DeskPhone.text(req, "TEL", ""));
		} catch (Exception e) {
			return false;
		}
	}

	/** The desk phone's link test (the app answers it): sent to the app's UDP port. */
	void linkTest() throws IOException {
		send(UdpIpcMsg.makeUdpMessageWithDP("SDM/WPSM", "wpsm2sdm_sdm_link_test(str)", DeskPhone.HOST), DeskPhone.HOST,
				appPort);
	}

	/** Sends an IPC message from the desk phone to the app's UDP port. */
	void sendIpc(String func, String... params) throws IOException {
		send(UdpIpcMsg.makeUdpMessageWithDP("SDM/WPSM", func, params), DeskPhone.HOST, appPort);
	}

	private void send(String text, String ip, int port) throws IOException {
		InetAddress to;
		try {
			to = InetAddress.getByName(ip);
		} catch (IOException e) {
			to = null;
		}
		if (to == null || !to.isLoopbackAddress())
			to = InetAddress.getByName(DeskPhone.HOST);
		byte[] b = text.getBytes(StandardCharsets.UTF_8);
		try (DatagramSocket s = new DatagramSocket(0, InetAddress.getByName(DeskPhone.HOST))) {
			s.send(new DatagramPacket(b, b.length, to, port));
		}
	}

	/** A call-move request pushed by the mobile over NFC: acked by UDP, stamped with the desk phone's clock. */
	void readPush(String payload) throws IOException {
		String result = payloadNamesUser(payload) ? "SUCCESS" : "FAIL";
		phone.event("callmove nfc " + result);
		sendIpc("wpsm2sdm_call_move_ack(str,str)", new java.text.SimpleDateFormat("yyyyMMddHHmmssSSS").format(new java.util.Date()),
				result);
	}

	/**
	 * The NFC simple setting's install list ("MAC,item name;" ...): the desk phone takes the entry
	 * with its own MAC address; the ack carries the request's timestamp.
	 */
	private String install(String timeStamp, String list) {
		String result = "FAIL";
		for (String entry : list.split(";")) {
			String[] f = entry.split(",", 2);
			if (f.length == 2 && f[0].equalsIgnoreCase(phone.mac)) {
				phone.event("install " + f[1]);
				result = "SUCCESS";
			}
		}
		return UdpIpcMsg.makeUdpMessageWithDP("SDM/WPSM", "wpsm2sdm_simple_setup_install_ack(str,str)", timeStamp, result);
	}
}
