/*
 * Long-running UDP listener on port 8107: it binds a socket, blocks on receive, and handles each
 * datagram either as a reply to the multicast IP query or as a UdpIpcMsg command from the desk
 * phone. Its results are broadcasts, preference updates, a reconnection start, an ack datagram or
 * a handler message. Any exception drops the socket, and while the service's udpStopped flag is
 * clear the outer loop binds a new one.
 */
package com.obderia.netservice;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.obderia.common.EnvironmentCheck;
import com.obderia.common.PreferencesManager;
import com.obderia.netservice.define.DeviceType;
import com.obderia.netservice.nfc.UdpIpcMsg;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

class UdpReceiver implements Runnable {
	final SocketService service;
	UdpReceiver(SocketService socketService){
		service = socketService;
	}
	@Override
	public void run() {
		DatagramSocket datagramSocket = null;
		DatagramPacket datagramPacket = null;
		byte buffer[] = null;

		try {
			// udpStopped is checked only between sockets; the inner loop never exits by itself, so
			// leaving it takes an exception, such as the SocketException receive throws when the
			// socket published in service.udpSocket is closed.
			while (!service.udpStopped) {
				try {
					datagramSocket = new DatagramSocket(8107);
					service.udpSocket = datagramSocket;
					datagramSocket.setSoTimeout(0);
					// Datagrams longer than 4096 bytes are truncated, and only the received length
					// is decoded, using the default charset.
					buffer = new byte[4096];
					datagramPacket = new DatagramPacket(buffer, buffer.length);
					while (true) {
						datagramSocket.receive(datagramPacket);
						String text = new String(datagramPacket.getData(), 0, datagramPacket.getLength());
						 if(text.startsWith("<message>")) {
								int startIndex = 0;
								int endIndex = 0;
								
								if (text.indexOf("<body><ip>") < 0) {
									continue;
								}
								startIndex = text.indexOf("<body><ip>") + "<body><ip>".length();
								endIndex = text.indexOf("<", startIndex);
								String sdmIp = text.substring(startIndex, endIndex);
								// the desk phone answers from the address it names; a reply naming another is not its
								if (!sdmIp.equals(datagramPacket.getAddress().getHostAddress())) {
									continue;
								}
								
								// With reconnection enabled and a socket manager present but not
								// connected, the replying address becomes the stored connection
								// target; the broadcast below goes out in every case.
								if (PreferencesManager.getPrefBooleanValue("reconnection")) {
									// when set reconnection on
									if (service.socketManager != null) {
										if (!service.socketManager.isConnected()) {
											PreferencesManager.setPrefValue("connection_info", sdmIp);
										}
									} 
								}
								Intent multicastQueryResponseIntent = new Intent("com.saumsungsns.sdm.nfc_response");
								multicastQueryResponseIntent.putExtra("ip", sdmIp);
								service.sendBroadcast(multicastQueryResponseIntent);
								continue;
							}
						 
						 	// Text not starting with "<message>" is parsed as an IPC message; a
						 	// null result, or a command and function matching no branch below, is
						 	// dropped.
						 	UdpIpcMsg ipcMsg = UdpIpcMsg.parseUdpMessageWithDP(text);
						 	
						 	if (ipcMsg != null) {
						 		Log.d("socket_service", "UDP IPC: " + ipcMsg.getCmd() + ":" + ipcMsg.getFunc());
						 	}
						 	
						 	if (ipcMsg != null && ipcMsg.getCmd().equals("SDM/WPSM") && ipcMsg.getFunc().equals("wpsm2sdm_call_move_ack(str,str)")) {
								String[] para = ipcMsg.getParams();
								if (para.length == 2) {
									Log.d("socket_service", "timestatmp=" + UdpIpcMsg.getTimeStamp() + ", para[0]=" + para[0] + ",para[1]=" + para[1]);
									// para[0] serves as a timestamp: an ack repeating the last
									// stored one is not acted on, and every two-parameter ack
									// replaces the stored value, so the acks "t1,SUCCESS" then
									// "t1,SUCCESS" broadcast once.
									if (!UdpIpcMsg.getTimeStamp().equals(para[0])) {									
										if (para[1].equals("SUCCESS")) {
											// 전화 연결이 성공하였습니다.
											Log.d("socket_service", "send CALL_MOVE_SUCCES");
											Intent callMoveAckIntent = new Intent("com.saumsungsns.sdm.udp.call_move_success");
											service.sendBroadcast(callMoveAckIntent);
										}
									}
									 
									UdpIpcMsg.setTimeStamp(para[0]);
								}
								Log.d("socket_service", "receiv NfcMessage ack through UDP, Param.length:" + para.length);
								continue;
							} else if (ipcMsg != null && ipcMsg.getCmd().equals("SDM/WPSM") && ipcMsg.getFunc().equals("wpsm2sdm_simple_setup_mac_ack(str,str)")) {
								String[] para = ipcMsg.getParams();
								if (para.length == 2) {
									if (!UdpIpcMsg.getTimeStamp().equals(para[0])) {									
										if (para[1].equals("SUCCESS")) {
										}
									} 
									 
									UdpIpcMsg.setTimeStamp(para[0]);
								}
								
								continue;
							} else if (ipcMsg != null && ipcMsg.getCmd().equals("SDM/WPSM") && ipcMsg.getFunc().equals("wpsm2sdm_simple_setup_install_ack(str,str)")) {
								String[] para = ipcMsg.getParams();
								if (para.length == 2) {
									if (!UdpIpcMsg.getTimeStamp().equals(para[0])) {									
										if (para[1].equals("SUCCESS")) {
											Intent simpleSettingIntent = new Intent("com.saumsungsns.sdm.udp.simple_setting_completed");
											service.sendBroadcast(simpleSettingIntent);
										}
									} 
									 
									UdpIpcMsg.setTimeStamp(para[0]);
								}
								
								continue;
							} else if (ipcMsg != null && ipcMsg.getCmd().equals("SDM/WPSM") && ipcMsg.getFunc().equals("wpsm2sdm_sdm_link_test(str)")) {
								String[] para = ipcMsg.getParams();
								if (para.length >= 1) {
									Log.d("socket_service", "received deskphone ip :" + para[0]);
									
									// when set reconnection entry, deskphone ip address mapping.
									if (PreferencesManager.getPrefBooleanValue("reconnection")) {
										// when set reconnection on
										if (service.socketManager != null) {
											// only the desk phone the app knows, at its stored address, moves the reconnection
											if (!service.socketManager.isConnected() && datagramPacket.getAddress().getHostAddress().equals(PreferencesManager.getPrefValue("connection_info"))) {
												PreferencesManager.setPrefValue("connection_info", para[0]);
												// Reconnection starts only when ConnectionManager
												// reports no alarm set, so a second link test does
												// not start it again.
												if (!ConnectionManager.isAlarmSet()) {
													ConnectionManager.getManager().startReconnection();
												}
											}
										} 
									}
									
									// send response message to WPSM
									String device = DeviceType.SmartPhone.toString();
									// The ack names the device as tablet or smartphone and goes to
									// para[0], at the port in the "deskphone_udp_port" preference
									// (default 8107), from a fresh socket that is closed in
									// finally.
									if (EnvironmentCheck.isPAD(service.appContext)) {
										device = DeviceType.Tablet.toString();
									}
									InetAddress deskPhoneAddress = InetAddress.getByName(para[0]);
									byte[] ack = UdpIpcMsg.makeUdpMessageWithDP("WPSM/SDM", "sdm2wpsm_sdm_link_test_ack(str,str)", "SUCCESS", device).getBytes();
									// A non-numeric port preference makes parseInt throw, which,
									// like any failure here, ends the receive loop and rebinds the
									// socket.
									DatagramPacket ackPacket = new DatagramPacket(ack, ack.length, deskPhoneAddress, Integer.parseInt(PreferencesManager.getPrefValueWithDefault("deskphone_udp_port", "8107")));
									DatagramSocket ackSocket = new DatagramSocket();
									try {
										ackSocket.send(ackPacket);
									} finally {
										ackSocket.close();
									}
								}							
								
								continue;
							} else if (ipcMsg != null && ipcMsg.getCmd().equals("SDM/WPSM") && ipcMsg.getFunc().equals("wpsm2sdm_temp_paring_ack(str,str)")) {
								String[] para = ipcMsg.getParams();
								String minNumber = EnvironmentCheck.getMinNumber(service.appContext);
								if (para.length == 2) {
									if (!UdpIpcMsg.getTimeStamp().equals(para[0])) {	
										if (!TextUtils.isEmpty(minNumber)) {
											// Only a pairing ack naming this phone's own number
											// from EnvironmentCheck.getMinNumber sends message 3;
											// an empty own number never matches.
											if (para[1].equals(minNumber)) {
												service.handler.sendEmptyMessage(3); // the handler unpairs the bluetooth device
											}
										}
									}
									UdpIpcMsg.setTimeStamp(para[0]);
								}
								
								continue;
							}
						 	
						 continue;
					}
				} catch (Exception e) {
					Log.d("socket_service", "Exception");
					e.printStackTrace();
				}
				// The socket is closed and cleared here so that neither the finally block nor the
				// next bind touches it again.
				if (datagramSocket != null) {
					datagramSocket.disconnect();
					datagramSocket.close();
					datagramSocket = null;
				}

				// The one-second pause applies only when tethering can't be used and Wi-Fi is
				// down, which keeps a missing network from spinning the bind loop; otherwise
				// rebinding is immediate.
				if (!EnvironmentCheck.getCanUseTethering(service.appContext)) {
					if (!NetUtil.isWifiConnected()) {
						try {
							Thread.sleep(1000L);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			}
		} finally {
			if (datagramSocket != null) {
				datagramSocket.disconnect();
				datagramSocket.close();
			}
		}
	}

}
