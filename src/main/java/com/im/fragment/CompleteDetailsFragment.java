/*
 * Shows one student's homework answer as a list of content items and, when editing is allowed,
 * lets the student add pictures or voice, save a draft or submit it. onCreateView reads the
 * fragment arguments, builds a HomeworkViewAdapter over the parsed items and wires the clicks.
 * Save and submit both go through saveOrPostAnswer, which posts on a pool thread and reports back
 * to the main-thread handler with a message code. A successful save disables the save button and
 * starts timeRunnable, a once-a-second countdown that ends by sending code 2 to enable it again.
 * answerId and mDetailContent are written by the upload thread and read on the UI thread.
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
import com.im.adapter.HomeworkViewAdapter;
import com.im.bean.HomeworkContentItem;
import com.im.http.UrlHelper;
import com.im.ui.StudentWorkListActivity;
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
import java.util.Map;

import org.json.JSONObject;

public class CompleteDetailsFragment extends BaseHomeworkFragment implements View.OnClickListener {
    /**
     * Set from the isEdit argument; when false the bottom bar is hidden and both the click handler
     * and the touch handler do nothing.
     */
    private boolean isEdit = false;
    private View mRootView;

    private LinearLayout mHomeworkBottom;
    private LinearLayout mHomeworkPicture;
    private LinearLayout mHomeworkVoice;
    public LinearLayout mHomeworkPager;
    public LinearLayout mHomeworkCourse;
    private TextView mHomeworkSave;
    public TextView mHomeworkRelease;

    private View mEmptyContentBottom;
    private HomeworkGroupLayout mGroupLayout;
    private ScrollView mScrollView;
    private View mCoverBottomView;
    /**
     * The scroll view's own layout params; in edit mode initData sets their bottom margin to dp156
     * and applies them again.
     */
    RelativeLayout.LayoutParams layoutParams;

    /**
     * answerId comes from the arguments; when it is 0, the first successful save replaces it with
     * the server's id so later saves send that id.
     */
    private int answerId, workId, recvType;
    private String gId, groupMemberName, mDetailContent, mDetailTitle;

    private HomeworkViewAdapter mHomeworkAdapter;
    private List<HomeworkContentItem> homeworkContentList;

    /**
     * Runs on the main thread and turns upload results into UI changes: -1 is a failure, 1 a
     * success and 2 the end of the save countdown. Each result bundle carries isPost so the toast
     * names the right action.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case -1:
                    DialogUtils.dismissLoading();
                    Bundle bundle = msg.getData();
                    if(bundle != null){
                        // A server message wins; without one, the text depends on isPost, so a
                        // failed submit and a failed save read differently. The exception path
                        // never puts a message key, so it always falls through to these generic
                        // texts.
                        if(!TextUtils.isEmpty(bundle.getString("message"))){
                            ToastUtils.makeText(getActivity(), bundle.getString("message"),
                                    Toast.LENGTH_LONG);
                        }else if (bundle.getBoolean("isPost")){
                            ToastUtils.makeText(getActivity(),"提交失败，请稍候再试",
                                    Toast.LENGTH_SHORT);
                        }else {
                            ToastUtils.makeText(getActivity(),"保存失败，请稍候再试",
                                    Toast.LENGTH_SHORT);
                        }
                    }
                    break;
                case 1:
                    DialogUtils.dismissLoading();
                    // The upload is asynchronous, so the fragment may already be detached when the
                    // reply arrives; nothing is shown in that case.
                    if(getActivity() == null){
                        break;
                    }
                    bundle = msg.getData();
                    if(bundle != null){
                        // A submit closes the screen; a save keeps it open, disables the save
                        // button and starts the countdown that turns it back on.
                        if(bundle.getBoolean("isPost")){
                            ToastUtils.makeTip(getActivity(),"提交成功",Toast.LENGTH_SHORT,false);
                            getActivity().finish();
                        }else{
                            ToastUtils.makeTip(getActivity(),"保存成功",Toast.LENGTH_SHORT,false);
                            mHomeworkSave.setTextColor(Color.parseColor("#9ca3b6"));
                            mHomeworkSave.setEnabled(false);
                            mHomeworkSave.setClickable(false);
                            mHomeworkSave.setFocusable(false);
                            handler.post(timeRunnable);
                        }
                        // Both successful outcomes broadcast the list-update action so the student
                        // work list can refresh.
                        getActivity().sendBroadcast(new Intent(StudentWorkListActivity.updateHomeworkList));
                    }
                    break;
                // Sent by timeRunnable when the countdown reaches zero; restores the save button's
                // color and makes it clickable again.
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
     * Countdown value shown on the save button. The runnable decrements before displaying, so
     * starting at 11 shows 10 down to 1, one step per second, and then resets to 11 for the next
     * save.
     */
    private int count_second = 11;
    /**
     * Ticks once per second through postDelayed. Trace: the first run goes 11 to 10 and shows 10.
     * The tenth run goes 1 to 0, replaces the text with the plain save label, resets the counter
     * and sends code 2.
     */
    private final Runnable timeRunnable = new Runnable() {
        @Override
        public void run() {
            count_second -- ;
            // getString needs an attached fragment, so the per-second text update is skipped once
            // the fragment is detached.
            if(isAdded()){
                mHomeworkSave.setText(getString(R.string.has_save) + count_second +
                        getString(R.string.second_end));
            }
            if(count_second != 0){
                handler.postDelayed(this, 1000) ;
            }else {
                mHomeworkSave.setText(R.string.save);
                count_second = 11;
                handler.removeCallbacks(timeRunnable);
                handler.sendEmptyMessage(2);
            }
        }
    } ;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Order matters: initView must find the views before initData builds the adapter on them,
        // and initListener reads the list that initData creates.
        mRootView = inflater.inflate(R.layout.public_homework_layout, container, false);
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
        mHomeworkBottom = (LinearLayout) mRootView.findViewById(R.id.homework_bottom);
        mHomeworkPicture = (LinearLayout) mRootView.findViewById(R.id.homework_picture);
        mHomeworkVoice = (LinearLayout) mRootView.findViewById(R.id.homework_voice);
        mHomeworkPager = (LinearLayout) mRootView.findViewById(R.id.homework_pager);
        mHomeworkCourse = (LinearLayout) mRootView.findViewById(R.id.homework_course);
        mHomeworkSave = (TextView) mRootView.findViewById(R.id.homework_save);
        mHomeworkRelease = (TextView) mRootView.findViewById(R.id.homework_release_bottom);
        // The shared layout is reused here: the release button is relabelled as submit, and the
        // paper and course entries are hidden.
        mHomeworkRelease.setText(R.string.submit_homework);
        mEmptyContentBottom = mRootView.findViewById(R.id.empty_content_bottom);

        mHomeworkPager.setVisibility(View.GONE);
        mHomeworkCourse.setVisibility(View.GONE);
        mHomeworkRelease.setVisibility(View.VISIBLE);

        mHomeworkPicture.setOnClickListener(this);
        mHomeworkVoice.setOnClickListener(this);
        mHomeworkSave.setOnClickListener(this);
        mHomeworkRelease.setOnClickListener(this);
    }

    private void initData(){
        homeworkContentList = new ArrayList<>();
        gId = getArguments().getString("gId");
        workId = getArguments().getInt("workId");
        answerId = getArguments().getInt("answerId");
        isEdit = getArguments().getBoolean("isEdit");
        recvType = getArguments().getInt("recvType");
        mDetailTitle = getArguments().getString("detailTitle");
        groupMemberName = getArguments().getString("groupMemberName");
        mDetailContent = getArguments().getString("detailContent");
        // The content may arrive empty or as the literal text "null"; both leave the list empty
        // instead of being parsed.
        if(!TextUtils.isEmpty(mDetailContent) && !"null".equals(mDetailContent)){
            homeworkContentList = JsonParse.getHomeworkContentList(mDetailContent);
        }

        // The adapter is given the same list object that the cover-view touch listener later
        // scans.
        mHomeworkAdapter = new HomeworkViewAdapter(getActivity(), mScrollView,mGroupLayout, homeworkContentList, isEdit);
        initialization(mGroupLayout,mHomeworkAdapter, isEdit, mDetailContent, null);
        if(isEdit){
            mHomeworkBottom.setVisibility(View.VISIBLE);
            // Only edit mode shows the bottom bar, so only then is the extra bottom margin applied
            // and the empty-content spacer removed.
            layoutParams.bottomMargin = getResources().getDimensionPixelSize(R.dimen.dp156);
            mScrollView.setLayoutParams(layoutParams);
            mEmptyContentBottom.setVisibility(View.GONE);
        }else {
            mHomeworkBottom.setVisibility(View.GONE);
        }

        // With no parsed items, a single empty text item is added so there is somewhere to type;
        // the hint is set only when it can be edited.
        if(homeworkContentList.size() == 0){
            addEditItem("", 0);
            if(isEdit){
                mHomeworkAdapter.mEditInput.setHint("按照要求完成作业");
            }
        }

        // Places the cursor at the end of the adapter's current text input, passing its length as
        // the position.
        if(mHomeworkAdapter.mEditInput != null){
            mHomeworkAdapter.requestFocusEdit(mHomeworkAdapter.mEditInput,
                    false, mHomeworkAdapter.mEditInput.length());
        }

    }

    private void initListener() {
        // Touches on the area beneath the content focus the last text item, so tapping empty space
        // resumes typing.
        mCoverBottomView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(isEdit && homeworkContentList.size() > 0 &&
                        event.getAction() == MotionEvent.ACTION_DOWN){
                    HomeworkEditText mEditInput = null;
                    // Scans from the end so the lowest text item is picked. Example: items [text,
                    // picture, text] give i = 2.
                    for(int i = homeworkContentList.size()-1 ; i >= 0 ;i--){
                        if(homeworkContentList.get(i).getInputType() == TYPE_TEXT_INPUT){
                            // 正文类型
                            mEditInput = mHomeworkAdapter.mEditInput;
                            // The child at the same index is preferred, which relies on the
                            // children being laid out in list order; otherwise the adapter's
                            // current input is used.
                            if(i < mGroupLayout.getChildCount() && mGroupLayout.getChildAt(i) instanceof HomeworkEditText){
                                mEditInput = (HomeworkEditText) mGroupLayout.getChildAt(i);
                            }
                            mHomeworkAdapter.requestFocusEdit(mEditInput, true, mEditInput.length());
                            break;
                        }
                    }
                }
                // Returning false leaves the touch unconsumed, so the views below still receive
                // it.
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        // In read-only mode every button is ignored.
        if(isEdit){
            switch (v.getId()) {
                case R.id.homework_picture:
                    showPictureWindow(mHomeworkPicture);
                    break;
                case R.id.homework_voice:
                    showmVoiceWindow(mHomeworkVoice);
                    break;
                case R.id.homework_save:
                    saveOrPostAnswer(false);
                    break;
                case R.id.homework_release_bottom:
                    // Submitting asks for confirmation first; the dialog's yes button runs the
                    // post, and each button dismisses the dialog.
                    final DialogUtils dialogUtils = new DialogUtils(getActivity(), R.style.dialog_user);
                    dialogUtils.setDialog_text("是否确认提交？");
                    dialogUtils.setDialog_ok("是");
                    dialogUtils.setDialog_cancel("否");
                    dialogUtils.setOnOkListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            saveOrPostAnswer(true);
                            dialogUtils.dismiss();
                        }
                    });
                    dialogUtils.setOnCancelListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialogUtils.dismiss();
                        }
                    });
                    dialogUtils.show();
                    break;
            }
        }
    }

    private void saveOrPostAnswer(final boolean isPost){
        // Serialises the adapter's current content through the base class. A null result shows a
        // toast; "-1" returns with no toast and sends no request.
        final String content = getJsonToHomeworkContent(mHomeworkAdapter.mHomeworkContent,true);
        if(content == null){
            ToastUtils.makeText(getActivity(), "内容异常，请稍后再试！", Toast.LENGTH_SHORT);
            return;
        }else if (content.equals("-1")){
            return;
        }
        DialogUtils.loading(getActivity());
        final Map<String, String> params = new HashMap<>();
        // answerId may be 0 when no answer exists yet; the server's reply then supplies the id.
        params.put("id", "" + answerId);
        try {
            // The JSON is URL-encoded as UTF-8 before posting; if encoding throws, the content key
            // is left out of the request.
            params.put("content", URLEncoder.encode(content, "utf-8"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(isPost){
            params.put("isPost", "true");
        }else {
            params.put("isPost", "false");
        }
        params.put("workId", "" + workId);
        params.put("groupId", gId);
        // The request runs off the main thread, and each outcome is reported through handler
        // messages instead of touching views here.
        ThreadPoolUtil.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                String result = HttpHelper.doCookiePost(getActivity(), UrlHelper.saveOrPostAnswerUrl(), params);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    Message msg = new Message();
                    Bundle bundle = new Bundle();
                    // On success the sent text becomes the fragment's current content and is
                    // passed to updateContentAndTitle with no title.
                    if(jsonObject.optBoolean("success")){
                        if(answerId == 0 && jsonObject.optInt("id") != 0){
                            answerId = jsonObject.optInt("id");
                        }
                        bundle.putBoolean("isPost", isPost);
                        mDetailContent = content;
                        updateContentAndTitle(mDetailContent,null);
                        msg.what = 1;
                    }else {
                        bundle.putBoolean("isPost", isPost);
                        bundle.putString("message", jsonObject.optString("message"));
                        msg.what = -1;
                    }
                    msg.setData(bundle);
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                    Message errMsg = new Message();
                    Bundle errBundle = new Bundle();
                    errBundle.putBoolean("isPost", isPost);
                    errMsg.setData(errBundle);
                    errMsg.what = -1;
                    handler.sendMessage(errMsg);
                }
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses any voice playback when the screen leaves the foreground.
        MediaManager.getInstance().pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(homeworkContentList != null){
            homeworkContentList.clear();
        }
        // Removes a pending countdown tick so timeRunnable does not run against the save button
        // after destruction.
        handler.removeCallbacks(timeRunnable) ;
    }
}
