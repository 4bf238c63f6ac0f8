/*
 * Lists categories in an AdapterView, showing each one's display name and a tag icon that marks
 * entries with children. The category level, held by the adapter and set by callers, decides the
 * icon: at level 3 it is hidden for every row. Rows are reused through a ViewHodler kept in each
 * view's tag.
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
import com.veldelin.simpleness.entity.Category;

import java.util.ArrayList;

/**
 * 课程分类列表适配器
 */
public class CourseCategoryListAdapter extends BaseAdapter {
    private ArrayList<Category> data;
    private LayoutInflater mInflater;
    /**
     * Starts at 1; only the value 3 changes how rows are drawn.
     */
    private int categoryLevel = 1;

    public CourseCategoryListAdapter(Context context,
                                     ArrayList<Category> lsit) {
        data = lsit;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHodler viewHolder;
        if (view == null) {
            viewHolder = new ViewHodler();
            // Inflating with the parent and attachToRoot false keeps the layout params of the
            // row's root while leaving the attaching to the list.
            view = mInflater.inflate(R.layout.item_popup_city, viewGroup, false);
            viewHolder.name = (TextView) view.findViewById(R.id.txt_name);
            viewHolder.img_tag = (ImageView) view.findViewById(R.id.img_tag);

            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHodler) view.getTag();
        }
        viewHolder.name.setText(data.get(i).showName);
        // Both branches set visibility explicitly because a recycled row keeps the state of the
        // row it last showed. For example, level 2 with hasChild true shows the icon, and level 3
        // hides it regardless of hasChild.
        if (3 == categoryLevel) {
            viewHolder.img_tag.setVisibility(View.GONE);
        } else {
            if (data.get(i).hasChild) {
                viewHolder.img_tag.setVisibility(View.VISIBLE);
            } else {
                viewHolder.img_tag.setVisibility(View.GONE);
            }
        }
        return view;
    }

    /**
     * Changing the level does not refresh any rows; call notifyDataSetChanged afterwards so the
     * visible rows redraw.
     */
    public void setCategoryLevel(int categoryLevel) {
        this.categoryLevel = categoryLevel;
    }

    public int getCategoryLevel() {
        return categoryLevel;
    }

    private class ViewHodler {

        TextView name;
        ImageView img_tag;
    }
}
