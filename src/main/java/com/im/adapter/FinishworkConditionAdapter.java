/*
 * Lists students with avatar and name in one of two modes chosen by type. In mode 1 each row shows
 * a review state taken from the student's status code; any other value shows whether each student
 * has been reminded. In reminder mode getView also enables or greys out a remind-all button owned
 * by the screen. It does so by comparing the public remindNum counter with the total passed to the
 * constructor. The caller owns listData and remindNum and changes them directly, so the button and
 * row labels only catch up when rows are redrawn.
 */
package com.im.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veldelin.cus.xyketang.R;
import com.bumptech.glide.Glide;
import com.im.bean.StudentFinishCondition;

import java.util.List;

public class FinishworkConditionAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater mInflater;
    public List<StudentFinishCondition> listData;
    private int type;//1表示完成情况，其他表示提醒完成
    /**
     * Count of students already reminded, updated by the caller; compared with
     * needRemindTotalNumber each time a row is bound in reminder mode.
     */
    public int remindNum;
    private TextView remind_all;
    /**
     * Number of students who need a reminder in total; fixed at construction.
     */
    private int needRemindTotalNumber;

    public FinishworkConditionAdapter(Context context, List<StudentFinishCondition> listData, int type, TextView remind_all,int needRemindTotalNumber) {
        this.context = context;
        this.listData = listData;
        mInflater = LayoutInflater.from(context);
        this.type = type;
        this.remind_all=remind_all;
        this.needRemindTotalNumber=needRemindTotalNumber;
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHodler hodler;
        // A new row looks up its child views once and stores them in the tag; later reuses read
        // them back instead of searching again.
        if (convertView == null){
            hodler = new ViewHodler();
            convertView = mInflater.inflate(R.layout.finishwork_list_item,parent,false);
            hodler.stu_head = (ImageView) convertView.findViewById(R.id.stu_head);
            hodler.stu_name = (TextView) convertView.findViewById(R.id.stu_name);
            hodler.has_comment_tip= (LinearLayout) convertView.findViewById(R.id.has_comment_tip);
            hodler.not_comment_tip= (TextView) convertView.findViewById(R.id.not_comment_tip);
            hodler.stu_tip = (TextView) convertView.findViewById(R.id.stu_tip);
            hodler.right_label=(ImageView) convertView.findViewById(R.id.right_label);
            convertView.setTag(hodler);
        }else {
            hodler = (ViewHodler)convertView.getTag();
        }
        Glide.with(context)
                .load(listData.get(position).getIconUrl())
                .placeholder(R.drawable.default_head)
                .error(R.drawable.default_head)
                .into(hodler.stu_head);
        hodler.stu_name.setText(listData.get(position).getAnswerName());
        if (type == 1) {
            // Status 3 shows the not-commented tip, and status 4 shows the commented tip with its
            // text set in black; any other status hides both tips.
            if(listData.get(position).getStatus()==3){
                hodler.not_comment_tip.setVisibility(View.VISIBLE);
                hodler.has_comment_tip.setVisibility(View.GONE);
            }else if(listData.get(position).getStatus()==4){
                hodler.has_comment_tip.setVisibility(View.VISIBLE);
                hodler.not_comment_tip.setVisibility(View.GONE);
                hodler.stu_tip.setTextColor(context.getResources().getColor(R.color.text_black));
                hodler.stu_tip.setText(R.string.has_comment);
            }else{
                hodler.has_comment_tip.setVisibility(View.GONE);
                hodler.not_comment_tip.setVisibility(View.GONE);
            }
        } else {
            // In reminder mode the tip container is always shown and the right-hand label hidden,
            // so the text set below decides what the student row says.
            hodler.has_comment_tip.setVisibility(View.VISIBLE);
            hodler.not_comment_tip.setVisibility(View.GONE);
            hodler.right_label.setVisibility(View.GONE);
            if (listData.get(position).isRemind()) { //已经提醒的
                hodler.stu_tip.setTextColor(context.getResources().getColor(R.color.text_black));
                hodler.stu_tip.setText(R.string.has_remind);
            } else { //没有提醒
                hodler.stu_tip.setTextColor(context.getResources().getColor(R.color.theme_blue));
                hodler.stu_tip.setText(R.string.not_remind);
            }
            // When every student needing a reminder has one, e.g. remindNum 5 with
            // needRemindTotalNumber 5, the remind-all button turns grey and stops taking clicks
            // and focus. Any other count turns it blue and active again.
            if(needRemindTotalNumber==remindNum){
                remind_all.setBackgroundResource(R.color.shallow_gray);
                remind_all.setEnabled(false);
                remind_all.setClickable(false);
                remind_all.setFocusable(false);
            }else {
                remind_all.setBackgroundResource(R.color.theme_blue);
                remind_all.setEnabled(true);
                remind_all.setClickable(true);
                remind_all.setFocusable(true);
            }

        }
        return convertView;
    }

    private class ViewHodler{
        ImageView stu_head;
        TextView stu_name;
        LinearLayout has_comment_tip;
        TextView not_comment_tip;
        TextView stu_tip;
        ImageView right_label;
    }
}
