/*
 * Lets the user edit a group name and send it to the server. onCreate reads the gId and
 * groupMemberName extras, and initView preloads the editor with the current name and attaches a
 * watcher that cuts the trimmed text to MAX_NAME_COUNT characters. Tapping finish runs modifyName,
 * which checks the text locally and then requests the modify URL on a background thread. On a
 * success response it returns the new name to the caller under result code MODIFY_OK, finishes,
 * and updates the stored group list for this account.
 */
package com.im.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.veldelin.cus.xyketang.R;
import com.veldelin.simpleness.activity.BaseActivity;
import com.veldelin.simpleness.http.HttpHelper;
import com.im.IM;
import com.im.db.IMDAO;
import com.im.http.UrlHelper;
import com.im.utils.AppLog;
import com.im.utils.ToastUtils;
import com.veldelin.simpleness.utils.UIUtils;

import java.lang.Character.UnicodeBlock;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyGroupNameActivity extends BaseActivity implements OnClickListener {
	private final String TAG = this.getClass().getSimpleName();
	/**
	 * Limit in Java chars, counted after trimming surrounding whitespace.
	 */
	private static final int MAX_NAME_COUNT = 16;
	private EditText edit_name;
	private String gId;
	private String groupMemberName;
	/**
	 * Result code passed to setResult when the server accepts the new name.
	 */
	private final int MODIFY_OK = 0x21;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentView(R.layout.activity_modify_group_name);
		gId = getIntent().getStringExtra("gId");
		groupMemberName = getIntent().getStringExtra("groupMemberName");
		initView();
		initData();
	}

	private void initView() {
		ImageView img_back = (ImageView) findViewById(R.id.img_back);
		img_back.setOnClickListener(this);
		TextView finish = (TextView) findViewById(R.id.finish);
		finish.setOnClickListener(this);
		edit_name = (EditText) findViewById(R.id.edit_name);
		edit_name.setText(groupMemberName);
		// Multi-line input with wrapping, so a long name grows downward instead of scrolling
		// sideways.
		edit_name.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
		edit_name.setGravity(Gravity.TOP);
		edit_name.setSingleLine(false);
		edit_name.setHorizontallyScrolling(false);
		// Added after setText, so the preloaded name is never cut by the watcher.
		edit_name.addTextChangedListener(mTitleWatcher);
		edit_name.setSelection(edit_name.length());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			finish();
			break;
		case R.id.finish:
			modifyName();
			break;
		default:
			break;
		}
	}

	/**
	 * Besides CJK ideographs, this also accepts general punctuation, CJK symbols and punctuation,
	 * and halfwidth/fullwidth forms, so a fullwidth comma counts as Chinese and passes the
	 * character check in modifyName.
	 */
	public boolean isChinese(char a) {
		UnicodeBlock ub = UnicodeBlock.of(a);
		if (ub == UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
				|| ub == UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
				|| ub == UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
				|| ub == UnicodeBlock.GENERAL_PUNCTUATION
				|| ub == UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
				|| ub == UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS) {
			return true;
		}
		return false;
	}

	private final TextWatcher mTitleWatcher = new TextWatcher() {
		private int editStart;
		private int editEnd;

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// A 20-character trimmed name is cut to its first 16 and the cursor moved to the end.
			// setText fires this watcher again, but the second pass sees 16 characters and stops.
			// Trimming also drops leading and trailing spaces.
			if (edit_name.getText().toString().trim().length() != 0) {
				if (edit_name.getText().toString().trim().length() > MAX_NAME_COUNT) {
					if (edit_name.getText().toString().trim().length() > MAX_NAME_COUNT) {
						edit_name.setText(edit_name.getText().toString().trim()
								.substring(0, MAX_NAME_COUNT));
						edit_name.setSelection(edit_name.getText().toString()
								.trim().length());
						ToastUtils.makeText(ModifyGroupNameActivity.this, "不能超过"
								+ MAX_NAME_COUNT + "个字", Toast.LENGTH_SHORT);
					}
				}
			}
		}
	};

	/**
	 * 修改名称
	 */
	private void modifyName() {
		// The raw, untrimmed text is what gets validated and sent.
		final String groupName = edit_name.getText().toString();
		if (TextUtils.isEmpty(groupName)) {
			ToastUtils.makeText(this, "昵称不能为空", Toast.LENGTH_SHORT);
			return;
		}
		if (!UIUtils.isNetworkAvailable()) {
			ToastUtils.makeText(this, this.getResources().getString(R.string.no_net), Toast.LENGTH_SHORT);
			return;
		}
		// Checks run in order: empty, network, leading digit, then every character. For example
		// "3班" fails on the leading digit, and "a b" fails at the space.
		char firstChar = groupName.charAt(0);
		if (Character.isDigit(firstChar)) {
			ToastUtils.makeText(this, "昵称不能以数字开头", Toast.LENGTH_SHORT);
			return;
		}
		char[] arr = groupName.toCharArray();
		for (int i = 0; i < arr.length; i++) {
			char ch = Character.toLowerCase(arr[i]);
			if (!(Character.isDigit(ch) || Character.isLetter(ch) || isChinese(ch))) {
				ToastUtils.makeText(this, "昵称只能包含汉字，字母和数字", Toast.LENGTH_SHORT);
				return;
			}
		}
		if (!(Character.isLetter(firstChar) || isChinese(firstChar))) {
			ToastUtils.makeText(this, "昵称首字母必须为字母或汉子", Toast.LENGTH_SHORT);
			return;
		}
		new AsyncTask<Void, Void, String>() {

			@Override
			protected String doInBackground(Void... arg0) {
				Map<String, String> params = new HashMap<String, String>();
				params.put("gId", gId);
				params.put("gName", groupName);
				params.put("description", "");
				AppLog.d(TAG, UrlHelper.getModifyMyInGroupNameUrl(gId, groupName));
				// The new name goes only into the URL, which is sent as a cookie-carrying GET.
				return HttpHelper.doCookieGet(ModifyGroupNameActivity.this, UrlHelper.getModifyMyInGroupNameUrl(gId, groupName));
			}

			@Override
			protected void onPostExecute(String result) {
				
				AppLog.d(TAG, result);
				// A null or empty response shows nothing and leaves the screen open.
				if(!TextUtils.isEmpty(result)){
				try {
					JSONObject obj = new JSONObject(result);
					boolean success = obj.optBoolean("success");
					String message = obj.optString("message");
					if (success) {
						ToastUtils.makeText(ModifyGroupNameActivity.this, "修改成功", Toast.LENGTH_SHORT);
						Intent intent = new Intent();
						intent.putExtra("groupMemberName", groupName);
						// The result is set before finish so the caller receives the new name
						// under MODIFY_OK.
						setResult(MODIFY_OK, intent);
						ModifyGroupNameActivity.this.finish();
						// The local group list, keyed by "groupList" plus the account id, is
						// updated only after the server confirms, and the update still runs after
						// finish is called.
						IMDAO mDAO = IMDAO.getInstance("groupList" + IM.getInstance().userInfo.accountId);
						mDAO.updateGroupListGroupMemberNameOrDescription(gId, groupName, null, true);
					}else {
						ToastUtils.makeText(ModifyGroupNameActivity.this, message, Toast.LENGTH_SHORT);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// An unparseable response prints the trace and shows a failure toast.
					ToastUtils.makeText(ModifyGroupNameActivity.this, "修改失败", Toast.LENGTH_SHORT);
				}
				}
			}

		}.execute();
	}

	private void initData() {

	}
}
