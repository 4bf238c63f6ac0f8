/*
 * Lists course contents for a download picker, reading checkStatus and downloadCheckStatus at the
 * same position as the contents. A row whose download flag is set shows a status label, and its
 * title and checkbox are dimmed to half opacity. The caller owns all three lists and sets every
 * checkbox state; the adapter only reads them.
 */
package com.veldelin.simpleness.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.veldelin.cus.xyketang.R;
import com.veldelin.simpleness.entity.CourseContent;
import com.nineoldandroids.view.ViewHelper;

import java.util.ArrayList;

public class CourseDownloadAdapter extends BaseAdapter {

	private final LayoutInflater mInflater;
	private final ArrayList<CourseContent> mcourseDownList;
	private final ArrayList<Boolean> downloadCheckStatus;
	private final ArrayList<Boolean> checkStatus;
	
	public CourseDownloadAdapter(Context context, ArrayList<CourseContent> mcourseDownList,ArrayList<Boolean> checkStatus,ArrayList<Boolean> downloadCheckStatus) {
		mInflater = LayoutInflater.from(context);
		this.mcourseDownList=mcourseDownList;
		this.downloadCheckStatus=downloadCheckStatus;
		this.checkStatus=checkStatus;
	}


	@Override
	public int getCount() {
		// A null content list gives zero rows; the status lists are not checked here, so they must
		// hold at least as many entries as the contents.
		return mcourseDownList == null ? 0 : mcourseDownList.size();
	}

	/**
	 * No item object or stable id is exposed; callers work with positions.
	 */
	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View contentView;
		ViewHolder viewHolder;
		// Every row is inflated fresh and convertView is never reused, so a dimmed row or a
		// visible label never carries over to a row that is not downloaded.
		contentView = mInflater.inflate(R.layout.coursedetail_download_item,parent, false);
		
		viewHolder = new ViewHolder();
		viewHolder.checkbox = (CheckBox) contentView.findViewById(com.tencent.livesdk.R.id.checkbox);
		viewHolder.downLoadStatus = (TextView) contentView.findViewById(R.id.downLoadStatus);
		viewHolder.courseTitle = (TextView) contentView.findViewById(R.id.courseTitle);
		
		// The checkbox state comes from checkStatus on each bind, so a toggle shows only once the
		// caller has written it back to that list.
		viewHolder.checkbox.setChecked(checkStatus.get(position));
		viewHolder.courseTitle.setText(mcourseDownList.get(position).getContentTitle());
		
		// Downloaded rows show 授权用尽 when no times are left and 已下载 otherwise; other rows keep the
		// label as inflated.
		if (downloadCheckStatus.get(position)) {
			viewHolder.downLoadStatus.setVisibility(View.VISIBLE);

			if (mcourseDownList.get(position).getTimesLeft() == 0) {
				viewHolder.downLoadStatus.setText("授权用尽");
			} else {
				viewHolder.downLoadStatus.setText("已下载");
			}
			ViewHelper.setAlpha(viewHolder.courseTitle,(float) 0.5);
			ViewHelper.setAlpha(viewHolder.checkbox,(float)0.5);

		}
		return contentView;
	}
	
	static class ViewHolder {
		CheckBox checkbox;
		TextView downLoadStatus;
		TextView courseTitle;
	}

}
