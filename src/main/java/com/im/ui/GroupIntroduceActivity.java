/*
 * Shows and edits one group's introduction text. It first shows the description passed in, then
 * fetches the group list in the background and replaces it with the matching group's description,
 * or shows a no-data view when that description is empty. The edit button is hidden when the
 * user's role for this group is 3. Saving checks that the text is not blank and has no characters
 * outside the permitted ranges, posts it URL-encoded, and on success returns it with result code
 * 46, finishes, and stores it in the per-account group-list database.
 */
package com.im.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.veldelin.cus.xyketang.R;
import com.veldelin.simpleness.activity.BaseActivity;
import com.veldelin.simpleness.http.HttpHelper;
import com.google.gson.Gson;
import com.im.IM;
import com.im.bean.GroupItem;
import com.im.bean.GroupListBean;
import com.im.db.IMDAO;
import com.im.http.UrlHelper;
import com.im.utils.AppLog;
import com.im.utils.DialogUtils;
import com.im.utils.SpUtils;
import com.im.utils.ToastUtils;
import com.veldelin.simpleness.utils.UIUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 群组介绍
 * 
 */
public class GroupIntroduceActivity extends BaseActivity implements
		View.OnClickListener {

	private TextView edit_start, edit_ok;
	private EditText edit_introduce;
	private RelativeLayout rel_no_data;
	String description;

	private String gId;// 群组id

	/**
	 * Must match MODIFY_INTRODUCE_OK in GroupInformationActivity, which reads the "description"
	 * extra for this code.
	 */
	private final int MODIFY_INTRODUCE_OK = 46;
	
	private   final String TAG = this.getClass().getSimpleName();

	private static final int MAX_INTRODUCE_COUNT = 100;// 群介绍输入字数限制

	private String orgId;

	private String getdescription;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentView(R.layout.activity_group_introduce);
		Intent intent = getIntent();
		gId = intent.getStringExtra("gId");
		getdescription = intent.getStringExtra("description");
		initView();
		initData();
	}

	private void initView() {
		ImageView img_back = (ImageView) findViewById(R.id.img_back);
		img_back.setOnClickListener(this);
		edit_introduce = (EditText) findViewById(R.id.edit_introduce);

		edit_start = (TextView) findViewById(R.id.edit_start);
		edit_start.setOnClickListener(this);
		edit_ok = (TextView) findViewById(R.id.edit_ok);
		edit_ok.setOnClickListener(this);
		// Read-only until edit_start is clicked.
		edit_introduce.setEnabled(false);
		rel_no_data = (RelativeLayout) findViewById(R.id.rel_no_data);
		edit_introduce.setText(getdescription);
		// An empty or missing description is shown as one space; isEmpty treats that as blank, so
		// saving it unchanged is refused.
		if (TextUtils.isEmpty(getdescription)) edit_introduce.setText(" ");
		edit_introduce.addTextChangedListener(mIntroduceWatcher);
		edit_introduce.setSelection(edit_introduce.getText().length());
		// Role is looked up by group id; with no map or no entry the edit button keeps its layout
		// visibility.
		HashMap<String, Integer> roleMap = IM.getInstance().roleMap;
		if (null != roleMap) {
			Integer role = roleMap.get(gId);
			if (role != null) {
				if (role == 3) {
					edit_start.setVisibility(View.GONE);
				} else {
					edit_start.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	private final TextWatcher mIntroduceWatcher = new TextWatcher() {
		private int editStart;
		private int editEnd;

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// Length is measured on the trimmed text, e.g. 105 characters become the first 100 and
			// a toast is shown; the setText call re-enters this watcher, which then sees 100 and
			// does nothing, so there is no loop.
			if (edit_introduce.getText().toString().trim().length() == 0) {

			} else if (edit_introduce.getText().toString().trim().length() > MAX_INTRODUCE_COUNT) {
				if (edit_introduce.getText().toString().trim().length() > MAX_INTRODUCE_COUNT) {

					edit_introduce.setText(edit_introduce.getText().toString()
							.trim().substring(0, MAX_INTRODUCE_COUNT));
					edit_introduce.setSelection(edit_introduce.getText()
							.toString().trim().length());
					ToastUtils.makeText(GroupIntroduceActivity.this,
							"不能超过100个字",
							Toast.LENGTH_SHORT);
				}
			}
		}
	};

	private void initData() {
		orgId = SpUtils.getInstance(this).get("netschoolId", "");
		// The loading dialog is closed in onPostExecute whether or not a result came back.
		DialogUtils.loading(this, "加载中");
		new AsyncTask<Void, Void, String>() {

			@Override
			protected String doInBackground(Void... params) {

				AppLog.d(TAG,  // 群列表
						UrlHelper.getGroupListUrl());
				return HttpHelper.doCookieGet(GroupIntroduceActivity.this, // 群列表
						UrlHelper.getGroupListUrl());// 群列表
			}

			@Override
			protected void onPostExecute(String result) {
				if (!DialogUtils.isDissMissLoading()) {
					DialogUtils.dismissLoading();
				}
				// An empty or failed response leaves the description passed in on screen.
				if (!TextUtils.isEmpty(result)) {
					AppLog.d(TAG, result);
					parseData(result);
				}
			}
		}.execute();
	}

	/**
	 * 解析数据
	 * 
	 * @param result
	 */
	private void parseData(String result) {
		Gson gs = new Gson();
		GroupListBean bean = gs.fromJson(result, GroupListBean.class);
		if (null != bean && bean.success && null != bean.myGroups
				&& null != bean.myGroups.list) {
			ArrayList<GroupItem> list = bean.myGroups.list;
			for (int i = 0; i < list.size(); i++) {
				GroupItem item = list.get(i);
				if (null != item) {
					String groupId = item.id;
					// gId comes from the intent and must not be null here, or equals throws
					// NullPointerException.
					if (gId.equals(groupId)) {
						final String groupDescription = item.description;
						if (!TextUtils.isEmpty(groupDescription)) {
							edit_introduce.setVisibility(View.VISIBLE);
							rel_no_data.setVisibility(View.GONE);
							edit_introduce.setText(groupDescription);
						} else {
							edit_introduce.setVisibility(View.GONE);
							rel_no_data.setVisibility(View.VISIBLE);
						}
					}
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			finish();
			break;
		// Entering edit mode also shows the text field when the no-data view was showing.
		case R.id.edit_start:// 开启编辑群介绍
			edit_introduce.setVisibility(View.VISIBLE);
			rel_no_data.setVisibility(View.GONE);
			edit_introduce.setEnabled(true);
			edit_start.setVisibility(View.GONE);
			edit_ok.setVisibility(View.VISIBLE);
			break;
		case R.id.edit_ok:
			// Blank text is rejected first, then text containing disallowed characters; only then
			// is the field locked and the save started.
			if (isEmpty(edit_introduce.getText().toString())) {
				ToastUtils.makeText(GroupIntroduceActivity.this,
						"群介绍不能为空", Toast.LENGTH_SHORT);
			}  else if (containsEmoji(edit_introduce.getText().toString())){
				ToastUtils.makeText(GroupIntroduceActivity.this,
						"群介绍不能输入表情", Toast.LENGTH_SHORT);
			}else {
				edit_ok.setVisibility(View.GONE);
				edit_start.setVisibility(View.VISIBLE);
				edit_introduce.setEnabled(false);

				pushIndroduce();
			}
			break;

		default:
			break;
		}
	}

	private boolean isEmpty(String editStr) {
		// Line breaks are removed before trimming, e.g. "\n \r" reduces to "" and counts as empty.
		return editStr.replaceAll("\\n|\\r", "").trim().length() <= 0;  //判断是否输入换行
	}

	/**
	 * Returns true for any char outside the allowed ranges: control characters other than tab,
	 * line feed and carriage return, surrogate halves and 0xFFFE–0xFFFF. Characters above U+FFFF,
	 * such as most emoji, are stored as two surrogate chars in 0xD800–0xDFFF, so they are caught
	 * here.
	 */
	private static boolean isEmojiCharacter(char codePoint) {
		return !((codePoint == 0x0) || (codePoint == 0x9) || (codePoint == 0xA)
				|| (codePoint == 0xD) || ((codePoint >= 0x20) && (codePoint <= 0xD7FF))
				|| ((codePoint >= 0xE000) && (codePoint <= 0xFFFD))
				|| ((codePoint >= 0x10000) && (codePoint <= 0x10FFFF)));
	}

	/** * 检测是否含有表情。 * * @param source * @return true 为包含，false 为不包含 */
	private static boolean containsEmoji(String source) {
		// Checks each UTF-16 char on its own and stops at the first disallowed one.
		int len = source.length();
		for (int i = 0; i < len; i++) {
			char codePoint = source.charAt(i);
			if (isEmojiCharacter(codePoint)) {
				// 判断到了这里表明，确认有表情字符
				return true;
			}
		}
		return false;
	}

	private void pushIndroduce() {
		// The text is kept in a field so the background task and onPostExecute send and return the
		// same value.
		description = edit_introduce.getText().toString();
		//群介绍不为空时
		if (!TextUtils.isEmpty(description)) {
			// When offline the method returns after a toast and the field stays locked until
			// edit_start is clicked again.
			if (!UIUtils.isNetworkAvailable()) {
				ToastUtils.makeText(GroupIntroduceActivity.this,
						getResources().getString(R.string.no_net), Toast.LENGTH_SHORT);
				return;
			}

			new AsyncTask<Void, Void, String>() {

				@Override
				protected String doInBackground(Void... params) {
					HashMap<String, String> map = new HashMap<>();
					map.put("gId", gId);
					// The group name is sent empty because this request only changes the
					// description.
					map.put("gName", "");						//群名
					try{
						// UTF-8 is always supported on Java, so in practice the catch does not run
						// and the description key is always present.
						map.put("description", URLEncoder.encode(description, "utf-8"));  //群介绍
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					return HttpHelper
							.doCookiePost(GroupIntroduceActivity.this,
									UrlHelper.getModifyGroupNameUrl(), map);
				}

				@Override
				protected void onPostExecute(String result) {
					// An empty response gives no feedback and the screen stays open.
					if (!TextUtils.isEmpty(result)) {
						JSONObject json;
						try {
							json = new JSONObject(result);
							boolean success = json.optBoolean("success");
							String message = json.optString("message");
							if (success) {
								ToastUtils.makeText(GroupIntroduceActivity.this, "修改成功",
										Toast.LENGTH_SHORT);
								Intent intent = new Intent();
								intent.putExtra("description", description);
								setResult(MODIFY_INTRODUCE_OK, intent);
								finish();
									IMDAO imdao = IMDAO.getInstance("groupList"
											+ IM.getInstance().userInfo.accountId);
									// A null member name is passed with the new description;
									// GroupInformationActivity rereads this database on resume.
									imdao.updateGroupListGroupMemberNameOrDescription(gId,
											null, description, false);
							} else {
								ToastUtils.makeText(GroupIntroduceActivity.this, message,
										Toast.LENGTH_SHORT);
							}
						} catch (JSONException e) {
							// A response that is not valid JSON shows a failure toast and keeps
							// the screen open.
							e.printStackTrace();
							ToastUtils.makeText(GroupIntroduceActivity.this, "修改失败",
									Toast.LENGTH_SHORT);
						}

					}
				}
			}.execute();
		} else {
			if (TextUtils.isEmpty(description)) {
				ToastUtils.makeText(GroupIntroduceActivity.this,
						"群介绍不能为空", Toast.LENGTH_SHORT);
			}
		}
	}
}
