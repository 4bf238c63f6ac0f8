/*
 * Runs a 60-second countdown on a button. Each second it greys and disables the button and shows
 * the seconds left, and on finish it turns the button blue, enables it and shows the given end
 * text.
 */
package com.veldelin.simpleness.utils;

import android.content.Context;
import android.os.CountDownTimer;
import android.widget.Button;

import com.veldelin.cus.xyketang.R;

/**
 * 类说明: 倒计时控制类; 警告语：修改时请先考虑已经使用到此处的地方；
 *         
 */
public class CountTimer extends CountDownTimer {
	/**环境对象*/
	private Context context;
	/**按钮控件*/
	private Button btn;
	/**倒计时结束后显示的文字*/
	private String endStrRid;
	/**总时间*/
	public static final int TIME_COUNT = 60000;

	public CountTimer(Button btn, String endStrRid,Context context) {
		super(TIME_COUNT, 1000);
		this.btn = btn;
		this.endStrRid = endStrRid;
		this.context = context;
	}

	@Override
	public void onTick(long millisUntilFinished) {
		btn.setBackgroundColor(context.getResources().getColor(R.color.deep_gray));
		btn.setEnabled(false);
		// Integer division truncates, so 59,500 ms left shows 59s.
		btn.setText(millisUntilFinished / 1000 + "s");
	}

	@Override
	public void onFinish() {
		btn.setBackgroundColor(context.getResources().getColor(R.color.blue));
		btn.setText(this.endStrRid);
		btn.setEnabled(true);
	}

}
