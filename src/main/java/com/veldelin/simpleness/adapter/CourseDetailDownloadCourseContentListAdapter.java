/*
 * Shows a course's contents as checkable rows for picking downloads and keeps the picks in
 * userChoosePosition as position strings. A row is selectable only if its timesLeft is not 0 and
 * its id is not in downloadedIds, and the constructor counts such rows into userCanChooseSize.
 * Each getView call inflates a new row and wires its checkbox to add or remove its position. It
 * then sets the shared checkAll box, which is checked exactly when the pick count equals the
 * selectable count. monitorOnchek keeps the checkbox listener from reacting while getView restores
 * the saved check state.
 */
package com.veldelin.simpleness.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldelin.cus.xyketang.R;
import com.veldelin.simpleness.entity.CourseContent;

import java.util.ArrayList;
import java.util.List;

public class CourseDetailDownloadCourseContentListAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Number of selectable rows, computed once in the constructor and compared with
	 * userChoosePosition.size() for the select-all state.
	 */
	public int userCanChooseSize = 0;
	private List<CourseContent> courseContents;
	/**
	 * Picked positions stored as strings such as "3"; removal matches by equal string.
	 */
	public List<String> userChoosePosition;
	private List<Integer> downloadedIds;
	private CheckBox checkAll;
	/**
	 * False only while getView sets the checkbox itself, so that call neither adds nor removes a
	 * position.
	 */
	private boolean monitorOnchek = true;

	public CourseDetailDownloadCourseContentListAdapter(Context context,
			List<CourseContent> courseContents, List<Integer> downloadedIds,
			CheckBox checkAll) {

		this.context = context;
		this.courseContents = courseContents;
		this.downloadedIds = downloadedIds;
		this.checkAll = checkAll;
		userChoosePosition = new ArrayList<String>();
		for (int i = 0; i < courseContents.size(); i++) {
			if (courseContents.get(i).getTimesLeft() != 0
					&& !downloadedIds.contains(courseContents.get(i).getId())) {
				userCanChooseSize++;
			}
		}
	}

	@Override
	public int getCount() {

		return courseContents.size();
	}

	@Override
	public Object getItem(int position) {

		return courseContents.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// Every call inflates a new row and holder and ignores convertView, so listeners and alpha
		// never carry over to another position.
		final ViewHolder_CourseContent viewHolder_courseContent = new ViewHolder_CourseContent();

		final View contentView = LayoutInflater
				.from(context)
				.inflate(
						R.layout.layout_item_coursedetail_coursecontent_download,
						parent, false);
		viewHolder_courseContent.imageView_courseContentType = (ImageView) contentView
				.findViewById(R.id.imageView_courseContentType);
		viewHolder_courseContent.textView_courseContentRemainingTimes = (TextView) contentView
				.findViewById(R.id.textView_courseContentRemainingTimes);
		viewHolder_courseContent.textView_courseContentTitle = (TextView) contentView
				.findViewById(R.id.textView_courseContentTitle);
		viewHolder_courseContent.textView_textView_courseContentProgress = (TextView) contentView
				.findViewById(R.id.textView_textView_courseContentProgress);
		viewHolder_courseContent.textView_tips = (TextView) contentView
				.findViewById(R.id.tips);
		viewHolder_courseContent.ck_check = (CheckBox) contentView
				.findViewById(R.id.ck_check);
		contentView.setTag(viewHolder_courseContent);

		// Only types 1, 2 and 3 set an icon, and other types keep the layout's default. Type 2
		// also hides the progress text.
		switch (courseContents.get(position).getLessonType()) {

		case 1:
			viewHolder_courseContent.imageView_courseContentType
					.setImageResource(R.drawable.classdetails_video);
			break;
		case 2:
			if (!TextUtils.equals(
					courseContents.get(position).getContentType(), "swf")) {
				viewHolder_courseContent.imageView_courseContentType
						.setImageResource(R.drawable.classdetails_pdf);
			} else {
				viewHolder_courseContent.imageView_courseContentType
						.setImageResource(R.drawable.classdetails_swf);
			}
			viewHolder_courseContent.textView_textView_courseContentProgress
					.setVisibility(View.GONE);
			break;
		case 3:
			viewHolder_courseContent.imageView_courseContentType
					.setImageResource(R.drawable.classdetails_voice);
			break;
		}

		viewHolder_courseContent.textView_courseContentTitle
				.setText(courseContents.get(position).getContentTitle());
		viewHolder_courseContent.textView_textView_courseContentProgress
				.setText("进度："
						+ courseContents.get(position).getStudyProgress() + "%");

		int timesLeft = courseContents.get(position).getTimesLeft();

		viewHolder_courseContent.textView_courseContentRemainingTimes
				.setText("可看：" + (timesLeft == -1 ? "无限" : timesLeft) + "次");

		// This is the same selectable test as in the constructor, so userCanChooseSize matches the
		// rows that show a checkbox.
		if (courseContents.get(position).getTimesLeft() != 0
				&& !downloadedIds.contains(courseContents.get(position)
						.getId())) {
			viewHolder_courseContent.textView_tips.setVisibility(View.GONE);
			viewHolder_courseContent.ck_check.setVisibility(View.VISIBLE);
			// Tapping anywhere on the row toggles the checkbox, and that change goes through the
			// listener below.
			contentView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					viewHolder_courseContent.ck_check
							.setChecked(!viewHolder_courseContent.ck_check
									.isChecked());

				}
			});
			viewHolder_courseContent.ck_check
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							if (monitorOnchek) {
								if (isChecked) {
									// 选中
									userChoosePosition.add(position + "");
								} else {
									userChoosePosition.remove(position + "");
								}
								// Redraws the list so that checkAll is recomputed by the next
								// getView calls.
								notifyDataSetChanged();
							}
						}
					});
		} else {
			// Unselectable rows say why, and "already downloaded" wins over "authorization used
			// up" when both hold.
			if (downloadedIds.contains(courseContents.get(position).getId())) {
				viewHolder_courseContent.textView_tips.setText("已下载");
			} else {
				viewHolder_courseContent.textView_tips.setText("授权用尽");
			}
			contentView.setAlpha(0.8f);
			viewHolder_courseContent.textView_tips.setVisibility(View.VISIBLE);
			viewHolder_courseContent.ck_check.setVisibility(View.GONE);
		}
		// The listener is already attached, so the flag is dropped while the saved state is
		// restored. Otherwise restoring would add the position again and call notifyDataSetChanged
		// from inside getView.
		monitorOnchek = false;
		viewHolder_courseContent.ck_check.setChecked(userChoosePosition
				.contains(position + ""));
		// The flag is restored before checkAll is updated. For example, with 3 rows, one
		// downloaded and one at 0 times left, userCanChooseSize is 1, so picking the remaining row
		// checks checkAll.
		monitorOnchek = true;
		// 设置全选
		checkAll.setChecked(userCanChooseSize == userChoosePosition.size());
		return contentView;
	}

	class ViewHolder_CourseContent {

		ImageView imageView_courseContentType;
		TextView textView_courseContentRemainingTimes;
		TextView textView_courseContentTitle;
		TextView textView_textView_courseContentProgress;
		TextView textView_tips;
		CheckBox ck_check;
	}

}
