/*
 * Builds one message of a contacts sync exchange in the same Sync envelope as the call-history
 * request; it differs in path and Type and carries two free ids. The caller sets the session, the
 * contact and group free ids, an optional content fragment and the start and final flags.
 * makeXMLMessage then writes Source, Type, Session, MaxMsgSize, both FreeId elements, the content,
 * then Alert and Final.
 */
package com.obderia.netservice.dto.data;

import com.obderia.netservice.define.DataMessageType;
import com.obderia.netservice.define.DeviceType;

public class DataContact extends DataMessage {
    private static final String path = "/Contacts";
    private static final String source = "DeskPhone";
    private static final String type = "Contacts";
    private static final int maxMsgSize = 200 * 1024;
    private static final String alertTag = "<Alert/>";
    private static final String finalTag = "<Final/>";
    private boolean start;
    private boolean finalFlag;
    private String session = "";
    private String content = "";
    /**
     * Both counters start at 0 and are sent even when never set, as <FreeId
     * type="contact">0</FreeId> and <FreeId type="group">0</FreeId>.
     */
    private int contactFreeId = 0;
    private int groupFreeId = 0;
    
    public DataContact(DeviceType deviceType) {        
        super(DataMessageType.Contacts, path, deviceType);
    }
    
    @Override
    protected String makeXMLMessage() {
        StringBuilder xmlMessage = new StringBuilder(1000);
        xmlMessage.append("<Sync>");
        xmlMessage.append("<Source>");
        xmlMessage.append(source);
        xmlMessage.append("</Source>");
        xmlMessage.append("<Type>");
        xmlMessage.append(type);
        xmlMessage.append("</Type>");
        xmlMessage.append("<Session>");
        if(session != null && session.length() > 0) {
            xmlMessage.append(session);
        }
        xmlMessage.append("</Session>");
        xmlMessage.append("<MaxMsgSize>");
        xmlMessage.append(maxMsgSize);
        xmlMessage.append("</MaxMsgSize>");
        
        // The contact id is always written before the group id; the two elements share a name and
        // differ only in their type attribute.
        xmlMessage.append("<FreeId type=\"contact\">");
        xmlMessage.append(contactFreeId);
        xmlMessage.append("</FreeId>");
        
        xmlMessage.append("<FreeId type=\"group\">");
        xmlMessage.append(groupFreeId);
        xmlMessage.append("</FreeId>");
        
        // The fragment is copied without escaping and must be non-null, since length() is called
        // on it.
        if(content.length() > 0) {
            xmlMessage.append(content);
        }
        if(start) {
            xmlMessage.append(alertTag);
        }
        if(finalFlag) {
            xmlMessage.append(finalTag);
        }
        xmlMessage.append("</Sync>");
        return xmlMessage.toString();
    }

    public void setContactFree_Id(int free_id) {
        contactFreeId = free_id;
    }
    
    public void setContent(String content) {
        this.content = content;
    }

    public void setFinal(boolean finalFlag) {
        this.finalFlag = finalFlag;
    }
    
    public void setGroupFree_Id(int free_id) {
        groupFreeId = free_id;
    }

    public void setSession(String session) {
        this.session = session;
    }
    
    public void setStart(boolean start) {
        this.start = start;
    }
}
