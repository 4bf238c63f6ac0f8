/*
 * Binds the caller's list of search words to rows, one word per row. The list object is shared, so
 * changes the caller makes appear once it calls refresh().
 */
package com.veldelin.simpleness.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.veldelin.cus.xyketang.R;

import java.util.ArrayList;

/**
 * Rows of saved search words.
 */
public class SearchHistoryAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Shared with the caller and must not be null, because getCount calls size() on it directly.
	 */
	private ArrayList<String> list;

	public SearchHistoryAdapter(Context context, ArrayList<String> list) {
		this.context = context;
		this.list = list;
	}

	/**
	 * Redraws after the caller changed the list it passed in.
	 */
	public void refresh() {
		notifyDataSetChanged();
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
			// Inflated only when no recycled row is offered, and the word is set every time so a
			// reused row never keeps an old one.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_search_history, parent, false);
		}
		((TextView) convertView.findViewById(R.id.tv_search_history)).setText(list.get(position));
		return convertView;
	}
}
