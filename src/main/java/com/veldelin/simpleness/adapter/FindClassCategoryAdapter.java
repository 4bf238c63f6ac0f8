/*
 * Shows one category name per row from the given list, with each row reading the categoryName of
 * the entry at its position. Rows are reused through a holder kept in the view's tag.
 */
package com.veldelin.simpleness.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.veldelin.cus.xyketang.R;
import com.veldelin.simpleness.entity.SearchFindClass;

import java.util.ArrayList;

/**
 * 分类列表，最多显示6项
 */
public class FindClassCategoryAdapter extends BaseAdapter {

    private Context context;
    private boolean expand = false;
    private ArrayList<SearchFindClass.Result.Total.SubFindClass>  list;

    public FindClassCategoryAdapter(Context context, ArrayList<SearchFindClass.Result.Total.SubFindClass>  list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        // e.g. 9 categories give 6 rows and 4 give 4; entries past the sixth are never bound.
        int n =list.size();
        if(n > 6) n = 6;
        return n;
    }

    @Override
    public Object getItem(int position) {
        // No item object or id is provided, so callers must read the list themselves by position.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView != null) {
            viewHolder = (ViewHolder) convertView.getTag();
        } else {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_course_category, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        }
        viewHolder.categoryName.setText(list.get(position).categoryName);
        return convertView;
    }

    class ViewHolder {
        TextView categoryName;

        public ViewHolder(View convertView) {
            categoryName = convertView.findViewById(R.id.category);
        }
    }

    public void setExpand(boolean isExpand) {
        this.expand = isExpand;
        notifyDataSetChanged();
    }
}
