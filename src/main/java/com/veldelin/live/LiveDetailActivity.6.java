package com.veldelin.live;

import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldelin.cus.xyketang.R;
import com.veldelin.jni.Zhiboxy;
import com.veldelin.live.tencent.sdk.model.LiveMember;
import com.veldelin.live.tencent.sdk.presenters.viewinface.LiveStateListener;
import com.veldelin.live.tencent.sdk.presenters.viewinface.LoginResultListener;
import com.veldelin.simpleness.activity.BaseActivity;
import com.veldelin.simpleness.activity.PayActivity;
import com.veldelin.simpleness.entity.Gift;
import com.veldelin.simpleness.utils.AppLog;
import com.veldelin.simpleness.utils.DialogUtils;
import com.veldelin.simpleness.utils.FileUtils;
import com.veldelin.simpleness.utils.MD5Util;
import com.veldelin.simpleness.utils.ToastUtils;
import com.veldelin.simpleness.view.SendGiftTintImageButton;
import com.bumptech.glide.Glide;
import com.tencent.ilivesdk.core.ILiveCameraListener;
import com.tencent.ilivesdk.view.AVRootView;
import com.tencent.ilivesdk.view.AVVideoView;
import com.umeng.socialize.UMShareAPI;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class LiveDetailActivity extends BaseActivity implements View.OnClickListener, LiveStateListener, ILiveCameraListener, View.OnTouchListener, LoginResultListener {
    /**
     * 顶部控制区域
     */
    private RelativeLayout controlLayout;

    private ImageButton btn_fullScreen;
    /**
     * 显示礼物按钮
     */
    private ImageButton show_gift_img;
    /**
     * 横频礼物動畫頁面
     */
    private GiftFullScreenLayout giftFullScreenLayout;
    /**
     * 发送礼物按钮
     */
    private SendGiftTintImageButton btn_sendGift;
    /**
     * 直播图像视频区域
     */
    private RelativeLayout videoLayout;
    /**
     * 主界面
     */
    private FrameLayout mainLayout;

    /**
     * 学生及老师的视频视图root view
     */
    private AVRootView view_video;
    /**
     * 横频礼物弹幕Layout
     */
    private LinearLayout fullScreenGiftcontent;
    /**
     * 显示礼物界面
     */
    private GiftLayout giftLayout;

    /**
     * 显示被隐藏的小视频按钮
     */

    private ImageButton btn_showVideo;
    /**
     * 竖频礼物弹幕layout
     */
    private LinearLayout llgiftcontent;
    private AnimLayoutAttachStateChangeListener attachStateChangeListener;

    /**
     * 视频正在左边
     */
    private boolean isVideoOnLeft;
    public List<Message> giftMessages;

    private int currentShowType = 1;

    /**
     * 动画进入
     */
    private TranslateAnimation inAnim;
    /**
     * 动画退出
     */
    private TranslateAnimation outAnim;

    /**
     * 当参加直播的时候，记忆老师是否在直播间
     */
    private boolean isTeacherInRoom;
    /**
     * 是否全屏
     */
    private boolean isVideoFullScreen;
    private boolean isLandScape = false;

    /**
     * 控制区域，监听网络变化
     */
    private BroadcastReceiver netStateReceiver;
    /**
     * 检测权限
     */
    private DialogUtils checkPermissionDialog;
    /**
     * 选择发言方式
     */

    private SelectResponseModeDialog selectResponseModeDialog;
    /**
     * 横频礼物弹幕layout集合
     */
    private List<View> giftView;

    private int SHOW_GIFT_RATE;

    private Timer timer;

    public void onVideoClick() {
        // In show type 3 a click only toggles the cover and never changes the full-screen state.
        if (currentShowType == 3) {
            if (!isLandScape) {
                if (coverParentLayout.getVisibility() == View.VISIBLE) {
                    tv_teacherState.setVisibility(View.VISIBLE);
                }
            }
            showOrHideCover();
            return;
        }
        if (isVideoFullScreen) {
            if (!isLandScape) {
                btn_fullScreen.setVisibility(View.VISIBLE);
                if (coverParentLayout.getVisibility() == View.VISIBLE) {
                    tv_teacherState.setVisibility(View.VISIBLE);
                }
            }
            setVideoNormalScreen(true);
            checkShowGuideView();

            mainLayout.bringChildToFront(videoLayout);
            bringGiftLayoutToFront();
            btn_showVideo.setVisibility(View.INVISIBLE);
        } else {
            btn_fullScreen.setVisibility(View.INVISIBLE);
            tv_teacherState.setVisibility(View.INVISIBLE);

            setVideoFullScreen(true);
            // In full screen the controls are raised above the video, then the gift layers above
            // both. The last bringChildToFront call ends up on top.
            mainLayout.bringChildToFront(controlLayout);
            bringGiftLayoutToFront();
            if (isSmallVideoHided) {
                btn_showVideo.setVisibility(View.VISIBLE);
            } else {
                btn_showVideo.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * 进入视频全屏状态
     */
    private void setVideoFullScreen(boolean isFullScreen) {
        enterVideoLayoutFullscreen();
        if (isFullScreen) {
            mainLayout.bringChildToFront(videoLayout);
            bringGiftLayoutToFront();
            // The user's choice is recorded only when the flag is true. Calls with false change
            // the layout but keep the remembered preference.
            isUserWantVideoFullScreen = true;
        }
    }

    /**
     * 视频全屏的时候，保证礼物频幕在最上面
     */
    private void bringGiftLayoutToFront() {
        // The order matters: show_gift_img ends up above the landscape gift layer.
        mainLayout.bringChildToFront(giftFullScreenLayout);
        mainLayout.bringChildToFront(show_gift_img);
    }

    /**
     * 进入视频正常显示状态
     */
    private void setVideoNormalScreen(boolean isUserWant) {
        exitVideoLayoutFullscreen();

        // The same rule applies here: only a user action clears the remembered full-screen
        // preference.
        if (isUserWant) {
            isUserWantVideoFullScreen = false;
        }
    }

    private int maxHeight;
    private int screenWidth;
    private int screenHeight;
    private RelativeLayout coverParentLayout;
    private TextView tv_teacherState;
    private boolean isSmallVideoHided;
    private int smallVideoIndex = 1;

    private boolean isSomeoneVideoLikingMic;
    private LiveDetailHandler liveDetailHandler;
    private List<LiveMember> specialMembers;
    private  boolean isSmallVideoOnLeft;
    private int currentTeacherId;
    private boolean canReward;
    private  boolean isUserWantVideoFullScreen;
    private int roomId;

    /**
     * 进入视频全屏布局
     */

    private void enterVideoLayoutFullscreen() {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view_video.getLayoutParams();

        layoutParams.setMargins(0, 0, 0, 0);
        layoutParams.height = isLandScape ? RelativeLayout.LayoutParams.MATCH_PARENT : maxHeight;
        layoutParams.width = isLandScape ? RelativeLayout.LayoutParams.MATCH_PARENT : RelativeLayout.LayoutParams.MATCH_PARENT;
        view_video.setLayoutParams(layoutParams);

        //更新视图
        for (int i = 0; i < 10; ++i) {
            AVVideoView videoView = view_video.getViewByIndex(i);
            // The first view fills the area, and every other view is a third of it in each
            // dimension. In landscape the height comes from screenWidth and the width from
            // screenHeight. For example, in portrait with screenWidth 1080 and maxHeight 810, view
            // 0 is 1080x810 and the others are 360x270.
            videoView.setPosHeight(i == 0 ? (isLandScape ? screenWidth : maxHeight) : (int) ((isLandScape ? screenWidth : maxHeight) / 3f));
            videoView.setPosWidth(i == 0 ? (isLandScape ? screenHeight : screenWidth) : (int) ((isLandScape ? screenHeight : screenWidth) / 3f));
            if (i == smallVideoIndex && isSomeoneVideoLikingMic) {
                if (isSmallVideoHided) {
                    // A hidden small video is pushed just past the right edge instead of being
                    // removed. btn_showVideo then lets the user bring it back.
                    videoView.setPosLeft((isLandScape ? screenHeight : screenWidth));
                    btn_showVideo.setVisibility(View.VISIBLE);
                } else {
                    if (isSmallVideoOnLeft) {
                        videoView.setPosLeft(0);
                    } else {
                        videoView.setPosLeft(((isLandScape ? screenHeight : screenWidth)) - videoView.getPosWidth());
                    }
                }
                // The small video sits on the bottom edge. Using the numbers above, it is at top
                // 540, and at left 720 when on the right.
                videoView.setPosTop((isLandScape ? screenWidth : maxHeight) - videoView.getPosHeight());
            }
            videoView.autoLayout();
        }
        view_video.layoutVideo(false);
        isVideoFullScreen = true;
    }

    /**
     * 离开视频全屏状态
     */
    private void exitVideoLayoutFullscreen() {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view_video.getLayoutParams();
        // The video height is dp190 in landscape and dp146 in portrait.
        int height = isLandScape ? getResources().getDimensionPixelOffset(R.dimen.dp190) : getResources().getDimensionPixelOffset(R.dimen.dp146);
        int currentWidth = getVideoWidthWhenSmallScreen();

        layoutParams.height = height;
        layoutParams.width = currentWidth;

        //更新视图
        for (int i = 0; i < 10; ++i) {
            AVVideoView videoView = view_video.getViewByIndex(i);
            // The same one-third rule applies at the small size, and here the small video is
            // positioned even when nobody is on the mic. For a 600x300 area, it is 200x100 at top
            // 200, and at left 400 when on the right.
            videoView.setPosWidth(i == 0 ? currentWidth : (int) (currentWidth / 3f));
            videoView.setPosHeight(i == 0 ? height : (int) (height / 3f));
            if (i == smallVideoIndex) {
                if (isSmallVideoOnLeft) {
                    videoView.setPosLeft(0);
                } else {
                    videoView.setPosLeft(currentWidth - videoView.getPosWidth());
                }

                videoView.setPosTop(height - videoView.getPosHeight());
            }
            videoView.autoLayout();
        }
        view_video.layoutVideo(false);
        if (isVideoOnLeft) {
            setVideoViewToLeft();
        } else {
            if (!isLandScape) {
                btn_fullScreen.setVisibility(View.VISIBLE);
            }
            setVideoViewToRight();
        }
        isVideoFullScreen = false;
    }

    private void addSpecialMember(LiveMember liveMember) {
        int location;
        // Members are kept unique by id. Re-adding a member replaces the old entry and moves it to
        // the end.
        if (specialMembers == null) {
            specialMembers = new ArrayList<>();
        } else {
            location = isMemberExist(liveMember.getId());
            if (location >= 0) {
                specialMembers.remove(location);
            }
        }
        specialMembers.add(liveMember);
    }

    /**
     * Returns the list index of the member, or -1 when the id is absent or the list has not been
     * created.
     */
    private int isMemberExist(int id) {
        if (specialMembers != null) {
            for (int i = 0; i < specialMembers.size(); i++) {
                if (specialMembers.get(i).getId() == id) {
                    return i;
                }
            }
        }
        return -1;
    }

    private boolean isTeacher(int id) {
        if (specialMembers != null) {
            for (int i = 0; i < specialMembers.size(); i++) {
                if (specialMembers.get(i).getId() == id) {
                    // Ids are unique in the list, so at most one entry is checked for its role. An
                    // unknown id gives false.
                    if (LiveProtocol.isTeacher(specialMembers.get(i).getRole())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private boolean isBackAdmin(int id) {
        if (specialMembers != null) {
            for (int i = 0; i < specialMembers.size(); i++) {
                if (specialMembers.get(i).getId() == id) {
                    if (LiveProtocol.isBackAdmin(specialMembers.get(i).getRole())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    @Override
    public void onQuitRoomSuccess() {
    }

    @Override
    protected void onDestroy() {
        AppLog.d("Zhiboxy-onDestroy", "" + System.currentTimeMillis());
        super.onDestroy();
        GiftUtil.getInstance();
        // The static gift list is cleared so the next entry loads it again.
        if (GiftUtil.giftListData != null) {
            GiftUtil.getInstance();
            GiftUtil.giftListData = null;
        }
        if (timer != null)
            timer.cancel();
        try {
            // unregisterReceiver throws if the receiver was never registered. That exception is
            // caught so the activity can still finish being destroyed.
            unregisterReceiver(netStateReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case 100001:
                // This request reads two grant results. Both must be granted before the role
                // changes.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    Zhiboxy.getInstance(appContext).changeRole(132);
                    if (selectResponseModeDialog != null && selectResponseModeDialog.isShowing()) {
                        selectResponseModeDialog.dismiss();
                    }
                } else {
                    // The first flag asks for the camera line and the second for the recording
                    // line in the dialog text.
                    showPermissionDialog(true,true);
                }
                break;
            case 100002:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Zhiboxy.getInstance(appContext).changeRole(2);
                    if (selectResponseModeDialog != null && selectResponseModeDialog.isShowing()) {
                        selectResponseModeDialog.dismiss();
                    }
                } else {
                    showPermissionDialog(false,true);
                }
                break;
            case 100003:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Zhiboxy.getInstance(appContext).changeRole(132);
                    if (selectResponseModeDialog != null && selectResponseModeDialog.isShowing()) {
                        selectResponseModeDialog.dismiss();
                    }
                } else {
                    showPermissionDialog(true,false);
                }
                break;
            default:
                break;
        }
    }

    private void showPermissionDialog(boolean isCamera,boolean isRecorderPermission) {
        checkPermissionDialog = new DialogUtils(LiveDetailActivity.this, R.style.dialog_user);
        checkPermissionDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // The back key is consumed, and with no cancel button and no outside-touch
                // dismissal, the settings button is the only way to close the dialog.
                return event.getKeyCode() == KeyEvent.KEYCODE_BACK;
            }
        });
        checkPermissionDialog.setDialog_ok("去设置");
        checkPermissionDialog.hideCancel();
        checkPermissionDialog.setDialog_title("请允许权限");

        checkPermissionDialog.setDialog_text("为了您正常使用发言功能,需要以下权限\n" + (isRecorderPermission ? "\n录音权限":"") + (isCamera ? "\n拍照权限" : ""));
        checkPermissionDialog.setCanceledOnTouchOutside(false);
        checkPermissionDialog.setOnOkListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent localIntent = new Intent();
                localIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                localIntent.setData(Uri.fromParts("package", "com.veldelin.ui.activity", null));
                startActivity(localIntent);
                checkPermissionDialog.dismiss();
            }
        });
        checkPermissionDialog.show();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 3001 && resultCode == 4000) {
            ToastUtils.makeTip(LiveDetailActivity.this, "充值成功！", 0);
            DialogUtils.loading(LiveDetailActivity.this);
            GiftUtil.getInstance().requesBalance(appContext, liveDetailHandler, true);
        } else {
            // Every other result goes to the share SDK, which needs it to finish its own flows.
            UMShareAPI.get(LiveDetailActivity.this).onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * 更新发送礼物按钮
     */
    private void updateSendGiftUI() {
        // The gift entry is enabled only when the teacher is in the room and rewarding is allowed.
        // The disable branch resets both the landscape and portrait controls whatever the
        // orientation.
        if (isTeacherInRoom && canReward) {
            if (isLandScape) {
                show_gift_img.setVisibility(View.VISIBLE);
            } else {
                btn_sendGift.ableSendGift();
                btn_sendGift.setTintEnable(true);
            }
        } else {
            show_gift_img.setVisibility(View.INVISIBLE);
            btn_sendGift.disableSendGift();
            btn_sendGift.setTintEnable(false);
        }
    }

    private void sendGifts(Gift gifts) {
        double balance = GiftUtil.getInstance().balance;
        // An empty price counts as 0, so that gift always passes the balance check. A price that
        // is not numeric makes parseDouble throw. For example, 3 gifts at "2.5" need a balance of
        // at least 7.5.
        double price = TextUtils.isEmpty(gifts.price) ? 0.0 : Double.parseDouble(gifts.price);
        if (gifts.num * price > balance) {
            ToastUtils.makeText(this, "余额不足", 0);
            if (isLandScape) {
                // Landscape switches to portrait before the pay screen opens.
                setPortrait();
                recharge();
            } else {
                recharge();
            }
        } else {
            GiftUtil.getInstance().sendGifts(appContext, liveDetailHandler, gifts, roomId, currentTeacherId);
        }
        AppLog.d("gifts", "----");
    }

    private void recharge() {
        Intent i = new Intent(LiveDetailActivity.this, PayActivity.class);
        i.putExtra("payGoodsType", 4);
        // Request code 3001 is matched in onActivityResult. Only a result of 4000 there refreshes
        // the balance.
        startActivityForResult(i, 3001);
    }

    private void updateBalance() {
        giftLayout.balance.setText(GiftUtil.getInstance().balance + "");
        giftFullScreenLayout.fullScreen_balance.setText(GiftUtil.getInstance().balance + "");
    }

    private void showGift() {
        // Precondition: giftMessages is not empty, otherwise get(0) throws.
        Message giftMsg = giftMessages.get(0);
        giftMessages.remove(0);
        initGiftAnimData(giftMsg);
    }

    private void initGiftAnimData(Message giftMsg) {
        View giftView = LayoutInflater.from(this).inflate((R.layout.item_gift_anim), null);
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        param.topMargin = getResources().getDimensionPixelOffset(R.dimen.dp10);
        giftView.setLayoutParams(param);
        if (isLandScape) {
            fullScreenGiftcontent.addOnAttachStateChangeListener(attachStateChangeListener);
        } else {
            llgiftcontent.addOnAttachStateChangeListener(attachStateChangeListener);
        }
        TextView gifts = (TextView) giftView.findViewById(R.id.giftsSender);
        TextView giftType = (TextView) giftView.findViewById(R.id.gifts);
        ImageView giftImg = (ImageView) giftView.findViewById(R.id.giftImg);
        gifts.setText(giftMsg.getScreenName());
        giftType.setText(giftMsg.getGift().num + "个" + giftMsg.getGift().title);
        // This timestamp is the start of the display time that calculateRemoveView measures.
        gifts.setTag(System.currentTimeMillis());
        // A GIF cached under the MD5 of its URL is loaded from disk. Otherwise it is loaded from
        // the URL. Both paths fall back to live_gift_lost.
        String giftPath = GiftUtil.path + MD5Util.getMD5(giftMsg.getGift().gifUrl) + ".gif";
        if (FileUtils.fileIsExists(giftPath)) {
            Glide.with(this).load("file://" + giftPath).asGif().dontAnimate().crossFade(0).placeholder(R.drawable.live_gift_lost).error(R.drawable.live_gift_lost).into(giftImg);
        } else {
            Glide.with(this).load(giftMsg.getGift().gifUrl).asGif().dontAnimate().crossFade(0).placeholder(R.drawable.live_gift_lost).error(R.drawable.live_gift_lost).into(giftImg);
        }
        if (isLandScape) {
            fullScreenGiftcontent.addView(giftView);
            fullScreenGiftcontent.invalidate();
            AppLog.d("showView横屏----", "initGiftAnimData(View giftView, Message giftMsg)" + giftMsg.getGift().title);
        } else {
            llgiftcontent.addView(giftView);
            llgiftcontent.invalidate();
            AppLog.d("showView竖屏----", "initGiftAnimData(View giftView, Message giftMsg)" + giftMsg.getGift().title);
        }
        giftView.startAnimation(inAnim);
    }

    private void removeGiftView(final int index, final boolean isLandScape) {
        // The view to animate is captured now, but the removal in onAnimationEnd goes by index
        // again. outAnim is shared, so this listener replaces the one set by any earlier call.
        final View removeView = isLandScape ? fullScreenGiftcontent.getChildAt(index) : llgiftcontent.getChildAt(index);
        outAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (isLandScape) {
                    fullScreenGiftcontent.removeViewAt(index);
                    AppLog.d("showView横屏----", "onAnimationEnd(Animation animation)");
                } else {
                    llgiftcontent.removeViewAt(index);
                    AppLog.d("showView竖屏----", "onAnimationEnd(Animation animation)");
                }
                // When a view leaves, the next queued gift message, if any, takes its place. This
                // is how giftMessages drains after the first showGift.
                if(giftMessages.size()>0) {
                    Message giftMsg = giftMessages.get(0);
                    giftMessages.remove(0);
                    initGiftAnimData(giftMsg);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        // The out-animation must start on the UI thread because this method is reached from the
        // Timer thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run()
            {
                if (removeView != null) {
                    removeView.startAnimation(outAnim);
                }
            }
        });
    }

    private View addGiftView() {
        View giftView;
        // A pooled view is reused when one is available. Only freshly inflated views get the dp10
        // top and dp30 left margins set here.
        if (this.giftView.size() <= 0) {
            giftView = LayoutInflater.from(this).inflate((R.layout.item_gift_anim), null);
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            param.topMargin = getResources().getDimensionPixelOffset(R.dimen.dp10);
            param.leftMargin = getResources().getDimensionPixelOffset(R.dimen.dp30);
            giftView.setLayoutParams(param);
            if (isLandScape) {
                fullScreenGiftcontent.addOnAttachStateChangeListener(attachStateChangeListener);
            } else {
                llgiftcontent.addOnAttachStateChangeListener(attachStateChangeListener);
            }
        } else {
            giftView = this.giftView.get(0);
            this.giftView.remove(giftView);
        }
        return giftView;
    }

    private void clearTiming() {
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                calculateRemoveView(llgiftcontent.getChildCount(), false);
                calculateRemoveView(fullScreenGiftcontent.getChildCount(), true);
            }
        };
        timer = new Timer();
        // The first run is immediate and later runs come every SHOW_GIFT_RATE ms. Timer.schedule
        // throws if the period is not positive. onDestroy cancels only the Timer last stored in
        // timer.
        timer.schedule(timerTask, 0, SHOW_GIFT_RATE);
    }

    private void calculateRemoveView(int count, boolean isLandScape) {
        for (int i = 0; i < count; i++) {
            TextView giftSender = (TextView) (isLandScape ? fullScreenGiftcontent.getChildAt(i).findViewById(R.id.giftsSender) : llgiftcontent.getChildAt(i).findViewById(R.id.giftsSender));
            // The tag holds the time the view was added in initGiftAnimData. Expiry is only
            // checked on ticks, so a view can stay visible for up to nearly two periods. With a
            // rate of 3000 ms, a view added just after the tick at 0 is 2999 ms old at the 3000
            // tick and is removed at the 6000 tick.
            if (System.currentTimeMillis() - ((Long) giftSender.getTag()) >= SHOW_GIFT_RATE) {
                // Called from the Timer thread. At most one expired view is removed per container
                // per tick, because the loop stops at the first match.
                removeGiftView(i, isLandScape);
                break;
            }
        }
    }

    private class AnimLayoutAttachStateChangeListener implements View.OnAttachStateChangeListener {
        @Override
        public void onViewAttachedToWindow(View view) {
        }

        @Override
        public void onViewDetachedFromWindow(View view) {
            // Any view that detaches is added to the giftView pool that addGiftView reuses.
            giftView.add(view);
        }
    }

    private static class LiveDetailHandler extends Handler {
        private WeakReference<LiveDetailActivity> mOuter;
        private LiveDetailActivity context;

        LiveDetailHandler(LiveDetailActivity activity) {
            mOuter = new WeakReference<LiveDetailActivity>(activity);
            context = mOuter.get();
        }
    }


}
