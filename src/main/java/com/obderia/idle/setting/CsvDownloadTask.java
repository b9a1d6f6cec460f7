package com.obderia.idle.setting;

import android.os.Message;

import com.obderia.common.EnvironmentCheck;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
* 입력된 URL의 파일을 외부 저장소로 내려받는 스레드.
* 진행 상황은 activity의 messageHandler로 전달한다.
*/
class CsvDownloadTask implements Runnable{
	final NFCSimpleSettingActivity activity;
	
	CsvDownloadTask(NFCSimpleSettingActivity activity){
		this.activity=activity;
	}
	
	/**
	* 파일명이 중복되면 파일명 뒤에 (1) (2) 형태로 붙여 파일명이 중복되지 않도록 한다.
	*/
	private String makeUniqueFileName(String dir,String fileName){
		int k;
		String tmpFileName;
		// a name without a dot has no extension: the number goes at its end
		if((k= fileName.lastIndexOf(".")) < 0) k = fileName.length();
		String localName = fileName.substring(0, k);
		String localExt  = fileName.substring(k);
		boolean fileExist = false;
		int nameCnt=0;
		do{
			if(nameCnt>0){
				tmpFileName = localName + " (" + nameCnt + ")" + localExt ;
			}else{
				tmpFileName = fileName;
			}
			File tmpFile = new File(dir,tmpFileName);
			fileExist= tmpFile.exists(); 
			nameCnt++;
		}while(fileExist);
		return tmpFileName;
	}

	@Override
	public void run() {
		URL url=null;;
		int readSize = 0;
		float progress;
		byte[] buffer= new byte[1024];
		String savedFileName;
		
		FileOutputStream fOut = null;
		InputStream reader = null;
		HttpURLConnection httpUrlConnection;
		try{
			url = new URL(activity.inputText);
			httpUrlConnection = (HttpURLConnection)url.openConnection();
			int responseCode  = httpUrlConnection.getResponseCode();
		
			if(responseCode!=HttpURLConnection.HTTP_OK){
				// 다운로드 실패
				Message uiMessage = new Message();
				uiMessage.what  = 15;
				uiMessage.obj = httpUrlConnection.getResponseMessage();
				activity.messageHandler.sendMessage(uiMessage);
				return;
			}
			// 전체 길이 읽기
			activity.contentLength = httpUrlConnection.getContentLength();
			if(activity.contentLength>-1){
				// 다운로드 시작 (전체 길이 있음)
				activity.messageHandler.sendEmptyMessage(11);
			}else{
				// 다운로드 시작 (전체 길이 없음)
				activity.messageHandler.sendEmptyMessage(10);
			}
			// 문자열 읽기..
			reader = httpUrlConnection.getInputStream();
			// 복사
			String externalSDMPath = EnvironmentCheck.getExternalSDMPath();
			
			// The saved name is the text after the last slash of the URL. With no slash, or
			// nothing after it, it falls back to InstallDB.csv.
			int k= activity.inputText.lastIndexOf('/');
			if(k==-1 || k>=activity.inputText.length()-1){
				savedFileName = "InstallDB.csv";
			}else{
				savedFileName=activity.inputText.substring(k+1);
			}
			savedFileName = makeUniqueFileName(externalSDMPath,savedFileName);
			
			// The directory and name are joined by plain concatenation, so the path from
			// getExternalSDMPath is expected to end with a separator.
			fOut = new FileOutputStream(externalSDMPath + savedFileName);
			progress  = 0; 
			while((readSize = reader.read(buffer)) != -1){
				fOut.write(buffer,0,readSize);
				fOut.flush();
				progress += readSize;
				if(activity.contentLength!=-1){
					int percent = (int)(progress * 100L / activity.contentLength);
					// 진행 상황
					Message message = new Message();
					message.arg1  = percent;
					message.what  = 12;
					activity.messageHandler.sendMessage(message);
				}
			}
			
		}catch (MalformedURLException e) {
			e.printStackTrace();
			Message uiMessage = new Message();
			uiMessage.what  = 15;
			uiMessage.obj      = e.getMessage();
			activity.messageHandler.sendMessage(uiMessage);
			return;
		}catch (IOException e) {
			e.printStackTrace();
			Message uiMessage = new Message();
			uiMessage.what  = 15;
			uiMessage.obj      = e.getMessage();
			activity.messageHandler.sendMessage(uiMessage);		
			return;
		}finally{
			try{
				if(reader!=null)  reader.close();
				if(fOut!=null) fOut.close();
			}catch (IOException e) {
				e.printStackTrace();
				Message uiMessage = new Message();
				uiMessage.what  = 15;
				uiMessage.obj      = e.getMessage();
				activity.messageHandler.sendMessage(uiMessage);
				return;
			}
		}
		// 다운로드 완료, 저장된 파일명을 전달한다.
		Message uiMessage = new Message();
		uiMessage.what  = 14;
		uiMessage.obj = savedFileName;
		activity.messageHandler.sendMessage(uiMessage);
	}
}
