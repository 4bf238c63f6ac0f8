/*
 * Backs an ExpandableListView whose groups are second-level categories and whose children are each
 * group's third-level categories from getDingzhifenleis. Group and child rows highlight the
 * entries whose ids match the second and third ids set through the two setters. Group rows read
 * expansion state from the ExpandableListView passed in, so their arrow matches the current state.
 * Group and child views share one ViewHodler class, and each fills only the fields of its own
 * layout.
 */
package com.veldelin.simpleness.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldelin.cus.xyketang.R;
import com.veldelin.simpleness.entity.CustomerDingzhifeilei;

import java.util.List;

public class DingzhifenleiExpandAdapter extends BaseExpandableListAdapter {
	private LayoutInflater mInflater;
	private List<CustomerDingzhifeilei> list;
	private Context context;
	private String selectedSecondCategoryId = "";
	private String selectedThirdCategoryId = "";
	/**
	 * Kept only to call isGroupExpanded while drawing group arrows.
	 */
	private ExpandableListView listView;
	
	public DingzhifenleiExpandAdapter(Context context,
			List<CustomerDingzhifeilei> list, ExpandableListView listView) {
		this.context = context;
		mInflater = LayoutInflater.from(context);
		this.list = list;
		this.listView = listView;
	}

	@Override
	public int getGroupCount() {
		return list.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return list.get(groupPosition).getDingzhifenleis().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return list.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return list.get(groupPosition)
				.getDingzhifenleis();
	}

	@Override
	public long getGroupId(int groupPosition) {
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
			convertView = mInflater.inflate(R.layout.dingzhi_expand_group_list_item, parent, false);
			hodler.img_group = (ImageView) convertView.findViewById(R.id.img_group);
			hodler.image_checked = (ImageView) convertView.findViewById(R.id.image_checked);
			hodler.group_title = (TextView) convertView.findViewById(R.id.group_title);
			convertView.setTag(hodler);
		} else {
			hodler = (ViewHodler) convertView.getTag();
		}
		hodler.group_title.setText(list.get(groupPosition).showName);
		// A selected group turns theme blue; with children it shows the arrow (open when expanded,
		// packup when collapsed), and without children it shows the check mark instead. Unselected
		// groups never show the check mark and show the arrow only when they have children.
		if(list.get(groupPosition).categoryId.equals(selectedSecondCategoryId)){
			hodler.group_title.setTextColor(context.getResources().getColor(R.color.theme_blue));
			if(list.get(groupPosition).hasChildren){
				hodler.image_checked.setVisibility(View.GONE);
				hodler.img_group.setVisibility(View.VISIBLE);
				if(listView.isGroupExpanded(groupPosition)){
					hodler.img_group.setImageResource(R.drawable.open);
				}else{
					hodler.img_group.setImageResource(R.drawable.packup);
				}
			}else{
				hodler.image_checked.setVisibility(View.VISIBLE);
				hodler.img_group.setVisibility(View.GONE);
			}
		}else{
			hodler.group_title.setTextColor(context.getResources().getColor(R.color.font_content_color));
			hodler.image_checked.setVisibility(View.GONE);
			if(list.get(groupPosition).hasChildren){
				hodler.img_group.setVisibility(View.VISIBLE);
				if(listView.isGroupExpanded(groupPosition)){
					hodler.img_group.setImageResource(R.drawable.open);
				}else{
					hodler.img_group.setImageResource(R.drawable.packup);
				}
			}else{
				hodler.img_group.setVisibility(View.GONE);
			}
		}
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ViewHodler hodler = null;
		if (convertView == null) {
			hodler = new ViewHodler();
			convertView = mInflater.inflate(R.layout.dingzhi_expand_list_item,
					parent, false);
			hodler.img_child = (ImageView) convertView.findViewById(R.id.img_child);
			hodler.child_title = (TextView) convertView.findViewById(R.id.child_title);
			convertView.setTag(hodler);
		} else {
			hodler = (ViewHodler) convertView.getTag();
		}
		// The title is set only when the group's child list is non-null; the highlight test below
		// checks the same list before comparing ids.
		if(list.get(groupPosition).getDingzhifenleis() != null){
			hodler.child_title.setText(list.get(groupPosition).getDingzhifenleis().get(childPosition).showName);
		}
		// A child matching the selected third id shows its check icon and theme blue text; every
		// other child hides the icon and uses the content colour, which also resets recycled rows.
		if(list.get(groupPosition).getDingzhifenleis() != null && list.get(groupPosition).getDingzhifenleis().get(childPosition).categoryId.equals(selectedThirdCategoryId)){
			hodler.img_child.setVisibility(View.VISIBLE);
			hodler.child_title.setTextColor(context.getResources().getColor(R.color.theme_blue));
		}else{
			hodler.img_child.setVisibility(View.GONE);
			hodler.child_title.setTextColor(context.getResources().getColor(R.color.font_content_color));
		}
		return convertView;
	}

	/**
	 * Returning true lets the list deliver child click events for every child.
	 */
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Shared by both row types: group rows fill group_title, img_group and image_checked, child
	 * rows fill child_title and img_child, and the other type's fields stay null.
	 */
	private class ViewHodler {
		TextView group_title,child_title;
		ImageView img_group,img_child,image_checked;
	}

	/**
	 * Both setters only store the ids; the list must be refreshed for highlights to change.
	 */
	public void setSelectedSecondCategoryId(String selectedSecondCategoryId) {
		this.selectedSecondCategoryId = selectedSecondCategoryId;
	}
	
	public void setSelectedThirdCategoryId(String selectedThirdCategoryId) {
		this.selectedThirdCategoryId = selectedThirdCategoryId;
	}
}
