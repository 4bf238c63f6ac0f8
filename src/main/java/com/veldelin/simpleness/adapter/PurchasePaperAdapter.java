/*
 * Binds purchased exam papers to rows of purchase_paper_list_item, reusing inflated rows through a
 * ViewHolder stored in each view's tag. For each position, getView loads the paper image with
 * Glide, using the same default drawable while loading and when loading fails. It then writes the
 * name, the price passed through UIUtils.formatTwoDecimal, and the question count followed by "题".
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
import com.veldelin.simpleness.entity.PurchasePaper;
import com.veldelin.simpleness.utils.UIUtils;
import com.bumptech.glide.Glide;

import java.util.List;

public class PurchasePaperAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater mInflater;
    private List<PurchasePaper.Paper> listData;

    public PurchasePaperAdapter(Context context, List<PurchasePaper.Paper> listData) {
        this.context = context;
        this.mInflater = LayoutInflater.from(context);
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
        // Views are looked up only when a row is first inflated; recycled rows reuse the stored
        // holder. All four fields are rewritten on every call, so nothing from an earlier paper
        // remains in the row.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.purchase_paper_list_item, parent, false);
            holder = new ViewHolder();
            holder.img_paper_picture = (ImageView) convertView.findViewById(R.id.img_paper_picture);
            holder.txt_paper_title = (TextView) convertView.findViewById(R.id.txt_paper_title);
            holder.paper_price = (TextView) convertView.findViewById(R.id.paper_price);
            holder.question_number = (TextView) convertView.findViewById(R.id.question_number);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        //设置试卷图片
        Glide.with(context).load(listData.get(position).getPhotoUrl()).placeholder(R.drawable.img_default_load_course)
                .error(R.drawable.img_default_load_course).into(holder.img_paper_picture);
        holder.txt_paper_title.setText(listData.get(position).getName());
        holder.paper_price.setText(UIUtils.formatTwoDecimal(listData.get(position).getPrice()));
        // Concatenation turns the count into a String, so 25 shows as "25题". Passing the bare int
        // to setText would instead look it up as a string resource id.
        holder.question_number.setText(listData.get(position).getQuestionCount() + "题");
        return convertView;
    }

    private class ViewHolder {
        ImageView img_paper_picture;
        TextView txt_paper_title;
        TextView paper_price;
        TextView question_number;
    }
}
