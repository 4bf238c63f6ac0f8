/*
 * Shows one question of a locally stored exercise paper at a time, lets the user tick options, and
 * saves the picks and the elapsed time through DatabaseUtil. onCreate reads the paper and the
 * starting question from the intent extras and calls InitData, which rebuilds the screen from
 * whatever newPaper and newContent hold. The next and previous buttons load another question into
 * those two fields and call InitData again. Questions are grouped into types 1, 2 and 3, taken
 * from the type text, and stepping past either end of a type moves to the next non-empty type in
 * that direction. Before each move, and on back, swipe, answer card and submit, getUserInfo stores
 * the current picks, which are held in userCheckedAnswerList and compared with optionList, while a
 * Timer counts seconds into usedTime and a Handler shows them.
 */
package com.veldelin.simpleness.exercise;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.ViewDragHelper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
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
import com.veldelin.simpleness.swipebacklayout.SwipeBackLayout;
import com.veldelin.simpleness.utils.AppLog;
import com.veldelin.simpleness.utils.DialogUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class old_MultiplechoiceActivity extends BaseActivity implements OnClickListener{

	private ListView listView_choiceContent;
	private ChoiceContentAdapter choiceContentAdapter;
	private ScrollView scrollView_multiplechoice;
	private TextView title,submit,correctOption,analysis,answerTips;
	private LinearLayout layout;
	private TextView nextExercise,lastExercise,textView_questionType,textView_questionNum;
	private TextView all_okbtn,exercise_time;
	/** 当前题型的题目总数 */
	private int typeAllCount = 0;
	/**
	 * newPaper is the paper record and is read again from the database after every move;
	 * userExercisesName is a fresh object that carries only the fields getUserInfo updates (use
	 * time, read count, orgid).
	 */
	private ExercisesName newPaper,userExercisesName;
	/**
	 * newContent is the question on screen; userNewExercisesContent is rebuilt in InitData and
	 * carries only the user option and the right/wrong record that getUserInfo writes back.
	 */
	private newExercisesContent newContent,userNewExercisesContent;
	/**
	 * One-based index of the question within its type, used as the id passed to selectOne.
	 */
	private int exerciseNum = 1;
	/**
	 * enterNum keeps the id of the question the screen was opened on, which InitData uses to
	 * decide whether to start the timer; typeNum is 1, 2 or 3, set from the type text in InitData.
	 */
	private int enterNum,typeNum;
	/**
	 * Number of option rows the adapter shows, parsed from the question's getAnalysize value.
	 */
	private int optionCount;
	private String type;
	/** 是否显示答案解析 */
	private boolean haveFooter = false;
	/** 记录正确答案 */
	private final List<Integer> answerList = new ArrayList<Integer>();
	/** 正确答案的选项索引 */
	private final ArrayList<Integer> optionList = new ArrayList<Integer>();
	/** 为2时表示已切换过题目，不再重新启动计时 */
	private int currentTypeNum = 1;
	/** 用户选中的选项 */
	private final List<Integer> userCheckedItem = new ArrayList<Integer>();
	/** 用户选择的答案 */
	private final ArrayList<Integer> userCheckedAnswerList = new ArrayList<Integer>();
	/**
	 * Position of the last ticked row for types 1 and 3, so that ticking another row can drop it
	 * from the selection lists; it starts at 0.
	 */
	private int currentSelect;
	private DatabaseUtil mDatabaseUtil;
	/**
	 * Elapsed seconds; the timer thread increments it and the handler shows it on the main thread.
	 */
	private int usedTime;
	/**
	 * Once set to 1 by a confirmed submit, getUserInfo stops updating the paper's use time, read
	 * count and resume point.
	 */
	private int isSubmit = 0;//0初始创建，1提交答案，
	
	private TimerTask tt;//计时器
	private Timer timer;
	/**
	 * The Handler is created with the activity, so handleMessage runs on the main thread, where
	 * the TextView can be changed; message 0 is the only one acted on.
	 */
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				exercise_time.setText(getTime(usedTime));
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentView(R.layout.activity_multiplechoice);
		
		mDatabaseUtil = DatabaseUtil.getInstance(this);
		
		all_okbtn = (TextView) findViewById(R.id.all_okbtn);
		all_okbtn.setOnClickListener(this);
		
		answerTips = (TextView) findViewById(R.id.answerTips);
		nextExercise = (TextView) findViewById(R.id.nextExercise);
		lastExercise = (TextView) findViewById(R.id.lastExercise);
		
		exercise_time = (TextView) findViewById(R.id.exercise_time);
		
		textView_questionType = (TextView) findViewById(R.id.textView_questionType);
		textView_questionNum = (TextView) findViewById(R.id.textView_questionNum);

		/** 返回 */
		LinearLayout all_return = (LinearLayout) findViewById(R.id.all_return);
		all_return.setOnClickListener(this);
		
		/** 下一题 */
		nextExercise.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				DialogUtils.loading(old_MultiplechoiceActivity.this, "正在加载");
				exerciseNum++;
				getUserInfo();
				if (exerciseNum <= typeAllCount) {
					// Resetting the flag makes the next question open with its answer and analysis
					// hidden.
					if (haveFooter) {
						AbsListView.LayoutParams params = new AbsListView.LayoutParams(1, 1);
						haveFooter = false;
						layout.setLayoutParams(params);
					}
					newContent = mDatabaseUtil.selectOne(exerciseNum + "",newPaper.getPaperid(),typeNum);
					newPaper = mDatabaseUtil.selectPaperId(newPaper.getPaperid());
					// Marking that a move has happened keeps InitData from starting the timer
					// again when the paper already has a stored use time.
					currentTypeNum = 2;
					InitData();
					DialogUtils.dismissLoading();
				}else if(exerciseNum > typeAllCount){
					// Past the last question of the type, the first question of the next non-empty
					// type is loaded (1 goes to 2, or to 3 when 2 is empty, and 2 goes to 3); with
					// no such type the increment is undone and a toast is shown.
					switch (typeNum) {
					case 1://选择题
						List<newExercisesContent> selectListContent2 = mDatabaseUtil.selectListContent(newPaper.getPaperid(),"2");
						if (selectListContent2.size() > 0) {
							if (haveFooter) {
								AbsListView.LayoutParams params = new AbsListView.LayoutParams(1, 1);
								haveFooter = false;
								layout.setLayoutParams(params);
							}
							// typeAllCount is not set here because InitData recomputes it from the
							// new question's type.
							exerciseNum = 1;
							currentTypeNum = 2;
							newContent = mDatabaseUtil.selectOne(exerciseNum+"",newPaper.getPaperid(),2);
							newPaper = mDatabaseUtil.selectPaperId(newPaper.getPaperid());
							InitData();
							DialogUtils.dismissLoading();
						} else {
							List<newExercisesContent> selectListContent3 = mDatabaseUtil.selectListContent(newPaper.getPaperid(),"3");
							if (selectListContent3.size() > 0) {
								if (haveFooter) {
									AbsListView.LayoutParams params = new AbsListView.LayoutParams(1, 1);
									haveFooter = false;
									layout.setLayoutParams(params);
								}
								exerciseNum = 1;
								currentTypeNum = 2;
								newContent = mDatabaseUtil.selectOne(exerciseNum+"",newPaper.getPaperid(),3);
								newPaper = mDatabaseUtil.selectPaperId(newPaper.getPaperid());
								InitData();
								DialogUtils.dismissLoading();
							}else {
								// Undoing the increment keeps exerciseNum pointing at the question
								// still on screen.
								exerciseNum--;
								Toast.makeText(getApplicationContext(),
										"已经是最后一题了", Toast.LENGTH_SHORT).show();
								DialogUtils.dismissLoading();
							}
						}
						break;
					case 2://多选题
						List<newExercisesContent> selectListContent3 = mDatabaseUtil.selectListContent(newPaper.getPaperid(),"3");
						if (selectListContent3.size() > 0) {
							if (haveFooter) {
								AbsListView.LayoutParams params = new AbsListView.LayoutParams(1, 1);
								haveFooter = false;
								layout.setLayoutParams(params);
							}
							exerciseNum = 1;
							currentTypeNum = 2;
							newContent = mDatabaseUtil.selectOne(exerciseNum+"",newPaper.getPaperid(),3);
							newPaper = mDatabaseUtil.selectPaperId(newPaper.getPaperid());
							InitData();
							DialogUtils.dismissLoading();
						}else {
							exerciseNum--;
							Toast.makeText(getApplicationContext(),
									"已经是最后一题了", Toast.LENGTH_SHORT).show();
							DialogUtils.dismissLoading();
						}
						break;
					case 3://判断题
						exerciseNum--;
						Toast.makeText(getApplicationContext(),
								"已经是最后一题了", Toast.LENGTH_SHORT).show();
						DialogUtils.dismissLoading();
						break;
					}
				} 
			}
		});
		
		// Mirror of the next button: it steps back within the type, or jumps to the last question
		// of the previous non-empty type (3 goes to 2, or to 1 when 2 is empty, and 2 goes to 1);
		// type 1 has nothing before it.
		lastExercise.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				DialogUtils.loading(old_MultiplechoiceActivity.this, "正在加载");
				exerciseNum--;
				getUserInfo();
				if (exerciseNum >= 1) {
					if (haveFooter) {
						AbsListView.LayoutParams params = new AbsListView.LayoutParams(1, 1);
						haveFooter = false;
						layout.setLayoutParams(params);
					}
					newContent = mDatabaseUtil.selectOne(exerciseNum + "",newPaper.getPaperid(),typeNum);
					newPaper = mDatabaseUtil.selectPaperId(newPaper.getPaperid());
					currentTypeNum = 2;
					InitData();
					DialogUtils.dismissLoading();
				} else if(exerciseNum < 1){
					switch (typeNum) {
					case 1:
						exerciseNum++;
						Toast.makeText(getApplicationContext(),
								"已经是第一题了", Toast.LENGTH_SHORT).show();
						DialogUtils.dismissLoading();
						break;
					case 2://多选题
						List<newExercisesContent> selectListContent = mDatabaseUtil.selectListContent(newPaper.getPaperid(),"1");
						if (selectListContent.size() > 0) {
							if (haveFooter) {
								AbsListView.LayoutParams params = new AbsListView.LayoutParams(1, 1);
								haveFooter = false;
								layout.setLayoutParams(params);
							}
							// The previous type's last index is its question count, e.g. a single
							// count of "10" loads selectOne("10", paperId, 1).
							typeAllCount = Integer.parseInt(newPaper.getSinglecount());
							exerciseNum = typeAllCount;
							currentTypeNum = 2;
							newContent = mDatabaseUtil.selectOne(exerciseNum+"",newPaper.getPaperid(),1);
							newPaper = mDatabaseUtil.selectPaperId(newPaper.getPaperid());
							InitData();
							DialogUtils.dismissLoading();
						} else {
							exerciseNum++;
							Toast.makeText(getApplicationContext(),
									"已经是第一题了", Toast.LENGTH_SHORT).show();
							DialogUtils.dismissLoading();
						}
						break;
					case 3://判断题
						List<newExercisesContent> selectListContent2 = mDatabaseUtil.selectListContent(newPaper.getPaperid(),"2");
						if (selectListContent2.size() > 0) {
							if (haveFooter) {
								AbsListView.LayoutParams params = new AbsListView.LayoutParams(1, 1);
								haveFooter = false;
								layout.setLayoutParams(params);
							}
							// The multiple-choice count gives that type's last index in the same
							// way.
							typeAllCount = Integer.parseInt(newPaper.getOptionalitycount());
							exerciseNum = typeAllCount;
							currentTypeNum = 2;
							newContent = mDatabaseUtil.selectOne(exerciseNum+"",newPaper.getPaperid(),2);
							newPaper = mDatabaseUtil.selectPaperId(newPaper.getPaperid());
							InitData();
							DialogUtils.dismissLoading();
						}else {
							selectListContent = mDatabaseUtil.selectListContent(newPaper.getPaperid(),"1");
							if (selectListContent.size() > 0) {
								if (haveFooter) {
									AbsListView.LayoutParams params = new AbsListView.LayoutParams(1, 1);
									haveFooter = false;
									layout.setLayoutParams(params);
								}
								typeAllCount = Integer.parseInt(newPaper.getSinglecount());
								exerciseNum = typeAllCount;
								currentTypeNum = 2;
								newContent = mDatabaseUtil.selectOne(exerciseNum+"",newPaper.getPaperid(),1);
								newPaper = mDatabaseUtil.selectPaperId(newPaper.getPaperid());
								InitData();
								DialogUtils.dismissLoading();
							} else {
								exerciseNum++;
								Toast.makeText(getApplicationContext(),
										"已经是第一题了", Toast.LENGTH_SHORT).show();
								DialogUtils.dismissLoading();
							}
						}
						break;
					}
				}
			}
		});

		// When a swipe-back starts settling the picks are saved, because the page is about to
		// close without passing through the back key or the buttons.
		getSwipeBackLayout().addSwipeListener(new SwipeBackLayout.SwipeListener() {
		    
		    // 拖动的状态
		    @Override
		    public void onScrollStateChange(int state, float scrollPercent) {
		        if(ViewDragHelper.STATE_SETTLING == state){
		        	getUserInfo();
		        	AppLog.d("--------onScrollStateChange", "执行getUserInfo();");
		        }
		    }
		    
		    // 滑动超过阈值
		    @Override
		    public void onScrollOverThreshold() {
		    	AppLog.d("--------onScrollOverThreshold", "onScrollOverThreshold");
		    }

		    // 触摸边缘
		    @Override
		    public void onEdgeTouch(int edgeFlag) {
		    	AppLog.d("--------onEdgeTouch", "onEdgeTouch");
		    }
		});
		
		// The extras must hold an ExercisesName under "exercises" and a question under
		// "exercisesContent"; the new Bundle is replaced at once by the intent's extras.
		Bundle bundle = new Bundle();
		bundle = getIntent().getExtras();
		newPaper = (ExercisesName) bundle.getSerializable("exercises");
		newContent = (newExercisesContent) bundle.getSerializable("exercisesContent");
		// The question id is both the entry question and the starting index within its type.
		enterNum = Integer.parseInt(newContent.getId());
		exerciseNum = Integer.parseInt(newContent.getId());
		InitData();
	}
	
	/**
	 * Everything shown depends on newContent and newPaper, so callers assign both before calling
	 * this, and it clears the answer and selection lists first so nothing carries over from the
	 * previous question.
	 */
	private void InitData() {
		 //每次进来都清除选择集合
		 answerList.clear();
		 optionList.clear();
		 userCheckedItem.clear();
		 userCheckedAnswerList.clear();
		 System.out.println("userCheckedAnswerList.clear");
		 //标题
		 title = (TextView) findViewById(R.id.title);
		 title.setText(newContent.getId() + "." + newContent.getTitlecontent());
		 submit = (TextView) findViewById(R.id.submit);
		 listView_choiceContent = (ListView) findViewById(R.id.listView_choiceContent);
		 scrollView_multiplechoice = (ScrollView) findViewById(R.id.scrollView_multiplechoice);
		 // A new footer holding the correct option and the analysis is inflated on each call;
		 // answerTips toggles its size.
		 layout = (LinearLayout) LayoutInflater.from(getApplicationContext()).inflate(R.layout.answers_multiplechoice, null);
		 correctOption = (TextView) layout.findViewById(R.id.correctOption);
		 analysis = (TextView) layout.findViewById(R.id.analysis);
		 userExercisesName = new ExercisesName();
		 userNewExercisesContent = new newExercisesContent();
		 
		 optionCount = Integer.parseInt(newContent.getAnalysize()); //选项个数
		 //获取当前类型 选择题、多选题....
		 type = newContent.getType();
		 //当前的题号
		 int currentNum = 1;
		 int count = Integer.parseInt(newPaper.getCount());
		 if (type.equals("选择题")) {
			typeNum = 1;
			typeAllCount = Integer.parseInt(newPaper.getSinglecount());
			currentNum = Integer.parseInt(newContent.getId());
		 } else if (type.equals("多选题")) {
			typeNum = 2;
			typeAllCount = Integer.parseInt(newPaper.getOptionalitycount());
			if (newPaper.getSinglecount() != null && newPaper.getSinglecount().length() > 0) {
				currentNum = Integer.parseInt(newPaper.getSinglecount()) + Integer.parseInt(newContent.getId());
			}else {
				currentNum = Integer.parseInt(newContent.getId());
			}
		} else if (type.equals("判断题")) {
			typeNum = 3;
			typeAllCount = Integer.parseInt(newPaper.getJudgecount());
			if (newPaper.getSinglecount() != null && newPaper.getSinglecount().length() > 0) {
				if (newPaper.getOptionalitycount() != null && newPaper.getOptionalitycount().length() > 0) {
					currentNum = Integer.parseInt(newPaper.getSinglecount()) + Integer.parseInt(newPaper.getOptionalitycount()) + Integer.parseInt(newContent.getId());
				} else {
					currentNum = Integer.parseInt(newPaper.getSinglecount()) + Integer.parseInt(newContent.getId());
				}
			} else {
				if (newPaper.getOptionalitycount() != null && newPaper.getOptionalitycount().length() > 0) {
					currentNum = Integer.parseInt(newPaper.getOptionalitycount()) + Integer.parseInt(newContent.getId());
				} else {
					currentNum = Integer.parseInt(newContent.getId());
				}
			}
		}
		//如果有用户选择的答案，显示用户上次选择的答案
		if (newContent.getUserOption() != null && newContent.getUserOption().length()>0) {
			//用户选择过的答案
			String[] userOption = newContent.getUserOption().split("_");
			Log.d("userCheck", newContent.getUserOption());
			for (int i = 0; i < userOption.length; i++) {
				if (!userCheckedItem.contains(Integer.parseInt(userOption[i]))) {
					userCheckedItem.add(Integer.parseInt(userOption[i]));
				}
				if (!userCheckedAnswerList.contains(Integer.parseInt(userOption[i]))) {
					userCheckedAnswerList.add(Integer.parseInt(userOption[i]));
				}
			}
			if (typeNum == 1 || typeNum == 3) { //如果是单选题或判断题
				Integer.parseInt(userOption[0]);
			}
		}
		 //计时
		 System.out.println("userCheckedAnswerList.size()1111+" + userCheckedAnswerList.size());
		 // With no stored use time the count starts from 0 and the timer is started; otherwise it
		 // resumes from the stored seconds and the timer starts only on the entry question before
		 // any move.
		 if (newPaper.getUsetime() == null || newPaper.getUsetime().equals("")) {
			usedTime = 0;
			Start();
		} else {
			usedTime = Integer.parseInt(newPaper.getUsetime()); //已用时间
			if (exerciseNum == enterNum && currentTypeNum !=2) {
				Start();
			}
		}
		 
		// 显示题目类型
		String tihao = old_AnswersActivity.getTihao(newPaper, typeNum);
		if (type.equals("选择题")) {
			textView_questionType.setText(tihao + "单选题（" + typeAllCount + "题）");
		} else {
			textView_questionType.setText(tihao + type + "（" + typeAllCount + "题）");
		}
		//显示当前题号/题目总数
		textView_questionNum.setText("（全部题目" + currentNum + "/" + count + "）");
		
		//获取正确答案
		String[] ss = newContent.getAnswer().split(",");
		System.out.println("answers" + newContent.getAnswer());
		StringBuffer sb2 = new StringBuffer();
		for (int i = 0; i < ss.length; i++) {
			optionList.add(i, Integer.parseInt(ss[i]));
			sb2.append(asciiToString(optionList.get(i) + 65 + ""));
			answerList.add(optionList.get(i));
		}
		correctOption.setText(sb2.toString());
		analysis.setText(newContent.getAnalysis());
		
		// 设置ListView的footerView 目的是隐藏开始进来的答案解析
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(1, 1);
		layout.setLayoutParams(params);
		listView_choiceContent.addFooterView(layout);
		choiceContentAdapter = new ChoiceContentAdapter();
		listView_choiceContent.setAdapter(choiceContentAdapter);
		
		Log.d("listView_choiceContent", listView_choiceContent.getCount() + "");
		// Posting defers the scroll until after layout, so the page opens at its top once the list
		// has its new height.
		scrollView_multiplechoice.post(new Runnable() {
			@Override
			public void run() {
				scrollView_multiplechoice.fullScroll(View.FOCUS_UP);
			}
		});

		// 提交
		submit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showSubmitDialog();
				// Both lists are sorted so that the equals check in getUserInfo compares picks and
				// answers in the same order.
				Collections.sort(userCheckedAnswerList);
				Collections.sort(optionList);
			}
		});
		 
		// 查看答案解析
		answerTips.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles the footer between 1x1 and full width; the adapter refresh matters
				// because haveFooter also decides whether the correct options are coloured.
				if (haveFooter) {
					AbsListView.LayoutParams params = new AbsListView.LayoutParams(1, 1);
					haveFooter = false;
					layout.setLayoutParams(params);
					choiceContentAdapter.notifyDataSetChanged();
				} else {
					AbsListView.LayoutParams params = new AbsListView.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					layout.setLayoutParams(params);
					haveFooter = true;
					choiceContentAdapter.notifyDataSetChanged();
				}
			}
		});
	}
	 
	 /**
	  * Supplies optionCount rows, one per option, each with a letter, the option text and a
	  * checkbox that edits the selection lists.
	  */
	 class ChoiceContentAdapter extends BaseAdapter{
		private final LayoutInflater inflater;

		public ChoiceContentAdapter() {
			inflater = LayoutInflater.from(getApplicationContext());
		}

		@Override
		public int getCount() {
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Every row is inflated anew, so its checkbox state comes only from the code below and
			// the selection lists.
			convertView = inflater.inflate(
					R.layout.item_listview_multiplechoice, parent, false);

			ViewHolder holder= new ViewHolder();
			holder.optionName = (TextView) convertView
					.findViewById(R.id.optionName);
			holder.optionContent = (TextView) convertView
					.findViewById(R.id.optionContent);
			holder.optionCheckBox = (CheckBox) convertView.findViewById(R.id.optionCheckBox);
			
			convertView.setTag(holder);
			
			// For types 1 and 3 the rows other than currentSelect are cleared; the listener is
			// attached later, so this does not touch the lists.
			switch (typeNum) {
			case 1:
				if (currentSelect != position) {
					holder.optionCheckBox.setChecked(false);
				}
				break;
			case 3:
				if (currentSelect != position) {
					holder.optionCheckBox.setChecked(false);
				}
				break;
			}
				
			holder.optionContent.setTextColor(Color.parseColor("#555555"));
			// With the analysis open, rows whose index is in answerList get the highlight colour;
			// the Integer is unboxed, so == compares values.
			if (haveFooter) {
				for (int i = 0; i < answerList.size(); i++) {
					if (answerList.get(i) == position) {
						holder.optionContent.setTextColor(Color.parseColor("#88CC55"));
					}
				}
			}

			int answer = position + 65;
			String[] contents;
			StringBuffer sb;
			// Option text is stored as parts joined by "_"; the first part is dropped and the rest
			// are joined without separators, e.g. "A_x_y" shows "xy". Positions 0 to 6 map to
			// options A to G, and any later position gets no text.
			switch (position) {
			case 0:
				contents = newContent.getOptionA().split("_");
				sb = new StringBuffer();
				for (int i = 0; i < contents.length; i++) {
					if (i != 0) {
						sb.append(contents[i]);
					}
				}
				holder.optionContent.setText(sb.toString());
				System.out.println("content" + position + sb.toString());
				break;
			case 1:
				contents = newContent.getOptionB().split("_");
				sb = new StringBuffer();
				for (int i = 0; i < contents.length; i++) {
					if (i != 0) {
						sb.append(contents[i]);
					}
				}
				holder.optionContent.setText(sb.toString());
				break;
			case 2:
				contents = newContent.getOptionC().split("_");
				sb = new StringBuffer();
				for (int i = 0; i < contents.length; i++) {
					if (i != 0) {
						sb.append(contents[i]);
					}
				}
				holder.optionContent.setText(sb.toString());
				break;
			case 3:
				contents = newContent.getOptionD().split("_");
				sb = new StringBuffer();
				for (int i = 0; i < contents.length; i++) {
					if (i != 0) {
						sb.append(contents[i]);
					}
				}
				holder.optionContent.setText(sb.toString());
				break;
			case 4:
				contents = newContent.getOptionE().split("_");
				sb = new StringBuffer();
				for (int i = 0; i < contents.length; i++) {
					if (i != 0) {
						sb.append(contents[i]);
					}
				}
				holder.optionContent.setText(sb.toString());
				break;
			case 5:
				contents = newContent.getOptionF().split("_");
				sb = new StringBuffer();
				for (int i = 0; i < contents.length; i++) {
					if (i != 0) {
						sb.append(contents[i]);
					}
				}
				holder.optionContent.setText(sb.toString());
				break;
			case 6:
				contents = newContent.getOptionG().split("_");
				sb = new StringBuffer();
				for (int i = 0; i < contents.length; i++) {
					if (i != 0) {
						sb.append(contents[i]);
					}
				}
				holder.optionContent.setText(sb.toString());
				break;
			}
			// position + 65 turns row 0 into "A", row 1 into "B" and so on.
			holder.optionName.setText(asciiToString(answer + ""));
			
			// The listener is attached before the restore loop below, so ticking a row there also
			// goes through it; the contains checks keep both lists free of duplicates.
			holder.optionCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked) {
						// For types 1 and 3 a new pick removes the previous row's index from both
						// lists before this row is added.
						switch (typeNum) {
						case 1:
							if (currentSelect != position) {
								for (int i = 0; i < userCheckedItem.size(); i++) {
									if (userCheckedItem.get(i) == currentSelect) {
										userCheckedItem.remove(i);
									}
								}
								for (int i = 0; i < userCheckedAnswerList.size(); i++) {
									if (userCheckedAnswerList.get(i) == currentSelect) {
										userCheckedAnswerList.remove(i);
										System.out.println("userCheckedAnswerList.remove---" + i);
									}
								}
							}
							currentSelect = position;
							break;

						case 3:
							if (currentSelect != position) {
								for (int i = 0; i < userCheckedItem.size(); i++) {
									if (userCheckedItem.get(i) == currentSelect) {
										userCheckedItem.remove(i);
									}
								}
								for (int i = 0; i < userCheckedAnswerList.size(); i++) {
									if (userCheckedAnswerList.get(i) == currentSelect) {
										userCheckedAnswerList.remove(i);
										System.out.println("userCheckedAnswerList.remove---" + i);
									}
								}
							}
							currentSelect = position;
							break;
						}
						if (!userCheckedItem.contains(position)) {
							userCheckedItem.add(position);
						}
						if (!userCheckedAnswerList.contains(position)) {
							userCheckedAnswerList.add(position);
						}
					} else {
						// Unticking removes this row's index from both lists.
						for (int i = 0; i < userCheckedItem.size(); i++) {
							if (userCheckedItem.get(i) == position) {
								userCheckedItem.remove(i);
							}
						}
						for (int i = 0; i < userCheckedAnswerList.size(); i++) {
							if (userCheckedAnswerList.get(i) == position) {
								userCheckedAnswerList.remove(i);
							}
						}
					}
					// Refreshing lets the other rows redraw, which for types 1 and 3 clears the
					// rows other than the new pick.
					choiceContentAdapter.notifyDataSetChanged(); //动态更新选项
				}
			});
			
			System.out.println("userCheckedAnswerList.size()+" + userCheckedAnswerList.size());
			// Ticks again the rows whose index the user picked, including picks restored from the
			// database in InitData.
			if (userCheckedAnswerList != null && userCheckedAnswerList.size() > 0) {
				for (int i = 0; i < userCheckedAnswerList.size(); i++) {
					if (userCheckedAnswerList.get(i) == position) {
						holder.optionCheckBox.setChecked(true);
					}
				}
			}
			
			return convertView;
		}
		
		 class ViewHolder {
			TextView optionName;
			TextView optionContent;
			CheckBox optionCheckBox;
		}
	 }
	
	/** 全角字符转半角字符 */
	public static String ToDBC(String input) {
		char[] c = input.toCharArray();
		for (int i = 0; i < c.length; i++) {
			if (c[i] == 12288) {
				c[i] = (char) 32;
				continue;
			}
			if (c[i] > 65280 && c[i] < 65375)
				c[i] = (char) (c[i] - 65248);
		}
		return new String(c);
	}

	/** 去除特殊字符或将所有中文标号替换为英文标号 */
	public static String StringFilter(String str)
			throws PatternSyntaxException {
		String tempStr = str.replaceAll("【", "[");
		tempStr = tempStr.replaceAll("】", "]");
		tempStr = tempStr.replaceAll("！", "!");//替换中文标号 
		// 清除掉特殊字符
		String regEx = "[『』]"; // 此处可以添加需要去掉的特殊字符
		Pattern p = Pattern.compile(regEx);
		Matcher m = p.matcher(tempStr);
		return m.replaceAll("").trim();
	}
	
	/** ASCII码转字符串 */
	public static String asciiToString(String value) {
		StringBuffer sbu = new StringBuffer();
		String[] chars = value.split(","); // 以","分割，把十进制的数存入chars
		for (int i = 0; i < chars.length; i++) {
			sbu.append((char) Integer.parseInt(chars[i]));
		}
		return sbu.toString();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (timer != null) {
			timer.cancel();
		}
		handler.removeMessages(0);
		AppLog.d("------------onDestroy()", "执行onDestroy()");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.all_okbtn:
			getUserInfo();
			Intent intent = new Intent(this, old_AnswerCardActivity.class);
			intent.putExtra("exerciseNum", exerciseNum);
			intent.putExtra("typeNum", typeNum);
			intent.putExtra("PaperId", newPaper.getPaperid());
			intent.putExtra("PaperName", newPaper.getPapername());
			startActivity(intent);
			finish();
			break;
		case R.id.all_return:
			getUserInfo();
			finish();
			break;
		}
	}
	
	/**
	 * Confirming saves the picks, then marks the paper as submitted with read count "1" and the
	 * submit time, opens the answers screen and tells the list screen to refresh.
	 */
	public void showSubmitDialog() {
		final DialogUtils dialogUtils = new DialogUtils(this, R.style.dialog_user);
		dialogUtils.setDialog_ok("确定");
		dialogUtils.setDialog_cancel("取消");
		dialogUtils.setDialog_text("交卷后会对试卷判分,是否提交试卷?");
		
		dialogUtils.setOnCancelListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogUtils.dismiss();
			}
		});
		
		dialogUtils.setOnOkListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				getUserInfo();
				ExercisesName eName = new ExercisesName();
				eName.setReadcount("1");
				// Set after getUserInfo, so that last save still records the use time and resume
				// point; later saves skip them.
				isSubmit = 1;
				eName.setLastsubmittime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis())));
				mDatabaseUtil.updateExercisesTime(eName, newPaper.getPaperid());
				Intent intent = new Intent(old_MultiplechoiceActivity.this, old_AnswersActivity.class);
				intent.putExtra("PaperName", newPaper.getPapername());
				intent.putExtra("PaperId", newPaper.getPaperid());
				startActivity(intent);
				sendBroadcast(new Intent(ExerciseActivity.updateExerciseStatus)); //刷新状态
				dialogUtils.dismiss();
				finish();
			}
		});
		
		dialogUtils.show();
	}
	
	/**
	 * Shows the current time at once, then the task adds one second every 1000 ms after a first
	 * delay of 1000 ms and asks the handler to redraw.
	 */
	public void Start() {//计时器
		exercise_time.setText(getTime(usedTime));
		if(tt == null){
			tt = new TimerTask(){

				@Override
				public void run() {
					usedTime ++;
					handler.sendEmptyMessage(0);
				}
			};
		}
		timer =  new Timer();
		timer.schedule(tt, 1000, 1000);
	}

	/**
	 * Formats seconds as hh:mm:ss with zero padding, e.g. 3725 gives "01:02:05"; hours are not
	 * capped, so 100 hours shows as "100".
	 */
	private String getTime(int time) {
		StringBuilder sb =  new StringBuilder();
		int hour = time/3600;
		sb.append(hour<10?"0"+hour:hour).append(":");
		int minute = (time%3600)/60;
		sb.append(minute<10?"0"+minute:minute).append(":");
		int sec = (time%3600)%60;
		sb.append(sec<10?"0"+sec:sec);
		return sb.toString();
	}
	
	/**
	 * Saves the current question: the sorted picks joined by "_" become the user option, e.g.
	 * picks [2, 0] become "0_2", and the record is "true" when the sorted picks equal the sorted
	 * answer, e.g. [0, 2] against "0,2".
	 */
	private void getUserInfo() {
		Collections.sort(userCheckedAnswerList);
		Collections.sort(optionList);
		StringBuffer sBuffer = new StringBuffer();
		for (int i = 0; i < userCheckedAnswerList.size(); i++) {
			if (i != userCheckedAnswerList.size() -1) {
				sBuffer.append(String.valueOf(userCheckedAnswerList.get(i)) + "_");
			} else {
				sBuffer.append(userCheckedAnswerList.get(i));
			}
		}
		userNewExercisesContent.setUserOption(sBuffer.toString());
		Log.d("userOption", sBuffer.toString());
		if (userCheckedAnswerList != null && userCheckedAnswerList.size() > 0) {
			// With nothing picked, the record field is not set at all.
			userNewExercisesContent.setRecord(userCheckedAnswerList.equals(optionList) + "");
		}
		mDatabaseUtil.updateExercises(userNewExercisesContent, newContent.getPaperId(), typeNum, newContent.getId());
		userExercisesName.setUsetime(usedTime+"");
		// Before submit it also stores the elapsed seconds, read count "0" and a resume point of
		// type and id, e.g. "2_5", then broadcasts so the exercise list refreshes.
		if (isSubmit == 0) {//没提交才更新做题次数
			userExercisesName.setReadcount("0");
			userExercisesName.setOrgid(typeNum+"_"+newContent.getId());
			mDatabaseUtil.updateExercisesTime(userExercisesName, newContent.getPaperId());
			AppLog.d("------------isSubmit", isSubmit +"");
			AppLog.d("------------newExercisesContent", mDatabaseUtil.selectPapers(newContent.getPaperId()).toString());
			sendBroadcast(new Intent(ExerciseActivity.updateExerciseStatus)); //刷新状态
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
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
	    // Saves and closes on the back key press and returns true, so the default back handling
	    // does not run as well.
	    if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
	    	AppLog.d("-----------dispatchKeyEvent", "dispatchKeyEvent");
	    	getUserInfo();
	    	finish();
	        return true;
	    }
	    return super.dispatchKeyEvent(event);
	}
}
