package com.veldelin.live;
import android.content.Intent;
import android.support.v4.util.LongSparseArray;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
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
import com.veldelin.simpleness.entity.IdcInfo;
import com.veldelin.simpleness.http.UrlHelper;
import com.veldelin.simpleness.utils.AppLog;
import com.veldelin.simpleness.view.HandsUpTintImageButton;
import com.veldelin.simpleness.view.SendGiftTintImageButton;
import com.veldelin.simpleness.view.TintImageButton;
import com.im.utils.SpUtils;
import com.tencent.ilivesdk.ILiveCallBack;
import com.tencent.ilivesdk.core.ILiveCameraListener;
import com.tencent.ilivesdk.core.ILiveRoomManager;
import com.tencent.ilivesdk.view.AVRootView;
import com.tencent.ilivesdk.view.AVVideoView;
import com.tencent.livesdk.ILVChangeRoleRes;
import com.tencent.livesdk.ILVLiveManager;

public class LiveDetailActivity extends BaseActivity implements View.OnClickListener,LiveStateListener,ILiveCameraListener, View.OnTouchListener,LoginResultListener {

    private FrameLayout mainLayout;
    private RelativeLayout loadingLayout;

    private TextView tv_connectState;
    private LoopProgressBar loopProgressBar;
    private Button btn_back_error;

    private LinearLayout layout_ctrl;
    private TintImageButton btn_showEditLayout;
    private TintImageButton btn_sendFlower;
    private SendGiftTintImageButton btn_sendGift;
    private HandsUpTintImageButton btn_raiseHands;

    private TextView tv_someone_linkingMic;
    private RelativeLayout layout_linkMic;
    private LinearLayout ll_switchCamera;
    private ImageView img_linkMic;
    private TextView tv_linkMic_time;
    private TextView tv_switchVideoAndAudio;
    private ImageButton show_gift_img;
    private LinearLayout llgiftcontent;
    private LinearLayout fullScreenGiftcontent;
    private GiftFullScreenLayout giftFullScreenLayout;

    private View listAndEditLayout;
    private LinearLayout noDataLayout;
    private EditMsgLayout editMsgLayout;
    private GiftLayout giftLayout;

    private RelativeLayout docLayout;
    private LinearLayout dwnProgressLayout;
    private TextView tv_progress;
    private ProgressBar dwnProgressbar;

    private RelativeLayout controlLayout;
    private RelativeLayout coverParentLayout;
    private RelativeLayout coverLayout;
    private RelativeLayout videoLayout;
    private RelativeLayout fullScreenMessageParentLayout;
    private RelativeLayout fullScreenMessageLayout;
    private LinearLayout textLayout;
    private WhiteBoardView whiteBoardView;

    private AVRootView view_video;
    private ImageButton btn_fullScreen;
    private ImageButton btn_more;
    private ImageButton btn_showVideo;

    private TextView tv_onlineCount;
    private TextView tv_teacherState;
    private RecyclerView recyclerView_chat;
    private RecyclerView recyclerView_chat_fullScreen;

    private ImageButton btn_back;

    public IdcInfo idcInfo;
    private FileDwnManager fileDwnManager;
    private LongSparseArray<PPTFile> pptFiles;
    private LiveDetailHandler liveDetailHandler;
    private String currentLiveTitle;
    private String liveQuality;

    private GuideLayout guideLayout;

    private void initDwnServer(){
        // 启动下载服务
        AppLog.d("######","openDwn start");
        int result = Zhiboxy.getInstance(appContext).openDwn();
        AppLog.d("######","openDwn end result = "+result);
        // A negative openDwn result ends the activity with result code 80000 and a "tips" extra
        // holding the message and the code. The file manager is then never created, so addDown
        // must not run after this.
        if(result<0){
            Intent intent = new Intent();
            intent.putExtra("tips", "PPT加载模块初始化失败，请重试！("+result+")");
            setResult(80000,intent);
            clearAndFinish();
        }else{
            initFileDwnManager();
        }
    }

    /**
     * @param pptFile
     * @param rest false时先把文件登记到pptFiles（已登记则直接返回）；true时不登记，直接下载
     */
    private void addDown(PPTFile pptFile, boolean rest) {
        if(!rest){
            if(pptFiles == null){
                pptFiles = new LongSparseArray<PPTFile>();
            }else if(pptFiles.indexOfKey(pptFile.getId()) >= 0){
                return;
            }
            pptFiles.append(pptFile.getId(), pptFile);
        }
        // This runs on both paths, so the manager gets the current list even when rest is true and
        // nothing new was registered. fileDwnManager exists only after openDwn has succeeded in
        // initDwnServer.
        fileDwnManager.updatePPTFiles(pptFiles);
        String domain = "";
        // Without idc info or doc servers the file stays registered but no download is queued.
        if(idcInfo!=null&&idcInfo.docServers != null){
            // An empty domain falls back to the server's ip. The file's current server index must
            // be a valid position in docServers.
            domain = TextUtils.isEmpty(idcInfo.docServers.get(pptFile.getCurrentUseServerIndex()).domain)?idcInfo.docServers.get(pptFile.getCurrentUseServerIndex()).ip:idcInfo.docServers.get(pptFile.getCurrentUseServerIndex()).domain;
            int port = idcInfo.docServers.get(pptFile.getCurrentUseServerIndex()).port;
            // Files already downloaded are skipped, so calling with rest true does not fetch a
            // finished file again.
            if(!isPPTDownloaded(pptFile.getId())){
                Zhiboxy.getInstance(appContext).addDwnFile(domain,port,pptFile);
            }
        }
    }

    private void downToNorMember(){
        // Camera 0 and the mic are turned off locally before the role change is requested, so they
        // stay off even if the server call fails.
        ILiveRoomManager.getInstance().enableCamera(0,false);
        ILiveRoomManager.getInstance().enableMic(false);
        ILVLiveManager.getInstance().downToNorMember(liveQuality,new ILiveCallBack<ILVChangeRoleRes>() {
            @Override
            public void onSuccess(ILVChangeRoleRes data) {
                AppLog.d("发言状态","调用Tencent Live服务器断麦成功");
            }

            @Override
            public void onError(String module, int errCode, String errMsg) {
                AppLog.d("发言状态","调用Tencent Live服务器断麦失败，errCode="+errCode + "，errMsg=" + errMsg);
            }
        });
    }

    private void initFileDwnManager(){
        if(fileDwnManager==null){
            // This dereferences idcInfo, so idcInfo must be set before openDwn succeeds. The null
            // check means repeated calls register the download listener only once.
            fileDwnManager = new FileDwnManager(liveDetailHandler,idcInfo.docServers);
            Zhiboxy.getInstance(appContext).setOnDownloadStatusChangeListener(fileDwnManager);
        }
    }

    private void findViews(){
        mainLayout = (FrameLayout) findViewById(R.id.mainLayout);
        // The guide preference defaults to true. When it is false guideLayout stays null, so every
        // use of it must check for null.
        if(SpUtils.getInstance(appContext).get("showLiveGuide", true).booleanValue()){
            guideLayout = (GuideLayout) findViewById(R.id.guideLayout);
        }
        llgiftcontent = (LinearLayout)findViewById(R.id.giftMsgLayout);
        fullScreenGiftcontent = (LinearLayout)findViewById(R.id.fullScreenGiftMsgLayout);
        show_gift_img = (ImageButton)findViewById(R.id.show_gift_img);
        show_gift_img.setOnClickListener(this);
        giftFullScreenLayout = (GiftFullScreenLayout)findViewById(R.id.fullScreen_gift_layout);

        tv_connectState = (TextView)findViewById(R.id.tv_state);
        loopProgressBar = (LoopProgressBar)findViewById(R.id.loopProgressBar);
        btn_back_error = (Button)findViewById(R.id.btn_back_error);
        btn_back_error.setOnClickListener(this);
        loadingLayout = (RelativeLayout)findViewById(R.id.loadingLayout);

        layout_ctrl = (LinearLayout)findViewById(R.id.layout_ctrl);
        btn_showEditLayout = (TintImageButton)findViewById(R.id.btn_showEditLayout);
        btn_sendFlower = (TintImageButton)findViewById(R.id.btn_sendFlower);
        btn_sendGift = (SendGiftTintImageButton)findViewById(R.id.btn_sendGift);
        btn_raiseHands = (HandsUpTintImageButton) findViewById(R.id.btn_raiseHands);
        btn_showEditLayout.setOnClickListener(this);
        btn_sendFlower.setOnClickListener(this);
        btn_sendGift.setOnClickListener(this);
        btn_raiseHands.setOnClickListener(this);

        tv_someone_linkingMic = (TextView)findViewById(R.id.tv_someone_linkingMic);
        layout_linkMic = (RelativeLayout)findViewById(R.id.layout_linkMic);
        ll_switchCamera = (LinearLayout)findViewById(R.id.ll_switchCamera);
        img_linkMic = (ImageView)findViewById(R.id.img_linkMic);
        tv_linkMic_time = (TextView)findViewById(R.id.tv_linkMic_time);
        tv_switchVideoAndAudio = (TextView) findViewById(R.id.tv_switchVideoAndAudio);
        TintImageButton btn_switchVideoAndAudio = (TintImageButton) findViewById(R.id.btn_switchVideoAndAudio);
        TintImageButton btn_endLinkMic = (TintImageButton) findViewById(R.id.btn_endLinkMic);
        TintImageButton btn_switchCamera = (TintImageButton) findViewById(R.id.btn_switchCamera);
        btn_switchVideoAndAudio.setOnClickListener(this);
        btn_endLinkMic.setOnClickListener(this);
        btn_switchCamera.setOnClickListener(this);

        listAndEditLayout = findViewById(R.id.listAndEditLayout);
        noDataLayout = (LinearLayout)findViewById(R.id.noDataLayout);
        noDataLayout.setOnTouchListener(this);
        editMsgLayout = (EditMsgLayout)this.findViewById(R.id.editMsgLayout);
        editMsgLayout.hideFlower();

        giftLayout  = (GiftLayout) findViewById(R.id.giftLayout);

        docLayout = (RelativeLayout) findViewById(R.id.docLayout);
        dwnProgressLayout = (LinearLayout)findViewById(R.id.dwnProgressLayout);
        tv_progress = (TextView)findViewById(R.id.tv_progress);
        dwnProgressbar = (ProgressBar)findViewById(R.id.dwnProgressbar);
        controlLayout = (RelativeLayout) findViewById(R.id.controlLayout);
        coverParentLayout = (RelativeLayout) findViewById(R.id.coverParentLayout);
        coverLayout = (RelativeLayout) findViewById(R.id.coverLayout);
        videoLayout =(RelativeLayout) findViewById(R.id.videoLayout);
        fullScreenMessageParentLayout = (RelativeLayout) findViewById(R.id.fullScreenMessageParentLayout);
        fullScreenMessageLayout = (RelativeLayout) findViewById(R.id.fullScreenMessageLayout);
        textLayout =(LinearLayout) findViewById(R.id.textLayout);
        whiteBoardView = (WhiteBoardView)findViewById(R.id.whiteBoardView);

        docLayout.setOnClickListener(this);

        view_video = (AVRootView) findViewById(R.id.view_video);
        btn_fullScreen = (ImageButton) findViewById(R.id.btn_fullScreen);
        btn_fullScreen.setOnClickListener(this);
        btn_more = (ImageButton) findViewById(R.id.btn_more);
        // The more button is shown and clickable only when netSchoolId is 0. Otherwise it keeps
        // its layout visibility and has no listener.
        if(UrlHelper.netSchoolId == 0){
            btn_more.setVisibility(View.VISIBLE);
            btn_more.setOnClickListener(this);
        }
        btn_showVideo = (ImageButton)findViewById(R.id.btn_showVideo);
        btn_showVideo.setOnClickListener(this);

        TextView tv_title = (TextView)findViewById(R.id.tv_title);
        // currentLiveTitle must be set before findViews runs. An empty or null title shows the
        // default label.
        tv_title.setText(TextUtils.isEmpty(currentLiveTitle)?"直播课程":currentLiveTitle);
        tv_onlineCount = (TextView) findViewById(R.id.tv_onlineCount);
        tv_teacherState = (TextView) findViewById(R.id.tv_teacherState);
        recyclerView_chat = (RecyclerView)findViewById(R.id.recyclerView_chat);
        recyclerView_chat_fullScreen = (RecyclerView)findViewById(R.id.recyclerView_chat_fullScreen);

        btn_back = (ImageButton) findViewById(R.id.btn_back);
        btn_back.setOnClickListener(this);
    }

    private int screenWidth;
    private int screenHeight;
    /**
     * This flag selects which stored dimension counts as the horizontal extent in the offset
     * helpers below.
     */
    private boolean isLandScape = false;//false=竖屏，true=横屏
    private void setVideoViewMarginLeft(int left){
        // The cast requires view_video's parent to be a RelativeLayout. Top, right and bottom
        // margins are reset to 0, not kept.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) view_video.getLayoutParams();
        lp.setMargins(left,0,0,0);
        view_video.setLayoutParams(lp);
    }
    private int getVideoAndScreenOffset(){
        // screenWidth and screenHeight are read as the portrait dimensions, so in landscape the
        // horizontal extent is screenHeight. The result is the left margin that puts the
        // small-screen video flush right. For example, a portrait width of 1080 with a 360-wide
        // video gives 720.
        return (isLandScape?screenHeight:screenWidth) - getVideoWidthWhenSmallScreen();
    }
    private int getSmallVideoAndScreenOffset(AVVideoView smallVideoView){
        // This is the same offset as for the main video, but measured against the small view's own
        // width.
        return (isLandScape?screenHeight:screenWidth) - smallVideoView.getPosWidth();
    }
    private void setVideoViewToLeft(){
        setVideoViewMarginLeft(0);
    }
    private void setSmallVideoViewToLeft(AVVideoView smallVideoView,int screenWidth){
        AppLog.d("LiveDetail","setSmallVideoViewToLeft--"+smallVideoView.getPosWidth());
        smallVideoView.setPosLeft(0 + smallVideoView.getPosWidth());
        smallVideoView.autoLayout();
    }
    private void setVideoViewToRight(){
        setVideoViewMarginLeft(getVideoAndScreenOffset());
    }

    private void setSmallVideoViewToRight(AVVideoView smallVideoView,int screenWidth){
        AppLog.d("LiveDetail","setSmallVideoViewToRight--"+(screenWidth - smallVideoView.getPosWidth()));
        // The screenWidth parameter shadows the field. For example, 1080 with a 270-wide view puts
        // posLeft at 810, so the right edge is flush. autoLayout applies the new position.
        smallVideoView.setPosLeft(screenWidth - smallVideoView.getPosWidth());
        smallVideoView.autoLayout();
    }
}
