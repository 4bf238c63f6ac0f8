/*
 * Shows face-to-face course rows with cover, title, time, place and provider, followed by one
 * trailing row whose kind depends on hasFooter. While hasFooter is true that row is a loading
 * footer; otherwise it is a completed row, which is the caller's recommendView if one was set, or
 * a default completed layout. getItemCount adds the trailing row only when the list is non-empty,
 * and getItemViewType marks the last position as that row, so creation and binding branch on the
 * same three types. showFooter and setRecommendView only store values without notifying, so a
 * change appears once the adapter is refreshed.
 */
package com.veldelin.simpleness.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.veldelin.cus.xyketang.R;
import com.veldelin.simpleness.entity.MyCourse_DemandInfo;
import com.bumptech.glide.Glide;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;

public class FaceCourseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_ITEM = 0;
    private static final int TYPE_FOOTER = 1;  // 尾部
    private static final int TYPE_COMPLETED = 2;    // 尾部，显示加载完成
    private boolean hasFooter = true;   // 是否显示尾部
    /**
     * When set, this view itself becomes the completed row instead of inflating item_completed.
     */
    private View recommendView;
    private Context context;
    private ArrayList<MyCourse_DemandInfo.demandInfo> faceInfos;
    private OnItemClickListener onItemClickListener;

    public FaceCourseAdapter(Context context, ArrayList<MyCourse_DemandInfo.demandInfo> faceInfos) {
        this.context = context;
        this.faceInfos = faceInfos;
    }

    /**
     *  是否显示尾部
     */
    public void showFooter(boolean hasFooter) {
        this.hasFooter = hasFooter;
    }

    public void setRecommendView(View recommendView) {
        this.recommendView = recommendView;
    }


    @Override
    public int getItemCount() {
        if (faceInfos.size() == 0) {  //如果item数量为0，则不需要显示底部
            return 0;
        } else {
            return faceInfos.size() + 1;  // 多一条Item用来显示底部
        }
    }

    /**
     * item显示类型
     */
    @Override
    public int getItemViewType(int position) {
        // With 3 courses getItemCount is 4, so position 3 is the trailing row and positions 0 to 2
        // are courses.
        if (position + 1 == getItemCount()) {  //最后一个item为尾部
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
            View view = LayoutInflater.from(context).inflate(R.layout.item_face_course, parent, false);
            return new ItemViewHolder(view);
        } else if (viewType == TYPE_FOOTER) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_foot, parent, false);
            return new FootViewHolder(view);
        } else if (viewType == TYPE_COMPLETED) {
            // Without a recommend view, the completed row inflates item_completed into a
            // FootViewHolder, so binding it sets nothing, just as for the loading footer.
            if(recommendView != null){
                return new RecommendViewHolder(recommendView);
            }else{
                View view = LayoutInflater.from(context).inflate(R.layout.item_completed, parent, false);
                return new FootViewHolder(view);
            }
        }
        // Reached only for an unknown view type, which getItemViewType never returns.
        return null;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ItemViewHolder) {
            ItemViewHolder itemHolder = (ItemViewHolder) holder;
            // Course rows occupy positions below faceInfos.size(), so position indexes faceInfos
            // directly.
            Glide.with(context).load(faceInfos.get(position).getCoursePhotoURL()).dontAnimate()
                    .error(R.drawable.img_default_load_course).placeholder(R.drawable.img_default_load_course).into(itemHolder.img);
            itemHolder.title.setText(faceInfos.get(position).getCourseTitle());
            itemHolder.class_time.setText(faceInfos.get(position).getClassTime());
            itemHolder.class_place.setText(faceInfos.get(position).getClassAddress());
            itemHolder.provider_txt.setText("提供方：" + faceInfos.get(position).getOrgCompanyName());

            // 最后一项隐藏分割线
            if (position == faceInfos.size() - 1) {
                itemHolder.item_line.setVisibility(View.GONE);
            } else {
                itemHolder.item_line.setVisibility(View.VISIBLE);
            }
            // The listener is checked at bind time, so a listener set later reaches a row only
            // once that row is bound again.
            if (onItemClickListener != null) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is read at click time rather than captured at bind time, so
                        // it reflects where the row sits when tapped.
                        int pos = holder.getLayoutPosition();
                        onItemClickListener.onItemClick(holder.itemView, pos);
                    }
                });
            }
        } else if (holder instanceof RecommendViewHolder) {
            RecommendViewHolder recommendHolder = (RecommendViewHolder) holder;
            // Each bind of the recommend row shows its text and moves focus to it.
            if (recommendView != null) {
                recommendHolder.comment_basetext.setVisibility(View.VISIBLE);
                recommendHolder.comment_basetext.setFocusableInTouchMode(true);
                recommendHolder.comment_basetext.requestFocus();
            }
        }
    }

    static class ItemViewHolder extends RecyclerView.ViewHolder {
        RoundedImageView img;   // 课程封面
        TextView title;     // 课程名
        TextView class_time;    // 上课时间
        TextView class_place;   // 上课地点
        TextView provider_txt;  // 提供方
        View item_line;     // 分割线

        ItemViewHolder(View itemView) {
            super(itemView);
            img = (RoundedImageView) itemView.findViewById(R.id.img);
            title = itemView.findViewById(R.id.title);
            class_time = itemView.findViewById(R.id.class_time);
            class_place = itemView.findViewById(R.id.class_place);
            provider_txt = itemView.findViewById(R.id.provider_txt);
            item_line = itemView.findViewById(R.id.item_line);
        }
    }

    static class FootViewHolder extends RecyclerView.ViewHolder {
        FootViewHolder(View view) {
            super(view);
        }
    }

    static class RecommendViewHolder extends RecyclerView.ViewHolder {
        /**
         * Looked up in the caller-supplied recommend view, which must contain a view with id
         * comment_fragment_basetext for binding to work.
         */
        TextView comment_basetext;

        RecommendViewHolder(View view) {
            super(view);
            comment_basetext = view.findViewById(R.id.comment_fragment_basetext);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
}
