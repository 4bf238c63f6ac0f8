/*
 * Shows an order confirmation screen for a course or a paper passed in the launching intent, and
 * reports the purchase outcome back to its caller. onCreate reads the extras, binds the views,
 * then fills the screen. For courses that are neither yike nor live, a voucher row opens
 * CardNumberActivity, and the UseCard it returns goes through onActivityResult into
 * calculatePrice, which keeps price, finalPrice and the subtotal texts in step. The buy button
 * hands the goods, possibly with a discounted price and a voucher number, to PayActivity, whose
 * BUY_SUCCESS or BUY_FAIL result is passed on unchanged as this activity's own result before it
 * closes.
 */
package com.veldelin.simpleness.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.veldelin.cus.xyketang.R;
import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.entity.CourseInfo;
import com.veldelin.simpleness.entity.PaperInfo;
import com.veldelin.simpleness.entity.UseCard;
import com.veldelin.simpleness.utils.ToastUtils;
import com.veldelin.simpleness.utils.UIUtils;
import com.bumptech.glide.Glide;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;

/**
 * 确认支付信息
 */
public class ConfirmInfoActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Kept apart from the voucher picker's request code 100 so onActivityResult can tell the two
	 * results apart.
	 */
	public static final int REQUEST_CODE_PAY = 3001;
	/**
	 * Result codes shared with PayActivity; onActivityResult forwards whichever one arrives to
	 * this activity's caller, and both back paths report BUY_FAIL.
	 */
	public static final int BUY_SUCCESS = 4000;
	public static final int BUY_FAIL = 4001;
	private TextView drawable_left;
	/**
	 * One of courseInfo or paperInfo is expected; getCourseInfo checks courseInfo first, so a
	 * course wins if both are present.
	 */
	private CourseInfo courseInfo;
	private PaperInfo paperInfo;
	private ImageView course_image;
	private TextView course_name;
	private TextView course_price;
	private TextView course_info_finalprice;
	private TextView final_price;
	private RelativeLayout rel_card_number;
	private TextView card_number;
	private TextView course_confirm_bookcount;
	private TextView organ_name;
	/**
	 * The same instance as this, taken from mOuter in onCreate; used for Glide and setResult.
	 */
	private ConfirmInfoActivity context;
 	private AppContext appContext;
	/**
	 * Original price of the goods; it keeps that value even after courseInfo's price is
	 * overwritten with the discounted one before payment.
	 */
	private double price;
	/**
	 * Stays null until the voucher picker returns a card.
	 */
	private UseCard useCard;
	/**
	 * Assigned only in calculatePrice's card branch; the buy path reads it only when the card
	 * balance is above zero.
	 */
	private double finalPrice;

	private WeakReference<ConfirmInfoActivity> mOuter;
	 
 	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_confirm_info);  
  		mOuter = new WeakReference<ConfirmInfoActivity>(this);
		appContext = AppContext.application;
		context= mOuter.get();
		// The extras must be read and the views bound before getCourseInfo, which reads both.
		initIntent();
		initView(); 
		getCourseInfo();
	}
	/**
	 * 设置界面信息
	 */
	private void getCourseInfo() {
		if(courseInfo!=null){
			organ_name.setText("卖家:"+courseInfo.getOrganizationName());
			Glide.with(context)
					.load(courseInfo.getLargeCoursePhoto())
					.dontAnimate()
					.error(R.drawable.img_default_load_course)
					.placeholder(R.drawable.img_default_load_course)
					.into(course_image);
			course_name.setText(courseInfo.getCourseTitle());
			price = context.courseInfo.getPrice();
			// Whole prices drop the decimals: 30.0 shows as "¥30", 29.5 as "¥29.5", and 0 shows
			// the free-course label.
			if(price%1.0 == 0){
				course_price.setText(price == 0?"免费课程" : "¥" + (int)price);
			}else {
				course_price.setText(price == 0? "免费课程": "¥" + price);
			}
			// calculatePrice below replaces this text in both of its branches.
			final_price.setText("¥" + (int)context.courseInfo.getPrice());
			// Yike and live courses hide the voucher row, its divider and the price row, but
			// calculatePrice still fills the subtotal.
			if(courseInfo.isYike()||courseInfo.isLive()){
				rel_card_number.setVisibility(View.GONE);
				findViewById(R.id.course_info_yhjline).setVisibility(View.GONE);
				findViewById(R.id.rel_price).setVisibility(View.GONE);
			}
			calculatePrice();
		}else if(paperInfo!=null){
			organ_name.setText("卖家:"+paperInfo.getOrgName());
			Glide.with(context)
					.load(paperInfo.getPhotoUrl()) 
					.dontAnimate()
					.error(R.drawable.img_default_load_course)
					.placeholder(R.drawable.img_default_load_course)
			.into(course_image);
			course_name.setText(paperInfo.getName());
			price = context.paperInfo.getPrice();
			// Papers never call calculatePrice, so finalPrice stays 0 and no voucher can be
			// chosen; a non-whole price such as 12.5 goes through UIUtils.formatTwoDecimal.
			if(price%1.0==0){
				course_price.setText(price == 0?"免费课程" : "¥" + (int)price);
				final_price.setText("¥" + (int)context.paperInfo.getPrice());
			}else {
				course_price.setText(price == 0? "免费课程" : "¥" + UIUtils.formatTwoDecimal(price));
				final_price.setText("¥" + UIUtils.formatTwoDecimal(price));
			}
			rel_card_number.setVisibility(View.GONE);
			findViewById(R.id.course_info_yhjline).setVisibility(View.GONE);
			findViewById(R.id.rel_price).setVisibility(View.GONE);
		}
	}
	/**
	 * 计算使用优惠券后的价格
	 */
	private void calculatePrice() {
		// Only a card whose isSuccess is true is applied; otherwise the hint text and the
		// undiscounted price are shown.
		if (useCard!=null && useCard.isSuccess()) {
			if(!TextUtils.isEmpty(useCard.getUseCardNumber())){
				card_number.setText(useCard.getUseCardNumber());
				card_number.setTextColor(getResources().getColor(R.color.gray_4d4d4d));
				card_number.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimensionPixelOffset(R.dimen.dp28));
			}
			// The balance arrives as a string; it is parsed for the arithmetic and shown unparsed
			// as the discount.
			double balance = Double.parseDouble(useCard.getBalance());
			course_confirm_bookcount.setText("-¥"+useCard.getBalance());
			finalPrice = price - balance;
			String priceStr = String.valueOf(price);//原来价格
			// front holds the integer digits of the original price: 12345.0 gives "12345", and
			// five or more digits switch to a smaller text size.
			String front = priceStr.substring(0,priceStr.indexOf("."));
			if (front.length()>=5) {
				final_price.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.dp13));
			}
			// The decimals shown follow the original price: price 99.5 minus balance 10 gives 89.5
			// and, since ".5" has length 2, "0.0" prints "89.5"; price 100.0 minus 10.25 gives
			// 89.75, printed with "0.00".
			if(finalPrice%1.0 == 0){
				final_price.setText("¥"+(int)finalPrice);
				course_info_finalprice.setText("小计:"+(int)finalPrice);
			}else if (price%1.0 != 0 && priceStr.substring(priceStr.indexOf("."),priceStr.length()).length() == 2) {//价格小数点后一位
				DecimalFormat df = new DecimalFormat("0.0");
				final_price.setText("¥"+df.format(finalPrice));
				course_info_finalprice.setText("小计:"+df.format(finalPrice));
			}else {
				DecimalFormat df = new DecimalFormat("0.00");
				final_price.setText("¥"+df.format(finalPrice));
				course_info_finalprice.setText("小计:"+df.format(finalPrice));
			}
		} else {
			// Restores the hint, clears the discount line and shows the original price with the
			// same whole-number rule as getCourseInfo.
			card_number.setText("仅支持本卖家的代金卡，不可与学习卡同时使用");
			card_number.setTextColor(getResources().getColor(R.color.gray_c6c6c6));
			card_number.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimensionPixelOffset(R.dimen.dp24));
			course_confirm_bookcount.setText("");
			if(price%1.0 ==0){
				course_info_finalprice.setText("小计:"+(int)price);
				final_price.setText("¥" + (int)price);
			}else {
				final_price.setText("¥" + price);
				course_info_finalprice.setText("小计:"+price);
			}  
		}
	}
	/**
	 * 初始化intent
	 */
	private void initIntent() {
		// A missing extra yields null here, which getCourseInfo handles by checking each object in
		// turn.
		courseInfo = (CourseInfo) getIntent().getParcelableExtra("courseInfo");
		paperInfo = (PaperInfo) getIntent().getParcelableExtra("paperInfo");
	}
	/**
	 * 初始化view
	 */
	private void initView() {
		((TextView)findViewById(R.id.title)).setText("确认信息");
		drawable_left = (TextView) findViewById(R.id.drawable_left);

		organ_name = (TextView) findViewById(R.id.course_info_title);
		course_image = (ImageView) findViewById(R.id.course_info_image);
		course_name = (TextView) findViewById(R.id.course_info_name);
		course_price = (TextView) findViewById(R.id.course_info_price);

		rel_card_number = (RelativeLayout) findViewById(R.id.rel_card_number);
		card_number = (TextView) findViewById(R.id.card_number);
		course_confirm_bookcount = (TextView) findViewById(R.id.course_confirm_bookcount);
		course_info_finalprice = (TextView) findViewById(R.id.course_info_finalprice);
		final_price = (TextView) findViewById(R.id.final_price);
		
		Button course_buy=(Button) findViewById(R.id.course_buy);
		
		course_buy.setOnClickListener(this);
		drawable_left.setOnClickListener(this);
		rel_card_number.setOnClickListener(this);
	}
	 
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.drawable_left:
			context.setResult(BUY_FAIL);
			finish();
			break;
		case R.id.rel_card_number:
			// The voucher picker is offered only for courses.
			if (courseInfo != null) {
				Intent intent = new Intent(this, CardNumberActivity.class);
				intent.putExtra("courseId", courseInfo.getId());
				intent.putExtra("courseType", courseInfo.getCourseType());
				// Passes the currently chosen card number, or an empty string when none has been
				// chosen.
				intent.putExtra("useCardNumber", useCard == null ? "" : useCard.getUseCardNumber());
				startActivityForResult(intent, 100);
			}
			break;
		case R.id.course_buy://确认购买
			if (!UIUtils.isNetworkAvailable()) {
				ToastUtils.makeText(appContext, "网络异常", Toast.LENGTH_SHORT);
			} else {
				Intent intent=new Intent(context, PayActivity.class);
				if (courseInfo != null) {
					// The discounted price is rounded to two decimals by formatting and reparsing,
					// then written into courseInfo itself, so PayActivity receives 89.75 rather
					// than the original price.
					if (useCard!=null && Double.parseDouble(useCard.getBalance()) > 0) {
						DecimalFormat df = new DecimalFormat("0.00");
						String finalPrice_str = df.format(finalPrice);
						courseInfo.setPrice(Double.parseDouble(finalPrice_str));
						intent.putExtra("courseInfo", courseInfo);
						intent.putExtra("voucherNo", useCard.getUseCardNumber());
						// payGoodsType is 5 for live courses and 1 for other courses; papers use
						// 3.
						intent.putExtra("payGoodsType",courseInfo.isLive() ? 5 :1);
					} else { //未使用优惠券
						intent.putExtra("courseInfo", courseInfo);
						intent.putExtra("payGoodsType", courseInfo.isLive() ? 5 :1);
					}
				} else if (paperInfo!=null) {
					intent.putExtra("paperInfo", paperInfo);
					intent.putExtra("payGoodsType", 3);
				}
				startActivityForResult(intent,REQUEST_CODE_PAY);
			}
			break;
		default:
			break;
		}
	}
    /**
     * 接收返回数据
     */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Code 100 with result 200 is the picker returning; a null card keeps the previous choice,
		// but the prices are still recalculated.
		if (requestCode == 100 && resultCode == 200) {
			UseCard selectedCard = (UseCard) data.getSerializableExtra("useCard");
			if (selectedCard != null) {
				useCard = selectedCard;
			}
			calculatePrice();
		}
		// Result codes other than BUY_SUCCESS and BUY_FAIL leave this screen open.
		if(requestCode==REQUEST_CODE_PAY){
			switch (resultCode) {
			case BUY_SUCCESS:
				Intent intent = new Intent();
				intent.putExtra("tip", "购买成功！");
				context.setResult(BUY_SUCCESS,intent);
				context.finish();
				break;
			case BUY_FAIL:
				context.setResult(BUY_FAIL);
				context.finish();
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onBackPressed() {
		 // The result is set before super finishes the activity, so the caller sees BUY_FAIL.
		 setResult(BUY_FAIL);
		super.onBackPressed();
	}
}
