/*
 * Base for requests on the data channel. A subclass supplies the XML body through makeXMLMessage,
 * and getHeader prefixes the XML declaration, XOR-encodes the bytes and wraps them in an HttpPost.
 * The post goes to the host_ip preference on port 8293 plus the subclass path. getHeader rebuilds
 * body and URL on every call, so a change to a field or the preference takes effect on the next
 * request.
 */
package com.obderia.netservice.dto.data;

import com.obderia.common.EnvironmentCheck;
import com.obderia.common.PreferencesManager;
import com.obderia.common.XORCrypto;
import com.obderia.netservice.define.DataMessageType;
import com.obderia.netservice.define.DeviceType;

import java.io.ByteArrayInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.InputStreamEntity;

public abstract class DataMessage {
    private static final int PORT = 8293;
    private static final String XML_DECLARATION = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\r\n";
    private String postFix;
    private DeviceType deviceType;
    private DataMessageType messageType;

    public DataMessage(DataMessageType dataMessageType, String aPostFix, DeviceType aDeviceType) {
        messageType = dataMessageType;
        postFix = aPostFix;
        deviceType = aDeviceType;
    }

    private String buildMessage() {
        return withDeclaration(makeXMLMessage());
    }

    private String withDeclaration(String cmdMsg) {
        // The capacity is only a hint to StringBuilder; the doubled declaration length leaves
        // slack so the appends need no regrowth.
        int estimatedSize = cmdMsg.length() + XML_DECLARATION.length() * 2;
        StringBuilder msg = new StringBuilder(estimatedSize);
        msg.append(XML_DECLARATION);
        msg.append(cmdMsg);
        return msg.toString();
    }

    private String buildUrl() {
    	// The host is read from preferences on each call, and postFix is appended as is, so it
    	// must start with a slash, as the subclass paths do.
    	return "http://"+PreferencesManager.getPrefValue("host_ip")+":"+PORT+postFix;
    }

    public DeviceType getDeviceType() {
        return deviceType;
    }

    public HttpPost getHeader() {
        String body = buildMessage();
        String url = buildUrl();
        // getBytes() uses the platform default charset, which on Android is UTF-8, matching the
        // declared encoding.
        byte xorRaw[] = body.getBytes();
        xorRaw = XORCrypto.XOR(xorRaw);
        ByteArrayInputStream bais = new ByteArrayInputStream(xorRaw);
        // The byte count is given explicitly so the entity reports a known length rather than -1.
        HttpEntity entity = new InputStreamEntity(bais, xorRaw.length);
        HttpPost headerTmp = new HttpPost(url);
        String macAddr = EnvironmentCheck.getMacAddress(null);
        headerTmp.addHeader("MAC_ADDR", macAddr);
        headerTmp.addHeader("DEVICE_TYPE", deviceType.toString());
        headerTmp.addHeader("ENC", "base64");
        headerTmp.addHeader("Content-Type", "text/xml; charset=utf-8");
        headerTmp.setEntity(entity);
        return headerTmp;
    }

    public DataMessageType getMessageType() {
        return messageType;
    }

    public String getPostFix() {
        return postFix;
    }

    protected abstract String makeXMLMessage();

    public void setDeviceType(DeviceType aDeviceType) {
        deviceType = aDeviceType;
    }

    public void setMessageType(DataMessageType aMessageType) {
        messageType = aMessageType;
    }
}
