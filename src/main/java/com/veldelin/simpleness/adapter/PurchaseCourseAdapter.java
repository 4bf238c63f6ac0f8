/*
 * Binds a list of purchased courses to rows of customer_course_list_item, reusing inflated rows
 * through a ViewHolder kept in each view's tag. For each row, getView loads the cover through
 * Glide and prefixes the title with a colored class-type tag chosen from courseType. It then fills
 * the hour and progress texts according to the type flag given to the constructor. The separate
 * count argument decides which row hides its bottom divider, so it has to match the row the caller
 * treats as last.
 */
package com.veldelin.simpleness.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldelin.cus.xyketang.R;
import com.veldelin.simpleness.entity.Myclass;
import com.bumptech.glide.Glide;

import java.util.List;

public class PurchaseCourseAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater mInflater;
    private List<Myclass> listData;

    //2代表已完成，其他代表正在学习
    private int type;
    /**
     * Number of rows the caller treats as the end of the list. getView hides the divider of the
     * row at count - 1, whatever listData.size() is.
     */
    private int count;

    public PurchaseCourseAdapter(Context context, List<Myclass> listData, int type, int count) {
        this.context = context;
        this.mInflater = LayoutInflater.from(context);
        this.listData = listData;
        this.type = type;
        this.count=count;
    }

    @Override
    public int getCount() {
        // The row count follows the list itself, so the list must not be null.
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
        ViewHolder holder = null;
        // A new row is inflated only when there is no recycled view; otherwise the holder stored
        // with setTag is reused. Every field below is therefore written on every call, or values
        // from an earlier course would stay in the row.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.customer_course_list_item, parent, false);
            holder = new ViewHolder();
            holder.img_course_picture = (ImageView) convertView.findViewById(R.id.img_course_picture);
            holder.txt_course_title = (TextView) convertView.findViewById(R.id.txt_course_title);
            holder.txt_class_hour = (TextView) convertView.findViewById(R.id.txt_class_hour);
            holder.txt_progress = (TextView) convertView.findViewById(R.id.txt_progress);
            holder.baseline = convertView.findViewById(R.id.item_line);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        //设置课程图片
        Glide.with(holder.img_course_picture.getContext())
                .load(listData.get(position).coursePhotoUrl)
                .placeholder(R.drawable.img_default_load_course)
                .error(R.drawable.img_default_load_course).into(holder.img_course_picture);
        String courseType = listData.get(position).courseType;
        String title = listData.get(position).courseTitle;

        // span stays null for unrecognized course types, which then get the plain title with no
        // tag.
        ForegroundColorSpan span = null;
        if ("package".equals(courseType)) {
            title = "[网络班]" + title;
            span = new ForegroundColorSpan(context.getResources().getColor(R.color.net_package_tag));
        }else if("presell_package".equals(courseType)||"presellPackage".equals(courseType)){
            //预售班
            title = "[预售班]" + title;
            span = new ForegroundColorSpan(context.getResources().getColor(R.color.presell_package_tag));
        }else if("faceteach".equals(courseType)){
            //面授班
            title = "[面授班]" + title;
            span = new ForegroundColorSpan(context.getResources().getColor(R.color.faceteach_package_tag));

            holder.txt_progress.setVisibility(View.GONE);

            holder.txt_class_hour.setVisibility(View.GONE);

        }

        if(null != span) {
            SpannableString ss = new SpannableString(title);
            // The span colors characters 0 to 5, which is exactly the five-character tag prepended
            // above, such as "[网络班]". The course title itself keeps its default color.
            ss.setSpan(span, 0, 5, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            holder.txt_course_title.setText(ss);
        }else{
            holder.txt_course_title.setText(title);
        }

        if (type == 2) {
            // A null or empty date clears txt_progress. Any other date must have at
            // least 10 characters, because only the first 10 are shown.
            if (listData.get(position).dateLastStudy != null && !listData.get(position).dateLastStudy.equals("")) {
                String date = listData.get(position).dateLastStudy.substring(0, 10);
                holder.txt_progress.setText(date);
            } else {
                holder.txt_progress.setText("");
            }
            holder.txt_class_hour.setText("已学完全部课程");
        } else {
            // Totals above 999 are capped in the text. For example, 3 watched of 1200 shows
            // "已学习3/999+课", while 3 of 40 shows "已学习3/40课".
            holder.txt_class_hour.setText("已学习" + listData.get(position).watchCourseContentCount + "/" + (listData.get(position).courseContentCount>999?"999+":listData.get(position).courseContentCount) + "课");
            holder.txt_progress.setText("学习进度:" + listData.get(position).studyProgress + "%");
        }
        //面授班隐藏进度和课时
        if("faceteach".equals(courseType)){
            holder.txt_progress.setVisibility(View.GONE);

            holder.txt_class_hour.setVisibility(View.GONE);

        }else{
            // Visibility is restored for every other course type, because a recycled row may have
            // been hidden while it showed a face-teaching course.
            holder.txt_progress.setVisibility(View.VISIBLE);

            holder.txt_class_hour.setVisibility(View.VISIBLE);
        }

        //这个条目是当前数据的最后一条，那么item_line 不显示
        if(position==count-1) {
            // INVISIBLE rather than GONE keeps the space the divider takes, so the last row has
            // the same layout height as the others.
            holder.baseline.setVisibility(View.INVISIBLE);
        }else {
            holder.baseline.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    private class ViewHolder {
        ImageView img_course_picture;
        TextView txt_course_title;
        TextView txt_class_hour;
        TextView txt_progress;
        View baseline;
    }
}
