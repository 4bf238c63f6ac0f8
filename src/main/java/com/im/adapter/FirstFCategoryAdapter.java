/*
 * Backs a pop-up list of top-level categories in which one row is marked as chosen. getView
 * indents each name and shows an arrow image for categories with children when showAllF is set. It
 * also colours the chosen row, adding a check mark only when that category has no children.
 * setChoosePosition moves the choice, and rows pick it up the next time they are drawn.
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
import com.veldelin.simpleness.entity.Category;

import java.util.ArrayList;

public class FirstFCategoryAdapter extends BaseAdapter {
    private ArrayList<Category> list;
    private LayoutInflater mInflater;
    /**
     * Index of the chosen row, starting at the first row; changed through setChoosePosition.
     */
    int first_list_postion = 0;
    private Context mContext;
    /**
     * When false, this adapter never switches on the arrow for categories with children.
     */
    private boolean showAllF;

    public FirstFCategoryAdapter(Context context, ArrayList<Category> list, boolean isShowAll) {
        this.list = list;
        mContext = context;
        mInflater = LayoutInflater.from(context);
        showAllF = isShowAll;
    }

    @Override
    public int getCount() {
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
        ViewHolder holder = null;
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            convertView = mInflater.inflate(R.layout.first_level_popwindow_item, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }
        String name = list.get(position).categoryName;
        // Four leading spaces indent the name inside the row.
        holder.course_name.setText("    "+name);
        // The first row's arrow is hidden here, but the branch below shows it again if that
        // category has children and showAllF is true.
        if (position==0){
            holder.imageView.setVisibility(View.GONE);
        }
        if (list.get(position).hasChild) {
            if (showAllF)
                holder.imageView.setVisibility(View.VISIBLE);
        } else {
            holder.imageView.setVisibility(View.GONE);
        }
        // A chosen category with children is coloured but gets no check mark; a chosen category
        // without children gets both.
        if (position == first_list_postion) {
            holder.course_name.setTextColor(mContext.getResources().getColor(R.color.theme_blue));
            if (list.get(position).hasChild) {
                holder.image_checked.setVisibility(View.GONE);
            } else
                holder.image_checked.setVisibility(View.VISIBLE);
        } else {
            holder.course_name.setTextColor(mContext.getResources().getColor(R.color.font_content_color));
            holder.image_checked.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Only stores the index; the list has to be redrawn for the highlight to move.
     */
    public void setChoosePosition(int position) {
        first_list_postion = position;
    }

    private class ViewHolder {
        TextView course_name;
        ImageView image_checked;
        ImageView imageView;

        ViewHolder(View view) {
            course_name = (TextView) view.findViewById(R.id.tv_fenlei);
            imageView = (ImageView) view.findViewById(R.id.image);
            image_checked = (ImageView) view.findViewById(R.id.image_checked);
        }
    }
}
