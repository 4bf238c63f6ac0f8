/*
 * Feeds a list view with course rows built from a list the caller owns. getCount returns the list
 * size and, as a side effect, hides or shows the caller's empty-state layout. getView fills a
 * recycled row with the course title, a lesson-count line and a cover image loaded through Glide.
 * The title gets a coloured bracketed label when the course type is one of three known values. The
 * adapter keeps the caller's list reference, not a copy, so changes the caller makes show up once
 * the list is redrawn.
 */
package com.im.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldelin.cus.xyketang.R;
import com.bumptech.glide.Glide;
import com.im.bean.CourseListBean;

import java.util.ArrayList;

public class CourseListAdapter extends BaseAdapter {
    private final String TAG = getClass().getSimpleName();

    private Context context;
    private ArrayList<CourseListBean.Data.Item> list;
    /**
     * Empty-state view owned by the screen; the adapter only switches its visibility.
     */
    private RelativeLayout no_data_layout;

    public CourseListAdapter(Context context, ArrayList<CourseListBean.Data.Item> list,
                             RelativeLayout no_data_layout) {
        this.context = context;
        this.list = list;
        this.no_data_layout = no_data_layout;
    }

    @Override
    public int getCount() {
        // The list view calls getCount on layout passes, so the empty-state view follows the list
        // size each time: zero items shows it, one or more hides it.
        if(list.size()>0)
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
        // A recycled row already carries its ViewHolder as a tag, so child views are looked up
        // only once per inflated row.
        if(convertView!=null){
            viewHolder = (ViewHolder) convertView.getTag();
        } else {
            // Inflating with a null parent means the item layout's root layout parameters are not
            // resolved against the list.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_course_result, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        }
        SpannableString spannableString = null;
        String classType = null;
        // A courseType outside the three cases leaves classType null, and the row falls back to
        // the plain title below; a null courseType would throw, since a string switch dereferences
        // it.
        switch (list.get(position).courseType){
            case "package":
                classType = "[网络班]";
                spannableString = new SpannableString(classType+"  "+list.get(position).title);
                // Each label is five characters including its brackets, so the span from 0 to 5
                // colours only the label and not the two spaces or the title.
                spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.orangeblock)),0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                break;
            case "presell_package":
                classType = "[预售班]";
                spannableString = new SpannableString(classType+"  "+list.get(position).title);
                spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.personal_push_bg)),0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                break;
            case "faceteach":
                classType = "[面授班]";
                spannableString = new SpannableString(classType+"  "+list.get(position).title);
                spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.download_color)),0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                break;

        }
        if (classType!=null){
            viewHolder.title.setText(spannableString);
        } else
            viewHolder.title.setText(list.get(position).title);
        // Shows contentCount with a lesson-unit suffix, e.g. 12 becomes "12课时".
        viewHolder.count.setText(list.get(position).contentCount+"课时");
        // The request is tied to the image view's own context; the same default drawable shows
        // while loading and when loading fails.
        Glide.with(viewHolder.img.getContext())
                .load(list.get(position).coursePhotoUrl)
                .placeholder(R.drawable.img_default_load_course)
                .error(R.drawable.img_default_load_course)
                .into(viewHolder.img);
        return convertView;
    }

    class ViewHolder {
        ImageView img;
        TextView title;
        TextView tips;
        TextView count;
        TextView money;
        View item_line;

        public ViewHolder(View view) {
            img = (ImageView) view.findViewById(R.id.img);
            title = (TextView) view.findViewById(R.id.title);
            tips = (TextView) view.findViewById(R.id.tips);
            count = (TextView) view.findViewById(R.id.count);
            money = (TextView) view.findViewById(R.id.money);
            item_line = view.findViewById(R.id.item_line);
        }
    }
}
