package com.veldelin.simpleness.communication;

import android.graphics.drawable.Drawable;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldelin.cus.xyketang.R;
import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.customerservice.CustomerServiceSPUtils;
import com.veldelin.simpleness.customerservice.Message;
import com.veldelin.simpleness.utils.ApiUtils;
import com.veldelin.simpleness.utils.CommunicateUtils;
import com.veldelin.simpleness.utils.StringUtils;
import com.veldelin.simpleness.utils.TimeUtils;
import com.bumptech.glide.Glide;
import com.im.bean.GroupItem;
import com.im.utils.FaceConversionUtil;
import com.im.utils.SpUtils;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

public class CommunicateRecyclerViewAdapter extends RecyclerView.Adapter<CommunicateRecyclerViewAdapter.ViewHolder> {

    private AppContext appContext;
    private List<CommunicationMessage> messages;
    private OnItemClickListener onItemClickListener;
    private OnItemLongClickListener onItemLongClickListener;
    private ArrayMap<Integer,Drawable> emojiCache;

    public CommunicateRecyclerViewAdapter(AppContext appContext) {
        this.appContext = appContext;
        messages = Communication.getInstance().getCommunicationMessage();
        emojiCache=new ArrayMap<Integer, Drawable>();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.messagecenter_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        switch (messages.get(position).getType()){
            // 群组消息
            case CommunicateUtils.TYPE_GROUP:
                GroupItem groupItem=messages.get(position).getGroupItem();
                /***
                 * 显示发送失败等图标默认为隐藏
                 */
                holder.img_state.setVisibility(View.GONE);
                /***
                 * 设置详细信息需要发送的简略信息
                 */
                setGroupState(groupItem, holder);
                /***
                 * 设置消息条数和时间
                 */
                setGroupMsgCountAndTime(groupItem, holder, position);
                // 设置群名称和头像
                switch (groupItem.type) {
                    case 1:
                        holder.name.setText(groupItem.name);
                        Glide.with(appContext)
                                .load(groupItem.iconUrl)
                                .placeholder(R.drawable.group_default)
                                .error(R.drawable.group_default)
                                .dontAnimate()
                                .into(holder.img);
                        break;
                    case 2:
                        holder.name.setText(groupItem.name);
                        Glide.with(appContext)
                                .load(groupItem.iconUrl)
                                .placeholder(R.drawable.numbers_default)
                                .error(R.drawable.numbers_default)
                                .dontAnimate()
                                .into(holder.img);
                        break;
                    case 3:
                        Glide.with(appContext)
                                .load("")
                                .dontAnimate()
                                .placeholder(R.drawable.notice)
                                .error(R.drawable.notice)
                                .into(holder.img);
                        holder.name.setText("通知");
                        break;
                }
                break;
            // 单聊/客服会话
            case CommunicateUtils.TYPE_CUSTOMSERVICE:
                /***
                 * 显示发送失败等图标默认为隐藏
                 */
                holder.img_state.setVisibility(View.GONE);
                holder.name.setText(messages.get(position).getConversation().getName());
                setConversationRecentMsg(holder,position);
                setConversationMsgCountAndTime(holder, position);


                Glide.with(appContext)
                        .load(messages.get(position).getConversation().getPhotoUrl())
                        .placeholder(R.drawable.customservice_user_block_default)
                        .error(R.drawable.customservice_user_block_default)
                        .dontAnimate()
                        .into(holder.img);
                break;
            // 消息通知
            case CommunicateUtils.TYPE_NOTICE:
                switch (messages.get(position).getNoticeEntity().getEventType()) {
                    case "QA":
                        holder.img.setImageResource(R.drawable.image_dayi);
                        holder.name.setText("答疑");
                        break;
                    case "allGossip":
                        holder.img.setImageResource(R.drawable.image_liuyanban);
                        holder.name.setText("留言板");
                        break;
                    case "openClassRemind":
                        holder.img.setImageResource(R.drawable.image_kaitong);
                        holder.name.setText("开通提醒");
                        break;
                    case "schoolTimeRemind":
                        holder.img.setImageResource(R.drawable.image_shangke);
                        holder.name.setText("上课提醒");
                        break;
                }
                holder.time.setText(TimeUtils.getTime(messages.get(position).getNoticeEntity().getTime()));
                holder.recentMsg.setText(messages.get(position).getNoticeEntity().getEventInfo().equals("null") ? "" : (messages.get(position).getNoticeEntity().getEventInfo()));
                final String str = getMsgCountNum(messages.get(position).getNoticeEntity().getUnReadCount());
                if (str.length() > 0) {
                    holder.num_redpoint.setText(str);
                    holder.num_redpoint.setVisibility(View.VISIBLE);
                    /***
                     * 设置消息通知未读消息条数和位置
                     */
                    setRedPointNum(holder);

                    if (str.length() > 1) {
                        holder.num_redpoint.setBackgroundResource(R.drawable.red_point_ellipse);
                    } else {
                        holder.num_redpoint.setBackgroundResource(R.drawable.red_point_circle);
                    }
                } else {
                    holder.num_redpoint.setVisibility(View.GONE);
                }
                /***
                 * 消息通知不显示免打扰图标
                 */
                holder.tip.setVisibility(View.GONE);
                break;
        }
        if(messages.get(position).getIsTop()==1){
            holder.itemView.setBackgroundColor(appContext.getResources().getColor(R.color.space_distance));
        }else{
            holder.itemView.setBackgroundColor(appContext.getResources().getColor(R.color.white_color));
        }
        if (onItemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = holder.getLayoutPosition();
                    onItemClickListener.OnItemClick(pos);
                }
            });
        }
        /***
         * 长按消息列表项，消息通知不响应
         */
        if (onItemLongClickListener != null) {
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    int pos = holder.getLayoutPosition();
                    if (messages.get(pos).getType() == CommunicateUtils.TYPE_NOTICE) {
                        return true;
                    }
                    onItemLongClickListener.onItemLongClickListener(pos);
                    return true;
                }
            });
        }

    }

    private void setGroupMsgCountAndTime(GroupItem groupItem, ViewHolder holder, int position) {
        /***
         * 设置消息条数
         */
        String str = getMsgCountNum(groupItem.msgCount);
        /***
         * 设置是否接受消息通知
         */
        setDisturb(holder, str,messages.get(position).getIsDisturb());
        /***
         * 群发通知默认无未读条数，仅显示未读提示
         */
        if (3 == groupItem.type) {
            holder.num_redpoint.setBackgroundResource(R.drawable.red_point_circle);
            if (str.length() > 0) {
                setRedPointNoNum(holder);
                holder.num_redpoint.setText("");
                holder.num_redpoint.setVisibility(View.VISIBLE);
            } else {
                holder.num_redpoint.setVisibility(View.GONE);
            }
        }

        /***
         * 设置消息发送时间
         */
        if (messages.get(position).getGroupItem().time>= 0) {
            holder.time.setText(TimeUtils.getTime(messages.get(position).getGroupItem().time));
        }
    }

    private void setRedPointNoNum(ViewHolder holder) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.num_redpoint.getLayoutParams();
        params.width = appContext.getResources().getDimensionPixelOffset(R.dimen.dp24);
        params.height = appContext.getResources().getDimensionPixelOffset(R.dimen.dp24);
        holder.num_redpoint.setLayoutParams(params);
    }

    private void setConversationMsgCountAndTime(ViewHolder holder, int position) {
        String str=getMsgCountNum(messages.get(position).getConversation().getOfflineMessageNum());
        int size=messages.get(position).getConversation().getMessages().size();
        setDisturb(holder, str,messages.get(position).getIsDisturb());
        if (size > 0) {
            holder.time.setText(TimeUtils.getTime(messages.get(position).getConversation().getMessages().get(size - 1).getSendTime()));
        } else {
            holder.time.setText("");
        }
    }

    private void setDisturb(ViewHolder holder, String str,int isDisturb) {
        if (isDisturb==1) {
            holder.tip.setVisibility(View.VISIBLE);
            if (str.length() > 0) {
                holder.num_redpoint.setVisibility(View.VISIBLE);
                holder.num_redpoint.setText("");
                setRedPointNoNum(holder);
                holder.num_redpoint.setBackgroundResource(R.drawable.red_point_circle);
            } else {
                holder.num_redpoint.setVisibility(View.GONE);
            }
        } else {
            holder.tip.setVisibility(View.GONE);
            if (str.length() > 0) {
                holder.num_redpoint.setVisibility(View.VISIBLE);
                holder.num_redpoint.setText(str);
                /***
                 * 设置未读消息条数和位置
                 */
                setRedPointNum(holder);

                if (str.length() > 1) {
                    holder.num_redpoint.setBackgroundResource(R.drawable.red_point_ellipse);
                } else {
                    holder.num_redpoint.setBackgroundResource(R.drawable.red_point_circle);
                }
            } else {
                holder.num_redpoint.setVisibility(View.GONE);
            }
        }
    }

    private void setRedPointNum(ViewHolder holder) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(appContext.getResources().getDimensionPixelOffset(R.dimen.dp105), appContext.getResources().getDimensionPixelOffset(R.dimen.dp8), 0, 0);
        holder.num_redpoint.setLayoutParams(params);
    }

    private void setGroupState(GroupItem groupItem, ViewHolder holder) {
        String msg = groupItem.msgContent;
        int state = groupItem.msgState;
        String str = "";
        if (appContext.isLogin()) {
             str = SpUtils.getInstance(appContext).get("chat" + appContext.userInfo.accountId + groupItem.id, "");
        }

        // 有草稿时按草稿状态显示
        if (!TextUtils.isEmpty(str)) {
            msg = str;
            state = 4;
        }
        if (3 == groupItem.type) {
            holder.recentMsg.setText(groupItem.msgContent);
        }else if (state == 1) {
            holder.img_state.setVisibility(View.GONE);
            holder.recentMsg.setText(msg);
        } else if (state == 2) {
            holder.img_state.setBackgroundResource(R.drawable.sendding);
            holder.img_state.setVisibility(View.VISIBLE);
            holder.recentMsg.setText(msg);
        } else if (state == 3) {
            holder.img_state.setBackgroundResource(R.drawable.sendding_error);
            holder.img_state.setVisibility(View.VISIBLE);
            holder.recentMsg.setText(msg);
        } else if (state == 4) {
            holder.img_state.setVisibility(View.GONE);
            SpannableStringBuilder builder = new SpannableStringBuilder("[草稿]");
            builder.append(FaceConversionUtil.getInstance().getExpressionString(appContext, holder.recentMsg.getTextSize(), msg,emojiCache));
            ForegroundColorSpan redSpan = new ForegroundColorSpan(ApiUtils.getColor(appContext,R.color.red));
            ForegroundColorSpan graySpan = new ForegroundColorSpan(ApiUtils.getColor(appContext, R.color.gray_4c4c4c));
            builder.setSpan(redSpan, 0, "[草稿]".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.setSpan(graySpan, "[草稿]".length(), builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.recentMsg.setText(builder);
        }
    }



    private void setConversationRecentMsg(ViewHolder holder, int position) {
        String str=CustomerServiceSPUtils.getInstance(appContext).getDraftByOtherPartyId(appContext,messages.get(position).getConversation().getId());
        int size=messages.get(position).getConversation().getMessages().size();
        if (!TextUtils.isEmpty(str)) {
            SpannableStringBuilder builder = new SpannableStringBuilder("[草稿]");
            builder.append(FaceConversionUtil.getInstance().getExpressionString(appContext, holder.recentMsg.getTextSize(), str,emojiCache));
            ForegroundColorSpan redSpan = new ForegroundColorSpan(ApiUtils.getColor(appContext,R.color.red));
            ForegroundColorSpan graySpan = new ForegroundColorSpan(ApiUtils.getColor(appContext, R.color.gray_4c4c4c));
            builder.setSpan(redSpan, 0, "[草稿]".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.setSpan(graySpan, "[草稿]".length(), builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.recentMsg.setText(builder);
        } else if (size> 0) {
            switch (messages.get(position).getConversation().getMessages().get(messages.get(position).getConversation().getMessages().size() - 1).getType()) {
                case 500:
                case 701:
                case 1500:
                    holder.recentMsg.setText(FaceConversionUtil.getInstance().getExpressionString(appContext, holder.recentMsg.getTextSize(), StringUtils.escapeSpecialHTML(messages.get(position).getConversation().getMessages().get(size - 1).getContent()),emojiCache));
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
            }
        } else {
            holder.recentMsg.setText("");
        }
    }


    public void setOnItemLongClickListener(OnItemLongClickListener onItemLongClickListener) {
        this.onItemLongClickListener = onItemLongClickListener;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        RoundedImageView img;
        TextView name;
        TextView recentMsg;
        TextView num_redpoint;
        TextView time;
        ImageView tip;
        ImageView img_state;


        ImageView img_frame;

        public ViewHolder(View view) {
            super(view);
            img_frame= (ImageView) view.findViewById(R.id.img_frame);
            img_frame.setVisibility(View.GONE);
            img = (RoundedImageView) view.findViewById(R.id.img);
            name = (TextView) view.findViewById(R.id.name);
            recentMsg = (TextView) view.findViewById(R.id.recentMsg);
            num_redpoint = (TextView) view.findViewById(R.id.num_redpoint);
            time = (TextView) view.findViewById(R.id.time);
            tip = (ImageView) view.findViewById(R.id.tip);
            img_state = (ImageView) view.findViewById(R.id.img_state);

        }
    }

    public interface OnItemClickListener {
        void OnItemClick(int position);
    }

    public interface OnItemLongClickListener {
         boolean onItemLongClickListener(int position);
    }


    private String getMsgCountNum(int msgCount){
        if(msgCount>0&&msgCount<99){
            return msgCount+"";
        }else if(msgCount>=99){
            return "99+";
        }else{
            return "";
        }
    }
}
