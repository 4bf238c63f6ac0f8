/*
 * Shows the signed-in account's purchased exam papers in a one-page pager that holds a paging list
 * view, requesting twelve papers at a time. onCreate builds the views, wires the click and
 * load-more listeners, then starts the first request. requestData runs on a pooled background
 * thread and turns the reply into Handler messages whose codes choose the UI update. The paper
 * list inside purchaseData is the shared store: first-page and load-more replies append to it, and
 * the adapter and item clicks read from it. flag records whether a load-more has run, which
 * changes how an empty reply is reported.
 */
package com.veldelin.simpleness.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.veldelin.cus.xyketang.R;
import com.veldelin.simpleness.adapter.PurchasePaperAdapter;
import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.entity.PurchasePaper;
import com.veldelin.simpleness.http.HttpHelper;
import com.veldelin.simpleness.http.JsonParse;
import com.veldelin.simpleness.http.UrlHelper;
import com.veldelin.simpleness.utils.ConstantUtils;
import com.veldelin.simpleness.utils.DialogUtils;
import com.veldelin.simpleness.utils.ThreadPoolUtil;
import com.veldelin.simpleness.utils.ToastUtils;
import com.veldelin.simpleness.utils.UIUtils;
import com.veldelin.simpleness.view.SingleLayoutListView;
import com.im.utils.SpUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PurchasePaperActivity extends BaseActivity implements View.OnClickListener{
	private SingleLayoutListView purchaseList;
	private PurchasePaperAdapter purchaseListAdapter;
	/**
	 * Pages for the pager; initView adds exactly one, the inflated list layout.
	 */
	private List<View> viewList = new ArrayList<View>();
	private AppContext appContext;
	private int accountId;
	private RelativeLayout no_data;
	private View view_bg;
	/**
	 * Page size sent as limit; 12 is also written into the load-more offset step and the
	 * short-page test, so all three must change together.
	 */
	private int limit = 12;
	private int start = 0;
	/**
	 * Stays 0 until the first load-more, then 1 for the rest of the activity's life; after that an
	 * empty reply goes to code 100 and its "no more data" tip instead of to the caller's code.
	 */
	private int flag = 0;
	
	private PurchasePaper purchaseData = new PurchasePaper();

	/**
	 * Order matters: initView finds the list view that initListener attaches to and sets
	 * accountId, which the request in initData sends.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentView(R.layout.activit_purchase_paper);
		appContext = (AppContext)getApplicationContext();
		initView();		
		initListener();
		initData();
	}
	
	private void initView() {
		TextView title = (TextView) findViewById(org.xwalk.core.R.id.title);
		title.setText("已购试卷");
		TextView back = (TextView) findViewById(R.id.drawable_left);
		back.setOnClickListener(this);
		view_bg = findViewById(R.id.view_bg);
		View purchase_layout = getLayoutInflater().inflate(R.layout.list_customized_course, null);
		no_data = (RelativeLayout) purchase_layout.findViewById(R.id.rel_no_data);
		purchaseList = (SingleLayoutListView) purchase_layout.findViewById(R.id.custom_course_class_list);
		ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
		viewList.add(purchase_layout);
		purchaseList.setAutoLoadMore(true);
		new ViewPagerAdapter(viewList, viewPager);
		viewPager.setCurrentItem(0);
		
		// accountId stays 0 when nobody is signed in, and that 0 is still sent with each request.
		if (appContext.isLogin()) {
			accountId = appContext.userInfo.accountId;
		}
	}
	
	private void initData() {
		// Empties any earlier papers so the first-page reply appends to an empty list.
		if (purchaseData.getPaperList() != null && purchaseData.getPaperList().size() > 0) { 
            purchaseData.getPaperList().clear();
        }
		if (!UIUtils.isNetworkAvailable()) {
			ToastUtils.makeText(this, "网络异常", Toast.LENGTH_SHORT);
		}else {
			// The loading dialog is closed by message 1 or message 100.
			DialogUtils.loading(this, "正在加载");
			requestData(start, limit, 1);
		}
	}
	private void initListener() {
		purchaseList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(PurchasePaperActivity.this, ExamDetailsActivity.class);
				// The click position is one past the paper index, so the row at position 1 opens
				// the first paper.
				intent.putExtra("recordId", purchaseData.getPaperList().get(position - 1).getRecordId());
				intent.putExtra(ConstantUtils.examPaperType, 2);
				startActivity(intent);
			}
		});
		purchaseList.setOnLoadListener(new SingleLayoutListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				flag = 1;
				if (UIUtils.isNetworkAvailable()) {
					// Advances the offset by one page before requesting, giving 12, then 24 and so
					// on, and uses code 22 so the reply is appended.
					start += 12;
					requestData(start, limit, 22);
				} else {
					Message msg = new Message();
					msg.what = -1;
					mHandler.sendMessage(msg);
				}
			}
		});
	}
	
	private void requestData(int start, int limit, final int handleType){
		final HashMap<String,String> params = new HashMap<String, String>();
        params.put("start", String.valueOf(start));
        params.put("limit", String.valueOf(limit));
        // The school id is only sent when UrlHelper holds a non-zero one, and the value sent is
        // read from the stored preference.
        if (UrlHelper.netSchoolId != 0) {
            params.put("orgId", SpUtils.getInstance(this).get("netschoolId",""));
        }
        params.put("accountId", accountId+"");
		ThreadPoolUtil.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				try {
					String purchasePaperUrl = UrlHelper.purchasePaperUrl;
					String jsonData = HttpHelper.doCookiePost(PurchasePaperActivity.this, purchasePaperUrl, params);
					JSONObject obj = new JSONObject(jsonData);
					JSONObject obj1 = obj.getJSONObject("result");
					final JSONArray array1 = obj1.getJSONArray("list");
					
					// An empty list sends 18 to stop auto-loading, then 100 once a load-more has
					// run, or otherwise the caller's code with no object, which case 1 shows as no
					// data.
					if (jsonData == null || "".equals(jsonData)|| array1.length() == 0) {
						mHandler.sendEmptyMessage(18);
						if (flag != 0) {
							Message msg = new Message();
							msg.what = 100;
							mHandler.sendMessage(msg);
						}else {
							Message msg = new Message();
							msg.what = handleType;
							mHandler.sendMessage(msg);
						}
					}else {
						PurchasePaper purchasePaperInfo = JsonParse.getPurchasePaperInfo(jsonData);
						Message message = new Message();
						message.obj = purchasePaperInfo.getPaperList();
						// A page shorter than 12, e.g. 5 papers, sends 18 first so the footer
						// goes, then delivers the 5 under handleType.
						if(purchasePaperInfo.getPaperList().size() < 12){
							mHandler.sendEmptyMessage(18);
						}
						message.what = handleType;
						mHandler.sendMessage(message);
					}
					
				} catch (Exception e) {
					// A JSON parse error always goes to 100, which ends the spinner and footer;
					// any other failure reaches handleType with no object.
					if (e instanceof JSONException) {
						Message msg = new Message();
						msg.what = 100;
						mHandler.sendMessage(msg);
					}else {
						e.printStackTrace();
						Message msg = new Message();
						msg.what = handleType;
						mHandler.sendMessage(msg);
					}
				}
			}
		});
	};
	  /**
	   * Created with the activity on the main thread, so messages sent from the background request
	   * are handled there. Codes: -1 no network, 1 first page, 22 next page, 18 stop auto-load,
	   * 100 nothing more or a bad reply.
	   */
	  private Handler mHandler= new Handler(){
	    	@Override
	    	public void handleMessage(Message msg) {
	    		super.handleMessage(msg);
	    		switch (msg.what) {
				case -1:
					ToastUtils.makeText(PurchasePaperActivity.this, "网络连接异常，请检查网络", Toast.LENGTH_LONG);
					break;
				// A null or empty first page shows the empty-state view; the adapter is created
				// once over purchaseData's paper list, and later replies only notify it.
				case 1:
					List<PurchasePaper.Paper> list = (List<PurchasePaper.Paper>)msg.obj;
					if (list != null && list.size() > 0) {
						purchaseData.getPaperList().addAll(list);
						purchaseList.setVisibility(View.VISIBLE);
						no_data.setVisibility(View.GONE);
					}else{
						no_data.setVisibility(View.VISIBLE);
						purchaseList.setVisibility(View.GONE);
					}
					if (purchaseListAdapter != null) {
						purchaseListAdapter.notifyDataSetChanged();
						purchaseList.onLoadMoreComplete();
					}else {
						purchaseListAdapter = new PurchasePaperAdapter(PurchasePaperActivity.this, purchaseData.getPaperList());
						purchaseList.setAdapter(purchaseListAdapter);
					}
					view_bg.setVisibility(View.GONE);
					DialogUtils.dismissLoading();
					break;
				// Appends the next page when present and ends the load-more state even when the
				// reply had no papers.
				case 22:
					if (msg.obj != null) {
						purchaseData.getPaperList().addAll((Collection<? extends PurchasePaper.Paper>) msg.obj);
					}
					purchaseListAdapter.notifyDataSetChanged();
					purchaseList.onLoadMoreComplete();
					break;
				case 18:
					purchaseList.setAutoLoadMore(false);
                    purchaseList.removeFooter();
                    purchaseList.onLoadMoreComplete();
					break;
				// The tip only appears after a load-more; on the first load this case just closes
				// the spinner and footer.
				case 100:
					if (flag != 0) {
						ToastUtils.makeTip(PurchasePaperActivity.this, "没有更多的数据可加载", Toast.LENGTH_SHORT);
					}
                    purchaseList.onLoadMoreComplete();
                    purchaseList.removeFooter();
                    DialogUtils.dismissLoading();
					break;

				default:
					break;
				}
	    	};
	    };

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.drawable_left:
			finish();
			break;

		default:
			break;
		}
	}
	 /**
	  * Feeds the fixed view list to the pager; the constructor attaches itself to the given pager,
	  * so creating it is enough.
	  */
	 private class ViewPagerAdapter extends PagerAdapter {  
		 private List<View> viewLists;
		    private ViewPager viewPager;  
		    public ViewPagerAdapter(List<View> viewLists, ViewPager viewPager) {  
		        this.viewLists = viewLists;  
		        this.viewPager = viewPager;  
		        viewPager.setOffscreenPageLimit(1);  
		        viewPager.setAdapter(this);  
		    }  
		      
		    @Override  
		    public void destroyItem(View container, int position, Object object) {  
		        ((ViewPager)container).removeView(viewLists.get(position));  
		    }  
		  
		    /**
		     * Adds the page at child index 0 and returns the view itself as the page key, which
		     * isViewFromObject matches by identity.
		     */
		    @Override  
		    public Object instantiateItem(View container, int position) {  
		        ((ViewPager)container).addView(viewLists.get(position),0);  
		        return viewLists.get(position);  
		    }  
		  
		    @Override  
		    public int getCount() {  
		        return viewLists.size();  
		    }  
		  
		    @Override  
		    public boolean isViewFromObject(View view, Object object) {  
		        return view==object;  
		    }  
		}  

}
