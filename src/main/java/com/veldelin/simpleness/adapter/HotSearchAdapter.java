/*
 * Binds a list of hot search entries to a grid, one cell per entry showing its keywords field, and
 * reuses recycled cells.
 */
package com.veldelin.simpleness.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.veldelin.cus.xyketang.R;
import com.veldelin.simpleness.entity.SearchHotKey;

import java.util.ArrayList;

/**
 * Grid of hot search words; each cell shows keywords.
 */
public class HotSearchAdapter extends BaseAdapter {
	private Context context;
	/**
	 * The caller's list is kept by reference and must not be null, because getCount calls size()
	 * on it directly.
	 */
	private ArrayList<SearchHotKey.KeywordList.List> list;

	public HotSearchAdapter(Context context, ArrayList<SearchHotKey.KeywordList.List> list) {
		this.context = context;
		this.list = list;
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		// The position doubles as the id, so ids change when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated only when no recycled view is offered, and the text is set every time so a
			// reused cell never keeps an old word.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_hot_search, parent, false);
		}
		((TextView) convertView.findViewById(R.id.tv_hot_search)).setText(list.get(position).keywords);
		return convertView;
	}
}
