/*
 * Tests the order confirmation screen that the buy buttons open. buyFavourite logs in, opens a
 * course from the user's favourites and taps buy. cardScreen and useCard drive the voucher card
 * screen. The two-argument useCard only submits a number and waits for an answer. The
 * three-argument one also expects the screen to close, and it passes that screen's result back to
 * the order by hand. buy, course and paper build the order's intent and goods directly, without
 * going through a detail screen.
 */
package com.veldelin.simpleness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.veldelin.cus.xyketang.R;
import com.veldelin.simpleness.activity.CardNumberActivity;
import com.veldelin.simpleness.activity.CollectActivity;
import com.veldelin.simpleness.activity.ConfirmInfoActivity;
import com.veldelin.simpleness.activity.CourseDetailActivity;
import com.veldelin.simpleness.activity.PaperDetailActivity;
import com.veldelin.simpleness.activity.PayActivity;
import com.veldelin.simpleness.entity.CourseInfo;
import com.veldelin.simpleness.entity.PaperInfo;

import org.junit.Test;

/** The order of a paid course or paper, opened by the buy buttons of the course and paper detail screens. */
public class OrderTest extends LearningTest {

	@Test
	public void aVoucherCardLowersThePriceOfACourse() {
		ConfirmInfoActivity confirm = buyFavourite("alice", "123456", "Java 高级编程");
		assertEquals("¥199", text(confirm, R.id.course_info_price));
		assertEquals("小计:199", text(confirm, R.id.course_info_finalprice));
		CardNumberActivity card = cardScreen(confirm);
		useCard(card, "DJK99");
		// Each rejected card leaves the card screen open with a message: an unknown card, a used
		// card, then a card for another seller.
		assertEquals("代金卡不存在", text(card, R.id.hint_msg));
		useCard(card, "DJK50");
		assertEquals("该代金卡已被使用", text(card, R.id.hint_msg));
		useCard(card, "DJK20");
		assertEquals("该代金卡仅支持本卖家的商品", text(card, R.id.hint_msg));
		// DJK30 is accepted, so the card screen closes and its result reaches the order.
		useCard(confirm, card, "DJK30");
		assertEquals("DJK30", text(confirm, R.id.card_number));
		assertEquals("-¥30", text(confirm, R.id.course_confirm_bookcount));
		// The card lowers the price by 30: 199 − 30 gives ¥169, and the subtotal follows.
		assertEquals("¥169", text(confirm, R.id.final_price));
		assertEquals("小计:169", text(confirm, R.id.course_info_finalprice));
	}

	@Test
	public void aPackageIsPaidForWithTheLengthOfItsCourses() {
		ConfirmInfoActivity confirm = buyFavourite("erin", "333333", "Java 全栈套餐");
		confirm.findViewById(R.id.course_buy).performClick();
		PayActivity pay = next(PayActivity.class);
		assertEquals("Java 全栈套餐", text(pay, R.id.dialog_msg_title));
		// The package's course time is 01:10:00, that is 4200 s.
		assertEquals("课程时长:01:10:00", text(pay, R.id.dialog_msg_courseTime));
	}

	@Test
	public void aPaperIsOfferedAtItsPriceWithNoCard() {
		PaperDetailActivity detail = PaperDetailTest.open("Java 高级认证模拟卷");
		// The button text comes from the server; 立即购买 means the paper is not yet bought.
		waitUntil(() -> "立即购买".equals(text(detail, R.id.textView_buyCourse)));
		detail.findViewById(R.id.layout_buyCourse).performClick();
		ConfirmInfoActivity confirm = next(ConfirmInfoActivity.class);
		assertEquals("Java 高级认证模拟卷", text(confirm, R.id.course_info_name));
		assertEquals("¥49", text(confirm, R.id.final_price));
		// A paper order offers no voucher card, so the card row is hidden.
		assertEquals(View.GONE, confirm.findViewById(R.id.rel_card_number).getVisibility());
	}

	/** Logs in and opens the order of a course among the user's favourites from its screen's buy button. */
	static ConfirmInfoActivity buyFavourite(String user, String password, String course) {
		CollectActivity favourites = fromMe(user, password, R.id.lne_my_collect, CollectActivity.class);
		tapRow(favourites.findViewById(R.id.shoucangjialist), course);
		CourseDetailActivity detail = next(CourseDetailActivity.class);
		// 立即购买, a package's 立即报名
		waitUntil(() -> text(detail, R.id.textView_buyCourse).startsWith("立即"));
		detail.findViewById(R.id.layout_buyCourse).performClick();
		return next(ConfirmInfoActivity.class);
	}

	/** The order screen as a detail screen's buy button opens it (request 3001, the goods as an extra). */
	static ConfirmInfoActivity buy(Activity main, Object goods) {
		Intent intent = new Intent(main, ConfirmInfoActivity.class);
		// Any goods that are not a CourseInfo are cast to PaperInfo and marked with payGoodsType
		// 3.
		if (goods instanceof CourseInfo)
			intent.putExtra("courseInfo", (CourseInfo) goods);
		else
			intent.putExtra("paperInfo", (PaperInfo) goods).putExtra("payGoodsType", 3);
		// Request code 3001 is the code a detail screen's buy button uses.
		main.startActivityForResult(intent, 3001);
		return next(ConfirmInfoActivity.class);
	}

	/** The course as CourseDetailActivity.getPayCourseInfo hands it on. */
	static CourseInfo course(String id, String title, double price, boolean live) {
		CourseInfo c = new CourseInfo();
		c.setId(id);
		c.setCourseTitle(title);
		c.setPrice(price);
		c.setLive(live);
		// The course type follows the live flag: "live" or "video".
		c.setCourseType(live ? "live" : "video");
		c.setTotalLength("2700");
		c.setOwner("张老师");
		c.setOrganizationId(33414);
		c.setOrganizationName("小样课堂");
		c.setLargeCoursePhoto("");
		c.setGoodsSource("");
		return c;
	}

	/** The paper as PaperDetailActivity hands it on (a paper still to buy: view type 1). */
	static PaperInfo paper(int id, String name, double price) {
		PaperInfo p = new PaperInfo();
		p.setPaperId(id);
		p.setName(name);
		p.setPrice(price);
		p.setOrgId(33414);
		p.setOrgName("小样课堂");
		p.setPhotoUrl("");
		// View type 1 marks a paper that is still to be bought.
		p.setViewType(1);
		return p;
	}

	static CardNumberActivity cardScreen(ConfirmInfoActivity confirm) {
		confirm.findViewById(R.id.rel_card_number).performClick();
		return next(CardNumberActivity.class);
	}

	/** A card the server takes: the card screen closes and hands it back to the order. */
	static void useCard(ConfirmInfoActivity confirm, CardNumberActivity card, String number) {
		useCard(card, number);
		assertTrue(card.isFinishing());
		shadowOf(confirm).receiveResult(card.getIntent(), shadowOf(card).getResultCode(), shadowOf(card).getResultIntent());
	}

	private static void useCard(CardNumberActivity card, String number) {
		((EditText) card.findViewById(R.id.card_number)).setText(number);
		((TextView) card.findViewById(R.id.hint_msg)).setText("");
		card.findViewById(R.id.drawable_right2).performClick();
		// The wait ends either when the screen closes, because a card was accepted, or when a
		// message appears, because the card was rejected.
		waitUntil(() -> card.isFinishing() || !text(card, R.id.hint_msg).isEmpty());
	}
}
