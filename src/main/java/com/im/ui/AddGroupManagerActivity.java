/*
 * Lists the group members eligible for promotion and sends the request that makes a tapped member
 * an administrator. onCreate reads the group id, group name, member name and icon from the intent
 * and the org id from preferences. initData then fetches the member list in the background.
 * parseJson turns the reply into adapter data through rebuildData, which keeps only role 3 members
 * and refreshes cached user names and icons. A tap calls addManagerRequest, and on success the
 * screen closes and two reminder messages go out, one to the group and one to the promoted member.
 */
package com.im.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.veldelin.cus.xyketang.R;
import com.veldelin.simpleness.activity.BaseActivity;
import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.http.HttpHelper;
import com.google.gson.Gson;
import com.im.IM;
import com.im.adapter.GroupMembersAdapter;
import com.im.bean.ChatUsersInfoBean;
import com.im.bean.GroupMembersInfo;
import com.im.bean.IndexGroupMembersInfo;
import com.im.bean.MsgBean;
import com.im.http.UrlHelper;
import com.im.utils.AppLog;
import com.im.utils.DialogUtils;
import com.im.utils.MsgManager;
import com.im.utils.SpUtils;
import com.im.utils.StringUtils;
import com.im.utils.ToastUtils;
import com.veldelin.simpleness.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

import me.yokeyword.indexablerv.IndexableAdapter;
import me.yokeyword.indexablerv.IndexableLayout;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加群管理员
 */

public class AddGroupManagerActivity extends BaseActivity implements View.OnClickListener {

    private final String TAG = getClass().getSimpleName();

    private AppContext appContext;
    private List<IndexGroupMembersInfo> mDatas;
    private GroupMembersAdapter adapter;
    private GroupMembersInfo membersInfo;
    /**
     * These values come from the launching intent. gId must be numeric because it is parsed as the
     * reminder's sender id.
     */
    private String gId, orgId, groupName, groupMemberName, iconUrl;

    private IndexableLayout indexableLayout;
    private Handler mHandler = new Handler();

    private RelativeLayout no_data;
    private TextView title,back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBaseContentView(R.layout.activity_add_group_manager);
        appContext = (AppContext) getApplication();
        Intent intent = getIntent();
        gId = intent.getStringExtra("gId");
        // Empty when no org id is saved, and it is still sent in the add request.
        orgId=SpUtils.getInstance(this).get("netschoolId","");
        groupName=intent.getStringExtra("groupName");
        groupMemberName=intent.getStringExtra("groupMemberName");
        iconUrl=intent.getStringExtra("iconUrl");
        initView();
        initData();
    }

    private void initView() {
        back = (TextView) findViewById(R.id.drawable_left);
        back.setOnClickListener(this);
        title = (TextView) findViewById(org.xwalk.core.R.id.title);
        title.setText("添加管理员");
        indexableLayout = (IndexableLayout) findViewById(R.id.indexable);
        no_data = (RelativeLayout) findViewById(R.id.rel_no_data);

    }

    /**
     * Shows the loading dialog before the background fetch, and onPostExecute dismisses it. A null
     * or empty reply leaves the list unset and shows no message.
     */
    private void initData() {
        DialogUtils.loading(this, "加载中");
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                AppLog.d(TAG, UrlHelper.getGroupMemberUrl(gId));
                return HttpHelper.doCookieGet(AddGroupManagerActivity.this, UrlHelper.getGroupMemberUrl(gId));
            }

            @Override
            protected void onPostExecute(String json) {
                super.onPostExecute(json);
                // Dismisses only if the dialog is still showing.
                if (!DialogUtils.isDissMissLoading()) {
                    DialogUtils.dismissLoading();
                }
                if (!TextUtils.isEmpty(json)) {
                    AppLog.d(TAG, json);
                    parseJson(json);
                }
            }
        }.execute();
    }


    /**
     * Gson maps the whole reply to GroupMembersInfo. The adapter is attached first and then given
     * the filtered list.
     */
    private void parseJson(String json) {
        membersInfo = new Gson().fromJson(json, GroupMembersInfo.class);
        //设置适配器
        adapter = new GroupMembersAdapter(this);
        indexableLayout.setAdapter(adapter);
        mDatas = rebuildData();
        adapter.setDatas(mDatas);
        //排序
        indexableLayout.setCompareMode(0);
        indexableLayout.setOverlayStyle_Center();
        // The click hands the entity, its photo url and account id to addManagerRequest. No
        // loading dialog is shown for that request.
        adapter.setOnItemContentClickListener(new IndexableAdapter.OnItemContentClickListener<IndexGroupMembersInfo>() {
            @Override
            public void onItemClick(View v, int originalPosition, int currentPosition, final IndexGroupMembersInfo entity) {
                final String photoUrl=entity.getPhotoUrl();
                final int accountId=entity.getAccountId();
                addManagerRequest(entity, photoUrl, accountId);
            }
        });
    }


    /**
     * Copies each role 3 member into an IndexGroupMembersInfo, using "未知" when the name is blank,
     * and drops every other role. A member already in mChatUsersInfoArray gets its cached name and
     * icon overwritten and pushed through updateHeadIcon. getData() and getList() must be
     * non-null, or the loop throws a NullPointerException.
     */
    private List<IndexGroupMembersInfo> rebuildData(){
        List<IndexGroupMembersInfo> allDatas = new ArrayList<>();
        for(int i=0;i<membersInfo.getData().getList().size();i++){
            GroupMembersInfo.DataBean.ListBean listBean = membersInfo.getData().getList().get(i);
            if(listBean.getRole()==3){
                IndexGroupMembersInfo indexGroupMembersInfo = new IndexGroupMembersInfo();
                if(StringUtils.isEmpty(listBean.getMemberName())){
                    indexGroupMembersInfo.setMemberName("未知");
                }else{
                    indexGroupMembersInfo.setMemberName(listBean.getMemberName());
                }
                indexGroupMembersInfo.setPhotoUrl(listBean.getPhotoUrl());
                indexGroupMembersInfo.setGroupId(listBean.getGroupId());
                indexGroupMembersInfo.setAccountId(listBean.getAccountId());
                indexGroupMembersInfo.setRole(listBean.getRole());
                allDatas.add(indexGroupMembersInfo);
                ChatUsersInfoBean chatUsersInfoBean = IM.getInstance().mChatUsersInfoArray.get(indexGroupMembersInfo.getAccountId());
                if(chatUsersInfoBean != null){
                    chatUsersInfoBean.userName = indexGroupMembersInfo.getMemberName();
                    chatUsersInfoBean.userIcon = indexGroupMembersInfo.getPhotoUrl();
                    IM.getInstance().updateHeadIcon(chatUsersInfoBean);
                }
            }
        }
        return allDatas;
    }

    //添加管理员
    private void addManagerRequest(final IndexGroupMembersInfo entity, final String photoUrl, final int accountId) {
        // Without a network nothing is sent and no feedback is shown.
        if (UIUtils.isNetworkAvailable()) {
            new AsyncTask<Void, Void, String>() {
                @Override
                protected String doInBackground(Void... params) {
                    return HttpHelper.doCookieGet(AddGroupManagerActivity.this, UrlHelper.getAddManagerUrl(gId, accountId + "", orgId));
                }

                @Override
                protected void onPostExecute(String json) {
                    super.onPostExecute(json);
                    if (!DialogUtils.isDissMissLoading()) {
                        DialogUtils.dismissLoading();
                    }
                    if (!TextUtils.isEmpty(json)) {
                        AppLog.d(TAG, json);
                        try {
                            JSONObject jsonObject = new JSONObject(json);
                            // optBoolean gives false when success is absent, so such a reply is
                            // treated as a failure. Its toast then shows message, which optString
                            // returns as empty when missing.
                            boolean success = jsonObject.optBoolean("success");
                            final String message = jsonObject.optString("message");
                            if (success) {
                                // finish only schedules the close, so the reminders below are
                                // still sent. onDestroy then sends the add-manager broadcast.
                                finish();
                                String smsContent;
                                String nickName=entity.getMemberName();
                                // The reminder text joins the current user's screen name and the
                                // member's nickname with fixed text between them.
                                smsContent = appContext.userInfo.screenName + "\u5c06"
                                        + nickName + "\u8bbe\u7f6e\u4e3a\u7ba1\u7406\u5458";
                                // The first reminder goes to the group, with receive type 0 and
                                // both recipient and sender set from gId. Integer.parseInt throws
                                // NumberFormatException for a non-numeric gId, and the
                                // JSONException handler does not catch it.
                                MsgBean msgBean = new MsgBean();
                                msgBean.setContent(smsContent);
                                msgBean.setMsgType(MsgBean.MESSAGE_TYPE_REMIND);
                                msgBean.setMsgTime(System.currentTimeMillis());
                                msgBean.setRecvId(gId);
                                msgBean.setRecvType(0);
                                msgBean.setMsgId(0);
                                msgBean.setSenderName(appContext.userInfo.screenName);
                                msgBean.setSenderId(Integer.parseInt(gId));
                                MsgManager.getInstace().sendRemindMsg(msgBean);
                                // The same MsgBean is reused for the second reminder, to the
                                // promoted member. Content is cleared, the group icon and name are
                                // added, notice type is set to 0 and the recipient becomes the
                                // account id. Time and sender name carry over from the first send.
                                msgBean.setContent("");
                                msgBean.setSenderIcon(iconUrl);
                                //设置为个人消息
                                msgBean.setRecvType(1);
                                //设置 设置为管理员
                                msgBean.setGroupName(groupName);
                                msgBean.setNoticeType(0);
                                msgBean.setRecvId(accountId+"");
                                MsgManager.getInstace().sendRemindMsg(msgBean);

                            } else {
                                //提示:message
                                ToastUtils.makeText(AddGroupManagerActivity.this, message, Toast.LENGTH_SHORT);

                            }
                        } catch (JSONException e) {
                            // A malformed reply ends here and shows a generic failure toast, and
                            // the screen stays open.
                            e.printStackTrace();
                            ToastUtils.makeText(AddGroupManagerActivity.this, "添加失败", Toast.LENGTH_SHORT);
                        }
                    }
                }
            }.execute();
        }

    }

    private void sendAddManagerBroadcast() {
        Intent intent = new Intent();
        intent.setAction("com.veldelin.netSchool.addManager");
        sendBroadcast(intent);
    }

    @Override
    protected void onDestroy() {
        // The add-manager broadcast goes out on every destroy, including after the back button,
        // not only after a successful add.
        sendAddManagerBroadcast();
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.drawable_left:
                finish();
                break;
        }
    }
}
