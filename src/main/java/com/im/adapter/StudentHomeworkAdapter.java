/*
 * Lists a student's homework as a mix of date header rows and homework rows, choosing the row kind
 * from each item's own type. Homework rows show a title and a status icon, and the page type
 * passed in decides whether status 2 shows an icon.
 */
package com.im.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldelin.cus.xyketang.R;
import com.im.bean.GroupHomework;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class StudentHomeworkAdapter extends BaseAdapter {
	private class ViewHodler {
		TextView txt_homework_title;
		TextView txt_homework_content;
		ImageView homework_status;
	}

	private class TimeHodler {
		TextView txt_time;
	}

	private Context context;
	private List<GroupHomework> listData;
	private LayoutInflater mInflater;
	private int type;			//当前页面类型

	/**
	 * Both values are item types and also list view types, so they must stay within 0 to
	 * getViewTypeCount() - 1.
	 */
	public static final int TYPE_TIME = 0;
	public static final int TYPE_HOMEWORK = 1;

	public StudentHomeworkAdapter(Context context, List<GroupHomework> list,int type) {
		this.context = context;
		this.listData = list;
		this.mInflater = LayoutInflater.from(context);
		this.type = type;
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
	public int getViewTypeCount() {
		// Declaring two view types makes the list recycle header views only into header rows,
		// which is what makes the holder casts in getView safe.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		switch (listData.get(position).getType()) {
		case TYPE_TIME:
			return TYPE_TIME;
		case TYPE_HOMEWORK:
			return TYPE_HOMEWORK;
		}
		// Any type other than 0 or 1 is drawn as a homework row.
		return TYPE_HOMEWORK;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHodler hodler = null;
		TimeHodler timeHodler = null;
		View view = convertView;
		switch (getItemViewType(position)) {
		case TYPE_TIME:
			if (view == null) {
				timeHodler = new TimeHodler();
				view = mInflater.inflate(R.layout.homework_list_time_item,
						parent, false);
				timeHodler.txt_time = (TextView) view.findViewById(R.id.txt_time);
				view.setTag(timeHodler);
			} else {
				timeHodler = (TimeHodler) view.getTag();
			}
			Date date = new Date(listData.get(position).getTime());
			// A new formatter is built for every header, and the weekday name follows the default
			// locale.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd   EEEE");
			timeHodler.txt_time.setText(sdf.format(date));
			break;
		case TYPE_HOMEWORK:
			if (view == null) {
				hodler = new ViewHodler();
				view = mInflater.inflate(R.layout.homework_list_item, parent,
						false);
				hodler.txt_homework_title = (TextView) view
						.findViewById(R.id.txt_homework_title);
				hodler.txt_homework_content = (TextView) view
						.findViewById(R.id.txt_homework_content);
				hodler.homework_status = (ImageView) view
						.findViewById(R.id.homework_status);
				view.setTag(hodler);
			} else {
				hodler = (ViewHodler) view.getTag();
			}
			hodler.txt_homework_title
					.setText(listData.get(position).getTitle());

			// 根据作业状态显示对应的状态图标
			if(listData.get(position).getStatus()==1){
				hodler.homework_status.setVisibility(View.VISIBLE);
				hodler.homework_status.setBackgroundResource(R.drawable.tocheck);
			}else if(listData.get(position).getStatus()==2){
				// On pages of type 1, status 2 hides the icon; on any other page, it shows the
				// submit icon.
				if(type==1){
					hodler.homework_status.setVisibility(View.GONE);
				}else{					
					hodler.homework_status.setVisibility(View.VISIBLE);
					hodler.homework_status.setBackgroundResource(R.drawable.tosubmit);
				}
				
			}else if(listData.get(position).getStatus()==3){
				hodler.homework_status.setVisibility(View.GONE);
			}else if(listData.get(position).getStatus()==4){
				hodler.homework_status.setVisibility(View.VISIBLE);
				hodler.homework_status.setBackgroundResource(R.drawable.toread);
			}
			break;
		}
		return view;
	}

}
