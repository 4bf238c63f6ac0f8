/*
 * Steps through one test paper's questions one at a time as checkbox lists: single-choice
 * questions first, then multiple-choice, then true/false. onCreate reads the paper and a
 * canSkipTest flag from the intent, and it creates one empty answer list per question. InitData
 * then redraws the screen for the 1-based currentNum, and the previous and next buttons call it
 * again after changing that number. The adapter's checkbox listeners write the checked option
 * positions into userCheckedAnswerList and enable or disable the next button. On the last question
 * that button becomes a submit, which stores the answers in the paper and opens
 * AnswersListActivity.
 */
package com.veldelin.simpleness.exercise;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.veldelin.cus.xyketang.R;
import com.veldelin.simpleness.activity.BaseActivity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class MultiplechoiceActivity_Playing extends BaseActivity implements OnClickListener {
	/**
	 * When false, the back key is swallowed and the skip button is hidden, so the user can only
	 * leave by submitting.
	 */
	private boolean canSkipTest;
	private TestPaper testPaper;
	private final LinkedList<LinkedList<Integer>> correctAnswer = new LinkedList<LinkedList<Integer>>();
	private int allCount = 0;
	private ScrollView scrollView_multiplechoice;
	private TextView lastExercise;
	private TextView nextExercise;
	/**
	 * 1-based index of the shown question across all three groups; the answer lists are indexed
	 * with currentNum - 1.
	 */
	private int currentNum = 1;
	private final List<Integer> answerList = new ArrayList<Integer>();
	/**
	 * One list per question, holding the 0-based positions of the options the user has checked. It
	 * must have allCount entries before InitData runs, because every access uses get(currentNum -
	 * 1).
	 */
	private final LinkedList<LinkedList<Integer>> userCheckedAnswerList = new LinkedList<LinkedList<Integer>>();
	private final LinkedList<Map<String, String>> optionContentsAndRank = new LinkedList<Map<String, String>>();
	/**
	 * Option texts of the current question in the map's iteration order. The adapter takes its row
	 * count and row text from this list, so it is cleared before each question is loaded.
	 */
	private final LinkedList<String> optionContents = new LinkedList<String>();
	private TextView textView_questionType;
	private TextView skip;// 跳过题目
	private ChoiceContentAdapter choiceContentAdapter;
	private LinearLayout layout;
	private ListView listView_choiceContent;
	private TextView title;
	private String type;
	private int typeNum;
	private ExercisesContent thisExercisesContent;
	private LinkedList<ExercisesContent> singleExercisesContents = new LinkedList<ExercisesContent>();
	private LinkedList<ExercisesContent> judgeExercisesContents = new LinkedList<ExercisesContent>();
	private LinkedList<ExercisesContent> MultipleExercisesContents = new LinkedList<ExercisesContent>();
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event of a press is handled here; when skipping is not allowed,
		// returning true consumes it and the activity stays open.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			if (canSkipTest) {
				return super.onKeyDown(keyCode, event);
			} else {
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentView(R.layout.answers_multiplechoice_playing);
		scrollView_multiplechoice = (ScrollView) findViewById(R.id.scrollView_multiplechoice);
		nextExercise = (TextView) findViewById(R.id.nextExercise);
		lastExercise = (TextView) findViewById(R.id.lastExercise);
		textView_questionType = (TextView) findViewById(R.id.textView_questionType);
		skip = (TextView) findViewById(R.id.skip);
		skip.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		Bundle extras = this.getIntent().getExtras();
		testPaper = (TestPaper) extras.getSerializable("testPaper");
		canSkipTest = extras.getBoolean("canSkipTest");
		if (!canSkipTest) {
			skip.setVisibility(View.GONE);
		}
		singleExercisesContents = testPaper.getSingleList()
				.getExercisesContentList();
		judgeExercisesContents = testPaper.getJudgeList()
				.getExercisesContentList();
		MultipleExercisesContents = testPaper.getMultipleList()
				.getExercisesContentList();
		// Total question count; reaching it marks the last question, where the next button turns
		// into submit.
		allCount = singleExercisesContents.size() + judgeExercisesContents.size()
				+ MultipleExercisesContents.size();
		// Fills in an empty answer list for each question, so later get calls by index never run
		// past the end.
		for (int i = 0; i < allCount; i++) {
			LinkedList<Integer> list = new LinkedList<Integer>();
			userCheckedAnswerList.add(i, list);
		}
		InitData();
	}
	/**
	 * Rebuilds the screen for currentNum. Navigation works by changing currentNum and calling this
	 * again, so every listener and label is reset here rather than patched.
	 */
	private void InitData() {
		nextExercise.setText("下一题");
		nextExercise.setTextColor(getResources().getColor(R.color.theme_blue));
		lastExercise.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				currentNum--;
				InitData();
			}
		});
		nextExercise.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				currentNum++;
				InitData();
			}
		});
		//最后一道题的情况
		if (currentNum == allCount) {
			nextExercise.setText("提交");
			nextExercisesSetOnclick();
		}
		// This check comes after the next and submit listeners are set, so for an unanswered
		// question it wins and leaves the button greyed with no listener. A checkbox listener
		// enables the button again once an option is checked.
		if (userCheckedAnswerList.get(currentNum - 1).size() == 0) {
			nextExercise.setTextColor(Color.parseColor("#555555"));
			nextExercise.setOnClickListener(null);
		}
		nextExercise.setVisibility(View.VISIBLE);
		lastExercise.setVisibility(View.VISIBLE);
		//第一题则不显示上一题
		if (currentNum == 1) {
			lastExercise.setVisibility(View.GONE);
		}
		optionContents.clear();
		answerList.clear();
		title = (TextView) findViewById(org.xwalk.core.R.id.title);
		listView_choiceContent = (ListView) findViewById(R.id.listView_choiceContent);
		layout = (LinearLayout) LayoutInflater.from(getApplicationContext()).inflate(
				R.layout.answers_multiplechoice, null);
		thisExercisesContent = new ExercisesContent();
		// Numbering runs through singles, then multiples, then true/false. With 3 single, 2
		// multiple and 4 true/false questions, currentNum 5 picks multiple index 5-3-1=1 and
		// currentNum 6 picks true/false index 6-3-2-1=0.
		if (currentNum <= singleExercisesContents.size()) {
			thisExercisesContent = singleExercisesContents.get(currentNum - 1);
			type = "单选题";
			typeNum = 1;
		} else if (currentNum <= singleExercisesContents.size() + MultipleExercisesContents.size()) {
			thisExercisesContent = MultipleExercisesContents.get(currentNum
					- singleExercisesContents.size() - 1);
			type = "多选题";
			typeNum = 2;
		} else {
			thisExercisesContent = judgeExercisesContents.get(currentNum
					- singleExercisesContents.size() - MultipleExercisesContents.size() - 1);
			type = "是非题";
			// True/false shares typeNum 1 with single choice, so only one option can stay checked.
			typeNum = 1;
		}
		textView_questionType.setText("问题" + currentNum + "(" + type + "):");
		title.setText(thisExercisesContent.getQuestionContent());
		LinkedHashMap<String, String> optionContent = thisExercisesContent.getOptionContent();
		String[] ss = thisExercisesContent.getAnswer().split(",");
		for (int i = 0; i < ss.length; i++) {
			LinkedList<Integer> list = new LinkedList<Integer>();
			list.add(Integer.parseInt(ss[i]));
			correctAnswer.add(currentNum - 1, list);
		}
		for (Map.Entry<String, String> entry : optionContent.entrySet()) {
			LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
			optionContent.put(entry.getKey(), entry.getValue());
			optionContentsAndRank.add(map);
			optionContents.add(entry.getValue());
		}
		choiceContentAdapter = new ChoiceContentAdapter();
		listView_choiceContent.setAdapter(choiceContentAdapter);
		// Posted so the scroll to the top runs after the new list content has been laid out, and
		// each question starts at its top.
		scrollView_multiplechoice.post(new Runnable() {
			@Override
			public void run() {
				scrollView_multiplechoice.fullScroll(ScrollView.FOCUS_UP);
			}
		});
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	/**
	 * Turns the next button into submit: the answers are attached to the paper, the results screen
	 * opens, and this activity finishes so back does not return to the quiz.
	 */
	private void nextExercisesSetOnclick() {
		nextExercise.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(MultiplechoiceActivity_Playing.this,
						AnswersListActivity.class);
				intent.putExtra("testPaper", testPaper);
				testPaper.setUserCheckedAnswerList(userCheckedAnswerList);
				startActivity(intent);
				finish();
			}
		});
	}
	/**
	 * Draws one checkbox row per entry of optionContents and keeps the rows in step with
	 * userCheckedAnswerList for the current question.
	 */
	class ChoiceContentAdapter extends BaseAdapter {
		private final LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
		public ChoiceContentAdapter() {
		}
		@Override
		public int getCount() {
			return optionContents.size();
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
			// A fresh row is inflated for each call, so its checkbox starts unchecked and carries
			// no listener from an earlier position.
			View view = inflater.inflate(R.layout.item_listview_multiplechoice, parent, false);
			ViewHolder holder = new ViewHolder();
			holder.optionName = (TextView) view.findViewById(R.id.optionName);
			holder.optionContent = (TextView) view.findViewById(R.id.optionContent);
			holder.optionCheckBox = (CheckBox) view.findViewById(R.id.optionCheckBox);
			view.setTag(holder);
			// 65 + position is added before the string concatenation, so position 2 gives "67",
			// which asciiToString turns into C; rows are lettered A, B, C in order.
			holder.optionName.setText(asciiToString(65 + position + ""));
			holder.optionContent.setText(optionContents.get(position));
			holder.optionContent.setTextColor(Color.parseColor("#555555"));
			// Restores the checked state from the saved answers when returning to a question or
			// after a redraw.
			for (int i = 0; i < userCheckedAnswerList.get(currentNum - 1).size(); i++) {
				if (userCheckedAnswerList.get(currentNum - 1).get(i).intValue() == position) {
					holder.optionCheckBox.setChecked(true);
				}
			}
			// The listener is attached after the restore above, so setChecked(true) there does not
			// run it and add the answer a second time.
			holder.optionCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked) {
						// typeNum 1 replaces the stored answer with this position. typeNum 2
						// appends it unless it is already present, so a multiple-choice answer
						// keeps the order in which options were checked.
						switch (typeNum) {
							case 1:
								userCheckedAnswerList.get(currentNum - 1).clear();
								userCheckedAnswerList.get(currentNum - 1).add(position);
								nextExercise.setTextColor(getResources().getColor(R.color.theme_blue));
								//最后一道题的情况
								if (currentNum == allCount) {
									nextExercisesSetOnclick();
								} else {
									nextExercise.setOnClickListener(new OnClickListener() {
										@Override
										public void onClick(View view) {
											currentNum++;
											InitData();
										}
									});
								}
								break;
							case 2:
								if (!userCheckedAnswerList.get(currentNum - 1).contains(position)) {
									userCheckedAnswerList.get(currentNum - 1).add(position);
									nextExercise.setTextColor(getResources().getColor(R.color.theme_blue));
									//最后一道题的情况
									if (currentNum == allCount) {
										nextExercisesSetOnclick();
									} else {
										nextExercise.setOnClickListener(new OnClickListener() {
											@Override
											public void onClick(View view) {
												currentNum++;
												InitData();
											}
										});
									}
								}
								break;
						}
					} else {
						for (int i = 0; i < userCheckedAnswerList.get(currentNum - 1).size(); i++) {
							if (userCheckedAnswerList.get(currentNum - 1).get(i).intValue() == position) {
								userCheckedAnswerList.get(currentNum - 1).remove(i);
							}
						}
						// With no option left checked, the next or submit button is greyed and its
						// listener removed, matching InitData's rule for unanswered questions.
						if (userCheckedAnswerList.get(currentNum - 1).size() == 0) {
							nextExercise.setTextColor(Color.parseColor("#555555"));
							nextExercise.setOnClickListener(null);
						}
					}
					// Redraws every row from userCheckedAnswerList; for single choice this
					// unchecks the previously checked box, because its position was cleared above.
					choiceContentAdapter.notifyDataSetChanged();
				}
			});
			return view;
		}
		class ViewHolder {
			TextView optionName;
			TextView optionContent;
			CheckBox optionCheckBox;
		}
	}
	@Override
	public void onClick(View view) {
	}
	private void InitAnswerData() {
	}
	/**
	 * 全角转半角
	 */
	public static String ToDBC(String input) {
		// Full-width space 12288 becomes an ASCII space, and characters 65281 to 65374 are shifted
		// down by 65248 onto ASCII 33 to 126. For example, 65313 becomes 65, the letter A, while
		// other characters are left unchanged.
		char[] c = input.toCharArray();
		for (int i = 0; i < c.length; i++) {
			if (c[i] == 12288) {
				c[i] = (char) 32;
				continue;
			}
			if (c[i] > 65280 && c[i] < 65375) {
				c[i] = (char) (c[i] - 65248);
			}
		}
		return new String(c);
	}
	/**
	 * Maps the full-width brackets and exclamation mark to ASCII, deletes 『 and 』, then trims;
	 * "【A】！『x』 " becomes "[A]!x".
	 */
	public static String StringFilter(String str) throws PatternSyntaxException {
		str = str.replaceAll("【", "[").replaceAll("】", "]").replaceAll("！", "!")
		//转换成半角
		;
		String regEx = "[『』]";
		// clean special symbol
		Pattern p = Pattern.compile(regEx);
		Matcher m = p.matcher(str);
		str = m.replaceAll("").trim();
		return str;
	}
	/**
	 * ascii码转字符串
	 */
	public static String asciiToString(String value) {
		// Each comma-separated decimal code becomes one char, so "72,105" gives "Hi"; a part that
		// is not a number makes parseInt throw NumberFormatException.
		StringBuffer sbu = new StringBuffer();
		String[] chars = value.split(",");
		for (int i = 0; i < chars.length; i++) {
			sbu.append((char) Integer.parseInt(chars[i]));
		}
		return sbu.toString();
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	protected void onPause() {
		super.onPause();
	}
}
