/*
 * Builds the contacts sync request posted to /Contacts. The Sync element names the source and
 * type, carries the current session, a maximum message size of 204800 and a free id of 500, and
 * ends with Alert and Final markers. The session starts empty, and setSession changes what the
 * next getHeader sends.
 */
package com.obderia.netservice.dto.data;

import com.obderia.netservice.define.DataMessageType;
import com.obderia.netservice.define.DeviceType;

public class DataSmartContact extends DataMessage {
    private static final String ALERT_XML = "<Alert/>";
    private static final String FINAL_XML = "<Final/>";
    private static final int FREE_ID = 500;
    private static final int MAX_MSG_SIZE = 204800;
    private static final String PATH = "/Contacts";
    private static final String SOURCE_NAME = "SmartPhone";
    private static final String TYPE_NAME = "Contacts";
    private String session;

    public DataSmartContact(DeviceType aDeviceType) {
        super(DataMessageType.Contacts, PATH, aDeviceType);
        session = "";
    }

    protected String makeXMLMessage() {
        StringBuilder cmdMsg = new StringBuilder(1000);
        cmdMsg.append("<Sync>");
        cmdMsg.append((new StringBuilder("<Source>")).append(SOURCE_NAME).append("</Source>").toString());
        cmdMsg.append((new StringBuilder("<Type>")).append(TYPE_NAME).append("</Type>").toString());
        cmdMsg.append("<Session>");
        // A null or empty session still produces <Session></Session>, so the element is always
        // present.
        if (session != null && session.length() > 0)
            cmdMsg.append(session);
        cmdMsg.append("</Session>");
        cmdMsg.append((new StringBuilder("<MaxMsgSize>")).append(MAX_MSG_SIZE).append("</MaxMsgSize>").toString());
        cmdMsg.append((new StringBuilder("<FreeId>")).append(FREE_ID).append("</FreeId>").toString());
        cmdMsg.append(ALERT_XML);
        cmdMsg.append(FINAL_XML);
        cmdMsg.append("</Sync>");
        return cmdMsg.toString();
    }

    public void setSession(String sessionName) {
        session = sessionName;
    }
}
