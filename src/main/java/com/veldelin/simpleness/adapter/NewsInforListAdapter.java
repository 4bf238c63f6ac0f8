/*
 * Shows news items in two row layouts. Type 0 shows an image and is used when hasPhoto is true and
 * photoUrl is non-empty; type 1 shows text only and is used in every other case. getViewTypeCount
 * declares both types, so the ListView only passes back a convertView made for the same type. That
 * lets getView cast the stored tag to the matching holder. Titles of items with markRed set are
 * drawn in red.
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
import com.veldelin.simpleness.entity.NewsINforList;
import com.veldelin.simpleness.utils.StringUtils;
import com.veldelin.simpleness.utils.UIUtils;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class NewsInforListAdapter extends BaseAdapter {
    private ArrayList<NewsINforList.OrgPostDTOs.Detail> list;
    private Context context;

    public NewsInforListAdapter(Context context, ArrayList<NewsINforList.OrgPostDTOs.Detail> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public int getItemViewType(int position) {

        NewsINforList.OrgPostDTOs.Detail detail = list.get(position);
        boolean hasPhoto = detail.hasPhoto;
        String photoUrl = detail.photoUrl;
        // For example, hasPhoto true with an empty URL gives type 1, and hasPhoto false with a URL
        // also gives type 1.
        if (hasPhoto && !StringUtils.isEmpty(photoUrl)) {
            return 0;
        } else {
            return 1;
        }
    }

    /**
     * The type codes returned above, 0 and 1, must stay below this count, since the ListView keeps
     * one recycle pool per type.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup arg2) {
        // Computed once and used by all three switches below, so the layout, holder and binding
        // always agree.
        int itemViewType = getItemViewType(position);

        IMGViewHolder imgViewHolder = null;
        NOIMGViewHolder noimgViewHolder = null;


        if (convertView == null) {
            switch (itemViewType) {
                case 0:
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_home_news_type1, arg2, false);
                    imgViewHolder = new IMGViewHolder(convertView);
                    convertView.setTag(imgViewHolder);
                    break;
                case 1:
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_home_news_type2, arg2, false);
                    noimgViewHolder = new NOIMGViewHolder(convertView);
                    convertView.setTag(noimgViewHolder);
                    break;
            }
        } else {
            // The casts match because a recycled view only comes back for a position of the type
            // it was created for.
            switch (itemViewType) {
                case 0:
                    imgViewHolder = (IMGViewHolder) convertView.getTag();
                    break;
                case 1:
                    noimgViewHolder = (NOIMGViewHolder) convertView.getTag();
                    break;
            }

        }

        switch (itemViewType) {
            case 0:
                // Both colors are set explicitly because a recycled row keeps the color from its
                // previous item.
                if (list.get(position).markRed) {
                    imgViewHolder.title.setTextColor(context.getResources().getColor(R.color.red_color));
                } else {
                    imgViewHolder.title.setTextColor(context.getResources().getColor(R.color.font_title_color));
                }
                imgViewHolder.title.setText(list.get(position).titleName);
                imgViewHolder.time.setText(UIUtils.stringToShowTime(list.get(position).publishTime));
                // Only type 0 rows load an image. The school placeholder shows while loading and
                // on failure.
                Glide.with(imgViewHolder.img.getContext()).load(list.get(position).photoUrl).placeholder(R.drawable.default_load_school_ico)
                        .error(R.drawable.default_load_school_ico).into(imgViewHolder.img);
                break;
            case 1:
                if (list.get(position).markRed) {
                    noimgViewHolder.title.setTextColor(context.getResources().getColor(R.color.red_color));
                } else {
                    noimgViewHolder.title.setTextColor(context.getResources().getColor(R.color.font_title_color));

                }
                noimgViewHolder.title.setText(list.get(position).titleName);
                noimgViewHolder.time.setText(UIUtils.stringToShowTime(list.get(position).publishTime));
                break;
        }
        return convertView;
    }

    /**
     * Returns null and getItemId returns 0 for every position, so items are reached through the
     * list, not the adapter.
     */
    @Override
    public Object getItem(int arg0) {
        return null;
    }

    @Override
    public long getItemId(int arg0) {
        return 0;
    }

    class IMGViewHolder {
        TextView title;
        ImageView img;
        TextView time;

        public IMGViewHolder(View view) {
            title = (TextView) view.findViewById(org.xwalk.core.R.id.title);
            img = (ImageView) view.findViewById(R.id.img);
            time = (TextView) view.findViewById(R.id.time);
        }
    }

    class NOIMGViewHolder {
        TextView title;
        TextView time;

        public NOIMGViewHolder(View view) {
            title = (TextView) view.findViewById(org.xwalk.core.R.id.title);
            time = (TextView) view.findViewById(R.id.time);
        }
    }
}
