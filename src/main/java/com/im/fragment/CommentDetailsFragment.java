/*
 * Shows a teacher's comment on one student answer and, in edit mode, lets the teacher build it
 * from text, pictures and voice, then publish it. onCreateView runs initView, initData and
 * initListener in that order: views are found first, then the arguments fill the content list and
 * adapter, then touch handling is wired. Publishing serializes the adapter's content, posts it on
 * a pool thread, and hands the outcome to the handler. The handler then shows a toast and, on
 * success, broadcasts list refreshes and closes the host activity.
 */
package com.im.fragment;

import android.content.Intent;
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
import com.im.ui.HomeworkDetailsActivity;
import com.im.ui.ManageWorkListActivity;
import com.im.ui.StudentFinishWorkActivity;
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

/**
 * Everything the user can change is gated by isEdit, which comes from the fragment arguments, so a
 * read-only instance ignores taps on its toolbar buttons.
 */
public class CommentDetailsFragment extends BaseHomeworkFragment implements View.OnClickListener {
    private View mRootView;
    private List<HomeworkContentItem> homeworkContentList;
    public TextView mHomeworkRelease, mHomeworkSave;
    public LinearLayout mHomeworkPager, mHomeworkCourse, mHomeworkVoice;
    /**
     * Held so initData can enlarge the scroll view's bottom margin in place before reapplying it.
     */
    RelativeLayout.LayoutParams layoutParams;
    private View mCoverBottomView, mEmptyContentBottom;
    private int answerId;
    private boolean isEdit = false;
    private LinearLayout mHomeworkBottom, mHomeworkPicture;
    private HomeworkGroupLayout mGroupLayout;
    private HomeworkViewAdapter mHomeworkAdapter;
    private ScrollView mScrollView;
    private String mDetailContent;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.public_homework_layout, container, false);

        initView();
        initData();
        initListener();
        return mRootView;
    }


    /**
     * Hides the pager, course and save actions and turns the bottom text button into the
     * release-comment button, leaving only picture, voice and release as click targets.
     */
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
        mEmptyContentBottom = mRootView.findViewById(R.id.empty_content_bottom);


        mHomeworkPager.setVisibility(View.GONE);
        mHomeworkCourse.setVisibility(View.GONE);
        mHomeworkSave.setVisibility(View.GONE);

        mHomeworkRelease.setVisibility(View.VISIBLE);
        mHomeworkRelease.setText(R.string.release_comment);

        mHomeworkPicture.setOnClickListener(this);
        mHomeworkVoice.setOnClickListener(this);
        mHomeworkRelease.setOnClickListener(this);
    }


    /**
     * Expects arguments with answerId, isEdit and detailContent; getArguments() must not be null
     * here.
     */
    private void initData() {

        homeworkContentList = new ArrayList<>();

        answerId = getArguments().getInt("answerId");
        isEdit = getArguments().getBoolean("isEdit");
        mDetailContent = getArguments().getString("detailContent");
        // Both an empty value and the literal text "null" mean there is no saved comment, so the
        // list stays the empty ArrayList made above.
        if (!TextUtils.isEmpty(mDetailContent) && !"null".equals(mDetailContent)) {
            homeworkContentList = JsonParse.getHomeworkContentList(mDetailContent);

        }
        // The adapter and the base-class initialization share the same list object and group
        // layout, so the list size checked below reflects what was parsed.
        mHomeworkAdapter = new HomeworkViewAdapter(getActivity(), mScrollView, mGroupLayout, homeworkContentList, isEdit);
        initialization(mGroupLayout, mHomeworkAdapter, isEdit, mDetailContent, null);

        if (isEdit) {
            mHomeworkBottom.setVisibility(View.VISIBLE);
            // In edit mode the scroll view's bottom margin is set to the dp156 dimension so the
            // last content row is not hidden behind the visible bottom toolbar.
            layoutParams.bottomMargin = getResources().getDimensionPixelSize(R.dimen.dp156);
            mScrollView.setLayoutParams(layoutParams);
            mEmptyContentBottom.setVisibility(View.GONE);
        } else {
            mHomeworkBottom.setVisibility(View.GONE);
        }

        // With no content, one blank text row is added at position 0 so there is always somewhere
        // to type; the hint is only set when editing.
        if (homeworkContentList.size() == 0) {
            addEditItem("", 0);
            if (isEdit) {
                mHomeworkAdapter.mEditInput.setHint("请填写本次作业的评语");
            }
        }

        // Puts the cursor at the end of the current text row, e.g. after 12 characters for a
        // 12-character comment; the false flag differs from the true used when tapping below the
        // content.
        if (mHomeworkAdapter.mEditInput != null) {
            mHomeworkAdapter.requestFocusEdit(mHomeworkAdapter.mEditInput, false, mHomeworkAdapter.mEditInput.length());
        }

    }

    private void initListener() {
        // Tapping the empty area below the content in edit mode refocuses the last text row
        // instead of leaving focus wherever it was.
        mCoverBottomView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (isEdit && homeworkContentList.size() > 0) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            // Scans backwards so the last text-type item wins. Its view is taken
                            // from the group layout at the same index when that child is a
                            // HomeworkEditText, otherwise the adapter's current input is used.
                            for (int i = homeworkContentList.size() - 1; i >= 0; i--) {
                                if (homeworkContentList.get(i).getInputType() == TYPE_TEXT_INPUT) {
                                    HomeworkEditText lastFocusEdit = mHomeworkAdapter.mEditInput;
                                    if ((i < mGroupLayout.getChildCount()) &&
                                            (mGroupLayout.getChildAt(i) instanceof HomeworkEditText)) {
                                        lastFocusEdit = (HomeworkEditText) mGroupLayout.getChildAt(i);
                                    }
                                    mHomeworkAdapter.requestFocusEdit(lastFocusEdit, true, lastFocusEdit.length());
                                    // Returning false leaves the touch unconsumed, so other
                                    // handling of the same gesture still runs.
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

    @Override
    public void onClick(View v) {
        if (isEdit) {
            switch (v.getId()) {
                case R.id.homework_picture:
                    showPictureWindow(mHomeworkPicture);
                    break;
                case R.id.homework_voice:
                    showmVoiceWindow(mHomeworkVoice);
                    break;
                case R.id.homework_release_bottom:
                    // Publishing always goes through a yes/no confirmation; only the yes button
                    // calls publishComments.
                    final DialogUtils dialogUtils = new DialogUtils(getActivity(), R.style.dialog_user);
                    dialogUtils.setDialog_text("是否确认发布评语？");
                    dialogUtils.setDialog_ok("是");
                    dialogUtils.setDialog_cancel("否");
                    dialogUtils.setOnOkListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            publishComments();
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

    //发布评语
    private void publishComments() {

        // The true argument is passed to the serializer. A null result means the content could not
        // be built and gets a toast, while "-1" stops silently.
        final String comment = getJsonToHomeworkContent(mHomeworkAdapter.mHomeworkContent, true);
        if (comment == null) {
            ToastUtils.makeText(getActivity(), "内容异常，请稍后再试！", Toast.LENGTH_SHORT);
            return;
        }

        if (comment.equals("-1")) {
            return;
        }

        DialogUtils.loading(getActivity());

        final Map<String, String> params = new HashMap<String, String>();
        // The request carries the answer id, the URL-encoded comment and a score. The score is
        // read from the host's score field only when the host is HomeworkDetailsActivity,
        // otherwise it is an empty string.
        params.put("id", answerId + "");
        try {
            params.put("comment", URLEncoder.encode(comment, "utf-8"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        params.put("score", getActivity() instanceof HomeworkDetailsActivity ? ((HomeworkDetailsActivity) getActivity()).mInputScore.getText().toString() : "");

        // The network call runs off the UI thread; the result is passed back as a Message so that
        // toasts and finishing happen in the handler.
        ThreadPoolUtil.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                String responseResult = HttpHelper.doCookiePost(getActivity(), UrlHelper.approvalWork(), params);

                try {
                    JSONObject json = new JSONObject(responseResult);
                    Message message = new Message();
                    // On success mDetailContent is updated to the published text before what=1 is
                    // sent. A failure reply carries the server's message in the bundle with
                    // what=-1.
                    if (json.optBoolean("success")) {
                        mDetailContent = comment;
                        message.what = 1;
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putString("message", json.optString("message"));
                        message.what = -1;
                        message.setData(bundle);
                    }
                    handler.sendMessage(message);
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(-1);
                }
            }
        });
    }

    /**
     * Case 1 and case -1 both dismiss the loading dialog first so it never stays on screen after a
     * reply.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case 1:
                    DialogUtils.dismissLoading();
                    // If the fragment is no longer attached there is no activity to toast,
                    // broadcast or finish, so the success path stops after closing the loading
                    // dialog.
                    if (getActivity() == null) {
                        break;
                    }
                    ToastUtils.makeTip(getActivity(), "发布成功", Toast.LENGTH_SHORT, false);
                    // Both the student finished-work list and the homework management list are
                    // told to refresh before the host activity closes.
                    getActivity().sendBroadcast(new Intent(StudentFinishWorkActivity.updateFinishworkList));
                    getActivity().sendBroadcast(new Intent(ManageWorkListActivity.updateHomeworkList));
                    getActivity().finish();

                    break;
                case -1:
                    DialogUtils.dismissLoading();
                    Bundle data = message.getData();
                    // For sendEmptyMessage, getData() returns an empty Bundle rather than null, so
                    // an empty server message falls through to the generic failure text.
                    if (data != null) {
                        if (!TextUtils.isEmpty(data.getString("message"))) {
                            ToastUtils.makeText(getActivity(), data.getString("message"), Toast.LENGTH_LONG);
                        } else {
                            ToastUtils.makeText(getActivity(), "发布失败，请稍候再试", Toast.LENGTH_SHORT);
                        }
                    }
                    break;
            }
        }
    };

    @Override
    public void onPause() {
        super.onPause();
        //停止音频播放
        MediaManager.getInstance().pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Empties the content list that the adapter was built with once the fragment is destroyed.
        if (homeworkContentList != null) {
            homeworkContentList.clear();
        }
    }
}
