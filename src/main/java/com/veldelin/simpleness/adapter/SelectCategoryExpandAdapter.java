/*
 * Backs an ExpandableListView of ThirdF categories, where each group may hold children read
 * through children.list. Both row kinds reuse recycled views through one holder class cached in
 * the view tag. The caller marks the chosen group and child through the two setters, and the row
 * builders draw those positions in the theme colour with a check mark. The adapter also queries
 * and drives the ListView passed in, both to choose each group's arrow icon and to collapse other
 * groups when one expands.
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
import com.veldelin.simpleness.entity.ThirdF;

import java.util.ArrayList;

public class SelectCategoryExpandAdapter extends BaseExpandableListAdapter {
    private ArrayList<ThirdF> list;
    private Context context;
    private LayoutInflater mInflater;
    /**
     * Index of the highlighted group; -1 highlights none, since no position is negative.
     */
    private int expand_group_postion = -1;
    /**
     * Index of the highlighted child, matched against the child position alone and not its group;
     * -1 highlights none.
     */
    private int expand_child_postion = -1;
    private ExpandableListView listView;

    public SelectCategoryExpandAdapter(Context context, ArrayList<ThirdF> list, ExpandableListView listView) {
        this.context = context;
        this.mInflater = LayoutInflater.from(context);
        this.list = list;
        this.listView = listView;
    }


    public void setExpand_group_postion(int expand_group_postion) {
        this.expand_group_postion = expand_group_postion;
    }

    public void setExpand_child_postion(int expand_child_postion) {
        this.expand_child_postion = expand_child_postion;
    }

    @Override
    public int getGroupCount() {
        return list.size();
    }

    /**
     * Swaps the backing list without notifying, so the caller must call notifyDataSetChanged
     * before the ListView shows the new groups.
     */
    public void update(ArrayList<ThirdF> list) {
        this.list = list;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // When hasChild is false, children is never read, so leaf groups may carry no child list;
        // when it is true, children.list must be non-null.
        if (list.get(groupPosition).hasChild == true) {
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
        // Ids are the positions themselves, which hasStableIds then declares stable.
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
    public View getGroupView(int groupPosition, final boolean isExpanded, View convertView, ViewGroup parent) {
        ViewHodler hodler = null;

        // Views are looked up only for freshly inflated rows; recycled rows take their holder back
        // from the tag.
        if (convertView == null) {
            hodler = new ViewHodler();
            convertView = mInflater.inflate(R.layout.expand_group_list_item, parent, false);
            hodler.img_group = (ImageView) convertView.findViewById(R.id.img_group);
            hodler.image_checked = (ImageView) convertView.findViewById(R.id.image_checked);
            hodler.group_title = (TextView) convertView.findViewById(R.id.group_title);
            convertView.setTag(hodler);
        } else {
            hodler = (ViewHodler) convertView.getTag();
        }
        hodler.group_title.setText(list.get(groupPosition).categoryName);

        if (groupPosition == 0) {
            hodler.img_group.setVisibility(View.VISIBLE);
        }

        // The arrow shows only for groups with children: the down icon when the ListView reports
        // the group expanded, the packup icon when it is collapsed.
        if (list.get(groupPosition).hasChild) {
            hodler.img_group.setVisibility(View.VISIBLE);
            if (listView.isGroupExpanded(groupPosition)) {
                hodler.img_group.setImageResource(R.drawable.expand_list_expand_down);
            } else {
                hodler.img_group.setImageResource(R.drawable.packup);
            }
        } else {
            hodler.img_group.setVisibility(View.GONE);
        }

        // The chosen group gets a blue title, and its check mark appears only when it has no
        // children; the else path resets both because recycled rows keep the previous row's state.
        if (groupPosition == expand_group_postion) {
            hodler.group_title.setTextColor(context.getResources().getColor(R.color.theme_blue));
            if (list.get(groupPosition).hasChild) {
                hodler.image_checked.setVisibility(View.GONE);
            } else {
                hodler.image_checked.setVisibility(View.VISIBLE);
            }
        } else {
            hodler.group_title.setTextColor(context.getResources().getColor(R.color.font_content_color));
            hodler.image_checked.setVisibility(View.GONE);
        }


        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ViewHodler hodler = null;
        if (convertView == null) {
            hodler = new ViewHodler();
            convertView = mInflater.inflate(R.layout.expand_child_list_item, parent, false);
            hodler.img_child = (ImageView) convertView.findViewById(R.id.img_child);
            hodler.child_title = (TextView) convertView.findViewById(R.id.child_title);
            hodler.image_checked = (ImageView) convertView.findViewById(R.id.image_checked);
            convertView.setTag(hodler);
        } else {
            hodler = (ViewHodler)convertView.getTag();
        }
        hodler.child_title.setText(list.get(groupPosition).children.list.get(childPosition).categoryName);
        // Only the first child of each group shows the img_child icon.
        if (childPosition == 0) {
            hodler.img_child.setVisibility(View.VISIBLE);
            if (list.get(groupPosition).hasChild) {
                if ("全部".equals(list.get(groupPosition).children.list.get(childPosition).categoryName)) {
                }
            }
        } else {
            hodler.img_child.setVisibility(View.GONE);
        }
        // The matching child gets a blue title and a check mark; the else path resets both for
        // recycled rows.
        if (childPosition == expand_child_postion) {
            hodler.child_title.setTextColor(context.getResources().getColor(R.color.theme_blue));
            hodler.image_checked.setVisibility(View.VISIBLE);
        } else {
            hodler.child_title.setTextColor(context.getResources().getColor(R.color.font_content_color));
            hodler.image_checked.setVisibility(View.GONE);
        }


        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public void onGroupExpanded(int groupPosition) {
        super.onGroupExpanded(groupPosition);
        // 不允许一个以上的Group展开
        if (groupPosition != 0 && list.get(groupPosition).hasChild) {
            // Reached only for groups past index 0 that have children. When the ListView reports
            // the group expanded, every other group from index 1 up is collapsed and expandGroup
            // is called on the group itself; group 0 is never touched. Example: with groups 0 to
            // 3, expanding 2 collapses 1 and 3 and leaves 0 as it was.
            for (int i = 1; i < getGroupCount(); i++) {
                if (groupPosition != i && listView.isGroupExpanded(groupPosition)) {
                    listView.collapseGroup(i);
                } else {
                    listView.expandGroup(i);
                }
            }
        }
    }

    /**
     * One holder type serves both row kinds: group rows fill img_group and group_title, child rows
     * fill img_child and child_title, and both use image_checked.
     */
    private class ViewHodler {
        ImageView img_group;
        TextView group_title;
        ImageView img_child;
        TextView child_title;
        ImageView image_checked;
    }

}
