/*
 * Shows the answer card for an exam paper and runs the submission of its answers. In exam mode the
 * card lists the paper's questions. When the submit button is pressed, or the time is over on a
 * type 2 paper, the code walks the shared picture map and then the shared answer map in
 * AppContext, uploading each entry not yet marked successful, one entry at a time. Each upload
 * runs on a pool thread and records its outcome, and that step calls the matching check method
 * again from the same index. Entries already being uploaded pause the walk until a broadcast
 * resumes it. Results reach the screen through a Handler that shows an error, fills the list, or
 * opens the result screen. In analysis mode the paper comes from the intent, a local file,
 * preferences or a server request, and the submit button is hidden.
 */
package com.veldelin.simpleness.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.veldelin.cus.xyketang.R;
import com.veldelin.simpleness.adapter.AnswerCardAdapter;
import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.entity.Answer;
import com.veldelin.simpleness.entity.AnswerSlot;
import com.im.bean.ExamPaper;
import com.veldelin.simpleness.entity.PictureInfo;
import com.veldelin.simpleness.entity.Subject;
import com.veldelin.simpleness.http.HttpHelper;
import com.veldelin.simpleness.http.JsonParse;
import com.veldelin.simpleness.http.UrlHelper;
import com.veldelin.simpleness.utils.AppLog;
import com.veldelin.simpleness.utils.ConstantUtils;
import com.veldelin.simpleness.utils.DialogUtils;
import com.veldelin.simpleness.utils.ExamSubmitUtils;
import com.veldelin.simpleness.utils.ExitAppUtils;
import com.veldelin.simpleness.utils.FileUtils;
import com.veldelin.simpleness.utils.ThreadPoolUtil;
import com.veldelin.simpleness.utils.ToastUtils;
import com.veldelin.simpleness.utils.UIUtils;
import com.google.gson.Gson;
import com.im.utils.SpUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class AnswerCardActivity extends BaseActivity {
	private static final String TAG = "AnswerCardActivity";
	private ListView listView;
	/**
	 * drawable_left acts as the back button of the title bar; initListener routes its clicks
	 * through backOperation.
	 */
	private TextView title,drawable_left;
	private Button btn_submit_exam;
	private AnswerCardAdapter answerCardAdapter;
	/**
	 * Both stay -1 when the intent lacks them; a submit is only started while recordId is not -1,
	 * and examItemPosition is sent back in broadcasts so the exercise list can update that item.
	 */
	private int examItemPosition = -1,recordId;
	// true时是解析进入 ,false时是考试进入
	private boolean isfromAnswerResult;
	/**
	 * Shared application object; answerQuestion, pictureQuestion, answer, currentPager and
	 * isSubmiting live there, so they are read and changed by other screens too.
	 */
	private AppContext appContext;
	//试卷信息
	private ExamPaper examPaper = new ExamPaper();
	/**
	 * Read from the extras and sent with the final paper submission for papers that are not type
	 * 3.
	 */
	private int courseTestRecordId;
	/**
	 * Answer passed in by the caller; when submitAllAnswer finds no network it is put back into
	 * answerQuestion under beforePosition as unsubmitted.
	 */
	private Answer mAnswer;
	/**
	 * Snapshot of the keys of pictureQuestion during the picture phase, then of answerQuestion
	 * during the question phase; the positions passed to checkPicture and checkQuestion index into
	 * this list, so it is cleared between phases and refilled by checkQuestion.
	 */
	private List<String> keyList = new ArrayList<String>();
	//正在提交的图片和试题
	private int submitingPicPosition = -1,submitingPosition = -1,examPaperType,distributeId,bankId;
	/**
	 * isReStart is set by a failed upload so the next check call steps over that failed entry once
	 * instead of retrying it at once; without it a failing entry would be resent again and again.
	 * isSubimt holds the outcome of the last pass and starts true.
	 */
	private boolean isReStart = false, isSubimt = true,isTimeover = false,isCorrect;
	//答题列表哪道提提交 
	private int beforePosition = 0;
	
	/**
	 * Message codes for the handler; fail may carry a text in msg.obj.
	 */
	private final int fail = -1;
	private final int success = 1;
	private final int refresh = 2;

	/**
	 * The Handler is built while the activity is constructed on the main thread, so its messages
	 * run on the main thread; pool threads use it to reach the UI.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		 @Override
		public void handleMessage(Message msg) {
			 super.handleMessage(msg);
			 switch (msg.what) {
			// Clears currentPager and isSubmiting so a later submit can start; a message text from
			// the server is shown when given, otherwise the text depends on whether the network is
			// up.
			case fail:
				appContext.currentPager = 0;
				DialogUtils.dismissLoading();
				appContext.isSubmiting = false;
				//提交失败提示框
				if(msg.obj != null){
					ToastUtils.makeText(AnswerCardActivity.this, (String)msg.obj, Toast.LENGTH_LONG);
				}else{
					if(UIUtils.isNetworkAvailable()){
						ToastUtils.makeText(AnswerCardActivity.this, "服务器异常，您有部分试题提交失败，请稍后再试！",Toast.LENGTH_SHORT);
					}else{
						ToastUtils.makeText(AnswerCardActivity.this, "网络异常，您有部分试题提交失败，请稍后再试！",Toast.LENGTH_SHORT);
					}
				}
				// Marks the pass as failed so backOperation asks before leaving when the time is
				// over.
				isSubimt = false;
				break;
			// Sent once an analysis paper is ready. The shared answer state is cleared, then
			// answerQuestion is rebuilt from the paper, keyed by subject index as a string, e.g.
			// subject 0 under "0"; subjects with a null type get no entry, so keys can have gaps.
			case success:
				appContext.currentPager = 0;
				// 提交试卷后清除答案
				if(appContext.answerQuestion.size() > 0){
					appContext.answerQuestion.clear();
				}
				if(appContext.pictureQuestion.size() > 0 ){
					appContext.pictureQuestion.clear();
				}
				appContext.answer.clear();
				//刷新状态
				appContext.isShowAnalysis = false;
				if(examPaper != null ) {
					if (examPaper.getSubjectList() != null
							&& examPaper.getSubjectList().size() > 0) {
						for (int j = 0; j < examPaper.getSubjectList().size(); j++) {
							if (examPaper.getSubjectList().get(j).getType() != null) {
								appContext.answerQuestion.put(
										j + "",
										ExamSubmitUtils
												.setAnswerData(examPaper
														.getSubjectList().get(j)));
							}
						}
					}
								// The adapter is created here only when onCreate did not make one,
								// as in analysis mode.
								if(answerCardAdapter != null ){
									answerCardAdapter.notifyDataSetChanged();
								}else{
									answerCardAdapter = new AnswerCardAdapter(AnswerCardActivity.this,AnswerCardActivity.this,examPaper,isfromAnswerResult,isCorrect,examPaperType,distributeId);
									listView.setAdapter(answerCardAdapter);
								}
				}
				DialogUtils.dismissLoading();
				break;
			// Sent after a non type 3 paper was accepted: broadcasts the new state with the item
			// position and recordId, opens the result screen for recordId and closes the exam
			// screens; it then falls into default, which does nothing.
			case refresh:
				//刷新考试状态
				Intent intent = new Intent();
				intent.setAction(ExerciseActivity.updateExerciseStatus);
				intent.putExtra(ConstantUtils.examItemPosition, examItemPosition);
				intent.putExtra("recordId", recordId);
				sendBroadcast(intent);
				DialogUtils.dismissLoading();
				// 提交试卷后直接打开解析界面
				Intent intentResult = new Intent(AnswerCardActivity.this,
						AnswerResultActivity.class);
				intentResult.putExtra("recordId", recordId);
				startActivity(intentResult);
				ExitAppUtils.getInstance().clearAllExam(AnswerCardActivity.class);
			default:
				break;
			}
		}
	};
	/**
	 * appContext must be set before initView, which writes appContext.isSubmiting; the extras must
	 * be read before getExamPaperToLocal, which depends on examPaper.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appContext = (AppContext) getApplicationContext();
		setBaseContentView(R.layout.exercise_answercard);
		initView();
		initListener();
		
		isfromAnswerResult = getIntent().getBooleanExtra(ConstantUtils.isfromAnswerResult, false);
		recordId = getIntent().getIntExtra("recordId", -1);
		// examPaper keeps the empty default paper when there are no extras, and becomes null when
		// the extras lack "examPaper".
		if(getIntent().getExtras() != null ){
			examPaper = (ExamPaper) getIntent().getExtras().get("examPaper");
			courseTestRecordId = getIntent().getExtras().getInt("courseTestRecordId");
			mAnswer = (Answer) getIntent().getExtras().get("answer");
		}
		beforePosition = getIntent().getIntExtra("beforePosition", -1);
		distributeId = getIntent().getIntExtra("distributeId", -1);
		bankId = getIntent().getIntExtra("bankId", -1);
		//获取本地的试卷信息
		getExamPaperToLocal();
		String titleName = "答题卡";
		if(isfromAnswerResult){
			// examPaperType and isCorrect are set before requestData, which reads both; in this
			// mode the default type is 2.
			examPaperType = getIntent().getIntExtra(ConstantUtils.examPaperType, 2);
			btn_submit_exam.setVisibility(View.GONE);
			 isCorrect = getIntent().getBooleanExtra(ConstantUtils.isCorrect, true);
			// With no paper and no recordId nothing is loaded and the list stays empty.
			if(examPaper == null){
				if(recordId != -1){
					DialogUtils.loading(this);
					requestData();
				}
			}else{
				handler.sendEmptyMessage(success);
			}
			titleName = isCorrect ? "答案解析": "只看错题";
		}else{
			// Exam mode: the default type is 1 and the adapter is built at once with isCorrect
			// false.
			examItemPosition = getIntent().getIntExtra(ConstantUtils.examItemPosition, -1);
			examPaperType = getIntent().getIntExtra(ConstantUtils.examPaperType, 1);
			isTimeover = getIntent().getBooleanExtra("isTimeover", false);
			//adapter
			if(examPaper != null){
				answerCardAdapter = new AnswerCardAdapter(this,this, examPaper, isfromAnswerResult,false,examPaperType,distributeId);
				listView.setAdapter(answerCardAdapter);
			}
			if(examPaperType == 1){
				btn_submit_exam.setVisibility(View.GONE);
				
			}else if(examPaperType == 2){
				//其他试卷类型加入footview
				View itemLayout = LayoutInflater.from(AnswerCardActivity.this).inflate(R.layout.list_foot_empty_view, null);
				listView.addFooterView(itemLayout);
				btn_submit_exam.setVisibility(View.VISIBLE);
				// Timeout auto-submit runs only when no submit is in flight; it starts the same
				// picture-then-question walk as the submit button and shows a notice dialog
				// alongside the loading dialog.
				if(isTimeover && !appContext.isSubmiting){
					DialogUtils.forceLoading(AnswerCardActivity.this, "正在提交中");
					appContext.isSubmiting = true;
					if (keyList.size() > 0) {
						keyList.clear();
					}

					// Pictures go first; when there are none the walk starts directly with the
					// answers.
					keyList.addAll(appContext.pictureQuestion.keySet());

					if (keyList.size() > 0) {
						checkPicture(0);
					} else {
						checkQuestion(0);
					}
					final DialogUtils dialogUtils = new DialogUtils(AnswerCardActivity.this, R.style.dialog_user);
					dialogUtils.setCanceledOnTouchOutside(false);
					dialogUtils.setDialog_text("考试时间到");
					dialogUtils.setDialog_ok("确定");
					dialogUtils.hideCancel();
					dialogUtils.setOnOkListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							dialogUtils.dismiss();
						}
					});
					dialogUtils.show();
				}
			}else if(examPaperType == 3){
				//其他试卷类型加入footview
				View itemLayout = LayoutInflater.from(AnswerCardActivity.this).inflate(R.layout.list_foot_empty_view, null);
				listView.addFooterView(itemLayout);
				btn_submit_exam.setVisibility(View.VISIBLE);
			}
		}
		title.setText(titleName);
	}
	/**
	 * Only a paper with an empty subject list is loaded from the file named "em" plus its paper
	 * id. An empty file keeps the empty paper; any exception sets examPaper to null, and in
	 * analysis mode that leads onCreate to request it from the server.
	 */
	private void getExamPaperToLocal() {
		//从本地文件获取试卷信息
		if(examPaper != null && examPaper.getSubjectList().size() == 0){
			FileUtils fileUtils = new FileUtils(this);
			try {
				String paperStr = fileUtils.readFileToString("em"+examPaper.getExamPaperNamId());
				if(!TextUtils.isEmpty(paperStr)){
					Gson gson = new Gson();
					examPaper = gson.fromJson(paperStr, ExamPaper.class);
				}
			} catch (Exception e) {
				e.printStackTrace();
				examPaper = null;
			}
		}
	}
	/**
	 * Registers the receiver for the two submit-state broadcasts; onDestroy unregisters it.
	 * isSubmiting is reset each time the screen opens, so a flag left by an earlier screen does
	 * not block submitting here.
	 */
	private void initView() {
		title = (TextView) findViewById(R.id.title);
		drawable_left = (TextView) findViewById(R.id.drawable_left);
		listView = (ListView) findViewById(R.id.listView);
		btn_submit_exam = (Button) findViewById(R.id.btn_submit_exam);
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.veldelin.netSchool.submitstate");
		filter.addAction("com.veldelin.netSchool.picture_submitstate");
		registerReceiver(receiver, filter); 
		appContext.isSubmiting = false;
	}
	/**
	 * The submit button asks for confirmation first; the yes handler starts the walk and the
	 * dialog is dismissed whatever the outcome.
	 */
	private void initListener() {
		drawable_left.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				backOperation();
			}
		});
		btn_submit_exam.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				final DialogUtils dialogUtils = new DialogUtils(AnswerCardActivity.this, R.style.dialog_user);
				dialogUtils.setDialog_text("提交答案");
				dialogUtils.setDialog_cancel("否");
				dialogUtils.setDialog_ok("是");
				dialogUtils.setOnCancelListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dialogUtils.dismiss();
					}
				});
				dialogUtils.setOnOkListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(UIUtils.isNetworkAvailable()){
							// Both conditions must hold; when a submit is already running, or
							// recordId is -1, pressing yes only closes the dialog.
							if(recordId != -1 && !appContext.isSubmiting){
								DialogUtils.forceLoading(AnswerCardActivity.this, "正在提交中");
								appContext.isSubmiting = true;
								if (keyList.size() > 0) {
									keyList.clear();
								}

								keyList.addAll(appContext.pictureQuestion.keySet());

								if (keyList.size() > 0) {
									checkPicture(0);
								} else {
									checkQuestion(0);
								}
							}
						}else{
							ToastUtils.makeText(AnswerCardActivity.this, "网络异常，请检查网络！", Toast.LENGTH_SHORT);
						}
						dialogUtils.dismiss();
					}
				});
				dialogUtils.show();
			}
		});
	}
	/**
	 * Final submission for type 3 papers, run on the main thread because checkQuestion posts it
	 * through the handler. With no network it ends the submit at once and keeps mAnswer as
	 * unsubmitted under beforePosition so it is sent on the next attempt.
	 */
	private void submitAllAnswer() {
		if(UIUtils.isNetworkAvailable()){
			try {
				final Map<String, String> param = new HashMap<String, String>();
				AsyncTask<Void,Void,String> subTestAsyncTask = new AsyncTask<Void, Void, String>() {

					// onPreExecute runs on the main thread before doInBackground, so the
					// parameters are filled in before the request reads them.
					@Override
					protected void onPreExecute(){
						DialogUtils.loading(AnswerCardActivity.this);
						param.put("accountId", appContext.userInfo.accountId+"");
						param.put("distributeId", distributeId+"");
						param.put("reDo", "false");

					}

					@Override
					protected String doInBackground(Void... params) {
						return HttpHelper.doCookiePost(appContext, UrlHelper.getSubmitExampaperURL, param);
					}

					// On success the graded paper is stored in preferences, the paper's bank is
					// marked as submitted, the exam screens are closed and "refreshCard" is
					// broadcast.
					@Override
					protected void onPostExecute(String result) {
						DialogUtils.dismissLoading();
						if(!TextUtils.isEmpty(result)){
							try {
								JSONObject json = new JSONObject(result);
								if(json.optBoolean("success")){
									Gson gson = new Gson();
									String examPaperStr = gson.toJson(examPaper);
									SpUtils.getInstance(AnswerCardActivity.this).put(appContext.userInfo.accountId+distributeId+"",examPaperStr);
									//sp 存储下考试信息是否提交
									SpUtils.getInstance(AnswerCardActivity.this).put(""+appContext.userInfo.accountId+bankId,true);
									ExitAppUtils.getInstance().clearAllExam(AnswerCardActivity.class);
									ExitAppUtils.getInstance().clearAllExam(AnswerActivity.class);
									Intent intent = new Intent();
									intent.setAction("refreshCard");
									intent.putExtra(ConstantUtils.examItemPosition, examItemPosition);
									sendBroadcast(intent);
								}else{
									// An empty result or a parse error also reaches the fail
									// handler.
									handler.sendEmptyMessage(fail);
								}
							} catch (Exception e) {
								handler.sendEmptyMessage(fail);
							}
						}else{
							handler.sendEmptyMessage(fail);
						}
					}
				};
				subTestAsyncTask.execute();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else{
			DialogUtils.dismissLoading();
			appContext.isSubmiting = false;
			if(mAnswer != null){
				mAnswer.submitState = ConstantUtils.unSubmit;
				appContext.answerQuestion.put(beforePosition+"", mAnswer);
			}
			ToastUtils.makeText(AnswerCardActivity.this, "网络异常，请检查网络！", Toast.LENGTH_SHORT);
		}
	}
	/**
	 * Type 3 papers are read back from the preferences entry written by submitAllAnswer and parsed
	 * on the calling thread. Other types post recordId and isCorrect to the analysis URL on a pool
	 * thread; success goes to the handler, and failures send the server's message or a fixed
	 * request-failed text.
	 */
	private void requestData() {
		if(examPaperType == 3){
			String paperStrings = SpUtils.getInstance(AnswerCardActivity.this).get(appContext.userInfo.accountId+distributeId+"", " ");
			if(!TextUtils.isEmpty(paperStrings)){
				Gson gson = new Gson();
				examPaper = gson.fromJson(paperStrings,ExamPaper.class);
				handler.sendEmptyMessage(success);
			}
		}else{
			final HashMap<String, String> params = new HashMap<String, String>();
			params.put("recordId", recordId + "");
			params.put("isCorrect",""+isCorrect);
			ThreadPoolUtil.getInstance().execute(new Runnable() {

				@Override
				public void run() {
					String result = HttpHelper.doCookiePost(AnswerCardActivity.this, UrlHelper.getPaperAnalysis, params);
					try {
						if (!TextUtils.isEmpty(result)) {
							examPaper = JsonParse.getExamPaper(result);
							if(examPaper != null && examPaper.isSuccess()){
								handler.sendEmptyMessage(success);
							}else{
								Message message =  new Message();
								if(!TextUtils.isEmpty(examPaper.getMessage())){
									message.obj = examPaper.getMessage();
								}else{
									message.obj = "试卷数据请求失败，请稍后再试！";
								}
								message.what = fail;
								handler.sendMessage(message);
							}
						} else {
							Message message =  new Message();
							message.obj = "试卷数据请求失败，请稍后再试！";
							message.what = fail;
							handler.sendMessage(message);
						}
					} catch (Exception e) {
						e.printStackTrace();
						Message message =  new Message();
						message.obj = "试卷数据请求失败，请稍后再试！";
						message.what = fail;
						handler.sendMessage(message);
					}
				}
			});
		}
	}
	/* *
	 * 提交图片
	 * 1. 从 position 开始遍历：未提交或提交失败的重新提交，提交中的记下位置后等待，提交成功的删除本地图片
	 * 2. 遍历结束后再检查是否都提交成功了
	 */
	private void checkPicture(int position) {
		// Cleared first so the receiver never resumes from a stale index; it is set again only if
		// this pass pauses. The loop bound is the map size, so keyList must hold exactly the map's
		// keys. Example: keys [a, b], with a uploaded and b unsubmitted: a's local file is deleted
		// and b starts reSubmitPicture(1) and returns; when b succeeds, savePictureInfo calls
		// checkPicture(1), b's file is deleted, all are successful and checkQuestion(0) follows.
		submitingPicPosition = -1;
		for(; position < appContext.pictureQuestion.size(); position++){
			switch (appContext.pictureQuestion.get(keyList.get(position)).submitState) {
			case 0: // 未提交
			case 3: // 提交失败
				// A failed entry reached right after its own failure is stepped over once; the
				// flag is cleared so the next failed entry is sent.
				if(!isReStart){
					reSubmitPicture(position);
					return;
				}else{
					isReStart = false;
				}
				break;
			case 1: // 提交中
				// An upload is still running for this entry; the walk stops here until the
				// picture_submitstate broadcast resumes it.
				submitingPicPosition = position;
				return;
			case 2: // 提交成功
			     // The local image is deleted only after the server accepted it.
			     File file1 = new File(
			        appContext.pictureQuestion.get(keyList.get(position)).path);
			      if (file1.exists())
			        file1.delete();
			      break;
			}
			
		}
		// The success check covers the whole list from index 0, not just from the starting
		// position; one entry not in the success state fails the whole pass.
		for(int i = 0; i<appContext.pictureQuestion.size(); i++){
			if(appContext.pictureQuestion.get(keyList.get(i)).submitState != ConstantUtils.submitSuccess){
				isSubimt = false;
				break;
			}else{
				isSubimt = true;
			}
		}
		// Cleared so checkQuestion refills keyList from answerQuestion.
		if(keyList.size() > 0) keyList.clear();
		
		
		if(isSubimt){
			checkQuestion(0);
		}else{
			handler.sendEmptyMessage(fail);
		}
	}
	/* 提交试题
	 * 1. 从 position 开始遍历：未提交或提交失败的重新提交，提交中的记下位置后等待
	 * 2. 遍历结束后再检查是否都提交成功了，都成功则提交试卷 */
	private void checkQuestion(int position) {
		// keyList is refilled from answerQuestion when the picture phase left it empty. With no
		// answers at all, isSubimt becomes true and the paper is submitted directly. Example: keys
		// "0" and "1", both successful: the loop passes both, the check finds all successful and
		// the paper is sent.
		submitingPosition = -1;
		if(keyList.size() == 0)
		  keyList.addAll(appContext.answerQuestion.keySet());
		if (keyList.size()>0) {
			for(; position < appContext.answerQuestion.size(); position++){
				// answerQuestion 可能没有值为null
				if (appContext.answerQuestion.get(keyList.get(position)) != null) {
					AppLog.d(TAG,keyList.get(position)+" mAnswer.submitState = "+appContext.answerQuestion.get(keyList.get(position)).submitState);
					switch (appContext.answerQuestion.get(keyList.get(position)).submitState) {
					case 0: // 未提交
					case 3: // 提交失败
						if(!isReStart){
							reSubmitQuesion(position);
						   return;
						}else{
							isReStart = false;
						}
						break;
					// The walk waits here until the submitstate broadcast shows this entry is no
					// longer uploading.
					case 1: // 提交中
						submitingPosition = position;
						return;
					case 2: // 提交成功
						// For type 3 papers each accepted answer is also graded into the local
						// paper copy that submitAllAnswer stores.
						if(examPaperType == 3){
							submitAllTopicLibrary(position);
						}
						break;
					}
				}else {
					AppLog.d(TAG,keyList.get(position)+" mAnswer.submitState = "+0);
					Answer mAnswer = new Answer();
					mAnswer.submitState = ConstantUtils.unSubmit;
					appContext.answerQuestion.put(keyList.get(position), mAnswer);
					reSubmitQuesion(position);
					return;
				}
			}
			for(int i = 0; i<appContext.answerQuestion.size(); i++){
				if(appContext.answerQuestion.get(keyList.get(i)).submitState != ConstantUtils.submitSuccess){
					isSubimt = false;
					break;
				}else{
					isSubimt = true;
				}
			}
			if(keyList.size() > 0) keyList.clear();	
		}else{
			isSubimt = true;
		}
		if(isSubimt){
			if(examPaperType == 3){
				// Posted to the handler because checkQuestion can run on a pool thread through
				// saveQuesionInfo, while the AsyncTask and loading dialog in submitAllAnswer
				// belong on the main thread.
				handler.post(new Runnable() {
					@Override
					public void run() {
						submitAllAnswer();
					}
				});
			}else{
				// Other paper types are closed with recordId, the paper's startTime and
				// courseTestRecordId; success sends refresh, and a refused request sends fail with
				// the server's message.
				final HashMap<String, String> params = new HashMap<String, String>();
				params.put("recordId", recordId + "");
				params.put("startTime", examPaper.getStartTime());
				params.put("courseTestRecordId", courseTestRecordId + "");
				Log.e("==AnserCardActivity",courseTestRecordId+"");
				ThreadPoolUtil.getInstance().execute(new Runnable() {

					@Override
					public void run() {
						AppLog.d(TAG, "提交试卷接口");
						String result = HttpHelper.doCookiePost(AnswerCardActivity.this, UrlHelper.getSubmitExampaperURL, params);
						AppLog.d(TAG, "提交试卷完成" + result);
						try {
							JSONObject json = new JSONObject(result);
							if(json.optBoolean("success")){
								ExitAppUtils.getInstance().clearAllExam(AnswerActivity.class);
								handler.sendEmptyMessage(refresh);
							}else{
								Message message = new Message();
								message.obj = json.optString("message");
								message.what = fail;
								handler.sendMessage(message);
							}
						}catch(Exception e){
							e.printStackTrace();
							handler.sendEmptyMessage(fail);
						}
					}
				});
			}
		}else{
			handler.sendEmptyMessage(fail);
		}
	}
	/**
	 * Writes the student's answer for one type 3 subject into the paper and marks it right or
	 * wrong, without any request. The key at keyList[position] is parsed as the subject index;
	 * subject.getType() chooses the rule, and type 7 applies the same rules to its child
	 * question's answer list.
	 */
	private void submitAllTopicLibrary(int position) {
		
		Subject subject = examPaper.getSubjectList().get(Integer.parseInt(keyList.get(position)));

		Answer mAnswer = appContext.answerQuestion.get(keyList.get(position));
		int type = Integer.parseInt(subject.getType());
		switch (type) {
		case 1:
			// 判断题单选
			if(mAnswer.answer.size() > 0 ){
				if(mAnswer.answer.get(0).equals(subject.getAnswerSlotList().get(0).getObjectiveAnswer())){
					subject.getAnswerSlotList().get(0).setRight(true);
				}else{
					subject.getAnswerSlotList().get(0).setRight(false);
				}
				subject.getAnswerSlotList().get(0).setStuObjectiveAnswer(mAnswer.answer.get(0));
			}else{
				subject.getAnswerSlotList().get(0).setRight(false);
				subject.getAnswerSlotList().get(0).setStuObjectiveAnswer("");
			}
			break;
		case 2:
			// 多选题
			String stuOpAnswer = "";
			ArrayList<String> answer = mAnswer.answer;
			for (int j = 0; j<answer.size(); j++) {
				String answerItem = answer.get(j);
				if(j != 0){
					stuOpAnswer += "," + answerItem;
				}else {
					stuOpAnswer += answerItem;
				}
			}
			if(stuOpAnswer.equals(subject.getAnswerSlotList().get(0).getObjectiveAnswer())){
				subject.getAnswerSlotList().get(0).setRight(true);
			}else{
				subject.getAnswerSlotList().get(0).setRight(false);
			}
			subject.getAnswerSlotList().get(0).setStuObjectiveAnswer(stuOpAnswer);
			break;
		case 3:
			// 选择题
			if(mAnswer.answer.size() > 0 ){
				if(mAnswer.answer.get(0).equals(subject.getAnswerSlotList().get(0).getObjectiveAnswer())){
					subject.getAnswerSlotList().get(0).setRight(true);
				}else{
					subject.getAnswerSlotList().get(0).setRight(false);
				}
				subject.getAnswerSlotList().get(0).setStuObjectiveAnswer(mAnswer.answer.get(0));
			}else{
				subject.getAnswerSlotList().get(0).setRight(false);
				subject.getAnswerSlotList().get(0).setStuObjectiveAnswer("");
			}
			break;
		case 4:
			// 填空题
			List<AnswerSlot> AnswerSlotList = subject.getAnswerSlotList();
			// Each fill-in slot is marked right. Slot j gets the picture path when answer j is a
			// key in pictureQuestion with a path, otherwise the answer text; with fewer answers
			// than slots every slot gets an empty answer.
			if(mAnswer.answer.size() >= AnswerSlotList.size()){
				for (int j = 0; j < AnswerSlotList.size(); j++) {
					subject.getAnswerSlotList().get(j).setRight(true);
					if(appContext.pictureQuestion.get(mAnswer.answer.get(j)) != null && !TextUtils.isEmpty(appContext.pictureQuestion.get(mAnswer.answer.get(j)).path)){
						subject.getAnswerSlotList().get(j).setStuSubjectiveAnswer(appContext.pictureQuestion.get(mAnswer.answer.get(j)).path);
					}else{
						subject.getAnswerSlotList().get(j).setStuSubjectiveAnswer(mAnswer.answer.get(j));
					}
				}
			}else{
				for (int j = 0; j < AnswerSlotList.size(); j++) {
					subject.getAnswerSlotList().get(j).setRight(true);
					subject.getAnswerSlotList().get(j).setStuSubjectiveAnswer("");
				}
			}
			break;
		case 5:
			// 问答题
			List<AnswerSlot> AnswerSlotList1 = subject.getAnswerSlotList();
			// Only slot 0 is written; each pass overwrites it, so it ends with the value for the
			// last answer index below the slot count.
			if(mAnswer.answer.size() >= AnswerSlotList1.size()){
				subject.getAnswerSlotList().get(0).setRight(true);
				for (int j = 0; j < AnswerSlotList1.size(); j++) {
					if(appContext.pictureQuestion.get(mAnswer.answer.get(j)) != null && !TextUtils.isEmpty(appContext.pictureQuestion.get(mAnswer.answer.get(j)).path)){
						subject.getAnswerSlotList().get(0).setStuSubjectiveAnswer(appContext.pictureQuestion.get(mAnswer.answer.get(j)).path);
						
					}else{
						subject.getAnswerSlotList().get(0).setStuSubjectiveAnswer(mAnswer.answer.get(j));
					}
						
				}
			}else{
				subject.getAnswerSlotList().get(0).setRight(true);
				for (int j = 0; j < AnswerSlotList1.size(); j++) {
					subject.getAnswerSlotList().get(0).setStuSubjectiveAnswer("");
				}
			}
			break;
		case 6:
			// 听力题单选
			if(mAnswer.answer.size() > 0 ){
				// This type uses the subject's single answer slot rather than its slot list.
				if(mAnswer.answer.get(0).equals(subject.getAnswerSlot().getObjectiveAnswer())){
					subject.getAnswerSlot().setRight(true);
				}else{
					subject.getAnswerSlot().setRight(false);
				}
				subject.getAnswerSlot().setStuObjectiveAnswer(mAnswer.answer.get(0));
			}else{
				subject.getAnswerSlot().setRight(false);
				subject.getAnswerSlot().setStuObjectiveAnswer("");
			}
			break;
		case 7:
			// 综合题
			switch (Integer.parseInt(subject.getChildQuestion().getType())) {
			case 1:
				// 判断题单选
				if(mAnswer.answer.size() > 0 ){
					if(mAnswer.answer.get(0).equals(subject.getChildQuestion().getAnswerList().get(0).getObjectiveAnswer())){
						subject.getChildQuestion().getAnswerList().get(0).setRight(true);
					}else{
						subject.getChildQuestion().getAnswerList().get(0).setRight(false);
					}
					subject.getChildQuestion().getAnswerList().get(0).setStuObjectiveAnswer(mAnswer.answer.get(0));
				}else{
					subject.getChildQuestion().getAnswerList().get(0).setRight(false);
					subject.getChildQuestion().getAnswerList().get(0).setStuObjectiveAnswer("");
				}
				break;
			case 2:
				// 多选题
				String stuOpAnswer1 = "";
				ArrayList<String> answer1 = mAnswer.answer;
				for (int j = 0; j<answer1.size(); j++) {
					String answerItem = answer1.get(j);
					if(j != 0){
						stuOpAnswer1 += "," + answerItem;
					}else {
						stuOpAnswer1 += answerItem;
					}
				}
				if(stuOpAnswer1.equals(subject.getChildQuestion().getAnswerList().get(0).getObjectiveAnswer())){
					subject.getChildQuestion().getAnswerList().get(0).setRight(true);
				}else{
					subject.getChildQuestion().getAnswerList().get(0).setRight(false);
				}
				subject.getChildQuestion().getAnswerList().get(0).setStuObjectiveAnswer(stuOpAnswer1);
				break;
			case 3:
				// 选择题
				if(mAnswer.answer.size() > 0 ){
					if(mAnswer.answer.get(0).equals(subject.getChildQuestion().getAnswerList().get(0).getObjectiveAnswer())){
						subject.getChildQuestion().getAnswerList().get(0).setRight(true);
					}else{
						subject.getChildQuestion().getAnswerList().get(0).setRight(false);
					}
					subject.getChildQuestion().getAnswerList().get(0).setStuObjectiveAnswer(mAnswer.answer.get(0));
				}else{
					subject.getChildQuestion().getAnswerList().get(0).setRight(false);
					subject.getChildQuestion().getAnswerList().get(0).setStuObjectiveAnswer("");
				}
				break;
			case 4:
				// 填空题
				List<AnswerSlot> AnswerSlotList2 = subject.getChildQuestion().getAnswerList();
				if(mAnswer.answer.size() >= AnswerSlotList2.size()){
					for (int j = 0; j < AnswerSlotList2.size(); j++) {
						subject.getChildQuestion().getAnswerList().get(j).setRight(true);
						if(appContext.pictureQuestion.get(mAnswer.answer.get(j)) != null && !TextUtils.isEmpty(appContext.pictureQuestion.get(mAnswer.answer.get(j)).path)){
							subject.getChildQuestion().getAnswerList().get(j).setStuSubjectiveAnswer(appContext.pictureQuestion.get(mAnswer.answer.get(j)).path);
						}else{
							subject.getChildQuestion().getAnswerList().get(j).setStuSubjectiveAnswer(mAnswer.answer.get(j));
						}
					}
				}else{
					for (int j = 0; j < AnswerSlotList2.size(); j++) {
						subject.getChildQuestion().getAnswerList().get(j).setRight(true);
						subject.getChildQuestion().getAnswerList().get(j).setStuSubjectiveAnswer("");
					}
				}
				
				break;
			case 5:
				// 问答题
				List<AnswerSlot> AnswerSlotList3 = subject.getChildQuestion().getAnswerList();
				if(mAnswer.answer.size() >= AnswerSlotList3.size()){
					subject.getChildQuestion().getAnswerList().get(0).setRight(true);
					for (int j = 0; j < AnswerSlotList3.size(); j++) {
						if(appContext.pictureQuestion.get(mAnswer.answer.get(j)) != null && !TextUtils.isEmpty(appContext.pictureQuestion.get(mAnswer.answer.get(j)).path)){
							subject.getChildQuestion().getAnswerList().get(0).setStuSubjectiveAnswer(appContext.pictureQuestion.get(mAnswer.answer.get(j)).path);
							
						}else{
							subject.getChildQuestion().getAnswerList().get(0).setStuSubjectiveAnswer(mAnswer.answer.get(j));
						}
					}
				}else{
					subject.getChildQuestion().getAnswerList().get(0).setRight(true);
					for (int j = 0; j < AnswerSlotList3.size(); j++) {
						subject.getChildQuestion().getAnswerList().get(0).setStuSubjectiveAnswer("");
					}
				}
				break;
			default:
				break;

			}
			break;
		default:
			break;
		}
	}
	/**
	 * 提交失败的图片
	 */
	private void reSubmitPicture(int position) {
		// Before the upload starts the entry is marked as being submitted; savePictureInfo does
		// not continue the walk for that state. The pool thread then records success or failure,
		// and that call continues the walk from the same position.
		if(UIUtils.isNetworkAvailable()){
			final String rasId = keyList.get(position);
			final String path = appContext.pictureQuestion.get(rasId).path;
			savePictureInfo(path, rasId, ConstantUtils.submission,position);

			ThreadPoolUtil.getInstance().execute(new Runnable() {
				
				@Override
				public void run() {
					try {
						String result = ExamSubmitUtils.submitPicture(AnswerCardActivity.this, path,rasId);
						if (!TextUtils.isEmpty(result)) {
							JSONObject json = new JSONObject(result);
							if (json.optBoolean("success")) {
								isReStart = false;
								savePictureInfo(path, rasId, ConstantUtils.submitSuccess,position);
							}else {
								isReStart = true;
								savePictureInfo(path, rasId, ConstantUtils.submitFial,position);
							}
						}else {
							isReStart = true;
							savePictureInfo(path, rasId, ConstantUtils.submitFial,position);
						}
					} catch (Exception e) {
						e.printStackTrace();
						isReStart = true;
						savePictureInfo(path, rasId, ConstantUtils.submitFial,position);
						
					}
					
					
				}
			});
		}else{
			handler.post(offline);
		}
	}
	/* *
	 * 保存图片信息
	 */
	private void savePictureInfo(String path, String rasId, int submitState, int position) {
		// The entry is replaced by a new PictureInfo. For any state other than submission the walk
		// continues from position on the thread that called this, often the pool thread that made
		// the upload.
		PictureInfo pictureInfo = new PictureInfo(path, submitState);
		appContext.pictureQuestion.put(rasId, pictureInfo);
		if(submitState != ConstantUtils.submission){
			checkPicture(position);
		}
	}
	/**
	 * 提交失败的试题 目前是择一提交
	 */
	private void reSubmitQuesion(final int position) {
		// A key beyond the paper's subject list is marked failed without a request. Otherwise the
		// shared Answer is marked as being submitted, its answer text is built from the subject,
		// and the pool thread posts it with recordId, plus distributeId for type 3 papers. Every
		// outcome goes through saveQuesionInfo, which continues the walk.
		if (UIUtils.isNetworkAvailable()) {
			final String answerPosition = keyList.get(position);
			final Answer mAnswer = appContext.answerQuestion.get(answerPosition);

			if (examPaper.getSubjectList().size() <= Integer.parseInt(answerPosition)) {
				isReStart = true;
				saveQuesionInfo(mAnswer, position, answerPosition, ConstantUtils.submitFial);
				return;
			}
			Subject subject = examPaper.getSubjectList().get(Integer.parseInt(answerPosition));
			try {
				mAnswer.submitState = ConstantUtils.submission;
				String studentAnswer = ExamSubmitUtils.studentAnswer(subject, mAnswer.answer);
				
				final Map<String, String> map = new HashMap<String, String>();
				map.put("studentAnswer", studentAnswer);
				if(examPaperType == 3){
					map.put("distributeId", distributeId+ "");
				}
				map.put("recordId", recordId + "");
				
				ThreadPoolUtil.getInstance().execute(new Runnable() {

					@Override
					public void run() {
						String result = HttpHelper.doCookiePost(appContext, UrlHelper.getSubmitQuestionURL, map);
						if (!TextUtils.isEmpty(result)) {
							try {
								JSONObject json = new JSONObject(result);
								if (json.optBoolean("success")) {
									isReStart = false;
									saveQuesionInfo(mAnswer, position, answerPosition,
											ConstantUtils.submitSuccess);
								} else { 
									isReStart = true;
									saveQuesionInfo(mAnswer, position, answerPosition,
											ConstantUtils.submitFial);
								}
							} catch (Exception e) {
								e.printStackTrace();
								isReStart = true;
								saveQuesionInfo(mAnswer, position, answerPosition,
										ConstantUtils.submitFial);
							}
						} else {
							isReStart = true;
							saveQuesionInfo(mAnswer, position, answerPosition,
									ConstantUtils.submitFial);
						}
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
				isReStart = true;
				saveQuesionInfo(mAnswer, position, answerPosition,
						ConstantUtils.submitFial);
			}
		} else {
			handler.post(offline);
		}
	}
	/** Posted from a pool thread when a save finds no network: ends the submit and says so. */
	private final Runnable offline = new Runnable() {
		// Also ends the walk: with isSubmiting false another submit can start, and isSubimt false
		// makes backOperation ask before leaving after timeout.
		@Override
		public void run() {
			DialogUtils.dismissLoading();
			appContext.isSubmiting = false;
			isSubimt = false;
			ToastUtils.makeText(AnswerCardActivity.this, "网络异常，请检查网络！",
					 Toast.LENGTH_SHORT);
		}
	};
	/**
	 * Stores the new state under its key and continues checkQuestion from the same position; after
	 * a failure isReStart makes that call step over this entry.
	 */
	private void saveQuesionInfo(Answer mAnswer, int position,
			String answerPosition, int submitState) {
		mAnswer.submitState = submitState;
		appContext.answerQuestion.put(answerPosition + "", mAnswer);
		AppLog.d(TAG, answerPosition + " mAnswer = " + mAnswer.toString());
		checkQuestion(position);
	}
	
	/**
	 * Resumes a walk paused on an entry being uploaded; the answer broadcast resumes only once
	 * that entry has left the submission state.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if("com.veldelin.netSchool.picture_submitstate".equals(action)){
				if(submitingPicPosition != -1){
					checkPicture(submitingPicPosition);
				}
			}else if("com.veldelin.netSchool.submitstate".equals(action)){
				if(submitingPosition != -1){
					if(appContext.answerQuestion
							.get(keyList.get(submitingPosition)).submitState != ConstantUtils.submission){
						checkQuestion(submitingPosition);
					}
				}
			}
		}
	};
	
	/**
	 * Pairs with the registerReceiver call in initView.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}
	
	/**
	 * backOperation runs on the key-down event only, so one press triggers it once; the event is
	 * still passed on to the default handling.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if(event.getKeyCode() == KeyEvent.KEYCODE_BACK){
			if(event.getAction()== KeyEvent.ACTION_DOWN){
				backOperation();	
			}
		}
		return super.dispatchKeyEvent(event);
	}
	
	/**
	 * Before any submit isSubimt is true, so the dialog appears only after the time is over and
	 * the last pass failed. Confirming clears the shared answers, pictures and keyList, closes the
	 * answer screen and finishes this one.
	 */
	private void backOperation() {
		if(!isSubimt && isTimeover){
			final DialogUtils dialogUtils = new DialogUtils(AnswerCardActivity.this, R.style.dialog_user);
			dialogUtils.setDialog_text("退出考试");
			dialogUtils.setDialog_ok("是");
			dialogUtils.setDialog_cancel("否");
			dialogUtils.setOnOkListener(new OnClickListener() {
				public void onClick(View v) {
					appContext.currentPager = 0;
					// 退出考试时清除答案
					if(appContext.answerQuestion.size() > 0){
						appContext.answerQuestion.clear();
					}
					if(appContext.pictureQuestion.size() > 0 ){
						appContext.pictureQuestion.clear();
					}
					if(keyList.size() > 0) keyList.clear();
					appContext.answer.clear();
					//刷新状态
					appContext.isShowAnalysis = false;
					dialogUtils.dismiss();
					ExitAppUtils.getInstance().clearAllExam(AnswerActivity.class);
					finish();
				}
			});
			dialogUtils.setOnCancelListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialogUtils.dismiss();
				}
			});
			dialogUtils.show();
		}else{
			finish();
		}
	}

}
