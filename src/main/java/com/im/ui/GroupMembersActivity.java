/*
 * Shows the members of one group, fetched from the server, in an indexed list with a header
 * section. onCreate reads the group id and display extras, registers a broadcast receiver, sets up
 * the views and starts a background GET. The worker thread parses the JSON into membersInfo and
 * posts message 1 or 2 to mHandler, which either builds the adapters on the main thread or shows
 * the empty view. Members with role 3 fill the indexed body, and roles 1, 2 and 4 fill a header
 * titled "管理员"; both passes also refresh cached chat names and icons in IM. A
 * "com.netSchool.changeManager" broadcast sets refresh and reloads everything.
 */
package com.im.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldelin.cus.xyketang.R;
import com.veldelin.simpleness.activity.BaseActivity;
import com.veldelin.simpleness.http.HttpHelper;
import com.google.gson.Gson;
import com.im.IM;
import com.im.adapter.GroupMembersAdapter;
import com.im.bean.ChatUsersInfoBean;
import com.im.bean.GroupMembersInfo;
import com.im.bean.IndexGroupMembersInfo;
import com.im.http.UrlHelper;
import com.im.utils.DialogUtils;
import com.im.utils.StringUtils;
import com.veldelin.simpleness.utils.ThreadPoolUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.yokeyword.indexablerv.IndexableAdapter;
import me.yokeyword.indexablerv.IndexableLayout;
import me.yokeyword.indexablerv.SimpleHeaderAdapter;

public class GroupMembersActivity extends BaseActivity implements View.OnClickListener{
    private GroupMembersAdapter adapter;
    /**
     * Written on the pool thread in initData and read on the main thread by rebuildData and
     * rebuildManagerData, only after message 1 has been posted.
     */
    private GroupMembersInfo membersInfo;
    private IndexableLayout indexableLayout;
    private SimpleHeaderAdapter<IndexGroupMembersInfo> headerAdapter;
    private List<IndexGroupMembersInfo> mDatas;
    private List<IndexGroupMembersInfo> headListInfors;
    private TextView back;
    private TextView title;
    private TextView set_manager;
    private Context mContext;
    private String gId;
    private String groupMemberName;
    private String groupName;
    private String iconUrl;
    private RelativeLayout no_data;
    /**
     * Set by the receiver so that the next initAdapter removes the previous header adapter before
     * adding a new one; without it each reload would stack another header. It is cleared once
     * handled.
     */
    private boolean refresh = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBaseContentView(R.layout.activity_group_members);
        mContext = GroupMembersActivity.this;
        IntentFilter intentFilter = new IntentFilter();
        // Registered before initData so a change broadcast can trigger a reload at any time; it is
        // unregistered in onDestroy.
        intentFilter.addAction("com.netSchool.changeManager");
        registerReceiver(receiver, intentFilter);
        Intent intent = getIntent();
        gId = intent.getStringExtra("gId");
        groupMemberName = intent.getStringExtra("groupMemberName");
        groupName = intent.getStringExtra("groupName");
        iconUrl = intent.getStringExtra("iconUrl");
        initView();
        initData();

    }

    /**
     * Runs on the main thread after a successful fetch. It creates a fresh adapter on every call
     * and installs it on the layout, fills it from role-3 members, then builds and adds the header
     * from roles 1, 2 and 4.
     */
    private void initAdapter() {
        DialogUtils.dismissLoading();
        adapter = new GroupMembersAdapter(this);
        if (refresh){
            if (headerAdapter != null){
                indexableLayout.removeHeaderAdapter(headerAdapter);
            }
            indexableLayout.setAdapter(adapter);
            refresh = false;
        }else {
            // 设置数据源
            indexableLayout.setAdapter(adapter);

        }
        // rebuildData dereferences getData().getList() without null checks, so this must run only
        // after membersInfo was parsed and reported success.
        mDatas = rebuildData();
        adapter.setDatas(mDatas);
        // 设置右侧指示器的对比模式
        indexableLayout.setCompareMode(0);
        indexableLayout.setOverlayStyle_Center();
        adapter.setOnItemContentClickListener(new IndexableAdapter.OnItemContentClickListener<IndexGroupMembersInfo>() {
            @Override
            public void onItemClick(View v, int originalPosition, int currentPosition, IndexGroupMembersInfo entity) {
                // Tapping the signed-in user's own entry does nothing; any other member opens the
                // profile screen with its group and account ids.
                if (entity.getAccountId() != IM.getInstance().userInfo.accountId) {
                    Intent intent = new Intent(mContext, PersonnerInforActivity.class);
                    intent.putExtra("groupId", entity.getGroupId());
                    intent.putExtra("accountId", entity.getAccountId());
                    startActivity(intent);
                }
            }
        });

        // Clicks on index titles are ignored.
        adapter.setOnItemTitleClickListener(new IndexableAdapter.OnItemTitleClickListener() {
            @Override
            public void onItemClick(View v, int currentPosition, String indexTitle) {
            }
        });

        // 添加头布局
        headListInfors = rebuildManagerData();
        // The header shares the body adapter and appears under the index "管" with the title "管理员",
        // listing the entries from rebuildManagerData.
        headerAdapter = new SimpleHeaderAdapter<>(adapter, "管","管理员", headListInfors);
        indexableLayout.addHeaderAdapter(headerAdapter);
    }

    /**
     * Shows a loading dialog and fetches on a ThreadPoolUtil thread. A null body, a parse that
     * yields null, or isSuccess() false all post message 2. The result reaches the views through
     * mHandler because they may only be touched on the main thread.
     */
    private void initData() {
        DialogUtils.loading(mContext, "加载中");
        Log.e( "==群列表url=", UrlHelper.getGroupMemberUrl(gId));
        ThreadPoolUtil.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                String json = HttpHelper.doCookieGet(mContext, UrlHelper.getGroupMemberUrl(gId));
                if (json != null) {
                    membersInfo = new Gson().fromJson(json, GroupMembersInfo.class);
                    if (membersInfo != null && membersInfo.isSuccess()) {

                        mHandler.sendEmptyMessage(1);
                    }
                    else{
                        mHandler.sendEmptyMessage(2);
                    }
                } else {
                    mHandler.sendEmptyMessage(2);
                }
            }
        });
    }

    /**
     * Created while the activity is constructed on the main thread, so this Handler delivers on
     * the main looper.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    initAdapter();
                    break;
                // The loading dialog is closed and the no-data view shown; any list already on
                // screen is left as it was.
                case 2:
                    DialogUtils.dismissLoading();
                    no_data.setVisibility(View.VISIBLE);
                    break;

            }
        }
    };

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.netSchool.changeManager".equals(intent.getAction())) {
                refresh = true;
                initData();
            }
        }
    };

    /**
     * Copies only members with role 3, replacing an empty name with "未知". For example, roles [1,
     * 3, 3, 4] give two entries here and two in the header.
     */
    private List<IndexGroupMembersInfo> rebuildData() {
        List<IndexGroupMembersInfo> list = new ArrayList<>();
        for (int i = 0; i < membersInfo.getData().getList().size(); i++) {
            if (membersInfo.getData().getList().get(i).getRole() == 3) {
                IndexGroupMembersInfo groupMembersInfo = new IndexGroupMembersInfo();
                if (StringUtils.isEmpty(membersInfo.getData().getList().get(i).getMemberName())) {
                    groupMembersInfo.setMemberName("未知");
                } else {
                    groupMembersInfo.setMemberName(membersInfo.getData().getList().get(i).getMemberName());
                }
                groupMembersInfo.setPhotoUrl(membersInfo.getData().getList().get(i).getPhotoUrl());
                groupMembersInfo.setGroupId(membersInfo.getData().getList().get(i).getGroupId());
                groupMembersInfo.setAccountId(membersInfo.getData().getList().get(i).getAccountId());
                groupMembersInfo.setRole(membersInfo.getData().getList().get(i).getRole());
                list.add(groupMembersInfo);
                // 更新
                ChatUsersInfoBean info = IM.getInstance().mChatUsersInfoArray.get(groupMembersInfo.getAccountId());
                if (info != null) {
                    info.userName = groupMembersInfo.getMemberName();
                    info.userIcon = groupMembersInfo.getPhotoUrl();
                    IM.getInstance().updateHeadIcon(info);
                }
            }
        }
        return list;
    }

    /**
     * Same copy as rebuildData but for roles 1, 2 and 4, and the member name is taken as is, with
     * no "未知" default.
     */
    private List<IndexGroupMembersInfo> rebuildManagerData() {
        List<IndexGroupMembersInfo> list = new ArrayList<>();
        for (int i = 0; i < membersInfo.getData().getList().size(); i++) {
            if (membersInfo.getData().getList().get(i).getRole() == 1 || membersInfo.getData().getList().get(i).getRole() == 2 || membersInfo.getData().getList().get(i).getRole() == 4) {
                IndexGroupMembersInfo groupMembersInfo = new IndexGroupMembersInfo();
                groupMembersInfo.setMemberName(membersInfo.getData().getList().get(i).getMemberName());
                groupMembersInfo.setPhotoUrl(membersInfo.getData().getList().get(i).getPhotoUrl());
                groupMembersInfo.setGroupId(membersInfo.getData().getList().get(i).getGroupId());
                groupMembersInfo.setAccountId(membersInfo.getData().getList().get(i).getAccountId());
                groupMembersInfo.setRole(membersInfo.getData().getList().get(i).getRole());
                list.add(groupMembersInfo);
                // 更新
                ChatUsersInfoBean info = IM.getInstance().mChatUsersInfoArray.get(groupMembersInfo.getAccountId());
                if (info != null) {
                    info.userName = groupMembersInfo.getMemberName();
                    info.userIcon = groupMembersInfo.getPhotoUrl();
                    IM.getInstance().updateHeadIcon(info);
                }
            }
        }
        return list;
    }

    private void initView() {
        back = (TextView) findViewById(R.id.drawable_left);
        back.setOnClickListener(this);
        title = (TextView) findViewById(R.id.title);
        title.setText("群成员");
        set_manager = (TextView) findViewById(R.id.set_manager);
        set_manager.setOnClickListener(this);
        indexableLayout = (IndexableLayout) findViewById(R.id.indexable);
        no_data = (RelativeLayout) findViewById(R.id.rel_no_data);


        // set_manager is shown for role 1 or 2 and hidden for any other role. If roleMap is null
        // or has no entry for gId, the layout's default visibility stays.
        HashMap<String, Integer> roleMap = IM.getInstance().roleMap;

        if (roleMap != null) {
            Integer role = roleMap.get(gId);
            if (role != null) {
                if (role == 1 || (role == 2)){
                    set_manager.setVisibility(View.VISIBLE);
                }else{
                    set_manager.setVisibility(View.GONE);
                }
            }
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.drawable_left:
                onBackPressed();
                break;
            case R.id.set_manager:
               // Forwards the four extras received in onCreate unchanged.
               Intent intent = new Intent(this, SetGroupManagerActivity.class);
                intent.putExtra("gId", gId);
                intent.putExtra("groupName", groupName);
                intent.putExtra("groupMemberName", groupMemberName);
                intent.putExtra("iconUrl", iconUrl);
                startActivity(intent);
                break;

        }
    }

    @Override
    public void onBackPressed() {
        // The result code 200 is set whether the user leaves by the toolbar back view, which
        // routes here, or by the system back key.
        setResult(200);
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(receiver);
    }
}
