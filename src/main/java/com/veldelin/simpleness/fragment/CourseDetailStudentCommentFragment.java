/*
 * Shows a course-detail tab with two preview sections, student evaluations and question comments,
 * inside an InnerScrollView that is registered with an outer scroller. onCreateView inflates and
 * wires the views, then calls requestData, which starts two background fetches of the first two
 * items each unless the course is live. Each fetch posts a message code to handler with its
 * result. handleEvaluateSuccessUI and handleCommnetSuccessUI fill or hide a section from the
 * public courseEvaluate and commentEntity fields, and both end in isDismissDialog, which posts
 * code 19 only once both sections are done. Header clicks require login and open the full comment
 * screen or a web page of evaluations.
 */
package com.veldelin.simpleness.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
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
import com.veldelin.simpleness.activity.WebActivity;
import com.veldelin.simpleness.adapter.CommentListAdapter;
import com.veldelin.simpleness.adapter.EvaluateListAdapter;
import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.entity.CourseCommentEntity;
import com.veldelin.simpleness.entity.CourseEvaluate;
import com.im.bean.FirstLayerComment;
import com.veldelin.simpleness.http.UrlHelper;
import com.veldelin.simpleness.utils.IntentUtils;
import com.veldelin.simpleness.utils.ThreadPoolUtil;
import com.veldelin.simpleness.utils.ToastUtils;
import com.veldelin.simpleness.utils.UIUtils;
import com.calravo.mhvp.core.InnerScrollView;
import com.calravo.mhvp.core.InnerScroller;

import java.util.ArrayList;

public class CourseDetailStudentCommentFragment extends BaseMagicFragment {

    private View      content;
    private AppContext appContext;
    private CommentListAdapter commentAdapter;
    private EvaluateListAdapter evaluateAdapter;
    private TextView  good_Rate;
    private TextView  evaluate_count;
    private TextView  comment_count;
    private TextView  txt_good_Rate;
    private RecyclerView list_evaluate;
    private RecyclerView list_comment;
    private TextView txt_goto_comment;
    private ImageView goto_comment;
    private LinearLayout evaluate_all_layout;
    private LinearLayout comment_all_layout;
    private TextView evaluate_txt;
    private RelativeLayout evaluate_layout;
    private TextView  comment_txt;
    private RelativeLayout comment_layout;
    private InnerScrollView mScrollView;
    private LinearLayout goto_evaluate_layout;
    private LinearLayout goto_comment_layout;
    public  CourseCommentEntity commentEntity;
    public CourseEvaluate        courseEvaluate;
    /**
     * Starts empty so the UI method can test its size even if courseEvaluate was never set;
     * handleEvaluateSuccessUI replaces it with the entity's list.
     */
    public ArrayList<CourseEvaluate.evaluateBean> evaluateBeans = new ArrayList<>();
    /**
     * Replaced by handleCommnetSuccessUI from commentEntity, which must return an ArrayList for
     * the cast there to succeed.
     */
    public ArrayList<FirstLayerComment>           firstLayerComments = new ArrayList<>();
    /**
     * Two-step latch for isDismissDialog: false until the first finished section (or a live
     * course) flips it, after which each call posts code 19.
     */
    private  boolean isDisMissDialog = false;

    /**
     * Default rating text kept until a fetch returns a non-empty rate; handleEvaluateSuccessUI
     * compares against this same literal to pick the muted style.
     */
    private String  goodRate = "暂无";
    /**
     * Written by the evaluation worker only when the reported count is zero or more, so a negative
     * count keeps the previous value.
     */
    private int totalCount = 0;
    /**
     * Read by handleCommnetSuccessUI for the comment count label; requestCommentData does not
     * write it and only sends the total as message.arg1.
     */
    public  int totalComment = 0;

    @Override
    public InnerScroller getInnerScroller() {
        return mScrollView;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The application is cast to AppContext because the fetch and login calls below are
        // AppContext methods.
        appContext = (AppContext) CourseDetailContext.getApplication();
        // A previous view creation may have left the old scroll view attached to a parent; it is
        // detached before a new one replaces the field.
        if (mScrollView != null && mScrollView.getParent() != null) {
            ((ViewGroup) mScrollView.getParent()).removeView(mScrollView);
        }
        // The scroll view is returned as the fragment root, so it is inflated with attachToRoot
        // false and the container only supplies layout params.
        mScrollView = (InnerScrollView) inflater.inflate(R.layout.fragment_scrollview, container, false);
        content = inflater.inflate(R.layout.layout_fragment_coursedetail_studentcomment, mScrollView, false);
        txt_good_Rate = content.findViewById(R.id.txt_good_Rate);
        good_Rate = content.findViewById(R.id.good_Rate);
        evaluate_txt = content.findViewById(R.id.evaluate_txt);
        comment_txt = content.findViewById(R.id.comment_txt);
        goto_evaluate_layout = content.findViewById(R.id.goto_evaluate_layout);
        goto_comment_layout = content.findViewById(R.id.goto_comment_layout);
        evaluate_count = content.findViewById(R.id.evaluate_count);
        comment_count = content.findViewById(R.id.comment_count);
        list_evaluate = content.findViewById(R.id.list_evaliate);
        list_comment = content.findViewById(R.id.list_comment);
        txt_goto_comment = content.findViewById(R.id.txt_goto_comment);
        txt_goto_comment.setOnClickListener(clickListener);
        goto_comment = content.findViewById(R.id.goto_comment);
        goto_comment.setOnClickListener(clickListener);
        // Vertical scrolling is turned off in both list layout managers so the lists lay out their
        // full height and the enclosing InnerScrollView does all the scrolling.
        LinearLayoutManager evaluate_linearLayoutManager = new LinearLayoutManager(CourseDetailContext) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        LinearLayoutManager comment_linearLayoutManager = new LinearLayoutManager(CourseDetailContext) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        list_evaluate.setLayoutManager(evaluate_linearLayoutManager);
        list_comment.setLayoutManager(comment_linearLayoutManager);
        evaluate_all_layout = content.findViewById(R.id.evaluate_all_layout);
        comment_all_layout = content.findViewById(R.id.comment_all_layout);
        evaluate_all_layout.setOnClickListener(clickListener);
        comment_all_layout.setOnClickListener(clickListener);
        evaluate_layout = content.findViewById(R.id.evaluate_layout);
        comment_layout = content.findViewById(R.id.comment_layout);
        // The content must be set and the scroll view registered with the outer scroller before
        // requestData, because replies from the fetch threads touch these views.
        mScrollView.setContentView(content);
        mScrollView.register2Outer(mOuterScroller,mIndex);
        requestData();
        return mScrollView;
    }

    /**
     * Non-live courses fetch items 0 to 1 of each section as a two-item preview. Live courses skip
     * both fetches, so the latch is set first and the single isDismissDialog call posts code 19
     * right away.
     */
    public void requestData() {
        if (!CourseDetailContext.courseInfo.isLive()) {
            requestEvaluteData(0, 2);
            requestCommentData(0, 2);
        } else {
            isDisMissDialog = true;
            isDismissDialog();
        }
    }

    public void requestEvaluteData(final int start, final int limit) {
        ThreadPoolUtil.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // This local shadows the courseEvaluate field; the worker never writes the field
                // and only passes the result as message.obj.
                CourseEvaluate courseEvaluate = appContext.getCourseEvaluate(CourseDetailContext.courseInfo.getId(), start, limit );
                if (courseEvaluate != null && courseEvaluate.getEvaluateList() != null && courseEvaluate.getEvaluateList().size() > 0 ) {
                    // A rate that is empty or is the literal text "null" is ignored, so goodRate
                    // keeps its default or its last value.
                    if (!TextUtils.isEmpty(courseEvaluate.getGoodRate()) && !courseEvaluate.getGoodRate().equals("null")) {
                        goodRate = courseEvaluate.getGoodRate();
                    }
                    if (courseEvaluate.getTotalCount() >= 0) {
                        totalCount = courseEvaluate.getTotalCount();
                    }
                    // Code 2 carries the start offset in arg1 so the receiver can tell the first
                    // page, start 0, from later ones.
                    Message message = Message.obtain();
                    message.what = 2;
                    message.arg1 = start;
                    message.obj = courseEvaluate;
                    handler.sendMessage(message);
                } else if (courseEvaluate != null && courseEvaluate.getEvaluateList() != null && courseEvaluate.getEvaluateList().size() == 0){
                    Message message = Message.obtain();
                    message.what = 17;
                    message.obj = courseEvaluate;
                    handler.sendMessage(message);
                } else {
                    handler.sendEmptyMessage(3);
                }
            }
        });
    }

    public void requestCommentData(final int start, final int limit) {
        ThreadPoolUtil.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // The comment query needs both the course id and the organization id of the
                // course.
                CourseCommentEntity commentEntity = appContext.getCourseComment(CourseDetailContext.courseInfo.getId(), CourseDetailContext.courseInfo.getOrganizationId(), start, limit);
                // Three outcomes, as with evaluations: code 4 for a non-empty list with the total
                // count in arg1, code 18 for an empty list, code 5 for a null entity or null list.
                if (commentEntity != null && commentEntity.getFirstLayerComments() != null && commentEntity.getFirstLayerComments().size() > 0) {
                    Message message = Message.obtain();
                    message.what = 4;
                    message.obj = commentEntity;
                    message.arg1 = commentEntity.getTotalCount();
                    handler.sendMessage(message);
                } else if (commentEntity != null && commentEntity.getFirstLayerComments() != null && commentEntity.getFirstLayerComments().size() == 0){
                    Message message = Message.obtain();
                    message.what = 18;
                    message.obj = commentEntity;
                    handler.sendMessage(message);
                } else {
                    handler.sendEmptyMessage(5);
                }
            }
        });
    }

    /**
     * Builds the UI from the courseEvaluate field, not from a message. If that field is null,
     * whatever evaluateBeans already holds is shown.
     */
    public void handleEvaluateSuccessUI() {
        if (courseEvaluate != null) {
            evaluateBeans = courseEvaluate.getEvaluateList();
        }
        // The empty case hides the rating, count, list and "see all" header, shows the prompt
        // layout, and puts a zero count in the title.
        if (evaluateBeans == null || evaluateBeans.size() == 0) {
            txt_good_Rate.setVisibility(View.GONE);
            good_Rate.setVisibility(View.GONE);
            evaluate_all_layout.setVisibility(View.GONE);
            goto_evaluate_layout.setVisibility(View.VISIBLE);
            evaluate_count.setVisibility(View.GONE);
            list_evaluate.setVisibility(View.GONE);
            evaluate_txt.setText("学员评价（0）");
        } else {
            // The adapter is created and attached once; later results go through updateData so the
            // RecyclerView keeps the same adapter.
            if (evaluateAdapter == null) {
                evaluateAdapter = new EvaluateListAdapter(CourseDetailContext, evaluateBeans);
                if (list_evaluate != null) {
                    list_evaluate.setAdapter(evaluateAdapter);
                }
            } else {
                evaluateAdapter.updateData(evaluateBeans);
            }
            // In touch mode requestFocus only succeeds on a view that is focusable in touch mode,
            // so that flag is set first.
            evaluate_txt.setFocusableInTouchMode(true);
            evaluate_txt.requestFocus();
            // When no real rate arrived, the default text is drawn in the muted color at the dp26
            // size instead of the layout's style.
            if ("暂无".equals(goodRate)) {
                good_Rate.setTextColor(content.getResources().getColor(R.color.font_other_color));
                good_Rate.setTextSize(TypedValue.COMPLEX_UNIT_PX, content.getResources().getDimensionPixelSize(R.dimen.dp26));
            }
            good_Rate.setText(goodRate);
            // Only a positive total is written, e.g. 15 gives "(15)". A total of 0 leaves the
            // label's current text unchanged, but it is still made visible below.
            if (totalCount > 0) {
                evaluate_count.setText("(" + totalCount + ")");
            }
            txt_good_Rate.setVisibility(View.VISIBLE);
            good_Rate.setVisibility(View.VISIBLE);
            evaluate_all_layout.setVisibility(View.VISIBLE);
            goto_evaluate_layout.setVisibility(View.GONE);
            evaluate_count.setVisibility(View.VISIBLE);
            list_evaluate.setVisibility(View.VISIBLE);
            evaluate_txt.setText("学员评价");
        }
        // Section visibility depends on the course type and runs after the list is filled, so it
        // can hide a section that was just populated.
        showEvaluateLayout();
        isDismissDialog();
    }

    // The dialog is dismissed on the second call, once both requests have been handled.
    private void isDismissDialog() {
        if (isDisMissDialog) {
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
        } else {
            isDisMissDialog = true;
        }
    }

    /**
     * Mirrors handleEvaluateSuccessUI for the question comments, reading the commentEntity field
     * and the totalComment count.
     */
    public void handleCommnetSuccessUI() {
        if (commentEntity != null) {
            firstLayerComments = (ArrayList<FirstLayerComment>) commentEntity.getFirstLayerComments();
        }
        // An empty or missing list hides the count, the "see all" header and the list, shows the
        // prompt layout, and puts a zero count in the title.
        if (firstLayerComments == null || firstLayerComments.size() == 0) {
            comment_count.setVisibility(View.GONE) ;
            comment_all_layout.setVisibility(View.GONE);
            comment_txt.setText("问大家（0）");
            goto_comment_layout.setVisibility(View.VISIBLE);
            list_comment.setVisibility(View.GONE);
        } else {
            if (commentAdapter == null) {
                commentAdapter = new CommentListAdapter(CourseDetailContext, firstLayerComments);
                if (list_comment != null) {
                    list_comment.setAdapter(commentAdapter);
                }
            } else {
                commentAdapter.updateData(firstLayerComments);
            }
            comment_txt.setFocusableInTouchMode(true);
            comment_txt.requestFocus();
            // As with evaluations, a total of 0 leaves the count label's current text unchanged,
            // e.g. 7 gives "(7)".
            if (totalComment > 0) {
                comment_count.setText("(" + totalComment + ")");
            }
            comment_count.setVisibility(View.VISIBLE) ;
            comment_all_layout.setVisibility(View.VISIBLE);
            goto_comment_layout.setVisibility(View.GONE);
            list_comment.setVisibility(View.VISIBLE);
            comment_txt.setText("问大家");
        }
        showCommentLayout();
        isDismissDialog();
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Every click first needs a logged-in user; otherwise it goes to the login screen and
            // no target is opened.
            if (appContext.isLogin()) {
                switch (v.getId()) {
                    // Both the icon and the text open the comment screen with isFromGoto set and
                    // no preloaded list. Request code 0 returns the result to CourseDetailContext.
                    case R.id.goto_comment:
                    case R.id.txt_goto_comment:
                        Intent intentComment = new Intent();
                        intentComment.setClass(CourseDetailContext, AllCommentActivity.class);
                        intentComment.putExtra("course_id", CourseDetailContext.courseInfo.getId()); // 课程id
                        intentComment.putExtra("organization_id", CourseDetailContext.courseInfo.getOrganizationId());
                        intentComment.putExtra("type", getType());
                        intentComment.putExtra("isFromGoto", true);
                        CourseDetailContext.startActivityForResult(intentComment, 0);
                        break;
                    case R.id.comment_all_layout:
                        Intent intentAllComment = new Intent();
                        intentAllComment.setClass(CourseDetailContext, AllCommentActivity.class);
                        intentAllComment.putExtra("course_id", CourseDetailContext.courseInfo.getId()); // 课程id
                        intentAllComment.putExtra("organization_id", CourseDetailContext.courseInfo.getOrganizationId());
                        intentAllComment.putExtra("type", getType());
                        // The "see all" header passes the already loaded commentEntity, which may
                        // still be null if no comment reply has been handled.
                        intentAllComment.putExtra("comment_list", commentEntity);
                        CourseDetailContext.startActivityForResult(intentAllComment, 0);
                        break;
                    case R.id.evaluate_all_layout:
                        // With no network the web page is not opened, and a toast is shown
                        // instead.
                        if (!UIUtils.isNetworkAvailable()) {
                            ToastUtils.makeText(CourseDetailContext, "网络连接失败，请检查网络设置", Toast.LENGTH_SHORT);
                            return;
                        }
                        Intent intent = new Intent(CourseDetailContext, WebActivity.class);
                        // The evaluation page URL is the fixed prefix with the course id appended,
                        // e.g. id 42 gives UrlHelper.evaluationList + "42".
                        intent.putExtra("webUrl", UrlHelper.evaluationList +
                                CourseDetailContext.courseInfo.getId());
                        CourseDetailContext.startActivity(intent);
                    default:
                        break;
                }
            } else {
                IntentUtils.goToLogin(CourseDetailContext);
            }
        }
    };

    /**
     * For non-live courses: normal, course, package and presell_package show the evaluation
     * section, and faceteach hides it. Any other type leaves its visibility unchanged. Live
     * courses always hide it.
     */
    public void showEvaluateLayout() {
        if (!CourseDetailContext.courseInfo.isLive()) {
            if (CourseDetailContext.courseInfo != null && (CourseDetailContext.courseInfo.getCourseType().equals("normal") || CourseDetailContext.courseInfo.getCourseType().equals("course"))) {
                evaluate_layout.setVisibility(View.VISIBLE);
            } else if (CourseDetailContext.courseInfo != null && CourseDetailContext.courseInfo.getCourseType().equals("faceteach")) {
                evaluate_layout.setVisibility(View.GONE);
            } else if (CourseDetailContext.courseInfo != null && CourseDetailContext.courseInfo.getCourseType().equals("package")) {
                evaluate_layout.setVisibility(View.VISIBLE);
            } else if (CourseDetailContext.courseInfo != null && CourseDetailContext.courseInfo.getCourseType().equals("presell_package")) {
                evaluate_layout.setVisibility(View.VISIBLE);
            }
        } else {
            evaluate_layout.setVisibility(View.GONE);
        }
    }

    /**
     * Unlike evaluations, every listed non-live type, faceteach included, shows the comment
     * section. Other types leave it unchanged, and live courses hide it.
     */
    public void showCommentLayout() {
        if (!CourseDetailContext.courseInfo.isLive()) {
            if (CourseDetailContext.courseInfo != null && (CourseDetailContext.courseInfo.getCourseType().equals("normal") || CourseDetailContext.courseInfo.getCourseType().equals("course"))) {
                comment_layout.setVisibility(View.VISIBLE);
            } else if (CourseDetailContext.courseInfo != null && CourseDetailContext.courseInfo.getCourseType().equals("faceteach")) {
                comment_layout.setVisibility(View.VISIBLE);
            } else if (CourseDetailContext.courseInfo != null && CourseDetailContext.courseInfo.getCourseType().equals("package")) {
                comment_layout.setVisibility(View.VISIBLE);
            } else if (CourseDetailContext.courseInfo != null && CourseDetailContext.courseInfo.getCourseType().equals("presell_package")) {
                comment_layout.setVisibility(View.VISIBLE);
            }
        } else {
            comment_layout.setVisibility(View.GONE);
        }
    }

    /**
     * Maps the course to the type extra sent to AllCommentActivity. The live check reads
     * CourseDetailContext.isLive rather than courseInfo.isLive().
     */
    @NonNull
    private String getType() {
        String type = "course";
        if (CourseDetailContext.isLive) {
            type = "livecourse";
        } else if (CourseDetailContext.courseInfo != null && (CourseDetailContext.courseInfo.getCourseType().equals
                ("normal") || CourseDetailContext.courseInfo.getCourseType().equals("course"))) {
            type = "course";
        } else if (CourseDetailContext.courseInfo != null && (CourseDetailContext.courseInfo.getCourseType().equals("faceteach") || CourseDetailContext.courseInfo.getCourseType().equals("presell_package") || CourseDetailContext.courseInfo.getCourseType().equals("package"))) {
            type = "package";
        }
        return type;
    }

}
