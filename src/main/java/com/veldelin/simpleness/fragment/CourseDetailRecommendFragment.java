/*
 * Shows a paged list of recommended courses and banners beneath the course detail screen.
 * onCreateView inflates the list once, reads the school id from preferences and calls requestData,
 * which fetches a page on a pool thread and passes the result, or a failure code, to the inherited
 * handler. handleRecommendCourseSuccessUI appends the fetched items to courseRecommendList and
 * binds or refreshes the adapter. About 200 ms later it signals recomFraHandler, which clears the
 * loading dialog and masks on the host screen. Taps open either another course detail screen or a
 * web page, and clearAllCourses resets paging and empties the list.
 */
package com.veldelin.simpleness.fragment;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.veldelin.cus.xyketang.R;
import com.veldelin.simpleness.activity.CourseDetailActivity;
import com.veldelin.simpleness.activity.WebActivity;
import com.veldelin.simpleness.adapter.CourseRecommendAdapter;
import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.entity.CourseRecommendEntity;
import com.veldelin.simpleness.utils.DialogUtils;
import com.veldelin.simpleness.utils.ThreadPoolUtil;
import com.veldelin.simpleness.utils.ToastUtils;
import com.veldelin.simpleness.utils.UIUtils;
import com.veldelin.simpleness.utils.WebFragmentUtils;
import com.calravo.mhvp.core.InnerListView;
import com.calravo.mhvp.core.InnerScroller;
import com.im.utils.SpUtils;

import java.util.ArrayList;

public class CourseDetailRecommendFragment extends BaseMagicFragment {
    private AppContext appContext;
    /**
     * Read by handleRecommendCourseSuccessUI and by tap handling, which takes the theme id from
     * it; requestData fills a local of the same name, not this field.
     */
    public CourseRecommendEntity courseRecommendEntity = new CourseRecommendEntity();
    /**
     * Typed as Object because it mixes CourseRecommend and Banner items; items from each
     * successful load are appended, so it grows until clearAllCourses empties it.
     */
    public ArrayList<Object> courseRecommendList = new ArrayList<Object>();
    private InnerListView listView_course_recommend;
    private CourseRecommendAdapter recommendAdapter;
    /**
     * Paging offset and page size; clearAllCourses restores them to 0 and 8.
     */
    public int start = 0;
    public int limit = 8;
    private String netSchoolId;//当前网校id
    /**
     * ui传递的消息
     */
    private Handler recomFraHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Without loaded course info nothing is touched, so the loading dialog and masks stay
            // up.
            if (CourseDetailContext.courseInfo != null) {
                DialogUtils.dismissLoading();
                // 隐藏遮罩
                CourseDetailContext.maskView.setVisibility(View.GONE);
                CourseDetailContext.head_mask.setVisibility(View.GONE);
                // 关闭状态栏亮色模式
                if (UIUtils.isOverMIUIV6()) {
                    UIUtils.MIUISetStatusBarLightMode(CourseDetailContext.getWindow(), false);
                } else if (UIUtils.isOverFlymeV5()) {
                    UIUtils.FlymeSetStatusBarLightMode(CourseDetailContext.getWindow(), false);
                } else {
                    if (Build.VERSION.SDK_INT >= 23) {
                        CourseDetailContext.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                    }
                }
                //当前课程如果是普通播放课并支持倍速播放时弹出提示
                if ((CourseDetailContext.courseInfo.getCourseType().equals("normal") || CourseDetailContext.courseInfo.getCourseType().equals("course")) && CourseDetailContext.courseInfo.getDownload() && !SpUtils.getInstance(CourseDetailContext).get("showhint",false)) {
                    final View view = RelativeLayout.inflate(CourseDetailContext, R.layout.multispeed_hint_layout, null);
                    CourseDetailContext.mainLayout.addView(view);
                    final View hint_view = view.findViewById(R.id.multi_speed_hint_view);
                    hint_view.setVisibility(View.VISIBLE);
                    hint_view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Storing true here keeps the hint from being added again on later
                            // loads.
                            SpUtils.getInstance(CourseDetailContext).put("showhint", true);
                            hint_view.setVisibility(View.GONE);
                        }
                    });
                }
            }
        }
    };


    public void handleRecommendCourseSuccessUI() {
        // A null entity or recommend list adds nothing, but the adapter is still bound and the
        // delayed message still fires.
        if(courseRecommendEntity != null ){
            if (courseRecommendEntity.getCourseRecommends() != null) {
                courseRecommendList.addAll(courseRecommendEntity.getCourseRecommends());
            }

        }


        // The first load creates the adapter over the shared list; if the list view does not exist
        // yet, the adapter is created but not attached.
        if (recommendAdapter == null) {
            recommendAdapter = new CourseRecommendAdapter(appContext, courseRecommendList);
            if (listView_course_recommend != null ) {
                listView_course_recommend.setAdapter(recommendAdapter);
            }
        } else {//如果之前已经加载了数据
            recommendAdapter.updateData(courseRecommendList);
        }
        // The 200 ms sleep runs on a separate thread so the UI thread is not blocked; an interrupt
        // skips the message entirely.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(200);
                    recomFraHandler.sendEmptyMessage(0);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        appContext = (AppContext) CourseDetailContext.getApplication();
        // A recreated view reuses the list inflated earlier, so data is requested and the listener
        // set only on the first creation.
        if (listView_course_recommend != null) {
            /*
            view中 addview的时候如果view已经被添加过就会出现问题，所以在使用view之前先判断一下是否已经被使用过
             */
            if (listView_course_recommend.getParent() != null) {
                ((ViewGroup) listView_course_recommend.getParent()).removeView(listView_course_recommend);
            }
            return listView_course_recommend;
        }
        // Inflated with attachToRoot false, so the fragment machinery adds it to the container.
        listView_course_recommend = (InnerListView) inflater.inflate(R.layout.fragment_course_recommend, container, false);

        listView_course_recommend.setDivider(null);
        listView_course_recommend.setSelector(R.color.transparent);//item选中背景色
        listView_course_recommend.register2Outer(mOuterScroller, mIndex);
        // Falls back to an empty string when no school id is stored; the value is passed through
        // to getCourseRecommend.
        netSchoolId = SpUtils.getInstance(getActivity()).get("netschoolId","");
        requestData(start, limit);
        initListener();
        return listView_course_recommend;
    }

    private void initListener() {
        listView_course_recommend.setOnItemClickListener(itemClickListener);
    }

    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Without network a toast is shown and the tap is ignored.
            if (!UIUtils.isNetworkAvailable()) {
                ToastUtils.makeText(CourseDetailContext,getResources().getString(R.string.network_not_connected),Toast.LENGTH_SHORT);
                return;
            }
            if (courseRecommendEntity != null && courseRecommendList != null && courseRecommendList.size() > 0) {
                try {
                    // The list index is position - 1, so position 1 maps to item 0; position 0
                    // gives index -1, whose exception is caught below and ignored.
                    if (courseRecommendList.get(position - 1) instanceof CourseRecommendEntity.CourseRecommend) {
                        CourseRecommendEntity.CourseRecommend courseRecommend = (CourseRecommendEntity.CourseRecommend) courseRecommendList.get(position - 1);


                        Intent intent = new Intent(CourseDetailContext, CourseDetailActivity.class);
                        intent.putExtra("course_id", String.valueOf(courseRecommend.getId()));
                        intent.putExtra("source", "learnedandlearnwangxiaoapp");
                        intent.putExtra("themeId", courseRecommendEntity.getCourseId());
                        intent.putExtra("goods_source","recommend");
                        intent.putExtra("recommendType",courseRecommend.getRecommendType());
                        intent.putExtra("uuid",courseRecommend.getUuid());
                        CourseDetailContext.startActivityForResult(intent, 0);
                    }else if (courseRecommendList.get(position - 1) instanceof CourseRecommendEntity.Banner) {
                        CourseRecommendEntity.Banner banner = (CourseRecommendEntity.Banner) courseRecommendList.get(position - 1);
                        String url = banner.getLinkUrl();
                        // The web screen opens only when fragmentJump returns a non-empty string
                        // for the banner URL.
                        String newStartFramentField = WebFragmentUtils.fragmentJump(WebFragmentUtils.OTHER, getActivity(), url , -1 ,-1);
                        if (!TextUtils.isEmpty(newStartFramentField)) {
                            Intent intent = new Intent(appContext, WebActivity.class);
                            intent.putExtra("pageType", WebFragmentUtils.OTHER);
                            intent.putExtra("webUrl", url);
                            startActivity(intent);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    };




    public void requestData(final int start, final int limit) {
        ThreadPoolUtil.getInstance().execute(new Runnable() {

            @Override
            public void run() {

                // Runs on a pool thread and needs CourseDetailContext.courseInfo to be set, or
                // getId() throws here; start and limit are the parameters, not the fields.
                CourseRecommendEntity courseRecommendEntity = appContext.getCourseRecommend(start, limit ,CourseDetailContext.courseInfo.getId(), "learnedandlearnwangxiaoapp",netSchoolId);
                if (courseRecommendEntity != null) {
                    Message msg = Message.obtain();
                    msg.what = 1;
                    msg.obj = courseRecommendEntity;
                    // A result is sent as what 1 carrying the entity; a null result sends what 8
                    // with no payload.
                    handler.sendMessage(msg);
                } else {
                    handler.sendEmptyMessage(8);
                }
            }
        });

    }

    public void clearAllCourses() {
        if (courseRecommendList == null) return;
        // Resets paging before clearing so a following requestData starts again from the first
        // page of 8.
        start = 0;
        limit = 8;
        courseRecommendList.clear();
        if (recommendAdapter != null) {
            // The adapter is handed the now-empty list so the view shows no rows immediately.
            recommendAdapter.updateData(courseRecommendList);
        }
    }

    @Override
    public InnerScroller getInnerScroller() {
        return listView_course_recommend;
    }
}
