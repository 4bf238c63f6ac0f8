/*
 * Shows the settings screen for one group chat, identified by the "gId" extra, with rows that open
 * the member list, the introduction editor and the notice screen, plus pin and mute switches and a
 * clear-history action. The pin and mute switches write the flag to the per-account recent-list
 * database, mirror it into the matching in-memory conversation entry and the per-account
 * communication store, then broadcast a refresh. The member name and description are reread from
 * the per-account group-list database on create and on every resume, so values saved by child
 * screens are picked up on return. Clearing history empties this group's chat table after
 * confirmation and broadcasts the group id.
 */
package com.im.ui;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.veldelin.cus.xyketang.R;
import com.veldelin.simpleness.activity.BaseActivity;
import com.veldelin.simpleness.communication.Communication;
import com.veldelin.simpleness.communication.CommunicationDAO;
import com.veldelin.simpleness.communication.RefactoringDataUtils;
import com.veldelin.simpleness.utils.CommunicateUtils;
import com.im.IM;
import com.im.bean.GroupItem;
import com.im.db.IMDAO;
import com.im.utils.AppLog;
import com.im.utils.DialogUtils;
import com.im.utils.ToastUtils;

public class GroupInformationActivity extends BaseActivity implements View.OnClickListener {
	private final String TAG = this.getClass().getSimpleName();

	private String name;

	private RelativeLayout group_name, group_member, group_intreduce, group_news, group_clear;

	private TextView g_name, g_number;

	private PopupWindow pw;

	private LinearLayout mainLayout;

	private View darkview;

	private String gId;

	private String groupMemberName;

	/**
	 * MODIFY_INTRODUCE_OK (46) must equal the result code GroupIntroduceActivity sets on a
	 * successful save; MODIFY_INTREDUCE_REQUEST is the request code used when that screen is
	 * opened.
	 */
	private final int MODIFY_OK = 33, MODIFY_REQUEST = 34, MODIFY_INTREDUCE_REQUEST = 45, MODIFY_INTRODUCE_OK = 46;

	/**
	 * Stays -1 until initView copies the current account id; the group-list database name is built
	 * from it, so initView must run before initData or onResume.
	 */
	private int accountId = -1;

	private int accountUpperLimit;

	private CommunicationDAO communicationDAO;

	private CheckBox msg_top_checkbox, msg_disturb_checkbox;

	private String description;

	private String iconUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentView(R.layout.activity_group_information);
		Intent intent = getIntent();
		gId = intent.getStringExtra("gId");
		name = intent.getStringExtra("name");
		groupMemberName = intent.getStringExtra("groupMemberName");
		description = intent.getStringExtra("description");
		// Falls back to 100 when the caller supplies no limit.
		accountUpperLimit = intent.getIntExtra("accountUpperLimit", 100);
		iconUrl = intent.getStringExtra("iconUrl");
		// The store name includes the account id so each account's conversation flags are kept
		// apart.
		communicationDAO = CommunicationDAO.getInstance(appContext, "communication" + appContext.userInfo.accountId);
		// initView must come first because initData writes into g_name and relies on accountId.
		initView();
		initData();
	}

	private void initView() {
		ImageView img_back = (ImageView) findViewById(R.id.img_back);
		img_back.setOnClickListener(this);
		group_name = (RelativeLayout) findViewById(R.id.group_name);
		group_member = (RelativeLayout) findViewById(R.id.group_member);
		group_member.setOnClickListener(this);
		group_intreduce = (RelativeLayout) findViewById(R.id.group_intreduce);
		group_intreduce.setOnClickListener(this);
		group_news = (RelativeLayout) findViewById(R.id.group_news);
		group_news.setOnClickListener(this);
		group_clear = (RelativeLayout) findViewById(R.id.group_clear);
		group_clear.setOnClickListener(this);

		g_name = (TextView) findViewById(R.id.g_name);
		g_number = (TextView) findViewById(R.id.g_number);
		mainLayout = (LinearLayout) findViewById(R.id.mainLayout);
		darkview = findViewById(R.id.darkview);
		msg_top_checkbox = (CheckBox) findViewById(R.id.msg_top_checkbox);
		msg_disturb_checkbox = (CheckBox) findViewById(R.id.msg_disturb_checkbox);
		accountId = IM.getInstance().userInfo.accountId;
		initCheckBox();
	}

	@Override
	protected void onResume() {
		// Reloading on every resume keeps the extras passed to child screens in step with edits
		// they saved to the database.
		getGroupMemberNameOrDescription();
		super.onResume();
	}

	private void getGroupMemberNameOrDescription() {
		// The fields are overwritten only when a row exists; otherwise the values from the intent
		// stay.
		GroupItem gitem = IMDAO.getInstance("groupList" + accountId).queryGroupListItem(gId);
		if (null != gitem) {
			groupMemberName = gitem.groupMemberName;
			description = gitem.description;
		}
	}

	private void initCheckBox() {
		// Per-account recent-list database, captured as final so both switch listeners can use it.
		final IMDAO dao = IMDAO.getInstance("recentlyList" + IM.getInstance().userInfo.accountId);
		GroupItem recentlyGroyp = dao.queryRecentlyItem(gId);
		// The saved state is applied before the listeners are attached, so restoring it writes
		// nothing and sends no broadcast; with no row the switches keep their layout default.
		if (null != recentlyGroyp) {
			if (1 == recentlyGroyp.setTop) {
				msg_top_checkbox.setChecked(true);
			} else {
				msg_top_checkbox.setChecked(false);
			}
			if (1 == recentlyGroyp.setDisturb) {
				msg_disturb_checkbox.setChecked(true);
			} else {
				msg_disturb_checkbox.setChecked(false);
			}
		}
        //消息置顶switch
		msg_top_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				AppLog.d(TAG, "check    " + isChecked);
				// Nothing is stored unless the group is in the recent list; the switch still
				// toggles on screen.
				if (dao.queryRecentlyItemExist(gId)) {
					if (isChecked) {
						// Stored as 1 for pinned and 0 for not, the same encoding read back when
						// the screen opens.
						dao.updateRecentlyGroupListsetTop(gId, 1);
						setCommunicationTop(1, gId);
					} else {
						dao.updateRecentlyGroupListsetTop(gId, 0);
						setCommunicationTop(0, gId);
					}
					sendrefreshRecentlyDataBroadCast();
				}
			}
		});
        //消息免打扰switch
		msg_disturb_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				AppLog.d(TAG, isChecked + "check");
				if (dao.queryRecentlyItemExist(gId)) {
					if (isChecked) {
						dao.updateRecentlyGroupListsetDisturb(gId, 1);
						setDisturb(1, gId);
					} else {
						dao.updateRecentlyGroupListsetDisturb(gId, 0);
						setDisturb(0, gId);
					}
					sendrefreshRecentlyDataBroadCast();
				}
			}
		});
	}

	/**
	 * Does nothing when the group has no conversation entry (pos is -1); the id must parse as a
	 * long or Long.parseLong throws NumberFormatException.
	 */
	private void setDisturb(int i, String id) {
		int pos = getCommunicationPostion(id);
		if (-1 != pos) {
			Communication.getInstance().getCommunicationMessage().get(pos).setIsDisturb(i);
			communicationDAO.updateIsDisturb(Long.parseLong(id), i, CommunicateUtils.TYPE_GROUP);
		}

	}

	private void setCommunicationTop(int i, String groupId) {
		int pos = getCommunicationPostion(groupId);
		if (-1 != pos) {
			Communication.getInstance().getCommunicationMessage().get(pos).setIsTop(i);
			// The list is re-sorted after the flag changes, using the entry's position found
			// before any move.
			RefactoringDataUtils.getInstance(appContext).sortByCancelTop(pos);
			communicationDAO.updateIsTopState(Long.parseLong(groupId), i, CommunicateUtils.TYPE_GROUP);
		}
	}

	/**
	 * Linear scan for the first group-type entry with this id; the type test comes first, so
	 * getGroupItem is only read on group entries. Returns -1 when there is no match.
	 */
	private int getCommunicationPostion(String id) {
		for (int i = 0; i < Communication.getInstance().getCommunicationMessage().size(); i++) {
			if (CommunicateUtils.TYPE_GROUP == Communication.getInstance().getCommunicationMessage().get(i).getType() && Communication.getInstance().getCommunicationMessage().get(i).getGroupItem().id.equals(id)) {
				return i;
			}
		}
		return -1;
	}

	private void sendrefreshRecentlyDataBroadCast() {
		Intent intent = new Intent();
		intent.setAction("com.veldelin.netSchool.refreshRecentlyData");
		sendBroadcast(intent);
	}

	private void initData() {
		getGroupMemberNameOrDescription();
		// With an empty or missing name the title keeps whatever the layout shows.
		if (!TextUtils.isEmpty(name)) {
			g_name.setText(name);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			finish();
			break;
		case R.id.group_member:
			Intent memberIntent = new Intent(this, GroupMembersActivity.class);
			memberIntent.putExtra("groupMemberName", groupMemberName);
			memberIntent.putExtra("groupName", name);
			memberIntent.putExtra("gId", gId);
			memberIntent.putExtra("iconUrl", iconUrl);
			startActivity(memberIntent);
			break;
		case R.id.group_intreduce:
			Intent intent = new Intent(this, GroupIntroduceActivity.class);
			intent.putExtra("gId", gId);
			intent.putExtra("description", description);
			// Started for a result so the saved description comes back through onActivityResult.
			startActivityForResult(intent, MODIFY_INTREDUCE_REQUEST);
			break;
		case R.id.group_news:
			Intent newsIntent = new Intent(this, GroupNoticeActivity.class);
			newsIntent.putExtra("gId", gId);
			startActivity(newsIntent);
			break;
		case R.id.group_clear:
			goToClear();
			break;
		default:
			break;
		}
	}

	/**
	 * Deletes only after the user confirms; the dialog is dismissed on both buttons whether or not
	 * a chat table existed.
	 */
	private void goToClear() {
		final DialogUtils dialogUtils = new DialogUtils(GroupInformationActivity.this, R.style.dialog_user);
		dialogUtils.setDialog_text("确认清空全部聊天记录？");
		dialogUtils.setDialog_ok("确认");
		dialogUtils.setDialog_cancel("取消");
		dialogUtils.setOnOkListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				IMDAO imdao = IMDAO.getInstance(IM.getInstance().roomDB);
				// The chat table name joins the account id and group id, e.g. account 7 and group
				// 12 give "chat712".
				String chatTable = "chat" + IM.getInstance().userInfo.accountId + gId;
				if (imdao.queryTableExist(chatTable)) {
					imdao.deleteAll(chatTable);
					// Receivers of this broadcast get the group id so an open chat for this group
					// can drop its messages.
					refreshChatData();
				} else {
					ToastUtils.makeText(GroupInformationActivity.this,  "没有聊天数据", Toast.LENGTH_SHORT);
				}
				dialogUtils.dismiss();
			}
		});
		dialogUtils.setOnCancelListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialogUtils.dismiss();
			}
		});
		dialogUtils.show();
	}

	/**
	 * Builds the popup only once, guarded by the null check, and gives its clear and cancel
	 * buttons the same behaviour as the confirmation dialog.
	 */
	private void initPw() {
		if (pw == null) {
			View clearView = LayoutInflater.from(this).inflate(R.layout.group_clear_talk_record, null);
			clearView.setBackgroundColor(Color.WHITE);
			Button clear = (Button) clearView.findViewById(R.id.clear);
			Button cancel = (Button) clearView.findViewById(R.id.cancel);
			//清空群聊记录按钮
			clear.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					IMDAO imdao = IMDAO.getInstance(IM.getInstance().roomDB);
					String chatTable = "chat" + IM.getInstance().userInfo.accountId + gId;
					if (imdao.queryTableExist(chatTable)) {
						imdao.deleteAll(chatTable);
						refreshChatData();
					} else {
						ToastUtils.makeText(GroupInformationActivity.this,  "没有聊天数据", Toast.LENGTH_SHORT);
					}
					pw.dismiss();
				}
			});
			//取消按钮
			cancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					pw.dismiss();
				}
			});
			// Focusable with a background drawable, so touches outside the popup dismiss it.
			pw = new PopupWindow(clearView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
			pw.setOutsideTouchable(true);
			pw.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
			pw.setAnimationStyle(R.style.Popwindow);
		}
	}

	private void refreshChatData() {
		Intent broadCastIntent = new Intent(
				"com.veldelin.netSchool.deleteAllChatMsg").putExtra("gId", gId);
		sendBroadcast(broadCastIntent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (MODIFY_OK == resultCode) {
			if (null != data) {
				data.getStringExtra("groupMemberName");
			}
		} else if (MODIFY_INTRODUCE_OK == resultCode) {
			String intreduce = data.getStringExtra("description");
			if (!TextUtils.isEmpty(intreduce)) {
				description = intreduce;
			}
		}
	}
}
