/*
 * Shows a published homework's content in read-only form and opens StudentFinishWorkActivity for
 * it. The arguments bundle supplies the group id, work id, title, content JSON and group name; the
 * content is parsed into HomeworkContentItem entries and rendered through HomeworkViewAdapter and
 * the base class's initialization. Every attachment and save control is hidden, leaving only the
 * bottom button, which passes the same ids on. Shared media playback is paused whenever the
 * fragment pauses.
 */
package com.im.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.veldelin.cus.xyketang.R;
import com.im.adapter.HomeworkViewAdapter;
import com.im.bean.HomeworkContentItem;
import com.im.ui.StudentFinishWorkActivity;
import com.im.utils.JsonParse;
import com.im.utils.MediaManager;
import com.im.view.HomeworkGroupLayout;

import java.util.ArrayList;
import java.util.List;

public class HasReleaseDetailsFragment extends BaseHomeworkFragment {
    private ScrollView mScrollView;
    private LinearLayout mHomeworkBottom;
    private HomeworkGroupLayout mGroupLayout;
    public LinearLayout mHomeworkPicture;
    public LinearLayout mHomeworkVoice;
    public LinearLayout mHomeworkPager;
    public LinearLayout mHomeworkCourse;
    private TextView mHomeworkReleaseBottom;
    public String mDetailContent;
    private List<HomeworkContentItem> homeworkContentList;
    private View mRootView;
    private String gId;
    private String groupName;
    private int workId;
    private String mDetailTitle;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The root view must exist first, because initView looks up every widget in it and
        // initData and initListener use those widgets.
        mRootView = inflater.inflate(R.layout.public_homework_layout, container, false);
        initView();
        initData();
        initListener();
        return mRootView;
    }

    private void initView() {

        mScrollView = (ScrollView) mRootView.findViewById(R.id.scroll_homework);
        mGroupLayout = (HomeworkGroupLayout) mRootView.findViewById(R.id.homework_content);
        mHomeworkBottom = (LinearLayout) mRootView.findViewById(R.id.homework_bottom);
        mHomeworkPicture = (LinearLayout) mRootView.findViewById(R.id.homework_picture);
        mHomeworkVoice = (LinearLayout) mRootView.findViewById(R.id.homework_voice);
        mHomeworkPager = (LinearLayout) mRootView.findViewById(R.id.homework_pager);
        mHomeworkCourse = (LinearLayout) mRootView.findViewById(R.id.homework_course);
        TextView mHomeworkSave = (TextView) mRootView.findViewById(R.id.homework_save);
        mHomeworkReleaseBottom = (TextView) mRootView.findViewById(R.id.homework_release_bottom);
        View mSplitLine = mRootView.findViewById(R.id.split_line);

        // The picture, voice, paper, course attachment and save entries and the split line are
        // hidden, so only the content and the bottom button remain.
        mHomeworkPicture.setVisibility(View.GONE);
        mHomeworkVoice.setVisibility(View.GONE);
        mHomeworkPager.setVisibility(View.GONE);
        mHomeworkCourse.setVisibility(View.GONE);//是否显示课程包附件
        mHomeworkSave.setVisibility(View.GONE);
        mSplitLine.setVisibility(View.GONE);

        mHomeworkReleaseBottom.setVisibility(View.VISIBLE);
        mHomeworkReleaseBottom.setText(R.string.check_students_complete_condition);
    }

    private void initData() {
        homeworkContentList = new ArrayList<>();
        // getArguments() must not be null or this throws; a missing "workId" reads as 0 and
        // missing strings read as null.
        gId = getArguments().getString("gId");
        workId = getArguments().getInt("workId");
        mDetailContent = getArguments().getString("detailContent");
        mDetailTitle = getArguments().getString("detailTitle");
        groupName = getArguments().getString("groupName");
        // With null or empty content nothing is rendered and the bottom bar keeps its
        // layout-defined visibility.
        if (!TextUtils.isEmpty(mDetailContent)) {
            // The parsed list replaces the empty list created above, and the same list is given to
            // the adapter.
            homeworkContentList = JsonParse.getHomeworkContentList(mDetailContent);
            HomeworkViewAdapter homeworkViewAdapter = new HomeworkViewAdapter(getActivity(),
                    mScrollView, mGroupLayout, homeworkContentList, false);
            initialization(mGroupLayout, homeworkViewAdapter, false,
                    mDetailContent, mDetailTitle);

            // Only null hides the bottom bar; an empty title still shows it.
            if (mDetailTitle != null) {
                mHomeworkBottom.setVisibility(View.VISIBLE);
            } else {
                mHomeworkBottom.setVisibility(View.GONE);
            }

        }
    }

    private void initListener() {

        mHomeworkReleaseBottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the values read in initData, so null strings or a 0 workId are forwarded
                // as they are.
                Intent intent = new Intent(getActivity(), StudentFinishWorkActivity.class);
                intent.putExtra("workId", workId);
                intent.putExtra("gId", gId);
                intent.putExtra("detailTitle", mDetailTitle);
                intent.putExtra("groupName", groupName);
                startActivity(intent);
            }
        });
    }


    @Override
    public void onPause() {
        super.onPause();
        // Pauses the shared MediaManager player so audio started from this content stops when the
        // screen leaves the foreground.
        MediaManager.getInstance().pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check covers a destroy that happens before initData has run.
        if (homeworkContentList != null) {
            homeworkContentList.clear();
        }
    }
}
