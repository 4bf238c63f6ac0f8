/*
 * Shows one customer-service conversation in a RecyclerView, one row per Message, choosing the
 * layout and holder from the message's numeric type. The constructor and changeOtherPartyId load
 * the partner's messages and photo through handleData, which also keeps or drops a load-more
 * placeholder of type 1024 at index 0. onCreateViewHolder inflates by type, and onBindViewHolder
 * passes each holder to a bind method for its kind. Those bind methods share the helpers for
 * avatar, time label and last-row handling. Receive codes are the matching send codes plus 1000,
 * and the isSendMsg flag tells a bind which side's avatar to load.
 */
package com.veldelin.simpleness.customerservice;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldelin.cus.xyketang.R;
import com.veldelin.simpleness.activity.CourseDetailActivity;
import com.veldelin.simpleness.activity.PaperDetailActivity;
import com.veldelin.simpleness.activity.WebActivity;
import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.utils.AppLog;
import com.veldelin.simpleness.utils.ExitAppUtils;
import com.veldelin.simpleness.utils.StringUtils;
import com.veldelin.simpleness.utils.WebFragmentUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.im.utils.FaceConversionUtil;
import com.im.utils.GlideRoundTransform;
import com.im.utils.TimeUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ChatAdapter extends RecyclerView.Adapter {

    /**
     * Rows in display order; while more history can be loaded, index 0 holds a type-1024
     * placeholder rather than a real message.
     */
    private List<Message> messages;
    private AppContext appContext;
    /**
     * Id of the conversation partner; it keys the message and conversation lookups, the picture
     * resend and the load-more request.
     */
    private long otherPartyId;
    private String otherPartyProfilePhotoUrl;
    /**
     * Drawable cache handed to FaceConversionUtil on every text bind; it lives as long as the
     * adapter, across rows and partner changes.
     */
    private ArrayMap<Integer, Drawable> emojiCache;
    /**
     * Needed by MyURLSpan when it resolves a tapped link.
     */
    private Activity activity;
    /**
     * Optional; while null, taps on picture messages do nothing.
     */
    private OnImageClickListener mOnImageClickListener;

    public ChatAdapter(Activity activity, long otherPartyId) {
        this.activity = activity;
        // The application is cast to AppContext, whose userInfo.photoUrl supplies the avatar for
        // sent rows.
        appContext = (AppContext) activity.getApplication();
        emojiCache = new ArrayMap<>();
        this.otherPartyId = otherPartyId;
        // Loading here means getItemCount works before the adapter is attached.
        handleData();
    }

    /**
     * Reloads messages and photo for the new partner but does not notify the RecyclerView; the
     * caller has to, for example with notifyDataSetChanged.
     */
    public void changeOtherPartyId(long otherPartyId) {
        this.otherPartyId = otherPartyId;
        handleData();
    }

    private void handleData() {
        // The list reference is replaced, so positions taken from the previous list no longer
        // apply.
        messages = CustomerService.getCustomServiceMsgsById(otherPartyId);
        Conversation conversation = CustomerService.getConversationById(otherPartyId);
        otherPartyProfilePhotoUrl = conversation.getPhotoUrl();
        AppLog.d("conversation.isCanLoadMore()", conversation.isCanLoadMore() + "");
        // The checks on index 0 keep at most one placeholder: running handleData again on a list
        // that already starts with type 1024 adds nothing, and an empty list never gets one. When
        // loading is no longer possible, a leading placeholder is removed.
        if (conversation.isCanLoadMore()) {
            if (messages.size() > 0 && messages.get(0).getType() != 1024) {
                // 还能加载更多时，在列表最前面插入一条“加载更多”占位消息
                Message loadMoreMsg = new Message();
                loadMoreMsg.setType(1024);
                messages.add(0, loadMoreMsg);
            }
        } else {
            if (messages.size() > 0 && messages.get(0).getType() == 1024) {
                messages.remove(0);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The message type doubles as the view type, so onCreateViewHolder and onBindViewHolder
        // must switch over the same codes.
        return messages.get(position).getType();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        // Codes 601 to 603 share one sent course layout and 1601 to 1603 one received layout; the
        // click handler later tells course from paper by the exact code.
        switch (viewType) {
            // 加载更多
            case 1024:
                View loadMoreView = LayoutInflater.from(parent.getContext()).inflate(R.layout
                        .item_msg_loadmore_customerservice, parent, false);
                holder = new LoadMoreViewHolder(loadMoreView);
                break;
            // 发送的文字消息
            case 500:
                View normalSendView = LayoutInflater.from(parent.getContext()).inflate(R.layout
                        .item_msg_normal_send_customerservice, parent, false);
                holder = new NormalMsgViewHolder(normalSendView);
                break;
            // 发送的图片消息
            case 502:
                View picSendView = LayoutInflater.from(parent.getContext()).inflate(R.layout
                        .item_msg_picture_send_customerservice, parent, false);
                holder = new PictureMsgViewHolder(picSendView);
                break;
            // 发送的语音消息
            case 501:
                View audioSendView = LayoutInflater.from(parent.getContext()).inflate(R.layout
                        .item_msg_audio_send_customerservice, parent, false);
                holder = new AudioMsgViewHolder(audioSendView);
                break;
            // 收到的文字消息
            case 1500:
                View normalReceiveView = LayoutInflater.from(parent.getContext()).inflate(R.layout
                        .item_msg_normal_receive_customerservice, parent, false);
                holder = new NormalMsgViewHolder(normalReceiveView);
                break;
            // 收到的图片消息
            case 1502:
                View picReceiveView = LayoutInflater.from(parent.getContext()).inflate(R.layout
                        .item_msg_picture_receive_customerservice, parent, false);
                holder = new PictureMsgViewHolder(picReceiveView);
                break;
            // 收到的语音消息
            case 1501:
                View audioReceiveView = LayoutInflater.from(parent.getContext()).inflate(R.layout
                        .item_msg_audio_receive_customerservice, parent, false);
                holder = new AudioMsgViewHolder(audioReceiveView);
                break;
            // 提示消息
            case 701:
                View tipsView = LayoutInflater.from(parent.getContext()).inflate(R.layout
                        .item_msg_tips_customerservice, parent, false);
                holder = new TipsViewHolder(tipsView);
                break;
            // 课程消息
            case 601:
            case 602:
            case 603:
                View courseSendView = LayoutInflater.from(parent.getContext()).inflate(R.layout
                        .item_msg_course_send_customerservice, parent, false);
                holder = new CourseMsgViewHolder(courseSendView);
                break;
            case 1601:
            case 1602:
            case 1603:
                View courseReceiveView = LayoutInflater.from(parent.getContext()).inflate(R.layout
                        .item_msg_course_receive_customerservice, parent, false);
                holder = new CourseMsgViewHolder(courseReceiveView);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The casts below rely on onCreateViewHolder having built the matching holder class for
        // the same type code.
        int viewType = getItemViewType(position);
        switch (viewType) {
            case 1024:
                bindLoadMoreHolderView((LoadMoreViewHolder) holder, position);
                break;
            case 500:
                bindNormalMsgHolderView((NormalMsgViewHolder) holder, position, true);
                break;
            case 502:
                bindPictureMsgHolderView((PictureMsgViewHolder) holder, position, true);
                break;
            // 语音消息不做绑定
            case 501:
                break;
            case 1500:
                bindNormalMsgHolderView((NormalMsgViewHolder) holder, position, false);
                break;
            case 1502:
                bindPictureMsgHolderView((PictureMsgViewHolder) holder, position, false);
                break;
            case 1501:
                break;
            case 701:
                bindTipsHolderView((TipsViewHolder) holder, position);
                break;
            case 601:
            case 602:
            case 603:
                bindCourseMsgHolderView((CourseMsgViewHolder) holder, position, true);
                break;
            case 1601:
            case 1602:
            case 1603:
                bindCourseMsgHolderView((CourseMsgViewHolder) holder, position, false);
                break;
        }
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    /**
     * Loads the picture, preferring a non-empty local path over the remote URL, and for sent
     * pictures shows the spinner or the failure icon from the send state. Any exception while
     * binding is caught and printed, leaving the row partly bound.
     */
    private void bindPictureMsgHolderView(final PictureMsgViewHolder holder, final int position,
                                          boolean isSendMsg) {
        try {
            final Message message = messages.get(position);
            handleProfilePhotoUrl(holder.profilePhoto, isSendMsg ? appContext.userInfo.photoUrl :
                    otherPartyProfilePhotoUrl);

            handleChatTime(holder.chat_time, position);
            String pictureUrl;
            if (TextUtils.isEmpty(message.getPictureLocalPath())) {
                pictureUrl = message.getPictureUrl();
            } else {
                pictureUrl = message.getPictureLocalPath();
            }
            // The same drawable serves as placeholder and error image, so a row looks the same
            // while loading and after a failed load.
            Glide.with(appContext).load(pictureUrl).dontAnimate()
                    .error(R.drawable.default_load_school_ico).placeholder(R.drawable.default_load_school_ico).into
                    (holder.image);
            if (isSendMsg) {
                // Binding runs again whenever the row comes back on screen, so this switch can run
                // many times for one message; a resend starts only for a message missing from the
                // current sending set.
                switch (message.getSendState()) {
                    // 发送中
                    case 10002:
                        holder.sending.setVisibility(View.VISIBLE);
                        holder.send_fail.setVisibility(View.GONE);
                        // 如果内存中的发送消息缓存中不包含这条消息，那么此条消息不是在发送中，而是由于发送过一半，停止掉了
                        if (!CustomerServiceMsgUtils.getCurrentSendingMsgs().contains(message.getId())) {
                            CustomerServiceMsgUtils.getInstance().sendPictureMsg(appContext, message, otherPartyId);
                        }
                        break;
                    // 发送失败
                    case 10003:
                        holder.sending.setVisibility(View.GONE);
                        holder.send_fail.setVisibility(View.VISIBLE);
                        break;
                    // 发送成功
                    case 10004:
                        holder.sending.setVisibility(View.GONE);
                        holder.send_fail.setVisibility(View.GONE);
                        break;
                }
            }


            // Copied into a final local so the anonymous listener can capture it; the listener
            // receives the same path or URL that was loaded.
            final String finalPictureUrl = pictureUrl;
            holder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mOnImageClickListener != null) {
                        mOnImageClickListener.onImageClick(holder.image, finalPictureUrl);
                    }
                }
            });

            handleLastMessageUI(position, holder.parent);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void setOnImageClickListener(OnImageClickListener onImageClickListener) {
        this.mOnImageClickListener = onImageClickListener;
    }

    public interface OnImageClickListener {
        void onImageClick(ImageView imageView, String url);
    }

    /**
     * Fills a course row with rounded thumbnail, id, title and price, and a click that opens
     * course details for 601/1601 or paper details for 603/1603; for 602/1602 a click does
     * nothing.
     */
    private void bindCourseMsgHolderView(final CourseMsgViewHolder holder, final int position, boolean
            isSendMsg) {
        try {
            final Message message = messages.get(position);
            handleProfilePhotoUrl(holder.profilePhoto, isSendMsg ? appContext.userInfo.photoUrl :
                    otherPartyProfilePhotoUrl);
            String coursePhotoUrl = message.getCoursePhotoUrl();
            Glide.with(appContext).load(coursePhotoUrl)
                    .error(R.drawable.img_default_load_course).placeholder(R.drawable
                    .img_default_load_course).transform(new BitmapTransformation[]{new GlideRoundTransform(appContext, 5,
                    coursePhotoUrl)})
                    .into(holder.imageView_coursePhoto);
            handleChatTime(holder.chat_time, position);
            holder.textView_courseId.setText("ID:" + message.getCourseId());
            holder.textView_courseTitle.setText(message.getCourseTitle());
            holder.layout_course.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 课程
                    if (message.getType() == 1601 || message.getType() == 601) {
                        ExitAppUtils.getInstance().clearRepeatedActivity(CustomServiceActivity
                                .class);
                        Intent intent = new Intent(appContext, CourseDetailActivity.class);
                        intent.putExtra("course_id", message.getCourseId());
                        holder.layout_course.getContext().startActivity(intent);
                    // 试卷
                    } else if (message.getType() == 1603 || message.getType() == 603) {
                        ExitAppUtils.getInstance().clearRepeatedActivity(CustomServiceActivity.class);
                        Intent intent = new Intent(appContext, PaperDetailActivity.class);
                        // The paper screen takes the id as an int, so for paper rows the course id
                        // has to be a decimal integer string.
                        intent.putExtra("exam_paperId", Integer.parseInt(message.getCourseId()));
                        holder.layout_course.getContext().startActivity(intent);
                    }
                }
            });
            // 如果价格是0，那么特殊处理
            if (Double.parseDouble(message.getCoursePrice()) == 0) {
                holder.textView_coursePrice.setText("免费");
                holder.textView_coursePrice.setTextColor(ContextCompat.getColor(appContext, R.color
                        .green_22aa55));
            } else {
                holder.textView_coursePrice.setText("￥" + String.format("%.2f", Double.parseDouble(message
                        .getCoursePrice())));
                holder.textView_coursePrice.setTextColor(ContextCompat.getColor(appContext, R.color
                        .course_list_money));
            }

            handleLastMessageUI(position, holder.parent);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Tip rows carry only a time label and text, with no avatar and no sender side.
     */
    private void bindTipsHolderView(TipsViewHolder holder, int position) {
        handleChatTime(holder.chat_time, position);
        holder.content.setText(messages.get(position).getContent());

        handleLastMessageUI(position, holder.parent);
    }

    /**
     * Builds the text with emoji drawables from the HTML-escaped content, then swaps each URLSpan
     * in it for a MyURLSpan over the same range, so link taps go through the app's web routing
     * instead of the default URL handling.
     */
    private void bindNormalMsgHolderView(NormalMsgViewHolder holder, int position, boolean
            isSendMsg) {
        Message message = messages.get(position);
        handleProfilePhotoUrl(holder.profilePhoto, isSendMsg ? appContext.userInfo.photoUrl :
                otherPartyProfilePhotoUrl);
        SpannableString spannableString = FaceConversionUtil.getInstance().getExpressionString
                (appContext, holder.content.getTextSize(), StringUtils.escapeSpecialHTML(message
                        .getContent()), emojiCache);
        holder.content.setText(spannableString);
        // A transparent highlight hides the colored background a tapped link would otherwise show.
        holder.content.setHighlightColor(appContext.getResources().getColor(android.R.color.transparent));
        CharSequence text = holder.content.getText();
        if (text instanceof Spannable) {
            int end = text.length();
            // Spans are read from sp but removed from and set on the copy ss, which is what ends
            // up displayed; start and end are taken from sp, where the original span still lives.
            Spannable sp = (Spannable) holder.content.getText();
            URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
            SpannableString ss = new SpannableString(text);
            for (URLSpan url : urls) {
                MyURLSpan myURLSpan = new MyURLSpan(url.getURL());
                ss.removeSpan(url);
                // SPAN_EXCLUSIVE_INCLUSIVE lets text inserted right at a link's end join the link,
                // while text inserted at its start stays outside.
                ss.setSpan(myURLSpan, sp.getSpanStart(url),
                        sp.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

            }
            holder.content.setText(ss);
        }

        handleChatTime(holder.chat_time, position);
        handleLastMessageUI(position, holder.parent);
    }

    /**
     * Shows the spinner by default, or a retry label when the placeholder is flagged as a failed
     * load; only the failed state installs a click listener.
     */
    private void bindLoadMoreHolderView(final LoadMoreViewHolder holder, int position) {
        if (messages.get(position).isLoadMoreFail()) {
            holder.clickRetry.setVisibility(View.VISIBLE);
            holder.progressBar.setVisibility(View.GONE);
            // 点击加载更多失败
            holder.clickRetry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The view switches to the spinner at once, before any answer comes back. The
                    // request gets the id at index 1 of a freshly fetched list for this partner,
                    // the position just after the one the placeholder takes in this adapter's
                    // list, plus true.
                    holder.clickRetry.setVisibility(View.GONE);
                    holder.progressBar.setVisibility(View.VISIBLE);
                    // 加载更多
                    CustomerServiceMsgUtils.getInstance().loadMoreMsgsByTimeStamp
                            (appContext, otherPartyId, CustomerService
                                    .getCustomServiceMsgsById(otherPartyId).get
                                    (1).getId(), true);
                }
            });
        } else {
            holder.clickRetry.setVisibility(View.GONE);
            holder.progressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * One class serves both the sent and the received text layouts, so both must define these ids.
     */
    private class NormalMsgViewHolder extends RecyclerView.ViewHolder {

        private TextView content;
        private ImageView profilePhoto;
        private TextView chat_time;
        private View parent;

        public NormalMsgViewHolder(View itemView) {
            super(itemView);
            parent = itemView;
            profilePhoto = (ImageView) itemView.findViewById(R.id.profilePhoto);
            chat_time = (TextView) itemView.findViewById(R.id.chat_time);
            content = (TextView) itemView.findViewById(R.id.content);
        }
    }

    private class PictureMsgViewHolder extends RecyclerView.ViewHolder {

        private ImageView profilePhoto;
        private TextView chat_time;
        private ImageView image;
        private ProgressBar sending;
        private ImageButton send_fail;
        private View parent;

        public PictureMsgViewHolder(View itemView) {
            super(itemView);
            parent = itemView;
            profilePhoto = (ImageView) itemView.findViewById(R.id.profilePhoto);
            chat_time = (TextView) itemView.findViewById(R.id.chat_time);
            image = (ImageView) itemView.findViewById(R.id.image);
            sending = (ProgressBar) itemView.findViewById(R.id.sending);
            send_fail = (ImageButton) itemView.findViewById(R.id.send_fail);
        }
    }

    /**
     * Audio rows are inflated with these views, but onBindViewHolder leaves them unbound.
     */
    private class AudioMsgViewHolder extends RecyclerView.ViewHolder {

        private ImageView profilePhoto;
        private TextView chat_time;
        private TextView audioTime;
        private ImageView audioAnim;
        private View parent;

        public AudioMsgViewHolder(View itemView) {
            super(itemView);
            parent = itemView;
            profilePhoto = (ImageView) itemView.findViewById(R.id.profilePhoto);
            chat_time = (TextView) itemView.findViewById(R.id.chat_time);
            audioTime = (TextView) itemView.findViewById(R.id.audioTime);
            audioAnim = (ImageView) itemView.findViewById(R.id.audioAnim);
        }
    }

    private class TipsViewHolder extends RecyclerView.ViewHolder {
        private TextView chat_time;
        private TextView content;
        private View parent;

        public TipsViewHolder(View itemView) {
            super(itemView);
            parent = itemView;
            chat_time = (TextView) itemView.findViewById(R.id.chat_time);
            content = (TextView) itemView.findViewById(R.id.content);
        }
    }

    /**
     * Shared by all six course and paper codes; the layout id looked up below must exist in both
     * course layouts.
     */
    private class CourseMsgViewHolder extends RecyclerView.ViewHolder {

        private ImageView profilePhoto;
        private TextView chat_time;
        private RelativeLayout layout_course;
        private ImageView imageView_coursePhoto;
        private TextView textView_courseTitle;
        private TextView textView_courseId;
        private TextView textView_coursePrice;
        private View parent;

        public CourseMsgViewHolder(View itemView) {
            super(itemView);
            parent = itemView;
            layout_course = (RelativeLayout) itemView.findViewById(R.id
                    .layout_item_course_chat_customerservice);
            profilePhoto = (ImageView) itemView.findViewById(R.id.profilePhoto);
            chat_time = (TextView) itemView.findViewById(R.id.chat_time);
            textView_courseId = (TextView) itemView.findViewById(R.id.textView_courseId);
            textView_coursePrice = (TextView) itemView.findViewById(R.id.textView_coursePrice);
            textView_courseTitle = (TextView) itemView.findViewById(R.id.textView_courseTitle);
            imageView_coursePhoto = (ImageView) itemView.findViewById(R.id.imageView_coursePhoto);
        }
    }


    /**
     * 加载更多的时候显示这个试图
     */
    private class LoadMoreViewHolder extends RecyclerView.ViewHolder {

        private ProgressBar progressBar;
        private TextView clickRetry;

        public LoadMoreViewHolder(View itemView) {
            super(itemView);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar);
            clickRetry = (TextView) itemView.findViewById(R.id.clickRetry);
        }
    }

    /**
     * Replaces the platform URLSpan so that a tap routes the URL through WebFragmentUtils and,
     * when that returns a non-empty URL, opens it in WebActivity.
     */
    private class MyURLSpan extends ClickableSpan {
        private String mUrl;

        MyURLSpan(String url) {
            mUrl = url;
        }

        @Override
        public void onClick(View widget) {
            String finalUrl = WebFragmentUtils.fragmentJump(WebFragmentUtils.OTHER, activity, mUrl, -1, -1);
            // An empty or null result means nothing is opened from here.
            if (!TextUtils.isEmpty(finalUrl)) {
                //根据finalUrl跳转到web页面
                Intent intent = new Intent(appContext, WebActivity.class);
                intent.putExtra("pageType", WebFragmentUtils.OTHER);
                intent.putExtra("webUrl", finalUrl);
                widget.getContext().startActivity(intent);
            }
        }
    }

    /**
     * 处理用户头像的显示
     */
    private void handleProfilePhotoUrl(ImageView imageView, String photoUrl) {
        // A failed load shows the default avatar; an exception thrown while starting the request
        // is caught and printed so the bind continues.
        try {
            Glide.with(appContext).load(photoUrl).dontAnimate().error(R.drawable
                    .customservice_user_circle_default)
                    .placeholder(R.drawable.customservice_user_circle_default)
                    .transform(new BitmapTransformation[]{new CircleImageTransform(appContext)})
                    .into(imageView);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 处理时间的显示问题
     */
    private void handleChatTime(TextView chat_time, int position) {
        if (isShowChatTime(position)) {
            chat_time.setVisibility(View.VISIBLE);
            chat_time.setText(formatChatTime(position));
        } else {
            chat_time.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the time on the first row, right after the load-more placeholder, and wherever
     * neighbouring messages are more than a minute apart. Example: previous at t and current at
     * t+45 s gives 45000 ms, not above 60000, so hidden; at t+90 s it is 90000 ms, so shown.
     * Math.abs makes the order of the two times irrelevant.
     */
    private boolean isShowChatTime(int position) {
        boolean isShow;
        if (position == 0) {
            isShow = true;
        } else {
            isShow = messages.get(position - 1).getType() == 1024 || Math.abs(messages.get
                    (position - 1).getSendTime() - messages.get(position).getSendTime()) > (60 *
                    1000);
        }
        return isShow;
    }

    /**
     * 格式化时间
     */
    private String formatChatTime(int position) {
        // The checks run from the narrowest range outward, so a time from today gets only HH:mm
        // even though it also lies in this week and year. Older cases add the weekday, then month
        // and day, then the full year; each call builds a new SimpleDateFormat with the default
        // locale, which also decides the weekday name.
        long timestamp = messages.get(position).getSendTime();
        Date date = new Date(timestamp);
        String chatTime;
        if (TimeUtils.isToday(timestamp)) {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
            chatTime = simpleDateFormat.format(date);
        } else if (TimeUtils.isYesterday(timestamp)) {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
            chatTime = "昨天  " + simpleDateFormat.format(date);
        } else if (TimeUtils.isWeek(timestamp)) {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("E HH:mm", Locale.getDefault());
            chatTime = simpleDateFormat.format(date);
        } else if (TimeUtils.isYear(timestamp)) {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM月dd日 HH:mm", Locale.getDefault());
            chatTime = simpleDateFormat.format(date);
        } else {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy年MM月dd日 HH:mm", Locale.getDefault());
            chatTime = simpleDateFormat.format(date);
        }
        return chatTime;
    }

    private void handleLastMessageUI(int position, View parent) {
    }
}
