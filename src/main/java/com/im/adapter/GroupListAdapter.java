/*
 * Lists groups by icon and name, loading each icon through Glide with a GlideRoundTransform
 * applied. getCount shows the screen's empty-state layout for an empty list and hides it
 * otherwise. getView reuses rows through a tagged ViewHolder.
 */
package com.im.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldelin.cus.xyketang.R;
import com.bumptech.glide.Glide;
import com.im.bean.GroupItem;
import com.im.utils.GlideRoundTransform;

import java.util.ArrayList;

public class GroupListAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<GroupItem> list;
    private RelativeLayout no_data_layout;

    public GroupListAdapter(Context context, ArrayList<GroupItem> list, RelativeLayout no_data_layout) {
        this.context = context;
        this.list = list;
        this.no_data_layout = no_data_layout;
    }

    @Override
    public int getCount() {
        // Runs on each getCount call, so the empty-state view follows the list size whenever the
        // list is laid out.
        if (list.size() > 0)
            no_data_layout.setVisibility(View.GONE);
        else
            no_data_layout.setVisibility(View.VISIBLE);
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
        ViewHolder viewHolder = null;
        if (convertView != null) {
            viewHolder = (ViewHolder) convertView.getTag();
        } else {
            // Inflating against parent without attaching keeps the item layout's own width and
            // height rules.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_group_list, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        }

        context.getResources().getDimension(R.dimen.dp15);
        // GlideRoundTransform receives the image view's context, the value 8 and the icon URL; the
        // group default drawable shows while loading and when loading fails.
        Glide.with(viewHolder.img.getContext())
                .load(list.get(position).iconUrl)
                .placeholder(R.drawable.group_default)
                .error(R.drawable.group_default)
                .transform(new GlideRoundTransform(viewHolder.img.getContext(), 8, list.get(position).iconUrl))
                .into(viewHolder.img);
        viewHolder.titleName.setText(list.get(position).name);
        return convertView;
    }

    class ViewHolder {
        ImageView img;
        TextView titleName;

        public ViewHolder(View view) {
            titleName = (TextView) view.findViewById(R.id.titleName);
            img = (ImageView) view.findViewById(R.id.img);
        }
    }
}
