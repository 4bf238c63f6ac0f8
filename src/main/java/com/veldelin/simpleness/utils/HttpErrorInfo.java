/*
 * Maps an exception's text to an error code by its class-name prefix, appends that text to
 * netschool/error/errorinfo.txt on external storage, and returns the code.
 */
package com.veldelin.simpleness.utils;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;

public class HttpErrorInfo {
	public static int CONNECTSUCCESS = 1;
	public static int CONNECTTIMEOUT = 2;
	public static int JSONEXCEPTION = 3;
	public static int HTTPHOSTCONNECT = 4;
	public static int LOGINFAIL=5;//用户名或密码错误
	public static int ErrorInfo(String errorInfo){
		// Text that matches no prefix yields CONNECTTIMEOUT. CONNECTSUCCESS and LOGINFAIL are
		// never returned here.
		int errorType = CONNECTTIMEOUT;
		if(errorInfo.startsWith("org.apache.http.conn.ConnectTimeoutException")){
			errorType = CONNECTTIMEOUT;
		}else if(errorInfo.startsWith("org.json.JSONException")){
			errorType = JSONEXCEPTION;
		}else if(errorInfo.startsWith("org.apache.http.conn.HttpHostConnectException")){
			errorType = HTTPHOSTCONNECT;
		}
		File dir = new File(Environment.getExternalStorageDirectory()+"/"+"netschool"+"/error");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File errorFile = new File(Environment.getExternalStorageDirectory()+"/"+"netschool"+"/error","errorinfo.txt");
		FileOutputStream fos = null;
		try {
			// Appends without any separator, and write errors are ignored.
			fos = new FileOutputStream(errorFile,true);
			
			fos.write((errorInfo).getBytes());
			fos.close();
			
		} catch (Exception e) {
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (Exception e) {
				}
			}
		}
		return errorType;
	}
	
}
