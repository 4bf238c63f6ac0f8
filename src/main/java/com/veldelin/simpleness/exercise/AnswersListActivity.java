/*
 * Shows a finished test paper as a read-only review list: each question appears with its type,
 * text, analysis, correct option letters and options, with the user's picks checked and correct
 * options tinted green. onCreate takes the TestPaper from the launching intent. It puts
 * single-choice, multiple-choice and judge questions into one index space in that order. For each
 * question it then stores the option texts and the zero-based positions of the correct options.
 * AnswersListAdapter maps a row back to its question in the same order and gives those lists, plus
 * the user's checked positions for that row, to a new ChoiceContentAdapter.
 */
package com.veldelin.simpleness.exercise;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.veldelin.cus.xyketang.R;
import com.veldelin.simpleness.activity.BaseActivity;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;

public class AnswersListActivity extends BaseActivity {

	private ListView listView_answersList;
	private TestPaper testPaper;
	private LinkedList<LinkedList<Integer>> userCheckedAnswerList;
	private ExercisesContent exercisesContent;
	private ExercisesContent thisExercisesContent;
	
	private LinkedList<LinkedList<String>> allChoiceContents=new LinkedList<LinkedList<String>>();

	private TextView close;
	private int allCount;
	/**
	 * Parsed numeric answer keys, one list per question in the combined order; for example, an
	 * answer of "1,3" becomes [1, 3].
	 */
	private final LinkedList<LinkedList<Integer>> correctAnswer=new LinkedList<LinkedList<Integer>>();
	
	/**
	 * For each question, the zero-based indexes (in option iteration order) of the options whose
	 * key equals one of that question's answer numbers.
	 */
	private final LinkedList<LinkedList<Integer>> correctAnswerPositions=new LinkedList<LinkedList<Integer>>();


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentView(R.layout.activity_answerslist);

		listView_answersList = (ListView) findViewById(R.id.listView_answers);
		close = (TextView) findViewById(R.id.close);
		// The skip and close views share one listener, so both just finish the activity.
		skip = (TextView) findViewById(R.id.skip);
		View.OnClickListener listener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		};
		skip.setOnClickListener(listener);
		close.setOnClickListener(listener);
		
		
		// getSerializableExtra returns null when there is no "testPaper" extra, so the next line
		// would then throw NullPointerException.
		testPaper = (TestPaper) getIntent().getSerializableExtra("testPaper");
		userCheckedAnswerList=testPaper.getUserCheckedAnswerList();
		
		
		
		//添加单选题
		singleExercisesContents=testPaper.getSingleList().getExercisesContentList();
		
		//添加判断题
		judgeExercisesContents=testPaper.getJudgeList().getExercisesContentList();
		
		//添加多选题
		MultipleExercisesContents=testPaper.getMultipleList().getExercisesContentList();
		
		// 试卷当前题总数
		allCount = singleExercisesContents.size() + judgeExercisesContents.size()
				+ MultipleExercisesContents.size();
		

		// Creates an empty list per question up front so that correctAnswerPositions.get(j) in the
		// next loop always finds a list; add(j, ...) with j equal to the current size just
		// appends.
		for(int j=0;j<allCount;j++){
			LinkedList<Integer> as=new LinkedList<Integer>();
			correctAnswerPositions.add(j, as);
		}
			
		
		// The order is singles, then multiples, then judges, not the order the lists were read
		// above. With 3 singles, 2 multiples and 4 judges, j=4 gives 5 <= 5, so it is multiple
		// index 1, and j=6 gives judge index 6-3-2=1.
		for (int j = 0; j < allCount; j++) {
			if (j + 1 <= singleExercisesContents.size()) {
				exercisesContent = singleExercisesContents.get(j);
			} else if (j + 1 <= singleExercisesContents.size()
					+ MultipleExercisesContents.size()) {
				exercisesContent = MultipleExercisesContents.get(j
						- singleExercisesContents.size());
			} else {
				exercisesContent = judgeExercisesContents
						.get(j
								- singleExercisesContents.size()
								- MultipleExercisesContents.size());
			}
			
			LinkedList<String> choiceContent = new LinkedList<String>();
			
			String thisCorrectAnswer=exercisesContent.getAnswer();

			// The answer must be comma-separated integers; any piece that is not one makes
			// parseInt throw NumberFormatException, which escapes onCreate.
			String[] abs=thisCorrectAnswer.split(",");
			
			
			
			LinkedList<Integer> as =new LinkedList<Integer>();
			
			for(int k=0;k<abs.length;k++){
				
				as.add(Integer.parseInt(abs[k]));
			}
			correctAnswer.add(j, as);
			
			LinkedHashMap<String, String> optionContent = exercisesContent
					.getOptionContent();
			
			// LinkedHashMap iterates in insertion order, so an option's position here is its
			// display position. With keys "1".."4" in order and answer "2,4", the positions
			// recorded are 1 and 3.
			for (Map.Entry<String, String> entry : optionContent.entrySet()) {
				LinkedHashMap<String, String> tempMap = new LinkedHashMap<String, String>();
				tempMap.put(entry.getKey(), entry.getValue());
				choiceContent.add(entry.getValue());
				// Answer numbers are compared as strings against the option keys, so a key must be
				// the plain decimal text of the number; an answer number repeated in the key list
				// adds the same position twice.
				for(int k=0;k<as.size();k++){
					if(entry.getKey().equals(""+as.get(k))){
						correctAnswerPositions.get(j).add(choiceContent.size()-1);
					}
				}
				
			}
			allChoiceContents.add(choiceContent);
			for(int k=0;k<choiceContent.size();k++){
				System.out.println("ABC"+"correctAnswerPositions"+choiceContent.get(k));
			}
			for(int k=0;k<correctAnswerPositions.get(j).size();k++){
				System.out.println("correctAnswerPositions"+correctAnswerPositions.get(j).get(k));
			}
		}
		
		try {
			// Set only after every per-question list is built, because the adapters read allCount,
			// allChoiceContents and correctAnswerPositions by position.
			listView_answersList.setAdapter(new AnswersListAdapter());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 把单选题，判断题，多选题的内容，分别装进 singleExercisesContents,
	 * judgeExercisesContents, MultipleExercisesContents
	 */

	private TextView skip;
	private LinkedList<ExercisesContent> singleExercisesContents=new LinkedList<ExercisesContent>();
	private LinkedList<ExercisesContent> judgeExercisesContents=new LinkedList<ExercisesContent>();
	private LinkedList<ExercisesContent> MultipleExercisesContents=new LinkedList<ExercisesContent>();
	
	 /**
	  * Turns each comma-separated decimal code into one char. Callers pass a single code built as
	  * index+65, so 0 gives "A" and 2 gives "C".
	  */
	 public static String asciiToString(String value)  
	    {  
		 
	        StringBuffer sbu = new StringBuffer();  
	        String[] chars = value.split(","); //以","分割，把十进制的ASCII字符存入数组  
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
		
	/**
	 * Outer list rows, one per question; getCount comes from allCount, worked out in onCreate.
	 */
	class AnswersListAdapter extends BaseAdapter {
		
		private final LayoutInflater inflater;
		
		public AnswersListAdapter() {
			inflater = LayoutInflater.from(getApplicationContext());
		}

		@Override
		public int getCount() {
			return allCount;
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
			// thisExercisesContent is an activity field, so every bind overwrites it; it only
			// holds the question of the row most recently bound.
			thisExercisesContent = new ExercisesContent();
			String questionType = null;
			ViewHolder holder;
			// Inflates and looks up child views only for a new row; a recycled row reuses the
			// holder stored in its tag.
			if (convertView == null) {
				convertView = inflater
						.inflate(R.layout.item_answerlist, parent, false);
				holder = new ViewHolder();
				holder.title = (TextView) convertView
						.findViewById(org.xwalk.core.R.id.title);
				holder.textView_questionType = (TextView) convertView
						.findViewById(R.id.textView_questionType);
				holder.analysis=(TextView)convertView.findViewById(R.id.analysis);
				holder.correctOption=(TextView)convertView.findViewById(R.id.correctOption);
				holder.listView_choiceContent=(MyListView)convertView.findViewById(R.id.listView_choiceContent);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// 问题内容赋值
			if (position + 1 <= singleExercisesContents.size()) {
				thisExercisesContent = singleExercisesContents.get(position);
				questionType = "单选题";
			} else if (position + 1 <= singleExercisesContents.size()
					+ MultipleExercisesContents.size()) {
				thisExercisesContent = MultipleExercisesContents.get(position
						- singleExercisesContents.size());
				questionType = "多选题";
			} else {
				thisExercisesContent = judgeExercisesContents.get(position
						- singleExercisesContents.size()
						- MultipleExercisesContents.size());
				questionType = "是非题";
			}
			holder.textView_questionType.setText("问题" + (position + 1) + "("
					+ questionType + "):");
			holder.title.setText(thisExercisesContent
					.getQuestionContent());
			holder.analysis.setText(thisExercisesContent.getAnalysis());
			
			String rightAnswerStr="";
			// Builds the letters of the correct answer from the stored positions; [0, 2] gives
			// "AC".
			for(int k=0;k<correctAnswerPositions.get(position).size();k++){
				rightAnswerStr+=asciiToString(""+(correctAnswerPositions.get(position).get(k)+65));
			}
			holder.correctOption.setText(rightAnswerStr);
			
			// A new option adapter on every bind; userCheckedAnswerList needs an entry for each
			// position, otherwise get throws IndexOutOfBoundsException.
			holder.listView_choiceContent.setAdapter(new ChoiceContentAdapter(allChoiceContents.get(position),correctAnswerPositions.get(position),userCheckedAnswerList.get(position)));
			return convertView;
		}
		
		
		
		

		class ViewHolder {
			TextView title;
			TextView textView_questionType;
			MyListView listView_choiceContent;
			TextView correctOption;
			TextView analysis;
		}
	}
	
	/**
	 * Renders one question's options, marking the user's choices and the correct ones from the
	 * position lists it is given.
	 */
	class ChoiceContentAdapter extends BaseAdapter{
		LayoutInflater  inflater = LayoutInflater.from(getApplicationContext());
		LinkedList<String> optionContents;
		LinkedList<Integer> correctPositions;
		LinkedList<Integer> userCheckedList;
		

		public ChoiceContentAdapter(LinkedList<String> optionContents,LinkedList<Integer> correctPositions,LinkedList<Integer> userCheckedList){
			this.optionContents = optionContents;
			this.correctPositions=correctPositions;
			this.userCheckedList=userCheckedList;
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
		public View getView(int position, View convertView, ViewGroup parent) {
			
			ViewHolder holder = null;
			
			// A fresh row is inflated on every call instead of reusing convertView, so each row
			// starts unchecked and in the default color before the state below is applied.
			convertView = inflater.inflate(R.layout.item_listview_multiplechoice, parent,
					false);
			holder = new ViewHolder();
			holder.optionName = (TextView) convertView
					.findViewById(R.id.optionName);
			holder.optionContent = (TextView) convertView
					.findViewById(R.id.optionContent);
			holder.optionCheckBox = (CheckBox) convertView
					.findViewById(R.id.optionCheckBox);
			convertView.setTag(holder);

			
			
				holder.optionName.setText(AnswersListActivity.asciiToString(""+(position+65)));
				holder.optionContent.setText(optionContents.get(position));
				holder.optionContent.setTextColor(Color.parseColor("#555555"));
				for(int k=0;k<userCheckedList.size();k++){
					// userCheckedList holds zero-based option positions, and the Integer is
					// unboxed for the comparison; matching more than once just sets checked again.
					if(userCheckedList.get(k)==position){
						holder.optionCheckBox.setChecked(true);
					}
				}
				// The checkbox only shows the user's pick, so clicks are turned off.
				holder.optionCheckBox.setClickable(false);
			
			// Correct options get green text whether or not the user checked them, so a checked
			// grey option marks a wrong pick.
			for(int k=0;k<correctPositions.size();k++){
				if(correctPositions.get(k)==position){
					holder.optionContent.setTextColor(Color.parseColor("#88CC55"));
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

}
