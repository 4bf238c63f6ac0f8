/*
 * Lists the options of one judge-type exercise question and colours them by state. The question
 * counts as answered when AppContext's answerQuestion entry for this pager position, keyed by the
 * position as a string, has isShowAnalysis set; with no entry the global isShowAnalysis flag
 * decides. Answered rows turn white and colour the text from the answer ranks; unanswered rows
 * only shade the selected row gray.
 */
package com.veldelin.simpleness.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldelin.cus.xyketang.R;
import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.entity.Option;
import com.veldelin.simpleness.utils.StringUtils;

import java.util.List;

public class IsFalseAdapter extends BaseAdapter {
	class ViewHolder {
		RelativeLayout rel_option;
		TextView txt_option;
	}

	private Context context;
	private AppContext appContext;
	private LayoutInflater mlInflater;
	private List<Option> data;
	/**
	 * Position of the chosen option, compared with list positions in getView; public so callers
	 * can change it and redraw.
	 */
	public int selectItem;
	private String[] objectAnswer;
	private int pagerPosition;

	public IsFalseAdapter(Context context,
						  List<Option> mList, int rank, String answer,int pagerPosition) {
		this.context = context;
		appContext = (AppContext) context.getApplicationContext();
		this.data = mList;
		this.selectItem = rank;
		// The comma-separated answer string becomes an array of option ranks, e.g. "1,3" marks
		// options ranked 1 and 3 as correct.
		this.objectAnswer = StringUtils.convertStrToArray(answer, ",", -1);

		this.mlInflater = LayoutInflater.from(context);
		this.pagerPosition=pagerPosition;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {

		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mlInflater.inflate(R.layout.exercise_judge_list_option, null);
			holder.rel_option = (RelativeLayout)convertView.findViewById(R.id.rel_option);
			holder.txt_option = (TextView) convertView.findViewById(R.id.txt_option);
			convertView.setTag(holder);
		}
		else {
			holder = (ViewHolder) convertView.getTag();
		}

		// 如果是已答状态
		if (appContext.answerQuestion.get(pagerPosition+"")!=null?appContext.answerQuestion.get(pagerPosition+"").isShowAnalysis:appContext.isShowAnalysis) {
			holder.rel_option.setBackgroundColor(context.getResources().getColor(R.color.white_color));
			boolean isCorrectOption = false;
			String[] answers = objectAnswer;
			int length = answers.length;

			// Matches by string, comparing each answer entry with the option's rank plus "".
			for(int index = 0; index < length; ++index) {
				String rank = answers[index];
				if(rank.equals(data.get(position).getRank() + "")) {
					isCorrectOption = true;
					break;
				}
			}

			// Traced: correct and selected gives green, correct but not selected gives red, wrong
			// and selected gives red, and a wrong unselected option keeps its current text colour.
			if(isCorrectOption) {
				if(this.selectItem == position) {
					holder.txt_option.setTextColor(context.getResources().getColor(R.color.green_color));
				} else {
					holder.txt_option.setTextColor(context.getResources().getColor(R.color.red));
				}
			} else if(this.selectItem == position) {
				holder.txt_option.setTextColor(context.getResources().getColor(R.color.red));
			}
		} else if(this.selectItem == position) {// 还没有提交的状态，点击改变颜色
			holder.rel_option.setBackgroundColor(context.getResources().getColor(R.color.gray_color));
		} else {
			holder.rel_option.setBackgroundColor(context.getResources().getColor(R.color.white_color));
		}

		holder.txt_option.setText(data.get(position).getContent());

		return convertView;
	}
}
