/*
 * Backs a RecyclerView that always shows exactly one row. The row has a fixed icon, a title and
 * content read from the map keys "title" and "content", and a red badge showing the unread count
 * summed over every conversation held by CustomerService. The sum is recomputed on each bind, so
 * calling notifyDataSetChanged after the conversations change refreshes the badge. Clicks are
 * forwarded to an optional listener.
 */
package com.veldelin.simpleness.customerservice;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldelin.cus.xyketang.R;

import java.util.Map;

/**
 * Single "在线咨询" row of the message center, with the total unread count of all
 * customer-service conversations.
 */
public class MessageCenterAdapter extends RecyclerView.Adapter<MessageCenterAdapter.ViewHolder> {

    private Context mContext;
    /**
     * Only the keys "title" and "content" are read. A missing key yields null, which
     * TextView.setText shows as empty text.
     */
    private Map<String, String> mData;
    private OnItemClickListener mOnItemClickListener;

    public MessageCenterAdapter(Context context, Map<String, String> data) {
        mContext = context;
        mData = data;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.messagecenter_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        holder.img.setImageResource(R.drawable.messagecenter_custom_default);
        holder.name.setText(mData.get("title"));
        holder.recentMsg.setText(mData.get("content"));
        // Sums the offline counts of all conversations, for example 3 + 0 + 5 gives 8. The loop
        // runs on every bind, so the total is never cached.
        int num = 0;
        for (Conversation c : CustomerService.getInstance().getConversations()) {
            num += c.getOfflineMessageNum();
        }
        // Any count of 99 or more shows as "99+": 120 shows "99+", and exactly 99 also shows
        // "99+". A count of 0 hides the badge on the next line.
        holder.num_redpoint.setText(num >= 99 ? "99+" : num + "");
        holder.num_redpoint.setVisibility(num > 0 ? View.VISIBLE : View.GONE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is optional, so clicks do nothing when none is set.
                // getLayoutPosition is read at click time, and with a single row it is 0.
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(holder.itemView, holder.getLayoutPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Always one row, whatever mData holds and however many conversations exist.
        return 1;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView img;
        TextView name;
        TextView recentMsg;
        TextView num_redpoint;

        public ViewHolder(View v) {
            super(v);
            img = (ImageView) v.findViewById(R.id.img);
            name = (TextView) v.findViewById(R.id.name);
            recentMsg = (TextView) v.findViewById(R.id.recentMsg);
            num_redpoint = (TextView) v.findViewById(R.id.num_redpoint);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
