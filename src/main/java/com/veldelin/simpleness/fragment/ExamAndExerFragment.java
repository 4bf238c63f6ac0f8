/*
 * Shows a paged list of practice or exam papers for one account inside ExercisesActivity, with the
 * kind of list picked through setType. lazyLoad runs once the view exists and the network is up.
 * It starts requestNet, wires the list listeners and registers a broadcast receiver. requestNet
 * posts paging and filter parameters from an AsyncTask and passes a non-empty result to
 * parseDatas, which either builds the adapter or appends to it. The paging fields start,
 * isLoadMore and datas are shared by the load-more listener, the filter popup and the task
 * callbacks, and onDestroyView resets them.
 */
package com.veldelin.simpleness.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.veldelin.cus.xyketang.R;
import com.veldelin.simpleness.activity.ExamDetailsActivity;
import com.veldelin.simpleness.activity.ExercisesActivity;
import com.veldelin.simpleness.adapter.ExerciseAdapter;
import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.entity.ExercisesName;
import com.veldelin.simpleness.http.HttpHelper;
import com.veldelin.simpleness.http.JsonParse;
import com.veldelin.simpleness.http.UrlHelper;
import com.veldelin.simpleness.utils.AppLog;
import com.veldelin.simpleness.utils.ConstantUtils;
import com.veldelin.simpleness.utils.DialogUtils;
import com.veldelin.simpleness.utils.ToastUtils;
import com.veldelin.simpleness.utils.UIUtils;
import com.veldelin.simpleness.view.SingleLayoutListView;
import com.im.utils.SpUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExamAndExerFragment extends BaseExercisesFragment {

    /**
     * Action the receiver listens for; a sender must put the list index in the "examItemPosition"
     * extra for any item to change.
     */
    public static String updateExerciseStatus = "action.refresh.exam.status";

    private ExercisesActivity mActivity;
    private SingleLayoutListView mSingleLayoutListView;
    private int flag = 0;
    /**
     * Page size sent as "limit"; parseDatas also treats any page shorter than this as the last
     * one.
     */
    private int limit = 12;
    /**
     * Offset of the page being requested. Load-more adds limit, a failed load-more subtracts it
     * again, and a filter change or onDestroyView sets it back to 0.
     */
    private int start;

    /**
     * True while a load-more request is in flight; it makes parseDatas append instead of
     * rebuilding and picks the empty-result branch in onPostExecute.
     */
    private boolean isLoadMore;

    /**
     * Backing list handed to ExerciseAdapter. Click positions run one past its indexes, so the
     * handlers subtract one.
     */
    private List<ExercisesName> datas = new ArrayList<ExercisesName>();
    private ExerciseAdapter mAdapter;
    private RelativeLayout noData;
    private LinearLayout noNet;
    private PopupWindow popupWindow;

    /**
     * Filter sent for type 2 only; the popup sets it to "All", "unscore" or "unsubmit".
     */
    private String examPaperStatus = "All";
    /**
     * Set once the receiver is registered on the activity, so onDestroyView unregisters only then.
     */
    private boolean isRegister;
    /**
     * Zero means unknown; it is filled from saved state or from AppContext.userInfo.
     */
    private int accountId;
    /**
     * Set in onCreateView so lazyLoad never touches the views before they are inflated.
     */
    private boolean isPrepared;

    private boolean mHasLoadedOnce;//是否已经加载完成
    /**
     * Set true in onPostExecute; the background step clears it whenever it returns null.
     */
    private boolean mHasNet;

    private int type;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Restoring first means the AppContext lookup below runs only when no nonzero id was
        // saved.
        if (savedInstanceState != null) {
            accountId = savedInstanceState.getInt("accountId");
        }

        View view = inflater.inflate(R.layout.list_customized_course, container, false);
        mSingleLayoutListView = (SingleLayoutListView) view.findViewById(R.id.custom_course_class_list);
        noData = (RelativeLayout) view.findViewById(R.id.rel_no_data);
        noNet = (LinearLayout) view.findViewById(R.id.lne_no_network);
        mActivity = (ExercisesActivity) getActivity();

        isPrepared = true;
        if (accountId == 0) {
            accountId = ((AppContext) mActivity.getApplicationContext()).userInfo.accountId;
        }
        return view;
    }


    @Override
    protected void lazyLoad() {
        // Skips the reload when the page is visible, the first page has loaded and the last
        // request finished; any other call reloads. isVisible comes from the base class.
        if (isVisible && isPrepared && mHasLoadedOnce && mHasNet) {
            return;
        }

        if (isPrepared) {

            // When offline the list is hidden and the no-network view retries lazyLoad when
            // tapped.
            if (UIUtils.isNetworkAvailable()) {
                mSingleLayoutListView.setVisibility(View.VISIBLE);
                noNet.setVisibility(View.GONE);
                requestNet();
                initListener();
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction(updateExerciseStatus);
                // Registered on the activity rather than the fragment, so it outlives the view
                // until onDestroyView unregisters it.
                mActivity.registerReceiver(receiver, intentFilter);
                isRegister = true;
            } else {
                mSingleLayoutListView.setVisibility(View.GONE);
                noNet.setVisibility(View.VISIBLE);
                noNet.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        lazyLoad();
                    }
                });
            }
        }

    }


    private void initListener() {
        mSingleLayoutListView.setAutoLoadMore(true);
        mSingleLayoutListView.setOnLoadListener(new SingleLayoutListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                isLoadMore = true;
                if (UIUtils.isNetworkAvailable()) {
                    // The offset moves before the request, e.g. 0 to 12 for the second page; if
                    // that request fails, onPostExecute moves it back to 0.
                    start += limit;
                    requestNet();
                } else
                    ToastUtils.makeText(mActivity, getString(R.string.network_not_connected), Toast.LENGTH_LONG);
            }

        });
        mSingleLayoutListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // paperStatus 2 blocks opening the paper and shows an expired toast that says
                // practice for type 1 and exam otherwise.
                if (datas.get(position - 1).paperStatus == 2) {
                    ToastUtils.makeText(parent.getContext(), "该" + (1 == type ? "练习" : "考试") + "卷已过期", Toast.LENGTH_SHORT);
                    return;
                }
                Intent intent;
                // Both types open ExamDetailsActivity. Exams also pass examStatus and the item
                // index, and the receiver uses that index later. With any other type value, a tap
                // opens nothing.
                switch (type) {
                    case 1:
                        intent = new Intent(mActivity, ExamDetailsActivity.class);
                        intent.putExtra("examPaperId", datas.get(position - 1).examPaperId);
                        intent.putExtra("recordId", datas.get(position - 1).examRecordId);
                        intent.putExtra(ConstantUtils.examPaperType, 1);
                        startActivity(intent);
                        break;
                    case 2:
                        intent = new Intent(mActivity, ExamDetailsActivity.class);
                        intent.putExtra("examPaperId", datas.get(position - 1).examPaperId);
                        intent.putExtra("recordId", datas.get(position - 1).examRecordId);
                        intent.putExtra(ConstantUtils.examPaperType, 2);
                        intent.putExtra("examStatus", datas.get(position - 1).examStatus);
                        intent.putExtra(ConstantUtils.examItemPosition, position - 1);
                        startActivity(intent);
                        break;
                }
            }
        });

        // The status filter button is wired only for exam lists.
        if (type == 2)
            mActivity.img_operate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    initPopupWindow();
                }
            });

    }


    private void requestNet() {

        // onPreExecute runs on the UI thread and reads start, limit and examPaperStatus at that
        // moment, so callers must set them before calling requestNet.
        new AsyncTask<Void, Void, List<ExercisesName>>() {

            final HashMap<String, String> params = new HashMap<>();
            boolean failed;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                DialogUtils.loading(mActivity);
                params.put("start", String.valueOf(start));
                params.put("limit", String.valueOf(limit));
                params.put("accountId", String.valueOf(accountId));
                // Practice lists always ask for every status with examPaperType "true"; other
                // types send the chosen filter with "false".
                if (type == 1) {
                    params.put("examPaperStatus", "All");
                    params.put("examPaperType", "true");
                } else {
                    params.put("examPaperStatus", examPaperStatus);
                    params.put("examPaperType", "false");
                }

                // orgId is added only when UrlHelper.netSchoolId is nonzero. Its value is the
                // stored "netschoolId", or an empty string when none is stored.
                if (UrlHelper.netSchoolId != 0) {

                    SpUtils spUtils = SpUtils.getInstance(mActivity);
                    String netSchoolId = spUtils.get("netschoolId", "");
                    params.put("orgId", netSchoolId);
                }
            }

            @Override
            protected List<ExercisesName> doInBackground(Void... params) {
                String json = null;
                JSONObject jsonO;
                try {
                    // The response must hold result.list. An empty list returns null without
                    // setting failed, while a network or parse exception returns null with failed
                    // set.
                    json = HttpHelper.doCookiePost(mActivity, UrlHelper.exerciseUrl, this.params);
                    jsonO = new JSONObject(json);
                    JSONObject jsonObject = jsonO.getJSONObject("result");
                    JSONArray jsonArray = jsonObject.getJSONArray("list");
                    if (null != json && !"".equals(json) && jsonArray.length() != 0)
                        return JsonParse.getExerciseList(json);
                } catch (Exception e) {
                    failed = true;
                    AppLog.e("requestNet", String.valueOf(e));
                }
                // Reached both for an empty list and for a failure; onPostExecute tells them apart
                // through failed.
                mHasNet = false;
                DialogUtils.dismissLoading();
                return null;
            }

            @Override
            protected void onPostExecute(List<ExercisesName> exercisesNames) {
                super.onPostExecute(exercisesNames);
                mHasNet = true;
                if (failed) {
                    ToastUtils.makeText(mActivity, mActivity.getString(R.string.network_not_connected), Toast.LENGTH_LONG);
                }
                // A failed load-more moves start back one page so the next load-more retries it,
                // e.g. 24 back to 12. An empty load-more means the end of the data, so auto-load
                // and the footer go. An empty or failed first page shows the no-data view.
                if (null != exercisesNames && !exercisesNames.isEmpty()) {
                    parseDatas(exercisesNames);
                } else if (failed && isLoadMore) {
                    start -= limit;
                    isLoadMore = false;
                    mSingleLayoutListView.onLoadMoreComplete();
                } else if (isLoadMore) {
                    mSingleLayoutListView.setAutoLoadMore(false);
                    mSingleLayoutListView.removeFooter();
                    mSingleLayoutListView.onLoadMoreComplete();
                } else {
                    mSingleLayoutListView.setVisibility(View.GONE);
                    noData.setVisibility(View.VISIBLE);
                }

                DialogUtils.dismissLoading();
            }
        }.execute();
    }


    private void initPopupWindow() {
        View view = LayoutInflater.from(mActivity).inflate(R.layout.popupwind_exam_type, null);
        // Focusable popup dp230 wide. The empty BitmapDrawable background together with
        // outside-touchable lets a tap outside the popup dismiss it.
        popupWindow = new PopupWindow(view, (int) getResources().getDimension(R.dimen.dp230), ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves every touch to the popup's normal handling.
                return false;
            }
        });

        TextView allText = (TextView) view.findViewById(R.id.all);
        TextView completeText = (TextView) view.findViewById(R.id.complete);
        TextView uncompleteText = (TextView) view.findViewById(R.id.uncomplete);

        // Each option goes back to the first page. It clears datas, sets the filter and turns
        // auto-load back on, because an earlier short page may have turned it off. With isLoadMore
        // false, parseDatas then builds a fresh adapter.
        allText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();

                if (UIUtils.isNetworkAvailable()) {
                    start = 0;
                    DialogUtils.loading(mActivity);
                    datas.clear();
                    isLoadMore = false;
                    examPaperStatus = "All";
                    mSingleLayoutListView.setAutoLoadMore(true);
                    requestNet();
                } else
                    ToastUtils.makeText(mActivity, getString(R.string.network_not_connected), Toast.LENGTH_LONG);

            }
        });
        completeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();

                if (UIUtils.isNetworkAvailable()) {
                    start = 0;
                    DialogUtils.loading(mActivity);
                    datas.clear();
                    isLoadMore = false;
                    examPaperStatus = "unscore";
                    mSingleLayoutListView.setAutoLoadMore(true);
                    requestNet();
                } else
                    ToastUtils.makeText(mActivity, getString(R.string.network_not_connected), Toast.LENGTH_LONG);

            }
        });
        uncompleteText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();

                if (UIUtils.isNetworkAvailable()) {
                    start = 0;
                    DialogUtils.loading(mActivity);
                    datas.clear();
                    isLoadMore = false;
                    examPaperStatus = "unsubmit";
                    mSingleLayoutListView.setAutoLoadMore(true);
                    requestNet();
                } else
                    ToastUtils.makeText(mActivity, getString(R.string.network_not_connected), Toast.LENGTH_LONG);

            }
        });

        // Drops down under the activity's operate icon, offset by dp1.
        popupWindow.showAsDropDown(mActivity.img_operate, 0, (int) getResources().getDimension(R.dimen.dp1));

    }


    /**
     * A page shorter than limit ends paging, e.g. 7 items against 12 turns auto-load off and
     * removes the footer. A first page creates and sets the adapter and marks mHasLoadedOnce; a
     * load-more page appends and notifies.
     */
    private void parseDatas(List<ExercisesName> exercisesNames) {
        mSingleLayoutListView.setVisibility(View.VISIBLE);
        noData.setVisibility(View.GONE);
        if (exercisesNames.size() < limit) {
            mSingleLayoutListView.setAutoLoadMore(false);
            mSingleLayoutListView.removeFooter();
            mSingleLayoutListView.onLoadMoreComplete();
        }
        if (isLoadMore) {
            datas.addAll(exercisesNames);
            mAdapter.notifyDataSetChanged();
            mSingleLayoutListView.onLoadMoreComplete();
            isLoadMore = false;
        } else {
            datas.addAll(exercisesNames);
            mAdapter = new ExerciseAdapter(mActivity, datas, type);
            mSingleLayoutListView.setAdapter(mAdapter);
            mHasLoadedOnce = true;
        }
    }

    /**
     * Ignores the -1 default for a missing extra and any index outside datas. It acts only on exam
     * lists, marking the item "submit" and refreshing the adapter if one exists.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            AppLog.e("----提交接受广播----", context.getPackageName() + "");
            if (null != intent) {
                int itemPosition = intent.getIntExtra("examItemPosition", -1);
                if (itemPosition >= 0 && itemPosition < datas.size() && 2 == type) {
                    datas.get(itemPosition).examStatus = "submit";
                    if (null != mAdapter)
                        mAdapter.notifyDataSetChanged();
                }
            }
        }
    };


    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saving the id lets a recreated fragment skip the AppContext lookup in onCreateView.
        outState.putInt("accountId", accountId);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (isRegister) {
            mActivity.unregisterReceiver(receiver);
            isRegister = false;
        }
        // The next view starts again from the first page.
        mHasLoadedOnce = false;
        start = 0;
        datas.clear();
        isLoadMore = false;
    }

    /**
     * Must be called before the first load, because requestNet, the click handler and the receiver
     * all branch on type. The default 0 falls into the non-practice request parameters.
     */
    public void setType(int type) {
        this.type = type;
    }
}
