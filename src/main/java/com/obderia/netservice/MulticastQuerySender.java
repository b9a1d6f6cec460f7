/*
 * Builds one XML "queryip" message carrying a profile id and the local IP, and sends it once as a
 * UDP datagram to a multicast group before closing the socket; each run of this Runnable sends
 * exactly one query.
 */
package com.obderia.netservice;

import android.util.Log;

import com.obderia.common.PreferencesManager;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;

class MulticastQuerySender implements Runnable {
	final SocketService$SocketManager manager;
	private final String profileId;
	private final String localIp;
	
	MulticastQuerySender(SocketService$SocketManager manager, String profileId, String localIp){
		this.manager = manager;
    	this.profileId = profileId;
    	this.localIp = localIp;
	}

	@Override
	public void run() {
        MulticastSocket s = null;
		try {
       	 	s = new MulticastSocket(10000);
       	 	// The group address comes from the "multicast_ip" preference, with the literal shown
       	 	// used when it is unset.
       	 	InetAddress group = InetAddress.getByName(PreferencesManager.getPrefValueWithDefault("multicast_ip", "228.228.228.228"));
            // Only profileId and localIp vary; both are inserted as given, with no escaping.
            String query = new StringBuilder().append("<message><head><from><id>").append("00:16:32:cc:7f:94").append("</id><type>")
            		.append("wpcm").append("</type></from><to><id>").append("0")
            		.append("</id><type>").append("phone").append("</type></to><command>").append("queryip")
            		.append("</command></head><body><profileid>").append(profileId).append("</profileid><ip>")
            		.append(localIp).append("</ip><port>").append("8107").append("</port></body></message>").toString();
            byte[] queryBytes = query.getBytes();
            DatagramPacket packet = new DatagramPacket(queryBytes, queryBytes.length, group, 8384);
            s.send(packet);
        } catch (IOException e) {
        	Log.i("socket_service", "IOException");
        } finally {
        	if(s != null)
        		s.close();
        }
	}
	
}
