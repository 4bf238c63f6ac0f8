/*
 * Drives the balance screen from a login through the Me tab's in-app link, picks a 50 yuan
 * recharge and checks that the balance stays at 100.00 while the payment fails or the order waits,
 * and reaches 150.00 only once the order is paid and a payment answer arrives.
 */
package com.veldelin.simpleness;

import static com.veldelin.simpleness.OrderTest.text;
import static org.junit.Assert.assertEquals;

import android.widget.GridView;

import com.google.gson.JsonObject;
import com.veldelin.cus.xyketang.R;
import com.veldelin.simpleness.activity.AccountBalanceActivity;
import com.veldelin.simpleness.activity.MainActivity;

import org.junit.Test;

/** The account balance and its recharge, opened from the Me tab's page (ablejump 504). */
public class BalanceTest extends AppTest {

	@Test
	public void aRechargeRaisesTheBalanceOnlyOncePaid() {
		logIn("alice", "123456");
		MainActivity main = next(MainActivity.class);
		main.clickMyselfTab();
		PayTest.followLink(main, "http://ablejump/?{\"pageIndex\":504}");
		AccountBalanceActivity balance = next(AccountBalanceActivity.class);
		waitUntil(() -> "￥100.00".equals(text(balance, R.id.txt_account_balance)));
		GridView amounts = (GridView) balance.findViewById(R.id.gridview_money);
		// The third amount cell (index 2) is the one whose choice sets the pay button to 50元.
		amounts.getChildAt(2).findViewById(R.id.item_parent).performClick();
		assertEquals("立即支付  50元", text(balance, R.id.btn_pay));

		balance.findViewById(R.id.wechatPay_parent).performClick();
		balance.findViewById(R.id.btn_pay).performClick();
		waitUntil(() -> "未安装微信或微信版本不支持微信支付".equals(toast()));
		balance.findViewById(R.id.aliPay_parent).performClick();
		balance.findViewById(R.id.btn_pay).performClick();
		// Both wallets fail here, yet the Alipay attempt leaves a recharge order for 50.00 in
		// WAIT_PAY on the stub server.
		waitUntil(() -> "支付失败".equals(toast()));
		JsonObject order = PayTest.order();
		assertEquals("recharge 50.00 WAIT_PAY", order.get("goodsType").getAsString() + " " + order.get("fee").getAsString()
				+ " " + order.get("status").getAsString());
		assertEquals("￥100.00", text(balance, R.id.txt_account_balance));

		// once paid (set by the test: no wallet app is here, so the test also plays WeChat's answer)
		order.addProperty("paid", true);
		PayTest.weChatAnswers(0);
		// The old 100.00 plus the recharged 50 gives 150.00.
		waitUntil(() -> "￥150.00".equals(text(balance, R.id.txt_account_balance)));
	}
}
