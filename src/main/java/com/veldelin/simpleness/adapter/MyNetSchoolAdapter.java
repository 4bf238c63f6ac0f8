/*
 * Backs a grid of net schools and inflates a fresh cell on every getView call, ignoring
 * convertView. Every list element except the last shows its logo, loaded with Glide, and its
 * company name. The last position always shows a fixed scan icon and label, whatever that element
 * holds.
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
import com.veldelin.simpleness.entity.MyNetSchoolInfo;
import com.bumptech.glide.Glide;

import java.util.List;

public class MyNetSchoolAdapter extends BaseAdapter {
    private List<MyNetSchoolInfo> listData;
    private LayoutInflater mInflater;

    public MyNetSchoolAdapter(Context context, List<MyNetSchoolInfo> listData) {
        this.listData = listData;
        this.mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return this.listData.size();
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
        // The holder is only a local grouping of views here; it is never stored as a tag, because
        // each call inflates anew.
        ViewHolder viewHolder = new ViewHolder();
        convertView = mInflater.inflate(R.layout.gridview_item, parent, false);
        viewHolder.netschool_logo = (ImageView) convertView.findViewById(R.id.netschool_logo);
        viewHolder.netschool_name = (TextView) convertView.findViewById(R.id.netschool_name);
        // the last cell is the scan entry
        if (position == listData.size() - 1) {
            // The last element's data is never shown. With 4 elements, positions 0 to 2 are
            // schools and position 3 is the scan cell.
            viewHolder.netschool_logo.setImageResource(R.drawable.scan);
            viewHolder.netschool_name.setText("扫一扫进入网校");
        } else {
            // The placeholder shows while the logo loads, and the same image replaces it if
            // loading fails.
            Glide.with(viewHolder.netschool_logo.getContext())
                    .load(listData.get(position).getLogoUrl())
                    .placeholder(R.drawable.default_load_school_ico)
                    .error(R.drawable.default_load_school_ico)
                    .dontAnimate()
                    .into(viewHolder.netschool_logo);
            viewHolder.netschool_name.setText(listData.get(position).getCompanyName());
        }
        return convertView;
    }

    private class ViewHolder {
        ImageView netschool_logo;
        TextView netschool_name;
    }
}
