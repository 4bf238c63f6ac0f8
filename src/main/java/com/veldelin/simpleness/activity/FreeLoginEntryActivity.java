/*
 * Shows the screen titled for entering without logging in. onCreate inflates the layout, looks up
 * the title, back button, domain field, scan icon and entry button, then attaches click listeners,
 * where the back button finishes the activity.
 */
package com.veldelin.simpleness.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldelin.cus.xyketang.R;
import com.veldelin.simpleness.http.JsonParse;

public class FreeLoginEntryActivity extends BaseActivity {
	private TextView drawable_left;
	private TextView title;
	private EditText edt_netschool_domain;
	private ImageView sweep_code;
	private Button btn_entry;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentView(R.layout.activity_free_login);
		// Must run before initListener, which calls setOnClickListener on the views this fills and
		// would hit null fields otherwise.
		initView();
		JsonParse.getExamPaper("");
		initListener();
	}
	private void initView() {
		title = (TextView) findViewById(org.xwalk.core.R.id.title);
		title.setText("免登录进入");
		drawable_left = (TextView) findViewById(R.id.drawable_left);
		edt_netschool_domain = (EditText) findViewById(R.id.edt_netschool_domain);
		sweep_code = (ImageView) findViewById(R.id.sweep_code);
		btn_entry = (Button) findViewById(R.id.btn_entry);
	}
	private void initListener() {
		// Closes only this activity and returns to whatever started it.
		drawable_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		//扫描二维码
		sweep_code.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
			}
		});
		btn_entry.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

			}
		});
	}

}
