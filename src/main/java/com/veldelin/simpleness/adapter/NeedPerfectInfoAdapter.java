/*
 * Shows a list of plain strings, one text row each, recycling row views through a holder kept in
 * the view's tag.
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

public class NeedPerfectInfoAdapter extends BaseAdapter {

    private ArrayList<String> data;
    private LayoutInflater mInflater;

    public NeedPerfectInfoAdapter(Context context, ArrayList<String> data) {
        this.data = data;
        this.mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHodler viewHodler;
        // A new row is inflated and its TextView looked up once; a recycled row gets the holder
        // back from its tag, so findViewById is not repeated.
        if (convertView == null) {
            viewHodler = new ViewHodler();
            convertView = mInflater.inflate(R.layout.item_popup_ageinfo, parent, false);
            viewHodler.name = (TextView) convertView.findViewById(R.id.txt_name);
            convertView.setTag(viewHodler);
        } else {
            viewHodler = (ViewHodler) convertView.getTag();
        }

        // Runs on both paths, so a reused row always shows the string for its current position.
        viewHodler.name.setText(data.get(position));

        return convertView;
    }

    private class ViewHodler {
        TextView name;
    }
}
