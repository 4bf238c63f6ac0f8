package com.veldelin.simpleness.activity;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.veldelin.cus.xyketang.R;
import com.veldelin.jni.PlayerServer;
import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.entity.IDCParams;
import com.veldelin.simpleness.entity.SyncCourceProgress;
import com.veldelin.simpleness.http.HttpHelper;
import com.veldelin.simpleness.http.JsonParse;
import com.veldelin.simpleness.http.UrlHelper;
import com.veldelin.simpleness.utils.AppLog;
import com.veldelin.simpleness.utils.ConstantUtils;
import com.veldelin.simpleness.utils.DialogUtils;
import com.veldelin.simpleness.utils.StatisticsPVAndUVUtil;
import com.veldelin.simpleness.utils.StringUtils;
import com.veldelin.simpleness.utils.ThreadPoolUtil;
import com.veldelin.simpleness.utils.ToastUtils;
import com.veldelin.simpleness.utils.UIUtils;
import com.im.utils.SpUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.widget.media.IJKPlayerView;

/**
 * IJK播放器
 */

public class IJKPlayerActivity extends AppCompatActivity implements View.OnClickListener {

    private AppContext appContext;
    /**
     * Starts as the "url" extra. For way 0 it is rewritten to the best IDC host and then to the
     * local proxy, and RETRY replays whatever value it holds at that moment.
     */
    private String url;
    /**
     * When true, moving to network state 1 pauses playback and asks the user; when false, an open
     * dialog is dismissed and playback continues.
     */
    private boolean isPrompt;  //是否提示网络
    private IJKPlayerView mPlayerView;
    /**
     * Set only when appContext.userInfo is non-null; otherwise it stays 0 and the backlog key
     * becomes "0_courceProgress_list".
     */
    private int accountid;
    private String username;
    private Context mContext;
    private RenderReceiver renderReceiver;
    /**
     * When null, no progress is counted into uploads or sent, and way 3 refuses to play.
     */
    private SyncCourceProgress courseProgress;
    private IJKPlayerHandler handler;
    /**
     * Delay in milliseconds between progress uploads, so 360000 is six minutes.
     */
    public static final int TIME_INTERVAL_SEND = 360000;
    public static final int PROGRESS_SEND = 55;
    public static final int PROGRESS_CACULATE = 56;
    public static final int RETRY = 57;
    private String TAG = "ijk=====";
    private DialogUtils dialogUtils;
    private String authority;//连接播放器地址
    /**
     * Holds the result of closeServer or closeLocal; stays -1 until one of them runs.
     */
    private int closePlay = -1;
    /**
     * Port returned by openServer; only a value above 0 is treated as a running proxy, both when
     * playing and when closing.
     */
    private int serverPort;
    /**
     * Seconds of content watched since the last send, weighted by playback speed;
     * sendStudyProgress resets it to 0.
     */
    public float time_study = 0;
    public boolean isCaculate = true;//計算时间开关
    private String video_title;//视频名称
    private int playerWay;//播放方式
    private int marqueeFontSize;//跑马灯的字体大小
    private String marqueeColor;//跑马灯的字体颜色
    private boolean showMarquee;//是否显示跑马灯
    private boolean showOrgLogo;//是否显示logo
    private String orgLogoUrl; //logo
    private int orgLogoLocation; //logo位置
    private NetworkReceiver networkReceiver;
    /**
     * Playback position saved before a retry or a network dialog. When it is above 0, play() seeks
     * to it and the "seekTo" extra is ignored.
     */
    private int cur;
    /**
     * Retry state shared by the info and error listeners: 0 means no retry is pending, 1 means one
     * retry was scheduled, and -1 means the error path has already retried twice.
     */
    private int retryPlay = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = (AppContext) getApplication();
        mContext = this;

        // Created first because the speed-test post and the playback listeners all send messages
        // through it.
        handler = new IJKPlayerHandler(this);

        // The view is built in code and becomes the whole content view, so the back button below
        // is found inside it.
        mPlayerView = new IJKPlayerView(this);

        //设置UserAgent
        mPlayerView.setUserAgent(HttpHelper.getUserAgent(appContext));

        setContentView(mPlayerView);

        ((ImageView) findViewById(R.id.back)).setOnClickListener(this);

        //获取从Activity传过来的url
        initIntent();
        // Must come after initIntent, which supplies url, playerWay and courseProgress.
        handleUrlAddress();
        //在线播放时测速, 找出最优的idc地址
        if (playerWay == ConstantUtils.PlayerWay.ONLINE_PLAY && !TextUtils.isEmpty(SpUtils.getInstance(this).get("idcParams", ""))) {
            // Posting defers the speed test until onCreate returns. mTimerTask is used only as a
            // Runnable here, so it runs on the main thread and not on a Timer.
            handler.post(new mTimerTask());
        }

        // The network receiver is registered only when a connection exists at creation; onDestroy
        // tolerates the case where it was never registered.
        if(UIUtils.getNetState() !=0){
            networkReceiver = new NetworkReceiver();
            IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
            registerReceiver(networkReceiver, intentFilter);
        }

        mPlayerView.setOnSpeedSelectListener(new IJKPlayerView.OnSpeedSelectListener() {
            @Override
            public void onSpeedSelect(int position) {
                //先设定速度按钮的文字
                String speed = IJKPlayerView.SPEEDARRAY[position];
                mPlayerView.setSpeedOption(speed);

                // Positions 0 to 3 map to 1x, 1.25x, 1.5x and 2x, the same rates the
                // PROGRESS_CACULATE step weights. Any other position updates the label but leaves
                // the speed unchanged.
                switch (position){
                    case 0: {
                        mPlayerView.setSpeed(1f);
                        break;
                    }
                    case 1: {
                        mPlayerView.setSpeed(1.25f);
                        break;
                    }
                    case 2: {
                        mPlayerView.setSpeed(1.5f);
                        break;
                    }
                    case 3: {
                        mPlayerView.setSpeed(2f);
                        break;
                    }
                }

                // Closes the speed list and shows the single speed button again.
                mPlayerView.getSpeed_list_layout().setVisibility(View.GONE);
                mPlayerView.getMulti_speed_choosen().setVisibility(View.GONE);
                mPlayerView.getMultiSpeed().setVisibility(View.VISIBLE);

                ToastUtils.showToast(IJKPlayerActivity.this, speed + "播放", Toast.LENGTH_LONG);
            }
        });
    }

    private void initIntent() {
        Intent intent = getIntent();
        url = intent.getStringExtra("url");
        // A missing extra gives -1, which handleUrlAddress sends down its default branch as a
        // direct play.
        playerWay = intent.getIntExtra("playerWay", -1);
        if (appContext.userInfo != null) {
            accountid = appContext.userInfo.accountId;
            username = appContext.userInfo.username;
        }
        // The multi-speed control is offered only for local playback.
        if(playerWay == ConstantUtils.PlayerWay.LOCAL_PLAY){
            mPlayerView.isShowMultiSpeed = true;
        }else{
            mPlayerView.isShowMultiSpeed = false;
        }


        isPrompt = intent.getBooleanExtra("isPrompt", false);
        video_title = intent.getStringExtra("video_title");
        // Defaults when the extras are absent: font size 44, marquee shown, logo hidden, logo
        // location 1.
        marqueeFontSize = intent.getIntExtra("marqueeFontSize", 44);
        marqueeColor = intent.getStringExtra("marqueeColor");
        showMarquee = intent.getBooleanExtra("showMarquee", true);
        showOrgLogo = intent.getBooleanExtra("showOrgLogo", false);
        orgLogoUrl = intent.getStringExtra("orgLogoUrl");
        orgLogoLocation = intent.getIntExtra("orgLogoLocation", 1);

        courseProgress = (SyncCourceProgress) intent
                .getSerializableExtra("aynccourceprogress");
    }

    /**
     * Runs once from onCreate and again from the speed-test callback, after a new best IDC host
     * has been stored.
     */
    private void handleUrlAddress() {
        /**
         * 不同的播放地址,播放方式也有所不同
         */
        switch (playerWay) {
            case 0://通过本地服务转发播放
                // The downloadPath preference defaults to the external storage root, and
                // "/netschool/" is appended in either case.
                String downloadPath = SpUtils
                        .getInstance(this)
                        .get("downloadPath", Environment.getExternalStorageDirectory().getPath()) + "/netschool/";
                serverPort = PlayerServer.getInstance(appContext).openServer(0, 0, downloadPath);
                try {
                    URL videoUrl = new URL(url);
                    // getPort gives -1 when the URL names no port. Here -1, 0 and 80 all become
                    // 80, while an explicit 8080 stays 8080.
                    int port = videoUrl.getPort();
                    if (port == -1 || port == 0 || port == 80) {
                        port = 80;
                    }
                    authority = videoUrl.getAuthority();

                    //先在初始化的时候从sp里面拿被testSpeed检测出来的最好的idc地址
                    if(!TextUtils.isEmpty(SpUtils.getInstance(this).get("bestIDCUrl", ""))){
                        authority = SpUtils.getInstance(this).get("bestIDCUrl", "");
                        url = url.replace(videoUrl.getAuthority(), authority);
                    }

                    // Tells the proxy which upstream port and host to forward to before the player
                    // is pointed at it.
                    PlayerServer.getInstance(appContext).setServerPort(port, authority);
                    if (!StringUtils.isEmpty(authority) && serverPort > 0) {
                        /***
                         * replace url
                         */
                        url = url.replace(authority, "127.0.0.1:" + serverPort);
                        playVideo(url);

                    } else {
                        finishSelf("播放地址异常，无法播放，请稍后再试");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 3:
                if (courseProgress != null) {
                    // prepairLocal needs the course id; any result of 0 or less closes the
                    // activity with a message.
                    int result = PlayerServer.getInstance(appContext).prepairLocal(url,
                            courseProgress.id, 1);
                    if (result > 0) {
                        playVideo(url);
                    } else {
                        finishSelf("播放地址异常，无法播放，请稍后再试");
                    }
                } else {
                    finishSelf("播放地址异常，无法播放，请稍后再试");
                }
                break;
            default:
                playVideo(url);
                break;
        }
    }


    /**
     * 在线播放需要先测速，以找出最优的地址播放
     */
    private void getIDCUrl() {//在线观看发起测速反馈的方式
        if(!TextUtils.isEmpty(SpUtils.getInstance(this).get("idcParams", ""))) {
            // The stored "idcParams" JSON lists the candidate hosts; the test runs only when
            // parsing succeeds and reports success.
            IDCParams idcParams = JsonParse.parseAllIDCParams(SpUtils.getInstance(this).get("idcParams", ""));
            if (idcParams != null && idcParams.isSuccess()) {
                StringBuilder idcUrls = new StringBuilder();
                int idcType;

                for (IDCParams.IDCBean idcBean : idcParams.getIdcBeanList()) {
                    // Checks run in this order and the first match wins, so a name containing both
                    // "bgp" and "cnc" is typed as BGP.
                    if (idcBean.getIdc().contains("bgp")) {
                        idcType = IDCParams.AS_BGP_IDC;
                    } else if (idcBean.getIdc().contains("cnc")) {
                        idcType = IDCParams.AS_CNC_IDC;
                    } else if (idcBean.getIdc().contains("tel")) {
                        idcType = IDCParams.AS_TEL_IDC;
                    } else if (idcBean.getIdc().contains("cmcc")) {
                        idcType = IDCParams.AS_CMCC_IDC;
                    } else if (idcBean.getIdc().contains("edu")) {
                        idcType = IDCParams.AS_EDU_IDC;
                    } else {
                        idcType = IDCParams.AS_OTHER_IDC;
                    }

                    //加上每个传给native层的idc地址必须是要(回调的地址|idc类型|)这样的格式传过去
                    if(!idcBean.getIdcFullname().equals(
                            idcParams.getIdcBeanList().get(idcParams.getIdcBeanList().size() - 1).getIdcFullname())){
                        idcUrls.append(idcBean.getIdcUrl()).append("|").append(idcType).append("|");
                    }else{
                        idcUrls.append(idcBean.getIdcUrl()).append("|").append(idcType);
                    }
                }

                PlayerServer.getInstance(appContext).SpeedTest(url, idcUrls.toString().replace("http://", "").replace("/", ""),
                        idcParams.getIdcBeanList().size(), 5000, "onSpeedTest");
                PlayerServer.getInstance(appContext).setOnCallbackSpeedTestListener(new PlayerServer.CallbackSpeedTestListener() {
                    @Override
                    public void onCallbackSpeedTest(String speedTestBackIDCUrl) {   //native层回调在线播放测速的结果
                        AppLog.d(TAG, "idcUrl = " + speedTestBackIDCUrl);
                        if (speedTestBackIDCUrl != null) {
                            if (!TextUtils.isEmpty(SpUtils.getInstance(IJKPlayerActivity.this).get("bestIDCUrl", ""))) {
                                SpUtils.getInstance(IJKPlayerActivity.this).remove("bestIDCUrl");
                            }
                            SpUtils.getInstance(IJKPlayerActivity.this).put("bestIDCUrl", speedTestBackIDCUrl);
                        }
                        handleUrlAddress();
                        PlayerServer.getInstance(appContext).SpeedClose();
                    }
                });
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    private void playVideo(String playAddress) {
        //视频播放
        mPlayerView.setOnInfoListener(new IJKPlayerView.OnInfoListener() {
            @Override
            public void onInfo(IMediaPlayer mp, int what, int extra) {
                // Info codes drive the study counter: 334 resumes counting, 335 pauses it, and 333
                // starts the per-second loop.
                if (what == 334){//表示网络正常
                    if(!isCaculate){
                        isCaculate = true;
                    }
                }else if (what == 335){//表示网络不通
                    isCaculate = false;
                }else if (what == 333){
                    // Removing first keeps a single counting loop; a repeated 333 would otherwise
                    // double the rate at which time_study grows.
                    handler.removeMessages(PROGRESS_CACULATE);
                    handler.sendEmptyMessage(PROGRESS_CACULATE);//开始计算学习时间
                    mp.getDuration();
                    // The seekTo extra is applied when info 333 arrives, unless a position saved
                    // in cur is being restored.
                    long seekTo = getIntent().getLongExtra("seekTo",0);
                    AppLog.d("seekTo",""+seekTo);
                    if(seekTo > 0 && cur <= 0) {
                        mPlayerView.seekTo((int) seekTo);
                    }
                }else if(what == 336) {//播放结束
                    // An end reported with more than 3000 ms still left counts as a failure. For
                    // example, duration 600000 and position 120000 leave 480000, so a retry is
                    // scheduled.
                    if (mp.getDuration() - mp.getCurrentPosition() > 3000){//播放错误
                        // For NOW_AUDITION an early end is neither retried nor reported.
                        if (playerWay != ConstantUtils.PlayerWay.NOW_AUDITION ){
                            if( retryPlay == 0 ){//初始状态
                                mPlayerView.mLoading.setVisibility(View.VISIBLE);
                                retryPlay = 1;
                                // The first early end schedules RETRY after 3 seconds; a second
                                // one before rendering restarts closes the activity.
                                handler.sendEmptyMessageDelayed(RETRY,3000);
                            }else{//已经重试过的状态
                                finishSelf("课程播放失败,请您稍后再试");
                            }
                        }
                    }else{//真正播放完毕
                        // Finishing normally sends the accumulated time and stops the counter.
                        sendStudyProgress(true);
                        ToastUtils.makeTip(IJKPlayerActivity.this, "播放完毕", Toast.LENGTH_SHORT);
                    }
                }else if(what == IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START){
                    // Once rendering starts, the retry state resets so later failures get a fresh
                    // retry.
                    retryPlay = 0;
                }

            }
        });

        mPlayerView.setOnErrorListener(new IJKPlayerView.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer iMediaPlayer, int what, int extra) {
                // Errors step retryPlay from 0 to 1 to -1, scheduling a RETRY each time. After
                // that, only error code -10000 closes the activity.
                switch (retryPlay){
                    case 1:
                        mPlayerView.mLoading.setVisibility(View.VISIBLE);
                        retryPlay = -1;
                        handler.sendEmptyMessageDelayed(RETRY,3000);
                        break;
                    case 0:
                        mPlayerView.mLoading.setVisibility(View.VISIBLE);
                        retryPlay = 1;
                        handler.sendEmptyMessageDelayed(RETRY,3000);
                        break;
                    case -1:
                        if(what == -10000){
                            finishSelf("播放地址异常，无法播放，请稍后再试");
                        }
                        break;
                    default:break;
                }
                return false;
            }
        });
        play(playAddress);
    }

    private void play(String playAddress) {
        // init must come first and start last; RETRY also calls this method to rebuild playback on
        // the current url.
        mPlayerView
                .init()
                .alwaysFullScreen()
                .setVideoPath(playAddress)
                .setTitle(video_title)
                .setRender()
                .initMarquee(showMarquee, username, marqueeFontSize, marqueeColor)
                .initLogo(showOrgLogo, orgLogoLocation, orgLogoUrl)
                .start();

        // Restores the position saved by a retry or a dialog.
        if (cur>0){
            mPlayerView.seekTo(cur);
        }
        //每6分钟向服务器发送一次播放学习记录
        if(courseProgress != null){
            // Clearing any pending upload first keeps repeated play() calls, such as retries, from
            // stacking upload loops.
            handler.removeMessages(PROGRESS_SEND);
            handler.sendEmptyMessageDelayed(PROGRESS_SEND,TIME_INTERVAL_SEND);
        }

    }
    //根据isStop决定 发送时间 并停止计算时间
    private void sendStudyProgress(boolean isStop) {
        if (courseProgress != null && time_study > 0) {

            courseProgress.setStudyTime(time_study+"");

            /**
             * 发送学习进度
             */
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("id", courseProgress.getId());
                jsonObject.put("type", courseProgress.getType());
                // An empty uuid is sent as the string "null".
                jsonObject.put("uuid", TextUtils.isEmpty(courseProgress.getUuid())?"null":courseProgress.getUuid());
                jsonObject.put("studyTime", courseProgress.getStudyTime());
                jsonObject.put("isPdf", courseProgress.getIsPdf());
            } catch (Exception e) {
                e.printStackTrace();
                saveToSdCard("accountId=" + accountid + "\n\nid=" + courseProgress.getId() +
                        "\n\nstudyTime=" + courseProgress.getStudyTime() + "\n\nuuid=" + courseProgress.getUuid() +
                        "\n\n" + e.getMessage());
                if (StringUtils.isEmpty(jsonObject.toString())) {
                    return;
                }
            }
            // Combines this record with any unsent backlog, so a single request can carry several
            // records.
            final String courseProgressString = integrationCourseProgress(jsonObject.toString());
            //做一次判断，当uuid为""或没有网络时，不发送出去
            if (!StringUtils.isEmpty(courseProgress.getUuid()) && UIUtils.isNetworkAvailable()) {
                //发送学习进度
                ThreadPoolUtil.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            HashMap<String, String> map = new HashMap<>();
                            map.clear();
                            // The comma-joined objects are wrapped in brackets to form a JSON
                            // array, then URL-encoded.
                            map.put("result", URLEncoder.encode("[" + courseProgressString + "]", "UTF-8"));
                            String result = HttpHelper.doCookiePost(appContext, UrlHelper.studyProgressForClientURL, map);
                            if (result != null) {
                                JSONObject toJsonObject = new JSONObject(result);
                                if (toJsonObject.optBoolean("success")) {
                                    // Success clears the backlog. Every failure path stores the
                                    // merged string, which already includes the older backlog, so
                                    // stored time is carried forward.
                                    SpUtils.getInstance(appContext).put(accountid + "_courceProgress_list", "");
                                } else {
                                    SpUtils.getInstance(appContext).put(accountid + "_courceProgress_list", courseProgressString);
                                }
                            } else {
                                SpUtils.getInstance(appContext).put(accountid + "_courceProgress_list", courseProgressString);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            saveToSdCard("accountId=" + accountid + "\n\nid=" + courseProgress.getId() +
                                    "\n\nstudyTime=" + courseProgress.getStudyTime() + "\n\nuuid=" + courseProgress.getUuid() +
                                    "\n\nprogressString=" + courseProgressString + "\n\n" + e.getMessage());
                            SpUtils.getInstance(appContext).put(accountid + "_courceProgress_list", courseProgressString);
                        }
                        // Only this upload path clears isCaculate, and only after the request
                        // finishes on the pool thread; the store-only path leaves counting on.
                        if (isStop) isCaculate = false;//停止计算时间
                    }
                });
            } else {
                SpUtils.getInstance(appContext).put(accountid + "_courceProgress_list", courseProgressString);
            }
            // Reset right away on the calling thread; the pending upload already holds its own
            // copy in courseProgressString.
            time_study = 0;
        }
    }
    /**
     * 上一次学习进度提交失败时会回写到SP,这里把当前的播放进度和
     * 上一次的播放进度整合成一个播放进度重新发送
     */
    private String integrationCourseProgress(String progressString) {
        /**
         * 首先获取上一次的播放进度
         */
        String lastProgressString = SpUtils.getInstance(appContext).get(accountid + "_courceProgress_list", "");

        /***
         * 如果上一次的播放进度为空，则直接返回当前的播放进度
         */
        if (StringUtils.isEmpty(lastProgressString)) {
            return progressString;
        }

        try {

            JSONObject awaitJSonObject = new JSONObject(progressString);
            int id = awaitJSonObject.optInt("id");
            String uuid = awaitJSonObject.optString("uuid");
            String awaitStringTime = awaitJSonObject.optString("studyTime");

            JSONArray jsonArray = new JSONArray("[" + lastProgressString + "]");

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = (JSONObject) jsonArray.opt(i);

                int localId = jsonObject.optInt("id");
                String localUuid = jsonObject.optString("uuid");
                String localTime = jsonObject.optString("studyTime");

                // A record matches when both id and uuid match. Stored "30.0" plus current "12.0"
                // becomes "42.0", and the whole backlog is returned without adding a new entry.
                if (localId == id && localUuid.equals(uuid)) {

                    String newStringTime = (Float.parseFloat(localTime) + Float.parseFloat(awaitStringTime)) + "";
                    jsonObject.put("studyTime", newStringTime);
                    return jsonArray.toString().replace("[", "").replace("]", "");
                }
            }
        } catch (Exception e) {
            saveToSdCard("accountId=" + accountid +
                    "\n\nprogressString=" + progressString +
                    "\n\nlastProgressString=" + lastProgressString +
                    "\n\n" + e.getMessage());
        }
        // With no match, or when parsing fails, the current record is appended after the backlog
        // with a comma.
        return lastProgressString + "," + progressString;
    }


    private void saveToSdCard(String exceptionString) {
        // Writes only when external storage is mounted. mkdir creates a single directory level
        // named after the app_name string, and failing to create it skips the log.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File file = new File(Environment.getExternalStorageDirectory().toString() +
                    File.separator + appContext.getResources().getString(com.tencent.livesdk.R.string.app_name) + File.separator);
            if (!file.exists()) {
                if (!file.mkdir()) {//如果创建文件夹失败
                    if (AppLog.isDebug()) {
                        ToastUtils.makeTip(appContext, "学习进度日志创建文件夹失败", Toast.LENGTH_SHORT);
                    }
                    return;
                }
            }
            FileOutputStream stream = null;
            try {
                // Opened in append mode, giving one file per day named "StudyProgress-" plus the
                // day in yyyy-MM-dd form; each entry starts with a second-level timestamp.
                stream = new FileOutputStream(file.toString() +
                        File.separator + "StudyProgress-" + parseTimeToDay(System.currentTimeMillis()) + ".log", true);
                stream.write((parseTime(System.currentTimeMillis()) + ":" + exceptionString + "\n\n").getBytes());
                stream.flush();
            } catch (Exception fileOutputException) {
                fileOutputException.printStackTrace();
            } finally {
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (Exception closeException) {
                        closeException.printStackTrace();
                    }
                }
            }

        }
    }

    private static String parseTime(long time) {
        // A new formatter is created on each call because SimpleDateFormat is not thread-safe and
        // saveToSdCard also runs on the pool thread.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.CHINESE);
        return sdf.format(new Date(time));
    }

    private static String parseTimeToDay(long time) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINESE);
        return sdf.format(new Date(time));
    }

    /**
     * Shuts down the proxy or local source before finishing. A null or empty tip closes without a
     * toast.
     */
    private void finishSelf(String tipString) {
        closePlay();
        if (!TextUtils.isEmpty(tipString)) {
            ToastUtils.makeText(mContext, tipString, Toast.LENGTH_LONG);
        }
        IJKPlayerActivity.this.finish();
    }

    public void closePlay() {
        try {
            // Only way 0 with a port above 0 and way 3 have anything to close; other ways skip
            // this step.
            switch (playerWay) {
                case 0:
                    if (serverPort > 0) {
                        closePlay = PlayerServer.getInstance(appContext).closeServer(serverPort);
                    }
                    break;
                case 3:
                    closePlay = PlayerServer.getInstance(appContext).closeLocal(url, 1);
                    break;
            }
        } catch (Exception onBackPressException) {
            onBackPressException.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Records a "course_play" page view each time the activity comes to the front.
        StatisticsPVAndUVUtil.getInstance(this).statisticPVAndUV("course_play");

        // Registration is guarded, so calling it on every resume still registers the receiver only
        // once.
        registRenderReceiver();
        mPlayerView.onResume();
        // Network playback with no connection shows the state-0 dialog.
        if(playerWay != ConstantUtils.PlayerWay.LOCAL_PLAY){
            if(!UIUtils.isNetworkAvailable()){
                setDialog(0);
            }
        }
        //只有在连接到网络且为wifi的情况下才取消显示对话框
        if(UIUtils.isNetworkAvailable() &&
                UIUtils.getNetState() == 2) {
            if(dialogUtils != null && dialogUtils.isShowing()){
                dialogUtils.dismiss();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mPlayerView.onPause();

        //程序退到后台关闭计时
        isCaculate = false;
        System.gc();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the counting loop; only another info 333 restarts it.
        handler.removeMessages(PROGRESS_CACULATE);
        if (courseProgress != null) {
            sendStudyProgress(true);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the handler's activity reference turns any messages still queued into no-ops
        // through its null check.
        handler.context = null ;
        try {
            unregisterReceiver(renderReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        mPlayerView.onDestroy();
        try {
            // networkReceiver may be null when no connection existed at creation, so any failure
            // here is caught and printed.
            unregisterReceiver(networkReceiver);
        } catch (Exception onDestroyException) {
            onDestroyException.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume keys are consumed by the player view; all other keys get the default handling.
        if (mPlayerView.handleVolumeKey(keyCode))
            return true;
        else
            return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // Closes the proxy or local source without showing a message.
        finishSelf(null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;
        }
    }

    private void continueToPlay(){
        dialogUtils.dismiss();
        // Saves the current position first so the restart resumes from the same point.
        cur=mPlayerView.getCurpos();
        mPlayerView.isJump();
        mPlayerView.onResume();
        mPlayerView.seekTo(cur);
        mPlayerView.start();
    }

    private void setDialog(final int netState) {
        String btnOk = null;
        String btnCancel = null;
        String message = null;
        // Only states 0 and 1 set texts; any other value leaves all three as null.
        if (netState == 0) {
            btnOk = "去设置";
            btnCancel = "退出";
            message = "网络连接失败,请检查您的网络";
        }
        if (netState == 1) {
            btnOk = "继续播放";
            btnCancel = "停止播放";
            message = getResources().getString(R.string.network_mobile_tips);
        }

        // When a dialog is already showing, only its texts change; its ok listener still acts on
        // the netState it was built with.
        if (dialogUtils != null && dialogUtils.isShowing()) {
            dialogUtils.setDialog_ok(btnOk);
            dialogUtils.setDialog_cancel(btnCancel);
            dialogUtils.setDialog_text(message);
            return;
        }
        dialogUtils = new DialogUtils(this, R.style.dialog_user);
        dialogUtils.setDialog_ok(btnOk);
        dialogUtils.setDialog_cancel(btnCancel);
        dialogUtils.setDialog_text(message);
        dialogUtils.setCanceledOnTouchOutside(false);
        dialogUtils.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back while the dialog is open closes the dialog and the activity; returning
                // false still passes the key on to the dialog.
                if (event.getAction() == KeyEvent.ACTION_DOWN
                        && keyCode == KeyEvent.KEYCODE_BACK) {
                    dialogUtils.dismiss();
                    finishSelf(null);
                }
                return  false;
            }
        });
        dialogUtils.setOnCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogUtils.dismiss();
                finishSelf(null);
            }
        });
        dialogUtils.setOnOkListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialogUtils.dismiss();
                // With no connection under state 0, the Wi-Fi settings screen opens; otherwise
                // playback resumes at cur.
                if (!UIUtils.isNetworkAvailable() && netState == 0) {
                    mPlayerView.isJump();
                    Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                    startActivity(intent);
                } else {
                    mPlayerView.isJump();
                    mPlayerView.onResume();
                    mPlayerView.seekTo(cur);
                    mPlayerView.start();
                }
            }
        });
        if (dialogUtils.isShowing()) {
            dialogUtils.dismiss();
        } else {
            dialogUtils.show();
        }
    }

    private void registRenderReceiver() {
        // The receiver stays registered until onDestroy, so a second registration is skipped.
        if (renderReceiver != null) {
            return;
        }

        renderReceiver = new RenderReceiver();
        IntentFilter intentFilter = new IntentFilter("render_video");

        this.registerReceiver(renderReceiver, intentFilter);
    }

    public class RenderReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Any "render_video" broadcast calls isJump on the player view.
            if (mPlayerView != null){
                mPlayerView.isJump();
            }
        }
    }

    /**
     * 监听网络变化
     *
     */

    class NetworkReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                // Network playback only: state 1 pauses and prompts when isPrompt is set, state 2
                // resumes behind an open dialog, and state 0 pauses and shows the offline dialog.
                if (playerWay != ConstantUtils.PlayerWay.LOCAL_PLAY && UIUtils.getNetState() == 1) {
                    if (isPrompt) {
                        mPlayerView.pause();
                        cur=mPlayerView.getCurpos();
                        setDialog(UIUtils.getNetState());
                    } else {
                        if (dialogUtils != null && dialogUtils.isShowing()) {
                            // Playback resumes only while this app's process is in the foreground,
                            // so a change in the background leaves the dialog open.
                            if (isTopActivity(getPackageName())) {
                                continueToPlay();
                            }
                        }
                    }
                } else if (playerWay != ConstantUtils.PlayerWay.LOCAL_PLAY && UIUtils.getNetState() == 2) {
                    //切換到wifi 继续播放
                    if( dialogUtils != null && dialogUtils.isShowing()){
                        if(isTopActivity(getPackageName())) {
                            continueToPlay();
                        }
                    }
                } else if (playerWay != ConstantUtils.PlayerWay.LOCAL_PLAY && UIUtils.getNetState() == 0) {
                    //如果当前的网络状态为断网，则暂停播放
                    mPlayerView.pause();
                    setDialog(0);
                }
            }
        }
    }

    private boolean isTopActivity(String packageName) {
        // Returns true when a foreground process is named exactly like the package; an empty
        // process list gives false.
        ActivityManager activityManager = (ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = activityManager.getRunningAppProcesses();
        if (runningAppProcesses.size() == 0) return false;
        for (ActivityManager.RunningAppProcessInfo info : runningAppProcesses) {
            if (info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && info.processName.equals(packageName)) {
                return true;
            }
        }
        return false;
    }

    class mTimerTask extends TimerTask {

        @Override
        public void run() {
            AppLog.d(TAG, "start Task ... ");
            // Playback is stopped before the speed test, and the test callback restarts it through
            // handleUrlAddress.
            mPlayerView.stop();
            getIDCUrl();
        }

    }

    /**
     * Static, so it holds no implicit outer reference, but it keeps a direct reference in context
     * that is cleared in onDestroy.
     */
    private static class IJKPlayerHandler extends Handler {
        private IJKPlayerActivity context;
        private WeakReference<IJKPlayerActivity> mOuter;

        IJKPlayerHandler (IJKPlayerActivity context){
            mOuter = new WeakReference<>(context);
            this.context = mOuter.get();
        }

        @Override
        public void handleMessage(Message msg) {
            // After onDestroy, context is null and every message is ignored, which also ends the
            // self-rescheduling loops.
            if(context !=null)
            switch (msg.what){
                // 上传播放进度
                case PROGRESS_SEND:
                        if (context.courseProgress != null) {
                            context.sendStudyProgress(false);
                        }
                    // Reschedules itself every six minutes whether or not anything was sent.
                    sendEmptyMessageDelayed(PROGRESS_SEND, TIME_INTERVAL_SEND);
                    break;
                case PROGRESS_CACULATE:
                    // Each tick adds the current speed, so 60 ticks at 1.5x add 90.0 seconds;
                    // speeds not listed count as 1.
                    if (context.isCaculate) {
                        // 计算播放时间
                        if (context.mPlayerView.getPlaySpeed() == 1.0f) {
                            context.time_study += 1;
                        } else if (context.mPlayerView.getPlaySpeed() == 1.25f) {
                            context.time_study += 1.25f;
                        } else if (context.mPlayerView.getPlaySpeed() == 1.5f) {
                            context.time_study += 1.5f;
                        } else if (context.mPlayerView.getPlaySpeed() == 2.0f) {
                            context.time_study += 2f;
                        } else {
                            context.time_study += 1;
                        }
                    }
                    // Keeps ticking while counting is paused, so resuming needs only isCaculate to
                    // become true again.
                    sendEmptyMessageDelayed(PROGRESS_CACULATE, 1000);
                    break;
                case RETRY:
                    // Saves the position before replaying the current url, which is the proxy
                    // address for way 0, so play() can seek back to it.
                    context.cur = context.mPlayerView.getCurpos();
                    context.play(context.url);
                    break;
            }
        }
    }
}
