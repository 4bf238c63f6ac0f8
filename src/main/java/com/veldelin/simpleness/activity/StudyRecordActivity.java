/*
 * Shows the user's study history as a paged list, 12 rows at a time, with automatic load-more at
 * the bottom. Pages are fetched on a pool thread by getStudyHistory, which posts numbered messages
 * to mHandler. The handler appends rows, toggles the no-data view and turns load-more off once a
 * short or empty page arrives. The offset start is moved forward before each extra page and moved
 * back on failure. Tapping a row opens course details when the network is available.
 */
package com.veldelin.simpleness.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.veldelin.cus.xyketang.R;
import com.veldelin.simpleness.adapter.StudyRecordAdapter;
import com.veldelin.simpleness.entity.StudyRecord;
import com.veldelin.simpleness.http.HttpHelper;
import com.veldelin.simpleness.http.JsonParse;
import com.veldelin.simpleness.http.UrlHelper;
import com.veldelin.simpleness.utils.DialogUtils;
import com.veldelin.simpleness.utils.ThreadPoolUtil;
import com.veldelin.simpleness.utils.ToastUtils;
import com.veldelin.simpleness.utils.UIUtils;
import com.veldelin.simpleness.view.SingleLayoutListView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 学习记录的页面
 *
 */
public class StudyRecordActivity extends BaseActivity implements AdapterView.OnItemClickListener{
	private SingleLayoutListView listView;
	private List<StudyRecord> list = new ArrayList<StudyRecord>();
	private StudyRecordAdapter studyRecordAdapter;
	/**
	 * Page size sent to the server. getStudyHistory compares each page against a fixed 12, so
	 * changing this alone does not change when load-more stops.
	 */
	public int limit = 12;
	/**
	 * Offset of the next page. It goes 0, 12, 24 as pages load, and goes back 12 if a page fails.
	 */
	public int start = 0;
	private TextView title;
	private RelativeLayout rel_no_data;
	private TextView drawable_left;
	private static final int LOAD_DATA_FINISH = 10;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentView(R.layout.xuexijilu);
		init();
	}
	private void init() {
		initUI();
		initData();
	}
	private void initData() {
		DialogUtils.loading(StudyRecordActivity.this, "正在加载");
		//获取页面的数据
		DownInfoData();
	}

	private void initUI() {
		title = (TextView) findViewById(org.xwalk.core.R.id.title);
		title.setText("学习记录");
		drawable_left = (TextView) findViewById(R.id.drawable_left);
		rel_no_data = (RelativeLayout) findViewById(R.id.rel_no_data);
		drawable_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		listView = (SingleLayoutListView) findViewById(R.id.xuexijilulist);
		listView.setAutoLoadMore(true);
		listView.setOnLoadListener(new SingleLayoutListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				if(UIUtils.isNetworkAvailable()){
					// The offset is advanced before the fetch. If start was 12 and this fetch
					// fails, case 2 takes it back to 12 so the same page is asked for again.
					start += 12;
					ThreadPoolUtil.getInstance().execute(new Runnable() {
						@Override
						public void run() {
							getStudyHistory(""+start, ""+limit,LOAD_DATA_FINISH);
						}
					});

				}else{
					Message msg = new Message();
					msg.what=3;
					mHandler.sendMessage(msg);
				}
			}
		});
		listView.setOnItemClickListener(this);

	}
	public Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// Failure case. With rows already shown, only the offset is rolled back and the footer
			// stays. With no rows at all, the list is swapped for the no-data view.
			case 2:
				if(!DialogUtils.isDissMissLoading())
					DialogUtils.dismissLoading();
				if(list.size() > 0){
					start -= 12;
					listView.onLoadMoreComplete();
					break;
				}
				listView.removeFooter();
				listView.onLoadMoreComplete();
				listView.setVisibility(View.GONE);
				rel_no_data.setVisibility(View.VISIBLE);
				break;
			case LOAD_DATA_FINISH:
				// Pages are appended, not replaced. The adapter is created on the first page and
				// only notified on later ones.
				list.addAll((Collection) msg.obj);
				if(list != null && list.size() > 0){
					//有数据
					listView.setVisibility(View.VISIBLE);
					rel_no_data.setVisibility(View.GONE);
				}else{
					//无数据
					listView.setVisibility(View.GONE);
					rel_no_data.setVisibility(View.VISIBLE);
				}
				if (studyRecordAdapter != null) {
					studyRecordAdapter.notifyDataSetChanged();
					listView.onLoadMoreComplete();
				} else {
					studyRecordAdapter = new StudyRecordAdapter(StudyRecordActivity.this,list);
					listView.setAdapter(studyRecordAdapter);
				}
				if(!DialogUtils.isDissMissLoading())
					DialogUtils.dismissLoading();
				break;
			case 3:
				ToastUtils.makeText(StudyRecordActivity.this, "网络异常，请检查网络", Toast.LENGTH_SHORT);
				break;
			// Sent before the data message of a short page. Messages from the same thread arrive
			// in order, so load-more is turned off before those last rows are added.
			case 4:
				if(!DialogUtils.isDissMissLoading())
					DialogUtils.dismissLoading();
				listView.setAutoLoadMore(false);
				listView.removeFooter();
				listView.onLoadMoreComplete();
				break;
			// The server returned no rows. If earlier pages exist the list stays visible, but
			// paging stops.
			case 5:
				if(!DialogUtils.isDissMissLoading())
					DialogUtils.dismissLoading();
				if(list != null && list.size() > 0){
					//有数据
					listView.setVisibility(View.VISIBLE);
					rel_no_data.setVisibility(View.GONE);
				}else{
					//无数据
					listView.setVisibility(View.GONE);
					rel_no_data.setVisibility(View.VISIBLE);
				}
				listView.setAutoLoadMore(false);
				listView.removeFooter();
				listView.onLoadMoreComplete();
				break;
			default:
				break;
			}
		};
	};

	public void getStudyHistory(String start,String limit,int meaggerWhat) {

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("limit", limit);
		params.put("start", start);
		params.put("pt", System.currentTimeMillis() + "");
		try {
			String jsonResult = HttpHelper.doCookiePost(StudyRecordActivity.this,
					UrlHelper.studyRecordUrl, params);
			// A null or malformed response throws here and ends up in case 2. A page is only
			// passed on when the "list" array is non-empty.
			JSONObject json = new JSONObject(jsonResult);
			JSONObject jsonobj = json.getJSONObject("result");
			JSONArray jsonresult = jsonobj.getJSONArray("list");
			if (jsonResult!=null && !"".equals(jsonResult) && jsonresult.length()!=0) {
				List<StudyRecord> list = JsonParse.getStudyHistory(jsonResult);
				//获得数据小于12条
				if(list.size() < 12){
					mHandler.sendEmptyMessage(4);
				}
				Message msg = new Message();
				msg.obj = list;
				msg.what = meaggerWhat;
				mHandler.sendMessage(msg);
			}else{
				mHandler.sendEmptyMessage(5);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Message msg = new Message();
			msg.what=2;
			mHandler.sendMessage(msg);
		}
	}

	public void DownInfoData() {
		// Clears any earlier rows so a fresh load does not duplicate them. The fetch uses the
		// current start, which is 0 on first open.
		list.clear();
		ThreadPoolUtil.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				getStudyHistory(""+start, ""+limit,LOAD_DATA_FINISH);
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		//点击列表页面的item获取课程详情
		if(UIUtils.isNetworkAvailable()){
			//跳转到课程详情的页面
			Intent intent = new Intent(this, CourseDetailActivity.class);
			// Adapter positions are one ahead of list indexes, so position 1 maps to list.get(0).
			// Non-"course" records also send the same itemid as snapshot_id.
			if(list.get(position-1).coursetype.equals("course")){
				intent.putExtra("course_id", ""+list.get(position-1).itemid);//课程id
			}else{
				intent.putExtra("course_id", ""+list.get(position-1).itemid);
				intent.putExtra("snapshot_id", ""+list.get(position-1).itemid);
			}
			startActivity(intent);
		}else{
			//设置网络
			ToastUtils.makeText(StudyRecordActivity.this, "网络异常，请检查网络设置", Toast.LENGTH_SHORT);
		}

	}
}
