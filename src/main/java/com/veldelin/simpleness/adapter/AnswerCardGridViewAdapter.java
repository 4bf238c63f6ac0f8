/*
 * Fills one answer-card section's grid with a button for each question that belongs to that big
 * question. Each button is colored from the answers stored in the application's
 * AppContext.answerQuestion map. The constructor filters the paper's full subject list down to
 * this section and records each question's 1-based overall number. getView uses those numbers both
 * as button labels and, minus one, as keys into the answer map. Clicking a button either opens
 * AnswerActivity on that question or returns the question number to the calling activity,
 * depending on isfromAnswerResult and the ExitAppUtils state.
 */
package com.veldelin.simpleness.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.veldelin.cus.xyketang.R;
import com.veldelin.simpleness.activity.AnswerActivity;
import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.entity.BigQuestions;
import com.im.bean.ExamPaper;
import com.veldelin.simpleness.entity.Subject;
import com.veldelin.simpleness.utils.ConstantUtils;
import com.veldelin.simpleness.utils.ExitAppUtils;
import com.veldelin.simpleness.utils.FileUtils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class AnswerCardGridViewAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private Activity activity;
	private Context context;
	private List<Subject> subjectList;
	/**
	 * Holds the 1-based position in the full subject list for each entry of subjectList, at the
	 * same index.
	 */
	private List<Integer> pageIndexList;
	private ExamPaper examPaper;
	private AppContext appContext;
	private boolean isfromAnswerResult;
	private boolean isCorrect;
	private int examPaperType;
	private int distributeId;

	public AnswerCardGridViewAdapter(Activity activity, Context context, BigQuestions bigQuestions, List<Subject> subjectList,
	                                 ExamPaper examPaper, boolean isfromAnswerResult, boolean isCorrect, int examPaperType, int distributeId) {
		this.context = context;
		this.activity = activity;
		appContext = (AppContext) context.getApplicationContext();
		inflater = LayoutInflater.from(context);
		this.subjectList = new ArrayList<>();
		this.pageIndexList = new ArrayList<>();
		// Keeps the subjects whose examTopicId, turned into a string, equals the section's id. For
		// example, if only full-list indexes 0 and 3 match, subjectList holds those two and
		// pageIndexList is [1, 4].
		for (int i = 0; i < subjectList.size(); i++) {
			if (bigQuestions.getId().equals("" + subjectList.get(i).getExamTopicId()) ) {
				this.subjectList.add(subjectList.get(i));
				this.pageIndexList.add(i + 1);
			}
		}
		this.examPaper = examPaper;
		this.isfromAnswerResult = isfromAnswerResult;
		this.isCorrect = isCorrect;
		this.examPaperType = examPaperType;
		this.distributeId = distributeId;
	}

	@Override
	public int getCount() {
		return subjectList.size();
	}

	@Override
	public Object getItem(int position) {
		return subjectList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private class ViewHolder {
		TextView button;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder mViewHolder;
		if (convertView == null) {
			mViewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.gridview_item_answer_card, null, false);
			mViewHolder.button = (TextView) convertView.findViewById(R.id.gridview_item_button);

			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}
		// subjectList is created in the constructor, so the null check only ever fails on a
		// missing button view.
		if (subjectList != null && mViewHolder.button != null) {
			final int mPosition = position;
			//设置显示
			mViewHolder.button.setText(pageIndexList.get(position) + "" );
			// Keys into answerQuestion are zero-based strings, so question number 4 is looked up
			// as "3". With no entry, the button gets the unanswered style.
			if( appContext.answerQuestion.get((pageIndexList.get(position)-1)+"" )!=null ){
				// When an entry exists but its answer list is empty, result mode shows it as
				// wrong. Otherwise it keeps the unanswered style.
				if(appContext.answerQuestion.get(( (pageIndexList.get(position)-1))+""  ).answer.size()==0){
					if (isfromAnswerResult) {
						mViewHolder.button.setTextColor(context.getResources().getColor(R.color.white_color));
						mViewHolder.button.setBackgroundResource(R.drawable.bg_wrong_exercise_list_option);
					} else {
						//未作答
						mViewHolder.button.setTextColor(context.getResources().getColor(R.color.font_other_color));
						mViewHolder.button.setBackgroundResource(R.drawable.bg_unselect_exercise_list_option);
					}
				}else{
					//已作答
					mViewHolder.button.setTextColor(context.getResources().getColor(R.color.white_color));
					// In result mode, an answered question is colored by its isRight flag. Outside
					// result mode, it only shows as selected.
					if (isfromAnswerResult) {
						if (appContext.answerQuestion.get(( (pageIndexList.get(position)-1))+"" ).isRight) {
							mViewHolder.button.setBackgroundResource(R.drawable.bg_right_exercise_list_option);
						} else {
							mViewHolder.button.setBackgroundResource(R.drawable.bg_wrong_exercise_list_option);
						}
					} else {
						mViewHolder.button.setBackgroundResource(R.drawable.bg_selected_exercise_list_option);
					}
				}

			}else{
				//未作答
				mViewHolder.button.setTextColor(context.getResources().getColor(R.color.font_other_color));
				mViewHolder.button.setBackgroundResource(R.drawable.bg_unselect_exercise_list_option);
			}
			// The listener is replaced on every bind, and it captures mPosition, so a recycled
			// button always acts for the question it currently shows.
			mViewHolder.button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(activity,
							AnswerActivity.class);
					// questionNumber carries the 1-based overall number, not the grid position.
					intent.putExtra(
							"questionNumber",
							pageIndexList.get(mPosition));
					intent.putExtra("distributeId",distributeId);
					intent.putExtra(ConstantUtils.examPaperType,examPaperType);
					if (isfromAnswerResult) {
						// When ExitAppUtils reports that AnswerActivity is not marked as exited, a
						// new AnswerActivity is started with the result flags and the paper.
						// Otherwise the intent goes back as the caller's result.
						if (!ExitAppUtils.getInstance().isExitAnswerActivity()) {
							intent.putExtra(ConstantUtils.isfromAnswerResult,
									isfromAnswerResult);
							intent.putExtra(ConstantUtils.isCorrect,
									isCorrect);
							// Papers with fewer than 1500 subjects travel whole inside the intent.
							// Larger ones go as a stub ExamPaper that holds only the id, and the
							// full paper is written as Gson JSON to a file named "em" plus that
							// id.
							if (examPaper.getSubjectList().size() < 1500) {
								intent.putExtra("examPaper",
										examPaper);
							} else {
								FileUtils fileUtils = new FileUtils(context);
								ExamPaper exam = new ExamPaper();
								exam.setExamPaperNamId(examPaper.getExamPaperNamId());
								intent.putExtra("examPaper",
										exam);
								fileUtils.writeStringToFile("em"+
										examPaper.getExamPaperNamId(),
										new Gson().toJson(examPaper));
							}
							activity.startActivity(intent);
						} else {
							activity.setResult(Activity.RESULT_OK,
									intent);
							activity.finish();
						}
					} else {
						// Outside result mode, choosing a question always finishes this activity
						// and hands the intent back as RESULT_OK.
						activity.setResult(Activity.RESULT_OK, intent);
						activity.finish();
					}

				}

			});

		}

		return convertView;
	}

}
