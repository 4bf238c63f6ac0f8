/*
 * Fills a list with a group's exercises and exams. Each row shows a coloured type label before the
 * name and a picture loaded through Glide. getCount shows the screen's empty-state layout when the
 * list is empty and hides it otherwise. The analysis link in each row is always hidden.
 */
package com.im.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldelin.cus.xyketang.R;
import com.bumptech.glide.Glide;
import com.im.bean.GroupExerciseBean;

import java.util.List;

public class GroupExerciseAdapter extends BaseAdapter {
    private Context context;
    private List<GroupExerciseBean.Result.GroupExerciseItem> list;
    private LayoutInflater mInflater;
    private RelativeLayout no_data_layout;

    public GroupExerciseAdapter(Context context, List<GroupExerciseBean.Result.GroupExerciseItem> list,RelativeLayout no_data_layout) {
        this.no_data_layout=no_data_layout;
        this.context = context;
        this.list = list;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        if(list.size()>0)
            no_data_layout.setVisibility(View.GONE);
        else
            no_data_layout.setVisibility(View.VISIBLE);
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHodler hodler;
        // Child views are found once when a row is first inflated and kept in the tag for reuse.
        if (convertView == null) {
            hodler = new ViewHodler();
            convertView = mInflater.inflate(R.layout.group_exercise_list_item, parent, false);
            hodler.txt_exercise_title = (TextView) convertView.findViewById(R.id.txt_exercise_title);
            hodler.txt_see_analysis = (TextView) convertView.findViewById(R.id.txt_see_analysis);
            hodler.img_picture = (ImageView) convertView.findViewById(R.id.img_picture);
            convertView.setTag(hodler);
        } else {
            hodler = (ViewHodler) convertView.getTag();
        }
        SpannableString spannableString=null;
        // isExercise picks between the exercise and exam labels; both are four characters plus a
        // space, so the 0 to 5 span colours the label and the space after it.
        if(list.get(position).isExercise) {
            spannableString = new SpannableString("[练习] " + list.get(position).name);
            spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.exercise_tag)), 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            spannableString = new SpannableString("[考试] " + list.get(position).name);
            spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.exam_tag)), 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        hodler.txt_exercise_title.setText(spannableString);
        // The same default drawable shows while loading and if loading fails.
        Glide.with(hodler.img_picture.getContext())
                .load(list.get(position).photourl)
                .placeholder(R.drawable.img_default_load_course)
                .error(R.drawable.img_default_load_course)
                .into(hodler.img_picture);
        // Hidden on every bind, so a recycled row never shows the link either.
        hodler.txt_see_analysis.setVisibility(View.GONE);

        return convertView;
    }

    private class ViewHodler {
        TextView txt_exercise_title;
        TextView txt_see_analysis;
        ImageView img_picture;
    }
}
