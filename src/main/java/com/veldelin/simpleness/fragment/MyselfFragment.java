/*
 * Shows the signed-in user's "my account" page: a WebView that loads a server page with the stored
 * web cookies, plus native rows for collections, courses, study records, a share banner and the
 * avatar. User info is fetched on a pool thread when the view is created, and the result comes
 * back through MyselfFragmentHandler, which updates the shared AppContext.userInfo and the name
 * and avatar views. Changing the avatar chains three activity results: gallery or camera, then a
 * 1:1 crop written to userPhotoPath, then resize, local cache and upload. A broadcast for an
 * organisation switch sets a flag, and the next onResume reloads the web page.
 */
package com.veldelin.simpleness.fragment;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.veldelin.cus.xyketang.R;
import com.veldelin.simpleness.activity.CollectActivity;
import com.veldelin.simpleness.activity.MainActivity;
import com.veldelin.simpleness.activity.MyCourseActivity;
import com.veldelin.simpleness.activity.StudyRecordActivity;
import com.veldelin.simpleness.activity.WebActivity;
import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.entity.UserInfo;
import com.veldelin.simpleness.http.HttpHelper;
import com.veldelin.simpleness.http.JsonParse;
import com.veldelin.simpleness.http.UrlHelper;
import com.veldelin.simpleness.utils.AppLog;
import com.veldelin.simpleness.utils.CameraUtils;
import com.veldelin.simpleness.utils.EnvirUtils;
import com.veldelin.simpleness.utils.FileUtils;
import com.veldelin.simpleness.utils.StatisticsPVAndUVUtil;
import com.veldelin.simpleness.utils.ThreadPoolUtil;
import com.veldelin.simpleness.utils.ToastUtils;
import com.veldelin.simpleness.utils.UIUtils;
import com.veldelin.simpleness.utils.UploadUtil;
import com.veldelin.simpleness.utils.WebFragmentUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.im.IM;
import com.im.utils.SpUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONObject;

public class MyselfFragment extends Fragment implements View.OnClickListener{
	private static final String TAG = "MySelfFragment";
	/**
	 * Request code for the runtime CAMERA request, matched in onRequestPermissionsResult.
	 */
	private static final int REQUEST_PERMISSION_CAMERA_CODE = 4;  
	private AppContext appContext;
	private WebView webView;
	private TextView tips_webView;
	/**
	 * isWebError lets onProgressChanged skip showing the WebView after onReceivedError has hidden
	 * it. isProgressComplete stops the progress-100 view swap from repeating within one load.
	 */
	private boolean isWebError = false,isProgressComplete = false;
	private String weburl;
	/**
	 * Set by the organisation-switch broadcast and cleared by loadWapData, so the page reloads
	 * once per switch, on the next resume.
	 */
	private boolean isRefeshOrgReceiver = false;
	
	private LinearLayout lne_big_head;
	private ImageView img_head_frame;
	private TextView txt_username;
	private ImageView user_head;
	private LinearLayout lne_my_collect,lne_open_course,lne_learn_record;
	private ImageView  img_sharegift;
	/**
	 * Built in onCreateView. Background tasks post their results through it to the main thread.
	 */
	private MyselfFragmentHandler mHandler;
	private int width, height;
	/**
	 * Output file for the camera capture. camera() sets it, and onActivityResult reads and deletes
	 * it.
	 */
	private File temp;
	public static final int NONE = 0;
	/**
	 * PHOTOHRAPH, PHOTOZOOM and PHOTORESOULT are the request codes for the camera, gallery and
	 * crop steps of the avatar flow.
	 */
	public static final int PHOTOHRAPH = 1;// 拍照
	public static final int PHOTOZOOM = 2; // 从相册选择
	public static final int PHOTORESOULT = 3;// 结果
	public static final String IMAGE_UNSPECIFIED = "image/*";
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_myself, container,false);
		// The Application is cast to AppContext, which holds the login state, userInfo and web
		// cookies used throughout the fragment.
		appContext = (AppContext) getActivity().getApplication();
		// The handler must exist before initView and the user-info task, since both can lead to
		// messages being posted to it.
		mHandler = new MyselfFragmentHandler(this);
		initView(view);
		// Registered here and unregistered in onDestroyView, so each created view has exactly one
		// registration.
		registerRefreshOrg();	
		if(UIUtils.isNetworkAvailable()){
			ThreadPoolUtil.getInstance().execute(new Runnable() {
			
			@Override
			public void run() {
				// Runs off the main thread. The parsed UserInfo is expected back as message 2 on
				// mHandler.
				JsonParse.getUserInfo(getActivity(), mHandler);
			}
		});
		}
		return  view;
	}


	/**
	 * 暂停时暂停WebView中的计时器
	 */
	@Override
	public void onPause() {
		super.onPause();
		webView.pauseTimers();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Pairs with registerRefreshOrg in onCreateView, so a recreated view does not register the
		// receiver twice.
		appContext.unregisterReceiver(receiver);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			// Clearing the handler's strong reference makes handleMessage ignore any messages
			// still queued from background tasks.
			mHandler.context = null;
		} catch (Exception e) {
			e.printStackTrace();
		}

		if(null!=webView){
			webView.destroy();
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		// Undoes pauseTimers from onPause. WebView timers are paused and resumed for the whole
		// process, not just for this view.
		webView.resumeTimers();
		if (appContext.isLogin()) {
			ThreadPoolUtil.getInstance().execute(new Runnable() {
				@Override
				public void run() {
					// Fire-and-forget cookie GET on each resume while logged in. Its response is
					// not read here.
					HttpHelper.doCookieGet(appContext, UrlHelper.taskTriggerURL);
				}
			});
			// The reload after an organisation switch happens only when logged in and online.
			// Otherwise the flag stays set until a later resume meets both conditions.
			if(isRefeshOrgReceiver){
				if(UIUtils.isNetworkAvailable()) {
					loadWapData();
				}
			}
		}
		// Counts a page view only when this fragment is the visible tab of MainActivity.
		// onHiddenChanged covers later tab switches.
		if (getActivity() instanceof MainActivity) {
			if(((MainActivity)getActivity()).getCurrentFragment() instanceof MyselfFragment) {
				StatisticsPVAndUVUtil.getInstance(getActivity()).statisticPVAndUV("accountCenter");
			}
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if(!hidden) {
			StatisticsPVAndUVUtil.getInstance(getActivity()).statisticPVAndUV("accountCenter");
		}
	}

	private void initWebview(){
		WebSettings wap_settings = webView.getSettings();
		wap_settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		wap_settings.setUseWideViewPort(true);
		wap_settings.setLoadWithOverviewMode(true);
		wap_settings.setSavePassword(true);
		wap_settings.setUserAgentString(HttpHelper.getUserAgent(getActivity()));
		wap_settings.setSaveFormData(true);
		wap_settings.setJavaScriptEnabled(true);
		wap_settings.setGeolocationEnabled(true);
		wap_settings.setDatabaseEnabled(true);
		// The WebView database lives under the app-private "database" directory.
		wap_settings.setDatabasePath(getActivity().getApplication().getDir("database", Context.MODE_PRIVATE).getPath());
		wap_settings.setDomStorageEnabled(true);
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				// Progress can report 100 more than once per load, so this flag lets the view swap
				// run once. On KITKAT and above it latches until the next loadWapData clears it.
				// Below KITKAT it never latches, so every 100 repeats the swap.
				if (newProgress == 100 && !isProgressComplete) {
					if(!isWebError) {
						webView.setVisibility(View.VISIBLE);
						tips_webView.setVisibility(View.GONE);
					}
					isWebError =false;
					if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT){
						isProgressComplete = true;
					}
				}
			}
		});
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// The error page is replaced by the tap-to-reload tip. The flag keeps the
				// following progress 100 from showing the WebView again.
				isWebError=true;
				webView.setVisibility(View.GONE);
				tips_webView.setVisibility(View.VISIBLE);
				tips_webView.setText("加载失败，点击重新加载");
			}

			@TargetApi(Build.VERSION_CODES.M)
			@Override
			public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
				// From API 23 this overload receives the errors. It forwards them to the older one
				// so that both paths share one error display.
				onReceivedError(view,error.getErrorCode(),error.getDescription().toString(),request.getUrl().toString());
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				// WebFragmentUtils.fragmentJump maps the clicked URL. An empty result means the
				// link is not loaded in this WebView, and returning true cancels it.
				String mUrl = WebFragmentUtils.fragmentJump(WebFragmentUtils.OTHER,getActivity(),url,-1,-1);
				if (TextUtils.isEmpty(mUrl)){
					return true;
				}else {
					// When offline, navigation is cancelled with a toast rather than letting the
					// WebView show a failed page.
					if (!UIUtils.isNetworkAvailable()) {
						ToastUtils.makeText(getActivity(),getResources().getString(R.string.network_not_connected),Toast.LENGTH_SHORT);
						return true;
					}
					// weburl records the mapped URL. Returning the super result lets the WebView
					// carry on with the navigation.
					weburl = mUrl;
					return super.shouldOverrideUrlLoading(view, mUrl);
				}
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}
		});
	}

	private void loadWapData() {
		// The WebView stays hidden behind the tip text until onProgressChanged reports 100 without
		// an error.
		webView.setVisibility(View.GONE);
		tips_webView.setVisibility(View.VISIBLE);
		isProgressComplete = false;
		// Cookies must be pushed into CookieManager before loadUrl so the first request carries
		// the login session.
		synCookies();
		// The page URL depends on the app version name and the stored netschoolId, which defaults
		// to an empty string.
		weburl = UrlHelper.mySelfWap(EnvirUtils.getAppVersionName(getActivity()), SpUtils.getInstance(getActivity()).get("netschoolId",""));
		webView.loadUrl(weburl);
		isRefeshOrgReceiver = false;
	}


    //注册切换机构时收到的广播
    private void registerRefreshOrg() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.veldelin.netSchool.switch.org.receiver");
		appContext.registerReceiver(receiver, filter);
    }
    
    /**
     * Listens on the application context, so it receives the switch broadcast even while this
     * fragment is not resumed. It only sets the flag, and onResume does the reload.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if("com.veldelin.netSchool.switch.org.receiver".equals(action)){
            	isRefeshOrgReceiver = true;
            }
        }
    };
	private void initView(View view) {
		webView = (WebView) view.findViewById(R.id.webView);
		tips_webView = (TextView) view.findViewById(R.id.tips_webView);
		tips_webView.setOnClickListener(this);
		// initWebview must run before loadWapData so the settings and clients are in place before
		// the first load.
		initWebview();
		loadWapData();
		lne_big_head = (LinearLayout)view.findViewById(R.id.lne_big_head);
		img_head_frame = (ImageView) view.findViewById(R.id.img_head_frame);
		user_head = (ImageView) view.findViewById(R.id.user_head);
		user_head.setOnClickListener(this);
		txt_username = (TextView) view.findViewById(R.id.txt_username);
		// The name is shown from any cached userInfo at once. initData refreshes it when the
		// fetched user info arrives.
		if(null!=appContext.userInfo){
			txt_username.setText(appContext.userInfo.screenName);
		}
		lne_my_collect = (LinearLayout) view.findViewById(R.id.lne_my_collect);
		lne_my_collect.setOnClickListener(this);
		lne_open_course = (LinearLayout) view.findViewById(R.id.lne_open_course);
		lne_open_course.setOnClickListener(this);
		lne_learn_record = (LinearLayout)view.findViewById(R.id.lne_learn_record);
		lne_learn_record.setOnClickListener(this);

		img_sharegift = (ImageView) view.findViewById(R.id.img_sharegift);
		img_sharegift.setOnClickListener(this);

		// The share-for-gift banner is hidden when UrlHelper.netSchoolId is positive.
		if (UrlHelper.netSchoolId>0){
          img_sharegift.setVisibility(View.GONE);
		}
	}

	/**
	 * 同步WebCookies
	 */
	public void synCookies() {
		// AppContext.webCookie is a list of maps from URL to cookie string. When the list is null
		// or empty, the WebView's existing cookies are left as they are.
		if(AppContext.webCookie!=null&&AppContext.webCookie.size()>0){
			CookieSyncManager.createInstance(getActivity());
			CookieManager cookieManager = CookieManager.getInstance();
			// Every stored cookie is removed first, so only the app's current session cookies
			// remain for the page.
			cookieManager.removeAllCookie();
			cookieManager.setAcceptCookie(true); 
			for (int i = 0; i < AppContext.webCookie.size(); i++) {
				Set set = AppContext.webCookie.get(i).keySet();
				for (Iterator it2 = set.iterator(); it2.hasNext();) {
					String url = (String) it2.next();
					cookieManager.setCookie(url, AppContext.webCookie.get(i).get(url));
				}

			}
			// CookieSyncManager.sync flushes the new cookies to storage, which older WebViews need
			// before the next request.
			CookieSyncManager.getInstance().sync();
		}

	}

	private void initData(){
		if(appContext.isLogin()){
			// A guest login keeps the default name and avatar.
			if(!"guest".equalsIgnoreCase(appContext.userInfo.username)) {
				txt_username.setText(appContext.userInfo.screenName);
				// Passing null makes setUserPhoto load the server photo URL through Glide instead
				// of a local bitmap.
				setUserPhoto(null);
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.lne_open_course:
				openActivity(MyCourseActivity.class, "");
				break;
			case R.id.lne_my_collect:
				openActivity(CollectActivity.class, "");
				break;
			case R.id.lne_learn_record:
				openActivity(StudyRecordActivity.class, "");
				break;
			case R.id.user_head:
				// The cropped avatar goes to portrait.jpg in the app's external pictures directory
				// when storage is mounted, and otherwise to internal files. cropImageUri and
				// onActivityResult reuse this path.
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					userPhotoPath = new File(getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/portrait.jpg");
				} else {
					userPhotoPath = new File(getActivity().getFilesDir(), "/portrait.jpg");
				}
				fileUtils = new FileUtils(getActivity()); 
		        new AlertDialog.Builder(getActivity()).setItems(new String[]{"从相册选择","拍照上传"}, new DialogInterface.OnClickListener() {
		            @Override
		            protected Object clone() throws CloneNotSupportedException {
		                return super.clone();
		            }
		            @Override
		            public void onClick(DialogInterface dialog, int which) {
		                switch (which){
		                    case 0:
		                        // Below KITKAT, GET_CONTENT is used. From KITKAT on, ACTION_PICK
		                        // is used. Both report back under PHOTOZOOM.
		                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
				                    Intent intent5 = new Intent(Intent.ACTION_GET_CONTENT);
				                    intent5.setDataAndType(
				                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				                            "image/*");
				                    getActivity().startActivityForResult(intent5, PHOTOZOOM);
				                }else{
				                    //4.4及以上
				                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				                    getActivity().startActivityForResult(intent, PHOTOZOOM);
				                }
		                		break;
		                    case 1:
								// On API 23 and up, camera() runs either at once or after the
								// permission grant in onRequestPermissionsResult. Below 23,
								// CameraUtils.isCameraCanUse decides whether the camera is usable.
								if (Build.VERSION.SDK_INT >= 23) {
									if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
										// The fragment's own requestPermissions is used so that
										// the result is delivered to this fragment's
										// onRequestPermissionsResult.
										MyselfFragment.this.requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_PERMISSION_CAMERA_CODE);
									}else {
										camera();
									}
								}else {
									if (CameraUtils.isCameraCanUse()){
										camera();
									}else {
										ToastUtils.makeTip(getActivity(),"请打开相机权限",Toast.LENGTH_LONG);
									}

								}
							break;
		                }
		            }
		        }).show();
				break;
			case R.id.img_sharegift:
				Intent intent2  = new Intent(getActivity(),WebActivity.class);
				intent2.putExtra("pageType", WebFragmentUtils.OTHER);
				intent2.putExtra("webUrl", UrlHelper.shareEarningUrl);
				startActivity(intent2);
				break;
			// Tapping the failure tip resets the progress latch and reloads the page.
			case R.id.tips_webView:
				isProgressComplete = false;
				tips_webView.setText("正在加载...");
				loadWapData();
				break;
		default:
			break;
		}
	}
	private void openActivity(Class cls,String url) {
		// When online but not logged in, nothing happens and no message is shown.
		if (UIUtils.isNetworkAvailable()) {// （1）如果有网络
			if(appContext.isLogin()){// 1.已经登录
				Intent intent = new Intent(getActivity(), cls);
				startActivity(intent);
			}
		}else{
			//没有网络
			ToastUtils.makeText(getActivity(), "网络异常，请检查网络设置", Toast.LENGTH_SHORT);	
		}
	}

	private void camera() {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			Intent intent1 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// The camera writes the full image to temp.jpg in the external storage root, given as
			// EXTRA_OUTPUT. The result step therefore reads the file, not the returned intent.
			temp = new File(Environment.getExternalStorageDirectory(), "temp.jpg");
			intent1.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(temp));
			// These requests are started on the host activity, so their results reach the
			// activity's onActivityResult first.
			getActivity().startActivityForResult(intent1, PHOTOHRAPH);
		} else {
			ToastUtils.makeTip(getActivity(),"请确认已经插入SD卡", Toast.LENGTH_SHORT);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == REQUEST_PERMISSION_CAMERA_CODE){
			// An empty grantResults array means the request was interrupted, and it is treated as
			// a denial.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				camera();
			} else {
				ToastUtils.makeTip(getActivity(),"请打开相机权限",Toast.LENGTH_LONG);
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, 
			Intent intent) {
		// A cancel at any step ends the avatar flow without touching files.
		if (resultCode == Activity.RESULT_CANCELED){
			return;
		}
		if (requestCode == PHOTOHRAPH) {
			// 拍照图片保存在SD卡
			if (temp == null) {
				temp = new File(Environment.getExternalStorageDirectory(),
						"temp.jpg");
			}
			cropImageUri(Uri.fromFile(temp), PHOTORESOULT);
			return;
		}
		else if (requestCode == PHOTOZOOM) {
			// The gallery result's data URI, the picked image, is passed straight to the crop
			// step.
			cropImageUri(intent.getData(), PHOTORESOULT);
			return;
		} else if (requestCode == PHOTORESOULT) {
			try {
				if (null == userPhotoPath) {
					userPhotoPath = new File(getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/portrait.jpg");
				}
				// The crop activity wrote its output to userPhotoPath, which is decoded here.
				// Example: a 1000x1000 crop becomes 650x650 for the cached copy and then 220x220
				// for display.
				photo = BitmapFactory.decodeFile(userPhotoPath.getAbsolutePath());
				photo = setImageSize(photo, 650);
				if (null == fileUtils) {
					fileUtils = new FileUtils(getActivity());
				}
				// FileUtils.writeImage stores the 650-pixel version as portrait.jpg at quality 80.
				// The upload task later reads userPhotoPath, not this bitmap.
				fileUtils.writeImage(photo, "portrait.jpg", 80);// 缓存一份原图
				photo = setImageSize(photo, 220);

				if(null != temp && temp.exists()){
					fileUtils.deleteFile(temp.getAbsolutePath());// 删除相机拍照产生的图片
				}
				if (UIUtils.isNetworkAvailable()) {
					ThreadPoolUtil.getInstance().execute(new Runnable() {
						@Override
						public void run() {
							try {
								String result = UploadUtil.uploadFile(appContext, userPhotoPath, "photo",
										UrlHelper.uploadHeadUrl);

								AppLog.d(TAG, "上传头像返回的json=" + result);
								JSONObject root = new JSONObject(result);
								boolean success = root.optBoolean("success");
								// After a successful upload the new photoPath is copied into both
								// AppContext and IM user info. Message 21 then shows the 220-pixel
								// bitmap kept in photo.
								if (success) {// 图片上传成功
									String photoUrl = root.optString("photoPath");
									if (!TextUtils.isEmpty(photoUrl)) {
										appContext.userInfo.photoUrl = photoUrl;
										IM.getInstance().userInfo.photoUrl = photoUrl;
										Message msg = new Message();
										msg.what = 21;
										mHandler.sendMessage(msg);
										// The IM head-icon update runs on this pool thread after
										// the UI message has been posted.
										IM.getInstance().updateHeadIcon(appContext.userInfo.accountId, photoUrl, appContext.userInfo.screenName);
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
				} else {
					ToastUtils.makeText(getActivity(),
							"网络连接失败，请检查网络后，再尝试上传头像", Toast.LENGTH_LONG);
					// When offline, the cropped file is kept on disk but is neither uploaded nor
					// shown.
					return;
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Requests without a result intent, such as a camera capture with EXTRA_OUTPUT, return
		// before super.
		if (intent == null)
		{return;}

		super.onActivityResult(requestCode, resultCode, intent);
	}
	
	private File userPhotoPath;
	private FileUtils fileUtils;
	private Bitmap photo;

	private void cropImageUri(Uri uri, int requestCode) {

		Intent intent = new Intent("com.android.camera.action.CROP");

		if (null == userPhotoPath) {
			userPhotoPath = new File(getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/portrait.jpg");
		}

		// The crop activity is asked to write its result into userPhotoPath. PHOTORESOULT then
		// reads that file instead of intent data.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(userPhotoPath));
		intent.setDataAndType(uri, IMAGE_UNSPECIFIED);
		intent.putExtra("crop", "true");
		// aspectX and aspectY of 1 ask for a square crop frame.
		intent.putExtra("aspectX", 1);// 裁剪框比例
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputFormat",
		Bitmap.CompressFormat.JPEG.toString());// 输出格式
		getActivity().startActivityForResult(intent, requestCode);// 进入PHOTORESOULT结果处理
		
	}
	
	/**
	 * Static, so it holds no implicit reference to the fragment. The strong context field is what
	 * handleMessage reads, and onDestroy nulls it.
	 */
	static class MyselfFragmentHandler extends Handler {
        private WeakReference<MyselfFragment> mOuter;
        private MyselfFragment context;
        
        public MyselfFragmentHandler(MyselfFragment context) {
        	mOuter = new WeakReference<>(context);
        	this.context = mOuter.get();
		}

        @Override
        public void handleMessage(final Message msg) {
        	if(null != context){
        		switch (msg.what) {
					// The fresh UserInfo keeps four permission and organisation fields from the
					// previous userInfo, if one exists, because those are carried over rather than
					// taken from the fetch.
					case 2:// 获取用户信息
						UserInfo userInfo = (UserInfo) msg.obj;
						if(null != context.appContext.userInfo){
							userInfo.isDescendantUserWithAuth = context.appContext.userInfo.isDescendantUserWithAuth;
							userInfo.isSuperOrganizationManager = context.appContext.userInfo.isSuperOrganizationManager;
							userInfo.orgId = context.appContext.userInfo.getOrgId();
							userInfo.isMember = context.appContext.userInfo.isMember;
						}
						context.appContext.userInfo = userInfo;
						context.initData();
						break;
					case 21:// 头像上传成功
						context.setUserPhoto(context.photo);
						break;
					// Message 3 only redraws the name and avatar from the current userInfo.
					case 3:
						context.initData();
						break;
        		}
        	}
        	
        }
	}
	public void setUserPhoto(Bitmap photo){
		// With no photoUrl the default head is shown, even when a bitmap is passed. With a URL, a
		// given bitmap is preferred over a network load.
		if(!TextUtils.isEmpty(appContext.userInfo.photoUrl)){
			if (null != photo) {
				user_head.setImageBitmap(photo);
			} else {
				Glide.with(appContext)
						.load(appContext.userInfo.photoUrl)
						.placeholder(R.drawable.default_head)
						.error(R.drawable.default_head)
						.dontAnimate()
						.skipMemoryCache(true)
						.diskCacheStrategy(DiskCacheStrategy.NONE)
						.into(user_head);
			}
		}else{
			user_head.setImageResource(R.drawable.default_head);
		}
	}
	/**
	 * Only sides larger than size are reduced, through ThumbnailUtils.extractThumbnail. Example
	 * with size 650: 800x900 gives 650x650, 800x500 requests 800x650, and 500x800 requests
	 * 650x800. A side exactly equal to size matches none of the branches, so 650x900 is returned
	 * unchanged.
	 */
	private Bitmap setImageSize(Bitmap bitmap, int size) {
		if (bitmap.getWidth() > size && bitmap.getHeight() > size) {
			bitmap = ThumbnailUtils.extractThumbnail(bitmap, size, size);
		} else if (bitmap.getWidth() > size && bitmap.getHeight() < size) {
			bitmap = ThumbnailUtils.extractThumbnail(bitmap,
					bitmap.getWidth(), size);
		} else if (bitmap.getWidth() < size && bitmap.getHeight() > size) {
			bitmap = ThumbnailUtils.extractThumbnail(bitmap, size,
					bitmap.getHeight());
		}
		return bitmap;
	}
}
