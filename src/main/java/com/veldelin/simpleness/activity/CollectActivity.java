/*
 * Shows the signed-in user's saved favorites as a paged list, loaded twelve at a time and extended
 * as the user scrolls. Network work runs on a pool thread, and every result comes back as a
 * message to mHandler, which changes the views on the main thread. When the list is empty or fully
 * loaded, recommended courses are fetched once and shown in the empty area or as a list footer. A
 * long press deletes one item, the clear button deletes all, and returning from a detail screen
 * started here clears the list and reloads it from offset zero.
 */
package com.veldelin.simpleness.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.veldelin.cus.xyketang.R;
import com.veldelin.simpleness.adapter.RecommendAdapter;
import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.entity.CourseRecommendEntity;
import com.veldelin.simpleness.entity.CourseRecommendEntity.CourseRecommend;
import com.veldelin.simpleness.entity.FavoriteInfo;
import com.veldelin.simpleness.http.HttpHelper;
import com.veldelin.simpleness.http.JsonParse;
import com.veldelin.simpleness.http.UrlHelper;
import com.veldelin.simpleness.utils.ApiUtils;
import com.veldelin.simpleness.utils.ConstantUtils;
import com.veldelin.simpleness.utils.DialogUtils;
import com.veldelin.simpleness.utils.HttpErrorInfo;
import com.veldelin.simpleness.utils.ThreadPoolUtil;
import com.veldelin.simpleness.utils.ToastUtils;
import com.veldelin.simpleness.view.NoScrollGridview;
import com.veldelin.simpleness.view.SingleLayoutListView;
import com.bumptech.glide.Glide;
import com.im.utils.SpUtils;
import com.veldelin.simpleness.utils.UIUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Also acts as the click listener for the favorites list, so tapping a row lands in onItemClick.
 */
public class CollectActivity extends BaseActivity implements AdapterView.OnItemClickListener{
	private Context mContext;
	private AppContext appContext;
	private final int CLEAR_COLLECT_SUCCESS = 5;
	private final int CLEAR_COLLECT_FAIL = 6;
	private TextView title;
	private TextView clear;
	private SingleLayoutListView listView;
	private RelativeLayout no_date_relatl;
	/**
	 * Total favorites count reported by the server. It is decremented on each delete so that it
	 * keeps matching the list.
	 */
	private int totalCount;
	private TextView tvFoot;
	private TextView drawable_left;
	public static boolean isCancel=false;
	private int click_postion = -1;
	private String courseid;
	/**
	 * All favorites loaded so far, in server order. The adapter reads it directly, and it is
	 * changed only in handler messages or on the main thread.
	 */
	public ArrayList<FavoriteInfo> list=new ArrayList<FavoriteInfo>();
	/**
	 * The most recent page parsed on a worker thread, handed to the main thread through message
	 * 11.
	 */
	private ArrayList<FavoriteInfo> favoriteInfos;
	/**
	 * Page size sent to the server. The all-loaded check in message 11 uses the literal 12, not
	 * this field.
	 */
	public int limit=12;
	/**
	 * Offset of the next page. It is set to list.size() before a load-more and reset to 0 for a
	 * full reload.
	 */
	public int start = 0;
	public FavoriteAdapter favoriteAdapter;
	private TextView txt_no_data;
	/**
	 * Cached recommendation data. Null means it is not fetched yet or the last fetch failed.
	 */
	private CourseRecommendEntity commentdate;
	/**
	 * True while the recommendation grid is attached as a footer of listView, so that it is not
	 * added twice.
	 */
	private boolean ReCommentIsAdd = false;
	/**
	 * Guards against starting a second recommendation fetch while one has already succeeded or is
	 * running.
	 */
	private boolean IsRecommendRequest = false;
	/**
	 * Index in list of the item whose delete is pending. Message 9 removes this index.
	 */
	private int listPosition;
	private RecommendAdapter adapter;
	private LinearLayout no_data_layout;
	double screenWidth ;
	double screenHeight ;
	double width ;
	/**
	 * Screen height in pixels, used to size the empty-state area when recommendations are shown.
	 */
	int height ;
	double txtscreenWidth;
	private LinearLayout lin_comment;
	private NoScrollGridview gridView;
	private View footview;
	/**
	 * Created as a field during activity construction, so it is bound to the main looper and all
	 * view changes happen here. The what codes used are 1, 2 and 3 for load results, 4 for end, 5
	 * and 6 for clear-all, 9 and 10 for single delete, 11 for a new page, and 20 and 21 for
	 * recommendation placement.
	 */
	private final Handler mHandler = new  Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
				// A page arrived and more remain on the server. Load-more stays enabled so the
				// next scroll fetches the next page.
				case Once:
					if (list != null && list.size() > 0) {
						listView.setVisibility(View.VISIBLE);
						no_data_layout.setVisibility(View.GONE);
						if (favoriteAdapter != null) {
							favoriteAdapter.notifyDataSetChanged();
						} else {
							favoriteAdapter = new FavoriteAdapter();
							listView.setAdapter(favoriteAdapter);
						}
					} else {
						txt_no_data.setText("暂时没有收藏");
						no_data_layout.setVisibility(View.VISIBLE);
						clear.setVisibility(View.GONE);	
						listView.setVisibility(View.GONE);
					}
					listView.setAutoLoadMore(true);
					listView.setCanLoadMore(true);
					listView.onLoadMoreComplete();
					if (!DialogUtils.isDissMissLoading()) {
						DialogUtils.dismissLoading();
					}
					break;
				// The favorites request failed or returned nothing. Rows already loaded stay
				// visible; otherwise the empty state is prepared and recommendations are
				// requested.
				case 2:
					if (!DialogUtils.isDissMissLoading()) {
						DialogUtils.dismissLoading();
					}
					if (list != null && list.size() > 0) {
						listView.setVisibility(View.VISIBLE);
						no_data_layout.setVisibility(View.GONE);
						clear.setVisibility(View.VISIBLE);
					} else {	
						txt_no_data.setText("暂时没有收藏");
						// Kept invisible rather than visible here, because AddRecommentResult(1)
						// sizes the area and then makes it visible.
						no_data_layout.setVisibility(View.INVISIBLE);
						listView.setVisibility(View.GONE);
						clear.setVisibility(View.GONE);
						AddReCommend(21);
						}
					ToastUtils.makeText(CollectActivity.this, "网络异常，请检查网络设置", Toast.LENGTH_SHORT);//网络请求错误
					break;
				// Sent by message 11 when no more pages exist. It disables load-more and removes
				// the loading footer in both branches.
				case ReloadAdapter://收藏数据已全部加载
					if (list.size() == 0) {
						listView.setVisibility(View.GONE);
						txt_no_data.setText("暂时没有收藏");
						no_data_layout.setVisibility(View.INVISIBLE);
						clear.setVisibility(View.GONE);
						// When the recommendation footer is already attached, the fetch is skipped
						// and only the empty layout is shown.
						if (!ReCommentIsAdd) {
							AddReCommend(21);
						}else{
							no_data_layout.setVisibility(View.VISIBLE);
						}
					} else {
						listView.setVisibility(View.VISIBLE);
						no_data_layout.setVisibility(View.GONE);
						if (favoriteAdapter != null) {
							favoriteAdapter.notifyDataSetChanged();
						} else {
							favoriteAdapter = new FavoriteAdapter();
							listView.setAdapter(favoriteAdapter);
							// A fresh adapter clears the footer flag so that the AddReCommend(20)
							// call below can attach the recommendation footer again.
							if (ReCommentIsAdd) {
								ReCommentIsAdd=false;
							}
						}
						// Recommendations are appended below the complete list only once the last
						// page has loaded.
						AddReCommend(20);
						if(!DialogUtils.isDissMissLoading()) {
							DialogUtils.dismissLoading();
						}
					}
					listView.setAutoLoadMore(false);
					listView.removeFooter();
					listView.onLoadMoreComplete();
					break;
				// Refreshes the rows and closes paging the same way ReloadAdapter does, but it
				// leaves the empty-state views as they are.
				case 4://相当于end
					if (!DialogUtils.isDissMissLoading()) {
					DialogUtils.dismissLoading();
					}
					favoriteAdapter.notifyDataSetChanged();
					listView.setAutoLoadMore(false);
					listView.removeFooter();
					listView.onLoadMoreComplete();
					break;
				// The server answered the clear request. Both success and message come from its
				// JSON body.
				case CLEAR_COLLECT_SUCCESS:
					String message = msg.getData().getString("message");
					boolean success1 = msg.getData().getBoolean("success");
					if (success1 && favoriteAdapter != null) {
						list.clear();
						favoriteAdapter.notifyDataSetChanged();
						//监听到收藏为空之后调用这个方法
						txt_no_data.setText("暂时没有收藏");
						no_data_layout.setVisibility(View.VISIBLE);
						clear.setVisibility(View.GONE);
						listView.setVisibility(View.GONE);	
						// With no cached recommendations, the request guard is reset so that
						// AddReCommend can fetch them again.
						if (commentdate == null) {	
							IsRecommendRequest = false;
						}
						AddReCommend(21);
					} else {
						ToastUtils.makeText(mContext, message, Toast.LENGTH_SHORT);
					}
				    DialogUtils.dismissLoading();
				    break;
				case CLEAR_COLLECT_FAIL:
					DialogUtils.dismissLoading();
					ToastUtils.makeText(mContext, "网络异常,请重新尝试", Toast.LENGTH_SHORT);  //可能是网络异常
					break;
				// Delete succeeded. The row is removed locally and totalCount is decremented, so
				// the position check in getView and the all-loaded test in message 11 stay
				// consistent.
				case 9:
					list.remove(listPosition);
					favoriteAdapter.setTotalCountOnDelete();
					favoriteAdapter.notifyDataSetChanged();
                    if (list != null && list.size() > 0) {
						listView.setVisibility(View.VISIBLE);
						no_data_layout.setVisibility(View.GONE);
						clear.setVisibility(View.VISIBLE);
						} else {	
						// Deleting the last visible row triggers a reload from offset 0, in case
						// more favorites remain on the server.
						start = 0;
						getFavorite();	//删除后列表为空，重新加载收藏列表
						}
                    DialogUtils.dismissLoading();
					break;
				case 10:
					ToastUtils.makeText(CollectActivity.this, "删除失败,请稍候重试", Toast.LENGTH_SHORT);
					DialogUtils.dismissLoading();
					break;
				// Appends the new page, then picks the next state. For example, with totalCount
				// 30, sizes 12 and 24 go to Once, and 30 goes to ReloadAdapter. A first page of 7
				// items is below 12, so it goes straight to ReloadAdapter.
				case 11:
					list.addAll(favoriteInfos);//加载成功以后
					if(list.size()>0){
					clear.setVisibility(View.VISIBLE);
					}
			        if (list.size() < 12) {
						mHandler.sendEmptyMessage(CollectActivity.this.ReloadAdapter);
					} else if (list.size() == totalCount) {
			        	mHandler.sendEmptyMessage(CollectActivity.this.ReloadAdapter);
			        } else {
					mHandler.sendEmptyMessage(CollectActivity.this.Once);
					}
					break;
				// Messages 20 and 21 are both flag values passed to AddReCommend and handler
				// codes. Either way the placement runs on the main thread.
				case 20:
					AddRecommentResult(0);
					break;

				case 21:
					AddRecommentResult(1);
					break;			
				}
		};
	};
	/**
	 * Once and ReloadAdapter are constant variables, which lets the handler's switch use them as
	 * case labels even though they are declared after it.
	 */
	private final int Once = 1;
	private final int ReloadAdapter = 3;

	/**
	 * Ensures recommendation data exists, then posts flag back to mHandler. The flag is 20 for the
	 * list footer or 21 for the empty-state grid.
	 */
	private void AddReCommend(int flag){
		if (commentdate==null) {
			requestRecommentDate(flag);
		}else{
			mHandler.sendEmptyMessage(flag);
		}
	}

	/**
	 * Places recommendations on the main thread. Flag 0 appends a footer grid below the favorites,
	 * and flag 1 fills the empty-state grid.
	 */
	private void AddRecommentResult(int flag) {
		// The recommendation adapter is created only once, from the first non-null data, and the
		// same instance is reused by both the footer grid and the empty-state grid.
		if (adapter == null && commentdate != null) {
			adapter = new RecommendAdapter(getBaseContext(), commentdate);
		}
		if (flag == 0) {
			if (commentdate != null && commentdate.isSuccess() && commentdate.getCourseRecommendDtoCount()>0) {
				if(!ReCommentIsAdd){
					// The footer is inflated from its own layout, so its grid is a different view
					// from the empty-state gridView.
					footview = View.inflate(getBaseContext(), R.layout.comment_fragment, null);
					GridView gridView_footView = (GridView) footview.findViewById(R.id.comment_fragment_gridview);
					gridView_footView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
					// The grid position maps directly into the course list, since a grid has no
					// header row.
					CourseRecommend courseRecommend = commentdate.getCourseList().get(position);
					if (UIUtils.isNetworkAvailable()){
					if(courseRecommend!= null){
						Intent intent = new Intent(getBaseContext(), CourseDetailActivity.class);
						intent.putExtra("course_id", String.valueOf(courseRecommend.getId())); // 课程id
						if (courseRecommend.getSource()!=null) {
						intent.putExtra("source", "accountmodelwangxiaoapp"); 
						}
						intent.putExtra("goods_source", "recommend"); // 推荐 recommend		
						intent.putExtra("themeId", 0L); // depended 推荐 themeId=0
						intent.putExtra("IsRecommend", true);
						intent.putExtra("recommendType", courseRecommend.getRecommendType());// 必需传递的字段
						intent.putExtra("uuid",courseRecommend.getUuid());         // 必需传递的字段
						startActivityForResult(intent, ConstantUtils.COLLECT);
					}
					} else {
					ToastUtils.makeText(getApplicationContext(), "网络异常，请检查网络设置", Toast.LENGTH_SHORT);
					}
					}
					});
					gridView_footView.setAdapter(adapter);
					listView.addFooterView(footview);
					ReCommentIsAdd = true;
					}
					
			}
		}else if(flag==1){
			// Only successful data with at least one course fills the grid. Otherwise the
			// recommendation section is hidden and the empty area takes the full height.
			if (commentdate != null && commentdate.isSuccess() && commentdate.getCourseRecommendDtoCount() > 0) {
				gridView.setAdapter(adapter);
				// measure(0, 0) passes UNSPECIFIED specs, so the measured height is the section's
				// natural height before layout.
				lin_comment.measure(0, 0);
				int h = lin_comment.getMeasuredHeight() ;
				// The remaining height for the empty-message area is the screen height minus the
				// recommendation section, minus dp88, minus 50 pixels. For example, 1920 − 600 −
				// 264 − 50 gives 1006.
				int c = height -h- getResources().getDimensionPixelSize(R.dimen.dp88)-50;				
				LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, c);
				no_date_relatl.setLayoutParams(params2);
				}else {
					lin_comment.setVisibility(View.GONE);
					LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
					no_date_relatl.setLayoutParams(params2);
					}
				// The empty layout becomes visible on both paths, and the loading dialog is closed
				// here because this is the last step of the empty-state flow.
				no_data_layout.setVisibility(View.VISIBLE);
				if (!DialogUtils.isDissMissLoading()) {
				DialogUtils.dismissLoading();
				}
				}
			}

	/**
	 * Runs on a pool thread. Whatever the outcome, it hands the flag back to mHandler so that
	 * placement happens on the main thread.
	 */
	private void requestRecommentDate(final int flag) {
		ThreadPoolUtil.getInstance().execute(new Runnable() {
			
			@Override
			public void run() {
				// A call that finds a fetch already done or in progress skips straight to posting
				// the flag, using whatever commentdate holds at that moment.
				if (!IsRecommendRequest) {
					IsRecommendRequest = true;
					// Recommendations are fetched from the server only when netSchoolId is 0.
					// Otherwise a locally built entity marked successful is stored, without a
					// fetch.
					if(UrlHelper.netSchoolId == 0){
						commentdate = AppContext.application.getCourseRecommend(0, 4, "","accountmodelwangxiaoapp", SpUtils.getInstance(mContext).get("netschoolId", ""));
					}else {
						commentdate = new CourseRecommendEntity();
						commentdate.setSuccess(true);
					}
					// A failed fetch clears both the data and the guard.
					if (commentdate == null || !commentdate.isSuccess()) {
						commentdate = null;
						IsRecommendRequest = false;
					}
				}
				// The flag is posted even when the fetch fails, so the empty layout is still shown
				// and a later call can fetch again.
				mHandler.sendEmptyMessage(flag);
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentView(R.layout.shoucangjia);	
		mContext=this;
		appContext = (AppContext) getApplication();
		WindowManager wm = this.getWindowManager();
		// The display size in pixels is read once here. height feeds the empty-area sizing, and
		// the derived widths feed photosize.
		width = wm.getDefaultDisplay().getWidth();
		height = wm.getDefaultDisplay().getHeight();
		// For example, a width of 1080 gives an image width of 432 and an image height of 240,
		// using a 1.8 ratio.
		screenWidth = width/2.5;
		screenHeight = (int) (screenWidth/1.8);//宽高比为1.8
		// For example, a width of 1080 gives 440.
		txtscreenWidth = (width/2-100);
		init();
	}
	
	public void init() {
		initUI();
		initData();
	}
	/**
	 * The loading dialog is shown first. The handler branches that finish the load are the ones
	 * that dismiss it.
	 */
	private void initData() {
		DialogUtils.loading(CollectActivity.this, "正在加载");
		// Favorites are requested only for a signed-in user.
		if(appContext.isLogin()){
			list.clear();
			getFavorite(); //获取收藏信息
		}
	}

	private void initUI() {
		title = (TextView) findViewById(org.xwalk.core.R.id.title);
		title.setText("我的收藏");
		clear= (TextView) findViewById(R.id.drawable_right2);
		clear.setText("清空");
		drawable_left = (TextView) findViewById(R.id.drawable_left);
		drawable_left.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
		listView = (SingleLayoutListView) findViewById(R.id.shoucangjialist);	//这里有一个上拉加载的控件
		txt_no_data=(TextView) findViewById(R.id.txt_no_data);
		no_date_relatl=(RelativeLayout) findViewById(R.id.rel_no_data_rela);
		no_data_layout = (LinearLayout) findViewById(R.id.rel_no_data);
		lin_comment=(LinearLayout) findViewById(R.id.comment_fragment);
		gridView = (NoScrollGridview) findViewById(R.id.comment_fragment_gridview);
		
		// Click handler for the empty-state recommendation grid. Its extras match the footer
		// grid's handler, and it uses the same COLLECT request code, so returning reloads the
		// favorites.
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// Reads commentdate on the main thread. The grid only has an adapter once that
				// data was present in AddRecommentResult.
				CourseRecommend courseRecommend = commentdate.getCourseList().get(position);
				if (com.veldelin.simpleness.utils.UIUtils.isNetworkAvailable()) {
					if(courseRecommend!= null){
						Intent intent = new Intent(getBaseContext(), CourseDetailActivity.class);
						intent.putExtra("course_id", String.valueOf(courseRecommend.getId())); // 课程id
						if (courseRecommend.getSource()!=null) {
							intent.putExtra("source", "accountmodelwangxiaoapp");
						}
						intent.putExtra("goods_source", "recommend"); // 推荐 recommend
						intent.putExtra("themeId", 0L); // depended 推荐 themeId=0
						intent.putExtra("IsRecommend", true);
						intent.putExtra("recommendType", courseRecommend.getRecommendType());// 必需传递的字段
						intent.putExtra("uuid",courseRecommend.getUuid());          //           必需传递的字段
						startActivityForResult(intent, ConstantUtils.COLLECT);
					}
				} else {
					ToastUtils.makeText(getApplicationContext(), "网络异常，请检查网络设置", Toast.LENGTH_SHORT);
				}
			}
		});
		// Each list listener subtracts one from the list view position to get the index into list.
		listView.setOnItemClickListener(this);
		listView.setCanLoadMore(true);
		listView.setAutoLoadMore(true);
		tvFoot = new TextView(this);
		tvFoot.setText("正在加载...");
		tvFoot.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.getResources().getDimensionPixelOffset(R.dimen.dp18));
		tvFoot.setGravity(Gravity.CENTER)  ;
		// Long press asks for confirmation, then deletes that one favorite in the background. The
		// result arrives as message 9 or 10.
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,final int position, 
					long id) {
				final DialogUtils dialogUtils=new DialogUtils(CollectActivity.this, R.style.dialog_user);
				dialogUtils.setDialog_ok("确定");
				dialogUtils.setDialog_cancel("取消");
				dialogUtils.setDialog_text("您确定要取消收藏该内容吗？");
				dialogUtils.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						dialogUtils.dismiss();
					}
				});
				dialogUtils.setOnCancelListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialogUtils.dismiss();
					}
				});
				dialogUtils.setOnOkListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The id and index are captured before the worker starts, so message 9
						// removes the row that was confirmed.
						courseid = "" +list.get(position - 1).itemId;
						listPosition = position - 1;
						if (com.veldelin.simpleness.utils.UIUtils.isNetworkAvailable()) {
						if (appContext.isLogin()) {
						DialogUtils.loading(CollectActivity.this, "正在加载");
						ThreadPoolUtil.getInstance().execute(new Runnable() {
							public void run() {
							String  data = delectcourseFavorite(courseid,list.get(position - 1).itemType);
							// Success is judged by whether the text "true" appears anywhere in the
							// raw response. An empty response from a failed request therefore
							// counts as failure.
							Pattern p = Pattern.compile("true"); //判断收藏结果是正确返回true还是errror
							Matcher m = p.matcher(data);
							boolean matchFound = m.find();
							System.out.println(">>>>"+data);
							if (matchFound) {						
								Message msg = new Message();
								msg.what = 9;
								mHandler.sendMessage(msg);
							} else {			
								Message msg = new Message();
								msg.what = 10;
								mHandler.sendMessage(msg);
							}
							}
					});
					}
					} else {
					ToastUtils.makeText(CollectActivity.this, "网络异常，请检查网络设置", Toast.LENGTH_LONG);
					}
					dialogUtils.dismiss();
					}
					});
					dialogUtils.show();
					// Returning true consumes the long press, so a normal item click does not
					// follow it.
					return true;
			}
		});

		listView.setOnLoadListener(new SingleLayoutListView.OnLoadMoreListener() {
			public void onLoadMore() {
				if (com.veldelin.simpleness.utils.UIUtils.isNetworkAvailable()) {
					// The offset is the number of items already loaded, which also accounts for
					// items deleted from the list.
					start = list.size();
					getFavorite();
				} else {
					ToastUtils.makeText(CollectActivity.this, "网络异常，请检查网络设置", Toast.LENGTH_LONG);
				}
			}
		});
		// Asks for confirmation, then calls the clear endpoint in the background. The result comes
		// back as CLEAR_COLLECT_SUCCESS or CLEAR_COLLECT_FAIL.
		clear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final DialogUtils dialogUtils = new DialogUtils(mContext,
						R.style.dialog_user);
				dialogUtils.setDialog_ok("确认");
				dialogUtils.setDialog_cancel("取消");
				dialogUtils.setDialog_text("确认清空收藏列表?");
				dialogUtils
						.setOnDismissListener(new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialog) {
								dialogUtils.dismiss();
							}
						});
				dialogUtils.setOnCancelListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						dialogUtils.dismiss();
					}
				});
				dialogUtils.setOnOkListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (com.veldelin.simpleness.utils.UIUtils.isNetworkAvailable()) {
							
							DialogUtils.loading(mContext);
							ThreadPoolUtil.getInstance().execute(
									new Runnable() {
										public void run() {

											// A null response and a body without the success or
											// message keys both end in CLEAR_COLLECT_FAIL.
											String data = HttpHelper.doCookieGet(mContext, UrlHelper.clearCollectUrl);
											if (data != null) {
												try {
													JSONObject job = new JSONObject(
															data);
													boolean success = job
															.getBoolean("success");
													String message = job
															.getString("message");
													Message m = new Message();
													m.what = CLEAR_COLLECT_SUCCESS;
													Bundle b = new Bundle();
													b.putBoolean("success",
															success);
													b.putString("message",
															message);
													m.setData(b);
													mHandler.sendMessage(m);
												} catch (Exception e) {
													e.printStackTrace();
													mHandler.sendEmptyMessage(CLEAR_COLLECT_FAIL);
												}

											} else {
												mHandler.sendEmptyMessage(CLEAR_COLLECT_FAIL);
											}
										}
									});
						} else {
							ToastUtils.makeText(mContext, "网络异常,请检查网络设置",
									Toast.LENGTH_SHORT);
						}
						dialogUtils.dismiss();
					}
				});
				dialogUtils.show();
			}
		});
	}

	/**
	 * start and limit are read when the task runs, not when it is queued.
	 */
	public void getFavorite() {		
			ThreadPoolUtil.getInstance().execute(new Runnable(){
				public void run(){
					getFavoritelist(start,limit);	
				}
				});	
		
	}
	
	@SuppressLint("NewApi")
	public void getFavoritelist(int start, int limit) {
		// Posts start, limit and src=mobile. Blocking, so it must run off the main thread.
		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("start", String.valueOf(start));
		hashMap.put("limit", String.valueOf(limit));
		hashMap.put("src", "mobile");
		String data;
		try {
			data = HttpHelper.doCookiePost(this,UrlHelper.myCollectUrl, hashMap);
			if (data != null) {
				JSONObject job = new JSONObject(data);
				// optInt returns 0 when the key is absent. In that case only the size-below-12
				// test in message 11 can end paging.
				totalCount = job.optInt("totalCount");	//通过他得到的就是收藏的课程的总的个数
			}
			// A non-empty body is parsed into a page and posted as 11. A null or empty body goes
			// to message 2.
			if(data != null && !"".equals(data)){
				favoriteInfos = JsonParse.FavoriteInfoJson(data);
				mHandler.sendEmptyMessage(11);
			}else{
				mHandler.sendEmptyMessage(2);
			}
		} catch (Exception e) {
			e.printStackTrace();
			mHandler.sendEmptyMessage(2);			
		}
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (com.veldelin.simpleness.utils.UIUtils.isNetworkAvailable()) {
		// Shifts from the list view position to the index in list.
		click_postion = position - 1;
		Intent intent = null;
		// Item types 1, 6, 7, 8 and 9 open the course page, and 5 opens it in live mode. Type 4
		// opens the exam paper page with exam_paperId. Any other type opens nothing.
		switch (list.get(click_postion).itemType) {
			case 1:
			case 6:
			case 7:
			case 8:
			case 9:
			intent = new Intent(this, CourseDetailActivity.class);
				break;
			case 5:
				intent = new Intent(this, CourseDetailActivity.class);
				intent.putExtra("isLive", true);
				break;
		   case 4:
			     intent = new Intent(this, PaperDetailActivity.class);
			     intent.putExtra("exam_paperId", list.get(click_postion).itemId);
			     break;
		}

		// Every type except exam papers passes course_id. Both screens are started with the
		// COLLECT code, so onActivityResult reloads the list.
		if (intent != null) {
			if (list.get(click_postion).itemType != 4) {
				intent.putExtra("course_id", ""+list.get(click_postion).itemId);
			}
			intent.putExtra("from_collect", true);
			startActivityForResult(intent, ConstantUtils.COLLECT);
		}

		} else {
			ToastUtils.makeText(this, "网络异常，请检查网络设置", Toast.LENGTH_LONG);
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	/**
	 * For COLLECT the reload runs whatever resultCode is, so changes made on the detail screen
	 * appear in the list.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case ConstantUtils.COLLECT:
				DialogUtils.loading(CollectActivity.this, "正在加载");
				start = 0;
				// The list is cleared and the adapter notified before the fetch, so the old rows
				// never mix with the new first page.
				list.clear();
				listView.setVisibility(View.INVISIBLE);
				// The footer is removed and its flag reset, so that ReloadAdapter can attach the
				// footer once again after the reload.
				if (ReCommentIsAdd) {
					listView.removeFooterView(footview);
					ReCommentIsAdd = false;
				}
				if (favoriteAdapter!=null) {
					favoriteAdapter.notifyDataSetChanged();
				} 
				getFavorite();
			   break;
			
			default:
				break;
		}
	}
	

	/**
	 * Sends a cookie-authenticated GET to the delete URL and returns the whole body joined without
	 * line breaks. On any error it returns "" and also posts the what code from HttpErrorInfo to
	 * mHandler.
	 */
	public String delectcourseFavorite(String id,int courseFrom){	
		String custId = SpUtils.getInstance(this).get("netschoolId", "");
		String url = UrlHelper.deleteCollectUrl(""+id,courseFrom);
		String response = "";
		HttpURLConnection conn = null;
		BufferedReader reader = null;
		try {

			conn = (HttpURLConnection) new URL(url).openConnection();
			// A 20-second read timeout bounds how long the worker can block waiting for the
			// response.
			conn.setReadTimeout(20000);
			conn.setRequestProperty("Cookie", AppContext.Cookie);//使用cookie发送请求
			conn.setRequestProperty("Accept-Encoding", "*");
			conn.setRequestProperty("User-Agent", HttpHelper.getUserAgent(this));
			conn.setRequestProperty("asfilter", HttpHelper.getUserAgent(this));
			InputStreamReader inputStreamReader = new InputStreamReader(conn.getInputStream(),"UTF-8");
			reader = new BufferedReader(inputStreamReader);
			String line = null;
			while ((line = reader.readLine()) != null) {
				response += line;
			}
		} catch (Exception e) {
			e.printStackTrace();
			Message msg = new Message();
			msg.what = HttpErrorInfo.ErrorInfo(e.toString());
			mHandler.sendMessage(msg);
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
		// Returns an empty string rather than null on failure, so the caller's pattern match never
		// sees null.
		return response;
	}

	/**
	 * Binds list straight to rows, so callers must notify it after changing list. The holder
	 * fields cache each row's child views.
	 */
	public class FavoriteAdapter extends BaseAdapter {
		int selectItem = -1;
		int setitem = -1;
		
		LayoutInflater mInflater;
		/**
		 * Points to the holder of whichever row was bound last. Each getView call reassigns it
		 * before use.
		 */
		Holder holder = null;
		public FavoriteAdapter() {
			
			mInflater = LayoutInflater.from(CollectActivity.this);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are positions, not favorite ids.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// New rows inflate item_collect and store their views in a Holder tag. Recycled rows
			// reuse the tag, so findViewById runs once per row view.
			if(convertView == null){
				convertView = mInflater.inflate(R.layout.item_collect, null);
				holder = new Holder();
				holder.coursephoto = (ImageView) convertView .findViewById(R.id.img);//添加图片
				holder.course_name=(TextView) convertView.findViewById(org.xwalk.core.R.id.title);
				holder.coursePrice = (TextView) convertView.findViewById(R.id.price);
				holder.img_money_tag = (ImageView) convertView.findViewById(R.id.img_money_tag);
				holder.courseCount=(TextView) convertView.findViewById(R.id.count);
				holder.courseType=(TextView) convertView .findViewById(R.id.course_type);
				holder.live_course_status=(LinearLayout)convertView.findViewById(R.id.live_course_status);
			    holder.img_on_live=(ImageView) convertView.findViewById(R.id.img_on_live);
			    holder.live_status=(TextView) convertView.findViewById(R.id.live_status);
			    holder.base_line=convertView.findViewById(R.id.item_line);
				convertView.setTag(holder);
			}else {
				holder = (Holder) convertView.getTag();
			}
			Glide.with(appContext).load(list.get(position).photo).placeholder(R.drawable.img_default_load_course).error(R.drawable.img_default_load_course).into(holder.coursephoto);
			holder.course_name.setText(list.get(position).itemTitle);
			// A price of 0 shows the free label and hides the currency tag. Other prices are
			// formatted to two decimals.
			if (list.get(position).price != 0) {
				holder.coursePrice.setText(""+ com.veldelin.simpleness.utils.UIUtils.formatTwoDecimal(list.get(position).price) + "");
				holder.img_money_tag.setVisibility(View.VISIBLE);
			} else {
				holder.coursePrice.setText("免费");
				holder.img_money_tag.setVisibility(View.GONE);
			}
			String  count  = "";
			// Content counts above 999 are shown as "999+". For example, 1200 shows "999+" and 45
			// shows "45".
			if (list.get(position).courseContentsCount > 999) {
				 count  = "999+";
			}else {
				 count  = "" + list.get(position).courseContentsCount;
			}
			boolean isShow = false;
			switch (list.get(position).itemType) {
			    case 8:
				holder.courseCount.setVisibility(View.VISIBLE);
			    holder.courseType.setText("网络班");
			    holder.courseCount.setText(count  + "课程");
			    break;
			    case 1:
			    	holder.courseCount.setVisibility(View.VISIBLE);
				    holder.courseType.setText("点播课");
				    holder.courseCount.setText(count + "课时");
				    break;
				case 5:
					holder.courseCount.setVisibility(View.VISIBLE);
					holder.courseType.setText("直播课");
					holder.courseCount
							.setText(list.get(position).liveCourseClassTime);
					break;
				// A face-to-face class with zero contents hides the count but keeps its space,
				// using INVISIBLE rather than GONE.
				case 7:
					holder.courseType.setText("面授班");
					// isShow is true only when the count is 0, and then the count text is not
					// updated.
					if (list.get(position).courseContentsCount == 0) {
						isShow = true;
						holder.courseCount.setVisibility(View.INVISIBLE);
					} else {
						isShow = false;
						holder.courseCount.setVisibility(View.VISIBLE);
					}
					if (!isShow) {
						holder.courseCount.setText(count + "课程");}
					break;
				case 9:
					holder.courseCount.setVisibility(View.VISIBLE);
					holder.courseType.setText("预售班");
					holder.courseCount.setText(count + "课程");
					break;
				case 4:
					holder.courseCount.setVisibility(View.VISIBLE);
					holder.courseType.setText("考试卷");
					holder.courseCount.setText(count + "题");
					break;
			}
			
			// Only live items show the status bar. Color code 1 shows the live icon in yellow, 2
			// uses white, and any other value uses gray.
			if (list.get(position).itemType == 5) {
				holder.live_course_status.setVisibility(View.VISIBLE);
				holder.live_status.setText(list.get(position).liveCourseStatus);
				if (1 == list.get(position).color) {
					holder.img_on_live.setVisibility(View.VISIBLE);
					holder.live_status.setTextColor(ApiUtils.getColor(CollectActivity.this, R.color.yellow_ffd800));
				}else if(2 == list.get(position).color ){
					holder.img_on_live.setVisibility(View.GONE);
					holder.live_status.setTextColor(ApiUtils.getColor(CollectActivity.this, R.color.white_color));
				}else {
					holder.img_on_live.setVisibility(View.GONE);
					holder.live_status.setTextColor(ApiUtils.getColor(CollectActivity.this, R.color.gray_b2b2b2));
				}
			} else {
				holder.live_course_status.setVisibility(View.GONE);
			}

			// The divider is hidden on the row at totalCount − 1, the last favorite the server
			// reports.
			if (position == totalCount - 1) {
				holder.base_line.setVisibility(View.INVISIBLE);
			} else {
				holder.base_line.setVisibility(View.VISIBLE);
			}

			return convertView;
		}
		/**
		 * Colors only the nick prefix. For example, nick "Ann" and content "hi" give "Ann hi",
		 * with theme blue on characters 0 to 3.
		 */
		public SpannableString parseActiveReply(String nick, String commentcontent) {
			String string = nick + " " + commentcontent;
			SpannableString spanableltext = new SpannableString(string);
			spanableltext.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.theme_blue)), 0,
					(nick.length()), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			return spanableltext;
		}
		/**
		 * Clears focus on listView before refreshing the rows.
		 */
		@Override
		public void notifyDataSetChanged() {
			listView.clearFocus();
			super.notifyDataSetChanged();
		}
		public void setSelectItem(int i) {
			selectItem = i;
		}
		public void setitem(int i) {
			setitem = i;
		}
		/**
		 * Decrements the activity's totalCount, which is shared with the paging checks in message
		 * 11.
		 */
		public void setTotalCountOnDelete(){
			totalCount--;
		}
	}
	/**
	 * Per-row cache of the views that getView fills in.
	 */
	public class Holder {
		ImageView coursephoto;
		TextView course_name;
		TextView coursePrice;
		ImageView img_money_tag;
		TextView courseCount;
		TextView courseType;
		View base_line;
		LinearLayout live_course_status;
		ImageView img_on_live;
		TextView live_status;
	}
    
	
	/**
	 * Sizes an image to the values computed in onCreate. For example, a 1080-pixel-wide screen
	 * gives 432 by 240.
	 */
	private void photosize(ImageView img) {
		android.view.ViewGroup.LayoutParams lp = img.getLayoutParams();
		lp.width = (int)(screenWidth);//调整宽度
		lp.height = (int) (screenHeight);
		img.setLayoutParams(lp);
	}
	
	/**
	 * Restores the paging fields to a first-page request.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		limit=12;
		start=0;
	}
 
}
