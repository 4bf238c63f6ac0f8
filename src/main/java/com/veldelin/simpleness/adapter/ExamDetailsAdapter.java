/*
 * Builds an exam summary list whose first row is a header with the paper title, total score,
 * answer time and description taken from name_description. It is followed by one row per question
 * group, showing its type name, group score and question count. Row n (counting from 1) reads
 * index n-1 of typeLists, scoreLists and question_type, so the three lists must be aligned and at
 * least as long as typeLists. Every score is printed through oneDecimalPlaces, which rounds to one
 * decimal, drops a trailing .0 and appends 分.
 */
package com.veldelin.simpleness.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.veldelin.cus.xyketang.R;

import java.util.ArrayList;
import java.util.List;

public class ExamDetailsAdapter extends BaseAdapter {
    private Context context;
    private List<Integer> typeLists = new ArrayList<>();
    private List<Double> scoreLists = new ArrayList<>();
    private List<Integer> question_type = new ArrayList<>();
    /**
     * Read by index: 0 title, 1 description, 2 total score as a numeric string that may be empty,
     * 3 answer time in minutes.
     */
    private String[] name_description = new String[4];

    public ExamDetailsAdapter(Context context, List<Integer> typeLists, List<Double> scoreLists, String[] name_description, List<Integer> question_type){
        this.context = context;
        this.typeLists = typeLists;
        this.scoreLists = scoreLists;
        this.name_description = name_description;
        this.question_type = question_type;
    }

    @Override
    public int getCount() {
        // One extra row for the header at position 0, so an empty typeLists still shows the header
        // alone.
        return typeLists.size()+1;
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
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // The header and the question rows are kept apart, so a reused row is of its own kind.
        return position == 0 ? 0 : 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            if(position == 0){
                convertView = View.inflate(context, R.layout.examdetails_item_title,null);
                holder.title = convertView.findViewById(R.id.title);
                holder.score_time = convertView.findViewById(R.id.score_time);
                holder.description = convertView.findViewById(R.id.description);
            } else {
                convertView = View.inflate(context, R.layout.examdetails_item, null);
                holder.question_type = convertView.findViewById(R.id.question_type);
                holder.question_num = convertView.findViewById(R.id.question_num);
            }
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // A reused row gets the texts of its new position.
        if(position == 0){
            holder.title.setText(name_description[0]);
            // An empty or null total shows as 0分 instead of being parsed; otherwise e.g. "85.50"
            // is parsed to 85.5 and shown as 85.5分.
            if(TextUtils.isEmpty(name_description[2])){
                holder.score_time.setText("(总分" +oneDecimalPlaces(0)+ "    答题时间" +name_description[3]+ "分钟)" );
            } else {
                double score = Double.parseDouble(name_description[2]);
                holder.score_time.setText("(总分" + oneDecimalPlaces(score) + "    答题时间" + name_description[3] + "分钟)");
            }
            holder.description.setText(name_description[1]);
        } else {
            // The row label is "0" followed by the position, e.g. position 2 gives "02", then the
            // type name and the group's score from scoreLists.
            holder.question_type.setText("0"+ position + "  " +getType(question_type.get(position-1))+ "  (" +oneDecimalPlaces(scoreLists.get(position-1))+")");
            holder.question_num.setText(typeLists.get(position-1)+ "道");
        }
        return convertView;
    }

    /**
     * Rounds to one decimal through String.format and parses that back, then prints an integer
     * when the tenth digit is zero: 12.04 becomes 12.0 and prints "12分", 7.25 becomes 7.3 and
     * prints "7.3分", and 0.04 becomes 0.0 and prints "0分".
     */
    public String oneDecimalPlaces(double score){
        double secondScore = Double.parseDouble(String.format("%.1f", score));
        String remainder = null;
        int firstScore = (int)secondScore;
        if((int)(secondScore*10) == 0){
            remainder = 0 + "分" ;
        } else {
            // The tenths digit decides the form: 7.3 gives 73 % 10 = 3, so the decimal is kept,
            // while 12.0 gives 120 % 10 = 0, so only the integer part 12 is printed.
            if (secondScore * 10 % 10 > 0) {
                remainder = secondScore + "分";
            }else{
                remainder = firstScore + "分";
            }
        }
        return remainder;
    }

    class ViewHolder{
        TextView title;
        TextView score_time;
        TextView description;
        TextView question_type;
        TextView question_num;
    }

    /**
     * Maps question type codes 1 through 7 to their Chinese names; any other code yields an empty
     * string, leaving only the number and score in the row.
     */
    private String getType(int type) {
        String getType = "";
        switch (type) {
            case 1:
                getType = "单选题";
                break;
            case 2:
                getType = "多选题";
                break;
            case 3:
                getType = "判断题";
                break;
            case 4:
                getType = "填空题";
                break;
            case 5:
                getType = "问答题";
                break;
            case 6:
                getType = "完形填空题";
                break;
            case 7:
                getType = "综合题";
                break;
        }
        return getType;
    }
}
