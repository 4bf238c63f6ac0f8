/*
 * Lists a class's exam papers, fetched from the server page by page and filtered by a paper name,
 * and hands the one the user taps back to the calling screen. onCreate reads the group id and
 * flags from the intent, finds the class id in the local group table and makes a first load.
 * loadSearchData posts the query on a background task and passes the response to one of three
 * parsers, chosen by its refresh and load-more flags. The first parse builds the adapter over
 * exerciseInfos, which later refreshes and load-mores change in place before notifying it. A tap
 * either returns the paper itself for homework or builds a test message for the chat.
 */
package com.im.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.veldelin.cus.xyketang.R;
import com.veldelin.simpleness.activity.BaseActivity;
import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.http.HttpHelper;
import com.google.gson.Gson;
import com.im.IM;
import com.im.adapter.GroupExerciseAdapter;
import com.im.bean.GroupExerciseBean;
import com.im.bean.GroupItem;
import com.im.bean.MsgBean;
import com.im.db.IMDAO;
import com.im.http.UrlHelper;
import com.im.utils.DialogUtils;
import com.im.utils.ToastUtils;
import com.veldelin.simpleness.utils.UIUtils;
import com.veldelin.simpleness.view.SingleLayoutListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ExaminationPaperListActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Longest text the search box watcher lets stay in the box.
     */
    private static final int MAX_COUNT = 100;
    private SingleLayoutListView search_result_list;
    private RelativeLayout no_data_layout;      //没有数据   文字部分+图片部分
    /**
     * Offset sent as "start": reset to 0 for a search or refresh, and set to the number of loaded
     * items before a load-more.
     */
    private int start = 0;
    /**
     * Page size sent as "limit" with every request.
     */
    private final int limit = 10;
    private String searchResultUrl;
    /**
     * Set by the first successful parse and shared with the adapter; refresh and load-more change
     * this same list in place, so the adapter sees their items after notifyDataSetChanged.
     */
    private List<GroupExerciseBean.Result.GroupExerciseItem> exerciseInfos;
    private TextView search_btn;        //搜索
    private EditText search_edit;  //搜索框
    private ImageView edit_delete;      //删除搜索内容
    /**
     * Stays empty until a search, so the first load sends an empty paper name.
     */
    private String search_key = "";     //搜索关键字
    private String gId;
    private String name;
    /**
     * Defaults to 0 when the extra is absent; 0 makes the test message carry the group name as
     * sender name.
     */
    private int recvType;
    private String groupName;
    /**
     * 0 when the group is not found in the local table.
     */
    private Long classId;
    private GroupExerciseAdapter resultAdapter;
    /**
     * When true, a tapped paper is returned for homework instead of as a chat message.
     */
    private boolean fromHomework = false;

    protected final String TAG = getClass().getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBaseContentView(R.layout.activity_examination_paper_list);
        Intent mIntent = getIntent();
        gId = mIntent.getStringExtra("gId");
        name = mIntent.getStringExtra("name");
        recvType = mIntent.getIntExtra("recvType",0);
        groupName = mIntent.getStringExtra("groupName");
        fromHomework = mIntent.getBooleanExtra("homeworkpager",false);
        // getClassId looks the group up by gId, so it must run after the extras are read.
        classId = getClassId();
        initView();
        // Both flags false: the response goes to parseSearchData, which creates the adapter; the
        // refresh and load-more listeners are attached only there.
        loadSearchData(search_key, classId, start, limit, false, false);
    }

    /**
     * 搜索，上拉加载，下拉刷新
     *
     * @param search_key
     */
    private void loadSearchData(String search_key, Long classId, int start, int limit, final boolean refresh, final boolean loadmore) {
        getIntent();
		// Without a network the method returns before showing the loading dialog or sending
		// anything.
		if (!UIUtils.isNetworkAvailable()) {
			ToastUtils.makeText(this, getResources().getString(R.string.no_net), Toast.LENGTH_SHORT);
			return;
		}
        DialogUtils.loading(this, "加载中");
        // Every value is sent as a string; a class id of 0 is sent as "0".
        final HashMap<String, String>  map = new HashMap<>();
        map.put("classId",classId+"");
        map.put("examPaperName", search_key);
        map.put("limit", limit + "");
        map.put("start", start + "");
		// The post runs in doInBackground off the main thread; onPostExecute runs on the main
		// thread, where the views are changed.
		new AsyncTask<Void,Void,String>(){

			@Override
            protected String doInBackground(Void... params) {
                return HttpHelper.doCookiePost(ExaminationPaperListActivity.this, UrlHelper.getGroupExerciseUrl(), map);
			}

            @Override
            protected void onPostExecute(String searchResult) {
                super.onPostExecute(searchResult);
                // The loading dialog is dismissed only while it is still shown.
                if (!DialogUtils.isDissMissLoading()) {
                    DialogUtils.dismissLoading();
                }
                // An empty or null response ends a pending refresh or load-more, and shows "no data"
                // on a first load.
                if (!TextUtils.isEmpty(searchResult)) {
                    // Load-more is checked first; the callers in this class never pass both flags
                    // as true.
                    if (loadmore){
                        parseSearchMoreData(searchResult);
                    }else  if (refresh){
                        parseSearchPullData(searchResult);
                    }else {
                        parseSearchData(searchResult);
                    }
                }else if (loadmore){
                    search_result_list.onLoadMoreComplete();
                }else if (refresh){
                    search_result_list.onRefreshComplete();
                }else {
                    no_data_layout.setVisibility(View.VISIBLE);
                    search_result_list.setVisibility(View.GONE);
                }
            }

		}.execute();

    }

    protected void parseSearchData(String searchResult) {
        Gson gson = new Gson();
        GroupExerciseBean bean = gson.fromJson(searchResult, GroupExerciseBean.class);
        // A null bean or a false success flag leaves the list and views as they were.
        if (bean != null && bean.success) {
            // The server's list object itself becomes exerciseInfos.
            exerciseInfos = bean.result.list;
            showOrHideNodata();
            // A keyword search also arrives here, so each search replaces the adapter with a new
            // one over the new list and sets the listeners again.
            initListView();
        }
    }

    private void showOrHideNodata() {
        if (exerciseInfos.size() <= 0) {
            no_data_layout.setVisibility(View.VISIBLE);
            search_result_list.setVisibility(View.GONE);
        } else {
            no_data_layout.setVisibility(View.GONE);
            search_result_list.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 下拉刷新Adapter
     *
     * @param searchResult
     */
    protected void parseSearchPullData(String searchResult) {
        Gson gson = new Gson();
        GroupExerciseBean bean = gson.fromJson(searchResult, GroupExerciseBean.class);
        if (bean == null || !bean.success) {
            search_result_list.onRefreshComplete();
        } else {
            ArrayList<GroupExerciseBean.Result.GroupExerciseItem> list = bean.result.list;
            // Items are copied into the existing list rather than replacing it, because the
            // adapter holds that list; the response list is then cleared, as nothing reads it
            // again.
            exerciseInfos.clear();
            exerciseInfos.addAll(list);
            list.clear();
            showOrHideNodata();
            resultAdapter.notifyDataSetChanged();
            search_result_list.onRefreshComplete();
            // Below 6 items the load-more footer is removed; the same threshold is used after the
            // first load and after a load-more.
            if (exerciseInfos.size() < 6) {
                search_result_list.removeFooter();
            }
        }
    }

    /**
     * 上拉加载adapter
     *
     * @param searchResult
     */
    protected void parseSearchMoreData(String searchResult) {
        Gson gson = new Gson();
        GroupExerciseBean bean = gson.fromJson(searchResult, GroupExerciseBean.class);
        if (bean != null && bean.success) {
            ArrayList<GroupExerciseBean.Result.GroupExerciseItem> list = bean.result.list;
            exerciseInfos.addAll(list);
            // An empty page means nothing lies past the offset: with 23 papers and a limit of 10,
            // offsets 0, 10 and 20 return 10, 10 and 3 items, and offset 23 returns none, so the
            // footer is removed and the method returns without notifying the adapter.
            if(list != null && list.size() == 0){
                search_result_list.removeFooter();
                search_result_list.onLoadMoreComplete();
                ToastUtils.makeText(this, "没有过多内容", Toast.LENGTH_SHORT);
                return;
            }
            resultAdapter.notifyDataSetChanged();
            search_result_list.onLoadMoreComplete();
            if (exerciseInfos.size() < 6) {
                search_result_list.removeFooter();
            }
            list.clear();
        }
    }

    private void initListView() {
        resultAdapter = new GroupExerciseAdapter(this, exerciseInfos, no_data_layout);
        search_result_list.setAdapter(resultAdapter);
        search_result_list.setAutoLoadMore(true);
        search_result_list.setOnLoadListener(mOnLoad);
        search_result_list.setOnRefreshListener(mOnRefresh);
        search_result_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, View view, int position, final long id) {
                // List positions are one above exerciseInfos indices, so position 1 is the first
                // paper.
                final boolean isExercise = exerciseInfos.get(position - 1).isExercise;
                if(fromHomework){
                    Intent intent = new Intent(ExaminationPaperListActivity.this,ReleaseHomeworkActivity.class);
                    // The paper is returned to the caller through setResult as a Serializable
                    // extra, together with the group id.
                    intent.putExtra("pagerInfo", (Serializable) exerciseInfos.get(position-1));
                    intent.putExtra("gId",gId);
                    setResult(RESULT_OK,intent);
                    finish();
                }else {
                    GroupExerciseBean.Result.GroupExerciseItem groupExerciseItem = exerciseInfos.get(position - 1);
                    Log.d("TAG", "groupExerciseItem:" + groupExerciseItem);
                    MsgBean bean = new MsgBean();
                    bean.setContent(groupExerciseItem.name);
                    bean.setTestId(groupExerciseItem.id);
                    // 1 marks an exercise, 2 any other paper.
                    bean.tT = isExercise ? 1 : 2;
                    bean.setCourseIcon(groupExerciseItem.photourl);
                    bean.setMsgTime(System.currentTimeMillis());
                    // The message id is the send time in milliseconds narrowed to an int.
                    bean.setMsgId((int) bean.getMsgTime());
                    bean.setSenderId(IM.getInstance().userInfo.accountId);
                    bean.setSenderIcon(IM.getInstance().userInfo.photoUrl);
                    // For receive type 0 the sender name is the group name, otherwise the user's
                    // screen name.
                    bean.setSenderName(recvType == 0 ? groupName : IM.getInstance().userInfo.screenName);
                    bean.setRecvId(gId);
                    bean.setRecvType(recvType);
                    bean.setMsgType(MsgBean.MESSAGE_TYPE_TEST);
                    setResult(RESULT_OK, new Intent(ExaminationPaperListActivity.this, ChatGroupActivity.class).putExtra("msgBean", bean));
                    finish();
                }
            }
        });

        if (exerciseInfos.size() < 6) {
            search_result_list.removeFooter();
        }
    }

    private final SingleLayoutListView.OnLoadMoreListener mOnLoad = new SingleLayoutListView.OnLoadMoreListener() {
        @Override
        public void onLoadMore() {
            if (!UIUtils.isNetworkAvailable()) {
                ToastUtils.makeText(ExaminationPaperListActivity.this, getResources().getString(R.string.no_net), Toast.LENGTH_SHORT);
                // Automatic load-more stays off after this until a refresh turns it back on and
                // sets the listener again.
                search_result_list.setAutoLoadMore(false);
                search_result_list.onLoadMoreComplete();
                return;
            }
            // The next offset is the number of items already shown, e.g. 20 after two pages of 10.
            start = exerciseInfos.size();
            loadSearchData(search_key, classId, start, limit, false, true);
        }
    };

    private final SingleLayoutListView.OnRefreshListener mOnRefresh = new SingleLayoutListView.OnRefreshListener() {
        @Override
        public void onRefresh() {
            if (!UIUtils.isNetworkAvailable()) {
                ToastUtils.makeText(ExaminationPaperListActivity.this, getResources().getString(R.string.no_net), Toast.LENGTH_SHORT);
                search_result_list.onRefreshComplete();
                return;
            }
            // Before the first successful parse there is no list or adapter, so a refresh does
            // nothing.
            if (exerciseInfos == null) {
                return;
            }
            start = 0;
            search_result_list.setAutoLoadMore(true);
            search_result_list.setOnLoadListener(mOnLoad);
            loadSearchData(search_key, classId, start, limit, true, false);
        }
    };

    private Long getClassId(){
        // Group rows are stored in a table named per account.
        String tableName = "groupList" + ((AppContext) getApplication()).userInfo.accountId;
        GroupItem groupItem = IMDAO.getInstance(tableName).queryGroupListItem(gId);
        if(groupItem != null)
            return groupItem.classId;
        return 0L;
    }

    /**
     * 初始化view
     */
    private void initView() {
        ImageView mImgBack = (ImageView) findViewById(R.id.img_back);
        mImgBack.setOnClickListener(this);
        search_result_list = (SingleLayoutListView) findViewById(R.id.search_result_list);
        no_data_layout = (RelativeLayout) findViewById(R.id.rel_no_data);
        search_edit = (EditText) findViewById(R.id.search_edit);
        search_btn = (TextView) findViewById(R.id.cancel_btn);
        search_btn.setOnClickListener(this);
        edit_delete = (ImageView) findViewById(R.id.edit_delete);
        edit_delete.setOnClickListener(this);
        // The watcher keeps the delete icon in step with the box and caps the text length.
        search_edit.addTextChangedListener(new PwdTextWatcher(search_edit));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                com.veldelin.simpleness.utils.UIUtils.hideInputMethod(search_edit, this);
                finish();
                break;
            case R.id.edit_delete:      //编辑框删除
                // The trim only decides whether there is anything to clear.
                String text = search_edit.getText().toString().trim();
                if (!TextUtils.isEmpty(text)) {
                    search_edit.setText("");
                }
                break;
            case R.id.cancel_btn: //搜索按钮
                // The key is not trimmed, so a key of only spaces counts as not empty and is sent
                // as it is.
                String key = search_edit.getText().toString();
                if (!TextUtils.isEmpty(key)) {
                    search_key = key;
                    // A new search starts again from the first page.
                    start = 0;
                    loadSearchData(search_key, classId, start, limit, false, false);
                } else {
                    ToastUtils.makeText(this, "请输入试卷名称", Toast.LENGTH_SHORT);
                }
                break;
            default:
                break;
        }
    }

    /*
     * 内容删除
     */
    class PwdTextWatcher implements TextWatcher {
        private EditText editText;
        private int editStart;
        private int editEnd;
        /**
         * Last text seen by onTextChanged, read by afterTextChanged for the length check.
         */
        private CharSequence temp;

        public PwdTextWatcher(EditText editText) {
            this.editText = editText;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            temp = s;
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Text containing a space moves the cursor to the end.
            if (s.toString().contains(" ")) {
                editText.setSelection(editText.getText().length());
            }
            // The delete icon shows only while the box holds text.
            if (search_edit.getText().toString().equals("")) {
                edit_delete.setVisibility(View.GONE);
            } else {
                edit_delete.setVisibility(View.VISIBLE);
            }
            editStart = editText.getSelectionStart();
            editEnd = editText.getSelectionEnd();
            // Over MAX_COUNT characters, the character before the cursor is removed and the text
            // is set again. The delete and the re-set both re-enter this watcher and move editStart,
            // so the cursor is kept first; the check then sees a length within the limit.
            if (temp.length() > MAX_COUNT) {
                ToastUtils.makeText(ExaminationPaperListActivity.this, "长度不能超过100个字", Toast.LENGTH_SHORT);
                // With 101 characters and the cursor at the end, editStart is 101, the character
                // at index 100 is removed and the cursor is put back at 100.
                int tempSelection = editStart - 1;
                s.delete(editStart - 1, editEnd);
                editText.setText(s);
                editText.setSelection(tempSelection);
            }
        }
    }

}
