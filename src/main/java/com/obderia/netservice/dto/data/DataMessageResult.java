/*
 * Base for parsed replies on the data channel. It keeps the message type and a success flag that
 * only setSuccess changes. Subclasses get DOM helpers that read the first matching element with
 * empty-string or zero defaults, and GetXORContent, which reads the whole entity body and XORs it
 * back before parsing. All helpers use getElementsByTagName, so they match at any depth, not only
 * direct children.
 */
package com.obderia.netservice.dto.data;

import android.text.TextUtils;
import android.util.Log;

import com.obderia.common.XORCrypto;
import com.obderia.netservice.define.DataMessageType;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.util.EntityUtils;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public abstract class DataMessageResult {
    private DataMessageType messageType;
    private boolean success;

    public DataMessageResult(DataMessageType type) {
        messageType = type;
        success = false;
    }

    /**
     * A missing element gives an empty string; a present element without the attribute also gives
     * an empty string, as getAttribute defines.
     */
    protected String GetAttribute(Element parentElement, String elementName, String attributeName) {
        String value;
        if (parentElement.getElementsByTagName(elementName).getLength() > 0)
            value = ((Element) parentElement.getElementsByTagName(elementName).item(0)).getAttribute(attributeName);
        else
            value = "";
        return value;
    }

    protected int GetInt(Element parentElement, String elementName) {
        int value = 0;
        if (parentElement.getElementsByTagName(elementName).getLength() > 0) {
            String valueStr = parentElement.getElementsByTagName(elementName).item(0).getTextContent();
            // Empty or non-digit text, including a leading minus sign, gives 0; a digit string
            // beyond int range makes Integer.valueOf throw.
            if (!TextUtils.isEmpty(valueStr) && TextUtils.isDigitsOnly(valueStr))
                value = Integer.valueOf(valueStr).intValue();
        }
        return value;
    }

    protected long GetLong(Element parentElement, String elementName) {
        // A missing element gives 0, but unlike GetInt the text is not checked, so empty or
        // non-numeric text throws NumberFormatException to the caller.
        return 
        		(parentElement.getElementsByTagName(elementName).getLength() > 0 ? 
        				Long.valueOf(parentElement.getElementsByTagName(elementName).item(0).getTextContent()).longValue() : 
        					0L);
    }

    protected String GetString(Element parentElement, String elementName) {
        String result;
        // A missing element gives an empty string, never null, so results can be compared with
        // equals without a null check.
        if (parentElement.getElementsByTagName(elementName).getLength() > 0)
            result = parentElement.getElementsByTagName(elementName).item(0).getTextContent();
        else
            result = "";
        return result;
    }

    /**
     * Each match becomes one entry in document order. With a non-empty attributeName the entry is
     * text/attribute, or only the attribute when the text is empty; <phone kind="1">55</phone>
     * gives 55/1, and text 55 without the attribute gives 55/. Null or empty attributeName keeps
     * the text only.
     */
    protected ArrayList GetStrings(Element parentElement, String elementName, String attributeName) {
        ArrayList valueList = new ArrayList();
        
        NodeList nodes = parentElement.getElementsByTagName(elementName);
        for (int x = 0; x < nodes.getLength(); x++) {
            Element tmpElement = (Element) nodes.item(x);
            String value = tmpElement.getTextContent();
            if (attributeName != null && attributeName.length() > 0) {
                if (value != null && value.length() > 0)
                    value += "/";
                value += tmpElement.getAttribute(attributeName);
            }
            valueList.add(value);
        }
        
        return valueList;
    }

    protected InputStream GetXORContent(HttpEntity httpEntity) {
        // getContentLength is negative when the length is unknown, so the body is then read to its
        // end by EntityUtils instead of into a sized buffer.
        if (httpEntity.getContentLength() < 0) {
            // sent chunked, with no length: read to its end
            try {
                return new ByteArrayInputStream(XORCrypto.XOR(EntityUtils.toByteArray(httpEntity)));
            } catch (IOException e) {
                throw DataMessageResult.<RuntimeException>rethrowUnchecked(e);
            }
        }
    	int currCopyIndex = 0;
        byte[] buf1 = new byte[1024];
        // The declared length sizes the destination exactly, and reading stops once it is full, so
        // nothing past the declared length is read.
        byte[] buf2 = new byte[(int)httpEntity.getContentLength()];
        InputStream is;
		try {
			is = httpEntity.getContent();
			int trnsByte = 0;
	        // read may return fewer bytes than asked; each chunk is copied at currCopyIndex.
	        // Example: a 2500-byte body read as 1024, 1024 and 452 bytes reaches 2500 and breaks
	        // out.
	        while((trnsByte = is.read(buf1, 0, buf1.length)) != -1)
	        {
	        	System.arraycopy(buf1, 0, buf2, currCopyIndex, trnsByte);
	        	currCopyIndex += trnsByte;
	        	if(currCopyIndex == buf2.length)
	            {
	                break;
	            }
	        }
	        // The stream ended early; throwing here keeps a truncated body from reaching the XML
	        // parser.
	        if(currCopyIndex != buf2.length)
	        {
	            Log.e("JEROME", "DATA CHANNEL READ ERROR!!!!!");
	            throw new IOException("the reply ended before its length");
	        }
	        return new ByteArrayInputStream 
	        				(XORCrypto.XOR(buf2));
		} catch (IOException e) {
			// rethrowUnchecked throws the IOException itself, unwrapped; its return type only lets
			// the call follow throw, so callers receive an IOException their signatures do not
			// declare.
			throw DataMessageResult.<RuntimeException>rethrowUnchecked(e);
		}
    }

    public DataMessageType getType() {
        return messageType;
    }

    public boolean isSuccess() {
        return success;
    }

    public abstract boolean parse(HttpEntity httpentity);

    public abstract boolean parse(HttpEntity httpentity, String charset);

    public void setSuccess(boolean aSuccess) {
        success = aSuccess;
    }

    public void setType(DataMessageType aMessageType) {
        messageType = aMessageType;
    }

    // Passes a checked exception on to the caller without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // The cast to T is erased at run time, so no check happens and the original throwable is
        // thrown unchanged.
        throw (T) thrown;
    }
}
