/*
 * Reuses the registration screen's checks and two-step verification, changing only the title and
 * the request that submit() sends.
 */
package com.veldelin.simpleness.activity;

import com.veldelin.simpleness.http.HttpHelper;
import com.veldelin.simpleness.http.UrlHelper;

import java.util.HashMap;

/**
 * 学习卡登录后绑定手机号: cardNo, cardPwd (和SetCardUsernameActivity选的username) 随手机号、验证码、密码一起提交
 */
public class BindingPhoneNumberActivity extends RegisterActivity {

	@Override
	protected String getTitleText() {
		return "绑定手机号";
	}

	@Override
	protected String submit() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("mobile", phone);
		params.put("password", pwd);
		params.put("code", code);
		// username is added only when the intent has it, while cardNo and cardPwd are always put,
		// as null when missing.
		if (getIntent().hasExtra("username"))
			params.put("username", getIntent().getStringExtra("username"));
		params.put("cardNo", getIntent().getStringExtra("cardNo"));
		params.put("cardPwd", getIntent().getStringExtra("cardPwd"));
		return HttpHelper.doCookiePost(context, UrlHelper.bindingInformationUrl, params);
	}
}
