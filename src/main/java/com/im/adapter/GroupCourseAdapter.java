/*
 * Shows a group's course messages as rows with sender, course icon and content. Messages are
 * grouped under a date header that appears only on the first message of each calendar day. initMap
 * works out in advance, for each index, whether a row starts a new day, keyed by the formatted day
 * plus the index; the constructor runs it on oldlist, and notifyData reruns it before refreshing.
 * getView reads this map using the day and position of each row from list, so the list handed to
 * initMap must hold the same messages in the same order as list for headers to line up. getCount
 * also hides or shows the screen's empty-state layout.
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
import com.im.bean.MsgBean;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class GroupCourseAdapter extends BaseAdapter {
    private Context context;
    private RelativeLayout no_data_layout;
    private ArrayList<MsgBean> list;
    /**
     * Maps "yyyy-MM-dd_index" to whether that row opens a new day; a missing key counts as no
     * header.
     */
    private HashMap<String, Boolean> timeMap = new HashMap<>();

    public GroupCourseAdapter(Context context, ArrayList<MsgBean> list, ArrayList<MsgBean> oldlist, RelativeLayout no_data_layout) {
        this.context = context;
        this.list = list;
        this.no_data_layout = no_data_layout;
        initMap(oldlist);
    }

    private void initMap(ArrayList<MsgBean> list) {
        // An empty list skips the rebuild, so the previous map stays as it was.
        if (list.size() >= 1) {
            timeMap.clear();
            for (int i = 0; i < list.size(); i++) {
                String date = getDate(list.get(i).getMsgTime());
                // The first message always opens a day; each later one does only when its day
                // differs from the message before it, e.g. days A, A, B give true, false, true for
                // indexes 0, 1, 2.
                if (i == 0) {
                    timeMap.put(date + "_" + i, true);
                } else {
                    String lastDate = getDate(list.get(i-1).getMsgTime());
                    if (date.equals(lastDate))
                        timeMap.put(date + "_" + i, false);
                    else
                        timeMap.put(date + "_" + i, true);
                }
            }
        }
    }

    @Override
    public int getCount() {
        if (list.size() > 0)
            no_data_layout.setVisibility(View.GONE);
        else
            no_data_layout.setVisibility(View.VISIBLE);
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

    /**
     * Rebuilds the header map from the given list before asking the view to redraw, so rows read
     * keys that match the new data.
     */
    public void notifyData(ArrayList<MsgBean> list) {
        initMap(list);
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView != null) {
            viewHolder = (ViewHolder) convertView.getTag();
        } else {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_group_course, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        }
        MsgBean tmpChat =  list.get(position);
        Glide.with(viewHolder.chat_course_icon.getContext())
                .load(tmpChat.getCourseIcon())
                .placeholder(R.drawable.img_default_load_course)
                .error(R.drawable.img_default_load_course)
                .into(viewHolder.chat_course_icon);
        Glide.with(viewHolder.chat_left_usericon.getContext())
                .load(tmpChat.getSenderIcon())
                .placeholder(R.drawable.numbers_default)
                .error(R.drawable.numbers_default)
                .into(viewHolder.chat_left_usericon);
        SpannableString spannableString = null;
        String classType = null;
        // Unknown course types leave classType null and the plain content is shown. Each label is
        // five characters with its brackets, so the 0 to 5 span colours just the label.
        switch (tmpChat.getCourseType()){
            case "package":
                classType = "[网络班]";
                spannableString = new SpannableString(classType+"  "+tmpChat.getContent());
                spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.orangeblock)),0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                break;
            case "presell_package":
                classType = "[预售班]";
                spannableString = new SpannableString(classType+"  "+tmpChat.getContent());
                spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.personal_push_bg)),0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                break;
            case "faceteach":
                classType = "[面授班]";
                spannableString = new SpannableString(classType+"  "+tmpChat.getContent());
                spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.download_color)),0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                break;

        }
        if (classType!=null){
            viewHolder.chat_course_content.setText(spannableString);
        } else
            viewHolder.chat_course_content.setText(tmpChat.getContent());
        long time = tmpChat.getMsgTime();
        String weekend = getWeekend(time);
        String date = getDate(time);
        // The header text joins the day and the weekday with a tab; it is set on every row but
        // made visible only below.
        viewHolder.chat_left_time.setText(date + "\t" + weekend);
        // The key is rebuilt from this row's day and position, so it matches only when the map
        // came from a list in the same order.
        boolean isShowDate = timeMap.containsKey(getDate(time) + "_" + position) ? timeMap.get(getDate(time) + "_" + position) : false;
        if (isShowDate) { //需要显示时间
            // The first header has no divider above it; later headers show one to separate days.
            if(position == 0){
                viewHolder.view_line.setVisibility(View.GONE);
            } else {
                viewHolder.view_line.setVisibility(View.VISIBLE);
            }
            viewHolder.chat_left_time.setVisibility(View.VISIBLE);
        } else {
            viewHolder.view_line.setVisibility(View.GONE);
            viewHolder.chat_left_time.setVisibility(View.GONE);
        }
        viewHolder.chat_username.setText(tmpChat.getSenderName());

        return convertView;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    /**
     * 根据时间毫秒值得到是星期几
     */
    private String getWeekend(long pTime) {
        Date date = new Date(pTime);
        // EEEE gives the full weekday name in the device's default locale.
        SimpleDateFormat sc = new SimpleDateFormat("EEEE");
        return sc.format(date);
    }

    /**
     * 根据时间毫秒值得到精确到天的日期
     */
    private String getDate(long pTime) {
        Date date = new Date(pTime);
        // Formats in the default time zone, so the day boundary, and with it where headers appear,
        // follows the device's zone.
        SimpleDateFormat sc = new SimpleDateFormat("yyyy-MM-dd");
        return sc.format(date);
    }

    class ViewHolder {
        ImageView chat_left_usericon;
        TextView chat_left_time;
        ImageView chat_course_icon;
        TextView chat_username;
        TextView  chat_course_content;
        View view_line;

        public ViewHolder(View view) {
            chat_left_usericon = (ImageView) view.findViewById(R.id.chat_left_usericon);
            chat_left_time = (TextView) view.findViewById(R.id.chat_left_time);
            chat_course_icon = (ImageView) view.findViewById(R.id.chat_course_icon);
            chat_username = (TextView) view.findViewById(R.id.chat_username);
            chat_course_content = (TextView) view.findViewById(R.id.chat_course_content);
            view_line = view.findViewById(R.id.view_line);
        }
    }
}
