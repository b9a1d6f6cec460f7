/*
 * Parses a call-history sync reply. The root's Result, Session and FreeId values are read first
 * through the base-class helpers GetString, GetInt and GetLong. Every Add, Status and Delete
 * element anywhere in the document then becomes a CallLogItem, SyncStatus or DeleteItem, stored in
 * content under its CmdID. A reply carrying Final is rejected before any command is read when its
 * result code is not RESPONSE_CORRECT.
 */
package com.obderia.netservice.dto.data;

import com.obderia.netservice.define.DataMessageType;
import com.obderia.netservice.dto.control.ControlMessage;
import com.obderia.netservice.dto.xml.CallLogItem;
import com.obderia.netservice.dto.xml.DeleteItem;
import com.obderia.netservice.dto.xml.SyncStatus;

import java.util.TreeMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.HttpEntity;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class DataCallHistoryResult extends DataMessageResult{
    public static final String RESPONSE_CORRECT = "S0000";
    public static final String RESPONSE_INCORRECT = "S0001";
    
	private static final String RESULT_TAG = "Result";
	private static final String SESSION_TAG = "Session";
	private static final String FREE_ID_TAG = "FreeId";
	private static final String FINAL_TAG = "Final";
	
	private static final String CMD_ID_TAG = "CmdID";
	private static final String LOC_URI_TAG = "LocURI";
	private static final String DATA_TAG = "Data";
	private static final String CMD_REF_TAG = "CmdRef";
	private static final String CMD_TAG = "Cmd";
	private static final String CALL_LOG_TAG = "callLog";
	private static final String ADD_TAG = "Add";
	private static final String DELETE_TAG = "Delete";
	private static final String STATUS_TAG = "Status";
	
	private static final String TYPE_ATTR = "type";
	private static final String KIND_ATTR = "kind";
	private static final String NUMBER_ATTR = "number";
	private static final String TRUNK_ID_ATTR = "trunkid";
	private static final String DATE_ATTR = "date";
	private static final String DURATION_ATTR = "duration";
	
	
	private String result;
	private String session;
	private int freeId;
	/**
	 * Keyed by CmdID and sorted ascending, so callers iterate commands in id order whatever their
	 * order in the reply. It is not cleared between parses.
	 */
	private TreeMap content = new TreeMap();
	
	public DataCallHistoryResult() {
	    super(DataMessageType.CallHistory);
	}
	
	public TreeMap getContent() {
        return content;
    }

    public int getFreeId() {
        return freeId;
    }

    public String getResult() {
        return result;
    }

    public String getSession() {
        // Returns "" rather than null when no session has been parsed.
        return session != null ? session : "";
    }

    @Override
	public boolean parse(HttpEntity responseEntity) {
		return parse(responseEntity, "EUC-KR");
	}

	@Override
    public boolean parse(HttpEntity responseEntity, String charset) {
	    boolean isSuccess = true;
        try {
            // Only a length of exactly 0 returns early; -1 for an unknown length proceeds.
            if (responseEntity.getContentLength() == 0) {
                return false;
            }
            DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder documentBuilder = ControlMessage.newDocumentBuilder(documentBuilderFactory);
            // The byte stream goes straight to the parser, so the charset argument is ignored.
            Document doc = documentBuilder.parse(GetXORContent(responseEntity));

            doc.getDocumentElement().normalize();
            result = GetString(doc.getDocumentElement(), RESULT_TAG);
            session = GetString(doc.getDocumentElement(), SESSION_TAG);
            freeId = GetInt(doc.getDocumentElement(), FREE_ID_TAG);
            // A Final element anywhere in the document sets the flag, not only one directly under
            // the root.
            int finalFlag = doc.getElementsByTagName(FINAL_TAG).getLength()>0 ? 1 : 0;
            // A result other than the correct code without Final is not rejected here: its
            // commands are still parsed and the call can return true.
            if(!result.equals(RESPONSE_CORRECT) && finalFlag > 0) {
                isSuccess = false;
                return isSuccess;
            }
            
            
            int cmdId;
            NodeList nodeList = null;
            // Add, Status and Delete are processed in that order, so if two of them share a CmdID,
            // the later kind replaces the earlier entry in the TreeMap.
            nodeList = doc.getElementsByTagName(ADD_TAG);
            for(int i=0; i<nodeList.getLength(); i++) {
                Element resultElement = (Element) nodeList.item(i);
                cmdId = GetInt(resultElement, CMD_ID_TAG);
                long locUri = GetLong(resultElement, LOC_URI_TAG);
                
                // Only the first callLog inside each Add is read.
                Element callLogElement = (Element)resultElement.getElementsByTagName(CALL_LOG_TAG).item(0);
                String type = GetString(callLogElement, TYPE_ATTR);
                String kind = GetString(callLogElement, KIND_ATTR);
                String number = GetString(callLogElement, NUMBER_ATTR); 
                String trunkId = GetString(callLogElement, TRUNK_ID_ATTR); 
                String date = GetString(callLogElement, DATE_ATTR); 
                int duration = GetInt(callLogElement, DURATION_ATTR); 
                
                CallLogItem callLog = new CallLogItem(locUri, type, kind, number, trunkId, date, duration);
                // CmdID is boxed to an Integer key, and a CmdID repeated among Add elements keeps
                // only the last entry.
                content.put(cmdId, callLog);
            }
            
            
            
            nodeList = doc.getElementsByTagName(STATUS_TAG);
            for(int i=0; i<nodeList.getLength(); i++) {
                Element resultElement = (Element) nodeList.item(i);
                cmdId = GetInt(resultElement, CMD_ID_TAG);
                int cmdRef = GetInt(resultElement, CMD_REF_TAG);
                String cmd = GetString(resultElement, CMD_TAG);
                long locUri = GetLong(resultElement, LOC_URI_TAG);
                int data = GetInt(resultElement, DATA_TAG);
                
                // The third argument is always 0 here, as is the second argument of DeleteItem
                // below.
                SyncStatus syncStatus = new SyncStatus(cmdRef, cmd, 0, locUri, data);
                content.put(cmdId, syncStatus);
            }
            
            nodeList = doc.getElementsByTagName(DELETE_TAG);
            for(int i=0; i<nodeList.getLength(); i++) {
                Element resultElement = (Element) nodeList.item(i);
                cmdId = GetInt(resultElement, CMD_ID_TAG);
                long locUri = GetLong(resultElement, LOC_URI_TAG);
                
                DeleteItem deleteItem = new DeleteItem(locUri, 0);
                content.put(cmdId, deleteItem);
            }

            // a response carrying <Final/> is parsed but not reported as success
            isSuccess = finalFlag == 0;
        }
        catch (Exception exception) {
            isSuccess = false;
            exception.printStackTrace();
        }
        return isSuccess;
    }
}
