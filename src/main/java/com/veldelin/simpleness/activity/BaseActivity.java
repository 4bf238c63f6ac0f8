/*
 * Serves as a base for the app's activities. It registers each instance with ExitAppUtils while
 * alive and reports pause and resume to Umeng analytics. On resume it also reports a page view
 * under a tag looked up by class name. setBaseContentView wraps a subclass layout in activity_base
 * and sets up a transparent status bar. It picks icon colour, padding and an optional mask view by
 * API level and by MIUI or Flyme. BaseActivityHandler lets callers switch the status bar icon mode
 * through delayed messages.
 */
package com.veldelin.simpleness.activity;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.veldelin.cus.xyketang.R;
import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.swipebacklayout.SwipeBackActivity;
import com.veldelin.simpleness.utils.ApiUtils;
import com.veldelin.simpleness.utils.DialogUtils;
import com.veldelin.simpleness.utils.ExitAppUtils;
import com.veldelin.simpleness.utils.StatisticsPVAndUVUtil;
import com.veldelin.simpleness.utils.UIUtils;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;

/**
 * Activity的基类
 */
public class BaseActivity extends SwipeBackActivity {

	/**
	 * Message code for BaseActivityHandler; the message's obj must be a Boolean, true for dark
	 * icons.
	 */
	public static final int UPDATE_STATUS_BAR_ICON_COLOR = 1001;

	public boolean isActivityPaused;

	/**
	 * Set only when content draws under the status bar on pre-6.0 non-MIUI devices; null
	 * otherwise, which the mask methods check.
	 */
	private View lollipop_statusBar_mask;

	public boolean isMIUI;

	public boolean isFLYME;

	private BaseActivityHandler baseActivityHandler;

	public RelativeLayout baseContentView;

	private String pageTag;

	public AppContext appContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.isMIUI = UIUtils.isOverMIUIV6();
		this.isFLYME  = UIUtils.isOverFlymeV5();

		appContext = (AppContext) BaseActivity.this.getApplication();
		baseActivityHandler = new BaseActivityHandler(this);

		ExitAppUtils.getInstance().addActivity(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		this.isActivityPaused = false;
		//友盟
		MobclickAgent.onResume(this);
		statisticsPVAndUV();
	}

	/**
	 * If the class name is not in appContext.statisticsData, the tag keeps its previous value,
	 * null at first, and is still reported.
	 */
	private void statisticsPVAndUV() {
		if(getClass().getSimpleName().equals("MainActivity") || getClass().getSimpleName().equals("SearchResultsActivity")){
			//PV和UV统计不包含名称为MainActivity和SearchResultsActivity
		}else{
			for(String key : appContext.statisticsData.keySet()){
				if(key.equals(getClass().getSimpleName())){
					setPageTag(appContext.statisticsData.get(key));
				}
			}
			//统计PV和UV
			StatisticsPVAndUVUtil.getInstance(this).statisticPVAndUV(getPageTag());
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		this.isActivityPaused = true;
		//友盟统计
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		//关闭进度条对话框
		DialogUtils.dismissLoading();
		//从activity管理集合中删除
		ExitAppUtils.getInstance().delActivity(this);
		// Clearing the handler's activity makes any message still queued after destroy a no-op,
		// since handleMessage checks for null.
		baseActivityHandler.context = null;
	}

	/**
	 * Uses gesture enabled, background 0 (the gray default) and dark icons. On 6.0+ non-Flyme this
	 * gives a gray background, dark status bar icons and content padded below the status bar.
	 */
	public void setBaseContentView(int layoutID){
		this.setBaseContentView(layoutID,true);
	}

	public void setBaseContentView(int layoutID, boolean enableGesture) {
		this.setBaseContentView(layoutID, enableGesture,0,true);
	}

	/**
	 * The transparent background means content draws under the status bar with no padding; dark
	 * mode then relies on icon flags or the mask view.
	 */
	public void setBaseContentView(int layoutID, boolean enableGesture, boolean statusBarDarkMode) {
		this.setBaseContentView(layoutID,enableGesture,R.color.transparent,statusBarDarkMode);
	}

	/**
	 * The background argument chooses the layout. R.color.transparent sets no background and no
	 * padding, 0 uses gray, and any other resource is applied as is. Layout padding is added
	 * whenever it is not transparent.
	 */
	public void setBaseContentView(int layoutID, boolean enableGesture, int baseContentBackGround, boolean statusBarDarkMode){

		this.getSwipeBackLayout().setEnableGesture(enableGesture);

		baseContentView = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.activity_base,null);

		// Inflating against baseContentView with attach false keeps the layout's RelativeLayout
		// parameters without adding the view yet; it is added later in each branch.
		View contentView = LayoutInflater.from(this).inflate(layoutID,baseContentView,false);
		//android5.0及以上的机器，支持浸透状态栏模式
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
			// Only 6.0+ non-Flyme systems support the light status bar flag. Older systems and
			// Flyme fall to the else branch, which sets transparency only.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !this.isFLYME){
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
				if(baseContentBackGround!=R.color.transparent){
					if(baseContentBackGround == 0){
						baseContentView.setBackgroundResource(R.color.gray);
					}else{
						baseContentView.setBackgroundResource(baseContentBackGround);
					}
				}
				if(statusBarDarkMode){
					getWindow().getDecorView().setSystemUiVisibility(
							View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
				} else {
					getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
				}
			} else {
				//android5.0机器或flyme机，无法修改状态栏图标颜色，只设置全透明状态栏
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
				getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
				//如果传入的背景色不是transparent，就设置此背景色，为0时使用默认颜色
				if(baseContentBackGround!=R.color.transparent){
					if(baseContentBackGround!=0){
						baseContentView.setBackgroundResource(baseContentBackGround);
					}else{
						baseContentView.setBackgroundResource(R.color.gray);
					}
				}
			}

			//处理MIUI6+的机器的状态栏图标颜色
			if(this.isMIUI){
				if(statusBarDarkMode){
					UIUtils.MIUISetStatusBarLightMode(getWindow(),true);
				}
			}
			//把布局加入到父布局中,并设置成activity的content view
			this.addAndSetContentView(contentView,baseContentBackGround == R.color.transparent ? false:true);
			//处理5.0机器的状态栏图标颜色
			if(baseContentBackGround == R.color.transparent){
				if(statusBarDarkMode){
					this.openLollipopStatusMask();
				}
			}

		} else {
			//在5.0以下的机器上，不能有全透明样式，不做状态栏处理
			baseContentView.addView(contentView);
			this.setContentView(baseContentView);
		}
	}

	/**
	 * setStatusBarColor needs API 21, which the only caller guarantees. Padding by the status bar
	 * height keeps content below the bar; without it the content starts at the top of the window.
	 */
	private void addAndSetContentView(View contentView,boolean isAddPadding) {
		this.getWindow().setStatusBarColor(ApiUtils.getColor(this, R.color.transparent));
		int statusBarHeight = UIUtils.getStatusBarHeight(this);
		if(isAddPadding){
			baseContentView.setPadding(0,statusBarHeight,0,0);
			baseContentView.addView(contentView);
		} else {
			baseContentView.addView(contentView);
			// The mask is added after the content so it sits above it, and it is pinned to the top
			// at the status bar's height.
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M && !UIUtils.isOverMIUIV6()){
				lollipop_statusBar_mask = new View(this);
				baseContentView.addView(lollipop_statusBar_mask);
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) lollipop_statusBar_mask.getLayoutParams();
				if (params != null) {
					params.height = statusBarHeight;
					params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
					params.addRule(RelativeLayout.ALIGN_PARENT_TOP,RelativeLayout.TRUE);
				}
			}
		}
		this.setContentView(baseContentView);
	}

	@Override
	public void onSwipeFinish() {

	}

	public String getPageTag() {
		return pageTag;
	}

	public void setPageTag(String pageTag) {
		this.pageTag = pageTag;
	}

	public void openLollipopStatusMask(){
		if(lollipop_statusBar_mask!=null){
			lollipop_statusBar_mask.setBackgroundResource(R.color.half_transparent);
		}
	}
	public void closeLollipopStatusMask(){
		if(lollipop_statusBar_mask!=null){
			lollipop_statusBar_mask.setBackgroundResource(R.color.transparent);
		}
	}

	/**
	 * Mirrors the icon handling in setBaseContentView so subclasses can switch modes after the
	 * view is built.
	 */
	public void openDarkStatusBarIconMode(){
		//处理android6.0以上的机器状态栏图标颜色(且不是flyme机)
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !this.isFLYME){
			getWindow().getDecorView().setSystemUiVisibility(
					View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
		} else {
			//处理5.0机器状态栏图标颜色(包含flyme机在内)
			this.openLollipopStatusMask();
		}
		//处理MIUI6+机的状态栏图标颜色
		if(this.isMIUI){
			UIUtils.MIUISetStatusBarLightMode(getWindow(),true);
		}
	}

	public void closeDarkStatusBarIconMode(){
		//处理android6.0以上的机器状态栏图标颜色
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !this.isFLYME){
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
		} else {
			//处理5.0机器状态栏图标颜色
			this.closeLollipopStatusMask();
		}
		//处理MIUI6+机的状态栏图标颜色
		if(this.isMIUI){
			UIUtils.MIUISetStatusBarLightMode(getWindow(),false);
		}
	}

	/**
	 * A delay of 0 sends at once; the handler is created in onCreate, so these methods must not
	 * run before it.
	 */
	public void sendMessageToHandler(Message msg, long delayMillis){
		if(delayMillis == 0){
			baseActivityHandler.sendMessage(msg);
		} else {
			baseActivityHandler.sendMessageDelayed(msg, delayMillis);
		}
	}

	public void sendEmptyMessageToHandler(int what, long delayMillis){
		if(delayMillis == 0){
			baseActivityHandler.sendEmptyMessage(what);
		} else {
			baseActivityHandler.sendEmptyMessageDelayed(what,delayMillis);
		}
	}

	/**
	 * The handler keeps its own reference to the activity in context, cleared by onDestroy, and
	 * handleMessage only acts while it is set.
	 */
	private static class BaseActivityHandler extends Handler{
		private WeakReference<BaseActivity> mOuter;
		private BaseActivity context;

		BaseActivityHandler(BaseActivity base) {
			mOuter = new WeakReference<BaseActivity>(base);
			context = mOuter.get();
		}

		@Override
		public void handleMessage(Message msg) {
			if(context!=null){
				switch (msg.what){
					case UPDATE_STATUS_BAR_ICON_COLOR:
						// Unboxing fails if obj is not a Boolean, so senders of this code must
						// always set it.
						boolean isStatusBarDarkIconMode = (boolean) msg.obj;
						if(isStatusBarDarkIconMode){
							context.openDarkStatusBarIconMode();
						} else {
							context.closeDarkStatusBarIconMode();
						}
						break;
				}
			}
		}
	}

}
