/*
 * Feeds a RecyclerView with live course rows plus one trailing row after the last course, and no
 * rows at all when the list is empty. getItemCount, getItemViewType and onCreateViewHolder all
 * treat the last position as that extra row. It is a loading footer while hasFooter is true, which
 * is the default. When hasFooter is false it is an end-of-list row: the View given to
 * setRecommendView if one was set, otherwise an inflated completed layout. showFooter and
 * setRecommendView only change fields that are read when view types are queried and holders are
 * created, so their effect shows once the adapter is notified and rows are rebuilt.
 */
package com.veldelin.simpleness.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.veldelin.cus.xyketang.R;
import com.veldelin.simpleness.entity.MyCourse_LiveInfo;
import com.bumptech.glide.Glide;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;

/**
 * 直播课程列表适配器
 */

public class LivePlayCourseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private View recommendView;
    /**
     * Held by reference, not copied, so changes the caller makes to this list change the row count
     * on the next layout.
     */
    private ArrayList<MyCourse_LiveInfo.liveInfo> liveInfos;
    /**
     * Read only for the last position: true picks TYPE_FOOTER, false picks TYPE_COMPLETED.
     */
    private boolean hasFooter = true;

    private static final int TYPE_ITEM = 0;
    private static final int TYPE_FOOTER = 1;
    private static final int TYPE_COMPLETED = 2;
    /**
     * Stays null until set; rows bound while it is null get no click listener.
     */
    private OnItemClickListener onItemClickListener;

    public LivePlayCourseAdapter(Context context,ArrayList<MyCourse_LiveInfo.liveInfo> liveInfos) {
        this.context = context;
        this.liveInfos = liveInfos;
    }

    public void showFooter(boolean showFooter) {
        this.hasFooter = showFooter;
    }

    /**
     * The same View instance is wrapped by every RecommendViewHolder created afterwards, and it is
     * not inflated into the parent.
     */
    public void setRecommendView(View view) {
        this.recommendView = view;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * For example, 3 courses give 4 rows: positions 0 to 2 are courses and position 3 is the
     * trailing row.
     */
    @Override
    public int getItemCount() {
        // one extra row for the footer when the list is not empty
        return liveInfos.size() == 0 ? 0 : liveInfos.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // True only for the final position, e.g. position 3 of 4. Every earlier position maps to a
        // course.
        if (position + 1 == getItemCount()) {
            if (hasFooter) {
                return TYPE_FOOTER;
            } else {
                return TYPE_COMPLETED;
            }
        }
        return TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_ITEM) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.item_live_play_course, parent, false);
            return new ItemViewHolder(itemView);
        } else if (viewType == TYPE_FOOTER) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.item_foot, parent, false);
            return new FootViewHolder(itemView);
        } else if (viewType == TYPE_COMPLETED) {
            // Without a recommend view, the completed layout goes into a FootViewHolder, so
            // onBindViewHolder leaves it untouched like the loading footer.
            if (recommendView != null) {
                return new RecommendViewHolder(recommendView);
            } else {
                View itemView = LayoutInflater.from(context).inflate(R.layout.item_completed, parent, false);
                return new FootViewHolder(itemView);
            }
        }
        // Only reached for a view type getItemViewType never returns.
        return null;
    }


    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // Only course rows and the recommend row are bound; FootViewHolder rows keep their
        // inflated content.
        if (holder instanceof ItemViewHolder) {
            final ItemViewHolder holder2 = (ItemViewHolder) holder;
            Glide.with(context)
                    .load(liveInfos.get(position).getCoursePhotoURL())
                    .dontAnimate()
                    .error(R.drawable.img_default_load_course)
                    .placeholder(R.drawable.img_default_load_course)
                    .into(holder2.img);

            holder2.title.setText(liveInfos.get(position).getCourseTitle());

            // Three cases, each setting visibility because holders are recycled. Colour 1 shows
            // the live icon with empty text. A non-empty status shows a gray dot with that text.
            // Otherwise the status view is hidden.
            if (liveInfos.get(position).getColour() == 1){
                Drawable drawable = context.getResources().getDrawable(R.drawable.live_playing);
                // setCompoundDrawables draws with the drawable's existing bounds, so they are set
                // to its minimum size first, or nothing would be drawn.
                drawable.setBounds(0,0,drawable.getMinimumWidth(),drawable.getMinimumHeight());
                holder2.status.setCompoundDrawables(drawable,null,null,null);
                holder2.status.setText("");
                holder2.status.setVisibility(View.VISIBLE);
            }else if(!TextUtils.isEmpty(liveInfos.get(position).getStatus())){
                Drawable drawable = context.getResources().getDrawable(R.drawable.gray_circle);
                drawable.setBounds(0,0,drawable.getMinimumWidth(),drawable.getMinimumHeight());
                holder2.status.setCompoundDrawables(drawable,null,null,null);
                holder2.status.setText(liveInfos.get(position).getStatus());
                holder2.status.setVisibility(View.VISIBLE);
            }else{
                holder2.status.setVisibility(View.GONE);
            }

            holder2.source.setText("来源："+liveInfos.get(position).getFrom());
            holder2.provider_txt.setText("提供方："+liveInfos.get(position).getOrgCompanyName());

            // Hides the divider under the last course, e.g. position 2 of 3 courses, since the
            // trailing row follows it. The else branch restores the divider on recycled rows.
            if(position==liveInfos.size()-1)
            {
                holder2.item_line.setVisibility(View.GONE);
            }
            else
            {
                holder2.item_line.setVisibility(View.VISIBLE);
            }

            if (onItemClickListener != null) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is read at click time instead of using the bound position,
                        // so a row that has moved since binding reports where it is now.
                        int pos = holder.getLayoutPosition();
                        onItemClickListener.onItemClick(holder.itemView, pos);
                    }
                });
            }
        } else if (holder instanceof RecommendViewHolder) {
            // Each bind of the recommend row shows its comment text and moves input focus to it.
            RecommendViewHolder holder2 = (RecommendViewHolder) holder;
            if (recommendView != null) {
                holder2.comment_basetext.setVisibility(View.VISIBLE);
                holder2.comment_basetext.setFocusableInTouchMode(true);
                holder2.comment_basetext.requestFocus();
            }
        }
    }


    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    static class ItemViewHolder extends RecyclerView.ViewHolder {

        RoundedImageView img;
        TextView title;
        TextView status;
        TextView source;
        TextView provider_txt;
        View item_line;

        ItemViewHolder(View itemView) {
            super(itemView);
            img = (RoundedImageView) itemView.findViewById(R.id.img);
            status = (TextView) itemView.findViewById(R.id.status);
            title = (TextView) itemView.findViewById(org.xwalk.core.R.id.title);
            source = (TextView) itemView.findViewById(R.id.source);
            provider_txt = (TextView) itemView.findViewById(R.id.provider_txt);
            item_line = itemView.findViewById(R.id.item_line);
        }
    }

    static class FootViewHolder extends RecyclerView.ViewHolder {

        FootViewHolder(View itemView) {
            super(itemView);
        }
    }

    static class RecommendViewHolder extends RecyclerView.ViewHolder {

        TextView comment_basetext;

        RecommendViewHolder(View itemView) {
            super(itemView);
            comment_basetext = (TextView) itemView.findViewById(R.id.comment_fragment_basetext);
        }
    }

}
