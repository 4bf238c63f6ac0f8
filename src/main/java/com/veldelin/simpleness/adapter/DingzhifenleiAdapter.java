/*
 * Fills a plain list of first-level categories, showing each name indented by four spaces and
 * marking the one whose categoryId equals the id set through setSeletedFirstCategory. getView
 * recycles rows through a tagged ViewHolder and sets the text colour and both icons on every call,
 * so recycled rows never keep stale state.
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
import com.veldelin.simpleness.entity.Dingzhifenlei;

import java.util.List;

public class DingzhifenleiAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<Dingzhifenlei> list;
	private Context mContext;
	/**
	 * Id of the highlighted category, compared with each row's categoryId on every getView.
	 */
	private String selectedFirstCategoryId = "";
	
	public DingzhifenleiAdapter(Context context, List<Dingzhifenlei> list) {
		this.list = list;
		mInflater = LayoutInflater.from(context);
		mContext = context;
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			// Inflated without a parent, so the item's root layout params are not applied by the
			// inflater.
			convertView = mInflater.inflate(R.layout.dingzhi_popwindow_item, null);
			holder.course_name = (TextView) convertView.findViewById(R.id.tv_fenlei);
			holder.image = (ImageView) convertView.findViewById(R.id.image);
			holder.image_checked = (ImageView) convertView.findViewById(R.id.image_checked);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		String courseName = list.get(position).showName;
		holder.course_name.setText("    "+courseName);
		// A selected row turns theme blue and shows the arrow if it has children, otherwise the
		// check mark. An unselected row uses the content colour, never shows the check mark and
		// keeps the arrow only for rows with children.
		if(list.get(position).categoryId.equals(selectedFirstCategoryId)){
			holder.course_name.setTextColor(mContext.getResources().getColor(R.color.theme_blue));
			if(list.get(position).isHasChildren()){
				holder.image.setVisibility(View.VISIBLE);
				holder.image_checked.setVisibility(View.GONE);
			}else{
				holder.image_checked.setVisibility(View.VISIBLE);
				holder.image.setVisibility(View.GONE);
			}
		}else{
			holder.course_name.setTextColor(mContext.getResources().getColor(R.color.font_content_color));
			holder.image_checked.setVisibility(View.GONE);
			if(list.get(position).isHasChildren()){
				holder.image.setVisibility(View.VISIBLE);
			}else{
				holder.image.setVisibility(View.GONE);
			}
		}
		
		return convertView;
	}

	/**
	 * Only stores the id; the list must be refreshed for the highlight to move.
	 */
	public void setSeletedFirstCategory(String categoryId) {
		selectedFirstCategoryId = categoryId;
	}

	private class ViewHolder {
		TextView course_name;
		ImageView image, image_checked;
	}
}
