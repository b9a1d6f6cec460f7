/*
 * Sends a call-move request over UDP to the peer recorded on the activity, once for each local
 * interface that has an address. The interface-0 address is tagged "wifi" and goes to remoteIp;
 * the interface-1 address is tagged "usb" and goes to the tether IP; both use remotePort. Both
 * packets carry the activity's timeStamp and makeCallMoveMsg text, and are sent five times 200 ms
 * apart on one socket. The activity must set remoteIp and timeStamp before starting the thread.
 */
package com.obderia.idle.nfc;

import android.util.Log;

import com.obderia.common.EnvironmentCheck;
import com.obderia.netservice.NetUtil;
import com.obderia.netservice.nfc.UdpIpcMsg;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public class NFCCheckActivity$SendUdpThread extends Thread {
	final NFCCheckActivity activity;

    public NFCCheckActivity$SendUdpThread(NFCCheckActivity activity){
    	this.activity = activity;
    }
	
	@Override
	public void run() {
	
		DatagramSocket socket = null;
		
		// Returns without sending when remoteIp is null or has seven characters or fewer.
		if((activity.remoteIp == null) || (activity.remoteIp.length() <= 7) ) {
			return;
		}
		
		try {
			
			String wIp = EnvironmentCheck.getLocalIpAddress(0);
			InetAddress host = null;
			DatagramPacket packet = null;
			// A null address means that interface is down, so its packet stays null and is skipped
			// in the send loop.
			if(wIp != null) {
				host = InetAddress.getByName(activity.remoteIp);
				byte[] rawData = UdpIpcMsg.makeUdpMessageWithDP("WPSM/SDM",
						"sdm2wpsm_call_move_req(str,str,str,str)", "wifi", activity.timeStamp, wIp,
						activity.makeCallMoveMsg()).getBytes();

				packet = new DatagramPacket(rawData,
						rawData.length, host, activity.remotePort );
			}

			String uIp = EnvironmentCheck.getLocalIpAddress(1);
			DatagramPacket packet2 = null;
			if(uIp != null) {
				// The "usb" packet is addressed to the tether IP rather than remoteIp.
				InetAddress host2 = InetAddress.getByName(NetUtil.getTetherIp());

				byte[] rawData2 = UdpIpcMsg.makeUdpMessageWithDP("WPSM/SDM",
						"sdm2wpsm_call_move_req(str,str,str,str)", "usb", activity.timeStamp, uIp,
						activity.makeCallMoveMsg()).getBytes();
				packet2 = new DatagramPacket(rawData2,
						rawData2.length, host2, activity.remotePort );
			}
			
			// If both packets are null, the loop still runs its four sleeps but sends nothing.
			socket = new DatagramSocket();
			// 0.2초 간격으로 5회 반복 전송
			for(int i = 0; i < 5; i++){
				if(packet != null){
					socket.send(packet);
				}
				if(packet2 != null){
					socket.send(packet2);
				}
				// Sleeps only between rounds, so five rounds span about 800 ms. An interrupt from
				// stopSendThread during a sleep throws InterruptedException and ends sending
				// early.
				if(i < 4){
					Thread.sleep(200L);
				}
			}
			socket.close();
			
			Log.d("NFCCheckActivity", "sendNfcMessage through UDP ");
		} catch (IOException e){
			Log.i("NFCCheckActivity","IOException");
			e.printStackTrace();
		} catch (InterruptedException e) {
			Log.i("NFCCheckActivity","InterruptedException");
			e.printStackTrace();
		} finally {
			// Closes the socket when an exception skipped the close above.
			if(socket != null) {
				socket.close();
			}
		}
	}
}
