/*
 * Builds the module query request. It always asks for AOM info, lines and the button menu, and
 * adds one Module element for each device flag that is set. The flags live in a boolean array
 * indexed by AomDevices ordinal and are changed with addDevice, removeDevice, initializeDevice and
 * setAllDevice before makeXMLMessage is called.
 */
package com.obderia.netservice.dto.data;

import com.obderia.netservice.define.DataMessageType;
import com.obderia.netservice.define.DeviceType;

public class DataAomModuleQuery extends DataMessage {
    private static final String modulePath = "/ProgAOM/Module";
    /**
     * Sized from the enum so each constant has one slot; all slots start false.
     */
    private boolean[] devices = new boolean[AomDevices.values().length];
    
    public enum AomDevices {
        /**
         * Ordinals are sent as module indexes, so reordering or inserting constants changes what
         * is requested.
         */
        PROGRAM_KEY, AOM1, AOM2, AOM3, AOM4, MOBILE;
    }
    
    public DataAomModuleQuery(DeviceType deviceType) {
        super(DataMessageType.AomModuleQuery, modulePath, deviceType);
    }
    
    public void addDevice(AomDevices aomDevices) {
        this.devices[aomDevices.ordinal()] = true;
    }
    
    public void initializeDevice() {
        for(int i=0; i<devices.length; i++) {
            devices[i] = false;
        }
    }
    
    @Override
    protected String makeXMLMessage() {
        StringBuilder xmlMessage = new StringBuilder(1000);
        xmlMessage.append("<Request>");
        xmlMessage.append("<InfoAOM />");
        xmlMessage.append("<Line />");
        xmlMessage.append("<button_menu/>");
        // With AOM1 and MOBILE added, the loop emits index="1" and index="5", each with view="0".
        for(int i=0; i<devices.length; i++) {
            if(devices[i]) {
                xmlMessage.append("<Module index=\"");
                xmlMessage.append(i);
                xmlMessage.append("\" view=\"0\" />");
            }
        }
        xmlMessage.append("</Request>");
        return xmlMessage.toString();
    }
    
    public void removeDevice(AomDevices aomDevices) {
        this.devices[aomDevices.ordinal()] = false;
    }
    
    public void setAllDevice() {
        for(int i=0; i<devices.length; i++) {
            devices[i] = true;
        }
    }
}
