/*
 * Backs the chat ListView with a list of MsgBean rows. It picks a left, right or remind layout by
 * sender and a content layout by message type, then binds text, picture, voice, course, test,
 * notice and homework messages into a cached MsgViewHolder. For the current account's own
 * messages, msgId is read as the send state: binding a pending row calls the matching MsgManager
 * send and posts a Handler poll, which checks IM's send-result map once a second and writes 0 or 1
 * back into the bean and the message table. addMsg, addMsgList and removeMsg keep the in-memory
 * list and the table in step, while MyOnClick resends failed messages, opens detail screens and
 * plays voice clips through MediaManager. The polls reschedule themselves, so removeHandler has to
 * be called when the screen stops using the adapter.
 */
package com.im.adapter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.veldelin.cus.xyketang.R;
import com.veldelin.simpleness.activity.CourseDetailActivity;
import com.veldelin.simpleness.activity.ExamDetailsActivity;
import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.http.HttpHelper;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.im.IM;
import com.im.bean.ChatUsersInfoBean;
import com.im.bean.GroupNoticeBean;
import com.im.bean.MsgBean;
import com.im.db.IMDAO;
import com.im.http.UrlHelper;
import com.im.ui.ChatGroupActivity;
import com.im.ui.GroupNoticeDetailActivity;
import com.im.ui.HomeworkDetailsActivity;
import com.im.ui.PersonnerInforActivity;
import com.im.ui.PicActivity;
import com.im.ui.ReleaseHomeworkActivity;
import com.im.utils.ConstantUtils;
import com.im.utils.FaceConversionUtil;
import com.im.utils.GlideRoundTransform;
import com.im.utils.HttpUtil;
import com.im.utils.MediaManager;
import com.im.utils.MsgManager;
import com.veldelin.simpleness.utils.ThreadPoolUtil;
import com.im.utils.TimeUtils;
import com.im.utils.ToastUtils;
import com.veldelin.simpleness.utils.UIUtils;
import com.im.view.AudioRecordButton;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatAdapter extends BaseAdapter {

    /**
     * Message code shared by getMessage and the Handler; only messages carrying this code are
     * treated as send-result polls.
     */
    private static final int MSG_SEND = 1001;
    /**
     * Rows in display order; a row's position is its index here, and holderDraftMsg and removeMsg
     * remove entries from it by index.
     */
    private ArrayList<MsgBean> mDatas;
    /**
     * Voice-play animations keyed by row position, filled by audioOnClick and emptied by
     * clearAnima; a second click on the same position replaces the earlier entry.
     */
    private SparseArray<AnimationDrawable> mDrawableSparseArray;
    // 数据库表名
    private String tableName;
    private LayoutInflater mLayoutInflater;
    /**
     * Besides hosting the views, the activity's fields are read directly: the input box and record
     * button, gId, mIdentity, recvType and the group names.
     */
    private ChatGroupActivity mActivity;
    private IMDAO mDAO;
    /**
     * Carries two tags, the position and the animation view of the voice row clicked last, which
     * audioOnClick reads to stop an earlier clip.
     */
    private ListView mChatListview;
    private HashMap<Integer, Bitmap> cache;
    /**
     * Passed to GlideRoundTransform for every rounded image load.
     */
    private AppContext appContext;
    // 轮询消息的发送结果 未得到结果时 1秒后再次检查
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Polling loop for one sent message. The send-result map holds no entry or 0 while the
            // send is pending, 1 on success and any other value on failure. A pending result
            // reschedules the same holder, position and bean one second later. The loop runs until
            // a result arrives or removeHandler clears the queue. A result is kept in the bean and
            // the table and drawn by redrawing the list, each row from its own message: the holder
            // may by then draw another row.
            if (msg.what == MSG_SEND) {
                MsgViewHolder holder = (MsgViewHolder) msg.obj;
                Bundle bundle = msg.getData();
                int position = msg.arg1;
                MsgBean msgBean = bundle.getParcelable("msgBean");

                // While a message is pending, the bean's msgId is its key into the send-result
                // map.
                Integer code = IM.getInstance().callbackSendMsgMap.get(msgBean.getMsgId());
                if (code != null) {
                    switch (code) {
                        case 1:
                            // The entry is consumed here; msgId changes to 0 just below, so this
                            // key is not looked up again for this message.
                            IM.getInstance().callbackSendMsgMap.remove(msgBean.getMsgId());
                            // msgId 0 marks a message as sent. getView and the holder*Msg methods
                            // read 0 as done, 1 as failed and any other value as still pending, so
                            // this value must also be written back to the table. The upload may have
                            // stored the server's address through another copy of this message (a chat
                            // reopened during it): that is kept.
                            for (MsgBean stored : mDAO.queryMsg(tableName, null, "msgTime=?",
                                    new String[]{msgBean.getMsgTime() + ""}, null, null, null, null))
                                msgBean.setContent(stored.getContent());
                            msgBean.setMsgId(0);
                            mDAO.updateMsgByMT(msgBean, tableName);
                            notifyDataSetChanged();
                            break;
                        case 0:
                            Message message = getMessage(position, holder, msgBean);
                            mHandler.sendMessageDelayed(message, 1000);// 1秒钟之后再次检查
                            break;
                        // Any code other than 0 or 1 counts as a failure: msgId 1 makes the next
                        // bind show mChatSendFail with a resend listener.
                        default:
                            IM.getInstance().callbackSendMsgMap.remove(msgBean.getMsgId());
                            msgBean.setMsgId(1);
                            mDAO.updateMsgByMT(msgBean, tableName);
                            notifyDataSetChanged();
                            break;
                    }
                } else {
                    Message message = getMessage(position, holder, msgBean);
                    mHandler.sendMessageDelayed(message, 1000);// 1秒钟之后再次检查
                }
            }
        }
    };

    /**
     * The activity's application context must be an AppContext, or the cast below throws
     * ClassCastException. The list reference is kept, not copied, so the add and remove methods
     * change the caller's list as well.
     */
    public ChatAdapter(ChatGroupActivity mActivity, ArrayList<MsgBean> mDatas, String tableName,
                       LayoutInflater mLayoutInflater, ListView chatListview, HashMap<Integer, Bitmap> cache) {
        this.mDatas = mDatas;
        this.tableName = tableName;
        this.mLayoutInflater = mLayoutInflater;
        this.mChatListview = chatListview;
        this.mActivity = mActivity;
        // Message rows and cached user info both go through this DAO over IM's roomDB.
        mDAO = IMDAO.getInstance(IM.getInstance().roomDB);
        this.cache = cache;
        this.appContext = (AppContext) mActivity.getApplicationContext();
        this.mDrawableSparseArray = new SparseArray<>();
    }

    // 根据消息类型和发送者返回当前条目的类型值
    @Override
    public int getItemViewType(int position) {
        // Other senders' rows get 1 to 6, 13 or 15, and own rows 7 to 12, 14, 16 or 17; a position
        // past the end, an unknown type or any exception while reading gives TYPE_INVALID.
        // Example: an audio message from account 42 shown to account 7 maps to TYPE_OTHER_AUDIO,
        // 6; the same message sent by account 7 maps to TYPE_MAIN_AUDIO, 12.
        try {
            if (position >= mDatas.size()) {
                return TYPE_INVALID;
            }
            int msgType = mDatas.get(position).getMsgType();
            int senderId = mDatas.get(position).getSenderId();
            int accountId = IM.getInstance().userInfo.accountId;
            // The sender decides the side. A draft only counts when it comes from the current
            // account, so a draft row from anyone else falls through to TYPE_INVALID.
            if (senderId != accountId) {
                switch (msgType) {
                    case MsgBean.MESSAGE_TYPE_TEXT:
                        return TYPE_OTHER_TEXT;
                    case MsgBean.MESSAGE_TYPE_AUDIO:
                        return TYPE_OTHER_AUDIO;
                    case MsgBean.MESSAGE_TYPE_PIC:
                        return TYPE_OTHER_PIC;
                    case MsgBean.MESSAGE_TYPE_COURSE:
                        return TYPE_OTHER_COURSE;
                    case MsgBean.MESSAGE_TYPE_TEST:
                        return TYPE_OTHER_TEST;
                    case MsgBean.MESSAGE_TYPE_NOTICE:
                        return TYPE_OTHER_NOTICE;
                    case MsgBean.MESSAGE_TYPE_HOMEWORK:
                        return TYPE_OTHER_HOMEWORK;
                    case MsgBean.MESSAGE_TYPE_REMIND:
                        return TYPE_OTHER_REMIND;
                    default:
                        break;
                }
            } else {
                // 草稿消息
                if (msgType == MsgBean.MESSAGE_TYPE_DRAFT) {
                    return TYPE_MAIN_DRAFT;
                }
                switch (msgType) {
                    case MsgBean.MESSAGE_TYPE_TEXT:
                        return TYPE_MAIN_TEXT;
                    case MsgBean.MESSAGE_TYPE_AUDIO:
                        return TYPE_MAIN_AUDIO;
                    case MsgBean.MESSAGE_TYPE_PIC:
                        return TYPE_MAIN_PIC;
                    case MsgBean.MESSAGE_TYPE_COURSE:
                        return TYPE_MAIN_COURSE;
                    case MsgBean.MESSAGE_TYPE_TEST:
                        return TYPE_MAIN_TEST;
                    case MsgBean.MESSAGE_TYPE_NOTICE:
                        return TYPE_MAIN_NOTICE;
                    case MsgBean.MESSAGE_TYPE_HOMEWORK:
                        return TYPE_MAIN_HOMEWORK;
                    case MsgBean.MESSAGE_TYPE_REMIND:
                        return TYPE_MAIN_REMIND;
                    default:
                        break;
                }
            }
        } catch (Exception e) {
            return TYPE_INVALID;
        }
        return TYPE_INVALID;
    }

    // 获取条目类型个数
    @Override
    public int getViewTypeCount() {
        // Type values run from 1 to 17 and each has to stay below this count; a new type means
        // raising it.
        return 18;
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public Object getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so no per-row ids are available to the list.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The type is computed before the convertView check because it chooses the content layout
        // of a newly built row.
        final int itemType = getItemViewType(position);
        MsgViewHolder holder;
        View layout;
        // Views are inflated only when the ListView offers none to reuse; a reused view keeps the
        // holder and layout it was built with, which fits only while the ListView hands back views
        // of the same item type.
        if (convertView == null) {
            View content = null;
            holder = new MsgViewHolder();
            // 构建基本的布局
            if (mDatas.get(position).getMsgType() == MsgBean.MESSAGE_TYPE_REMIND) {
                layout = mLayoutInflater.inflate(R.layout.item_chat_remind, parent, false);
                holder.mChatRemind = (TextView) layout.findViewById(R.id.chat_remind);
                holder.mChatTime = (TextView) layout.findViewById(R.id.chat_remind_time);
            } else if (mDatas.get(position).getSenderId() != IM.getInstance().userInfo.accountId) {
                // Others' messages use the left layout, the only one with a user-name view; own
                // messages use the right layout, the only one with the sending spinner and the
                // failure label.
                layout = mLayoutInflater.inflate(R.layout.item_chat_left, parent, false);
                holder.mChatUserIcon = (ImageView) layout.findViewById(R.id.chat_left_usericon);
                holder.mChatUserName = (TextView) layout.findViewById(R.id.chat_username);
                holder.mChatContent = (LinearLayout) layout.findViewById(R.id.chat_left_content);
                holder.mChatTime = (TextView) layout.findViewById(R.id.chat_left_time);
            } else {
                layout = mLayoutInflater.inflate(R.layout.item_chat_right, parent, false);
                holder.mChatUserIcon = (ImageView) layout.findViewById(R.id.chat_right_usericon);
                holder.mChatContent = (LinearLayout) layout.findViewById(R.id.chat_right_content);
                holder.mChatSending = (ProgressBar) layout.findViewById(R.id.chat_right_sending);
                holder.mChatSendFail = (TextView) layout.findViewById(R.id.chat_send_fail);
                holder.mChatTime = (TextView) layout.findViewById(R.id.chat_right_time);
            }

            // 构建内容的布局
            switch (itemType) {
                case TYPE_MAIN_TEXT:
                case TYPE_OTHER_TEXT:
                // Homework shares the text layout because holderHomeworkMsg writes its tagged text
                // into mChatText.
                case TYPE_MAIN_HOMEWORK:
                case TYPE_OTHER_HOMEWORK:
                    content = mLayoutInflater.inflate(R.layout.item_chat_text, parent, false);//布局
                    holder.mChatText = (TextView) content.findViewById(R.id.chat_text);
                    break;
                case TYPE_MAIN_PIC:
                case TYPE_OTHER_PIC:
                    content = mLayoutInflater.inflate(R.layout.item_chat_photo, parent, false);
                    holder.mChatPic = (ImageView) content.findViewById(R.id.chat_photo);
                    break;
                case TYPE_MAIN_AUDIO:
                case TYPE_OTHER_AUDIO:
                    if (itemType == TYPE_MAIN_AUDIO) {
                        content = mLayoutInflater.inflate(R.layout.item_chat_right_audio, parent, false);
                        holder.mChatAudioText = (TextView) content.findViewById(R.id.chat_audio_right_text);
                        holder.mChatAudioAnim = (ImageView) content.findViewById(R.id.chat_right_voiceAnim);
                    } else {
                        content = mLayoutInflater.inflate(R.layout.item_chat_left_audio, parent, false);
                        holder.mChatAudioText = (TextView) content.findViewById(R.id.chat_audio_left_text);
                        holder.mChatAudioAnim = (ImageView) content.findViewById(R.id.chat_left_voiceAnim);
                    }
                    break;
                case TYPE_MAIN_COURSE:
                case TYPE_OTHER_COURSE:
                case TYPE_MAIN_TEST:
                case TYPE_OTHER_TEST:
                    content = mLayoutInflater.inflate(R.layout.item_chat_course, parent, false);
                    holder.mChatCourseIcon = (ImageView) content.findViewById(R.id.chat_course_icon);
                    holder.mChatCourseContent = (TextView) content.findViewById(R.id.chat_course_content);
                    break;
                case TYPE_OTHER_NOTICE:
                case TYPE_MAIN_NOTICE:
                    content = mLayoutInflater.inflate(R.layout.item_chat_notice, parent, false);
                    holder.mChatNoticeTitle = (TextView) content.findViewById(R.id.chat_notice_title);
                    holder.mChatNoticeContent = (TextView) content.findViewById(R.id.chat_notice_content);
                    break;
            }
            // The remind layout has no content container, and drafts are removed as soon as they
            // bind, so neither receives a content view.
            if (itemType != TYPE_MAIN_REMIND && itemType != TYPE_OTHER_REMIND && itemType != TYPE_MAIN_DRAFT
                    && content != null) {
                holder.mChatContent.addView(content);// 布局完成 相当于 填充了
            }
            layout.setTag(holder);
        } else {
            holder = (MsgViewHolder) convertView.getTag();
            layout = convertView;
        }

        // Binding runs on every call, for new and reused views alike, so every field a row can
        // show has to be set here.
        MsgBean msgBean = mDatas.get(position);
        if (msgBean != null) {
            int msgType = msgBean.getMsgType();
            // 为用户信息赋值
            holderBaseMsg(position, holder, msgBean);
            // 为内容赋值
            switch (msgType) {
                case MsgBean.MESSAGE_TYPE_TEXT:
                    holderTextMsg(holder, msgBean);
                    break;

                case MsgBean.MESSAGE_TYPE_AUDIO:
                    holderAudioMsg(holder, msgBean);
                    break;

                case MsgBean.MESSAGE_TYPE_PIC:
                    holderPicMsg(holder, msgBean);
                    break;

                case MsgBean.MESSAGE_TYPE_COURSE:
                    holderCourseMsg(holder, msgBean);
                    break;

                case MsgBean.MESSAGE_TYPE_TEST:
                    holderTestMsg(holder, msgBean);
                    break;

                case MsgBean.MESSAGE_TYPE_NOTICE:
                    holderNoticeMsg(holder, msgBean);
                    break;

                case MsgBean.MESSAGE_TYPE_HOMEWORK:
                    holderHomeworkMsg(holder, msgBean);
                    break;

                case MsgBean.MESSAGE_TYPE_REMIND:
                    holder.mChatRemind.setText(msgBean.getContent());
                    break;
                // Moves the draft into the input box and deletes its row, which triggers another
                // redraw.
                case MsgBean.MESSAGE_TYPE_DRAFT:
                    holderDraftMsg(msgBean);
                    break;
                default:
                    break;
            }
            // Remind and draft rows stop here, with no click listeners and no send status.
            if (msgType == MsgBean.MESSAGE_TYPE_REMIND || msgType == MsgBean.MESSAGE_TYPE_DRAFT) {
                return layout;
            }
            // A new listener is built on each bind so it carries this bind's position, holder and
            // bean rather than those of the row the view showed before.
            MyOnClick onClick = new MyOnClick(position, holder, msgBean);
            if (msgType != MsgBean.MESSAGE_TYPE_TEXT) {
                holder.mChatContent.setOnClickListener(onClick);
            }
            holder.mChatUserIcon.setOnClickListener(onClick);
            // 检查消息发送结果
            if (msgBean.getSenderId() == IM.getInstance().userInfo.accountId) {
                if (IM.getInstance().mChatJNI.status == 1
                        || msgBean.getMsgId() == 0) {
                    if (msgBean.getMsgId() == 0) {//代表发送成功
                        holder.mChatSending.setVisibility(View.GONE);
                        holder.mChatSendFail.setVisibility(View.GONE);
                    } else if (msgBean.getMsgId() == 1) {
                        holder.mChatSending.setVisibility(View.GONE);
                        holder.mChatSendFail.setVisibility(View.VISIBLE);
                        holder.mChatSendFail.setOnClickListener(new MyOnClick(position, holder, msgBean));
                    } else {
                        // Any msgId other than 0 or 1 means pending. The spinner shows, 发送 is
                        // hidden, and the first check runs at once instead of after a second.
                        holder.mChatSending.setVisibility(View.VISIBLE);
                        holder.mChatSendFail.setVisibility(View.GONE);
                        Message message = getMessage(position, holder, msgBean);
                        mHandler.sendMessage(message);// 立即发送消息
                    }
                } else {
                    // When mChatJNI.status is not 1 and the message is not yet sent, it is marked
                    // failed at once, both in the bean and in the table.
                    sendMsgFail(position, holder, msgBean);
                }
            }
        }
        return layout;
    }

    /**
     * 通知发送失败
     *
     * @param position
     * @param holder
     * @param msgBean
     */
    private void sendMsgFail(int position, MsgViewHolder holder, MsgBean msgBean) {
        // Because msgId 1 is stored, later binds go straight to the failure branch even after
        // mChatJNI.status returns to 1; only a resend click puts the message back to pending.
        holder.mChatSendFail.setVisibility(View.VISIBLE);
        holder.mChatSending.setVisibility(View.GONE);
        holder.mChatSendFail.setOnClickListener(new MyOnClick(position, holder, msgBean));
        msgBean.setMsgId(1);
        mDAO.updateMsgByMT(msgBean, tableName);
    }


    /**
     * 草稿内容的解析赋值
     *
     * @param msgBean
     */
    private void holderDraftMsg(MsgBean msgBean) {
        // The draft is removed by the last index, not by its own position, so this relies on the
        // draft being the final row; removeMsg also deletes it from the table by msgTime.
        mActivity.mFaceRelativeLayout.et_sendmessage.setText(msgBean.getContent());
        removeMsg(mDatas.size() - 1, msgBean);
    }

    /**
     * 作业通知的解析赋值
     *
     * @param holder
     * @param msgBean
     */
    private void holderHomeworkMsg(MsgViewHolder holder, MsgBean msgBean) {
        // The tag "[作业]" is four characters, so the span 0 to 4 colours exactly the tag and not
        // the newline or the content.
        String text = "[" + "作业" + "]" + "\n" + msgBean.getContent();
        SpannableString sp = new SpannableString(text);
        sp.setSpan(new ForegroundColorSpan(mActivity.getResources().getColor(R.color.blueblock)),
                0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);// 颜色设置
        holder.mChatText.setText(sp);
        // Same send-on-bind rule as the other types, with one extra condition: a bean whose
        // getTimeHomework() is 1 is never sent from here.
        if (msgBean.getSenderId() == IM.getInstance().userInfo.accountId && IM.getInstance().mChatJNI.status == 1 && msgBean.getMsgId() != 0 && msgBean.getMsgId() != 1 && msgBean.getTimeHomework() != 1) {
            MsgManager.getInstace().sendHomeworkMsg(msgBean);
        }
    }

    /**
     * 考试考练课程的解析赋值
     *
     * @param holder
     * @param msgBean
     */
    private void holderTestMsg(MsgViewHolder holder, MsgBean msgBean) {
        Glide.with(mActivity)
                .load(msgBean.getCourseIcon())
                .error(R.drawable.img_default_load_course)
                .placeholder(R.drawable.img_default_load_course)
                .transform(new GlideRoundTransform(appContext, 5, msgBean.getCourseIcon()))
                .into(holder.mChatCourseIcon);
        // tT 1 selects the 练习 tag and exercise colour; any other value gives the 考试 tag and exam
        // colour. Both tags are four characters, matching the span 0 to 4.
        if (msgBean.tT == 1) {
            String text = "[" + "练习" + "]" + "\n" + msgBean.getContent();
            SpannableString sp = new SpannableString(text);
            sp.setSpan(new ForegroundColorSpan(mActivity.getResources().getColor(R.color.exercise_tag)),
                    0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);// 颜色设置
            holder.mChatCourseContent.setText(sp);
        } else {
            String text = "[" + "考试" + "]" + "\n" + msgBean.getContent();
            SpannableString sp = new SpannableString(text);
            sp.setSpan(new ForegroundColorSpan(mActivity.getResources().getColor(R.color.exam_tag)),
                    0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);// 颜色设置
            holder.mChatCourseContent.setText(sp);
        }
        // Sent on bind while the row is own, mChatJNI.status is 1 and msgId is neither 0 nor 1.
        if (msgBean.getSenderId() == IM.getInstance().userInfo.accountId && IM.getInstance().mChatJNI.status == 1 && msgBean.getMsgId() != 0 && msgBean.getMsgId() != 1) {
            MsgManager.getInstace().sendTestMsg(msgBean);
        }
    }

    /**
     * 公告的解析赋值
     *
     * @param holder
     * @param msgBean
     */
    private void holderNoticeMsg(MsgViewHolder holder, MsgBean msgBean) {
        // The title prefix "[公告] " is five characters including its trailing space; the span 0 to
        // 4 colours only the bracketed tag.
        String noticeTitle = "[公告] " + msgBean.getNoticeTitle();
        SpannableString sp = new SpannableString(noticeTitle);
        sp.setSpan(
                new ForegroundColorSpan(mActivity.getResources()
                        .getColor(R.color.noticeblock)), 0, 4,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);// 颜色设置
        holder.mChatNoticeTitle.setText(sp);
        holder.mChatNoticeContent.setText(msgBean.getContent());
    }

    /**
     * 课程的解析赋值
     *
     * @param holder
     * @param msgBean
     */
    private void holderCourseMsg(MsgViewHolder holder, MsgBean msgBean) {
        // An exception while loading the icon or building the text is logged and swallowed; the
        // send check after the try still runs.
        try {
            Glide.with(mActivity)
                    .load(msgBean.getCourseIcon())
                    .error(R.drawable.img_default_load_course)
                    .placeholder(R.drawable.img_default_load_course)
                    .transform(new GlideRoundTransform(appContext, 5, msgBean.getCourseIcon()))
                    .into(holder.mChatCourseIcon);
            // Here the span 0 to 5 covers the four-character "[课程]" tag plus the newline after it.
            String courseTitle = "[课程]" + "\n" + msgBean.getContent();
            SpannableString sp = new SpannableString(courseTitle);
            sp.setSpan(new ForegroundColorSpan(mActivity.getResources().getColor(R.color.orangeblock)),
                    0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);// 颜色设置
            holder.mChatCourseContent.setText(sp);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (msgBean.getSenderId() == IM.getInstance().userInfo.accountId && IM.getInstance().mChatJNI.status == 1 && msgBean.getMsgId() != 0 && msgBean.getMsgId() != 1) {
            MsgManager.getInstace().sendCourseMsg(msgBean);
        }
    }

    /**
     * 音频的解析赋值
     *
     * @param holder
     * @param msgBean
     */
    private void holderAudioMsg(final MsgViewHolder holder, final MsgBean msgBean) {
        // The length string has to parse as a float, or parsing throws before anything is drawn.
        // The margin grows with duration: under 6 seconds (m below 0.1) it is a fixed 10,
        // otherwise length / 60 * 360, which is six per second. Example: 30 seconds gives 0.5 *
        // 360 = 180, placed on the right for own messages and on the left for others.
        float length = Float.parseFloat(msgBean.getAudioLength());
        double l = length;
        double m = l / 60;
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (m < 0.1) { //小于6秒 设置默认长度
            if (msgBean.getSenderId() == IM.getInstance().userInfo.accountId) {
                layoutParams.setMargins(0, 0, 10, 0);
            } else {
                layoutParams.setMargins(10, 0, 0, 0);
            }
        } else { //按时长比例设置边距
            m = m * 360;
            if (msgBean.getSenderId() == IM.getInstance().userInfo.accountId) {
                layoutParams.setMargins(0, 0, (int) m, 0);
            } else {
                layoutParams.setMargins((int) m, 0, 0, 0);
            }
        }
        holder.mChatAudioText.setLayoutParams(layoutParams);
        // The label drops the fraction: a length of 12.7 shows as 12''.
        String content = (int) length + "''";
        holder.mChatAudioText.setText(content);
        // Same send-on-bind rule as text messages, with the table and activity passed along;
        // MsgManager uploads nothing for a repeat until the row's poll has taken the result.
        if (msgBean.getSenderId() == IM.getInstance().userInfo.accountId && IM.getInstance().mChatJNI.status == 1 && msgBean.getMsgId() != 0 && msgBean.getMsgId() != 1) {
            MsgManager.getInstace().sendAudioMsg(msgBean, mDAO, tableName, mActivity);
        }
        // The local copy is named after the last path segment of the content, slash included:
        // content ending in "/v1.amr" maps to the external storage directory plus
        // "/netschool/audio/v1.amr". Content without any slash makes substring(-1) throw.
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/netschool/audio" + msgBean.getContent().substring(msgBean.getContent().lastIndexOf("/"));
        if (!new File(path).exists()) {
            // A missing file is fetched on a pool thread so binding does not wait; every bind of a
            // row whose file is still absent queues another download.
            ThreadPoolUtil.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    HttpUtil.downloadFromServer(msgBean.getContent(), 2);
                }
            });
        }
    }

    /**
     * 图片的解析赋值
     *
     * @param holder
     * @param msgBean
     */
    private void holderPicMsg(MsgViewHolder holder, MsgBean msgBean) {
        // Any exception from loading or sending is logged and swallowed, so one picture row cannot
        // stop the list from drawing.
        try {
            // With no courseIcon the bubble loads the content value, otherwise courseIcon; the
            // click handler passes these same two values to PicActivity as url and file.
            if (msgBean.getCourseIcon() == null || msgBean.getCourseIcon().equals("")) {
                Glide.with(mActivity)
                        .load(msgBean.getContent())
                        .error(R.drawable.default_load_school_ico)
                        .placeholder(R.drawable.default_load_school_ico)
                        .transform(new GlideRoundTransform(appContext, 5, msgBean.getContent()))
                        .into(holder.mChatPic);
            } else {
                Glide.with(mActivity)
                        .load(msgBean.getCourseIcon())
                        .error(R.drawable.default_load_school_ico)
                        .placeholder(R.drawable.default_load_school_ico)
                        .transform(new GlideRoundTransform(appContext, 5, msgBean.getCourseIcon()))
                        .into(holder.mChatPic);
            }
            // Same send-on-bind rule as text messages; a repeat uploads nothing, as for voice.
            if (msgBean.getSenderId() == IM.getInstance().userInfo.accountId && IM.getInstance().mChatJNI.status == 1 && msgBean.getMsgId() != 0 && msgBean.getMsgId() != 1) {
                MsgManager.getInstace().sendPicMsg(msgBean, mDAO, tableName, mActivity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 文本消息解析赋值
     *
     * @param holder
     * @param msgBean
     */
    private void holderTextMsg(MsgViewHolder holder, MsgBean msgBean) {
        // Face codes in the text are turned into images by FaceConversionUtil before display.
        SpannableString spannableString = FaceConversionUtil.getInstance().
                getExpressionString(mActivity, msgBean.getContent());
        holder.mChatText.setText(spannableString);
        // Sending happens during binding: while the row is own, mChatJNI.status is 1 and msgId is
        // neither 0 nor 1, every redraw calls sendTextMsg again until the poll writes 0 or 1.
        if (msgBean.getSenderId() == IM.getInstance().userInfo.accountId
                && IM.getInstance().mChatJNI.status == 1
                && msgBean.getMsgId() != 0 && msgBean.getMsgId() != 1) {
            MsgManager.getInstace().sendTextMsg(msgBean);
        }

    }

    /**
     * 赋值发送时间
     *
     * @param position
     * @param holder
     * @param msgBean
     */
    private void showTime(int position, MsgViewHolder holder, MsgBean msgBean) {
        // The first row always shows its time; later rows show it only when at least 60000 ms
        // separate them from the previous row. Example: after a row at 10:00:00, a row at 10:00:45
        // hides its time and one at 10:01:10 shows it.
        long lastTime = 0;
        long netTime = msgBean.getMsgTime();
        if (mDatas.size() == 0 || position == 0) {
            lastTime = msgBean.getMsgTime();
        } else {
            lastTime = mDatas.get(position - 1).getMsgTime();
        }

        if (mDatas.size() == 0 || position == 0) {
            holder.mChatTime.setVisibility(View.VISIBLE);
        } else if ((netTime - lastTime) >= 60 * 1000) {
            holder.mChatTime.setVisibility(View.VISIBLE);
        } else {
            holder.mChatTime.setVisibility(View.GONE);
        }
        // The text is set even when the view is hidden. The format narrows with age: today
        // "HH:mm", yesterday 昨天 plus the time, this week weekday plus time, this year month and
        // day, otherwise the full date with year.
        if (TimeUtils.isToday(netTime)) {
            chatFormatTime(holder, netTime, "HH:mm");
        } else if (TimeUtils.isYesterday(netTime)) {
            chatFormatYesterday(holder, netTime);
        } else if (TimeUtils.isWeek(netTime)) {
            chatFormatTime(holder, netTime, "E HH:mm");
        } else if (TimeUtils.isYear(netTime)) {
            chatFormatTime(holder, netTime, "MM月dd日 HH:mm");
        } else {
            chatFormatTime(holder, netTime, "yyyy年MM月dd日 HH:mm");
        }


    }

    private void chatFormatYesterday(MsgViewHolder holder, long time) {
        Date date = new Date(time);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
        String format = simpleDateFormat.format(date);
        holder.mChatTime.setText("昨天  " + format);
    }


    /**
     * 时间格式化
     *
     * @param holder
     * @param time
     * @param pattern
     */
    private void chatFormatTime(MsgViewHolder holder, long time, String pattern) {
        Date date = new Date(time);
        // A new SimpleDateFormat is built per call with the default locale and time zone, so the
        // weekday name from pattern E follows the device language.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);
        String format = simpleDateFormat.format(date);
        holder.mChatTime.setText(format);
    }

    /**
     * 基本信息的解析赋值
     *
     * @param position
     * @param holder
     * @param msgBean
     */
    private void holderBaseMsg(int position, MsgViewHolder holder, final MsgBean msgBean) {
        // Draft rows only hide the time and icon here; holderDraftMsg removes them later in the
        // same bind.
        if (msgBean.getMsgType() == MsgBean.MESSAGE_TYPE_DRAFT) {
            holder.mChatTime.setVisibility(View.GONE);
            holder.mChatUserIcon.setVisibility(View.GONE);
        } else {
            showTime(position, holder, msgBean);
            final int senderId = msgBean.getSenderId();
            // Sender info is looked up in turn in IM's in-memory array, then the DAO, then the
            // server. A DAO hit is copied into the in-memory array so later rows of that sender
            // skip the database.
            ChatUsersInfoBean chatUsersInfoBean = IM.getInstance().mChatUsersInfoArray.get(senderId);
            if (chatUsersInfoBean == null) { // 缓存中没有该用户
                final ChatUsersInfoBean usersInfoBean = mDAO.queryUserInfo(senderId);
                if (usersInfoBean == null) {// 本地数据库中没有该用户,则在网络中获取用户信息
                    // The fetch runs in the background and fills the bean in onPostExecute on the
                    // main thread, caching screenName and photoUrl in memory and in the DAO, then
                    // redraws so every row of that sender reads the cache. An empty reply caches
                    // nothing, and each row bound before a reply arrives starts its own request.
                    new AsyncTask<Void, Void, String>() {
                        @Override
                        protected String doInBackground(Void... voids) {
                            return HttpHelper.doCookieGet(IM.getInstance().getAppContext(), UrlHelper.getCurrentUser("", "" + senderId));
                        }

                        @Override
                        protected void onPostExecute(String s) {
                            super.onPostExecute(s);
                            if (!TextUtils.isEmpty(s)) {
                                try {
                                    JSONObject jsonObject = new JSONObject(s);
                                    ChatUsersInfoBean cui = new ChatUsersInfoBean();
                                    cui.userName = jsonObject.optString("screenName");
                                    cui.userIcon = jsonObject.optString("photoUrl");
                                    msgBean.setSenderIcon(cui.userIcon);
                                    msgBean.setSenderName(cui.userName);
                                    IM.getInstance().mChatUsersInfoArray.put(senderId, cui);
                                    mDAO.addChatUserInfo(cui);
                                    notifyDataSetChanged();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }.execute();
                } else {
                    msgBean.setSenderIcon(usersInfoBean.userIcon);
                    msgBean.setSenderName(usersInfoBean.userName);
                    IM.getInstance().mChatUsersInfoArray.put(senderId, usersInfoBean);
                }
            } else {
                msgBean.setSenderIcon(chatUsersInfoBean.userIcon);
                msgBean.setSenderName(chatUsersInfoBean.userName);
            }
            // Backslashes in the icon address become forward slashes before loading. A null
            // senderIcon throws on replace, which is caught, so no load starts and the view keeps
            // its earlier image.
            try {
                Glide.with(mActivity)
                        .load(msgBean.getSenderIcon().replace("\\", "/"))
                        .error(R.drawable.chat_usericon)
                        .placeholder(R.drawable.chat_usericon)
                        .transform(new GlideRoundTransform(appContext, 5, msgBean.getSenderIcon().replace("\\", "/")))
                        .into(holder.mChatUserIcon);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // 用户名赋值，判断是否是用户本身
            if (senderId != IM.getInstance().userInfo.accountId && msgBean.getMsgType() != MsgBean.MESSAGE_TYPE_REMIND) {
                holder.mChatUserName.setText(msgBean.getSenderName());
            }
        }

    }

    @NonNull
    private Message getMessage(int position, MsgViewHolder holder, MsgBean msgBean) {
        Message message = Message.obtain();
        message.what = MSG_SEND;
        message.obj = holder;
        message.arg1 = position;
        Bundle bundle = new Bundle();
        bundle.putParcelable("msgBean", msgBean);
        message.setData(bundle);
        return message;
    }

    // 移除Handler请求消息
    public void removeHandler() {
        // Drops every pending message of this Handler, which ends all polls; without it the polls
        // keep rescheduling each second and keep their holders referenced.
        if (mHandler != null)
            mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * 用于新消息监听发送信息的通知,不是新消息发送的通知,避免重复
     *
     * @param msgBean
     */
    public void notifyDataMsg(MsgBean msgBean) {
        // Unlike addMsg, nothing is written to the table; only the list and the view change.
        if (checkRepeatMsg(msgBean))
            return;
        mDatas.add(msgBean);
        notifyDataSetChanged();
    }


    // 当有新消息时添加消息集合
    public void addMsg(MsgBean msgBean) {
        // The repeat check runs before the list and the table are touched, so a skipped message is
        // stored nowhere.
        if (checkRepeatMsg(msgBean))
            return;
        mDatas.add(msgBean);
        mDAO.addMsg(msgBean, tableName);// 将信息加入数据库
        notifyDataSetChanged();
    }

    /**
     * 若新消息与最后一条消息为同一发送者、时间差小于500ms、且都是时长相同的语音消息,则认为是重复消息
     */
    private boolean checkRepeatMsg(MsgBean msgBean) {
        if (mDatas.isEmpty())
            return false;

        // Only the last row is compared. The time difference is not absolute, so a new message
        // older than the last also matches, and lengths compare as strings, so "3" and "3.0"
        // differ. Example: last audio from sender 5 at 1000 ms with length "3", new one at 1300 ms
        // with "3": 300 is under 500, so it counts as a repeat.
        MsgBean temp = mDatas.get(mDatas.size() - 1);
        if (msgBean.getSenderId() == temp.getSenderId() &&
                msgBean.getMsgTime() - temp.getMsgTime() < 500 &&
                temp.getMsgType() == MsgBean.MESSAGE_TYPE_AUDIO &&
                msgBean.getMsgType() == MsgBean.MESSAGE_TYPE_AUDIO
                && msgBean.getAudioLength().equals(temp.getAudioLength())
                ) {
            Log.d("tag", "重复消息" + msgBean.getSenderId() + ";" + temp.getSenderId());
            return true;
        }
        return false;
    }

    public void addMsgList(ArrayList<MsgBean> list) {
        // No repeat check here; the whole list is appended and stored as given.
        mDatas.addAll(list);
        mDAO.addMsgList(list, tableName);// 将信息加入数据库
        notifyDataSetChanged();
    }

    private void removeMsg(int position, MsgBean msgBean) {
        // The list entry goes by index but the table row by msgTime, so position and bean must
        // describe the same message.
        mDatas.remove(position);
        mDAO.deleteMsg(msgBean.getMsgTime(), tableName);
        notifyDataSetChanged();
    }

    /**
     * 用于在获取到用户信息后，刷新适配器
     */
    public void notifyUserIcon(int senderId) {

        // senderId 0 refreshes every row from the in-memory array, skipping senders missing from
        // it; any other id refreshes only that sender's rows and expects the array to hold an
        // entry, since a missing one throws on userName.
        for (MsgBean msgBean : mDatas) {
            if (senderId != 0) {
                if (msgBean.getSenderId() == senderId) {
                    ChatUsersInfoBean userInfo = IM.getInstance().mChatUsersInfoArray.get(senderId);
                    msgBean.setSenderName(userInfo.userName);
                    msgBean.setSenderIcon(userInfo.userIcon);
                }
            } else {
                ChatUsersInfoBean userInfo = IM.getInstance().mChatUsersInfoArray.get(msgBean.getSenderId());
                if (userInfo != null) {
                    msgBean.setSenderName(userInfo.userName);
                    msgBean.setSenderIcon(userInfo.userIcon);
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * 清除动画 停止收集到的所有播放动画并清空
     */
    public void clearAnima() {
        // Each animation is stopped but view backgrounds are left as they are; the array is
        // emptied afterwards.
        int size = mDrawableSparseArray.size();
        for (int i = 0; i < size; i++) {
            AnimationDrawable animationDrawable = mDrawableSparseArray.valueAt(i);
            animationDrawable.stop();
        }
        mDrawableSparseArray.clear();
    }

    /**
     * 用于获取音频消息的下载地址，若sd卡中已经存在则直接返回，若sd卡中不存在，则下载到本地
     *
     * @param url 服务器地址
     * @return 本地地址或服务器地址
     */
    private String getAudioPath(String url) {
        // An existing file yields its local path. A missing file has its download called from the
        // calling thread, and the remote address is returned unchanged, so playback then uses the
        // server copy.
        File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                + "/netschool/audio" + url.substring(url.lastIndexOf("/")));
        if (file.exists()) {
            url = file.getAbsolutePath();
        } else {
            HttpUtil.downloadFromServer(url, 2);
        }
        return url;
    }

    /**
     * 每个条目的显示
     * static  节省内存，无需每次都去find一遍
     */
    private static class MsgViewHolder {
        /**
         * Container that receives the content view; null in the remind layout.
         */
        LinearLayout mChatContent;
        private ImageView mChatUserIcon;
        private TextView mChatTime;
        private TextView mChatUserName;
        private TextView mChatText;
        /**
         * Spinner and failure label exist only in the right layout and stay null for other rows.
         */
        private ProgressBar mChatSending;
        private TextView mChatSendFail;
        private ImageView mChatPic;
        private ImageView mChatAudioAnim;
        private TextView mChatAudioText;
        private ImageView mChatCourseIcon;
        private TextView mChatCourseContent;
        private TextView mChatNoticeTitle;
        private TextView mChatNoticeContent;
        private TextView mChatRemind;//纯消息内容
    }

    private class MyOnClick implements View.OnClickListener {

        /**
         * Voice animation started by this listener's last audio click.
         */
        private AnimationDrawable animation;
        /**
         * Snapshot of the bind that built this listener; a later rebind creates a new listener
         * instead of updating these fields.
         */
        private int position;
        private MsgViewHolder holder;
        private MsgBean msgBean;

        MyOnClick(int position, MsgViewHolder holder, MsgBean msgBean) {
            this.position = position;
            this.holder = holder;
            this.msgBean = msgBean;
        }

        @Override
        public void onClick(View v) {
            // Every click, even on an icon or a resend label, needs a network; offline it only
            // shows a toast.
            if (!UIUtils.isNetworkAvailable()) {
                ToastUtils.makeText(mActivity, "网络连接失败，请检查网络状况", Toast.LENGTH_SHORT);
                return;
            }
            int msgType = msgBean.getMsgType();
            switch (v.getId()) {
                case R.id.chat_send_fail:
                    // Resend moves the message to the end: removeMsg drops the old row and table
                    // entry, a fresh pending id is taken from msgTime cast to int (its low 32
                    // bits), and addMsg appends and stores it again. The rebind that follows sees
                    // a pending id and runs the type's send call.
                    removeMsg(position, msgBean);
                    msgBean.setMsgId((int) msgBean.getMsgTime());
                    addMsg(msgBean);
                    // The holder is switched to sending by hand at once; the poll then checks the
                    // result after one second.
                    holder.mChatSendFail.setVisibility(View.GONE);
                    holder.mChatSending.setVisibility(View.VISIBLE);
                    Message message = getMessage(position, holder, msgBean);
                    mHandler.sendMessageDelayed(message, 1000);// 1秒钟之后检查发送结果
                    break;
                case R.id.chat_left_usericon:
                case R.id.chat_right_usericon:
                    // 点击他人的头像，进入其个人信息页面
                    if (msgBean.getRecvType() == 0 &&
                            msgBean.getSenderId() != IM.getInstance().userInfo.accountId) {
                        Intent intent2 = new Intent(mActivity, PersonnerInforActivity.class);
                        intent2.putExtra("groupId", msgBean.getRecvId());
                        intent2.putExtra("accountId", msgBean.getSenderId());
                        mActivity.startActivityForResult(intent2, 100);
                    }
                    break;
                case R.id.chat_left_content:
                case R.id.chat_right_content:
                    // 音频播放
                    if (msgType == MsgBean.MESSAGE_TYPE_AUDIO || msgType == MsgBean.MESSAGE_1V1_AUDIO) {
                        audioOnClick(position, holder, msgBean);
                    } else {
                        switch (msgType) {
                            case MsgBean.MESSAGE_TYPE_PIC:
                            case MsgBean.MESSAGE_1V1_PIC:
                                mActivity.startActivity(new Intent(mActivity, PicActivity.class)
                                        .putExtra("url", msgBean.getContent())
                                        .putExtra("file", msgBean.getCourseIcon()));
                                break;
                            case MsgBean.MESSAGE_TYPE_COURSE:
                            case MsgBean.MESSAGE_1V1_COURSE:
                                mActivity.startActivity(new Intent(mActivity, CourseDetailActivity.class)
                                        .putExtra("course_id", msgBean.getCourseId()));
                                break;
                            case MsgBean.MESSAGE_TYPE_TEST:
                            case MsgBean.MESSAGE_1V1_TEST:
                                // The exam screen opens only when testId is non-empty; tT goes
                                // along as the paper type.
                                Intent intent = new Intent(mActivity,
                                        ExamDetailsActivity.class);
                                intent.putExtra("paperId", msgBean.getTestId());
                                intent.putExtra(ConstantUtils.examPaperType, msgBean.tT);
                                if (!TextUtils.isEmpty(msgBean.getTestId()))
                                    mActivity.startActivity(intent);
                                break;
                            case MsgBean.MESSAGE_TYPE_NOTICE:
                            case MsgBean.MESSAGE_1V1_NOTICE:
                                //公告
                                AsyncTask<Void, Void, String> asyncTask = new AsyncTask<Void, Void, String>() {
                                    @Override
                                    protected String doInBackground(Void... params) {
                                        return HttpHelper.doCookieGet(mActivity
                                                , UrlHelper.getGroupNoticeListUrl(mActivity.gId,
                                                        0, Integer.MAX_VALUE));
                                    }

                                    @Override
                                    protected void onPostExecute(String s) {
                                        if (!TextUtils.isEmpty(s)) {
                                            parseSearchData(s);
                                        }

                                    }
                                };
                                asyncTask.execute();
                                break;
                            case MsgBean.MESSAGE_TYPE_HOMEWORK:
                            case MsgBean.MESSAGE_1V1_HOMEWORK:
                                // mIdentity 3 opens the details page with the own account id;
                                // other identities open the release page with the group name.
                                // testId must be an integer string, or parseInt throws
                                // NumberFormatException.
                                if (mActivity.mIdentity == 3) {
                                    mActivity.startActivity(new Intent(mActivity,
                                            HomeworkDetailsActivity.class)
                                            .putExtra("workId",
                                                    Integer.parseInt(msgBean.getTestId()))
                                            .putExtra("accountId",
                                                    IM.getInstance().userInfo.accountId)
                                            .putExtra("gId", mActivity.gId)
                                            .putExtra("recvType", mActivity.recvType)
                                            .putExtra("groupMemberName", mActivity.groupMemberName));
                                } else {
                                    mActivity.startActivity(new Intent(mActivity,
                                            ReleaseHomeworkActivity.class)
                                            .putExtra("workId",
                                                    Integer.parseInt(msgBean.getTestId()))
                                            .putExtra("gId", mActivity.gId)
                                            .putExtra("recvType", mActivity.recvType)
                                            .putExtra("groupMemberName", mActivity.groupMemberName)
                                            .putExtra("groupName", mActivity.name));
                                }
                                break;
                            default:
                                break;
                        }
                    }
                    break;
                default:
                    break;
            }
        }

        private void parseSearchData(String result) {
            // Malformed JSON throws from fromJson; a reply without a list returns silently, with
            // no toast.
            Gson gson = new Gson();
            GroupNoticeBean mData = gson.fromJson(result, GroupNoticeBean.class);
            if (null==mData||null==mData.list ) {
                return;
            }
            int found = 0;
            ArrayList<GroupNoticeBean.List.NoticeIterm> noticeItermList = mData.list.list;
            if (noticeItermList != null && noticeItermList.size() > 0) {
                for (int i = 0; i < noticeItermList.size(); i++) {
                    GroupNoticeBean.List.NoticeIterm noticeIterm = noticeItermList.get(i);
                    if(null==noticeIterm) {
                        continue;
                    }
                    String noticeId=noticeIterm.id;
                    if(TextUtils.isEmpty(noticeId)) {
                        continue;
                    }
                    // Each matching id starts the detail page, so duplicate ids would start it
                    // more than once; no match shows the deleted-notice toast.
                    if (noticeId.equals(msgBean.getNoticeId())) {
                        found++;
                        mActivity.startActivity(new Intent(mActivity, GroupNoticeDetailActivity.class)
                                .putExtra("id", msgBean.getNoticeId())
                                .putExtra("title", msgBean.getNoticeTitle())
                                .putExtra("publisherName", msgBean.getSenderName())
                                .putExtra("time", msgBean.getMsgTime() + "")
                                .putExtra("content", msgBean.getContent())
                                .putExtra("gId", msgBean.getRecvId())
                        );
                    }
                }
            }
            if (found == 0) {
                ToastUtils.makeText(mActivity, "该公告已被删除", Toast.LENGTH_SHORT);
            }
        }

        private void audioOnClick(int position, final MsgViewHolder holder, final MsgBean msgBean) {
            // Empty content and a missing local file end in the same toast; the file is normally
            // downloaded when the row binds.
            if (TextUtils.isEmpty(msgBean.getContent())) {
                ToastUtils.makeText(mActivity, "音频获取失败，请重新尝试", Toast.LENGTH_SHORT);
                return;
            }
            String path = Environment.getExternalStorageDirectory().getAbsolutePath()
                    + "/netschool/audio" + msgBean.getContent()
                    .substring(msgBean.getContent().
                            lastIndexOf("/"));
            if (!new File(path).exists()) {
                ToastUtils.makeText(mActivity, "音频获取失败，请重新尝试", Toast.LENGTH_SHORT);
            } else {
                // The animation starts before the play decision and is kept by position so
                // clearAnima can stop it later.
                holder.mChatAudioAnim.setBackgroundResource(R.drawable.anim_play_audio);
                animation = (AnimationDrawable) holder.mChatAudioAnim.getBackground();
                animation.start();
                mDrawableSparseArray.put(position, animation);//用于收集动画
                // 判断是否已经有在播放的音频消息
                if (MediaManager.getInstance().isPlaying()) {
                    // The tags name the row clicked last. For a different row, that row's icon is
                    // reset, the old clip paused and this clip played from the content address.
                    // For the same row, playback pauses and the icon resets, so a second click
                    // stops the clip.
                    int tagPosition = (int) mChatListview.getTag(R.id.tag_first_position);
                    if (tagPosition != position) {
                        ImageView tagVoice = (ImageView) mChatListview.getTag(R.id.tag_first_voice);
                        tagVoice.setBackgroundResource(R.drawable.chat_audio);
                        MediaManager.getInstance().pause();//停止原来的音频，播放即将播放的音频
                        MediaManager.getInstance().playSound(msgBean.getContent(), new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                holder.mChatAudioAnim.setBackgroundResource(R.drawable.chat_audio);
                            }
                        });
                    } else {
                        MediaManager.getInstance().pause();
                        holder.mChatAudioAnim.setBackgroundResource(R.drawable.chat_audio);
                    }
                } else {
                    // Nothing playing: the clip plays through getAudioPath, which returns the
                    // local path because the file was checked just above.
                    MediaManager.getInstance().playSound(getAudioPath(msgBean.getContent()),
                            new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer mp) {
                                    holder.mChatAudioAnim.setBackgroundResource(R.drawable.chat_audio);
                                }
                            });
                }
                // The tags are updated after every click, including one that only stopped
                // playback.
                mChatListview.setTag(R.id.tag_first_position, position);
                mChatListview.setTag(R.id.tag_first_voice, holder.mChatAudioAnim);
                // 如果是录音按钮按下的话，还需要主动的让播放的音频关闭
                mActivity.mFaceRelativeLayout.chatAudio.setShowDialogListener(new AudioRecordButton.ShowDialogListener() {
                    @Override
                    public void showDialog() {
                        // Each voice click replaces the record button's single listener, so
                        // pressing record resets only the icon of the row clicked last.
                        if (MediaManager.getInstance().isPlaying()) {
                            MediaManager.getInstance().pause();
                            holder.mChatAudioAnim.setBackgroundResource(R.drawable.chat_audio);
                        }
                    }
                });

            }
        }
    }

    /**
     * OTHER types are for other senders and MAIN types for the current account; all lie in 1 to
     * 17, below getViewTypeCount's 18.
     */
    private static final int TYPE_OTHER_TEXT = 1;
    private static final int TYPE_OTHER_PIC = 2;
    private static final int TYPE_OTHER_COURSE = 3;
    private static final int TYPE_OTHER_TEST = 4;
    private static final int TYPE_OTHER_NOTICE = 5;
    private static final int TYPE_OTHER_AUDIO = 6;
    private static final int TYPE_MAIN_TEXT = 7;
    private static final int TYPE_MAIN_PIC = 8;
    private static final int TYPE_MAIN_COURSE = 9;
    private static final int TYPE_MAIN_TEST = 10;
    private static final int TYPE_MAIN_NOTICE = 11;
    private static final int TYPE_MAIN_AUDIO = 12;
    private static final int TYPE_OTHER_REMIND = 13;
    private static final int TYPE_MAIN_REMIND = 14;
    private static final int TYPE_OTHER_HOMEWORK = 15;
    private static final int TYPE_MAIN_HOMEWORK = 16;
    private static final int TYPE_MAIN_DRAFT = 17;
    /**
     * Marks rows with no known type; -1 equals the framework's value for views the ListView does
     * not recycle.
     */
    private static final int TYPE_INVALID = -1;

}
