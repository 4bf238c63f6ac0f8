/*
 * Binds group member records to an indexable RecyclerView list whose IndexableAdapter base
 * decides, for each row, whether it is an index header or a member entry. Header rows are inflated
 * from one layout and get the index title string; member rows are inflated from another and get
 * the name, a role label and an avatar loaded by Glide. The context given to the constructor
 * serves both the inflater and Glide, so both holder types depend on it.
 */
package com.im.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.veldelin.cus.xyketang.R;
import com.bumptech.glide.Glide;
import com.im.bean.IndexGroupMembersInfo;
import com.makeramen.roundedimageview.RoundedImageView;

import me.yokeyword.indexablerv.IndexableAdapter;

public class GroupMembersAdapter extends IndexableAdapter<IndexGroupMembersInfo> {
    private LayoutInflater mInflater;
    private Context context;

    public GroupMembersAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
        this.context=context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateTitleViewHolder(ViewGroup parent) {
        View view = mInflater.inflate(R.layout.item_index_groupmembers, parent, false);
        return new IndexVH(view);
    }

    @Override
    public RecyclerView.ViewHolder onCreateContentViewHolder(ViewGroup parent) {
        View view = mInflater.inflate(R.layout.item_groupmembers, parent, false);
        return new ContentVH(view);
    }

    @Override
    public void onBindTitleViewHolder(RecyclerView.ViewHolder holder, String indexTitle) {
        IndexVH vh = (IndexVH) holder;
        vh.tv.setText(indexTitle);
    }

    @Override
    public void onBindContentViewHolder(RecyclerView.ViewHolder holder, IndexGroupMembersInfo entity) {
        ContentVH vh = (ContentVH) holder;
        vh.tv_name.setText(entity.getMemberName());
        if(entity.getRole() != 3){
            vh.tv_type.setText("管理员");
        }else {
            vh.tv_type.setText("");
        }

        // Glide shows the default avatar while the photo loads and again when the URL fails or is
        // absent, and dontAnimate turns off the transition animation when the image arrives.
        Glide
                .with(context)
                .load(entity.getPhotoUrl())
                .dontAnimate()
                .placeholder(R.drawable.numbers_default)
                .error(R.drawable.numbers_default)
                .into(vh.img);
    }

    private class IndexVH extends RecyclerView.ViewHolder {
        TextView tv;

        IndexVH(View itemView) {
            super(itemView);
            tv = (TextView) itemView.findViewById(R.id.tv_index);
        }
    }

    private class ContentVH extends RecyclerView.ViewHolder {
        TextView tv_name;
        RoundedImageView img;
        TextView tv_type;

        ContentVH(View itemView) {
            super(itemView);
            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            img = (RoundedImageView) itemView.findViewById(R.id.img);
            tv_type = (TextView) itemView.findViewById(R.id.tv_type);
        }
    }
}
