/*
 * Shows the details of one question bank and lets the user start an exercise or open the result
 * card. onCreate builds the bank entity from intent extras and starts requestNet. That background
 * task fetches the bank detail JSON. On success it fills the list adapter and header fields and
 * replaces mBankEntity with the server's bank info. A "refreshCard" broadcast, registered for the
 * whole life of the activity, shows the result button, refetches the detail and opens the answer
 * card. Starting an exercise clears the answer state shared in AppContext before AnswerActivity
 * opens.
 */
package com.veldelin.simpleness.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.veldelin.cus.xyketang.R;
import com.veldelin.simpleness.adapter.BankDetailInfoAdapter;
import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.entity.BankDetailBean;
import com.veldelin.simpleness.entity.BankInfoEntity;
import com.veldelin.simpleness.entity.BankTopicBean;
import com.im.bean.ExamPaper;
import com.veldelin.simpleness.entity.Subject;
import com.veldelin.simpleness.http.HttpHelper;
import com.veldelin.simpleness.http.UrlHelper;
import com.veldelin.simpleness.utils.ConstantUtils;
import com.veldelin.simpleness.utils.DialogUtils;
import com.veldelin.simpleness.utils.ToastUtils;
import com.veldelin.simpleness.utils.UIUtils;
import com.google.gson.Gson;
import com.im.utils.SpUtils;

import java.util.ArrayList;
import java.util.List;

public class BankDetailActivity extends Activity implements View.OnClickListener{

	private ListView mListView;

	public Button mBtn_Begin;

	private Button mBtn_Result;

	private BankDetailInfoAdapter adapter;

	private int examItemPosition;

	private TextView title;

	private TextView beginTime;

	private TextView endTime;

	private TextView total;

	private TextView already;

	private TextView error;

	private TextView completion;

	private ArrayList<BankDetailBean.QuestionInfoEntity.ListEntity> mList = new ArrayList<BankDetailBean.QuestionInfoEntity.ListEntity>();

	private ExamPaper examPaper;

	private int isExercise;

	private List<Subject> subjectList;

	/**
	 * Listens for "refreshCard" from onCreate until onDestroy, so it also fires while this screen
	 * is paused behind another activity.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("refreshCard".equals(action)) {

				//刷新数据 显示查看结果button
				mBtn_Result.setVisibility(View.VISIBLE);
				// Refetching here brings the list and header counts up to date after answers have
				// been submitted.
				requestNet();
				//  答题卡
				mAppContext.currentPager = 0;
				Intent cardIntent = new Intent(BankDetailActivity.this, AnswerCardActivity.class);
				cardIntent.putExtra(ConstantUtils.isfromAnswerResult, true);
				cardIntent.putExtra(ConstantUtils.isCorrect, true);
				// The distribute id is sent as both recordId and distributeId, the same extras the
				// result button sends in onClick.
				cardIntent.putExtra("recordId", mBankEntity.getDistributeId());
				cardIntent.putExtra("distributeId", mBankEntity.getDistributeId());
				cardIntent.putExtra(ConstantUtils.examPaperType, 3);
				startActivity(cardIntent);				
			}
		}
	};

	private BankInfoEntity mBankEntity;

	private AppContext mAppContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bank_detail);

		Intent intent = getIntent();
		IntentFilter filter = new IntentFilter();
		filter.addAction("refreshCard");
		// The receiver is registered before mAppContext is set, but broadcasts are delivered on
		// the main thread only after onCreate returns, so mAppContext is set by then.
		registerReceiver(receiver, filter);

		mBankEntity = (BankInfoEntity) intent.getParcelableExtra("bankEntity");
		// Callers may pass only ids instead of a parcelled entity; a missing id becomes 0, which
		// is then used in the request URL.
		if(mBankEntity == null){
			mBankEntity = new BankInfoEntity();
			mBankEntity.setDistributeId(intent.getIntExtra("distributeId", 0));
			mBankEntity.setBankId(intent.getIntExtra("bankId", 0));
		}
		isExercise = intent.getIntExtra(ConstantUtils.examPaperType, 3);
		// The default of -1 is passed unchanged to AnswerActivity when an exercise starts.
		examItemPosition = intent.getIntExtra(ConstantUtils.examItemPosition,-1);

		mAppContext = (AppContext) getApplication();
		initView();
		// requestNet must run after initView, because onPostExecute writes to the views that
		// initView looks up.
		requestNet();		
	}

	@Override
	protected void onResume() {
		super.onResume();		
		if (mAppContext.userInfo != null) {
			// The stored flag's key is the account id followed directly by the bank id, e.g.
			// accountId 12 and bankId 5 give "125". A missing key counts as not submitted and
			// hides the result button.
			boolean examSubmit = SpUtils.getInstance(this).get(mAppContext.userInfo.accountId+ "" + mBankEntity.getBankId(), false);
			if (examSubmit) {
				mBtn_Result.setVisibility(View.VISIBLE);
			} else {
				mBtn_Result.setVisibility(View.GONE);
			}
		}
	}
	
	private void requestNet() {
		new AsyncTask<Void, Void, BankDetailBean>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				DialogUtils.loading(BankDetailActivity.this);
			}

			@Override
			protected BankDetailBean doInBackground(Void... params) {
				// Any exception is caught below and yields null, so onPostExecute shows the
				// network message. This covers a null userInfo, an HTTP failure and unparseable
				// JSON.
				BankDetailBean resultBean = null;
				try {
					String url = UrlHelper.getQuestionBankDetails(mAppContext.userInfo.accountId, mBankEntity.getDistributeId());
					String result = HttpHelper.doCookieGet(BankDetailActivity.this, url);
					Gson gson = new Gson();
					resultBean = gson.fromJson(result, BankDetailBean.class);
					if(resultBean.isSuccess()){
						return resultBean;
					}else{
						return null;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(BankDetailBean result) {
				super.onPostExecute(result);
				// With no usable result, a message is shown and the loading dialog is dismissed.
				if(result == null || result.getQuestionInfo() == null || result.getQuestionInfo().getList() == null){
					ToastUtils.makeText(BankDetailActivity.this, getString(R.string.network_not_connected), Toast.LENGTH_LONG);
				}else{
					ArrayList<BankDetailBean.QuestionInfoEntity.ListEntity> list = result.getQuestionInfo().getList();
					if(list == null || list.isEmpty()){						
						if(mBtn_Begin.isEnabled()){
							mBtn_Begin.setEnabled(false);
							mBtn_Begin.setBackgroundResource(R.color.unclick_color);
						}						
					}else{
						parseList(list);
						// From here on mBankEntity holds the server's bank info. That object is
						// what AnswerActivity and the result set in onBackPressed receive.
						mBankEntity = result.getBankInfo();
						initBankInfo(mBankEntity);						
					}
				}
				DialogUtils.dismissLoading();
			}
		}.execute();
	}

	/**
	 * The adapter is only created here, so onClick treats a null adapter as "no data loaded yet".
	 */
	private void parseList(ArrayList<BankDetailBean.QuestionInfoEntity.ListEntity> list) {
		mList = list;
		adapter = new BankDetailInfoAdapter(this, mList);
		mListView.setAdapter(adapter);
	}

	private void initView() {

		findViewById(R.id.drawable_left).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		((TextView) findViewById(R.id.title)).setText(getString(R.string.bank_detail));
		findViewById(R.id.item_line).setVisibility(View.INVISIBLE);
		
		mBtn_Begin = (Button) findViewById(R.id.bank_beginbtn);
		mBtn_Result = (Button) findViewById(R.id.bank_resultbtn);
		title = (TextView)findViewById(R.id.item_question_title);
		beginTime = (TextView)findViewById(R.id.item_question_beginTime);
		endTime = (TextView)findViewById(R.id.item_question_endTime);
		total = (TextView)findViewById(R.id.item_question_total);
		already = (TextView)findViewById(R.id.item_question_already);
		error = (TextView)findViewById(R.id.item_question_error);
		completion = (TextView)findViewById(R.id.item_question_completion);
		mListView = (ListView) findViewById(R.id.bank_info_list);

		mBtn_Begin.setOnClickListener(this);
		mBtn_Result.setOnClickListener(this);

	}

	/**
	 * The error and already fields are each set twice; the total error and total finish counts
	 * written second are the ones shown.
	 */
	private void initBankInfo(BankInfoEntity bankInfo) {
		title.setText(bankInfo.getBankName());
		error.setText(bankInfo.getErrorQuestionCount()+"道");
		already.setText(bankInfo.getDoneQuestionCount()+"道");
		error.setText(bankInfo.getTotalErrorCount()+"道");
		already.setText(bankInfo.getTotalFinishCount()+"道");
		total.setText(bankInfo.getTotalQuestionCount()+"道");
		completion.setText(bankInfo.getFinishRate());
		beginTime.setText(bankInfo.getOpenTime());
		endTime.setText(bankInfo.getEndTime());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {		
		case R.id.bank_beginbtn:
			// Starting is refused until a load has succeeded, because the adapter is null before
			// that.
			if (!UIUtils.isNetworkAvailable() || adapter == null) {
				ToastUtils.makeText(this, getString(R.string.network_not_connected), Toast.LENGTH_LONG);
				return;
			}
			ArrayList<BankTopicBean.TopicListEntity>  list = new ArrayList<BankTopicBean.TopicListEntity>();
			// Reads the entries back from the adapter so that the choose counts set through the
			// list are used.
			mList = adapter.getData();
			for(int i=0;i<mList.size();i++){
				// Topics with a choose count of 0 are skipped. If every count is 0 the list stays
				// empty and nothing is started.
				if(mList.get(i).getChooseCount()==0){

				}else{
					BankTopicBean.TopicListEntity entity = new BankTopicBean.TopicListEntity();
					entity.setType(mList.get(i).getType());
					entity.setChooseCount(""+mList.get(i).getChooseCount());
					entity.setTopicName(mList.get(i).getName());
					list.add(entity);
				}
			}
			if(!list.isEmpty()){
				AppContext mAppContext = (AppContext) getApplication();
				mAppContext.currentPager = 0;
				// The answers, picture answers and analysis flag are shared through AppContext, so
				// they are reset here and the new session does not inherit a previous one's
				// answers.
				if (mAppContext.answerQuestion.size() > 0 ) {
					mAppContext.answerQuestion.clear();
				}
				if (mAppContext.pictureQuestion.size()>0) {
					mAppContext.pictureQuestion.clear();
				}
				mAppContext.answer.clear(); //清空所有的答案
				mAppContext.isShowAnalysis = false;

				mAppContext.currentPager = 0;
				Intent intent = new Intent(this,AnswerActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("topicList", list);
				intent.putExtras(bundle);
				intent.putExtra("bankEntity", mBankEntity); //传入题库信息
				intent.putExtra("distributeId", mBankEntity.getDistributeId()); 
				intent.putExtra(ConstantUtils.isfromAnswerResult, false);
				intent.putExtra(ConstantUtils.examPaperType, 3);
				intent.putExtra(ConstantUtils.examItemPosition, examItemPosition);
				startActivity(intent);
			}
			break;		

		case R.id.bank_resultbtn:
			mAppContext.currentPager = 0;
			Intent cardIntent = new Intent(BankDetailActivity.this, AnswerCardActivity.class);
			cardIntent.putExtra(ConstantUtils.isfromAnswerResult, true);
			cardIntent.putExtra(ConstantUtils.isCorrect, true);
			cardIntent.putExtra("recordId", mBankEntity.getDistributeId());
			cardIntent.putExtra("distributeId", mBankEntity.getDistributeId());
			cardIntent.putExtra(ConstantUtils.examPaperType, 3);
			startActivity(cardIntent);	
			break;
		}
	}

	@Override
	public void onBackPressed() {
		Intent aintent = new Intent(this, ExercisesActivity.class);
		// The bank name is taken from the title view, which is empty if no load has succeeded.
		mBankEntity.setBankName(title.getText().toString());
		aintent.putExtra("bankEntity", mBankEntity); //返回数据刷新
		// Result code 2 hands the updated bank entity back to the caller.
		setResult(2, aintent);
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}

}
