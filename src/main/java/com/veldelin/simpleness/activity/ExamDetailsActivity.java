/*
 * Loads the details of one exam paper over HTTP each time the screen resumes and shows them
 * through ExamDetailsAdapter. The JSON reply is parsed with Gson into three parallel lists
 * (question count, per-question score and a type code 1 to 7) plus a four-slot header array. When
 * paperId is present, the request is keyed by paper and account, and the recordId the server
 * returns replaces the one from the intent; otherwise recordId alone is used. The start button's
 * label and action depend on isExercise (1 or 2) and on the loaded status, and they launch the
 * answer or result screens. The isRefresh flag lets a failed load or a refused start skip the next
 * reload once.
 */
package com.veldelin.simpleness.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.veldelin.cus.xyketang.R;
import com.veldelin.simpleness.adapter.ExamDetailsAdapter;
import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.entity.ExamDetails;
import com.veldelin.simpleness.http.HttpHelper;
import com.veldelin.simpleness.http.UrlHelper;
import com.veldelin.simpleness.utils.ConstantUtils;
import com.veldelin.simpleness.utils.DialogUtils;
import com.veldelin.simpleness.utils.ThreadPoolUtil;
import com.veldelin.simpleness.utils.ToastUtils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ExamDetailsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Result code set both by the back arrow and by the system back key, so the caller sees one
     * code for either way out.
     */
    public static final int EXAMDETAIL_BACK = 2333;
    private Context context;
    private TextView title;
    private ListView listView;
    private TextView start;
    private TextView drawable_left;
    private ExamDetailsAdapter detailsAdapter;
    /**
     * typeLists, scoreLists and question_type stay index-aligned: entry i of each describes the
     * same question type.
     */
    private List<Integer> typeLists;
    private List<Integer> question_type;
    private List<Double> scoreLists;
    private String[] name_description = new String[4];
    private int recordId;
    private AppContext appContext;
    private String paperId;// 用来判断是否为再次考试
    /**
     * Stays -1 when AppContext has no user, and getInfo then uses it as a "logged out" marker.
     */
    private int accountId = -1;
    private int isExercise;
    private int examItemPosition;//考试系列在列表中的位置，传给答题页面
    private String examStatus;
    private int courseTestRecordId;
    private final String TAG = this.getClass().getSimpleName();

    /** 是否需要刷新界面 */
    private boolean isRefresh = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBaseContentView(R.layout.exam_details);
        context = this;
        // appContext must be set before getintent reads userInfo from it, and init must find the
        // views before initListener attaches to them.
        appContext = (AppContext) getApplication();
        getintent();
        init();
        initListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 在这里，需要重新获取数据来刷新
        if (typeLists != null) {
            typeLists.clear();
        }
        if (scoreLists != null) {
            scoreLists.clear();
        }
        // A false flag skips exactly one reload and then resets. It is cleared after a failed load
        // or a refused start, so returning to the screen does not repeat the same request straight
        // away.
        if (isRefresh) {
            getInfo();
        } else {
            isRefresh = true;
        }
    }

    /**
     * 描述：接受上一个页面传递过来的值<br/>
     */
    private void getintent() {
        final Intent mainintent = getIntent();
        // Defaults to 0 when absent, which onClick treats as having no permission to start.
        recordId = mainintent.getIntExtra("recordId", 0);
        paperId = mainintent.getStringExtra("paperId");
        courseTestRecordId = mainintent.getIntExtra("courseTestRecordId", -1);
        isExercise = mainintent.getIntExtra(ConstantUtils.examPaperType, 1);
        examItemPosition = mainintent.getIntExtra(ConstantUtils.examItemPosition,-1);
        if (appContext.userInfo != null) {
            accountId = appContext.userInfo.accountId;
        }
    }

    private void initListener() {
        drawable_left.setOnClickListener(this);
        start.setOnClickListener(this);

    }

    private void init() {
        title = (TextView) findViewById(R.id.title);
        title.setText("考试卷详情");
        listView = (ListView) findViewById(R.id.listView);
        start = (TextView) findViewById(R.id.start);
        drawable_left = (TextView) findViewById(R.id.drawable_left);
    }

    private void getInfo() {
        DialogUtils.loading(ExamDetailsActivity.this);
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                // With a paperId, isExercise 1 sends type 3 and isExercise 2 sends type 1 to
                // preExamDetailsUrl. Any other value returns an empty body, which leads to the
                // failure toast.
                if (!TextUtils.isEmpty(paperId)) {
                    if (accountId == -1) {
                        // Example: with no user, this returns "-1", and onPostExecute recognises
                        // it because accountId + "" is also "-1".
                        return accountId + "";
                    }
                    if (isExercise == 1) {
                        return HttpHelper.doCookieGet(ExamDetailsActivity.this, UrlHelper.preExamDetailsUrl(3, paperId, accountId));
                    } else if (isExercise == 2) {
                        return HttpHelper.doCookieGet(ExamDetailsActivity.this, UrlHelper.preExamDetailsUrl(1, paperId, accountId));
                    } else {
                        return "";
                    }
                } else {
                	return HttpHelper.doCookieGet(ExamDetailsActivity.this, UrlHelper.examDetailsUrl + recordId);
                }
            }

            @Override
            protected void onPostExecute(String result) {
                // Dismisses the loading dialog only if it is still showing, since another load may
                // already have closed it.
                if (DialogUtils.isDissMissLoading()) {
                    // 如果当前为关闭状态
                } else {
                    DialogUtils.dismissLoading();
                }
                // A null result from doCookieGet is reported as a network error.
                if (result == null) {
                    ToastUtils.makeText(ExamDetailsActivity.this, "网络异常,请稍后重试!",Toast.LENGTH_SHORT);
                } else if ((accountId + "").equals(result)) {
                    ToastUtils.makeText(context, "该用户已登出，请重新登录！",Toast.LENGTH_SHORT);
                } else {
                	getExamDetails(result);
                	super.onPostExecute(result);
                }
            };
        }.execute();
    }

    /**
     * 描述：解析数据并加载到列表内<br/>
     */
    private void getExamDetails(String result) {
    	// Any parse or field error is printed and shown as a network error toast; the list and the
    	// start button keep their previous state.
    	try {
    		ExamDetails info = null;
    		info = new Gson().fromJson(result,ExamDetails.class);
    		if (info != null) {
    			// Only a success reply rebuilds the lists. On failure, isRefresh is cleared and
    			// the server's message is shown if it sent one.
    			if(info.isSuccess()){
    				if(!TextUtils.isEmpty(info.getStatus())){
    					setStartText(info.getStatus());
    					examStatus = info.getStatus();
    				}
    				// The lists are rebuilt on each successful load, so the new adapter never
    				// shares lists with an earlier one.
    				typeLists = new ArrayList<Integer>();
    				scoreLists = new ArrayList<Double>();
    				question_type = new ArrayList<Integer>();
    				name_description[0] = info.getResult().getName(); // 名称
    				name_description[1] = info.getResult().getDescription();// 描述
    				name_description[2] = info.getResult().getTotalScore() + "";// 总分数
    				name_description[3] = info.getResult().getExamLength() + "";// 总时间
    				// setTypeList and setQuestion_typeList skip the same negative counts, which
    				// keeps the three lists aligned. Example: choice 10 at 2.0 and multichoice -1
    				// gives typeLists [10, ...], scoreLists [2.0, ...] and question_type [1, ...],
    				// with the multichoice entry dropped from all three.
    				setTypeList(info.getResult().getChoiceCount(), info.getResult().getChoiceScore());// 单选
    				setTypeList(info.getResult().getMultichoiceCount(), info.getResult().getMultichoiceScore());// 多选
    				setTypeList(info.getResult().getTruefalseCount(), info.getResult().getTruefalseScore());// 判断
    				setTypeList(info.getResult().getBlankCount(), info.getResult().getBlankScore());// 填空
    				setTypeList(info.getResult().getQuestionanswerCount(), info.getResult().getQuestionanswerScore());// 简答
    				setTypeList(info.getResult().getClozeCount(), info.getResult().getClozeScore());// 完形
    				setTypeList(info.getResult().getComplexCount(), info.getResult().getComplexScore());// 综合

    				//设置题目的类型
    				setQuestion_typeList(info.getResult().getChoiceCount(), 1);// 1单选
    				setQuestion_typeList(info.getResult().getMultichoiceCount(), 2);// 2多选
    				setQuestion_typeList(info.getResult().getTruefalseCount(), 3);// 3判断
    				setQuestion_typeList(info.getResult().getBlankCount(), 4);// 4填空
    				setQuestion_typeList(info.getResult().getQuestionanswerCount(), 5);// 5简答
    				setQuestion_typeList(info.getResult().getClozeCount(), 6);// 6完型
    				setQuestion_typeList(info.getResult().getComplexCount(), 7);// 7综合

    				detailsAdapter = new ExamDetailsAdapter(context, typeLists, scoreLists, name_description,question_type);
    				listView.setAdapter(detailsAdapter);
    				if (!TextUtils.isEmpty(paperId)) {   //只有再次考试，才可以获得最新的recordId,因为其他入口获得的recordId不变
    					recordId = info.recordId;
    				}
    			}else{
    				isRefresh = false;
    				if (!TextUtils.isEmpty(info.getMessage())) {
    					ToastUtils.makeText(this, info.getMessage(),Toast.LENGTH_SHORT);
    				} else {
    					ToastUtils.makeText(this, "网络异常,请稍后重试!",Toast.LENGTH_SHORT);
    				}
    			}
    		}else{
    			isRefresh =  false;
    			ToastUtils.makeText(this, "网络异常,请稍后重试!",Toast.LENGTH_SHORT);
    		}
    	} catch (Exception e) {
    		e.printStackTrace();
    		ToastUtils.makeText(this, "网络异常,请稍后重试!",Toast.LENGTH_SHORT);
    	}
    }

    /**
     * 描述：根据不同状态来设置开始按钮文字<br/>
     * @param status
     */
    private void setStartText(String status) {
		// For isExercise 1 the label is always the start text. For 2 it is the start text only
		// when status is "norecord" and the result text otherwise. Any other value leaves the
		// label as it was.
		if (isExercise == 1) {
			start.setText("开始答题");
		} else if (isExercise == 2) {
			if (status.equals("norecord")) {
				start.setText("开始答题");
			} else {
				start.setText("答题结果");
			}
		}
	}

    /**
     * 描述：收集题目类型信息和每种类型所需的分数<br/>
     */
    private void setTypeList(int count, double score) {
        // A count of zero is still listed; only negative counts are left out.
        if (count >= 0) {
            typeLists.add(count);
            scoreLists.add(score);
        }
    }

    /**
     * 描述：设置对应题目的类型<br/>
     * @param count
     * @param type
     */
    private void setQuestion_typeList(int count, int type) {
        if (count >= 0) {
            question_type.add(type);
        }
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.drawable_left:
			setResult(EXAMDETAIL_BACK);
			finish();
			break;
		case R.id.start:
			// recordId is 0 when the intent had none and no paper reload replaced it, so the start
			// is refused with a no-permission toast.
			if ((TextUtils.isEmpty(recordId + "")) || recordId <= 0) {
				isRefresh = false;
				ToastUtils.makeText(this, "您不在PC端此学习群对应班级中，无此权限",Toast.LENGTH_SHORT);
				return;
			}
			try {
				// Practice path: the start record is posted on the thread pool, and the answer
				// screen opens without waiting for that post or reading its reply.
				if (isExercise == 1) {
					Intent intent = new Intent(this, AnswerActivity.class);
					intent.putExtra(ConstantUtils.examPaperType, isExercise);
					intent.putExtra("recordId", recordId);
					final HashMap<String, String> params = new HashMap<String, String>();
					// courseTestRecordId of -1 means none was passed in. The post then goes to
					// getAppExamPaperURL with only recordId; otherwise it goes to
					// getSubmitExampaperURL with the extra fields.
					if (courseTestRecordId!=-1) {
						intent.putExtra("courseTestRecordId", courseTestRecordId);
						params.put("courseTestRecordId", courseTestRecordId+"");
						params.put("isExercise", "true");
						params.put("startTime", System.currentTimeMillis()+"");
					}
					params.put("recordId", recordId+"");    //记录答题所需参数
					ThreadPoolUtil.getInstance().execute(new Runnable() {
						@Override
						public void run() {
							HttpHelper.doCookiePost(context, courseTestRecordId!=-1?UrlHelper.getSubmitExampaperURL:UrlHelper.getAppExamPaperURL, params);
						}
					});
					appContext.currentPager = 0;
					startActivity(intent);
				} else if (isExercise == 2) {
					// examStatus is null until a successful load delivers a non-empty status.
					if (examStatus == null) {
						ToastUtils.makeText(this, "网络异常,请稍后重试!",Toast.LENGTH_SHORT);
					} else if (examStatus.equals("norecord")) {
						final DialogUtils dialog = new DialogUtils(this,R.style.dialog_user);
						dialog.setDialog_text("是否开始考试");
						dialog.setDialog_ok("是");
						dialog.setDialog_cancel("否");
						dialog.setOnOkListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								appContext.currentPager = 0;
								Intent intent = new Intent(ExamDetailsActivity.this, AnswerActivity.class);
								intent.putExtra("recordId", recordId);
								if (courseTestRecordId!=-1) {
									intent.putExtra("courseTestRecordId", courseTestRecordId);
								}
								intent.putExtra(ConstantUtils.examPaperType, 2);
								intent.putExtra(ConstantUtils.examItemPosition, examItemPosition);
								startActivity(intent);
								dialog.dismiss();
							}
						});
						dialog.setOnCancelListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								dialog.dismiss();
							}
						});
						dialog.show();
					} else {
						Intent intent = new Intent(this, AnswerResultActivity.class);
						intent.putExtra("recordId", recordId);
						startActivity(intent);
					}
				}
			} catch (Exception e) {
				// Launch errors are only printed; the screen stays open.
				e.printStackTrace();
			}
			
			break;
		}
	}
	
	@Override
	public void onBackPressed() {
		setResult(EXAMDETAIL_BACK);
		finish();
	}

}
