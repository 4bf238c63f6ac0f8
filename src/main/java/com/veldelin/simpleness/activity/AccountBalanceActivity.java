/*
 * Shows the user's account balance and lets them pick a recharge amount and a payment mode (Alipay
 * or WeChat), then starts a payment on a pool thread. The balance is fetched with a cookie GET and
 * parsed into AccountBalance on the UI thread. Payment progress comes back as messages to
 * BalanceHandler, which checks the order after a successful Alipay result, shows failure toasts,
 * or reloads the balance. The fields payInfo, recharge and the static invoiceId are shared between
 * the click handlers, the worker thread and the handler.
 */
package com.veldelin.simpleness.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.veldelin.cus.xyketang.R;
import com.veldelin.simpleness.adapter.RechargeGridViewAdapter;
import com.veldelin.simpleness.entity.AccountBalance;
import com.veldelin.simpleness.entity.PayInfo;
import com.veldelin.simpleness.http.HttpHelper;
import com.veldelin.simpleness.http.UrlHelper;
import com.veldelin.simpleness.utils.DialogUtils;
import com.veldelin.simpleness.utils.PayUtils;
import com.veldelin.simpleness.utils.ThreadPoolUtil;
import com.veldelin.simpleness.utils.ToastUtils;
import com.google.gson.Gson;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;

public class AccountBalanceActivity extends BaseActivity implements View.OnClickListener {
	private TextView title, txt_account_balance,drawable_left;// 大标题
	private GridView gridview;
	private Button btn_pay;

	private RelativeLayout aliPay_parent;
	private ImageView alipay_checkTag;
	private RelativeLayout wechatPay_parent;
	private ImageView wechat_checkTag;

	/**
	 * Set on the pool thread from the value PayUtils.payUrl returns; read by handler case 4003
	 * when the order is checked.
	 */
	public static String invoiceId;
	private PayInfo payInfo;

	private AccountBalance balance;

	/**
	 * Amount last chosen in the grid; until a grid click it stays 10. It is copied into
	 * payInfo.goodsPrice only when paying.
	 */
	private double recharge = 10;
	private RechargeGridViewAdapter rechargeGridViewAdapter;
	private BalanceHandler handler;
	private PayUtils.WXPayResultReceiver wxPayResultReceiver;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentView(R.layout.activity_account_balance);
		handler = new BalanceHandler(this);
		//返回
		drawable_left = (TextView) findViewById(R.id.drawable_left);
		drawable_left.setOnClickListener(this);

		title = (TextView) findViewById(R.id.title);
		title.setText("余额");
		txt_account_balance = (TextView) findViewById(R.id.txt_account_balance);
		// Defaults to Alipay; payGoodsType 4 is also passed to PayUtils.checkOrder in case 4003.
		payInfo=new PayInfo();
		payInfo.payMode="ALI";
		payInfo.goodsId="0";
		payInfo.payGoodsType=4;
		
		initRechargeUI();
		requestData();
		// The returned receiver is unregistered in onDestroy.
		wxPayResultReceiver = PayUtils.initWXPay(handler, this);
	}

	private void initRechargeUI() {
		this.setFinishOnTouchOutside(false);
		// Amounts come from an array resource, and the first one is shown on the pay button before
		// any selection.
		final int[] moneys = this.getResources().getIntArray(R.array.recharge_money);
		gridview = (GridView) findViewById(R.id.gridview_money);
		// 选择支付方式
		aliPay_parent = (RelativeLayout) findViewById(R.id.aliPay_parent);
		alipay_checkTag = (ImageView) findViewById(R.id.alipay_checkTag);
		aliPay_parent.setOnClickListener(this);
		wechatPay_parent = (RelativeLayout) findViewById(R.id.wechatPay_parent);
		wechat_checkTag = (ImageView) findViewById(R.id.wechat_checkTag);
		wechatPay_parent.setOnClickListener(this);
		btn_pay = (Button) findViewById(R.id.btn_pay);
		btn_pay.setOnClickListener(this);
		btn_pay.setText("立即支付" + "  "+moneys[0] + "元");
		rechargeGridViewAdapter = new RechargeGridViewAdapter(this, appContext, moneys);
		gridview.setAdapter(rechargeGridViewAdapter);
		rechargeGridViewAdapter.setOnGridViewClickListener(new RechargeGridViewAdapter.OnGridViewClickListener() {

			@Override
			public void click(int money, int position) {
				recharge = money;
				// A zero or negative amount disables the pay button, so it cannot be submitted
				// from here.
				if (money <= 0) {
					btn_pay.setText("立即支付");
					btn_pay.setEnabled(false);
					btn_pay.setBackground(
							getResources().getDrawable(R.drawable.recharge_notpay_shape));
				} else {
					btn_pay.setText("立即支付" + "  " + money + "元");
					btn_pay.setEnabled(true);
					btn_pay.setBackground(
							getResources().getDrawable(R.drawable.recharge_pay_shape));
				}
				rechargeGridViewAdapter.refreshView(position);
			}
		});
	}

	/**
	 * Shows a loading dialog, fetches on a background thread and parses on the UI thread. A null
	 * response, a parse exception and success == false all show the same failure text. The dialog
	 * is dismissed in every branch. Handler case 4000 calls this again to refresh.
	 */
	private void requestData() {
		DialogUtils.loading(this);
		new AsyncTask<Void, Void, String>() {

			@Override
			protected String doInBackground(Void... arg0) {
				String data = HttpHelper.doCookieGet(appContext, UrlHelper.getBalanceUrl);
				return data;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				if (result != null) {
					try {
						Gson gson = new Gson();
						AccountBalance bean = gson.fromJson(result, AccountBalance.class);
						if (bean.success) {
							balance = bean;
							// For example, a balance of 12.5 is shown as "￥12.50".
							txt_account_balance.setText("￥" + formatBalance(bean.balance));
						} else {
							txt_account_balance.setText("账户余额：获取失败");
						}
					} catch (Exception e) {
						e.printStackTrace();
						txt_account_balance.setText("账户余额：获取失败");
					}
				} else {
					txt_account_balance.setText("账户余额：获取失败");
				}
				DialogUtils.dismissLoading();
			}
		}.execute();
	}

	/**
	 * 保留小数两位
	 */
	private String formatBalance(double balance) {
		try {
			// "0.00" always prints two decimals, so 3 becomes "3.00".
			DecimalFormat decimalFormat = new DecimalFormat("0.00");// 构造方法的字符格式这里如果小数不足2位,会以0补足.
			String p = decimalFormat.format(balance);// format 返回的是字符串
			return p;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached only if formatting throws; the caller still prefixes this text with the currency
		// sign.
		return "账户余额：获取失败";
	}

	/**
	 * Any payMode other than "WX" marks Alipay as selected. Only the selected option shows its
	 * check tag.
	 */
	private void initRechargePayModeUI() {
		if (payInfo.payMode == "WX") {
			wechatPay_parent.setBackground(
					getResources().getDrawable(R.drawable.recharge_money_checked));
			wechat_checkTag.setVisibility(View.VISIBLE);
			aliPay_parent.setBackground(
					getResources().getDrawable(R.drawable.recharge_money_uncheck));
			alipay_checkTag.setVisibility(View.GONE);
		} else {
			aliPay_parent.setBackground(
					getResources().getDrawable(R.drawable.recharge_money_checked));
			alipay_checkTag.setVisibility(View.VISIBLE);
			wechatPay_parent.setBackground(
					getResources().getDrawable(R.drawable.recharge_money_uncheck));
			wechat_checkTag.setVisibility(View.GONE);
		}
	}

	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_pay:
			// The handler's cases 4000 and 4001 dismiss this dialog.
			DialogUtils.loading(this);
			ThreadPoolUtil.getInstance().execute(new Runnable() {
				@Override
				public void run() {
					// The price is read on the worker thread just before payUrl runs, so it uses
					// the amount selected at that moment.
					payInfo.goodsPrice=recharge;
					invoiceId = PayUtils.payUrl(payInfo, handler, appContext,AccountBalanceActivity.this);
				}
			});
			break;
		case R.id.wechatPay_parent:
			payInfo.payMode = "WX";
			initRechargePayModeUI();
			break;
		case R.id.aliPay_parent:
			payInfo.payMode = "ALI";
			initRechargePayModeUI();
			break;
		case R.id.drawable_left:
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(wxPayResultReceiver);
		// Once context is null, handleMessage returns early for any message still queued.
		handler.context=null;
	}

	class BalanceHandler extends Handler {
	    private WeakReference<AccountBalanceActivity> mOuter;  
	    /**
	     * Taken from the weak reference once, at construction, and cleared in onDestroy.
	     */
	    private AccountBalanceActivity context;

	    BalanceHandler(AccountBalanceActivity context) {
            mOuter = new WeakReference<AccountBalanceActivity>(context);
            this.context = mOuter.get();
	    }

		@Override
		public void handleMessage(Message msg) {
			if (context == null) {
				return;
			}
			switch (msg.what) {
			case 3999: {
				// 支付宝支付结果
				String result = (String) msg.obj;
				// Only a result containing resultStatus={9000} leads to the order check (4003).
				// Any other result posts 4001 carrying the failure text for the toast.
				if (result.contains("resultStatus={9000}")) {
					sendEmptyMessage(4003);
				} else {
					Message message1 = new Message();
					message1.what = 4001;
					message1.obj="支付失败";
					sendMessage(message1);
				}
				break;
			}
			case 4000:
				DialogUtils.dismissLoading();
				requestData();
				break;
			case 4001:
				DialogUtils.dismissLoading();
				String data = (String) msg.obj;
				// An empty or null text falls back to a generic failure message.
				if(!TextUtils.isEmpty(data)){
					ToastUtils.makeTip(context, data,
							Toast.LENGTH_SHORT);
				}else{
					ToastUtils.makeText(context, "充值失败"+" 由于服务器繁忙"+" 请重新登录或联系客服",Toast.LENGTH_SHORT);
				}
				break;
			case 4003:
			    // Checks the order identified by the last payment's invoiceId, passing this
			    // handler so replies come back here.
			    PayUtils.checkOrder(((AccountBalanceActivity)context).appContext, invoiceId, context.handler, payInfo.payGoodsType);
			    break;
			case 4004:
				// Shows a loading dialog with a status text while the result is fetched.
				DialogUtils.loading(context, "获取结果中...");
				break;
			default:
				break;
			}
		}
	}
}
