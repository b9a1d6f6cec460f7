/*
 * Builds the request for one button on a programmable key module: the two indexes set by the
 * caller become attributes of a single Button element inside Request, and the base class receives
 * the fixed path and message type.
 */
package com.obderia.netservice.dto.data;

import com.obderia.netservice.define.DataMessageType;
import com.obderia.netservice.define.DeviceType;

public class DataAomButtonQuery extends DataMessage{
    private static final String buttonPath = "/ProgAOM/Button"; 
    /**
     * Both indexes stay 0 until set, and makeXMLMessage reads them each time it runs, so the
     * setters must be called before the message is built.
     */
    private int deviceIndex, index;
    public DataAomButtonQuery(DeviceType deviceType) {
        super(DataMessageType.AomButtonQuery, buttonPath, deviceType);
    }
    
    public int getDeviceIndex() {
        return deviceIndex;
    }

    public int getIndex() {
        return index;
    }

    @Override
    protected String makeXMLMessage() {
        // For deviceIndex 1 and index 5 the result is <Request><Button devIndex="1" index="5"
        // /></Request>.
        StringBuilder xmlMessage = new StringBuilder(1000);
        xmlMessage.append("<Request>");
        xmlMessage.append("<Button devIndex=\"");
        xmlMessage.append(deviceIndex);
        xmlMessage.append("\" index=\"");
        xmlMessage.append(index);
        xmlMessage.append("\" />");
        xmlMessage.append("</Request>");
        return xmlMessage.toString();
    }

    public void setDeviceIndex(int deviceIndex) {
        this.deviceIndex = deviceIndex;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
