/*
 * Downloads the school logo from the stored logoUrl into the cachePhoto folder on external storage
 * as <netschoolId>.jpg, then stops the service. onCreate reads both values from SpUtils. If either
 * is empty, the service stops at once. Otherwise getImageURI runs on the thread pool and
 * stopService follows it on the same thread. On a 200 response the file is written and
 * "netschoolId_<id>" is set to true in the "netschoolIds" preferences.
 */
package com.veldelin.simpleness.service;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.IBinder;
import android.text.TextUtils;

import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.utils.ThreadPoolUtil;
import com.im.utils.SpUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadIcoService extends Service {
	private AppContext appContext;
	
	private String netschoolId;
	public static String splashScreenImagePath;
	static{
		splashScreenImagePath=Environment.getExternalStorageDirectory()+"/netschool/cachePhoto/";
	}
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}
	
	private File sdCardPath;
	
	@Override
	public void onCreate() {
		super.onCreate();
		appContext = (AppContext)getApplication();
		netschoolId = SpUtils.getInstance(appContext).get("netschoolId", "");
		final String logoUrl = SpUtils.getInstance(appContext).get("logoUrl", "");
		File path = new File(splashScreenImagePath);
		// mkdirs also creates missing parent folders. Its result is not checked, so a failure
		// shows up later as a FileOutputStream exception, which is caught in getImageURI.
		if(!path.exists()){
			path.mkdirs();
		}
		if(TextUtils.isEmpty(logoUrl) || TextUtils.isEmpty(netschoolId)){
			stopService(new Intent(this, DownloadIcoService.class));
		}else{
			ThreadPoolUtil.getInstance().execute(new Runnable() {
				public void run() {
					getImageURI(splashScreenImagePath, logoUrl, netschoolId+".jpg");
					stopService(new Intent(DownloadIcoService.this, DownloadIcoService.class));
				}
			});
		}
	}
	
	
	/**
	 * Every failure is caught and printed, including a non-200 status turned into a
	 * RuntimeException. So the preference flag is written only after the whole body has been
	 * copied. The nested finally blocks close the file, then the stream, then the connection.
	 */
	public void getImageURI(String path, String httpUrl, String imageName) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(httpUrl).openConnection();
			try {
				// Only the connect timeout is set to 6 s; reads keep the default timeout.
				conn.setConnectTimeout(6000);
				int code = conn.getResponseCode();
				if (code == HttpURLConnection.HTTP_OK) {
					InputStream inputStream = conn.getInputStream();
					try {
						FileOutputStream fos = new FileOutputStream(new File(path + "/" + imageName));
						try {
							byte[] buffer = new byte[1024];
							int len = 0;
							while ((len = inputStream.read(buffer)) != -1) {
								fos.write(buffer, 0, len);
							}
						} finally {
							fos.close();
						}
					} finally {
						inputStream.close();
					}
					SharedPreferences sp = getSharedPreferences("netschoolIds", MODE_PRIVATE);
					SharedPreferences.Editor edit = sp.edit();
					edit.putBoolean("netschoolId_" + netschoolId, true);
					edit.commit();
				} else {
					throw new RuntimeException("请求url失败");
				}
			} finally {
				conn.disconnect();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
}
