/*
 * Runs a customer-service chat screen. It resolves the chat partner from the launching intent,
 * shows that conversation's messages in a vertical list and the recent conversations in a
 * horizontal strip, and sends text, course or paper card, and picture messages. Conversation and
 * message state is shared through the CustomerService and Communication singletons. A broadcast
 * receiver registered in onCreate refreshes the lists when history, new messages, read state, user
 * info or the conversation list change. The UI is built either at once or, when history must load
 * first, on the history broadcast; switching partner saves the current draft and read state before
 * loading the new partner's.
 */
package com.veldelin.simpleness.customerservice;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.LongSparseArray;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.model.PhotoInfo;

import com.veldelin.cus.xyketang.R;
import com.veldelin.jni.CustomServiceChatClient;
import com.veldelin.simpleness.activity.BaseActivity;
import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.communication.Communication;
import com.veldelin.simpleness.communication.CommunicationDAO;
import com.veldelin.simpleness.communication.CommunicationMessage;
import com.veldelin.simpleness.utils.AppLog;
import com.veldelin.simpleness.utils.CommunicateUtils;
import com.veldelin.simpleness.utils.DialogUtils;
import com.veldelin.simpleness.utils.ToastUtils;
import com.veldelin.simpleness.utils.UIUtils;
import com.google.gson.JsonObject;
import com.im.IM;
import com.im.ui.PicActivity;
import com.im.utils.FaceConversionUtil;
import com.im.view.FaceRelativeLayout;
import com.kogitune.activity_transition.ActivityTransitionLauncher;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CustomServiceActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Title
     */
    private TextView mTitle;

    /**
     * Message input and emoticon panel
     */
    private FaceRelativeLayout mFaceRelativeLayout;

    /**
     * Chat input layout
     */
    private RelativeLayout bottom_layout;

    /**
     * Message list
     */
    private RecyclerView msgRecyclerView;
    /**
     * Created in handleRecyclerView and null until initUI runs, which is why most broadcast
     * branches return early when it is null.
     */
    private ChatAdapter chatAdapter;
    /**
     * Kept as a field so the broadcast receiver and the scroll listener can query the first and
     * last visible positions.
     */
    private LinearLayoutManager msgRecyclerViewLayoutManager;

    /**
     * Recent chats list
     */
    private RecyclerView recentlyChatRecyclerView;
    /**
     * Also null until initUI runs; the history broadcast uses this nullness to decide whether the
     * whole UI still has to be built.
     */
    private RecentlyChatAdapter recentlyChatAdapter;

    /**
     * Id of the other party
     */
    private long otherPartyId;

    /**
     * Whether the page was opened from a course detail page
     */
    private boolean fromCourseDetail;

    /**
     * Whether the page was opened from a paper detail page
     */
    private boolean fromPaperDetail;

    /**
     * BroadcastReceiver
     */
    private BroadcastReceiver msgChangeReceiver;

    /**
     * Whether the message list should scroll to the bottom once the keyboard layout has settled
     */
    private boolean recyclerViewNeedScrollToBottom;

    /**
     * Screen height
     */
    private int screenHeight = 0;

    /**
     * Height covered by the soft keyboard
     */
    private int editTextHeight = 0;

    /**
     * Used to post the course or paper card request from handleRecyclerView, so the card is built
     * from the main-thread queue after initUI has finished.
     */
    private CustomServiceHandler handler;

    /**
     * Serves both as Handler what-code and as the msgType argument of structureCourseMsgAndSend,
     * where SEND_COURSE selects payload tp 3 and message type 601 and any other value selects tp 4
     * and type 603.
     */
    private static final int SEND_COURSE = 2000;
    private static final int SEND_TESTPAPER = 2001;

    /**
     * Read state of messages, keyed by message id
     */
    private LongSparseArray<Map<String, String>> readStateOfMsgs;

    /**
     * Request codes handed to GalleryFinal and switched on in onHanlderSuccess: the photo code
     * turns every returned photo into a message, the camera code only the first.
     */
    private static final int REQUEST_CODE_PHOTO = 1000;
    private static final int REQUEST_CODE_CAMERA = 1001;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLog.d("CustomServiceActivity", "onCreate");
        this.setBaseContentView(R.layout.activity_customservice_layout);

        appContext = (AppContext) getApplication();
        handler = new CustomServiceHandler(this);

        // initIntent sets otherPartyId, and may insert a new conversation, before the receiver is
        // registered and before the lookup below reads it.
        initIntent();
        initService();

        // initIntent may already have called finish, but finish does not stop onCreate, so the
        // null conversation is checked again here to keep initUI from running.
        if (CustomerService.getConversationById(otherPartyId).isNullConversation()) {
            errorDataFinishSelf();
        } else {
            // When history must be loaded first, initUI is deferred: the GET_HISTORY broadcast
            // later finds recentlyChatAdapter null and builds the UI then.
            if (CustomerService.getConversationById(otherPartyId).isNeedLoadMsgFirst()) {
                DialogUtils.loading(this);
                if (CustomerService.getConversationById(otherPartyId).getMessages().size() > 0) {
                    List<Message> messages = CustomerService.getConversationById(otherPartyId).getMessages();
                    // The request is anchored at the id of the last message in the conversation's
                    // list, with false as the last argument, unlike the scroll-to-top load, which
                    // passes true.
                    CustomerServiceMsgUtils.getInstance().loadMoreMsgsByTimeStamp(appContext, otherPartyId, messages.get(messages.size() - 1).getId(), false);
                }
            } else {
                initUI();
            }
        }
    }

    /**
     * Registers the receiver for customer service message broadcasts
     */
    private void initService() {
        // Created here, before any UI exists, because both the NEW_MESSAGE branch and onStop hand
        // it to CustomerServiceMsgUtils to collect read states.
        readStateOfMsgs = new LongSparseArray<>();
        msgChangeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Broadcasts without an otherPartyId extra fall back to the open partner and are
                // treated as concerning the current conversation; this local shadows the field, so
                // comparisons use the qualified field.
                long otherPartyId = intent.getLongExtra("otherPartyId", CustomServiceActivity.this.otherPartyId);
                String action = intent.getAction();
                switch (action) {
                    case "ACTION_CUSTOMERSERVICE_MSG_STATE_CHANGE":
                        if (otherPartyId == CustomServiceActivity.this.otherPartyId) {
                            chatAdapter.notifyDataSetChanged();
                        }
                        break;
                    // History arrived: either build the whole UI for the first time, or, for the
                    // open partner, rebind the adapter and jump. For example, size 20 puts
                    // position 19 at the top of the viewport with offset 0; a size of 0 or 1
                    // leaves the scroll position alone.
                    case "NETSCHOOL_ACTION_SYSTEM_CUSTOMERSERVICE_GET_HISTORY":
                        if (recentlyChatAdapter == null) {
                            initUI();
                        } else if (otherPartyId == CustomServiceActivity.this.otherPartyId) {
                            int size = intent.getIntExtra("historyMsgsSize", 0);
                            chatAdapter.changeOtherPartyId(CustomServiceActivity.this.otherPartyId);
                            chatAdapter.notifyDataSetChanged();
                            if (size > 1) {
                                msgRecyclerViewLayoutManager.scrollToPositionWithOffset(size - 1, 0);
                            }
                        }
                        // Dismissed for every history broadcast, whichever conversation it
                        // concerns, closing the dialog opened in onCreate or
                        // changeCurrentChatObject.
                        DialogUtils.dismissLoading();
                        break;
                    case "NETSCHOOL_ACTION_SYSTEM_CUSTOMERSERVICE_NEW_MESSAGE":
                        if (chatAdapter == null)
                            return;

                        if (otherPartyId == CustomServiceActivity.this.otherPartyId) {
                            chatAdapter.notifyDataSetChanged();
                            // Auto-scrolls only when the user is within two items of the end. With
                            // 50 items and last visible 47, 49 - 47 = 2 scrolls; with last visible
                            // 46 the gap is 3 and the position is kept.
                            if (chatAdapter.getItemCount() - 1 - msgRecyclerViewLayoutManager.findLastVisibleItemPosition() <= 2) {
                                msgRecyclerView.scrollToPosition(chatAdapter.getItemCount() - 1);
                            }
                            // The open conversation is marked read in both the CustomerService and
                            // Communication entries, and its read states are gathered into
                            // readStateOfMsgs.
                            CustomerService.getConversationById(CustomServiceActivity.this.otherPartyId).setOfflineMessageNum(0);
                            int position = Communication.getPositionById(CustomServiceActivity.this.otherPartyId);
                            CommunicationMessage communicationMessage = Communication.getInstance().getCommunicationMessage().get(position);
                            communicationMessage.getConversation().setOfflineMessageNum(0);
                            CustomerServiceMsgUtils.getInstance().updateMsgReadStateArray(appContext, CustomServiceActivity.this.otherPartyId, readStateOfMsgs);
                        }
                        // The recent strip is refreshed for a new message from any partner, not
                        // only the open one.
                        recentlyChatAdapter.notifyDataSetChanged();
                        break;
                    case "NETSCHOOL_ACTION_SYSTEM_CUSTOMERSERVICE_UPDATE_USER_INFO":
                        if (chatAdapter == null)
                            return;

                        // Names and photos may have changed for any partner, so the strip is
                        // always refreshed; the title and message list only for the open partner.
                        recentlyChatAdapter.notifyDataSetChanged();
                        if (otherPartyId == CustomServiceActivity.this.otherPartyId) {
                            setTitle();
                            chatAdapter.notifyDataSetChanged();
                        }
                        break;
                    case "NETSCHOOL_ACTION_SYSTEM_CUSTOMERSERVICE_GET_CONVERSION":
                        if (chatAdapter == null)
                            return;
                        // After the conversation list is reloaded, the screen closes if the open
                        // conversation is gone; otherwise it re-enters it with the same id, which
                        // saves and reloads the draft and rebinds both adapters.
                        if (CustomerService.getConversationById(CustomServiceActivity.this.otherPartyId).isNullConversation()) {
                            errorDataFinishSelf();
                        } else {
                            changeCurrentChatObject(CustomServiceActivity.this.otherPartyId);
                        }
                        break;
                }
            }
        };
        // Exactly the five actions handled by the switch above; the receiver is unregistered in
        // onDestroy.
        IntentFilter filter = new IntentFilter();
        filter.addAction("NETSCHOOL_ACTION_SYSTEM_CUSTOMERSERVICE_NEW_MESSAGE");
        filter.addAction("ACTION_CUSTOMERSERVICE_MSG_STATE_CHANGE");
        filter.addAction("NETSCHOOL_ACTION_SYSTEM_CUSTOMERSERVICE_GET_HISTORY");
        filter.addAction("NETSCHOOL_ACTION_SYSTEM_CUSTOMERSERVICE_UPDATE_USER_INFO");
        filter.addAction("NETSCHOOL_ACTION_SYSTEM_CUSTOMERSERVICE_GET_CONVERSION");
        registerReceiver(msgChangeReceiver, filter);
    }

    /**
     * Logs and calls finish; callers return normally afterwards, so code after the call still runs
     * unless it sits in an else branch.
     */
    private void errorDataFinishSelf() {
        AppLog.d("Error", "\u6570\u636e\u9519\u8bef\uff0c\u5173\u95ed\u9875\u9762");
        finish();
    }

    /**
     * When not logged in, returns at once, leaving otherPartyId at 0 and both from-flags false;
     * onCreate then looks up conversation 0.
     */
    private void initIntent() {
        if (!appContext.isLogin()) {
            return;
        }
        Intent intent = getIntent();
        fromCourseDetail = intent.getBooleanExtra("fromCourseDetail", false);
        fromPaperDetail = intent.getBooleanExtra("fromPaperDetail", false);
        // Entry from a course or paper detail page carries orgId, orgName and orgLogo; any other
        // entry is expected to carry otherPartyId.
        if (fromCourseDetail || fromPaperDetail) {
            otherPartyId = intent.getLongExtra("orgId", 0);
            boolean contains = false;
            // Linear scan for an existing conversation with this id, so an existing one is not
            // added twice.
            for (Conversation c : CustomerService.getInstance().getConversations()) {
                if (c.getId() == otherPartyId) {
                    contains = true;
                    break;
                }
            }
            Conversation conversation = new Conversation();
            // For an unknown partner, an empty conversation with role 2 and load-more disabled is
            // put at the front of CustomerService's list. An entry built from
            // conversation.cloneNew() is appended to Communication's list, and the per-account
            // communication DAO gets updateIsDelete with 0 for this id.
            if (!contains) {
                conversation.setChattingHistoryTime(System.currentTimeMillis());
                conversation.setId(otherPartyId);
                conversation.setOfflineMessageNum(0);
                conversation.setName(intent.getStringExtra("orgName"));
                conversation.setPhotoUrl(intent.getStringExtra("orgLogo"));
                conversation.setRole(2);
                conversation.setCanLoadMore(false);
                conversation.setMessages(new ArrayList<Message>());
                CustomerService.getInstance().getConversations().add(0, conversation);
                CommunicationMessage communicationMessage = new CommunicationMessage();
                communicationMessage.setType(CommunicateUtils.TYPE_CUSTOMSERVICE);
                communicationMessage.setConversation(conversation.cloneNew());
                Communication.getInstance().getCommunicationMessage().add(communicationMessage);
                CommunicationDAO.getInstance(appContext, "communication" + appContext.userInfo.accountId).updateIsDelete(otherPartyId, 0, CommunicateUtils.TYPE_CUSTOMSERVICE);
            }
        } else {
            otherPartyId = intent.getLongExtra("otherPartyId", 0);
        }

        // Both entry paths end here; an id with no matching conversation closes the screen.
        if (CustomerService.getConversationById(otherPartyId).isNullConversation()) {
            errorDataFinishSelf();
        }
    }

    private void initUI() {
        AppLog.e("==\u65f6\u95f41", "" + System.currentTimeMillis());
        DisplayMetrics outMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        // Captured once; the keyboard listener treats screenHeight minus the bottom of the visible
        // window frame as the height covered by the keyboard.
        screenHeight = outMetrics.heightPixels;

        mTitle = (TextView) findViewById(R.id.title);
        ImageView back = (ImageView) findViewById(R.id.back);
        msgRecyclerView = (RecyclerView) findViewById(R.id.msgRecyclerView);
        recentlyChatRecyclerView = (RecyclerView) findViewById(R.id.recentlyChatRecyclerView);
        mFaceRelativeLayout = (FaceRelativeLayout) findViewById(R.id.FaceRelativeLayout);
        bottom_layout = (RelativeLayout) findViewById(R.id.bottom_layout);
        mFaceRelativeLayout.hideOtherButton();

        setTitle();

        back.setOnClickListener(this);
        mFaceRelativeLayout.sendMsg.setOnClickListener(this);
        mFaceRelativeLayout.findViewById(R.id.chat_add_pic).setOnClickListener(this);
        mFaceRelativeLayout.findViewById(R.id.chat_add_photo).setOnClickListener(this);
        // Opening the emoticon or "more" panel shrinks the visible list, so it jumps to the last
        // item without re-notifying the adapters.
        mFaceRelativeLayout.setOnEmoOrAddClickListener(new FaceRelativeLayout.OnEmoAndOrClickListener() {
            @Override
            public void onEmoOrOrClick() {
                notifyMsgAdapterAndScrollToBottom(false, false);
            }
        });

        AppLog.e("==\u65f6\u95f42", "" + System.currentTimeMillis());
        // The keyboard listener is attached before the adapters are created; loadDraft comes last
        // and needs the input field found above.
        handleEditTextForAndroidL();
        AppLog.e("==\u65f6\u95f43", "" + System.currentTimeMillis());
        handleRecyclerView();
        AppLog.e("==\u65f6\u95f44", "" + System.currentTimeMillis());
        loadDraft();
        AppLog.e("==\u65f6\u95f45", "" + System.currentTimeMillis());

    }

    private void setTitle() {
        // Reads the name from the shared conversation on each call, so it reflects user-info
        // updates; it relies on mTitle having been set by initUI.
        mTitle.setText(CustomerService.getConversationById(otherPartyId).getName());
    }

    private void handleRecyclerView() {
        chatAdapter = new ChatAdapter(this, otherPartyId);
        msgRecyclerViewLayoutManager = new LinearLayoutManager(this);
        msgRecyclerView.setLayoutManager(msgRecyclerViewLayoutManager);
        msgRecyclerView.setAdapter(chatAdapter);
        // Starts at the last message; an empty list is not scrolled, since its last position would
        // be -1.
        if (chatAdapter.getItemCount() > 0) {
            msgRecyclerView.scrollToPosition(chatAdapter.getItemCount() - 1);
        }
        chatAdapter.setOnImageClickListener(new ChatAdapter.OnImageClickListener() {
            @Override
            public void onImageClick(ImageView imageView, String url) {
                ActivityTransitionLauncher.with(CustomServiceActivity.this).from(imageView).launch(new Intent(appContext, PicActivity.class).putExtra("url", url));
            }
        });
        msgRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // A load is considered only once scrolling has stopped with the first item fully
                // visible, not while the list is still moving.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && msgRecyclerViewLayoutManager.findFirstCompletelyVisibleItemPosition() == 0) {
                    AppLog.d("RecyclerView.OnScrollListener", "\u6eda\u52a8\u5230\u9876\u90e8");
                    int itemCount = chatAdapter.getItemCount();
                    // 1024: "load more" item at the top of the list
                    if (itemCount > 1 && chatAdapter.getItemViewType(0) == 1024) {
                        // If the previous load failed, stops so reaching the top does not retry by
                        // itself. The anchor is element 1 because element 0 is the load-more
                        // entry: for [loadMore, m1, m2, ...] the request uses m1's id.
                        if (CustomerService.getCustomServiceMsgsById(otherPartyId).get(0).isLoadMoreFail()) {
                            return;
                        }
                        CustomerServiceMsgUtils.getInstance().loadMoreMsgsByTimeStamp(appContext, otherPartyId, CustomerService.getCustomServiceMsgsById(otherPartyId).get(1).getId(), true);
                    }
                }
            }
        });
        /**
         * Touching the message list hides the soft keyboard and the emoticon / more panels.
         */
        msgRecyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    if (mFaceRelativeLayout != null) {
                        UIUtils.hideSoftInput(appContext, mFaceRelativeLayout.et_sendmessage);
                        if (mFaceRelativeLayout.chooseMore.getVisibility() == View.VISIBLE
                                || mFaceRelativeLayout.chooseEmoticon.getVisibility() == View.VISIBLE) {
                            mFaceRelativeLayout.chooseMore.setVisibility(View.GONE);
                            mFaceRelativeLayout.chooseEmoticon.setVisibility(View.GONE);
                        }
                    }
                }
                // Returning false lets the RecyclerView still receive the touch, so scrolling
                // works after the keyboard and panels are hidden.
                return false;
            }
        });

        recentlyChatAdapter = new RecentlyChatAdapter(appContext, otherPartyId);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recentlyChatRecyclerView.setLayoutManager(layoutManager);
        recentlyChatRecyclerView.setAdapter(recentlyChatAdapter);
        // Tapping another partner in the strip switches the open conversation in place rather than
        // opening a new screen.
        recentlyChatAdapter.setOnCurrentChatChangeListener(new RecentlyChatAdapter.OnCurrentChatChangeListener() {
            @Override
            public void OnCurrentChatChange(long otherPartyId) {
                changeCurrentChatObject(otherPartyId);
            }
        });

        // Both flags can be true, and then both cards are queued; each runs only when the handler
        // processes it after initUI returns.
        if (fromCourseDetail) {
            handler.sendEmptyMessage(SEND_COURSE);
        }
        if (fromPaperDetail) {
            handler.sendEmptyMessage(SEND_TESTPAPER);
        }
        CustomerService.getConversationById(otherPartyId).setOfflineMessageNum(0);
        int position = Communication.getPositionById(otherPartyId);

        // Reset the offline message count of the matching communication entry
        if (position >= 0 && position <= Communication.getInstance().getCommunicationMessage().size() - 1) {
            CommunicationMessage communicationMessage = Communication.getInstance().getCommunicationMessage().get(position);
            communicationMessage.getConversation().setOfflineMessageNum(0);
        }
    }

    /**
     * Order matters: the draft and read states are saved under the old id before the field is
     * reassigned; otherwise they would be filed under the new partner.
     */
    private void changeCurrentChatObject(long otherPartyId) {
        saveDraft();
        CustomerServiceMsgUtils.getInstance().updateMsgReadStateArray(appContext, this.otherPartyId, readStateOfMsgs);
        this.otherPartyId = otherPartyId;
        if (CustomerService.getConversationById(this.otherPartyId).isNullConversation()) {
            errorDataFinishSelf();
        } else {
            setTitle();
            loadDraft();
            recentlyChatAdapter.setOtherPartyId(this.otherPartyId);
            recentlyChatAdapter.notifyDataSetChanged();

            // Reset the offline message count of the conversation
            CustomerService.getConversationById(this.otherPartyId).setOfflineMessageNum(0);
            int position = Communication.getPositionById(otherPartyId);
            CommunicationMessage communicationMessage = Communication.getInstance().getCommunicationMessage().get(position);
            communicationMessage.getConversation().setOfflineMessageNum(0);
            // When history is needed, only the loading dialog and request happen here; the
            // GET_HISTORY branch later rebinds the adapter. Otherwise it rebinds now and jumps
            // without animation after refreshing both adapters.
            if (CustomerService.getConversationById(this.otherPartyId).isNeedLoadMsgFirst()) {
                DialogUtils.loading(this);
                List<Message> messages = CustomerService.getConversationById(this.otherPartyId).getMessages();
                CustomerServiceMsgUtils.getInstance().loadMoreMsgsByTimeStamp(appContext, this.otherPartyId, messages.get(messages.size() - 1).getId(), false);
            } else {
                chatAdapter.changeOtherPartyId(this.otherPartyId);
                notifyMsgAdapterAndScrollToBottom(false);
            }
        }
    }

    @Override
    public void onSwipeFinish() {
        super.onSwipeFinish();
        saveDraft();
    }

    private void loadDraft() {
        // Drafts are stored per partner; emoticon codes in the saved text are turned back into
        // images at the input's text size.
        String draft = CustomerServiceSPUtils.getInstance(this).getDraftByOtherPartyId(appContext, otherPartyId);
        // An empty or null draft leaves the input as is, which is empty because saveDraft clears
        // it after storing a non-empty draft.
        if (!TextUtils.isEmpty(draft)) {
            mFaceRelativeLayout.et_sendmessage.setText(FaceConversionUtil.getInstance().getExpressionString(this, mFaceRelativeLayout.et_sendmessage.getTextSize(), draft, null));
        }
    }

    /**
     * Builds a course or paper message and sends it
     */
    private void structureCourseMsgAndSend(int msgType) {
        // One timestamp serves as message id, send time and payload ts, so the local message and
        // the sent JSON carry the same value.
        long msgId = System.currentTimeMillis();
        JsonObject payload = new JsonObject();
        payload.addProperty("sid", appContext.userInfo.accountId);
        payload.addProperty("rid", otherPartyId);
        payload.addProperty("ts", msgId);
        if (msgType == SEND_COURSE) {
            payload.addProperty("tp", 3);
        } else {
            payload.addProperty("tp", 4);
        }
        // Card fields come from the launching intent's id, url, tt, pr and tp extras, with tp
        // defaulting to 1; the payload has the shape {sid, rid, ts, tp, cr:{id, url, tt, pr, tp}}.
        Intent intent = getIntent();
        long id = intent.getLongExtra("id", 0);
        String url = intent.getStringExtra("url");
        String tt = intent.getStringExtra("tt");
        String pr = intent.getStringExtra("pr");
        int tp = intent.getIntExtra("tp", 1);
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("id", id);
        jsonObject.addProperty("url", url);
        jsonObject.addProperty("tt", tt);
        jsonObject.addProperty("pr", pr);
        jsonObject.addProperty("tp", tp);
        payload.add("cr", jsonObject);
        // Unlike the text path, sid here is always the user's account id, even when an org id is
        // set.
        AppLog.d("msgContent", payload.toString());
        // Build the local message
        Message message = new Message();
        message.setAccountId("" + appContext.userInfo.accountId);
        message.setId(msgId);
        message.setSendTime(msgId);
        if (msgType == SEND_COURSE) {
            message.setType(601);
        } else {
            message.setType(603);
        }
        message.setCourseId(id + "");
        message.setCourseTitle(tt);
        message.setCoursePhotoUrl(url);
        message.setCoursePrice(pr);
        // The message is added locally and the lists refreshed before the payload is handed to the
        // chat client.
        addMessageAndNotify(message);
        CustomServiceChatClient.getInstance().send(payload.toString());
    }

    /**
     * Moves the input layout above the soft keyboard
     */
    private void handleEditTextForAndroidL() {
        // Only on API 21 and above. The listener runs on every global layout, e.g. screen 1920 and
        // visible bottom 1200 give 720, so bottom_layout gets a 720-pixel bottom margin and a
        // scroll is flagged.
        if (Build.VERSION.SDK_INT >= 21) {
            mFaceRelativeLayout.et_sendmessage.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    Rect rect = new Rect();
                    getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
                    int tmpEditTextHeight = screenHeight - rect.bottom;
                    // An unchanged height means the layout has settled, so the pending scroll
                    // happens only after the new margin has been laid out; then it returns without
                    // touching the margin.
                    if (tmpEditTextHeight == editTextHeight) {
                        if (recyclerViewNeedScrollToBottom) {
                            recyclerViewNeedScrollToBottom = false;
                            if (chatAdapter.getItemCount() > 0) {
                                msgRecyclerView.scrollToPosition(chatAdapter.getItemCount() - 1);
                            }
                        }
                        return;
                    }
                    editTextHeight = tmpEditTextHeight;
                    AppLog.d("Keyboard Size", "Size: " + editTextHeight);
                    // A height of 0 or less, as when the keyboard closes, resets the margin and
                    // requests no scroll.
                    if (editTextHeight > 0) {
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) bottom_layout.getLayoutParams();
                        layoutParams.setMargins(0, 0, 0, editTextHeight);
                        bottom_layout.setLayoutParams(layoutParams);
                        recyclerViewNeedScrollToBottom = true;
                    } else {
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) bottom_layout.getLayoutParams();
                        layoutParams.setMargins(0, 0, 0, 0);
                        bottom_layout.setLayoutParams(layoutParams);
                    }
                }
            });
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                saveDraft();
                finish();
                break;
            case R.id.chat_sendmsg:
                String content = mFaceRelativeLayout.et_sendmessage.getText().toString();
                // Whitespace-only input is rejected with a tip; the network is checked before
                // anything is built, so nothing is added locally when offline.
                if (!TextUtils.isEmpty(content.trim())) {
                    if (UIUtils.isNetworkAvailable()) {
                        // The recent strip is scrolled to its start, where addMessageAndNotify
                        // moves the current conversation.
                        recentlyChatRecyclerView.scrollToPosition(0);
                        long msgId = System.currentTimeMillis();
                        long orgId = CustomerService.getInstance().getOrgId();
                        JsonObject payload = new JsonObject();
                        // The sender is the org id when CustomerService holds a positive one,
                        // otherwise the user's account id.
                        payload.addProperty("sid", orgId > 0 ? orgId : appContext.userInfo.accountId);
                        payload.addProperty("rid", otherPartyId);
                        payload.addProperty("ts", msgId);
                        payload.addProperty("tp", 1);
                        payload.addProperty("ct", content);  // message content
                        AppLog.d("msgContent", payload.toString());
                        // Build the local message
                        Message message = new Message();
                        message.setAccountId("" + appContext.userInfo.accountId);
                        message.setId(msgId);
                        message.setContent(mFaceRelativeLayout.et_sendmessage.getText().toString());
                        message.setSendTime(msgId);
                        message.setType(500);
                        addMessageAndNotify(message);
                        CustomServiceChatClient.getInstance().send(payload.toString());
                        // The input is cleared only after a send; rejected or offline attempts
                        // keep the typed text.
                        mFaceRelativeLayout.et_sendmessage.setText("");
                    } else {
                        ToastUtils.makeText(this, getResources().getString(R.string.network_not_connected), Toast.LENGTH_SHORT);
                    }
                } else {
                    ToastUtils.makeTip(this, "\u6d88\u606f\u4e0d\u80fd\u4e3a\u7a7a", Toast.LENGTH_SHORT);
                }
                break;
            case R.id.chat_add_pic:
                // Open the gallery
                GalleryFinal.openGalleryMuti(REQUEST_CODE_PHOTO, IM.getInstance().functionConfig, onHanlderResultCallback);
                break;
            case R.id.chat_add_photo:
                // On API 23 and above, a missing camera permission is only requested with code 1,
                // and the camera is not opened in that tap.
                if (Build.VERSION.SDK_INT >= 23) {
                    // Check whether the camera permission is granted
                    int checkCameraPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
                    if (checkCameraPermission != PackageManager.PERMISSION_GRANTED) {
                        // Request the permission
                        requestPermissions(new String[]{Manifest.permission.CAMERA}, 1);
                    } else {
                        GalleryFinal.openCamera(REQUEST_CODE_CAMERA, IM.getInstance().functionConfig, onHanlderResultCallback);
                    }
                } else {
                    // Open the camera
                    GalleryFinal.openCamera(REQUEST_CODE_CAMERA, IM.getInstance().functionConfig, onHanlderResultCallback);
                }
                break;
        }
    }

    /**
     * Adds the message locally, moves its conversation to the top and refreshes the lists
     *
     * @param message the message
     */
    private void addMessageAndNotify(Message message) {
        // The message goes into both stores, and both lists move this conversation to the front,
        // before the refresh with a smooth scroll.
        CustomerService.getCustomServiceMsgsById(otherPartyId).add(message);
        Communication.getCustomServiceMsgById(otherPartyId).add(message);
        Communication.moveCommunicationMessageToFirst(otherPartyId);
        CustomerService.moveConversionToFirst(otherPartyId);
        notifyMsgAdapterAndScrollToBottom(true);
    }

    private void notifyMsgAdapterAndScrollToBottom(boolean smoothScroll) {
        // The one-argument form always refreshes both adapters before scrolling.
        notifyMsgAdapterAndScrollToBottom(true, smoothScroll);
    }

    /**
     * Optionally refreshes the recent chats and message lists, then scrolls the message list to the last message.
     *
     * @param needNotifyDataSetChanged whether both adapters should be notified of data changes
     * @param smoothScroll             whether to scroll smoothly
     */
    private void notifyMsgAdapterAndScrollToBottom(boolean needNotifyDataSetChanged, boolean smoothScroll) {
        if (needNotifyDataSetChanged) {
            recentlyChatAdapter.notifyDataSetChanged();
            chatAdapter.notifyDataSetChanged();
        }
        // An empty adapter is not scrolled, since its last position would be -1.
        if (chatAdapter.getItemCount() > 0) {
            if (smoothScroll) {
                msgRecyclerView.smoothScrollToPosition(chatAdapter.getItemCount() - 1);
            } else {
                msgRecyclerView.scrollToPosition(chatAdapter.getItemCount() - 1);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // When the UI was never built, this field is null and back goes straight to
        // super.onBackPressed.
        if (mFaceRelativeLayout != null) {
            UIUtils.hideSoftInput(appContext, mFaceRelativeLayout.et_sendmessage);
            // A back press with a panel open only closes the panel; the draft is saved only on the
            // press that actually leaves.
            if (mFaceRelativeLayout.chooseMore.getVisibility() == View.VISIBLE
                    || mFaceRelativeLayout.chooseEmoticon.getVisibility() == View.VISIBLE) {
                mFaceRelativeLayout.chooseMore.setVisibility(View.GONE);
                mFaceRelativeLayout.chooseEmoticon.setVisibility(View.GONE);
                return;
            }
            saveDraft();
        }
        super.onBackPressed();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Read states for the open partner are collected first, then reported only when any exist;
        // the first argument is 2 when an org id is set, otherwise 1.
        CustomerServiceMsgUtils.getInstance().updateMsgReadStateArray(appContext, otherPartyId, readStateOfMsgs);
        if (readStateOfMsgs.size() > 0) {
            CustomerServiceMsgUtils.getInstance().updateMsgReadState(appContext, CustomerService.getInstance().getOrgId() > 0 ? 2 : 1, readStateOfMsgs);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppLog.d("CustomServiceActivity", "onDestroy");
        // handleMessage works through this field, so card messages still queued after destruction
        // are ignored.
        handler.context = null;
        try {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered; the exception is printed and destruction continues.
            unregisterReceiver(msgChangeReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void saveDraft() {
        String draft = mFaceRelativeLayout.et_sendmessage.getText().toString();
        // Empty text removes the stored draft. Non-empty text is stored, and the input is cleared
        // so it does not carry over to the next partner, whose empty draft would leave it in
        // place.
        if (TextUtils.isEmpty(draft)) {
            CustomerServiceSPUtils.getInstance(this).removeDraftById(appContext, otherPartyId);
        } else {
            CustomerServiceSPUtils.getInstance(this).putDraft(appContext, otherPartyId, draft);
            mFaceRelativeLayout.et_sendmessage.setText("");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The null checks cover the case where initUI has not run yet because history is still
        // loading.
        if (mFaceRelativeLayout != null && mFaceRelativeLayout.et_sendmessage != null) {
            mFaceRelativeLayout.et_sendmessage.requestFocus();
        }

        // Sent each time the screen returns to the foreground.
        Intent intent = new Intent();
        intent.setAction("NOTIFICATION_DELETED_ACTION");
        sendBroadcast(intent);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A null title means initUI has not run, so the new intent is ignored rather than
        // switching before the adapters exist.
        if (mTitle == null) {
            return;
        }
        // Only the otherPartyId extra is read; the course and paper entry extras are not handled
        // for an already open screen, and the same id changes nothing.
        long toId = intent.getLongExtra("otherPartyId", 0);
        if (toId == otherPartyId) {
            return;
        } else {
            changeCurrentChatObject(toId);
        }
    }

    /**
     * Handles the SEND_COURSE and SEND_TESTPAPER messages posted from handleRecyclerView;
     * handleMessage uses the context field, which onDestroy sets to null.
     */
    private static class CustomServiceHandler extends Handler {
        private WeakReference<CustomServiceActivity> mOuter;
        private CustomServiceActivity context;

        CustomServiceHandler(CustomServiceActivity context) {
            mOuter = new WeakReference<>(context);
            this.context = mOuter.get();
        }

        @Override
        public void handleMessage(android.os.Message msg) {
            if (context == null)
                return;
            switch (msg.what) {
                case SEND_COURSE:
                    context.structureCourseMsgAndSend(SEND_COURSE);
                    break;
                case SEND_TESTPAPER:
                    context.structureCourseMsgAndSend(SEND_TESTPAPER);
                    break;
            }
        }
    }

    private GalleryFinal.OnHanlderResultCallback onHanlderResultCallback = new GalleryFinal.OnHanlderResultCallback() {
        @Override
        public void onHanlderSuccess(int requestCode, List<PhotoInfo> resultList) {
            switch (requestCode) {
                case REQUEST_CODE_PHOTO:
                    long msgId = System.currentTimeMillis();
                    // Build a picture message for each selected photo
                    for (int i = 0; i < resultList.size(); i++) {
                        structureNewPictureMsg(resultList.get(i).getPhotoPath(), msgId + i);
                    }
                    notifyMsgAdapterAndScrollToBottom(true);
                    break;
                case REQUEST_CODE_CAMERA:
                    // Build a picture message for the captured photo
                    structureNewPictureMsg(resultList.get(0).getPhotoPath(), System.currentTimeMillis());
                    notifyMsgAdapterAndScrollToBottom(true);
                    break;
            }
        }

        // Adds the message only to CustomerService's list for the open partner; unlike
        // addMessageAndNotify, it neither touches Communication nor reorders conversations, and
        // the caller does the refresh.
        private void structureNewPictureMsg(String filePath, long msgId) {
            Message message = new Message();
            message.setAccountId("" + appContext.userInfo.accountId);
            message.setId(msgId);
            message.setSendTime(msgId);
            message.setPictureLocalPath(filePath);
            message.setType(502);
            message.setSendState(10002); // sending
            CustomerService.getCustomServiceMsgsById(otherPartyId).add(message);
        }

        @Override
        public void onHanlderFailure(int requestCode, String errorMsg) {
            // The error text from the gallery library is shown as is in a short toast.
            ToastUtils.makeText(CustomServiceActivity.this, errorMsg, Toast.LENGTH_SHORT);
        }
    };

}
