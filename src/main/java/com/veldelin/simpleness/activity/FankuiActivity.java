/*
 * Collects a feedback text of at most 150 characters plus a QQ field and posts it to the server.
 * The TextWatcher keeps the submit button dimmed and unclickable while the trimmed text is empty,
 * cuts longer text back to 150 and refreshes the remaining-count label. Tapping submit joins both
 * fields, shows a loading dialog, checks the network and runs feedBack on a pool thread. feedBack
 * reports the outcome to mHandler as message 1 or 2, and both outcomes close the dialog, show a
 * toast and finish the screen.
 */
package com.veldelin.simpleness.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.veldelin.simpleness.http.HttpHelper;
import com.veldelin.simpleness.http.UrlHelper;
import com.veldelin.simpleness.utils.AppLog;
import com.veldelin.simpleness.utils.DialogUtils;
import com.veldelin.simpleness.utils.ThreadPoolUtil;
import com.veldelin.simpleness.utils.ToastUtils;
import com.veldelin.simpleness.utils.UIUtils;
import com.nineoldandroids.view.ViewHelper;
import com.tencent.livesdk.R;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 意见反馈
 */

public class FankuiActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = "FankuiActivity";
	private TextView drawable_left;//退出
	private TextView btn_yes;//用来设置标题栏右上角的字
	private TextView title;//用来设置title
	private EditText editText;//反馈内容
	private EditText editText2;//QQ
	private TextView Textnumber;//显示剩余字数
	/**
	 * The limit is checked against the trimmed text and counted in chars, so leading and trailing
	 * spaces do not count.
	 */
	private final static int MAX_COUNT = 150;//最大反馈字数
	/**
	 * Written on the UI thread just before the pool task starts; the Runnable reads this field
	 * when it runs.
	 */
	private String feedback;//反馈内容
	private final TextWatcher mTextWatcher = new TextWatcher(){
		
		private int editStart ;

		private int editEnd ;

		// Branches on the trimmed length: 0 disables submit, 1 to 150 enables it, and more than
		// 150 enables it and truncates. For example, pasting 151 chars takes the third branch.
		public void afterTextChanged(Editable s) {

			if(editText.getText().toString().trim().length() == 0){
				ViewHelper.setAlpha(btn_yes,0.5f);
				btn_yes.setClickable(false);
			} else if(editText.getText().toString().trim().length() <= MAX_COUNT){	
				ViewHelper.setAlpha(btn_yes,1.0f);
				btn_yes.setClickable(true);
			} else if(editText.getText().toString().trim().length() > MAX_COUNT){
				ViewHelper.setAlpha(btn_yes,1.0f);
				btn_yes.setClickable(true);
				// Keeps the first 150 chars of the trimmed text. This setText re-enters
				// afterTextChanged, and that nested call sees length 150, takes the middle branch
				// and sets the label to 0.
				editText.setText(editText.getText().toString().trim().substring(0, MAX_COUNT));
				// setText moves the cursor to the start, so it is put back at the end of the
				// shortened text.
				editText.setSelection(editText.getText().toString().trim().length());
				ToastUtils.makeText(FankuiActivity.this, "不能超过150个字", Toast.LENGTH_SHORT);
			}
			
			// Example: "  ab " trims to 2 chars, so the label shows 148.
			int number = MAX_COUNT - editText.getText().toString().trim().length(); 
			Textnumber.setText("" + number );
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
	};
	@Override
	 protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentView(com.veldelin.cus.xyketang.R.layout.fankui);
		init();
	}
	
	private void init() {
		initUI();
	}
	/**
	 * 初始化界面
	 */
	private void initUI() {
		btn_yes=(TextView) findViewById(com.veldelin.cus.xyketang.R.id.drawable_right1);
        btn_yes.setText("提交");
        
        title = (TextView) findViewById(org.xwalk.core.R.id.title);
        title.setText("意见反馈");
        
		drawable_left = (TextView) findViewById(com.veldelin.cus.xyketang.R.id.drawable_left);
		drawable_left.setOnClickListener(this);
		
		editText = (EditText) findViewById(com.veldelin.cus.xyketang.R.id.fankui_text);
		editText.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
		editText.setGravity(Gravity.TOP);
		editText.setSingleLine(false);
		editText.setHorizontallyScrolling(false);
		editText2 = (EditText)findViewById(com.veldelin.cus.xyketang.R.id.qq);
		editText.addTextChangedListener(mTextWatcher);
		editText.setSelection(editText.length());  
		Textnumber = (TextView) findViewById(com.veldelin.cus.xyketang.R.id.txt_number);
		// Matches MAX_COUNT for the empty field, before the watcher has run.
		Textnumber.setText("150");
		// Submit starts dimmed and unclickable until the watcher sees non-blank text.
		ViewHelper.setAlpha(btn_yes, 0.5f);
		btn_yes.setClickable(false);
		//监听提交按钮
		btn_yes.setOnClickListener(this);
	}
	
	/**
	 * Weighted length: each char with code 1 to 126 counts 0.5 and every other char counts 1, and
	 * the total is rounded half up. For example, "ab中" gives 2.0 and returns 2, and "abc" gives
	 * 1.5 and returns 2.
	 */
	private long calculateLength(CharSequence c) {
        double len = 0;
        for (int i = 0; i < c.length(); i++) {
            int tmp = (int) c.charAt(i);
            if (tmp > 0 && tmp < 127) {
                len += 0.5;
            } else {
                len++;
            }
        }
        return Math.round(len);
    }
	
	/**
	 * Uses the weighted, untrimmed length, unlike the watcher. For example, 20 ASCII chars count
	 * as 10, so the label reads 140 left.
	 */
	private void setLeftCount() {
        Textnumber.setText(
        		"您还可以输入"
                + String.valueOf((MAX_COUNT - getInputCount()))
                + "个字");
    }

    private long getInputCount() {
    	
        return calculateLength(editText.getText().toString());
    }
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case com.veldelin.cus.xyketang.R.id.drawable_left:
			// Hides the keyboard from both fields before finishing, so it does not stay open over
			// the previous screen.
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
			imm.hideSoftInputFromWindow(editText2.getWindowToken(), 0);
			finish();
			break;
		case com.veldelin.cus.xyketang.R.id.drawable_right1:
			feedback = editText.getText().toString().trim();
			// The button is only clickable for non-blank text, but the trimmed text is still
			// checked here before sending.
			if (!"".equals(feedback)) {
				// The QQ text is appended untrimmed even when empty, so "好" becomes "好\nQQ:".
				feedback = feedback + "\nQQ:" + editText2.getText().toString();
				DialogUtils.loading(this, "正在提交");
				// The dialog is already showing, so it must be dismissed before the early return.
				if (!UIUtils.isNetworkAvailable()) {
					DialogUtils.dismissLoading();
					ToastUtils.makeText(this, "网络不可用，请检查网络连接是否正常", Toast.LENGTH_SHORT);
					return;
				}
				// The HTTP post must not run on the main thread. feedBack therefore touches no
				// views and reports back only through mHandler.
				ThreadPoolUtil.getInstance().execute(
						new Runnable() {
							@Override
							public void run() {
								feedBack(feedback);
							}
						});
			}else{
				ToastUtils.makeTip(this, "内容不能为空", Toast.LENGTH_SHORT);
			}
			break;
		}
	}
	/**
	 * Posts a map with the single key "content". Only a JSON reply whose "success" is true sends
	 * message 1. A missing or false "success" sends 2, and a reply that fails to parse throws, is
	 * caught and also sends 2.
	 */
	private void feedBack(String content){
		String feedbackUrl = UrlHelper.feedBack;
		AppLog.d("Fan", "feedbackUrl--"+feedbackUrl);
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("content", content);
		String json = HttpHelper.doCookiePost(this, feedbackUrl, map);
		AppLog.i(TAG, "feedBack json = "+ json);
		try {
			JSONObject jsonObject = new JSONObject(json);
			if (jsonObject.optBoolean("success")) {
				mHandler.sendEmptyMessage(1);
			}else{
				mHandler.sendEmptyMessage(2);
			}
		} catch (Exception e) {
			e.printStackTrace();
			mHandler.sendEmptyMessage(2);
		}
	}
	/**
	 * Created during construction on the main thread, so handleMessage runs on the UI thread and
	 * may touch views and finish the activity.
	 */
	Handler mHandler = new Handler(){
		@SuppressLint({ "HandlerLeak", "HandlerLeak" })
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				DialogUtils.dismissLoading();
				ToastUtils.makeTip(FankuiActivity.this, "感谢您对"+getResources().getString(R.string.app_name)+"的支持!", Toast.LENGTH_SHORT, false);
				finish();
				break;
			case 2:
				DialogUtils.dismissLoading();
				ToastUtils.makeText( FankuiActivity.this, "提交失败，请检查网络设置!", Toast.LENGTH_SHORT);
				finish();
				break;
			}
		};
	};
	
}
