/*
 * Fills search result rows for courses with a picture, title, lesson count and price, recycling
 * rows through a ViewHolder kept on the row's tag.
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
import com.veldelin.simpleness.entity.Myclass;
import com.veldelin.simpleness.utils.UIUtils;
import com.bumptech.glide.Glide;

import java.util.List;

public class CustomerSearchResultAdapter extends BaseAdapter {

    private LayoutInflater mInflater;

    private List<Myclass> listData;


    public CustomerSearchResultAdapter(Context context, List<Myclass> listData) {
        mInflater = LayoutInflater.from(context);
        this.listData = listData;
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
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // New rows are inflated against the parent without being attached, so their XML layout
        // params apply; recycled rows take the holder from their tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.customer_search_result_item, parent,false);
            holder = new ViewHolder();
            holder.img_course_picture = (ImageView) convertView.findViewById(R.id.img_course_picture);
            holder.txt_course_title = (TextView) convertView.findViewById(R.id.txt_course_title);
            holder.txt_course_count = (TextView) convertView.findViewById(R.id.txt_course_count);
            holder.txt_price = (TextView) convertView.findViewById(R.id.txt_price);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Stays 0 and serves only as the free threshold for the price check below.
        double price = 0;
        // Placeholder and error images cover loading and failure, and each bind starts a new load,
        // so a recycled row does not keep the previous course's picture.
        Glide.with(holder.img_course_picture.getContext())
                .load(listData.get(position).coursePhotoUrl)
                .placeholder(R.drawable.img_default_load_course)
                .error(R.drawable.img_default_load_course)
                .into(holder.img_course_picture);
        holder.txt_course_title.setText(listData.get(position).courseTitle);
        // Counts above 999 are capped in the text: 1200 shows 999+课时, while 42 shows 42课时.
        holder.txt_course_count
                .setText((listData.get(position).courseContentCount > 999 ? "999+"
                        : listData
                        .get(position).courseContentCount)
                        + "课时");

        // A coursePrice of 0 or less shows 免费; any higher price is written after a ￥ sign by
        // UIUtils.formatTwoDecimal.
        if (price >= listData.get(position).coursePrice) {
            holder.txt_price.setText("免费");
        } else {
            holder.txt_price.setText("￥"
                    + UIUtils.formatTwoDecimal(listData.get(position).coursePrice.doubleValue()));
        }

        return convertView;
    }

    /**
     * Caches the four child views of a result row.
     */
    private class ViewHolder {
        ImageView img_course_picture;
        TextView txt_course_title;
        TextView txt_course_count;
        TextView txt_price;
    }
}
