/*
 * Shows a purchase dialog (course, membership, paper) or a recharge dialog, starts a payment and
 * reports the outcome to the caller through setResult with code 4000. onCreate reads the goods
 * from the Intent into a PayInfo and picks a layout, and onClick records the chosen pay mode. The
 * OK button runs PayUtils.payUrl on a worker thread. Worker threads, the timer and the receiver
 * talk to the UI only through PayHandler message codes: 3000/3001 for balances, 3999 for a raw
 * result string, 4003 to check the order, 4004 to show loading, 4000 for success and 4001 for
 * failure. A success message closes the activity with result 4000.
 */
package com.veldelin.simpleness.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.veldelin.cus.xyketang.R;
import com.veldelin.simpleness.adapter.RechargeGridViewAdapter;
import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.entity.AccountBalance;
import com.veldelin.simpleness.entity.CourseInfo;
import com.veldelin.simpleness.entity.Members;
import com.veldelin.simpleness.entity.PaperInfo;
import com.veldelin.simpleness.entity.PayInfo;
import com.veldelin.simpleness.http.HttpHelper;
import com.veldelin.simpleness.http.UrlHelper;
import com.veldelin.simpleness.utils.AppLog;
import com.veldelin.simpleness.utils.DialogUtils;
import com.veldelin.simpleness.utils.PayUtils;
import com.veldelin.simpleness.utils.ThreadPoolUtil;
import com.veldelin.simpleness.utils.ToastUtils;
import com.veldelin.simpleness.utils.UIUtils;
import com.google.gson.Gson;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * 支付界面
 */
public class PayActivity extends Activity implements OnClickListener {

	private AppContext appContext;
	private PayHandler handler;
	private Members members;

	private PayInfo payInfo;
	/**
	 * Goods kind from the Intent: 1 and 5 use courseInfo, 2 uses members, 3 uses paperInfo, and 4
	 * is a recharge; -1 when the extra is absent.
	 */
	private int payGoodsType;
	/**
	 * Pay mode code sent in payInfo.payMode: "AS" (balance, the default), "WX", "ALI" or "ORG"
	 * (study card), as set by onClick.
	 */
	private String payMode = "AS";
	private PayUtils.WXPayResultReceiver wxPayResultReceiver;

	private int next_page_type;
	/**
	 * Static, so the pay thread that writes it, the timer polls and the handler's 4003 case all
	 * read the same last invoice.
	 */
	public static String invoiceId;
	private PaperInfo paperInfo;
	private CourseInfo courseInfo; 
	
	/**
	 * Boxed and null until initData succeeds; the 3000 case unboxes both balances, so they must be
	 * set before that message is sent.
	 */
	private Double balance;
	private Double orgBalance;
	
	private CheckBox studyCard_check;
	private CheckBox balance_check;
	private CheckBox wechat_check;
	private CheckBox alipay_check;

	private TextView paycard_not_enough;
	private TextView balance_not_enough;
	private TextView dialog_pay_studyCard;
	private TextView dialog_pay_balance;
	
	private Button m_dialog_ok_btn_id;
	private Button m_dialog_cancel_btn_id;
	/**
	 * Poll counter for waitPayCheck, reset to 0 by checkOrder before each polling run.
	 */
	private int checkTime = 0;

	private String couponId = "";
	private String voucherNo = "";
	/**
	 * Recharge amount in yuan; stays 10 until a grid cell is clicked, and is copied into
	 * goodsPrice only when payGoodsType is 4.
	 */
	private double recharge = 10;
	private RechargeGridViewAdapter rechargeGridViewAdapter;

	private RelativeLayout aliPay_parent;
	private ImageView alipay_checkTag;
	private RelativeLayout wechatPay_parent;
	private ImageView wechat_checkTag;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appContext = (AppContext) getApplication();
		handler = new PayHandler(this);
		members = getIntent().getParcelableExtra("members"); 
		next_page_type = getIntent().getIntExtra("next_page_type",1);
		paperInfo = getIntent().getParcelableExtra("paperInfo");
		// A paper takes priority: when paperInfo is present, courseInfo is forced to null even if
		// the Intent carries one.
		if(paperInfo != null)
			courseInfo = null;
		else
			courseInfo = getIntent().getParcelableExtra("courseInfo");
		voucherNo = getIntent().getStringExtra("voucherNo");
		couponId = getIntent().getStringExtra("couponId");
		payGoodsType = getIntent().getIntExtra("payGoodsType", -1); 

		payInfo = new PayInfo();
		payInfo.payGoodsType = payGoodsType;
		// Type 1 has no break, so it stores the voucher and then falls into case 5, which also
		// fills goodsId and couponId from courseInfo. Types 1, 2, 3 and 5 expect their source
		// object to be non-null.
		switch (payGoodsType) {
		case 1:
			payInfo.voucherNo = voucherNo;
		case 5:
			payInfo.goodsId = courseInfo.getId();
			payInfo.couponId = couponId;
			break;
		case 2:
			payInfo.goodsId = members.goodsId;
			payInfo.goodsType = members.goodsType;
			payInfo.goodsPrice = members.price;
			break;
		case 3:
			payInfo.goodsId = "" + paperInfo.getPaperId();
			break;
		case 4:
			payInfo.goodsId = "0";
			// Recharge defaults to Alipay, both on the field and in payInfo, which matches the
			// Alipay tile the recharge layout starts with.
			payInfo.payMode = payMode = "ALI";
			break;
		default:
			break;
		}

		// Recharge gets its own layout and skips initData, so no balance request is made for type
		// 4.
		if (payGoodsType == 4) {
			setContentView(R.layout.dialog_recharge); 
			initRechargeUI();
		} else {
			setContentView(R.layout.dialog_simple_content_pay); 
			initUI();
			initData();
		}

		// Registered for every goods type; onDestroy unregisters this same receiver.
		wxPayResultReceiver = PayUtils.initWXPay(handler, this);
	}

	/**
	 * 充值弹出框
	 */
	private void initRechargeUI() {
		setFinishOnTouchOutside(false);
		// Amounts come from a resource array; the button label shows the first amount before any
		// cell is chosen.
		int[] grids = getResources().getIntArray(R.array.recharge_money);
		GridView gv = findViewById(R.id.gridview_money);

		aliPay_parent = findViewById(R.id.aliPay_parent);
		alipay_checkTag = findViewById(R.id.alipay_checkTag);
		aliPay_parent.setOnClickListener(this);

		wechatPay_parent = findViewById(R.id.wechatPay_parent);
		wechat_checkTag = findViewById(R.id.wechat_checkTag);
		wechatPay_parent.setOnClickListener(this);
		// When a net school id is set, the WeChat option is hidden and Alipay is the only recharge
		// channel.
		if (UrlHelper.netSchoolId > 0){
			wechatPay_parent.setVisibility(View.GONE);
		}

		m_dialog_ok_btn_id = findViewById(R.id.dialog_ok_btn_id);
		m_dialog_ok_btn_id.setOnClickListener(this);
		m_dialog_ok_btn_id.setText("立即支付"+grids[0]+"元");
		m_dialog_cancel_btn_id = findViewById(R.id.dialog_cancel_btn_id);
		m_dialog_cancel_btn_id.setOnClickListener(this);

		rechargeGridViewAdapter = new RechargeGridViewAdapter(this, appContext, grids);
		gv.setAdapter(rechargeGridViewAdapter);
		rechargeGridViewAdapter.setOnGridViewClickListener(new RechargeGridViewAdapter.OnGridViewClickListener() {
			@Override
			public void click(int grid, int position) {
				recharge = grid;
				// A non-positive amount disables the OK button and greys its text, so a zero
				// recharge cannot be submitted; for example, grid 50 enables it and relabels it
				// with 50元.
				if (grid <= 0){
					m_dialog_ok_btn_id.setText("立即支付");
					m_dialog_ok_btn_id.setEnabled(false);
					m_dialog_ok_btn_id.setTextColor(PayActivity.this.getResources().getColor(R.color.gray_cccccc));
				}else{
					m_dialog_ok_btn_id.setText("立即支付"+grid+"元");
					m_dialog_ok_btn_id.setEnabled(true);
					m_dialog_ok_btn_id.setTextColor(PayActivity.this.getResources().getColor(R.color.blue));
				}
				rechargeGridViewAdapter.refreshView(position);
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(wxPayResultReceiver);
		// Clearing the handler's strong reference makes handleMessage ignore any message that
		// arrives after the activity is gone, such as a late timer poll.
		handler.context=null;
	}
 
	private void initUI() {
		setFinishOnTouchOutside(false);  //不可点击外部销毁
		Button m_dialog_ok_btn_id = findViewById(R.id.dialog_ok_btn_id);
		m_dialog_ok_btn_id.setOnClickListener(this);
		RelativeLayout dialog_pay_balance_layout = findViewById(R.id.dialog_pay_balance_layout);
		Button m_dialog_cancel_btn_id = findViewById(R.id.dialog_cancel_btn_id);
		m_dialog_cancel_btn_id.setOnClickListener(this); 
		
		TextView dialog_msg_title = findViewById(R.id.dialog_msg_title);
		TextView dialog_msg_courseTime = findViewById(R.id.dialog_msg_courseTime);
		TextView dialog_msg_orgName = findViewById(R.id.dialog_msg_orgName);
		TextView dialog_msg_price = findViewById(R.id.dialog_msg_price);

		RelativeLayout dialog_pay_wechat = findViewById(R.id.dialog_pay_wechat);
		RelativeLayout dialog_pay_alipay = findViewById(R.id.dialog_pay_alipay);
		RelativeLayout dialog_pay_studyCard_layout = findViewById(R.id.dialog_pay_studyCard_layout);
		
		paycard_not_enough = findViewById(R.id.paycard_not_enough);
		balance_not_enough = findViewById(R.id.balance_not_enough);
		
		dialog_pay_studyCard = findViewById(R.id.dialog_pay_studyCard);
		// Membership purchases cannot use the study card, so that row is hidden when members is
		// present.
		if(members != null){
			dialog_pay_studyCard_layout.setVisibility(View.GONE); 
		}
		dialog_pay_balance = findViewById(R.id.dialog_pay_balance);
		
		studyCard_check = findViewById(R.id.studyCard_check);
		balance_check = findViewById(R.id.balance_check);
		wechat_check = findViewById(R.id.wechat_check);
		alipay_check = findViewById(R.id.alipay_check);
		// Under a net school the WeChat row and its divider are hidden and get no click listener.
		if (UrlHelper.netSchoolId > 0){
			dialog_pay_wechat.setVisibility(View.GONE);
			findViewById(R.id.line_pay_wechat).setVisibility(View.GONE);
		}else{
			dialog_pay_wechat.setOnClickListener(this); 
		}
		dialog_pay_alipay.setOnClickListener(this);
		dialog_pay_balance_layout.setOnClickListener(this);
		dialog_pay_studyCard_layout.setOnClickListener(this);
		
		m_dialog_ok_btn_id.setText("支付");
		m_dialog_cancel_btn_id.setText("取消");
		DecimalFormat df = new DecimalFormat("0.00");
		if (payGoodsType != 3){ 
			// Price comes from members when present, otherwise from courseInfo, so one of the two
			// must be non-null for types other than 3.
			String price = df.format(members!=null? members.price : courseInfo.getPrice());
			String orgName = courseInfo != null? courseInfo.getOwner():"";
			if(courseInfo!=null && !courseInfo.isLive()){
				// totalLength is parsed as whole seconds and shown as HH:MM:SS with zero padding;
				// for example 3725 gives 3725/3600 = 1 → "01", remainder 125/60 = 2 → "02",
				// remainder 5 → "05", so "01:02:05". Hours of 100 or more print all their digits.
				int courseTime = Integer.parseInt(courseInfo.getTotalLength());
				String courseTimeStr = "";
				if(courseTime/3600<10){
					courseTimeStr=courseTimeStr+"0"+courseTime/3600;
				}else{
					courseTimeStr=courseTimeStr+courseTime/3600;
				}
				courseTime=courseTime%3600;
				if(courseTime/60<10){
					courseTimeStr=courseTimeStr+":"+"0"+courseTime/60;
				}else{
					courseTimeStr=courseTimeStr+":"+courseTime/60;
				}
				courseTime=courseTime%60;
				if(courseTime<10){
					courseTimeStr=courseTimeStr+":"+"0"+courseTime;
				}else{
					courseTimeStr=courseTimeStr+":"+courseTime;
				} 
				dialog_msg_courseTime.setText("课程时长:"+courseTimeStr);
			}			
			
			dialog_msg_price.setText(price);
			dialog_msg_orgName.setText(orgName);
			dialog_msg_title.setText(members!=null? members.goodsname : courseInfo.getCourseTitle());
		}else{
			String price = df.format(paperInfo.getPrice());
			String orgName = paperInfo.getOrgName();
			dialog_msg_courseTime.setVisibility(View.GONE); 
			dialog_msg_price.setText(price);
			dialog_msg_orgName.setText(orgName);
			dialog_msg_title.setText(paperInfo.getName());
		}
	} 
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		
	}

	/**
	 * Static with a WeakReference so it does not tie up the activity; it also keeps a plain
	 * reference, which onDestroy clears.
	 */
	static class PayHandler extends Handler{

		private WeakReference<PayActivity> mOuter;
		private PayActivity context;

		PayHandler(PayActivity activity) {
			mOuter = new WeakReference<>(activity);
			context = mOuter.get();
		}

		@Override
		public void handleMessage(final Message msg) {
			// Every case reads activity fields through context, so a null context drops the
			// message.
			if(context != null) {
				switch (msg.what) {
					case 4000:
						DialogUtils.dismissLoading();
						// After a successful payment the task-trigger URL is requested on the
						// thread pool; its response is not used.
						ThreadPoolUtil.getInstance().execute(new Runnable() {
							@Override
							public void run() {
								HttpHelper.doCookieGet(context, UrlHelper.taskTriggerURL);
							}
						});
						// Recharge finishes without the tip extra, a membership first refreshes
						// user info through updateVipData, and other goods finish at once with the
						// tip.
						if (context.payGoodsType == 4) {
							ToastUtils.makeTip(context,"充值成功",Toast.LENGTH_SHORT);
							Intent intent = new Intent();
							context.setResult(4000, intent);
							context.finish();
						}else if(context.payGoodsType == 2){
							context.updateVipData();
						} else {
							Intent intent = new Intent();
							intent.putExtra("tip", "购买成功！");
							context.setResult(4000, intent);
							context.finish();
						}
						break;
					case 3999:
						final String msgInfo = (String) msg.obj;
						// Only a result string containing the resultStatus={9000} marker leads to
						// the order check; any other string becomes a generic 4001 failure.
						if(msgInfo.contains("resultStatus={9000}")){
							sendEmptyMessage(4003);
						}else{
							Message failMsg = new Message();
							failMsg.what = 4001;
							failMsg.obj = "支付失败";
							sendMessage(failMsg);
						}
						break;
					case 4001:
						DialogUtils.dismissLoading();
						AppLog.d("BUY_FAIL", (String) msg.obj);
						if (context.payGoodsType == 4) { 
							if(!TextUtils.isEmpty((String) msg.obj)){
								ToastUtils.makeTip(context, (String) msg.obj, Toast.LENGTH_SHORT);
							}else {
								ToastUtils.makeText(context, "充值失败 由于服务器繁忙 请重新登录或联系客服", Toast.LENGTH_SHORT);
							}
						} else {
							// msg.obj must be a non-null String here; the exact text 余额不足 gets a
							// tip pointing to the website, any other text is shown after the 购买失败
							// prefix.
							if(msg.obj.equals("余额不足")){
								ToastUtils.makeTip(context, "余额不足，请到网站充值", Toast.LENGTH_SHORT);
							}else{
								ToastUtils.makeText(context, "购买失败:" + msg.obj, Toast.LENGTH_SHORT);
							}
						}
						break;
					case 4003:
						// Checks the order with the static invoiceId set by the last pay request
						// and passes this handler so the result comes back as a further message.
						PayUtils.checkOrder(context.appContext, invoiceId, context.handler,context.payGoodsType);
						break;
					case 4004:
						DialogUtils.loading(context, "获取结果中...");
						break;
					case 3000:
						if(context.payGoodsType==3){
							if(context.balance < context.paperInfo.getPrice())
								context.balance_not_enough.setVisibility(View.VISIBLE); 
							if(context.orgBalance < context.paperInfo.getPrice())
								context.paycard_not_enough.setVisibility(View.VISIBLE);
						}else{
							// For courses and memberships the balance is compared with the course
							// price, or with the membership price when there is no course; the
							// card shortfall is shown only for courses.
							if(context.balance < (context.courseInfo!=null?context.courseInfo.getPrice():context.members.price))
								context.balance_not_enough.setVisibility(View.VISIBLE);
							if(context.courseInfo!=null && (context.orgBalance < context.courseInfo.getPrice()))
								context.paycard_not_enough.setVisibility(View.VISIBLE);
						}

						if (context.payGoodsType != 4) {
							DecimalFormat df = new DecimalFormat("0.00");
							context.dialog_pay_balance.setText("余额支付(余额:" + df.format(context.balance) + "元)");
							context.dialog_pay_studyCard.setText("学习卡支付(余额:" + df.format(context.orgBalance) + "元)");
						}
						break;
					// Shown when the balance request fails or its JSON does not report success;
					// the loading dialog is dismissed in case one is open.
					case 3001:
						DialogUtils.dismissLoading();
						context.dialog_pay_balance.setText("余额支付(余额: 获取失败)");
						context.dialog_pay_studyCard.setText("学习卡支付(余额: 获取失败)");
						ToastUtils.makeText(context, "获取余额信息失败，请重试", Toast.LENGTH_SHORT);
						break;
				}
			}
		}
	} 

	public class WXPayResultReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context ctx, Intent intent) {
			// A missing errCode reads as 404 and so takes the default branch.
			int errCode = intent.getIntExtra("errCode", 404);
			Message msg = Message.obtain();
			switch (errCode) {
			case 0:
				// WeChat success checks the order and shows the loading dialog; -2 is reported as
				// a user cancel, and any other code as an error with its number.
				handler.sendEmptyMessage(4003);
				handler.sendEmptyMessage(4004);
				break;
			case -2:
				msg.obj = "用户取消支付";
				msg.what = 4001;
				handler.sendMessage(msg);
				break;
			default:
				msg.obj = "错误码" + errCode;
				msg.what = 4001;
				handler.sendMessage(msg);
				break;
			}
			return;
		}
	}

	/**
	 * 查询订单支付状态
	 */
	private void checkOrder() {
		// Runs the network call on the calling thread, so it must not be called from the main
		// thread. DONE posts success, CLOSE posts failure, and PROCESS or WAIT_PAY start timed
		// polling. Other messages and any exception post nothing, so the loading dialog stays up.
		try {
			String orderPayResult = HttpHelper.doCookieGet(appContext, UrlHelper.getCheckOrderUrl + invoiceId);
			AppLog.d("orderPayResultString", orderPayResult);
			JSONObject jObr = new JSONObject(orderPayResult);
			String message = jObr.getString("message");
			switch (message) {
			case "DONE":
				handler.sendEmptyMessage(4000);
				break;
			case "CLOSE":
				Message msg = new Message();
				msg.what = 4001;
				msg.obj = "支付失败，订单被篡改";
				handler.sendMessage(msg);
				break;
			case "PROCESS":
			case "WAIT_PAY":
				// The 4004 message brings up the loading dialog that the later 4000 or 4001
				// dismisses.
				handler.sendEmptyMessage(4004);
				checkTime = 0;
				waitPayCheck();
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 等待确认支付结果
	 */
	private void waitPayCheck() {
		final Timer waitPayCheckTimer = new Timer();
		// The first poll runs 3 seconds after scheduling and then every 3 seconds on the Timer's
		// own thread. Runs that start with checkTime 0 to 10 each poll once, which is 11 polls in
		// about 33 seconds; the next run cancels the timer and reports failure.
		waitPayCheckTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				if (checkTime <= 10) {
					checkTime++;
					try {
						String orderPayResult = HttpHelper.doCookieGet(appContext, UrlHelper.getCheckOrderUrl + invoiceId);
						JSONObject jObr = new JSONObject(orderPayResult);
						String message = jObr.getString("message");
						switch (message) {
						case "DONE":
							// cancel stops later runs; checkTime is also moved to the limit.
							waitPayCheckTimer.cancel();  
							handler.sendEmptyMessage(4000);  
							checkTime = 10;  
							break;
						case "CLOSE":
							waitPayCheckTimer.cancel();  
							checkTime = 10;  
							Message msg = new Message();
							msg.what = 4001;
							msg.obj = "订单被篡改";
							handler.sendMessage(msg);
							break;
						case "PROCESS":
							// A PROCESS answer on the 10th poll reports a server error but does
							// not cancel, so the 11th poll still runs and may still report DONE.
							if(checkTime == 10){
								msg = new Message();
								msg.what = 4001;
								msg.obj = "服务器异常，请刷新页面或联系客服查询购买状态";
								handler.sendMessage(msg);
							}
							break;
						case "WAIT_PAY":
							// Still waiting: keep polling until the limit.
							break; 
						default:
							waitPayCheckTimer.cancel();  
							checkTime = 10;  
							msg = new Message();
							msg.what = 4001;
							msg.obj = "获取支付结果失败，请刷新页面或联系客服查询购买状态";
							handler.sendMessage(msg);
							break;
						}
					} catch (Exception e) {
						// An exception posts a failure but leaves the timer running, so later
						// polls may still report another outcome.
						e.printStackTrace();
						Message msg = new Message();
						msg.what = 4001;
						msg.obj = "获取支付结果失败,请刷新页面或联系客服查询购买状态";
						handler.sendMessage(msg);
					}
				} else {
					waitPayCheckTimer.cancel();  
					Message msg = new Message();
					msg.what = 4001;
					msg.obj = "获取支付结果失败,请刷新页面或联系客服查询购买状态";
					handler.sendMessage(msg);
				}
			}
		}, 3000, 3000);
	}
	
	private void initData() {

		ThreadPoolUtil.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				try {
					// The organisation comes from the course, else the paper, else 0 for
					// memberships, and is appended straight onto getBalanceUrl as
					// organizationId=<id>.
					String url = UrlHelper.getBalanceUrl;
					long organizationId = 0;
					if(courseInfo !=null ){
						organizationId = courseInfo.getOrganizationId();
					}else if(paperInfo!=null){
						organizationId = paperInfo.getOrgId();
					}  
					url += "organizationId="+organizationId;
					String response = HttpHelper.doCookieGet(appContext, url);
					AccountBalance accountBalance = (new Gson()).fromJson(response, AccountBalance.class);
					// Both balances are stored on this worker thread before 3000 is posted, so the
					// handler reads them after they are set.
					if(accountBalance.success){
						balance = accountBalance.balance;
						orgBalance = accountBalance.orgBalance;
						handler.sendEmptyMessage(3000);
					}else{
						handler.sendEmptyMessage(3001);
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(3001);
				}
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) { 
		case R.id.wechatPay_parent:
			payMode = "WX"; 
			initRechargePayModeUI();
			break;
		case R.id.dialog_pay_wechat:
			payMode = "WX"; 
			studyCard_check.setChecked(false);
			balance_check.setChecked(false);
			wechat_check.setChecked(true);
			alipay_check.setChecked(false);
			break;
		case R.id.aliPay_parent:
			payMode = "ALI"; 
			initRechargePayModeUI();
			break;
		case R.id.dialog_pay_alipay:
			payMode = "ALI"; 
			studyCard_check.setChecked(false);
			balance_check.setChecked(false);
			wechat_check.setChecked(false);
			alipay_check.setChecked(true);
			break;
		case R.id.dialog_pay_studyCard_layout:
			// The study card is refused while a voucher is in use, so payMode stays at its
			// previous value.
			if(TextUtils.isEmpty(voucherNo)){
				payMode = "ORG";
				studyCard_check.setChecked(true);
				balance_check.setChecked(false);
				wechat_check.setChecked(false);
				alipay_check.setChecked(false);
			}else{
				ToastUtils.makeTip(PayActivity.this, "代金卡不可与学习卡同时使用", Toast.LENGTH_LONG);
			}
			break;
		case R.id.dialog_pay_balance_layout:
			payMode = "AS";
			studyCard_check.setChecked(false);
			balance_check.setChecked(true);
			wechat_check.setChecked(false);
			alipay_check.setChecked(false);
			break;  
		case R.id.dialog_cancel_btn_id:
			PayActivity.this.finish(); 
			break;
		case R.id.dialog_ok_btn_id:
			// Without a network only a toast is shown; otherwise the loading dialog stays until
			// the handler gets 4000 or 4001.
			if(UIUtils.isNetworkAvailable()){
				DialogUtils.loading(PayActivity.this);
				ThreadPoolUtil.getInstance().execute(new Runnable() {
					@Override 
					public void run() {
						// payMode and the recharge amount are copied at submit time, so the last
						// selection before OK is the one sent.
						payInfo.payMode = payMode;
						if (payGoodsType == 4) payInfo.goodsPrice = recharge;
						// payUrl receives the handler and this activity; its return value becomes
						// the invoice id later used by the order checks.
						invoiceId = PayUtils.payUrl(payInfo, handler, appContext, PayActivity.this);
					}
				});
			}else{
				ToastUtils.makeText(PayActivity.this, "网络异常，请检查网络设置", Toast.LENGTH_LONG);
			}
			break;
		default:
			break;
		}

	}

	/**
	 * 充值选择支付方式
	 */
	private void initRechargePayModeUI(){
		// Any mode other than "WX" marks the Alipay tile as selected.
		if (TextUtils.equals(payMode, "WX")) {
			wechatPay_parent.setBackground(getResources().getDrawable(R.drawable.recharge_money_checked));
			wechat_checkTag.setVisibility(View.VISIBLE);
			aliPay_parent.setBackground(getResources().getDrawable(R.drawable.recharge_money_uncheck));
			alipay_checkTag.setVisibility(View.GONE);
		} else {
			aliPay_parent.setBackground(getResources().getDrawable(R.drawable.recharge_money_checked));
			alipay_checkTag.setVisibility(View.VISIBLE);
			wechatPay_parent.setBackground(getResources().getDrawable(R.drawable.recharge_money_uncheck));
			wechat_checkTag.setVisibility(View.GONE);
		}
	}

	/**
	 * 购买成功后刷新用户信息
	 */
	private void updateVipData(){
		AsyncTask<Void, Void, Boolean> getInforTasker = new AsyncTask<Void, Void, Boolean>(){
			@Override
			protected Boolean doInBackground(Void... params) {
				// Refreshes the user info in the background; onPostExecute then returns the tip
				// and next_page_type with result 4000 and closes the activity.
				LoginActivity.getManagerInfor(PayActivity.this);
				return true;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				Intent data = new Intent();
				data.putExtra("tip", "购买成功！");
				data.putExtra("next_page_type",next_page_type);
				PayActivity.this.setResult(4000, data);
				PayActivity.this.finish();
			}
		};
		getInforTasker.execute();
	}
}
