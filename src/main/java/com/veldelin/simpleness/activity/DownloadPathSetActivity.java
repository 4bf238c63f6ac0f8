/*
 * Shows the download location name stored under downloadPathName by SpUtils and opens
 * CheckDownloadPathDialog when the setting row is tapped. The label is read again in onResume and
 * whenever the dialog is dismissed, so a choice made in the dialog appears as soon as it closes.
 */
package com.veldelin.simpleness.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldelin.cus.xyketang.R;
import com.veldelin.simpleness.dialog.CheckDownloadPathDialog;
import com.im.utils.SpUtils;

public class DownloadPathSetActivity extends BaseActivity implements View.OnClickListener, DialogInterface.OnDismissListener {

    private TextView title;
    private ImageView img_back;
    private RelativeLayout rl_setting_sd;
    private Dialog dialog;
    private TextView setting_sd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBaseContentView(R.layout.activity_download_path_set);
        title = (TextView) this.findViewById(R.id.txt_title);
        title.setText("下载路径");
        img_back = (ImageView) this.findViewById(R.id.img_back);
        img_back.setVisibility(View.VISIBLE);
        img_back.setOnClickListener(this);
        rl_setting_sd = (RelativeLayout) this.findViewById(R.id.rl_setting_sd);
        setting_sd = (TextView) this.findViewById(R.id.setting_sd);
        rl_setting_sd.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reading the stored name here keeps the label current when the user comes back to this
        // screen.
        String downloadPathName = SpUtils.getInstance(this).get("downloadPathName", "");
        setting_sd.setText(downloadPathName);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.rl_setting_sd:
                // A new dialog is built on each tap, with this activity as its dismiss listener.
                dialog = new CheckDownloadPathDialog(this, R.style.my_dialog);
                dialog.setCanceledOnTouchOutside(true);
                dialog.setOnDismissListener(this);
                Window window = dialog.getWindow();
                WindowManager.LayoutParams lay = window.getAttributes();
                Display d = getWindowManager().getDefaultDisplay();
                WindowManager.LayoutParams p = window.getAttributes();
                // Only the width is changed, to 85% of the display width, e.g. 918 px on a 1080 px
                // screen.
                p.width = (int) (d.getWidth() * 0.85);
                window.setAttributes(p);
                dialog.show();
                break;
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Called on every dismissal, including a tap outside the dialog, so the label always
        // reflects what is stored.
        String name = SpUtils.getInstance(this).get("downloadPathName", "");
        setting_sd.setText(name);
    }
}
