/*
 * Shows a list of Address entries, each row displaying the entry's name and a tag image. Rows are
 * inflated from item_popup_city and reused through a ViewHodler kept in the row's tag. The flag
 * field, set from outside through setFlag, decides for every row at once whether the tag image
 * shows.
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
import com.veldelin.simpleness.entity.Address;

import java.util.ArrayList;

public class AddressAdapter extends BaseAdapter {

    private ArrayList<Address> data;

    /*
     * 1、2 显示标签，其他值不显示
     * */
    private int flag;


    /**
     * Built once from the constructor's Context and reused for every row inflation.
     */
    private LayoutInflater mInflater;

    public AddressAdapter(Context context, ArrayList<Address> data) {
        this.data = data;
        mInflater = LayoutInflater.from(context);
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
        ViewHodler hodler;
        // A null convertView means no row can be recycled, so a new one is inflated and its views
        // are cached in the tag. Otherwise the cached holder skips the findViewById lookups.
        if (convertView == null) {
            hodler = new ViewHodler();
            convertView = mInflater.inflate(R.layout.item_popup_city, parent, false);
            hodler.name = (TextView) convertView.findViewById(R.id.txt_name);
            hodler.img_tag=(ImageView)convertView.findViewById(R.id.img_tag);

            convertView.setTag(hodler);
        } else {
            hodler = (ViewHodler) convertView.getTag();
        }

        hodler.name.setText(data.get(position).name);

        // Flag values 1 and 2 both show the image, and any other value hides it. The field
        // defaults to 0, so the image stays hidden until setFlag is called.
        if (flag == 1) {
            hodler.img_tag.setVisibility(View.VISIBLE);
        } else if (flag == 2) {
            hodler.img_tag.setVisibility(View.VISIBLE);
        } else {
            hodler.img_tag.setVisibility(View.GONE);
        }

        return convertView;
    }

    private class ViewHodler {
        TextView name;
        ImageView img_tag;
    }

    /**
     * Does not refresh the list itself, so the new value only reaches rows when getView next runs
     * for them.
     */
    public void setFlag(int flag) {
        this.flag = flag;
    }

    public int getFlag() {
        return this.flag;
    }

}
