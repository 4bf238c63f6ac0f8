/*
 * Fills a ListView with group notices, one row each showing title, publisher, publish time and
 * content. getView reuses rows through a ViewHolder stored as the view tag, then showTime picks a
 * date pattern according to how recent the notice's createTime is and writes the formatted text
 * into the row's time view. The adapter keeps the list passed to its constructor itself rather
 * than a copy, so changes to that list show once the list view refreshes.
 */
package com.im.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.veldelin.cus.xyketang.R;
import com.im.bean.GroupNoticeBean;
import com.im.utils.TimeUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class GroupNoticeAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<GroupNoticeBean.List.NoticeIterm> list;
    public GroupNoticeAdapter(Context context,ArrayList<GroupNoticeBean.List.NoticeIterm> list) {
        this.context=context;
        this.list=list;
    }

    @Override
    public int getCount() {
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

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A fresh row is inflated and its holder stored as the view tag; a recycled row hands back
        // that same holder, so the findViewById lookups run only once per row view.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_group_notice, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        GroupNoticeBean.List.NoticeIterm noticeIterm = list.get(position);
        // A null entry leaves the recycled row's text views as they were. createTime.time is a
        // string parsed with Long.parseLong and then used as milliseconds for a Date, so a value
        // that is not a decimal long throws NumberFormatException.
        if (noticeIterm !=null){
            //标题
            String title = noticeIterm.title;
            holder.title.setText(title);
            //发布人
            holder.publisher.setText("发布人："+noticeIterm.publisherName);
            //发布时间
            showTime(holder,Long.parseLong(noticeIterm.createTime.time));
            //通知内容
            String content = noticeIterm.content;
            holder.content.setText(content);

        }
        return convertView;
    }

    /**
     * The first check that matches decides the pattern: isToday gives "HH:mm", isYesterday gives
     * the 昨天 prefix before "HH:mm", isWeek gives "E HH:mm" with the short weekday name, isYear
     * adds month and day, and anything else shows the full year as well.
     */
    private void showTime(ViewHolder holder,long time){
        if(TimeUtils.isToday(time)){
            chatFormatTime(holder,time,"HH:mm");
        }else if(TimeUtils.isYesterday(time)){
            chatFormatYesterday(holder,time);
        }else if(TimeUtils.isWeek(time)){
            chatFormatTime(holder,time,"E HH:mm");
        }else if(TimeUtils.isYear(time)){
            chatFormatTime(holder,time,"MM月dd日 HH:mm");
        }else{
            chatFormatTime(holder,time,"yyyy年MM月dd日 HH:mm");
        }
    }

    private void chatFormatYesterday(ViewHolder holder, long time) {
        Date date=new Date(time);
        SimpleDateFormat simpleDateFormat=new SimpleDateFormat("HH:mm");
        String format = simpleDateFormat.format(date);
        holder.publish_time.setText("昨天  "+format);
    }

    /**
     * The caller's pattern is applied by a new SimpleDateFormat on each call, using the default
     * locale and time zone, and the result replaces whatever the recycled time view held.
     */
    private void chatFormatTime(ViewHolder holder, long time,String message){
        Date date=new Date(time);
        SimpleDateFormat simpleDateFormat=new SimpleDateFormat(message);
        String format = simpleDateFormat.format(date);
        holder.publish_time.setText(format);
    }
    class ViewHolder{
        TextView title;//标题
        TextView publisher;//发布人
        TextView publish_time;//发布时间
        TextView content;//通知内容
        public ViewHolder(View view) {
            title= (TextView) view.findViewById(org.xwalk.core.R.id.title);
            publisher= (TextView) view.findViewById(R.id.publisher);
            publish_time= (TextView) view.findViewById(R.id.publish_time);
            content= (TextView) view.findViewById(R.id.content);
        }
    }
}
