/*
 * Lists search results as rows of item_search_result. Each row shows a cover, a title that may
 * carry a colored class-type tag, a lesson or course count, and either a price or "免费". Rows are
 * recycled through a ViewHolder built from the row view and kept in its tag. getView sets the
 * visibility of both the price icon and the count on every call, so recycled rows do not keep an
 * earlier result's state.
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
import com.veldelin.simpleness.entity.SearchResultDetail;
import com.veldelin.simpleness.utils.UIUtils;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class SearchResultAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<SearchResultDetail.AsServiceCategoryDTOs.detail> list;

    public SearchResultAdapter(Context context, ArrayList<SearchResultDetail.AsServiceCategoryDTOs.detail> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder mViewHolder;
        if (convertView != null) {
            mViewHolder = (ViewHolder) convertView.getTag();
        } else {
            // Inflated with a null parent, so the layout parameters declared on the item's root
            // are not applied.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_search_result, null);
            mViewHolder = new ViewHolder(convertView);
            convertView.setTag(mViewHolder);
        }
        //显示金额
        if (list.get(position).price != 0.00) {
            //收费
            mViewHolder.img_money.setVisibility(View.VISIBLE);
            // Only a non-zero price reaches this branch; its icon is shown and the amount goes
            // through UIUtils.formatTwoDecimal. A price of exactly 0 goes to the "免费" branch
            // instead.
            mViewHolder.money.setText(UIUtils.formatTwoDecimal(list.get(position).price));
        } else {
            //免费
            mViewHolder.img_money.setVisibility(View.GONE);
            mViewHolder.money.setText("免费");
        }

        Glide.with(mViewHolder.img.getContext())
                .load(list.get(position).coursePhotoUrl)
                .placeholder(R.drawable.img_default_load_course)
                .error(R.drawable.img_default_load_course)
                .into(mViewHolder.img);

        String courseType = list.get(position).courseType;
        String title = list.get(position).title;
        String contentCount = "";
        // Counts above 999 are capped in the text, so 1500 becomes "999+" while 42 stays "42".
        if (list.get(position).contentCount > 999) {
            contentCount = "999+";
        } else {
            contentCount = list.get(position).contentCount + "";
        }
        // Only the package, presell and face-teaching types set a span. "allpackage" and
        // unrecognized types keep the plain title.
        ForegroundColorSpan colorSpan = null;
        if ("package".equals(courseType)) {
            mViewHolder.count.setVisibility(View.VISIBLE);
            mViewHolder.count.setText(contentCount + "课程");
            title = "[网络班]" + title;
            colorSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.net_package_tag));
        } else if ("presell_package".equals(courseType)) {
            mViewHolder.count.setVisibility(View.VISIBLE);
            mViewHolder.count.setText(contentCount + "课程");
            title = "[预售班]" + title;
            colorSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.presell_package_tag));
        } else if ("faceteach".equals(courseType)) {//面授班
            //课程数为0时不显示课程数
            if (list.get(position).contentCount == 0) {
                mViewHolder.count.setVisibility(View.GONE);
            } else {
                mViewHolder.count.setVisibility(View.VISIBLE);
                mViewHolder.count.setText(contentCount + "课程");
            }
            title = "[面授班]" + title;
            colorSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.faceteach_package_tag));
        } else if ("allpackage".equals(courseType)) {//全科班
            mViewHolder.count.setVisibility(View.VISIBLE);
            mViewHolder.count.setText(contentCount + "课程");
        } else {
            mViewHolder.count.setVisibility(View.VISIBLE);
            // Types not matched above are counted in "课时" instead of "课程", so 42 shows as "42课时".
            mViewHolder.count.setText(contentCount + "课时");
        }
        if (null != colorSpan) {
            SpannableString ss = new SpannableString(title);
            // Every tag added above is five characters long, like "[网络班]", so this one length
            // colors the whole tag for each of the three types.
            ss.setSpan(colorSpan, 0, "[网络班]".length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            mViewHolder.title.setText(ss);
        } else {
            mViewHolder.title.setText(title);
        }
        return convertView;
    }

    class ViewHolder {
        ImageView img, img_money;
        TextView title, count, money;
        View item_line;

        public ViewHolder(View view) {
            img = (ImageView) view.findViewById(R.id.img);
            title = (TextView) view.findViewById(R.id.title);
            count = (TextView) view.findViewById(R.id.count);
            money = (TextView) view.findViewById(R.id.money);
            img_money = view.findViewById(R.id.img_money);
            item_line = view.findViewById(R.id.item_line);
        }
    }
}
