/*
 * Renders every conversation held by CustomerService as a row with a name, an avatar and an unread
 * badge, and highlights the row whose id equals otherPartyId. The item count and row data are read
 * from the shared conversation list on each call, so any change to that list must be followed by a
 * notify call before RecyclerView binds again. A click on any row other than the highlighted one
 * reports that row's id to the listener. The highlight only moves after setOtherPartyId and a
 * rebind.
 */
package com.veldelin.simpleness.customerservice;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldelin.cus.xyketang.R;
import com.veldelin.simpleness.app.AppContext;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * Horizontal strip of the customer-service conversations; the open one is highlighted and a
 * click on another one switches the chat.
 */
public class RecentlyChatAdapter extends RecyclerView.Adapter<RecentlyChatAdapter.ViewHolder> {

    private AppContext appContext;
    /**
     * Id of the open conversation. It is compared with each Conversation id to choose the
     * highlighted row and to ignore clicks on that row.
     */
    private long otherPartyId;
    private OnCurrentChatChangeListener mOnCurrentChatChangeListener;

    public RecentlyChatAdapter(AppContext appContext, long otherPartyId) {
        this.appContext = appContext;
        this.otherPartyId = otherPartyId;
    }

    /**
     * Only stores the id. Rows already bound keep their old background until rebound, but click
     * handling reads the new id at once.
     */
    public void setOtherPartyId(long otherPartyId) {
        this.otherPartyId = otherPartyId;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(appContext).inflate(R.layout.item_recentlychat_customerservice, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // Indexes the shared list by adapter position, so position must be below
        // getConversations().size(). If the list shrank without a notify call, this get can throw
        // IndexOutOfBoundsException.
        final Conversation conversation = CustomerService.getInstance().getConversations().get(position);
        holder.name.setText(conversation.getName());
        // Opaque light grey for the open conversation and fully transparent otherwise. The else
        // branch is needed because recycled views keep their previous background.
        holder.itemView.setBackgroundColor(conversation.getId() == otherPartyId ? 0xffe5e5e5 : 0x00000000);
        int num = conversation.getOfflineMessageNum();
        // Same badge rule as the message center: 99 or more reads "99+", and zero hides the badge.
        holder.num_redpoint.setText(num >= 99 ? "99+" : num + "");
        holder.num_redpoint.setVisibility(num > 0 ? View.VISIBLE : View.GONE);
        // dontAnimate disables Glide's default fade from placeholder to the loaded image. The same
        // default drawable is shown while loading and on failure, and the loaded image passes
        // through CircleImageTransform.
        Glide.with(appContext).load(conversation.getPhotoUrl()).dontAnimate()
                .error(R.drawable.customservice_user_circle_default)
                .placeholder(R.drawable.customservice_user_circle_default)
                .transform(new BitmapTransformation[]{new CircleImageTransform(appContext)})
                .into(holder.img);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks on the open conversation are ignored. otherPartyId is read at click time,
                // so the check uses the latest setOtherPartyId value.
                if (conversation.getId() != otherPartyId && mOnCurrentChatChangeListener != null) {
                    mOnCurrentChatChangeListener.OnCurrentChatChange(conversation.getId());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Read from the shared list on every call, so it matches the rows only as long as notify
        // calls keep RecyclerView in step with the list.
        return CustomerService.getInstance().getConversations().size();
    }

    public void setOnCurrentChatChangeListener(OnCurrentChatChangeListener onCurrentChatChangeListener) {
        mOnCurrentChatChangeListener = onCurrentChatChangeListener;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView img;
        TextView name;
        TextView num_redpoint;

        public ViewHolder(View v) {
            super(v);
            img = (ImageView) v.findViewById(R.id.img);
            name = (TextView) v.findViewById(R.id.name);
            num_redpoint = (TextView) v.findViewById(R.id.num_redpoint);
        }
    }

    public interface OnCurrentChatChangeListener {
        void OnCurrentChatChange(long otherPartyId);
    }
}
