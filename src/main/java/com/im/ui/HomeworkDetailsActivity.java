/*
 * Shows one homework item. It reads the work, group and account ids from the launching Intent and
 * fetches the detail on a pool thread. Once the handler receives the result on the main thread,
 * the status and the user's group role pick one of three header layouts and the order of the two
 * pager pages. The detail, completion and comment fragments get their arguments from the response
 * before the pager adapter or a fragment transaction attaches them. After loading, the back
 * button, the back key and the jump button move between the header layouts, the pager and the
 * approval frame.
 */
package com.im.ui;

import android.content.Intent;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.veldelin.cus.xyketang.R;
import com.veldelin.simpleness.activity.BaseActivity;
import com.veldelin.simpleness.http.HttpHelper;
import com.im.IM;
import com.im.bean.HomeworkContentItem;
import com.im.bean.HomeworkDetail;
import com.im.fragment.BaseHomeworkFragment;
import com.im.fragment.CommentDetailsFragment;
import com.im.fragment.CompleteDetailsFragment;
import com.im.fragment.HasReleaseDetailsFragment;
import com.im.http.UrlHelper;
import com.im.utils.DialogUtils;
import com.im.utils.JsonParse;
import com.im.utils.MediaManager;
import com.veldelin.simpleness.utils.ThreadPoolUtil;
import com.im.utils.ToastUtils;
import com.veldelin.simpleness.utils.UIUtils;
import com.im.view.ControlScrollViewPager;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

/**
 * 学生作业 -- 作业详情
 */
public class HomeworkDetailsActivity extends BaseActivity implements HomeworkContentItem.InputType {

    /**
     * Created in initView on the main thread, so messages posted from the pool thread are handled
     * there. onDestroy clears its context so late results are dropped.
     */
    public homeworkDetailHandle handler;

    /**
     * 获取作业详情数据失败
     */
    private static final int MSG_GET_DETAIL_FAIL = 1001;
    /**
     * 获取作业详情数据成功
     */
    private static final int MSG_GET_DETAIL_SUCCESS = 1000;

    /**
     * Shared by every instance because it is static. The page listener reads it as the page being
     * left, and the back button uses it to find the view whose keyboard is hidden.
     */
    public static int currentPageIndex;//当前页面所在的页号

    /**
     * The extra defaults to 0, which initData treats as missing: it shows a toast and sends no
     * request.
     */
    private int workId;
    private String gId;
    /**
     * Looked up in the IM role map only when gId is present; otherwise it stays 0, so every role
     * check below takes the non-admin branch.
     */
    private int mIdentity;//当前用户在群组中的角色
    /**
     * Defaults to -1 and is sent to the server as the text "-1" when the extra is absent.
     */
    private int accountId;
    private int recvType;
    private String groupMemberName;

    private ImageButton mBack;//返回
    private TextView mTitle;//界面标题
    private TextView mHomeworkDetailTitle;//作业标题
    private TextView mHomeworkPublisher;//发布者
    private TextView mHomeworkReleaseTime;//作业时间

    private TextView mBtnJump;//跳转到作业

    private TextView homework_detail;//作业详情
    private TextView complete_detail;//完成详情

    private ImageView cursor;//标题的小背景

    /**
     * Stays -1 until a detail is loaded, so a back click before that falls through to the final
     * else and finishes.
     */
    private int status = -1;//获取之后的话就可以知道他的状态

    private int notViewed = -1;//为1时表示作业未查看，加载后通知作业列表刷新

    private LinkedList<TextView> txt_tab;//选项卡的合集

    /**
     * Starts at 0, so the first page change recolours tab 0 as the old tab.
     */
    private int position_current;//当前选项卡的位置

    private ControlScrollViewPager mViewPager;//切换布局

    private FrameLayout mApprovalLayout;//审批占用的布局

    private List<Fragment> fragments = new LinkedList<>();//viewPager中的Fragment

    private HasReleaseDetailsFragment hasReleaseDetailsFragment = null;//作业详情

    private CompleteDetailsFragment completeDetailsFragment = null;//完成详情

    private CommentDetailsFragment commentDetailsFragment =  null;//评语详情

    private RelativeLayout mHomeworkSwitchTitle;//带有两个选项卡的那个RelativeLayout

    private RelativeLayout mHomeworkDetailTop;//作业头部详情，就是仅仅有个工作+标题这样的头部 布局一

    private RelativeLayout mHomeworkScoreTop;//只有审批评分的那个头部 布局三

    /**
     * currIndex is the tab index the cursor sits under. pageOffset is the pixel distance between
     * two tab positions, computed once in initCursorPostion.
     */
    private int  currIndex,pageOffset;

    /**
     * Written by the layout methods before the handler builds the bundles, and passed to the
     * completion fragment as its isEdit argument.
     */
    private boolean isStudentEdit = false;//是不是可以编辑结果，也就说未完成

    /**
     * Passed to the comment fragment as isEdit; only NotApprovalLayout sets it to true.
     */
    private boolean isApprovalEdit = false;//想审批页面是否可以编辑的

    /**
     * Set to the completion fragment for status 1 and 2, and to the comment fragment when the jump
     * button opens approval. While it is null, the back key finishes the activity.
     */
    private BaseHomeworkFragment editableFragment = null;//处理返回操作的可编辑Fragment

    public EditText mInputScore;//输入修改的成绩

    /**
     * Assigned on the pool thread in requestWorkData. The see-details branch of the jump button
     * reads it, and that branch can only run after a successful load.
     */
    private HomeworkDetail homeworkDetail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must run before initData: it reads workId and creates the handler that
        // requestWorkData posts to.
        super.onCreate(savedInstanceState);
        setBaseContentView(R.layout.activity_student_work_detail);
        initView();
        initData();
        initListener();
    }

    private void initView() {
        // The handler is built with no looper argument, so it binds to the looper of the thread
        // running onCreate.
        handler = new homeworkDetailHandle(this);
        mBack = (ImageButton) findViewById(R.id.img_back);
        mTitle = (TextView) findViewById(R.id.text_title);
        mHomeworkDetailTop = (RelativeLayout) findViewById(R.id.homework_detail_top);//布局一
        mHomeworkSwitchTitle = (RelativeLayout) findViewById(R.id.homework_switch_title);//布局二
        mHomeworkScoreTop = (RelativeLayout) findViewById(R.id.homework_score_top);//布局三
        mHomeworkDetailTitle = (TextView) findViewById(R.id.homework_detail_title);
        mHomeworkPublisher = (TextView) findViewById(R.id.homework_publisher);
        mHomeworkReleaseTime = (TextView) findViewById(R.id.homework_release_time);
        mInputScore = (EditText) findViewById(R.id.input_score);
        mViewPager = (ControlScrollViewPager) findViewById(R.id.details_viewpager);
        mApprovalLayout = (FrameLayout) findViewById(R.id.approval_layout);
        mBtnJump = (TextView) findViewById(R.id.btn_jump);
        txt_tab = new LinkedList<>();
        homework_detail = (TextView) findViewById(R.id.homework_detail);
        complete_detail = (TextView) findViewById(R.id.complete_detail);
        txt_tab.add(homework_detail);
        txt_tab.add(complete_detail);

        cursor = (ImageView) findViewById(R.id.cursor);
        // Resets the static page index that a previous instance may have left at 1.
        currentPageIndex = 0;

        workId = getIntent().getIntExtra("workId",0);
        gId = getIntent().getStringExtra("gId");
        if(gId!=null){
            mIdentity = IM.getInstance().roleMap.get(gId);
        }
        accountId = getIntent().getIntExtra("accountId",-1);
        recvType = getIntent().getIntExtra("recvType",0);
        groupMemberName = getIntent().getStringExtra("groupMemberName");
        // Only the value 1 has an effect: the handler sends a list-refresh broadcast after
        // loading.
        notViewed = getIntent().getIntExtra("notViewed", -1);

        // Needs cursor to be found first, because it sets the cursor's image matrix.
        initCursorPostion();
    }

    private void initData() {

        if(workId!=0){
            // The loading dialog is dismissed by the handler in both the success and the failure
            // case.
            DialogUtils.loading(this);
            requestWorkData();
        }else{
            ToastUtils.makeText(this, "出现异常，请尝试重新打开", Toast.LENGTH_SHORT);
        }
    }

    /**
     * Derives status from the detail and the role, creates fresh detail and completion fragments,
     * fills the publisher and time, and adds the fragments in a role-dependent order. It returns
     * false only for status 0, after finishing the activity, so the handler skips argument setup.
     * Any status other than 0 to 4 adds no fragments and leaves the inflated layout unchanged.
     */
    private boolean accordingToStatusInitPage(HomeworkDetail homeworkDetail) {
        // For roles 1, 2 and 4, an answer status of 4 wins. Otherwise the work's own status is
        // used; for example, answer status 3 with work status 2 gives 2. Other roles always use
        // the answer status.
        if(mIdentity == 1 || mIdentity == 2 || mIdentity == 4){//管理员的话
            if(homeworkDetail.getWorkAnswerStatus() == 4){//已审核时以作答的状态为准
                status = homeworkDetail.getWorkAnswerStatus();
            }else{
                status = homeworkDetail.getStatus();
            }
        }else{
            status = homeworkDetail.getWorkAnswerStatus();
        }
        hasReleaseDetailsFragment = new HasReleaseDetailsFragment();
        completeDetailsFragment = new CompleteDetailsFragment();
        mHomeworkPublisher.setText(getString(R.string.work_publisher)+homeworkDetail.getPublisherName());
        // The Date constructor takes getTime as milliseconds since the epoch; the pattern then
        // gives minute precision.
        Date date = new Date(homeworkDetail.getTime());
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        mHomeworkReleaseTime.setText(sdf.format(date));

        switch (status){
            case 0://该作业已经被删除了,
                ToastUtils.makeText(this,"该作业已被删除！",Toast.LENGTH_LONG);
                // Finishing here and returning false keeps the handler from binding arguments or
                // creating the adapter.
                this.finish();
                return false;
            case 1://"待提交",
            case 2://"待提交"
                mHomeworkDetailTitle.setText(homeworkDetail.getTitle());
                fragments.add(hasReleaseDetailsFragment);
                fragments.add(completeDetailsFragment);
                // Back on page 0 is delegated to the completion fragment for these two statuses.
                editableFragment = completeDetailsFragment;
                workDetailsLayout();
                break;
            case 3://"待审核",
                mTitle.setText(homeworkDetail.getTitle());
                mHomeworkDetailTitle.setText(homeworkDetail.getTitle());
                // For admins the completion page comes first. NotApprovalLayout swaps the tab
                // labels to match, and the comment fragment is created for the approval frame.
                if(mIdentity == 1 || mIdentity == 2 || mIdentity == 4){//管理员的话
                    fragments.add(completeDetailsFragment);
                    fragments.add(hasReleaseDetailsFragment);
                    commentDetailsFragment = new CommentDetailsFragment();
                    NotApprovalLayout();
                }else{//学生
                    fragments.add(hasReleaseDetailsFragment);
                    fragments.add(completeDetailsFragment);
                    hasSubmitDetailsLayout();
                }
                break;
            case 4://"已审核"
                commentDetailsFragment = new CommentDetailsFragment();
                // An empty score or the literal text "null" shows the placeholder instead of a
                // number.
                if(TextUtils.isEmpty(homeworkDetail.getScore()) || "null".equals(homeworkDetail.getScore())){
                    mHomeworkDetailTitle.setText(getString(R.string.homework_score)+"暂无");
                }else{
                    SpannableString spannableString = new SpannableString(getString(R.string.homework_score)+homeworkDetail.getScore()+getString(R.string.score));
                    // The coloured span starts at index 5 and covers the score length plus one
                    // character. For a score of "90" it colours indices 5 to 7, with index 8
                    // exclusive.
                    spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.course_list_money)),5, 5+homeworkDetail.getScore().length()+1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    mHomeworkDetailTitle.setText(spannableString);
                }
                // The admin order again puts completion first, and the tab labels are set to match
                // the page order.
                if(mIdentity == 1 || mIdentity == 2 || mIdentity == 4){
                    fragments.add(completeDetailsFragment);
                    fragments.add(hasReleaseDetailsFragment);
                    homework_detail.setText(R.string.complete_details);
                    complete_detail.setText(R.string.homework_details);
                }else{
                    fragments.add(hasReleaseDetailsFragment);
                    fragments.add(completeDetailsFragment);
                    homework_detail.setText(R.string.homework_details);
                    complete_detail.setText(R.string.complete_details);
                }
                // Shows the approval frame instead of the pager, whatever the role.
                HasApprovalLayout();
                break;
        }
        return true;
    }

    ///////////////////////////////////////////////////////////////
    //作业布局
    private void workDetailsLayout() {
        // Student view before submission: a single header, page 0, and the jump button labelled to
        // start the work.
        mViewPager.setCurrentItem(0);
        mHomeworkDetailTop.setVisibility(View.VISIBLE);
        mHomeworkSwitchTitle.setVisibility(View.GONE);
        mHomeworkScoreTop.setVisibility(View.GONE);
        mTitle.setText(R.string.homework_details);
        isStudentEdit = true;
        mBtnJump.setVisibility(View.VISIBLE);
        mBtnJump.setText(getString(R.string.to_complete_work));
        // Swiping is disabled, so page 1 can only be reached through the jump button, and page 0
        // only through the back button.
        mViewPager.setScrollable(false);
    }

    /**
     * 作业详情跳转到完成详情
     */
    private void doWorkDetailsLayout() {
        // Shows page 1, the completion fragment, which is the editable fragment for this status.
        mViewPager.setCurrentItem(1);
        mHomeworkDetailTop.setVisibility(View.VISIBLE);
        mHomeworkSwitchTitle.setVisibility(View.GONE);
        mHomeworkScoreTop.setVisibility(View.GONE);
        mTitle.setText(R.string.complete_homework);
        mBtnJump.setVisibility(View.GONE);
    }

    /**
     * 已提交待批的布局
     */
    private void hasSubmitDetailsLayout() {
        mViewPager.setCurrentItem(0);
        mHomeworkSwitchTitle.setVisibility(View.VISIBLE);
        mHomeworkDetailTop.setVisibility(View.GONE);
        mHomeworkScoreTop.setVisibility(View.GONE);
        homework_detail.setText(R.string.homework_details);
        complete_detail.setText(R.string.complete_details);
        mBtnJump.setVisibility(View.GONE);
        // Both pages can be swiped or picked through the two tabs; nothing is editable.
        mViewPager.setScrollable(true);
        isStudentEdit = false;
    }

    /**
     * 未批改的时候的布局   -- 跳转到布局二
     */
    private void NotApprovalLayout() {
        mViewPager.setCurrentItem(0);
        mHomeworkSwitchTitle.setVisibility(View.VISIBLE);
        mHomeworkDetailTop.setVisibility(View.GONE);
        mHomeworkScoreTop.setVisibility(View.GONE);
        homework_detail.setText(R.string.complete_details);
        complete_detail.setText(R.string.homework_details);
        mBtnJump.setVisibility(View.VISIBLE);
        // The button text set here is what the jump listener later matches to open approval.
        mBtnJump.setText(getString(R.string.to_read_homework));
        mViewPager.setScrollable(true);
        // This must be set before the handler builds the comment fragment's bundle, which reads
        // it.
        isApprovalEdit = true;
        isStudentEdit = false;
    }

    /**
     * 已经批改好的时候的布局
     */
    private void HasApprovalLayout() {
        mTitle.setText(R.string.homework_comment);
        mViewPager.setCurrentItem(0);
        mHomeworkDetailTop.setVisibility(View.VISIBLE);
        mHomeworkSwitchTitle.setVisibility(View.GONE);
        mHomeworkScoreTop.setVisibility(View.GONE);
        // Replaces the pager with the approval frame that holds the comment fragment.
        mApprovalLayout.setVisibility(View.VISIBLE);
        mViewPager.setVisibility(View.GONE);
        mBtnJump.setVisibility(View.VISIBLE);
        // The button text set here is what the jump listener later matches to show the pager
        // again.
        mBtnJump.setText(getString(R.string.see_work_details));
        mViewPager.setScrollable(true);
        isApprovalEdit = false;
        isStudentEdit = false;
    }
    ///////////////////////////////////////////////////////////////

    /**
     * 在后台线程请求作业详情，结果交给handler处理
     */
    private void requestWorkData(){
        // The server receives group, work, role and account as strings; a null gId is sent as the
        // text "null".
        final HashMap<String, String> params = new HashMap<String, String>();
        params.put("groupId", gId+"");
        params.put("workId", workId+"");
        params.put("role", mIdentity+"");
        params.put("accountId", accountId+"");
        // Runs off the main thread and reports back only through handler messages, never touching
        // views.
        ThreadPoolUtil.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try{
                    String url = UrlHelper.getWorkDetail();
                    String result = HttpHelper.doCookiePost(HomeworkDetailsActivity.this,url, params);
                    // An empty response is sent as a failure with no text, so the handler shows
                    // its generic toast.
                    if (!TextUtils.isEmpty(result)) {
                        JSONObject resultObject = new JSONObject(result);
                        Message msg = new Message();
                        // optBoolean returns false when the key is missing, which takes the
                        // failure path with the server's message.
                        if (resultObject.optBoolean("success")) {
                            // Also stored in the field so the jump listener can read the title
                            // later.
                            homeworkDetail = JsonParse.getHomeworkDetail(result);
                            msg.obj = homeworkDetail;
                            msg.what = MSG_GET_DETAIL_SUCCESS;
                        } else {
                            msg.obj = resultObject.optString("message");
                            msg.what = MSG_GET_DETAIL_FAIL;
                        }
                        handler.sendMessage(msg);
                    }else{
                        handler.sendEmptyMessage(MSG_GET_DETAIL_FAIL);
                    }
                }catch(Exception exception){
                    // Any parse or network exception becomes the same failure with no text.
                    handler.sendEmptyMessage(MSG_GET_DETAIL_FAIL);
                }
            }
        });
    }
    /**
     * Routes the two request results to the activity on the main thread. The context field is
     * filled from the weak reference once, and onDestroy clears it.
     */
    static class homeworkDetailHandle extends Handler {
        private WeakReference<HomeworkDetailsActivity> mOuter;
        private HomeworkDetailsActivity context;
        homeworkDetailHandle(HomeworkDetailsActivity activity){
            mOuter = new WeakReference<HomeworkDetailsActivity>(activity);
            context = mOuter.get();
        }
        @Override
        public void handleMessage(Message msg) {
            // Once onDestroy has cleared context, any result that arrives later is ignored.
            if(context != null){
                switch(msg.what){
                    /**
                     * 获取作业详情数据成功
                     */
                    case MSG_GET_DETAIL_SUCCESS:
                        DialogUtils.dismissLoading();
                        HomeworkDetail homeworkDetail = (HomeworkDetail) msg.obj;
                        if(homeworkDetail!=null){
                            // The parsed object's own success flag is checked as well; a false
                            // value finishes the activity with a toast.
                            if(homeworkDetail.isSuccess()) {
                                //***************************类似状态初始布局******************************//
                                if(context.accordingToStatusInitPage(homeworkDetail)){
                                    //显示对应要的加载，那么就在这里进行绑定
                                    if(!TextUtils.isEmpty(homeworkDetail.getContent())) {
                                        // Arguments are set before the adapter or the transaction
                                        // attaches the fragments, so each fragment sees them on
                                        // creation.
                                        Bundle bundle = new Bundle();
                                        bundle.putString("detailContent", homeworkDetail.getContent());
                                        context.hasReleaseDetailsFragment.setArguments(bundle);//详情

                                        Bundle bundle2 = new Bundle();
                                        bundle2.putString("gId", context.gId);
                                        if(context.workId == 0){
                                            bundle2.putInt("workId", homeworkDetail.getWorkId());
                                        }else{
                                            bundle2.putInt("workId", context.workId);
                                        }
                                        bundle2.putInt("answerId", homeworkDetail.getWorkAnswerId());
                                        // isStudentEdit was set by the layout method that
                                        // accordingToStatusInitPage chose just before; it is true
                                        // only for status 1 and 2.
                                        bundle2.putBoolean("isEdit", context.isStudentEdit);
                                        bundle2.putInt("recvType",context.recvType);
                                        bundle2.putString("groupMemberName",context.groupMemberName);
                                        bundle2.putString("detailTitle", homeworkDetail.getTitle());
                                        bundle2.putString("detailContent", homeworkDetail.getAnswerContent());
                                        context.completeDetailsFragment.setArguments(bundle2);//完成详情
                                        // Only status 3 for admins and status 4 create the comment
                                        // fragment.
                                        if(context.commentDetailsFragment!=null){//如果有的话才改变状态加入评论区的Fragment，不吧他放在正常里面加载了
                                            Bundle bundle3 = new Bundle();
                                            bundle3.putInt("answerId", homeworkDetail.getWorkAnswerId());
                                            bundle3.putBoolean("isEdit", context.isApprovalEdit);
                                            bundle3.putString("detailContent",homeworkDetail.getComment());
                                            context.commentDetailsFragment.setArguments(bundle3);//评论区是对于完成详情的审批
                                            FragmentTransaction transaction = context.getSupportFragmentManager()
                                                    .beginTransaction();
                                            // Attaches the comment fragment to the approval frame,
                                            // which is visible only in the approval layouts.
                                            transaction.replace(R.id.approval_layout,context.commentDetailsFragment);
                                            transaction.commit();
                                        }

                                        // The adapter's constructor attaches itself to the pager
                                        // and registers as its page listener, so the instance
                                        // needs no reference here.
                                        context.new ViewPagerAdapter(context.getSupportFragmentManager(), context.fragments, context.mViewPager);//加载viewPager
                                    }else{
                                        // A detail with empty content ends the screen instead of
                                        // showing blank pages.
                                        ToastUtils.makeText(context, "获取作业内容失败，请稍候再试！", Toast.LENGTH_LONG);
                                        context.finish();
                                    }
                                    //未读状态

                                    if(context.notViewed == 1){
                                        // Tells the homework list to refresh, since opening an
                                        // unread item changes its state.
                                        context.sendBroadcast(new Intent(StudentWorkListActivity.updateHomeworkList));
                                    }
                                }
                            }else{
                                ToastUtils.makeText(context, "获取作业详情失败，请稍候再试！", Toast.LENGTH_LONG);
                                context.finish();
                            }
                        }else{
                            ToastUtils.makeText(context, "获取作业详情失败，请稍候再试！", Toast.LENGTH_LONG);
                            context.finish();
                        }
                        break;
                    case MSG_GET_DETAIL_FAIL:
                        DialogUtils.dismissLoading();
                        if(msg.obj != null){
                            // A server message is shown when present; otherwise the generic text
                            // is shown. The screen closes in both cases.
                            ToastUtils.makeText(context, (String) msg.obj, Toast.LENGTH_LONG);
                        }else{
                            ToastUtils.makeText(context, "获取作业详情失败，请稍候再试！", Toast.LENGTH_LONG);
                        }
                        context.finish();
                        break;
                    default:
                }
            }
        }
    }
    ///////////////////////////////////////////////////////////////////////////
    ///////////////////////////viewPager加载/////////////////////////////////////
    private class ViewPagerAdapter extends FragmentPagerAdapter implements ViewPager.OnPageChangeListener {
        /**
         * Holds the activity's fragment list itself, not a copy, so the page order set by
         * accordingToStatusInitPage is the order shown.
         */
        private List<Fragment> fragments = new LinkedList<Fragment>();

        private ViewPager viewPager;

        public ViewPagerAdapter(FragmentManager fm, List<Fragment> fragments, ViewPager viewPager){
            super(fm);
            this.fragments = fragments;
            this.viewPager = viewPager;
            this.viewPager.setAdapter(this);//绑定适配器
            this.viewPager.addOnPageChangeListener(this);    //设置事件监听
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter asks for each position once and then reuses the fragment it has
            // attached.
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return this.fragments.size();//返回Fragment的数量
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // currentPageIndex is static; initView resets it to 0 for each new instance of this activity.
            // It indexes the page being left. Fragments are paused and resumed by hand so only the
            // visible page stays active; onResume is called only on a fragment already added.
            fragments.get(currentPageIndex).onPause();//如果切换了那么就暂停
            UIUtils.hideInputMethod(fragments.get(currentPageIndex).getView(),HomeworkDetailsActivity.this);
            if(fragments.get(position).isAdded()){
                fragments.get(position).onResume();
            }

            currentPageIndex = position;
            // The old tab is recoloured black and the new one blue; both indices must be 0 or 1,
            // the only entries in txt_tab.
            int oldPosition = position_current;
            position_current = position;//当前页面所在的页号
            changeTabView(oldPosition,position_current);//类似选项卡的变化

            // Moves the cursor under the selected tab, using the spacing computed at start.
            resetCursorPostion(position,pageOffset);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }

    }
    ////////////////////////////////////////////////////////////////

    /**
     * 这个修改是类似于选项卡的背景颜色发生变化
     * @param oldPosition
     * @param position_current
     */
    private void changeTabView(int oldPosition, int position_current) {
        // txt_tab holds two views, so any index other than 0 or 1 would go out of range.
        txt_tab.get(oldPosition).setTextColor(getResources().getColor(R.color.text_black));
        txt_tab.get(position_current).setTextColor(getResources().getColor(R.color.theme_blue));
    }

    /**
     * 这个是类似于选项卡标题的背景颜色的位移
     * @param position
     */
    private void resetCursorPostion(int position,int pageOffset) {
        // Skips positions outside 0 to 3 and repeat selections. Moving 0 to 1 with pageOffset 540
        // slides the cursor from 0 to 540px. currIndex is updated before the animation starts, so
        // the next move begins from here.
        if(position < 0 || position > 3 || currIndex == position){
            return;
        }
        Animation animation = new TranslateAnimation(currIndex*pageOffset,pageOffset*position,0,0);
        currIndex = position;
        animation.setFillAfter(true);// True:图片停在动画结束位置
        animation.setDuration(200);// 设置动画持续时间
        cursor.startAnimation(animation);// 是用 ImageView来显示动画的
    }

    private void initCursorPostion() {
        // H is the pixel size of the dp160 dimension; the centring below treats it as the cursor's
        // width.
        int H = getResources().getDimensionPixelSize(R.dimen.dp160);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Centres the cursor under the first tab, which fills half the width. At density 1.5 with
        // a 1080px screen, H is 240, so Offset = (540 - 240) / 2 = 150 and
        // pageOffset = 150*2 + 240 = 540. Offset goes negative when H exceeds half the width.
        int Offset = ((dm.widthPixels/2)-H)/2;
        Matrix matrix = new Matrix();
        matrix.postTranslate(Offset, 0);//设置滑动距离
        cursor.setImageMatrix(matrix);// 设置动画初始位置
        // 记录两个选项卡相距的距离
        pageOffset = Offset *2+H;
    }

    private void initListener() {
        // Back behaviour depends on status and on what is currently visible, stepping back one
        // view before finishing the screen.
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // For admins at status 3, a visible approval frame is hidden first and the pager
                // restored. Then back goes to the editable fragment if one was set, and otherwise
                // finishes.
                if(status == 3){
                    if( mIdentity == 1 || mIdentity == 2 || mIdentity == 4){
                                //如果已经切换到了批改
                        if(mApprovalLayout.getVisibility() == View.VISIBLE){
                            mHomeworkSwitchTitle.setVisibility(View.VISIBLE);
                            mHomeworkDetailTop.setVisibility(View.GONE);
                            mHomeworkScoreTop.setVisibility(View.GONE);
                            mApprovalLayout.setVisibility(View.GONE);
                            mViewPager.setVisibility(View.VISIBLE);
                            mBtnJump.setVisibility(View.VISIBLE);
                            UIUtils.hideInputMethod(fragments.get(currentPageIndex).getView(),HomeworkDetailsActivity.this);
                        }else if(editableFragment!=null){
                            editableFragment.backListener();
                        }else {
                            finish();
                        }
                    }else{
                        finish();
                    }
                }else if(status == 4){
                    // At status 4, back from the pager returns to the approval view; back from the
                    // approval view finishes.
                    if(mApprovalLayout.getVisibility() == View.GONE){
                        HasApprovalLayout();
                    }else{
                        finish();
                    }
                } else if(status == 1 || status == 2 ){
                    // At status 1 and 2, back on page 0 goes to the completion fragment's handler,
                    // and back on page 1 returns to page 0.
                    if(mViewPager.getCurrentItem() == 0){
                        if(editableFragment!=null){
                            editableFragment.backListener();
                        }else {
                            finish();
                        }
                    }else if(mViewPager.getCurrentItem() == 1){
                        workDetailsLayout();
                    }
                }else {
                    finish();
                }

            }
        });

        // Tab clicks only change the page; colours and the cursor are updated by the page
        // listener.
        homework_detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mViewPager.setCurrentItem(0);
            }
        });
        complete_detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mViewPager.setCurrentItem(1);
            }
        });
        mBtnJump.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The action is picked by comparing the button's current text with string
                // resources, so the texts set by the layout methods act as the button's state.
                if(getString(R.string.to_complete_work).equals(mBtnJump.getText().toString())){//完成作业,
                    doWorkDetailsLayout();
                }else if(getString(R.string.see_work_details).equals(mBtnJump.getText().toString())){//查看作业详情
                    //改 title
                    mTitle.setText(homeworkDetail.getTitle());
                    mHomeworkSwitchTitle.setVisibility(View.VISIBLE);
                    mHomeworkDetailTop.setVisibility(View.GONE);
                    mHomeworkScoreTop.setVisibility(View.GONE);
                    mApprovalLayout.setVisibility(View.GONE);
                    mViewPager.setVisibility(View.VISIBLE);
                    mBtnJump.setVisibility(View.GONE);
                }else if(getString(R.string.to_read_homework).equals(mBtnJump.getText().toString())){//去批改
                    // From now on the back key goes to the comment fragment, which takes the score
                    // and comment.
                    editableFragment = commentDetailsFragment;
                    mHomeworkScoreTop.setVisibility(View.VISIBLE);
                    mHomeworkDetailTop.setVisibility(View.GONE);
                    mHomeworkSwitchTitle.setVisibility(View.GONE);
                    mApprovalLayout.setVisibility(View.VISIBLE);
                    mViewPager.setVisibility(View.GONE);
                    mBtnJump.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        // Only ACTION_DOWN is handled. The status-based steps of mBack are bypassed, and the event
        // is consumed here, so the default back handling does not see it.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {

            // Before loading, or at status 3 and 4 until approval is opened, there is no editable
            // fragment, so the key closes the screen.
            if(editableFragment!=null){
                editableFragment.backListener();
            }else {
                finish();
            }
            return true;
        }

        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops shared media playback when the screen leaves the foreground.
        MediaManager.getInstance().pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MediaManager.getInstance().pause();
        // Playback is paused before the media player is released.
        MediaManager.getInstance().release();
        // Clearing the handler's context makes any result still running on the pool thread a
        // no-op.
        handler.context = null;
    }
}
