/*
 * Fills a ListView with study-record rows. For each StudyRecord it loads the course image with
 * Glide and writes the title, courseware count, content name, end time, study length and
 * completion percentage. Rows reuse recycled views through a Holder cached in the view tag.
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
import com.veldelin.simpleness.activity.StudyRecordActivity;
import com.veldelin.simpleness.entity.StudyRecord;
import com.bumptech.glide.Glide;

import java.util.List;

public class StudyRecordAdapter extends BaseAdapter {
	private List<StudyRecord> lists;
	LayoutInflater mInflater;
	StudyRecordActivity askb = null;
	Context mContext;

	public StudyRecordAdapter(Context mContext, List<StudyRecord> lists) {

		mInflater = LayoutInflater.from(mContext);
		askb = new StudyRecordActivity();
		this.mContext = mContext;
		this.lists = lists;


	}

	@Override
	public int getCount() {
		return lists.size();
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
		Holder hodler = null;
		// Views are looked up only when a row is first inflated; recycled rows read them back from
		// the tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.xuexijilu_item, null);
			hodler = new Holder();
			hodler.course_pic = (ImageView) convertView.findViewById(R.id.course_pic);
			hodler.course_name = (TextView) convertView.findViewById(R.id.course_name);
			hodler.courseware = (TextView) convertView.findViewById(R.id.courseware);
			hodler.courseContentName = (TextView) convertView.findViewById(R.id.courseContentName);
			hodler.time_year = (TextView) convertView.findViewById(R.id.time_year);
			hodler.time_hour = (TextView) convertView.findViewById(R.id.time_hour);
			hodler.percent_txt = (TextView) convertView.findViewById(R.id.percent_txt);

			convertView.setTag(hodler);
		} else {
			hodler = (Holder) convertView.getTag();
		}
		// The same default drawable is shown while loading and when the load fails. Loading into a
		// reused ImageView replaces the request left over from its previous row.
		Glide.with(hodler.course_pic.getContext()).load(lists.get(position).largeCoursePhoto)
				.placeholder(R.drawable.img_default_load_course).error(R.drawable.img_default_load_course)
				.into(hodler.course_pic);

		hodler.course_name.setText(lists.get(position).title);
		// The count is followed by a fixed unit suffix.
		hodler.courseware.setText(lists.get(position).courseContentCount + "个课件");
		hodler.courseContentName.setText(lists.get(position).courseContentName);
		hodler.time_year.setText(lists.get(position).endtime);
		hodler.time_hour.setText(lists.get(position).studylength);
		// The percent is cast to int and so truncated: 87.9 shows as 87%. Records without a
		// percent show 0%.
		if (lists.get(position).hasPercent){
			hodler.percent_txt.setText("完成:"+(int)lists.get(position).percent+"%");
		}else{
		    hodler.percent_txt.setText("完成:0%");
        }
		return convertView;
	}

	/**
	 * Declared static, so holders keep no reference to the adapter.
	 */
	static class Holder {
		ImageView course_pic;
		TextView course_name;
		TextView courseware;
		TextView courseContentName;
		TextView time_year;
		TextView time_hour;
		TextView percent_txt;
	}

}
