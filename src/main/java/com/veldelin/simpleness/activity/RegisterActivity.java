/*
 * Registers an account by phone number in two network rounds. Each round runs on a pool thread and
 * posts a numbered message to a main-thread Handler: the code button checks that the number is
 * unused before asking the server to send a code, and the submit button checks the code before
 * calling submit(). The message codes are 0 for a failed request, 1 for a number in use, 2 for the
 * code-request reply, 3 for a wrong code and 4 for the submit reply. Subclasses replace
 * getTitleText and submit and reuse the rest, reading the protected phone, code and pwd fields.
 */
package com.veldelin.simpleness.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.veldelin.cus.xyketang.R;
import com.veldelin.simpleness.http.HttpHelper;
import com.veldelin.simpleness.http.UrlHelper;
import com.veldelin.simpleness.utils.DialogUtils;
import com.veldelin.simpleness.utils.ThreadPoolUtil;
import com.veldelin.simpleness.utils.ToastUtils;
import com.veldelin.simpleness.utils.UIUtils;
import com.im.utils.SpUtils;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * 手机号注册: 手机号未被使用时发送验证码, 验证码通过后提交注册
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Set to this activity in onCreate.
	 */
	protected Context context;
	protected EditText et_phone;
	protected EditText et_code;
	protected EditText et_password;
	/**
	 * Filled in onClick before the background work starts, then read by submit() on the pool
	 * thread.
	 */
	protected String phone;
	protected String code;
	protected String pwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setBaseContentView(R.layout.activity_register);
		context = this;
		((TextView) findViewById(org.xwalk.core.R.id.title)).setText(getTitleText());
		et_phone = (EditText) findViewById(R.id.et_phone);
		et_code = (EditText) findViewById(R.id.et_code);
		et_password = (EditText) findViewById(R.id.et_password);
		findViewById(R.id.drawable_left).setOnClickListener(this);
		findViewById(R.id.btn_get_code).setOnClickListener(this);
		findViewById(R.id.btn_submit).setOnClickListener(this);
	}

	protected String getTitleText() {
		return "注册";
	}

	@Override
	public void onClick(View v) {
		// Read on every click, including the back button.
		phone = et_phone.getText().toString().trim();
		switch (v.getId()) {
		case R.id.drawable_left:
			finish();
			break;
		case R.id.btn_get_code:
			// Checked before the loading dialog appears, so a malformed number never reaches the
			// server.
			if (!UIUtils.isMobileNO(phone)) {
				ToastUtils.makeText(context, "请输入正确的手机号", Toast.LENGTH_SHORT);
				break;
			}
			DialogUtils.loading(context);
			ThreadPoolUtil.getInstance().execute(new Runnable() {
				@Override
				public void run() {
					// 手机号已被使用时不发送验证码
					String used = HttpHelper.doTestCardGet(context, UrlHelper.judgePhoneNumberUse(phone));
					// A null response means the request failed, and any response that contains
					// "true" is taken to mean the number is already used.
					if (used == null) {
						handler.sendEmptyMessage(0);
					} else if (used.contains("true")) {
						handler.sendEmptyMessage(1);
					} else {
						// The send-code reply travels in msg.obj, and message 2 only checks
						// whether it is null.
						handler.obtainMessage(2, HttpHelper.doCookieGet(context, UrlHelper.getverifyCodeUrl + "&mobile=" + phone)).sendToTarget();
					}
				}
			});
			break;
		case R.id.btn_submit:
			code = et_code.getText().toString().trim();
			// The code is trimmed but the password is not, so spaces count toward its six
			// characters.
			pwd = et_password.getText().toString();
			if (!UIUtils.isMobileNO(phone)) {
				ToastUtils.makeText(context, "请输入正确的手机号", Toast.LENGTH_SHORT);
			} else if (!UIUtils.isVerifyCode(code)) {
				ToastUtils.makeText(context, "请输入6位验证码", Toast.LENGTH_SHORT);
			} else if (pwd.length() < 6) {
				ToastUtils.makeText(context, "密码不能少于6位", Toast.LENGTH_SHORT);
			} else {
				DialogUtils.loading(context);
				ThreadPoolUtil.getInstance().execute(new Runnable() {
					@Override
					public void run() {
						String checked = HttpHelper.doCookieGet(context, UrlHelper.checkMobileVerificationCode + "&mobile=" + phone + "&code=" + code);
						if (checked == null) {
							handler.sendEmptyMessage(0);
						} else if (!checked.contains("true")) {
							handler.sendEmptyMessage(3);
						} else {
							// submit() runs on the pool thread, so an override must not touch
							// views.
							handler.obtainMessage(4, submit()).sendToTarget();
						}
					}
				});
			}
			break;
		}
	}

	/** 提交注册, 返回服务器的应答 */
	protected String submit() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("mobile", phone);
		params.put("password", pwd);
		params.put("code", code);
		return HttpHelper.doCookiePost(context, UrlHelper.registerUrl, params);
	}

	/**
	 * Built during field setup on the main thread, so handleMessage runs there. Every case first
	 * dismisses the loading dialog.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			DialogUtils.dismissLoading();
			switch (msg.what) {
			case 0:
				ToastUtils.makeText(context, "服务器或网络异常,请稍后重试", Toast.LENGTH_LONG);
				break;
			case 1:
				ToastUtils.makeText(context, "该手机号已被使用", Toast.LENGTH_LONG);
				break;
			case 2:
				ToastUtils.makeText(context, msg.obj == null ? "验证码发送失败" : "验证码已发送", Toast.LENGTH_LONG);
				break;
			case 3:
				ToastUtils.makeText(context, "验证码错误", Toast.LENGTH_LONG);
				break;
			case 4:
				JSONObject result = null;
				try {
					// A null or non-JSON reply leaves result null and leads to the failure toast.
					result = new JSONObject((String) msg.obj);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (result != null && result.optBoolean("success")) {
					// 回到登录页面, 用新账号登录
					SpUtils.getInstance(context).put("username", result.optString("username", phone));
					ToastUtils.makeText(context, "提交成功,请登录", Toast.LENGTH_LONG);
					finish();
				} else {
					// Shows the server's "message" text when there is one.
					ToastUtils.makeText(context, result == null ? "提交失败" : result.optString("message", "提交失败"), Toast.LENGTH_LONG);
				}
				break;
			}
		}
	};
}
