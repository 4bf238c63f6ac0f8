/*
 * Activity that works as a dialog offering an app update. It reads the update details and an
 * install flag from its Intent, then shows the version and change notes. Confirm either starts
 * UpdateService to download the package or opens the system installer on the Intent's data URI.
 * Cancel stops UpdateService. Both buttons close the activity.
 */
package com.veldelin.simpleness.dialog;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.veldelin.cus.xyketang.R;
import com.veldelin.simpleness.service.UpdateService;

public class UpdateDialog extends AppCompatActivity {

	private TextView dialog_text;
	private TextView cancel_update;
	private TextView confirm_update;
	private String[] update;
	private ScrollView scrollview;
	private boolean is_install = false;//is_install只有是true时才安装，更新的时候都是false
	private Uri uri;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.custom_dialog);
		initView();
		initListener();
	}

	private void initView() {
        LinearLayout ll_title = (LinearLayout) findViewById(R.id.title_layout);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) ll_title.getLayoutParams();
        // Fixes the title area at the dp250 dimension.
        layoutParams.height = getResources().getDimensionPixelOffset(R.dimen.dp250);
        ll_title.setLayoutParams(layoutParams);

        scrollview = (ScrollView) findViewById(R.id.scrollview);
        scrollview.setVerticalScrollBarEnabled(true);//设置垂直方向的滚动条有显示出来
        // Keeps the scrollbar visible instead of fading out, so long change notes show that they
        // can be scrolled.
        scrollview.setScrollbarFadingEnabled(false);
		dialog_text = (TextView) findViewById(R.id.dialog_text);

		cancel_update = (TextView) findViewById(R.id.dialog_left);
		cancel_update.setText("以后再说");

		confirm_update = (TextView) findViewById(R.id.dialog_right);
		// The array needs at least five elements: index 1 is the version and index 4 the notes,
		// used below, and index 3 is the package name used by the confirm button. A null or
		// shorter array throws here.
		update = getIntent().getStringArrayExtra("updateContent");
		is_install=getIntent().getBooleanExtra("is_install",false);//is_install只有是true时才安装，更新的时候都是false
		uri=getIntent().getData();
		// True means the package has already been downloaded, so the button offers to install it
		// instead of upgrading.
		if (is_install) {//已经下载成功了
			confirm_update.setText("马上安装");

		}else {//还没下载
			confirm_update.setText("马上升级");
		}

		dialog_text.setText("检查到新版本！最新版本是V " + update[1] + "\n更新内容：\n" + update[4]);

	}

	private void initListener() {
		cancel_update.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				stopService(new Intent(UpdateDialog.this,UpdateService.class));
				finish();
			}
		});
		confirm_update.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The branch depends on the button text, so this literal must match the label set
				// in initView.
				if ("马上升级".equals(confirm_update.getText().toString())) {
					//立即更新
					Intent updaeService=new Intent(UpdateDialog.this,UpdateService.class);
					// The "serviceType" and "apkName" extras tell UpdateService to download the
					// named package.
					updaeService.putExtra("serviceType","Update");//构造service请求
					updaeService.putExtra("apkName",update[3]);//下载文件必须要的apkName
					startService(updaeService);

				} else {
					//已经下载好了
					Intent intent = new Intent(Intent.ACTION_VIEW);
					// CLEAR_TASK together with NEW_TASK clears this task before the installer
					// starts.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_CLEAR_TASK);
					// The package-archive MIME type sends the URI to the system package installer.
					intent.setDataAndType(uri,
							"application/vnd.android.package-archive");
					startActivity(intent);
				}

				finish();
			}
		});
	}

}
