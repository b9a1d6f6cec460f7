/*
 * Holds one call-history entry built from raw strings: the constructor turns the direction and
 * media text into integer codes and the packed timestamp into epoch milliseconds kept as a decimal
 * string, and the getters only read the result.
 */
package com.obderia.netservice.dto.xml;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CallLogItem {
	public static final int AUDIO = 0;
	public static final int VIDEO = 1;
	public static final int ETC = 2;
	
	private long id;
	private String number;
	private String trunkId = "-1";
	private String date;
	private int duration;
	private int kind;
	
	// 1 - 수신
	// 2 - 발신
	// 3 - 부재중
	private int type = 1;
	
	public CallLogItem(long id, String typeStr, String kind, String number, String trunkId, String date, int duration) {
		this.id = id;
		this.number = number;
		// A null trunk id keeps the "-1" default.
		if(trunkId != null) this.trunkId = trunkId; 
		
		try {
			// Expects day, month, year, hour, minute and second packed without separators, read in
			// the default time zone; if parsing fails the trace is printed and date stays null.
			SimpleDateFormat format = new SimpleDateFormat("ddMMyyyyHHmmss");
			Date dateDate= format.parse(date);
			this.date = String.valueOf(dateDate.getTime());
		} catch (ParseException e) {
			e.printStackTrace();
		}
		this.duration = duration;
		
		// Any direction other than recv, send or missed stays 1.
		this.type = 1;
		if(typeStr.equals("recv")) {
			type = 1;
		}
		else if(typeStr.equals("send")) {
			type = 2;
		}
		else if(typeStr.equals("missed")) {
			type = 3;
		}
		
		if(kind.equals("audio")) {
			this.kind = AUDIO;
		}
		else if(kind.equals("video")) {
			this.kind = VIDEO;
		}
		else {
			this.kind = ETC;
		}
	}

	public String getDate() {
		return date;
	}

	public int getDuration() {
		return duration;
	}

	public long getId() {
		return id;
	}

	public int getKind() {
		return kind;
	}

	public String getNumber() {
		return number;
	}

	public String getTrunkId() {
		return trunkId;
	}

	public int getType() {
		return type;
	}
	
	
}
