/*
 * Shows a network settings screen with one checkbox that is read from and saved to the "netStatus"
 * SpUtils preference, the same key MySetActivitty uses. Unlike that screen, toggling here only
 * saves the value and pauses no downloads.
 */
package com.veldelin.simpleness.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldelin.cus.xyketang.R;
import com.im.utils.SpUtils;

public class NetWorkSetActivity extends BaseActivity implements View.OnClickListener{
	private TextView title;
	private ImageView img_back;
	private CheckBox check_net;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentView(R.layout.activity_networkset);
		
		title = (TextView) findViewById(R.id.txt_title);
		title.setText("网络设置");
		img_back = (ImageView) findViewById(R.id.img_back);
		img_back.setVisibility(View.VISIBLE);
		img_back.setOnClickListener(this);
		
		check_net =(CheckBox)findViewById(R.id.check_net);
		settingNetCheck();
	}
	private void settingNetCheck() {
		// The value is restored before the listener is attached, so setting it does not write the
		// value back.
		check_net.setChecked(SpUtils.getInstance(this).get("netStatus", false));
		check_net.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				SpUtils.getInstance(NetWorkSetActivity.this).put("netStatus",isChecked);
			}
		});
	}
	@Override
	public void onClick(View v) {
		// Only img_back is handled, because that is the only view this activity registers itself
		// on.
		switch(v.getId()){
		case R.id.img_back:
			finish();
			break;
		}
	}
}
