package com.veldelin.live;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.util.LongSparseArray;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldelin.cus.xyketang.R;
import com.veldelin.jni.Zhiboxy;
import com.veldelin.live.tencent.sdk.presenters.viewinface.GuideLayout;
import com.veldelin.live.tencent.sdk.presenters.viewinface.LiveStateListener;
import com.veldelin.live.tencent.sdk.presenters.viewinface.LoginResultListener;
import com.veldelin.simpleness.activity.BaseActivity;
import com.veldelin.simpleness.utils.ApiUtils;
import com.veldelin.simpleness.utils.AppLog;
import com.veldelin.simpleness.utils.UIUtils;
import com.im.utils.SpUtils;
import com.tencent.ilivesdk.core.ILiveCameraListener;
import com.tencent.ilivesdk.view.AVRootView;
import com.tencent.ilivesdk.view.AVVideoView;

import java.io.File;
import java.util.Arrays;
import java.util.List;

public class LiveDetailActivity extends BaseActivity implements View.OnClickListener, LiveStateListener, ILiveCameraListener, View.OnTouchListener, LoginResultListener{

	private LiveDetailHandler liveDetailHandler;

	private boolean                 isSmallVideoHided;      // (在全屏的状态时)SmallVideo是否隐藏起来了

	private boolean                 isTeacherInRoom;        // 老师是否在教室
	private int                     currentLinkingMicAudienceId;
	private boolean                 isHostsShareMedia;      // 主播是否共享音视频
	private int                     linkMicTime;            // 连麦时长
	private boolean                 isHostsScreenShareOpen; // 主播是否开启了屏幕共享
	private LongSparseArray<PPTFile> pptFiles;
	private EditMsgLayout editMsgLayout;
	private GiftLayout giftLayout;
	private RecyclerView recyclerView_chat;
	private LinearLayout noDataLayout;
	private RelativeLayout docLayout;
	private RelativeLayout videoLayout;
	private RelativeLayout controlLayout;

	private WhiteBoardView whiteBoardView;
	private RelativeLayout coverParentLayout;
	private LinearLayout layout_ctrl; 
	private RelativeLayout layout_linkMic;
	private LinearLayout ll_switchCamera; // 切换前后摄像头

	private AVRootView view_video;
	private TextView tv_linkMic_time; // 自己正在连麦中状态下的时间显示
	private TextView tv_progress;

	private RelativeLayout fullScreenMessageParentLayout;
	private RelativeLayout loadingLayout;
	private ProgressBar dwnProgressbar;
	private GuideLayout guideLayout;

	private ImageButton btn_fullScreen;
	private TextView tv_someone_linkingMic; //正在发言的人
	private TextView tv_teacherState; // 老师是否在教室(竖屏状态时)
	private FrameLayout				  mainLayout;
	private int smallVideoIndex = 1;

	

	private boolean                 isLandScape    = false;                                 // 直播间方向
	private boolean                 isUserWantVideoFullScreen;
	private int                     screenHeight;
	private int                     screenWidth;
	private LinearLayout dwnProgressLayout; //  "正在下载"  父布局

	private int currentRoomState = 4;
	/**
	 * 当前显示的主体
	 * 1.音视频 + PPT/WB
	 * 2.PPT/WB
	 * 3.音视频
	 */
	private int currentShowType = 1;

	private ImageButton btn_showVideo;// 显示 隐藏起来的 小视频

	private boolean isVideoFullScreen; // (竖屏或者横屏状态)视频窗口是否处于 填满全屏幕的状态
	private boolean isVideoOnLeft;     // "视频窗口" 是否在 直播间的左边
	private boolean isSmallVideoOnLeft;// "SmallVideo" 是否在 直播间的左边
	private boolean isSomeoneVideoLikingMic; // 是否有人在连麦
	private boolean isHostsCameraOpen;       // 主播是否开启了摄像头
	private int currentCameraPosition;       // 摄像头在前还是后
	private ImageView img_linkMic;

	/**
	 * Ignored while the video fills the screen. A right swipe while already on the right slides
	 * the view out by its small-screen width and hides it once the animation ends. A left swipe
	 * while already on the left does nothing.
	 */
	public void onVideoSwipe(boolean swipeRight) {
		if(isVideoFullScreen)
			return;
		
		TranslateAnimation animation;
		if(swipeRight){
			if(isVideoOnLeft){ // 视频窗口在左边，向右滑则把视频窗口滑到右边去
				int offset = getVideoAndScreenOffset();
				animation = new TranslateAnimation(- offset, 0, 0, 0 );
				animation.setDuration(300);
				// The view is moved first, and the animation then starts from -offset, so it
				// appears to glide from its old place.
				setVideoViewToRight();
				view_video.startAnimation(animation);
				
				isVideoOnLeft = false;
			}else{
				int distance = getVideoWidthWhenSmallScreen();
				animation = new TranslateAnimation( 0, distance, 0, 0 );
				animation.setDuration(300);
				animation.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}
					
					@Override
					public void onAnimationRepeat(Animation animation) {
					}
					
					@Override
					public void onAnimationEnd(Animation animation) {
						hideView_Video();
					}
				});
				view_video.startAnimation(animation);
			}
		}else{
			if(isVideoOnLeft){
			}else{
				int offset = getVideoAndScreenOffset();
				animation = new TranslateAnimation(offset, 0, 0, 0 );
				animation.setDuration(300);
				setVideoViewToLeft();
				view_video.startAnimation(animation);
				
				isVideoOnLeft = true;
			}
		}
	}

	/**
	 * Only acts while the video fills the screen. The travel (screen span minus the small view's
	 * width) is split into 80 steps of offset / 80 px, plus one extra step when there is a
	 * remainder. Example: a span of 1080 and a width of 355 give an offset of 725, so 81 steps of
	 * 9 px.
	 */
	public void onSmallVideoSwipe(final AVVideoView smallVideoView,boolean swipeRight) {
		if(!isVideoFullScreen)
			return;
		
		int i,moveTimes,oneTimeMovePixel,offset;
		boolean hasRemainder;
		// In landscape, screenHeight is used as the horizontal span, the same as in
		// showSmallVideoFromScreen.
		offset = (isLandScape ? screenHeight : screenWidth) - smallVideoView.getPosWidth();
		oneTimeMovePixel = offset / 80;
		i = 0;      hasRemainder = false;      moveTimes = 80;
		if(offset % moveTimes > 0){
			hasRemainder = true;
			moveTimes++;
		}
		if(swipeRight){
			if(isSmallVideoOnLeft){ // SmallVideo 在左边，向右滑则把它滑回右边去
				fullScreenMessageParentLayout.setVisibility(View.VISIBLE);
				setSmallVideoToRight(smallVideoView, hasRemainder, i, moveTimes, oneTimeMovePixel, offset); //返回直播间 右侧
				isSmallVideoOnLeft = false;
				if( (!isLandScape) && currentShowType ==3){
					btn_fullScreen.setVisibility(View.VISIBLE);
					if(coverParentLayout.getVisibility() == View.VISIBLE)
						tv_teacherState.setVisibility(View.VISIBLE);
				}
			}else{
				// SmallVideo 已在右边，继续向右滑则把它移出屏幕，按自身宽度分 credits_2 次移动
				int credits_2 = 30;
				moveTimes = credits_2;   hasRemainder = false ;   i=0;
				if(smallVideoView.getPosWidth() % credits_2 > 0){
					hasRemainder = true;
					moveTimes++;
				}
				oneTimeMovePixel = smallVideoView.getPosWidth() / credits_2;
				// Example: a width of 320 gives 30 steps of 10 px plus a last step of 320 % 30 =
				// 20, which moves the view exactly its own width off the right edge.
				hideSmallVideoFromScreen(smallVideoView, hasRemainder, i, moveTimes, oneTimeMovePixel, smallVideoView.getPosWidth());
				isSmallVideoHided = true;
				btn_showVideo.setVisibility(View.VISIBLE);
			}
		}else{
			if(isSmallVideoOnLeft){
			}else{
				setSmallVideoToLeft(smallVideoView, hasRemainder, i, moveTimes, oneTimeMovePixel); // 返回直播间 左侧
				btn_fullScreen.setVisibility(View.INVISIBLE);
				tv_teacherState.setVisibility(View.INVISIBLE);
				fullScreenMessageParentLayout.setVisibility(View.INVISIBLE);
				isSmallVideoOnLeft = true;
			}
		}
	}

	/**
	 * Moves one step per posted Runnable, 3 ms apart, and stops when i reaches moveTimes. posLeft
	 * is read when the step is scheduled, after the previous step has been applied.
	 */
	private void setSmallVideoToLeft(final AVVideoView smallVideoView , final boolean hasRemainder, final int i, final int moveTimes, final int oneTimeMovePixel) {
		if(i == moveTimes)
			return;
		// With a remainder, the closing steps set posLeft to 0, so the view always ends flush with
		// the left edge instead of relying on the division.
		int posLeft = hasRemainder ? (i+1 < moveTimes-1 ? smallVideoView.getPosLeft() - oneTimeMovePixel : 0) : smallVideoView.getPosLeft() - oneTimeMovePixel;
		liveDetailHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				smallVideoView.setPosLeft(posLeft);
				smallVideoView.autoLayout();
				setSmallVideoToLeft(smallVideoView, hasRemainder, i+1, moveTimes, oneTimeMovePixel);
			}
		}, 3);
	}

	private void setSmallVideoToRight(final AVVideoView smallVideoView , final boolean hasRemainder, final int i, final int moveTimes, final int oneTimeMovePixel , final int offset) {
		if(i == moveTimes)
			return;
		// With a remainder, the closing steps add only offset % 80 instead of a whole step.
		int posLeft = hasRemainder ? (i+1 < moveTimes-1 ? smallVideoView.getPosLeft() + oneTimeMovePixel : smallVideoView.getPosLeft() + offset % 80) : smallVideoView.getPosLeft() + oneTimeMovePixel;
		liveDetailHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				smallVideoView.setPosLeft(posLeft);
				smallVideoView.autoLayout();
				setSmallVideoToRight(smallVideoView, hasRemainder, i+1, moveTimes, oneTimeMovePixel, offset);
			}
		}, 3);
	}

	/**
	 * 把 smallVideo 从 屏幕中 隐藏起来
	 */
	private void hideSmallVideoFromScreen(final AVVideoView smallVideoView , final boolean hasRemainder, final int i, final int moveTimes, final int oneTimeMovePixel , final int offset) {
		AppLog.d("hideSmallVideoFromScreen", "i = "+i+",moveTimes = "+moveTimes);
		if(i >= moveTimes)
			return;

		// Only the very last step (i == moveTimes - 1) adds the width % 30 remainder.
		int posLeft = hasRemainder ? (i < moveTimes-1 ? smallVideoView.getPosLeft() + oneTimeMovePixel : smallVideoView.getPosLeft() + offset % 30) : smallVideoView.getPosLeft() + oneTimeMovePixel;
		AppLog.d("posLeft", posLeft+"");
		liveDetailHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				smallVideoView.setPosLeft(posLeft);
				smallVideoView.autoLayout();
				hideSmallVideoFromScreen(smallVideoView, hasRemainder, i+1, moveTimes, oneTimeMovePixel, offset);
			}
		}, 3);
	}

	/**
	 * 把 SmallVideo 从 屏幕中 显示出来
	 */
	private void showSmallVideoFromScreen() {
		AVVideoView smallVideo = view_video.getViewByIndex(smallVideoIndex);
		// Places the view flush with the right edge, undoing hideSmallVideoFromScreen in a single
		// step.
		smallVideo.setPosLeft(isLandScape ? screenHeight - smallVideo.getPosWidth() : screenWidth - smallVideo.getPosWidth());
		smallVideo.autoLayout();
		isSmallVideoHided = false;
		btn_showVideo.setVisibility(View.INVISIBLE);
	}

	private int getVideoWidthWhenSmallScreen() {
		return this.getResources().getDimensionPixelOffset(isLandScape ? R.dimen.dp340 : R.dimen.dp260);
	}

	private void switchToPPT(long pptId, int pageId) {
		whiteBoardView.setIsPPT(true);
		whiteBoardView.setCurrentPPTId(pptId);
		setPPTPageId(pptId, pageId);
	}

	private void setPPTPageId(final long pptId, int pageId) {
		whiteBoardView.setCurrentPageId(pageId);
		if(isPPTDownloaded(pptId)){
			// Clears any earlier retry handler so that a tap cannot restart a file that is already
			// present.
			tv_progress.setOnClickListener(null);

			// The stored value is "<folder>_<pageCount>". Pages are read from
			// "<folder>/<pptId>_<pageId>.jpeg".
			String pptInfo = SpUtils.getInstance(appContext).get(""+pptId, "");
			if(!TextUtils.isEmpty(pptInfo)){
				String pptFileName = pptInfo.split("_")[0];
				String path = Zhiboxy.PPT_SAVE_DIR + pptFileName + "/" + pptId + "_" + pageId + ".jpeg";
				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inJustDecodeBounds = true;
				// The first pass reads only the bounds, so the scale can be chosen before any
				// pixels are loaded.
				BitmapFactory.decodeFile(path, opts);
				float rate = 1;
				// Pages wider than 16:9 are limited by width against screenHeight. Other pages are
				// limited by height against screenWidth.
				if(((float) opts.outWidth) / opts.outHeight > 16f / 9f)
					rate = opts.outWidth > screenHeight ? screenHeight * 1f / opts.outWidth : rate;
				else
					rate = opts.outHeight > screenWidth ? screenWidth * 1f / opts.outHeight : rate;

				opts.inJustDecodeBounds = false;
				// The truncation means only whole factors downsample. A rate of 0.5 gives 2, but
				// 0.6 gives 1, which is full size.
				opts.inSampleSize = (int) ( 1 / rate );
				Bitmap bm = BitmapFactory.decodeFile(path, opts);

				// After the second decode, outWidth and outHeight hold the sampled bitmap's size,
				// not the file's size.
				whiteBoardView.setCurrentPPTHeight(opts.outHeight);
				whiteBoardView.setCurrentPPTWidth(opts.outWidth);
				ApiUtils.setBackground(whiteBoardView, bm);

				whiteBoardView.isCurrentPPTLoadOver = true;
				setPPT();
			}
		}else{
			whiteBoardView.isCurrentPPTLoadOver = false;
			whiteBoardView.setBackgroundResource(org.chromium.content.R.string.autofill_popup_content_description);
			
			// The retry prompt appears only for a file marked as failed. Any other missing file
			// goes to loadingPPT.
			if(pptFiles != null && pptFiles.get(pptId) != null && pptFiles.get(pptId).isError()){
				docLayout.setPadding(0, 0, 0, 0);
				if(currentRoomState == 2)
					dwnProgressLayout.setVisibility(View.VISIBLE);
				tv_progress.setText("下载失败，点击重试");
				dwnProgressbar.setVisibility(View.GONE);
				tv_progress.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						retryDwnFile(pptId);
					}
				});
			}else
				loadingPPT(pptId);
		}
	}

	/**
	 * Expects pptFiles to hold pptId. The progress text is reset only if this PPT is the one on
	 * screen. The error flag and server index are cleared before the download is queued again.
	 */
	private void retryDwnFile(final long pptId) {
		tv_progress.setOnClickListener(null);
		if(whiteBoardView.isPPT() && whiteBoardView.getCurrentPPTId() == pptId){
			tv_progress.setText("正在下载 0%");
			AppLog.d("正在下载4", "正在下载 0%");
			dwnProgressbar.setVisibility(View.VISIBLE);
		}
		pptFiles.get(pptId).setError(false);
		pptFiles.get(pptId).setCurrentUseServerIndex(0);
		addDown(pptFiles.get(pptId), true);
	}

	/**
	 * 判断一个 PPT 是否下载好了
	 * @param pptId
	 * @return
	 */
	public boolean isPPTDownloaded(long pptId){
		// A value that is missing, has no "_" part, has a non-numeric count or has a count of 0
		// gives false. Parse exceptions are caught here.
		boolean isDownloaded = false;
		try {
			String pptInfo = SpUtils.getInstance(appContext).get(""+pptId, "");
			if(!TextUtils.isEmpty(pptInfo)){
				String pptFileName = pptInfo.split("_")[0];
				int pageCount = Integer.parseInt(pptInfo.split("_")[1]);
				isDownloaded = pageCount > 0;
				if(isDownloaded){
					isDownloaded = checkPPTFileDownloaded(pptId, pptFileName, pageCount);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isDownloaded;
	}
	
	private boolean checkPPTFileDownloaded(long pptId, String pptFileName, int pageCount) {
		boolean isDownloaded = false;
		try {
			File file = new File(Zhiboxy.PPT_SAVE_DIR + pptFileName + "/");
			if(!file.exists())
				return false;
			// If the folder cannot be listed, file.list() returns null. asList then throws before
			// isDownloaded is set true, so the result is false.
			List<String> pageList = Arrays.asList(file.list());
			isDownloaded = true;
			// Pages are numbered from 1 to pageCount. The first missing page ends the check.
			for(int i = 1;i<=pageCount;i++){
				isDownloaded = pageList.contains(pptId + "_" + i + ".jpeg");
				if(!isDownloaded){ // 如果有一页ppt是隐式地没有下载下来，则是整个PPT都没有下载好
					file.delete();
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isDownloaded;
	}
	
	private void switchToWB(int pageId) {
		whiteBoardView.setIsPPT(false);
		whiteBoardView.setCurrentPageId(pageId);
		whiteBoardView.setBackgroundResource(R.color.white_color);
		if(isLandScape)
			setLandScapeLayout(docLayout);
		else
			setPortraitLayout(docLayout);
		docLayout.setPadding(0, 0, 0, 0);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// 软键盘可能还没隐藏
		editMsgLayout.hideEmoticonLayout();  UIUtils.hideSoftInput(appContext, editMsgLayout.et_message);
	}

	private void switchUIToOnlyShowVideo() {
		this.isUserWantVideoFullScreen = false;
		videoLayout.setVisibility(View.VISIBLE);
		visibleView_Video();
		setVideoFullScreen(false);
		// Each bringChildToFront places its view on top, so the last call wins. loadingLayout
		// always ends up topmost.
		mainLayout.bringChildToFront(coverParentLayout);
		mainLayout.bringChildToFront(fullScreenMessageParentLayout);
		mainLayout.bringChildToFront(controlLayout);
		bringGiftLayoutToFront();
		if(guideLayout != null)
		    mainLayout.bringChildToFront(guideLayout);
		if(loadingLayout != null)
			mainLayout.bringChildToFront(loadingLayout);
		currentShowType = 3;
	}

	private void switchUIToOnlyShowDoc() {
		this.isUserWantVideoFullScreen = false;
		videoLayout.setVisibility(View.INVISIBLE);
		btn_showVideo.setVisibility(View.INVISIBLE);
		setVideoNormalScreen(false);
		mainLayout.bringChildToFront(controlLayout);
		mainLayout.bringChildToFront(coverParentLayout);
		mainLayout.bringChildToFront(videoLayout);
		mainLayout.bringChildToFront(fullScreenMessageParentLayout);
		bringGiftLayoutToFront();
		if(guideLayout != null)
		    mainLayout.bringChildToFront(guideLayout);
		if(loadingLayout != null)
			mainLayout.bringChildToFront(loadingLayout);
		currentShowType = 2;
	}

	private void switchUIToShowAll() {
		videoLayout.setVisibility(View.VISIBLE);
		visibleView_Video();
		if(isUserWantVideoFullScreen)     setVideoFullScreen(false);
		else							  setVideoNormalScreen(false);
		// When the video fills the screen, the controls go above it. Otherwise the small video
		// goes above the controls.
		if(isVideoFullScreen)
		{
			mainLayout.bringChildToFront(videoLayout);
			mainLayout.bringChildToFront(controlLayout);
		}
		else
		{
			mainLayout.bringChildToFront(controlLayout);
			mainLayout.bringChildToFront(videoLayout);
		}
		mainLayout.bringChildToFront(coverParentLayout);
		bringGiftLayoutToFront();
		checkShowGuideView();
		if(loadingLayout != null)
			mainLayout.bringChildToFront(loadingLayout);
		currentShowType = 1;
	}

	private void checkShowGuideView() {
		// 只在竖屏且视频非全屏时显示引导
		if ( !isLandScape && !isVideoFullScreen && (currentRoomState == 2 || currentRoomState == 5)  && guideLayout != null && loadingLayout.getVisibility() == View.GONE)
			liveDetailHandler.sendEmptyMessageDelayed(80002, 200);
	}

	private void showGuideView() {
		guideLayout.setVisibility(View.VISIBLE);
		guideLayout.getGuideView().addHighLightView(view_video);
		mainLayout.bringChildToFront(guideLayout);
		guideLayout.setOnDismissListener(new GuideLayout.OnDismissListener() {

			@Override
			public void onDismiss() {
				// Nulling guideLayout makes every later guideLayout != null check skip it, so the
				// guide appears at most once per activity.
				mainLayout.removeView(guideLayout);
				guideLayout = null;
			}
		});
	}

	private void audienceLinkingMicEnd() {
		this.currentLinkingMicAudienceId = 0;
		tv_linkMic_time.setText(R.string.initial_time);
		tv_someone_linkingMic.setVisibility(View.GONE);
		isSomeoneVideoLikingMic = false;
		updateVideoViewState();
	}

	private void linkMicSuccess(boolean isVideo) {
		layout_linkMic.setVisibility(View.VISIBLE);
		editMsgLayout.setVisibility(View.GONE);
		giftLayout.setVisibility(View.GONE);
		layout_ctrl.setVisibility(View.GONE);
		ll_switchCamera.setVisibility(isVideo ? View.VISIBLE : View.GONE);
		img_linkMic.setImageResource(isVideo ? R.drawable.live_video_now_1 : R.drawable.live_voice_now_1);
		// The counter is reset before message 11001 is scheduled. endLinkMic removes both 11000
		// and 11001.
		linkMicTime = 0;
		liveDetailHandler.sendEmptyMessageDelayed(11001, 1000);
		liveDetailHandler.sendEmptyMessageDelayed(11000, 200);
	}

	private void endLinkMic() {
		layout_linkMic.setVisibility(View.GONE);
		editMsgLayout.setVisibility(View.GONE);
		giftLayout.setVisibility(View.GONE);
		// On Lollipop and above, the chat list and the empty view are anchored again above
		// layout_ctrl, which is shown again below.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
			RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) noDataLayout.getLayoutParams();
			layoutParams1.addRule(RelativeLayout.ABOVE,R.id.layout_ctrl);
			RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) recyclerView_chat.getLayoutParams();
			layoutParams2.addRule(RelativeLayout.ABOVE,R.id.layout_ctrl);
		}
		layout_ctrl.setVisibility(View.VISIBLE);
		liveDetailHandler.removeMessages(11000);
		liveDetailHandler.removeMessages(11001);
	}

	private void someoneLinkingMic(boolean isSomeoneVideoLikingMic, int currentLinkingMicAudienceId, String userName) {
		this.isSomeoneVideoLikingMic = isSomeoneVideoLikingMic;
		this.currentLinkingMicAudienceId = currentLinkingMicAudienceId;
		tv_someone_linkingMic.setText("“"+userName+"”"+"正在发言…");
		tv_someone_linkingMic.setVisibility(View.VISIBLE);
	}

	/**
	 * Priority order: screen sharing first, then the host's camera or media, then a student's
	 * video link, then the document only. currentCameraPosition == 1 always forces video-only.
	 */
	private void updateVideoViewState() {
		if(this.isHostsScreenShareOpen){ // 如果老师屏幕共享，则只显示视频页面
			switchUIToOnlyShowVideo();
		}
		else if(this.isHostsCameraOpen || isHostsShareMedia){ // 老师摄像头打开或共享音视频
			if(currentCameraPosition == 1){
				switchUIToOnlyShowVideo();
			}else{
				switchUIToShowAll();
			}
		}else{
			if(isSomeoneVideoLikingMic){ // 老师摄像头没有打开，学生端正常连麦
				if(currentCameraPosition == 1){
					switchUIToOnlyShowVideo();
				}else{
					switchUIToShowAll();
				}
			}else{
				switchUIToOnlyShowDoc();
			}
		}
		updateTeacherState();
	}

	private void updateTeacherState() {
		if(isTeacherInRoom){
			// The text is cleared first, so in room states other than 2 a teacher who is present
			// shows no status. Screen sharing takes precedence over media, and media over camera.
			tv_teacherState.setText("");
			if(currentRoomState == 2){
				if(this.isHostsScreenShareOpen)
					tv_teacherState.setText("老师正在屏幕共享");
				else if(isHostsShareMedia)
					tv_teacherState.setText("老师正在播放音视频");
				else if(this.isHostsCameraOpen)
					tv_teacherState.setText("老师正在视频");
			}
		}else{
			tv_teacherState.setText("当前老师不在教室");
		}
	}


}
