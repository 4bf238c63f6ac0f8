/*
 * Shows up to six subcategory names in an AdapterView, reusing rows through a ViewHolder stored as
 * each row's tag. getCount caps the number of rows, getView fills each row's name, and setExpand
 * records a flag and refreshes the list.
 */
package com.veldelin.simpleness.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.veldelin.cus.xyketang.R;
import com.veldelin.simpleness.entity.SearchGuessLike;

import java.util.ArrayList;

/**
 * 课程分类adapter
 */
public class CourseCategoryAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<SearchGuessLike.Result.Total.SubCategory> list;

    private boolean expand = false;

    public CourseCategoryAdapter(Context context, ArrayList<SearchGuessLike.Result.Total.SubCategory> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        // Caps the row count at six: a list of 10 subcategories shows 6 rows, a list of 4 shows
        // all 4. A null list throws here.
        return list.size() > 6 ? 6 : list.size();
    }

    @Override
    public Object getItem(int i) {
        // Neither getItem nor getItemId carries data, so callers must read from their own list.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        // A recycled view carries its ViewHolder as its tag, which is set when the row is first
        // inflated below.
        if (view != null) {
            viewHolder = (ViewHolder) view.getTag();
        } else {
            view = LayoutInflater.from(context).inflate(R.layout.item_course_category,null);
            viewHolder = new ViewHolder(view);
            view.setTag(viewHolder);
        }

        viewHolder.categoryName.setText(list.get(i).categoryName);
        return view;
    }

    /**
     * Stores the flag and asks the list to redraw its rows.
     */
    public void setExpand(boolean expand) {
        this.expand = expand;
        notifyDataSetChanged();
    }

    class ViewHolder {
        TextView categoryName;

        public ViewHolder(View view) {
            this.categoryName = (TextView) view.findViewById(R.id.category);
        }
    }
}
