/*
 * Sends the fixed body <Request>bell</Request> to the bell path; the class has no fields, so every
 * instance produces the same message.
 */
package com.obderia.netservice.dto.data;

import com.obderia.netservice.define.DataMessageType;
import com.obderia.netservice.define.DeviceType;

public class DataBell extends DataMessage {
    private static final String bellPath = "/Contacts/bell";
    
    public DataBell(DeviceType deviceType) {
        super(DataMessageType.Bell, bellPath, deviceType);
    }
    
    @Override
    protected String makeXMLMessage() {
        StringBuilder xmlMessage = new StringBuilder(1000);
        xmlMessage.append("<Request>bell</Request>");
        return xmlMessage.toString();
    }
}
