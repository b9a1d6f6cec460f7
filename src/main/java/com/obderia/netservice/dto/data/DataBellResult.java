/*
 * Reads a bell reply and, only when the root element is Result, collects the text of every bell
 * element into a list. The stream from GetXORContent goes straight to the DOM parser, so the
 * charset argument is not used and the document's own encoding declaration governs decoding.
 */
package com.obderia.netservice.dto.data;

import android.text.TextUtils;

import com.obderia.netservice.define.DataMessageType;
import com.obderia.netservice.dto.control.ControlMessage;

import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.HttpEntity;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class DataBellResult extends DataMessageResult{

	/**
	 * Never cleared, so calling parse twice on the same object appends the second reply's entries
	 * after the first.
	 */
	private ArrayList bellList = new ArrayList();
	
	public DataBellResult() {
		super(DataMessageType.Bell);
	}
	
	public ArrayList getBellList() {
		return bellList;
	}
	
	@Override
	public boolean parse(HttpEntity responseEntity) {
		return parse(responseEntity, "EUC-KR");
	}

	@Override
	public boolean parse(HttpEntity responseEntity, String charset) {
		boolean isSuccess = true;
		try
		{
			// Only a length of exactly 0 stops here; an unknown length of -1 still goes on to
			// parsing.
			if ( responseEntity.getContentLength() == 0 )
			{
				return false;
			}
			
		    DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
		    DocumentBuilder documentBuilder = ControlMessage.newDocumentBuilder(documentBuilderFactory);
	    
		    Document doc = documentBuilder.parse(GetXORContent(responseEntity));
	        doc.getDocumentElement().normalize();
	        String resultType = doc.getDocumentElement().getNodeName();

	        // <Result>만 있으면 그때 투입.
	        if (TextUtils.equals(resultType, "Result")) {
	        	NodeList nodeList = doc.getElementsByTagName("bell");
		        for ( int nIndex = 0 ; nIndex < nodeList.getLength(); nIndex++ )
			    {
			    	Element result = (Element) nodeList.item(nIndex);	    	
			    	String strValue = result.getTextContent();
			    	bellList.add(strValue);
			    }
	        }
		}
		catch (Exception exception) 
		{
			isSuccess = false;
		    exception.printStackTrace();
		}
		 
		return isSuccess;
	}
}
