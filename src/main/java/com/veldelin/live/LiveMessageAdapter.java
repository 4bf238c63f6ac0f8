/*
 * Binds the messages in LiveDetailActivity.chatMessages to RecyclerView rows of three kinds:
 * normal text, flower and gift. getItemViewType picks the kind by comparing a message's content
 * with the msg_flower and msg_gift string resources. onCreateViewHolder inflates the matching
 * layout and holder, and onBindViewHolder passes the row to the matching bind method and then sets
 * its vertical margins. The adapter keeps no copy of the messages, so every count, type check and
 * bind reads the activity's list at call time. In full-screen mode only the newest three messages
 * are shown, and each method shifts its row index onto the tail of the list in the same way.
 */
package com.veldelin.live;

import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldelin.cus.xyketang.R;
import com.veldelin.simpleness.utils.ApiUtils;
import com.veldelin.simpleness.utils.FileUtils;
import com.veldelin.simpleness.utils.MD5Util;
import com.veldelin.simpleness.utils.StringUtils;
import com.bumptech.glide.Glide;

class LiveMessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Number of rows the full-screen list keeps. With 10 messages, rows 0, 1 and 2 read list
     * indexes 7, 8 and 9.
     */
    private static final int FULL_SCREEN_SHOW_COUNT = 3;
    private LiveDetailActivity mContext;
    /**
     * Set once at construction. It picks between the full-screen and normal color, size and width
     * resources, and turns the three-row tail window on or off.
     */
    private boolean isFullScreenListView;

    LiveMessageAdapter(LiveDetailActivity mContext, boolean isFullScreenListView) {
        this.mContext = mContext;
        this.isFullScreenListView = isFullScreenListView;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder recyclerViewHolder = null;
        // Types 0, 1 and 2 are the only values getItemViewType returns, and each is paired with
        // its own layout and holder class, so the default branch is not reached from this adapter.
        switch (viewType) {
            case 0:
                View view = LayoutInflater.from(mContext).inflate(R.layout.item_chat_normal_live, parent, false);
                recyclerViewHolder = new NormalMsgViewHolder(view);
                break;
            case 1:
                view = LayoutInflater.from(mContext).inflate(R.layout.item_chat_flower_live, parent, false);
                recyclerViewHolder = new FlowerMsgViewHolder(view);
                break;
            case 2:
                view = LayoutInflater.from(mContext).inflate(R.layout.item_chat_gift_live, parent, false);
                recyclerViewHolder = new GiftMsgViewHolder(view);
                break;
            default:
                break;
        }
        return recyclerViewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        RecyclerView.LayoutParams layoutParams = null;
        // Each cast relies on the holder having been created for the same type that is computed
        // here for this position.
        switch (getItemViewType(position)) {
            case 0:
                NormalMsgViewHolder normalMsgViewHolder = (NormalMsgViewHolder) holder;
                bindNormalMsgHolderView(normalMsgViewHolder, position);
                layoutParams = (RecyclerView.LayoutParams) normalMsgViewHolder.parent.getLayoutParams();
                break;
            case 1:
                FlowerMsgViewHolder flowerMsgViewHolder = (FlowerMsgViewHolder) holder;
                bindFlowerMsgHolderView(flowerMsgViewHolder, position);
                layoutParams = (RecyclerView.LayoutParams) flowerMsgViewHolder.parent.getLayoutParams();
                break;
            case 2:
                GiftMsgViewHolder giftMsgViewHolder = (GiftMsgViewHolder) holder;
                bindGiftMsgHolderView(giftMsgViewHolder, position);
                layoutParams = (RecyclerView.LayoutParams) giftMsgViewHolder.parent.getLayoutParams();
                break;
        }

        // Every branch writes all four margins because holders are recycled across positions. The
        // first row gets dp15 above, the last row dp15 below, and the others dp5 on both sides.
        // With a single row, the position 0 branch wins, so that row gets dp15 above and dp5
        // below.
        if (layoutParams != null) {
            if (position == 0) {
                layoutParams.setMargins(0, mContext.getResources().getDimensionPixelOffset(R.dimen.dp15), 0, mContext.getResources().getDimensionPixelOffset(R.dimen.dp5));
            } else if (position == getItemCount() - 1) {
                layoutParams.setMargins(0, mContext.getResources().getDimensionPixelOffset(R.dimen.dp5), 0, mContext.getResources().getDimensionPixelOffset(R.dimen.dp15));
            } else {
                layoutParams.setMargins(0, mContext.getResources().getDimensionPixelOffset(R.dimen.dp5), 0, mContext.getResources().getDimensionPixelOffset(R.dimen.dp5));
            }
        }
    }

    /**
     * Styles the row from the message's identity, then fills the name, time and emoticon-expanded
     * content, and finally applies the name color chosen in the switch.
     */
    private void bindNormalMsgHolderView(NormalMsgViewHolder holder, int position) {
        // In full-screen mode with more than three messages, this maps the row onto the tail of
        // the list. For example, with 5 messages row 0 reads index 2. With three or fewer
        // messages, rows and indexes match.
        if (isFullScreenListView && mContext.chatMessages.size() > FULL_SCREEN_SHOW_COUNT) {
            position += (mContext.chatMessages.size() - FULL_SCREEN_SHOW_COUNT);
        }
        int identity = mContext.chatMessages.get(position).getIdentity();
        // Fallback name color. Identities outside 0 to 4 keep this color and change no photo,
        // background or content color.
        int screenNameColor = R.color.color_live_msg_male;
        switch (identity) {
            //系统
            case 0:
                screenNameColor = R.color.color_live_msg_system;
                holder.profilePhoto.setImageResource(R.drawable.live_message);
                holder.tv_content.setTextColor(ApiUtils.getColor(mContext, R.color.color_live_msg_system));
                holder.parent.setBackgroundColor(ApiUtils.getColor(mContext, R.color.transparent));
                break;
            //老师、助教
            case 1:
            case 2:
                screenNameColor = R.color.color_live_msg_teacher;
                // Identities 1 and 2 share a tinted row background whose resource depends on the
                // mode.
                int itemBgColor = isFullScreenListView ? R.color.live_msg_teacher_bg_full : R.color.live_msg_teacher_bg;
                holder.parent.setBackgroundColor(ApiUtils.getColor(mContext, itemBgColor));
                holder.profilePhoto.setImageResource(R.drawable.live_teacher);
                int normalTextColor = isFullScreenListView ? R.color.gray_cccccc : R.color.gray_666666;
                holder.tv_content.setTextColor(ApiUtils.getColor(mContext, normalTextColor));
                break;
            case 3:
                screenNameColor = isFullScreenListView ? R.color.gray_cccccc : R.color.gray_666666;
                // Any sex value other than 1, including 0, shows the female drawable.
                if (mContext.chatMessages.get(position).getSex() != 1) {
                    holder.profilePhoto.setImageResource(R.drawable.live_female);
                } else {
                    holder.profilePhoto.setImageResource(R.drawable.live_male);
                }
                normalTextColor = isFullScreenListView ? R.color.gray_cccccc : R.color.gray_666666;
                holder.tv_content.setTextColor(ApiUtils.getColor(mContext, normalTextColor));
                holder.parent.setBackgroundColor(ApiUtils.getColor(mContext, R.color.transparent));
                break;
            case 4:
                screenNameColor = isFullScreenListView ? R.color.white_color : R.color.black;
                if (mContext.chatMessages.get(position).getSex() != 1) {
                    holder.profilePhoto.setImageResource(R.drawable.live_female);
                } else {
                    holder.profilePhoto.setImageResource(R.drawable.live_male);
                }
                normalTextColor = isFullScreenListView ? R.color.white_color : R.color.black;
                holder.tv_content.setTextColor(ApiUtils.getColor(mContext, normalTextColor));
                holder.parent.setBackgroundColor(ApiUtils.getColor(mContext, R.color.transparent));
                break;
            default:
                break;
        }
        // Full-screen rows only recolor the time. Normal rows also set a zero-radius, zero-offset
        // shadow layer on the name, time and content.
        if (isFullScreenListView) {
            holder.tv_time.setTextColor(ApiUtils.getColor(mContext, R.color.gray_cccccc));
        } else {
            holder.tv_screenName.setShadowLayer(0.0f, 0.0f, 0.0f, R.color.transparent);
            holder.tv_time.setShadowLayer(0.0f, 0.0f, 0.0f, R.color.transparent);
            holder.tv_time.setTextColor(ApiUtils.getColor(mContext, R.color.font_other_color));
            holder.tv_content.setShadowLayer(0.0f, 0.0f, 0.0f, R.color.transparent);
        }
        // Identities 1 and 2 get their bracketed label in front of the screen name. Every other
        // identity shows the bare name.
        if (identity == 1) {
            holder.tv_screenName.setText("[老师]" + mContext.chatMessages.get(position).getScreenName());
        } else if (identity == 2) {
            holder.tv_screenName.setText("[助教]" + mContext.chatMessages.get(position).getScreenName());
        } else {
            holder.tv_screenName.setText(mContext.chatMessages.get(position).getScreenName());
        }
        holder.tv_time.setText(mContext.chatMessages.get(position).getTime());
        // The content goes through StringUtils.escapeSpecialHTML first. EmoticonUtil then builds a
        // SpannableString using the content view's current text size and the activity's shared
        // emojiCache.
        SpannableString spannableString = EmoticonUtil.getInstance().getExpressionString(mContext, holder.tv_content.getTextSize(), StringUtils.escapeSpecialHTML(mContext.chatMessages.get(position).getContent()), mContext.emojiCache);
        holder.tv_content.setText(spannableString);
        // Applied last, once the switch has settled screenNameColor.
        holder.tv_screenName.setTextColor(ApiUtils.getColor(mContext, screenNameColor));
    }

    /**
     * Uses the same tail shift and the same identity-based photo and background rules as normal
     * messages, but there is no content text to color. Only identities 0, 1, 3 and 4 change the
     * photo and background here.
     */
    private void bindFlowerMsgHolderView(FlowerMsgViewHolder holder, int position) {
        if (isFullScreenListView && mContext.chatMessages.size() > FULL_SCREEN_SHOW_COUNT) {
            position += (mContext.chatMessages.size() - FULL_SCREEN_SHOW_COUNT);
        }
        int identity = mContext.chatMessages.get(position).getIdentity();
        int screenNameColor = R.color.color_live_msg_male;
        switch (identity) {
            //系统
            case 0:
                screenNameColor = R.color.color_live_msg_system;
                holder.profilePhoto.setImageResource(R.drawable.live_message);
                holder.parent.setBackgroundColor(ApiUtils.getColor(mContext, R.color.transparent));
                break;
            //老师
            case 1:
                screenNameColor = R.color.color_live_msg_teacher;
                int itemBgColor = isFullScreenListView ? R.color.live_msg_teacher_bg_full : R.color.live_msg_teacher_bg;
                holder.parent.setBackgroundColor(ApiUtils.getColor(mContext, itemBgColor));
                holder.profilePhoto.setImageResource(R.drawable.live_teacher);
                break;
            case 3:
                screenNameColor = isFullScreenListView ? R.color.gray_cccccc : R.color.gray_666666;
                if (mContext.chatMessages.get(position).getSex() != 1) {
                    holder.profilePhoto.setImageResource(R.drawable.live_female);
                } else {
                    holder.profilePhoto.setImageResource(R.drawable.live_male);
                }
                holder.parent.setBackgroundColor(ApiUtils.getColor(mContext, R.color.transparent));
                break;
            case 4:
                screenNameColor = isFullScreenListView ? R.color.white_color : R.color.black;
                if (mContext.chatMessages.get(position).getSex() != 1) {
                    holder.profilePhoto.setImageResource(R.drawable.live_female);
                } else {
                    holder.profilePhoto.setImageResource(R.drawable.live_male);
                }
                holder.parent.setBackgroundColor(ApiUtils.getColor(mContext, R.color.transparent));
                break;
            default:
                break;
        }

        // The cast requires iv_flower to sit inside a RelativeLayout in item_chat_flower_live. Its
        // existing params are resized in place: dp37 wide by dp32 high in full-screen, dp112 by
        // dp98 otherwise.
        RelativeLayout.LayoutParams flowerLayoutParams = (RelativeLayout.LayoutParams) holder.iv_flower.getLayoutParams();
        if (isFullScreenListView) {
            holder.tv_time.setTextColor(ApiUtils.getColor(mContext, R.color.gray_cccccc));
            flowerLayoutParams.height = mContext.getResources().getDimensionPixelOffset(R.dimen.dp32);
            flowerLayoutParams.width = mContext.getResources().getDimensionPixelOffset(R.dimen.dp37);
        } else {
            holder.tv_time.setTextColor(ApiUtils.getColor(mContext, R.color.font_other_color));
            holder.tv_screenName.setShadowLayer(0.0f, 0.0f, 0.0f, R.color.transparent);
            holder.tv_time.setShadowLayer(0.0f, 0.0f, 0.0f, R.color.transparent);
            flowerLayoutParams.height = mContext.getResources().getDimensionPixelOffset(R.dimen.dp98);
            flowerLayoutParams.width = mContext.getResources().getDimensionPixelOffset(R.dimen.dp112);
        }
        // Screen names here carry no role label, unlike normal messages.
        holder.tv_screenName.setText(mContext.chatMessages.get(position).getScreenName());
        holder.tv_time.setText(mContext.chatMessages.get(position).getTime());
        holder.tv_screenName.setTextColor(ApiUtils.getColor(mContext, screenNameColor));
    }

    /**
     * Fills the name, the count-and-title line and the gift image. The image is keyed by the MD5
     * of the gift's gifUrl.
     */
    private void bindGiftMsgHolderView(GiftMsgViewHolder holder, int position) {
        if (isFullScreenListView && mContext.chatMessages.size() > FULL_SCREEN_SHOW_COUNT) {
            position += (mContext.chatMessages.size() - FULL_SCREEN_SHOW_COUNT);
        }
        // Caps the name width at dp210 in full-screen and dp340 otherwise.
        if (isFullScreenListView) {
            holder.tv_screenName.setMaxWidth(mContext.getResources().getDimensionPixelOffset(R.dimen.dp210));
        } else {
            holder.tv_screenName.setMaxWidth(mContext.getResources().getDimensionPixelOffset(R.dimen.dp340));
        }
        holder.tv_screenName.setText(mContext.chatMessages.get(position).getScreenName());
        // The text is the count, then 个, then the title. For example, num 3 with title X gives
        // 3个X.
        holder.tv_gifts.setText(mContext.chatMessages.get(position).getGift().num + "个" + mContext.chatMessages.get(position).getGift().title);
        // The tag stored under R.id.imageloader_uri records which gift MD5 this view last started
        // loading.
        Object tag = holder.img_gift.getTag(R.id.imageloader_uri);
        // Local file path: GiftUtil.path, followed by the URL's MD5, followed by .gif.
        String fileName = GiftUtil.path + MD5Util.getMD5(mContext.chatMessages.get(position).getGift().gifUrl) + ".gif";
        // Only reload the image when the view is bound to a different gift
        if (tag == null || !tag.equals(MD5Util.getMD5(mContext.chatMessages.get(position).getGift().gifUrl))) {
            // The tag is written before the load starts, so rebinding the same gift skips Glide
            // even while the first load is still running.
            holder.img_gift.setTag(R.id.imageloader_uri, MD5Util.getMD5(mContext.chatMessages.get(position).getGift().gifUrl));
            if (FileUtils.fileIsExists(fileName)) {
                Glide.with(mContext).load("file://" + fileName).asBitmap().dontAnimate().placeholder(R.drawable.live_gift_lost).error(R.drawable.live_gift_lost).into(holder.img_gift);
            } else {
                Glide.with(mContext).load(mContext.chatMessages.get(position).getGift().gifUrl).asBitmap().dontAnimate().placeholder(R.drawable.live_gift_lost).error(R.drawable.live_gift_lost).into(holder.img_gift);
            }
        }
    }

    /**
     * Returns 0 for normal, 1 for flower and 2 for gift. The flower match is tested first, and any
     * other content counts as normal.
     */
    @Override
    public int getItemViewType(int position) {
        // Rows past the end of the list fall back to type 0 instead of indexing out of range. This
        // test uses the row index before the full-screen shift.
        if (position > mContext.chatMessages.size() - 1) {
            return 0;
        }
        // Uses the same tail shift as the bind methods, so the type check and the binding read the
        // same message.
        if (isFullScreenListView && mContext.chatMessages.size() > FULL_SCREEN_SHOW_COUNT) {
            position += (mContext.chatMessages.size() - FULL_SCREEN_SHOW_COUNT);
        }
        if (mContext.chatMessages.get(position).getContent().equals(mContext.getString(R.string.msg_flower))) {
            return 1;
        }
        if (mContext.chatMessages.get(position).getContent().equals(mContext.getString(R.string.msg_gift))) {
            return 2;
        }
        return 0;
    }


    @Override
    public int getItemCount() {
        // Full-screen mode shows the smaller of 3 and the list size: 10 messages give 3 rows and 2
        // give 2. Normal mode shows every message.
        return (isFullScreenListView && mContext.chatMessages.size() > FULL_SCREEN_SHOW_COUNT) ? FULL_SCREEN_SHOW_COUNT : mContext.chatMessages.size();
    }

    /**
     * Replaces the activity whose list, resources and emojiCache every later count, type check and
     * bind reads. Rows already on screen are not rebound by this call.
     */
    public void setContext(LiveDetailActivity mContext) {
        this.mContext = mContext;
    }

    /**
     * Looks up the row's views once when the holder is created, so item_chat_normal_live must
     * contain all four ids. parent is the row root, used for the background and the margins.
     */
    private class NormalMsgViewHolder extends RecyclerView.ViewHolder {
        private View parent;
        private ImageView profilePhoto;
        private TextView tv_time;
        private TextView tv_content;
        private TextView tv_screenName;

        NormalMsgViewHolder(View itemView) {
            super(itemView);
            parent = itemView;
            profilePhoto = (ImageView) itemView.findViewById(R.id.profilePhoto);
            tv_time = (TextView) itemView.findViewById(R.id.tv_time);
            tv_content = (TextView) itemView.findViewById(R.id.tv_content);
            tv_screenName = (TextView) itemView.findViewById(R.id.tv_screenName);
        }
    }

    /**
     * Views of a flower row. iv_flower's size is rewritten on every bind.
     */
    private class FlowerMsgViewHolder extends RecyclerView.ViewHolder {
        private View parent;
        private ImageView profilePhoto;
        private ImageView iv_flower;
        private TextView tv_time;
        private TextView tv_screenName;

        FlowerMsgViewHolder(View itemView) {
            super(itemView);
            parent = itemView;
            profilePhoto = (ImageView) itemView.findViewById(R.id.profilePhoto);
            iv_flower = (ImageView) itemView.findViewById(R.id.iv_flower);
            tv_time = (TextView) itemView.findViewById(R.id.tv_time);
            tv_screenName = (TextView) itemView.findViewById(R.id.tv_screenName);
        }
    }

    /**
     * Views of a gift row. img_gift carries the MD5 tag that decides whether to reload the image.
     */
    private class GiftMsgViewHolder extends RecyclerView.ViewHolder {
        private View parent;
        private TextView tv_screenName;
        private TextView tv_gifts;
        private ImageView img_gift;

        GiftMsgViewHolder(View itemView) {
            super(itemView);
            parent = itemView;
            tv_screenName = (TextView) itemView.findViewById(R.id.tv_screenName);
            tv_gifts = (TextView) itemView.findViewById(R.id.tv_gifts);
            img_gift = (ImageView) itemView.findViewById(R.id.img_gift);
        }
    }
}
