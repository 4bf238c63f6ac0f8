/*
 * Runs one chat screen, either a group conversation (recvType 0) or a one-to-one conversation
 * (recvType 1). onCreate reads the launching Intent, resolves the user's role, picks the matching
 * database, loads the newest ten rows from a table named after the own account id and gId, and
 * wires up the input panel, the list and the native message callback. Messages reach the shared
 * list in three ways: composed here (text, picture, audio) through addMsgAndScrollBottom, posted
 * by the native callback through mHander, or delivered by broadcasts. Unsent input is saved to
 * preferences under the table name in onDestroy and restored in the next onCreate. onDestroy also
 * undoes the receiver and callback registrations made in onCreate.
 */
package com.im.ui;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.model.PhotoInfo;

import com.veldelin.cus.xyketang.R;
import com.veldelin.jni.chatnetio;
import com.veldelin.simpleness.activity.BaseActivity;
import com.veldelin.simpleness.utils.AppLog;
import com.veldelin.simpleness.utils.ToastUtils;
import com.im.IM;
import com.im.adapter.ChatAdapter;
import com.im.bean.GroupItem;
import com.im.bean.MsgBean;
import com.im.db.IMDAO;
import com.im.service.TimeTaskService;
import com.im.utils.ChatPauseOnScrollListener;
import com.im.utils.FileUtils;
import com.im.utils.HttpUtil;
import com.im.utils.MediaManager;
import com.im.utils.MsgManager;
import com.im.utils.SpUtils;
import com.veldelin.simpleness.utils.ThreadPoolUtil;
import com.im.view.AudioRecordButton;
import com.im.view.FaceRelativeLayout;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ChatGroupActivity extends BaseActivity {

    /**
     * The only what value handleMessage acts on; a message with any other what value is ignored.
     */
    private static final int MSG_CALLBACK = 1; // 消息回调的Handler标记
    /**
     * Passed to GalleryFinal for multi-select and switched on in ChatOnHanlderResultCallback,
     * which sends every picked photo.
     */
    private static final int REQUEST_CODE_PHOTO = 1000; //使用图片选择窗口  提取图片高清大图  的返回事件标记
    /**
     * Passed to GalleryFinal for the camera; the success callback sends only the first result.
     */
    private static final int REQUEST_CODE_CAMERA = 1001; //  拍照  的返回事件标记
    /**
     * Used by both the course and the test-paper launches, so onActivityResult handles both the
     * same way: it appends the returned msgBean.
     */
    private static final int REQUEST_CODE_COURSE = 1003; // 跳转到 课程界面返回标记
    /**
     * The value 3 is treated as student everywhere in this class; any other value counts as a
     * manager. initIdentity re-reads it before each permission check.
     */
    public int mIdentity; // 用户在群组中的角色
    /**
     * Also parsed with Integer.parseInt in the native callback, so it must hold a decimal number
     * for that comparison to work.
     */
    public String gId;//群组id
    public String name;//群组名字
    /**
     * Chooses the database, whether role checks can pass, which recent-list entry is updated and
     * which offline flag is reset on back.
     */
    public int recvType; //0:群组  1:单聊
    public String groupMemberName;
    TextView mChatGroupTitle;
    TextView mChatGroupAbout;
    private PopupWindow mChatGroupAboutPw;
    ListView mChatListview;
    SwipeRefreshLayout mChatRefresh;
    public FaceRelativeLayout mFaceRelativeLayout; //包含着输入框和更多面板的View
    private ChatAdapter adapter;
    private String description; //群组的简介
    private int accountUpperLimit; //群人数上限
    private IMDAO mDAO; //数据库访问对象
    private String iconUrl;
    /**
     * Built as "chat" + own account id + gId, e.g. account 12 and gId "34" give "chat1234". The
     * same string is the preferences key for the draft.
     */
    private String tableName;
    /**
     * The same list object is handed to ChatAdapter, so prepending in onRefresh and clearing in
     * the delete broadcast change what the adapter shows.
     */
    private ArrayList<MsgBean> mData; //聊天消息  加载到的数据
    private GroupItem groupItem;  //群聊
    private GroupItem memberIterm; //个人聊天
    private HashMap<Integer, Bitmap> cache;
    /**
     * Assigned only at the end of onCreate; onPic and onPhoto read this field when they are
     * tapped.
     */
    private ChatOnHanlderResultCallback onHanlderResultCallback;
    /**
     * The last measured gap between the screen bottom and the visible frame bottom. It lets the
     * layout listener skip passes where the gap did not change.
     */
    private int editTextHeight = 0; //EditText的高度

    /**
     * 点击 + 之后各按钮的监听
     */
    private FaceRelativeLayout.CHatAddListener mOnChatAddListener = new FaceRelativeLayout.CHatAddListener() {
        @Override
        public void onPic() {  //图片选择按钮的事件监听
            // Picked photos come back through onHanlderResultCallback, which calls sendPicMsg for
            // each one.
            GalleryFinal.openGalleryMuti(REQUEST_CODE_PHOTO, IM.getInstance().functionConfig, onHanlderResultCallback);
        }

        @Override
        public void onPhoto() {//拍照选择按钮的  事件监听

            // 6.0以上做权限判断
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // From Android 6.0 the camera needs a runtime grant, so it is checked before
                // opening.
                int hasCameraPermission = ContextCompat.checkSelfPermission(ChatGroupActivity.this, Manifest.permission.CAMERA);

                if (hasCameraPermission != PackageManager.PERMISSION_GRANTED) {
                    // This branch only asks for the permission with request code 1; the camera is
                    // not opened in this call.
                    requestPermissions(new String[]{Manifest.permission.CAMERA}, 1);
                } else {
                    GalleryFinal.openCamera(REQUEST_CODE_CAMERA, IM.getInstance().functionConfig, onHanlderResultCallback);
                }
            } else {
                GalleryFinal.openCamera(REQUEST_CODE_CAMERA, IM.getInstance().functionConfig, onHanlderResultCallback);
            }
        }

        @Override
        public void onClass() { //课程按钮的监听

            // isAdministrator re-reads the role and shows a toast on refusal. This guards the case
            // where the buttons were shown under an older role.
            if (!isAdministrator()) //管理员
                return;

            Intent intent = new Intent(ChatGroupActivity.this, CourseListActivity.class);
            intent.putExtra("gId", gId);
            intent.putExtra("name", name);
            intent.putExtra("recvType", recvType);
            // The groupName extra is added only for group chats.
            if (recvType == 0) { //如果是群聊
                intent.putExtra("groupName", groupMemberName);
            }
            // On RESULT_OK the started screen's msgBean comes back through onActivityResult and is
            // appended to the list.
            startActivityForResult(intent, REQUEST_CODE_COURSE);
        }

        @Override
        public void onTeastpaper() { //试卷按钮的监听

            if (!isAdministrator()) //管理员
                return;

            Intent intent = new Intent(ChatGroupActivity.this, ExaminationPaperListActivity.class);
            intent.putExtra("gId", gId);
            intent.putExtra("name", name);
            intent.putExtra("recvType", recvType);
            if (recvType == 0) {//如果是群聊
                intent.putExtra("groupName", groupMemberName);
            }
            // Reuses REQUEST_CODE_COURSE, so a returned test paper message takes the same append
            // path as a course.
            startActivityForResult(intent, REQUEST_CODE_COURSE);
        }

        @Override
        public void onHomeWork() {//作业按钮的监听

            if (!isAdministrator()) //管理员
                return;

            Intent intent = new Intent(ChatGroupActivity.this, ReleaseHomeworkActivity.class);
            intent.putExtra("gId", gId);
            intent.putExtra("recvType", recvType);
            intent.putExtra("groupName", name);
            if (recvType == 0) { //如果是群组
                intent.putExtra("groupMemberName", groupMemberName);
            }
            // Started without a result, so nothing comes back here from the homework screen.
            startActivity(intent);
        }

        @Override
        public void onChatAdd() { //判断是学生状态  还是老师状态，学生的状态不具备  课程，作业，试卷的按钮
            // The role is refreshed each time the + panel opens, so button visibility follows the
            // current roleMap entry.
            initIdentity(); //刷新身份
            // Students (3) and every one-to-one chat get no course, homework or test-paper
            // buttons.
            if (mIdentity == 3 || recvType == 1) {
                mFaceRelativeLayout.tvClass.setVisibility(View.GONE);
                mFaceRelativeLayout.tvHomework.setVisibility(View.GONE);
                mFaceRelativeLayout.tvTeastpaper.setVisibility(View.GONE);
            } else { //老师
                mFaceRelativeLayout.tvClass.setVisibility(View.VISIBLE);
                mFaceRelativeLayout.tvHomework.setVisibility(View.VISIBLE);
                mFaceRelativeLayout.tvTeastpaper.setVisibility(View.VISIBLE);
            }
        }

        //是否为管理者
        private boolean isAdministrator() {
            // Re-read on every tap rather than relying on the value stored in onCreate.
            initIdentity();//刷新身份
            // Same rule as onChatAdd, so a button that has just been hidden would also refuse
            // here.
            if (mIdentity == 3 || recvType == 1) {
                Toast.makeText(ChatGroupActivity.this, "您已不是管理员", Toast.LENGTH_SHORT).show();
                return false;
            } else {
                return true;
            }
        }
    };

    /**
     * 编辑框的监听，不为空则显示发送按钮，为空就隐藏发送按钮
     */
    private TextWatcher mWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Only a truly empty string counts as empty; whitespace-only text still shows the send
            // button.
            if (!"".equals(s.toString())) {
                // The fade-in runs only on the change from GONE, so typing more characters does
                // not restart it.
                if (mFaceRelativeLayout.sendMsg.getVisibility() == View.GONE) {
                    mFaceRelativeLayout.sendMsg.setVisibility(View.VISIBLE);
                    mFaceRelativeLayout.chatAdd.setVisibility(View.INVISIBLE);
                    showSendMsg(mFaceRelativeLayout.sendMsg); //显示函数
                }
            } else { //隐藏发送按钮
                // Runs on every change that leaves the box empty, including the setText("") after
                // sending, and swaps the + button back in.
                mFaceRelativeLayout.chatAdd.setVisibility(View.VISIBLE);
                mFaceRelativeLayout.sendMsg.setVisibility(View.GONE);
                hideSendMsg(mFaceRelativeLayout.sendMsg);
            }
        }
    };


    /**
     * 文本消息的事件监听
     */
    private View.OnClickListener mSendMsgListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Stops empty sends; whitespace-only text still passes this check.
            if (TextUtils.isEmpty(mFaceRelativeLayout.et_sendmessage.getText().toString())) {
                return;
            }
            MsgBean msgBean = getTextMsg(mFaceRelativeLayout.et_sendmessage.getText().toString());
            addMsgAndScrollBottom(msgBean); //添加消息并滚动到列表的最底部
            // Clearing the box fires afterTextChanged with empty text, which hides the send button
            // again.
            mFaceRelativeLayout.et_sendmessage.setText("");  //清空编辑文本框
        }
    };

    /**
     * Handler消息机制来刷新列表
     */
    private Handler mHander = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_CALLBACK) {
                final MsgBean msgBean = (MsgBean) msg.obj;
                // For audio, content holds a remote path. The local file name is its last "/"
                // segment, e.g. ".../x/b.amr" gives external storage + "/netschool/audio/b.amr".
                if (msgBean.getMsgType() == MsgBean.MESSAGE_1V1_AUDIO || msgBean.getMsgType() == MsgBean.MESSAGE_TYPE_AUDIO) { //如果类型为语音
                    final File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/netschool/audio" + msgBean.getContent().substring(msgBean.getContent().lastIndexOf("/")));
                    // The file check and download run on the pool, keeping them off the Handler's
                    // thread. Afterwards content is rewritten to the local path.
                    ThreadPoolUtil.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            if (!file.exists()) {
                                HttpUtil.downloadFromServer(msgBean.getContent(), 2);
                            }
                            msgBean.setContent(file.getAbsolutePath());
                        }
                    });
                }
                // The adapter is told about the message right away; it does not wait for the
                // background download.
                adapter.notifyDataMsg(msgBean); //添加消息
            }
        }
    };
    /**
     * 消息回调
     */
    private chatnetio.CallbackMsgListener mOnCallbackMsg = new chatnetio.CallbackMsgListener() {
        @Override
        public void onCallbackMsg(MsgBean msgBean) {

            //判断消息是否属于当前会话
            if (msgBean.getRecvType() == recvType && (msgBean.getSenderId() == Integer.parseInt(gId) || msgBean.getRecvId().equals(gId))) {
                // The message is handed to mHander so that adapter work happens on the thread that
                // owns the Handler, not on the caller's thread.
                Message message = Message.obtain();
                message.obj = msgBean;
                message.what = MSG_CALLBACK;
                mHander.sendMessage(message);
                Log.d("TAG", "消息回调Chat" + msgBean);
            }
        }
    };
    /**
     * 消息更新的广播接收器
     */
    private BroadcastReceiver updateReceiver;

    /**
     * 点击列表项后的监听
     */
    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Tapping a message closes the emoticon and more panels and hides the keyboard.
            mFaceRelativeLayout.viewGone(mFaceRelativeLayout.chooseEmoticon);
            mFaceRelativeLayout.viewGone(mFaceRelativeLayout.chooseMore);
            mFaceRelativeLayout.hideTypeWriting(); //隐藏软键盘
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters here: initView binds the views first, initIntent sets gId and recvType,
        // and initIdentity then needs both of them.
        setBaseContentView(R.layout.activity_chat_group);
        initView(); //初始化控件
        initIntent();
        initIdentity();  //身份管理
        initRefresh();
        initUpdateReceiver();
        mChatGroupTitle.setText(name);
        Log.d("TAG", "IM.getInstance().userInfo.accountId:" + IM.getInstance().userInfo.accountId);
        // tableName needs gId, so it can only be built after initIntent.
        tableName = "chat" + IM.getInstance().userInfo.accountId + gId; //说明 chat  个人id  聊天对象id
        if (recvType == 0) { //群聊
            // All group chats share roomDB, while each one-to-one chat opens a database named own
            // account id + gId.
            mDAO = IMDAO.getInstance(IM.getInstance().roomDB);
            mChatGroupAbout.setVisibility(View.VISIBLE);
        } else { //单聊天
            mDAO = IMDAO.getInstance(IM.getInstance().userInfo.accountId + gId);
            mChatGroupAbout.setVisibility(View.GONE);
        }

        //单聊的数据库  个人id   gid

        cache = new HashMap<Integer, Bitmap>();
        // First page: the ten newest rows by _id; "0,10" is offset 0 with limit 10.
        mData = mDAO.queryMsg(tableName, null, null, null, null, null, "_id DESC", "0,10");
        adapter = new ChatAdapter(ChatGroupActivity.this, mData, tableName, getLayoutInflater(), mChatListview, cache);
        mChatListview.setAdapter(adapter);
        mChatListview.setVerticalScrollBarEnabled(true);
        // Jumps to the last row; skipped on an empty list to avoid selecting -1.
        if (adapter.getCount() > 0) {
            mChatListview.setSelection(adapter.getCount() - 1);
        }
        mChatListview.setOnScrollListener(new ChatPauseOnScrollListener(false, true, mChatListview, mChatRefresh, mFaceRelativeLayout));
        mChatListview.setOnItemClickListener(mOnItemClickListener);
        mFaceRelativeLayout.setOnCHatAddListener(mOnChatAddListener); //+ 面板按钮的监听
        // The recorder listener reaches the activity only through a SoftReference.
        ChatAudioRecordFinishListener mChatAudioRecordFinishListener = new ChatAudioRecordFinishListener(this);
        mFaceRelativeLayout.chatAudio.setAudioRecordFinishListener(mChatAudioRecordFinishListener); //语音记录
        mFaceRelativeLayout.et_sendmessage.addTextChangedListener(mWatcher); //编辑文本监听
        mFaceRelativeLayout.sendMsg.setOnClickListener(mSendMsgListener); //发送按钮点击监听
        // Replaces any listener on the shared native object; onDestroy sets it back to null.
        IM.getInstance().mChatJNI.setOnCallbackMsgListener(mOnCallbackMsg);//消息回调

        Log.d("TAG", "IM.getInstance().mChatJNI.status:" + IM.getInstance().mChatJNI.status);
        // Restores text saved by onDestroy under tableName, then clears the key so the same draft
        // is not restored again.
        String draft = SpUtils.getInstance(this).get(tableName, "");
        if (!TextUtils.isEmpty(draft)) {
            mFaceRelativeLayout.et_sendmessage.getText().insert(0, draft);
            mFaceRelativeLayout.et_sendmessage.setFocusable(true); //获取焦点

            SpUtils.getInstance(this).put(tableName, "");
        }
        // Created last, so it must exist before the + panel's picture or camera buttons are used.
        onHanlderResultCallback = new ChatOnHanlderResultCallback(this);
    }


    private void initView() {
        mChatGroupTitle = (TextView) findViewById(R.id.chat_group_title);
        mChatGroupAbout = (TextView) findViewById(R.id.chat_group_about);
        mChatListview = (ListView) findViewById(R.id.chat_listview);
        mFaceRelativeLayout = (FaceRelativeLayout) findViewById(R.id.list_item_date);
        mChatRefresh = (SwipeRefreshLayout) findViewById(R.id.chat_refresh);
        //退出监听
        findViewById(R.id.chat_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        findViewById(R.id.chat_group_about).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chatGroupAbout();
            }
        });

        //判断系统版本号是否 不低于 5.0
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Registered only on 5.0 and later; there the input panel is lifted by hand to sit
            // above the keyboard.
            mFaceRelativeLayout.et_sendmessage.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    Rect rect = new Rect();
                    getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
                    // Example: screen height 1920 with visible bottom 1100 gives 820, which
                    // becomes the panel's bottom margin.
                    int heightDifference = getWindowManager().getDefaultDisplay().getHeight() - rect.bottom;

                    // onGlobalLayout also fires after the setLayoutParams below. This equality
                    // check stops that from repeating the work.
                    if (heightDifference == editTextHeight) {
                        return;
                    }

                    editTextHeight = heightDifference;
                    AppLog.d("Keyboard Size", "Size: " + heightDifference);
                    // A positive gap means something covers the bottom, so the margin lifts the
                    // panel by that amount. A zero gap resets the margin.
                    if (heightDifference > 0) { //键盘弹出时，让底部的View随键盘一起顶起
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mFaceRelativeLayout.getLayoutParams();
                        params.setMargins(0, 0, 0, heightDifference);
                        mFaceRelativeLayout.setLayoutParams(params);
                    } else {//键盘收起时，底部边距恢复为0
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mFaceRelativeLayout.getLayoutParams();
                        params.setMargins(0, 0, 0, 0);
                        mFaceRelativeLayout.setLayoutParams(params);
                    }
                }
            });
        }
    }

    /**
     * 初始化广播
     * updateMsg :  添加信息
     * deleteAllChatMsg :  清空聊天记录
     * updateView :  更新消息
     */
    private void initUpdateReceiver() {
        // One receiver handles three actions; it is registered here and unregistered in onDestroy.
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction("com.veldelin.im.updateMsg");
        mFilter.addAction("com.veldelin.netSchool.deleteAllChatMsg");
        mFilter.addAction("com.veldelin.netSchool.im.updateView");
        updateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                switch (intent.getAction()) {
                    case "com.veldelin.im.updateMsg":
                        MsgBean msg = intent.getParcelableExtra("msgBean");
                        if (msg != null) {
                            // A message timed in the future is scheduled: it goes to
                            // TimeTaskService and MsgManager and is not shown in the list now.
                            if (msg.getMsgTime() > System.currentTimeMillis()) { //定时消息，交给定时服务处理
                                startService(new Intent(ChatGroupActivity.this, TimeTaskService.class).putExtra("msgBean", msg));
                                MsgManager.getInstace().sendHomeworkMsg(msg);
                            } else {
                                // Reminder types of both chat kinds are never appended to the
                                // list.
                                if (msg.getMsgType() != MsgBean.MESSAGE_TYPE_REMIND && msg.getMsgType() != MsgBean.MESSAGE_1V1_REMIND) {
                                    addMsgAndScrollBottom(msg);
                                }
                            }
                        }
                        //作业
                        int workId = intent.getIntExtra("workId", 0); //作业id
                        int answerId = intent.getIntExtra("answerId", 0); //作业答案id
                        // Both extras default to 0, so the update runs only when both ids are
                        // supplied.
                        if (workId != 0 && answerId != 0) {  //根据作业id在数据库查询是否存在该作业
                            // Finds the row whose teastpaperId equals workId. Only the first match
                            // is updated, with answerId stored in its courseId field.
                            ArrayList<MsgBean> list = mDAO.queryMsg(tableName, null, "teastpaperId=?", new String[]{workId + ""}, null, null, null, null);
                            if (list != null && !list.isEmpty()) {  //更新这条作业
                                MsgBean msgBean = list.get(0);
                                msgBean.setCourseId(answerId + "");
                                mDAO.updateMsgByMT(msgBean, tableName);
                                adapter.notifyDataSetChanged();
                            }
                        }

                        break;
                    case "com.veldelin.netSchool.deleteAllChatMsg":
                        String targetGId = intent.getStringExtra("gId");
                        // Only the in-memory list is emptied, and only when the broadcast's gId
                        // matches this chat; no database change is made here.
                        if (ChatGroupActivity.this.gId.equals(targetGId)) {
                            mData.clear();
                            adapter.notifyDataSetChanged();
                        }
                        break;
                    case "com.veldelin.netSchool.im.updateView":
                        MsgBean msgBean = intent.getParcelableExtra("msgBean");
                        // Accepts the message when this chat is its receiver or its sender. Its
                        // msgId is set to 0 before the adapter is notified.
                        if (msgBean.getRecvId().equals(gId) || gId.equals(msgBean.getSenderId() + "")) {
                            msgBean.setMsgId(0);
                            adapter.notifyDataMsg(msgBean);
                        }
                        break;
                }
            }

        };
        // Paired with unregisterReceiver in onDestroy.
        registerReceiver(updateReceiver, mFilter);
    }

    private void initIdentity() {
        if (recvType == 0) { //群聊
            try {
                // roleMap.get returns an Integer. A missing entry throws on unboxing, the catch
                // swallows it, and mIdentity keeps its old value (0 at first).
                mIdentity = IM.getInstance().roleMap.get(gId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else { //单聊
            // For one-to-one chats the role comes from the launching Intent, defaulting to 0.
            mIdentity = getIntent().getIntExtra("identity", 0);
        }
        Log.d("TAG", "mIdentity:" + mIdentity);
    }

    private void initIntent() {
        Intent intent = getIntent();
        gId = intent.getStringExtra("gId");
        iconUrl = intent.getStringExtra("iconUrl");
        name = intent.getStringExtra("name");
        groupMemberName = intent.getStringExtra("groupMemberName");
        description = intent.getStringExtra("description");
        // Defaults to 100 when the caller did not pass a limit.
        accountUpperLimit = intent.getIntExtra("accountUpperLimit", 100);
        recvType = getIntent().getIntExtra("recvType", 0);
        groupItem = (GroupItem) intent.getSerializableExtra("GroupItem");
        memberIterm = (GroupItem) intent.getSerializableExtra("MemberIterm");

        // Every time this screen opens it broadcasts closeMusic with this chat's gId.
        Intent intent1 = new Intent();
        intent1.putExtra("gId", gId);
        intent1.setAction("com.veldelin.netSchool.closeMusic");
        sendBroadcast(intent1);
    }

    private void initRefresh() {
        mChatRefresh.setColorSchemeColors(getResources().getColor(android.R.color.holo_blue_bright), getResources().getColor(android.R.color.holo_green_light), getResources().getColor(android.R.color.holo_orange_light), getResources().getColor(android.R.color.holo_red_light));
        mChatRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Next page offset is the count already loaded, e.g. 10 loaded gives "10,10", the
                // 11th to 20th newest rows.
                ArrayList<MsgBean> list = mDAO.queryMsg(tableName, null, null, null, null, null, "_id DESC", mData.size() + ",10");
                mData.addAll(0, list);
                adapter.notifyDataSetChanged();
                // Selects the last prepended row so the view stays near where the user was. An
                // empty page selects -1.
                mChatListview.setSelection(list.size() - 1);
                mChatRefresh.setRefreshing(false);
            }
        });
    }

    private void chatGroupAbout() {
        // The popup and its click handling are built on first use and reused afterwards.
        if (mChatGroupAboutPw == null) {
            final View contentView = getLayoutInflater().inflate(R.layout.chat_group_pw, null, false);
            TextView mChatGroupData = (TextView) contentView.findViewById(R.id.chat_group_data);
            TextView mChatGroupCourse = (TextView) contentView.findViewById(R.id.chat_group_course);
            TextView mChatGroupHomework = (TextView) contentView.findViewById(R.id.chat_group_homework);
            TextView mChatGroupTestpaper = (TextView) contentView.findViewById(R.id.chat_group_testpaper);
            TextView mChatGroupNotice = (TextView) contentView.findViewById(R.id.chat_group_notice);
            View.OnClickListener mChatGroupAboutListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (v.getId()) {
                        case R.id.chat_group_data: //群资料
                            Intent intent = new Intent(ChatGroupActivity.this, GroupInformationActivity.class);
                            intent.putExtra("gId", gId);
                            intent.putExtra("name", name);
                            intent.putExtra("groupMemberName", groupMemberName);
                            intent.putExtra("description", description);
                            intent.putExtra("accountUpperLimit", accountUpperLimit);
                            intent.putExtra("iconUrl", iconUrl);
                            startActivity(intent);
                            break;
                        case R.id.chat_group_course: //查看课程
                            Intent i = new Intent(ChatGroupActivity.this, GroupCourseActivity.class);
                            i.putExtra("gId", gId);
                            i.putExtra("name", name);
                            i.putExtra("groupMemberName", groupMemberName);
                            startActivity(i);
                            break;
                        case R.id.chat_group_homework: //作业
                            // Students (3) see their own homework list; any other role gets the
                            // management list with the group name.
                            if (3 == mIdentity) { // 用户身份为学生
                                Intent intentToStudentWork = new Intent(ChatGroupActivity.this, StudentWorkListActivity.class);
                                intentToStudentWork.putExtra("gId", gId);
                                intentToStudentWork.putExtra("recvType", recvType);
                                if (recvType == 0) { //群聊
                                    intentToStudentWork.putExtra("groupMemberName", groupMemberName);
                                }
                                startActivity(intentToStudentWork);
                            } else { // 用户身份为老师
                                Intent intent2 = new Intent(ChatGroupActivity.this, ManageWorkListActivity.class);
                                intent2.putExtra("gId", gId);
                                intent2.putExtra("recvType", recvType);
                                if (recvType == 0) { //群聊
                                    intent2.putExtra("groupMemberName", groupMemberName);
                                }
                                intent2.putExtra("groupName", name);
                                startActivity(intent2);
                            }
                            break;
                        case R.id.chat_group_testpaper: //试卷
                            Intent intent3 = new Intent(ChatGroupActivity.this, GroupPaperActivity.class);
                            intent3.putExtra("gId", gId);
                            intent3.putExtra("name", name);
                            intent3.putExtra("groupMemberName", groupMemberName);
                            startActivity(intent3);
                            break;
                        case R.id.chat_group_notice: //公告
                            Intent intent4 = new Intent(ChatGroupActivity.this, GroupNoticeActivity.class);
                            intent4.putExtra("gId", gId);
                            startActivity(intent4);
                            break;
                    }
                    // Every option dismisses the popup, which also restores the arrow icon through
                    // the dismiss listener.
                    mChatGroupAboutPw.dismiss();
                }
            };

            mChatGroupData.setOnClickListener(mChatGroupAboutListener); //群资料监听事件
            mChatGroupCourse.setOnClickListener(mChatGroupAboutListener); //课程的事件监听
            mChatGroupHomework.setOnClickListener(mChatGroupAboutListener); //作业的事件监听
            mChatGroupTestpaper.setOnClickListener(mChatGroupAboutListener); //试卷的事件监听
            mChatGroupNotice.setOnClickListener(mChatGroupAboutListener);

            // Focusable and outside-touchable with a background set, so a touch outside the popup
            // closes it.
            mChatGroupAboutPw = new PopupWindow(contentView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
            mChatGroupAboutPw.setFocusable(true);
            mChatGroupAboutPw.setOutsideTouchable(true);
            mChatGroupAboutPw.setBackgroundDrawable(new BitmapDrawable());
            mChatGroupAboutPw.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        // Shown under the about label, whose icon switches to the pressed shape until dismissal.
        mChatGroupAboutPw.showAsDropDown(mChatGroupAbout);
        Drawable nav_up = getResources().getDrawable(R.drawable.chat_group_shape_press); //弹窗展开时的图标
        nav_up.setBounds(0, 0, nav_up.getMinimumWidth(), nav_up.getMinimumHeight());
        mChatGroupAbout.setCompoundDrawables(null, null, nav_up, null);
        // Set again on each show; it puts back the normal icon.
        mChatGroupAboutPw.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                Drawable nav_up = getResources().getDrawable(R.drawable.chat_group_shape);
                nav_up.setBounds(0, 0, nav_up.getMinimumWidth(), nav_up.getMinimumHeight());
                mChatGroupAbout.setCompoundDrawables(null, null, nav_up, null);
            }
        });
    }

    /**
     * 添加消息  并且自动滚动到列表的最低端位置
     *
     * @param msgBean
     */
    private void addMsgAndScrollBottom(MsgBean msgBean) {
        // A message whose receiver is the own account id is not appended; scrolling and the
        // recent-list update are skipped too.
        if (msgBean.getRecvId().equals(IM.getInstance().userInfo.accountId + "")) {
            return;
        }
        adapter.addMsg(msgBean);
        mChatListview.setSelection(adapter.getCount() - 1);
        // Each appended message also creates or refreshes this chat's entry in the recent list.
        saveToRecentlyDB(recvType); //将会话添加到最近联系人表中
    }

    /**
     * 储存消息到最近联系人
     *
     * @param recvType
     */
    private void saveToRecentlyDB(int recvType) {
        // The recent list lives in a separate database per account, named "recentlyList" + account
        // id.
        IMDAO dao = IMDAO.getInstance("recentlyList" + IM.getInstance().userInfo.accountId);
        if (recvType == 0) { //群聊
            if (groupItem != null) {
                // A new entry is added (type 1 for groups, 2 for personal) and a refresh is
                // broadcast. An existing entry only has its time updated.
                if (!dao.queryRecentlyItemExist(groupItem.id)) { //最近联系人不存在就添加一条数据
                    dao.addRecentlyGroupItem(groupItem, 1);
                    Intent intent = new Intent();
                    intent.setAction("com.veldelin.netSchool.refreshRecentlyData");
                    sendBroadcast(intent);
                } else { //更新最近的数据
                    dao.updateRecentlyGroupListMsgTime(groupItem.id);
                }
            }
        } else if (recvType == 1) { //个人聊天
            if (memberIterm != null) {
                if (!dao.queryRecentlyItemExist(memberIterm.id)) {
                    dao.addRecentlyGroupItem(memberIterm, 2);
                    Intent intent = new Intent();
                    intent.setAction("com.veldelin.netSchool.refreshRecentlyData");
                    sendBroadcast(intent);
                } else { //更新最近的数据
                    dao.updateRecentlyGroupListMsgTime(memberIterm.id);
                }
            }
        }
    }


    /**
     * 发布图片信息
     *
     * @param path 图片的存放路径
     */
    private void sendPicMsg(String path) { //进行发布
        // The file name is the part after the last "/"; it is used to look for a local copy under
        // /netschool/pic/.
        String picName = path.substring(path.lastIndexOf("/") + 1);
        File picFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/netschool/pic/" + picName);
        // An existing copy is reused. Otherwise FileUtils.writeImage writes it, and the path it
        // returns becomes the message content.
        if (!picFile.exists()) {
            //写入图片到本地目录
            path = FileUtils.writeImage(path, picName, 100);
        } else {
            path = picFile.getAbsolutePath();
        }

        MsgBean picMsgBean = getBaseMsg();
        picMsgBean.setMsgType(MsgBean.MESSAGE_TYPE_PIC); //消息类型
        picMsgBean.setContent(path); //内容的路径
        addMsgAndScrollBottom(picMsgBean); // 在适配器中添加数据

        // After sending, the more panel is closed; with multi-select this runs once per photo.
        mFaceRelativeLayout.chooseMore.setVisibility(View.GONE); //图片发布之后隐藏更多面板
    }

    /**
     * 发布音频的实体类
     *
     * @param audioLength
     * @param path
     * @return
     */
    private MsgBean getAudioMsg(String audioLength, String path) {
        MsgBean audioMsg = getBaseMsg();
        // The recorded seconds arrive as a string, e.g. 3.5f becomes "3.5".
        audioMsg.setAudioLength(audioLength);
        audioMsg.setContent(path);
        audioMsg.setMsgType(MsgBean.MESSAGE_TYPE_AUDIO);
        return audioMsg;
    }

    /**
     * 文本信息实体类
     *
     * @param content 文本信息
     * @return
     */
    private MsgBean getTextMsg(String content) {
        MsgBean textMsg = getBaseMsg();
        textMsg.setContent(content); //内容
        textMsg.setMsgType(MsgBean.MESSAGE_TYPE_TEXT); // 类型
        return textMsg;
    }

    /**
     * 消息的基本信息
     *
     * @return
     */
    private MsgBean getBaseMsg() {
        MsgBean msgBean = new MsgBean(); //实体类
        msgBean.setSenderId(IM.getInstance().userInfo.accountId); //发送者的id
        msgBean.setSenderName(IM.getInstance().userInfo.screenName); //用户名字
        msgBean.setSenderIcon(IM.getInstance().userInfo.photoUrl); //头像
        msgBean.setRecvId(gId); //接收者id
        msgBean.setRecvType(recvType); //接受类型
        msgBean.setMsgTime(System.currentTimeMillis()); //设置当前的时间
        // Casting the millisecond time to int keeps only its low 32 bits, so the id can be
        // negative.
        msgBean.setMsgId((int) msgBean.getMsgTime());//设置消息的id
        return msgBean;
    }

    private void showSendMsg(View v) {
        // Fades in over 300 ms; setFillBefore applies the starting alpha before the first frame.
        AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
        animation.setDuration(300);
        animation.setFillBefore(true);
        v.startAnimation(animation);
    }

    private void hideSendMsg(View v) {
        AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
        animation.setDuration(300);
        v.startAnimation(animation);
    }

    private static class ChatAudioRecordFinishListener implements AudioRecordButton.AudioRecordFinishListener {

        /**
         * Holds the activity only softly, so the recorder view's listener does not keep a strong
         * reference to it.
         */
        private SoftReference<ChatGroupActivity> mReference;

        private ChatAudioRecordFinishListener(ChatGroupActivity activity) {
            if (mReference == null) {
                mReference = new SoftReference<>(activity);
            }
        }

        @Override
        public void onFinish(float seconds, String filePath) {
            ChatGroupActivity activity = mReference.get();
            Log.d("TAG", "录制时间=" + seconds + ",路径=" + filePath);
            // Three checks each reject the recording with the same error toast: no path, a missing
            // file, or failing MediaManager.checkPermission. The last one also deletes the file.
            if (filePath == null) {
                ToastUtils.makeText(activity, activity.getResources().getString(R.string.audio_record_error), Toast.LENGTH_SHORT);
                return;
            }
            File mFile = new File(filePath);
            if (!mFile.exists()) {
                ToastUtils.makeText(activity, activity.getResources().getString(R.string.audio_record_error), Toast.LENGTH_SHORT);
                return;
            }
            if (!MediaManager.getInstance().checkPermission(filePath)) {
                ToastUtils.makeText(activity, activity.getResources().getString(R.string.audio_record_error), Toast.LENGTH_SHORT);
                mFile.delete();
                return;
            }
            // An accepted recording goes through the same append path as text and pictures.
            MsgBean mAudioMsg = activity.getAudioMsg(seconds + "", filePath);
            activity.addMsgAndScrollBottom(mAudioMsg);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both the course and test-paper screens return here with a msgBean extra on RESULT_OK.
        if (requestCode == REQUEST_CODE_COURSE && resultCode == Activity.RESULT_OK) { //添加后结果
            MsgBean msgBean = data.getParcelableExtra("msgBean");
            addMsgAndScrollBottom(msgBean);
        }

        if (requestCode == 100 && resultCode == 200) {  //头像更新
            // With no data the account id is 0, and that is passed to notifyUserIcon.
            int accountId = data != null ? data.getIntExtra("accountId", 0) : 0;
            adapter.notifyUserIcon(accountId);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Audio playback is paused with the screen and resumed in onResume.
        MediaManager.getInstance().pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MediaManager.getInstance().resume();
        // Focus returns to the input box whenever the screen comes back.
        if (mFaceRelativeLayout.et_sendmessage != null) {
            mFaceRelativeLayout.et_sendmessage.requestFocus();
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back first closes the more panel, then the emoticon panel. Only when neither is open
        // does the key reach the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mFaceRelativeLayout.chooseMore.getVisibility() == View.VISIBLE) {
                mFaceRelativeLayout.chooseMore.setVisibility(View.GONE);
                return false;
            } else if (mFaceRelativeLayout.chooseEmoticon.getVisibility() == View.VISIBLE) {
                mFaceRelativeLayout.chooseEmoticon.setVisibility(View.GONE);
                return false;
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * 图片选择结果的回调
     */
    private static class ChatOnHanlderResultCallback implements GalleryFinal.OnHanlderResultCallback {

        private SoftReference<ChatGroupActivity> mReference;

        private ChatOnHanlderResultCallback(ChatGroupActivity activity) {
            if (mReference == null) {
                mReference = new SoftReference<>(activity);
            }
        }

        @Override
        public void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList) {
            // The request code tells the two sources apart: the gallery may return several photos,
            // the camera only the first one is used.
            switch (reqeustCode) {
                case REQUEST_CODE_PHOTO: //多图的发布
                    for (int i = 0; i < resultList.size(); i++) {
                        PhotoInfo photoInfo = resultList.get(i);
                        mReference.get().sendPicMsg(photoInfo.getPhotoPath());
                    }
                    break;
                case REQUEST_CODE_CAMERA:  //单图发布
                    PhotoInfo photoInfo = resultList.get(0);
                    mReference.get().sendPicMsg(photoInfo.getPhotoPath());
                    break;
            }
        }

        @Override
        public void onHanlderFailure(int requestCode, String errorMsg) {
            // Failures from either source show GalleryFinal's message as a toast.
            ToastUtils.makeText(mReference.get(), errorMsg, Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void onBackPressed() {
        // Clears the per-account offline flag for this chat kind, keyed account id + "offlineGro"
        // or + "offlinePer".
        if (recvType == 0) {
            SpUtils.getInstance(this).put(IM.getInstance().userInfo.accountId + "offlineGro", false);
        } else {
            SpUtils.getInstance(this).put(IM.getInstance().userInfo.accountId + "offlinePer", false);
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Any unsent text is stored under tableName so onCreate can restore it next time.
        String draft = mFaceRelativeLayout.et_sendmessage.getText().toString();
        if (!TextUtils.isEmpty(draft)) { //缓存输入框中未发送的内容
            SpUtils.getInstance(this).put(tableName, draft);
        }
        MediaManager.getInstance().pause();
        MediaManager.getInstance().release();
        // Drops queued callback messages so none reach the adapter after destruction.
        mHander.removeCallbacksAndMessages(null);
        adapter.clearAnima();
        mFaceRelativeLayout.chatAudio.romveCallBacksAndMessages();
        adapter.removeHandler();
        //广播注销
        if (updateReceiver != null)
            unregisterReceiver(updateReceiver);

        // The broadcast's tableName is account id + gId, without the "chat" prefix used for the
        // message table.
        if (IM.getInstance() != null && IM.getInstance().userInfo != null) { //更新最近的记录
            sendBroadcast(new Intent("com.veldelin.netSchool.updateRecentlyMsg").
                    putExtra("recvType", recvType)
                    .putExtra("tableName", IM.getInstance().userInfo.accountId + gId)
                    .putExtra("gId", gId));
        }


        //清除原始监听
        IM.getInstance().mChatJNI.setOnCallbackMsgListener(null);
        System.gc();
    }
}
