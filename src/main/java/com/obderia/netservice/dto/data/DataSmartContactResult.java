/*
 * Parses the short reply to the contacts sync request, keeping only the Result and Session texts
 * from the XORed-back body; the session reads back as an empty string when it is null.
 */
package com.obderia.netservice.dto.data;

import com.obderia.netservice.define.DataMessageType;
import com.obderia.netservice.dto.control.ControlMessage;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.HttpEntity;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

public class DataSmartContactResult extends DataMessageResult {
    public static final String RESPONSE_CORRECT = "S0000";
    public static final String RESPONSE_INCORRECT = "S0001";
    private static final String RESULT_TAG = "Result";
    private static final String SESSION_TAG = "Session";
    private String result;
    private String session;

    public DataSmartContactResult() {
        super(DataMessageType.Contacts);
    }

    public String getResult() {
        return result;
    }

    public String getSession() {
        String sessionResult;
        if (session == null)
            sessionResult = "";
        else
            sessionResult = session;
        return sessionResult;
    }

    @Override
    public boolean parse(HttpEntity httpEntity) {
        return parse(httpEntity, "EUC-KR");
    }

    @Override
    public boolean parse(HttpEntity httpEntity, String charSet) {
        boolean parseSuccess = false;
        try {
        	
            // A zero-length body leaves parseSuccess false and the fields untouched; an unknown
            // length (-1) is still read through GetXORContent.
            if (httpEntity.getContentLength() != 0L){
            	
            	DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
                DocumentBuilder docBuilder = ControlMessage.newDocumentBuilder(docBuilderFactory);        
                InputSource inputSource = new InputSource(GetXORContent(httpEntity));              
                Document doc = docBuilder.parse (inputSource);
            	
                doc.getDocumentElement().normalize();
                result = GetString(doc.getDocumentElement(), RESULT_TAG);                
                session = GetString(doc.getDocumentElement(), SESSION_TAG);
                // Success only means the body parsed as XML. The Result code is not checked, so a
                // reply with any code returns true, and the code has to be compared through
                // getResult.
                parseSuccess = true;
            }
        } catch (Exception e) {
            // Errors are only logged; parseSuccess stays false, and result and session keep their
            // earlier values unless they were already overwritten.
            e.printStackTrace();
        }
        return parseSuccess;
    }
}
