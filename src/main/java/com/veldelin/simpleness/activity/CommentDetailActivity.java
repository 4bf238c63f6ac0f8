/*
 * Shows one top-level comment with its replies in an expandable list, and lets the user post a
 * reply to it or delete it or one of its replies. The comment arrives as an intent extra and is
 * shown by CommentAdapter as one group whose children are the replies. Network calls run on
 * ThreadPoolUtil workers and report back through CommentDetailHandler using message codes, so
 * views are only touched on the main thread. After a successful post, requestData refetches the
 * comment and hands the new copy to the adapter. Back press, the left title view and a settling
 * swipe each return the current comment and start to the caller under the FINISH result code.
 */
package com.veldelin.simpleness.activity;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.ViewDragHelper;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.veldelin.cus.xyketang.R;
import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.entity.CourseCommentEntity;
import com.im.bean.FirstLayerComment;
import com.veldelin.simpleness.entity.SecondLayerComment;
import com.veldelin.simpleness.http.HttpHelper;
import com.veldelin.simpleness.http.UrlHelper;
import com.veldelin.simpleness.swipebacklayout.SwipeBackLayout;
import com.veldelin.simpleness.utils.ApiUtils;
import com.veldelin.simpleness.utils.AppLog;
import com.veldelin.simpleness.utils.DialogUtils;
import com.veldelin.simpleness.utils.ThreadPoolUtil;
import com.veldelin.simpleness.utils.ToastUtils;
import com.bumptech.glide.Glide;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

/**
 * Activity whose `comment` field is shared between worker threads, which replace it, and the main
 * thread, which renders it and removes replies from it.
 */
public class CommentDetailActivity extends BaseActivity{
    public EditText editText_content;
    private TextView textView_replyName;
    private Button send;
    public ExpandableListView expandListView_courseComment;
    private AppContext appContext;
    private CommentDetailHandler handler;
    private FirstLayerComment comment;
    private TextView drawable_left,title;
    private RelativeLayout layout_send;
    /**
     * Set only in initReply from the shown comment's id, so every reply posted from this screen
     * targets the top-level comment.
     */
    private int replyQuestionId;
    public CommentAdapter commentAdapter;
    /**
     * id, orgId and start come from the intent and are reused by requestData; start is passed as
     * the offset with a count of 1, and the first comment returned replaces the shown one.
     */
    private String id;
    private long orgId;
    private int start;
    /**
     * 评论类型，这里处理 exam 和 course 两种
     */
    private String type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: the handler must exist before any worker can post to it, and the adapter
        // must be set before expandGroup; initReply dereferences `comment`, so the "comment" extra
        // must not be null.
        super.onCreate(savedInstanceState);
        setBaseContentView(R.layout.layout_coursecommentdetail);
        appContext = (AppContext) getApplication();
        handler = new CommentDetailHandler(this);
        editText_content = (EditText) findViewById(R.id.editText_content);
        textView_replyName = (TextView) findViewById(R.id.textView_replyName);
        drawable_left = (TextView) findViewById(R.id.drawable_left);
        layout_send = (RelativeLayout) findViewById(R.id.layout_send);
        title = (TextView) findViewById(org.xwalk.core.R.id.title);
        title.setText("提问详情");
        send= (Button) findViewById(R.id.send);
        expandListView_courseComment= (ExpandableListView) findViewById(R.id.listView_courseComment);
        expandListView_courseComment.setChildDivider(null);
        expandListView_courseComment.setDivider(null);
        // With normal transcript mode the list scrolls to the bottom on a data change when it is
        // already at the bottom, so a newly fetched reply comes into view.
        expandListView_courseComment.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);

        comment = (FirstLayerComment) getIntent().getSerializableExtra("comment");
        id = getIntent().getStringExtra("id");
        orgId = getIntent().getLongExtra("orgId", 0);
        start = getIntent().getIntExtra("start", 0);
        type = getIntent().getStringExtra("type");
        commentAdapter = new CommentAdapter(comment);
        expandListView_courseComment.setAdapter(commentAdapter);
        // The adapter reports 0 or 1 groups; expanding group 0 shows the replies at once instead
        // of requiring a tap.
        if (commentAdapter.getGroupCount() > 0) {
            expandListView_courseComment.expandGroup(0);
        }
        initListener();
        initReply();
    }

    /**
     * Fetches on a worker thread, choosing the call by type; any type other than "exam" or
     * "course" leaves commentEntity null and ends in DISMISS. On success the field is replaced and
     * NOTIFY makes the handler push it into the adapter, which keeps its own reference.
     */
    public void requestData() {
        ThreadPoolUtil.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                CourseCommentEntity commentEntity = null;
                if ("exam".equals(type)){
                    commentEntity = appContext.getPaperComment(orgId, type, id, start, 1);
                }else if ("course".equals(type)){
                    commentEntity = appContext.getCourseComment(id, orgId, start, 1);
                }
                // A null result or an empty list sends DISMISS, which only closes the loading
                // dialog and logs, so the comment already on screen stays.
                if (commentEntity != null && commentEntity.getFirstLayerComments().size() > 0){
                    comment = commentEntity.getFirstLayerComments().get(0);
                    handler.sendEmptyMessage(NOTIFY);
                } else {
                    handler.sendEmptyMessage(DISMISS);
                }
            }
        });
    }

    public void notifyDataSetChanged() {
        if (commentAdapter != null){
            commentAdapter.notifyDataSetChanged();
        }
    }

    private void initListener() {
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // TextUtils.isEmpty checks only for null or zero length, so whitespace-only text
                // still gets sent.
                if (!TextUtils.isEmpty(editText_content.getText().toString())){
                    // The dialog opened here is closed by the 1001 path, or after a successful
                    // post by the NOTIFY or DISMISS that ends the follow-up refetch; the 1000 case
                    // does not close it itself.
                    DialogUtils.loading(CommentDetailActivity.this);
                    ThreadPoolUtil.getInstance().execute(new Runnable() {

                        @Override
                        public void run() {
                            String replyResult;
                            String message = "发布失败，请重试";
                            Message loadFinish = Message.obtain();
                            try {
                                // Any exception, such as a network error or a reply that is not
                                // JSON, skips to the failure message below with the default text.
                                replyResult = appContext.saveReply(editText_content.getText().toString(), replyQuestionId);
                                JSONObject jsonObject = new JSONObject(replyResult);
                                // Returning here keeps the failure message below from being sent
                                // after a success.
                                if (jsonObject.optBoolean("success")) {
                                    loadFinish.what = 1000;
                                    handler.sendMessage(loadFinish);
                                    return;
                                } else {
                                    message = "发布失败，" + jsonObject.optString("message");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            loadFinish.obj = message;
                            loadFinish.what = 1001;
                            handler.sendMessage(loadFinish);
                        }
                    });
                } else {
                    ToastUtils.makeTip(CommentDetailActivity.this,"内容不能为空~",Toast.LENGTH_SHORT);
                }
            }
        });

        // Returning true consumes every group click, so the single group never collapses; a
        // deletable comment offers removal of the whole question, and childPosition 0 is unused
        // for type 1.
        expandListView_courseComment.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                if (comment.isCanDelete()){
                    showDeleteDialog(0, 1);
                }
                return true;
            }
        });

        // Works as a back button: it sets the same result as onBackPressed and then finishes.
        drawable_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("comment", comment);
                intent.putExtra("start", start);
                setResult(FINISH, intent);
                finish();
            }
        });

        // The swipe layout finishes the activity by itself, so this only sets the result once the
        // drag starts settling, before the screen goes away.
        getSwipeBackLayout().addSwipeListener(new SwipeBackLayout.SwipeListener() {
            @Override
            public void onScrollStateChange(int state, float scrollPercent) {
                if (state == ViewDragHelper.STATE_SETTLING){
                    Intent intent = new Intent();
                    intent.putExtra("comment", comment);
                    intent.putExtra("start", start);
                    setResult(FINISH, intent);
                }
            }

            @Override
            public void onEdgeTouch(int edgeFlag) {

            }

            @Override
            public void onScrollOverThreshold() {

            }
        });

        // Keeps the input bar above the soft keyboard on API 21 and up: the keyboard height is the
        // display height minus the bottom of the visible frame. For example, a 1920 px display
        // with a visible bottom of 1100 gives 820, and layout_send gets an 820 px bottom margin;
        // with the keyboard closed the difference is 0 and the margin is reset.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            editText_content.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        public void onGlobalLayout() {
                            Rect r = new Rect();
                            //r will be populated with the coordinates of your view that area still visible.
                            getWindow().getDecorView().getWindowVisibleDisplayFrame(r);

                            int heightDiff = getWindowManager().getDefaultDisplay()
                                    .getHeight() - r.bottom;
                            // setLayoutParams triggers another layout pass and so another call
                            // here; returning when the difference is unchanged stops that from
                            // repeating.
                            if (heightDiff == editTextHeight){
                                return;
                            }
                            editTextHeight = heightDiff;
                            AppLog.d("Keyboard Size", "Size: " + heightDiff);
                            if (heightDiff > 0){
                                RelativeLayout.LayoutParams editTextPm = (RelativeLayout.LayoutParams) layout_send.getLayoutParams();
                                editTextPm.setMargins(0, 0, 0, heightDiff);
                                layout_send.setLayoutParams(editTextPm);
                            } else {
                                RelativeLayout.LayoutParams editTextPm = (RelativeLayout.LayoutParams) layout_send.getLayoutParams();
                                editTextPm.setMargins(0, 0, 0, 0);
                                layout_send.setLayoutParams(editTextPm);
                            }
                        }
                    });
        }
    }

    /**
     * Last keyboard height seen by the layout listener; starting at 0 means a first pass with the
     * keyboard closed changes nothing.
     */
    private int editTextHeight = 0;

    /**
     * The result is set before super.onBackPressed finishes the activity, so the caller receives
     * the comment with any replies added or removed here.
     */
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("comment", comment);
        intent.putExtra("start", start);
        setResult(FINISH, intent);
        super.onBackPressed();
    }

    /**
     * 初始化活动主题信息到回复
     *
     */
    private void initReply() {
        // Replies go to the top-level comment, and the label shows its author as the reply target.
        replyQuestionId = comment.getId();
        textView_replyName.setText("回复" + comment.getOnlineQAUserScreenName() + ":");
        textView_replyName.setVisibility(View.VISIBLE);
    }

    /**
     * Turns worker results into UI updates on the main thread; every case reads and writes the
     * activity through `context`, and messages arriving after onDestroy clears it are ignored.
     */
    static class CommentDetailHandler extends Handler {
        public CommentDetailHandler(CommentDetailActivity context) {
            mOuter = new WeakReference<CommentDetailActivity>(context);
            this.context = mOuter.get();
        }

        private WeakReference<CommentDetailActivity> mOuter;
        private CommentDetailActivity context;

        @Override
        public void handleMessage(Message msg) {
            if (context != null) {
                switch (msg.what) {
                    // Refetch succeeded: the adapter holds its own reference, so it needs the new
                    // comment before the list is told to redraw.
                    case NOTIFY:
                        DialogUtils.dismissLoading();
                        context.commentAdapter.updateData(context.comment);
                        context.notifyDataSetChanged();
                        break;
                    case DISMISS:
                        DialogUtils.dismissLoading();
                        AppLog.i("CommentDetailActivity", "更新评论失败");
                        break;
                    // Post succeeded: the input is cleared and the comment refetched so the new
                    // reply shows; the loading dialog stays up until that fetch reports back.
                    case 1000:
                        context.editText_content.setText("");
                        context.requestData();
                        ToastUtils.makeTip(context, "发布成功！", Toast.LENGTH_SHORT);
                        break;
                    case 1001:
                        DialogUtils.dismissLoading();
                        ToastUtils.makeText(context, String.valueOf(msg.obj), Toast.LENGTH_SHORT);
                        break;
                    // arg1 carries the delete type. For 1 the whole question is gone, so the
                    // screen finishes with a result that has start but no comment; otherwise arg2
                    // is the reply index.
                    case 3003:
                        ToastUtils.makeTip(context, "删除成功！", Toast.LENGTH_SHORT);
                        if (msg.arg1 == 1){
                            Intent intent = new Intent();
                            intent.putExtra("start", context.start);
                            context.setResult(FINISH, intent);
                            context.finish();
                        } else {
                            // arg2 is an int, so List.remove(int) removes by position; for example
                            // arg2 = 2 drops the third reply.
                            context.comment.getSecondLayerComments().remove(msg.arg2);
                            context.notifyDataSetChanged();
                        }
                        break;
                    case 3004:
                        DialogUtils.dismissLoading();
                        ToastUtils.makeText(context, "删除失败，" + msg.obj, Toast.LENGTH_SHORT);
                        break;
                }
            }
        }

    }

    /**
     * FINISH is used as the activity result code, and NOTIFY and DISMISS are handler message codes
     * that must stay distinct from 1000, 1001, 3003 and 3004.
     */
    public final static int FINISH = 6000;
    public final static int NOTIFY = 8000;
    public final static int DISMISS = 10000;

    /**
     * 显示删除对话框，包括说明性文字和两个按钮
     *
     */
    private void showDeleteDialog(final int childPosition, final int type) {
        final DialogUtils dialogUtils = new DialogUtils(CommentDetailActivity.this, R.style.dialog_user);
        dialogUtils.setDialog_ok("确定");
        dialogUtils.setDialog_cancel("取消");
        if (type == 1)
            dialogUtils.setDialog_text("确定删除该评论？");
        else
            dialogUtils.setDialog_text("确定删除该回复？");
        final String url;
        if (type == 1)
            url = UrlHelper.deleteQuestionUrl + "&qaId=" + comment.getId();
        else
            url = UrlHelper.deleteReplyUrl + "&id="
                    + comment.getSecondLayerComments().get(childPosition).getId() + "&questionId="
                    + comment.getId() + "&type=question";
        dialogUtils.setOnCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogUtils.dismiss();
            }
        });
        dialogUtils.setOnOkListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogUtils.dismiss();
                // The dialog is dismissed first, and the request then runs in the background with
                // no loading indicator.
                deleteComment(childPosition, type, url);
            }
        });
        dialogUtils.show();
    }

    /**
     * Success sends 3003 with arg1 = type and arg2 = childPosition for the handler. Otherwise the
     * server's "message" is shown; getString throws when that key is missing, which falls into the
     * catch and shows the generic server-error text.
     */
    private void deleteComment(final int childPosition, final int type, final String url) {
        ThreadPoolUtil.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                String message;
                try {
                    String deleteResult = HttpHelper.doCookieGet(appContext,
                            url);
                    JSONObject jsonObject = new JSONObject(deleteResult);
                    if (jsonObject.optBoolean("success")) {
                        Message loadFinish = Message.obtain();
                        loadFinish.what = 3003;
                        loadFinish.arg1 = type;
                        loadFinish.arg2 = childPosition;
                        handler.sendMessage(loadFinish);
                        return;
                    }
                    message = jsonObject.getString("message");
                } catch (Exception e) {
                    e.printStackTrace();
                    message = "服务器异常";
                }
                Message loadFinish = Message.obtain();
                loadFinish.what = 3004;
                loadFinish.obj = message;
                handler.sendMessage(loadFinish);
            }
        });
    }

    /**
     * Shows the top-level comment as the only group and its replies as children; the activity must
     * call updateData and then notifyDataSetChanged to show a refetched comment.
     */
    class CommentAdapter extends BaseExpandableListAdapter {
        private FirstLayerComment comment;

        public CommentAdapter(FirstLayerComment comment){
            this.comment = comment;
        }

        public void updateData(FirstLayerComment comment) {
            this.comment = comment;
        }

        @Override
        public int getGroupCount() {
            // A null comment gives zero groups, and the list then asks for no children or views,
            // so the other methods can assume a non-null comment.
            return comment == null ? 0 : 1;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return comment.getSecondLayerComments().size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return comment;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return comment.getSecondLayerComments().get(childPosition);
        }

        /**
         * Ids are plain positions, which hasStableIds correctly reports as unstable, since
         * deletions shift them.
         */
        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            ParentViewHolder holder;

            if (convertView == null) {
                holder = new ParentViewHolder();
                convertView = LayoutInflater.from(CommentDetailActivity.this).inflate(R.layout.item_comment_parent_coursedetail, parent, false);
                holder.content = (TextView) convertView.findViewById(R.id.content);
                holder.username = (TextView) convertView.findViewById(R.id.username);
                holder.time = (TextView) convertView.findViewById(R.id.time);
                holder.imageView_userPhoto = (ImageView) convertView.findViewById(R.id.imageView_userPhoto);
                convertView.setTag(holder);
            } else {
                holder = (ParentViewHolder) convertView.getTag();
            }

            // Glide falls back to the default user image while loading and on error. An empty URL
            // sets that image directly, so a recycled view does not keep an earlier photo.
            if (!TextUtils.isEmpty(comment.getPhotoUrl())) {
                Glide.with(appContext).load(comment.getPhotoUrl()).placeholder(R.drawable.user).error(R.drawable.user).into(holder.imageView_userPhoto);
            } else {
                holder.imageView_userPhoto.setImageResource(R.drawable.user);
            }
            holder.content.setText(comment.getContent());
            holder.username.setText(comment.getOnlineQAUserScreenName());
            holder.time.setText(comment.getPostTime());
            return convertView;
        }

        @Override
        public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            SecondLayerComment childEntity = comment.getSecondLayerComments().get(childPosition);
            ChildViewHolder holder;

            if (convertView == null) {
                holder = new ChildViewHolder();
                convertView = LayoutInflater.from(CommentDetailActivity.this).inflate(R.layout.item_comment_child_coursedetail, parent, false);
                holder.content = (TextView) convertView.findViewById(R.id.content);
                convertView.setTag(holder);
            } else {
                holder = (ChildViewHolder) convertView.getTag();
            }
            // Text is "name:content". The first span covers the name plus the colon (length + 1)
            // and the second covers the rest; a 4-character name gives spans [0,5) and [5,end).
            SpannableStringBuilder builder = new SpannableStringBuilder(comment.getSecondLayerComments().get(childPosition).getScreenName() + ":" + childEntity.getContent());
            ForegroundColorSpan blueSpan = new ForegroundColorSpan(ApiUtils.getColor(CommentDetailActivity.this, R.color.dark_gray));
            ForegroundColorSpan whiteSpan = new ForegroundColorSpan(ApiUtils.getColor(CommentDetailActivity.this, R.color.text_comment_reply));
            builder.setSpan(blueSpan, 0, comment.getSecondLayerComments().get(childPosition).getScreenName().length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.setSpan(whiteSpan, comment.getSecondLayerComments().get(childPosition).getScreenName().length() + 1, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.content.setText(builder);
            // The first reply gets extra top padding to set it apart from the comment above. Both
            // branches set every side because row views are recycled between positions.
            if (childPosition == 0){
                holder.content.setPadding(getResources().getDimensionPixelOffset(R.dimen.dp20), getResources().getDimensionPixelOffset(R.dimen.dp36), getResources().getDimensionPixelOffset(R.dimen.dp10), getResources().getDimensionPixelOffset(R.dimen.dp20));
            } else {
                holder.content.setPadding(getResources().getDimensionPixelOffset(R.dimen.dp20), 0, getResources().getDimensionPixelOffset(R.dimen.dp10), getResources().getDimensionPixelOffset(R.dimen.dp20));
            }
            // The listener is replaced on each bind so a recycled row acts on its current
            // childPosition; only deletable replies open the dialog.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (comment.getSecondLayerComments().get(childPosition).isCanDelete()){
                        showDeleteDialog(childPosition, 2);
                    }
                }
            });
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Rows are not selectable through the list, so reply clicks reach only the row's own
            // click listener.
            return false;
        }

    }

    class ParentViewHolder {
        TextView username, time, content;
        ImageView imageView_userPhoto;
    }

    class ChildViewHolder {
        TextView content;
    }

    @Override
    protected void onDestroy() {
        // Clearing the handler's context makes messages from workers that finish after destroy do
        // nothing, since handleMessage checks for null first.
        super.onDestroy();
        handler.context = null;
    }
}
