/*
 * Reads a presence reply into an XMLPresence. After the body is XORed back and parsed, a root
 * named Result yields the mode text, an on/off action flag and one XMLPresenceItem for each name
 * in STATUS_NAMES. Each item gets call forward, call reject, bell and lock settings read from
 * child attributes. Every parse call replaces presence with a new object, so getPresence returns
 * only the latest reply's data, and null before the first call.
 */
package com.obderia.netservice.dto.data;

import android.text.TextUtils;

import com.obderia.netservice.define.DataMessageType;
import com.obderia.netservice.dto.control.ControlMessage;
import com.obderia.netservice.dto.xml.XMLPresence;
import com.obderia.netservice.dto.xml.XMLPresenceItem;

import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.HttpEntity;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

public class DataPresenceQueryResult extends DataMessageResult {
    /**
     * This order fixes the order of items in the presence list. Each name must appear as an
     * element in the reply; a missing one makes item(0) null, throws, and fails the parse.
     */
    private static final String STATUS_NAMES[] = {
        "ONLINE","MEETING","EATING","WORKING","OFFLINE","DND"
    };
    private XMLPresence presence;

    public DataPresenceQueryResult() {
        super(DataMessageType.PresenceQuery);
    }

    public XMLPresence getPresence() {
        return presence;
    }

    public boolean parse(HttpEntity httpEntity) {
        return parse(httpEntity, "EUC-KR");
    }
    
    public boolean parse(HttpEntity httpEntity, String charSet) {
        boolean parseSuccess = false;
        // Created before the try, so even a failed parse leaves a non-null presence, holding the
        // items added before the failure.
        presence = new XMLPresence(); 
        ArrayList presenceItemList = presence.getPresenceItemList();
        Element element;
        try {
            DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder docBuilder = ControlMessage.newDocumentBuilder(docBuilderFactory);
            InputSource inputSource = new InputSource(GetXORContent(httpEntity));
            Document doc = docBuilder.parse(inputSource);
            doc.getDocumentElement().normalize();
            String docName = doc.getDocumentElement().getNodeName();
            
            if (TextUtils.equals(docName, "Result")) {
            	
                // A missing mode or action element makes item(0) null, and the
                // NullPointerException is caught below as a failed parse.
                element = (Element)doc.getElementsByTagName("mode").item(0);
                String modeName = element.getTextContent();
                presence.setModeName(modeName);
                
                element = (Element)doc.getElementsByTagName("action").item(0);                
                String actionName = element.getTextContent();
                // Only the text on, in any letter case, enables presence; empty or any other text
                // disables it.
                boolean enabled = !TextUtils.isEmpty(actionName) && actionName.equalsIgnoreCase("on");
                presence.setEnable(enabled);
                
                for (int i = 0; i < STATUS_NAMES.length; i++) {
                    XMLPresenceItem xmlPresenceItem = new XMLPresenceItem();
                    xmlPresenceItem.setPresenceName(STATUS_NAMES[i]);
                    
                    // 수신전환
                    element = (Element)doc.getElementsByTagName(STATUS_NAMES[i]).item(0);                   
                    // Only the first callforward, callreject, bell and lock under each status
                    // element are used; attribute values pass through as strings, and an absent
                    // attribute gives an empty string.
                    Element callForward = (Element)element.getElementsByTagName("callforward").item(0);
                    String enable = callForward.getAttribute("set");
                    String num = callForward.getAttribute("num");
                    xmlPresenceItem.setCallForwardEnable(enable);
                    xmlPresenceItem.setCallForwardNumber(num);
                    
                    // 수신거부
                    callForward = (Element)element.getElementsByTagName("callreject").item(0);
                    enable = callForward.getAttribute("set");
                    xmlPresenceItem.setCallRejectEnable(enable);
                    
                    // 벨설정
                    Element bell = (Element)element.getElementsByTagName("bell").item(0);                    
                    enable = bell.getAttribute("set");
                    String levelStr = bell.getAttribute("num");
                    int level;
                    // Bell level falls back to 0 for an empty or non-digit num, so a value such as
                    // -1 also becomes 0.
                    if (TextUtils.isEmpty(levelStr) || !TextUtils.isDigitsOnly(levelStr))
                        level = 0;
                    else
                        level = Integer.parseInt(levelStr);
                    xmlPresenceItem.setBellEnable(enable);
                    xmlPresenceItem.setBellLevel(level);
                    
                    // 잠금설정
                    Element lock = (Element)element.getElementsByTagName("lock").item(0);
                    enable = lock.getAttribute("set");
                    xmlPresenceItem.setLockEnable(enable);
                    presenceItemList.add(xmlPresenceItem);
                }
            }
            // a document of another root carries no presence
            parseSuccess = TextUtils.equals(docName, "Result");
        } catch (Exception e) {
            e.printStackTrace();
            parseSuccess = false;
        }
        return parseSuccess;
    }
}
