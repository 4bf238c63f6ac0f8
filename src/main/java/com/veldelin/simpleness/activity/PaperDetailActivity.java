/*
 * Shows the detail screen for one exam paper and runs the actions available on it. onCreate sets
 * up the window and views, then requestData fetches the paper info on a pool thread and posts code
 * 980 or 990 to paperDetailHandler. On the first successful load, handleLoadSuccessUI builds the
 * collapsing-header pager with an info page and a comment page; later loads only refresh the
 * comment list. Posting comments and toggling the collection state also run on pool threads and
 * report back through the same handler, which works directly on the activity's fields and on
 * commentFragment. Because of this, commentFragment must exist before any comment message is
 * handled.
 */
package com.veldelin.simpleness.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Build.VERSION;
import android.os.Build.VERSION_CODES;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.veldelin.cus.xyketang.R;
import com.veldelin.jni.CustomServiceChatClient;
import com.veldelin.simpleness.adapter.CourseDetailFragmentPagerAdapter;
import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.customerservice.CustomServiceActivity;
import com.veldelin.simpleness.customerservice.CustomerService;
import com.im.bean.FirstLayerComment;
import com.veldelin.simpleness.entity.PaperInfo;
import com.veldelin.simpleness.entity.SecondLayerComment;
import com.veldelin.simpleness.fragment.BaseMagicFragment;
import com.veldelin.simpleness.fragment.PaperDetailCommentFragment;
import com.veldelin.simpleness.fragment.PaperDetailInfoFragment;
import com.veldelin.simpleness.http.HttpHelper;
import com.veldelin.simpleness.http.UrlHelper;
import com.veldelin.simpleness.listener.PaperDetailPageChangeListener;
import com.veldelin.simpleness.swipebacklayout.SwipeBackActivity;
import com.veldelin.simpleness.utils.ApiUtils;
import com.veldelin.simpleness.utils.AppLog;
import com.veldelin.simpleness.utils.ConstantUtils;
import com.veldelin.simpleness.utils.CourseUtils;
import com.veldelin.simpleness.utils.DialogUtils;
import com.veldelin.simpleness.utils.ExitAppUtils;
import com.veldelin.simpleness.utils.IntentUtils;
import com.veldelin.simpleness.utils.RedPointUtils;
import com.veldelin.simpleness.utils.ThreadPoolUtil;
import com.veldelin.simpleness.utils.ToastUtils;
import com.veldelin.simpleness.utils.UIUtils;
import com.veldelin.simpleness.view.NoEmojiEditText;
import com.bumptech.glide.Glide;
import com.calravo.mhvp.core.MagicHeaderUtils;
import com.calravo.mhvp.core.MagicHeaderViewPager;
import com.im.utils.SpUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMShareAPI;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A single onClick method dispatches by view id for every registered view except the tabs and the
 * retry mask; after a failed load, the mask gets its own listener.
 */
public class PaperDetailActivity extends SwipeBackActivity implements View.OnClickListener{

	private TextView 	secondTab;
	private TextView fourTab;
	private TextView fifthTab;
	//修改详情，展示相应内容
	public paperDetailHandler handler;
	/**
	 * Taken from the "exam_paperId" extra; it is 0 when the extra is absent.
	 */
	private int paperId;
	private AppContext appContext;
	/**
	 * Filled in initTabsArea with the two visible tabs. A tab's index is the ViewPager page it
	 * selects.
	 */
	public List<TextView> tabs;
	public RelativeLayout bottomLayout;
	private ImageView coursePhoto;
	public PaperInfo paperInfo;
	public RelativeLayout control_layout;
	public MagicHeaderViewPager tabPagers;
	/**
	 * Header image height in pixels, set in initCoursePhoto. It also forms the base of the
	 * header-scroll alpha calculation.
	 */
	private int headerHight;
	ImageView statusBar_mask;
	public ImageView line_scroll;
	private ImageView image_collect;
	private ImageView drawable_left;
	public NoEmojiEditText editText_content;
	public RelativeLayout layout_send;
	private int screenWidth;
	/**
	 * Read from the "netschoolId" preference, with an empty default. It is sent as "orgId" when an
	 * exam record is created.
	 */
	private String orgId;
	private ViewGroup scrollBars;
	private PaperDetailInfoFragment infoFragment;
	private PaperDetailCommentFragment commentFragment;
	private TextView textView_buyCourse;
	private TextView textView_collect;
	private TextView textView_replyName;
	private TextView title_header;
	private LinearLayout layout_customService;
	/**
	 * Set when the user opens an exam from this screen. onResume consumes it once to reload the
	 * paper and refresh the comments.
	 */
	public boolean isUpdateData=false;
	private LinearLayout request_layout;
	private TextView txt_error_tip;
	private BroadcastReceiver customerService_InitializedReceiver;
	/**
	 * True while a customer-service tap waits for the chat client to finish initializing.
	 * InitializedReceiver clears it when it acts.
	 */
	private boolean isClickCustomerServiceLayout;
	private RelativeLayout maskView;
	RelativeLayout head_layout;
	private boolean isMIUI;
	private boolean isFLYME;
	/**
	 * Holds the last keyboard height measured by the global layout listener. If a layout pass
	 * measures the same value, it changes nothing.
	 */
	private int editTextHeight = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitAppUtils.getInstance().addActivity(this);
		// A restored paperInfo survives a fetch that returns null. In that case it still decides
		// between code 980 and code 990.
		if(savedInstanceState!=null){
			paperInfo = savedInstanceState.getParcelable("paperInfo");
		}
		// The window flags must be set before setContentView so the first layout already extends
		// under the status bar.
		initStatusBar();
		setContentView(R.layout.activity_paperdetail_main);
		initIntent();
		initUI();
		// requestData needs orgId and paperId from initIntent and the handler from initUI, so it
		// has to run last.
		requestData();
	}
	private void initStatusBar(){
		isMIUI = UIUtils.isOverMIUIV6();
		isFLYME = UIUtils.isOverFlymeV5();
		// On Lollipop and later, the content is drawn behind a transparent status bar. This is why
		// initUI pads head_layout by the status bar height.
		if(VERSION.SDK_INT >= VERSION_CODES.LOLLIPOP){
			Window window = getWindow();
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
			window.setStatusBarColor(ApiUtils.getColor(this, R.color.transparent));
		}
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Saves paperInfo under the same "paperInfo" key that onCreate and onRestoreInstanceState
		// read back.
		outState.putParcelable("paperInfo", paperInfo);
	}
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		paperInfo = savedInstanceState.getParcelable("paperInfo");
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		if(isUpdateData){
			// The flag is reset before the reload so that a later resume does not reload again.
			// requestData(true) keeps the pages and only refreshes comments.
			isUpdateData=false;
			requestData(true);
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		UIUtils.hideSoftInput(this, editText_content);
		// After this, handleMessage returns at once, so a fetch that finishes late cannot touch
		// destroyed views.
		handler.context=null;
		ExitAppUtils.getInstance().delActivity(this);
		// The receiver exists only if a customer-service tap ever had to wait for initialization.
		if(customerService_InitializedReceiver!=null)unregisterReceiver(customerService_InitializedReceiver);
	}
	private void initIntent() {
		Intent intent = getIntent();
		orgId = SpUtils.getInstance(this).get("netschoolId", "");
		paperId = intent.getIntExtra("exam_paperId", 0);
	}
	private void initUI() {
		appContext = (AppContext) getApplication();
		layout_customService = (LinearLayout) findViewById(R.id.layout_customService);
		// The customer-service entry is hidden when the user is logged in and CustomerService
		// reports isCustomService.
		if(appContext.isLogin()&&CustomerService.getInstance().isCustomService())layout_customService.setVisibility(View.GONE);
		layout_customService.setOnClickListener(this);
		
		txt_error_tip = (TextView) findViewById(R.id.txt_error_tip);
		maskView = (RelativeLayout)findViewById(R.id.maskView);
		maskView.setOnClickListener(this);
		request_layout = (LinearLayout)findViewById(R.id.request_layout);
		
		handler = new paperDetailHandler(this);
		//获取屏幕的宽度
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		// This loading dialog is dismissed by handler case 980 or 990 once the first fetch
		// returns.
		DialogUtils.loading(this);
		head_layout = (RelativeLayout)findViewById(R.id.head_layout);
		statusBar_mask = (ImageView) findViewById(R.id.statusBar_mask);
		title_header = (TextView) findViewById(R.id.title);
		//评论
		bottomLayout=(RelativeLayout)findViewById(R.id.bottomLayout);
		layout_send=(RelativeLayout)findViewById(R.id.layout_send);
		//ControlLayout
		control_layout=(RelativeLayout)findViewById(R.id.control_layout);
		RelativeLayout buyCourseLayout=(RelativeLayout)findViewById(R.id.layout_buyCourse);
		textView_buyCourse=(TextView)findViewById(R.id.textView_buyCourse);
		drawable_left=(ImageView)findViewById(R.id.drawable_left_white);
		LinearLayout layout_collect=(LinearLayout)findViewById(R.id.layout_collect);
		textView_collect = (TextView)findViewById(R.id.textView_collect);
		image_collect=(ImageView)findViewById(R.id.image_collect);
		drawable_left.setOnClickListener(this);
		buyCourseLayout.setOnClickListener(this);
		layout_collect.setOnClickListener(this);
		
		editText_content = (NoEmojiEditText) findViewById(R.id.editText_content);
		layout_send = (RelativeLayout) findViewById(R.id.layout_send);
		textView_replyName = (TextView) findViewById(R.id.textView_replyName);
		Button send = (Button) findViewById(R.id.send);
		send.setOnClickListener(this);
		// The header's height and the status-bar mask's height both grow by the status bar height,
		// and the header's content is pushed down by the same amount. For example, with a 60 px
		// status bar, a 100 px header becomes 160 px and its content starts at 60 px.
		if(VERSION.SDK_INT >= VERSION_CODES.LOLLIPOP){
			head_layout.setPadding(0, UIUtils.getStatusBarHeight(this), 0, 0);
			head_layout.getLayoutParams().height+=UIUtils.getStatusBarHeight(this);
			statusBar_mask.getLayoutParams().height+=UIUtils.getStatusBarHeight(this);
		}
		initEditText();
	}
	private void initEditText(){
		// The delete key is only watched here. Returning false lets the edit text still perform
		// the deletion.
		editText_content.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if(event.getAction() == KeyEvent.ACTION_DOWN){
					if(event.getKeyCode() == KeyEvent.KEYCODE_DEL) {
						// Pressing delete with the caret at position 0 cancels the reply target.
						// The next send then posts a new question instead.
						if(editText_content.getSelectionStart() == 0) {
							hideReplyName();
						}
					}	 
				}
				return false;
			}
		});
		//键盘弹出时将底部输入栏上移到键盘之上
		if(VERSION.SDK_INT >= VERSION_CODES.LOLLIPOP){
			// Keyboard height is the display height minus the bottom of the visible frame. For
			// example, a 1920 display with a visible bottom of 1100 gives 820, so bottomLayout
			// gets an 820 px bottom margin. When the keyboard closes, the bottom returns to 1920
			// and the margin goes back to 0.
			editText_content.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				public void onGlobalLayout() {
					Rect r = new Rect();
					getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
					int screenHeight = PaperDetailActivity.this.getWindowManager().getDefaultDisplay().getHeight();
					int cur_keyboardHeight = screenHeight - r.bottom;
					// setLayoutParams triggers another layout pass. Returning on an unchanged
					// height keeps the listener from reapplying the same margin on every pass.
					if(cur_keyboardHeight == editTextHeight){
						return;
					}else{
						editTextHeight = cur_keyboardHeight;
					}
					AppLog.d("Keyboard Size", "Size: " + cur_keyboardHeight);
					if(cur_keyboardHeight>0){
						RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) bottomLayout.getLayoutParams();
						layoutParams.setMargins(0,0,0,cur_keyboardHeight);
						bottomLayout.setLayoutParams(layoutParams);
					}else{
						RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) bottomLayout.getLayoutParams();
						layoutParams.setMargins(0,0,0,0);
						bottomLayout.setLayoutParams(layoutParams);
					}
				}
			});
		}
	}
	/**
	 * Resets the reply target to question 0. The send handler reads 0 as "post a new question".
	 * commentFragment must already exist, which holds only after the first successful load.
	 */
	public void hideReplyName(){
		commentFragment.replyQuestionId=0;
		commentFragment.replyGroupPosition=0;
		textView_replyName.setText("");
		textView_replyName.setVisibility(View.GONE);
	}
	/**
	 * group indexes commentFragment.firstLayerComments. The id of that comment becomes the reply
	 * target, and group is later sent back as arg2 so the handler can update the same row.
	 */
	public void replySomeOne(int group) {
		editText_content.requestFocus();
		UIUtils.showSoftInput(appContext);
		commentFragment.replyQuestionId = commentFragment.firstLayerComments.get(group).getId();
		commentFragment.replyGroupPosition = group;
		textView_replyName.setText("回复"+commentFragment.firstLayerComments.get(group).getOnlineQAUserScreenName()+":");
		textView_replyName.setVisibility(View.VISIBLE);
	}
	private void initTabPages() {
		tabPagers=new MagicHeaderViewPager(this) {
			@Override
			protected void initTabsArea(LinearLayout tabsArea) {
				LayoutInflater inflater = LayoutInflater.from(PaperDetailActivity.this);
				scrollBars = (ViewGroup) inflater.inflate(R.layout.layout_coursedetail_scrolltabs, tabsArea, false);
				LinearLayout.LayoutParams lp =new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.dp91));
				tabsArea.addView(scrollBars,lp);
				line_scroll=(ImageView)tabsArea.findViewById(R.id.line_scroll);
				tabs=new ArrayList<TextView>();
				// The shared tab layout has five tabs, but only secondTab and fourTab are used.
				// They become pages 0 (info) and 1 (comments).
				tabsArea.findViewById(R.id.firstTab).setVisibility(View.GONE);
				tabsArea.findViewById(R.id.thirdTab).setVisibility(View.GONE);
				secondTab=(TextView) tabsArea.findViewById(R.id.secondTab);
				secondTab.setTextColor(getResources().getColor(R.color.theme_blue));
				tabs.add(secondTab);
				fourTab=(TextView) tabsArea.findViewById(R.id.fourTab);
				tabs.add(fourTab);
				fifthTab=(TextView) tabsArea.findViewById(R.id.fifthTab);
				fifthTab.setVisibility(View.GONE);
				for (int i = 0; i <tabs.size(); i++) {
					final int position = i;
					tabs.get(i).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							tabPagers.mViewPager.setCurrentItem(position);
						}
					});
				}
				Matrix matrix=new Matrix();
				// The offset centers the indicator image under the first tab. For example, a 1080
				// px screen with 2 tabs and a 120 px indicator gives (540 - 120) / 2 = 210 px.
				float offset=(screenWidth/tabs.size()- BitmapFactory.decodeResource(this.getResources(),R.drawable.line_scroll).getWidth())/2;
				matrix.postTranslate(offset, 0);
				line_scroll.setImageMatrix(matrix);
				setTabsArea(scrollBars);
			}
		} ;
		tabPagers.mViewPager.addOnPageChangeListener(new PaperDetailPageChangeListener(PaperDetailActivity.this,screenWidth,tabs.size()));
		tabPagers.setOnHeaderScrollListener(new MagicHeaderViewPager.OnHeaderScrollListener() {
			// The last header offset that was applied. Changes smaller than 10 px are skipped to
			// avoid recoloring on every small scroll.
			private int lastHeaderTransitionY;
			@Override
			public void onHeaderScroll(int headerTransitionY) {
				if (Math.abs(lastHeaderTransitionY - headerTransitionY) < 10)
					return;
				lastHeaderTransitionY = headerTransitionY;
				// alpha is the fraction of the collapsible header scrolled away: the offset
				// divided by the header height minus the title bar height and, on Lollipop and
				// later, the status bar height. For example, an offset of 200 against a 400 px
				// range gives 0.5.
				float alpha = headerTransitionY/ ((float)headerHight-PaperDetailActivity.this.getResources().getDimensionPixelOffset(R.dimen.dp88)-(VERSION.SDK_INT < VERSION_CODES.LOLLIPOP?0:UIUtils.getStatusBarHeight(PaperDetailActivity.this)));
				alpha = Math.min(alpha, 1f);
				AppLog.e("headerTransitionY", "alpha = "+alpha);
				// The title gray fades from white toward black as alpha rises. With alpha 0.5, (1
				// - 0.5) × 255 = 127, which is "7f", so the title becomes #7f7f7f.
				String titleColor = Integer.toHexString((int)((1-alpha)*255));
				AppLog.e("titleColor","#"+titleColor+titleColor+titleColor);
				// A single hex digit is padded so that parseColor gets six digits. For example,
				// alpha 0.98 gives 5, which becomes "05", giving #050505. The log line above
				// prints the value before this padding.
				if(titleColor.length()<2)titleColor="0"+titleColor;
				titleColor = "#"+titleColor+titleColor+titleColor;
				title_header.setTextColor(Color.parseColor(titleColor));
				// The same alpha, now used as the opacity byte of the header background. An alpha
				// of 0.5 gives "7f", so the background is #7fffffff, a half-transparent white.
				String color = Integer.toHexString((int)(255*alpha));
				if(color.length()<2)color="0"+color;
				//改变返回按钮的颜色
				if(alpha > 0.96){
					drawable_left.setImageResource(R.drawable.back_blue);
					drawable_left.setColorFilter(ApiUtils.getColor(PaperDetailActivity.this, R.color.theme_blue));
				}else if(alpha < 0.04){
					drawable_left.setImageResource(R.drawable.back_white);
					drawable_left.setColorFilter(ApiUtils.getColor(PaperDetailActivity.this, R.color.white_color));
				}
				// The darkening mask behind the status bar fades from 0.6 to 0 as the header
				// becomes opaque.
				statusBar_mask.setAlpha((1-alpha)*0.6f);
				if(VERSION.SDK_INT >= VERSION_CODES.M){
					//适配Android M 状态栏
					if(alpha > 0.7){
						if(isMIUI){
							//MIUI 兼容标准化
							UIUtils.MIUISetStatusBarLightMode(getWindow(), true);
						}else if(isFLYME){
							UIUtils.FlymeSetStatusBarLightMode(getWindow(), true);
						}else{
							getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
						}
					}else if(alpha < 0.3){
						if(isMIUI){
							UIUtils.MIUISetStatusBarLightMode(getWindow(), false);
						}else if(isFLYME){
							UIUtils.FlymeSetStatusBarLightMode(getWindow(), false);
						}else{
							getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
						}
					}
				}else if(VERSION.SDK_INT >= VERSION_CODES.LOLLIPOP){
					// Between Lollipop and M, where light status-bar icons are not available, the
					// status bar is instead tinted gray with the same alpha byte.
					getWindow().setStatusBarColor(Color.parseColor("#"+color+"a8a8a8"));
				}
				head_layout.setBackgroundColor(Color.parseColor("#"+color+"ffffff"));
			}
		});
		LinearLayout layout_parent = (LinearLayout) findViewById(R.id.layout_parent);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		// The bottom margin keeps the pager's content above the bottom action bar.
		params.bottomMargin = getResources().getDimensionPixelOffset(R.dimen.dp100);
		layout_parent.addView(tabPagers, params);
	}
	private void initCoursePhoto() {
		View headerView = LayoutInflater.from(this).inflate(R.layout.course_detail_headview, null, false);
		coursePhoto = (ImageView) headerView.findViewById(R.id.img_coursephoto);
		((LinearLayout)headerView.findViewById(R.id.lne_live_nums)).setVisibility(View.GONE);
		// The height is derived from the default cover drawable scaled to full width, so it does
		// not depend on the cover that Glide loads later.
		headerHight = MagicHeaderUtils.getHeightWhenFullWidth(this,ContextCompat.getDrawable(this, R.drawable.img_default_load_course) );
		AppLog.e("headerTransitionY","setheaderHight = " +headerHight);
		tabPagers.addHeaderView(headerView, headerHight);
	}
	//从网络获取数据并反馈到主界面
	private void requestData() {
		requestData(false);
	}
	/**
	 * A null fetch result keeps the previous paperInfo. The message carries justFlushList so the
	 * handler knows whether to build the pages or only refresh the comments. paperInfo is written
	 * on the pool thread and read on the main thread.
	 */
	private void requestData(final boolean justFlushList) {
		ThreadPoolUtil.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				PaperInfo temp = appContext.getPaperInfo(orgId,paperId+"");
				if(temp!=null)paperInfo = temp;
				Message msg = Message.obtain();
				msg.what = (paperInfo!=null&&paperInfo.isSuccess())?980:990;
				msg.obj=justFlushList;
				handler.sendMessage(msg);
			}
		});
	}
	private void handleLoadSuccessUI(boolean justFlushList) {
		// Code 3007 is queued and runs after this method returns. It updates the collect button
		// from paperInfo and dismisses the loading dialog.
		handler.sendEmptyMessage(3007);//处理收藏按钮显示状态
		// The pages are built only when justFlushList is false. A retry after a failed first load
		// keeps false, so it still builds them.
		if(!justFlushList){//首次加载时初始化页面,否则只刷新评论列表
				initTabPages();
			//3.添加封面图片
			initCoursePhoto();
			// 4.在viewpage页面中加入详情和评论页面
			List<Fragment> Lists = new ArrayList<Fragment>();
				infoFragment = new PaperDetailInfoFragment();
				commentFragment = new PaperDetailCommentFragment();
				// Fragments are added in tab order, so the info page is page 0 under secondTab and
				// the comment page is page 1 under fourTab.
				secondTab.setText("详情");
				Lists.add(infoFragment);
				Lists.add(commentFragment);
			// Each page must be a BaseMagicFragment. It receives this activity, and the handler
			// reaches back into its fields.
			for (int i = 0; i < Lists.size(); i++) {
				((BaseMagicFragment)Lists.get(i)).setPaperDetailContext(this);
			}
			tabPagers.setPagerAdapter(new CourseDetailFragmentPagerAdapter(getSupportFragmentManager(),Lists));
			title_header.setText(paperInfo.getName());
		}else{
			// On a refresh, the comments are cleared and the same page window (start, limit) is
			// requested again.
			if(commentFragment!=null){
				commentFragment.clearAllComment();
				commentFragment.requestData(commentFragment.start, commentFragment.limit);
			}
		}
		//设置课程封面
		if(!TextUtils.isEmpty(paperInfo.getPhotoUrl())){
			Glide.with(appContext).load(paperInfo.getPhotoUrl())
			.placeholder(R.drawable.img_default_load_course).error(R.drawable.img_default_load_course).into(coursePhoto);
		}else{
			coursePhoto.setImageResource(R.drawable.img_default_load_course);
		}
		// 设置底部controllLayout显示
		switch (paperInfo.getViewType()) {
		case 1:
			//交易
			textView_buyCourse.setText("立即购买");
			break;
		case 2:
			//考试或者练习
			textView_buyCourse.setText("立即答题");
			break;
		case 3:
			//练习提交过
			textView_buyCourse.setText("答题结果");
			break;
		}
		//隐藏加载遮罩
		maskView.setVisibility(View.GONE);
	}
	/**
	 * This runs for both first loads and refreshes. coursePhoto is still null if no load has ever
	 * succeeded.
	 */
	private void handleLoadFailUI(final boolean justFlushList) {
		if(coursePhoto!=null) coursePhoto.setImageResource(R.drawable.img_default_load_course);
		maskView.setVisibility(View.VISIBLE);
		request_layout.setVisibility(View.VISIBLE);
		txt_error_tip.setText("出问题了?点击重试");
		// This listener replaces the one set in initUI. A retry then reuses the failed call's
		// justFlushList instead of starting a full load.
		maskView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DialogUtils.loading(PaperDetailActivity.this);
				request_layout.setVisibility(View.GONE);
				requestData(justFlushList);
			}
		});
	}
	/**
	 * Returns false and hides the entry when CustomerService has an org id above 0; otherwise it
	 * returns true and leaves the entry alone.
	 */
	private boolean hideCustomServiceLayout(){
		if(CustomerService.getInstance().getOrgId()>0){
			layout_customService.setVisibility(View.GONE);
			return false;
		}
		return true;
	}
	/**
	 * Registered only while a customer-service tap waits for the chat client. The pending flag is
	 * cleared before the screen opens, so a later initialization broadcast does not open it again.
	 */
	private class InitializedReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			hideCustomServiceLayout();
			if(!isClickCustomerServiceLayout)return;
			isClickCustomerServiceLayout=false;
			goToCustomerService();
		}
	}
	/** 去在线客服*/
	private void goToCustomerService(){
		// This dismisses the loading dialog that onClick showed before it checked the chat client.
		if(!DialogUtils.isDissMissLoading())DialogUtils.dismissLoading();
		// When CustomerService has an org id above 0, the user gets a toast and stays on this
		// screen.
		if(CustomerService.getInstance().getOrgId()>0){
			ToastUtils.makeText(this, "当前身份不可用", Toast.LENGTH_SHORT);
			return;
		}
		ExitAppUtils.getInstance().clearRepeatedActivity(CourseDetailActivity.class);
		Intent intent = new Intent(this, CustomServiceActivity.class);
		// The chat screen receives the paper's org, logo, name, cover URL and price. The paper id
		// is passed as a long, the price as a string, and tp as 4.
		intent.putExtra("orgId", paperInfo.getOrgId());
		intent.putExtra("orgLogo", paperInfo.getLogoUrl());
		intent.putExtra("orgName", paperInfo.getOrgName());
		intent.putExtra("fromPaperDetail", true);
		intent.putExtra("id", (long)paperInfo.getPaperId());
		intent.putExtra("url", paperInfo.getPhotoUrl());
		intent.putExtra("tt", paperInfo.getName());
		intent.putExtra("pr", paperInfo.getPrice() + "");
		intent.putExtra("tp", 4);
		startActivity(intent);
	}
	private void registerCustomerServiceReceiver(){
		// The receiver is registered at most once per activity and unregistered in onDestroy.
		if(customerService_InitializedReceiver==null){
			customerService_InitializedReceiver = new InitializedReceiver();
			registerReceiver(customerService_InitializedReceiver, new IntentFilter("NETSCHOOL_ACTION_SYSTEM_CUSTOMERSERVICE_INITIALIZED"));
		}
	}
	/**
	 * Although it is built from a WeakReference, the handler keeps a strong reference in context.
	 * Only onDestroy clears it. Codes 980 and 990 report loads, 1000 and 1001 report posts, 100,
	 * 101 and 110 drive the comment list, 3003 and 3004 report deletes, and 3007 and 3008 report
	 * the collection state.
	 */
	public static class paperDetailHandler extends Handler{
		private PaperDetailActivity context;
		private WeakReference<PaperDetailActivity> mOuter;
		paperDetailHandler(PaperDetailActivity context) {
			mOuter = new WeakReference<PaperDetailActivity>(context);
			this.context = mOuter.get();
		}
		public void handleMessage(Message msg) {
			if (context == null)return;
			switch(msg.what){
			case 980://网络请求完成stringResponse
				// requestData always stores a Boolean here. The load success path dismisses the
				// dialog only after the UI is built.
				boolean justFlushList = (Boolean) msg.obj;
				context.handleLoadSuccessUI(justFlushList);
				DialogUtils.dismissLoading();
			break;
			case 990://网络请求连接错误
				justFlushList = (Boolean) msg.obj;
				context.handleLoadFailUI(justFlushList);
				DialogUtils.dismissLoading();
			break;
			case 1000://发表评论成功
				UIUtils.hideSoftInput(context, context.editText_content);
				// The list is created on demand so the first posted comment can be inserted even
				// if no comments were loaded.
				if(context.commentFragment.firstLayerComments==null){
					context.commentFragment.firstLayerComments = new ArrayList<FirstLayerComment>();
				}
				// arg1 is 1 for a new question, which is inserted at the top. Otherwise it is a
				// reply: arg2 gives the row, and that row's replies are replaced with the full
				// list returned by the server.
				if(msg.arg1==1){
					context.editText_content.setText("");
					context.commentFragment.firstLayerComments.add(0, (FirstLayerComment) msg.obj);
				}else{
					int position = msg.arg2;
					context.editText_content.setText("");
					context.commentFragment.firstLayerComments.get(position).setSecondLayerComments((List<SecondLayerComment>) msg.obj);
				}
				context.hideReplyName();
				ToastUtils.makeTip(context, "发布成功！", Toast.LENGTH_SHORT);
				context.commentFragment.handleCommentLoadSuccessUI();
			break;
			case 1001://发布提问或回答失败
				DialogUtils.dismissLoading();
				ToastUtils.makeText(context, (String)msg.obj, Toast.LENGTH_SHORT);
			break;
			case 100:// 加载完成评价 或者回复  数据
				// When arg2 is not -1, replies for row arg1 are loaded, taken from the first
				// comment in the returned list. When arg2 is -1, a page of questions is added:
				// with arg1 0 they are prepended to a non-empty list, and otherwise they are
				// appended.
				if(msg.arg2!=-1){//加载回复
					context.commentFragment.firstLayerComments.get(msg.arg1).setSecondLayerComments(((FirstLayerComment)((List<?>) msg.obj).get(0)).getSecondLayerComments());
				}else{
					if(context.commentFragment.firstLayerComments.size()>0){
						if(msg.arg1==0){
							context.commentFragment.firstLayerComments.addAll(0, (List<FirstLayerComment>) msg.obj);
						}else{
							context.commentFragment.firstLayerComments.addAll((List<FirstLayerComment>) msg.obj);
						}
					}else{
						context.commentFragment.firstLayerComments.addAll((List<FirstLayerComment>) msg.obj);
					}
				}
				context.commentFragment.handleCommentLoadSuccessUI();
			break;
			case 101://加载完所有的评价
				// Once everything has loaded, the "more" footer is removed and the fragment is
				// marked as loaded over.
				context.commentFragment.listView_courseComment.removeFooterView(context.commentFragment.moreView); // 加载完所有评价就移除尾部视图
				context.commentFragment.setLoadOver(true);
				context.commentFragment.notifyDataSetChanged();
				if(!DialogUtils.isDissMissLoading())DialogUtils.dismissLoading();
			break;
			case 110:
				context.commentFragment.handleCommentLoadSuccessUI();
			break;
			case 3003://删除评论成功
				ToastUtils.makeTip(context, "删除成功！", Toast.LENGTH_SHORT);
				context.commentFragment.notifyDataSetChanged();
				break;
			case 3004://删除评论失败
				ToastUtils.makeText(context, "删除失败，"+msg.obj, Toast.LENGTH_SHORT);
				break;
			case 3007://处理收藏按钮显示状态
				DialogUtils.dismissLoading();
				// The collect icon, label and color are taken from paperInfo.isFavorites. The
				// layout_collect click flips that flag before it posts this code.
				if(context.paperInfo.isFavorites()){
					context.image_collect.setImageResource(R.drawable.collect_coursedetail_selected);
					context.textView_collect.setText("已收藏");
					context.textView_collect.setTextColor(ApiUtils.getColor(context, R.color.collected_course));
				}else{
					context.image_collect.setImageResource(R.drawable.collect_coursedetail);
					context.textView_collect.setText("收藏");
					context.textView_collect.setTextColor(ApiUtils.getColor(context, R.color.dark_gray));
				}
				break;
			case 3008://收藏状态修改失败
				DialogUtils.dismissLoading();
				ToastUtils.makeText(context, (String)msg.obj, Toast.LENGTH_SHORT);
				break;
			}
		} 
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.drawable_left_white:
			// The back icon returns the same COLLECT result as the back key and a swipe.
			setResult(ConstantUtils.COLLECT);
			finish();
			break;
			case R.id.layout_customService:
				// Without a network the tap only shows a toast. A logged-in user with an
				// initialized chat client goes straight to customer service; otherwise the tap is
				// remembered and the screen opens when the initialization broadcast arrives. A
				// user who is not logged in is sent to login.
				if(!UIUtils.isNetworkAvailable()){
					ToastUtils.makeText(this, "请检查网络", Toast.LENGTH_SHORT);
					return;
				}
				if(appContext.isLogin()){
					DialogUtils.loading(this);
					if(CustomServiceChatClient.getInstance().getInitializationState()==CustomServiceChatClient.SYSTEM_STATE_CUSTOM_SERVICE_INITIALIZED){
						goToCustomerService();
						return;
					}
					isClickCustomerServiceLayout=true;
					registerCustomerServiceReceiver();
				}else{
					IntentUtils.goToLogin(this);
				}
			break;
			case R.id.layout_buyCourse:
				if(!UIUtils.isNetworkAvailable()){
					ToastUtils.makeText(this, "网络连接失败，请检查网络设置", Toast.LENGTH_SHORT);
					return;
				}
				// Taps before any paper data has loaded do nothing.
				if(paperInfo==null)return;
				switch (paperInfo.getViewType()) {
				case 1:
					//交易
					{
						// Purchase opens ConfirmInfoActivity with payGoodsType 3. onActivityResult
						// reacts to result code 4000 rather than to request code 3001.
						Intent intent=new Intent(this,ConfirmInfoActivity.class);
						intent.putExtra("paperInfo",paperInfo);
						intent.putExtra("payGoodsType",3);
						startActivityForResult(intent, 3001);
					}
					break;
				case 2:
					//考试或者练习
					isUpdateData = true;
					if(paperInfo.getExamRecordId()>0){
						Intent intent = new Intent(this, ExamDetailsActivity.class);
						intent.putExtra("recordId", paperInfo.getExamRecordId());
						intent.putExtra(ConstantUtils.examPaperType, 2);
						startActivity(intent);
				  }else{
					  if(paperInfo.getPrice()==0)
						 getRecordAndGotoExam();
				  }
					break;
				case 3:
					//提交过
					{
						// For a submitted paper, the submitted record is opened instead of the
						// current one.
						Intent intent = new Intent(this, ExamDetailsActivity.class);
						intent.putExtra("recordId", paperInfo.getSubmittedExamRecordId());
						intent.putExtra(ConstantUtils.examPaperType, 2);
						startActivity(intent);
				   }
					break;
				}
				break;
			case R.id.send:
				// Only ASCII spaces are stripped before the empty check, so "   " shows the toast.
				if(TextUtils.isEmpty(editText_content.getText().toString().replace(" ", ""))){
					ToastUtils.makeTip(this, "内容不能为空~", Toast.LENGTH_SHORT);
					return;
				}
				DialogUtils.loading(this);
				ThreadPoolUtil.getInstance().execute(new Runnable() {
					@Override
					public void run() {
						String tip = "发布失败，请重试";
						Message msg = Message.obtain();
						try{
							// A non-zero reply target means reply mode, with arg1 2 and the row in
							// arg2. Zero means a new question of type "exam", with arg1 1. Any
							// exception, such as an unparsable response or a missing dto, falls
							// through to code 1001 with the default tip.
							int replyId = commentFragment.replyQuestionId;
							String resultStr;
							if(replyId!=0){
								msg.arg1 = 2;
								msg.arg2 = commentFragment.replyGroupPosition;
								resultStr = appContext.saveReply(editText_content.getText().toString(),replyId);
							}else{
								msg.arg1 = 1;
								resultStr = appContext.saveQuestion(editText_content.getText().toString(), "" + paperInfo.getPaperId(), "exam", paperInfo.getOrgId());
							}
							JSONObject obj = new JSONObject(resultStr);
							if(obj.optBoolean("success")){
								if(replyId!=0){
									// The reply response holds the question's whole answer list.
									// This is why handler case 1000 replaces the row's replies
									// instead of appending one.
									JSONObject answerList = obj.optJSONObject("dto").optJSONObject("answerList");
									JSONArray jsonArray = answerList.optJSONArray("list");
									List<SecondLayerComment> scList=new ArrayList<SecondLayerComment>();
									for(int i=0;i<jsonArray.length();i++){
										JSONObject answerListObj = (JSONObject) jsonArray.opt(i);
										SecondLayerComment sc = new SecondLayerComment();
										sc.setContent(answerListObj.optString("answer"));
										sc.setScreenName(answerListObj.optString("screenName"));
										sc.setUserName(answerListObj.optString("userName"));
										sc.setPostTime(answerListObj.optString("answerTime"));
										sc.setId(answerListObj.optInt("id"));
										sc.setCanDelete(answerListObj.optBoolean("canOperate"));
										scList.add(sc);
									}
									msg.obj = scList;
								}else{
									JSONObject dto = obj.optJSONObject("dto");
									FirstLayerComment flc = new FirstLayerComment();
									flc.setOnlineQAUserName(dto.optString("questionerName"));
									flc.setOnlineQAUserScreenName(dto.optString("questionerScreenName"));
									flc.setContent(dto.optString("content"));
									flc.setPhotoUrl(dto.optString("questionerPhoroUrl"));
									flc.setPostTime(dto.optString("issueTime"));
									flc.setCanDelete(dto.optBoolean("myQuestion"));
									flc.setCanResponse(dto.optBoolean("canResponse"));
									// The new question's id comes from the top-level "itemId", not
									// from dto.
									flc.setId(obj.optInt("itemId"));
									msg.obj = flc;
								}
								msg.what=1000;
								handler.sendMessage(msg);
								return;
							}else{
								// A server-side failure appends the server's message to the tip
								// shown in the toast.
								tip = "发布失败，"+obj.optString("message");
							}
						}catch(Exception e){
							e.printStackTrace();
						}
						msg.what=1001;msg.obj = tip;
						handler.sendMessage(msg);
					}
				});
				break;
			case R.id.layout_collect:
				if(paperInfo==null)return;
				DialogUtils.loading(this);
				ThreadPoolUtil.getInstance().execute(new Runnable() {
					@Override
					public void run() {
						// The request asks for the opposite of the current state. A result of
						// "true" or "false" counts as success and flips the local flag; any other
						// string is shown as a toast through code 3008.
						String resultStr = CourseUtils.changeCollect(PaperDetailActivity.this,paperInfo.getPaperId()+"",!paperInfo.isFavorites(),4);
						if("true".equals(resultStr)||"false".equals(resultStr)){
							paperInfo.setFavorites(!paperInfo.isFavorites());
							handler.sendEmptyMessage(3007);
						}else{
							Message msg = Message.obtain();msg.what=3008;msg.obj = resultStr;
							handler.sendMessage(msg);
						}
					}
				});
				break;
			// This is the default mask action, a full load with justFlushList false. After a
			// failure, handleLoadFailUI replaces it.
			case R.id.maskView:
				DialogUtils.loading(this);
				requestData();
				break;
		}
	}
	/** 开始考试前需先获得recordId */
	private void getRecordAndGotoExam(){
		// The request params are filled in onPreExecute on the main thread, before doInBackground
		// posts them to createExamRecord.
		new AsyncTask<Void,Void,String>(){
			HashMap<String,String> params = new HashMap<String, String>();
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				DialogUtils.loading(PaperDetailActivity.this);
				params.put("orgId", orgId);
				params.put("examPaperId", paperInfo.getPaperId()+"");
			}
			@Override
			protected String doInBackground(Void... params2) {
				if(!isCancelled())return  HttpHelper.doCookiePost(PaperDetailActivity.this, UrlHelper.createExamRecord, params);
				return null;
			}
			@Override
			protected void onPostExecute(String result) {
				try {
					DialogUtils.dismissLoading();
					// Only a successful response with a result id above 0 opens the exam. A
					// failure with a message shows that message. Everything else, including an
					// empty result, shows the generic network toast. Exceptions here are
					// swallowed.
					if(!TextUtils.isEmpty(result)){
						JSONObject obj = new JSONObject(result);
						if(obj.optBoolean("success")){
							JSONObject resu = obj.getJSONObject("result");
							 if(resu.optInt("id")>0){
								 Intent intent = new Intent(PaperDetailActivity.this, ExamDetailsActivity.class);
								 intent.putExtra("recordId", resu.optInt("id"));
								 intent.putExtra(ConstantUtils.examPaperType,2);
								 startActivity(intent);
								 return;
							 }
						}else{
							String reason = obj.optString("message");
							if(!TextUtils.isEmpty(reason)){
								ToastUtils.makeText(PaperDetailActivity.this, reason, Toast.LENGTH_SHORT);
								return;
							}
						}
					}
					ToastUtils.makeText(PaperDetailActivity.this,"网络异常,请稍后重试!", Toast.LENGTH_SHORT);
				} catch (Exception e) {
				}
			}
		}.execute();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch(resultCode){
		// This branch is keyed on the result code. A paper whose org differs from the stored
		// netschoolId shows the RedPointUtils dialog instead of the purchase toast; the comments
		// are then refreshed if the network is up.
		case 4000:
			if(paperInfo.getOrgId()!= Long.parseLong(SpUtils.getInstance(appContext).get("netschoolId", ""))){
				RedPointUtils.getInstance(appContext).setDialog(this, 1, null, paperInfo);
			}else{
				ToastUtils.makeTip(appContext, "购买成功！", Toast.LENGTH_SHORT);
			}
			if(UIUtils.isNetworkAvailable()){
				DialogUtils.loading(this);
				requestData(true);
			}
			break;
		case 6000:
			// The "start" extra is the row to update. The row is removed and, if a comment came
			// back, the updated one is put in its place; a null comment leaves the row deleted.
			FirstLayerComment currentFlc = (FirstLayerComment) data.getSerializableExtra("comment");
			int position = data.getIntExtra("start", 0);
			commentFragment.firstLayerComments.remove(position);
			if(currentFlc!=null){
				commentFragment.firstLayerComments.add(position, currentFlc);
			}
			commentFragment.notifyDataSetChanged();
			break;
		}
		// Every result, whichever branch ran, is forwarded to UMShareAPI.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}
	@Override
	public void onBackPressed() {
		// The caller receives ConstantUtils.COLLECT whether the screen is left by back, the back
		// icon or swipe. The result is set before super finishes the screen.
		setResult(ConstantUtils.COLLECT);
		super.onBackPressed();
		finish();
	}
	@Override
	public void onSwipeFinish() {
		setResult(ConstantUtils.COLLECT);
	}
}
