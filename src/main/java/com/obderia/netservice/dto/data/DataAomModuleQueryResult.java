/*
 * Parses the module query reply into one AOMResult holding the document charset, the AOM devices,
 * the line items, the button-menu service types and, for each module, its buttons. The body is
 * read through GetXORContent, decoded with the given charset and parsed into a DOM. Each section
 * is then found by tag name anywhere in the document, not by its position under the root. Any
 * exception, including a missing element or an unparsable number, is caught and turns the return
 * value into false, leaving aomResult with whatever was filled in before the failure.
 */
package com.obderia.netservice.dto.data;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.obderia.netservice.define.DataMessageType;
import com.obderia.netservice.dto.control.ControlMessage;
import com.obderia.netservice.dto.xml.AOM;
import com.obderia.netservice.dto.xml.AOMResult;
import com.obderia.netservice.dto.xml.Button;
import com.obderia.netservice.dto.xml.Module;
import com.obderia.netservice.dto.xml.Type;
import com.obderia.wecontacts.DeskPhoneManager;
import com.obderia.wecontacts.R;

import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.HttpEntity;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class DataAomModuleQueryResult extends DataMessageResult {

	private AOMResult aomResult;
	
	public DataAomModuleQueryResult() {
		super(DataMessageType.AomModuleQuery);
	}
	
	public AOMResult getAOMResult() {
		return aomResult;
	}

	@Override
	public boolean parse(HttpEntity responseEntity) {
		return parse(responseEntity, "EUC-KR");
	}

	@Override
	public boolean parse(HttpEntity responseEntity, String charset) {
		boolean isSuccess = true;
		// A new AOMResult is made on every call, so lists from an earlier parse are never mixed
		// in.
		aomResult = new AOMResult();
	    try
	    {
	    	
	    	InputStreamReader input = null;
	    	// Uses the same charset mapping as the single-button reply: only "ISO 8859-1" with a
	    	// space becomes ISO-8859-1, and other names go to InputStreamReader unchanged.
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

	        if (TextUtils.equals(resultType, "Result")) {
	        }
	        
	        // The first charset element is required. If none exists, item(0) is null,
	        // getTextContent throws NullPointerException and the parse returns false.
	        NodeList nodeList = doc.getElementsByTagName("charset");
	        Element result = (Element) nodeList.item(0);
	        String charsets = result.getTextContent();
	        aomResult.setCharset(charsets);
	         
	        nodeList = doc.getElementsByTagName("InfoAOM");
	        for(int i=0; i<nodeList.getLength(); i++) {
	            Element infoAOMElement = (Element) nodeList.item(i);
	            
	           NodeList justNodeList = infoAOMElement.getElementsByTagName("AOM");
	            for(int j=0; j<justNodeList.getLength(); j++) {
	                Element justElement = (Element)justNodeList.item(j);
	                String justIndex = justElement.getAttribute("index");
	                String count = justElement.getAttribute("count");
	                String name = justElement.getAttribute("name");
	                String type = justElement.getAttribute("type");
	                
	                // Names are replaced with localized strings from the app resources. "ProgKey"
	                // is checked first, then any entry whose type is "mobile"; all other names are
	                // kept as sent.
	                if(name.equals("ProgKey")){
	                	Context ctx = DeskPhoneManager.getAppContext();
	                	name = ctx.getResources().getString(R.string.prog_aom);
	                }else if(type!=null&&type.equals("mobile")){
	                	Context ctx = DeskPhoneManager.getAppContext();
	                	name = ctx.getResources().getString(R.string.mobile_aom);
	                }
	                
	                AOM aom = new AOM();
	                aom.setIndex(justIndex);
	                aom.setCount(count);
	                aom.setName(name);
	                aom.setType(type);
	                aomResult.getAomList().add(aom);
	            }
	        }
	       
	        // Collects the Item text of every Line element in the document, in document order,
	        // into one flat list.
	        nodeList = doc.getElementsByTagName("Line");
	        for(int i=0; i<nodeList.getLength(); i++) {
	            Element infoAOMElement = (Element) nodeList.item(i);
	            
	            NodeList justNodeList = infoAOMElement.getElementsByTagName("Item");
	            for(int j=0; j<justNodeList.getLength(); j++) {
	                Element justElement = (Element)justNodeList.item(j);
	                String line = justElement.getTextContent();
	                aomResult.getLineList().add(line);
	            }
	        }
	        
	        nodeList = doc.getElementsByTagName("button_menu");
	        for(int index = 0; index<nodeList.getLength(); index++){
	        	Element buttonMenuElement = (Element) nodeList.item(index);
	        	
	        	String bm_charset = buttonMenuElement.getAttribute("charset");
	        	// With several button_menu elements only the last one's charset attribute is kept,
	        	// while the svc_info entries of all of them are appended.
	        	aomResult.setTypeCharset(bm_charset);
	        	
	        	 NodeList justNodeList = buttonMenuElement.getElementsByTagName("svc_info");
		            for(int j=0; j<justNodeList.getLength(); j++) {
		                Element justElement = (Element)justNodeList.item(j);
		                String code = justElement.getAttribute("code");
		                String display = justElement.getAttribute("display");
		                String need_val = justElement.getAttribute("need_val");
		                String type_str = justElement.getAttribute("type");
		                String len_str = justElement.getAttribute("len");
		                
		                Type type = new Type();
	                	type.setCode(code);
	                	type.setDisplayName(display);
	                	type.setNeedValue(need_val);
	                	// Numeric attributes are parsed only when non-empty. A non-numeric value
	                	// throws NumberFormatException and fails the whole parse.
	                	if(type_str.length()>0) type.setValueType(Integer.parseInt(type_str));
	                	if(len_str.length()>0)    type.setValueLen(Integer.parseInt(len_str));
	                	aomResult.getTypeList().add(type);
		                
		            }
	        }
	        
	        nodeList = doc.getElementsByTagName("Module");
	        String index;
	        for(int i=0; i<nodeList.getLength(); i++) {
	            Element moduleElement = (Element) nodeList.item(i);
	            index = moduleElement.getAttribute("index");
	            
	            Module module = new Module();
	            module.setIndex(index);
	            aomResult.getModuleList().add(module);
	            
	            NodeList justNodeList = moduleElement.getElementsByTagName("Button");
	            // Buttons are added to the list owned by the module already stored in aomResult,
	            // so they appear there without a second add.
	            ArrayList<Button> buttonList = module.getButtonList();
	            for(int j=0; j<justNodeList.getLength(); j++) {
	                Element justElement = (Element)justNodeList.item(j);
	                String devIndex = justElement.getAttribute("devIndex");
	                String index2 = justElement.getAttribute("index");
	                // Slots 0 to 3 hold the first Line, Code, Name and Value text in KEYS order,
	                // and slot 4 holds the StateInfo state; a slot with no matching element stays
	                // null.
	                String line[] = new String[5];
	                final String[] KEYS = {"Line", "Code", "Name", "Value"};
	                // For a button with only <Name>A</Name> and <StateInfo state="1"/>, line ends
	                // up as {null, null, "A", null, "1"}.
	                for(int k=0; k<KEYS.length; k++) {
	                    NodeList justNodes = justElement.getElementsByTagName(KEYS[k]);
	                    if(justNodes.getLength() > 0) {
	                        line[k]= justNodes.item(0).getTextContent();
	                    }
	                }
	                
	                NodeList stateInfoNodes = justElement.getElementsByTagName("StateInfo");
	                // color stays null when there is no StateInfo element, unlike the empty string
	                // that a StateInfo without a color attribute gives.
	                String color = null;
	                if(stateInfoNodes.getLength() > 0) {
	                    line[4] = ((Element)stateInfoNodes.item(0)).getAttribute("state");
	                    color = ((Element)stateInfoNodes.item(0)).getAttribute("color");
	                }
	                
	                Button button = new Button();
	                button.setIndex(index2);
	                button.setDevIndex(devIndex);
	                button.setLine(line[0]);
	                button.setType(line[1]);
	                button.setName(line[2]);
	                button.setValue(line[3]);
	                button.setStateInfo(line[4]);
	                button.setColor(color);
	                buttonList.add(button);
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
