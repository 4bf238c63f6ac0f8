/*
 * Shows one category of notifications, chosen by the "type" intent extra, as a list loaded in
 * pages of 12. Each fetch runs on a pool thread and its result reaches the main thread through
 * SystemMessageActivitytHandler. That handler builds the adapter for the first page, or for a
 * pull-to-refresh puts the new page in front of the loaded entries after start has grown by 12.
 * Tapping a row opens a screen chosen by the type and the entry's child event type. A long press
 * opens a delete popup, which sends a request that removes the entry when it succeeds. Once
 * onDestroy clears the handler's activity reference, results that arrive later are ignored.
 */
package com.veldelin.simpleness.communication;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.veldelin.cus.xyketang.R;
import com.veldelin.simpleness.activity.BaseActivity;
import com.veldelin.simpleness.activity.CourseDetailActivity;
import com.veldelin.simpleness.activity.LoginActivity;
import com.veldelin.simpleness.activity.MyCourseActivity;
import com.veldelin.simpleness.activity.WebActivity;
import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.http.HttpHelper;
import com.veldelin.simpleness.http.JsonParse;
import com.veldelin.simpleness.http.UrlHelper;
import com.veldelin.simpleness.utils.DialogUtils;
import com.veldelin.simpleness.utils.HandlerTypeUtils;
import com.veldelin.simpleness.utils.PopupWindowUtil;
import com.veldelin.simpleness.utils.ThreadPoolUtil;
import com.veldelin.simpleness.utils.ToastUtils;
import com.veldelin.simpleness.utils.UIUtils;
import com.veldelin.simpleness.utils.WebFragmentUtils;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

//系统消息的UI
public class SystemMessageActivity extends BaseActivity{

    private AppContext appContext;
    /**
     * The row index from the last long press, read later by requestDeleteUrl.
     */
    private int deletePosition;
    /**
     * The category from the intent. It picks the title, the request URL and the tap behaviour.
     */
    private String type;
    private TextView title;
    private RecyclerView recyclerView;
    private SystemMessageAdapter messageAdapter;
    private SwipeRefreshLayout refreshLayout;
    private SystemMessageActivitytHandler handler;
    private TextView drawable_left;
    private LinearLayoutManager linearLayoutManager;
    /**
     * The offset of the next page request. It grows by 12 per refresh, drops back by 12 when a
     * refresh fails, and drops by 1 per successful delete.
     */
    private int start = 0;
    /**
     * Holds the loaded entries and the server total. It is replaced by the first page and added to
     * by refreshes.
     */
    private SystemMessage systemMessage;
    private RelativeLayout rel_no_data;
    /***************************************************进行生命周期相关的方法操作***************************************************/
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBaseContentView(R.layout.acitivity_systemmessage);
        // Created before initData so the worker thread in requestData has a handler to post to.
        handler = new SystemMessageActivitytHandler(this);
        appContext = (AppContext) getApplication();
        // Must run before initUI, since setTitle switches on type. A null type throws
        // NullPointerException there.
        initIntent();
        initUI();
        initData();
    }

    /***************************************************进行数据相关方法操作***************************************************/
    private void initData() {
        DialogUtils.loading(this);
        // A placeholder that the handler replaces when the first page succeeds.
        systemMessage = new SystemMessage();
        requestData(false);
    }

    private void setData(){
        linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        // The adapter holds the entity list of the current systemMessage. Refreshes addAll into
        // that same list, so notifyDataSetChanged is enough to show them.
        messageAdapter = new SystemMessageAdapter(appContext, systemMessage.getMessageEntities());
        recyclerView.setAdapter(messageAdapter);

        //将位置移到最后一个
        recyclerView.scrollToPosition(systemMessage.getMessageEntities().size() - 1);
        messageAdapter.setOnItemClickListener(new SystemMessageAdapter.OnItemClickListener() {
            @Override
            public void OnItemClick(int position) {
                if (! UIUtils.isNetworkAvailable()) {
                    ToastUtils.makeText(appContext,"请检查网络设置",Toast.LENGTH_SHORT);
                    return;
                }

                // Only these three types react to a tap. Other types, such as "QA" or "allGossip",
                // do nothing.
                if(type.equals("systemMessage")){
                    // A null child event type throws NullPointerException in this string switch.
                    switch (systemMessage.getMessageEntities().get(position).getChildEventType()){
                        case "courseShare":
                            if (! UIUtils.isNetworkAvailable()) {
                                ToastUtils.makeText(appContext,"网络异常，请检查网络设置",Toast.LENGTH_SHORT);
                                return;
                            }
                            // A logged-out user is sent to login instead of the membership page.
                            if (!appContext.isLogin()) {
                                Intent loginIntent = new Intent(SystemMessageActivity.this, LoginActivity.class);
                                startActivity(loginIntent);
                                return;
                            }
                            Intent itent = new Intent(appContext, WebActivity.class);
                            itent.putExtra("pageType", WebFragmentUtils.MY_VIP);
                            itent.putExtra("webUrl", UrlHelper.getMyMembers);
                            SystemMessageActivity.this.startActivity(itent);
                            break;
                        case "awardActivity":
                            // The detail URL is the activityDetail base followed by the entry's
                            // event id.
                            String url = UrlHelper.activityDetail + systemMessage.getMessageEntities().get(position).getEventId();
                            Intent intent = new Intent(SystemMessageActivity.this, WebActivity.class);
                            intent.putExtra("award_title", "会员有奖活动");
                            intent.putExtra("pageType", WebFragmentUtils.AWARD_ACTIVITY_DETAIL);
                            intent.putExtra("webUrl", url);
                            // Marks the entry used before leaving, so the adapter redraws the row
                            // in its used state.
                            systemMessage.getMessageEntities().get(position).setUsed(true);
                            messageAdapter.notifyDataSetChanged();

                            startActivity(intent);
                            break;
                        case "memberCheck":
                            if (! UIUtils.isNetworkAvailable()) {
                                ToastUtils.makeText(appContext,"网络异常，请检查网络设置",Toast.LENGTH_SHORT);
                                return;
                            }
                            // Opens only when the entry has a non-empty URL. Otherwise the tap
                            // does nothing.
                            if (!TextUtils.isEmpty(systemMessage.getMessageEntities().get(position).getUrlForApp()))
                                startActivity(new Intent(appContext, WebActivity.class)
                                        .putExtra("pageType", WebFragmentUtils.OTHER)
                                        .putExtra("webUrl", systemMessage.getMessageEntities().get(position).getUrlForApp()));
                            break;
                    }
                }else if(type.equals("schoolTimeRemind")){
                    Intent intent = new Intent(SystemMessageActivity.this, CourseDetailActivity.class);
                    // The event id becomes a string through concatenation with "".
                    intent.putExtra("course_id", systemMessage.getMessageEntities().get(position).getEventId() + "");
                    intent.putExtra("isLive", true);
                    // 设置有人点击过
                    systemMessage.getMessageEntities().get(position).setUsed(true);
                    messageAdapter.notifyDataSetChanged();

                    startActivity(intent);

                }else if(type.equals("openClassRemind")){
                    systemMessage.getMessageEntities().get(position).setUsed(true);
                    messageAdapter.notifyDataSetChanged();

                    startActivity(new Intent(SystemMessageActivity.this,MyCourseActivity.class));
                }
            }
        });

        messageAdapter.setOnItemLongClickListener(new SystemMessageAdapter.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClickListener(View view, int position, int x, int y) {
                // The selected row is kept for the delete popup. It is read when the delete
                // request starts.
                deletePosition = position;
                // A new popup is built for every long press.
                PopupWindow popupWindow = getPopMenu();
                // Places the popup from the touch coordinates and the size of its content,
                // relative to the top-start corner of mainlayout.
                int[] pos = PopupWindowUtil.calculatePopWindowPos(view.getContext(), x, y, popupWindow.getContentView());
                popupWindow.showAtLocation(findViewById(R.id.mainlayout), Gravity.TOP | Gravity.START, pos[0], pos[1]);
                // Returning true consumes the long press.
                return true;
            }
        });
    }

    private void requestData(final boolean isRefresh){
        // The network call runs off the main thread. Its result reaches the UI only through
        // handler.
        ThreadPoolUtil.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // start is read when the task runs, so it already includes the +12 that onRefresh
                // applied.
                String url = UrlHelper.getCommunicationByType(type, start, 12);
                try {
                    // This local shadows the field. The field changes only in the handler, on the
                    // main thread.
                    SystemMessage systemMessage;
                    String response = HttpHelper.doCookieGet(appContext, url);
                    systemMessage = JsonParse.getSystemMessage(response);
                    Message message = Message.obtain();
                    message.obj = systemMessage;
                    // arg1 tells the handler whether to prepend a refresh page or to replace
                    // everything with the first page.
                    message.arg1 = isRefresh ? 1 : 0;
                    // Anything other than success with a positive total goes to 301, which shows
                    // the empty view, or to 303 on a refresh.
                    if (systemMessage.isSuccess() && systemMessage.getTotalCount() > 0){
                        message.what = HandlerTypeUtils.SYSTEMMESSAGE_SUCCESS;
                    }else{
                        message.what = isRefresh ? HandlerTypeUtils.SYSTEMMESSAGE_REFRESHFAIL : HandlerTypeUtils.SYSTEMMESSAGE_FAIL;
                    }
                    handler.sendMessage(message);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Network and parse exceptions take the same failure codes as an unsuccessful
                    // response.
                    handler.sendEmptyMessage(isRefresh ? HandlerTypeUtils.SYSTEMMESSAGE_REFRESHFAIL : HandlerTypeUtils.SYSTEMMESSAGE_FAIL);
                }
            }
        });
    }

    /***************************************************控件相关方法操作***************************************************/
    private void initUI() {
        drawable_left = (TextView)findViewById(R.id.drawable_left);
        title = (TextView) findViewById(R.id.title);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        rel_no_data = (RelativeLayout) findViewById(R.id.rel_no_data);

        // A pull loads the next page, which the handler puts in front of the current entries.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (UIUtils.isNetworkAvailable()) {
                    // A null adapter means the first page has not loaded, so a pull only stops
                    // the indicator.
                    if (messageAdapter != null) {
                        // Stops when everything is loaded. With 24 entries held and a total of 24,
                        // no request is sent.
                        if(systemMessage.getMessageEntities().size() >= systemMessage.getTotalCount()){
                            refreshLayout.setRefreshing(false);
                            return;
                        }
                        // The offset moves before the request. The handler moves it back if the
                        // refresh fails.
                        start += 12;
                        requestData(true);
                    } else {
                        refreshLayout.setRefreshing(false);
                    }
                } else {
                    ToastUtils.makeText(appContext, "请检查网络设置", Toast.LENGTH_SHORT);
                    refreshLayout.setRefreshing(false);
                }
            }
        });

        drawable_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Needs title found above. A type not in the switch leaves the title as it is.
        setTitle();
    }

    private void setTitle(){
        switch (type){
            case "QA":
                title.setText("答疑");
                break;
            case "openClassRemind":
                title.setText("开通提醒");
                break;
            case "schoolTimeRemind":
                title.setText("上课提醒");
                break;
            case "allGossip":
                title.setText("留言板");
                break;
            case "systemMessage":
                title.setText("系统消息");
                break;
        }
    }

    /**
     * 弹出删除会话的菜单
     */
    private PopupWindow getPopMenu() {
        View contentView = LayoutInflater.from(SystemMessageActivity.this).inflate(R.layout.popupmenu_delete, null);
        // The last argument makes the popup focusable.
        final PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);
        // 设置背景
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false lets every touch go through to the popup's normal handling.
                return false;
            }
        });

        // 删除
        TextView deleteTx = (TextView) contentView.findViewById(R.id.delete);
        deleteTx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup closes before the network check, so it is gone whether or not the
                // request is sent.
                popupWindow.dismiss();
                if (! UIUtils.isNetworkAvailable()) {
                    ToastUtils.makeText(appContext,"请检查网络设置",Toast.LENGTH_SHORT);
                    return;
                }
                // This loading dialog is closed by the handler's delete-success or delete-fail
                // case.
                DialogUtils.loading(SystemMessageActivity.this);
                requestDeleteUrl();
            }
        });
        return popupWindow;
    }

    private void requestDeleteUrl(){
        // The id and entry come from the row that was long-pressed (deletePosition) and are read
        // before the worker thread starts.
        final SystemMessage.SystemMessageEntity entity = systemMessage.getMessageEntities().get(deletePosition);
        final String url = UrlHelper.getDeleteSystemMessageUrl+entity.getId();
        ThreadPoolUtil.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String response = HttpHelper.doCookieGet(appContext, url);
                    JSONObject jsonObject = new JSONObject(response);
                    // A missing "success" key reads as false, and a missing "message" then gives
                    // an empty string.
                    if (jsonObject.optBoolean("success")) {
                        Message sendMessage = Message.obtain();
                        sendMessage.obj = entity;
                        sendMessage.what = HandlerTypeUtils.SYSTEMMESSAGEDELETE_SUCCESS;
                        handler.sendMessage(sendMessage);
                    }else{
                        String message = jsonObject.optString("message");
                        Message sendMessage = Message.obtain();
                        sendMessage.obj = message;
                        sendMessage.what = HandlerTypeUtils.SYSTEMMESSAGEDELETE_FAIL;
                        handler.sendMessage(sendMessage);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Message sendMessage = Message.obtain();
                    // Any exception, including malformed JSON, is reported with a fixed failure
                    // text.
                    sendMessage.obj = "删除失败";
                    sendMessage.what = HandlerTypeUtils.SYSTEMMESSAGEDELETE_FAIL;
                    handler.sendMessage(sendMessage);
                }
            }
        });
    }

    /***************************************************其他相关方法操作***************************************************/
    private void initIntent() {
        // Null when the extra is absent.
        type = getIntent().getStringExtra("type");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // With context cleared, handleMessage returns at once for results that arrive after
        // destruction.
        handler.context = null;
    }

    /**
     * Declared static so it does not implicitly hold the activity. The activity is reached through
     * the context field instead.
     */
    private static class SystemMessageActivitytHandler extends Handler{
        private WeakReference<SystemMessageActivity> mOuter;
        private SystemMessageActivity context;

        private SystemMessageActivitytHandler(SystemMessageActivity context){
            mOuter = new WeakReference<SystemMessageActivity>(context);
            // handleMessage reads this field, which stays set until onDestroy clears it.
            this.context = mOuter.get();
        }

        @Override
        public void handleMessage(Message msg) {
            if (context == null)
                return;
            switch (msg.what){
                case HandlerTypeUtils.SYSTEMMESSAGE_SUCCESS:
                    boolean isRefresh;
                    SystemMessage systemMessage = (SystemMessage) msg.obj;
                    isRefresh = msg.arg1 == 1;
                    // The total is updated on every success, and onRefresh compares against it.
                    context.systemMessage.setTotalCount(systemMessage.getTotalCount());
                    if(isRefresh){
                        // Puts the new page in front. The scroll goes to the last new entry, index
                        // 11 for a page of 12, so the previously first row sits just below it.
                        context.systemMessage.getMessageEntities().addAll(0,systemMessage.getMessageEntities());
                        context.messageAdapter.notifyDataSetChanged();
                        context.linearLayoutManager.scrollToPositionWithOffset(systemMessage.getMessageEntities().size() - 1, 0);
                        context.refreshLayout.setRefreshing(false);
                    }else{
                        // The first page replaces the placeholder and setData builds the adapter
                        // around it.
                        context.systemMessage = systemMessage;
                        context.setData();
                    }
                    DialogUtils.dismissLoading();
                    break;
                case HandlerTypeUtils.SYSTEMMESSAGE_FAIL:
                    DialogUtils.dismissLoading();
                    // A failed first load, or an empty result, shows the no-data view.
                    context.rel_no_data.setVisibility(View.VISIBLE);
                    break;
                case HandlerTypeUtils.SYSTEMMESSAGE_REFRESHSUCCESS:
                    context.refreshLayout.setRefreshing(false);
                    if (context.messageAdapter != null) {
                        context.messageAdapter.notifyDataSetChanged();
                        context.recyclerView.scrollToPosition(12);
                    }
                    break;
                case HandlerTypeUtils.SYSTEMMESSAGE_REFRESHFAIL:
                    context.refreshLayout.setRefreshing(false);
                    // Undoes the +12 from onRefresh so the same page is requested again next time.
                    context.start -= 12;
                    break;
                case HandlerTypeUtils.SYSTEMMESSAGEDELETE_SUCCESS:
                    DialogUtils.dismissLoading();
                    // Removes by object equality. start drops by 1 because the server now holds
                    // one fewer item before the next page, so an offset of 12 becomes 11.
                    context.systemMessage.getMessageEntities().remove(msg.obj);
                    context.start--;
                    context.messageAdapter.notifyDataSetChanged();
                    // Shows the no-data view once the last entry is deleted.
                    if (context.systemMessage.getMessageEntities().size() == 0)
                        context.rel_no_data.setVisibility(View.VISIBLE);
                    ToastUtils.makeTip(context.appContext, "删除成功", Toast.LENGTH_SHORT);
                    break;
                case HandlerTypeUtils.SYSTEMMESSAGEDELETE_FAIL:
                    DialogUtils.dismissLoading();
                    // Either the server's message or the fixed failure text from the exception
                    // path.
                    String message1 = (String) msg.obj;
                    ToastUtils.makeText(context.appContext,message1, Toast.LENGTH_SHORT);
                    break;
            }
        }
    }
}
