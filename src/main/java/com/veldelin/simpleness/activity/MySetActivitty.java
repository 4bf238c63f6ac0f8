/*
 * Shows the account settings screen: the download folder, a checkbox stored under "netStatus", the
 * app version, an update check, feedback and logout. onCreate fills the views, then wires
 * listeners, then restores the checkbox. onResume and a dismissed path dialog both re-read
 * "downloadPathName" from SpUtils so the label shows the stored value. Unchecking the box while
 * getNetState reports 1 pauses this account's queued coursework through DownloadDao and
 * DownloadService. Logout clears stored credentials, IM, cookies and push registrations, then
 * opens LoginActivity.
 */
package com.veldelin.simpleness.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.veldelin.cus.xyketang.R;
import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.communication.Communication;
import com.veldelin.simpleness.communication.CommunicationDAO;
import com.veldelin.simpleness.dialog.CheckDownloadPathDialog;
import com.veldelin.simpleness.download.DownloadDao;
import com.veldelin.simpleness.service.CheckOnlineService;
import com.veldelin.simpleness.service.DownloadService;
import com.veldelin.simpleness.service.UpdateService;
import com.veldelin.simpleness.utils.DialogUtils;
import com.veldelin.simpleness.utils.ExitAppUtils;
import com.veldelin.simpleness.utils.ToastUtils;
import com.veldelin.simpleness.utils.UIUtils;
import com.im.IM;
import com.im.utils.SpUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Implements OnDismissListener so the download path dialog calls back here when it closes.
 */
public class MySetActivitty extends BaseActivity implements DialogInterface.OnDismissListener {

	private RelativeLayout rl_setting_sd;
	private TextView setting_sd;
	private CheckBox check_net;
	private RelativeLayout rel_check_update;
	private RelativeLayout rel_feedback;
	private Button btn_logout;
	private TextView title;
	/**
	 * Stays null if the package lookup in initView throws; the version label and updateData both
	 * read it.
	 */
	private PackageInfo pinfo = null;
	private TextView version_number;
	/**
	 * updateData parses element 0 as an int version code, and updateDialog shows element 1 as the
	 * version name, element 4 as the change notes and passes element 3 as apkName.
	 */
	private String[] update;
	private DownloadDao dao;
	private TextView drawable_left;
	/**
	 * Replaced with a new CheckDownloadPathDialog on every tap of the path row.
	 */
	private Dialog dialog;
	private AppContext appContext;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentView(R.layout.activity_myset);
		appContext = (AppContext) getApplication();
		dao = new DownloadDao(MySetActivitty.this);
		// initView must run first, because initListener and settingNetCheck dereference the fields
		// it fills.
		initView();
		initListener();
		settingNetCheck();
	}

	@Override
	protected void onResume() {
		super.onResume();
		//重新获取下sd卡地址
		String downLoadPath = SpUtils.getInstance(this).get("downloadPathName", "");
		setting_sd.setText(downLoadPath);
	}

	private void initView() {
		title = (TextView) findViewById(R.id.title);
		title.setText("设置"); 
		drawable_left = (TextView) findViewById(R.id.drawable_left);
		rl_setting_sd = (RelativeLayout) findViewById(R.id.rl_setting_sd);
		setting_sd = (TextView) findViewById(R.id.setting_sd);
		check_net = (CheckBox) findViewById(R.id.check_net);
		rel_check_update = (RelativeLayout) findViewById(R.id.rel_check_update);
		rel_feedback = (RelativeLayout) findViewById(R.id.rel_feedback);
		btn_logout = (Button) findViewById(R.id.btn_logout);
		version_number = (TextView) findViewById(R.id.version_number);
		try {
			// A failed lookup is only logged and leaves pinfo null, so the version label keeps
			// whatever text it had.
			pinfo = getPackageManager().getPackageInfo( getPackageName(), PackageManager.GET_CONFIGURATIONS);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// For example, versionName "2.1" is shown as "V2.1".
		if(pinfo!=null && !TextUtils.isEmpty(pinfo.versionName)){
			version_number.setText("V"+pinfo.versionName);
		}
	}
	
	private void settingNetCheck() {
		// The stored state is set before the listener is attached, so restoring it does not fire
		// onCheckedChanged or run the pause logic.
		check_net.setChecked(SpUtils.getInstance(this).get("netStatus", false));
		check_net.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				Log.e("==Myset==", "" + isChecked);
				// The new value is saved on every toggle, in both directions, before any pause
				// check.
				SpUtils.getInstance(MySetActivitty.this).put("netStatus",isChecked);
				if(UIUtils.getNetState() == 1 && !isChecked){//当前环境为Wi-Fi,并为勾选中不在WIFI情况下下载
					// The id defaults to "-1" when none is stored; parseInt throws if the stored
					// text is not numeric.
					int netschoolId = Integer.parseInt(SpUtils.getInstance(MySetActivitty.this).get("netschoolId", "-1"));
					// Pausing happens only when this account and school has at least one row in
					// status "0" or "1"; otherwise the toggle just saves the preference.
					if(dao.hasCoursewareInStatus(appContext.userInfo.accountId+"", netschoolId+"", "0") > 0 || dao.hasCoursewareInStatus(appContext.userInfo.accountId+"", netschoolId+"", "1") > 0){
						// Rows are updated in the database before DownloadService is started with
						// the allPause extra.
						dao.updateAllStatus(appContext.userInfo.accountId+"", netschoolId+"");
						appContext.statuFlag = 6;
						ToastUtils.makeTip(MySetActivitty.this, "已为您暂停所有下载的课件", Toast.LENGTH_LONG, false);
						Intent intent = new Intent(MySetActivitty.this, DownloadService.class);
						intent.putExtra("allPause", true);
						startService(intent);
					}
				
				}
			}
		});
	}
	
	
	private void initListener() {
		//修改SD卡
		rl_setting_sd.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A fresh dialog on each tap; closing it calls onDismiss below, which refreshes
				// the path label.
				dialog = new CheckDownloadPathDialog(MySetActivitty.this, R.style.my_dialog);
				dialog.setCanceledOnTouchOutside(true);
				dialog.setOnDismissListener(MySetActivitty.this);
				Window window = dialog.getWindow();
				window.getAttributes();
				Display defaultDisplay = getWindowManager().getDefaultDisplay();//设置dialog宽度为屏幕的0.85倍
				WindowManager.LayoutParams params = window.getAttributes();
				// For example, a 1080-pixel-wide display gives a 918-pixel dialog; the cast
				// truncates any fraction.
				params.width = (int) (defaultDisplay.getWidth() * 0.85);
				window.setAttributes(params);
				dialog.show();
			}
		});
		
		// 返回
		drawable_left.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			} 
		});
		//检测更新
		rel_check_update.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The loading indicator opens only when a check request is sent; offline taps just
				// show a toast.
				if(UIUtils.isNetworkAvailable())
				{
					DialogUtils.loading(MySetActivitty.this, "正在检查中");
					//检测是否有更新
					Intent intent = new Intent(MySetActivitty.this,UpdateService.class);
					// updateDialog starts the same service with apkName instead of these extras.
					intent.putExtra("serviceType", "check_update");
					intent.putExtra("isfromSetting", true);
					startService(intent);
				}
				else
				{
					ToastUtils.makeText(MySetActivitty.this, "网络异常，请检查网络设置", Toast.LENGTH_LONG);
				}
			}
		});
		//意见反馈
		rel_feedback.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MySetActivitty.this, FankuiActivity.class));
			}
		});
		//退出账号
		btn_logout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 // Login state goes first: the password is blanked rather than removed, and both
				 // login flags are set to false.
				 SpUtils.getInstance(MySetActivitty.this).put("password", "");
				 SpUtils.getInstance(MySetActivitty.this).put("isLogin", false);
				 SpUtils.getInstance(MySetActivitty.this).put("isloadover", false);
				 appContext.isThereUnreadNotification = false;
				 //踢出IM
					IM.getInstance().mChatJNI.removeCallbackListener();
					IM.getInstance().closeService();
					Communication.clear();
					CommunicationDAO.closeDAO();
				 appContext.isInitIM = false;
				 // Cookie is blanked to an empty string only when it is set, while webCookie is
				 // emptied in place.
				 if(AppContext.Cookie!=null){
					 AppContext.Cookie="";
				 }
			 if(AppContext.webCookie!=null){
				 AppContext.webCookie.clear();
			 }
			 //清除tag别名
			 JPushInterface.deleteAlias(getApplicationContext(), appContext.userInfo.accountId);
			 //清除课程标签
			 if(appContext.interestTag != null){
			 List<String> courseTag = appContext.interestTag.getTagList().getList();
			 // The user's course tags and the fixed "push_message_notify" tag are removed in one
			 // call; the HashSet drops duplicate tags.
			 Set<String> set = new HashSet<String>(courseTag);
			 set.add("push_message_notify");
			 JPushInterface.deleteTags(appContext, appContext.userInfo.accountId, set);
			 }
			 JPushInterface.clearAllNotifications(appContext);
			 appContext.interestTag = null;//清空标签信息明细
			 appContext.userInfo = null;//清空配置信息
			 // Announces the logout with this action to any registered receiver.
			 sendBroadcast(new Intent().setAction("com.veldelin.netSchool.exitlogin"));
			 // DownloadService is started with no extras here, unlike the allPause start in
			 // settingNetCheck.
			 Intent intent = new Intent(MySetActivitty.this,DownloadService.class);
			 startService(intent);
			 stopService(new Intent(MySetActivitty.this,CheckOnlineService.class));
			 //Activity不为空的移除所有Activity
			 ExitAppUtils.getInstance().clearAllActivity();
			 // Started after the activity stack is cleared, with isShown passed as false.
			 Intent intent2 = new Intent(MySetActivitty.this,LoginActivity.class);
			 intent2.putExtra("isShown", false);
			 startActivity(intent2);
			}
		});
	}
	

	/**
	 * Compares the installed versionCode with update[0] as an integer. With installed 12, "13"
	 * opens updateDialog, and "12" or lower shows the up-to-date toast. Any exception, such as a
	 * non-numeric value or a null pinfo or update, is only logged.
	 */
	private void updateData() {
		try {
			if (pinfo.versionCode < Integer.parseInt(update[0])) {
				updateDialog();
			}else{
				ToastUtils.makeTip(this, "当前已经是最新版本!", Toast.LENGTH_SHORT, false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 提示版本更新对话框
	 */
	private void updateDialog() {
		// The message shows update[1] as the latest version and update[4] as the change notes.
		final DialogUtils dialogUtils = new DialogUtils(this, R.style.dialog_user);
		dialogUtils.setDialog_ok("马上升级");
		dialogUtils.setDialog_cancel("以后再说");
		dialogUtils.setDialog_text("检查到新版本！最新版本是V "
				+ update[1]+"\n"
				+"更新内容："+"\n"
				+update[4]);
		dialogUtils.setOnCancelListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialogUtils.dismiss();
			}
		});
		dialogUtils.setOnOkListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The OK button starts UpdateService with update[3] as apkName, then closes the
				// dialog; cancel only closes it.
				Intent intent = new Intent(MySetActivitty.this, UpdateService.class);
				intent.putExtra("apkName", update[3]);
				startService(intent);
				dialogUtils.dismiss();
			}
		});
		dialogUtils.show();
	}

	/**
	 * For what 108 it closes the loading indicator and runs updateData; for 109 it closes the
	 * indicator and shows a failure toast. Other codes are ignored.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 108:
				DialogUtils.dismissLoading();
				updateData();
				break;
			case 109:
				DialogUtils.dismissLoading();
				ToastUtils.makeText(MySetActivitty.this, "检查失败", Toast.LENGTH_SHORT);
				break;
			default:
				break;
			}

		};
	};

	@Override
	protected void onDestroy() {
		 super.onDestroy();
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		//重新获取下sd卡地址
		String downLoadPath = SpUtils.getInstance(this).get("downloadPathName", "");
		setting_sd.setText(downLoadPath);
	}

	

}
