/*
 * Builds and parses the newline-separated IPC text. makeUdpMessageWithDP joins the fields,
 * parseUdpMessageWithDP checks the shape and splits them back into command, function line and
 * parameters, and the static timestamp accessors share one value across the whole process.
 */
package com.obderia.netservice.nfc;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * IPC message between the app and the desk phone (UDP, or wrapped in NfcMsg on the control channel).
 * Text form, one field a line: the command "dest/src", the function signature "name(str,...)", then
 * each parameter.
 */
public class UdpIpcMsg {
	private static final String SEPARATOR = "\n";

	// timestamp of the last acknowledgement handled, so a repeated send is handled once
	private static String lastTimeStamp = "";

	private String cmd;
	private String func;
	private String[] params;

	private UdpIpcMsg(String cmd, String func, String[] params) {
		this.cmd = cmd;
		this.func = func;
		this.params = params;
	}

	public static String makeUdpMessageWithDP(String cmd, String func, String... params) {
		StringBuilder sb = new StringBuilder();
		// Example: cmd a/b, func f(str) and params x, y give a/b, f(str), x and y on four lines. A
		// parameter that contains a newline comes back as extra parameters.
		sb.append(cmd).append(SEPARATOR).append(func);
		for (String param : params) {
			sb.append(SEPARATOR).append(param);
		}
		return sb.toString();
	}

	// null when the text is not an IPC message
	public static UdpIpcMsg parseUdpMessageWithDP(String text) {
		if (text == null)
			return null;

		// The -1 limit keeps trailing empty strings, so an empty last parameter survives the round
		// trip.
		String[] lines = text.split(SEPARATOR, -1);
		// Rejects text whose first line has no slash, or whose second line does not end in ) with
		// a ( after at least one character: f(str) passes, but (str) fails because ( is at index
		// 0.
		if (lines.length < 2 || lines[0].indexOf('/') < 0 || !lines[1].endsWith(")") || lines[1].indexOf('(') < 1)
			return null;

		ArrayList<String> params = new ArrayList<String>();
		for (int i = 2; i < lines.length; i++) {
			params.add(lines[i]);
		}
		return new UdpIpcMsg(lines[0], lines[1], params.toArray(new String[params.size()]));
	}

	public static String makeYYYYMMDDHHMMSS() {
		// Fourteen digits in the device's local time zone; Locale.US keeps the digits ASCII
		// whatever the user's locale.
		return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
	}

	public static String getTimeStamp() {
		return lastTimeStamp;
	}

	public static void setTimeStamp(String timeStamp) {
		lastTimeStamp = timeStamp;
	}

	public String getCmd() {
		return cmd;
	}

	public String getFunc() {
		return func;
	}

	public String[] getParams() {
		return params;
	}
}
