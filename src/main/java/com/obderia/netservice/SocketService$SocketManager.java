/*
 * Owns the single TCP socket to the desk phone. connect, sendMessage and disconnectAfterWrites all
 * queue work on one daemon writer thread, so a connect finishes before later frames are written
 * and frames leave in call order. Each open link gets its own daemon reader thread that parses
 * frames and passes them to SocketService.onPacketReceived. socket, out and hostIp are guarded by
 * this object's lock, and a non-null socket means connected. disconnect and lost clear the fields,
 * and only the caller that clears the current socket reports onDisconnected, so each link is
 * reported gone once.
 */
package com.obderia.netservice;

import android.content.Intent;
import android.util.Log;

import com.obderia.common.PreferencesManager;
import com.obderia.netservice.dto.control.ControlPacket;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.Charset;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * The TCP link to the desk phone. Connecting and writing run in order on one thread, off the
 * caller's; frames are read on a thread of their own: Cmd, Content-Type and Content-Length
 * header lines, a blank line, then Content-Length bytes of XML.
 */
class SocketService$SocketManager {
	private static final String TAG = "socket_service";
	private static final String DEFAULT_CONTROL_PORT = "8290";
	private static final int CONNECT_TIMEOUT = 5000;

	final SocketService service;
	/**
	 * One thread keeps connects, writes and delayed disconnects in strict submission order; as a
	 * daemon it never keeps the process alive.
	 */
	private final ExecutorService writer = Executors.newSingleThreadExecutor(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "SocketWriter");
			t.setDaemon(true);
			return t;
		}
	});
	private Socket socket;
	private OutputStream out;
	private String hostIp;

	SocketService$SocketManager(SocketService service) {
		this.service = service;
	}

	synchronized boolean isConnected() {
		// socket is set only after connect succeeds, so a link still being opened counts as not
		// connected.
		return socket != null;
	}

	synchronized String getHostIp() {
		return hostIp;
	}

	/**
	 * Returns at once; the outcome arrives later as a connection_success or connection_fail
	 * broadcast.
	 */
	void connect(final String ip) {
		writer.execute(new Runnable() {
			@Override
			public void run() {
				open(ip);
			}
		});
	}

	boolean sendMessage(String frame) {
		return sendMessage(frame, null);
	}

	// charset: the one the frame's Content-Length was counted in (null: the default)
	boolean sendMessage(final String frame, final String charset) {
		writer.execute(new Runnable() {
			@Override
			public void run() {
				write(frame, charset);
			}
		});
		// The result reflects the state when the frame is queued, not whether the write will
		// succeed. A frame queued right after connect may return false and still be written once
		// the link is up.
		return isConnected();
	}

	void disconnect(boolean byUser) {
		Socket s;
		// The fields are swapped out under the lock but the socket is closed outside it. A reader
		// that then fails finds socket already null in lost and stays silent.
		synchronized (this) {
			s = socket;
			socket = null;
			out = null;
		}
		if (s != null) {
			close(s);
			// This is reported only when a link existed, so a second disconnect does nothing.
			service.onDisconnected(byUser);
		}
	}

	// closes the link once the frames handed so far are written
	void disconnectAfterWrites(final boolean byUser) {
		writer.execute(new Runnable() {
			@Override
			public void run() {
				disconnect(byUser);
			}
		});
	}

	private void open(String ip) {
		// Any previous link is dropped first and reported as by user; its reader, ending later,
		// finds a different socket in lost and reports nothing.
		disconnect(true);

		int port = Integer.parseInt(PreferencesManager.getPrefValueWithDefault("control_port", DEFAULT_CONTROL_PORT));
		final Socket s = new Socket();
		try {
			s.connect(new InetSocketAddress(ip, port), CONNECT_TIMEOUT);
			// The three fields are published together only after connect succeeds, so write never
			// gets the stream of a half-open socket.
			synchronized (this) {
				out = s.getOutputStream();
				socket = s;
				hostIp = ip;
			}
		} catch (IOException | IllegalArgumentException e) {
			Log.w(TAG, "connect to " + ip + ":" + port + " failed: " + e);
			close(s);
			service.sendBroadcast(new Intent(SocketService.ACTION_PREFIX + "connection_fail"));
			return;
		}

		// The reader starts after the fields are set, so when its link fails, lost finds that
		// socket current and reports it.
		Thread reader = new Thread(new Runnable() {
			@Override
			public void run() {
				readFrames(s);
			}
		}, "SocketReader");
		reader.setDaemon(true);
		reader.start();

		Intent success = new Intent(SocketService.ACTION_PREFIX + "connection_success");
		success.putExtra("ip", ip);
		service.sendBroadcast(success);
	}

	private void write(String frame, String charset) {
		Socket s;
		OutputStream o;
		synchronized (this) {
			s = socket;
			o = out;
		}
		// With no link the frame is discarded, apart from the log line.
		if (o == null) {
			Log.w(TAG, "not connected: frame dropped");
			return;
		}
		try {
			// The charset must match the one Content-Length was counted in; for example, é is one
			// char but two bytes in UTF-8.
			o.write(charset == null ? frame.getBytes() : frame.getBytes(charset));
			o.flush();
		} catch (UnsupportedEncodingException e) {
			Log.w(TAG, "unknown charset " + charset + ": frame dropped");
		} catch (IOException e) {
			// A failed write treats the link as lost, which is reported only if s is still the
			// current socket.
			lost(s);
		}
	}

	private void readFrames(Socket s) {
		try {
			DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
			while (true) {
				// A fresh packet per frame keeps the headers of one frame from carrying into the
				// next.
				ControlPacket packet = new ControlPacket();
				String line;
				// The header loop ends at a blank line or at end of stream, and lines without a
				// colon are skipped; for example, "Cmd: Foo" gives name Cmd and value Foo after
				// trimming.
				while ((line = readLine(in)) != null && line.length() > 0) {
					int colon = line.indexOf(':');
					if (colon < 0)
						continue;
					String name = line.substring(0, colon).trim();
					String value = line.substring(colon + 1).trim();
					if (name.equalsIgnoreCase("Cmd"))
						packet.setCommand(value);
					else if (name.equalsIgnoreCase("Content-Type"))
						packet.setContentType(value);
					else if (name.equalsIgnoreCase("Content-Length"))
						packet.setContentLength(Integer.parseInt(value));
				}
				// If the stream ends before the blank line, the reader stops without dispatching
				// the partial frame.
				if (line == null)
					break;

				// Content-Length counts bytes: read them all, then decode
				byte[] body = new byte[packet.getContentLength()];
				// readFully blocks until the whole body has arrived, or throws EOFException, an
				// IOException, if the stream ends first.
				in.readFully(body);
				packet.setMessage(new String(body, charsetOf(packet.getContentType())));

				// Frames without a Cmd are read and dropped, so the stream stays aligned on the
				// next frame.
				if (packet.getCommand() != null)
					service.onPacketReceived(packet);
			}
		} catch (IOException e) {
			Log.d(TAG, "read ended: " + e);
		} catch (NumberFormatException e) {
			Log.w(TAG, "bad Content-Length: " + e);
		}
		// Reached on every end of reading, including a close by disconnect; lost then finds the
		// socket no longer current and reports nothing.
		lost(s);
	}

	// one header line without its CR LF; null at the end of the stream
	private static String readLine(InputStream in) throws IOException {
		// Reads byte by byte: LF ends the line, CR bytes are dropped wherever they appear, and the
		// header is decoded as UTF-8.
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		int c;
		while ((c = in.read()) != -1) {
			if (c == '\n')
				break;
			if (c != '\r')
				line.write(c);
		}
		// A last line without LF is still returned, and null comes only when nothing was read
		// before end of stream; for example, "Cmd: X" then end of stream returns "Cmd: X", and the
		// next call returns null.
		if (c == -1 && line.size() == 0)
			return null;
		return line.toString("UTF-8");
	}

	private static Charset charsetOf(String contentType) {
		if (contentType != null) {
			// The match ignores case, and the value is taken from the original text; for example,
			// "text/xml; charset=UTF-16" gives UTF-16.
			int at = contentType.toLowerCase().indexOf("charset=");
			if (at >= 0) {
				try {
					return Charset.forName(contentType.substring(at + "charset=".length()).trim());
				} catch (Exception e) {
					Log.w(TAG, "unknown charset in " + contentType);
				}
			}
		}
		// No content type, no charset parameter and an unknown charset name all fall back to
		// UTF-8.
		return Charset.forName("UTF-8");
	}

	// the link broke under a reader or writer; only the current link is reported
	private void lost(Socket s) {
		boolean current;
		synchronized (this) {
			// Comparing identity keeps the reader or writer of an old link from clearing a newer
			// link that open has since put in place.
			current = (s != null && s == socket);
			if (current) {
				socket = null;
				out = null;
			}
		}
		close(s);
		if (current)
			service.onDisconnected(false);
	}

	private static void close(Socket s) {
		// Close errors are ignored because the socket is abandoned either way.
		if (s == null)
			return;
		try {
			s.close();
		} catch (IOException e) {
		}
	}
}
