/*
 * Shows a dialog-styled screen asking whether to continue unfinished downloads, with orgId read
 * from the intent (-1 when missing). Stopping, by the left button or the back key, calls
 * updateAllStatus for the current accountId and orgId, then starts DownloadService with the
 * allPause extra. Continuing starts the same service with forcedDown instead. The activity
 * registers itself with ExitAppUtils on create and removes itself on destroy. Touches outside the
 * window do not close it on either old or new Android versions.
 */
package com.veldelin.simpleness.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ScrollView;
import android.widget.TextView;

import com.veldelin.cus.xyketang.R;
import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.download.DownloadDao;
import com.veldelin.simpleness.service.DownloadService;
import com.veldelin.simpleness.utils.ExitAppUtils;

public class DialogActivity extends Activity {
    private Context context;
    private AppContext appContext;
    private int orgId;
    private DownloadDao dao;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ExitAppUtils.getInstance().addActivity(this);
        context = DialogActivity.this;
        orgId = getIntent().getIntExtra("orgId", -1);
        dao = new DownloadDao(this);
        appContext = (AppContext) getApplicationContext();
        initDialog();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // From Honeycomb on, the platform call keeps outside touches from finishing the
            // activity; older versions are covered by onTouchEvent below.
            setFinishOnTouchOutside(false);
        }
    }

    private void initDialog() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View mainView = inflater.inflate(R.layout.custom_dialog, null);
        ScrollView scrollView = (ScrollView) mainView.findViewById(R.id.scrollview);
        scrollView.setVerticalScrollBarEnabled(false);
        TextView content = (TextView) mainView.findViewById(R.id.dialog_text);
        TextView dialog_left = (TextView) mainView.findViewById(R.id.dialog_left);
        TextView dialog_right = (TextView) mainView.findViewById(R.id.dialog_right);
        setContentView(mainView);
        dialog_right.setText("继续下载");
        dialog_left.setText("停止下载");
        content.setText("您有下载任务未完成，继续下载将消耗手机流量，可能产生超额费用");
        dialog_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stored status is updated before DownloadService receives the allPause extra;
                // both ids are passed as strings.
                dao.updateAllStatus("" + appContext.userInfo.accountId, "" + orgId);
                Intent intent = new Intent(context, DownloadService.class);
                intent.putExtra("allPause", true);
                context.startService(intent);
                finish();
            }
        });
        dialog_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, DownloadService.class);
                intent.putExtra("forcedDown", true);
                context.startService(intent);
                finish();
            }
        });
    }

    /**
     * 弹出继续下载提示框
     *
     * @param context
     */
    public void showDialog(Context context, int orgId) {
        // 显示对话框
        Intent intent = new Intent(context, DialogActivity.class);
        // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK, so the
        // flag is added only in that case.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); // 添加flag
        }
        intent.putExtra("orgId", orgId);
        context.startActivity(intent);
    }

    /**
     * 清除弹出的Dialog
     */
    public void clearDialog() {
        ExitAppUtils.getInstance().clearDialog();
    }

    // 按返回键时暂停所有下载
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Same steps as the stop button; the key event is still passed on to super afterwards.
            dao.updateAllStatus("" + appContext.userInfo.accountId, "" + orgId);
            Intent intent = new Intent(context, DownloadService.class);
            intent.putExtra("allPause", true);
            context.startService(intent);
            this.finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    // 低版本系统上屏蔽点击窗体外部区域
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Consumes only an ACTION_DOWN outside the window on pre-Honeycomb systems, so the touch
        // cannot close the dialog there.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB
                && event.getAction() == MotionEvent.ACTION_DOWN) {
            if (isOutOfBounds(this, event)) {
                return true;
            }
        }
        return super.onTouchEvent(event);
    }

    // 方法：判断点击区域是否在窗体区域之外
    private boolean isOutOfBounds(Activity context, MotionEvent event) {
        final int x = (int) event.getX();
        final int y = (int) event.getY();
        // The window is widened by the touch slop on every side: with a slop of 8 px and a 300 px
        // wide decor view, x = 310 counts as outside, but x = 305 does not.
        final int slop = ViewConfiguration.get(context).getScaledWindowTouchSlop();
        final View decorView = context.getWindow().getDecorView();
        return (x < -slop) || (y < -slop) || (x > (decorView.getWidth() + slop))
                || (y > (decorView.getHeight() + slop));
    }

    protected void onDestroy() {
        super.onDestroy();
        ExitAppUtils.getInstance().delActivity(this);
    }

}
