package com.veldelin.live;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.veldelin.cus.xyketang.R;
import com.veldelin.jni.Zhiboxy;
import com.veldelin.live.tencent.sdk.presenters.viewinface.LiveStateListener;
import com.veldelin.live.tencent.sdk.presenters.viewinface.LoginResultListener;
import com.veldelin.simpleness.activity.BaseActivity;
import com.veldelin.simpleness.entity.Gift;
import com.veldelin.simpleness.entity.IdcInfo;
import com.veldelin.simpleness.http.UrlHelper;
import com.veldelin.simpleness.utils.AppLog;
import com.veldelin.simpleness.utils.ToastUtils;
import com.veldelin.simpleness.utils.UIUtils;
import com.veldelin.simpleness.view.HandsUpTintImageButton;
import com.tencent.ilivesdk.core.ILiveCameraListener;
import com.tencent.ilivesdk.core.ILiveRoomManager;
import com.tencent.ilivesdk.view.AVRootView;
import com.tencent.ilivesdk.view.AVVideoView;
import com.tencent.ilivesdk.view.VideoListener;
import com.tencent.livesdk.ILVLiveManager;
import com.umeng.share.ShareUtils;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * This is the live room screen. It sizes the 16:9 video and document area, routes clicks, chat and
 * gifts, and lays out up to ten video windows.
 */
public class LiveDetailActivity extends BaseActivity implements View.OnClickListener, LiveStateListener
        , ILiveCameraListener
        , View.OnTouchListener, LoginResultListener {
    private FrameLayout mainLayout;

    private AVRootView view_video;
    private RelativeLayout videoLayout;
    private RelativeLayout docLayout;
    private RelativeLayout coverParentLayout;
    private LinearLayout layout_ctrl;
    private RelativeLayout controlLayout;
    private EditMsgLayout editMsgLayout;
    private GiftLayout giftLayout;
    private GiftFullScreenLayout giftFullScreenLayout;
    private ImageButton btn_showVideo;
    private HandsUpTintImageButton btn_raiseHands;
    private LiveMessageAdapter liveMessageAdapter;

    private LiveMessageAdapter fullScreenLiveMessageAdapter;

    private int screenWidth;
    private int screenHeight;
    private int maxHeight;
    //是否横屏
    private boolean isLandScape = false;

    private int currentRoomState = 4;
    //当前麦克风禁用状态
    private int currentMicState = 1;
    //当前文字禁用状态
    private int currentTextState = 1;

    private LiveDetailHandler liveDetailHandler;

    private int smallVideoIndex = 1;

    private String courseId;
    private String courseDomain;
    private String courseTitle;
    private String courseDescription;
    private String coursePhoto;

    public IdcInfo idcInfo;
    private View listAndEditLayout;
    private RelativeLayout layout_linkMic;
    private TextView tv_someone_linkingMic;
    private int roleType;
    private int mOrientation;
    private boolean isTeacherInRoom;
    private LinearLayout noDataLayout;

    private RecyclerView recyclerView_chat;
    private RelativeLayout loadingLayout;
    private RelativeLayout fullScreenMessageParentLayout;
    private boolean isVideoFullScreen;
    private long lastSendTextTime;
    private long lastSendFlowerTime;

    private boolean canReward;

    /**
     * This must run after the views are bound, because it reads their layout params and registers
     * listeners on them.
     */
    private void initUI() {
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        screenWidth = metric.widthPixels;
        screenHeight = metric.heightPixels;
        //计算16：9的控件高度
        maxHeight = (int) (screenWidth / 1.77777777f);

        //设置docLayout高度
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) docLayout.getLayoutParams();
        params.height = maxHeight;
        params.width = screenWidth;
        //设置coverParentLayout高度
        FrameLayout.LayoutParams params_coverParentLayout = (FrameLayout.LayoutParams) coverParentLayout.getLayoutParams();
        params_coverParentLayout.height = maxHeight;
        //设置videoLayout高度
        FrameLayout.LayoutParams params_videoLayout = (FrameLayout.LayoutParams) videoLayout.getLayoutParams();
        params_videoLayout.height = maxHeight;
        //设置controlLayout高度
        FrameLayout.LayoutParams params_controlLayout = (FrameLayout.LayoutParams) controlLayout.getLayoutParams();
        params_controlLayout.height = maxHeight;
        //设置fullScreenMessageParentLayout高度
        FrameLayout.LayoutParams params_fullScreenMessageParentLayout = (FrameLayout.LayoutParams) fullScreenMessageParentLayout.getLayoutParams();
        // The full-screen message area uses the width as its height, so it is sized from the
        // screen's short side rather than maxHeight.
        params_fullScreenMessageParentLayout.height = screenWidth;

        //设置view_video左边距
        RelativeLayout.LayoutParams videoParams = (RelativeLayout.LayoutParams) view_video.getLayoutParams();
        // The left margin pushes the video root to the right edge, leaving dp260 of width. For
        // example, 1080 px minus 780 px for dp260 gives a 300 px margin.
        videoParams.setMargins(screenWidth - getResources().getDimensionPixelOffset(R.dimen.dp260), 0, 0, 0);

        //群聊区域控件添加topMargin
        FrameLayout.LayoutParams listLayout_params = (FrameLayout.LayoutParams) listAndEditLayout.getLayoutParams();
        // This top margin keeps the chat list below the 16:9 area. The two margins below use the
        // same offset.
        listLayout_params.setMargins(0, maxHeight, 0, 0);

        //申请上麦提示layout
        FrameLayout.LayoutParams layoutParams_hand = (FrameLayout.LayoutParams) layout_linkMic.getLayoutParams();
        layoutParams_hand.setMargins(0, maxHeight, 0, 0);

        //正在上麦提示控件添加topMargin
        FrameLayout.LayoutParams params_someone_linkingMic = (FrameLayout.LayoutParams) tv_someone_linkingMic.getLayoutParams();
        params_someone_linkingMic.setMargins(0, maxHeight, 0, 0);

        // Before Lollipop the chat list is bound to editMsgLayout. From Lollipop on,
        // showOrHideEditLayout and showOrHideGift re-anchor it with ABOVE rules instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            RelativeLayout listLayout = (RelativeLayout) findViewById(R.id.listLayout);
            editMsgLayout.bindContent(listLayout);
        }

        editMsgLayout.setOnSendMessageListener(new EditMsgLayout.OnSendMessageListener() {
            @Override
            public void onSendMessage(EditText et, String message) {
                AppLog.d("onSendMessage", "message = " + message);
                if (message.equals(getString(R.string.msg_flower))) {
                    // Flowers and text have separate 15-second throttles. The timestamp is updated
                    // only when a send passes, so rejected attempts do not extend the wait.
                    if (System.currentTimeMillis() - lastSendFlowerTime < 15000) {
                        ToastUtils.makeTip(appContext, "发送过于频繁，请稍后再发！", Toast.LENGTH_SHORT);
                        return;
                    }
                    lastSendFlowerTime = System.currentTimeMillis();
                } else {
                    if (System.currentTimeMillis() - lastSendTextTime < 15000) {
                        ToastUtils.makeTip(appContext, "发送过于频繁，请稍后再发！", Toast.LENGTH_SHORT);
                        return;
                    }
                    lastSendTextTime = System.currentTimeMillis();
                    // Only text clears the input field. A flower is sent from a button and leaves
                    // any typed text in place.
                    et.setText("");
                }
                String time = new SimpleDateFormat("HH:mm:ss", Locale.CHINESE).format(System.currentTimeMillis());
                Zhiboxy.getInstance(appContext).sendMessage(message);
                // The display name falls back to username when screenName is empty.
                final Message msg = new Message(TextUtils.isEmpty(appContext.userInfo.screenName) ? appContext.userInfo.username : appContext.userInfo.screenName
                        , message, time, appContext.userInfo.username, appContext.userInfo.accountId, idcInfo.sex, 4);
                //本地收到消息
                android.os.Message msgObj = android.os.Message.obtain();
                msgObj.what = 807;
                msgObj.obj = msg;
                liveDetailHandler.sendMessage(msgObj);
            }
        });
        editMsgLayout.setOnShowKeyBoardOrEmoticonListener(new EditMsgLayout.OnShowKeyBoardOrEmoticonListener() {
            @Override
            public void onShowKeyBoardOrEmoticon() {
                // Scrolling only happens with more than one message. The position comes from the
                // RecyclerView's current adapter, which need not be liveMessageAdapter.
                if (liveMessageAdapter != null && liveMessageAdapter.getItemCount() > 1) {
                    recyclerView_chat.scrollToPosition(recyclerView_chat.getAdapter().getItemCount() - 1);
                }
            }
        });
        giftLayout.setOnSendGiftClickListener(new GiftLayout.OnSendGiftClickListener() {
            @Override
            public void click(Gift selectedGift) {
                sendGifts(selectedGift);
            }
        });
        giftLayout.setOnRechargeClickListener(new GiftLayout.OnRechargeClickListener() {
            @Override
            public void click() {
                recharge();
            }
        });

        giftFullScreenLayout.setOnSendGiftFullScreenClickListener(new GiftFullScreenLayout.OnSendGiftFullScreenClickListener() {
            @Override
            public void click(Gift selectedGift) {
                sendGifts(selectedGift);
            }
        });
        giftFullScreenLayout.setOnRechargeFullScreenClickListener(new GiftFullScreenLayout.OnRechargeFullScreenClickListener() {
            @Override
            public void click() {
                setPortrait();
                recharge();
            }
        });

        liveDetailHandler.sendEmptyMessageDelayed(80001, 3000);

        ILVLiveManager.getInstance().setAvVideoView(view_video);
        //View不自动旋转
        view_video.setAutoOrientation(false);
        view_video.setSubMarginY(0);
        view_video.setSubMarginX(0);
        view_video.setSubPadding(0);
        view_video.setGravity(2);
        view_video.setSubCreatedListener(new AVRootView.onSubViewCreatedListener() {
            @Override
            public void onSubViewCreated() {
                // The main window is taller in landscape. Small windows below are derived from
                // these sizes.
                int videoHeight = isLandScape ? getResources().getDimensionPixelOffset(R.dimen.dp190) : getResources().getDimensionPixelOffset(R.dimen.dp146);
                int videoWidth = getVideoWidthWhenSmallScreen();
                // Index 0 is the main window. Indices 1 to 9 are small windows with their own
                // gestures.
                for (int i = 0; i < 10; i++) {
                    final AVVideoView avVideoView = view_video.getViewByIndex(i);
                    final int index = i;
                    avVideoView.setVideoListener(new VideoListener() {
                        @Override
                        public void onFirstFrameRecved(final int width, final int height, int angle, final String id) {
                            AppLog.d("VideoListener", "onFirstFrameRecved,angle = " + angle + ",id = " + id
                                    + ",index = " + index + ",isMirror = " + avVideoView.isMirror());
                            fixVideoRotation();
                        }

                        @Override
                        public void onHasVideo(int render_type) {
                            AppLog.d("VideoListener", "onHasVideo,srcType = " + render_type + ",id = " + avVideoView.getIdentifier());
                        }

                        @Override
                        public void onNoVideo(int render_type) {
                            AppLog.d("VideoListener", "onNoVideo,srcType = " + render_type + ",id = " + avVideoView.getIdentifier());
                        }
                    });

                    if (i != 0) {
                        // Small windows are a third of the main size, aligned to its bottom. For
                        // example, a 438 px high main view gives 146 px small windows with top at
                        // 292.
                        avVideoView.setPosHeight((int) (videoHeight / 3f));
                        avVideoView.setPosWidth((int) (videoWidth / 3f));
                        avVideoView.setPosTop(videoHeight - avVideoView.getPosHeight());
                        avVideoView.autoLayout();

                        final int J = i;
                        //小播放窗口设置手势
                        avVideoView.setGestureListener(new GestureDetector.SimpleOnGestureListener() {
                            // A fling counts only when horizontal travel exceeds dp50 and
                            // horizontal speed exceeds dp30 per second. Mostly vertical flings do
                            // nothing.
                            private int FLING_MIN_DISTANCE = appContext.getResources().getDimensionPixelOffset(R.dimen.dp50);
                            private int FLING_MIN_VELOCITY = appContext.getResources().getDimensionPixelOffset(R.dimen.dp30);

                            @Override
                            public boolean onSingleTapConfirmed(MotionEvent e) {
                                // A tap swaps this small window into slot 0. Landscape needs the
                                // rotation fixed again after the swap.
                                smallVideoIndex = J;
                                view_video.swapVideoView(0, J);
                                if (isLandScape) {
                                    fixVideoRotation();
                                }
                                return super.onSingleTapConfirmed(e);
                            }

                            @Override
                            public boolean onFling(final MotionEvent e1, final MotionEvent e2, final float velocityX, final float velocityY) {
                                if (((e1.getX() - e2.getX()) > FLING_MIN_DISTANCE)
                                        && (java.lang.Math.abs(velocityX) > FLING_MIN_VELOCITY)) {
                                    //左滑
                                    smallVideoIndex = J;
                                    onSmallVideoSwipe(avVideoView, false);
                                } else if ((e2.getX() - e1.getX()) > FLING_MIN_DISTANCE
                                        && (java.lang.Math.abs(velocityX) > FLING_MIN_VELOCITY)) {
                                    //右滑
                                    smallVideoIndex = J;
                                    onSmallVideoSwipe(avVideoView, true);
                                }
                                return super.onFling(e1, e2, velocityX, velocityY);
                            }
                        });
                    } else {
                        //大播放窗口设置手势
                        avVideoView.setGestureListener(new GestureDetector.SimpleOnGestureListener() {
                            @Override
                            public boolean onSingleTapConfirmed(MotionEvent e) {
                                // Returning true consumes the tap after onVideoClick.
                                super.onSingleTapConfirmed(e);
                                onVideoClick();
                                return true;
                            }

                            private int FLING_MIN_DISTANCE = appContext.getResources().getDimensionPixelOffset(R.dimen.dp50);
                            private int FLING_MIN_VELOCITY = appContext.getResources().getDimensionPixelOffset(R.dimen.dp30);

                            @Override
                            public boolean onFling(final MotionEvent e1, final MotionEvent e2, final float velocityX, final float velocityY) {
                                if (((e1.getX() - e2.getX()) > FLING_MIN_DISTANCE)
                                        && (java.lang.Math.abs(velocityX) > FLING_MIN_VELOCITY)) {
                                    //左滑
                                    onVideoSwipe(false);
                                } else if ((e2.getX() - e1.getX()) > FLING_MIN_DISTANCE
                                        && (java.lang.Math.abs(velocityX) > FLING_MIN_VELOCITY)) {
                                    //右滑
                                    onVideoSwipe(true);
                                }

                                return super.onFling(e1, e2, velocityX, velocityY);
                            }
                        });
                        // The main window takes the full computed size and keeps its default top.
                        avVideoView.setPosHeight(videoHeight);
                        avVideoView.setPosWidth(videoWidth);
                        avVideoView.autoLayout();
                    }
                }
            }
        });

        initOrientationEventListener();
    }

    /**
     * 横屏时根据设备方向调整视频旋转
     */
    private void initOrientationEventListener() {
        new OrientationEventListener(appContext) {
            @Override
            public void onOrientationChanged(int rotation) {
                // Unknown orientation, such as a device lying flat, is ignored.
                if (rotation == ORIENTATION_UNKNOWN) {
                    return;
                }
                int orientation = UIUtils.convertRotation2Orientation(rotation);
                if (orientation != mOrientation) {
                    // mOrientation only changes in landscape. In portrait it keeps the last
                    // landscape value, so the first landscape reading may equal it and skip the
                    // fix.
                    if (!isLandScape)
                        return;
                    AppLog.d("mOrientationEventListener", "" + orientation);
                    mOrientation = orientation;
                    fixVideoRotation();
                } else
                    return;
            }
        }.enable();
    }

    @Override
    public void onClick(View v) {
        // While the loading layout is visible, every button except btn_back_error is ignored.
        if (loadingLayout.getVisibility() == View.VISIBLE && v.getId() != R.id.btn_back_error) {
            return;
        }
        switch (v.getId()) {
            case R.id.btn_back:
            case R.id.btn_back_error:
                onBackPressed(false);
                break;
            case R.id.btn_showEditLayout:
                //显示编辑布局
                if (currentTextState == 1) {
                    showOrHideEditLayout(true);
                } else {
                    ToastUtils.makeTip(appContext, "老师已禁止文字讨论", Toast.LENGTH_SHORT);
                }
                break;
            case R.id.btn_sendFlower:
                //送花
                if (currentTextState == 1) {
                    // A flower goes through the same send listener, so it shares the throttle and
                    // the local echo.
                    editMsgLayout.getOnSendMessageListener().onSendMessage(editMsgLayout.getEt_message(), appContext.getString(R.string.msg_flower));
                } else {
                    ToastUtils.makeTip(appContext, "老师已禁止文字讨论", Toast.LENGTH_SHORT);
                }
                break;
            case R.id.btn_raiseHands:
                //举手
                switch (btn_raiseHands.getState()) {
                    case 1://可举手
                        btn_raiseHands.handsUp();
                        ToastUtils.makeTip(appContext, "已举手，等待老师同意", Toast.LENGTH_SHORT);
                        Zhiboxy.getInstance(appContext).changeRole(130);
                        break;
                    case 2://已举手
                        ToastUtils.makeTip(appContext, "已取消举手", Toast.LENGTH_SHORT);
                        btn_raiseHands.cancelHandsUp();
                        Zhiboxy.getInstance(appContext).changeRole(1);
                        break;
                    // In this state the click only explains why raising hands is unavailable. No
                    // role change is sent.
                    case 3:
                        if (currentRoomState != 2) {
                            ToastUtils.makeTip(appContext, "课堂还未开始，不能发言", Toast.LENGTH_SHORT);
                        } else if (currentMicState != 1) {
                            ToastUtils.makeTip(appContext, "老师已禁止举手发言", Toast.LENGTH_SHORT);
                        }
                        break;
                }
                // The button is disabled after every click in this case, including state 3 and
                // unlisted states, and a message is posted for 2 seconds later.
                btn_raiseHands.setCanClick(false);
                liveDetailHandler.sendEmptyMessageDelayed(80005, 2000);
                break;
            case R.id.btn_sendGift:
                //礼物
                if (isTeacherInRoom) {
                    if (canReward) {
                        showOrHideGift(true);
                    }
                }
                break;
            case R.id.btn_fullScreen:
                if (isLandScape) {
                    setPortrait();
                } else {
                    setLandScape();
                }
                break;
            case R.id.docLayout:
                //控制封面显隐
                showOrHideCover();
                break;
            case R.id.fullScreenMessageLayout:
                // With full-screen messages present a tap toggles their list. With none it toggles
                // the cover.
                if (fullScreenLiveMessageAdapter != null && fullScreenLiveMessageAdapter.getItemCount() > 0) {
                    showOrHideRecyclerView_chat_fullScreen();
                } else {
                    showOrHideCover();
                }
                break;
            case R.id.btn_showVideo:
                // This stops the parent from taking over the touch stream started by this button.
                if (btn_showVideo.getParent() != null) {
                    btn_showVideo.getParent().requestDisallowInterceptTouchEvent(true);
                }

                if (isVideoFullScreen) {
                    showSmallVideoFromScreen();
                } else {
                    visibleView_Video();
                }
                break;
            case R.id.show_gift_img:
                showOrHideFullScreenGift();
                break;
            case R.id.btn_switchVideoAndAudio: {
                if (roleType == 2) {
                    // From API 23 the camera permission is checked at runtime. If it is missing,
                    // the permission is requested and the role stays unchanged. Request code
                    // 100003 must match the result handling.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (ContextCompat.checkSelfPermission(appContext,
                                "android.permission.CAMERA") != 0) {
                            requestPermissions(new String[]{
                                    "android.permission.CAMERA"}, 100003);
                            break;
                        }
                    }
                    Zhiboxy.getInstance(appContext).changeRole(132);
                } else if (roleType == 132) {
                    Zhiboxy.getInstance(appContext).changeRole(2);
                } else {
                    endLinkMic();
                }
            }
            break;
            case R.id.btn_switchCamera:
                if (roleType == 132) {
                    int currentCamera = ILiveRoomManager.getInstance().getCurCameraId();
                    // The camera toggles between ids 0 and 1 by subtracting from 1.
                    ILiveRoomManager.getInstance().enableCamera(1 - currentCamera, true);
                } else {
                    endLinkMic();
                }
                break;
            case R.id.btn_endLinkMic:
                Zhiboxy.getInstance(appContext).changeRole(1);
                break;
            case R.id.btn_more:
                /*分享*/
                String server = "";
                if (!TextUtils.isEmpty(courseDomain)) {
                    // Everything up to and including "com/" in the share base URL is replaced by
                    // courseDomain, and courseId is appended later. If "com/" is absent, indexOf
                    // returns -1 and the substring starts at index 3.
                    int indexOfServer = UrlHelper.liveCourseDetailShareUrl.indexOf("com/");
                    server = courseDomain + UrlHelper.liveCourseDetailShareUrl.substring(indexOfServer + 4, UrlHelper.liveCourseDetailShareUrl.length());
                } else {
                    server = UrlHelper.liveCourseDetailShareUrl;
                }
                // String concatenation with "" turns a null description, title or photo into the
                // text "null" rather than passing null.
                ShareUtils.openShareBoard(this, courseDescription + "", courseTitle + "", (server) + courseId, coursePhoto + "");
                break;
            default:
                break;
        }
    }

    /**
     * Toggles the full-screen gift panel. INVISIBLE keeps its space while hidden.
     */
    private void showOrHideFullScreenGift() {
        if (giftFullScreenLayout.getVisibility() == View.VISIBLE) {
            giftFullScreenLayout.setVisibility(View.INVISIBLE);
        } else {
            giftFullScreenLayout.setVisibility(View.VISIBLE);
            // The gift count is refreshed and the layout re-applied only when the panel is shown.
            giftFullScreenLayout.updateGiftNum();
            mainLayout.updateViewLayout(giftFullScreenLayout, giftFullScreenLayout.getLayoutParams());
        }
    }

    /**
     * 显示或隐藏下方列表和编辑布局
     *
     * @param isShow true显示编辑布局
     *               false显示下方列表控制布局
     */
    private void showOrHideEditLayout(boolean isShow) {
        // While the link-mic prompt is visible, this method changes nothing.
        if (layout_linkMic.getVisibility() == View.VISIBLE) {
            //如果举手布局显示，不允许点击任何按钮
            return;
        }
        if (isShow) {
            //编辑时
            editMsgLayout.getEt_message().requestFocus();
            UIUtils.showSoftInput(appContext);
        } else {
            //显示控制布局
            editMsgLayout.hideEmoticonLayout();
            UIUtils.hideSoftInput(appContext, editMsgLayout.et_message);
        }

        // addRule replaces the previous ABOVE anchor, so the list and empty view follow whichever
        // bottom bar is visible. Before Lollipop this is skipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //noDataLayout设置above
            RelativeLayout.LayoutParams noDataLayoutParams = (RelativeLayout.LayoutParams) noDataLayout.getLayoutParams();
            noDataLayoutParams.addRule(RelativeLayout.ABOVE, isShow ? R.id.editMsgLayout : R.id.layout_ctrl);

            //recyclerView_chat设置above
            RelativeLayout.LayoutParams recyclerViewParams = (RelativeLayout.LayoutParams) recyclerView_chat.getLayoutParams();
            recyclerViewParams.addRule(RelativeLayout.ABOVE, isShow ? R.id.editMsgLayout : R.id.layout_ctrl);
        }

        editMsgLayout.setVisibility(isShow ? View.VISIBLE : View.GONE);
        layout_ctrl.setVisibility(isShow ? View.GONE : View.VISIBLE);
    }

    /**
     * 显示下方列表和底部礼物布局
     *
     * @param isShow true显示礼物布局
     *               false显示下方列表控制布局
     */
    private void showOrHideGift(boolean isShow) {
        // While the link-mic prompt is visible, the gift panel cannot be opened or closed.
        if (layout_linkMic.getVisibility() == View.VISIBLE) {
            //如果举手布局显示，不允许点击任何按钮
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //noDataLayout设置above
            RelativeLayout.LayoutParams noDataLayoutParams = (RelativeLayout.LayoutParams) noDataLayout.getLayoutParams();
            noDataLayoutParams.addRule(RelativeLayout.ABOVE, isShow ? R.id.giftLayout : R.id.layout_ctrl);
            //recyclerView_chat设置above
            RelativeLayout.LayoutParams recyclerViewParams = (RelativeLayout.LayoutParams) recyclerView_chat.getLayoutParams();
            recyclerViewParams.addRule(RelativeLayout.ABOVE, isShow ? R.id.giftLayout : R.id.layout_ctrl);
        }

        giftLayout.setVisibility(isShow ? View.VISIBLE : View.GONE);
        // The gift count is refreshed even when the panel is being hidden.
        giftLayout.updateGiftNum();
        layout_ctrl.setVisibility(isShow ? View.GONE : View.VISIBLE);
    }
}
