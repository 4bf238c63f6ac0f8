/*
 * Shows the signed-in user's groups in a SingleLayoutListView and opens ChatGroupActivity for a
 * tapped group. When the view is created, initView reads the account id and finds the views, and
 * getDataFromDB loads the groups stored under "groupList" plus that id. It then broadcasts a
 * recent-contacts refresh and binds a new GroupListAdapter. getDataFromNet can instead fetch the
 * list as JSON with a cookie GET and parse it with Gson: a full load replaces groupLists and
 * rebuilds the adapter, while a pull refresh refills the existing list in place. groupLists is
 * shared by the adapter and the click listener, so it must be set before initListView runs.
 */
package com.im.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.veldelin.cus.xyketang.R;
import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.http.HttpHelper;
import com.google.gson.Gson;
import com.im.IM;
import com.im.adapter.GroupListAdapter;
import com.im.bean.GroupItem;
import com.im.bean.GroupListBean;
import com.veldelin.simpleness.entity.UserInfo;
import com.im.db.IMDAO;
import com.im.http.UrlHelper;
import com.im.ui.ChatGroupActivity;
import com.im.utils.AppLog;
import com.im.utils.DialogUtils;
import com.im.utils.SpUtils;
import com.im.utils.ToastUtils;
import com.veldelin.simpleness.utils.UIUtils;
import com.veldelin.simpleness.view.SingleLayoutListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupListFragment extends Fragment implements View.OnClickListener {
    private final String TAG = getClass().getSimpleName();

    private GroupListAdapter adapter;
    private Context context;
    private View groupListView;
    private SingleLayoutListView groupListListView;

    private RelativeLayout no_data_layout;

    /**
     * Stays -1 until initView finds a user, in which case getDataFromDB reads the store keyed
     * "groupList-1".
     */
    private int accountId = -1;
    private ArrayList<GroupItem> groupLists;
    private AppContext appContext;
    private boolean mSave;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The host Activity, captured before super.onCreate; it is later used for dialogs, HTTP
        // calls, broadcasts and the adapter.
        context = getActivity();
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        groupListView = inflater.inflate(R.layout.group_list_fragment, container, false);
        // Order matters: initView must set accountId and find the list and no-data views before
        // getDataFromDB and initListView use them.
        initView();
        initData(false);
        return groupListView;
    }

    /**
     * pullrefresh is not read here, so every call reloads the stored groups only.
     */
    private void initData(boolean pullrefresh) {
        //从数据库中加载数据，无网络时也显示已存的群组
        getDataFromDB();
    }

    /**
     * 从网络获取数据
     */
    private void getDataFromNet(final boolean pullrefresh) {
        // The loading dialog opened here is closed in onPostExecute whether or not the request
        // returned anything.
        DialogUtils.loading(context, "加载中");
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                String url = UrlHelper.getGroupListUrl();
                AppLog.d(TAG, url);
                // Runs off the main thread; an empty or null response is treated as failure in
                // onPostExecute and leaves the list unchanged.
                return HttpHelper.doCookieGet(context, url);
            }

            @Override
            protected void onPostExecute(String result) {
                if (!DialogUtils.isDissMissLoading()) {
                    DialogUtils.dismissLoading();
                }
                if (!TextUtils.isEmpty(result)) {
                    AppLog.d(TAG, result);
                    // A pull refresh refills the list the current adapter already holds, while a
                    // normal load swaps in a new list and adapter.
                    if (pullrefresh) {
                        parsePullData(result);
                    } else {
                        parseData(result);
                    }
                }
            }
        }.execute();
    }

    private void createGroup() {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                String url = UrlHelper.getCreateGroupUrl();
                SpUtils sp = SpUtils.getInstance(context);
                // The org id comes from shared preferences and falls back to an empty string when
                // "netschoolId" is not stored.
                String oId = sp.get("netschoolId", "");
                HashMap<String, String> postParame = new HashMap<>();
                // The group name, member limit (100) and description are fixed values sent as form
                // fields.
                postParame.put("gName", "demo_user1");
                postParame.put("orgId", oId);
                postParame.put("accountUpperLimit", "100");
                postParame.put("description", "demo_user1创建");
                return HttpHelper.doCookiePost(context, url, postParame);
            }

            @Override
            protected void onPostExecute(String result) {
                // createGroup opens no dialog itself; this only closes one left open by another
                // request.
                if (!DialogUtils.isDissMissLoading()) {
                    DialogUtils.dismissLoading();
                }
                if (!TextUtils.isEmpty(result)) {
                    AppLog.d(TAG, result);
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // optBoolean gives false when "success" is missing, so the toast appears
                        // only on explicit success; failures stay silent and parse errors are only
                        // printed.
                        boolean success = jsonObject.optBoolean("success");
                        String message = jsonObject.optString("message");
                        if (success) {
                            ToastUtils.makeText(context, message, Toast.LENGTH_SHORT);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }.execute();
    }

    private void parsePullData(String result) {
        // Clears the same list instance the adapter holds, so this needs initListView to have run
        // already (groupLists and adapter non-null).
        groupLists.clear();
        Gson gson = new Gson();
        GroupListBean groupListBean = gson.fromJson(result, GroupListBean.class);
        if (groupListBean != null && groupListBean.success) {
            if (groupListBean.myGroups != null && groupListBean.myGroups.list != null) {
                //刷新listView界面
                ArrayList<GroupItem> lists = groupListBean.myGroups.list;
                groupLists.addAll(lists);
                // The items were already copied into groupLists, so clearing the parsed list does
                // not remove them from the display.
                lists.clear();
                adapter.notifyDataSetChanged();
                groupListListView.onRefreshComplete();
                // With fewer than six groups the list footer is removed, so a refresh returning 4
                // groups shows no footer.
                if (groupLists.size() < 6) {
                    groupListListView.removeFooter();
                }
            }
        }
    }

    private void parseData(String result) {
        Gson gson = new Gson();
        GroupListBean groupListBean = gson.fromJson(result, GroupListBean.class);
        if (groupListBean != null && groupListBean.success) {
            if (groupListBean.myGroups != null && groupListBean.myGroups.list != null) {
                //为每个群组获取数据库实例
                for (int i = 0; i < groupListBean.myGroups.list.size(); i++) {
                    // Obtains an IMDAO instance for each group, keyed by the user's accountId
                    // combined with that group's id; the returned instances are not kept here.
                    IMDAO.getInstance(appContext.userInfo.accountId + groupListBean.myGroups.list.get(i).id);
                }
                // The reference is replaced, not refilled, so the old adapter would still show the
                // old list; initListView below builds a new one.
                groupLists = groupListBean.myGroups.list;
                //刷新了群组数据，同步刷新最近联系人数据
                refreshRecentlyData();
                initListView();
            }
        }
    }

    private void refreshRecentlyData() {
        //刷新最近联系人数据
        Intent intent = new Intent();
        intent.setAction("com.veldelin.netSchool.refreshRecentlyData");
        // Sent each time group data is loaded, so any receiver registered for this action can
        // rebuild recent contacts.
        context.sendBroadcast(intent);
    }

    private void initListView() {
        //刷新listView界面
        if (groupLists.size() >= 0) {
            // A new adapter is built on every call with the current groupLists and the no-data
            // layout, replacing any previous one.
            adapter = new GroupListAdapter(context, groupLists, no_data_layout);
            groupListListView.setAdapter(adapter);
            groupListListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent(context, ChatGroupActivity.class);
                    // List positions are offset by one from groupLists, so tapping position 1
                    // opens groupLists.get(0).
                    intent.putExtra("gId", groupLists.get(position - 1).id);
                    intent.putExtra("name", groupLists.get(position - 1).name);
                    intent.putExtra("groupMemberName", groupLists.get(position - 1).groupMemberName);
                    intent.putExtra("description", groupLists.get(position - 1).description);
                    intent.putExtra("accountUpperLimit", groupLists.get(position - 1).accountUpperLimit);

                    // The cast works only if GroupItem is Serializable; otherwise it throws
                    // ClassCastException when a row is tapped.
                    intent.putExtra("GroupItem", (Serializable) groupLists.get(position - 1));
                    intent.putExtra("iconUrl", groupLists.get(position - 1).iconUrl);
                    startActivity(intent);
                }
            });
        }
    }

    /**
     * Stores the groups under "groupList" plus the account id and removes type-1 (group) recent
     * contacts whose id is no longer in that store. With an empty list the group store is left
     * untouched and only the group recents are deleted. Example: stored groups {5, 8} with recents
     * holding group 9 deletes recent 9.
     */
    private void saveDataToDB(ArrayList<GroupItem> groupLists) {
        IMDAO imDao = IMDAO.getInstance("groupList" + IM.getInstance().userInfo.accountId);
        IMDAO recentlyDao = IMDAO.getInstance("recentlyList" + IM.getInstance().userInfo.accountId);
        ArrayList<GroupItem> recentlyLists = recentlyDao.queryRecentlyList();
        if (groupLists.size() == 0) {
            //判断最近联系人是否有群数据
            if (recentlyLists.size() > 0) {
                //删除最近联系人中的群组信息
                recentlyDao.deleteAllGroupRecentlyItems();
                return;
            } else {
                return;
            }
        }
        imDao.addGroupList(groupLists);
        for (int i = 0; i < recentlyLists.size(); i++) {
            GroupItem recentlyItem = recentlyLists.get(i);
            if (recentlyItem != null && recentlyItem.type == 1) {
                //删除群组列表中不存在的数据
                if (!imDao.queryGroupListItemExist(recentlyItem.id)) {
                    recentlyDao.deleteGroupRecentlyItem(recentlyItem.id);
                }

            }
        }
    }

    private void getDataFromDB() {
        // Uses the accountId field, so it reads the same key saveDataToDB writes when IM's user
        // info has the same account id.
        IMDAO imDao = IMDAO.getInstance("groupList" + accountId);
        ArrayList<GroupItem> groupItems = imDao.queryGroupList();
        if (groupLists == null) {
            groupLists = new ArrayList<>();
        }
        // The list instance is kept and refilled, so an adapter already holding it sees the new
        // rows; clearing groupItems afterwards does not affect the copied items.
        groupLists.clear();
        groupLists.addAll(groupItems);
        groupItems.clear();
        refreshRecentlyData();
        initListView();
    }

    //初始化控件
    private void initView() {
        UserInfo accountInfo = IM.getInstance().userInfo;
        if (accountInfo != null) {
            accountId = accountInfo.accountId;
        }
        // parseData reads userInfo.accountId through this application object.
        appContext = (AppContext) getActivity().getApplication();
        //得到控件
        groupListListView = (SingleLayoutListView) groupListView.findViewById(R.id.recent_listview);
        no_data_layout = (RelativeLayout) groupListView.findViewById(R.id.rel_no_data);
    }

    //下拉刷新
    private final SingleLayoutListView.OnRefreshListener mOnRefresh = new SingleLayoutListView.OnRefreshListener() {

        @Override
        public void onRefresh() {
            // Without a network connection the refresh only shows a toast and returns.
            if (!UIUtils.isNetworkAvailable()) {
                ToastUtils.makeText(context,
                        getResources().getString(R.string.no_net), Toast.LENGTH_SHORT);

                return;
            }
            // Skips the refresh before the first load has created groupLists.
            if (groupLists == null) {
                return;
            }
            initData(true);
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {

    }
}
