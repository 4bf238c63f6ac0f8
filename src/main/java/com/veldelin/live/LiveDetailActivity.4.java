package com.veldelin.live;

import android.content.pm.ActivityInfo;
import android.os.Build;
import android.support.v4.util.LongSparseArray;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldelin.cus.xyketang.R;
import com.veldelin.jni.Zhiboxy;
import com.veldelin.live.tencent.sdk.presenters.LiveHelper;
import com.veldelin.live.tencent.sdk.presenters.LoginHelper;
import com.veldelin.live.tencent.sdk.presenters.viewinface.LiveStateListener;
import com.veldelin.live.tencent.sdk.presenters.viewinface.LoginResultListener;
import com.veldelin.simpleness.activity.BaseActivity;
import com.veldelin.simpleness.http.UrlHelper;
import com.veldelin.simpleness.utils.AppLog;
import com.veldelin.simpleness.utils.ToastUtils;
import com.veldelin.simpleness.utils.UIUtils;
import com.veldelin.simpleness.view.SendGiftTintImageButton;
import com.im.utils.SpUtils;
import com.tencent.ilivesdk.ILiveCallBack;
import com.tencent.ilivesdk.core.ILiveCameraListener;
import com.tencent.ilivesdk.core.ILiveLoginManager;
import com.tencent.ilivesdk.core.ILiveRoomManager;
import com.tencent.ilivesdk.core.impl.ILVBRoom;
import com.tencent.ilivesdk.view.AVRootView;
import com.tencent.ilivesdk.view.AVVideoView;

/**
 * 随堂、直播详情
 */
public class LiveDetailActivity extends BaseActivity implements View.OnClickListener,
        LiveStateListener, ILiveCameraListener, View.OnTouchListener, LoginResultListener {

    private ImageButton btn_back;
    private ImageButton btn_fullScreen;
    private ImageButton btn_more;
    private SendGiftTintImageButton btn_sendGift;
    private ImageButton btn_showVideo;
    private RelativeLayout controlLayout;
    private RelativeLayout coverLayout;
    private RelativeLayout coverParentLayout;
    private RelativeLayout docLayout;
    private LinearLayout dwnProgressLayout;
    private ProgressBar dwnProgressbar;
    private EditMsgLayout editMsgLayout;
    private LinearLayout fullScreenGiftcontent;
    private LiveMessageAdapter fullScreenLiveMessageAdapter;
    private RelativeLayout fullScreenMessageLayout;
    private GiftFullScreenLayout giftFullScreenLayout;
    private GiftLayout giftLayout;
    private boolean isSmallVideoOnLeft;
    private boolean isTeacherInRoom;
    private boolean isVideoFullScreen;
    private View listAndEditLayout;
    private LiveDetailHandler liveDetailHandler;
    private LiveMessageAdapter liveMessageAdapter;
    private LiveHelper mLiveHelper;
    private LoginHelper mLoginHelper;
    private FrameLayout mainLayout;
    private int maxHeight;
    private LongSparseArray<PPTFile> pptFiles;
    private RecyclerView recyclerView_chat;
    private RecyclerView recyclerView_chat_fullScreen;
    private int roleType;
    private int screenHeight;
    private int screenWidth;
    private ImageButton show_gift_img;
    private LinearLayout textLayout;
    private TextView tv_progress;
    private TextView tv_teacherState;
    private RelativeLayout videoLayout;
    private AVRootView view_video;
    private WhiteBoardView whiteBoardView;
    private int currentShowType = 1;
    private boolean isLandScape = false;
    private int currentRoomState = 4;
    private boolean isFinishing;
    private boolean canReward;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false lets the touched view still handle the event after the panels close.
        showOrHideEditLayout(false);
        showOrHideGift(false);
        return false;
    }

    public void loadingPPT(long pptId) {
        //显示PPT下载进度
        docLayout.setPadding(0, 0, 0, 0);
        // The progress layout is only shown in room state 2, but the text and bar are updated in
        // every state.
        if (currentRoomState == 2) {
            dwnProgressLayout.setVisibility(View.VISIBLE);
        }
        // The progress text takes no clicks while a download is running.
        tv_progress.setOnClickListener(null);
        dwnProgressbar.setVisibility(View.VISIBLE);
        // A ppt id with no PPTFile entry shows 0%.
        if (pptFiles != null && pptFiles.get(pptId) != null) {
            tv_progress.setText("正在下载 " + pptFiles.get(pptId).getDownloadPercent() + "%");
            AppLog.d("正在下载3", "正在下载 " + pptFiles.get(pptId).getDownloadPercent() + "%" + " pptId = " + pptId);

        } else {
            AppLog.d("正在下载", pptId + "");
            tv_progress.setText("正在下载 0%");
            AppLog.d("正在下载2", "正在下载 0%");
        }
    }

    public void setPPT() {
        if (isLandScape) {
            setDocLandScapeLayout();
        } else {
            setDocPortraitLayout();
        }
        dwnProgressLayout.setVisibility(View.GONE);
    }

    public void updatePPTDwnStateDownloaded(PPTFile ppt, int state) {
        // Stored under the ppt id as "md5_state", e.g. md5 "ab" with state 3 gives "ab_3".
        SpUtils.getInstance(appContext).put(ppt.getId() + "", ppt.getMd5() + "_" + state);

        if (currentRoomState == 2) {

            // The page is only redrawn when the finished file is the PPT currently on the
            // whiteboard.
            if ( whiteBoardView.isPPT()) {
                if (ppt.getId() == whiteBoardView.getCurrentPPTId()){
                    setPPTPageId(whiteBoardView.getCurrentPPTId(), whiteBoardView.getCurrentPageId());
                }
            }
        }
    }

    private void showOrHideCover() {
        // When the full-screen gift layout is showing, a tap only hides it and leaves the cover
        // alone.
        if (giftFullScreenLayout.getVisibility() == View.VISIBLE) {
            giftFullScreenLayout.setVisibility(View.INVISIBLE);
            return;
        }
        if (coverParentLayout.getVisibility() == View.GONE) {
            coverParentLayout.setVisibility(View.VISIBLE);
            mainLayout.bringChildToFront(coverParentLayout);
            // The teacher state shows only in portrait, and not when the full-screen video has the
            // small video on the left.
            if (!isLandScape && !(isVideoFullScreen && isSmallVideoOnLeft)) {
                tv_teacherState.setVisibility(View.VISIBLE);
            }
            // Each show queues message 80001 for 3000 ms; hiding removes any pending one.
            liveDetailHandler.sendEmptyMessageDelayed(80001, 3000);
        } else {
            coverParentLayout.setVisibility(View.GONE);
            tv_teacherState.setVisibility(View.INVISIBLE);
            liveDetailHandler.removeMessages(80001);
        }
    }

    /**
     * 设置弹幕
     */
    private void showOrHideRecyclerView_chat_fullScreen() {
        // Danmaku and full-screen gifts toggle together. Anything not INVISIBLE, including GONE,
        // counts as shown and is hidden.
        if (recyclerView_chat_fullScreen.getVisibility() == View.INVISIBLE) {
            recyclerView_chat_fullScreen.setVisibility(View.VISIBLE);
            fullScreenGiftcontent.setVisibility(View.VISIBLE);
        } else {
            recyclerView_chat_fullScreen.setVisibility(View.INVISIBLE);
            fullScreenGiftcontent.setVisibility(View.INVISIBLE);
        }
    }

    private void visibleView_Video() {
        // The video view and btn_showVideo are kept in opposite states; each method only acts from
        // the other state.
        if (view_video.getVisibility() == View.INVISIBLE) {
            view_video.setVisibility(View.VISIBLE);
            btn_showVideo.setVisibility(View.INVISIBLE);
        }
    }

    private void hideView_Video() {
        if (view_video.getVisibility() == View.VISIBLE) {
            view_video.setVisibility(View.INVISIBLE);
            btn_showVideo.setVisibility(View.VISIBLE);
        }
    }

    public void onBackPressed(boolean isVoiceBack) {
        if (isLandScape) {
            setPortrait();

        } else {
            // Calling hideEmoticonLayout closes the emoticon panel as part of the check. If a
            // panel was open, the press only closes panels.
            if (editMsgLayout.hideEmoticonLayout() || giftLayout.getVisibility() == View.VISIBLE) {
                showOrHideGift(false);
                return;
            }
            // A first back press (exitLiveTime starts at 0) only shows a tip and stamps the time;
            // a second within 2000 ms exits. With isVoiceBack false the tip is skipped and the
            // activity closes at once.
            if (isVoiceBack&&System.currentTimeMillis()- exitLiveTime>2000) {
                ToastUtils.makeTip(this, "再按一次退出课堂", 0);
                exitLiveTime=System.currentTimeMillis();
                return;

            }


            clearAndFinish();
        }

    }


    public void clearAndFinish() {
        try {
            // The handler's context is cleared and isFinishing set before anything is released, so
            // callbacks arriving during teardown see a finishing activity.
            liveDetailHandler.context = null;
            isFinishing = true;
            UIUtils.hideSoftInput(appContext, editMsgLayout.getEt_message());

            view_video.clearUserView();
            // Only role types 2 and 132 call downToNorMember, and this happens before the room is
            // destroyed.
            if (roleType == 2||roleType == 132) {
                downToNorMember();
            }

            ILVBRoom.getInstance().onDestory();
            ILiveRoomManager.getInstance().onDestory();
            if (mLoginHelper != null) {
                mLoginHelper.onDestroy();
            }
            // view_video.onDestory is only reached when a live helper exists.
            if (mLiveHelper != null) {
                mLiveHelper.onDestroy();
                view_video.onDestory();
            }
            // Passing false logs out without logging in again.
            logout(false);
            ILiveLoginManager.getInstance().setUserStatusListener(null);
            // The download listener is removed before the server and download are closed, so their
            // status callbacks no longer reach this activity.
            Zhiboxy.getInstance(appContext).setOnDownloadStatusChangeListener(null);
            AppLog.d("Zhiboxy-close-start-closeServer", System.currentTimeMillis() + "");
            Zhiboxy.getInstance(appContext).closeServer();
            AppLog.d("Zhiboxy-close-start-closeDwn", System.currentTimeMillis() + "");
            Zhiboxy.getInstance(appContext).closeDwn();
            AppLog.d("Zhiboxy-close-over", System.currentTimeMillis() + "");
            saveToSdCard("-------closeServer-------");

            if (recyclerView_chat != null) {
                recyclerView_chat.setAdapter(null);
                if (liveMessageAdapter != null) {
                    liveMessageAdapter.setContext(null);
                }
            }
            if (recyclerView_chat_fullScreen != null) {
                recyclerView_chat_fullScreen.setAdapter(null);
                if (fullScreenLiveMessageAdapter != null) {
                    fullScreenLiveMessageAdapter.setContext(null);
                }
            }
            editMsgLayout.destroy();
            giftLayout.destory();
            giftFullScreenLayout.destory();

        } catch (Exception e) {
            e.printStackTrace();
        }
        finish();
    }

    /**
     * ILiveSDK 登出
     */
    private void logout(final boolean login) {
        // With login true, the user logs in again whether the logout succeeds or fails.
        ILiveLoginManager.getInstance().iLiveLogout(new ILiveCallBack() {
            @Override
            public void onSuccess(Object data) {
                AppLog.d("登出状态", "登出成功");
                if (login) {//重新登录
                    loginToTencent();
                }
            }

            @Override
            public void onError(String module, int errCode, String errMsg) {
                AppLog.d("登出状态", "登出失败");
                if (login) {//重新登录
                    loginToTencent();
                }
            }
        });
    }

    private long exitLiveTime;
    @Override
    public void onBackPressed() {
        // System back always goes through the double-press rule.
        onBackPressed(true);
    }


    private int mOrientation;

    /**
     * 横屏转竖屏
     */
    private synchronized void setPortrait() {
        // setPortrait subtracts dp20 from the cover height and setLandScape adds it back. Calls
        // must alternate, or the height drifts by dp20 each time; onBackPressed only calls this
        // when isLandScape is set.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        mOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

        isLandScape = false;

        // From Lollipop on, the content is padded by the status bar height in portrait and by
        // nothing in landscape, where the window goes full screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            baseContentView.setPadding(0, UIUtils.getStatusBarHeight(this), 0, 0);
        }


        // The full-screen button stays hidden when room state is 2 and the full-screen video has
        // the small video on the left.
        if (currentRoomState == 2  && isVideoFullScreen && isSmallVideoOnLeft) {
            btn_fullScreen.setVisibility(View.INVISIBLE);
        } else {
            btn_fullScreen.setVisibility(View.VISIBLE);
        }
        if (isTeacherInRoom && canReward) {
            btn_sendGift.ableSendGift();
            btn_sendGift.setTintEnable(true);
        }
        fullScreenGiftcontent.setVisibility(View.INVISIBLE);
        show_gift_img.setVisibility(View.INVISIBLE);
        giftFullScreenLayout.setVisibility(View.INVISIBLE);
        if (UrlHelper.netSchoolId == 0
        ) {
            btn_more.setVisibility(View.VISIBLE);
        }
        listAndEditLayout.setVisibility(View.VISIBLE);
        recyclerView_chat_fullScreen.setVisibility(View.INVISIBLE);
        fullScreenMessageLayout.setClickable(false);
        // Jumps to the newest message. This only happens when the adapter holds more than one
        // item.
        if (liveMessageAdapter != null && liveMessageAdapter.getItemCount() > 1) {
            recyclerView_chat.scrollToPosition(recyclerView_chat.getAdapter().getItemCount() - 1);
        }
        ((RelativeLayout.LayoutParams) btn_back.getLayoutParams()).topMargin = getResources().getDimensionPixelOffset(R.dimen.dp17);
        ((RelativeLayout.LayoutParams) textLayout.getLayoutParams()).topMargin = getResources().getDimensionPixelOffset(R.dimen.dp20);
        ((RelativeLayout.LayoutParams) coverLayout.getLayoutParams()).height -= getResources().getDimensionPixelOffset(R.dimen.dp20);

        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setAttributes(params);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        // A PPT on the whiteboard gets the letterboxed layout; anything else takes the plain
        // portrait layout.
        if ( whiteBoardView.isPPT()) {
            setDocPortraitLayout();

        } else {
            setPortraitLayout(docLayout);
        }
        setPortraitLayout(coverParentLayout);
        setPortraitLayout(controlLayout);
        setPortraitLayout(videoLayout);

        if (isVideoFullScreen) {
            setVideoFullScreen(false);
        } else {
            setVideoNormalScreen(false);
        }

        if (currentShowType == 1) {
            checkShowGuideView();
        }

        if (coverParentLayout.getVisibility() == View.VISIBLE && !isSmallVideoOnLeft) {
            tv_teacherState.setVisibility(View.VISIBLE);
        }

        liveDetailHandler.sendEmptyMessage(80004);

    }


    /**
     * 竖屏转横屏
     */
    private synchronized void setLandScape() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        mOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        isLandScape = true;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            baseContentView.setPadding(0, 0, 0, 0);
        }
        UIUtils.hideSoftInput(appContext, editMsgLayout.getEt_message());
        if (isTeacherInRoom && canReward) {
            show_gift_img.setVisibility(View.VISIBLE);
        }
        fullScreenGiftcontent.setVisibility(View.VISIBLE);

        listAndEditLayout.setVisibility(View.INVISIBLE);
        btn_fullScreen.setVisibility(View.INVISIBLE);
        btn_more.setVisibility(View.INVISIBLE);

        recyclerView_chat_fullScreen.setVisibility(View.VISIBLE);
        fullScreenMessageLayout.setClickable(true);
        fullScreenMessageLayout.setOnClickListener(this);
        ((RelativeLayout.LayoutParams) btn_back.getLayoutParams()).topMargin = getResources().getDimensionPixelOffset(R.dimen.dp34);
        ((RelativeLayout.LayoutParams) textLayout.getLayoutParams()).topMargin = getResources().getDimensionPixelOffset(R.dimen.dp40);
        ((RelativeLayout.LayoutParams) coverLayout.getLayoutParams()).height += getResources().getDimensionPixelOffset(R.dimen.dp20);
        if ( whiteBoardView.isPPT()) {
            setDocLandScapeLayout();
        } else {
            setLandScapeLayout(docLayout);
        }
        setLandScapeLayout(coverParentLayout);
        setLandScapeLayout(controlLayout);
        setLandScapeLayout(videoLayout);
        if (isVideoFullScreen) {
            setVideoFullScreen(false);
        } else {
            setVideoNormalScreen(false);
        }

        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setAttributes(params);
        tv_teacherState.setVisibility(View.INVISIBLE);

        // Landscape additionally queues message 80003 200 ms later.
        liveDetailHandler.sendEmptyMessage(80004);
        liveDetailHandler.sendEmptyMessageDelayed(80003, 200);


    }


    @Override
    public void onCameraEnable(int isFontCamera) {
        AppLog.d("onCamera-Enable", "cameraId = " + isFontCamera);
    }


    @Override
    public void onCameraDisable(int isFontCamera) {
        // Once clearAndFinish has set isFinishing, camera callbacks skip fixVideoRotation, so
        // teardown does not re-rotate views that are being destroyed.
        if (!isFinishing) {
            fixVideoRotation();
        }

        AppLog.d("onCamera-Disable", "cameraId = " + isFontCamera);
    }

    @Override
    public void onCameraPreviewChanged(int isFontCamera) {
        AppLog.d("onCamera-PreviewChanged", "cameraId = " + isFontCamera);

        // Only a preview change reported for camera 0 triggers a rotation fix; other camera ids
        // are only logged.
        if (!isFinishing && isFontCamera == 0) {
            fixVideoRotation();
        }
    }

    /**
     * 根据旋转情况修复视频画面
     */
    private void fixVideoRotation() {
        AppLog.d("fixVideoRotation", "isLandScape = " + isLandScape);
        // The remote fix depends on camera id and mOrientation. setLandScape sets mOrientation to
        // LANDSCAPE together with isLandScape, so after it the fix is 270 for camera 0 and 0 for
        // camera 1.
        if (ILiveRoomManager.getInstance().getCurCameraId() == 0) {
            if (isLandScape) {
                if (mOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                    view_video.setRemoteRotationFix(0);
                } else if (mOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT) {
                    view_video.setRemoteRotationFix(180);
                } else if (mOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
                    view_video.setRemoteRotationFix(90);
                } else if (mOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                    view_video.setRemoteRotationFix(270);
                }
            } else {
                view_video.setRemoteRotationFix(0);
            }
        } else if (ILiveRoomManager.getInstance().getCurCameraId() == 1) {
            if (isLandScape) {
                if (mOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                    view_video.setRemoteRotationFix(90);
                } else if (mOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT) {
                    view_video.setRemoteRotationFix(270);
                } else if (mOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
                    view_video.setRemoteRotationFix(180);
                } else if (mOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                    view_video.setRemoteRotationFix(0);
                }
            } else {
                view_video.setRemoteRotationFix(0);
            }
        }

        // 判断自己是否在房间内
        boolean isContainSelf = false;
        // Looks through the first 10 view slots for the local user. Empty identifiers are skipped;
        // identifiers are expected to be numeric account ids, as Integer.parseInt throws
        // otherwise.
        for (int i = 0; i < 10; i++) {
            if (!TextUtils.isEmpty(view_video.getViewByIndex(i).getIdentifier())
                    && Integer.parseInt(view_video.getViewByIndex(i).getIdentifier()) == appContext.userInfo.accountId) {
                isContainSelf = true;
                break;
            }
        }

        for (int i = 0; i < 10; i++) {
            AVVideoView videoView = view_video.getViewByIndex(i);
            if (TextUtils.isEmpty(videoView.getIdentifier())) {
                continue;
            }
            // Mirroring is switched off on every occupied slot, whatever the orientation.
            if (videoView.isMirror()) {
                videoView.setMirror(false);
            }
            if (isLandScape) {
                // 远端用户的画面
                if (Integer.parseInt(videoView.getIdentifier()) != appContext.userInfo.accountId) {
                    if (ILiveRoomManager.getInstance().getCurCameraId() == 0) {
                        videoView.setRotation(270);
                    } else if (ILiveRoomManager.getInstance().getCurCameraId() == 1) {
                        if (isContainSelf) {
                            videoView.setRotation(0);
                        } else {
                            videoView.setRotation(270);
                        }
                    }
                } else {
                    if (ILiveRoomManager.getInstance().getCurCameraId() == 0) {
                        // The local view on camera 0 needs no fix in either portrait orientation
                        // and 180 in any other; camera 1 needs none.
                        if (mOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                                || mOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT) {
                            videoView.setLocalRotationFix(0);
                        } else {
                            videoView.setLocalRotationFix(180);
                        }
                    } else if (ILiveRoomManager.getInstance().getCurCameraId() == 1) {
                        videoView.setLocalRotationFix(0);
                    }
                }
            } else {
                // Portrait resets every occupied slot to no rotation.
                videoView.setRotation(0);
                videoView.setLocalRotationFix(0);
            }
        }
    }

    /**
     * 设置文档区域布局
     */
    private void setDocLandScapeLayout() {
        FrameLayout.LayoutParams docParams = (FrameLayout.LayoutParams) docLayout.getLayoutParams();
        int left = 0;
        int top = 0;
        // Padding is only computed in room state 2; otherwise the doc area gets no padding.
        if (currentRoomState == 2) {
            // The landscape doc area is screenHeight wide and screenWidth tall, so screenWidth and
            // screenHeight hold the portrait measurements. A slide taller than the area is fitted
            // to the height and padded left and right; otherwise it is fitted to the width and
            // padded top and bottom. E.g. 1080x1920 screen, 800x600 slide: 0.75 > 0.5625, left =
            // (1920 - 800*1080/600)/2 = 240.
            float rate = 1.0f * whiteBoardView.getCurrentPPTHeight() / whiteBoardView.getCurrentPPTWidth();
            if (rate > 1.0f * screenWidth / screenHeight) {
                left = (int) ((screenHeight - whiteBoardView.getCurrentPPTWidth() * (1.0f * screenWidth / whiteBoardView.getCurrentPPTHeight())) / 2);
            } else {
                top = (int) ((screenWidth - whiteBoardView.getCurrentPPTHeight() * (1.0f * screenHeight / whiteBoardView.getCurrentPPTWidth())) / 2);
            }
        }

        docParams.width = screenHeight;
        docParams.gravity = Gravity.CENTER;
        docLayout.setLayoutParams(docParams);
        docParams.height = screenWidth;
        docLayout.setLayoutParams(docParams);
        docLayout.setPadding(left, top, left, top);
    }

    /**
     * 设置文档区域布局
     */
    private void setDocPortraitLayout() {
        FrameLayout.LayoutParams docParams = (FrameLayout.LayoutParams) docLayout.getLayoutParams();
        int left = 0;
        int top = 0;
        if (currentRoomState == 2) {
            float rate = 1.0f * whiteBoardView.getCurrentPPTHeight() / whiteBoardView.getCurrentPPTWidth();
            // Same letterboxing inside screenWidth x maxHeight. E.g. width 1080, maxHeight 608,
            // 800x600 slide: 0.75 > 0.563, left = (1080 - 800*608/600)/2 = 134.
            if (rate > 1.0f * maxHeight / screenWidth) {
                left = (int) ((screenWidth - whiteBoardView.getCurrentPPTWidth() * (1.0f * maxHeight / whiteBoardView.getCurrentPPTHeight())) / 2);
            } else {
                top = (int) ((maxHeight - whiteBoardView.getCurrentPPTHeight() * (1.0f * screenWidth / whiteBoardView.getCurrentPPTWidth())) / 2);
            }
        }

        docParams.gravity = Gravity.TOP;
        docLayout.setLayoutParams(docParams);
        docParams.width = screenWidth;
        docParams.height = maxHeight;
        docLayout.setLayoutParams(docParams);
        docLayout.setPadding(left, top, left, top);
    }

    /**
     * 设置横屏布局
     */
    private void setLandScapeLayout(RelativeLayout relativeLayout) {
        // Width is applied with centre gravity before height, on the same params object.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) relativeLayout.getLayoutParams();
        params.width = screenHeight;
        params.gravity = Gravity.CENTER;
        relativeLayout.setLayoutParams(params);
        params.height = screenWidth;
        relativeLayout.setLayoutParams(params);
    }

    /**
     * 设置竖屏布局
     */
    private void setPortraitLayout(RelativeLayout relativeLayout) {
        // Portrait fills the width and uses maxHeight, pinned to the top.
        FrameLayout.LayoutParams docParams = (FrameLayout.LayoutParams) relativeLayout.getLayoutParams();
        docParams.gravity = Gravity.TOP;
        relativeLayout.setLayoutParams(docParams);
        docParams.width = FrameLayout.LayoutParams.MATCH_PARENT;
        docParams.height = maxHeight;
        relativeLayout.setLayoutParams(docParams);
    }
}
