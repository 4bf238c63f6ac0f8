/*
 * Shows a member's icon and name, first from the in-memory cache when present, then from a
 * background request started right after. onPostExecute overwrites the views with the server's
 * values and compares them with the cached bean to decide whether the shared cache and the result
 * change.
 */
package com.im.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.veldelin.cus.xyketang.R;
import com.veldelin.simpleness.activity.BaseActivity;
import com.veldelin.simpleness.http.HttpHelper;
import com.im.IM;
import com.im.bean.ChatUsersInfoBean;
import com.im.http.UrlHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 群成员个人信息：头像和昵称。extras: "groupId"、"accountId"。
 * 网络获取到的信息与缓存不同时更新缓存，并以 200 + "accountId" 返回，聊天页据此刷新头像
 */
public class PersonnerInforActivity extends BaseActivity {
	private ImageView img_icon;
	private TextView tv_name;
	private int accountId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentView(R.layout.activity_personner_infor);
		// A missing extra gives 0, which is then looked up and requested like any other id.
		accountId = getIntent().getIntExtra("accountId", 0);
		findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		img_icon = (ImageView) findViewById(R.id.img_icon);
		tv_name = (TextView) findViewById(R.id.tv_name);
		ChatUsersInfoBean cached = IM.getInstance().mChatUsersInfoArray.get(accountId);
		if (cached != null) {
			showInfo(cached.userName, cached.userIcon);
		}
		// Passes the cached bean, possibly null, so the response has a baseline to compare
		// against.
		requestInfo(cached);
	}

	private void showInfo(String name, String icon) {
		tv_name.setText(name);
		Glide.with(this).load(icon).error(R.drawable.chat_usericon).placeholder(R.drawable.chat_usericon).into(img_icon);
	}

	private void requestInfo(final ChatUsersInfoBean cached) {
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... voids) {
				return HttpHelper.doCookieGet(PersonnerInforActivity.this, UrlHelper.getCurrentUser("", "" + accountId));
			}

			@Override
			protected void onPostExecute(String s) {
				super.onPostExecute(s);
				// An empty response or a closing screen leaves the cached view as shown.
				if (TextUtils.isEmpty(s) || isFinishing()) {
					return;
				}
				try {
					JSONObject jsonObject = new JSONObject(s);
					// optString returns an empty string for a missing key, so name and icon are
					// never null below.
					String name = jsonObject.optString("screenName");
					String icon = jsonObject.optString("photoUrl");
					showInfo(name, icon);
					// No cache counts as a change; example: cached name "A" and server name "B"
					// trigger an update even when the icons match.
					if (cached == null || !name.equals(cached.userName) || !icon.equals(cached.userIcon)) {
						IM.getInstance().updateHeadIcon(accountId, icon, name);
						setResult(200, new Intent().putExtra("accountId", accountId));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}.execute();
	}
}
