/*
 * Fills one course-detail tab with data from CourseDetailContext.courseInfo: title, prices, type
 * badge, lesson count, description, organization, teachers and up to six tags. For non-live
 * face-to-face ("faceteach") courses it also shows a short comment preview. onCreateView inflates
 * and binds the views only once, but every call reruns initUI and requestData. requestData either
 * loads the first two comments on a pool thread and reports through the handler with message
 * codes, or posts code 19 after a delay. handleCommnetSuccessUI then renders the commentEntity and
 * totalComment fields, which must be filled first. Taps open search, a web page or the full
 * comment screen.
 */
package com.veldelin.simpleness.fragment;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.veldelin.cus.xyketang.R;
import com.veldelin.simpleness.activity.AllCommentActivity;
import com.veldelin.simpleness.activity.SearchResultActivity;
import com.veldelin.simpleness.activity.WebActivity;
import com.veldelin.simpleness.adapter.CommentListAdapter;
import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.entity.CourseCommentEntity;
import com.im.bean.FirstLayerComment;
import com.veldelin.simpleness.http.UrlHelper;
import com.veldelin.simpleness.utils.AppLog;
import com.veldelin.simpleness.utils.ThreadPoolUtil;
import com.veldelin.simpleness.utils.ToastUtils;
import com.veldelin.simpleness.utils.UIUtils;
import com.bumptech.glide.Glide;
import com.calravo.mhvp.core.InnerScrollView;
import com.calravo.mhvp.core.InnerScroller;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Almost every method reads CourseDetailContext.courseInfo without a null guard first, so it must
 * be set before onCreateView runs.
 */
public class CourseDetailInfolFragment extends BaseMagicFragment {

    private AppContext appContext;
    private View content;
    private TextView textView_title;

    private TextView textView_period;// 课时数
    private TextView textView_courseType;// 课程类型
    private TextView textView_currentPrice;// 当前价格
    private TextView textView_price;// 原价
    private TextView orgName;//机构名称
    private ImageView orgLogo;
    private TextView textView_briefing;

    private LinearLayout layout_teachers, gridLayout_courseTag, layout_courseType,gridLayout_courseTag_bottom;
    private RelativeLayout layout_overinfo, layout_org, layout_briefing, layout_teacher, layout_courseTag;
    private TextView  tag1, tag2, tag3, tag4, tag5, tag6;
    private View line_org, line_briefing, line_teacher, line_courseTag;
    private RecyclerView list_comment;

    private String courseType = "allpackage";//course 课程;faceteach 面授班
    private TextView detail_vip_sign;
    private LinearLayout comment_all_layout;
    private RelativeLayout comment_layout;
    private TextView txt_goto_comment;
    private ImageView goto_comment;
    private LinearLayout goto_comment_layout;
    private TextView comment_count;
    private TextView comment_txt;
    /**
     * Holds tag1 to tag6 in that order, so index i here shows courseInfo.getTags().get(i); tags
     * past the sixth are never shown.
     */
    private List<TextView> tags;
    private InnerScrollView mScrollView;
    /**
     * Replaced by the list from commentEntity each time handleCommnetSuccessUI runs with a
     * non-null entity; the adapter is built on this list.
     */
    public ArrayList<FirstLayerComment> firstLayerComments = new ArrayList<>();
    /**
     * Shown as "(n)" in comment_count only when greater than zero; this class never assigns it, so
     * it must be set before handleCommnetSuccessUI.
     */
    public int totalComment = 0;
    /**
     * Read by handleCommnetSuccessUI and passed whole to AllCommentActivity as "comment_list";
     * like totalComment, it is only read in this class.
     */
    public CourseCommentEntity commentEntity;
    /**
     * Null until the first non-empty comment result, then reused for every later result.
     */
    private CommentListAdapter commentAdapter;

    /**
     * Returns null until the first onCreateView has inflated the scroll view.
     */
    @Override
    public InnerScroller getInnerScroller() {
        return mScrollView;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        appContext = (AppContext) CourseDetailContext.getApplication();
        // A View can have only one parent, so a scroll view kept from an earlier onCreateView is
        // detached from its old parent before it is returned again. Returning it while still
        // attached would make the fragment container's addView throw IllegalStateException. Only a
        // first call inflates and binds everything.
        if (mScrollView != null) {
            if (mScrollView.getParent() != null) {
                ((ViewGroup) mScrollView.getParent()).removeView(mScrollView);
            }
        } else {

            mScrollView = (InnerScrollView) inflater.inflate(R.layout.fragment_scrollview, container, false);
            content = inflater.inflate(R.layout.layout_fragment_coursedetailinfo, mScrollView, false);
            textView_title = (TextView) content.findViewById(R.id.textView_title);
            textView_period = (TextView) content.findViewById(R.id.textView_period);
            textView_courseType = (TextView) content.findViewById(R.id.textView_courseType);
            textView_currentPrice = (TextView) content.findViewById(R.id.textView_currentPrice);
            textView_price = (TextView) content.findViewById(R.id.textView_price);
            orgName = (TextView) content.findViewById(R.id.orgName);
            textView_briefing = (TextView) content.findViewById(R.id.textView_briefing);
            layout_overinfo = (RelativeLayout) content.findViewById(R.id.layout_overinfo);
            layout_org = (RelativeLayout) content.findViewById(R.id.layout_org);
            layout_briefing = (RelativeLayout) content.findViewById(R.id.layout_briefing);
            layout_teacher = (RelativeLayout) content.findViewById(R.id.layout_teacher);
            layout_courseTag = (RelativeLayout) content.findViewById(R.id.layout_courseTag);
            orgLogo = (ImageView) content.findViewById(R.id.orgLogo);
            layout_teachers = (LinearLayout) content.findViewById(R.id.layout_teachers);
            gridLayout_courseTag = (LinearLayout) content.findViewById(R.id.gridLayout_courseTag);
            layout_courseType = (LinearLayout) content.findViewById(R.id.layout_courseType);
            gridLayout_courseTag_bottom = (LinearLayout) content.findViewById(R.id.gridLayout_courseTag_bottom);
            detail_vip_sign = (TextView) content.findViewById(R.id.detail_vip_sign);
            comment_txt = (TextView) content.findViewById(R.id.comment_txt);
            goto_comment_layout = (LinearLayout) content.findViewById(R.id.goto_comment_layout);
            comment_count = (TextView) content.findViewById(R.id.comment_count);
            tag1 = (TextView) content.findViewById(R.id.tag1);
            tag2 = (TextView) content.findViewById(R.id.tag2);
            tag3 = (TextView) content.findViewById(R.id.tag3);
            tag4 = (TextView) content.findViewById(R.id.tag4);
            tag5 = (TextView) content.findViewById(R.id.tag5);
            tag6 = (TextView) content.findViewById(R.id.tag6);
            tags = new ArrayList<>();
            tags.add(tag1);
            tags.add(tag2);
            tags.add(tag3);
            tags.add(tag4);
            tags.add(tag5);
            tags.add(tag6);
            line_org = content.findViewById(R.id.line_org);
            line_briefing = content.findViewById(R.id.line_briefing);
            line_teacher = content.findViewById(R.id.line_teacher);
            line_courseTag = content.findViewById(R.id.line_courseTag);
            list_comment = (RecyclerView) content.findViewById(R.id.list_comment);
            txt_goto_comment = (TextView) content.findViewById(R.id.txt_goto_comment);
            txt_goto_comment.setOnClickListener(clickListener);
            goto_comment = (ImageView) content.findViewById(R.id.goto_comment);
            goto_comment.setOnClickListener(clickListener);
            // Turning off vertical scrolling in the comment list leaves all scrolling to the
            // enclosing InnerScrollView, so the rows scroll with the rest of the page.
            LinearLayoutManager layoutManager = new LinearLayoutManager(CourseDetailContext) {
                @Override
                public boolean canScrollVertically() {
                    return false;
                }
            };
            list_comment.setLayoutManager(layoutManager);
            comment_all_layout = (LinearLayout) content.findViewById(R.id.comment_all_layout);
            comment_layout = (RelativeLayout) content.findViewById(R.id.comment_layout);
            // The content is attached and registered with the outer scroller only on first
            // inflation; a reused scroll view keeps its registration.
            mScrollView.setContentView(content);
            mScrollView.register2Outer(mOuterScroller, mIndex);

        }

        // Runs on every call, including when the views are reused, so initUI must tolerate running
        // again on views it has already filled.
        initUI(inflater);
        requestData();
        return mScrollView;
    }

    public void requestData() {
        // Only a non-live faceteach course fetches comments, and only the first two (start 0,
        // limit 2). Every other course skips the fetch and just posts message 19.
        if (!CourseDetailContext.courseInfo.isLive()) {
            if (CourseDetailContext.courseInfo != null && CourseDetailContext.courseInfo.getCourseType().equals("faceteach")) {
                requestCommentData(0, 2);

            } else {
                isDismissDialog();
            }
        } else {
            isDismissDialog();
        }
    }

    /**
     * Runs the blocking getCourseComment call on the shared thread pool and hands the result to
     * the handler, never touching views from the worker thread.
     */
    public void requestCommentData(final int start, final int limit) {
        ThreadPoolUtil.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                CourseCommentEntity entity = appContext.getCourseComment(CourseDetailContext.courseInfo.getId(), CourseDetailContext.courseInfo.getOrganizationId(), start, limit);
                // A non-empty first-layer list is sent as message 4 with the entity in obj and the
                // total count in arg1.
                if (entity != null && entity.getFirstLayerComments() != null && entity.getFirstLayerComments().size() > 0) {
                    Message msg = Message.obtain();
                    msg.what = 4;
                    msg.obj = entity;
                    msg.arg1 = entity.getTotalCount();
                    handler.sendMessage(msg);
                } else if (entity != null && entity.getFirstLayerComments() != null && entity.getFirstLayerComments().size() == 0) {
                    Message msg = Message.obtain();
                    msg.what = 18;
                    msg.obj = entity;
                    handler.sendMessage(msg);
                } else {
                    // A null entity or null list sends only the bare code 5, with no entity.
                    handler.sendEmptyMessage(5);
                }

            }
        });
    }

    //初始化UI
    private void initUI(LayoutInflater inflater) {
        // Logs whether courseInfo is null, but the next line dereferences it anyway.
        AppLog.e("isNull?---", (CourseDetailContext.courseInfo == null) + "");
        textView_title.setText(CourseDetailContext.courseInfo.getCourseTitle());
        // The VIP badge appears only for member courses when UrlHelper.netSchoolId is 0; otherwise
        // it is hidden.
        if (CourseDetailContext.courseInfo.isMemberCourse() && UrlHelper.netSchoolId == 0) {
            detail_vip_sign.setVisibility(View.VISIBLE);
            detail_vip_sign.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The isUpdateData flag is raised before the web page opens, so it is already
                    // set when the user returns.
                    CourseDetailContext.isUpdateData = true;
                    Intent intent = new Intent(appContext, WebActivity.class);
                    intent.putExtra("pageType", 408);
                    intent.putExtra("webUrl", UrlHelper.getVipbuyPage);
                    intent.putExtra("next_page_type", 2);
                    startActivity(intent);
                }
            });
        } else {
            detail_vip_sign.setVisibility(View.GONE);
        }
        // The value from getCurrentPrice fills textView_price with a strike-through, and a value
        // of 0 hides that view. The value from getPrice fills textView_currentPrice, so the field
        // names and getters are crossed. Example: getCurrentPrice 199 and getPrice 99 show
        // "199.00元" struck through next to "99.00元".
        if (CourseDetailContext.courseInfo.getCurrentPrice() == 0) {
            textView_price.setVisibility(View.GONE);
        } else {
            double price = CourseDetailContext.courseInfo.getCurrentPrice();
            textView_price.setText(UIUtils.formatTwoDecimal(price) + "元");
            textView_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        }
        // A zero price shows the "免费课程" label instead of a formatted amount.
        double currentPrice = CourseDetailContext.courseInfo.getPrice();
        if (currentPrice != 0) {
            textView_currentPrice.setText(UIUtils.formatTwoDecimal(currentPrice) + "元");
        } else {
            textView_currentPrice.setText("免费课程");
        }
        // Live courses are always handled as "course", with the type badge invisible but still
        // taking space. Non-live courses choose a badge text and background from getCourseType().
        if (!CourseDetailContext.courseInfo.isLive()) {
            if (CourseDetailContext.courseInfo != null && (CourseDetailContext.courseInfo.getCourseType().equals("normal") || CourseDetailContext.courseInfo.getCourseType().equals("course"))) {
                layout_courseType.setVisibility(View.INVISIBLE);
                courseType = "course";
            } else if (CourseDetailContext.courseInfo != null && CourseDetailContext.courseInfo.getCourseType().equals("faceteach")) {
                layout_courseType.setVisibility(View.VISIBLE);
                textView_courseType.setText("面授班");
                layout_courseType.setBackgroundResource(R.drawable.shape_coursedetail_mianshouban);
                courseType = "faceteach";
            } else if (CourseDetailContext.courseInfo != null && CourseDetailContext.courseInfo.getCourseType().equals("package")) {
                layout_courseType.setVisibility(View.VISIBLE);
                textView_courseType.setText("网络班");
                layout_courseType.setBackgroundResource(R.drawable.shape_coursedetail_wangluoban);
            } else if (CourseDetailContext.courseInfo != null && CourseDetailContext.courseInfo.getCourseType().equals("presell_package")) {
                layout_courseType.setVisibility(View.VISIBLE);
                textView_courseType.setText("预售班");
                layout_courseType.setBackgroundResource(R.drawable.shape_coursedetail_yushouban);
            }
        } else {
            courseType = "course";
            layout_courseType.setVisibility(View.INVISIBLE);
        }
        // A faceteach course with zero content items hides the count. Otherwise the suffix is "课时"
        // only when courseType is "course", and "课程" for every other type. Example: a course with
        // 12 items shows "12课时", and a package with 3 shows "3课程".
        if (courseType.equals("faceteach") && CourseDetailContext.courseInfo.getCourseContentCount() == 0) {
            textView_period.setVisibility(View.GONE);
        } else {
            textView_period.setText(CourseDetailContext.courseInfo.getCourseContentCount() + (courseType.equals("course") ? "课时" : "课程"));
        }
        textView_briefing.setText(CourseDetailContext.courseInfo.getDescription());
        // An empty or missing logo URL falls back to the default user image directly. A failed
        // Glide load shows that same image.
        if (!TextUtils.isEmpty(CourseDetailContext.courseInfo.getOrganizationLogo())) {
            Glide.with(CourseDetailContext).load(CourseDetailContext.courseInfo.getOrganizationLogo()).placeholder(R.drawable.user).error(R.drawable.user).into(orgLogo);

        } else {
            orgLogo.setImageResource(R.drawable.user);
        }

        orgName.setText(CourseDetailContext.courseInfo.getOrganizationName());
        if (CourseDetailContext.courseInfo.getTeachers() != null && CourseDetailContext.courseInfo.getTeachers().size() > 0) {
            // Old rows are cleared first because initUI runs again on reused views, and without
            // this the teacher rows would be added twice.
            layout_teachers.removeAllViews();
            for (int i = 0; i < CourseDetailContext.courseInfo.getTeachers().size(); i++) {
                RelativeLayout teacherItem_layout = (RelativeLayout) inflater.inflate(R.layout.item_teacher_coursedetail, layout_teachers, false);
                CircleImageView photo_teacher = (CircleImageView) teacherItem_layout.findViewById(R.id.photo_teacher);
                TextView name_teacher = (TextView) teacherItem_layout.findViewById(R.id.name_teacher);
                TextView period_teacher = (TextView) teacherItem_layout.findViewById(R.id.period_teacher);
                Glide.with(CourseDetailContext).load(CourseDetailContext.courseInfo.getTeachers().get(i).getTeacherPhotoPath()).dontAnimate().into(photo_teacher);
                name_teacher.setText(CourseDetailContext.courseInfo.getTeachers().get(i).getName());
                period_teacher.setText(CourseDetailContext.courseInfo.getTeachers().get(i).getDescription());
                layout_teachers.addView(teacherItem_layout);
            }
        } else {
            // With no teachers, the teacher section and the divider above the tags are removed.
            line_courseTag.setVisibility(View.INVISIBLE);
            layout_teacher.setVisibility(View.GONE);
            layout_teachers.setVisibility(View.GONE);
        }

        if (CourseDetailContext.courseInfo.getTags() != null && CourseDetailContext.courseInfo.getTags().size() > 0) {
            // With three tags or fewer, the second tag row is hidden, so the first row must hold
            // tag1 to tag3.
            if (CourseDetailContext.courseInfo.getTags().size() <= 3){
                gridLayout_courseTag_bottom.setVisibility(View.GONE);
            }
            for (int i = 0; i < CourseDetailContext.courseInfo.getTags().size(); i++) {
                // The check against tags.size() stops extra tags from indexing past the six
                // TextViews.
                if (i < tags.size()) {
                    tags.get(i).setVisibility(View.VISIBLE);
                    final int position = i;
                    // The listener reads the tag text from courseInfo at click time through the
                    // captured position. It passes the current courseType, and opens search only
                    // when the network is available; otherwise it shows a toast.
                    tags.get(i).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (UIUtils.isNetworkAvailable()) {
                                Intent intent = new Intent(CourseDetailContext, SearchResultActivity.class);
                                intent.putExtra("search_key", CourseDetailContext.courseInfo.getTags().get(position));
                                intent.putExtra("titleName", CourseDetailContext.courseInfo.getTags().get(position));
                                intent.putExtra("courseType", courseType);
                                intent.putExtra("isSearch", true);
                                startActivity(intent);
                            } else {
                                ToastUtils.makeText(CourseDetailContext, getResources().getString(R.string.network_not_connected), Toast.LENGTH_SHORT);

                            }
                        }
                    });
                    tags.get(i).setText(CourseDetailContext.courseInfo.getTags().get(i));
                }

            }
        } else {
            line_courseTag.setVisibility(View.GONE);
            gridLayout_courseTag.setVisibility(View.GONE);
            layout_courseTag.setVisibility(View.GONE);
        }
        // The listener is set here rather than in the one-time binding, so it is set again on each
        // initUI call.
        this.comment_all_layout.setOnClickListener(clickListener);
    }

    /**
     * Both branches open AllCommentActivity with request code 0 and the same course id,
     * organization id and getType() value. They differ only in the last extra.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {

                case R.id.comment_all_layout:
                    // The summary row passes along the comment entity already loaded, which may be
                    // null if no comments have arrived yet.
                    startActivityForResult(new Intent(CourseDetailContext, AllCommentActivity.class).putExtra("course_id", CourseDetailContext.courseInfo.getId())
                            .putExtra("organization_id", CourseDetailContext.courseInfo.getOrganizationId()).putExtra("type", getType())
                            .putExtra("comment_list", CourseDetailInfolFragment.this.commentEntity), 0);
                    break;
                case R.id.txt_goto_comment:
                case R.id.goto_comment:
                    // The "go comment" text and arrow pass no entity, only the isFromGoto flag set
                    // to true.
                    startActivityForResult(new Intent(CourseDetailContext, AllCommentActivity.class).putExtra("course_id", CourseDetailContext.courseInfo.getId())
                            .putExtra("organization_id", CourseDetailContext.courseInfo.getOrganizationId()).putExtra("type", getType())
                            .putExtra("isFromGoto", true), 0);
                    break;
            }
        }
    };

    /**
     * Posts message 19 to the handler from a new thread after about 200 ms. If that thread is
     * interrupted while sleeping, the message is never sent.
     */
    private void isDismissDialog() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(200);
                    handler.sendEmptyMessage(19);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    //处理评论内容
    public void handleCommnetSuccessUI() {
        // When commentEntity is null, the previous firstLayerComments list is rendered again.
        if (this.commentEntity != null) {
            this.firstLayerComments = (ArrayList<FirstLayerComment>) this.commentEntity.getFirstLayerComments();
        }

        if (this.firstLayerComments != null && this.firstLayerComments.size() != 0) {
            // The adapter is created once and later results are passed to updateData, so the
            // same adapter instance is reused, also by a newly inflated RecyclerView.
            if (this.commentAdapter == null) {
                commentAdapter = new CommentListAdapter(CourseDetailContext, firstLayerComments);
                if (this.list_comment != null) {
                    this.list_comment.setAdapter(commentAdapter);
                }
            } else {
                this.commentAdapter.updateData(this.firstLayerComments);
                if (this.list_comment != null && this.list_comment.getAdapter() != commentAdapter) {
                    this.list_comment.setAdapter(commentAdapter);
                }
            }
            this.comment_txt.setFocusableInTouchMode(true);
            this.comment_txt.requestFocus();
            // The count text is written only for a positive total. With zero, comment_count is
            // still shown but keeps its earlier text.
            if (this.totalComment > 0) {
                this.comment_count.setText("(" + this.totalComment + ")");
            }
            this.comment_count.setVisibility(View.VISIBLE);
            this.comment_all_layout.setVisibility(View.VISIBLE);
            this.goto_comment_layout.setVisibility(View.GONE);
            this.list_comment.setVisibility(View.VISIBLE);
            this.comment_txt.setText("问大家");
        } else {
            // With no comments, the list and the "all comments" row are hidden. The heading shows
            // a zero count and the go-comment prompt appears instead.
            this.comment_count.setVisibility(View.GONE);
            this.comment_all_layout.setVisibility(View.GONE);
            this.comment_txt.setText("问大家（0）");
            this.goto_comment_layout.setVisibility(View.VISIBLE);
            this.list_comment.setVisibility(View.GONE);
        }
        // Section visibility is recomputed from the course type after the content is filled. The
        // call to isDismissDialog then posts message 19.
        showCommentLayout();
        isDismissDialog();
    }

    /**
     * Shows the comment section only for a non-live faceteach course, the same condition
     * requestData uses to fetch comments.
     */
    public void showCommentLayout() {
        if (!CourseDetailContext.courseInfo.isLive()) {
            if (CourseDetailContext.courseInfo != null && CourseDetailContext.courseInfo.getCourseType().equals("faceteach")) {
                this.comment_layout.setVisibility(View.VISIBLE);
            } else {
                this.comment_layout.setVisibility(View.GONE);
            }
        } else {
            this.comment_layout.setVisibility(View.GONE);
        }
    }

    @NonNull
    private String getType() {
        // Maps the course to the "type" extra for AllCommentActivity. Example: "presell_package"
        // gives "package", and an unrecognized type stays "course".
        String type = "course";
        // This checks CourseDetailContext.isLive, a different flag from courseInfo.isLive(), which
        // the rest of the class uses. When it is set, it wins over any course type.
        if (CourseDetailContext.isLive) {
            type = "livecourse";
        } else if (CourseDetailContext.courseInfo != null && (CourseDetailContext.courseInfo.getCourseType().equals("normal") || CourseDetailContext.courseInfo.getCourseType().equals("course"))) {
            type = "course";
        } else if (CourseDetailContext.courseInfo != null && (CourseDetailContext.courseInfo.getCourseType().equals("faceteach") || CourseDetailContext.courseInfo.getCourseType().equals("presell_package") || CourseDetailContext.courseInfo.getCourseType().equals("package"))) {
            type = "package";
        }
        return type;
    }
}
