/*
 * Lists public courses, each row showing the course name, its study progress behind a "进度:" prefix
 * and a cover image loaded with Glide. Rows are recycled through a holder stored in the view's
 * tag.
 */
package com.veldelin.simpleness.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldelin.cus.xyketang.R;
import com.veldelin.simpleness.entity.OpenCourseEntity;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

/**
 * 公开课列表适配器
 */

public class OpenCourseAdapter extends BaseAdapter {

    /**
     * The empty list is replaced in the constructor, so the adapter always works on the caller's
     * list.
     */
    private List<OpenCourseEntity.ResultBean.ListBean> mList = new ArrayList<OpenCourseEntity.ResultBean.ListBean>();

    private Context mContext;

    public OpenCourseAdapter(Context context, List<OpenCourseEntity.ResultBean.ListBean> list) {
        mContext = context;
        this.mList = list;
    }

    @Override
    public int getCount() {
        return mList.size();
    }   //行数

    @Override
    public Object getItem(int position) {
        // Returns the position itself, boxed, rather than the course entry.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflated without a parent, so the row's root layout params are not resolved against
            // the list.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.open_course_adapter_item, null);
            holder.title = (TextView) convertView.findViewById(org.xwalk.core.R.id.title);
            holder.progress = (TextView) convertView.findViewById(R.id.count);
            holder.img = (ImageView) convertView.findViewById(R.id.img);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.title.setText(mList.get(position).getCustomCourseName());
        holder.progress.setText("进度:" + mList.get(position).getStudyProgress());
        // The image is scaled with fitCenter. The default course image shows while loading and
        // when the load fails.
        Glide.with(mContext).
                load(mList.get(position).getPhotoUrl()).
                fitCenter().dontAnimate().
                error(R.drawable.img_default_load_course).
                placeholder(R.drawable.img_default_load_course).
                into(holder.img);

        return convertView;
    }

    private class ViewHolder {
        TextView title;
        TextView progress;
        ImageView img;
    }
}
