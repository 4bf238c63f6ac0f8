/*
 * Binds a list of Teacher entries to rows showing a round photo, a name and a description, reusing
 * recycled rows through a ViewHolder kept on the row's tag.
 */
package com.veldelin.simpleness.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.veldelin.cus.xyketang.R;
import com.veldelin.simpleness.entity.Teacher;
import com.bumptech.glide.Glide;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

/**
 * 教师列表
 */
public class CourseDetailTeacherListAdapter extends BaseAdapter {

	private Context context;
	private List<Teacher> teachers;

	public CourseDetailTeacherListAdapter(Context context, List<Teacher> teachers) {
		this.context = context;
		this.teachers = teachers;
	}

	@Override
	public int getCount() {
		return teachers.size();
	}

	@Override
	public Object getItem(int position) {
		return teachers.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		if (convertView == null) {
			holder = new ViewHolder();
			// Inflating with a null root means the layout_ attributes on the item's root element
			// are not applied from XML.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_teacher_coursedetail, null);
			holder.teacherPhoto = (CircleImageView) convertView.findViewById(R.id.photo_teacher);
			holder.name = (TextView) convertView.findViewById(R.id.name_teacher);
			holder.description = (TextView) convertView.findViewById(R.id.period_teacher);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// A null or empty path skips the network load; the default drawable is then loaded through
		// Glide as well, so a recycled row stops showing the previous teacher's photo.
		if (!TextUtils.isEmpty(teachers.get(position).getTeacherPhotoPath())) {
			Glide.with(context)
					.load(teachers.get(position).getTeacherPhotoPath())
					.placeholder(R.drawable.user)
					.error(R.drawable.user)
					.dontAnimate()
					.into(holder.teacherPhoto);
		} else {
			Glide.with(context)
					.load(R.drawable.user)
					.dontAnimate()
					.into(holder.teacherPhoto);
		}

		holder.name.setText(teachers.get(position).getName());
		holder.description.setText(teachers.get(position).getDescription());

		return convertView;
	}

	/**
	 * Holds the three child views found once per inflated row.
	 */
	class ViewHolder{
		CircleImageView teacherPhoto;
		TextView name;
		TextView description;
	}

}
