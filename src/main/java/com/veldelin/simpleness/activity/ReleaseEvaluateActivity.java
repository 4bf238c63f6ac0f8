/*
 * Shows a screen for posting a course review or a follow-up review, filled from the extras of the
 * launching Intent. When evaluationStatus is 1 it fetches rating items on a pool thread and lists
 * them in a RecyclerView. The publish button checks the text, builds form parameters and posts
 * them on a pool thread. Each worker reports back through ReleaseEvaluateHandler, which updates
 * views on the main thread, broadcasts the new review status and closes the screen on success.
 * Workers write ratingList before sending a message, and onDestroy clears the handler's activity
 * so later results are dropped.
 */
package com.veldelin.simpleness.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.veldelin.cus.xyketang.R;
import com.veldelin.simpleness.adapter.EvaluateRatingAdapter;
import com.veldelin.simpleness.entity.Rating;
import com.veldelin.simpleness.fragment.CourseDemandFragment;
import com.veldelin.simpleness.http.HttpHelper;
import com.veldelin.simpleness.http.JsonParse;
import com.veldelin.simpleness.http.UrlHelper;
import com.veldelin.simpleness.utils.DialogUtils;
import com.veldelin.simpleness.utils.SpaceItemDecoration;
import com.veldelin.simpleness.utils.ThreadPoolUtil;
import com.veldelin.simpleness.utils.ToastUtils;
import com.veldelin.simpleness.utils.UIUtils;
import com.veldelin.simpleness.view.NoEmojiEditText;
import com.bumptech.glide.Glide;
import com.im.utils.GlideRoundTransform;

import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReleaseEvaluateActivity extends BaseActivity {
    /**
     * Message codes sent by the worker threads. Each request sends exactly one success or one
     * failure code to the handler.
     */
    private static final int GET_RATING_SUCCESS = 4353;
    private static final int GET_RATING_FAIL = 4354;
    private static final int COMMENT_SUCCESS = 4355;
    private static final int COMMENT_FAIL = 4356;

    private TextView drawable_left, title,drawable_right2;
    private ImageView mCourseImg;
    private TextView mCoursewareTitle;
    private TextView mCoursewareNumber;
    private TextView mCourseLength;
    private TextView mOrgName;
    private TextView mCourseType;
    private NoEmojiEditText mCourseIdea;
    /**
     * Limit on the trimmed text length. The "/200" label and the over-limit toast hardcode the
     * same number, so they must change with it.
     */
    private final int MAX_COUNT = 200;
    private TextView mInputText;
    private TextView mTotalText;

    private RecyclerView recyclerView_grade;
    private EvaluateRatingAdapter ratingAdapter;
    /**
     * Assigned on a pool thread before GET_RATING_SUCCESS is sent, then read by the handler on the
     * main thread to build the adapter.
     */
    private ArrayList<Rating.itemInfo> ratingList;
    private int orgId;
    private int courseId;
    /**
     * From the Intent: 1 means a first review with rating items, 2 means a follow-up review, and
     * any other value is titled as a review but loads no rating items.
     */
    private int evaluationStatus;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBaseContentView(R.layout.activity_release_evaluate);
        // Created before initView, because getData may start a rating request whose worker posts
        // to this handler.
        handler = new ReleaseEvaluateHandler(this);
        initView();
        initListener();
    }

    private void initView(){
        title = (TextView) findViewById(R.id.title);
        drawable_left = (TextView) findViewById(R.id.drawable_left);
        drawable_right2 = (TextView) findViewById(R.id.drawable_right2);
        drawable_right2.setTextColor(getResources().getColor(R.color.blue_0063FF));
        drawable_right2.setText("发布");
        mCourseImg = (ImageView) findViewById(R.id.course_img);
        mCoursewareTitle = (TextView) findViewById(R.id.courseware_title);
        mCoursewareNumber = (TextView) findViewById(R.id.courseware_number);
        mCourseLength = (TextView) findViewById(R.id.course_length);
        mOrgName = (TextView) findViewById(R.id.org_name);
        mCourseType = (TextView) findViewById(R.id.course_type);
        mCourseIdea = (NoEmojiEditText) findViewById(R.id.course_idea);
        mInputText = (TextView) findViewById(R.id.input_text);
        mTotalText = (TextView) findViewById(R.id.total_text);

        recyclerView_grade = (RecyclerView) findViewById(R.id.recyclerView_grade);
        // Makes the input a multi-line box with text starting at the top-left instead of a single
        // scrolling line.
        mCourseIdea.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        mCourseIdea.setGravity(Gravity.TOP);
        mCourseIdea.setSingleLine(false);
        mCourseIdea.setHorizontallyScrolling(false);
        mCourseIdea.setSelection(mCourseIdea.length());
        // The counter starts at zero and afterTextChanged keeps it up to date. The total label
        // matches MAX_COUNT.
        mInputText.setText("0");
        mTotalText.setText("/200");
        getData();
    }

    private void getData(){
        Intent intent = getIntent();
        evaluationStatus = intent.getIntExtra("evaluationStatus",0);
        // Only status 1 loads rating items, so only a first review can send itemJson on submit.
        if (evaluationStatus == 1) {
            title.setText("评价");
            requestRatingData();
        }else if (evaluationStatus == 2){
            title.setText("追评");
        }else{
            title.setText("评价");
        }
        String largeCoursePhoto = intent.getStringExtra("largeCoursePhoto");
        if (!TextUtils.isEmpty(largeCoursePhoto)) {
            // The same default drawable is used as the placeholder while loading and as the
            // fallback if loading fails.
            Glide.with(this)
                    .load(largeCoursePhoto)
                    .dontAnimate()
                    .placeholder(R.drawable.img_default_load_course)
                    .error(R.drawable.img_default_load_course)
                    .transform(new GlideRoundTransform(this, 5,largeCoursePhoto))
                    .into(mCourseImg);
        }else{
            mCourseImg.setBackgroundResource(R.drawable.img_default_load_course);
        }

        // Each optional extra that is missing or empty hides its view with INVISIBLE, not GONE, so
        // the layout keeps its space.
        String courseTitle = intent.getStringExtra("courseTitle");
        if (!TextUtils.isEmpty(courseTitle)) {
            mCoursewareTitle.setText(courseTitle);
        }else{
            mCoursewareTitle.setVisibility(View.INVISIBLE);
        }

        String courseLength = intent.getStringExtra("courseLength");
        if (!TextUtils.isEmpty(courseLength)) {
            mCourseLength.setText("课程时长：" + courseLength);
        }else{
            mCourseLength.setVisibility(View.INVISIBLE);
        }

        String orgCompanyName = intent.getStringExtra("orgCompanyName");
        if (!TextUtils.isEmpty(orgCompanyName)) {
            mOrgName.setText(orgCompanyName);
        }else{
            mOrgName.setVisibility(View.INVISIBLE);
        }

        String courseType = intent.getStringExtra("courseType");
        if (!TextUtils.isEmpty(courseType)) {
            // Maps the three known type keys to display labels. Any other value hides the label.
            switch (courseType) {
                case "package":
                    mCourseType.setText("网络班");
                    break;
                case "course":
                    mCourseType.setText("点播课");
                    break;
                case "presell_package":
                    mCourseType.setText("预售班");
                    break;
                default:
                    mCourseType.setVisibility(View.INVISIBLE);
                    break;
            }
        }else{
            mCourseType.setVisibility(View.INVISIBLE);
        }

        String courseContentCnt = intent.getStringExtra("courseContentCnt");
        if (!TextUtils.isEmpty(courseContentCnt)) {
            // The count label depends on the type. "course" gets the courseware-count label, and
            // any other type, including a missing one, gets the course-count label.
            if ("course".equals(courseType)) {
                mCoursewareNumber.setText("课件数：" + courseContentCnt);
            } else {
                mCoursewareNumber.setText("课程数：" + courseContentCnt);
            }
        }else{
            mCoursewareNumber.setVisibility(View.INVISIBLE);
        }

        // Both default to 0 when the extra is absent and are sent unchanged with the submission.
        orgId = intent.getIntExtra("orgId",0);
        courseId = intent.getIntExtra("courseId",0);
    }

    private void requestRatingData(){
        // When offline, only a toast is shown. No dialog opens and the rating list stays empty.
        if (UIUtils.isNetworkAvailable()) {
            // The handler dismisses this dialog on either GET_RATING_SUCCESS or GET_RATING_FAIL.
            DialogUtils.loading(this, "正在加载中...");
            ThreadPoolUtil.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Runs off the main thread. An empty response or any exception while
                        // fetching or parsing leads to GET_RATING_FAIL.
                        String resultStr = HttpHelper.doCookieGet(appContext, UrlHelper.getEvaluationItemListUrl);
                        if (!TextUtils.isEmpty(resultStr)) {
                            Rating rating = JsonParse.parseRatingInfo(resultStr);
                            ratingList = rating.getItemInfoList();
                            handler.sendEmptyMessage(GET_RATING_SUCCESS);
                        } else {
                            handler.sendEmptyMessage(GET_RATING_FAIL);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(GET_RATING_FAIL);
                    }
                }
            });
        }else {
            ToastUtils.makeText(ReleaseEvaluateActivity.this, "网络异常，请检查网络！", Toast.LENGTH_LONG);
        }
    }

    private void initListener() {
        drawable_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //对输入的字数进行监听
        mCourseIdea.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Lengths are measured after trimming. For 205 typed characters, the text is cut
                // to the first 200 trimmed ones, the caret moves to the end and a toast is shown.
                // setText fires this watcher again, but the second pass sees exactly 200 and does
                // not cut again. A cut also drops any leading or trailing whitespace.
                if (mCourseIdea.getText().toString().trim().length() > MAX_COUNT) {
                    mCourseIdea.setText(mCourseIdea.getText().toString().trim().substring(0, MAX_COUNT));
                    mCourseIdea.setSelection(mCourseIdea.getText().toString().trim().length());
                    ToastUtils.makeText(ReleaseEvaluateActivity.this,"不能超过200个字",Toast.LENGTH_SHORT);
                }
                // The counter shows the trimmed length, so "ab " displays 2.
                int lenght = mCourseIdea.getText().toString().trim().length();
                // Red is used only when the count reaches exactly the limit. Anything shorter
                // restores the normal colours.
                if (lenght == MAX_COUNT) {
                    mInputText.setTextColor(getResources().getColor(R.color.red_ff6353));
                    mTotalText.setTextColor(getResources().getColor(R.color.red_ff6353));
                } else {
                    mInputText.setTextColor(getResources().getColor(R.color.black));
                    mTotalText.setTextColor(getResources().getColor(R.color.font_other_color));
                }
                mInputText.setText("" + lenght);
            }
        });

        drawable_right2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UIUtils.isNetworkAvailable()) {
                    // Whitespace-only input counts as empty and is rejected before the dialog
                    // appears.
                    if (TextUtils.isEmpty(mCourseIdea.getText().toString().trim())) {
                        ToastUtils.makeText(ReleaseEvaluateActivity.this, "评价内容不能为空", Toast.LENGTH_SHORT);
                        return;
                    }
                    DialogUtils. loading(ReleaseEvaluateActivity.this, "正在提交...");

                    // Declared final so the worker Runnable below can capture it.
                    final HashMap<String, String> params = new HashMap<String, String>();
                    params.put("orgId", orgId + "");
                    params.put("courseId", courseId + "");
                    try {
                        // Rating scores are attached only for a first review and only when the
                        // adapter holds at least one entry.
                        if (evaluationStatus == 1 && ratingAdapter != null && ratingAdapter.itemJson != null && ratingAdapter.itemJson.size() > 0){
                            params.put("itemJson", buildJson(ratingAdapter.itemJson));
                        }
                        // The untrimmed text is sent, URL-encoded as UTF-8.
                        params.put("content", URLEncoder.encode(mCourseIdea.getText().toString(), "utf-8"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    ThreadPoolUtil.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                String resultStr = HttpHelper.doCookiePost(appContext, UrlHelper.getSubmitEvaluateUrl, params);
                                // A true "success" flag gives COMMENT_SUCCESS. Otherwise the
                                // server's "message" travels in msg.obj. A parse failure or
                                // network exception sends COMMENT_FAIL with no obj, so the handler
                                // shows its generic failure text.
                                JSONObject jsonObject = new JSONObject(resultStr);
                                if (jsonObject.optBoolean("success")) {
                                    handler.sendEmptyMessage(COMMENT_SUCCESS);
                                } else {
                                    Message msg = new Message();
                                    msg.obj = jsonObject.optString("message");
                                    msg.what = COMMENT_FAIL;
                                    handler.sendMessage(msg);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                handler.sendEmptyMessage(COMMENT_FAIL);
                            }
                        }
                    });
                } else {
                    ToastUtils.makeText(ReleaseEvaluateActivity.this, "网络异常，请检查网络！", Toast.LENGTH_LONG);
                }
            }
        });
    }

    /**
     * Each map entry becomes a one-key object with the key and value as strings, in the map's
     * iteration order. For example, {3=5, 7=4} gives {"itemJson":[{"3":"5"},{"7":"4"}]}. The whole
     * string becomes one form field.
     */
    private String buildJson(Map<Integer, Integer> itemJson) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        for(Map.Entry<Integer, Integer> entry : itemJson.entrySet()){
            JSONObject json = new JSONObject();
            json.put(entry.getKey() + "",entry.getValue() + "");
            jsonArray.put(json);
        }
        jsonObject.put("itemJson",jsonArray);
        return jsonObject.toString();
    }

    /**
     * Set in onCreate and used by both worker Runnables to deliver results.
     */
    public ReleaseEvaluateHandler handler;

    /**
     * Created on the main thread in onCreate. Its no-argument Handler constructor binds it to that
     * thread's Looper, so handleMessage can touch views.
     */
    public static class ReleaseEvaluateHandler extends Handler {
        private WeakReference<ReleaseEvaluateActivity> mOuter;
        private ReleaseEvaluateActivity context;

        /**
         * The activity is read from the weak reference once, here. After that, only onDestroy
         * changes context, by setting it to null.
         */
        ReleaseEvaluateHandler(ReleaseEvaluateActivity activity) {
            mOuter = new WeakReference<ReleaseEvaluateActivity>(activity);
            context = mOuter.get();
        }

        @Override
        public void handleMessage(Message msg) {
            // After onDestroy, every message is ignored, including the step that dismisses the
            // loading dialog.
            if (context != null) {
                switch (msg.what) {
                    case COMMENT_SUCCESS:
                        DialogUtils.dismissLoading();
                        Intent intent = new Intent();
                        intent.setAction(CourseDemandFragment.updateEvaluateStatus);
                        // Moves the status forward: 1 becomes 2 and 2 becomes 3, and any other
                        // value is broadcast as -1. The broadcast uses CourseDemandFragment's
                        // action together with courseId, so a receiver can update that course.
                        int status = -1;
                        if (context.evaluationStatus == 1){
                            status = 2; //待追评
                        }else if (context.evaluationStatus == 2){
                            status = 3; //评价完成
                        }
                        intent.putExtra("evaluationStatus", status);
                        intent.putExtra("courseId", context.courseId);
                        context.sendBroadcast(intent);

                        ToastUtils.makeTip(context.appContext, "评价成功", Toast.LENGTH_LONG);
                        context.finish();
                        break;
                    case COMMENT_FAIL:
                        DialogUtils.dismissLoading();
                        if (!TextUtils.isEmpty((String) msg.obj)) {
                            ToastUtils.makeText(context.appContext, (String) msg.obj, Toast.LENGTH_LONG);
                        } else {
                            ToastUtils.makeText(context.appContext, "评价失败，请重试！", Toast.LENGTH_LONG);
                        }
                        break;
                    case GET_RATING_SUCCESS:
                        // The adapter fills its itemJson map as items are rated. The publish
                        // button reads that map at submit time.
                        context.ratingAdapter = new EvaluateRatingAdapter(context, context.ratingList);
                        LinearLayoutManager manager = new LinearLayoutManager(context.appContext);
                        context.recyclerView_grade.setLayoutManager(manager);
                        context.recyclerView_grade.addItemDecoration(new SpaceItemDecoration(context.getResources().getDimensionPixelSize(R.dimen.dp30)));
                        context.recyclerView_grade.setAdapter(context.ratingAdapter);
                        DialogUtils.dismissLoading();
                        break;
                    // A failed fetch only closes the dialog. The rating list stays empty, and
                    // submissions then omit itemJson.
                    case GET_RATING_FAIL:
                        DialogUtils.dismissLoading();
                        break;
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the handler's activity turns any message from a still-running worker into a
        // no-op.
        handler.context = null;
    }
}
