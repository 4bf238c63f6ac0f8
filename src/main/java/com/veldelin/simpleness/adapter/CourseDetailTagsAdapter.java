/*
 * Turns a list of tag strings into centered TextViews of one fixed size with a shared background
 * drawable.
 */
package com.veldelin.simpleness.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.veldelin.cus.xyketang.R;

import java.util.List;

public class CourseDetailTagsAdapter extends BaseAdapter {
	private Context context;
	private List<String> tags;

	public CourseDetailTagsAdapter(Context context, List<String> tags) {
		this.context = context;
		this.tags = tags;
	}

	public int getCount() {
		return tags.size();
	}

	public Object getItem(int position) {
		return tags.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new TextView is built on every call and convertView is ignored, so each row's look
		// comes only from the settings below.
		TextView button = new TextView(context);
		// getDimensionPixelOffset truncates the dp180 by dp50 size to whole pixels.
		ViewGroup.LayoutParams p = new ViewGroup.LayoutParams(
				context.getResources().getDimensionPixelOffset(R.dimen.dp180),
				context.getResources().getDimensionPixelOffset(R.dimen.dp50));
		button.setGravity(Gravity.CENTER);
		button.setLayoutParams(p);
		button.setText(tags.get(position));
		button.setBackgroundResource(R.drawable.shape_edit_chat);
		return button;
	}
}
