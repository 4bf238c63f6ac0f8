/*
 * Object exposed to page script through the Crosswalk JavascriptInterface annotation; its one
 * method forwards a JSON string into the app's jump handling.
 */
package com.veldelin.simpleness.utils;

import android.app.Activity;
import android.content.Context;

import org.xwalk.core.JavascriptInterface;

/**
 * WebFragment以"appMethod"名注入网页的JS对象，网页通过 window.appMethod.xxx() 调用App功能
 */
public class appMethod {

	private Context context;

	public appMethod(Context context) {
		this.context = context;
	}

	/**
	 * 按App跳转协议打开页面，json同 http://ablejump/? 后的内容，如 {"pageIndex":110,"data":{"courseId":"1"}}
	 */
	@JavascriptInterface
	public void appJump(final String json) {
		// context must be an Activity, because the call needs runOnUiThread.
		final Activity activity = (Activity) context;
		// Script interface calls can arrive off the UI thread, so the jump is posted to it.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The JSON is appended after the jump prefix without encoding.
				WebFragmentUtils.fragmentJump(WebFragmentUtils.OTHER, activity, "http://ablejump/?" + json, -1, 1);
			}
		});
	}

}
