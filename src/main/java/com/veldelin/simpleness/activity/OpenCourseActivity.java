/*
 * Lists the user's opened customized courses. requestData fetches JSON from
 * UrlHelper.openCourseUrl with the session cookie on a worker thread, parses it with Gson into
 * OpenCourseEntity, and signals mHandler with success or failure. On success, initData shows
 * either the empty-state view or the list bound to OpenCourseAdapter. Tapping a row opens
 * CustomizedCoursesActivity for that course. initView must run before requestData because it sets
 * mContext, which the loading dialog and toasts use.
 */
package com.veldelin.simpleness.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.veldelin.cus.xyketang.R;
import com.veldelin.simpleness.adapter.OpenCourseAdapter;
import com.veldelin.simpleness.entity.OpenCourseEntity;
import com.veldelin.simpleness.http.HttpHelper;
import com.veldelin.simpleness.http.UrlHelper;
import com.veldelin.simpleness.utils.DialogUtils;
import com.veldelin.simpleness.utils.ThreadPoolUtil;
import com.veldelin.simpleness.utils.ToastUtils;
import com.veldelin.simpleness.utils.UIUtils;
import com.google.gson.Gson;

/**
 * 开通课程界面
 */
public class OpenCourseActivity extends BaseActivity{
    private Context mContext;
    private TextView title, back;
    /**
     * Message codes sent from the worker to mHandler.
     */
    private final int REQUEST_SUCCESS=1;
    private final int REQUEST_FAIL=2;
    private ListView mListView;
    private OpenCourseEntity openCourseEntity;
    private OpenCourseAdapter adater;
    private RelativeLayout no_data;
    private TextView txt_no_data;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBaseContentView(R.layout.opencourse_layout);
        initView();
        requestData();
        initListener();
    }

    /**
     * Runs on the main thread after a successful parse. An empty result list shows the no-data
     * panel and leaves the ListView without an adapter.
     */
    private void initData() {
        if(openCourseEntity.getResult().getList().size()==0){
            no_data.setVisibility(RelativeLayout.VISIBLE);
            txt_no_data.setText("暂时没有开通课程");
            return;
        }
        adater=new OpenCourseAdapter(mContext,openCourseEntity.getResult().getList());
        mListView.setAdapter(adater);
    }

    private void initListener() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent=new Intent(mContext, CustomizedCoursesActivity.class);
                // The row position indexes the parsed result list directly. orgId is concatenated
                // with "" so it travels as a String extra, alongside the course name used as the
                // next screen's title.
                intent.putExtra("orgId",openCourseEntity.getResult().getList().get(position).getOrgId()+"");
                intent.putExtra("title",openCourseEntity.getResult().getList().get(position).getCustomCourseName());
                startActivity(intent);
            }
        });
    }

    private void requestData() {
        // Without a network, only a toast is shown: no request is made and no loading dialog
        // appears.
        if(UIUtils.isNetworkAvailable()) {
            DialogUtils.loading(mContext);
            ThreadPoolUtil.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        String url = UrlHelper.openCourseUrl;
                        String resultJSON = HttpHelper.doCookieGet(appContext,url);
                        // A null body, a response with success false, or any exception during
                        // fetch or parse ends in REQUEST_FAIL. openCourseEntity is written here
                        // before the message is sent, so the handler reads the parsed value.
                        if(resultJSON != null){
                            Gson gson = new Gson();
                            openCourseEntity = gson.fromJson(resultJSON,
                                    OpenCourseEntity.class);
                            if (openCourseEntity.isSuccess()) {
                                mHandler.sendEmptyMessage(REQUEST_SUCCESS);
                            } else {
                                mHandler.sendEmptyMessage(REQUEST_FAIL);
                            }

                        } else {
                            mHandler.sendEmptyMessage(REQUEST_FAIL);

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        mHandler.sendEmptyMessage(REQUEST_FAIL);
                    }
                }
            });
        } else {
            ToastUtils.makeText(mContext, "网络异常,请检查网络设置", Toast.LENGTH_SHORT);
        }
    }
    /**
     * Bound to the main thread because the handler is created during construction, so initData may
     * touch views. Both outcomes close the loading dialog.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case REQUEST_SUCCESS:
                    // The list is filled before the dialog is dismissed.
                    initData();
                    DialogUtils.dismissLoading();
                    break;
                case REQUEST_FAIL:
                    ToastUtils.makeText(mContext,"网络异常,请重新尝试", Toast.LENGTH_SHORT);
                    DialogUtils.dismissLoading();
                    break;
            }
        }
    };
    private void initView() {
        mContext=this;
        title=(TextView)findViewById(org.xwalk.core.R.id.title);
        back=(TextView)findViewById(R.id.drawable_left);
        mListView=(ListView)findViewById(R.id.listview);
        no_data=(RelativeLayout)findViewById(R.id.rel_no_data);
        txt_no_data=(TextView)findViewById(R.id.txt_no_data);
        title.setText("开通课程");

    }

}
