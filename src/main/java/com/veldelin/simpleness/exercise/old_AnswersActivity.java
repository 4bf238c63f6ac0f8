/*
 * Shows a finished exercise paper one question at a time in review mode. Each question appears
 * with its options, the correct ones coloured, the user's recorded picks checked, the answer
 * letters and the analysis, plus per-section and whole-paper scores. onCreate loads the paper and
 * the starting question, either from serialized extras or from the local database by paper id,
 * totals the scores once from the three per-type lists, then calls InitData, which redraws every
 * view from the shared fields newContent, newPaper, typeNum and exerciseNum. The previous and next
 * handlers change those fields, reload from DatabaseUtil and call InitData again, crossing into
 * neighbouring non-empty sections. Restarting clears the stored answers and runs Analytical on a
 * pool thread, which refills the database locally or from the server and opens the answering
 * screen.
 */
package com.veldelin.simpleness.exercise;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.veldelin.cus.xyketang.R;
import com.veldelin.simpleness.activity.BaseActivity;
import com.veldelin.simpleness.activity.ExerciseActivity;
import com.veldelin.simpleness.db.DatabaseUtil;
import com.veldelin.simpleness.entity.newExercisesContent;
import com.veldelin.simpleness.http.HttpHelper;
import com.veldelin.simpleness.http.JsonParse;
import com.veldelin.simpleness.http.UrlHelper;
import com.veldelin.simpleness.utils.DialogUtils;
import com.veldelin.simpleness.utils.ThreadPoolUtil;
import com.veldelin.simpleness.utils.ToastUtils;
import com.veldelin.simpleness.utils.UIUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class old_AnswersActivity extends BaseActivity implements OnClickListener{

	/**
	 * correctOption and analysis live in the separately inflated footer layout; the other views
	 * are found in the activity content view in onCreate.
	 */
	private TextView title, analysis,
	correctOption,exerciseName,lastExercise,nextExercise,exerciseUsedTime,exerciseScore,exerciseTypeAndCount,
	exerciseCorrectCountAndScore,restartExercise;
	private ListView listView_choiceContent;
	private ScrollView scrollView_multiplechoice;
	/**
	 * Option indices the user chose for the current question, parsed from the stored user option
	 * with duplicates skipped; rebuilt on every InitData call.
	 */
	private final List<Integer> userCheckedItem = new ArrayList<Integer>();
	private ChoiceContentAdapter choiceContentAdapter;
	/**
	 * optionList and answerList both receive the correct option indices parsed from the answer
	 * string; answerList is the one the adapter reads to colour rows.
	 */
	private final ArrayList<Integer> optionList = new ArrayList<Integer>();
	private final List<Integer> answerList = new ArrayList<Integer>();
	/**
	 * Numeric form of the paper id, used only for the three list queries in onCreate.
	 */
	private int paperId;
	private int currentTypeNum = 1;
	private DatabaseUtil mDatabaseUtil;
    private newExercisesContent newContent;
    /**
     * Only exerciseNum starts at 1; optionCount, typeNum and typeAllCount are 0 until InitData
     * sets them. exerciseNum is the 1-based position within the current section, typeAllCount that
     * section's size and optionCount the adapter's row count.
     */
    private int optionCount,typeNum,typeAllCount,exerciseNum = 1;
    private ExercisesName newPaper;
    private String type;
    /**
     * Set once the footer is attached, so later redraws detach the same footer view before adding
     * it again.
     */
    private boolean haveFooter;
    /**
     * Whole sections loaded once in onCreate with type codes "1", "2" and "3"; they feed only the
     * score totals.
     */
    private LinkedList<newExercisesContent> danxuan, duoxuan, panduan;
    /**
     * score is the total earned on the paper; score1 to score3 and correctCount1 to correctCount3
     * are the earned score and correct count per section. All are computed once in onCreate and
     * not changed by navigation. firstTypeNum is the code of the first non-empty section.
     */
    private float score = 0,score1 = 0, score2 = 0, score3 = 0 ;
    private int correctCount1 = 0,correctCount2 = 0, correctCount3 = 0, firstTypeNum;
    private LinearLayout layout;
    /**
     * Sum of every question's per-question score over the three sections, shown as the full mark.
     */
    private float AllScore = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setBaseContentView(R.layout.activity_answers);
  		mDatabaseUtil= DatabaseUtil.getInstance(this);
        Intent intent = getIntent();
        Bundle bundle=intent.getExtras();
        // A serialized paper in the extras wins: the starting question and its position come with
        // it. Otherwise the paper is looked up by the PaperId string and question 1 of the first
        // non-empty section is read.
        if (bundle.getSerializable("exercises") != null) {
			newPaper = (ExercisesName) bundle.getSerializable("exercises");
			// firstTypeNum is the first section whose count is non-null, non-empty and not "0",
			// checked in the order single, optional, judge; if all fail it stays 0. Example:
			// counts "0", "5", "3" give 2.
			if (newPaper.getSinglecount() != null && newPaper.getSinglecount().length() > 0 && !newPaper.getSinglecount().equals("0")) {
				firstTypeNum = 1;
			} else if (newPaper.getOptionalitycount() != null && newPaper.getOptionalitycount().length() > 0 && !newPaper.getOptionalitycount().equals("0")) {
				firstTypeNum = 2;
			} else if (newPaper.getJudgecount() != null && newPaper.getJudgecount().length() > 0 && !newPaper.getJudgecount().equals("0")) {
				firstTypeNum = 3;
			}
			newContent = (newExercisesContent) bundle.getSerializable("exercisesContent");
			exerciseNum = bundle.getInt("exerciseNum");
		} else {
			newPaper = mDatabaseUtil.selectPaperId(intent.getStringExtra("PaperId"));
			if (newPaper.getSinglecount() != null && newPaper.getSinglecount().length() > 0 && !newPaper.getSinglecount().equals("0")) {
				firstTypeNum = 1;
			} else if (newPaper.getOptionalitycount() != null && newPaper.getOptionalitycount().length() > 0 && !newPaper.getOptionalitycount().equals("0")) {
				firstTypeNum = 2;
			} else if (newPaper.getJudgecount() != null && newPaper.getJudgecount().length() > 0 && !newPaper.getJudgecount().equals("0")) {
				firstTypeNum = 3;
			}
			newContent=mDatabaseUtil.selectOne("1",newPaper.getPaperid(),firstTypeNum);
		}
        exerciseName = (TextView)findViewById(R.id.exerciseName);
        lastExercise = (TextView)findViewById(R.id.lastExercise);
        nextExercise = (TextView)findViewById(R.id.nextExercise);
        exerciseUsedTime = (TextView)findViewById(R.id.exerciseUsedTime);
        exerciseScore = (TextView)findViewById(R.id.exerciseScore);
        restartExercise = (TextView)findViewById(R.id.restartExercise);
        exerciseTypeAndCount = (TextView)findViewById(R.id.exerciseTypeAndCount);
        exerciseCorrectCountAndScore = (TextView)findViewById(R.id.exerciseCorrectCountAndScore);
		// title is looked up with an id from the org.xwalk.core R class, not the app's own R.
		title = (TextView) findViewById(org.xwalk.core.R.id.title);
		findViewById(R.id.all_okbtn).setOnClickListener(this);
		// The paper id must be an integer string here, or Integer.parseInt throws
		// NumberFormatException.
		paperId = Integer.parseInt(newPaper.getPaperid());
		danxuan = mDatabaseUtil.selectListContent(paperId + "", "1");
		duoxuan = mDatabaseUtil.selectListContent(paperId + "", "2");
		panduan = mDatabaseUtil.selectListContent(paperId + "", "3");
		// Each per-question score is parsed as a float and added to AllScore; only rows whose
		// record is exactly "true" add to the earned totals. Example: scores "2", "2", "2" with
		// records "true", null, "false" give AllScore 6, score1 2 and correctCount1 1.
		for (int i = 0; i < danxuan.size(); i++) {
			System.out.println("-----------3-"+(int)Double.parseDouble(danxuan.get(i).getPerScore()));
			float answerScore2 = Float.parseFloat(danxuan.get(i).getPerScore());
			AllScore += answerScore2;
			if (danxuan.get(i).getRecord() != null && danxuan.get(i).getRecord().equals("true")) {
				score += answerScore2;
				correctCount1 ++ ;
				score1 += answerScore2;
			}
		}
		for (int i = 0; i < duoxuan.size(); i++) {
			float answerScore2 = Float.parseFloat(duoxuan.get(i).getPerScore());
			AllScore += answerScore2;
			if (duoxuan.get(i).getRecord() != null && duoxuan.get(i).getRecord().equals("true")) {
				score += answerScore2;
				correctCount2 ++;
				score2 += answerScore2;
			}
		}
		for (int i = 0; i < panduan.size(); i++) {
			float answerScore2 = Float.parseFloat(panduan.get(i).getPerScore());
			AllScore += answerScore2;
			if (panduan.get(i).getRecord() != null && panduan.get(i).getRecord().equals("true")) {
				score += answerScore2;
				correctCount3 ++;
				score3 += answerScore2;
			}
		}
		findViewById(R.id.all_return).setOnClickListener(this);
		listView_choiceContent = (ListView) findViewById(R.id.listView_choiceContent);
		scrollView_multiplechoice = (ScrollView) findViewById(R.id.scrollView_multiplechoice);
		// Inflated with no parent, so the footer gets no container layout params; InitData
		// attaches it to the list.
		layout = (LinearLayout) LayoutInflater
                .from(getApplicationContext()).inflate(R.layout.answers_multiplechoice, null);
		correctOption = (TextView) layout.findViewById(R.id.correctOption);
		analysis = (TextView) layout.findViewById(R.id.analysis);
		restartExercise.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// The network is checked before the confirm dialog because Analytical may fetch
				// the paper from the server.
				if(UIUtils.isNetworkAvailable()){
					final DialogUtils dialogUtils = new DialogUtils(old_AnswersActivity.this, R.style.dialog_user);
			 		dialogUtils.setDialog_ok("确定");
			 		dialogUtils.setDialog_cancel("取消");
			 		dialogUtils.setDialog_text("点击后记录将被清除，确认重新练习?");
			 		dialogUtils.setOnCancelListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							dialogUtils.dismiss();
						}
					});
			 		
			 		dialogUtils.setOnOkListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							// Both database steps must return true before anything further runs;
							// otherwise the dialog just closes.
							boolean updBoo = mDatabaseUtil.deleteExercises(newPaper.getPaperid());
							boolean itemBoo = mDatabaseUtil.createExercisesContent(newPaper.getPaperid());
							if (updBoo && itemBoo) {
								// A fresh paper record is written with blank video, snapshot, org
								// and item ids, the same id and name, and read count "2", then
								// read back so Analytical works from the stored row.
								ExercisesName newPaper1 = new ExercisesName();
								newPaper1.setVideoid("");
								newPaper1.setSnapshot_id("");
								newPaper1.setOrgid("");
								newPaper1.setItemid("");
								newPaper1.setPaperid(newPaper.getPaperid());
								newPaper1.setPapername(newPaper.getPapername());
								newPaper1.setReadcount("2");
								mDatabaseUtil.Exercises(newPaper1);
								ExercisesName paper = mDatabaseUtil.selectPaperId(newPaper.getPaperid()) ;
								// Creates three entries keyed paperId_1, paperId_2 and paperId_3,
								// one per question type.
								for (int i = 1; i < 4; i++) {
									mDatabaseUtil.createExercise(paper.getPaperid()+"_"+i);
								}
								// The loading dialog stays up until Analytical's worker dismisses
								// it; the broadcast is sent as soon as that work is queued, before
								// it finishes.
								DialogUtils.loading(old_AnswersActivity.this, "正在加载");
								Analytical(paper);
								sendBroadcast(new Intent(ExerciseActivity.updateExerciseStatus));
							}
							dialogUtils.dismiss();
						}
					});
			 		dialogUtils.show();
				} else {
					ToastUtils.makeText(old_AnswersActivity.this, "网络连接异常，请检查网络", Toast.LENGTH_SHORT);
				}
			}
		});
		// Runs last because it needs the footer views, the score totals and newContent set above.
		InitData();
    }
    
	/**
	 * Redraws everything for the current newContent and newPaper and is called again after each
	 * navigation; the three index lists are cleared first so values from the previous question do
	 * not remain.
	 */
	private void InitData() {
		answerList.clear();
		optionList.clear();
		userCheckedItem.clear();
		// The analysize value is parsed as the option count, which getCount returns, so it decides
		// how many option rows appear.
		optionCount = Integer.parseInt(newContent.getAnalysize());
		exerciseName.setText(newPaper.getPapername());
		type = newContent.getType();
		// Maps the question's type label to typeNum 1, 2 or 3 and takes that section's size from
		// the paper; an unmatched label leaves typeNum and typeAllCount as they were.
		if (type.equals("选择题")) {
			typeNum = 1;
			typeAllCount = Integer.parseInt(newPaper.getSinglecount());
		} else if (type.equals("多选题")) {
			typeNum = 2;
			typeAllCount = Integer.parseInt(newPaper.getOptionalitycount());
		} else if (type.equals("判断题")) {
			typeNum = 3;
			typeAllCount = Integer.parseInt(newPaper.getJudgecount());
		}
		// Shows the current section's correct count and score from the totals computed in
		// onCreate.
		switch (typeNum) {
		case 1:
			exerciseCorrectCountAndScore.setText("(您共答对"+correctCount1+"题，得分"+score1+"分)");
			break;
		case 2:
			exerciseCorrectCountAndScore.setText("(您共答对"+correctCount2+"题，得分"+score2+"分)");
			break;
		case 3:
			exerciseCorrectCountAndScore.setText("(您共答对"+correctCount3+"题，得分"+score3+"分)");
			break;

		default:
			break;
		}
		String tihao = getTihao(newPaper, typeNum);
		// Type 1 is shown with a different label from its stored one; types 2 and 3 show their
		// stored label.
		if (newContent.getType().equals("选择题")) {
			exerciseTypeAndCount.setText(tihao+"单选题"+"("+typeAllCount+"题)");
		} else {
			exerciseTypeAndCount.setText(tihao+newContent.getType()+"("+typeAllCount+"题)");
		}
		// Used time is stored in seconds and shown in whole minutes by integer division, e.g.
		// "150" shows 2.
		int usetime = Integer.parseInt(newPaper.getUsetime())/60;
		exerciseUsedTime.setText(usetime+"分钟");
		// The full mark gets two decimals, e.g. 7.5 becomes "7.50", while the earned score uses
		// Float's own text form, e.g. 6.0.
		DecimalFormat format = new DecimalFormat("##0.00");
		String final_score = format.format(AllScore);
		exerciseScore.setText(score+"分(满分"+final_score+"分)");
		title.setText(newContent.getId() + "." + newContent.getTitlecontent());
		// The answer is a comma list of zero-based option indices, sorted as strings, which
		// matches numeric order for single digits. Each index i becomes a letter by passing 65+i,
		// the ASCII code of 'A', to asciiToString; e.g. "2,0" sorts to "0","2" and passes 65 and
		// 67.
		String[] answerArr = newContent.getAnswer().split(",");
		Arrays.sort(answerArr);
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < answerArr.length; i++) {
			optionList.add(i,Integer.parseInt(answerArr[i]));
			sb.append(old_MultiplechoiceActivity.asciiToString((optionList.get(i)+65)+""));
			answerList.add(optionList.get(i));
		}
		correctOption.setText(sb.toString());
		analysis.setText(newContent.getAnalysis());
		String userOption = newContent.getUserOption();
		// The stored user choice is an underscore-separated index list; a repeated index is added
		// only once.
		if (userOption != null && userOption.length() > 0) {
			String[] userOpitionArr = newContent.getUserOption().split("_");
			for (int i = 0; i < userOpitionArr.length; i++) {
				if (!userCheckedItem.contains(Integer.parseInt(userOpitionArr[i]))) {
					userCheckedItem.add(Integer.parseInt(userOpitionArr[i]));
				}
				Log.d("userOption1", Integer.parseInt(userOpitionArr[i])+"");
			}
		}
		// Listeners are reassigned on every InitData. Next stays within the section while
		// exerciseNum is at most typeAllCount; past the end it jumps to question 1 of the next
		// non-empty section, in order 1, 2, 3.
		nextExercise.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				DialogUtils.loading(old_AnswersActivity.this, "正在加载");
				exerciseNum = exerciseNum + 1;
				// InitData recomputes typeAllCount from the loaded question's type, so after
				// crossing sections this bound matches the new section.
				if (exerciseNum <= typeAllCount) {
					newContent = mDatabaseUtil.selectOne(exerciseNum+"",newPaper.getPaperid(),typeNum);
					newPaper = mDatabaseUtil.selectPaperId(newPaper.getPaperid());
					currentTypeNum = 2;
					InitData();
					DialogUtils.dismissLoading();
				} else if (exerciseNum > typeAllCount) {
					switch (typeNum) {
					case 1:
						LinkedList<newExercisesContent> list1 = mDatabaseUtil.selectListContent(newPaper.getPaperid(), "2");
						if (list1.size() > 0) {
							exerciseNum = 1;
							currentTypeNum = 2;
							newContent = mDatabaseUtil.selectOne(exerciseNum+"",newPaper.getPaperid(),2);
							newPaper = mDatabaseUtil.selectPaperId(newPaper.getPaperid());
							InitData();
							DialogUtils.dismissLoading();
						} else {
							LinkedList<newExercisesContent> list2 = mDatabaseUtil.selectListContent(newPaper.getPaperid(), "3");
							if (list2.size() > 0) {
								exerciseNum = 1;
								currentTypeNum = 2;
								newContent = mDatabaseUtil.selectOne(exerciseNum+"",newPaper.getPaperid(),3);
								newPaper = mDatabaseUtil.selectPaperId(newPaper.getPaperid());
								InitData();
								DialogUtils.dismissLoading();
							} else {
								// With no later section the increment is undone so exerciseNum
								// stays on the last question, and a toast reports it.
								exerciseNum = exerciseNum - 1;
								Toast.makeText(getApplicationContext(), "已经是最后一题了", Toast.LENGTH_SHORT).show();
								DialogUtils.dismissLoading();
							}
						}
						break;
					case 2:
						LinkedList<newExercisesContent> list2 = mDatabaseUtil.selectListContent(newPaper.getPaperid(), "3");
						if (list2.size() > 0) {
							exerciseNum = 1;
							currentTypeNum = 2;
							newContent = mDatabaseUtil.selectOne(exerciseNum+"",newPaper.getPaperid(),3);
							newPaper = mDatabaseUtil.selectPaperId(newPaper.getPaperid());
							InitData();
							DialogUtils.dismissLoading();
						} else {
							exerciseNum = exerciseNum - 1;
							Toast.makeText(getApplicationContext(), "已经是最后一题了", Toast.LENGTH_SHORT).show();
							DialogUtils.dismissLoading();
						}
						break;
					case 3:
						exerciseNum = exerciseNum - 1;
						Toast.makeText(getApplicationContext(), "已经是最后一题了", Toast.LENGTH_SHORT).show();
						DialogUtils.dismissLoading();
						break;
					default:
						break;
					}
				}
			}
		});
		// Previous mirrors next: within the section it steps back; below 1 it moves to the last
		// question of the nearest earlier non-empty section, using that section's count from the
		// paper as the new exerciseNum.
		lastExercise.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				DialogUtils.loading(old_AnswersActivity.this, "正在加载");
				exerciseNum = exerciseNum - 1;
				if (exerciseNum >= 1) {
					newContent = mDatabaseUtil.selectOne(exerciseNum + "", newPaper.getPaperid(), typeNum);
					newPaper = mDatabaseUtil.selectPaperId(newPaper.getPaperid());
					currentTypeNum = 2;
					InitData();
					DialogUtils.dismissLoading();
				} else if (exerciseNum < 1) {
					switch (typeNum) {
					case 1:
						exerciseNum = exerciseNum + 1;
						Toast.makeText(getApplicationContext(), "已经是第一题了", Toast.LENGTH_SHORT).show();
						DialogUtils.dismissLoading();
						break;
					case 2:
						LinkedList<newExercisesContent> list1 = mDatabaseUtil.selectListContent(newPaper.getPaperid(), "1");
						if (list1.size() > 0) {
							// typeAllCount is set here so exerciseNum can take the previous
							// section's size; InitData sets it again from the loaded question's
							// type.
							typeAllCount = Integer.parseInt(newPaper.getSinglecount());
							exerciseNum = typeAllCount;
							currentTypeNum = 2;
							newContent = mDatabaseUtil.selectOne(exerciseNum+"", newPaper.getPaperid(), 1);
							newPaper = mDatabaseUtil.selectPaperId(newPaper.getPaperid());
							InitData();
							DialogUtils.dismissLoading();
						} else {
							exerciseNum = exerciseNum + 1;
							Toast.makeText(getApplicationContext(), "已经是第一题了", Toast.LENGTH_SHORT).show();
							DialogUtils.dismissLoading();
						}
						break;
					case 3:
						LinkedList<newExercisesContent> list2 = mDatabaseUtil.selectListContent(newPaper.getPaperid(), "2");
						if (list2.size() > 0) {
							typeAllCount = Integer.parseInt(newPaper.getOptionalitycount());
							exerciseNum = typeAllCount;
							currentTypeNum = 2;
							newContent = mDatabaseUtil.selectOne(exerciseNum+"", newPaper.getPaperid(), 2);
							newPaper = mDatabaseUtil.selectPaperId(newPaper.getPaperid());
							InitData();
							DialogUtils.dismissLoading();
						} else {
							LinkedList<newExercisesContent> list3 = mDatabaseUtil.selectListContent(newPaper.getPaperid(), "1");
							if (list3.size() > 0) {
								typeAllCount = Integer.parseInt(newPaper.getSinglecount());
								exerciseNum = typeAllCount;
								currentTypeNum = 2;
								newContent = mDatabaseUtil.selectOne(exerciseNum+"", newPaper.getPaperid(), 1);
								newPaper = mDatabaseUtil.selectPaperId(newPaper.getPaperid());
								InitData();
								DialogUtils.dismissLoading();
							} else {
								exerciseNum = exerciseNum + 1;
								Toast.makeText(getApplicationContext(), "已经是第一题了", Toast.LENGTH_SHORT).show();
								DialogUtils.dismissLoading();
							}
						}
						break;
					default:
						break;
					}
				}
			}
		});
		// A new adapter is made each time so its row count follows the new optionCount.
		choiceContentAdapter = new ChoiceContentAdapter();
		// Detaching first keeps exactly one copy of the footer as the list's last row.
		if (haveFooter) {
			listView_choiceContent.removeFooterView(layout);
		}
		listView_choiceContent.addFooterView(layout);
		haveFooter = true;
		listView_choiceContent.setAdapter(choiceContentAdapter);
		// Posted so the scroll to the top runs after the new content is laid out, showing the
		// question from its start.
		scrollView_multiplechoice.post(new Runnable() {
			@Override
			public void run() {
				scrollView_multiplechoice.fullScroll(ScrollView.FOCUS_UP);
			}
		});
	}
	
	/**
	 * Supplies one row per option of newContent and reads the activity's answerList and
	 * userCheckedItem directly, so it only reflects them when rebuilt after they change.
	 */
	class ChoiceContentAdapter extends BaseAdapter {
		
		private final LayoutInflater inflater = LayoutInflater.from(getApplicationContext());

		@Override
		public int getCount() {
			// The row count comes from the parsed option count, not from how many option fields
			// are filled.
			return optionCount;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh row is inflated on every call and convertView is not reused; the ViewHolder
			// is set as a tag but never read back.
			convertView = inflater.inflate(R.layout.item_listview_multiplechoice, parent, false);
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.optionName = (TextView) convertView.findViewById(R.id.optionName);
			viewHolder.optionContent = (TextView) convertView.findViewById(R.id.optionContent);
			viewHolder.optionCheckBox = (CheckBox) convertView.findViewById(R.id.optionCheckBox);
			convertView.setTag(viewHolder);
			viewHolder.optionName.setText(old_MultiplechoiceActivity.asciiToString((position+65)+""));
			// The check box is display only: it cannot be clicked and just shows the recorded
			// pick.
			viewHolder.optionCheckBox.setClickable(false);
			String[] optionA;
			StringBuffer mS;
			// Each option string is split on "_", its first piece dropped and the rest joined with
			// no separator; e.g. "A_Paris" shows "Paris" and "x_a_b" shows "ab". Positions 0 to 6
			// map to options A to G; a higher position gets no text.
			switch (position) {
			case 0:
				optionA = newContent.getOptionA().split("_");
				mS = new StringBuffer();
				for (int i = 0; i < optionA.length; i++) {
					if (i != 0) {
						mS.append(optionA[i]);
					}
				}
				viewHolder.optionContent.setText(mS.toString());
				break;
			case 1:
				optionA = newContent.getOptionB().split("_");
				mS = new StringBuffer();
				for (int i = 0; i < optionA.length; i++) {
					if (i != 0) {
						mS.append(optionA[i]);
					}
				}
				viewHolder.optionContent.setText(mS.toString());
				break;
			case 2:
				optionA = newContent.getOptionC().split("_");
				mS = new StringBuffer();
				for (int i = 0; i < optionA.length; i++) {
					if (i != 0) {
						mS.append(optionA[i]);
					}
				}
				viewHolder.optionContent.setText(mS.toString());
				break;
			case 3:
				optionA = newContent.getOptionD().split("_");
				mS = new StringBuffer();
				for (int i = 0; i < optionA.length; i++) {
					if (i != 0) {
						mS.append(optionA[i]);
					}
				}
				viewHolder.optionContent.setText(mS.toString());
				break;
			case 4:
				optionA = newContent.getOptionE().split("_");
				mS = new StringBuffer();
				for (int i = 0; i < optionA.length; i++) {
					if (i != 0) {
						mS.append(optionA[i]);
					}
				}
				viewHolder.optionContent.setText(mS.toString());
				break;
			case 5:
				optionA = newContent.getOptionF().split("_");
				mS = new StringBuffer();
				for (int i = 0; i < optionA.length; i++) {
					if (i != 0) {
						mS.append(optionA[i]);
					}
				}
				viewHolder.optionContent.setText(mS.toString());
				break;
			case 6:
				optionA = newContent.getOptionG().split("_");
				mS = new StringBuffer();
				for (int i = 0; i < optionA.length; i++) {
					if (i != 0) {
						mS.append(optionA[i]);
					}
				}
				viewHolder.optionContent.setText(mS.toString());
				break;
			}
			// Each row starts grey and turns green when its position is in answerList; its box is
			// ticked when the position is in userCheckedItem. Both tests unbox the stored Integer
			// before comparing.
			viewHolder.optionContent.setTextColor(Color.parseColor("#555555"));
			if (answerList != null && answerList.size() > 0) {
				for (int i = 0; i < answerList.size(); i++) {
					if (answerList.get(i) == position) {
						viewHolder.optionContent.setTextColor(Color.parseColor("#88CC55"));
					}
				}
			}
			if (userCheckedItem != null && userCheckedItem.size() > 0) {
				for (int i = 0; i < userCheckedItem.size(); i++) {
					if (userCheckedItem.get(i) == position) {
						viewHolder.optionCheckBox.setChecked(true);
					}
				}
			}
			return convertView;
		}
		
		/**
		 * Holds the three views of one option row.
		 */
		class ViewHolder {
			TextView optionName, optionContent;
			CheckBox optionCheckBox;
		}
		
	}
	
	@Override
	public void onClick(View view) {
		Intent intent;
		switch (view.getId()) {
		case R.id.all_okbtn:
			intent = new Intent(old_AnswersActivity.this, old_AnswerCard_AnswersActivity.class);
			intent.putExtra("exerciseNum", exerciseNum);
			intent.putExtra("typeNum", typeNum);
			intent.putExtra("PaperId", newPaper.getPaperid());
			intent.putExtra("PaperName", newPaper.getPapername());
			startActivity(intent);
			finish();
			break;
		case R.id.all_return:
			finish();
			break;
		}
	}
	
	// Section numeral for a question type, counting only the non-empty sections before it.
	public static String getTihao(ExercisesName newPaper, int num) {
		// Only the single and optional counts are read, so the judge count never changes the
		// result. Example: num 3 with single count "0" and optional count "4" gives the second
		// numeral. A num outside 1 to 3 returns the initial empty value.
		String tihao = "";
		String S = newPaper.getSinglecount();
		String O = newPaper.getOptionalitycount();
		if (num == 1) {
			tihao = "一、";
		} else if (num == 2) {
			if (S != null && !S.equals("") && !S.equals("0")) {
				tihao = "二、";
			} else {
				tihao = "一、";
			}
		} else if (num == 3) {
			if (S != null && !S.equals("") && !S.equals("0")) {
				if (O != null && !O.equals("") && !O.equals("0")) {
					tihao = "三、";
				} else {
					tihao = "二、";
				}
			} else {
				if (O != null && !O.equals("") && !O.equals("0")) {
					tihao = "二、";
				} else {
					tihao = "一、";
				}
			}
		}
		return tihao;
	}
	
	/**
	 * Both lifecycle overrides only call through to the superclass.
	 */
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	/**
	 * Rebuilds the paper's questions off the main thread, then opens the answering screen on the
	 * first one. An orgid of the form type_number selects that stored question directly. Otherwise
	 * the paper is fetched from the server and each question is written locally with its index and
	 * type code. The counts are then updated, and question 1 of the first non-empty type is
	 * chosen.
	 */
	private void Analytical(final ExercisesName newPaper) {
		ThreadPoolUtil.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				newExercisesContent content = null;
				try {
					String orgid = newPaper.getOrgid();
					if (orgid != null && orgid.length() > 0) {
						String[] mS = orgid.split("_");
						// orgid is split as type then number, e.g. "2_5" selects question "5" of
						// type 2; a value with no "_" throws and ends in the error toast below.
						int Type = Integer.parseInt(mS[0]);
						String N = mS[1];
						content = mDatabaseUtil.selectOne(N, "" + newPaper.getPaperid(), Type);
					} else {
						String testUrl = UrlHelper.exerciseTestUrl;
						System.out.println("getTest--" + testUrl);
						HashMap<String, String> hashMap = new HashMap<String, String>();
		        	  	hashMap.put("epId", newPaper.getPaperid());
		        	  	// Posts epId set to the paper id through doCookiePost with this activity
		        	  	// as context; a null parse result closes the loading dialog and returns
		        	  	// with no message.
		        	  	String result = HttpHelper.doCookiePost(old_AnswersActivity.this, testUrl, hashMap);
		        	  	TestPaper testPaper = null;
		        	  	testPaper = JsonParse.CourseTestInfoJson(result);
		        	  	if (testPaper == null) {
		        	  		DialogUtils.dismissLoading();
		            	  	return;
		        	  	}
		        	  	// Questions are stored under the result id from the response, while the
		        	  	// paper read later uses the original paper id.
		        	  	String paperId = testPaper.getResultId();
		        	  	List<ExercisesContent> AnswerContentList1 = null;
		        	  	List<ExercisesContent> AnswerContentList2 = null;
		        	  	List<ExercisesContent> AnswerContentList3 = null;
		        	  	// A missing section becomes an empty list, so the loops and the type
		        	  	// choice below treat it as empty.
		        	  	if (testPaper.getSingleList() == null) {
		        	  		AnswerContentList1 = new ArrayList<ExercisesContent>();
		        	  	} else {
		        	  		AnswerContentList1 = testPaper.getSingleList().getExercisesContentList();
		        	  	}
		        	  	if (testPaper.getMultipleList() == null) {
		        	  		AnswerContentList2 = new ArrayList<ExercisesContent>();
		        	  	} else {
		        	  		AnswerContentList2 = testPaper.getMultipleList().getExercisesContentList();
		        	  	}
		        	  	if (testPaper.getJudgeList() == null) {
		        	  		AnswerContentList3 = new ArrayList<ExercisesContent>();
		        	  	} else {
		        	  		AnswerContentList3 = testPaper.getJudgeList().getExercisesContentList();
		        	  	}
		        	  	if (AnswerContentList1.size() > 0) {
		        	  		for (int j = 0; j < AnswerContentList1.size(); j++) {
		        	  			mDatabaseUtil.createExercisesContent(paperId, AnswerContentList1.get(j), j, 1,"选择题");
		        	  		}
		        	  	}
		        	  	if (AnswerContentList2.size() > 0) {
		        	  		for (int j = 0; j < AnswerContentList2.size(); j++) {
		        	  			mDatabaseUtil.createExercisesContent(paperId, AnswerContentList2.get(j), j, 2,"多选题");
		        	  		}
		        	  	}
		        	  	if (AnswerContentList3.size() > 0) {
		        	  		for (int j = 0; j < AnswerContentList3.size(); j++) {
		        	  			mDatabaseUtil.createExercisesContent(paperId, AnswerContentList3.get(j), j, 3,"判断题");
		        	  		}
		        	  	}
		        	  	// paperType is the first non-empty fetched section; if all three are empty
		        	  	// it stays 0 and content stays null.
		        	  	int paperType = 0;
		        	  	if (AnswerContentList1.size() > 0) {
		        	  		paperType = 1;
		        	  	} else if (AnswerContentList2.size() > 0) {
		        	  		paperType = 2;
		        	  	} else if (AnswerContentList3.size() > 0) {
		        	  		paperType = 3;
		        	  	}
		        	  	// Counts are taken from the stored rows for the result id and passed with
		        	  	// it to Exercises.
		        	  	int[] mCount = mDatabaseUtil.ExercisesCount(paperId);
		        	  	mDatabaseUtil.Exercises(mCount[0], mCount[1], mCount[2], paperId);
		        	  	if (paperType != 0) {
		        	  		content = mDatabaseUtil.selectOne("1", paperId + "", paperType);
		        	  	}
					}
					// The paper is read again after the writes, and its three counts must parse as
					// integers. When all are zero a toast is posted to the main thread instead of
					// opening the answering screen.
					ExercisesName paper1 = mDatabaseUtil.selectPaperId(newPaper.getPaperid());
					int singleCount = Integer.parseInt(paper1.getSinglecount());
					int multipleCount = Integer.parseInt(paper1.getOptionalitycount());
					int judgeCount = Integer.parseInt(paper1.getJudgecount());
					if (singleCount == 0 && multipleCount == 0 && judgeCount == 0) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(old_AnswersActivity.this, "全语音/图片试题的课后练习，请使用PC浏览器进行操作！", Toast.LENGTH_LONG).show();
							}
						});
					} else {
						// Otherwise the answering screen gets the fresh paper and first question
						// under the same extra keys this activity's onCreate reads, and this
						// screen finishes.
						Intent intent = new Intent(old_AnswersActivity.this, old_MultiplechoiceActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("exercises", paper1);
						bundle.putSerializable("exercisesContent", content);
						intent.putExtras(bundle);
						startActivity(intent);
						finish();
					}
					DialogUtils.dismissLoading();
				} catch (Exception e) {
					e.printStackTrace();
					DialogUtils.dismissLoading();
					handler.post(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(old_AnswersActivity.this, "服务器繁忙，请稍后再试", Toast.LENGTH_LONG).show();
						}
					});
				}
			}
		});
	}
	
	/**
	 * Built during construction on the main thread, so the no-argument constructor binds it to the
	 * main looper; the worker thread uses it only to post toasts.
	 */
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};
	
}
