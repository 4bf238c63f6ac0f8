/*
 * Lists a course's child courses, one row each with a lesson count and a title, or a single
 * placeholder row when the list is empty. getCount and getView both check for emptiness so that
 * the placeholder appears, and real rows recycle convertView through a tagged ViewHolder.
 */
package com.veldelin.simpleness.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.veldelin.cus.xyketang.R;
import com.veldelin.simpleness.entity.ChildrenCourse;

import java.util.List;

public class CourseDetailCourseListAdapter extends BaseAdapter {

	private Context context;
	private List<ChildrenCourse> childrenCourses;

	public CourseDetailCourseListAdapter(Context context,
			List<ChildrenCourse> childrenCourses) {

		this.context = context;
		this.childrenCourses = childrenCourses;
	}

	@Override
	public int getCount() {

		// Reports one row when empty so that the placeholder layout is shown.
		if (childrenCourses.size() == 0) {

			return 1;

		} else {

			return childrenCourses.size();
		}
	}

	@Override
	public Object getItem(int position) {

		return childrenCourses.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder = null;

		View view = null;

		if (childrenCourses.size() == 0) {

			view = View.inflate(context, R.layout.mask_layout, null);

		} else {

			// Any tagged convertView is treated as a ViewHolder row; the placeholder is never
			// tagged here, so it is not reused.
			if (convertView != null && convertView.getTag() != null) {

				viewHolder = (ViewHolder) convertView.getTag();

			} else {

				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.layout_item_coursedetail_course, null);
				viewHolder.textView_courseContentCount = (TextView) convertView
						.findViewById(R.id.textView_courseContentCount);
				viewHolder.textView_courseTitle = (TextView) convertView
						.findViewById(R.id.textView_courseTitle);
				convertView.setTag(viewHolder);
			}
			
			// Counts above 999 are capped in the label, so 1200 shows as "999+课时" while 12 shows
			// as "12课时".
			viewHolder.textView_courseContentCount
			.setText((childrenCourses.get(position).getCourseCount() > 999 ? "999+"
					: childrenCourses.get(position).getCourseCount())
					+ "课时");
			viewHolder.textView_courseTitle.setText(childrenCourses.get(position)
				.getCourseTitle());
			view = convertView;
		}

		return view;
	}

	class ViewHolder {

		TextView textView_courseContentCount;
		TextView textView_courseTitle;
	}
}
