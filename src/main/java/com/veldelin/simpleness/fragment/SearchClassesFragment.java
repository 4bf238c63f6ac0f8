/*
 * Shows the course-discovery page inside the search screen. It fetches the current net school's
 * find-class data over HTTP, then fills a category grid from the first result section and up to
 * four recommended courses from the second. onCreateView binds the views before the first load. A
 * receiver registered in onCreate and unregistered in onDestroy reloads the data when the
 * refreshOrg action arrives. Taps open a course's detail, a category's search results, or the full
 * category list built during parsing.
 */
package com.veldelin.simpleness.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.veldelin.cus.xyketang.R;
import com.veldelin.simpleness.activity.CourseCategoryListActivity;
import com.veldelin.simpleness.activity.CourseDetailActivity;
import com.veldelin.simpleness.activity.SearchActivity;
import com.veldelin.simpleness.activity.SearchResultActivity;
import com.veldelin.simpleness.adapter.FindClassCategoryAdapter;
import com.veldelin.simpleness.entity.Category;
import com.veldelin.simpleness.entity.SearchFindClass;
import com.veldelin.simpleness.http.HttpHelper;
import com.veldelin.simpleness.http.UrlHelper;
import com.veldelin.simpleness.utils.AppLog;
import com.veldelin.simpleness.utils.DialogUtils;
import com.veldelin.simpleness.utils.ToastUtils;
import com.veldelin.simpleness.utils.UIUtils;
import com.veldelin.simpleness.view.GridViewInScrollView;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.im.utils.SpUtils;

import java.util.ArrayList;

@SuppressLint("NewApi")
public class SearchClassesFragment extends Fragment implements View.OnClickListener{

    /**
     * Set from getActivity() in onCreateView; initData and the click handlers read it, so none of
     * them should run before the view exists.
     */
    private Context context;
    /**
     * Cast in onCreate, so the fragment must be hosted by a SearchActivity or the cast fails;
     * loadSubcategoryData forwards its fromWhichAct.
     */
    SearchActivity activity;
    protected static final String TAG = "SearchClassesFragment";
    private RelativeLayout rel_no_data;
    /**
     * Category list from result section 0, kept from the last parse that had categories.
     */
    private ArrayList<SearchFindClass.Result.Total.SubFindClass> cateList;
    private GridViewInScrollView gridView_course_category;
    private LinearLayout gridView_guess;
    private FindClassCategoryAdapter findClassCategoryAdapter;
    /**
     * Filled only when there are more than six categories: one entry per category plus a leading
     * 全部 entry with an empty id. jumpToListCategory hands it to CourseCategoryListActivity.
     */
    private ArrayList<Category> categoryList = new ArrayList<Category>();
    private TextView expand;
    private View view1,shadow;
    /**
     * Root of the inflated layout; initGuessData looks its slot views up from here on every parse.
     */
    private View searchClassView;
    private LinearLayout layout_guess,layout_class;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (SearchActivity) getActivity();
        // Registered on the host activity and unregistered in onDestroy, so the receiver lives as
        // long as the fragment, not just its view.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.veldelin.netSchool.refreshOrg");
        getActivity().registerReceiver(receiver, filter);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        searchClassView = inflater.inflate(R.layout.search_class_fragment, container, false);
        context = getActivity();
        // initView must run before initData, since initData can reach hideAllModel and ParseData,
        // which use the bound views.
        initView();
        initData(false);
        return searchClassView;
    }

    /**
     * Reads netschoolId from preferences and does nothing if it is empty. With no network it
     * toasts and shows the no-data state. Otherwise it shows the loading dialog and runs the GET
     * off the UI thread, passing the raw body to ParseData. isrefresh is true only when called
     * from the broadcast receiver.
     */
    private void initData(boolean isrefresh) {
        final String netschoolId = SpUtils.getInstance(context).get("netschoolId", "");
        if (TextUtils.isEmpty(netschoolId)) {
            return;
        }
        if (!UIUtils.isNetworkAvailable()) {
            ToastUtils.makeText(context, getResources().getString(R.string.network_not_connected), Toast.LENGTH_SHORT);
            hideAllModel();
            return;
        }

        // On refresh the old adapter reference is dropped; initCategoryData builds a new one when
        // categories come back.
        if(isrefresh) {
            if (findClassCategoryAdapter != null) {
                findClassCategoryAdapter = null;
            }
        }
        DialogUtils.loading(context);
        new AsyncTask<Void, Void, String>() {

            // Runs on a background thread and returns the response body, which ParseData reads as
            // JSON.
            protected String doInBackground(Void[] params) {
                return HttpHelper.doCookieGet(context, UrlHelper.getFindclassUrl(netschoolId));
            }

            protected void onPostExecute(String result) {
                AppLog.d(TAG, UrlHelper.getFindclassUrl(netschoolId));
                // Parsing is skipped when the host activity is already destroyed, so views of a
                // finished screen are not touched; if getActivity() is null the parse still runs.
                if(getActivity()!=null) {
                    if (getActivity().isDestroyed()) {
                        return;
                    }
                }
                ParseData(result);
                super.onPostExecute(result);
            }

        }.execute();
    }


    /**
     * Leaves only the no-data block visible, hiding both sections and their dividers.
     */
    protected void hideAllModel() {
        rel_no_data.setVisibility(View.VISIBLE);
        shadow.setVisibility(View.GONE);
        layout_class.setVisibility(View.GONE);
        view1.setVisibility(View.GONE);
        layout_guess.setVisibility(View.GONE);
    }

    /**
     * A Gson exception or a missing result shows the no-data state. Otherwise section 0 feeds the
     * category grid and section 1 the guess slots, each hidden when its list is null or empty.
     * isEmpty ends true only when both are empty. For example, no categories and two guesses leave
     * isEmpty false, so only the guess section shows.
     */
    protected void ParseData(String result) {
        boolean isEmpty = false;
        SearchFindClass sfc = null;
        try {
            sfc = new Gson().fromJson(result,SearchFindClass.class);
        }catch (Exception e){
            hideAllModel();
            // The dialog is dismissed only if still showing, on both the error path and the normal
            // path below.
            if(!DialogUtils.isDissMissLoading()) {
                DialogUtils.dismissLoading();
            }
            return;
        }
        if (sfc == null || sfc.result == null) {
            hideAllModel();
        } else {
            isEmpty = true;
            rel_no_data.setVisibility(View.GONE);
            if (sfc.result.list.get(0).list == null || (sfc.result.list.get(0).list != null && sfc.result.list.get(0).list.size() <= 0)) {
                layout_class.setVisibility(View.GONE);
                shadow.setVisibility(View.GONE);
                isEmpty = true;
            } else {
                layout_class.setVisibility(View.VISIBLE);
                shadow.setVisibility(View.VISIBLE);
                isEmpty = false;
                cateList = sfc.result.list.get(0).list;
                initCategoryData(cateList);
            }
            if (sfc.result.list.get(1).list == null || (sfc.result.list.get(1).list != null && sfc.result.list.get(1).list.size() <= 0)) {
                view1.setVisibility(View.GONE);
                layout_guess.setVisibility(View.GONE);
            } else {
                layout_guess.setVisibility(View.VISIBLE);
                view1.setVisibility(View.VISIBLE);
                isEmpty = false;
                initGuessData(sfc.result.list.get(1).list);

            }
            if (isEmpty) {
                hideAllModel();
            }
        }
        if(!DialogUtils.isDissMissLoading()) {
            DialogUtils.dismissLoading();
        }
    }


    /**
     * Fills four fixed slots arranged in two rows, with layout2 as the second row; entries past
     * the fourth are ignored.
     */
    private void initGuessData(final ArrayList<SearchFindClass.Result.Total.SubFindClass> list) {
        int len = list.size();
        ImageView img1,img2,img3,img4;
        TextView t1,t2,t3,t4;
        LinearLayout iterm1,iterm2,iterm3,iterm4;
        img1 = (ImageView)searchClassView.findViewById(R.id.img1);
        t1 = (TextView)searchClassView.findViewById(R.id.title1);
        iterm1 = (LinearLayout)searchClassView.findViewById(R.id.iterm1);
        img2 = (ImageView)searchClassView.findViewById(R.id.img2);
        t2 = (TextView)searchClassView.findViewById(R.id.title2);
        iterm2 = (LinearLayout)searchClassView.findViewById(R.id.iterm2);
        img3 = (ImageView)searchClassView.findViewById(R.id.img3);
        t3 = (TextView)searchClassView.findViewById(R.id.title3);
        iterm3 = (LinearLayout)searchClassView.findViewById(R.id.iterm3);
        img4 = (ImageView)searchClassView.findViewById(R.id.img4);
        t4 = (TextView)searchClassView.findViewById(R.id.title4);
        iterm4 = (LinearLayout)searchClassView.findViewById(R.id.iterm4);
        View layout2_margin= searchClassView.findViewById(R.id.layout2_margin);
        LinearLayout layout2= (LinearLayout)searchClassView.findViewById(R.id.layout2);

        // Visibility is reset first because a refresh can follow an earlier, shorter list that hid
        // parts of the layout.
        layout2.setVisibility(View.VISIBLE);
        layout2_margin.setVisibility(View.VISIBLE);
        iterm2.setVisibility(View.VISIBLE);
        iterm4.setVisibility(View.VISIBLE);
        // With len 3 both rows stay but slot 4 turns INVISIBLE, so slot 3 keeps its width. With
        // len 2 the second row is dropped. With len 1 slot 2 is also blanked while keeping its
        // space.
        if(len==3){
            iterm4.setVisibility(View.INVISIBLE);
        }else if(len==2){
            layout2.setVisibility(View.GONE);
            layout2_margin.setVisibility(View.GONE);
        }else if(len==1){
            layout2.setVisibility(View.GONE);
            layout2_margin.setVisibility(View.GONE);
            iterm2.setVisibility(View.INVISIBLE);
        } else if(len==0){
            gridView_guess.setVisibility(View.GONE);
        }
        // Each filled slot gets a title, an image and a click that opens that course. The default
        // course picture serves as both the placeholder and the error image.
        if(len>=1) {
            iterm1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    jumpToCourseDetail(list.get(0).id);
                }
            });
            t1.setText(list.get(0).title);
            Glide.with(img1.getContext()).load(list.get(0).photoUrl)
                    .placeholder(R.drawable.img_default_load_course).error(R.drawable.img_default_load_course).into(img1);
        }
        if(len>=2) {
            iterm2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    jumpToCourseDetail(list.get(1).id);
                }
            });
            t2.setText(list.get(1).title);
            Glide.with(img2.getContext()).load(list.get(1).photoUrl)
                    .placeholder(R.drawable.img_default_load_course).error(R.drawable.img_default_load_course).into(img2);
        }
        if(len>=3) {
            iterm3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    jumpToCourseDetail(list.get(2).id);
                }
            });
            t3.setText(list.get(2).title);
            Glide.with(img3.getContext()).load(list.get(2).photoUrl)
                    .placeholder(R.drawable.img_default_load_course).error(R.drawable.img_default_load_course).into(img3);
        }
        if(len>=4) {
            iterm4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    jumpToCourseDetail(list.get(3).id);
                }
            });
            t4.setText(list.get(3).title);
            Glide.with(img4.getContext()).load(list.get(3).photoUrl)
                    .placeholder(R.drawable.img_default_load_course).error(R.drawable.img_default_load_course).into(img4);
        }
    }

    /**
     * Opens CourseDetailActivity with the id under the course_id extra.
     */
    protected void jumpToCourseDetail(String courseId) {
        Intent intent = new Intent(context, CourseDetailActivity.class);
        intent.putExtra("course_id", courseId);
        startActivity(intent);
    }

    /**
     * The grid adapter and item clicks always use the raw list, so a tapped position maps straight
     * to list.get(position); categoryList only feeds the expand screen. With six or fewer entries
     * the expand link is hidden and categoryList keeps whatever it held before.
     */
    private void initCategoryData(final ArrayList<SearchFindClass.Result.Total.SubFindClass> list) {
        if (list.size() <= 6) {
            expand.setVisibility(View.GONE);
        } else {
            expand.setVisibility(View.VISIBLE);
            categoryList.clear();
            // For example, 8 entries give 9 in categoryList, because the 全部 entry is inserted at
            // index 0 after the loop.
            for (int i = 0; i < list.size(); i++) {
                Category category = new Category();
                category.setId(list.get(i).categoryId);
                category.setCategoryName(list.get(i).categoryName);
                category.setShowName(list.get(i).categoryName);
                category.setHasChild(false);
                category.setOnline(false);
                categoryList.add(category);
            }
            //添加 “全部”
            Category category = new Category();
            category.setId("");
            category.setCategoryName("");
            category.setShowName("全部");
            category.setHasChild(false);
            category.setOnline(false);
            categoryList.add(0, category);
        }
        findClassCategoryAdapter = new FindClassCategoryAdapter(context, list);
        gridView_course_category.setAdapter(findClassCategoryAdapter);
        gridView_course_category.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SearchFindClass.Result.Total.SubFindClass sfc = list.get(position);
                loadSubcategoryData(sfc.categoryId,sfc.categoryName);
            }
        });
    }

    /**
     * Opens SearchResultActivity for the category as an allpackage search without child
     * categories; when offline it only shows a toast.
     */
    protected void loadSubcategoryData(String categoryId,String categoryName) {
        if (!UIUtils.isNetworkAvailable()) {
            ToastUtils.makeText(context, getResources().getString(R.string.network_not_connected), Toast.LENGTH_SHORT);
            return;
        } else {
            Intent intent = new Intent(context, SearchResultActivity.class);
            intent.putExtra("categoryId", categoryId);
            intent.putExtra("titleName", categoryName);
            intent.putExtra("courseType", "allpackage");
            intent.putExtra("hasChild", false);
            intent.putExtra("fromWhichAct", activity.fromWhichAct);
            startActivity(intent);
        }
    }

    private void initView() {
        gridView_course_category = (GridViewInScrollView) searchClassView.findViewById(R.id.gridView_course_category);
        gridView_guess = (LinearLayout) searchClassView.findViewById(R.id.gridView_guess);
        // Not focusable, so the grid does not take focus inside its scrolling parent.
        gridView_course_category.setFocusable(false);
        expand = (TextView) searchClassView.findViewById(R.id.expand);
        expand.setOnClickListener(this);
        layout_class = (LinearLayout) searchClassView.findViewById(R.id.layout_class);
        layout_guess = (LinearLayout) searchClassView.findViewById(R.id.layout_guess);
        shadow = searchClassView.findViewById(R.id.shadow);
        view1 = searchClassView.findViewById(R.id.view1);
        rel_no_data = (RelativeLayout) searchClassView.findViewById(R.id.rel_no_data);
    }


    @Override
    public void onClick(View view) {
        // Only the expand link is handled; it opens the full category list.
        switch (view.getId()) {
            case R.id.expand:
                jumpToListCategory();
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        // Matches the registerReceiver call in onCreate on the same activity; unregistering a
        // receiver that is not registered throws.
        getActivity().unregisterReceiver(receiver);
        super.onDestroy();

    }

    private boolean isClick = false;

    private void jumpToListCategory() {
        // isAdded prevents starting an activity while the fragment is detached.
        if (isAdded()) {
            Intent intent = new Intent(context, CourseCategoryListActivity.class);
            intent.putExtra("courseType", "allpackage");
            intent.putExtra("categoryId", "");
            intent.putExtra("categoryName", "报班分类");
            // Holds data only when more than six categories were loaded; otherwise it is empty or
            // left over from an earlier load.
            intent.putExtra("categoryList", categoryList);
            startActivity(intent);
        }
    }

    /**
     * 切换机构时刷新数据
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is checked even though the filter registers only this one.
            if ("com.veldelin.netSchool.refreshOrg".equals(intent.getAction())) {
                // A registered receiver's onReceive runs on the main thread, so initData can show
                // the dialog and start the task directly.
                initData(true);
            }
        }
    };
}
