/*
 * Binds VIP hot search entries to the same cell layout as ordinary hot words, one cell per entry
 * showing its hotWord field.
 */
package com.veldelin.simpleness.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.veldelin.cus.xyketang.R;
import com.veldelin.simpleness.entity.SearchHotNengLiKey;

import java.util.ArrayList;

/**
 * Grid of member (VIP) hot search words; each cell shows hotWord, the word a tap searches for.
 */
public class HotSearchForVipAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<SearchHotNengLiKey.KeywordList.List> list;

	public HotSearchForVipAdapter(Context context, ArrayList<SearchHotNengLiKey.KeywordList.List> list) {
		this.context = context;
		this.list = list;
	}

	public int getCount() {
		// A null list shows an empty grid instead of throwing.
		return list == null ? 0 : list.size();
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
			// Inflated only when no recycled view is offered, and the text is reset every time so
			// a reused cell never shows an old word.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_hot_search, parent, false);
		}
		((TextView) convertView.findViewById(R.id.tv_hot_search)).setText(list.get(position).hotWord);
		return convertView;
	}
}
