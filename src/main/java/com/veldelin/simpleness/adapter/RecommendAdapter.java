/*
 * Fills a grid of recommended courses from one CourseRecommendEntity, showing a rounded cover
 * image, the full title and a price in each cell. The cell count comes from the entity's success
 * flag and recommend count, and getItem reads getCourseRecommends. getView reads the cover, title
 * and price from getCourseList, so both lists need at least as many items as that count.
 */
package com.veldelin.simpleness.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.veldelin.cus.xyketang.R;
import com.veldelin.simpleness.entity.CourseRecommendEntity;
import com.bumptech.glide.Glide;
import com.makeramen.roundedimageview.RoundedImageView;

public class RecommendAdapter extends BaseAdapter {
    private CourseRecommendEntity mcomment;
    private LayoutInflater inflate;
    private Context mcontext;

    public RecommendAdapter(Context context, CourseRecommendEntity mCourseList) {
        this.mcontext = context;
        this.mcomment = mCourseList;
        inflate = LayoutInflater.from(mcontext);
    }

    @Override
    public int getCount() {
        // An unsuccessful entity produces an empty grid, whatever its lists hold.
        return mcomment.isSuccess() ? mcomment.getCourseRecommendDtoCount() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mcomment.getCourseRecommends().get(position);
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
            // Inflated without a parent, so the layout parameters declared on the item's root are
            // not applied.
            convertView = inflate.inflate(R.layout.commend_gridview_layout, null);
            holder.mbaseimage = (RoundedImageView) convertView.findViewById(R.id.comment_item_imagecourse);
            holder.mPrice = (TextView) convertView.findViewById(R.id.comment_item_text);
            holder.mTitle = (TextView) convertView.findViewById(R.id.comment_item_coursedetail);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Passing the application context ties Glide's loads to the application rather than to the
        // screen showing the grid.
        Glide.with(mcontext.getApplicationContext())
                .load(mcomment.getCourseList().get(position).getCoursePhotoUrl()).dontAnimate()
                .error(R.drawable.img_default_load_course)
                .placeholder(R.drawable.img_default_load_course)
                .into(holder.mbaseimage);

        holder.mTitle.setText(mcomment.getCourseList().get(position).getFullTitle());
        // A price of 0 clears the text, so a recycled cell does not keep the previous
        // course's price.
        if (mcomment.getCourseList().get(position).getPrice() != 0) {
            // Two decimals are always shown, so a price of 12.5 becomes "¥12.50".
            String price = String.format("%.2f",
                    mcomment.getCourseList().get(position).getPrice());


            holder.mPrice.setText("¥" + price);
        } else {
            holder.mPrice.setText("");
        }

        return convertView;
    }

    private class ViewHolder {
        public RoundedImageView mbaseimage;
        public TextView mPrice;
        public TextView mTitle;
    }
}
