package com.veldelin.live;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.LongSparseArray;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldelin.cus.xyketang.R;
import com.veldelin.jni.Zhiboxy;
import com.veldelin.live.tencent.sdk.model.LiveMember;
import com.veldelin.live.tencent.sdk.model.TencentSig;
import com.veldelin.live.tencent.sdk.presenters.viewinface.GuideLayout;
import com.veldelin.live.tencent.sdk.presenters.viewinface.LiveStateListener;
import com.veldelin.live.tencent.sdk.presenters.viewinface.LoginResultListener;
import com.veldelin.simpleness.activity.BaseActivity;
import com.veldelin.simpleness.entity.Gift;
import com.veldelin.simpleness.entity.IdcInfo;
import com.veldelin.simpleness.utils.AppLog;
import com.veldelin.simpleness.utils.DialogUtils;
import com.veldelin.simpleness.utils.ToastUtils;
import com.veldelin.simpleness.view.HandsUpTintImageButton;
import com.veldelin.simpleness.view.TintImageButton;
import com.im.utils.SpUtils;
import com.tencent.ilivesdk.ILiveCallBack;
import com.tencent.ilivesdk.ILiveSDK;
import com.tencent.ilivesdk.core.ILiveCameraListener;
import com.tencent.ilivesdk.core.ILiveRoomManager;
import com.tencent.livesdk.ILVLiveManager;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class LiveDetailActivity extends BaseActivity implements View.OnClickListener ,LiveStateListener,ILiveCameraListener,View.OnTouchListener ,LoginResultListener{
    private ImageButton btn_fullScreen;
    private HandsUpTintImageButton btn_raiseHands;
    private TintImageButton btn_sendFlower;
    private TintImageButton btn_showEditLayout;
    private ImageButton btn_showVideo;
    public List<Message> chatMessages;
    private RelativeLayout coverParentLayout;
    private int currentCameraPosition;
    private int currentLinkingMicAudienceId;
    private int currentTeacherId;
    private LinearLayout dwnProgressLayout;
    private ProgressBar dwnProgressbar;
    private EditMsgLayout editMsgLayout;
    private FileDwnManager fileDwnManager;
    private LinearLayout fullScreenGiftcontent;
    private GiftLayout giftLayout;
    public List<Message> giftMessages;
    private GuideLayout guideLayout;
    public IdcInfo idcInfo;
    private ImageView img_linkMic;
    private boolean isAVRoomCreated;
    private boolean isHostsCameraOpen;
    private boolean isHostsScreenShareOpen;
    private boolean isHostsShareMedia;
    private boolean isJoinInAVRoomSuccess;
    private boolean isJoiningAVRoom;
    private boolean isLoggingInTencent;
    private boolean isLoginTencentSuccess;
    private boolean isServerConnecting;
    private boolean isServerDisconnect;
    private boolean isSmallVideoHided;
    private boolean isSomeoneVideoLikingMic;
    private boolean isTeacherInRoom;
    private boolean isVideoFullScreen;
    private String linkMicQuality;
    private int linkMicTime;
    private LiveDetailHandler liveDetailHandler;
    private LiveMessageAdapter liveMessageAdapter;
    private LinearLayout ll_switchCamera;
    private LinearLayout llgiftcontent;
    private LongSparseArray<PPTFile> pptFiles;
    private int roleType;
    private SelectResponseModeDialog selectResponseModeDialog;
    private SparseArray<Long> signOffTimes;
    private List<LiveMember> specialMembers;
    private int studentCount;
    private TencentSig tencentSig;
    private TextView tv_connectState;
    private TextView tv_linkMic_time;
    private TextView tv_onlineCount;
    private TextView tv_progress;
    private TextView tv_switchVideoAndAudio;
    private TextView tv_teacherState;
    private WhiteBoardView whiteBoardView;
    private int currentShowType = 1;
    private boolean needQueryHistoryAndFile = true;
    private boolean isLandScape = false;
    private int currentRoomState = 4;
    private int currentMicState = 1;
    private int currentTextState = 1;
    private boolean canReward;

	/**
	 * Handler that applies every classroom event to the activity on the thread it is bound to.
	 * Each event's type is msg.what, and its payload is in arg1, arg2 or obj. If context is null,
	 * every message is dropped. The whole switch sits inside one try/catch, so a bad cast, a
	 * missing JSON key or a null field only prints a stack trace and skips the rest of that case.
	 */
	private static class LiveDetailHandler extends Handler {
        private LiveDetailActivity context;

        @Override
        public void handleMessage(android.os.Message msg) {
            if (context == null) {
                return;
            }

            try {
                switch (msg.what) {
                    // Negative codes -1999 and -1998 show a blocking error text in place of the
                    // classroom.
                    case -1999:
                        context.tipsLoadingError("直播服务升级中…\n\n可在PC端“示例课堂”客户端继续使用\n带来不便，请谅解");
                        break;
                    case -1998:
                        context.tipsLoadingError("直播服务已过期\n重新激活请联系服务提供商");
                        break;
                    case 1://增加涂鸦path消息
                        context.whiteBoardView.addOnePath((History) msg.obj);
                        break;
                    case 2://删除涂鸦path消息
                        context.whiteBoardView.deleteOnePath(msg.arg1);
                        break;
                    // For a PPT page, arg1 == 1 clears the paths of every page of that PPT; any
                    // other value clears only the given page. A whiteboard page is always cleared
                    // alone.
                    case 3: {//清空涂鸦
                        History history = (History) msg.obj;
                        int pageId = history.getPageId();
                        if (history.isPPT()) {
                            long pptId1 = history.getPPTId();
                            if (msg.arg1 == 1) {
                                context.whiteBoardView.deleteAllPathsByPPTId(pptId1);
                            } else {
                                context.whiteBoardView.deleteAllPathsByPptPagination(pptId1,pageId);
                            }
                        } else {
                            context.whiteBoardView.deleteAllPathsByWBPageId(pageId);
                        }
                        break;
                    }
                    // Result of logging in to the classroom server. The 30 s timeout that case 801
                    // scheduled as 10012 is removed first, so a late timeout cannot override the
                    // outcome. A result below 1 is a failure: obj may carry a reason string that
                    // is shown with the code.
                    case 803: {//登录教室服务器结果
                        removeMessages(10012);
                        int result = msg.arg1;
                        if (result < 1) {
                            String reason = null;
                            if (msg.obj != null && !TextUtils.isEmpty((String) msg.obj)) {
                                reason = (String) msg.obj;
                            }
                            context.isServerConnecting = false;
                            context.tipsLoadingError("进入教室失败" + (reason == null ? "" : "，" + reason) + "\n错误码:" + result);
                            break;
                        }
                        // A successful login lifts the silence on the edit box and starts the
                        // download server. It also requests the user list, which comes back as
                        // 804.
                        context.isServerDisconnect = false;
                        context.editMsgLayout.cancelKeepSilence();
                        context.isServerConnecting = true;
                        context.initDwnServer();
                        AppLog.d("Zhiboxy-start-queryRoomUsers", ""+System.currentTimeMillis());
                        Zhiboxy.getInstance(context.appContext).queryRoomUsers();
                        AppLog.d("Zhiboxy-over-queryRoomUsers", ""+System.currentTimeMillis());
                        // Tencent login starts only when it has neither succeeded nor is already
                        // running; 11002 uses the same guard. Together they keep login from being
                        // sent twice.
                        if(!context.isLoginTencentSuccess && !context.isLoggingInTencent){
                            context.loginToTencent();
                        }
                        break;
                    }
                    // Full list of special members. The existing list is cleared and refilled, so
                    // the list only ever holds the latest snapshot.
                    case 804: {//房间内的特殊成员列表
                        if(context.specialMembers == null){
                            context.specialMembers = new ArrayList<>();
                        }else{
                            context.specialMembers.clear();
                        }
                        context.specialMembers.addAll((Collection<? extends LiveMember>) msg.obj);

                        List<LiveMember> specialstudents=context.specialMembers;
                        for (int i = 0; i < specialstudents.size(); i++){
                            // Roles 2 and 132 are members already linking mic by voice or by
                            // video. They are replayed through someoneLinkingMic, and the screen
                            // name falls back to the username when it is empty.
                            if (specialstudents.get(i).getRole() == 132 || specialstudents.get(i).getRole() == 2){
                                context.someoneLinkingMic(specialstudents.get(i).getRole() == 132 , specialstudents.get(i).getId() ,TextUtils.isEmpty(specialstudents.get(i).getScreenName())?specialstudents.get(i).getUsername():specialstudents.get(i).getScreenName());
                                if(specialstudents.get(i).getRole() == 132){
                                    context.updateVideoViewState();
                                }
                            }else if(LiveProtocol.isTeacher(specialstudents.get(i).getRole())){
                                context.isTeacherInRoom = true;
                                context.currentTeacherId = specialstudents.get(i).getId();
                                //查询打赏功能鉴权
                                GiftUtil.getInstance().getTeacherRewardAuthentication(context.appContext,context.liveDetailHandler,context.currentTeacherId);
                            }
                        }
                        context.updateVideoViewState();
                        break;
                    }
                    // A teacher or back-office admin who joins is added to the special members. An
                    // ordinary member joining with the id of the current mic-linking audience ends
                    // that link display.
                    case 805: {//用户加入
                        LiveMember member = (LiveMember) msg.obj;
                        if(LiveProtocol.isTeacher(member.getRole())){
                            context.addSpecialMember(member);
                            context.isTeacherInRoom = true;
                            context.currentTeacherId = member.getId();
                            //查询打赏功能鉴权
                            GiftUtil.getInstance().getTeacherRewardAuthentication(context.appContext,context.liveDetailHandler,context.currentTeacherId);

                            context.updateVideoViewState();
                        }else if (LiveProtocol.isBackAdmin(member.getRole())){
                            context.addSpecialMember(member);
                        }else if(member.getId() == context.currentLinkingMicAudienceId){
                            context.audienceLinkingMicEnd();
                        }
                        break;
                    }
                    // A member left. If it was the linking audience, the link display ends; if it
                    // was the teacher, the gift and video UI are refreshed.
                    case 806: {//用户离开
                        int accountId = msg.arg1;
                        if (accountId == context.currentLinkingMicAudienceId){
                            context.audienceLinkingMicEnd();
                        }
                        if(context.isTeacher(accountId)){
                            context.isTeacherInRoom = false;
                            context.updateSendGiftUI();
                            context.updateVideoViewState();
                        }
                        // Leave times are kept per account id. Entries older than 60 s are dropped
                        // each time someone leaves. The loop runs backward because removeAt shifts
                        // later entries down.
                        if (context.signOffTimes == null) {
                            context.signOffTimes = new SparseArray<>();
                        }else{
                            // 只保留一分钟内的离开记录
                            long currentTime = System.currentTimeMillis();
                            for (int i = context.signOffTimes.size() - 1; i >= 0; i --) {
                                if(currentTime - context.signOffTimes.valueAt(i) > 60 * 1000L){
                                    context.signOffTimes.removeAt(i);
                                }
                            }
                        }
                        // SparseArray.append falls back to put when the key is not the largest, so
                        // the same account leaving twice replaces its earlier time.
                        context.signOffTimes.append(accountId,System.currentTimeMillis());
                        break;
                    }
                    case 807://文本消息
                        // The adapter is built by the first chat message; later messages only
                        // notify it.
                        if(context.chatMessages == null) {
                            context.chatMessages = new ArrayList<>();
                        }
                        context.chatMessages.add((Message)msg.obj);
                        if (context.liveMessageAdapter == null) {
                            context.initChatRecyclerView();
                        } else {
                            context.notifyChatRecyclerView();
                        }
                        AppLog.d("sendGifts", "ROOM_TXT");
                        break;
                    // Role change of a member. Roles handled here are 1 (ordinary member), 2
                    // (voice mic link), 130, 131 (invited to speak) and 132 (video mic link).
                    // Nothing is done until userInfo is loaded, because every branch compares ids
                    // against the user's accountId.
                    case 810: {//成员身份变化
                        LiveMember member = (LiveMember) msg.obj;
                        if(context.appContext.userInfo == null) {
                            break;
                        }
                        switch (member.getRole()) {
                            case 1:
                                if(member.getId() == context.appContext.userInfo.accountId) {
                                    // The hands-up button is reset to "not raised" when it is
                                    // enabled, or kept disabled when it is not.
                                    if(context.btn_raiseHands.isTintEnable()) {
                                        context.btn_raiseHands.cancelHandsUp();
                                    } else {
                                        context.btn_raiseHands.disableHandsUp();
                                    }
                                    if(context.roleType == 130) {
                                        context.roleType = member.getRole();
                                    } else if(context.roleType == 2 || context.roleType == 132) {
                                        //由连麦状态变为普通成员
                                        context.isSmallVideoHided = false;
                                        context.endLinkMic();
                                        context.roleType = member.getRole();
                                        context.isSomeoneVideoLikingMic = false;
                                        context.updateVideoViewState();
                                        context.downToNorMember();
                                        if(context.isVideoFullScreen){
                                            context.btn_showVideo.setVisibility(View.INVISIBLE);
                                        }
                                    } else if(context.roleType == 131 && context.selectResponseModeDialog != null && context.selectResponseModeDialog.isShowing()) {
                                        context.selectResponseModeDialog.dismiss();
                                    }
                                }else if(member.getId() == context.currentLinkingMicAudienceId){
                                    context.isSmallVideoHided = false;
                                    context.audienceLinkingMicEnd();
                                    if(context.isVideoFullScreen){
                                        context.btn_showVideo.setVisibility(View.INVISIBLE);
                                    }
                                }
                                break;
                            case 2://语音连麦
                                // Becoming a voice link from a video link only turns off the
                                // camera. Coming from the invited role 131 asks Tencent Live to
                                // join as a member with video off.
                                if(member.getId() == context.appContext.userInfo.accountId){
                                    context.ll_switchCamera.setVisibility(View.GONE);
                                    context.tv_switchVideoAndAudio.setText(R.string.switchToVideo);
                                    if(context.roleType == 132) {
                                        ILiveRoomManager.getInstance().enableCamera(ILiveRoomManager.getInstance().getCurCameraId(),false);
                                        context.isSomeoneVideoLikingMic = false;
                                        context.isSmallVideoHided = false;
                                        if(context.isVideoFullScreen){
                                            context.btn_showVideo.setVisibility(View.INVISIBLE);
                                        }
                                        context.updateVideoViewState();
                                    }else if(context.roleType == 131){
                                        // roleType becomes 2 at once, before this callback runs.
                                        // If joining fails, the server role is set back to 1, and
                                        // the resulting 810 event resets the UI.
                                        ILVLiveManager.getInstance().upToVideoMember(context.linkMicQuality, false , true, new ILiveCallBack() {
                                            @Override
                                            public void onSuccess(Object data) {
                                                AppLog.d("发言状态", "调用Tencent Live服务器连麦成功");
                                                context.linkMicSuccess(false);
                                            }

                                            @Override
                                            public void onError(String module, int errCode, String errMsg) {
                                                ToastUtils.makeText(context.appContext, "发言失败，" + errMsg + "，错误码:" + errCode, 1);
                                                AppLog.d("发言状态", "调用Tencent Live服务器连麦失败，errCode=" + errCode + "，errMsg=" + errMsg);
                                                Zhiboxy.getInstance(context.appContext).changeRole(1);
                                            }
                                        });
                                    }
                                    context.roleType = member.getRole();
                                }else{
                                    context.someoneLinkingMic(false ,member.getId() , TextUtils.isEmpty(member.getScreenName())?member.getUsername():member.getScreenName());
                                    context.isSmallVideoHided = false;
                                    if(context.isVideoFullScreen){
                                        context.btn_showVideo.setVisibility(View.INVISIBLE);
                                    }
                                    context.updateVideoViewState();
                                }
                                break;
                            // Role 130 only updates the stored role; nothing on screen changes
                            // here.
                            case 130:
                                if(member.getId() == context.appContext.userInfo.accountId){
                                    context.roleType = member.getRole();
                                }
                                break;
                            // Invited to speak. The screen is forced to portrait first so the
                            // dialog is shown in portrait. The dialog can't be closed by touching
                            // outside it or by back, because the key listener consumes
                            // KEYCODE_BACK. The user must pick a mode or cancel, and cancelling
                            // sends role 1.
                            case 131://被邀请发言，选择发言方式
                                if(member.getId() == context.appContext.userInfo.accountId){
                                    if(context.isLandScape){
                                        context.setPortrait();
                                    }
                                    context.roleType = member.getRole();
                                    context.selectResponseModeDialog = new SelectResponseModeDialog(context);
                                    context.selectResponseModeDialog.setCanceledOnTouchOutside(false);
                                    context.selectResponseModeDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                                        @Override
                                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                            return keyCode == KeyEvent.KEYCODE_BACK;
                                        }
                                    });
                                    context.selectResponseModeDialog.setOnSelectListener(new SelectResponseModeDialog.OnSelectListener() {
                                        @Override
                                        public void onSelect(boolean isVideo) {
                                            if(isVideo){
                                                // Video mode needs CAMERA and RECORD_AUDIO from API
                                                // 23 on; voice mode needs only RECORD_AUDIO. If any
                                                // permission is missing, it is requested with code
                                                // 100001 (video) or 100002 (voice). The dialog then
                                                // stays open and no role is sent from here.
                                                if(Build.VERSION.SDK_INT >= 23
                                                        && (ContextCompat.checkSelfPermission(context, "android.permission.CAMERA") != PackageManager.PERMISSION_GRANTED
                                                        || ContextCompat.checkSelfPermission(context, "android.permission.RECORD_AUDIO") != PackageManager.PERMISSION_GRANTED)){
                                                    context.requestPermissions(new String[]{"android.permission.RECORD_AUDIO", "android.permission.CAMERA"}, 100001);
                                                }else{
                                                    context.selectResponseModeDialog.dismiss();
                                                    Zhiboxy.getInstance(context.appContext).changeRole(132);
                                                }
                                            }else if(Build.VERSION.SDK_INT >= 23
                                                    && ContextCompat.checkSelfPermission(context, "android.permission.RECORD_AUDIO") != PackageManager.PERMISSION_GRANTED){
                                                context.requestPermissions(new String[]{"android.permission.RECORD_AUDIO"}, 100002);
                                            }else{
                                                context.selectResponseModeDialog.dismiss();
                                                Zhiboxy.getInstance(context.appContext).changeRole(2);
                                            }
                                        }
                                    });
                                    context.selectResponseModeDialog.setOnCancelLinkListener(new SelectResponseModeDialog.OnCancelLinkListener() {
                                        @Override
                                        public void onCancelLink() {
                                            Zhiboxy.getInstance(context.appContext).changeRole(1);
                                        }
                                    });
                                    context.selectResponseModeDialog.show();
                                }
                                break;
                            // Becoming a video link from a voice link only turns on camera 0 and
                            // shows the switch-camera row. Coming from the invited role 131 asks
                            // Tencent Live to join with video on. The video state and link UI are
                            // set only in onSuccess; a failure is just logged.
                            case 132://视频连麦
                                if(member.getId() == context.appContext.userInfo.accountId){
                                    context.tv_switchVideoAndAudio.setText(R.string.switchToAudio);
                                    if (context.roleType == 2) {
                                        ILiveRoomManager.getInstance().enableCamera(0, true);
                                        context.ll_switchCamera.setVisibility(View.VISIBLE);
                                        context.isSomeoneVideoLikingMic = true;
                                        context.updateVideoViewState();
                                    }else if(context.roleType == 131){
                                        ILVLiveManager.getInstance().upToVideoMember(context.linkMicQuality, true , true, new ILiveCallBack() {
                                            @Override
                                            public void onSuccess(Object data) {
                                                AppLog.d("发言状态", "调用Tencent Live服务器视频连麦成功");
                                                context.isSomeoneVideoLikingMic = true;
                                                context.updateVideoViewState();
                                                context.linkMicSuccess(true);
                                            }

                                            @Override
                                            public void onError(String module, int errCode, String errMsg) {
                                                AppLog.d("发言状态", "调用Tencent Live服务器视频连麦失败，errCode=" + errCode + "，errMsg=" + errMsg);
                                            }
                                        });
                                    }
                                    // As in the voice case, roleType is updated before the Tencent
                                    // callback returns.
                                    context.roleType = member.getRole();
                                }else{
                                    context.someoneLinkingMic(true ,member.getId() , TextUtils.isEmpty(member.getScreenName())?member.getUsername():member.getScreenName());
                                    context.updateVideoViewState();
                                }
                                break;
                            default:
                                break;
                        }
                        break;
                    }
                    // Room state. Every state other than 2 and 5 disables hands-up, hides the
                    // guide and shows the prepare background, then stops. States 2 and 5 enable
                    // drawing and restore the last whiteboard or PPT page.
                    case 811: {//课堂状态变化
                        int roomState = msg.arg1;
                        context.currentRoomState = roomState;
                        if(roomState != 2 && roomState != 5){
                            context.btn_raiseHands.disableHandsUp();
                            context.btn_raiseHands.setTintEnable(false);
                            if(context.guideLayout != null && context.guideLayout.getVisibility() == View.VISIBLE){
                                context.guideLayout.setVisibility(View.GONE);
                            }
                            switchToPrepareState();
                            context.updateTeacherState();
                            break;
                        }
                        context.whiteBoardView.setEnable(true);
                        if(context.currentShowType == 1){
                            context.checkShowGuideView();
                        }
                        if(!context.isLandScape){
                            context.btn_fullScreen.setVisibility(View.VISIBLE);
                        }
                        updateMicStateUI();
                        // A current PPT that is not yet downloaded shows the progress layout
                        // instead of the page. The page is shown later, when the download
                        // completes.
                        if(context.whiteBoardView.isPPT()){
                            if(!context.isPPTDownloaded(context.whiteBoardView.getCurrentPPTId())){
                                context.dwnProgressLayout.setVisibility(View.VISIBLE);
                            }else{
                                context.switchToPPT(context.whiteBoardView.getCurrentPPTId(), context.whiteBoardView.getCurrentPageId());
                            }
                        }else{
                            context.switchToWB(context.whiteBoardView.getCurrentPageId());
                        }
                        break;
                    }
                    // Countdown to the end of class, in seconds. Any pending end event 10011 is
                    // replaced, and a new one fires after the countdown. The notice rounds down to
                    // whole minutes; for example, 150 s shows "2分钟" and 45 s shows "45秒".
                    case 816: {//课堂结束倒计时
                        long seconds = (Long) msg.obj;
                        removeMessages(10011);
                        sendEmptyMessageDelayed(10011, 1000L * seconds);
                        long minutes = seconds / 60L;
                        sendSystemMsg("课堂将在" + (minutes > 0L ? minutes + "分钟" : seconds % 60L + "秒") + "后结束！");
                        break;
                    }
                    // Cases 817, 824, 10011, 10013 and -1 all finish with result code 80000. The
                    // "tips" extra holds the text explaining why the user left the classroom.
                    case 817: {
                        Intent intent = new Intent();
                        intent.putExtra("tips", "您已在其他客户端进入");
                        context.setResult(80000, intent);
                        context.clearAndFinish();
                        break;
                    }
                    case 819: {//查询涂鸦完成
                    	AppLog.d("QUERY_NOTATION_DATA", "" + System.currentTimeMillis());
                        List<History> histories = (List<History>) msg.obj;
                        if (histories != null) {
                            context.whiteBoardView.addPaths(histories);
                        }
                        break;
                    }
                    // Page switches for the whiteboard (820) and the PPT (821) are applied only
                    // when arg1 == 1; the page number is in arg2.
                    case 820:
                        context.dwnProgressLayout.setVisibility(View.GONE);
                        if(msg.arg1 == 1){
                            context.switchToWB(msg.arg2);
                        }
                        break;
                    case 821:
                        if(msg.arg1 == 1){
                            context.switchToPPT((Long) msg.obj, msg.arg2);
                        }
                        break;
                    case 824: {
                        Intent intent = new Intent();
                        intent.putExtra("tips", "您已被老师踢出课堂");
                        context.setResult(80000, intent);
                        context.clearAndFinish();
                        break;
                    }
                    // A new download file announced as JSON. If any of id, size, name, md5 or
                    // owner_id is missing, an exception is thrown, caught by the outer catch, and
                    // the file is not added.
                    case 825: {//新的下载文件
                        JSONObject json = (JSONObject) msg.obj;
                        PPTFile file = new PPTFile();
                        file.setId(json.getLong("id"));
                        file.setFileSize(json.getLong("size"));
                        file.setName(json.getString("name"));
                        file.setMd5(json.getString("md5"));
                        file.setOwnerId(json.getString("owner_id"));
                        context.addDown(file, false);
                        break;
                    }
                    // Host media state. arg1 selects camera (0), media file (1) or screen share
                    // (2), and arg2 == 1 means on. When the camera or media is on, obj holds the
                    // camera position. Turning any of them off clears isSmallVideoHided, and
                    // turning the camera or media off also sets the position back to 2.
                    case 10003://主持人摄像头、媒体、屏幕共享状态
                        if(msg.arg1 == 0) {
                        	if(msg.arg2 == 1) {
                                context.isHostsCameraOpen = true;
                                context.currentCameraPosition = (Integer) msg.obj;
                        	}else {
	                            context.isHostsCameraOpen = false;
	                            context.isSmallVideoHided = false;
                                context.currentCameraPosition = 2;
                        	}
                            context.updateVideoViewState();
                        }else if(msg.arg1 == 1) {
                        	if(msg.arg2 == 1) {
                                context.isHostsShareMedia = true;
                                context.currentCameraPosition = (Integer) msg.obj;
                        	}else {
	                            context.isHostsShareMedia = false;
	                            context.isSmallVideoHided = false;
                                context.currentCameraPosition = 2;
                        	}
                            context.updateVideoViewState();
                        }else if(msg.arg1 == 2) {
                        	if(msg.arg2 == 1) {
                                context.isHostsScreenShareOpen = true;
                        	}else {
	                            context.isHostsScreenShareOpen = false;
	                            context.isSmallVideoHided = false;
                        	}
                            context.updateVideoViewState();
                        }

                        // In full screen with the small video shown, the show-video button is
                        // hidden, since it is only needed while the small video is hidden.
                        if(context.isVideoFullScreen && !context.isSmallVideoHided){
                            context.btn_showVideo.setVisibility(View.INVISIBLE);
                        }

                        break;
                    // Mic state 1 allows raising hands; every other value disables it (see
                    // updateMicStateUI).
                    case 10004:
                        context.currentMicState = msg.arg1;
                        updateMicStateUI();
                        break;
                    // Text state 1 allows chat and flowers; every other value silences the edit
                    // box and disables both buttons. The edit layout is closed only while the gift
                    // layout is hidden.
                    case 10005:
                        context.currentTextState = msg.arg1;
                        if(context.currentTextState != 1){
                            context.editMsgLayout.keepSilence("老师已禁止文字讨论");
                            if(context.giftLayout.getVisibility() == View.GONE){
                                context.showOrHideEditLayout(false);
                            }
                            context.btn_showEditLayout.setImageResource(R.drawable.live_putin_disable);
                            context.btn_showEditLayout.setTintEnable(false);
                            context.btn_sendFlower.setImageResource(R.drawable.live_flower_button_disable);
                            context.btn_sendFlower.setTintEnable(false);
                        }
                        else{
                            context.btn_showEditLayout.setImageResource(R.drawable.live_putin);
                            context.btn_showEditLayout.setTintEnable(true);
                            context.editMsgLayout.cancelKeepSilence();
                            context.btn_sendFlower.setImageResource(R.drawable.live_flower_button);
                            context.btn_sendFlower.setTintEnable(true);
                        }
                        break;
                    // PPT download progress. arg1 is a percent from 0 to 100, or a negative error
                    // code. Errors are shown only when that PPT is the one on screen.
                    case 10006: {//PPT下载进度，负数为错误码
                        final long pptId2 = (Long) msg.obj;
                        int state = msg.arg1;
                        if(state < 0){
                            if(context.whiteBoardView.isPPT() && context.whiteBoardView.getCurrentPPTId() == pptId2){
                                switch (state){
                                    // -1 shows its own toast and then falls into the shared
                                    // handling below, as does -3. The state == -3 check keeps -1
                                    // from also showing the write-failure toast. Codes -1 to -7
                                    // mark the file as failed, and tapping the text retries it;
                                    // any other negative code only shows a toast.
                                    case -1:
                                        ToastUtils.makeTip(context , "PPT缓存创建失败，请检查存储空间和权限后重试" ,1);
                                    case -3:
                                        if(state == -3){
                                            ToastUtils.makeTip(context , "PPT文件写入失败，请检查存储空间和权限后重试" ,1);
                                        }
                                    case -2:
                                    case -4:
                                    case -5:
                                    case -6:
                                    case -7:
                                        context.pptFiles.get(pptId2).setError(true);
                                        context.tv_progress.setText("下载失败，点击重试\n错误码:" + state);
                                        context.dwnProgressbar.setVisibility(View.GONE);
                                        context.tv_progress.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                               context.retryDwnFile(pptId2);
                                            }
                                        });
                                        break;
                                    default:
                                        ToastUtils.makeTip(context , "PPT文件下载失败，错误码:" + state ,1);
                                        break;
                                }
                            }
                        }else{
                            // At 100 the file is marked downloaded and arg2 is passed along with
                            // it. Below 100, the progress text is updated only for the PPT on
                            // screen.
                            int percent = msg.arg2;
                            context.pptFiles.get(pptId2).setDownloadPercent(state);
                            context.fileDwnManager.updatePPTFiles(context.pptFiles);
                            if(state == 100){
                                context.updatePPTDwnStateDownloaded(context.pptFiles.get(pptId2) ,percent);
                            }else{
                                if(context.whiteBoardView.isPPT() && context.whiteBoardView.getCurrentPPTId() == pptId2){
                                    context.tv_progress.setText("正在下载 " + state + "%");
                                    AppLog.d("正在下载1","正在下载 " + state + "%");
                                }
                            }
                        }
                        break;
                    }
                    // Every file in the batch is added with the same flag as case 825; case 10008
                    // adds a single file with the flag set to true.
                    case 10007: {
                        LongSparseArray<PPTFile> files = (LongSparseArray<PPTFile>) msg.obj;
                        for (int i = 0; i < files.size(); i++) {
                            context.addDown(files.valueAt(i), false);
                        }
                        break;
                    }
                    case 10008:
                        context.addDown((PPTFile) msg.obj ,true);
                        break;
                    case 10011: {//课堂结束
                        Intent intent = new Intent();
                        intent.putExtra("tips", "课堂已结束！");
                        context.setResult(80000, intent);
                        context.clearAndFinish();
                        break;
                    }
                    // Fires 30 s after a successful 801 unless case 803 removes it first.
                    case 10012://登录教室服务器超时
                        context.tipsLoadingError("登录直播服务器超时，请退出后重试\n错误码:" + msg.arg1);
                        break;
                    case 10013: {
                        Intent intent = new Intent();
                        intent.putExtra("tips", "您的账号身份为“老师”,请到PC端登录“示例课堂”客户端上课");
                        context.setResult(80000, intent);
                        context.clearAndFinish();
                        break;
                    }
                    // Refreshes the mic-link icon from the current volume every 200 ms by posting
                    // itself again. Above 40 shows level 3, 16 to 40 shows level 2, and anything
                    // lower shows level 1. The icon set depends on whether the role is video (132)
                    // or voice. The loop keeps running until 11000 is removed.
                    case 11000: {//根据音量刷新连麦图标
                        int dynamicVolume = ILiveSDK.getInstance().getAvAudioCtrl().getDynamicVolume();
                        AppLog.d("DynamicVolume", dynamicVolume + "");
                        if(dynamicVolume > 40){
                            context.img_linkMic.setImageResource(context.roleType == 132 ? R.drawable.live_video_now_3 : R.drawable.live_voice_now_3);
                        }else if(dynamicVolume > 15){
                            context.img_linkMic.setImageResource(context.roleType == 132 ? R.drawable.live_video_now_2 : R.drawable.live_voice_now_2);
                        }else{
                            context.img_linkMic.setImageResource(context.roleType == 132 ? R.drawable.live_video_now_1 : R.drawable.live_voice_now_1);
                        }

                        sendEmptyMessageDelayed(11000 , 200L);
                        break;
                    }
                    // Mic-link timer that ticks once per second by posting itself again. For
                    // example, linkMicTime 75 shows "01:15". Minutes are padded only to two
                    // digits, so 100 minutes or more show three digits.
                    case 11001: {//连麦计时
                        context.linkMicTime ++;
                        int second = context.linkMicTime % 60;
                        int minute = context.linkMicTime / 60;
                        String time = (minute > 9 ? minute : "0" + minute) + ":" + (second > 9 ? second : "0" + second);
                        AppLog.d("formatLinkTime", time);
                        context.tv_linkMic_time.setText(time);
                        sendEmptyMessageDelayed(11001 ,1000L);
                        break;
                    }
                    // The AV room exists. It is joined now if Tencent login has already succeeded
                    // and no join has started; otherwise Tencent login starts unless it is already
                    // running. When that login succeeds, the join follows.
                    case 11002://AV房间已创建
                        context.isAVRoomCreated = true;
                        if(context.isLoginTencentSuccess && !context.isJoinInAVRoomSuccess && !context.isJoiningAVRoom){
                            context.joinAVRoom();
                        }else if(!context.isLoginTencentSuccess && !context.isLoggingInTencent){
                            context.loginToTencent();
                        }
                        break;
                    case 80001:
                        context.coverParentLayout.setVisibility(View.GONE);
                        context.tv_teacherState.setVisibility(View.INVISIBLE);
                        break;
                    // The flag is saved before the guide is shown, so the guide is not shown again
                    // on a later entry.
                    case 80002:
                        SpUtils.getInstance(context).put("showLiveGuide", false);
                        context.showGuideView();
                        break;
                    case 80003:
                        if(context.liveMessageAdapter != null){
                        	context.notifyChatRecyclerView();
                        }
                        break;
                    case 80004:
                        context.fixVideoRotation();
                        break;
                    case 80005:
                        context.btn_raiseHands.setCanClick(true);
                        break;
                    case 80006: {//余额更新
                        DialogUtils.dismissLoading();
                        Bundle b = msg.getData();
                        if(b.getBoolean("success")) {
                            context.updateBalance();
                        }else {
                            if(b.getBoolean("isTip")) {
                                ToastUtils.makeTip(context.appContext, "获取余额失败", 1);
                            }
                        }
                        break;
                    }
                    // After a gift is sent, the server is told, and a local gift message is posted
                    // as 12001. The sender's own gift then goes through the same chat and
                    // animation path as gifts received from others. The name falls back to the
                    // username when the screen name is empty.
                    case 80007: {//赠送礼物成功
                        DialogUtils.dismissLoading();
                        Gift gift = (Gift)msg.obj;
                        String str = new SimpleDateFormat("HH:mm:ss", Locale.CHINESE).format(System.currentTimeMillis());
                        Zhiboxy.getInstance(context.appContext).sendGift(gift.id, gift.num);
                        Message message = new Message(TextUtils.isEmpty(context.appContext.userInfo.screenName) ? context.appContext.userInfo.username : context.appContext.userInfo.screenName, context.getString(R.string.msg_gift), gift, str, context.appContext.userInfo.username, context.appContext.userInfo.accountId, context.idcInfo.sex, 4);
                        android.os.Message msg1 = android.os.Message.obtain();
                        msg1.what = 12001;
                        msg1.obj = message;
                        context.liveDetailHandler.sendMessage(msg1);
                        if(context.isLandScape) {
                            ToastUtils.makeTip(context.appContext, "赠送成功", 1);
                        }
                        break;
                    }
                    case 80008: {//赠送礼物失败
                        DialogUtils.dismissLoading();
                        String errorMsg = (String)msg.obj;
                        ToastUtils.makeText(context.appContext, TextUtils.isEmpty(errorMsg)?"赠送礼物失败":errorMsg, 1);
                        break;
                    }
                    case -66601:
                        context.tipsLoadingError("进入房间失败，请退出重试\n错误码（" + msg.arg1 + ")");
                        break;
                    case -1: {//断开连接
                        Intent intent = new Intent();
                        intent.putExtra("tips", "直播服务器连接断开，请检查网络！");
                        context.setResult(80000, intent);
                        context.clearAndFinish();
                        break;
                    }
                    // The server list was fetched. A result below 1 is a failure; otherwise a 30 s
                    // login timeout (10012) starts, and case 803 cancels it.
                    case 801: {//获取服务器列表
                        int result = msg.arg1;
                        if(result < 1){
                            context.tipsLoadingError("获取服务器列表失败\n错误码:" + result);
                            break;
                        }
                        context.tv_connectState.setText("正在登录教室服务器…");
                        sendEmptyMessageDelayed(10012, 30000L);
                        break;
                    }
                    // Current display state of the host. Screen share takes priority over the
                    // whiteboard and the PPT. With screen share on, the whiteboard page and the
                    // PPT page each switch only when their page number is above 0.
                    case 828: {//主持人当前的展示状态
                        JSONObject json = (JSONObject) msg.obj;
                        if(json == null){
                            break;
                        }
                        int isScreen = json.getInt("isscreen");
                        int isWB = json.getInt("iswb");
                        int isPPT = json.getInt("isppt");
                        int isCam = json.getInt("iscam");
                        int isMediaFile = json.getInt("ismediafile");
                        context.isHostsShareMedia = isMediaFile == 1;
                        context.isHostsCameraOpen = isCam == 1;
                        context.currentCameraPosition = json.getInt("campos");
                        context.isHostsScreenShareOpen = false;
                        if(isScreen == 1){
                            int wbPage = json.getInt("wb_page");
                            if(wbPage > 0){
                                context.switchToWB(wbPage);
                            }
                            long pptIdx = json.getLong("ppt_idx");
                            int pptPage = json.getInt("ppt_page");
                            if(pptPage > 0){
                                context.switchToPPT(pptIdx, pptPage);
                            }
                            context.isHostsScreenShareOpen = true;
                            context.updateVideoViewState();
                        }else if(isWB == 1){
                            int wbPage = json.getInt("wb_page");
                            context.switchToWB(wbPage);
                            context.updateVideoViewState();
                        }else if(isPPT == 1){
                            long pptIdx = json.getLong("ppt_idx");
                            int pptPage = json.getInt("ppt_page");
                            context.switchToPPT(pptIdx, pptPage);
                            context.updateVideoViewState();
                        }
                        // Notation paths and download files are requested only once per activity,
                        // on the first display state. Their results arrive as 819 and as file
                        // events.
                        if(context.needQueryHistoryAndFile) {
                            Zhiboxy.getInstance(context.appContext).queryShapes();
                            Zhiboxy.getInstance(context.appContext).queryDwnfiles();
                            context.needQueryHistoryAndFile = false;
                        }
                        break;
                    }
                    // The class end time moved. The pending end event is rescheduled to fire after
                    // obj seconds. A notice with the new end time is sent only when arg1 > 0.
                    case 831: {//课堂延时
                        long seconds = (Long) msg.obj;
                        removeMessages(10011);
                        long delay = seconds * 1000L;
                        sendEmptyMessageDelayed(10011 ,delay);
                        if(msg.arg1 > 0){
                            sendSystemMsg("课堂延时到" + new SimpleDateFormat("HH:mm:ss", Locale.CHINESE).format(System.currentTimeMillis() + delay));
                        }
                        break;
                    }
                    case 835:
                        context.whiteBoardView.deleteAllPathsByPPTId((Long) msg.obj);
                        break;
                    // TLS signature. arg1 > 0 is success, and the signature is stored only when
                    // obj is present. Any other value shows the error with its code.
                    case 837://获取TLS签名
                        if(msg.arg1 > 0){
                            if(msg.obj != null){
                                context.tencentSig = (TencentSig) msg.obj;
                                SigUtils.saveSig(context.appContext, context.tencentSig);
                            }
                            break;
                        }
                        context.tipsLoadingError("获取TLS失败\n错误码:" + msg.arg1);
                        break;
                    // A gift message without a title is filled in from GiftUtil before it is
                    // shown.
                    case 12001: {//礼物消息
                        Message message = (Message) msg.obj;
	               	    if(TextUtils.isEmpty(message.getGift().title)){
	               		    message.setContent(context.getString(R.string.msg_gift));
	               		    message.setGift(GiftUtil.getInstance().handlerGiftMsg(message.getGift()));
	               	    }
	               	    if(context.chatMessages == null) {
	               		    context.chatMessages = new ArrayList<>();
	               	    }
           		        context.chatMessages.add(message);
           		        if (context.liveMessageAdapter == null) {
           		    	    context.initChatRecyclerView();
           			    } else {
           				    context.notifyChatRecyclerView();
           			    }
           			    // 添加展示礼物定时器
           			    if(context.giftMessages == null){
          				    context.giftMessages = new ArrayList<>();
          				    context.clearTiming();
          			    }
           			    context.giftMessages.add(message);
           			    // A gift animates at once only when the visible container (portrait or
           			    // landscape) holds fewer than 2 gifts; otherwise it waits in giftMessages.
           			    if(!context.isLandScape && context.llgiftcontent.getChildCount()<2) {
           				    AppLog.d("showView竖屏----", "context.showGift()");
           				    context.showGift();
           			    }else if(context.isLandScape && context.fullScreenGiftcontent.getChildCount()<2) {
           				    AppLog.d("showView横屏----", "context.showGift()");
           				    context.showGift();
           			    }
           			    break;
                    }
                    case 80010://打赏功能鉴权结果
                        context.canReward = (Boolean) msg.obj;
                        context.updateSendGiftUI();
                        break;
                    // Online count change. arg1 > 0 is the absolute count. Otherwise arg2 is a
                    // delta added to the count, for example 10 with arg2 = -1 gives 9. A negative
                    // delta also has obj as the account id of the member who left.
                    case 100010://在线人数变化
                        if(msg.arg1 > 0){
                            context.studentCount = msg.arg1;
                        }else {
                        	if (msg.arg2 < 0) {
                                //判断是否是后台管理人员
                                if(context.isBackAdmin((Integer)msg.obj)){
                                    context.specialMembers.remove(context.specialMembers.indexOf(msg.obj));
                                    break;
                                }
                                if (context.specialMembers != null){
                                    if (context.specialMembers.contains(msg.obj)){
                                        context.specialMembers.remove(context.specialMembers.indexOf(msg.obj));
                                    }
                                }
						    }
                            context.studentCount += msg.arg2;
                        }
                        context.tv_onlineCount.setText("在线："+context.studentCount);
                        break;
                    default:
                        break;
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        /**
         * With mic state other than 1, hands-up is disabled, and a user not in role 1 is moved
         * back to role 1 on the server. Mic state 1 enables the button again in its "not raised"
         * form.
         */
        private void updateMicStateUI() {
            if (context.currentMicState != 1) {
                context.btn_raiseHands.disableHandsUp();
                context.btn_raiseHands.setTintEnable(false);
                if (context.roleType != 1) {
                    Zhiboxy.getInstance(context.appContext).changeRole(1);
                }
            } else {
                context.btn_raiseHands.cancelHandsUp();
                context.btn_raiseHands.setTintEnable(true);
            }
        }

        /**
         * System notices are posted as 807, so they go through the same chat path as text
         * messages. They use the name "system" and account id 0.
         */
        private void sendSystemMsg(String content) {
            String time = new SimpleDateFormat("HH:mm:ss", Locale.CHINESE).format(System.currentTimeMillis());
            Message message = new Message("系统消息", content, time, "system", 0, context.idcInfo.sex, 0);
            android.os.Message liveMessage = android.os.Message.obtain();
            liveMessage.what = 807;
            liveMessage.obj = message;
            sendMessage(liveMessage);
        }

        /**
         * Clears every host media flag and shows the prepare background with drawing disabled.
         * Only the document area stays on screen.
         */
        private void switchToPrepareState() {
            context.isHostsCameraOpen = false;
            context.isHostsShareMedia = false;
            context.isHostsScreenShareOpen = false;
            context.whiteBoardView.setEnable(false);
            context.whiteBoardView.setBackgroundResource(R.drawable.prepare);
            context.dwnProgressLayout.setVisibility(View.GONE);
            context.btn_showVideo.setVisibility(View.INVISIBLE);
            context.btn_fullScreen.setVisibility(View.INVISIBLE);
            context.docLayout.setPadding(0, 0, 0, 0);
            context.switchUIToOnlyShowDoc();
        }
    }
}
