/*
 * Lets the user edit an unpublished homework and either save it as a draft or post it to a group.
 * onCreateView finds the views, turns the argument content into an editable item list shown
 * through HomeworkViewAdapter, and registers the clicks. saveOrPostNotice checks and serialises
 * the edited content, sends it on a pool thread, and reports back to the main thread through
 * handler messages -1 (failure) and 1 (success). After a successful post it broadcasts a homework
 * MsgBean and closes the activity. After a successful save it disables the save button and runs
 * timeRunnable as a countdown until message 2 enables it again.
 */
package com.im.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.veldelin.cus.xyketang.R;
import com.veldelin.simpleness.http.HttpHelper;
import com.im.IM;
import com.im.adapter.HomeworkViewAdapter;
import com.im.bean.HomeworkContentItem;
import com.im.bean.MsgBean;
import com.im.http.UrlHelper;
import com.im.ui.CourseListActivity;
import com.im.ui.ExaminationPaperListActivity;
import com.im.ui.ManageWorkListActivity;
import com.im.ui.ReleaseHomeworkActivity;
import com.im.utils.DialogUtils;
import com.im.utils.JsonParse;
import com.im.utils.MediaManager;
import com.veldelin.simpleness.utils.ThreadPoolUtil;
import com.im.utils.ToastUtils;
import com.im.view.HomeworkEditText;
import com.im.view.HomeworkGroupLayout;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 类描述：未发布作业
 */
public class NotReleaseFragment extends BaseHomeworkFragment implements View.OnClickListener {

    /**
     * Inflated in onCreateView, and every findViewById in initView goes through it, so initView
     * must run after inflation.
     */
    private View mRootView;
    /**
     * Touch area below the content; initListener uses it to move the caret to the last text item
     * when the user taps empty space.
     */
    private View mCoverBottomView;
    private ScrollView mScrollView;
    /**
     * The scroll view's own params, changed in initView to reserve a bottom margin and then set
     * back on the view.
     */
    RelativeLayout.LayoutParams layoutParams;
    private HomeworkGroupLayout mGroupLayout;
    private LinearLayout mHomeworkPicture;  //图片
    public LinearLayout mHomeworkVoice;     //语音
    public LinearLayout mHomeworkPager;     //关联试卷
    public LinearLayout mHomeworkCourse;    //关联课程
    /**
     * After a successful save this button is disabled and relabelled each second by timeRunnable
     * until message 2 restores it.
     */
    private TextView mHomeworkSave;         //保存
    /**
     * Hidden in initView and given no listener here; within this class saveOrPostNotice is only
     * called with isPost false.
     */
    public TextView mHomeworkReleaseBottom; //发布

    private HomeworkViewAdapter mHomeworkAdapter;
    /**
     * Items parsed from detailContent and passed to the adapter; the touch listener indexes it in
     * step with mGroupLayout's children.
     */
    private List<HomeworkContentItem> homeworkContentList;
    /**
     * mDetailContent and mDetailTitle start from the arguments and are replaced by the last
     * content and title the server accepted.
     */
    private String mDetailContent, mDetailTitle, gId, groupName, groupMemberName;
    /**
     * Starts from the arguments and is replaced by any non-zero id the server returns, so the next
     * request sends that id. For example, 0 followed by a reply id of 57 sends "57" next time.
     */
    private int workId;
    /**
     * Only copied into the MsgBean that is broadcast after a successful post.
     */
    private int recvType;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container.
        mRootView = inflater.inflate(R.layout.public_homework_layout, container, false);

        // Order matters: initData needs mScrollView and mGroupLayout from initView, and
        // initListener needs the list and adapter from initData.
        initView();
        initData();
        initListener();

        return mRootView;
    }

    private void initView() {
        mCoverBottomView = mRootView.findViewById(R.id.cover_bottom_view);
        mScrollView = (ScrollView) mRootView.findViewById(R.id.scroll_homework);
        layoutParams = (RelativeLayout.LayoutParams) mScrollView.getLayoutParams();
        mGroupLayout = (HomeworkGroupLayout) mRootView.findViewById(R.id.homework_content);
        mHomeworkPicture = (LinearLayout) mRootView.findViewById(R.id.homework_picture);
        mHomeworkVoice = (LinearLayout) mRootView.findViewById(R.id.homework_voice);
        mHomeworkPager = (LinearLayout) mRootView.findViewById(R.id.homework_pager);
        mHomeworkCourse = (LinearLayout) mRootView.findViewById(R.id.homework_course);
        mHomeworkSave = (TextView) mRootView.findViewById(R.id.homework_save);
        mHomeworkReleaseBottom = (TextView) mRootView.findViewById(R.id.homework_release_bottom);
        View emptyContentBottom = mRootView.findViewById(R.id.empty_content_bottom);
        View splitLine = mRootView.findViewById(R.id.split_line);

        // Reserves dp156 below the scroll view; the block after it shows the picture, voice,
        // paper, course and save controls and hides the empty placeholder and the bottom release
        // button.
        layoutParams.bottomMargin = getResources().getDimensionPixelSize(R.dimen.dp156);
        mScrollView.setLayoutParams(layoutParams);
        emptyContentBottom.setVisibility(View.GONE);
        mHomeworkPicture.setVisibility(View.VISIBLE);
        mHomeworkVoice.setVisibility(View.VISIBLE);
        mHomeworkPager.setVisibility(View.VISIBLE);
        mHomeworkCourse.setVisibility(View.VISIBLE);
        mHomeworkSave.setVisibility(View.VISIBLE);
        splitLine.setVisibility(View.VISIBLE);
        mHomeworkReleaseBottom.setVisibility(View.GONE);

        // Only these five views are routed to onClick.
        mHomeworkPicture.setOnClickListener(this);
        mHomeworkVoice.setOnClickListener(this);
        mHomeworkPager.setOnClickListener(this);
        mHomeworkCourse.setOnClickListener(this);
        mHomeworkSave.setOnClickListener(this);
    }

    private void initData() {
        homeworkContentList = new ArrayList<>();
        // Requires non-null arguments; a missing key gives null for strings and 0 for ints.
        gId = getArguments().getString("gId");
        workId = getArguments().getInt("workId");
        recvType = getArguments().getInt("recvType");
        mDetailContent = getArguments().getString("detailContent");
        mDetailTitle = getArguments().getString("detailTitle");
        groupMemberName = getArguments().getString("groupMemberName");
        groupName = getArguments().getString("groupName");

        // A null or empty detailContent keeps the list empty, which triggers the default input
        // below.
        if (!TextUtils.isEmpty(mDetailContent)) {
            homeworkContentList = JsonParse.getHomeworkContentList(mDetailContent);
        }

        mHomeworkAdapter = new HomeworkViewAdapter(getActivity(), mScrollView, mGroupLayout, homeworkContentList, true);
        initialization(mGroupLayout, mHomeworkAdapter, true, mDetailContent, mDetailTitle);

        // With no parsed items a blank text item is added at index 0 so there is somewhere to
        // type; the hint relies on addEditItem leaving the adapter's mEditInput pointing at that
        // new input.
        if (homeworkContentList.size() == 0) {
            addEditItem("", 0); // 默认新建第一个输入框
            mHomeworkAdapter.mEditInput.setHint("请输入作业内容");
        }
    }

    private void initListener() {
        mCoverBottomView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touches on an empty list are ignored, and the listener always returns false so
                // the touch is never consumed.
                if (homeworkContentList.size() > 0) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            //获取最后一个可编辑的item并移动光标
                            HomeworkEditText mEditInput;
                            // Scans from the end to find the last text item; for [text, picture,
                            // voice] the loop stops at i = 0.
                            for (int i = homeworkContentList.size() - 1; i >= 0; i--) {
                                if (homeworkContentList.get(i).getInputType() == TYPE_TEXT_INPUT) {
                                    // Falls back to the adapter's current input when index i is
                                    // beyond the child count or that child is not a
                                    // HomeworkEditText.
                                    mEditInput = mHomeworkAdapter.mEditInput;

                                    if (i < mGroupLayout.getChildCount() && mGroupLayout.getChildAt(i) instanceof HomeworkEditText) {
                                        mEditInput = (HomeworkEditText) mGroupLayout.getChildAt(i);
                                    }

                                    // Focuses the input with the caret at its end, then stops
                                    // scanning.
                                    mHomeworkAdapter.requestFocusEdit(mEditInput, true, mEditInput.length());
                                    return false;
                                }
                            }
                            break;
                    }
                }
                return false;
            }
        });
    }

    /**
     * Bound to the Looper of the thread that builds the fragment. It handles what = -1 (failure
     * toast), 1 (success) and 2 (re-enable save), and drops any message once the fragment has no
     * activity.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if (getActivity() == null) {
                return;
            }
            switch (msg.what) {
                case -1:
                    DialogUtils.dismissLoading();
                    Bundle bData = msg.getData();
                    if (bData != null) {
                        // A server-supplied message wins; otherwise the generic text depends on
                        // whether the request was a post or a save.
                        if (!TextUtils.isEmpty(bData.getString("message"))) {
                            ToastUtils.makeText(getActivity(), bData.getString("message"), Toast.LENGTH_LONG);
                        } else {
                            if (bData.getBoolean("isPost")) {
                                ToastUtils.makeText(getActivity(), "发布失败，请稍候再试", Toast.LENGTH_SHORT);
                            } else {
                                ToastUtils.makeText(getActivity(), "保存失败，请稍候再试", Toast.LENGTH_SHORT);
                            }
                        }
                    }
                    break;
                case 1:
                    DialogUtils.dismissLoading();
                    Bundle bundle = msg.getData();
                    if (bundle != null) {
                        if (bundle.getBoolean("isPost")) {
                            ToastUtils.makeTip(getActivity(), "发布成功", Toast.LENGTH_SHORT, false);
                            MsgBean msgBean = new MsgBean();
                            // publishTime is present only for a scheduled post, so the message
                            // carries the scheduled time and is flagged as timed; otherwise it
                            // uses the current time.
                            if(bundle.getString("publishTime") != null){
                                msgBean.setMsgTime(Long.parseLong(bundle.getString("publishTime")));
                                msgBean.setTimeHomework(1);
                            } else {
                                msgBean.setMsgTime(System.currentTimeMillis());
                                msgBean.setTimeHomework(0);
                            }
                            //用消息时间作为msgId
                            msgBean.setMsgId((int) msgBean.getMsgTime());
                            msgBean.setMsgType(MsgBean.MESSAGE_TYPE_HOMEWORK);
                            msgBean.setRecvId(gId);
                            msgBean.setRecvType(recvType);
                            msgBean.setSenderName(IM.getInstance().userInfo.screenName);
                            // Casts the host unconditionally, so a successful post assumes
                            // ReleaseHomeworkActivity is the host.
                            msgBean.setContent(((ReleaseHomeworkActivity) getActivity()).mHomeworkTitle.getText().toString());
                            msgBean.setSenderId(IM.getInstance().userInfo.accountId);
                            msgBean.setTestId(workId + "");
                            msgBean.setSenderIcon(IM.getInstance().userInfo.photoUrl);
                            msgBean.setGroupName(groupName);
                            // Hands the new homework message to whatever receiver listens for this
                            // action before the activity closes.
                            getActivity().sendBroadcast(new Intent("com.veldelin.im.updateMsg").putExtra("msgBean",msgBean));
                            getActivity().finish();
                        } else {
                            ToastUtils.makeTip(getActivity(), "保存成功", Toast.LENGTH_SHORT, false);
                            mHomeworkSave.setTextColor(Color.parseColor("#9ca3b6"));
                            mHomeworkSave.setEnabled(false);
                            mHomeworkSave.setClickable(false);
                            mHomeworkSave.setFocusable(false);
                            // Starts the countdown at once; timeRunnable reschedules itself every
                            // second.
                            handler.post(timeRunnable);
                        }
                        // Sent after both saves and posts so the homework list can refresh.
                        getActivity().sendBroadcast(new Intent(ManageWorkListActivity.updateHomeworkList));
                    }
                    break;
                case 2:
                    mHomeworkSave.setTextColor(Color.parseColor("#00aaff"));
                    mHomeworkSave.setEnabled(true);
                    mHomeworkSave.setClickable(true);
                    mHomeworkSave.setFocusable(true);
                    break;
            }
        }
    };

    /**
     * 5 + 6 gives 11; the first run lowers it to 10, so the label shows 10 down to 1, one per
     * second, before the save text returns.
     */
    private int count_second = 5 + 6;

    private final Runnable timeRunnable = new Runnable() {
        @Override
        public void run() {
            count_second--;
            if (isAdded()) {
                // Builds the label from the has_save and second_end strings around the current
                // count.
                mHomeworkSave.setText(getString(R.string.has_save) + count_second + getString(R.string.second_end));
            }
            // When the count reaches 0 it restores the label, resets the count to 11 for the next
            // save, and sends message 2.
            if (count_second != 0) {
                handler.postDelayed(timeRunnable, 1000);
            } else {
                mHomeworkSave.setText(R.string.save);
                count_second = 5 + 6;
                // Also drops any other pending copy of this runnable from the queue.
                handler.removeCallbacks(timeRunnable);
                handler.sendEmptyMessage(2);
            }
        }
    };

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.homework_picture:     // 显示添加图片的小窗
                showPictureWindow(mHomeworkPicture);
                break;

            case R.id.homework_voice:       // 显示添加语音的小窗
                showmVoiceWindow(mHomeworkVoice);
                break;

            case R.id.homework_pager:       // 添加试卷
                Intent examIntent = new Intent(getActivity(), ExaminationPaperListActivity.class);
                examIntent.putExtra("gId", gId);
                examIntent.putExtra("homeworkpager", true);
                // The chosen paper comes back through onActivityResult with REQUEST_CODE_PAGER.
                startActivityForResult(examIntent, REQUEST_CODE_PAGER);
                break;

            case R.id.homework_course:      // 添加课程
                Intent courseIntent = new Intent(getActivity(), CourseListActivity.class);
                courseIntent.putExtra("gId", gId);
                courseIntent.putExtra("homeworkcourse", true);
                // The chosen course comes back through onActivityResult with REQUEST_CODE_COURSE.
                startActivityForResult(courseIntent, REQUEST_CODE_COURSE);
                break;

            case R.id.homework_save:
                // The title comes from the host's mHomeworkTitle; any other host passes null,
                // which fails the empty-title check.
                saveOrPostNotice(false, getActivity() instanceof ReleaseHomeworkActivity ? ((ReleaseHomeworkActivity) getActivity()).mHomeworkTitle.getText().toString() : null);
                break;
        }
    }

    /**
     * 类描述：保存或发布
     */
    public void saveOrPostNotice(final boolean isPost, final String title) {
        // Serialises the adapter's mHomeworkContent. The checks below run in order: an empty title
        // first, then a null result is reported as a content error, and "-1" returns without any
        // toast.
        final String content = getJsonToHomeworkContent(mHomeworkAdapter.mHomeworkContent, true);
        if (TextUtils.isEmpty(title)) {
            ToastUtils.makeText(getActivity(), "标题不能为空！", Toast.LENGTH_SHORT);
        } else if (content == null) {
            ToastUtils.makeText(getActivity(), "内容异常，请稍后再试！", Toast.LENGTH_SHORT);
        } else if (content.equals("-1")) {
            return;
        } else {
            // The loading dialog is closed either by the handler or by the scheduled-time check
            // below, which returns before any request.
            DialogUtils.loading(getActivity());
            final HashMap<String, String> params = new HashMap<>();
            // isMass is sent only when posting.
            if (isPost) {
                params.put("isPost", "true");
                params.put("isMass", "true");
            } else {
                params.put("isPost", "false");
            }
            params.put("groupId", gId);
            params.put("workId", workId + "");
            // Title and content are URL-encoded as UTF-8; if encoding throws, those keys are left
            // out of the request.
            try {
                params.put("title", URLEncoder.encode(title, "utf-8"));
                params.put("content", URLEncoder.encode(content, "utf-8"));
            } catch (Exception e1) {
                e1.printStackTrace();
            }

            // -1 means no schedule; only ReleaseHomeworkActivity can supply a time.
            long publishTime;

            if(getActivity() instanceof ReleaseHomeworkActivity){
                publishTime = ((ReleaseHomeworkActivity) getActivity()).publishTime;
            }else{
                publishTime = -1;
            }

            if(publishTime != -1){ //作业定时发布
                // A scheduled time must be later than now, so the request is refused here and the
                // loading dialog closed.
                if(publishTime <= System.currentTimeMillis()){
                    DialogUtils.dismissLoading();
                    ToastUtils.makeText(getActivity(), "发布时间必须晚于当前时间", Toast.LENGTH_LONG);
                    return;
                }
                params.put("publishTime", "" + publishTime);
            }

            // The network call runs off the main thread, and its outcome reaches the UI only
            // through handler messages.
            ThreadPoolUtil.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    String result = HttpHelper.doCookiePost(getActivity(), UrlHelper.saveOrPostNoticeUrl(), params);
                    try {
                        // A null or non-JSON reply throws into the catch, which sends -1 without a
                        // message and so shows the generic failure text.
                        JSONObject jsonObject = new JSONObject(result);
                        Message msg = new Message();
                        Bundle bundle = new Bundle();
                        if (jsonObject.optBoolean("success")) {
                            bundle.putBoolean("isPost", isPost);
                            // Copies the scheduled time so message 1 can stamp the broadcast
                            // MsgBean with it.
                            if(params.get("publishTime") != null){
                                bundle.putString("publishTime",params.get("publishTime"));
                            }
                            // An id of 0 counts as no id, and the current workId is kept.
                            if (jsonObject.optInt("id") != 0 && jsonObject.optInt("id") != workId) {
                                workId = jsonObject.optInt("id");
                            }
                            // Records the accepted content and title, then calls
                            // updateContentAndTitle on this pool thread before message 1 is
                            // queued.
                            mDetailContent = content;
                            mDetailTitle = title;

                            //更新保存后的内容和标题
                            updateContentAndTitle(mDetailContent, mDetailTitle);
                            msg.what = 1;
                        } else {
                            bundle.putBoolean("isPost", isPost);
                            bundle.putString("message", jsonObject.optString("message"));
                            msg.what = -1;
                        }
                        msg.setData(bundle);
                        handler.sendMessage(msg);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Message msg = new Message();
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("isPost", isPost);
                        msg.what = -1;
                        msg.setData(bundle);
                        handler.sendMessage(msg);
                    }
                }
            });
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses shared media playback when the fragment leaves the foreground.
        MediaManager.getInstance().pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (homeworkContentList != null) {
            homeworkContentList.clear();
        }
        // Removes pending messages and the countdown runnable so none of them run after the
        // fragment is destroyed.
        handler.removeCallbacksAndMessages(null);
    }
}
