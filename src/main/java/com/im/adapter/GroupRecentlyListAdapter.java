package com.im.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldelin.cus.xyketang.R;
import com.bumptech.glide.Glide;
import com.im.IM;
import com.im.bean.GroupItem;
import com.im.utils.SpUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Recent chat list. It covers groups (type 1), single chats (type 2) and the notification entry
 * (type 3).
 */
public class GroupRecentlyListAdapter extends BaseAdapter{
    private Context context;
    private final int accountId;
    private RelativeLayout no_data_layout;//无数据图片页面
    //数据源
    private ArrayList<GroupItem> list;

    public GroupRecentlyListAdapter(Context context,ArrayList<GroupItem> list,RelativeLayout no_data_layout) {
        this.context=context;
        this.list=list;
        this.no_data_layout=no_data_layout;
        // 当前用户
        accountId = IM.getInstance().userInfo.accountId;

    }

    @Override
    public int getCount() {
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

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_group_recently_type1, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        GroupItem groupItem = list.get(position);
        int msgCount= groupItem.msgCount;//未读消息数
        String detail = groupItem.msgContent;//发送内容
        int msgState = groupItem.msgState;//消息状态

        //获取草稿
        String chat = SpUtils.getInstance(context).get("chat" + accountId + groupItem.id, "");
        if (!TextUtils.isEmpty(chat)) {//草稿
            detail = chat;
            msgState = 4;
        }

        //内容显示
        holder.caogao.setVisibility(View.GONE);
        holder.img_state.setVisibility(View.GONE);
        // Notifications always show msgContent, which ignores drafts and send state.
        if (3 == groupItem.type) {//通知
            holder.detail.setText(groupItem.msgContent);
        }else {
            if (msgState == 1){
                holder.img_state.setVisibility(View.GONE);
                holder.detail.setText(detail);
            }else if (msgState == 2){
                holder.img_state.setBackgroundResource(R.drawable.sendding);
                holder.img_state.setVisibility(View.VISIBLE);
                holder.detail.setText(detail);
            }else if (msgState == 3){
                holder.img_state.setBackgroundResource(R.drawable.sendding_error);
                holder.img_state.setVisibility(View.VISIBLE);
                holder.detail.setText(detail);
            }else if (msgState == 4){//草稿
                holder.caogao.setVisibility(View.VISIBLE);
                holder.img_state.setVisibility(View.GONE);
                holder.detail.setText(detail);
            }
        }

        //消息个数及提醒方式
        if (3 == groupItem.type){
            if (groupItem.setDisturb == 1){//通知有设置免打扰
                holder.tip.setVisibility(View.VISIBLE);
            }else {
                holder.tip.setVisibility(View.GONE);
            }
            if (msgCount >= 1) {
                holder.num_redpoint.setVisibility(View.GONE);
                holder.pot_red_point.setVisibility(View.VISIBLE);
            }else {
                holder.num_redpoint.setVisibility(View.GONE);
                holder.pot_red_point.setVisibility(View.GONE);
            }
        }else {
            if (groupItem.setDisturb == 1) {
                holder.tip.setVisibility(View.VISIBLE);
                if (msgCount >= 1) {
                    holder.num_redpoint.setVisibility(View.GONE);
                    holder.pot_red_point.setVisibility(View.VISIBLE);
                }else {
                    holder.num_redpoint.setVisibility(View.GONE);
                    holder.pot_red_point.setVisibility(View.GONE);
                }
            } else {
                holder.tip.setVisibility(View.GONE);
                holder.pot_red_point.setVisibility(View.GONE);
                if (msgCount >= 1) {
                    holder.num_redpoint.setVisibility(View.VISIBLE);
                    if (msgCount > 99) {
                        holder.num_redpoint.setText("99+");
                    } else {
                        holder.num_redpoint.setText(msgCount + "");
                    }
                }else {
                    holder.num_redpoint.setVisibility(View.GONE);
                }
            }
        }

        //群头像
        if (3 == groupItem.type) {
            Glide.with(holder.img.getContext()).load("").placeholder(R.drawable.notice).error(R.drawable.notice).into(holder.img);
            holder.titleName.setText("通知");
        }else {
            holder.titleName.setText(groupItem.name);
            // Types other than 1 and 2 load no image here, so the row keeps its previous one.
            if (1 == groupItem.type) {
                Glide.with(holder.img.getContext()).load(groupItem.iconUrl).placeholder(R.drawable.group_default).error(R.drawable.group_default).into(holder.img);
            } else if (2 == groupItem.type) {
                Glide.with(holder.img.getContext()).load(groupItem.iconUrl).placeholder(R.drawable.numbers_default).error(R.drawable.numbers_default).into(holder.img);
            }
        }

        //是否置顶
        if(groupItem.setTop == 1){
            holder.root_layout.setBackgroundColor(context.getResources().getColor(R.color.space_distance));
        }else {
            holder.root_layout.setBackgroundColor(context.getResources().getColor(R.color.white_color));
        }

        long time = list.get(position).time;//时间
        long currentTimeMillis = System.currentTimeMillis();
        // A negative time, or one not earlier than now, sets no text, so the recycled text stays.
        if(time >= 0 && currentTimeMillis > time){
            // k is the age in seconds. Up to 300 s (5 min) shows "刚刚".
            long k = (currentTimeMillis - time)/1000;
            if(k >= 0 && k <=300){
                holder.time.setText("刚刚");
            }else if(k > 300 && k < 48*60*60){
                //如果这天是今天打印时间,如果是昨天打印昨天,否则打印日期
                Date parse = new Date(time);
                Date parse1 = new Date(currentTimeMillis);
                Calendar cale = Calendar.getInstance();
                cale.setTime(parse);
                int day = cale.get(Calendar.DAY_OF_MONTH);
                Calendar pCale = Calendar.getInstance();
                pCale.setTime(parse1);
                int pDay = pCale.get(Calendar.DAY_OF_MONTH);
                if(day == pDay){
                    SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
                    String format = dateFormat.format(parse);
                    holder.time.setText(format);
                }else{
                    pCale.add(Calendar.DATE, -1);
                    if(day == pCale.get(Calendar.DAY_OF_MONTH)){
                        holder.time.setText("昨天");
                    }else{
                        SimpleDateFormat dateFormat = new SimpleDateFormat("MM月dd日");
                        String format = dateFormat.format(parse);
                        holder.time.setText(format);
                    }
                }
            }else if(k>=48*60*60 && k < 7*24*60*60){
                //如果这个星期是本周则打印周几，不是在这打印日期
                Date parse = new Date(time);
                Date parse1 = new Date(currentTimeMillis);
                Calendar cale = Calendar.getInstance();
                cale.setFirstDayOfWeek(Calendar.MONDAY);//将第一天设为星期一
                cale.setTime(parse);
                int day =cale.get( Calendar.WEEK_OF_YEAR);

                Calendar pCale = Calendar.getInstance();
                pCale.setFirstDayOfWeek(Calendar.MONDAY);//将第一天设为星期一
                pCale.setTime(parse1);
                int pDay = pCale.get( Calendar.WEEK_OF_YEAR);
                if(pDay == day){
                    SimpleDateFormat dateFormat = new SimpleDateFormat("EEEE");
                    String format = dateFormat.format(parse);
                    holder.time.setText(format);
                }else{
                    SimpleDateFormat dateFormat = new SimpleDateFormat("MM月dd日");
                    String format = dateFormat.format(parse);
                    holder.time.setText(format);
                }
            }else if(k >= 7*24*60*60){
                //这天是不是本年
                Date parse = new Date(time);
                Date parse1 = new Date(currentTimeMillis);
                Calendar cale = Calendar.getInstance();
                cale.setTime(parse);
                int day = cale.get(Calendar.YEAR);
                Calendar pCale = Calendar.getInstance();
                pCale.setTime(parse1);
                int pDay = pCale.get(Calendar.YEAR);
                if(day == pDay){
                    SimpleDateFormat dateFormat = new SimpleDateFormat("MM月dd日");
                    String format = dateFormat.format(parse);
                    holder.time.setText(format);
                }else{
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日");
                    String format = dateFormat.format(parse);
                    holder.time.setText(format);
                }
            }
        }
        return convertView;
    }

    class ViewHolder {
        TextView caogao;
        TextView titleName;
        ImageView img;
        TextView time;
        TextView detail;
        ImageView tip;
        TextView num_redpoint;
        TextView pot_red_point;
        RelativeLayout root_layout;
        RelativeLayout sec_root_layout;
        ImageView img_state;

        public ViewHolder(View view) {
            titleName = (TextView) view.findViewById(R.id.titleName);
            img = (ImageView) view.findViewById(R.id.img);
            time = (TextView) view.findViewById(R.id.time);
            detail = (TextView) view.findViewById(R.id.detail);
            tip = (ImageView) view.findViewById(R.id.tip);
            num_redpoint = (TextView) view.findViewById(R.id.num_redpoint);
            pot_red_point = (TextView) view.findViewById(R.id.pot_red_point);
            root_layout= (RelativeLayout) view.findViewById(R.id.root_layout);
            sec_root_layout= (RelativeLayout) view.findViewById(R.id.sec_root_layout);
            img_state= (ImageView) view.findViewById(R.id.img_state);
            caogao= (TextView) view.findViewById(R.id.caogao);
        }
    }


}
