/*
 * Loads the user's question banks page by page, 12 at a time, into a list once the fragment is
 * lazily shown. If there is no network, a retry view is shown instead. Each request runs in an
 * AsyncTask that shows a loading dialog and shares the start, loadMore and mHasNet fields with the
 * load-more callback. Clicking a bank opens its detail screen for a result, and when that screen
 * returns updated data the clicked entry is replaced in place.
 */
package com.veldelin.simpleness.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.veldelin.cus.xyketang.R;
import com.veldelin.simpleness.activity.BankDetailActivity;
import com.veldelin.simpleness.activity.ExercisesActivity;
import com.veldelin.simpleness.adapter.QuestionBankAdapter;
import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.entity.BankInfoEntity;
import com.veldelin.simpleness.entity.QuestionBankEntry;
import com.veldelin.simpleness.http.HttpHelper;
import com.veldelin.simpleness.http.UrlHelper;
import com.veldelin.simpleness.utils.ConstantUtils;
import com.veldelin.simpleness.utils.DialogUtils;
import com.veldelin.simpleness.utils.ToastUtils;
import com.veldelin.simpleness.utils.UIUtils;
import com.veldelin.simpleness.view.SingleLayoutListView;
import com.google.gson.Gson;
import com.im.utils.SpUtils;

import java.util.ArrayList;

/**
 * 题库
 */
public class QuestionBankFragment extends BaseExercisesFragment {
	private SingleLayoutListView mSingleLayoutListView;
	/**
	 * Offset of the next page; it moves in steps of 12, matching limit.
	 */
	private int start;
	private  int limit =12;
	private LinearLayout noNet;
	private RelativeLayout noData;
	private ArrayList<BankInfoEntity> mList;
	private QuestionBankAdapter mAdapter;
	private AppContext appContext;
	private ExercisesActivity mActivity;
	private boolean loadMore;
	/**
	 * List position of the last clicked item, used to update the same row when the detail screen
	 * returns.
	 */
	private int index;
	/**
	 * Set in onCreateView, so lazyLoad does nothing until the views exist.
	 */
	private boolean isPrepared;
	private boolean mHasLoadedOnce,mHasNet;

	public static QuestionBankFragment getInstance(){
		return new QuestionBankFragment();
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.list_customized_course, container, false);
		mSingleLayoutListView = (SingleLayoutListView) view.findViewById(R.id.custom_course_class_list);
		noNet = (LinearLayout) view.findViewById(R.id.lne_no_network);
		noData = (RelativeLayout) view.findViewById(R.id.rel_no_data);
		mActivity = (ExercisesActivity) getActivity();
		appContext = (AppContext) mActivity.getApplication();
		isPrepared = true;
		return view;
	}

	@Override
	protected void lazyLoad() {
		// The load is skipped only once the page is visible, has loaded, and the last request
		// reached the server; any failure leaves a later call free to reload.
		if (isVisible && isPrepared && mHasLoadedOnce && mHasNet) {
			return;
		}
		if (isPrepared) {
			if (!UIUtils.isNetworkAvailable()) {
				mSingleLayoutListView.setVisibility(View.GONE);
				noNet.setVisibility(View.VISIBLE);
				// Tapping the no-network view runs the whole check again.
				noNet.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						lazyLoad();
					}
				});
			} else {
				mSingleLayoutListView.setVisibility(View.VISIBLE);
				noNet.setVisibility(View.GONE);
				noData.setVisibility(View.GONE);
				requestNet();
				// Listeners are set on every successful check, and each call replaces the previous
				// ones.
				initListener();
			}
		}
	}

	private void initListener() {
		mSingleLayoutListView.setAutoLoadMore(true);
		mSingleLayoutListView.setOnLoadListener(new SingleLayoutListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				if (!UIUtils.isNetworkAvailable()) {
					ToastUtils.makeText(mActivity, getString(R.string.network_not_connected), Toast.LENGTH_LONG);
				} else {
					// Moves the offset a page ahead before the request; onPostExecute moves it
					// back by 12 if that request throws.
					start += 12;
					loadMore = true;
					requestNet();
				}
			}
		});

		mSingleLayoutListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (!UIUtils.isNetworkAvailable()) {
					ToastUtils.makeText(mActivity, getString(R.string.network_not_connected), Toast.LENGTH_LONG);
				} else {
					// Positions run one ahead of mList indices, so the first bank is at position
					// 1.
					BankInfoEntity bankEntity = mList.get(position - 1);
					// Banks with no questions, past their end, or not yet started only show a
					// toast and do not open.
					if (bankEntity.getTotalQuestionCount() == 0) {
						ToastUtils.makeText(mActivity, getString(R.string.zero_count), Toast.LENGTH_LONG);
						return;
					}
					if(bankEntity.isOverdue()){
						ToastUtils.makeText(mActivity, getString(R.string.question_bank_overdue), Toast.LENGTH_LONG);
						return;
					}
					if(bankEntity.isNotStart()){
						ToastUtils.makeText(mActivity, getString(R.string.question_bank_no_begin), Toast.LENGTH_LONG);
						return;
					}
					Intent intent = new Intent(mActivity, BankDetailActivity.class);
					intent.putExtra("bankEntity", bankEntity);

					index = position;
					intent.putExtra(ConstantUtils.examItemPosition, position - 1);
					intent.putExtra(ConstantUtils.examPaperType, 3);

					// Request code 1 is the one onActivityResult checks for.
					startActivityForResult(intent, 1);
				}
			}
		});
	}

	private void requestNet() {
		new AsyncTask<Void, Void, ArrayList<BankInfoEntity>>() {
			String netschoolId = SpUtils.getInstance(mActivity).get("netschoolId", null);
			boolean failed;

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				DialogUtils.loading(mActivity);
			}

			@Override
			protected ArrayList<BankInfoEntity> doInBackground(Void... voids) {
				try {
					// Runs on the background thread and reads start as it is when the task
					// executes.
					String questionBankListUrl = UrlHelper.getQuestionBankListUrl(start, limit, appContext.userInfo.accountId);
					String json = HttpHelper.doCookieGet(mActivity, questionBankListUrl);
					Gson gson = new Gson();
					QuestionBankEntry questionBankEntry = gson.fromJson(json, QuestionBankEntry.class);
					// A response that is not marked success, or that has no result, returns null
					// without setting failed, so onPostExecute treats it as an empty page.
					if (questionBankEntry.isSuccess() && questionBankEntry.getResult() != null) {
						mHasNet = true;
						return questionBankEntry.getResult().getList();
					}
				} catch (Exception e) {
					mHasNet = false;
					failed = true;
				}
				return null;
			}

			@Override
			protected void onPostExecute(ArrayList<BankInfoEntity> bankInfoEntities) {
				super.onPostExecute(bankInfoEntities);
				// A failure is reported, and a failed load-more steps back a page so it can be tried
				// again. A null or empty result during load-more ends paging. On a first load it
				// shows the no-data view in place of the list.
				if (failed) {
					ToastUtils.makeText(mActivity, getString(R.string.network_not_connected), Toast.LENGTH_LONG);
				}
				if (failed && loadMore) {
					start -= 12;
					loadMore = false;
					mSingleLayoutListView.onLoadMoreComplete();
				} else if (bankInfoEntities != null && !bankInfoEntities.isEmpty()) {
					try {
						parseList(bankInfoEntities);
						mHasLoadedOnce = true;
					}catch (Exception e){
						// If the list cannot be bound, mHasLoadedOnce stays false, so the next
						// lazyLoad requests again.
						mHasLoadedOnce = false;
					}
				} else if (loadMore) {
					mSingleLayoutListView.setAutoLoadMore(false);
					mSingleLayoutListView.removeFooter();
					mSingleLayoutListView.onLoadMoreComplete();
				} else {
					noData.setVisibility(View.VISIBLE);
					mSingleLayoutListView.setVisibility(View.GONE);
				}
				// Runs on every branch, so the dialog shown in onPreExecute always closes.
				DialogUtils.dismissLoading();
			}
		}.execute();
	}

	private void parseList(ArrayList<BankInfoEntity> lesson) {
		// A page shorter than 12 is taken as the last one. For example, pages of 12 and then 5
		// turn auto load-more off after the second page.
		if (lesson.size() < 12) {
			mSingleLayoutListView.setAutoLoadMore(false);
			mSingleLayoutListView.removeFooter();
			mSingleLayoutListView.onLoadMoreComplete();
		}
		if (loadMore) {//加载更多时
			mList.addAll(lesson);
			mAdapter.notifyDataSetChanged();
			mSingleLayoutListView.onLoadMoreComplete();
			loadMore = false;
		} else {
			// A first load, or any reload that is not load-more, builds a new list and adapter and
			// replaces the old rows.
			mList = new ArrayList<>();
			mList.addAll(lesson);
			mAdapter = new QuestionBankAdapter(mList);
			mSingleLayoutListView.setAdapter(mAdapter);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 2, coming back from the request made on item click, is handled.
		if (requestCode == 1 && resultCode == 2) {
			if (data.getBooleanExtra("updateData", false)) {
				BankInfoEntity bankEntity = data.getParcelableExtra("bankEntity");
				// The returned totals are copied into the error and done counts before the entity
				// replaces the old one.
				bankEntity.setErrorQuestionCount(bankEntity.getTotalErrorCount());//错误题数
				bankEntity.setDoneQuestionCount(bankEntity.getTotalFinishCount());//完成数
				// index - 1 is the same list slot that was sent as examItemPosition.
				mList.set(index - 1, bankEntity);//重新设置实体信息
				mAdapter.notifyDataSetChanged();//刷新数据
			}
		}
	}
}
