/*
 * Shows a list of strings in a RecyclerView, drawing one chosen row in the menu highlight colour
 * and the rest in black. Row clicks go to a registered listener with the row position, and
 * setSelectItem moves the highlight.
 */
package com.veldelin.simpleness.adapter;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.veldelin.cus.xyketang.R;

import java.util.ArrayList;

public class SortAdapter extends RecyclerView.Adapter<SortAdapter.SortHolder> {
    private ArrayList<String> mList = new ArrayList<>();
    /**
     * -1 means no row is highlighted.
     */
    private int selectItem = -1;
    private OnItemClickListener mOnItemClickListener;

    public SortAdapter(ArrayList<String> list) {
        // The given list replaces the initial empty one and is held by reference, so getList hands
        // back that same object.
        mList = list;
    }

    @Override
    public SortHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sort, parent, false);
        return new SortHolder(view);
    }

    @Override
    public void onBindViewHolder(SortHolder holder, int position) {
        holder.mTextView.setText(mList.get(position));
        // Both branches set a colour because holders are reused across rows.
        if (selectItem == position){
            holder.mTextView.setTextColor(holder.mTextView.getResources().getColor(R.color.menu_color_down));
        }else {
            holder.mTextView.setTextColor(Color.BLACK);
        }
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    class SortHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView mTextView;

        SortHolder(View view) {
            super(view);
            mTextView = (TextView) view.findViewById(R.id.item_sort);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (mOnItemClickListener != null) {
                // getAdapterPosition returns RecyclerView.NO_POSITION (-1) while the row has no
                // current position, and that value is passed on as is.
                mOnItemClickListener.onItemClick(v, getAdapterPosition());
            }
        }
    }

    public void setSelectItem(int pos) {
        selectItem = pos;
        // Rebinds every row, so the old highlight is cleared and the new one drawn.
        notifyDataSetChanged();
    }

    public ArrayList<String> getList() {
        return mList;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
