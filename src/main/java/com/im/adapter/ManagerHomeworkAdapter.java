/*
 * Lists homework for management in a ListView that mixes date separator rows and homework rows.
 * Each GroupHomework's getType selects the row kind, and getViewTypeCount and getItemViewType tell
 * the ListView to keep the two kinds in separate recycle pools, so getView can cast each
 * convertView's tag to the holder of its own kind. Separator rows format the item's time as date
 * plus weekday, and homework rows show the title and a status icon.
 */
package com.im.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldelin.cus.xyketang.R;
import com.im.bean.GroupHomework;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ManagerHomeworkAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private List<GroupHomework> listData;
    private Context context;
    /**
     * These are both the values expected from GroupHomework.getType and the view type ids returned
     * to the ListView, which must lie from 0 to getViewTypeCount minus 1.
     */
    public static final int TYPE_TIME = 0;      //时间段
    public static final int TYPE_HOMEWORK = 1;  //作业

    public ManagerHomeworkAdapter(Context context,List<GroupHomework> listData) {
        this.context = context;
        this.listData = listData;
        this.mInflater = LayoutInflater.from(context);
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
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Any type other than 0 or 1 falls back to a homework row.
        switch (listData.get(position).getType()) {
            case TYPE_TIME:
                return TYPE_TIME;
            case TYPE_HOMEWORK:
                return TYPE_HOMEWORK;
        }
        return TYPE_HOMEWORK;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TimeHodler timeHodler = null;
        ViewHodler viewHodler = null;
        // A convertView passed in here comes from the same type's pool, so its tag is already the
        // matching holder; a newly inflated view stores its holder as the tag for later reuse.
        switch (getItemViewType(position)) {
            case TYPE_TIME:
                if (convertView == null) {
                    timeHodler = new TimeHodler();
                    convertView = mInflater.inflate(R.layout.homework_list_time_item,parent,false);
                    timeHodler.txt_time = (TextView) convertView.findViewById(R.id.txt_time);
                    convertView.setTag(timeHodler);
                } else {
                    timeHodler = (TimeHodler) convertView.getTag();
                }
                //显示日期
                Date date = new Date(listData.get(position).getTime());
                //实例化SimpleDateFormat并指定日期格式
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd   EEEE");
                //格式化后的日期
                String showDate = sdf.format(date);
                // The pattern puts three spaces between the date and the full weekday name,
                // formatted in the default locale and time zone, with getTime read as milliseconds
                // by Date.
                timeHodler.txt_time.setText(showDate);
                break;
            case TYPE_HOMEWORK:
                if (convertView == null) {
                    viewHodler = new ViewHodler();
                    convertView = mInflater.inflate(R.layout.homework_list_item,parent,false);
                    viewHodler.txt_homework_title = (TextView) convertView.findViewById(R.id.txt_homework_title);
                    viewHodler.txt_homework_content = (TextView) convertView.findViewById(R.id.txt_homework_content);
                    viewHodler.homework_status = (ImageView) convertView.findViewById(R.id.homework_status);
                    convertView.setTag(viewHodler);
                } else {
                    viewHodler = (ViewHodler) convertView.getTag();
                }

                // Every status branch sets the icon's visibility, because a recycled row may still
                // show the icon of the item it held before.
                viewHodler.txt_homework_title.setText(listData.get(position).getTitle());
                // Status 1 shows the draft icon. Status 2 shows the timed-send icon only when
                // publishTime is above 0. Status 3 shows its own icon. Any other status hides the
                // icon.
                if (listData.get(position).getStatus() == 1) {
                    viewHodler.homework_status.setVisibility(View.VISIBLE);
                    viewHodler.homework_status.setBackgroundResource(R.drawable.draftbox);
                }else if (listData.get(position).getStatus() == 2) {
                        if (listData.get(position).getPublishTime() > 0) {
                            viewHodler.homework_status.setVisibility(View.VISIBLE);
                            viewHodler.homework_status.setBackgroundResource(R.drawable.timesent);
                        }else {
                            viewHodler.homework_status.setVisibility(View.GONE);
                        }
                }else if (listData.get(position).getStatus() == 3) {
                    viewHodler.homework_status.setVisibility(View.VISIBLE);
                    viewHodler.homework_status.setBackgroundResource(R.drawable.nocomment);
                }else {
                    viewHodler.homework_status.setVisibility(View.GONE);
                }
                break;
        }
        return convertView;
    }


    private class   TimeHodler {
        private TextView txt_time;
    }

    private class   ViewHodler {
        private TextView txt_homework_title;
        private TextView txt_homework_content;
        private ImageView homework_status;
    }
}
