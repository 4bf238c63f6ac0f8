/*
 * Asks for a username during a card-based sign-up. The entered name is validated locally first,
 * then checked on the server through JsonParse.checkName on a pool thread, and the outcome comes
 * back to a Handler. A reply containing "true" opens BindingPhoneNumberActivity with the username,
 * plus cardNo and cardPwd from the launching intent. A clear icon shows only while the focused
 * field holds non-blank text.
 */
package com.veldelin.simpleness.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.veldelin.cus.xyketang.R;
import com.veldelin.simpleness.http.JsonParse;
import com.veldelin.simpleness.utils.ConstantUtils;
import com.veldelin.simpleness.utils.DialogUtils;
import com.veldelin.simpleness.utils.ThreadPoolUtil;
import com.veldelin.simpleness.utils.ToastUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SetCardUsernameActivity extends BaseActivity implements
		View.OnClickListener {

	private Context context;
	private EditText et_username;
	private String username;
	private String cardNo;
	private String cardPwd;
	private TextView next;
	private ImageView img_delete_username;
	private TextView title;
	private TextView drawable_left;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setBaseContentView(R.layout.set_card_username);

		context = SetCardUsernameActivity.this;

		/** * 获取Intent数据 * */
		getintent();

		/** * 初始化 * */
		init();

		/** * 事件 * */
		initlistener();

	}

	/**
	 * Either extra is null if the launching intent lacks it, and is forwarded as is.
	 */
	private void getintent() {
		Intent intent = getIntent();
		cardNo = intent.getStringExtra("cardNo");
		cardPwd = intent.getStringExtra("cardPwd");
	}

	private void init() {
		title = (TextView) findViewById(org.xwalk.core.R.id.title);
		drawable_left = (TextView) findViewById(R.id.drawable_left);
		title.setText("设置用户名");
		next = (TextView) findViewById(R.id.next);
		et_username = (EditText) findViewById(R.id.et_username);
		img_delete_username = (ImageView) findViewById(R.id.img_delete_username);
	}

	private void initlistener() {
		drawable_left.setOnClickListener(this);
		img_delete_username.setOnClickListener(this);
		et_username.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// The text is trimmed before the check, so a field holding only spaces hides the
				// icon just as an empty one does.
				if (et_username.hasFocus()) {
					// 监听用户名
					String username = et_username.getText().toString().trim();
					if (TextUtils.isEmpty(username)) {
						img_delete_username.setVisibility(View.GONE);
					} else {
						img_delete_username.setVisibility(View.VISIBLE);
					}
				} else {
					img_delete_username.setVisibility(View.GONE);
				}

			}
		});
		next.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.drawable_left:
			finish();
			break;
		case R.id.next:
			// checkName also stores the trimmed text in the username field, which the background
			// check and the Handler then read, so it must run before loginThread.
			if (checkName()) {
				DialogUtils.loading(context);
				loginThread();
			}
			break;
		case R.id.img_delete_username:
			et_username.setText("");
			break;
		}
	}

	private void loginThread() {
		ThreadPoolUtil.getInstance().execute(new Runnable() {

			@Override
			public void run() {
				// Runs the network check off the UI thread, and the result reaches the handler as
				// TESTNAME_SUCCESS or TESTNAME_FAIL.
				JsonParse.checkName(context, username, handler);
			}
		});
	}

	/**
	 * A Handler created without a Looper binds to the creating thread, which is the main thread,
	 * so handleMessage can touch views and start activities.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case ConstantUtils.HandlerConstance.TESTNAME_SUCCESS:
				// Any reply body without the substring "true", such as one containing only
				// "false", is treated as a taken name.
				if (((String) msg.obj).contains("true")) {
					Intent intent = new Intent(context,
							BindingPhoneNumberActivity.class);
					intent.putExtra("username", username);
					intent.putExtra("cardNo", cardNo);
					intent.putExtra("cardPwd", cardPwd);
					DialogUtils.dismissLoading();
					startActivity(intent);
				} else {
					ToastUtils.makeText(context, "用户名已重复,请重新输入",
								Toast.LENGTH_LONG);
				}
				// Reached in both branches, so the dialog is closed whether or not the name was
				// accepted.
				DialogUtils.dismissLoading();
				break;
			case ConstantUtils.HandlerConstance.TESTNAME_FAIL:
				ToastUtils.makeText(context, "服务器或网络异常,请稍后重试",
							Toast.LENGTH_LONG);
				DialogUtils.dismissLoading();
				break;
			}
		}
	};

	/**
	 * The rules are tested in order, and the first one that fails shows its toast and returns
	 * false. For example, "ab" fails the length rule, "123" fails the all-digits rule, "_abc"
	 * fails the leading-symbol rule, and "ab.c" fails the allowed-characters rule.
	 */
	private boolean checkName() {
		boolean b = true;
		username = et_username.getText().toString().trim();
		Pattern patternNumber = Pattern.compile("^\\d+$");
		Matcher matcherNumber = patternNumber.matcher(username);
		boolean bNumber = matcherNumber.matches();
		// matches() requires the whole name to lie in this range, so a mixed name such as "ab汉字"
		// passes this test and is rejected later by the allowed-characters test.
		Pattern patternChinses = Pattern.compile("[⺀-鿿]+$");
		Matcher matcherChinese = patternChinses.matcher(username);
		boolean bChinese = matcherChinese.matches();
		// Because matches() must cover the whole string, this holds for any name of zero to two
		// characters.
		Pattern patternLength = Pattern.compile(".{0,2}$");
		Matcher matchLength = patternLength.matcher(username);
		boolean bLength = matchLength.matches();
		Pattern patternSymbol = Pattern.compile("^[-_]{1}.*");
		Matcher matcherSymbol = patternSymbol.matcher(username);
		boolean bSymbol = matcherSymbol.matches();
		Pattern patternSpecial = Pattern.compile("^[-_0-9a-zA-Z]+$");
		Matcher matcherSpecial = patternSpecial.matcher(username);
		boolean bSpecial = matcherSpecial.matches();
		// Emptiness is checked first because "" also satisfies the length pattern and would
		// otherwise get the too-short message.
		if (username.equals("")) {
			b = false;
			ToastUtils.makeText(context, "用户名不能为空!",
						Toast.LENGTH_LONG);
		} else if (bLength) {
			b = false;
			ToastUtils.makeText(context, "用户名至少3位字符!",
						Toast.LENGTH_LONG);
		} else if (bChinese) {
			b = false;
			ToastUtils.makeText(context, "用户名不能包含汉字!",
						Toast.LENGTH_LONG);
		} else if (bNumber) {
			b = false;
			ToastUtils.makeText(context, "用户名不能全部为数字!",
						Toast.LENGTH_LONG);
		} else if (bSymbol) {
			b = false;
			ToastUtils.makeText(context, "用户名不能以‘-’或‘_’开头!",
						Toast.LENGTH_LONG);
		} else if (!bSpecial) {
			b = false;
			ToastUtils.makeText(context, "用户名只能使用字母,数字,下划线'-'和'_'组成!",
						Toast.LENGTH_LONG);
		}
		return b;
	}
}
