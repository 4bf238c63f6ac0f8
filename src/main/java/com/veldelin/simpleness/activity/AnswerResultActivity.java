/*
 * Shows the score summary for one answer record. It reads recordId from the extras, posts it to
 * the result-analysis URL on a pool thread and hands the outcome to a main-thread handler. The
 * handler fills a list header with the scores and appends the per-type statistics to the list.
 * Leaving through the back image or the back key clears the answering state shared in AppContext.
 * The analysis button opens AnswerCardActivity for the same record.
 */
package com.veldelin.simpleness.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.veldelin.cus.xyketang.R;
import com.veldelin.simpleness.adapter.AnswerResultAdapter;
import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.entity.AnswerResult;
import com.veldelin.simpleness.entity.QuestionTypeStatistics;
import com.veldelin.simpleness.http.HttpHelper;
import com.veldelin.simpleness.http.JsonParse;
import com.veldelin.simpleness.http.UrlHelper;
import com.veldelin.simpleness.utils.ConstantUtils;
import com.veldelin.simpleness.utils.DialogUtils;
import com.veldelin.simpleness.utils.ThreadPoolUtil;
import com.veldelin.simpleness.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/*
 * 答题结果页面
 */
public class AnswerResultActivity extends BaseActivity {
private ImageView img_back;
private TextView txt_getScore;
private TextView is_include_subjective;
private Button btn_answer_analysis;
private List<QuestionTypeStatistics> questionTypeList = new ArrayList<QuestionTypeStatistics>();
private AnswerResultAdapter resultAdapter;
private  int recordId;
private TextView txt_total_score;
private AnswerResult answerResult = new AnswerResult();
private  AppContext appContext;	

@Override
protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setBaseContentView(R.layout.activity_answer_result);
	appContext = (AppContext) getApplication();
	// getExtras() must not be null here. A missing recordId gives -1, which skips the request and
	// leaves the header empty.
	recordId = getIntent().getExtras().getInt("recordId", -1);
	initView();
	resultData();
	initListener();
}

private void initView() {
	img_back = (ImageView) findViewById(R.id.img_back);
	ListView list_type_score = (ListView) findViewById(R.id.list_type_score);
	btn_answer_analysis = (Button) findViewById(R.id.btn_answer_analysis);
     View header=LayoutInflater.from(this).inflate(R.layout.list_answer_result_header, null);
     txt_getScore = (TextView) header.findViewById(R.id.txt_getScore);
     is_include_subjective = (TextView) header.findViewById(R.id.is_include_subjective);
     txt_total_score = (TextView) header.findViewById(R.id.txt_total_score);
     // The header is added before setAdapter, which older ListView versions require.
     list_type_score.addHeaderView(header);
	resultAdapter = new AnswerResultAdapter(this, questionTypeList);
	list_type_score.setAdapter(resultAdapter);

}

private void resultData() {
	if(-1!=recordId){
		DialogUtils.loading(this);
		final Map<String, String> params=new HashMap<String, String>();
		params.put("recordId", recordId+"");
	ThreadPoolUtil.getInstance().execute(new Runnable() {
		@Override
		public void run() {
			String response = HttpHelper.doCookiePost(AnswerResultActivity.this,UrlHelper.getResultAnalysisURL,params);
			try {
				JSONObject object = new JSONObject(response);
				// On success the whole response is parsed into an AnswerResult. Otherwise the
				// server's "message" text goes to the handler as the error.
				if(object.optBoolean("success")){
					Message  msg = new Message();
					msg.obj=JsonParse.answerResult(response);
					msg.what = 1;
					handler.sendMessage(msg);
				}else{
					Message  msg = new Message();
					msg.obj=object.optString("message");
					msg.what = -1;
					handler.sendMessage(msg);
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Any exception, such as a response that is not JSON, becomes an empty -1 message,
				// which shows the generic failure toast.
				handler.sendEmptyMessage(-1);
			}
		}
	});
	}
}

private Handler handler=new Handler(){

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			answerResult =(AnswerResult) msg.obj;
			initData(answerResult);
			DialogUtils.dismissLoading();
			break;
		case -1:
			DialogUtils.dismissLoading();
			// A non-empty server message is shown for longer; a null obj (from sendEmptyMessage)
			// or an empty message falls back to the fixed text.
			if(msg.obj != null && ((String)msg.obj).length() > 0){
				ToastUtils.makeText(AnswerResultActivity.this, (String)msg.obj, Toast.LENGTH_LONG);
			}else{
				ToastUtils.makeText(AnswerResultActivity.this, "答题结果请求失败，请稍后再试！", Toast.LENGTH_SHORT);
			}
			break;
		default:
			break;
		}
	}
	
};

private void initData(AnswerResult result) {
	if(null!=result){
		txt_getScore.setText(result.scored+"分");
		// When isMarked is true the note about subjective questions is hidden.
		if(result.isMarked){
			is_include_subjective.setVisibility(View.GONE);
		}else{
			is_include_subjective.setVisibility(View.VISIBLE);
		}
		txt_total_score.setText("总分:"+result.totalScore+"分");
		if(result.questionTypeStatisticses.size()>0){
			// Statistics are appended to the adapter's list, not replacing it.
			questionTypeList.addAll(result.questionTypeStatisticses);
			resultAdapter.notifyDataSetChanged();
		}
	}	
}

private void initListener() {
	img_back.setOnClickListener(new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			// Clears the shared question lists, answers and the analysis flag so the next
			// answering session starts empty.
			if(appContext.answerQuestion.size()>0){
				appContext.answerQuestion.clear();
			}
			if(appContext.pictureQuestion.size() > 0){
				appContext.pictureQuestion.clear();
			}
			appContext.answer.clear();
			appContext.isShowAnalysis = false;
			finish();
		}
	});
	btn_answer_analysis.setOnClickListener(new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			// Resets the shared page index to 0 before the answer card opens.
			appContext.currentPager = 0;
			Intent  moiIntent = new Intent(AnswerResultActivity.this,AnswerCardActivity.class);
			moiIntent.putExtra(ConstantUtils.isfromAnswerResult, true);
			moiIntent.putExtra(ConstantUtils.isCorrect, true);
			// Uses the record id from the parsed result, so before a result arrives it is the
			// default held by a new AnswerResult.
			moiIntent.putExtra("recordId", answerResult.recordId);
			startActivity(moiIntent);
		}
	});
	
}
@Override
public boolean dispatchKeyEvent(KeyEvent event) {
	// Acting only on ACTION_DOWN runs the cleanup once per back press; the event is still passed
	// to super.
	if (event.getKeyCode() == KeyEvent.KEYCODE_BACK &&  event.getAction() == KeyEvent.ACTION_DOWN) {
		if(appContext.answerQuestion.size()>0){
			appContext.answerQuestion.clear();
		}
		if(appContext.pictureQuestion.size() > 0){
			appContext.pictureQuestion.clear();
		}
		appContext.answer.clear();
		appContext.isShowAnalysis = false;
		finish();
	}
return super.dispatchKeyEvent(event);
}
}
