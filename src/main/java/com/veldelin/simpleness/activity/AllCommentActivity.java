/*
 * Shows the questions and answers for one course or exam, pages them in from the server, and lets
 * the user post a question or an answer and delete their own. Network work runs on ThreadPoolUtil
 * workers. Workers report back through CommentHandler messages, which change the shared
 * firstLayerComments list on the main thread and refresh CommentAdapter. The adapter flattens each
 * question and its answers into rows of three kinds: question, answer and "more". Paging depends
 * on start, limit, isLoading and isLoadOver. Whether send posts a question or an answer depends on
 * replyQuestionId, which replySomeOne sets and hideReplyName resets.
 */
package com.veldelin.simpleness.activity;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.veldelin.cus.xyketang.R;
import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.dialog.ReplyAndDeleteDialog;
import com.veldelin.simpleness.entity.Comment;
import com.veldelin.simpleness.entity.CourseCommentEntity;
import com.im.bean.FirstLayerComment;
import com.veldelin.simpleness.entity.SecondLayerComment;
import com.veldelin.simpleness.http.HttpHelper;
import com.veldelin.simpleness.http.JsonParse;
import com.veldelin.simpleness.http.UrlHelper;
import com.veldelin.simpleness.utils.ApiUtils;
import com.veldelin.simpleness.utils.AppLog;
import com.veldelin.simpleness.utils.CommentUtils;
import com.veldelin.simpleness.utils.ConstantUtils;
import com.veldelin.simpleness.utils.DialogUtils;
import com.veldelin.simpleness.utils.IntentUtils;
import com.veldelin.simpleness.utils.ThreadPoolUtil;
import com.veldelin.simpleness.utils.ToastUtils;
import com.veldelin.simpleness.utils.UIUtils;
import com.veldelin.simpleness.view.NoEmojiEditText;
import com.bumptech.glide.Glide;
import com.calravo.mhvp.core.InnerListView;
import com.im.utils.GlideRoundTransform;
import com.umeng.socialize.UMShareAPI;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Screen that lists questions with nested answers. The caller reads the FRESH_COMMENT result it
 * sets on exit.
 */
public class AllCommentActivity extends BaseActivity {
    
    private AppContext appContext;
    private TextView txt_back;
    private TextView txt_title;
    /**
     * Self reference set first in onCreate; the handler and inner listeners reach the views
     * through it.
     */
    private AllCommentActivity activity;
    
    /**
     * When true, onCreate opens the keyboard in resize mode and skips the first page request.
     */
    private boolean isFromGoto;
    /**
     * Entity passed in the intent; its list is the offline fallback in requestData().
     */
    private CourseCommentEntity commentEntity;
    /**
     * Questions shown on screen, each carrying its own answer list; created lazily by whichever
     * path first needs it.
     */
    public List<FirstLayerComment> firstLayerComments;
    private String id;
    private long organizationId;
    /**
     * The value "exam" switches loading to the paper endpoint; it is also sent when posting a
     * question and when opening the detail screen.
     */
    private String type;
    public RelativeLayout bottomLayout;
    public NoEmojiEditText editText_content;
    private Button send;
    public RelativeLayout layout_send;
    private boolean isClickCustomerServiceLayout;
    private int headerHight;
    private boolean isFLYME;
    private boolean isMIUI;
    private int lastHeaderTransitionY;
    /**
     * Id of the question being answered; 0 means no answer target, so send posts a new question.
     */
    public int replyQuestionId;
    /**
     * Index in firstLayerComments whose answer list is replaced when a posted answer succeeds.
     */
    public int replyGroupPosition;
    private TextView textView_replyName;
    /**
     * Question built on the worker from the post response and handed to the handler as the message
     * object.
     */
    private FirstLayerComment flc;
    public CommentAdapter commentAdapter;
    public InnerListView listView_courseComment;
    /**
     * "Load more" footer, inflated in onCreate; added only when the first page is full and removed
     * once the end is reached.
     */
    public View moreView;
    /**
     * Offset of the next page request; handleCommentLoadSuccessUI resets it to the list size.
     */
    public int start=0;
    /**
     * Page size; a page shorter than this marks the end of the data.
     */
    public int limit=10;
    /**
     * Set while a page request is in flight; checked by the scroll listener.
     */
    private boolean isLoading = false;
    /**
     * Once true, reaching the bottom no longer starts a request.
     */
    private boolean isLoadOver = false;
    private CommentHandler mHandler;
    
    /**
     * Receives every worker result on the main thread. Codes: 1000 post ok, 1001 post failed, 100
     * page loaded, 101 no more pages, 110 nothing at all, 3003 delete ok, 3004 delete failed.
     */
    private static class CommentHandler extends Handler {
        private WeakReference<AllCommentActivity> mOuter;
        private AllCommentActivity context;

        /**
         * Resolves the weak reference at once into a plain field; onDestroy clears that field so
         * later messages are ignored.
         */
        CommentHandler(AllCommentActivity context) {
            mOuter = new WeakReference<AllCommentActivity>(context);
            this.context = mOuter.get();
        }

        @Override
        public void handleMessage(Message msg) {
            // After onDestroy context is null, so results from workers that finish late are
            // dropped.
            if(context!=null){
                switch (msg.what) {
                // A successful post: arg1 1 is a new question, inserted at the top; otherwise arg2
                // is the group whose whole answer list is swapped for the list the server
                // returned.
                case 1000:
                    UIUtils.hideSoftInput(context.activity, context.editText_content);
                    // Covers a first post made while the screen has no list yet.
                    if(context.firstLayerComments==null) context.firstLayerComments=new ArrayList<FirstLayerComment>();
                    if(msg.arg1==1) {
                        context.activity.editText_content.setText("");
                        context.firstLayerComments.add(0, (FirstLayerComment) msg.obj);
                    } else {
                        int groupPosition=msg.arg2;
                        context.activity.editText_content.setText("");
                        context.firstLayerComments.get(groupPosition).setSecondLayerComments((List<SecondLayerComment>)msg.obj);
                    }
                    // Clears the answer target so the next send posts a question again.
                    context.activity.hideReplyName();
                    ToastUtils.makeTip(context.activity, "发布成功！", Toast.LENGTH_SHORT);
                    // Also recomputes start; for example, 10 loaded plus 1 new question gives
                    // start 11.
                    context.handleCommentLoadSuccessUI();
                    break;
                // A loaded page. When arg2 is not -1 (the refresh-answers mode), the answers of
                // the first returned question are copied into the group at index arg1; otherwise
                // the page is merged into the list.
                case 100:
                    if(msg.arg2!=-1) {
                        List<FirstLayerComment> firstLayerComments=(List<FirstLayerComment>) msg.obj;
                        context.firstLayerComments.get(msg.arg1).setSecondLayerComments(firstLayerComments.get(0).getSecondLayerComments());
                    } else {
                        if(context.firstLayerComments.size()>0) {
                            // arg1 is the requested start, so a page from offset 0 on a non-empty
                            // list goes in front, and any later page is appended.
                            if(msg.arg1==0) {
                                context.firstLayerComments.addAll(0, (List<FirstLayerComment>) msg.obj);
                            } else {
                                context.firstLayerComments.addAll((List<FirstLayerComment>) msg.obj);
                            }
                        } else {
                            context.firstLayerComments.addAll((List<FirstLayerComment>) msg.obj);
                        }
                    }
                    context.handleCommentLoadSuccessUI();
                    break;
                case 110:
                    context.handleCommentLoadSuccessUI();
                    break;
                // End of data: the footer goes, isLoadOver stops scroll paging, and rows are
                // rebuilt without recomputing start.
                case 101:
                    context.listView_courseComment.removeFooterView(context.moreView);
                    context.setLoadOver(true);
                    context.notifyDataSetChanged();
                    if(!DialogUtils.isDissMissLoading()) DialogUtils.dismissLoading();
                    break;
                case 1001:
                    // Post failure; obj holds the text built on the worker, either the server
                    // message or the generic one.
                    DialogUtils.dismissLoading();
                    ToastUtils.makeText(context.activity, (String) msg.obj, Toast.LENGTH_SHORT);
                    break;
                // By now the removal posted in deleteComment has already run, since it was queued
                // on the same handler before this message, so the refresh shows the shortened
                // list.
                case 3003:
                    ToastUtils.makeTip(context.activity, "删除成功！", Toast.LENGTH_SHORT);
                    context.notifyDataSetChanged();
                    break;
                case 3004:
                    ToastUtils.makeText(context.activity, "删除失败，"+(String)msg.obj, Toast.LENGTH_SHORT);
                    break;
                }
            }
        }

    }
    
    /**
     * Called after each successful load or post. The first call creates the adapter and adds the
     * footer before setAdapter, which older ListView versions require; later calls only rebuild
     * the rows.
     */
    public void handleCommentLoadSuccessUI() {
        if(commentAdapter==null){
            commentAdapter = new CommentAdapter(firstLayerComments);
            // The footer appears only if the first batch filled a page; for example, 10 of 10 gets
            // it, while 7 does not.
            if(firstLayerComments!=null&&firstLayerComments.size()>=limit)
                listView_courseComment.addFooterView(moreView);
            listView_courseComment.setAdapter(commentAdapter);
        } else {
            commentAdapter.updateData(firstLayerComments);
        }

        // The next page starts after everything held; for example, two full pages give start 20.
        start = firstLayerComments==null?0:firstLayerComments.size();
        DialogUtils.dismissLoading();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Set before initUI because the handler and listeners read activity.
        activity = this;
        appContext = (AppContext) activity.getApplication();
        
        setBaseContentView(R.layout.comment_activity);
        
        // The footer is inflated before any data arrives, so handleCommentLoadSuccessUI can add it
        // on the first load.
        moreView = LayoutInflater.from(activity).inflate(R.layout.itemfooter_comment_child_coursedetail, null, false);
        // Intent extras are read first because requestData needs id, type and organizationId.
        initIntent();
        initUI();
        if(isFromGoto) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE|WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        } else {
            requestData();
        }
        initListener();

    }
    
    /**
     * Online, this asks the server for the page at start; offline, it shows the list carried in
     * the intent with a no-network toast. If that list is empty, nothing is shown.
     */
    private void requestData() {
        if (UIUtils.isNetworkAvailable()) {
            requestData(start, limit);
        } else {
            if(commentEntity.getFirstLayerComments() != null && commentEntity.getFirstLayerComments().size()>0){
                firstLayerComments = commentEntity.getFirstLayerComments();
                ToastUtils.makeText(activity, getResources().getString(R.string.network_not_connected), Toast.LENGTH_SHORT);
                handleCommentLoadSuccessUI();

            }
        }
    }

    /**
     * organization_id defaults to 0 when absent; isFromGoto defaults to false.
     */
    private void initIntent() {
        Intent intent = getIntent();
        id = intent.getStringExtra("course_id");
        organizationId = intent.getLongExtra("organization_id", 0);
        type = intent.getStringExtra("type");
        isFromGoto = intent.getBooleanExtra("isFromGoto", false);
        
        commentEntity = (CourseCommentEntity) intent.getSerializableExtra("comment_list");
    }

    private void initUI() {
        txt_title = (TextView) findViewById(org.xwalk.core.R.id.title);
        txt_title.setText("问大家");
        txt_back = (TextView) findViewById(R.id.drawable_left);
        txt_back.setOnClickListener(this.clickListener);

        // The handler must exist before requestData runs, since workers send all results through
        // it.
        mHandler=new CommentHandler(activity);
        listView_courseComment = (InnerListView) findViewById(R.id.listView_courseComment);
        listView_courseComment.setDivider(null);
        listView_courseComment.setSelector(R.color.transparent);
        // Normal transcript mode scrolls to the newest row on data changes only when the list is
        // already at its bottom.
        listView_courseComment.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_NORMAL);
        layout_send = (RelativeLayout) findViewById(R.id.layout_send);
        editText_content = (NoEmojiEditText) findViewById(R.id.editText_content);
        bottomLayout = (RelativeLayout) findViewById(R.id.bottomLayout);
        textView_replyName = (TextView) findViewById(R.id.textView_replyName);
        send = (Button) findViewById(R.id.send);
        send.setOnClickListener(this.clickListener);
        initEditText();
    }
    
    private void initEditText() {
        // Returning false lets the delete key still edit the text after clearing the answer
        // target.
        editText_content.setOnKeyListener(new View.OnKeyListener() {
            
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if(event.getAction() == KeyEvent.ACTION_DOWN&&   
                        event.getKeyCode()==KeyEvent.KEYCODE_DEL) {   
                    // Deleting at the very start clears the reply target
                    if(editText_content.getSelectionStart()==0) {
                        hideReplyName();
                    }
                } 
                return false;
            }
        });
        
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            editText_content.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                
                @Override
                public void onGlobalLayout() {
                    
                }
            });
        }
    }
    
    /**
     * Resetting replyQuestionId to 0 makes the next send post a question.
     */
    public void hideReplyName() {
        replyQuestionId=0;
        replyGroupPosition=0;
        textView_replyName.setText("");
        textView_replyName.setVisibility(View.GONE);
    }
    
    /**
     * Picks the question at position as the answer target and shows its screen name above the
     * input; replyGroupPosition later says which group receives the returned answers.
     */
    public void replySomeOne(int position) {
        editText_content.requestFocus();
        UIUtils.showSoftInput(appContext);
        replyQuestionId=firstLayerComments.get(position).getId();
        replyGroupPosition=position;
        textView_replyName.setText("回复"+ firstLayerComments.get(position).getOnlineQAUserScreenName()+":");
        textView_replyName.setVisibility(View.VISIBLE);
    }
    
    /**
     * Does nothing before the first load has created the adapter.
     */
    public void notifyDataSetChanged() {
        if(commentAdapter!=null) {
            commentAdapter.updateData(firstLayerComments);
        }
    }
    
    private void initListener() {
        // Loads the next page when scrolling stops at the bottom, unless a request is running or
        // the end was reached.
        listView_courseComment.setOnScrollListener(new AbsListView.OnScrollListener() {
            
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    // The count includes the footer, so seeing the last position means the footer
                    // or the last row is on screen.
                    if (view.getLastVisiblePosition() == view.getCount() - 1) {
                        AppLog.d("onScrollStateChanged", "到底");
                        if (!isLoadOver&&!isLoading) {
                            AppLog.d("onScrollStateChanged", "允许请求数据");
                            DialogUtils.loading(activity);
                            requestData(start, limit);
                        }
                    }
                }

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            // Measures the keyboard as screen height minus the visible frame bottom and lifts the
            // send bar by that margin. For example, a 1920-pixel screen with the frame ending at
            // 1100 gives a margin of 820.
            editText_content.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {
                    Rect r = new Rect();
                    activity.getWindow().getDecorView()
                            .getWindowVisibleDisplayFrame(r);
                    int screenHeight = getWindowManager().getDefaultDisplay()
                            .getHeight();
                    int heightDifference = screenHeight - r.bottom;
                    // Skips unchanged heights, because setLayoutParams triggers another global
                    // layout pass and would otherwise repeat the work.
                    if (heightDifference == editTextHeight) {
                        return;
                    }
                    editTextHeight = heightDifference;
                    AppLog.d("Keyboard Size", "Size: " + heightDifference);
                    if (heightDifference > 0) {
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) layout_send.getLayoutParams();
                        layoutParams.setMargins(0, 0, 0, heightDifference);
                        layout_send.setLayoutParams(layoutParams);
                    } else {
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) layout_send.getLayoutParams();
                        layoutParams.setMargins(0, 0, 0, 0);
                        layout_send.setLayoutParams(layoutParams);
                    }
                }
            });
        }
    }
    
    /**
     * Handles the back arrow and the send button.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.drawable_left:
                // FRESH_COMMENT is sent back both when the back arrow is tapped and when back is
                // pressed.
                setResult(ConstantUtils.FRESH_COMMENT);
                finish();
                break;
            case R.id.send:
                // Only plain spaces are stripped before the check, so input such as "   " is
                // rejected with a tip.
                if(TextUtils.isEmpty(editText_content.getText().toString().replace(" ",""))) {
                    ToastUtils.makeTip(activity, "内容不能为空~", Toast.LENGTH_SHORT);
                } else {
                    if(!appContext.isLogin()) {
                        // Logged-out users go to login; the typed text stays in the field.
                        IntentUtils.goToLogin(activity);
                    } else {
                        DialogUtils.loading(activity);
                        ThreadPoolUtil.getInstance().execute(new Runnable() {
                            
                            @Override
                            public void run() {
                                Message message=Message.obtain();
                                String errorMessage="发布失败，请重试";
                                try {
                                    String jsonResult="";
                                    // Snapshot of the answer target taken on the worker; it
                                    // decides both the endpoint and how the response is parsed.
                                    int mark = replyQuestionId;
                                    if(mark!=0){
                                        // arg1 2 tells the handler this was an answer, and arg2
                                        // says which group gets the new answer list.
                                        message.arg1 = 2;
                                        message.arg2 = replyGroupPosition;
                                        jsonResult = appContext.saveReply(editText_content.getText().toString(), mark);
                                    }else{
                                        message.arg1 = 1;
                                        jsonResult = appContext.saveQuestion(editText_content.getText().toString(), id,
                                                type, organizationId);
                                    }
                                    JSONObject json = new JSONObject(jsonResult);
                                    // On success, an answer response carries the group's full
                                    // answer list under dto.answerList.list, not just the new
                                    // answer.
                                    if (json.optBoolean("success")) {
                                        if(mark != 0) {
                                            JSONObject dto = json.optJSONObject("dto");
                                            JSONObject answerList = dto.optJSONObject("answerList");
                                            JSONArray list = answerList.optJSONArray("list");
                                            List<SecondLayerComment> secondList = new ArrayList<SecondLayerComment>();
                                            for(int i=0;i<list.length();i++) {
                                                JSONObject object = (JSONObject) list.opt(i);
                                                 SecondLayerComment secondLayerComment = new SecondLayerComment();
                                                     secondLayerComment.setContent(object.optString("answer"));
                                                    // Names go through JsonParse.generateStarName before
                                                    // they are shown.
                                                    secondLayerComment.setScreenName(JsonParse.generateStarName(object
                                                            .optString("screenName")));
                                                    secondLayerComment.setUserName(JsonParse.generateStarName(object
                                                            .optString("userName")));
                                                    secondLayerComment.setPostTime(object.optString("answerTime"));
                                                    secondLayerComment.setId(object.optInt("id"));
                                                    secondLayerComment.setCanDelete(object.optBoolean("canOperate"));
                                                    secondList.add(secondLayerComment);
                                            }
                                            message.obj = secondList;
                                        }else{
                                            // A new question is built from dto, while its id comes
                                            // from the top-level itemId.
                                            JSONObject dto = json.optJSONObject("dto");
                                            flc = new FirstLayerComment();
                                            flc.setOnlineQAUserName(JsonParse.generateStarName(dto
                                                    .optString("questionerName")));
                                            flc.setOnlineQAUserScreenName(JsonParse.generateStarName(dto
                                                    .optString("questionerScreenName")));
                                            flc.setContent(dto.optString("content"));
                                            flc.setPhotoUrl(dto.optString("questionerPhoroUrl"));
                                            flc.setPostTime(dto.optString("issueTime"));
                                            flc.setCanDelete(dto.optBoolean("myQuestion"));
                                            flc.setCanResponse(dto.optBoolean("canResponse"));
                                            flc.setId(json.optInt("itemId"));
                                            message.obj = flc;
                                        }
                                        message.what = 1000;
                                        mHandler.sendMessage(message);
                                        // Returning here skips the failure message below.
                                        return;
                                    } else {
                                        // A server-side failure appends the server message;
                                        // exceptions such as JSON or network errors keep the
                                        // generic text.
                                        errorMessage = "发布失败，" + json.optString("message");
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                message.obj = errorMessage;
                                message.what = 1001;
                                mHandler.sendMessage(message);
                            }
                        });
                    }
                }
                break;
            }
        }
    };
    
    /**
     * Keyboard height from the last layout pass; 0 means hidden.
     */
    private int editTextHeight=0;
    
    /**
     * Each getView call inflates a fresh row, so a holder only groups that row's views.
     */
    class ParentViewHolder {
        ImageView imageView_userPhoto;
        TextView username;
        TextView time;
        TextView content;
        View space_line;
    }

    class ChildViewHolder {
        TextView content;
        View comment_rep_line;
    }
    
    class ChildMoreViewHolder {
        TextView more;
    }

    /**
     * Turns the question list into flat rows through CommentUtils.convertComments and binds each
     * row by its type.
     */
    class CommentAdapter extends BaseAdapter {
        private List<Comment> comments;
        
        public CommentAdapter(List<FirstLayerComment> firstLayerComments) {
            comments=CommentUtils.convertComments(firstLayerComments);
        }
        
        /**
         * Rebuilds all rows from the list and invalidates the view, so indices held by earlier row
         * listeners refer to the new layout.
         */
        public void updateData(List<FirstLayerComment> firstLayerComments) {
            comments=CommentUtils.convertComments(firstLayerComments);
            this.notifyDataSetInvalidated();
        }
        
        /**
         * An empty list still reports one row, the mask placeholder built in getView.
         */
        @Override
        public int getCount() {
            if (comments.size() == 0) {
                return 1;
            }
            return comments.size();
        }

        @Override
        public Object getItem(int position) {
            // With no rows, the position itself stands in as the item.
            if (comments.size() > 0) {
                return comments.get(position);
            }
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
        
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (comments.size() == 0) {
                convertView = View.inflate(activity, R.layout.mask_layout, null);
                return convertView;
            }
            final Comment comment=comments.get(position);
            if(comments.get(position).getType()==Comment.TYPE_ANSWER) {//子评论
                ChildViewHolder holder;
                holder = new ChildViewHolder();
                convertView = LayoutInflater.from(activity).inflate(R.layout.item_comment_child_coursedetail, parent, false);
                holder.content = (TextView) convertView.findViewById(R.id.content);
                holder.comment_rep_line = convertView.findViewById(R.id.comment_rep_line);
                convertView.setTag(holder);
                // An answer row reads "screenName:content", with the name and colon in one color
                // and the text in another. For example, "Li:ok" spans 0–3 and 3–5.
                SpannableStringBuilder builder = new SpannableStringBuilder(comment.getSecondLayerComment().getScreenName() +
                        ":" +comment.getSecondLayerComment().getContent());  
                //ForegroundColorSpan 为文字前景色，BackgroundColorSpan为文字背景色 
                ForegroundColorSpan red = new ForegroundColorSpan(ApiUtils.getColor(activity, R.color.rep_name));  
                ForegroundColorSpan white = new ForegroundColorSpan(ApiUtils.getColor(activity, R.color.rep_content));
                builder.setSpan(red, 0, comment.getSecondLayerComment().getScreenName().length()+1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);  
                builder.setSpan(white, comment.getSecondLayerComment().getScreenName().length()+1
                        , builder.length() , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.content.setText(builder);
                // The first answer in a group gets top padding and the separator line; later ones
                // get neither.
                if(comment.getPosition()==0) {
                    holder.content.setPadding(0, activity.getResources().getDimensionPixelOffset(R.dimen.dp20),
                            activity.getResources().getDimensionPixelOffset(R.dimen.dp10),
                            activity.getResources().getDimensionPixelOffset(R.dimen.dp20));
                    holder.comment_rep_line.setVisibility(View.VISIBLE);
                } else {
                    holder.content.setPadding(0, 0,
                            activity.getResources().getDimensionPixelOffset(R.dimen.dp10),
                            activity.getResources().getDimensionPixelOffset(R.dimen.dp20));
                    holder.comment_rep_line.setVisibility(View.GONE);
                }
                // Tapping an answer only offers deletion, and only if the server marked it
                // deletable.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(comment.getSecondLayerComment().isCanDelete()) {
                            showDeleteDialog(comment.getGroupPosition(), comment.getPosition(), 2);
                        }
                    }
                });
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.content.getLayoutParams();
                AppLog.d("margin", "position=" + comment.getPosition() + ",showsize="
                        + comments.get(comment.getGroupPosition()).getShowSize());
                // The last shown answer of a group with no "more" row gets a 10dp bottom margin.
                if (!comment.isHasMore()
                        && comment.getPosition() == comment.getShowSize() - 1) {
                    layoutParams.setMargins(0, 0, 0, activity.getResources().getDimensionPixelOffset(R.dimen.dp10));
                    if(comment.getPosition()==0) {
                        holder.content.setPadding(0, activity.getResources().getDimensionPixelOffset(R.dimen.dp20),
                                activity.getResources().getDimensionPixelOffset(R.dimen.dp10),
                                activity.getResources().getDimensionPixelOffset(R.dimen.dp20));
                        holder.comment_rep_line.setVisibility(View.VISIBLE);
                    } else {
                        holder.content.setPadding(0, 0,
                                activity.getResources().getDimensionPixelOffset(R.dimen.dp10),
                                activity.getResources().getDimensionPixelOffset(R.dimen.dp20));
                        holder.comment_rep_line.setVisibility(View.GONE);
                    }

                } else {
                    layoutParams.setMargins(0, 0, 0, 0);
                }
            } else if(comments.get(position).getType()==Comment.TYPE_MORE){
                ChildMoreViewHolder holder;
                holder = new ChildMoreViewHolder();
                convertView = LayoutInflater.from(activity).inflate(R.layout.item_comment_child_more_coursedetail, parent, false);
                holder.more = (TextView) convertView.findViewById(R.id.more);
                convertView.setTag(holder);
                if(firstLayerComments.get(comment.getGroupPosition()).isExpand()) {
                    holder.more.setText("查看全部");
                } else {
                    if (firstLayerComments.get(comment.getGroupPosition()).getSecondLayerComments().size() > 18) {
                        holder.more.setText("更多" + 9 + "条回复...");
                    } else {
                        holder.more.setText("查看全部");
                    }
                }
                holder.more.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // An expanded group opens CommentDetailActivity with its group index as
                        // "start", and onActivityResult uses that index to put the edited copy
                        // back; a collapsed group is marked expanded and its rows are rebuilt.
                        if(firstLayerComments.get(comment.getGroupPosition()).isExpand()) {
                            Intent intent = new Intent(activity, CommentDetailActivity.class);
                            intent.putExtra("comment", firstLayerComments.get(comment.getGroupPosition()));
                            intent.putExtra("id", id);
                            intent.putExtra("orgId", organizationId);
                            intent.putExtra("start", comment.getGroupPosition());
                            intent.putExtra("type", type);
                            activity.startActivityForResult(intent, 0);
                        } else {
                            firstLayerComments.get(comment.getGroupPosition()).setExpand(true);
                            updateData(firstLayerComments);
                        }
                    }
                });
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.more.getLayoutParams();
                layoutParams.setMargins(activity.getResources().getDimensionPixelOffset(R.dimen.dp130), 0, 0,
                        activity.getResources().getDimensionPixelOffset(R.dimen.dp30));
            } else {//父评论
                // A question row, with avatar, name, time and text.
                ParentViewHolder holder;
                holder = new ParentViewHolder();
                convertView = LayoutInflater.from(activity).inflate(R.layout.course_detail_comment_list_item, parent, false);
                holder.content = (TextView) convertView.findViewById(R.id.comment_content);
                holder.space_line = convertView.findViewById(R.id.comment_line);
                holder.username = (TextView) convertView.findViewById(R.id.comment_name);
                holder.time = (TextView) convertView.findViewById(R.id.comment_time);
                holder.imageView_userPhoto = (ImageView) convertView.findViewById(R.id.comment_pic);
                convertView.setTag(holder);
                // The very first row hides its top spacer by setting its height to 0.
                if(position==0) {
                    holder.space_line.getLayoutParams().height=0;
                }
                // The avatar is loaded with a rounded transform; the default user drawable is used
                // while loading, on error, and when there is no URL.
                if(!TextUtils.isEmpty(comment.getFirstLayerComment().getPhotoUrl())){
                    Glide.with(activity.getApplication()).load(comment.getFirstLayerComment().getPhotoUrl()).placeholder(R.drawable.user).error(R.drawable.user)
                    .transform(new GlideRoundTransform(activity, 35,comment.getFirstLayerComment().getPhotoUrl()))
                    .into(holder.imageView_userPhoto);
                }else{
                    holder.imageView_userPhoto.setImageResource(R.drawable.user);
                }
                holder.content.setText(comment.getFirstLayerComment().getContent());
                holder.username.setText(comment.getFirstLayerComment().getOnlineQAUserScreenName());
                holder.time.setText(comment.getFirstLayerComment().getPostTime());
                convertView.setOnClickListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        // The question's two server flags choose the action: both open a dialog
                        // with answer and delete, one alone runs that action directly, and neither
                        // does nothing.
                        if(comment.getFirstLayerComment().isCanResponse() && comment.getFirstLayerComment().isCanDelete()) {
                            final ReplyAndDeleteDialog replyAndDeleteDialog=new ReplyAndDeleteDialog(activity, R.style.my_dialog);
                            replyAndDeleteDialog.setDeleteClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    replyAndDeleteDialog.dismiss();
                                    showDeleteDialog(comment.getGroupPosition(), 0,1);
                                }
                            });
                            replyAndDeleteDialog.setReplyClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    replyAndDeleteDialog.dismiss();
                                    replySomeOne(comment.getGroupPosition());
                                }
                            });
                            UIUtils.hideSoftInput(activity, editText_content);
                            replyAndDeleteDialog.show();
                        } else if(comment.getFirstLayerComment().isCanResponse()) {
                            replySomeOne(comment.getGroupPosition());
                        } else if(comment.getFirstLayerComment().isCanDelete()) {
                            showDeleteDialog(comment.getGroupPosition(), 0,1);
                        }
                        
                    }
                });
            }
            return convertView;
        }
        
    }
    
    /**
     * type 1 deletes the question at groupPosition; any other value deletes the answer at position
     * inside it. The URL is built from the list as it is now, for example question id 42 gives
     * deleteQuestionUrl plus "&qaId=42".
     */
    private void showDeleteDialog(final int groupPosition, final int position, final int type) {
        final DialogUtils dialogUtils = new DialogUtils(activity, R.style.dialog_user);
        dialogUtils.setDialog_ok("确定");
        dialogUtils.setDialog_cancel("取消");
        if(type==1) {
            dialogUtils.setDialog_text("确定删除该提问？");
        } else {
            dialogUtils.setDialog_text("确定删除该回复？");
        }
        String url;
        if(type==1) {
            url=UrlHelper.deleteQuestionUrl+"&qaId="+firstLayerComments.get(groupPosition).getId();
        } else {
            SecondLayerComment secondLayerComment=firstLayerComments.get(groupPosition).getSecondLayerComments().get(position);
            url=UrlHelper.deleteReplyUrl+"&id="+secondLayerComment.getId()+"&questionId="+firstLayerComments.get(groupPosition).getId()+"&type=question";
        }
        dialogUtils.setOnCancelListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                dialogUtils.dismiss();

            }
        });
       final String deleteUrl=url;
        dialogUtils.setOnOkListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                dialogUtils.dismiss();
                deleteComment(groupPosition, position, type, deleteUrl);
            }
        });
        // The keyboard is hidden so it does not cover the confirmation dialog.
        UIUtils.hideSoftInput(activity, editText_content);
        dialogUtils.show();
    }
    
    /**
     * Resets paging to the first page of 10 and empties the shared list in place, so the adapter
     * sees an empty list.
     */
    public void clearAllComment() {
        if(firstLayerComments==null) return;
        start=0;
        limit=10;
        firstLayerComments.clear();
        if(commentAdapter!=null) {
            commentAdapter.updateData(firstLayerComments);
        }
    }
    
    /**
     * Sends the delete as a cookie-bearing GET on a worker. Success queues the list change and
     * then message 3003 on the handler; failure sends 3004 with a message.
     */
    private void deleteComment(final int groupPosition, final int position, final int type, final String deleteUrl) {
        ThreadPoolUtil.getInstance().execute(new Runnable() {
            
            @Override
            public void run() {
                Message message=Message.obtain();
                String errorMessage="服务器异常";
                try {
                    String resultString=HttpHelper.doCookieGet(appContext, deleteUrl);
                    JSONObject json=new JSONObject(resultString);
                    if(json.optBoolean("success")) {
                        // The list is changed on the main thread, queued before 3003 so the
                        // refresh sees it.
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if(type==1) {
                                    firstLayerComments.remove(groupPosition);
                                    // Keeps the server offset aligned, because 3003 does not
                                    // recompute start. For example, with 20 loaded, deleting one
                                    // question makes the next page start at 19.
                                    start--;
                                } else {
                                    firstLayerComments.get(groupPosition).getSecondLayerComments().remove(position);
                                }
                            }
                        });
                        mHandler.sendEmptyMessage(3003);
                        return;
                    } else {
                        // getString throws when "message" is absent, and the catch keeps the
                        // generic text in that case.
                        errorMessage=json.getString("message");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                message.what=3004;
                message.obj=errorMessage;
                mHandler.sendMessage(message);
            }
        });
    }
    
    /**
     * A normal page load that merges questions instead of refreshing one group's answers.
     */
    public void requestData(final int start, final int limit) {
        requestData(start, limit,false);
    }

    /**
     * Shows the loading dialog, then fetches on a worker, choosing the paper endpoint when type is
     * "exam".
     */
    public void requestData(final int start, final int limit,final boolean isFlushReply) {
        DialogUtils.loading(activity);
        
        // This stays true until the main thread has handled the worker's result. The scroll
        // listener checks it, so only one page request runs at a time.
        isLoading = true;
        ThreadPoolUtil.getInstance().execute(new Runnable() {
            @Override
            public void run() {

                CourseCommentEntity commentEntity;
                if ("exam".equals(type)) {
                    commentEntity = appContext.getPaperComment(organizationId, type, id, start, limit);
                } else {
                    commentEntity = appContext.getCourseComment(id, organizationId, start, limit);
                }

                if (commentEntity.getFirstLayerComments() != null && commentEntity.getFirstLayerComments().size() > 0) {
                    // A short page, for example 4 with limit 10, sends 101 before 100, so the
                    // footer is removed and then the last questions are added.
                    if(commentEntity.getFirstLayerComments().size()<limit) mHandler.sendEmptyMessage(101);
                    if(firstLayerComments==null) firstLayerComments=new ArrayList<FirstLayerComment>();
                    Message message=Message.obtain();
                    message.what=100;
                    message.arg1=start;
                    // arg2 is -1 for a normal merge; 1 makes the handler copy answers into group
                    // arg1.
                    message.arg2=isFlushReply?1:-1;
                    message.obj=commentEntity.getFirstLayerComments();
                    mHandler.sendMessage(message);
                } else if (firstLayerComments != null && firstLayerComments.size() > 0) {//返回数据为空
                    mHandler.sendEmptyMessage(101);
                } else {
                    // Nothing loaded at all: 110 shows the placeholder row, and isLoadOver stops
                    // further scroll requests.
                    mHandler.sendEmptyMessage(110);
                    isLoadOver = true;
                }
                
                // Queued after the result messages, so isLoading is cleared only once they have
                // been handled.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        isLoading = false;
                    }
                });
            }
        });
        
    }

    /**
     * Called by the handler on message 101.
     */
    public void setLoadOver(boolean isLoadOver) {
        this.isLoadOver = isLoadOver;
    }
    
    @Override
    public void onBackPressed() {
        setResult(ConstantUtils.FRESH_COMMENT);
        finish();
        // super.onBackPressed runs after finish(), with the FRESH_COMMENT result already set.
        super.onBackPressed();
        
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        UIUtils.hideSoftInput(this, editText_content);
        // Clearing the handler's activity makes late worker results no-ops.
        mHandler.context=null;
    }
    
    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        // A FINISH result replaces the group at "start" with the edited copy, or just removes it when
        // no copy comes back. For example, start 3 swaps the fourth question.
        if(resultCode==CommentDetailActivity.FINISH) {
            // The group index comes back as "start", the same index that was sent when the detail
            // screen was opened.
            FirstLayerComment firstLayerComment=(FirstLayerComment) data.getSerializableExtra("comment");
            int position = data.getIntExtra("start", 0);
            firstLayerComments.remove(position);
            if(firstLayerComment!=null) firstLayerComments.add(position, firstLayerComment);
            notifyDataSetChanged();
        } 
        
        // Every result is also handed to UMShareAPI so share callbacks reach it.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }
}
