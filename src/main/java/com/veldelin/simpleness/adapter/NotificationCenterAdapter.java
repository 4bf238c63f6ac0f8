package com.veldelin.simpleness.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.veldelin.cus.xyketang.R;
import com.veldelin.simpleness.activity.NotificationCenterActivity;
import com.veldelin.simpleness.entity.PushListBean;
import com.veldelin.simpleness.utils.StringUtils;

import java.util.ArrayList;

/**
 * Notification list. With null or empty data it shows a single "暂无通知" row instead of items.
 */
public class NotificationCenterAdapter extends BaseAdapter {
	
	private ArrayList<PushListBean.PushEntity> entities;
	
	private NotificationCenterActivity activity;
	
	/**
	 * This swaps the list reference without notifying, so notifyDataSetChanged must follow.
	 */
	public void setData(ArrayList<PushListBean.PushEntity> entities) {
		this.entities = entities;
	}

	public NotificationCenterAdapter(NotificationCenterActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public int getCount() {
		// one placeholder row when there is no data
        if(entities != null && entities.size() != 0){
            return entities.size();
        }
		return 1;
	}

	@Override
	public Object getItem(int position) {
		return entities.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		// The placeholder is inflated fresh on every call and ignores convertView.
		if(entities == null || entities.size() == 0){
			view = LayoutInflater.from(activity).inflate(R.layout.mask_layout, null);
			TextView tView = (TextView) view.findViewById(R.id.mask_tv);
			tView.setText("暂无通知");
		} else{
			ViewHolder viewParent = null;
			if(convertView == null){
				viewParent = new ViewHolder();
				// Inflating with a null parent drops the layout_* attributes of the row's root.
				view = LayoutInflater.from(activity).inflate(R.layout.notification_list_item, null);
				viewParent.notification_title = (TextView) view.findViewById(R.id.notification_title);
				viewParent.notification_content = (TextView) view.findViewById(R.id.notification_content);
				viewParent.red_point = (TextView) view.findViewById(R.id.notification_red_point);
				view.setTag(viewParent);
			} else{
				viewParent = (ViewHolder) convertView.getTag();
				view = convertView;
			}
			// "推送" is the default title used when the entity's title is empty.
			String title = "推送";
			if(!StringUtils.isEmpty(entities.get(position).getTitle())){
				title = entities.get(position).getTitle();
			}
			viewParent.notification_title.setText(title);
			viewParent.notification_content.setText(entities.get(position).getContent());
			//如果是已读，红点不显示
			if(entities.get(position).getIsRead() == 0){
				viewParent.red_point.setVisibility(View.VISIBLE);
			} else{
				viewParent.red_point.setVisibility(View.GONE);
			}
		}
		return view;
	}

	static class ViewHolder{
		TextView notification_title;
		TextView notification_content;
		TextView red_point;
	}
}
