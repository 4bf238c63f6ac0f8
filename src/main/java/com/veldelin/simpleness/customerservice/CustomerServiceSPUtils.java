/*
 * Stores per-user chat drafts in the private SharedPreferences file "CustomerService", under keys
 * of the form "draft_" + accountId + "_" + otherPartyId. getInstance must run with a Context
 * before any other method, because it creates the shared preferences. Each method returns "" or
 * does nothing when no user is logged in.
 */
package com.veldelin.simpleness.customerservice;

import android.content.Context;
import android.content.SharedPreferences;

import com.veldelin.simpleness.app.AppContext;

public class CustomerServiceSPUtils {
	private static CustomerServiceSPUtils instance = new CustomerServiceSPUtils();
	private static SharedPreferences sp;
	
	private CustomerServiceSPUtils() {}
	
	public static CustomerServiceSPUtils getInstance(Context context) {
		if (sp == null) {
			// The preferences are opened once through the application context and then reused by
			// every later call.
			sp = context.getApplicationContext().getSharedPreferences("CustomerService", Context.MODE_PRIVATE);
		}
		return instance;
	}

	/**
	 * 根据登录用户与对方的 id 拿到草稿
	 */
	public String getDraftByOtherPartyId(AppContext appContext,long otherPartyId) {
		if(!appContext.isLogin()){
			return "";
		}
		return sp.getString("draft_" + appContext.userInfo.accountId + "_" + otherPartyId, "");
	}

	/**
	 * 保存本地草稿
	 */
	public void putDraft(AppContext appContext,long otherPartyId, String draft) {
		if(!appContext.isLogin()){
			return;
		}
		// apply() writes in the background; a later getString in this process already sees the new
		// value.
		sp.edit().putString("draft_" + appContext.userInfo.accountId + "_" +  otherPartyId, draft).apply();
	}
	
	/**
	 * 清除草稿
	 */
	public void removeDraftById(AppContext appContext,long otherPartyId) {
		if(!appContext.isLogin()){
			return;
		}
		sp.edit().remove("draft_" + appContext.userInfo.accountId + "_" + otherPartyId).apply();
	}
}
