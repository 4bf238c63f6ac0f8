/*
 * Bound service that keeps the IM server address from its binding intent, opens the native chat
 * connection on request and starts the room-joining service, which it stops when destroyed.
 */
package com.im.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.im.IM;

import java.util.ArrayList;

/**
 * 连接服务
 */
public class IMService extends Service {

	private int port;
	private String idcList;
	
	@Override
	public IBinder onBind(Intent intent) {
		if(intent != null){
			// These values come only from the bind intent, so coonect needs a prior bind; missing
			// extras leave port 0 and idcList null.
			port = intent.getIntExtra("port", 0);
			idcList = intent.getStringExtra("idcList");
			Log.d("TAG","port:" + port + ",idcList:" + idcList);
		}
		return new MyBind();
	}
	
	public class MyBind extends Binder {
		
		public IMService getService(){
			return IMService.this;
		}
	}
	
	/**
	 * Opens the connection for the current IM user's account, so a user must be set first, then
	 * passes the room ids to JoinRoomService under roomId.
	 */
	public void coonect(ArrayList<String> roomIds){
		Log.d("TAG","连接服务");
		//连接IM服务器
		IM.getInstance().mChatJNI.openServer(idcList, port,
				IM.getInstance().userInfo.accountId, "callbackMsg", "callbackNet",
				"callbackSendMsg");
		
		startService(new Intent(this,JoinRoomService.class).putStringArrayListExtra("roomId", roomIds));
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		stopService(new Intent(this,JoinRoomService.class));
		Log.d("TAG","关闭im服务");
	}

}
