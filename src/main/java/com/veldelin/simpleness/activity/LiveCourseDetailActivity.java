/*
 * Shows a live course: a 16:9 live video player above a chat list with an input box, backed by the
 * WebchatClient chat connection. onCreate reads the stream and chat server settings from the
 * "live_info" intent extra, builds the views and opens the chat connection, and onResume starts
 * the player. Chat and system messages arrive on the client's callback thread, are parsed there
 * and posted to LiveCourseDetailHandler, which updates the list, the online count and the tip bar
 * on the main thread. Outgoing text is queued in sendMessageList and sent one item per sendRate
 * tick by a handler message that reschedules itself. A connectivity receiver, registered between
 * onStart and onStop, dismisses the network dialog and restarts the stream after a network loss.
 */
package com.veldelin.simpleness.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.ViewDragHelper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.veldelin.cus.xyketang.R;
import com.veldelin.jni.WebchatClient;
import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.entity.CDNInfo;
import com.veldelin.simpleness.entity.ChatMessage;
import com.veldelin.simpleness.http.HttpHelper;
import com.veldelin.simpleness.swipebacklayout.SwipeBackLayout;
import com.veldelin.simpleness.utils.ApiUtils;
import com.veldelin.simpleness.utils.AppLog;
import com.veldelin.simpleness.utils.DialogUtils;
import com.veldelin.simpleness.utils.ToastUtils;
import com.veldelin.simpleness.utils.UIUtils;

import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.widget.media.IJKPlayerView;

/**
 * 直播课程聊天室页面
 */
public class LiveCourseDetailActivity extends BaseActivity implements View.OnClickListener {
    private static String TAG = "LiveCourseDetailActivity==";

    private IJKPlayerView videoView;
    private ImageButton fullScreen;
    private ImageView prepare_or_end;
    private TextView buffering;
    private TextView onlineCount;
    private RecyclerView recyclerView_chat;
    private RelativeLayout layout_send;
    private RelativeLayout playerLayout;
    private FrameLayout listAndEditLayout;
    private RelativeLayout tips_layout;
    private ImageButton closeTip_chat_live;
    private TextView tip;
    private EditText editText_content;
    private Button send;

    private DialogUtils dialogUtils;
    private AppContext appContext;

    private RecyclerView.Adapter messageAdapter;
    private NetworkReceiver networkReceiver;
    private LinearLayoutManager linearLayoutManager;

    private WebchatClient webchatClient;
    /**
     * Entries are complete wire strings in the form type|role|name|content. Handler case 4505
     * sends and removes the head of the list.
     */
    private List<String> sendMessageList =new ArrayList<>();//待发送的消息
    /**
     * Also the delay before the first send tick in initChatServer. After that it is rewritten from
     * each online-count system message in onReceiveMsg.
     */
    private int sendRate=3*1000;//消息发送频率
    /**
     * Set by the player error listener when no network is available. reconnect restarts the stream
     * and clears it.
     */
    private boolean isReconnectionVideo =false;//标记是否是网络差时是否需要刷新直播
    /**
     * Set once by closeChatServer. It stops a second close and silences later disconnect reports
     * in onNetStateChange.
     */
    private boolean isDestoryed;//页面销毁置
    /**
     * Set by handler case 4501. Once true, player errors no longer schedule restarts and reconnect
     * leaves the stream alone.
     */
    private boolean isClassOver=false;//是否下课了
    private LiveCourseDetailHandler handler;
    private CDNInfo cdnInfo;
    private long onlineNums;//在线人数
    private float standardProportion;//实际屏幕的定标
    /**
     * port and url_server are defaults. onCreate replaces them when the intent carries a live_info
     * extra.
     */
    private int port=8800;
    private String url_server="192.168.3.140";
    /**
     * Last status reported by the chat client. connectToServer opens only while it is
     * STATE_DISCONNECTED, and case 4505 sends only while it is STATE_CONNECTED. It is written on
     * the client's callback thread and read on the main thread.
     */
    private int connectStatus=WebchatClient.STATE_DISCONNECTED;
    /**
     * Backing list of the chat adapter. Only handler case 4000 appends to it, and that runs on the
     * main thread.
     */
    private List<ChatMessage> messageList;
    private long roomId;
    private long userId;
    private String userName;

    /**
     * Passed to open as 0, because initChatServer resets it before connecting.
     */
    private long room_end_time;//结束时间
    /**
     * These two strings equal the names of the listener methods set in initChatServer, and both
     * are passed to open.
     */
    private String receiveDataMethod;//聊天服务器要接受聊天信息的方法名
    private String netStateMethod;//聊天服务器要接受连接状态的方法名
    /**
     * Replaced by cdnInfo.path when the live_info extra is present.
     */
    private String liveUrl="rtmp://live.example/live/1000";//直播的源地址

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setBaseContentView(R.layout.activity_livecoursedetail);
        appContext= (AppContext) getApplication();
        // The handler must exist before initChatServer, because that method posts the first 4505
        // tick and installs listeners that post to it.
        handler=new LiveCourseDetailHandler(this);
        // When the extra is missing, the field defaults stay in place and roomId stays 0.
        cdnInfo = (CDNInfo) getIntent().getSerializableExtra("live_info");
        if (cdnInfo != null ){
            liveUrl=cdnInfo.path;
            AppLog.d("liveurl","="+liveUrl);
            port=cdnInfo.chatPort;
            url_server=cdnInfo.chatserver;
            roomId=cdnInfo.roomId;
        }
        // initUI attaches an adapter that reads messageList, and initChatServer creates that list.
        // Both must finish before the first layout pass asks the adapter for its item count.
        initUI();
        initChatServer();
        // Created here but registered only in onStart.
        networkReceiver = new NetworkReceiver();
        getSwipeBackLayout().addSwipeListener(new SwipeBackLayout.SwipeListener() {
            @Override
            public void onScrollStateChange(int state, float scrollFraction) {
                // When a swipe-back drag is released and the layout starts settling, the chat
                // connection is closed and the keyboard hidden.
                if (ViewDragHelper.STATE_SETTLING == state) {
                    closeChatServer();
                    UIUtils.hideSoftInput(appContext, editText_content);
                }
            }

            @Override
            public void onEdgeTouch(int edgeFlag) {

            }

            @Override
            public void onScrollOverThreshold() {

            }
        });
    }

    private void initUI() {
        //初始化控件
        ImageButton img_back = (ImageButton) findViewById(R.id.img_back);
        prepare_or_end= (ImageView) findViewById(R.id.prepare_or_end);
        tips_layout= (RelativeLayout) findViewById(R.id.tips_layout);
        tip= (TextView) findViewById(R.id.tip);
        closeTip_chat_live= (ImageButton) findViewById(R.id.closeTip_chat_live);
        editText_content= (EditText) findViewById(R.id.editText_content);
        layout_send= (RelativeLayout) findViewById(R.id.layout_send);
        send= (Button) findViewById(R.id.send);
        fullScreen= (ImageButton) findViewById(R.id.fullScreen);
        buffering= (TextView) findViewById(R.id.buffering);
        onlineCount= (TextView) findViewById(R.id.onlineCount);
        recyclerView_chat= (RecyclerView) findViewById(R.id.recyclerView_chat);
        playerLayout= (RelativeLayout) findViewById(R.id.playerLayout);
        listAndEditLayout= (FrameLayout) findViewById(R.id.listAndEditLayout);
        videoView = (IJKPlayerView) findViewById(R.id.video_view);
        videoView.setUserAgent(HttpHelper.getUserAgent(appContext));
        //获取屏幕宽度和高度
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        screenHight = metrics.heightPixels;
        //根据宽度为参照，重新定义high，使playerLayout不拉伸
        //用屏幕宽度和高宽比例计算屏幕高度（即为正常模式下视频播放器的高度）
        //根据比例确定宽高
        standardProportion = (float) 16 / 9;
        // The portrait player height keeps a 16:9 frame. For a 1080 px wide screen, 1080 / 1.777…
        // = 607.5, which is truncated to 607.
        maxHeight = (int) (screenWidth / standardProportion);
        ViewGroup.LayoutParams playLayoutParams=playerLayout.getLayoutParams();
        playLayoutParams.height = maxHeight;
        playLayoutParams.width = screenWidth;
        FrameLayout.LayoutParams listLayoutParams= (FrameLayout.LayoutParams) listAndEditLayout.getLayoutParams();
        // The top margin pushes the chat list and input box to start just below the player.
        listLayoutParams.setMargins(0, maxHeight, 0, 0);

        img_back.setOnClickListener(this);
        send.setOnClickListener(this);
        fullScreen.setOnClickListener(this);
        closeTip_chat_live.setOnClickListener(this);
        linearLayoutManager = new LinearLayoutManager(this);
        recyclerView_chat.setLayoutManager(linearLayoutManager);

        //监听键盘高度，输入框随键盘上移
        if(Build.VERSION.SDK_INT>=21){
            editText_content.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    Rect r = new Rect();
                    getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
                    /**
                     * keyHeight的值没有变化的话，就直接退出，不往下算了
                     */
                    int screenHeight =getWindowManager().getDefaultDisplay().getHeight();
                    // The keyboard height is the screen height minus the bottom of the visible
                    // frame. For example, 1920 − 1100 gives 820 px, and that becomes the input
                    // bar's bottom margin.
                    int keyHeight = screenHeight- r.bottom;
                    // setLayoutParams below causes another layout pass and so another call to this
                    // listener. This early return is what ends that cycle.
                    if(keyHeight==editTextHeight){
                        return;
                    }
                    editTextHeight = keyHeight;
                    AppLog.d("Keyboard Size","Size: " + keyHeight);
                    if (keyHeight>0){
                        FrameLayout.LayoutParams params= (FrameLayout.LayoutParams) layout_send.getLayoutParams();
                        params.setMargins(0, 0, 0, keyHeight);
                        layout_send.setLayoutParams(params);
                    }else {
                        FrameLayout.LayoutParams params= (FrameLayout.LayoutParams) layout_send.getLayoutParams();
                        params.setMargins(0, 0, 0, 0);
                        layout_send.setLayoutParams(params);
                    }
                }
            });
        }

        //设置适配器
        messageAdapter=new RecyclerView.Adapter() {
            private Context context;
            // These are view types for the first, middle and last rows. Only the last type gets
            // different padding: dp26 at the bottom instead of dp13.
            private int type_start=10000;
            private int type_normal=10001;
            private int type_end=10002;

            @Override
            public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                // The context is taken from the first parent and reused for colour lookups in
                // onBindViewHolder.
                if (context==null){
                    context=parent.getContext();
                }
                TextView textView=new TextView(context);
                ViewGroup.LayoutParams params=new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                if (viewType==type_end) {
                    textView.setPadding(getResources().getDimensionPixelOffset(R.dimen.dp20), getResources().getDimensionPixelOffset(R.dimen.dp13), getResources().getDimensionPixelOffset(R.dimen.dp20), getResources().getDimensionPixelOffset(R.dimen.dp26));
                }else {
                    textView.setPadding(getResources().getDimensionPixelOffset(R.dimen.dp20), getResources().getDimensionPixelOffset(R.dimen.dp13), getResources().getDimensionPixelOffset(R.dimen.dp20), getResources().getDimensionPixelOffset(R.dimen.dp13));
                }
                textView.setLayoutParams(params);
                return new ViewHolder(textView);
            }

            @Override
            public int getItemViewType(int position) {
                // Position 0 is checked first, so a list holding a single message gives it
                // type_start and normal padding rather than the extra bottom space.
                if (position==0){
                    return type_start;
                }else if (position == messageList.size() - 1) {
                    return type_end;
                }else {
                    return type_normal;
                }
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
                ViewHolder holder = (ViewHolder) viewHolder;
                String content="";
                // Both incoming messages and local copies from onClick hold URL-encoded text, so
                // decoding shows the typed characters. If decoding throws, the raw content is
                // shown instead.
                try { //对于中文可能会用到
                    content = URLDecoder.decode(messageList.get(position).getContent(),"utf-8");
                } catch (Exception e) {
                    e.printStackTrace();
                    content=messageList.get(position).getContent();
                }
                SpannableStringBuilder builder = new SpannableStringBuilder(messageList.get(position).getUserName() + ":" + content);
                int colorResId;
                // Roles 1 and 2 use the livecoursedetail_teachername colour on their own
                // background. Role −1, which onClick gives to the local user's copies, uses
                // livecoursedetail_myname. Every other role shows a blue name, and both of these
                // last cases use a white background.
                if (messageList.get(position).getType_role() == 2 || messageList.get(position).getType_role() == 1) {
                    colorResId=R.color.livecoursedetail_teachername;
                    holder.getTextView_content().setBackgroundColor(ApiUtils.getColor(context,R.color.bg_livecoursedetail_teacher));
                } else if (messageList.get(position).getType_role() == -1) {
                    colorResId=R.color.livecoursedetail_myname;
                    holder.getTextView_content().setBackgroundColor(ApiUtils.getColor(context,R.color.white_color));
                } else {
                    colorResId=R.color.blue;
                    holder.getTextView_content().setBackgroundColor(ApiUtils.getColor(context,R.color.white_color));
                }
                ForegroundColorSpan span_name = new ForegroundColorSpan(ApiUtils.getColor(context,colorResId));
                ForegroundColorSpan span_content = new ForegroundColorSpan(ApiUtils.getColor(context,R.color.text_comment_reply));
                // The name span covers the name plus the colon. For "Ann", it covers indices 0 to
                // 4, which is "Ann:", and the content span runs from 4 to the end.
                builder.setSpan(span_name, 0, messageList.get(position).getUserName().length() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                builder.setSpan(span_content, messageList.get(position).getUserName().length() + 1, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.getTextView_content().setText(builder);
            }

            @Override
            public int getItemCount() {
                return messageList.size();
            }

            class ViewHolder extends RecyclerView.ViewHolder {
                private TextView textView_content;

                public ViewHolder( TextView textView_content) {
                    super(textView_content);
                    this.textView_content=textView_content;
                }
                TextView getTextView_content(){
                    return textView_content;
                }
            }

        };
        recyclerView_chat.setAdapter(messageAdapter);
    }

    /**
     * Last keyboard height measured by the global layout listener. It starts at 0, meaning no
     * keyboard.
     */
    private int editTextHeight = 0;
    private int screenWidth;
    /**
     * Used as the player's width in setLandScape, where the player is rotated to fill the portrait
     * screen.
     */
    private int screenHight;
    private int maxHeight;
    private boolean isLandScape = false;

    /**
     * 初始化直播播放器
     */
    private void initPlayer(){
        // Called on every onResume, so each return to the page sets up the player again and
        // restarts the stream from liveUrl.
        videoView.isLive(true).init().setVideoPath(liveUrl).setTitle("").start();
        /**
         * 设置视频播放遇到网络问题回调
         */
        videoView.setOnErrorListener(new IJKPlayerView.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer mp, int what, int extra) {
                // Without a network, the restart waits for reconnect, driven by the connectivity
                // receiver. With a network, handler case 4504 restarts the stream after 5 seconds.
                if (!isClassOver){
                    if (!UIUtils.isNetworkAvailable()){
                        isReconnectionVideo =true;
                        setDialog();
                    }else {
                        handler.sendEmptyMessageDelayed(4504,5*1000);
                    }
                }
                return false;
            }
        });
        /**
         * 监听媒体文件信息
         */
        videoView.setOnInfoListener(new IJKPlayerView.OnInfoListener() {
            @Override
            public void onInfo(IMediaPlayer arg0, int arg1, int arg2) {
                // The buffering text and the prepare/end image hide once frames render or
                // buffering ends. The full-screen button reappears only in portrait, because
                // setLandScape keeps it invisible.
                if (arg1 == IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START || arg1 == IMediaPlayer.MEDIA_INFO_BUFFERING_END) {
                    buffering.setVisibility(View.GONE);
                    prepare_or_end.setVisibility(View.GONE);
                    if (!isLandScape) {
                        fullScreen.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    private void setDialog(){
        // One dialog is built on first use and reused. The isShowing check stops repeated errors
        // from showing it again while it is open.
        if (dialogUtils==null) {
            dialogUtils=new DialogUtils(this,R.style.dialog_user);
            dialogUtils.setDialog_ok("确定");
            dialogUtils.hideCancel();
            dialogUtils.setDialog_text("网络异常，请设置网络");
            dialogUtils.setOnOkListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogUtils.dismiss();
                }
            });
        }
        if (!dialogUtils.isShowing()) {
            dialogUtils.show();
        }
    }

    /**
     * 初始化聊天室
     */
    private void initChatServer(){
        messageList = new ArrayList<>();
        userName=appContext.userInfo.screenName;
        userId=appContext.userInfo.accountId;
        room_end_time=0;
        webchatClient=WebchatClient.getInstance();
        receiveDataMethod="onReceiveMsg";
        netStateMethod="onNetStateChange";
        webchatClient.setOnReceiveMsgListener(new WebchatClient.OnReceiveMsgListener() {
            @Override
            public void onReceiveMsg(int len,String msg) {
                try {
                    AppLog.d(TAG + "onReceiveMsg", "len = " + len + ",msg = " + msg);
                    if (TextUtils.isEmpty(msg)) {
                        return;
                    }
                    // The wire format is type|role|name|content. Java's split drops trailing empty
                    // fields, so a message with empty content such as "201|0|sys|" yields only 3
                    // parts.
                    String[] temp = msg.split("\\|");
                    // For 3-part messages, appending text after the trailing pipe restores a
                    // fourth field. "201|0|sys|" becomes "201|0|sys|已到下课时间", and a chat type below
                    // 200 gets a single space as content.
                    if (temp.length == 3) {
                        if (temp[0].equals("201")) {
                            msg = msg + "已到下课时间";
                        } else if (Integer.parseInt(temp[0]) < 200) {
                            msg = msg + " ";
                        }
                        temp = msg.split("\\|");
                    }
                    // Still fewer than 4 parts means the message cannot be split into type, role,
                    // name and content.
                    if (temp.length < 4) {
                        // The toast is raised on the main thread, so this callback thread returns
                        // and goes on delivering messages.
                        final String wrongMsg = msg;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.makeTip(LiveCourseDetailActivity.this, "收到错误格式消息，消息内容为" + wrongMsg, Toast.LENGTH_LONG);
                            }
                        });
                        return;
                    }
                    ChatMessage chatMessage = new ChatMessage();
                    // A non-numeric type or role throws here. The outer catch then drops the whole
                    // message.
                    chatMessage.setType_message(Integer.parseInt(temp[0]));
                    chatMessage.setType_role(Integer.parseInt(temp[1]));
                    chatMessage.setUserName(temp[2]);
                    // Content that itself contains pipes was split apart, so the parts are joined
                    // again. For example, "1|4|Ann|a|b" gives content "a|b".
                    if (temp.length > 4) {
                        StringBuilder content_str = new StringBuilder();
                        for (int i = 3; i < temp.length; i++) {
                            content_str.append(temp[i]);
                            if (temp.length - 1 > i) {
                                content_str.append("|");
                            }
                        }
                        chatMessage.setContent(content_str.toString());
                    } else {
                        chatMessage.setContent(temp[3]);
                    }

                    // Types of 200 and above are system messages shown in the tip bar or the
                    // counter. Lower types are chat lines.
                    if (chatMessage.getType_message() >= 200) {//系统消息
                        switch (chatMessage.getType_message()) {
                            case WebchatClient.MSGTYPE_SYS_COUNTDOWN://直播即将结束
                                Message message = Message.obtain();
                                message.what = 4500;
                                try {
                                    // Numeric countdown content goes to case 4500 as seconds.
                                    // Anything else is shown as a plain tip through case 4503.
                                    message.obj = Integer.parseInt(chatMessage.getContent());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    message.obj = chatMessage.getContent();
                                    message.what = 4503;
                                }
                                handler.sendMessage(message);
                                break;
                            case WebchatClient.MSGTYPE_SYS_CLASSOVER://结束上课
                                handler.sendEmptyMessage(4501);
                                break;
                            case WebchatClient.MSGTYPE_SYS_ONLINECOUNT://在线人数
                                Message message1 = Message.obtain();
                                message1.what = 4502;
                                try {
                                    int count = Integer.parseInt(chatMessage.getContent());
                                    onlineNums=Long.parseLong(chatMessage.getContent());
                                    // The send interval widens as the room grows. For example, 30
                                    // users give 1 s and 800 users give 15 s, so case 4505 sends
                                    // less often in busy rooms.
                                    if (onlineNums<=50){
                                        sendRate=1*1000;
                                    }else if (onlineNums<=100){
                                        sendRate=3*1000;
                                    }else if (onlineNums<=500){
                                        sendRate=10*1000;
                                    }else if (onlineNums<=1000){
                                        sendRate=15*1000;
                                    }else if (onlineNums<=5000){
                                        sendRate=40*1000;
                                    }else if (onlineNums>=10000){
                                        sendRate=60*1000;
                                    }
                                    AppLog.e("onlineCount",count+"");
                                    message1.obj = count;
                                    handler.sendMessage(message1);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                break;
                            default:
                                // Any other system type shows its content as tip text.
                                Message message2 = Message.obtain();
                                message2.what = 4503;
                                message2.obj = chatMessage.getContent();
                                handler.sendMessage(message2);
                                break;
                        }
                    } else {//聊天消息
                        // Chat lines carry no time on the wire, so the local receive time is used.
                        chatMessage.setTime(System.currentTimeMillis());
                        Message message3 = Message.obtain();
                        message3.what = 4000;
                        message3.obj = chatMessage;
                        handler.sendMessage(message3);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        webchatClient.setOnNetStateChangeListener(new WebchatClient.OnNetStateChangeListener() {
            @Override
            public void onNetStateChange(int connect_status) {
                AppLog.d(TAG + "WebchatClient--onNetStateChange", "state = " + connect_status);
                // Repeated reports of the same status are ignored. Because connectStatus starts at
                // STATE_DISCONNECTED, a first report of it posts nothing.
                if (connectStatus==connect_status){
                    return ;
                }
                connectStatus=connect_status;
                // In the shown handler, cases 4001 and 4002 only log and case 4003 does nothing. A
                // state change therefore has no visible effect beyond updating connectStatus.
                switch (connectStatus) {
                    case WebchatClient.STATE_INVALID:
                    case WebchatClient.STATE_CONNECTING:
                    case WebchatClient.STATE_HANKSHAKE:
                        handler.sendEmptyMessage(4001);//连接中
                        break;
                    case WebchatClient.STATE_CONNECTED://连接成功
                        handler.sendEmptyMessage(4002);
                        break;
                    case WebchatClient.STATE_DISCONNECTED:
                        // closeChatServer sets isDestoryed before calling close, so a disconnect
                        // reported after closing posts no handler messages.
                        if (!isDestoryed){
                            handler.sendEmptyMessage(4001);//连接中
                            handler.sendEmptyMessage(4003);
                        }
                        break;
                }
            }
            });
        // The result is only logged. It is -1 whenever connectStatus was not STATE_DISCONNECTED.
        int open= connectToServer();
        AppLog.d(TAG+"open= ",open+"");
        // This starts the send loop. Each 4505 reschedules itself in handleMessage until onDestroy
        // clears handler.context, after which the reschedule is skipped too and the loop stops.
        handler.sendEmptyMessageDelayed(4505, sendRate);
    }

    /**
     * Returns the result of open when disconnected and −1 otherwise. In this file it is only
     * called from initChatServer, so a connection closed by closeChatServer is not reopened here.
     */
    private int connectToServer(){
        AppLog.d(TAG+"WebchatClient--connectToServer()-----","connectStatus = "+connectStatus);
        if (connectStatus == WebchatClient.STATE_DISCONNECTED) {
            AppLog.d(TAG+"connectToServer()-----"
                    ,"url_server =" + url_server
                            + "port =" + port
                            + "roomId =" + roomId
                            + "userId =" + userId
                            + "userName =" + userName
                            + "room_end_time =" + room_end_time
                            + "receiveDataMethod =" + receiveDataMethod
                            + "netStateMethod =" + netStateMethod);
            return webchatClient.open(url_server
                    ,port
                    ,roomId
                    ,userId
                    ,userName
                    ,room_end_time
                    ,receiveDataMethod
                    ,netStateMethod);
        }else {
            return -1;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.img_back:
                onBackPressed();
                break;
            case R.id.send:
                String content=editText_content.getText().toString();
                // Text that is empty or only whitespace is rejected. Text that passes is sent
                // untrimmed.
                if (!TextUtils.isEmpty(content.trim())) {
                     if (UIUtils.isNetworkAvailable()) {
                         try { //对于中文可能会用到
                             // URL-encoding turns any '|' in the text into %7C, so user text
                             // cannot add wire fields. Spaces become '+'. onBindViewHolder decodes
                             // it again.
                             content = URLEncoder.encode(content, "utf-8");
                         } catch (Exception e) {
                             e.printStackTrace();
                         }
                         AppLog.d(TAG + "content", content);
                         // The wire string uses type 1 and role 4. The local copy below uses role
                         // −1 instead, so the adapter colours it as the user's own line.
                         String SENDMESSAGE ="1|4|" + userName + "|" + content;
                         // The message is only queued here. Handler case 4505 sends at most one
                         // queued message per sendRate tick, and only while connectStatus is STATE_CONNECTED.
                         // The local copy below is shown at once.
                         sendMessageList.add(SENDMESSAGE);
                         editText_content.setText("");

                         ChatMessage chatMessage = new ChatMessage();
                         chatMessage.setType_message(1);
                         chatMessage.setType_role(-1);
                         chatMessage.setUserName(userName);
                         chatMessage.setContent(content);
                         chatMessage.setTime(System.currentTimeMillis());
                         Message message= Message.obtain();
                         message.what=4000;
                         message.obj=chatMessage;
                         handler.sendMessage(message);
                     }else{
                         ToastUtils.makeText(this, getResources().getString(R.string.network_not_connected),Toast.LENGTH_SHORT);
                     }
                } else {
                    ToastUtils.makeTip(this, "消息不能为空", Toast.LENGTH_SHORT);
                }
                break;
            case R.id.fullScreen:
                if (isLandScape) {
                    setPortrait();
                } else {
                    setLandScape();
                }
                break;
            case R.id.closeTip_chat_live:
                tips_layout.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * 设置竖屏
     */
    private void setPortrait(){
        // In portrait on API 21+, the content is padded by the status bar height. setLandScape
        // removes that padding.
        if(Build.VERSION.SDK_INT>=21)baseContentView.setPadding(0, UIUtils.getStatusBarHeight(this), 0, 0);
        isLandScape = false;
        fullScreen.setVisibility(View.VISIBLE);
        listAndEditLayout.setVisibility(View.VISIBLE);
        // Restores the swipe-back edge that setLandScape set to 0.
        getSwipeBackLayout().setEdgeSize(50);
        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        // Only the FLAG_FULLSCREEN bit is cleared, and the other window flags are kept.
        attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setAttributes(attrs);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

        //根据屏幕是否横屏，videoView高宽需要互换
        FrameLayout.LayoutParams params1 = (FrameLayout.LayoutParams) playerLayout.getLayoutParams();
        params1.gravity = Gravity.TOP;
        playerLayout.setLayoutParams(params1);
        ViewGroup.LayoutParams params = videoView.getLayoutParams();
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // This is the same params object as params1, fetched again. It restores the 16:9 portrait
        // height computed in initUI.
        FrameLayout.LayoutParams paramsPlayerLayout = (FrameLayout.LayoutParams) playerLayout.getLayoutParams();
        paramsPlayerLayout.width = ViewGroup.LayoutParams.MATCH_PARENT;
        paramsPlayerLayout.height = maxHeight;
        playerLayout.setLayoutParams(paramsPlayerLayout);
        playerLayout.setRotation(0);
    }

    /**
     * 设置横屏
     */
    private void setLandScape(){
        // Full screen is simulated by rotating the player view 90 degrees rather than changing the
        // activity orientation.
        if(Build.VERSION.SDK_INT>=21)baseContentView.setPadding(0, 0, 0, 0);
        isLandScape = true;
        UIUtils.hideSoftInput(appContext, editText_content);
        listAndEditLayout.setVisibility(View.GONE);
        // An edge size of 0 turns off swipe-back while the rotated player is showing.
        getSwipeBackLayout().setEdgeSize(0);
        fullScreen.setVisibility(View.INVISIBLE);
        //根据屏幕是否横屏，videoView高宽需要互换
        ViewGroup.LayoutParams params= videoView.getLayoutParams();
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        FrameLayout.LayoutParams params1 = (FrameLayout.LayoutParams) playerLayout.getLayoutParams();
        params1.gravity = Gravity.CENTER;
        playerLayout.setLayoutParams(params1);

        FrameLayout.LayoutParams paramsPlayerLayout = (FrameLayout.LayoutParams) playerLayout.getLayoutParams();
        // Width and height are swapped before the 90° rotation. On a 1080×1920 screen, the player
        // is laid out 1920 wide and 1080 tall, centred, and after rotating it covers the whole
        // screen.
        paramsPlayerLayout.width = screenHight;
        paramsPlayerLayout.height = screenWidth;
        playerLayout.setLayoutParams(paramsPlayerLayout);
        playerLayout.setRotation(90);
        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setAttributes(attrs);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The chat is closed and the player released. Clearing handler.context makes any messages
        // still queued, including the 4505 tick, do nothing.
        closeChatServer();
        videoView.onDestroy();
        handler.context=null;
    }

    private void closeChatServer() {
        // closeChatServer is called from the swipe listener, onBackPressed and onDestroy. The
        // isDestoryed flag makes close run at most once.
        if (webchatClient!=null && !isDestoryed) {
            isDestoryed=true;
            webchatClient.close();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        videoView.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (videoView!=null) {
            // initPlayer sets up and starts the stream again each time, not just on the first
            // resume.
            initPlayer();
            videoView.onResume();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // CONNECTIVITY_ACTION is a sticky broadcast, so the receiver can fire right after
        // registering with the current state and call reconnect.
        registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    protected void onStop() {
        super.onStop();
        try {
            // The receiver is registered in onStart and unregistered here. A second unregister
            // throws IllegalArgumentException, which is caught.
            unregisterReceiver(networkReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // In the rotated full-screen view, back only returns to the portrait layout.
        if(isLandScape){
            setPortrait();
        }else {
            // The page is left only while the device orientation is portrait. In any other
            // orientation the back press is consumed and nothing happens.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
                closeChatServer();
                UIUtils.hideSoftInput(appContext, editText_content);
                super.onBackPressed();
            }
        }
    }

    class NetworkReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                // States 1 and 2 both lead to reconnect. State 0 is only logged.
                if (UIUtils.getNetState() == 1) {
                    reconnect();
                } else if (UIUtils.getNetState() == 2) {
                    reconnect();
                } else if (UIUtils.getNetState() == 0) {
                    AppLog.d(TAG+"-----断网了", "getNetState()----0");
                }
            }
        }
    }
    /**
     * 重连
     */
    private void reconnect(){
        AppLog.d(TAG,"连网成功、执行----reconnect()");
        // A dialog raised by a player error is dismissed once connectivity returns.
        if (dialogUtils!=null&& dialogUtils.isShowing()){
            dialogUtils.dismiss();
        }

        // Only the stream is restarted here, and only when an error without network set the flag.
        // The chat connection is not touched.
        if(isReconnectionVideo && !isClassOver){
            videoView.setVideoPath(liveUrl).start();
            isReconnectionVideo =false;
        }
    }

    /**
     * It is created on the main thread in onCreate, so handleMessage runs there. It reaches the
     * activity through context, which onDestroy sets to null.
     */
    static class LiveCourseDetailHandler extends  Handler{
        private WeakReference<LiveCourseDetailActivity> mOuter;
        private LiveCourseDetailActivity context;
        LiveCourseDetailHandler(LiveCourseDetailActivity activity){
            mOuter=new WeakReference<>(activity);
            context=mOuter.get();
        }
        @Override
        public void handleMessage(Message msg) {
            if (context!=null) {
                switch (msg.what) {
                    case 4000:
                        ChatMessage chatMessage = (ChatMessage) msg.obj;
                        // Appends the line, refreshes every row and scrolls to the newest message.
                        context.messageList.add(chatMessage);
                        context.messageAdapter.notifyDataSetChanged();
                        context.linearLayoutManager.scrollToPosition(context.messageList.size() - 1);
                        break;
                    case 4502:
                        // msg.obj is the boxed int posted by the online-count branch of
                        // onReceiveMsg.
                        int count = (int) msg.obj;
                        context.onlineCount.setText("在线人数:" + count);
                        break;
                    case 4503://系统消息
                        context.tips_layout.setVisibility(View.VISIBLE);
                        context.tip.setText((String) msg.obj);
                        context.tip.setTextColor(ApiUtils.getColor(context, R.color.blue));
                        context.closeTip_chat_live.setImageResource(R.drawable.close_chat_live);
                        break;
                    case 4500://直播即将结束
                        int start_time = (int) msg.obj;
                        context.tips_layout.setVisibility(View.VISIBLE);
                        context.tip.setTextColor(ApiUtils.getColor(context, R.color.blue));
                        context.closeTip_chat_live.setImageResource(R.drawable.close_chat_live);
                        // The countdown seconds are formatted by UIUtils.convertSecond before
                        // display.
                        context.tip.setText("直播将在"+UIUtils.convertSecond(start_time)+"后结束");
                        break;
                    case 4501://结束上课
                        context.isClassOver=true;
                        // When class ends, the rotated view is left and the full-screen button
                        // hidden, so only the red tip remains. isClassOver also blocks later
                        // stream restarts.
                        if (context.isLandScape){
                            context.setPortrait();
                            context.fullScreen.setVisibility(View.INVISIBLE);
                        }
                        context.tips_layout.setVisibility(View.VISIBLE);
                        context.tip.setText("已到下课时间");
                        context.tip.setTextColor(ApiUtils.getColor(context, R.color.red));
                        context.closeTip_chat_live.setImageResource(R.drawable.close_class_over);
                        break;
                    case 4504://视频源播放断开
                        // Shows the prepare/end image and hides the button while the stream
                        // restarts. onInfo hides the image and shows the button again once frames
                        // render.
                        context.prepare_or_end.setVisibility(View.VISIBLE);
                        context.videoView.setVideoPath(context.liveUrl).setTitle("").start();
                        context.fullScreen.setVisibility(View.INVISIBLE);
                        break;
                    case 4505://消息发送
                        /**
                         * 必须是在连接成功的情况下才能进行消息的发送
                         */
                        if (context.sendMessageList !=null&& context.sendMessageList.size()>0 && context.connectStatus == WebchatClient.STATE_CONNECTED){
                            context.webchatClient.send(context.sendMessageList.get(0));
                            AppLog.d(TAG+"sendMSG==", context.sendMessageList.get(0));
                            context.sendMessageList.remove(0);
                        }
                        // Rescheduled whether or not anything was sent, so the loop keeps running
                        // with the latest sendRate.
                        context.handler.sendEmptyMessageDelayed(4505, context.sendRate);
                        break;
                    case 4002://连接成功
                        AppLog.d(TAG+"连接成功----",context.connectStatus+"");
                        break;
                    case 4001://连接中
                        AppLog.d(TAG+"连接中----",context.connectStatus+"");
                        break;
                    case 4003:
                        break;
                }
            }
        }
    }
}
