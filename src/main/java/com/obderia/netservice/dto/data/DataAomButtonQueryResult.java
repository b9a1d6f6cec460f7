/*
 * Turns the XML reply to a single-button query into one Button object. The response body is read
 * through GetXORContent, decoded with the requested charset and parsed into a DOM. Only when the
 * root element is Result are its fields copied into the button that getButton returns. Any
 * exception while reading or parsing is caught and becomes a false return instead of being thrown.
 */
package com.obderia.netservice.dto.data;

import android.text.TextUtils;
import android.util.Log;

import com.obderia.netservice.define.DataMessageType;
import com.obderia.netservice.dto.control.ControlMessage;
import com.obderia.netservice.dto.xml.Button;

import java.io.InputStreamReader;
import java.nio.charset.Charset;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.HttpEntity;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class DataAomButtonQueryResult extends DataMessageResult{

	/**
	 * Replaced with a fresh instance at the start of every parse, so after a failed parse it may
	 * hold only the fields read before the exception.
	 */
	private Button button;
	
	public DataAomButtonQueryResult(){
		super(DataMessageType.AomButtonQuery);
	}
	
	
	public Button getButton() {
		return button;
	}

	@Override
	public boolean parse(HttpEntity responseEntity) {
		// EUC-KR is used when the caller gives no charset.
		return parse(responseEntity, "EUC-KR");
	}

	@Override
	public boolean parse(HttpEntity responseEntity, String charset) {
		boolean isSuccess = true;
		button = new Button();
	    try
	    {
	    	InputStreamReader input = null;
	    	// Only the exact text "ISO 8859-1", with a space, is mapped to the Java charset
	    	// ISO-8859-1. Any other value goes to InputStreamReader unchanged, where an unknown
	    	// name throws and the catch turns it into false.
	    	if(charset.equals("ISO 8859-1")){
	    		Log.d("syoh_test", "syoh_test InputStreamReader _iso_8859처리 ");
	    		input = new InputStreamReader(GetXORContent(responseEntity), Charset.forName("ISO-8859-1"));
	    	}else{
	    		Log.d("syoh_test", "syoh_test InputStreamReader _기존  charset 처리 "+charset);
	    		input = new InputStreamReader(GetXORContent(responseEntity), charset);
	    	}
	        InputSource is = new InputSource(input);
	        DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
	        DocumentBuilder documentBuilder = ControlMessage.newDocumentBuilder(documentBuilderFactory);
	        Document doc = documentBuilder.parse(is);
	        doc.getDocumentElement().normalize();
	        String resultType = doc.getDocumentElement().getNodeName();

	        // <Result>만 있으면 그때 투입.
	        if (TextUtils.equals(resultType, "Result")) {
	            NodeList nodeList = null;


	            String index, devIndex;
	            // A root other than Result skips all of this, leaving an empty Button and a true
	            // result.
	            nodeList = doc.getElementsByTagName("Button");
	            for (int i = 0; i < nodeList.getLength(); i++) {
	                // Every Button element in the document is visited, but all of them write to
	                // the same object, so when several are present the last one's values are what
	                // remain.
	                Element buttonElement = (Element) nodeList.item(i);
	                devIndex = buttonElement.getAttribute("devIndex");
	                index = buttonElement.getAttribute("index");
	                button.setIndex(index);
	                button.setDevIndex(devIndex);

	                // getElementsByTagName on an element searches all its descendants, not only
	                // direct children. Each match overwrites the previous one, so the last in
	                // document order wins, and the same holds for Code, Name, Value and StateInfo
	                // below.
	                NodeList justNodeList = buttonElement.getElementsByTagName("Line");
	                for(int j=0; j<justNodeList.getLength(); j++) {
	                    Element justElement = (Element)justNodeList.item(j);
	                    String line = justElement.getTextContent();
	                    button.setLine(line); 
	                }

	                justNodeList = buttonElement.getElementsByTagName("Code");
                    for(int j=0; j<justNodeList.getLength(); j++) {
                        Element justElement = (Element)justNodeList.item(j);
                        String type = justElement.getTextContent();
                        // The Code element's text is stored as the button's type.
                        button.setType(type);
                    }
	
                    justNodeList = buttonElement.getElementsByTagName("Name");
                    for(int j=0; j<justNodeList.getLength(); j++) {
                        Element justElement = (Element)justNodeList.item(j);
                        String name = justElement.getTextContent();
                        button.setName(name);
                    }

                    justNodeList = buttonElement.getElementsByTagName("Value");
                    for(int j=0; j<justNodeList.getLength(); j++) {
                        Element justElement = (Element)justNodeList.item(j);
                        String value = justElement.getTextContent();
                        button.setValue(value);
                    }

                    justNodeList = buttonElement.getElementsByTagName("StateInfo");
                    for(int j=0; j<justNodeList.getLength(); j++) {
                        Element justElement = (Element)justNodeList.item(j);
                        // The DOM returns an empty string for an absent attribute, so state and
                        // color are then set to "".
                        String state = justElement.getAttribute("state");
                        String color = justElement.getAttribute("color");
                        button.setStateInfo(state);
                        button.setColor(color);
                    }

	            }
	        } 
	    }
	    catch(Exception e) {
	        isSuccess = false;
	        e.printStackTrace();
	    }
		return isSuccess;
	}

}
