/*
 * Shows each question bank as a row of item_question_bank with its name, open and end times,
 * finish rate, and the done, wrong and total question counts. Rows are recycled through a static
 * ViewHolder kept in the view's tag. A status badge image is chosen from the entity's overdue and
 * not-started flags.
 */
package com.veldelin.simpleness.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldelin.cus.xyketang.R;
import com.veldelin.simpleness.entity.BankInfoEntity;

import java.util.ArrayList;

/**
 * 题库的adapter
 */

public class QuestionBankAdapter extends BaseAdapter {

    private ArrayList<BankInfoEntity> mList;

    public QuestionBankAdapter(ArrayList<BankInfoEntity> mList) {
        this.mList = mList;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            // Inflating with the parent's context lets the adapter work without holding a Context
            // of its own.
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_question_bank, parent, false);
            holder = new ViewHolder();
            holder.title = convertView.findViewById(R.id.item_question_title);
            holder.beginTime = convertView.findViewById(R.id.item_question_beginTime);
            holder.endTime = convertView.findViewById(R.id.item_question_endTime);
            holder.already = convertView.findViewById(R.id.item_question_already);
            holder.completion = convertView.findViewById(R.id.item_question_completion);
            holder.error = convertView.findViewById(R.id.item_question_error);
            holder.total = convertView.findViewById(R.id.item_question_total);
            holder.img = convertView.findViewById(R.id.item_bank_img);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        BankInfoEntity mBank = mList.get(position);
        holder.completion.setText(mBank.getFinishRate());
        holder.title.setText(mBank.getBankName());
        holder.beginTime.setText(mBank.getOpenTime());
        holder.endTime.setText(mBank.getEndTime());
        // Each count is joined with "道", so 12 gives "12道". This also makes it a String, so
        // setText does not treat the number as a resource id.
        holder.error.setText(mBank.getErrorQuestionCount() + "道");
        holder.total.setText(mBank.getTotalQuestionCount() + "道");
        holder.already.setText(mBank.getDoneQuestionCount() + "道");
        //是否已过期
        if (mBank.isOverdue()) {
            holder.img.setVisibility(View.VISIBLE);
            holder.img.setImageResource(R.drawable.question_overdue);
        }else {
            //是否没有开始
            if (mBank.isNotStart()) {
                holder.img.setVisibility(View.VISIBLE);
                holder.img.setImageResource(R.drawable.question_begining);
            }else {
                holder.img.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    static class ViewHolder {
        TextView title, beginTime, endTime, completion, total, error, already;
        ImageView img;
    }
}
