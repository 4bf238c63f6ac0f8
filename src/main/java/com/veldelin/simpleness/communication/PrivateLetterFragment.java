/*
 * Shows one paged list of private letters, either the inbox or the sent box depending on type, and
 * lets the user open or delete an entry. Each network call runs on a pool thread and posts a
 * Message to PrivateLetterFragmentHandler, which applies the result to the fragment's fields and
 * views on the thread that created it in onCreateView. setType must be called before the view is
 * created, because initUI and every request read type. The first load fills privateLetterEntity
 * and setAdapter wires up clicks and paging, and later refreshes reload every loaded page from
 * offset 0.
 */
package com.veldelin.simpleness.communication;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.veldelin.cus.xyketang.R;
import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.http.HttpHelper;
import com.veldelin.simpleness.http.JsonParse;
import com.veldelin.simpleness.http.UrlHelper;
import com.veldelin.simpleness.utils.DialogUtils;
import com.veldelin.simpleness.utils.ThreadPoolUtil;
import com.veldelin.simpleness.utils.ToastUtils;
import com.veldelin.simpleness.utils.UIUtils;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

/**
 * 已发送和收件箱
 *
 */
public class PrivateLetterFragment extends Fragment {

    /**
     * Created in onCreateView, and it receives every result posted from the pool threads.
     */
    private PrivateLetterFragmentHandler handler;
    private AppContext appContext;
    private RecyclerView recyclerView;
    private PrivateLetterAdapter letterAdapter;
    private LinearLayoutManager linearLayoutManager;
    /**
     * Adapter position picked by the last long-press; requestDeleteUrl reads it on a pool thread
     * to choose which letter id to delete.
     */
    private int deletePosition;
    /**
     * Holds the loaded letters and the counts; setAdapter passes its list to the adapter, and
     * later results change that list and then notify the adapter.
     */
    private PrivateLetterEntity privateLetterEntity;
    private RelativeLayout rel_no_data;
    private ImageView no_data_img;
    private TextView txt_no_data;
    private String type; // inbox: 收件箱, 其他: 已发送
    /**
     * Set when a next-page request starts and cleared by the handler, so repeated idle scroll
     * events at the bottom don't start a second request for the same page.
     */
    private boolean isLoad = false;//是否在加载
    /**
     * Offset of the latest page request; it grows by 12 for each next page and goes back by 12 if
     * that request fails.
     */
    private int start = 0;
    private int limit = 12; // 默认请求12条
    /**
     * Cleared once the first load has a result on screen (letters or the no-data view), so
     * onResume skips a refresh that would duplicate the initial request.
     */
    private boolean isFirst = true;//是否第一次进入该页面

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_privateletter, container, false);
        handler = new PrivateLetterFragmentHandler(this);
        initUI(view);
        // Loads the first page at start 0; isRefresh false tells the handler to replace
        // privateLetterEntity rather than append to it.
        requestData(false);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Without a network the list already shown is kept as it is.
        if (UIUtils.isNetworkAvailable()) {
            //第一次进入该界面时，不进行刷新
            if (!isFirst) {
                requestRefreshData();
            }
        }
    }

    /**
     * Formats the unread count for the inbox tab label: 5 gives "5", 99 or 150 give "99+", and 0
     * or below give an empty string, which callers take to mean the plain label without
     * parentheses.
     */
    private String getMsgCountNum(int UnReadMessageCount) {
        if (UnReadMessageCount > 0 && UnReadMessageCount < 99) {
            return UnReadMessageCount + "";
        } else if (UnReadMessageCount >= 99) {
            return "99+";
        } else {
            return "";
        }
    }

    private void setAdapter() {
        // The first call with a non-empty list builds the layout manager, the adapter and all
        // listeners; any later call only notifies the existing adapter that its list changed.
        if (letterAdapter == null && privateLetterEntity.getLetterInfoList().size() > 0) {
            linearLayoutManager = new LinearLayoutManager(getActivity());
            recyclerView.setLayoutManager(linearLayoutManager);
            letterAdapter = new PrivateLetterAdapter(appContext, privateLetterEntity.getLetterInfoList(), type);
            recyclerView.setAdapter(letterAdapter);
            // When every letter is already loaded, for example 8 of a total of 8, the footer is
            // set to NO_MORE straight away.
            if (privateLetterEntity.getLetterInfoList().size() >= privateLetterEntity.getTotalCount()) {
                letterAdapter.changeState(PrivateLetterAdapter.NO_MORE);
            }
            isFirst = false;

            letterAdapter.setOnItemClickListener(new PrivateLetterAdapter.OnItemClickListener() {
                @Override
                public void OnItemClick(int position) {
                    if (!UIUtils.isNetworkAvailable()) {
                        ToastUtils.makeText(appContext, "请检查网络设置", Toast.LENGTH_SHORT);
                    } else {
                        Intent intent = new Intent(getActivity(), PrivateLetterDetailActivity.class);
                        // The detail screen gets the id of the letter at this position and the
                        // same type string as this fragment.
                        intent.putExtra("id", privateLetterEntity.getLetterInfoList().get(position).getId());
                        intent.putExtra("type", type);
                        startActivity(intent);
                    }
                }
            });

            letterAdapter.setOnItemLongClickListener(new PrivateLetterAdapter.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClickListener(int position) {
                    // Remembered for requestDeleteUrl, which runs only after the user picks the
                    // dialog item.
                    deletePosition = position;
                    showDeleteDialog();
                    return true;
                }
            });

            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    // Nothing to check while no adapter is attached, as after a refresh that left
                    // the list empty.
                    if (recyclerView.getAdapter() == null) {
                        return;
                    }
                    // Paging starts only when scrolling stops with the last adapter item, the
                    // footer row, fully visible.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE && linearLayoutManager.findLastCompletelyVisibleItemPosition()
                            == (letterAdapter.getItemCount() - 1)) {
                        if (!UIUtils.isNetworkAvailable()) {
                            ToastUtils.makeText(appContext, "请检查网络", Toast.LENGTH_LONG);
                        } else {

                            // 最后一项为底部加载条目
                            if (letterAdapter.getItemViewType(letterAdapter.getItemCount() - 1) == 1 && !isLoad) {
                                // Example: 12 of 30 loaded, so start moves from 0 to 12 and the
                                // next 12 are requested with isRefresh true, which makes the
                                // handler append instead of replace.
                                if (privateLetterEntity.getLetterInfoList().size() < privateLetterEntity.getTotalCount()) {
                                    isLoad = true;
                                    letterAdapter.changeState(PrivateLetterAdapter.LOADING_MORE);
                                    start += 12;
                                    requestData(true);
                                } else {
                                    letterAdapter.changeState(PrivateLetterAdapter.NO_MORE);
                                }
                            }
                        }
                    }
                }
            });
        } else {
            letterAdapter.notifyDataSetChanged();
        }
    }

    private void showDeleteDialog() {
        new AlertDialog.Builder(getActivity())
                .setItems(new String[]{"删除"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (!UIUtils.isNetworkAvailable()) {
                            ToastUtils.makeText(appContext, "请检查网络设置", Toast.LENGTH_SHORT);
                            return;
                        }
                        requestDeleteUrl();
                    }
                }).show();
    }

    /**
     * Runs the delete on a pool thread and reports back through the handler. A success posts
     * DELETE_SUCCESS, and a failure or an exception posts DELETE_FAILURE.
     */
    private void requestDeleteUrl() {
        // The loading dialog is dismissed by DELETE_FAILURE or, after a success, by the refresh
        // that follows.
        DialogUtils.loading(getActivity());
        ThreadPoolUtil.getInstance().execute( new Runnable() {
            @Override
            public void run() {
                // The delete URL takes "in" for the inbox and "out" for any other type.
                String type_s = type.equals("inbox")?"in":"out";
                try {
                    String url = UrlHelper.getDeleteLetterUrl(privateLetterEntity.getLetterInfoList().get(deletePosition).getId(),type_s);
                    String response = HttpHelper.doCookieGet(appContext, url);
                    JSONObject jsonObject = new JSONObject(response);
                    boolean success = jsonObject.optBoolean("success");
                    String message = jsonObject.optString("message");
                    Message obtain = Message.obtain();
                    obtain.obj = message;
                    if (success) {
                        obtain.what = PrivateLetterFragmentHandler.DELETE_SUCCESS;
                        handler.sendMessage(obtain);
                    } else {
                        obtain.what = PrivateLetterFragmentHandler.DELETE_FAILURE;
                        handler.sendMessage(obtain);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Message obtain = Message.obtain();
                    obtain.what = PrivateLetterFragmentHandler.DELETE_FAILURE;
                    obtain.obj = "删除失败";
                    handler.sendMessage(obtain);
                }
            }
        });
    }

    /*
        设置当前界面作为收件箱或已发送的页面
         */
    public void setType(String type) {
        this.type = type;
    }

    /**
     * isRefresh true means a next page that is appended to the list; false means the first page
     * that replaces privateLetterEntity. The flag reaches the handler in arg1.
     */
    private void requestData(final boolean isRefresh) {
        DialogUtils.loading(getActivity());
        ThreadPoolUtil.getInstance().execute( new Runnable() {
            @Override
            public void run() {
                // start is read when the task runs, after the scroll listener has already advanced
                // it.
                String url = UrlHelper.getPrivateLetterUrl(type, start, limit);
                try {
                    String response = HttpHelper.doCookieGet(appContext, url);
                    PrivateLetterEntity entity = JsonParse.getPrivateLetterEntity(response);
                    Message message = Message.obtain();
                    message.obj = entity;
                    message.arg1 = isRefresh ? 1 : 0;
                    if (entity.isSuccess()) {
                        message.what = PrivateLetterFragmentHandler.REQUEST_SUCCESS;
                    } else {
                        message.what = PrivateLetterFragmentHandler.REQUEST_FAILURE;
                    }
                    // Any exception in the request or the parse is printed and reported as
                    // REQUEST_FAILURE.
                    handler.sendMessage(message);
                } catch (Exception e) {
                    e.printStackTrace();
                    Message message = Message.obtain();
                    message.arg1 = isRefresh ? 1 : 0;
                    message.what = PrivateLetterFragmentHandler.REQUEST_FAILURE;
                    handler.sendMessage(message);
                }
            }
        });
    }

    /*
     重新获取已加载的私信数据
     */
    private void requestRefreshData() {
        DialogUtils.loading(getActivity());
        ThreadPoolUtil.getInstance().execute( new Runnable() {
            @Override
            public void run() {
                // Asks from offset 0 for every loaded page at once, for example 24 letters when 13
                // are loaded. privateLetterEntity is set by then, since onResume refreshes only
                // after isFirst is cleared and a delete needs a shown letter.
                String url = UrlHelper.getPrivateLetterUrl(type, 0, getLimit(privateLetterEntity.getLetterInfoList().size()));

                try {
                    String response = HttpHelper.doCookieGet(appContext, url);
                    PrivateLetterEntity entity = JsonParse.getPrivateLetterEntity(response);

                    Message message = Message.obtain();
                    message.obj = entity;
                    if (entity.isSuccess()) {
                        message.what = PrivateLetterFragmentHandler.REFRESH_SUCCESS;
                    } else {
                        message.what = PrivateLetterFragmentHandler.REFRESH_FAILURE;
                    }
                    handler.sendMessage(message);
                } catch (Exception e) {
                    e.printStackTrace();
                    // A refresh failure carries no data; the handler only dismisses the loading
                    // dialog and keeps the current list.
                    handler.sendEmptyMessage(PrivateLetterFragmentHandler.REFRESH_FAILURE);
                }
            }
        });
    }

    private void initUI(View view) {
        // The application object, cast to AppContext, serves as the context for requests, toasts
        // and colours.
        appContext = (AppContext) getActivity().getApplication();
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        rel_no_data = (RelativeLayout) view.findViewById(R.id.rel_no_data);
        no_data_img = (ImageView) view.findViewById(R.id.no_data_img);
        txt_no_data = (TextView) view.findViewById(R.id.txt_no_data);
        no_data_img.setImageResource(R.drawable.null_pic2);
        rel_no_data.setBackgroundColor(ContextCompat.getColor(appContext, R.color.white_color));
        // type must already be set through setType, because the empty-list text depends on it.
        if (type.equals("inbox")) {
            txt_no_data.setText("暂时没有新的,过一阵再来看看吧");
        } else {
            txt_no_data.setText("您还没发过信呢,可以主动写哦");
        }
    }

    /*
        获取需要刷新的条目
         */
    private int getLimit(int size) {
        // Rounds the loaded count up to a whole number of 12-item pages so a refresh reloads at
        // least as many letters as are shown. 13 gives 24, 24 gives 24 and 0 gives 12. A size
        // of 0 or below reaches the last branch, which returns 12.
        if (size % 12 > 0) {
            return (size / 12 + 1) * 12;
        } else if (size % 12 == 0 && size > 0) {
            return size / 12 * 12;
        } else {
            return 12;
        }
    }

    /**
     * Applies background results on the thread that created it, the one running onCreateView.
     * context holds a strong reference taken from the weak one at construction, and onDestroy
     * clears it so that later messages are ignored.
     */
    private static class PrivateLetterFragmentHandler extends Handler {
        /**
         * what codes: REQUEST_* for page loads, DELETE_* for deletions and REFRESH_* for full
         * reloads.
         */
        private static final int REQUEST_SUCCESS = 306;
        private static final int REQUEST_FAILURE = 307;
        private static final int DELETE_SUCCESS = 312;
        private static final int DELETE_FAILURE = 313;
        private static final int REFRESH_SUCCESS = 314;
        private static final int REFRESH_FAILURE = 315;
        private WeakReference<PrivateLetterFragment> mOuter;
        private PrivateLetterFragment context;

        private PrivateLetterFragmentHandler(PrivateLetterFragment context) {
            mOuter = new WeakReference<>(context);
            this.context = mOuter.get();
        }

        @Override
        public void handleMessage(Message msg) {
            if (context != null) {
                switch (msg.what) {
                    case REQUEST_SUCCESS:
                        DialogUtils.dismissLoading();
                        PrivateLetterEntity entity = (PrivateLetterEntity) msg.obj;
                        boolean isRefresh = msg.arg1 == 1 ? true : false;

                        if (context.type.equals("inbox")) {
                            // The inbox tab in the hosting PrivateLetterActivity shows the unread
                            // count, for example 120 unread gives the label with 99+ in
                            // parentheses; an empty count string gives the plain label.
                            if (context.getMsgCountNum(entity.getUnreadMessageCount()).length() > 0) {
                                ((PrivateLetterActivity) context.getActivity()).inbox.setText("收件箱(" + context.getMsgCountNum(entity.getUnreadMessageCount()) + ")");
                            } else {
                                ((PrivateLetterActivity) context.getActivity()).inbox.setText("收件箱");
                            }
                        }

                        // A next page copies the new counts and appends its letters to the list
                        // already on screen.
                        if (isRefresh) {
                            context.privateLetterEntity.setUnreadMessageCount(entity.getUnreadMessageCount());
                            context.privateLetterEntity.setTotalCount(entity.getTotalCount());
                            context.privateLetterEntity.getLetterInfoList().addAll(entity.getLetterInfoList());
                        } else {
                            // A first load replaces the entity. An empty result shows the no-data
                            // view, clears isFirst and returns before any adapter is created.
                            context.privateLetterEntity = entity;
                            if (entity.getLetterInfoList().size() == 0) {
                                context.rel_no_data.setVisibility(View.VISIBLE);
                                context.isFirst = false;
                                return;
                            }
                        }
                        // Clearing isLoad lets the scroll listener request another page.
                        context.isLoad = false;
                        context.setAdapter();
                        break;
                    case REQUEST_FAILURE:
                        // A failed first load shows the no-data view. A failed next page steps
                        // start back, for example from 24 to 12, so the next scroll asks for the
                        // same page again.
                        if (!(msg.arg1 == 1 ? true : false)) {
                            context.rel_no_data.setVisibility(View.VISIBLE);
                        } else {
                            context.start -= 12;
                        }
                        context.isLoad = false;
                        DialogUtils.dismissLoading();
                        break;
                    case DELETE_SUCCESS:
                        String sucMessage = (String) msg.obj;
                        // No dismissLoading here: the refresh that reloads the list ends in
                        // REFRESH_SUCCESS or REFRESH_FAILURE, and both dismiss the dialog.
                        context.requestRefreshData();
                        ToastUtils.makeTip(context.appContext, sucMessage, Toast.LENGTH_SHORT);
                        break;
                    case DELETE_FAILURE:
                        DialogUtils.dismissLoading();
                        String failMessage = (String) msg.obj;
                        ToastUtils.makeText(context.appContext, failMessage, Toast.LENGTH_SHORT);
                        break;
                    case REFRESH_SUCCESS:
                        PrivateLetterEntity entity1 = (PrivateLetterEntity) msg.obj;
                        context.privateLetterEntity.setTotalCount(entity1.getTotalCount());
                        context.privateLetterEntity.setUnreadMessageCount(entity1.getUnreadMessageCount());
                        // The entity's list is cleared and refilled rather than replaced, and
                        // setAdapter below then notifies the existing adapter.
                        context.privateLetterEntity.getLetterInfoList().clear();
                        context.privateLetterEntity.getLetterInfoList().addAll(entity1.getLetterInfoList());
                        DialogUtils.dismissLoading();
                        if (context.type.equals("inbox")) {
                            if (context.getMsgCountNum(context.privateLetterEntity.getUnreadMessageCount()).length() > 0) {
                                ((PrivateLetterActivity) context.getActivity()).inbox.setText("收件箱(" + context.getMsgCountNum(context.privateLetterEntity.getUnreadMessageCount()) + ")");
                            } else {
                                ((PrivateLetterActivity) context.getActivity()).inbox.setText("收件箱");
                            }
                        }

                        // An empty result detaches and drops the adapter, so a later non-empty
                        // result goes through the first-call branch of setAdapter again.
                        if (context.privateLetterEntity.getLetterInfoList().size() > 0) {
                            context.rel_no_data.setVisibility(View.GONE);
                            context.setAdapter();
                        } else {
                            context.rel_no_data.setVisibility(View.VISIBLE);
                            context.recyclerView.setAdapter(null);
                            context.letterAdapter = null;
                        }
                        break;
                    case REFRESH_FAILURE:
                        DialogUtils.dismissLoading();
                        break;
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // From here on handleMessage ignores results from requests that are still running.
        handler.context = null;
    }
}
