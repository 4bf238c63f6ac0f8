/*
 * Lists per-question-type score statistics, one row per QuestionTypeStatistics entry. Each row
 * shows the type name and "correct/total" scores. Both scores pass through oneDecimalPlaces, which
 * rounds to one decimal and drops a zero fraction.
 */
package com.veldelin.simpleness.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.veldelin.cus.xyketang.R;
import com.veldelin.simpleness.entity.QuestionTypeStatistics;

import java.util.List;
import java.util.Locale;

public class AnswerResultAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<QuestionTypeStatistics> listData;
	
	
	public AnswerResultAdapter(Context context, List<QuestionTypeStatistics> listData) {
		inflater= LayoutInflater.from(context);
		this.listData=listData;
	}
	
	@Override
	public int getCount() {
		return listData.size();
	}

	@Override
	public Object getItem(int position) {
		return listData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder=new ViewHolder();
			convertView = inflater.inflate(
					R.layout.list_answer_result_item, parent, false);
			holder.item_type_name=(TextView) convertView.findViewById(R.id.item_type_name);
			holder.item_type_score=(TextView) convertView.findViewById(R.id.item_type_score);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		// The two score fields are used as Number-like values through doubleValue(), so a null
		// field throws here.
		holder.item_type_name.setText(listData.get(position).questionTypeName + "：");
		holder.item_type_score.setText(
				oneDecimalPlaces(listData.get(position).sumCorrectScore.doubleValue())
						+ "/" + oneDecimalPlaces(listData.get(position).sumScore.doubleValue()));
		return convertView;
	}
	class ViewHolder{
		TextView item_type_name;
		TextView item_type_score;
	}
	/**
	 * Rounds with %.1f under Locale.US, so the decimal separator is always a dot that parseDouble
	 * can read. A value whose tenths truncate to 0, such as 0.04 becoming 0.0, returns "0". A zero
	 * tenths digit drops the fraction, so 3.04 becomes 3.0 and then "3". Any other value keeps it,
	 * so 2.46 becomes 2.5, d is 5, and the result is "2.5".
	 */
	public String  oneDecimalPlaces(double num) {
		double result = Double.parseDouble(String.format(Locale.US, "%.1f", num));
		if ((int) (result * 10) == 0) {
			return "0";
		}
		double d = result * 10 % 10;
		return d > 0 ? result + "" : (int) result + "";
	}
}
