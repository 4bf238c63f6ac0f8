/*
 * Shows group exercise and exam messages in a ListView, each with a course icon, sender avatar,
 * sender name, a colored tag before the content and a day header. initMap walks the full message
 * list once and records, for each index, whether that message's calendar day differs from the
 * previous one; getView then shows the day header and a divider only for rows marked as starting a
 * new day. getCount also toggles the supplied empty-state layout, and notifyData rebuilds the day
 * map before asking the list to redraw, so the map has to be rebuilt whenever totalList changes.
 */
package com.im.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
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
import com.im.bean.MsgBean;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class GroupPaperAdapter extends BaseAdapter{

    private Context context;
    private ArrayList<MsgBean> list;
    private RelativeLayout no_data_layout;

    public GroupPaperAdapter(Context context,ArrayList<MsgBean> list,ArrayList<MsgBean> totalList,RelativeLayout no_data_layout) {
        this.context=context;
        this.list=list;
        this.no_data_layout=no_data_layout;

        initMap(totalList);
    }

    /**
     * Keys are "yyyy-MM-dd_index", tying a day to a position; true means the item at that index
     * starts a new day.
     */
    private HashMap<String,Boolean> timeMap = new HashMap<>();
    private void initMap(ArrayList<MsgBean> totalList){
        // An empty totalList returns without clearing, so earlier entries stay in the map.
        // Example: three messages dated day A, day A and day B give A_0 true, A_1 false and B_2
        // true.
        if (totalList.size()>=1){
            timeMap.clear();
            for (int i = 0; i < totalList.size(); i++) {
                MsgBean msgBean =totalList.get(i);
                long msgTime = msgBean.getMsgTime();
                String mTime = getDate(msgTime);
                if (i==0){
                    timeMap.put(mTime + "_" + i, true);
                }else {
                    String sTime = getDate(totalList.get(i - 1).getMsgTime());
                    if (mTime.equals(sTime)){
                        timeMap.put(mTime + "_" + i, false);
                    }else {
                        timeMap.put(mTime + "_" + i, true);
                    }
                }
            }
        }
    }

    @Override
    public int getCount() {
        // Each call, made whenever the list view asks for the count, also shows the empty-state
        // layout when list is empty and hides it otherwise.
        if (list.size() > 0) {
            no_data_layout.setVisibility(View.GONE);
        } else {
            no_data_layout.setVisibility(View.VISIBLE);
        }
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public void notifyData(ArrayList<MsgBean> totalList){
        initMap(totalList);
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_group_paper, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }
        MsgBean msgBean = list.get(position);
        String courseIcon = msgBean.getCourseIcon();
        Glide.with(holder.chat_course_icon.getContext()).load(courseIcon).placeholder(R.drawable.img_default_load_course).error(R.drawable.img_default_load_course).into(holder.chat_course_icon);
        String senderIcon = msgBean.getSenderIcon();
        Glide.with(holder.chat_left_usericon.getContext()).load(senderIcon).placeholder(R.drawable.numbers_default).error(R.drawable.numbers_default).into(holder.chat_left_usericon);
        // tT equal to 1 gets the exercise tag and any other value the exam tag; the span covers
        // characters 0 to 4, which are the four characters of the bracketed tag, so only the tag
        // is colored and the content after the line break keeps the default color.
        if (msgBean.tT==1){
            SpannableString spannableString=new SpannableString("[练习]"+"\n"+msgBean.getContent());
            spannableString.setSpan
                    (new ForegroundColorSpan(context.getResources().getColor(R.color.exercise_tag)),0, 4,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.chat_course_content.setText(spannableString);
        }else {
            SpannableString spannableString=new SpannableString("[考试]"+"\n"+msgBean.getContent());
            spannableString.setSpan
                    (new ForegroundColorSpan(context.getResources().getColor(R.color.exam_tag)),0, 4,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.chat_course_content.setText(spannableString);
        }
        long time = msgBean.getMsgTime();
        String date = getDate(time);
        String weekend = getWeekend(time);
        holder.chat_left_time.setText(date + "\t" + weekend);
        //判断当前时间位置
        boolean bTime = false;
        // The lookup pairs this row's position in list with indices computed over totalList, so
        // the header depends on the two lists agreeing at that position; a missing key leaves
        // bTime false and hides both the header and the divider.
        if (timeMap.containsKey(getDate(time)+"_"+position)){
            bTime = timeMap.get(getDate(time)+"_"+position);
        }
        if (bTime){
            // The first row hides the divider even when it shows the day header, since there is no
            // row above it to separate from.
            if (position==0){
                holder.view_line.setVisibility(View.GONE);
            }else {
                holder.view_line.setVisibility(View.VISIBLE);
            }
            holder.chat_left_time.setVisibility(View.VISIBLE);
        }else {
            holder.view_line.setVisibility(View.GONE);
            holder.chat_left_time.setVisibility(View.GONE);
        }
        holder.chat_username.setText(msgBean.getSenderName());
        return convertView;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    /**
     * Both helpers make a new SimpleDateFormat on each call, using the default locale and time
     * zone; getWeekend gives the full weekday name ("EEEE") and getDate gives the day string that
     * also forms the timeMap keys.
     */
    private String getWeekend(long time){
        Date date=new Date(time);
        SimpleDateFormat simpleDateFormat=new SimpleDateFormat("EEEE");
        return simpleDateFormat.format(date);
    }
    private String getDate(long time){
        Date date=new Date(time);
        SimpleDateFormat simpleDateFormat=new SimpleDateFormat("yyyy-MM-dd");
        return simpleDateFormat.format(date);
    }
    class ViewHolder{
        View view_line;//分割线
        ImageView chat_left_usericon;//头像
        TextView chat_left_time;//时间显示
        ImageView chat_course_icon;//课程显示
        TextView chat_username;//用户名
        TextView chat_course_content;//课程内容
        public ViewHolder(View view) {
            chat_left_usericon= (ImageView) view.findViewById(R.id.chat_left_usericon);
            chat_left_time= (TextView) view.findViewById(R.id.chat_left_time);
            chat_course_icon= (ImageView) view.findViewById(R.id.chat_course_icon);
            chat_username= (TextView) view.findViewById(R.id.chat_username);
            chat_course_content= (TextView) view.findViewById(R.id.chat_course_content);
            view_line=view.findViewById(R.id.view_line);
        }
    }

}
