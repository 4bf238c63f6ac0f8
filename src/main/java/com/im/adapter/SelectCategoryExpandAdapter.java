/*
 * Backs a two-level category picker in which each group is a top-level category and, when it has
 * children, its subcategories form the child rows. The caller records the chosen group and child
 * indices through the two setters, and the views use them to colour the selected entry and show a
 * check mark. When a group is expanded, the adapter collapses or expands the other groups in the
 * list it was given.
 */
package com.im.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldelin.cus.xyketang.R;
import com.veldelin.simpleness.entity.ThirdF;

import java.util.ArrayList;

public class SelectCategoryExpandAdapter extends BaseExpandableListAdapter {
	private ArrayList<ThirdF> list;
	private LayoutInflater mInflater;
	private Context context;
	private ExpandableListView listView;
	/**
	 * Index of the selected group, or -1 when none is selected; set by the caller and read when
	 * group views are drawn.
	 */
	public int expand_group_postion = -1;
	/**
	 * Index of the selected child, or -1 when none is selected; it is compared with the child
	 * position alone, without the group.
	 */
	public int expand_child_postion = -1;

	public SelectCategoryExpandAdapter(Context context,
			ArrayList<ThirdF> list, ExpandableListView listView) {
		this.context = context;
		this.mInflater = LayoutInflater.from(context);
		this.list = list;
		this.listView = listView;
	}
	@Override
	public int getGroupCount() {
		return list.size();
	}

	/**
	 * Swaps in a new list without notifying the list view, so the caller has to request a refresh
	 * afterwards.
	 */
	public void update(ArrayList<ThirdF> list){
		this.list = list;
	}
	@Override
	public int getChildrenCount(int groupPosition) {
		// A group that is not flagged as having children reports zero even if a children list
		// exists, so getChild is never asked for its rows.
		if (list.get(groupPosition).hasChild) {
			return list.get(groupPosition).children.list.size();
		} else {
			return 0;
		}

	}

	@Override
	public Object getGroup(int groupPosition) {
		return list.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return list.get(groupPosition).children.list.get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// The ids are plain positions, so hasStableIds holds only while the list order stays
		// fixed.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		ViewHodler hodler = null;
		if (convertView == null) {
			hodler = new ViewHodler();
			convertView = mInflater.inflate(R.layout.expand_group_list_item,
					parent, false);
			hodler.img_group = (ImageView) convertView
					.findViewById(R.id.img_group);
			hodler.image_checked = (ImageView) convertView
						.findViewById(R.id.image_checked);
			hodler.group_title = (TextView) convertView
					.findViewById(R.id.group_title);
			convertView.setTag(hodler);
		} else {
			hodler = (ViewHodler) convertView.getTag();
		}

		hodler.group_title.setText(list.get(groupPosition).categoryName);

		if (groupPosition == 0) {
			hodler.img_group.setVisibility(View.VISIBLE);
		}
		// The arrow shows only for groups that have children, and its image follows the group's
		// current expanded state in the list view.
		if (list.get(groupPosition).hasChild) {
			hodler.img_group.setVisibility(View.VISIBLE);
			if (listView.isGroupExpanded(groupPosition)) {
				hodler.img_group
						.setImageResource(R.drawable.expand_list_expand_down);
			} else {
				hodler.img_group
						.setImageResource(R.drawable.packup);
			}
		} else {
			hodler.img_group.setVisibility(View.GONE);
		}

		// The selected group is drawn in the theme colour, but it gets a check mark only when it
		// has no children.
		if (groupPosition == expand_group_postion) {
			hodler.group_title.setTextColor(context.getResources().getColor(
					R.color.theme_blue));
			if (list.get(groupPosition).hasChild) {                 //如果有孩子，不检查，点击返回全部
				hodler.image_checked.setVisibility(View.GONE);
			} else {
				hodler.image_checked.setVisibility(View.VISIBLE);
			}
		} else {
			hodler.group_title.setTextColor(context.getResources().getColor(
					R.color.font_content_color));
			hodler.image_checked.setVisibility(View.GONE);
		}

		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ViewHodler hodler = null;
		if (convertView == null) {
			hodler = new ViewHodler();
			convertView = mInflater.inflate(R.layout.expand_child_list_item,
					parent, false);
			hodler.img_child = (ImageView) convertView
					.findViewById(R.id.img_child);
			hodler.child_title = (TextView) convertView
					.findViewById(R.id.child_title);
			hodler.image_checked = (ImageView) convertView
					.findViewById(R.id.image_checked);
			convertView.setTag(hodler);
		} else {
			hodler = (ViewHodler) convertView.getTag();
		}

		hodler.child_title
				.setText(list.get(groupPosition).children.list.get(childPosition).categoryName);
		// Only the first child row of each group shows its leading icon.
		if (childPosition == 0) {
			hodler.img_child.setVisibility(View.VISIBLE);
			if(list.get(groupPosition).hasChild){
				if ("全部".equals(list.get(groupPosition).children.list
						.get(childPosition).categoryName)) {
					
				}
			}			
		} else {
			hodler.img_child.setVisibility(View.GONE);
		}

		// The selected child gets the theme colour and a check mark; because the group is not
		// checked, the same child index is highlighted in every expanded group.
		if (childPosition == expand_child_postion) {
			hodler.child_title.setTextColor(context.getResources().getColor(
					R.color.theme_blue));
			hodler.image_checked.setVisibility(View.VISIBLE);
		} else {
			hodler.child_title.setTextColor(context.getResources().getColor(
					R.color.font_content_color));
			hodler.image_checked.setVisibility(View.GONE);
		}
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * One holder class serves both row kinds; each kind fills only its own fields and leaves the
	 * rest null.
	 */
	private class ViewHodler {
		ImageView img_group;
		ImageView image_checked;
		TextView group_title;
		ImageView img_child;
		TextView child_title;
	}
	
	@Override
	public void onGroupExpanded(int groupPosition) {
		// The loop starts at index 1, so group 0 is never changed by it, and expanding group 0 or
		// a group without children skips the loop entirely.
		super.onGroupExpanded(groupPosition);
		
		//非第一组且有子分类时处理其他分组的展开状态
		if (groupPosition != 0 && list.get(groupPosition).hasChild) {                     
			// For each other group, the loop collapses that group when the list reports the newly
			// expanded group as open, and otherwise expands it. For example, with four groups and
			// group 2 expanded, groups 1 and 3 collapse and expandGroup is called again for group
			// 2.
			for(int i=1;i<getGroupCount();i++){
				if(groupPosition != i && listView.isGroupExpanded(groupPosition)){
					//当前分组已展开，收起其他分组
					listView.collapseGroup(i);
				}else{
					listView.expandGroup(i);
				}
			}
		}
	}
	
	public void setexpandGroupPostion(int expand_group_postion){
		this.expand_group_postion = expand_group_postion;
	}

	public void setexpandChildPostion(int expand_child_postion){
		this.expand_child_postion = expand_child_postion;
	}
	
}
