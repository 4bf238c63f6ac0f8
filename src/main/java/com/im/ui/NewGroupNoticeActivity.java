/*
 * Lets the user write a group notice with a title and body, checks it, posts it to the server in
 * the background and, on success, sends it into the group chat as a notice message and closes.
 * onCreate reads the group id from the intent before initView, because initView's group-name
 * lookup uses it. Two text watchers cap the title at 40 and the body at 300 characters and keep
 * the remaining-count labels current. Only the body watcher turns the push button on. pushNotice
 * stores the entered text in the title and content fields so the async callback can reuse the same
 * text when it forwards the notice.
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
import com.im.bean.GroupItem;
import com.im.bean.MsgBean;
import com.im.db.IMDAO;
import com.im.http.UrlHelper;
import com.im.utils.AppLog;
import com.im.utils.MsgManager;
import com.im.utils.ToastUtils;
import com.veldelin.simpleness.utils.UIUtils;
import com.nineoldandroids.view.ViewHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class NewGroupNoticeActivity extends BaseActivity implements OnClickListener{
	
	private final String TAG = this.getClass().getSimpleName();
	private TextView push;
	private EditText edit_title , edit_content;
	
	/**
	 * Caps on the trimmed text length that the watchers enforce; the same values fill the
	 * remaining-count labels at start.
	 */
	private static final int MAX_CONTENT_COUNT = 300;
	private static final int MAX_TITLE_COUNT = 40;
	private TextView title_sum,content_sum;
	private String gId;
	/**
	 * Stays empty when the group is not found in the local group list, and is copied into the
	 * notice message sent to the group.
	 */
	private String groupName = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentView(R.layout.activity_new_group_notice);
		Intent intent = getIntent();
		gId = intent.getStringExtra("gId");
		initView();
		initData();
	}

	private void initView() {
		((ImageView)findViewById(R.id.img_back)).setOnClickListener(this);
		push = (TextView) findViewById(R.id.push);
		push.setOnClickListener(this);
		
		edit_title = (EditText) findViewById(R.id.title);
		edit_content = (EditText) findViewById(R.id.content);
		title_sum = (TextView) findViewById(R.id.title_sum);
		content_sum = (TextView) findViewById(R.id.content_sum);
		edit_title.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
		edit_title.setGravity(Gravity.TOP);
		edit_title.setSingleLine(false);
		edit_title.setHorizontallyScrolling(false);
		edit_title.addTextChangedListener(mTitleWatcher);
		edit_title.setSelection(edit_title.length());
		edit_content.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
		edit_content.setGravity(Gravity.TOP);
		edit_content.setSingleLine(false);
		edit_content.setHorizontallyScrolling(false);
		edit_content.addTextChangedListener(mContentWatcher);
		edit_content.setSelection(edit_content.length());
		title_sum.setText(MAX_TITLE_COUNT+"");
		content_sum.setText(MAX_CONTENT_COUNT+"");
		
		// The push button starts dimmed and unclickable; only mContentWatcher turns it on once the
		// body has non-blank text, so a title alone never enables it.
		ViewHelper.setAlpha(push, 0.5f);
		push.setClickable(false);
		// Must run after gId is read in onCreate, since the lookup is keyed by it.
		getGroupName();
	}
	
	

	private void getGroupName() {
		// Opens the per-account group list store, whose name is the prefix followed by the current
		// account id.
		IMDAO imDao = IMDAO.getInstance("groupList" + IM.getInstance().userInfo.accountId);
		//从本地查询出所属群的信息
		GroupItem groupItem = imDao.queryGroupListItem(gId);
		if(groupItem != null){
			groupName = groupItem.name;
		}
	}

	private void initData() {
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			finish();
			break;
		
		case R.id.push:
			pushNotice();
			break;
		}
	}
	private void sendBroadCast() {
		Intent intent = new Intent();
		intent.setAction("com.veldelin.netSchool.newNotice");
		sendBroadcast(intent);
	}
	/**
	 * Set by pushNotice and read again in onPostExecute, so the posted text and the forwarded text
	 * are the same snapshot.
	 */
	String title,content;
	private void pushNotice() {
		title = edit_title.getText().toString();
		content = edit_content.getText().toString();

		// Checks run in a fixed order and stop at the first failure: emptiness, emoji, a title of
		// at least 4 characters, a body of at least 15, then network. These lengths count
		// untrimmed characters, unlike the watchers.
		if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(content)) {
			if(containsEmoji(title) || containsEmoji(content)){
				ToastUtils.makeText(this, "不能包含emoji表情", Toast.LENGTH_SHORT);
				return;
			}
			if(title.length() < 4){
				ToastUtils.makeText(this, "标题字数不足", Toast.LENGTH_SHORT);
				return;
			}
			if(content.length() < 15){
				ToastUtils.makeText(this, "内容字数不足", Toast.LENGTH_SHORT);
				return;
			}
			
			if (!UIUtils.isNetworkAvailable()) {
				ToastUtils.makeText(this, getResources().getString(R.string.no_net), Toast.LENGTH_SHORT);
				return;
			}else {
				new AsyncTask<Void, Void, String>() {
					@Override
					protected String doInBackground(Void... params) {
						HashMap<String, String> map = new HashMap<String, String>();
						// Both text fields are URL-encoded as UTF-8 before posting; if encoding
						// throws, that key is left out of the map.
						map.put("gId", gId);
						try {
							map.put("title", URLEncoder.encode(title, "utf-8"));
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						try {
							map.put("content", URLEncoder.encode(content, "utf-8"));
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						// Runs off the UI thread; the returned body goes to onPostExecute on the
						// UI thread.
						return HttpHelper.doCookiePost(NewGroupNoticeActivity.this, UrlHelper.getPostPushNoticeUrl(), map);
					}
					
					/**
					 * 联网后的回调
					 */
					protected void onPostExecute(String response) {
						// An empty response shows nothing. A JSON parse error is logged and shows
						// a failure toast; the screen stays open.
						if (!TextUtils.isEmpty(response)) {
							AppLog.d(TAG, response);
							try {
								JSONObject jsonObject = new JSONObject(response);
								// The opt getters fall back to false and empty strings for missing
								// keys, so a reply without a success flag counts as a failure and
								// shows its message.
								boolean success = jsonObject.optBoolean("success");
								String msg = jsonObject.optString("message");
								String noticeId = jsonObject.optString("id");
								if (success) {
									ToastUtils.makeText(NewGroupNoticeActivity.this, "发布成功", Toast.LENGTH_SHORT);
									// The server-assigned id links the chat message to the posted
									// notice; the broadcast and finish happen only on success.
									sendMsgToGroup(noticeId,title,content);
									sendBroadCast();
									finish();
								} else {
									ToastUtils.makeText(NewGroupNoticeActivity.this, msg, Toast.LENGTH_SHORT);
								}
							} catch (JSONException e) {
								e.printStackTrace();
								ToastUtils.makeText(NewGroupNoticeActivity.this, "发布失败", Toast.LENGTH_SHORT);
							}
						}
					}
				}.execute();
			}
		} else {
			// At most one empty-field toast is shown, and the title is checked first.
			if(TextUtils.isEmpty(title)){
				ToastUtils.makeText(this, "标题不能为空", Toast.LENGTH_SHORT);
			}else if(TextUtils.isEmpty(content)){
				ToastUtils.makeText(this, "内容不能为空", Toast.LENGTH_SHORT);
			}
		}
	}
	/**
	 * Builds a notice-type chat message addressed to the group (receive type 0) from the current
	 * user's profile and hands it to MsgManager. It then broadcasts the message, limited to this
	 * app's package, under the action that NotificationListActivity listens for.
	 */
	private void sendMsgToGroup(String noticeId,String noticeTitle,String noticeContent) {
		MsgBean msg = new MsgBean();
		msg.setSenderId(IM.getInstance().userInfo.accountId);
		msg.setSenderIcon(IM.getInstance().userInfo.photoUrl);
		msg.setSenderName(IM.getInstance().userInfo.screenName);
		msg.setMsgType(MsgBean.MESSAGE_TYPE_NOTICE);
		msg.setMsgTime(System.currentTimeMillis());
		// The message id is the send time in milliseconds narrowed to int.
		msg.setMsgId((int) msg.getMsgTime());
		msg.setRecvType(0);
		msg.setRecvId(gId);
		msg.setNoticeId(noticeId);
		msg.setGroupName(groupName);
		msg.setNoticeTitle(noticeTitle);
		msg.setContent(noticeContent);
		MsgManager.getInstace().sendNoticeMsg(msg);
		Intent intent = new Intent("com.veldelin.im.updateMsg").putExtra("msgBean", msg);
		intent.setPackage(getPackageName());
		sendBroadcast(intent);
	}
	/**
	 * 内容框的watcher
	 */
	private final TextWatcher mContentWatcher = new TextWatcher() {
		// 编辑框的内容发送改变之前的回调方法
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		// 编辑框的内容正在发送改变时的回调方法
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		// 编辑框的内容改变以后,用户没有继续输入时 的回调方法
		@Override
		public void afterTextChanged(Editable s) {
			// Uses the trimmed length: blank text disables push, up to 300 enables it, and over
			// 300 cuts the trimmed text to its first 300 characters. The setText call re-enters
			// this watcher, which then takes the middle branch. For example, pasting 320
			// characters leaves 300 and a counter of 0.
			if(edit_content.getText().toString().trim().length() == 0){
				ViewHelper.setAlpha(push, 0.5f);
				push.setClickable(false);
			}else if(edit_content.getText().toString().trim().length() <= MAX_CONTENT_COUNT){
				ViewHelper.setAlpha(push, 1f);
				push.setClickable(true);
			}else if(edit_content.getText().toString().trim().length() > MAX_CONTENT_COUNT){
				ViewHelper.setAlpha(push, 1f);
				push.setClickable(true);
				edit_content.setText(edit_content.getText().toString().trim().substring(0, MAX_CONTENT_COUNT));
				// Puts the cursor after the text that was kept.
				edit_content.setSelection(edit_content.getText().toString().trim().length());
				ToastUtils.makeText(NewGroupNoticeActivity.this, "不能超过" + MAX_CONTENT_COUNT + "个字", Toast.LENGTH_SHORT);
			}
			// 计算还可以输入的字数
			int num = MAX_CONTENT_COUNT - edit_content.getText().toString().length();
			// 如果剩余字数小于0,则显示为0
			if (num < 0) {
				num = 0;
			}
			// 显示还可以输入的字数
			content_sum.setText(num+"");
		}
	};
	/**
	 * 标题框的watcher
	 */
	private final TextWatcher mTitleWatcher = new TextWatcher() {
		// 编辑框的内容发送改变之前的回调方法
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		// 编辑框的内容正在发送改变时的回调方法
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		// 编辑框的内容改变以后,用户没有继续输入时 的回调方法
		@Override
		public void afterTextChanged(Editable s) {
			
			// Only the over-40 branch acts. It cuts the text like the content watcher does but
			// never changes the push button.
			if(edit_title.getText().toString().trim().length() == 0){
			
			}else if(edit_title.getText().toString().trim().length() <= MAX_TITLE_COUNT){
				
			}else if(edit_title.getText().toString().trim().length() > MAX_TITLE_COUNT){
				
				if (edit_title.getText().toString().trim().length() > MAX_TITLE_COUNT) {
					edit_title.setText(edit_title.getText().toString().trim().substring(0, MAX_TITLE_COUNT));
					edit_title.setSelection(edit_title.getText().toString().trim().length());//设置光标的位置
					ToastUtils.makeText(NewGroupNoticeActivity.this, "不能超过" + MAX_TITLE_COUNT + "个字", Toast.LENGTH_SHORT);
				}
			}
			
			
			// 计算还可以输入的字数
			int num = MAX_TITLE_COUNT - edit_title.getText().toString().length();
			// 如果剩余字数小于0,则显示为0
			if (num < 0) {
				num = 0;
			}
			// 显示还可以输入的字数
			title_sum.setText(num+"");
		}
	};
	/**
	 * Walks the UTF-16 units and returns true at the first character that falls in one of the
	 * listed ranges or values, or that is followed by the combining keycap U+20E3; an empty string
	 * returns false.
	 */
	public static boolean containsEmoji(String source) {
	    int len = source.length();

	    for (int i = 0; i < len; i++) {
	        char codePoint = source.charAt(i);

	        if ((codePoint >= 0xD800) && (codePoint <= 0xDBFF)) {
	            // 高位代理：与后面的低位代理组合成完整码点
	            if (source.length() > i + 1) {
	                // Joins the surrogate pair into one code point. For example, 0xD83D then
	                // 0xDE00 gives 0x3D*0x400 + 0x200 + 0x10000 = 0x1F600, which lies inside the
	                // checked range, so the method returns true.
	                int uc = ((codePoint - 0xD800) * 0x400) + (source.charAt(i + 1) - 0xDC00) + 0x10000;
	                if ((uc >= 0x1D000) && (uc <= 0x1F77F)) {
	                    return true;
	                }
	            }
	        } else {
	            if ((codePoint >= 0x2100) && (codePoint <= 0x27FF) && (codePoint != 0x263B)) {
	                return true;
	            }
	            if ((codePoint >= 0x2B05) && (codePoint <= 0x2B07)) {
	                return true;
	            }
	            if ((codePoint >= 0x2934) && (codePoint <= 0x2935)) {
	                return true;
	            }
	            if ((codePoint >= 0x3297) && (codePoint <= 0x3299)) {
	                return true;
	            }
	            if (codePoint == 0xA9 || codePoint == 0xAE || codePoint == 0x303D || codePoint == 0x3030
	                    || codePoint == 0x2B55 || codePoint == 0x2B1C || codePoint == 0x2B1B || codePoint == 0x2B50
	                    || codePoint == 0x231A) {
	                return true;
	            }
	            // 后跟组合用键帽符号
	            if (source.length() > 1 && i < source.length() - 1 && source.charAt(i + 1) == 0x20E3) {
	                return true;
	            }
	        }

	    }
	    return false;
	}
}
