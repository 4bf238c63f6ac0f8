/*
 * Fills a list of live courses with title, cover image, lesson count, price and schedule text. The
 * course's getColour value picks the status colour and whether the live icon shows: 1 shows the
 * icon with live_intoclass, 2 uses live_time, and any other value dark_gray. The totalcount given
 * at construction decides which row hides its bottom divider.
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
import com.veldelin.simpleness.entity.LiveCourse;
import com.veldelin.simpleness.utils.ApiUtils;
import com.veldelin.simpleness.utils.UIUtils;
import com.bumptech.glide.Glide;

import java.util.List;

public class LiveCourseAdapter extends BaseAdapter {

	private LayoutInflater mInflater;// 得到一个LayoutInfalter对象用来导入布局
	private List<LiveCourse> datas;
	/**
	 * Used only for the divider and kept apart from datas.size(); with 5 courses and totalcount 5,
	 * position 4 hides its line, but if the two differ a different row, or none, hides it.
	 */
	private int totalcount;
	private Context context;

	public LiveCourseAdapter(Context context, List<LiveCourse> datas, int totalcount) {
		this.mInflater = LayoutInflater.from(context);
		this.datas = datas;
		this.context = context;
		this.totalcount = totalcount;
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;

		if (convertView == null) {

			holder = new ViewHolder();
			// Inflating against parent without attaching keeps the list's layout params for the
			// row.
			convertView = mInflater.inflate(R.layout.item_live_course, parent, false);
			holder.img_course = (ImageView) convertView.findViewById(R.id.img);
			holder.img_on_live = (ImageView) convertView.findViewById(R.id.img_on_live);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.count = (TextView) convertView.findViewById(R.id.count);
			holder.status = (TextView) convertView.findViewById(R.id.status);
			holder.base_line = convertView.findViewById(R.id.item_line);
			holder.img_money = (ImageView) convertView.findViewById(R.id.img_money);
			holder.price = (TextView) convertView.findViewById(R.id.price);
			holder.classtime_name = (TextView) convertView.findViewById(R.id.classtime_name);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.title.setText(datas.get(position).getTitle());
		// Glide is keyed to the ImageView's own context, and the course default image covers both
		// loading and failure.
		Glide.with(holder.img_course.getContext()).load(datas.get(position).getCoursePhotoPath()).placeholder(R.drawable.img_default_load_course).error(R.drawable.img_default_load_course).into(holder.img_course);
		holder.count.setText(datas.get(position).getLength() + "课时");
		// A price of exactly 0 shows the free label and hides the currency icon; any other value
		// is formatted by UIUtils.formatTwoDecimal with the icon shown.
		if (datas.get(position).getCoursePrice() != 0) {
			holder.price.setText(UIUtils.formatTwoDecimal(datas.get(position).getCoursePrice()));
			holder.img_money.setVisibility(View.VISIBLE);
		}else {
			holder.price.setText("免费");
			holder.img_money.setVisibility(View.GONE);
		}
		holder.classtime_name.setText(datas.get(position).getClassTimeName());
		holder.status.setText(datas.get(position).getShowTime());
		// Every branch sets both the icon visibility and the text colour, so a recycled row never
		// keeps the previous course's state.
		if ( 1 == datas.get(position).getColour()) {
			holder.img_on_live.setVisibility(View.VISIBLE);
			holder.status.setTextColor(ApiUtils.getColor(context, R.color.live_intoclass));
		}else if ( 2 == datas.get(position).getColour()) {
			holder.img_on_live.setVisibility(View.GONE);
			holder.status.setTextColor(ApiUtils.getColor(context, R.color.live_time));
		}else {
			holder.img_on_live.setVisibility(View.GONE);
			holder.status.setTextColor(ApiUtils.getColor(context, R.color.dark_gray));
		}
		// Both branches set visibility, so a recycled last row does not leave its divider hidden
		// elsewhere.
		if (position==totalcount-1) {
			holder.base_line.setVisibility(View.INVISIBLE);
		}else {
			holder.base_line.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	/**
	 * 存放控件的ViewHolder
	 */
	private class ViewHolder {
		ImageView img_course;// 课程图片
		ImageView img_on_live;// 直播中图标
		TextView title;// 课程名
		TextView count;// 课时个数
		TextView status;// 课程状态
		/**
		 * Visible only for courses with a nonzero price.
		 */
		ImageView img_money;
		View base_line;//底线
		/**
		 * classtime_name shows getClassTimeName; price shows the formatted price or the free
		 * label.
		 */
		TextView classtime_name,price;
	}
}
