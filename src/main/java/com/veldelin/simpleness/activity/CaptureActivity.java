/*
 * Scans a QR code with the camera and routes the decoded text to one of several destinations.
 * Course-share links open a course page. Organization links fetch organization data and its
 * perfect-info questions, then open either the perfect-info screen or a restarted main screen.
 * Other http/https links open in a viewer, and Base64 text carrying a login token is sent to the
 * server to confirm a scan login. Camera setup follows the surface lifecycle: onResume builds a
 * fresh camera manager and opens it now or after surfaceCreated, while onPause tears the decoder
 * and camera down. Thread-pool work reports back through mHandler's integer message codes, handled
 * on the main thread.
 */
package com.veldelin.simpleness.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.veldelin.cus.xyketang.R;
import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.entity.MyNetSchoolInfo;
import com.veldelin.simpleness.entity.OrganizationInfo;
import com.veldelin.simpleness.entity.PerfectInfo;
import com.veldelin.simpleness.entity.QrLoginEntity;
import com.veldelin.simpleness.entity.QrLoginResultEntity;
import com.veldelin.simpleness.http.HttpHelper;
import com.veldelin.simpleness.http.JsonParse;
import com.veldelin.simpleness.http.UrlHelper;
import com.veldelin.simpleness.service.DownloadIcoService;
import com.veldelin.simpleness.service.DownloadService;
import com.veldelin.simpleness.utils.DialogUtils;
import com.veldelin.simpleness.utils.ExitAppUtils;
import com.veldelin.simpleness.utils.ThreadPoolUtil;
import com.veldelin.simpleness.utils.ToastUtils;
import com.veldelin.simpleness.utils.UIUtils;
import com.google.zxing.Result;
import com.im.utils.AppLog;
import com.im.utils.SpUtils;
import com.zxing.utils.BeepManager;
import com.zxing.utils.CaptureActivityHandler;
import com.zxing.utils.InactivityTimer;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This activity opens the camera and does the actual scanning on a background
 * thread. It draws a viewfinder to help the user place the barcode correctly,
 * shows feedback as the image processing is happening, and then overlays the
 * results when a scan is successful.
 */
public final class CaptureActivity extends Activity implements
        SurfaceHolder.Callback {

	private static final String TAG = CaptureActivity.class.getSimpleName();

	/**
	 * Recreated on every onResume because onPause closes its driver; never reused across a pause.
	 */
	private com.zxing.camera.CameraManager cameraManager;
	/**
	 * Decode handler, null while paused or before initCamera succeeds, so callers of getHandler
	 * must allow null.
	 */
	private CaptureActivityHandler handler;
	private InactivityTimer inactivityTimer;
	private BeepManager beepManager;

	private SurfaceView scanPreview = null;
	private RelativeLayout scanContainer;
	private RelativeLayout scanCropView;
	private ImageView scanLine;
	/**
	 * Viewfinder area in camera pixel coordinates, set by initCrop once the camera is open; null
	 * until then.
	 */
	private Rect mCropRect = null;
	/**
	 * True between surfaceCreated and surfaceDestroyed; onResume uses it to choose between opening
	 * the camera immediately or waiting for the callback.
	 */
	private boolean isHasSurface = false;
	private Context context;
	private AppContext appContext;
	private TextView title ;
	private TextView drawable_left;
	private ArrayList<PerfectInfo> perfectInfoList;//问题列表,完善信息需要
	/**
	 * Filled by message 66 and read later by requestPerfectData, message 69 and
	 * isJumpToPerfectInfo, so those steps only work after a lookup result has arrived.
	 */
	private OrganizationInfo organizationInfo;
	private boolean isHomeJump;
	private boolean isMyOnlineSchoolActivityCome;
	private boolean barcodeScanned = false;

	public Handler getHandler() {
		return handler;
	}

	public com.zxing.camera.CameraManager getCameraManager() {
		return cameraManager;
	}

	/**
	 * Built on the main thread with no looper argument, so handleMessage runs on the main thread;
	 * pool threads post results here instead of touching views themselves.
	 */
	Handler mHandler =new Handler(){

		@Override
		public void handleMessage(Message msg) {
			
			switch (msg.what) {
			case 9:	
				// Perfect-info request finished, successfully or not; perfectInfoList decides the
				// next screen.
				isJumpToPerfectInfo();
				
				break;
				
				
			case 69://去主界面
				// Dereferences organizationInfo and appContext.userInfo, both of which must be
				// set; this code is reached from isJumpToPerfectInfo after a successful
				// organization lookup.
				DialogUtils.dismissLoading();
				//记录网校的名字和Id,logo
				SpUtils.getInstance(context).put("netschoolId", String.valueOf(organizationInfo.getOrganizationId()));
				SpUtils.getInstance(context).put("accountId", String.valueOf(appContext.userInfo.accountId));
				SpUtils.getInstance(context).put("companyName", organizationInfo.getOrganizationName());
				SpUtils.getInstance(context).put("logoUrl", organizationInfo.getStartPictureUrl());
				SpUtils.getInstance(context).put("shareLogoUrl", organizationInfo.getOrganizationPhoto());
				
				//通知下载服务更新登录信息
				Intent intentDownload = new Intent(CaptureActivity.this, DownloadService.class);
				// Extra tells DownloadService to refresh its login data.
				intentDownload.putExtra("LoginUpdate", true);
				startService(intentDownload);

				//发广播切换网校
				Intent intentSwitch = new Intent("com.veldelin.netSchool.switch.org.receiver");
				sendBroadcast(intentSwitch);
				
				//关闭主界面
				ExitAppUtils.getInstance().finishMainActivity();
				//下载Ico图标
				startService(new Intent(CaptureActivity.this,DownloadIcoService.class));
				
				//启动主页面
				Intent intent = new Intent(CaptureActivity.this,MainActivity.class);
				startActivity(intent);
				
				CaptureActivity.this.finish();

				break;	
				
			case 67:
				// Shared failure path: no network, empty response or an unrecognised scan-login
				// result code.
				ToastUtils.makeText(context,"网络异常请重新尝试",Toast.LENGTH_LONG);
				CaptureActivity.this.finish();
				break;	
				
				
			case 66://获取机构信息返回
				
				// msg.obj must be an OrganizationInfo; an unsuccessful one shows the server's
				// message and closes the scanner.
				organizationInfo = (OrganizationInfo) msg.obj;
				if (organizationInfo.isSuccess()) {
					requestPerfectData();
				} else{
					ToastUtils.makeText(context,organizationInfo.getMessage(), Toast.LENGTH_LONG);
					CaptureActivity.this.finish();
				}
				

				break;	
				
			case 100://扫码成功,跳到确认登录
				// Server accepted the scan; the token goes to the confirm screen, which finishes
				// the login.
				String token = (String) msg.obj;
				Intent intentLogin = new Intent(CaptureActivity.this,ConfirmLoginActivity.class);
				intentLogin.putExtra("Token", token);
				startActivity(intentLogin);
				CaptureActivity.this.finish();
				break;
			case 101:
				// Result code -2: the token is no longer valid.
				ToastUtils.makeTip(CaptureActivity.this, "二维码失效,请刷新网页二维码", Toast.LENGTH_SHORT);
				CaptureActivity.this.finish();
				break;
			case 102:
				// Result codes 2 or 3: the user is sent to log in again, with gotoMain set.
				Intent intent1 = new Intent(CaptureActivity.this, LoginActivity.class);
				intent1.putExtra("gotoMain", true);
				CaptureActivity.this.startActivity(intent1);
				CaptureActivity.this.finish();
				break;

			default:
				break;
			}
		}
		
	};
	
	/**
	 * 请求完善信息网络接口
	 */
	private void requestPerfectData(){

		 // A missing organization or user yields an empty string, which closes the activity
		 // instead of sending a request.
		 String netSchoolId = organizationInfo == null ? "" :organizationInfo.getOrganizationId()+"";
		 String userId = (appContext.userInfo == null ? "" :appContext.userInfo.accountId+"");
		if (TextUtils.isEmpty(netSchoolId) || TextUtils.isEmpty(userId)) {
			DialogUtils.dismissLoading();
			CaptureActivity.this.finish();
			return;
		}
		
		ThreadPoolUtil.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				// Runs on a pool thread; a null result leaves perfectInfoList unchanged, so a
				// first failed request keeps it null and leads to the main-screen path.
				String result = HttpHelper.doCookieGet(context, UrlHelper.getPerfectInfo(userId, netSchoolId));				
				if (result != null) {
					perfectInfoList = JsonParse.getPerfectInfo(result,false);
				}
				// Sent whether or not the request succeeded, so the flow always continues.
				mHandler.sendEmptyMessage(9);
			}
		});
	}
	
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		// Keeps the display awake while the camera is scanning.
		this.getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		setContentView(R.layout.capture_activity);
		
		Intent intent=getIntent();
		isHomeJump=intent.getBooleanExtra("isHomeJump", false);
		isMyOnlineSchoolActivityCome=intent.getBooleanExtra("isMyOnlineSchoolActivityCome", false);
		context = this;
		appContext = (AppContext) getApplication();
		// Portrait is fixed here, which initCrop relies on when it swaps the camera resolution
		// axes.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		scanPreview = (SurfaceView) findViewById(R.id.capture_surfaceview);
		scanContainer = (RelativeLayout) findViewById(R.id.capture_container);
		scanCropView = (RelativeLayout) findViewById(R.id.capture_crop_view);
		scanLine = (ImageView) findViewById(R.id.capture_scan_line);
		
		title = (TextView)findViewById(R.id.title);
		drawable_left = (TextView)findViewById(R.id.drawable_left);
		title.setText("扫一扫");
		drawable_left.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();				
			}
		});
		

		inactivityTimer = new InactivityTimer(this);
		beepManager = new BeepManager(this);

		// Scan line slides from the top of its parent to 90% of the parent height, taking 4.5
		// seconds per pass and restarting forever (repeat count -1).
		TranslateAnimation animation = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT,
				0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.9f);

		animation.setDuration(4500);
		animation.setRepeatCount(-1);
		animation.setRepeatMode(Animation.RESTART);
		scanLine.startAnimation(animation);

	}

	@Override
	protected void onResume() {
		super.onResume();

		// CameraManager is created here, not in onCreate().
		cameraManager = new com.zxing.camera.CameraManager(getApplication());

		// Cleared so initCamera creates a new decode handler for the new camera manager.
		handler = null;

		if (isHasSurface) {
			// The activity was paused but not stopped, so the surface still
			// exists. Therefore
			// surfaceCreated() won't be called, so init the camera here.
			initCamera(scanPreview.getHolder());
		} else {
			// Install the callback and wait for surfaceCreated() to init the
			// camera.
			SurfaceHolder surfaceHolder = scanPreview.getHolder();
			surfaceHolder.addCallback(this);
		}

		inactivityTimer.onResume();
	}

	@Override
	protected void onPause() {
		// The decode handler is stopped before closeDriver so decoding ends before the camera is
		// released.
		if (handler != null) {
			handler.quitSynchronously();
			handler = null;
		}
		inactivityTimer.onPause();
		beepManager.close();
		cameraManager.closeDriver();
		// The callback was only added in onResume when no surface existed, so it is only removed
		// in that case.
		if (!isHasSurface) {
			scanPreview.getHolder().removeCallback(this);
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		inactivityTimer.shutdown();
		super.onDestroy();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// A null holder is only logged here; initCamera then throws IllegalStateException for it.
		if (holder == null) {
			Log.e(TAG,
					"*** WARNING *** surfaceCreated() gave us a null surface!");
		}
		// Guard keeps a repeated callback from opening the camera twice.
		if (!isHasSurface) {
			isHasSurface = true;
			initCamera(holder);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Reset so the next onResume waits for surfaceCreated instead of using a destroyed
		// surface.
		isHasSurface = false;

	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

	}

	/**
	 * A valid barcode has been found, so give an indication of success and show
	 * the results.
	 * 
	 * @param rawResult
	 *            The contents of the barcode.
	 * @param bundle
	 *            The extras
	 */
	public void handleDecode(Result rawResult, Bundle bundle) {
		// A null result is ignored; nothing restarts the preview in that case.
		if (rawResult != null) {
				beepManager.playBeepSoundAndVibrate();
				onResultHandler(rawResult.getText());
		}
	}
	
	/*
	 * 扫描到的结果
	 */
	private void onResultHandler(String resultString) {
		// Any exception not handled by the inner branches, such as malformed percent escapes in
		// URLDecoder.decode, just closes the scanner silently.
		try {
			Log.e("=二维码", resultString);
			// 解码
			String decodeStr = URLDecoder.decode(resultString, "UTF-8");
			// 判断是不是http开头的
			Pattern p = Pattern.compile("^" + "http://");
			Matcher matcher = p.matcher(decodeStr);
			boolean matchers = matcher.find();//判断能否匹配
			Log.e("=二维码", "" + matchers);
			
			Pattern p1 = Pattern.compile("^" + "https://");
			Matcher matcher1 = p1.matcher(decodeStr);
			boolean matchers1 = matcher1.find();
			AppLog.e("=二维码", "" + matchers1);

			// 如果是网址的
			if (matchers || matchers1) {
				try {
					// 课程分享链接的二维码
					if (decodeStr.contains("courseid=")) {
						//解析courseid取出id:
						String courseId = decodeStr.substring(decodeStr.lastIndexOf("=") + 1,decodeStr.length());
						Intent intentCourse = new Intent(CaptureActivity.this,CourseDetailActivity.class);
						intentCourse.putExtra("course_id", courseId);
						
						//直播课程需要传直播的标志
						if (decodeStr.contains("courseType=live")) {
							intentCourse.putExtra("isLive", true);
						}
						
						startActivity(intentCourse);
						CaptureActivity.this.finish();
						//如果网校二维码的
					}else if(decodeStr.contains("getOrganizationByTwodimensional")){
						//解析organizationId取出id:
						String organizationId = getOrganizationId(decodeStr);
						AppLog.e("==机构=", organizationId);
						
						if (TextUtils.isEmpty(getOrganizationId(decodeStr))) {
							CaptureActivity.this.finish();
						}else{
							DialogUtils.loading(context);
							// The whole decoded URL, not just the id, is passed on as the request
							// address.
							getOrganizationInfo(decodeStr);
						}
						
					}else {
						// 一般链接
						Uri uri = Uri.parse(decodeStr);
						// If no app can handle the link, startActivity throws and the catch below
						// shows the unsupported-code tip.
						Intent it = new Intent(Intent.ACTION_VIEW, uri);
						startActivity(it);
						CaptureActivity.this.finish();
					}
					
				} catch (Exception e) {
					e.printStackTrace();
					ToastUtils.makeTip(CaptureActivity.this, "暂不支持此类二维码", Toast.LENGTH_SHORT);
					CaptureActivity.this.finish();
				}
				

			} else {
				// 如果是字符串的(Base64加密)
				if (decodeStr == null || decodeStr.length() <= 0) {// 空内容不支持
					ToastUtils.makeTip(CaptureActivity.this, "暂不支持此类二维码", Toast.LENGTH_SHORT);
					CaptureActivity.this.finish();
				} else {
					try {
						// Flag 0 is Base64.DEFAULT; invalid Base64 throws
						// IllegalArgumentException, handled by the catch below. Bytes are turned
						// into a String with the platform default charset.
						String base64Str = new String(Base64.decode(decodeStr, 0));
						Log.e("=二维码", "" + base64Str);
						// 处理base64解密后的数据
						if (base64Str.contains("timestamp")
								&& base64Str.contains("token")
								&& base64Str.contains("qrcode-login")) {// 登录二维码、解析出token、跳到确认登录界面
							QrLoginEntity qrLoginEntity = JsonParse
									.parseQrLoginEntity(base64Str);
							// Three outcomes: logged in with a token confirms the scan, not logged
							// in opens the login screen, and logged in with an empty token is
							// rejected.
							if (!TextUtils.isEmpty(qrLoginEntity.getToken()) && appContext.isLogin()) {// token不为空，并且已经登录
								ToConfirmLogin(qrLoginEntity.getToken());
							} else if(!appContext.isLogin()){
								// 没有登录跳到登录页
								Intent it = new Intent(CaptureActivity.this,
										LoginActivity.class);
								it.putExtra("gotoMain", true);
								startActivity(it);
								CaptureActivity.this.finish();
								barcodeScanned = true;
							} else {
								ToastUtils.makeTip(CaptureActivity.this, "暂不支持此类二维码", Toast.LENGTH_SHORT);
								CaptureActivity.this.finish();
							}
						} else {// 暂时不是我们的登陆二维码，暂不支持跳转
							ToastUtils.makeTip(CaptureActivity.this, "暂不支持此类二维码", Toast.LENGTH_SHORT);
							CaptureActivity.this.finish();
						}
					} catch (Exception e) {// base64解码失败,不是我们要扫描的二维码
						ToastUtils.makeTip(CaptureActivity.this, "暂不支持此类二维码", Toast.LENGTH_SHORT);
						CaptureActivity.this.finish();
						e.printStackTrace();
					}
				}
			}
		} catch (Exception e1) {
			e1.printStackTrace();
			CaptureActivity.this.finish();
		}
	}
	
	/**
	 * Maps the server reply to handler codes: code 0 with success gives 100, -2 with success gives
	 * 101, 2 or 3 gives 102 regardless of success, and anything else, an empty reply or no network
	 * gives 67.
	 */
	private void ToConfirmLogin(final String token){
		if (UIUtils.isNetworkAvailable()) {
			ThreadPoolUtil.getInstance().execute(new Runnable() {
				@Override
				public void run() {
					String loginResult = HttpHelper.doCookieGet(appContext,
							UrlHelper.getQrecodeLogin("scan", token));
					if (loginResult != null && loginResult.length() > 0) {
						QrLoginResultEntity qrLoginResultEntity = JsonParse.parseQrLoginResultEntity(loginResult);
						if (qrLoginResultEntity.getCode() == 0 && qrLoginResultEntity.isSuccess()) {
							Message msg = new Message();
							msg.what = 100;
							msg.obj = token;
							mHandler.sendMessage(msg);
						} else if(qrLoginResultEntity.getCode() == -2 && qrLoginResultEntity.isSuccess()) {
							mHandler.sendEmptyMessage(101);
						} else if(qrLoginResultEntity.getCode() == 2 ||
								qrLoginResultEntity.getCode() == 3){
							mHandler.sendEmptyMessage(102);
						} else {
							mHandler.sendEmptyMessage(67);
						}
					} else {
						mHandler.sendEmptyMessage(67);
					}
				}
			});
		} else {
			mHandler.sendEmptyMessage(67);
		}
	}
	
	
	/**
	 * 获取机构信息的网络请求
	 */
	private void getOrganizationInfo(final String url){
		// The lookup runs on a pool thread and is handed mHandler so its result can be posted
		// back, where message 66 handles the OrganizationInfo.
		ThreadPoolUtil.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				JsonParse.getOrganizationInfo(CaptureActivity.this, mHandler,url);
			}
		});
	}
	
	/*截取organizationId*/
	private String getOrganizationId(String str){
		// 16 is the length of "&organizationId=", so the id starts right after that marker and
		// ends at the next '&' or at the end of the string.
		String id = str.substring(str.indexOf("&organizationId=")+16, str.length());
		if (id.contains("&")) {
			id = id.substring(0, id.indexOf("&"));
		}
		return id;
	}

	private void initCamera(SurfaceHolder surfaceHolder) {
		if (surfaceHolder == null) {
			throw new IllegalStateException("No SurfaceHolder provided");
		}
		// Returning early here also skips creating the handler, because a late surface callback
		// finds the camera already running.
		if (cameraManager.isOpen()) {
			Log.w(TAG,
					"initCamera() while already open -- late SurfaceView callback?");
			return;
		}
		try {
			cameraManager.openDriver(surfaceHolder);
			// Creating the handler starts the preview, which can also throw a
			// RuntimeException.
			if (handler == null) {
				handler = new CaptureActivityHandler(this, cameraManager,
						768);
			}

            // Must follow openDriver because the crop maths needs the camera resolution.
            initCrop();
		} catch (IOException ioe) {
			Log.w(TAG, ioe);
			// Every camera-opening failure is presented to the user as a missing camera
			// permission.
			displayFrameworkBugMessageAndExit();
		} catch (RuntimeException e) {
			Log.w(TAG, "Unexpected error initializing camera", e);
			displayFrameworkBugMessageAndExit();
		}
	}

	
	private void displayFrameworkBugMessageAndExit() {
		// Hides the scan UI so only the dialog remains visible.
		scanContainer.setVisibility(View.GONE);
		
		// camera error
		final DialogUtils dialogUtils = new DialogUtils(context,
				R.style.dialog_user);
		String content = "使用相机前"+getString(R.string.app_name)+"需要获取您的相机使用权限。\n操作路径:设置->应用->"+getString(R.string.app_name)+"->权限";
		
		dialogUtils.setDialog_title("我们需要一些权限");
		dialogUtils.setDialog_text(content);
		dialogUtils.setDialog_ok("去设置");
		dialogUtils.setDialog_cancel("取消");
		dialogUtils.setCanceledOnTouchOutside(false);
		// Back closes both the dialog and the activity; returning false leaves the key event
		// unconsumed.
		dialogUtils.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						dialogUtils.dismiss();
						CaptureActivity.this.finish();
					}
				}
				return false;
			}
		});
		
		dialogUtils.setOnOkListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent localIntent = new Intent();
				// Opens the system settings page for this app so the user can grant the camera
				// permission.
				localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");  
				localIntent.setData(Uri.fromParts("package", getPackageName(), null));  
				startActivity(localIntent);
				dialogUtils.dismiss();
				CaptureActivity.this.finish();
			}
		});
		
		dialogUtils.setOnCancelListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialogUtils.dismiss();
				CaptureActivity.this.finish();
			}
		});
		
		dialogUtils.show();
	}

	/**
	 * Posts restart_preview to the decode handler after the delay; does nothing while paused,
	 * because handler is null then.
	 */
	public void restartPreviewAfterDelay(long delayMS) {
		if (handler != null) {
			handler.sendEmptyMessageDelayed(R.id.restart_preview, delayMS);
		}
	}

	/**
	 * Null until initCrop has run after a successful camera open.
	 */
	public Rect getCropRect() {
		return mCropRect;
	}

	/**
	 * 初始化截取的矩形区域:获取到 xy的最大分辨率，除以屏幕的分辨率(因为framingRect 是屏幕上的尺寸)
	 */
	private void initCrop() {
		// Resolution x and y are swapped to fit the portrait orientation fixed in onCreate.
		int cameraWidth = cameraManager.getCameraResolution().y;
		int cameraHeight = cameraManager.getCameraResolution().x;
		int[] p = new int[2];
		scanCropView.getLocationInWindow(p);
		
		int cropLeft = p[0];
		// Window coordinates include the status bar, so its height is subtracted to measure the
		// top relative to the container below it.
		int cropTop = p[1] - getStatusBarHeight();

		int cropWidth = scanCropView.getWidth();
		int cropHeight = scanCropView.getHeight();
		
		int containerWidth = scanContainer.getWidth();
		int containerHeight = scanContainer.getHeight();
		
		// Multiplying before dividing keeps precision. Example: left 100, camera width 720 and
		// container width 1080 give 100*720/1080 = 66 after integer division.
		int x = cropLeft * cameraWidth / containerWidth;
		int y = cropTop * cameraHeight / containerHeight;
		
		int width = cropWidth * cameraWidth / containerWidth;
		int height = cropHeight * cameraHeight / containerHeight;
		
		mCropRect = new Rect(x, y, width + x, height + y);

	}

	/**
	 * Reads the status-bar height resource id by reflection; any failure returns 0, leaving the
	 * crop top unshifted.
	 */
	private int getStatusBarHeight() {
        try {
        	@SuppressWarnings("rawtypes")
            Class c = Class.forName("com.android.internal.R$dimen");
            Object obj = c.newInstance();
            Field field = c.getField("status_bar_height");
            // The field value is a resource id, which is then resolved to a pixel size.
            int x = Integer.parseInt(field.get(obj).toString());
            return getResources().getDimensionPixelSize(x);
        } catch (Exception e) {
        	e.printStackTrace();
        }
        return 0;
    }

	/**
	 * 如果需要完善信息就跳转到完善信息界面
	 */
	public void isJumpToPerfectInfo() {

		//查询网校列表,记录是否有多个网校
		ThreadPoolUtil.getInstance().execute(new Runnable() {
				// Runs in parallel and is not awaited; the navigation below proceeds without its
				// result. It dereferences appContext.userInfo on the pool thread.
				public void run() {
					Map<String, String> map = new HashMap<String, String>();
					map.put("username", appContext.userInfo.username);
					map.put("isFromNetSchool", "true");
					String result = HttpHelper.doCookiePost(CaptureActivity.this, UrlHelper.netSchoolListUrl,map);
					if(result!=null){
						List<MyNetSchoolInfo> netschoolList=JsonParse.getNetSchoolList(result);
						// Two or fewer organizations count as single; for example, three in the
						// list stores true.
						if (netschoolList.size()<=2) {//不超过2个时不算多网校
							SpUtils.getInstance(CaptureActivity.this).put("isMultipeNetchool", false);
						}else{
							SpUtils.getInstance(CaptureActivity.this).put("isMultipeNetchool", true);
						}
					}
				}
			});
		
		
		// A non-empty question list opens the perfect-info screen; a null list (failed request) or
		// an empty one goes to message 69 instead.
		if (perfectInfoList != null && perfectInfoList.size() > 0) {
			
			Intent perfectInfoIntent = new Intent(context, PerfectInfoActivity.class);
			
			MyNetSchoolInfo netSchoolInfo = new MyNetSchoolInfo();
			netSchoolInfo.setId(organizationInfo.getOrganizationId());
			netSchoolInfo.setCompanyName(organizationInfo.getOrganizationName());
			netSchoolInfo.setLogoUrl(organizationInfo.getOrganizationPhoto());
			netSchoolInfo.setStartPictureUrl(organizationInfo.getStartPictureUrl());
			
			Bundle bundle = new Bundle();
			bundle.putSerializable("currentSelectNetschool", netSchoolInfo);
			bundle.putSerializable("perfectInfoList", perfectInfoList);
			
			bundle.putBoolean("isfromLogin", true);
			perfectInfoIntent.putExtras(bundle);
			
			// Dismissed here only when the loading dialog is still showing.
			if(!DialogUtils.isDissMissLoading()){//加载框还在显示
				DialogUtils.dismissLoading();
			}
			
			startActivity(perfectInfoIntent);
			CaptureActivity.this.finish();
		} else {
			mHandler.sendEmptyMessage(69);
		}
	
	}
	
}
