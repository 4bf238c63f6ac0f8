package com.veldelin.simpleness.customerservice;

import android.graphics.drawable.Drawable;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.veldelin.cus.xyketang.R;
import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.utils.ApiUtils;
import com.veldelin.simpleness.utils.StringUtils;
import com.bumptech.glide.Glide;
import com.im.utils.FaceConversionUtil;
import com.im.utils.TimeUtils;
import com.makeramen.roundedimageview.RoundedImageView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ConversationListAdapter extends RecyclerView.Adapter<ConversationListAdapter.ViewHolder> {

    private List<Conversation> mData;

    private AppContext mContext;

    private OnItemClickListener mOnItemClickListener;

    private ArrayMap<Integer, Drawable> emojiCache;

    public ConversationListAdapter(AppContext context) {
        mContext = context;
        mData = CustomerService.getInstance().getConversations();
        emojiCache = new ArrayMap<>();
    }

    public void notifyData() {
        mData = CustomerService.getInstance().getConversations();
        notifyDataSetChanged();
    }

    @Override
    public ConversationListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder holder = new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.messagecenter_item, parent, false));
        return holder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        holder.name.setText(mData.get(position).getName());
        String conversationDraft = CustomerServiceSPUtils.getInstance(mContext).getDraftByOtherPartyId(mContext, mData.get(position).getId());
        int conversationMsgSize = mData.get(position).getMessages().size();
        if (!TextUtils.isEmpty(conversationDraft)) {
            SpannableStringBuilder builder = new SpannableStringBuilder("[草稿]");
            SpannableString spannableString = FaceConversionUtil.getInstance().getExpressionString(mContext, holder.recentMsg.getTextSize(), conversationDraft, emojiCache);
            builder.append(spannableString);
            ForegroundColorSpan redSpan = new ForegroundColorSpan(ApiUtils.getColor(mContext, R.color.red));
            ForegroundColorSpan grayspan = new ForegroundColorSpan(ApiUtils.getColor(mContext, R.color.gray_4c4c4c));
            builder.setSpan(redSpan, 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.setSpan(grayspan, 4, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.recentMsg.setText(builder);
        } else {
            if (conversationMsgSize > 0) {
                switch (mData.get(position).getMessages().get(conversationMsgSize - 1).getType()) {
                    case 500:
                    case 701:
                    case 1500:
                        SpannableString spannableString = FaceConversionUtil.getInstance().getExpressionString(mContext,
                                holder.recentMsg.getTextSize(), StringUtils.escapeSpecialHTML(mData.get(position).getMessages().get(conversationMsgSize - 1).getContent()), emojiCache);
                        holder.recentMsg.setText(spannableString);
                        break;
                    case 502:
                    case 1502:
                        holder.recentMsg.setText("[图片]");
                        break;
                    case 601:
                    case 1601:
                        holder.recentMsg.setText("[课程]");
                        break;
                    case 603:
                    case 1603:
                        holder.recentMsg.setText("[试卷]");
                        break;
                    default:
                        break;
                }
            } else {
                holder.recentMsg.setText("");
            }
        }

        String num = getMsgCountNum(mData.get(position).getOfflineMessageNum());
        if (num.length() > 0) {
            holder.num_redpoint.setVisibility(View.VISIBLE);
            holder.num_redpoint.setText(num);
        } else {
            holder.num_redpoint.setVisibility(View.GONE);
        }

        if (conversationMsgSize > 0) {
            holder.time.setText(getTime(mData.get(position).getMessages().get(conversationMsgSize - 1).getSendTime()));
        }else{
            holder.time.setText("");
        }
        Glide.with(mContext)
                .load(mData.get(position).getPhotoUrl())
                .placeholder(R.drawable.customservice_user_block_default)
                .error(R.drawable.customservice_user_block_default)
                .dontAnimate()
                .into(holder.img);
        if (mOnItemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = holder.getLayoutPosition();
                    mOnItemClickListener.onItemClick(holder.itemView, pos);
                }
            });
        }
    }

    private String getMsgCountNum(int msgNum) {
        if (msgNum > 0 && msgNum < 99) {
            return (msgNum + "");
        } else if (msgNum >= 99) {
            return ("99+");
        } else {
            return "";
        }
    }

    private String getTime(long date) {
        String dateStr = "";
        if (TimeUtils.isToday(date)) {
            if (TimeUtils.isJust(date)) {
                return "刚刚";
            }
            Date d = new Date(date);
            SimpleDateFormat format = new SimpleDateFormat("HH:mm");
            return format.format(d);
        } else if (TimeUtils.isYesterday(date)) {
            return "昨天";
        } else if (TimeUtils.isWeek(date)) {
            dateStr = formatTime(date, "E");
        } else if (TimeUtils.isYear(date)) {
            dateStr = formatTime(date, "M月dd日");
        } else {
            dateStr = formatTime(date, "yyy年M月d日");
        }
        return dateStr;
    }

    private String formatTime(long date, String pat) {
        Date d = new Date(date);
        SimpleDateFormat format = new SimpleDateFormat(pat);
        return format.format(d);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        RoundedImageView img;
        TextView name;
        TextView recentMsg;
        TextView num_redpoint;
        TextView time;

        public ViewHolder(View v) {
            super(v);
            img = (RoundedImageView) v.findViewById(R.id.img);
            name = (TextView) v.findViewById(R.id.name);
            recentMsg = (TextView) v.findViewById(R.id.recentMsg);
            num_redpoint = (TextView) v.findViewById(R.id.num_redpoint);
            time = (TextView) v.findViewById(R.id.time);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
