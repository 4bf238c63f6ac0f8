/*
 * Shows paged course search results for the keyword passed in the "key" intent extra, and lets the
 * user search again from an edit box on the same page. requestData posts start, limit and the
 * keyword on a pool thread, parses the reply and sends a Message to mHandler. The Message's what
 * code decides how the main thread updates the list and views. start, flag, key and listData are
 * shared by the listeners, the worker and the handler. A new search resets start and flag to 0 and
 * clears listData, while each load-more raises start by 12 and sets flag to 1.
 */
package com.veldelin.simpleness.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.veldelin.cus.xyketang.R;
import com.veldelin.simpleness.adapter.CustomerSearchResultAdapter;
import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.entity.Myclass;
import com.veldelin.simpleness.http.HttpHelper;
import com.veldelin.simpleness.http.JsonParse;
import com.veldelin.simpleness.http.UrlHelper;
import com.veldelin.simpleness.utils.DialogUtils;
import com.veldelin.simpleness.utils.StringUtils;
import com.veldelin.simpleness.utils.ThreadPoolUtil;
import com.veldelin.simpleness.utils.ToastUtils;
import com.veldelin.simpleness.utils.UIUtils;
import com.veldelin.simpleness.view.SingleLayoutListView;
import com.im.utils.SpUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomerSearchResultActivity extends BaseActivity implements View.OnClickListener{

    private RelativeLayout rel_title;
    private ImageView img_back;
    private SingleLayoutListView list;
    private TextView txt_key;
    private RelativeLayout rel_no_data;
    private LinearLayout lne_no_network;
    /**
     * Page size sent as the limit parameter; the handler and the load-more listener use the
     * literal 12 in its place, so these values must change together.
     */
    private int limit = 12;
    /**
     * Offset of the next page: 0 for the first page, raised by 12 before each load-more request
     * and lowered by 12 again when that request comes back with a null list.
     */
    private int start = 0;
    /**
     * Stays 0 while only the first page of the current keyword has been requested and becomes 1
     * once a load-more is triggered; requestData and the TOTALCOUNT case use it to tell an empty
     * first search from an exhausted list.
     */
    private int flag = 0;
    private String key;
    /**
     * What codes for mHandler: SEARCH_DATA and LOAD_MORE_DATA carry a parsed page or null in obj,
     * TOTALCOUNT marks an empty reply after paging has started or any JSON parse failure, and
     * NETWORK_ERROR reports no connection at load-more time.
     */
    private static final int SEARCH_DATA = 1;
    private static final int LOAD_MORE_DATA = 22;
    private static final int TOTALCOUNT = 100;
    private static final int NETWORK_ERROR = -1;
    private RelativeLayout rel_search_edit;
    private TextView txt_cancel;
    private EditText edt_search;
    private ImageView img_delete;
    private AppContext appContext;
    /**
     * Handed to the adapter when it is created, so rows are added or cleared here and then
     * announced with notifyDataSetChanged.
     */
    private List<Myclass> listData = new ArrayList<>();
    private CustomerSearchResultAdapter resultAdapter;
    private View view_mengban;



    /**
     * Built with no Looper argument while the activity is being created, so its messages run on
     * the main thread; this is the only place the worker's results reach the views.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Sent only by the load-more listener when no network is available; start was not
                // raised in that branch, so only the footer needs releasing.
                case NETWORK_ERROR:
                    ToastUtils.makeText(CustomerSearchResultActivity.this, "网络连接异常，请检查网络", Toast.LENGTH_LONG);
                    list.onLoadMoreComplete();
                    break;
                case LOAD_MORE_DATA:
                    // This is null when the request failed or returned no rows. The offset is then
                    // moved back, the list is only refreshed and the load-more footer is released.
                    List<Myclass> movelist = (List<Myclass>) msg.obj;
                    if (movelist != null) {
                        if (movelist.size() > 0) {
                            listData.addAll(movelist);
                            // A short page means there are no more rows: with 12 asked for, a
                            // reply of 7 ends paging, while exactly 12 keeps load-more on.
                            if (movelist.size() < 12) {
                                list.setAutoLoadMore(false);
                                list.setCanLoadMore(false);
                            } else {
                                list.setAutoLoadMore(true);
                                list.setCanLoadMore(true);
                            }
                        }
                    } else {
                        start -= 12;
                    }
                    resultAdapter.notifyDataSetChanged();
                    list.onLoadMoreComplete();
                    break;
                // First page of a keyword; a null or empty obj comes from an empty reply or a
                // non-JSON failure and shows the no-data view instead of the list.
                case SEARCH_DATA:
                    List<Myclass> resultGoodses = (List<Myclass>) msg.obj;
                    if (resultGoodses != null && resultGoodses.size() > 0) {
                        listData.addAll(resultGoodses);
                        // The adapter is created on the first non-empty result and reused after
                        // that, because it is bound to listData.
                        if (resultAdapter == null) {
                            resultAdapter = new CustomerSearchResultAdapter(CustomerSearchResultActivity.this, listData);
                            list.setAdapter(resultAdapter);
                        } else {
                            resultAdapter.notifyDataSetChanged();
                        }
                        if (resultGoodses.size() < 12) {
                            list.setAutoLoadMore(false);
                            list.setCanLoadMore(false);
                            list.removeFooter();
                        } else {
                            list.setAutoLoadMore(true);
                            list.setCanLoadMore(true);
                        }
                        list.setVisibility(View.VISIBLE);
                        rel_no_data.setVisibility(View.GONE);
                        lne_no_network.setVisibility(View.GONE);
                    } else {
                        list.setAutoLoadMore(false);
                        rel_no_data.setVisibility(View.VISIBLE);
                        list.setVisibility(View.GONE);
                        lne_no_network.setVisibility(View.GONE);
                    }
                    if (!DialogUtils.isDissMissLoading()) {
                        DialogUtils.dismissLoading();
                    }
                    break;
                // Reached when a load-more gets no rows or any reply fails JSON parsing; the toast
                // appears only once paging has started, and the loading dialog is dismissed
                // because a first-page parse failure also lands here.
                case TOTALCOUNT:
                    if (flag != 0) {
                        ToastUtils.makeTip(CustomerSearchResultActivity.this, "没有更多的数据可加载", Toast.LENGTH_SHORT);
                    }
                    list.setAutoLoadMore(false);
                    list.setCanLoadMore(false);
                    list.onLoadMoreComplete();
                    DialogUtils.dismissLoading();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBaseContentView(R.layout.activity_customized_search_result);
        // The first page is requested only when a network is available, otherwise the no-network
        // view is shown; listeners are set in both cases so the user can still search again.
        key = getIntent().getStringExtra("key");
        appContext = (AppContext) getApplication();
        initView();
        if (UIUtils.isNetworkAvailable()) {
            txt_key.setText(key);
            DialogUtils.loading(this, "正在加载");
            requestData(start, limit, SEARCH_DATA, key);
        } else {
            lne_no_network.setVisibility(View.VISIBLE);
            rel_no_data.setVisibility(View.GONE);
            list.setVisibility(View.GONE);
        }
        initListener();

    }

    private void initView() {
        rel_title = (RelativeLayout) this.findViewById(R.id.rel_title);
        img_back = (ImageView) this.findViewById(R.id.img_back);
        img_back.setOnClickListener(this);
        rel_search_edit = (RelativeLayout) this.findViewById(R.id.rel_search_edit);
        txt_key = (TextView) this.findViewById(R.id.txt_key);
        txt_key.setOnClickListener(this);
        txt_cancel = (TextView) this.findViewById(R.id.txt_cancel);
        txt_cancel.setOnClickListener(this);
        edt_search = (EditText) this.findViewById(R.id.edt_search);
        img_delete = (ImageView) this.findViewById(R.id.img_delete);
        img_delete.setOnClickListener(this);
        list = (SingleLayoutListView) this.findViewById(R.id.list);
        rel_no_data = (RelativeLayout) this.findViewById(R.id.rel_no_data);
        lne_no_network = (LinearLayout) this.findViewById(R.id.lne_no_network);
        view_mengban = this.findViewById(R.id.view_mengban);


    }

    /**
     * Does no view work itself: the request and parsing run on a ThreadPoolUtil thread, and the
     * outcome goes back as a Message. The what argument is echoed back so the handler knows
     * whether the page starts a search or extends one.
     */
    private void requestData(int start, int limit, final int what, String key) {
        final HashMap<String, String> params = new HashMap<String, String>();
        params.put("start", String.valueOf(start));
        params.put("limit", String.valueOf(limit));
        params.put("searchWord", key);
        params.put("pageType", "pic");
        params.put("orgId", SpUtils.getInstance(this).get("netschoolId", ""));
        ThreadPoolUtil.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String backData = HttpHelper.doCookiePost(CustomerSearchResultActivity.this, UrlHelper.customerCourseUrl, params);
                    JSONObject jsonObject = new JSONObject(backData);
                    jsonObject.optInt("totalCount");
                    JSONObject jsResult = new JSONObject(backData).getJSONObject("result");
                    JSONArray jsonArray = jsResult.getJSONArray("list");
                    // An empty list sends TOTALCOUNT after a load-more, but sends the requested
                    // what with a null obj on a first search, which SEARCH_DATA turns into the
                    // no-data view.
                    if (backData == null || "".equals(backData) || jsonArray.length() == 0) {
                        if (flag != 0) {
                            Message msg = new Message();
                            msg.what = TOTALCOUNT;
                            mHandler.sendMessage(msg);
                        } else {
                            Message msg = new Message();
                            msg.what = what;
                            mHandler.sendMessage(msg);
                        }
                    } else {
                        List<Myclass> list = JsonParse.MyclassInfo(backData);
                        Message msg = new Message();
                        msg.obj = list;
                        msg.what = what;
                        mHandler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    // Parse failures are handled like running out of rows; any other exception
                    // sends the requested code with a null obj, which on a load-more moves start
                    // back by 12.
                    if (e instanceof JSONException) {
                        Message msg = new Message();
                        msg.what = TOTALCOUNT;
                        mHandler.sendMessage(msg);
                    } else {
                        e.printStackTrace();
                        Message msg = new Message();
                        msg.what = what;
                        mHandler.sendMessage(msg);
                    }
                }
            }
        });

    }

    /**
     * 初始化监听
     */
    private void initListener() {
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(CustomerSearchResultActivity.this, CourseDetailActivity.class);
                // The position is reduced by one before indexing listData, so the first data row
                // is taken to be at list position 1.
                intent.putExtra("course_id", "" + listData.get(position -1).courseId);
                startActivity(intent);
            }
        });
        list.setOnLoadListener(new SingleLayoutListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Set before the request so that an empty reply to this or any later page is
                // reported as TOTALCOUNT.
                flag = 1;
                if (UIUtils.isNetworkAvailable()) {
                    // Moves to the next page before asking, e.g. from 0 to 12 for rows 12 to 23;
                    // the LOAD_MORE_DATA case undoes this if the reply brings no list.
                    start += 12;
                    requestData(start, limit, LOAD_MORE_DATA, key);
                } else {
                    Message msg = new Message();
                    msg.what = NETWORK_ERROR;
                    mHandler.sendMessage(msg);
                }
            }
        });
        edt_search.addTextChangedListener(new TextWatcher() {
            CharSequence temp;
            int editStart;
            int editEnd;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                temp = s;
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear button shows only while the trimmed text is non-empty.
                if (TextUtils.isEmpty(edt_search.getText().toString().trim())){
                    img_delete.setVisibility(View.GONE);
                }else{
                    img_delete.setVisibility(View.VISIBLE);
                }
                editStart = edt_search.getSelectionStart();
                editEnd = edt_search.getSelectionEnd();
                // Caps the box at 50 characters by deleting the character just before the cursor.
                // Typing a 51st character at the end gives editStart 51, so the range 50 to 51 is
                // removed and the cursor goes back to 50. The setText call runs the watcher again,
                // but the text is then 50 long and nothing more is deleted.
                if (temp.length() > 50) {
                    ToastUtils.makeText(CustomerSearchResultActivity.this, "长度不能超过50个字", Toast.LENGTH_SHORT);
                    int tempSelection = editStart - 1;
                    s.delete(editStart - 1, editEnd);
                    edt_search.setText(s);
                    edt_search.setSelection(tempSelection);
                }
            }
        });
        //搜索框的键盘搜索键点击回调
        edt_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {//设置软键盘的回车事件监听
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action is handled and consumed; any other action
                // returns false so the default handling runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {//IME_ACTION_SEARCH代表搜索动作
                    String s = edt_search.getText().toString().trim();
                    if (TextUtils.isEmpty(s)) {
                        ToastUtils.makeText(CustomerSearchResultActivity.this, "请输入搜索内容", Toast.LENGTH_SHORT);
                    } else {
                        UIUtils.hideSoftInput(appContext, edt_search);
                        if (!StringUtils.isEmpty(s)) {
                            DialogUtils.loading(CustomerSearchResultActivity.this,"正在加载");
                            txt_key.setText(s);
                            key = s;
                            rel_title.setVisibility(View.VISIBLE);
                            rel_search_edit.setVisibility(View.GONE);
                            view_mengban.setVisibility(View.GONE);
                            // A new search resets paging and empties the shown list before the
                            // request, so it starts again at offset 0 and an empty result shows
                            // the no-data view rather than the no-more-data toast.
                            start = 0;
                            flag = 0;
                            listData.clear();
                            if (resultAdapter != null) {
                                resultAdapter.notifyDataSetChanged();
                            }
                            requestData(start, limit, SEARCH_DATA, key);
                        }

                    }
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.txt_cancel:
                UIUtils.hideSoftInput(appContext,edt_search);
                rel_title.setVisibility(View.VISIBLE);
                rel_search_edit.setVisibility(View.GONE);
                view_mengban.setVisibility(View.GONE);
                break;
            case R.id.img_delete:
                // Emptying the text also hides img_delete through the text watcher.
                edt_search.setText("");
                break;
            // Swaps the title bar for the edit box, prefilled with the current keyword and with
            // the cursor at its end, and raises the keyboard; txt_cancel and a finished search
            // swap them back.
            case R.id.txt_key:
                edt_search.setText(key);
                edt_search.setSelection(edt_search.getText().toString().trim().length());
                edt_search.requestFocus();
                UIUtils.showSoftInput(appContext);
                rel_search_edit.setVisibility(View.VISIBLE);
                view_mengban.setVisibility(View.VISIBLE);
                rel_title.setVisibility(View.INVISIBLE);
                break;
        }
    }
}
