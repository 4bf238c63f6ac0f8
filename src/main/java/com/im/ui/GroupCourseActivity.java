/*
 * Shows the course messages stored locally for one chat group, oldest first, and opens a course's
 * detail screen when one is tapped. The first load reads up to limit rows of message type 105 from
 * the group's chat table into allCourseList and shows its first 12 through courseList, the list
 * the adapter displays. Load-more copies the next slice of allCourseList into courseList without
 * reading the database again, and refresh re-reads the table. initListView runs once from the
 * first load, and load-more and refresh both use the adapter it creates.
 */
package com.im.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.veldelin.cus.xyketang.R;
import com.veldelin.simpleness.activity.BaseActivity;
import com.veldelin.simpleness.activity.CourseDetailActivity;
import com.im.IM;
import com.im.adapter.GroupCourseAdapter;
import com.im.bean.MsgBean;
import com.im.db.IMDAO;
import com.im.utils.ToastUtils;
import com.veldelin.simpleness.utils.UIUtils;
import com.veldelin.simpleness.view.SingleLayoutListView;

import java.util.ArrayList;

public class GroupCourseActivity extends BaseActivity implements View.OnClickListener {

    private SingleLayoutListView listview;
    private RelativeLayout no_data_layout; // 没有数据 部分
    private int start = 0;
    /**
     * Row cap for each query, sent in the "start,limit" clause.
     */
    private final int limit = 12000;
    private IMDAO mDAO;
    private String tableName;
    private String gId;
    /**
     * Every row read from the table; courseList holds the shown prefix of it.
     */
    private ArrayList<MsgBean> allCourseList;
    /**
     * Created here, so this list is never null; the adapter keeps this same object.
     */
    private ArrayList<MsgBean> courseList = new ArrayList<MsgBean>();

    private GroupCourseAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBaseContentView(R.layout.activity_group_course);
        gId = getIntent().getStringExtra("gId");
        initView();
        initData(start, limit, false, false);
    }

    /**
     * 初始化view
     */
    private void initView() {
        // Each account and group has its own chat table.
        tableName = "chat" + IM.getInstance().userInfo.accountId + gId;
        ((ImageView) findViewById(R.id.img_back)).setOnClickListener(this);
        listview = (SingleLayoutListView) findViewById(R.id.listview);
        no_data_layout = (RelativeLayout) findViewById(R.id.rel_no_data);
    }

    /**
     * 加载课程列表
     */
    private void initData(int start, int limit, final boolean refresh, final boolean more) {
        mDAO = IMDAO.getInstance(IM.getInstance().roomDB);
        if (more) { // 上拉加载
            // When every row read is already shown there is nothing left to add.
            if (allCourseList.size() == courseList.size()) {
                listview.removeFooter();
                listview.onLoadMoreComplete();
                ToastUtils.makeTip(GroupCourseActivity.this, "没有过多内容", Toast.LENGTH_SHORT);
                return;
            }
            // The end index is clamped to the list size: with 30 rows and 24 shown, start is 24
            // and limit 36, so rows 24 to 29 are added.
            if (limit > allCourseList.size()) {
                courseList.addAll(allCourseList.subList(start, allCourseList.size()));
            } else {
                courseList.addAll(allCourseList.subList(start, limit));
            }
            adapter.notifyDataSetChanged();
            listview.onLoadMoreComplete();
            if (courseList.size() < 6) {
                listview.removeFooter();
            }
        } else if (refresh) { // 下拉刷新
            allCourseList.clear();
            courseList.clear();
            // Same query as the first load, taken again from offset 0.
            allCourseList = mDAO.queryMsg(tableName, null, "msgType=?", new String[] { "105" }, null, null, "msgTime ASC", start + "," + limit);
            // At most 12 rows are shown at first; the rest wait for load-more.
            if (allCourseList.size() < 12) {
                courseList.addAll(allCourseList);
            } else {
                courseList.addAll(allCourseList.subList(0, 12));
            }
            adapter.notifyData(allCourseList);
            listview.onRefreshComplete();
            if (courseList.size() < 6) {
                listview.removeFooter();
            }
        } else {
            allCourseList = mDAO.queryMsg(tableName, null, "msgType=?", new String[] { "105" }, null, null, "msgTime ASC", start + "," + limit);
            // A null result returns before initListView, so no adapter or listeners are set.
            if (allCourseList == null) {
                return;
            }
            if (allCourseList.size() < 12) {
                courseList.addAll(allCourseList);
            } else {
                courseList.addAll(allCourseList.subList(0, 12));
            }
            initListView();
        }
    }

    private void initListView() {
        adapter = new GroupCourseAdapter(GroupCourseActivity.this, courseList, allCourseList, no_data_layout);
        listview.setAdapter(adapter);
        listview.setAutoLoadMore(true);
        listview.setOnLoadListener(mOnLoad);
        listview.setOnRefreshListener(mOnRefresh);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List positions are one above courseList indices, so position 1 is the first
                // course.
                MsgBean bean = courseList.get(position - 1);
                startActivity(new Intent(GroupCourseActivity.this, CourseDetailActivity.class).putExtra("course_id", bean.getCourseId()));
            }
        });

        if (courseList.size() < 6) {
            listview.removeFooter();
        }
    }

    private final SingleLayoutListView.OnLoadMoreListener mOnLoad = new SingleLayoutListView.OnLoadMoreListener() {
        @Override
        public void onLoadMore() {
            if (!UIUtils.isNetworkAvailable()) {
                ToastUtils.makeText(GroupCourseActivity.this, getResources().getString(R.string.no_net), Toast.LENGTH_SHORT);
                listview.setAutoLoadMore(false);
                listview.onLoadMoreComplete();
                return;
            }
            start = courseList.size();
            // The second argument is the end index of the slice, 12 rows past the rows already
            // shown.
            initData(start, start + 12, false, true);
        }
    };

    private final SingleLayoutListView.OnRefreshListener mOnRefresh = new SingleLayoutListView.OnRefreshListener() {
        @Override
        public void onRefresh() {
            if (!UIUtils.isNetworkAvailable()) {
                ToastUtils.makeText(GroupCourseActivity.this, getResources().getString(R.string.no_net), Toast.LENGTH_SHORT);
                return;
            }
            // The refresh goes through only with network, and then reads from offset 0 again.
            if (courseList == null) {
                return;
            }
            start = 0;
            listview.setAutoLoadMore(true);
            listview.setOnLoadListener(mOnLoad);
            initData(start, limit, true, false);
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;
            default:
                break;
        }
    }
}
