/*
 * Performs one HTTP POST on a worker thread, builds a typed result chosen by the message type and
 * hands it to the listener. Connect and socket-read timeouts are both ten seconds; if the request
 * itself throws, the response stays null and the result is marked unsuccessful. Only
 * PresenceQuery, AomModuleQuery and Bell get a result object; other types still send the request
 * but produce no callback. The parser's charset comes from the Content-Type header's charset
 * parameter.
 */
package com.obderia.netservice;

import com.obderia.netservice.define.DataMessageType;
import com.obderia.netservice.dto.data.DataAomModuleQueryResult;
import com.obderia.netservice.dto.data.DataBellResult;
import com.obderia.netservice.dto.data.DataMessageResult;
import com.obderia.netservice.dto.data.DataPacket;
import com.obderia.netservice.dto.data.DataPresenceQueryResult;
import com.obderia.netservice.interfaces.OnHttpResultListener;

import java.io.IOException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeaderValueParser;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class HttpExcute implements Runnable {
	
	private DataMessageType messageType;
	private HttpPost request;
	private OnHttpResultListener listener;
	private static final int timeoutMillis = 10000;

	public HttpExcute(DataMessageType messageType, HttpPost request, OnHttpResultListener listener) {
		this.messageType = messageType;
		this.request = request;
		this.listener = listener;
	}
	
	/**
	 * Returns the value of the first parameter named charset, matched case-insensitively, or null
	 * when the value is null or carries none; for example "text/xml; charset=UTF-8" yields
	 * "UTF-8".
	 */
	private String parseCharset(String value) {
		if (value != null) {
			NameValuePair elements[] = BasicHeaderValueParser.parseParameters(value, null);
			for (int i = 0; i < elements.length; i++) {
				if (elements[i].getName().equalsIgnoreCase("charset")) {
					return elements[i].getValue();
				}
			}
			return null;
		}
		return null;
	}
	
	@Override
	public void run() {
		HttpResponse response = null;
		HttpClient httpClient = new DefaultHttpClient();
		try {
			HttpParams httpParameters = httpClient.getParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutMillis);
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutMillis);
			
			// Each catch below leaves response null, which the null branch further down turns into
			// a failed packet.
			response = httpClient.execute(request);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		
		// The packet holds the type and the success flag; the switch picks the result class from
		// that type.
		DataPacket packet = new DataPacket(messageType);
		DataMessageResult result = null;
		
		switch(packet.getType()) {
		case PresenceQuery:
			result = new DataPresenceQueryResult();
			break;
			
		case AomModuleQuery:
			result = new DataAomModuleQueryResult();
			break;
			
		case Bell:
			result = new DataBellResult();
			break;
		}
		
		if (response == null) {
			packet.setSuccess(false);
		}
		else if (response.getStatusLine().getStatusCode() == 200 && result != null) {
			HttpEntity entity = response.getEntity();
			
			// charset from the Content-Type header, falling back to the raw header value
			Header[] headerList = response.getHeaders("Content-Type");
			// EUC-KR is used only when the response has no Content-Type header at all.
			String value = "EUC-KR";
			
			if (headerList != null && headerList.length > 0) {
				value = headerList[0].getValue();
				value = parseCharset(value);
				
				if (value == null) {
					// For example a header of "text/html" has no charset parameter, so the whole
					// string "text/html" is passed on as the charset.
					value = headerList[0].getValue();
				}
			}
			
			if(entity != null) {
				// The entity is stored on the packet first because the parser reads it back from
				// there.
				packet.setSuccess(true);
				packet.setResultEntity(entity);
				
				try {
					// A body that does not parse fails the request.
					packet.setSuccess(result.parse(packet.getResultEntity(), value));
				} catch (Exception e) {
					e.printStackTrace();
					packet.setSuccess(false);
				}
			}
			else {
				packet.setSuccess(false);
			}
		}
		
		// Copies the packet's final flag onto the result, since only the result reaches the
		// listener.
		if (result != null) {
			result.setSuccess(packet.isSuccess());
		}

		// A null listener or result skips the callback, but the shutdown below still runs.
		if (listener != null && result != null) {
			listener.onHttpResult(result);
		}
		// the body is read: the client's connection goes with it
		httpClient.getConnectionManager().shutdown();
	}

}
