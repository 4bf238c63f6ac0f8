/*
 * Shows one group notice whose id, title, publisher, time and content arrive as Intent extras, and
 * lets the user delete it. onCreate copies the extras into fields, initView binds the views and
 * sets the delete button's visibility from the user's role in the group, and initData fills the
 * views, with showTime choosing the time format. Delete opens a confirmation dialog whose OK
 * button runs deleteNotice. That method requests the delete URL on a background thread and, when
 * the response reports success, broadcasts the deleteNotice action and finishes the screen.
 */
package com.im.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.veldelin.cus.xyketang.R;
import com.veldelin.simpleness.activity.BaseActivity;
import com.veldelin.simpleness.http.HttpHelper;
import com.veldelin.simpleness.utils.DialogUtils;
import com.im.IM;
import com.im.http.UrlHelper;
import com.im.utils.AppLog;
import com.im.utils.TimeUtils;
import com.im.utils.ToastUtils;
import com.veldelin.simpleness.utils.UIUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupNoticeDetailActivity extends BaseActivity implements OnClickListener {
	private final String TAG = this.getClass().getSimpleName();
	private TextView tv_title, tv_publisher, tv_publish_time, tv_content;
	private String noitceId, title, publisherName, time, content, gId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentView(R.layout.activity_group_notice_detail);
		Intent intent = getIntent();
		// The extras are read before initView and initData because initView uses gId for the role
		// lookup and initData shows the rest.
		noitceId = intent.getStringExtra("id");
		title = intent.getStringExtra("title");
		publisherName = intent.getStringExtra("publisherName");
		time = intent.getStringExtra("time");
		content = intent.getStringExtra("content");
		gId = intent.getStringExtra("gId");
		initView();
		initData();
	}

	private void initData() {
		tv_title.setText(title);
		tv_publisher.setText("发布人：" + publisherName);
		// The time extra is a numeric string, parsed here and used as a millisecond timestamp by
		// the Date built in the formatters.
		Long timeMillis = Long.parseLong(time);
		showTime(tv_publish_time, timeMillis);
		tv_content.setText(content);
	}

	/**
	 * The first check that matches picks the format, so their order decides the output: today
	 * gives "HH:mm", yesterday gives "昨天" plus HH:mm, within the week gives the weekday and time,
	 * within the year gives month and day, and anything older includes the year.
	 */
	private void showTime(TextView tv_publish_time, long time) {
		if (TimeUtils.isToday(time)) {
			chatFormatTime(tv_publish_time, time, "HH:mm");
		} else if (TimeUtils.isYesterday(time)) {
			chatFormatYesterday(tv_publish_time, time);
		} else if (TimeUtils.isWeek(time)) {
			chatFormatTime(tv_publish_time, time, "E HH:mm");
		} else if (TimeUtils.isYear(time)) {
			chatFormatTime(tv_publish_time, time, "MM月dd日 HH:mm");
		} else {
			chatFormatTime(tv_publish_time, time, "yyyy年MM月dd日 HH:mm");
		}
	}

	/**
	 * 将消息中的时间由unix时间戳转换为昨天时间
	 */
	private void chatFormatYesterday(TextView statusTextV, long timeStamp) {
		Date date = new Date(timeStamp);
		// SimpleDateFormat formats in the default locale and time zone, so "E" in the weekly
		// format prints the device locale's weekday name.
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
		statusTextV.setText("昨天  " + sdf.format(date));
	}

	/**
	 * 将消息中的时间由unix时间戳按指定格式转换
	 */
	private void chatFormatTime(TextView statusTextV, long timeStamp, String formatStr) {
		Date date = new Date(timeStamp);
		SimpleDateFormat sdf = new SimpleDateFormat(formatStr);
		statusTextV.setText(sdf.format(date));
	}

	private void initView() {
		ImageView img_back = (ImageView) findViewById(R.id.img_back);
		img_back.setOnClickListener(this);
		TextView delete = (TextView) findViewById(R.id.delete);
		delete.setOnClickListener(this);
		tv_title = (TextView) findViewById(R.id.title);
		tv_publisher = (TextView) findViewById(R.id.publisher);
		tv_publish_time = (TextView) findViewById(R.id.publish_time);
		tv_content = (TextView) findViewById(R.id.content);
		// Role 3 for this group hides the delete button and any other role shows it; with no role
		// map the button keeps the visibility set in the layout.
		HashMap<String, Integer> roleMap = IM.getInstance().roleMap;
		if (roleMap != null) {
			if (roleMap.get(gId) == 3) {
				delete.setVisibility(View.GONE);
			} else {
				delete.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			this.finish();
			break;
		case R.id.delete:
			// Declared final so the anonymous OK and cancel listeners can dismiss this same
			// dialog.
			final DialogUtils dialogUtils = new DialogUtils(this, R.style.dialog_user);
			dialogUtils.setDialog_text("确认删除此公告？");
			dialogUtils.setDialog_ok("确认");
			dialogUtils.setDialog_cancel("取消");
			dialogUtils.setOnOkListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// deleteNotice only starts an asynchronous request, so the dialog is dismissed
					// without waiting for the result.
					deleteNotice();
					dialogUtils.dismiss();
				}
			});
			dialogUtils.setOnCancelListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialogUtils.dismiss();
				}
			});
			dialogUtils.show();
			break;
		default:
			break;
		}
	}

	/**
	 * Sends an action-only broadcast announcing that a notice was deleted; it carries no notice
	 * id.
	 */
	private void sendBroadCast() {
		Intent intent = new Intent();
		intent.setAction("com.veldelin.netSchool.deleteNotice");
		sendBroadcast(intent);
	}

	/**
	 * 删除公告
	 */
	private void deleteNotice() {
		// Offline, a toast is shown and no background task is started.
		if (!UIUtils.isNetworkAvailable()) {
			ToastUtils.makeText(this, this.getResources().getString(R.string.no_net), Toast.LENGTH_SHORT);
			return;
		}
		new AsyncTask<Void, Void, String>() {

			@Override
			protected String doInBackground(Void... arg0) {
				String url = UrlHelper.getGroupNoticeDeleteUrl(noitceId);
				AppLog.d(TAG, url);
				return HttpHelper.doCookieGet(GroupNoticeDetailActivity.this,UrlHelper.getGroupNoticeDeleteUrl(noitceId));
			}

			@Override
			protected void onPostExecute(String result) {
				// A null or empty response is ignored, and unparseable JSON only prints a stack
				// trace, so the screen stays open with no message.
				if(!TextUtils.isEmpty(result)){
					AppLog.d(TAG, result);
					 try {
						JSONObject obj = new JSONObject(result);
						boolean success = obj.optBoolean("success");
						String message = obj.optString("message");
						// On success the toast, broadcast and finish happen in that order;
						// otherwise the server's "message" text is shown and the screen stays.
						if (success) {
							ToastUtils.makeText(GroupNoticeDetailActivity.this, "删除成功", Toast.LENGTH_SHORT);
							sendBroadCast();
							GroupNoticeDetailActivity.this.finish();
						}else {
							ToastUtils.makeText(GroupNoticeDetailActivity.this, message, Toast.LENGTH_SHORT);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

		}.execute();
	}
}
