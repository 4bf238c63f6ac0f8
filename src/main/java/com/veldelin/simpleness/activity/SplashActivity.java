/*
 * Splash screen that checks for a newer app build, then tries an automatic login and sends the
 * user to the login, home or school-list screen. Without a network it goes straight to login;
 * otherwise, after a one-second delay, a pool thread fetches the update XML. Background work never
 * acts on the screen directly: each step posts a message to mHandler, and handleMessage picks the
 * next step on the main thread. The chain runs update check, optional update dialog,
 * stored-credential login, user info, then the school list, whose result picks the final screen.
 * update and myNetSchoolInfo are filled on worker threads and read by the handler after the
 * matching message arrives.
 */
package com.veldelin.simpleness.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.veldelin.cus.xyketang.R;
import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.entity.LoginResult;
import com.veldelin.simpleness.entity.MyNetSchoolInfo;
import com.veldelin.simpleness.entity.UserInfo;
import com.veldelin.simpleness.http.HttpHelper;
import com.veldelin.simpleness.http.JsonParse;
import com.veldelin.simpleness.http.UrlHelper;
import com.veldelin.simpleness.service.CheckOnlineService;
import com.veldelin.simpleness.service.DownloadService;
import com.veldelin.simpleness.service.SyncAuthorizeService;
import com.veldelin.simpleness.service.UpdateService;
import com.veldelin.simpleness.utils.ConstantUtils;
import com.veldelin.simpleness.utils.DialogUtils;
import com.veldelin.simpleness.utils.ThreadPoolUtil;
import com.veldelin.simpleness.utils.ToastUtils;
import com.veldelin.simpleness.utils.UIUtils;
import com.veldelin.simpleness.utils.XmlUtil;
import com.im.utils.SpUtils;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 开始页面
 * 
 */
public class SplashActivity extends BaseActivity{

	private AppContext appContext;
	/**
	 * Fields parsed from the update XML. Index 0 is compared as an integer version code, 1 is
	 * shown as the version name, 3 is passed as apkName and 4 is shown as the change text.
	 */
	private String[] update;
	/**
	 * Filled by requestNetSchool on a pool thread and read only after LOAD_NETSCHOOL_LIST_SUCCESS
	 * arrives.
	 */
	private List<MyNetSchoolInfo> myNetSchoolInfo= new ArrayList<MyNetSchoolInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentView(R.layout.activity_splash);
		appContext = (AppContext) getApplication();
		
		if(!UIUtils.isNetworkAvailable()){
			ToastUtils.makeText(SplashActivity.this, "请检查网络", Toast.LENGTH_SHORT);
			gotoLogin();
		}else
			welcomeToMain();
	}

	@SuppressWarnings("deprecation")
	private void welcomeToMain() {
		Handler handler = new Handler();
		// The one-second delay keeps the splash layout on screen before any network work starts.
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				//检测更新
				updataSoft();
			}
		}, 1000);
	}
	private void updataSoft() {
		ThreadPoolUtil.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				HttpURLConnection conn = null;
				try {
					conn = HttpHelper.doCookieGetIS(SplashActivity.this,
							"http://stat.example/client/android/customApps/app/update.xml");
					// 108 tells the handler the XML was parsed and the version check can run. 109,
					// sent on a null connection or any exception, skips the check and goes
					// straight to auto-login, so a failed check never blocks startup.
					if (conn != null) {
						update = XmlUtil.updateXml(conn);
						mHandler.sendEmptyMessage(108);
					} else
						mHandler.sendEmptyMessage(109);
					
				} catch (Exception e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(109);
				}finally {
					if(conn != null){
						conn.disconnect();
					}
				}
			}
		});
	}

	/**
	 * 检验对话框
	 */
	private boolean needUpdate = false;
	/**
	 * Offers the update dialog only when the installed versionCode is strictly lower. For example,
	 * installed 5 against update[0] "6" shows the dialog, while "5" or "4" calls login. A
	 * non-numeric value or a lookup failure also falls through to login.
	 */
	private void updateData() {
		try {
			PackageInfo info=getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_CONFIGURATIONS);

			if (info.versionCode < Integer.parseInt(update[0])) {
				updateDialog();
			} else{
				login();
			}
		} catch (Exception e) {
			e.printStackTrace();
			login();
		}
	}

	/**
	 * Both buttons only dismiss the dialog. The dismiss listener then always calls login, so
	 * startup continues whichever button is pressed. The OK button sets needUpdate first, so
	 * UpdateService is started before the login.
	 */
	private void updateDialog() {
		final DialogUtils dialogUtils = new DialogUtils(SplashActivity.this, R.style.dialog_user);
		dialogUtils.setDialog_ok("马上升级");
		dialogUtils.setDialog_cancel("以后再说");
		dialogUtils.setDialog_text("检查到新版本！最新版本是V "
				+ update[1] + "\n" + "更新内容：" + "\n"
				+ update[4]);
		dialogUtils.setOnCancelListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialogUtils.dismiss();
			}
		});
		dialogUtils.setOnOkListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialogUtils.dismiss();
				needUpdate = true;
			}
		});
		dialogUtils.setOnDismissListener(new DialogInterface.OnDismissListener()
		{
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (needUpdate) {
					Intent updateIntent = new Intent(SplashActivity.this, UpdateService.class);
					updateIntent.putExtra("serviceType", UpdateService.UPDATE);
					updateIntent.putExtra("apkName", update[3]);
					startService(updateIntent);
				}
				
				login();
			}
		});
		dialogUtils.show();

	}

	private void gotoLogin(){
		startActivity(new Intent(SplashActivity.this, LoginActivity.class));
		finish();
	}
	

	/**
	 * Auto-login runs only when both username and password were stored earlier; if either is
	 * empty, it opens the login screen. JsonParse.login gets mHandler so its result can come back
	 * to handleMessage.
	 */
	private void login() {
		final String username = SpUtils.getInstance(this).get("username", "");
		final String password = SpUtils.getInstance(this).get("password", "");
		
		//自动登录
		if(!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)){
			ThreadPoolUtil.getInstance().execute(new Runnable() {
				@Override
				public void run() {
					JsonParse.login(SplashActivity.this, username, password, mHandler);
				}
			});
		}else{
			gotoLogin();
		}
	}
	
	/**
	 * Before opening the home screen, this starts DownloadService with LoginUpdate set to true.
	 */
	private void gotoMain(){
		Intent service = new Intent(SplashActivity.this, DownloadService.class);
		service.putExtra("LoginUpdate", true);
		startService(service);
		
		startActivity(new Intent(SplashActivity.this, MainActivity.class));
		finish();
	}
	
	private void gotoNetSchoolList(){
		startActivity(new Intent(SplashActivity.this, MyOnlineSchoolActivity.class));
		finish();
	}
	private void gotoNetSchoolList(boolean isNetExist){
		Intent intent=new Intent(SplashActivity.this, MyOnlineSchoolActivity.class);
		intent.putExtra("ISEXSIT_NET_SCHOOL", isNetExist);
		startActivity(intent);
		finish();
	}

	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			switch (msg.what) {
			case ConstantUtils.HandlerConstance.LOGIN_SUCCESS:
				LoginResult result = (LoginResult) msg.obj;
				// After a successful login, the two services start, and user info and interest
				// tags are fetched off the main thread. User info comes back through
				// GET_USERINFO_SUCCESS or GET_USERINFO_FAIL.
				if(result.success){
					//开启服务
					startService(new Intent(SplashActivity.this, CheckOnlineService.class));
					startService(new Intent(SplashActivity.this, SyncAuthorizeService.class));
					
					ThreadPoolUtil.getInstance().execute(new Runnable() {
						@Override
						public void run() {
							//获取用户信息
							JsonParse.getUserInfo(SplashActivity.this, mHandler);
							//获取兴趣标签
							JsonParse.getInterestTag(appContext);
						}
					});
				} else {
					ToastUtils.makeText(SplashActivity.this, "自动登录失败", Toast.LENGTH_LONG);
					gotoLogin();
				}
				break;
			case ConstantUtils.HandlerConstance.GET_USERINFO_SUCCESS:
				appContext.userInfo = (UserInfo) msg.obj;
				
				// The key "AccountId" holds the id as a number, with -1 meaning none. The
				// LOGIN_FAIL case uses it to clear the push alias. The string key "accountId" is a
				// different entry, used below to notice account switches.
				SpUtils.getInstance(appContext).put("AccountId", appContext.userInfo.accountId);
				//调用极光推送接口设置别名
				JPushInterface.setAlias(SplashActivity.this, appContext.userInfo.accountId, appContext.userInfo.accountId + "");
				//查询网校列表
				if(UIUtils.isNetworkAvailable())
					requestNetSchool();
				else
					ToastUtils.makeText(SplashActivity.this, "请检查网络", Toast.LENGTH_SHORT);
				
				break;
			case ConstantUtils.HandlerConstance.GET_USERINFO_FAIL:
				ToastUtils.makeText(SplashActivity.this, "自动登录失败，请手动登录", Toast.LENGTH_SHORT);
				gotoLogin();
				break;
			case ConstantUtils.HandlerConstance.LOAD_NETSCHOOL_LIST_SUCCESS:
				// If the stored account matches the current one, the saved school choice stays as
				// it is. Only a switch, or a first run with no stored value, can pick a new
				// default.
				String lastAccount = SpUtils.getInstance(SplashActivity.this).get("accountId", "");
				String nowAccount = String.valueOf(appContext.userInfo.accountId);
				Log.e("-----Splash网校个数", myNetSchoolInfo.size()+"");
				//判断当前应用是否有网校
				boolean isNetExist = AppContext.isExistNetSchool(SplashActivity.this, myNetSchoolInfo);
				if(lastAccount.equals(nowAccount)){
					if(isNetExist)
						//进入首页
						gotoMain();
					else
						//进入网校列表
						gotoNetSchoolList(false);
				}else{
					// On a switched account, the first list entry becomes the stored default
					// school when the list has exactly two entries or isExistNetSchool reports a
					// school. Otherwise the user goes to the school list, and an empty list adds
					// NOT_NET_SCHOOL.
					if(myNetSchoolInfo.size()==2||isNetExist){
						//切换过账号,且只有一个网校，则将该网校设置为默认网校
						SpUtils.getInstance(SplashActivity.this).put("netschoolId", String.valueOf(myNetSchoolInfo.get(0).getId()));
						SpUtils.getInstance(SplashActivity.this).put("accountId", String.valueOf(appContext.userInfo.accountId));
						SpUtils.getInstance(SplashActivity.this).put("companyName", myNetSchoolInfo.get(0).getCompanyName());
						//进入首页
						gotoMain();
					}else{
						//进入网校列表
						Intent intent=new Intent(SplashActivity.this, MyOnlineSchoolActivity.class);
						//如果没有网校，传递一个参数
						if(myNetSchoolInfo.size()==0)
							intent.putExtra("NOT_NET_SCHOOL", true);
						startActivity(intent);
						finish();
					}
				}
				break;
			case ConstantUtils.HandlerConstance.LOAD_NETSCHOOL_LIST_FAIL:
				ToastUtils.makeText(SplashActivity.this, "学校列表获取失败", Toast.LENGTH_SHORT);
				gotoNetSchoolList();
				break;
			
			case 108:
				//进行更新操作
				updateData();
				break;
			case 109:
				//自动登录
				login();
				break;
			case ConstantUtils.HandlerConstance.LOGIN_FAIL:
				ToastUtils.makeText(SplashActivity.this, "网络连接异常", Toast.LENGTH_LONG);
				//删除别名
				int tmpId = SpUtils.getInstance(appContext).get("AccountId", -1);
				if(tmpId != -1){
					JPushInterface.deleteAlias(appContext, tmpId);
					JPushInterface.cleanTags(appContext, tmpId);
					SpUtils.getInstance(appContext).put("AccountId", -1);
				}
				
				gotoLogin();
				break;
			default:
				break;
			}
		}
	};
	
	private void requestNetSchool(){
		ThreadPoolUtil.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				HashMap<String, String> params=new HashMap<String, String>();
				params.put("username", appContext.userInfo.username);
				params.put("isFromNetSchool", "true");
				String response=HttpHelper.doCookiePost(SplashActivity.this , UrlHelper.netSchoolListUrl, params);
				Log.e("-----Splash网校列表", String.valueOf(response));
				if(response!=null){
					// The shared list is replaced before the success message is sent, so the
					// handler reads the new contents.
					myNetSchoolInfo.clear();
					myNetSchoolInfo.addAll(JsonParse.getNetSchoolList(response));
					Message msg=new Message();
					msg.what=ConstantUtils.HandlerConstance.LOAD_NETSCHOOL_LIST_SUCCESS;
					mHandler.sendMessage(msg);
				}else{
					Message msg=new Message();
					msg.what=ConstantUtils.HandlerConstance.LOAD_NETSCHOOL_LIST_FAIL;
					mHandler.sendMessage(msg);
				}
			}
		});
	}
}
