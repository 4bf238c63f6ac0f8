/*
 * Shows a paged list of test papers fetched from the server, with a search box, pull-to-refresh,
 * load-more on scroll and a three-level category filter in a popup. onCreate first reads the
 * search key and filter ids from the launching intent, then binds views and listeners, and then
 * calls loadData for the first page. loadData reads the shared fields start, limit, search_key,
 * subjectId and categoryId at call time to build the request, then merges the response into datas
 * and updates the footer and empty views. Picking a category rewrites the filter fields, resets
 * start and reloads; submitting a search opens a new instance of this activity that carries the
 * current filter.
 */
package com.veldelin.simpleness.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.veldelin.cus.xyketang.R;
import com.veldelin.simpleness.adapter.TestPaperCategoryAdapter;
import com.veldelin.simpleness.adapter.TestPaperListAdapter;
import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.entity.TestPaperCategory;
import com.veldelin.simpleness.entity.TestPaperInfo;
import com.veldelin.simpleness.entity.TestPaperList;
import com.veldelin.simpleness.http.HttpHelper;
import com.veldelin.simpleness.http.JsonParse;
import com.veldelin.simpleness.http.UrlHelper;
import com.veldelin.simpleness.utils.AppLog;
import com.veldelin.simpleness.utils.DialogUtils;
import com.veldelin.simpleness.utils.ToastUtils;
import com.veldelin.simpleness.utils.UIUtils;
import com.im.utils.SpUtils;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * desc   : 全部测试列表
 */
public class TestPaperListActivity extends BaseActivity {

    /**
     * Clear button for the search box; afterTextChanged shows it only while search_edit has text.
     */
    private ImageView edit_delete;

    private EditText search_edit;
    private TextView search_btn;
    private TextView back;
    private TextView txt_title;
    private RelativeLayout rel_search;
    private View search_view_line;
    /**
     * Set from the launching intent; when true, initView hides the search bar and shows search_key
     * as the title.
     */
    private boolean isSearch = false;
    /**
     * Sent URL-encoded as queryName on every request; stays empty unless the intent supplied a
     * key.
     */
    private String search_key = "";
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView test_list;
    private LinearLayoutManager linearLayoutManager;
    private TestPaperListAdapter testPaperAdapter;
    /**
     * Created in initView and handed to the adapter, then passed again through setData after each
     * load; REFRESH clears it before appending, while other load types only append.
     */
    private ArrayList<TestPaperList> datas;

    private RelativeLayout rel_no_data;
    private LinearLayout lne_no_network;
    private TextView txt_no_data;


    private LinearLayout test_category;
    private TextView txt_category;
    private ImageView img_category;
    private PopupWindow popupWindow;
    private View categoryViewLine;  //分类的标志线
    /**
     * Stays null until the first response arrives and is assigned only once, so later pages and
     * refreshes never replace the category tree.
     */
    private ArrayList<TestPaperCategory> paperCategoryList;
    /**
     * Current filter: a top-level pick sets only subjectId, while a deeper pick sets subjectId to
     * the top-level id and categoryId to the chosen child's id.
     */
    private String subjectId = "";
    private String categoryId = "";
    private String mCategoryName = "";
    private RecyclerView paperCategoryListView;
    private TestPaperCategoryAdapter categoryAdapter;
    /**
     * Maximum search text length enforced by EditTextWatcher.
     */
    private final int MAX_COUNT = 100;

    /**
     * Page size and offset sent to the server; load-more adds limit to start, so the third page
     * uses start = 24, and a refresh or category change resets start to 0.
     */
    private int limit = 12;
    private int start = 0;
    /**
     * Load types passed to loadData; they decide whether onPostExecute clears the list, updates
     * the empty view or releases the load-more guard.
     */
    private int FISTENTRY = 1;
    private int LOADMORE = 2;
    private int REFRESH = 3;
    /**
     * Keeps load-more from firing twice; the scroll listener sets it and onPostExecute clears it
     * only for LOADMORE.
     */
    private boolean isLoad = false;
    /**
     * Level values that the category adapter reports, and that the popup click handler switches
     * on.
     */
    private final int CLASSIFY_ONE = 1;
    private final int CLASSIFY_TWO = 2;
    private final int CLASSIFY_THREE = 3;
    /**
     * Remembered so that a level-two or level-three click can index back into paperCategoryList.
     */
    private int tempClassifyOnePos; //分类1被点击的位置
    private int tempClassifyTwoPos; //分类2被点击的位置

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBaseContentView(R.layout.activity_test_paper);
        initIntent();
        initView();
        initListener();
        // onPostExecute dismisses this dialog once the first page has arrived.
        DialogUtils.loading(this);
        loadData(FISTENTRY);
    }

    /**
     * Must run before initView, which reads isSearch and search_key; when no extras are present
     * the filter fields keep their empty defaults.
     */
    private void initIntent() {
        Intent intent = getIntent();
        if (intent.getExtras() != null) {
            isSearch = intent.getExtras().getBoolean("isSearch", false);
            search_key = intent.getExtras().getString("search_key", "");
            categoryId = intent.getExtras().getString("categoryId", "");
            subjectId = intent.getExtras().getString("subjectId", "");
            mCategoryName = intent.getExtras().getString("categoryName", "");
        }
    }

    /**
     * Builds the request on the UI thread in onPreExecute, posts it on a background thread, and
     * applies the result on the UI thread, so callers must set start and the filter fields before
     * calling.
     */
    private void loadData(final int loadType) {
        final String orgId = SpUtils.getInstance(this).get("netschoolId", "");
        new AsyncTask<Void, Void, String>() {
            // A new map for each task, so parameters from overlapping requests do not mix.
            HashMap<String, String> params = new HashMap<>();


            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                params.put("start", String.valueOf(start));
                params.put("limit", String.valueOf(limit));
                params.put("orgId", orgId);
                try {
                    // Encoding can throw a checked exception; if it does, the raw key is sent
                    // instead.
                    params.put("queryName", URLEncoder.encode(search_key, "utf-8"));
                } catch (Exception e) {
                    e.printStackTrace();
                    params.put("queryName", search_key);
                }
                // Maps a null id to an empty string so the map never holds a null value.
                params.put("categoryId", TextUtils.isEmpty(categoryId) ? "" : categoryId);
                params.put("subjectId", TextUtils.isEmpty(subjectId) ? "" : subjectId);
            }

            @Override
            protected String doInBackground(Void... params1) {
                String returnStr = null;
                if (!isCancelled()) {
                    returnStr = HttpHelper.doCookiePost(TestPaperListActivity.this, UrlHelper.examPaperList, params);
                }
                return returnStr;
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                TestPaperInfo testPaperInfo = JsonParse.getTestPaperList(result);
                ArrayList<TestPaperList> newLists = testPaperInfo.getTestPaperList();
                // The first response also supplies the category tree, and the label is refreshed
                // so it shows the name passed in the intent.
                if (paperCategoryList == null) {
                    paperCategoryList = testPaperInfo.getCategoryList();
                    setCategoryName();
                }
                // Disables the filter when there is nothing to choose from: the list is empty, or
                // it has two entries and the second has no children, or that second entry has two
                // children and its second child has zero or two third-level entries.
                if (paperCategoryList.size() == 0 || (paperCategoryList.size() == 2 && paperCategoryList.get(1).getTwoCategoryList().size() == 0)
                        || (paperCategoryList.size() == 2 && paperCategoryList.get(1).getTwoCategoryList().size() == 2 && (paperCategoryList.get(1).getTwoCategoryList().get(1).getThreeCategory().size() == 0 || paperCategoryList.get(1).getTwoCategoryList().get(1).getThreeCategory().size() == 2))) { //没有可选的分类时禁用分类选择
                    setCategoryunUsed();
                }
                //如果是重新加载则清除数据
                if (loadType == REFRESH) {
                    // A refresh replaces the list instead of adding to it.
                    if (datas != null && datas.size() > 0) {
                        datas.clear();
                    }
                }
                if (newLists.size() > 0) {
                    datas.addAll(newLists);
                }
                testPaperAdapter.setData(datas);

                // The footer stays only when a full page came back. With limit 12, a page of 7
                // removes it and further loading stops. A page of exactly 12 keeps it, so one more
                // request may return nothing.
                if (newLists.size() < limit) {
                    testPaperAdapter.removeFooter();
                } else {
                    testPaperAdapter.addFooterView();
                }
                // Only the first entry and a refresh update the empty or content views; load-more
                // leaves them as they are.
                if (loadType == FISTENTRY) {
                    showOrHideView();
                }
                if (loadType == REFRESH) {   //重新加载
                    showOrHideView();
                    refreshLayout.setRefreshing(false);
                }

                // Releases the guard so the next scroll to the bottom can request another page.
                if (loadType == LOADMORE) {
                    isLoad = false;
                }

                DialogUtils.dismissLoading();
            }

        }.execute();
    }

    /**
     * Resets the popup to the top level each time it is shown, so a half-finished drill-down is
     * not kept.
     */
    private void initCategory() {
        categoryAdapter.setCategoryLevel(CLASSIFY_ONE);
        categoryAdapter.setData(paperCategoryList);
    }

    @SuppressLint("NewApi")
    private void initView() {
        back = (TextView) findViewById(R.id.drawable_left);
        txt_title = (TextView) findViewById(R.id.title);

        search_edit = (EditText) findViewById(R.id.search_edit);
        edit_delete = (ImageView) findViewById(R.id.edit_delete);
        search_btn = (TextView) findViewById(R.id.search_btn);
        rel_search = (RelativeLayout) findViewById(R.id.rel_search);
        search_view_line = findViewById(R.id.search_view_line);


        // Must exist before the adapter is built, because the adapter receives this same list.
        datas = new ArrayList<>();
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_test);
        test_list = (RecyclerView) findViewById(R.id.test_list);
        linearLayoutManager = new LinearLayoutManager(this);
        test_list.setLayoutManager(linearLayoutManager);
        testPaperAdapter = new TestPaperListAdapter(this, datas);
        test_list.setAdapter(testPaperAdapter);

        rel_no_data = (RelativeLayout) findViewById(R.id.rel_no_data);
        lne_no_network = (LinearLayout) findViewById(R.id.lne_no_network);
        txt_no_data = (TextView) findViewById(R.id.txt_no_data);
        txt_no_data.setText("这里什么都没有");

        test_category = (LinearLayout) findViewById(R.id.test_category);
        txt_category = (TextView) findViewById(R.id.txt_category);
        img_category = (ImageView) findViewById(R.id.img_category);
        categoryViewLine = findViewById(R.id.location); //获取到分类的标志线

        // Search results screen: the search bar is hidden, and the intent's category name is shown
        // on the filter label.
        if (isSearch) {
            rel_search.setVisibility(View.GONE);
            search_view_line.setVisibility(View.GONE);
            txt_title.setText(search_key);
            setCategoryName();
        } else {
            txt_title.setText("全部试卷");
        }


    }

    private void initListener() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TestPaperListActivity.this.finish();
            }
        });
        edit_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the box; the watcher then hides this button again.
                search_key = search_edit.getText().toString().trim();
                if (!TextUtils.isEmpty(search_key)) {
                    search_key = "";
                    search_edit.setText(search_key);
                }
            }
        });
        testPaperAdapter.setOnItemClickLitener(new TestPaperListAdapter.OnItemClickLitener() {
            @Override
            public void onItemClick(View view, int position) {
                // Opens the paper's detail screen only when online, passing the paper id from
                // datas at the tapped position.
                if (UIUtils.isNetworkAvailable()) {
                    Intent mIntent = new Intent(TestPaperListActivity.this, PaperDetailActivity.class);
                    mIntent.putExtra("exam_paperId", datas.get(position).id);
                    startActivity(mIntent);
                } else {
                    ToastUtils.makeText(TestPaperListActivity.this, getResources().getString(R.string.network_not_connected), Toast.LENGTH_SHORT);
                }
            }
        });


        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Passes true so no loading dialog appears on top of the swipe spinner.
                reloadData(true);
            }
        });
        rel_no_data.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the empty view retries with a loading dialog.
                reloadData(false);
            }
        });
        lne_no_network.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reloadData(false);
            }
        });
        test_list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Loads more only when scrolling stops with the last item fully visible, that item
                // is the footer (so the last page was full), and no load is running.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    int lastItemPosition = linearLayoutManager.findLastCompletelyVisibleItemPosition();
                    if (lastItemPosition == testPaperAdapter.getItemCount() - 1) {
                        AppLog.d("RecyclerView.OnScrollListener", "滚动到底部");
                        int viewtype = testPaperAdapter.getItemViewType(testPaperAdapter.getItemCount() - 1);
                        //类型 1 为底部加载更多的视图
                        if (viewtype == TestPaperListAdapter.TYPE_FOOTER && !isLoad) {
                            isLoad = true;
                            if (testPaperAdapter.getFooterView() != null) {
                                if (testPaperAdapter.getFooterView().findViewById(R.id.pull_to_refresh_progress) != null) {
                                    testPaperAdapter.getFooterView().findViewById(R.id.pull_to_refresh_progress).setVisibility(View.VISIBLE);
                                }
                                if (testPaperAdapter.getFooterView().findViewById(R.id.txt_more) != null) {
                                    ((TextView) testPaperAdapter.getFooterView().findViewById(R.id.txt_more)).setText("加载中…");
                                }
                            }
                            // The offset must advance before loadData, because onPreExecute reads
                            // start.
                            start += limit;
                            loadData(LOADMORE);
                        }
                    }
                }
            }
        });

        search_edit.addTextChangedListener(new EditTextWatcher(search_edit));

        search_edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Consumes the keyboard search action; empty input only shows a hint and keeps the
                // keyboard open.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (TextUtils.isEmpty(search_edit.getText().toString().trim())) {
                        ToastUtils.makeText(TestPaperListActivity.this, "请输入搜索内容", Toast.LENGTH_SHORT);
                    } else {
                        UIUtils.hideSoftInput((AppContext) TestPaperListActivity.this.getApplication(), search_edit);
                        jumpCategorySearch();
                    }
                    return true;
                }
                return false;
            }
        });

        search_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the keyboard action, this does not hide the keyboard; an empty box gets
                // its own toast from jumpCategorySearch.
                jumpCategorySearch();
            }
        });


        test_category.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A second tap on the filter closes the open popup instead of opening it again.
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                    return;
                }
                txt_category.setTextColor(getResources().getColor(R.color.theme_blue));
                img_category.setImageResource(R.drawable.sortsmallicon);
                showCategory();
            }
        });

    }

    /**
     * Without a network it only stops the swipe spinner and keeps the current list; otherwise it
     * resets the offset and reloads the first page.
     */
    private void reloadData(boolean isOnRefresh) {
        if (!UIUtils.isNetworkAvailable()) {
            ToastUtils.makeText(TestPaperListActivity.this, getResources().getString(R.string.network_not_connected), Toast.LENGTH_SHORT);
            refreshLayout.setRefreshing(false);
            return;
        }
        if (!isOnRefresh) {
            DialogUtils.loading(TestPaperListActivity.this);
        }
        start = 0;
        loadData(REFRESH);
    }

    /**
     * The no-network view is hidden in both branches; only the list or the no-data view is ever
     * shown here.
     */
    private void showOrHideView() {
        if (datas != null && datas.size() > 0) {
            refreshLayout.setVisibility(View.VISIBLE);
            lne_no_network.setVisibility(View.GONE);
            rel_no_data.setVisibility(View.GONE);
        } else {
            refreshLayout.setVisibility(View.GONE);
            lne_no_network.setVisibility(View.GONE);
            rel_no_data.setVisibility(View.VISIBLE);
        }
    }

    private void showCategory() {
        // The popup, its list and its adapter are built on the first open and reused afterwards.
        if (popupWindow == null) {
            View view = LayoutInflater.from(this).inflate(R.layout.test_paper_category, null);
            paperCategoryListView = (RecyclerView) view.findViewById(R.id.paper_category_list);
            popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setTouchable(true);
            // A background drawable is set alongside outside-touchable so that taps outside the
            // popup can close it.
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.setTouchInterceptor(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Returning false lets every touch reach the popup content as normal.
                    return false;
                }
            });

            LinearLayoutManager linearLayoutManager1 = new LinearLayoutManager(this);
            paperCategoryListView.setLayoutManager(linearLayoutManager1);
            categoryAdapter = new TestPaperCategoryAdapter();
            paperCategoryListView.setAdapter(categoryAdapter);
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // Restores the label and icon that the filter click set to the active style.
                    txt_category.setTextColor(getResources().getColor(R.color.black));
                    img_category.setImageResource(R.drawable.unsortsmallicon);
                }
            });

            categoryAdapter.setOnItemClickListener(new TestPaperCategoryAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // Level one and level two either drill down when the picked item has children,
                    // or apply it as the filter. Level three always applies the pick. Applying
                    // resets start, closes the popup and reloads with REFRESH.
                    switch (categoryAdapter.getCategoryLevel()) {
                        case CLASSIFY_ONE:
                            tempClassifyOnePos = position;
                            if (paperCategoryList.get(position).isHasChild()) {
                                categoryAdapter.setCategoryLevel(CLASSIFY_TWO);
                                categoryAdapter.setData(paperCategoryList.get(position).getTwoCategoryList());
                            } else {
                                start = 0;
                                mCategoryName = paperCategoryList.get(position).getCategoryName();
                                subjectId = paperCategoryList.get(position).getId();
                                // A top-level pick filters by subject alone, so any earlier
                                // sub-category is cleared.
                                categoryId = "";
                                popupWindow.dismiss();
                                setCategoryName();
                                loadData(REFRESH);
                            }
                            break;
                        case CLASSIFY_TWO:
                            tempClassifyTwoPos = position;
                            if (paperCategoryList.get(tempClassifyOnePos).getTwoCategoryList().get(position).isHasChild()) {
                                categoryAdapter.setCategoryLevel(CLASSIFY_THREE);
                                categoryAdapter.setData(paperCategoryList.get(tempClassifyOnePos).getTwoCategoryList().get(position).getThreeCategory());
                            } else {
                                start = 0;
                                mCategoryName = paperCategoryList.get(tempClassifyOnePos).getTwoCategoryList().get(position).getCategoryName();
                                // The subject always comes from the remembered top-level entry.
                                subjectId = paperCategoryList.get(tempClassifyOnePos).getId();
                                categoryId = paperCategoryList.get(tempClassifyOnePos).getTwoCategoryList().get(position).getId();
                                popupWindow.dismiss();
                                setCategoryName();
                                loadData(REFRESH);
                            }
                            break;
                        case CLASSIFY_THREE:
                            start = 0;
                            mCategoryName = paperCategoryList.get(tempClassifyOnePos).getTwoCategoryList().get(tempClassifyTwoPos).getThreeCategory().get(position).getCategoryName();
                            subjectId = paperCategoryList.get(tempClassifyOnePos).getId();
                            categoryId = paperCategoryList.get(tempClassifyOnePos).getTwoCategoryList().get(tempClassifyTwoPos).getThreeCategory().get(position).getId();
                            popupWindow.dismiss();
                            setCategoryName();
                            loadData(REFRESH);
                            break;
                    }
                }
            });
        }


        // On API level N the popup is placed by screen position, just below the marker line. If
        // the line's top is at y = 300 and it is 2 px high, the popup starts at y = 302.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N) {
            int[] temp = new int[2];
            categoryViewLine.getLocationOnScreen(temp);
            popupWindow.showAtLocation(categoryViewLine, Gravity.NO_GRAVITY, 0, temp[1] + categoryViewLine.getHeight());
        } else {
            popupWindow.showAsDropDown(categoryViewLine);
        }

        // Before the first response arrives the list is still null, so the popup opens empty.
        if (paperCategoryList != null && paperCategoryList.size() > 0) {
            initCategory();
        }

    }

    /**
     * The local key hides the field. It opens a new results screen that carries the current filter
     * and name, and the current screen stays underneath.
     */
    private void jumpCategorySearch() {
        String search_key = search_edit.getText().toString().trim();
        if (!TextUtils.isEmpty(search_key)) {
            Intent intent = new Intent(this, TestPaperListActivity.class);
            intent.putExtra("isSearch", true);
            intent.putExtra("search_key", search_key);
            intent.putExtra("subjectId", subjectId);
            intent.putExtra("categoryId", categoryId);
            intent.putExtra("categoryName", mCategoryName);
            startActivity(intent);
        } else {
            ToastUtils.makeText(this, "请输入搜索关键字", Toast.LENGTH_SHORT);
        }
    }

    /**
     * An empty category name falls back to the generic label.
     */
    private void setCategoryName() {
        if (TextUtils.isEmpty(mCategoryName)) {
            txt_category.setText("分类");
        } else {
            txt_category.setText(mCategoryName);
        }
    }

    /**
     * Removing the click listener means the popup can no longer open for the rest of this screen's
     * life, since nothing sets the listener again.
     */
    private void setCategoryunUsed() {
        txt_category.setTextColor(getResources().getColor(R.color.dark_gray));
        img_category.setVisibility(View.GONE);
        test_category.setOnClickListener(null);
    }

    /**
     * Keeps the clear button in step with the text and limits the text to MAX_COUNT characters.
     */
    class EditTextWatcher implements TextWatcher {
        private int editStart;
        private int editEnd;
        private CharSequence temp;
        private EditText editText;

        public EditTextWatcher(EditText editText) {
            super();
            this.editText = editText;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Holds the latest text for the length check in afterTextChanged.
            temp = s;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // When the text contains a space, the cursor moves to the end.
            if (s.toString().contains(" ")) {
                editText.setSelection(editText.getText().length());
            }
            if (search_edit.getText().toString().equals("")) {
                edit_delete.setVisibility(View.GONE);
            } else {
                edit_delete.setVisibility(View.VISIBLE);
            }
            editStart = editText.getSelectionStart();
            editEnd = editText.getSelectionEnd();
            // Each pass deletes the one character before the cursor. For example, typing a 101st
            // character at the end gives editStart 101, the range 100 to 101 is deleted, and 100
            // remain. The following setText runs the watcher again until the length fits.
            if (temp.length() > MAX_COUNT) {
                ToastUtils.makeText(TestPaperListActivity.this, "长度不能超过" + MAX_COUNT + "个字", Toast.LENGTH_SHORT);
                int tempSelection = editStart - 1;
                s.delete(editStart - 1, editEnd);
                editText.setText(s);
                // Clamps the cursor so it never passes the end of the shortened text.
                editText.setSelection(Math.min(tempSelection, editText.getText().length()));
            }
        }
    }
}
