/*
 * Builds the fixed presence request <Request>Presence</Request>, posted to /Presence; it takes no
 * parameters, so every instance sends the same body.
 */
package com.obderia.netservice.dto.data;

import com.obderia.netservice.define.DataMessageType;
import com.obderia.netservice.define.DeviceType;

public class DataPresenceQuery extends DataMessage {
    private static final String PATH = "/Presence";

    public DataPresenceQuery(DeviceType aDeviceType){
    	super(DataMessageType.PresenceQuery, PATH, aDeviceType);
    }

    protected String makeXMLMessage() {
        StringBuilder cmdMsg = new StringBuilder(1000);
        cmdMsg.append((new StringBuilder("<Request>")).append("Presence").toString());
        cmdMsg.append("</Request>");
        return cmdMsg.toString();
    }
}
