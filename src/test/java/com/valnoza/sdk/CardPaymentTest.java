/*
 * Drives the bank-card, recharge-card and game-card pages under Robolectric, starting each case
 * from a fresh selection page opened by Screens.selection. Fields are filled and clicked by
 * resource name, and each test checks the toast, the visible page, the request GatewayStandIn
 * recorded or HostActivity.results. A pay click succeeds only after GatewayStandIn.markPaid has
 * been given the order's merorderid; the debit test shows that an earlier click yields the
 * unpaid-order toast. The helpers are static so DirectFlowTest can reuse them.
 */
package com.valnoza.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.valnoza.example.HostActivity;
import com.valnoza.sdk.util.BankConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Map;

import gateway.GatewayStandIn;

/** Debit and credit card, recharge card and game card, from the selection page. */
@RunWith(RobolectricTestRunner.class)
public class CardPaymentTest {

	/**
	 * Fills the four fields shared by the debit and credit forms; the card number ends in 1234,
	 * which the code page later shows masked.
	 */
	static void fillCard(android.app.Activity pay) {
		Screens.type(pay, "card_et", "6222020000001234");
		Screens.type(pay, "idcard_et", "11010119900101123X");
		Screens.type(pay, "name_et", "张三");
		Screens.type(pay, "phone_et", "13800138000");
	}

	/** Types a prepaid card and its password, then ticks the agreement; pay is enabled only then. */
	static void fillPrepaidCard(android.app.Activity pay, View page, String passwordField, String card, String password) {
		Button payButton = Screens.view(page, "pay_btn");
		// Pay starts disabled on an empty form.
		assertFalse(payButton.isEnabled());
		Screens.type(pay, "idcard_et", card);
		Screens.type(pay, passwordField, password);
		// Typing both fields is not enough; pay stays disabled until the agreement row is ticked.
		assertFalse(payButton.isEnabled());
		Screens.click(pay, "agree_rel");
		assertTrue(payButton.isEnabled());
	}

	/** The prepaid card pages: their selection row, page and password field. */
	static final Object[][] PREPAID_PAGES = {{"充值卡", RechargeF.class, "psw__et"}, {"游戏点卡", PlayCardF.class, "psw_et"}};

	/** Opens this prepaid card page from a new selection page and fills it. */
	@SuppressWarnings("unchecked")
	static PayActivity filledPrepaidPage(Object[] card) throws Exception {
		// Each call opens a new selection page, so every card gets its own PayActivity.
		PayActivity pay = Screens.selection();
		Screens.row(pay, (String) card[0]);
		View page = Screens.pageOf(pay, (Class<? extends Fragment>) card[1]);
		// Index 0 is the row label, 1 the page class and 2 the password field; the recharge page's
		// field is "psw__et" with two underscores.
		fillPrepaidCard(pay, page, (String) card[2], "1300112233445566", "987654321");
		return pay;
	}

	static String merorderid(PayActivity pay) {
		// markPaid is keyed on this order number.
		return pay.verifi.getMerinfo().getMerorderid();
	}

	@Test
	public void debitCardGetsCodeThenPays() throws Exception {
		PayActivity pay = Screens.selection();
		Screens.row(pay, "储蓄卡");
		Screens.pageOf(pay, PaymentF.class);
		// The debit form hides the validity and CVV2 row; the credit test expects it visible.
		assertEquals(View.GONE, Screens.view(pay, "usefuldate_rel").getVisibility());
		Button step = Screens.view(pay, "step_btn");
		fillCard(pay);
		// Every field is valid, but step stays disabled until the agreement is ticked.
		assertFalse(step.isEnabled());
		Screens.click(pay, "agree_rel");
		assertTrue(step.isEnabled());
		Screens.click(pay, "step_btn");

		View code = Screens.pageOf(pay, PayBankF.class);
		// The code page starts with bank name, card type and the card number reduced to its last
		// four digits.
		assertTrue(Screens.show(code).startsWith("工商银行\n储蓄卡\n**** **** **** 1234\n"));
		Button codeButton = Screens.view(code, "code_btn");
		assertFalse(codeButton.isEnabled());
		// The code button stays disabled while its label carries a number in parentheses; the test
		// waits for the 119 label.
		Screens.until(() -> "获取验证码(119)".equals(codeButton.getText().toString()));
		Button payButton = Screens.view(code, "pay_btn");
		assertFalse(payButton.isEnabled());
		Screens.type(pay, "code_et", "123456");
		assertTrue(payButton.isEnabled());
		Screens.click(pay, "pay_btn");
		// The order is not yet marked paid, so pay only shows the unpaid-order toast.
		assertTrue(Screens.toast("订单未支付"));

		GatewayStandIn.markPaid(merorderid(pay));
		Screens.click(pay, "pay_btn");
		View done = Screens.pageOf(pay, PayResultF.class);
		// The result page shows the product name and then 1000, the paymoney HostActivity sets by
		// default.
		assertTrue(Screens.show(done).contains("月卡会员\n1000"));
		Screens.click(pay, "confirm_btn");
		// Confirm reports code 2 with the success message to the host listener and finishes the
		// page.
		assertEquals(Arrays.asList("2 支付成功"), HostActivity.results);
		assertTrue(pay.isFinishing());
	}

	@Test
	public void creditCardSendsValidityAndCvv2() throws Exception {
		PayActivity pay = Screens.selection();
		Screens.row(pay, "信用卡");
		Screens.pageOf(pay, PaymentF.class);
		assertEquals(View.VISIBLE, Screens.view(pay, "usefuldate_rel").getVisibility());
		fillCard(pay);
		Screens.type(pay, "useful_et", "0928");
		Screens.type(pay, "cvn2_et", "123");
		Screens.click(pay, "agree_rel");
		Screens.click(pay, "step_btn");
		View code = Screens.pageOf(pay, PayBankF.class);
		assertEquals("信用卡", ((TextView) Screens.view(code, "cardtype_tv")).getText().toString());
		// The credit phone-code request carries the typed validity and CVV2 unchanged.
		Map<String, String> sent = GatewayStandIn.lastRequest("creditphonecode.jsp");
		assertEquals("0928", sent.get("validthru"));
		assertEquals("123", sent.get("cvv2"));

		GatewayStandIn.markPaid(merorderid(pay));
		Screens.type(pay, "code_et", "123456");
		Screens.click(pay, "pay_btn");
		Screens.pageOf(pay, PayResultF.class);
		// Walks the activity through pause, stop and destroy; the joined string is empty only if
		// both fields were cleared.
		Screens.last.pause().stop().destroy();
		assertEquals("", BankConstants.CardNumber + BankConstants.CVV2);
	}

	@Test
	public void cardFormRefusesEachBadFieldWithItsMessage() throws Exception {
		PayActivity pay = Screens.selection();
		Screens.row(pay, "信用卡");
		Screens.pageOf(pay, PaymentF.class);
		// The agreement is ticked once before the loop, so only the bad field can stop the step.
		Screens.click(pay, "agree_rel");
		String[][] cases = {
				{"card_et", "62220200", "请输入12-19位卡号"},
				{"idcard_et", "1101011990", "身份证输入有误"},
				{"name_et", "张", "请输入2-5位开户名"},
				{"phone_et", "2380013800", "手机号有误"},
				{"useful_et", "1328", "有效期如09/14就输入0914"},
				{"cvn2_et", "12", "卡安全码请输入卡背面的3位数字"}};
		for (String[] bad : cases) {
			// Each round refills every field with valid values and then overwrites just the one
			// under test, so exactly one check fails per round.
			fillCard(pay);
			Screens.type(pay, "useful_et", "0928");
			Screens.type(pay, "cvn2_et", "123");
			Screens.type(pay, bad[0], bad[1]);
			Screens.click(pay, "step_btn");
			assertTrue(bad[2], Screens.toast(bad[2]));
		}
		// No bad value let the form move to the next page.
		assertTrue(Screens.page(pay) instanceof PaymentF);
	}

	@Test
	public void rechargeCardPaysWithPickedAmountAndEncryptedCard() throws Exception {
		PayActivity pay = Screens.selection();
		Screens.row(pay, "充值卡");
		View page = Screens.pageOf(pay, RechargeF.class);
		TextView bills = Screens.view(page, "bills_tv");
		assertEquals("10", bills.getText().toString());
		Screens.click(pay, "card_rel");
		// Picking the item at index 2 changes the amount from 10 to 30.
		Screens.pick(pay, "dialog", 2);
		assertEquals("30", bills.getText().toString());
		fillPrepaidCard(pay, page, "psw__et", "1300112233445566", "987654321");
		GatewayStandIn.markPaid(merorderid(pay));
		Screens.click(pay, "pay_btn");
		Screens.pageOf(pay, PayResultF.class);

		Map<String, String> sent = GatewayStandIn.lastRequest("orderPayment.jsp");
		assertEquals("30", sent.get("cardmoney"));
		// Card number and password arrive DES-encrypted with the order's deskey; the test decrypts
		// them to compare with what was typed.
		assertEquals("1300112233445566", Screens.desDecrypt(sent.get("cardid"), pay.verifi.getDeskey()));
		assertEquals("987654321", Screens.desDecrypt(sent.get("cardpassword"), pay.verifi.getDeskey()));
	}

	@Test
	public void rechargeCardRefusesAnOrderTooLargeForAnyCard() throws Exception {
		// paymoney 100000 replaces the default 1000, and the recharge row then refuses with a
		// too-large toast and stays on HomeF.
		Screens.start(new android.content.Intent().putExtra("paymoney", "100000"));
		PayActivity pay = (PayActivity) Screens.next();
		Screens.row(pay, "充值卡");
		assertTrue(Screens.toast("金额太大,不适合此类支付方式"));
		assertTrue(Screens.page(pay) instanceof HomeF);
	}

	@Test
	public void gameCardPaysTheShownAmountWithTheTypesBizclass() throws Exception {
		PayActivity pay = Screens.selection();
		Screens.row(pay, "游戏点卡");
		View page = Screens.pageOf(pay, PlayCardF.class);
		assertTrue(Screens.show(page).contains("骏网一卡通\n10\n"));
		Screens.click(pay, "card_rel");
		Screens.pick(pay, "playDialog", 2);
		Screens.click(pay, "number_rel");
		// Picks card type index 2 and amount index 3, which shows that card with 300.
		Screens.pick(pay, "playNumberDialog", 3);
		assertTrue(Screens.show(page).contains("征途卡\n300\n"));
		Screens.click(pay, "card_rel");
		Screens.pick(pay, "playDialog", 1);
		// Switching the type to index 1 shows 10 again instead of keeping 300.
		assertTrue(Screens.show(page).contains("盛大卡\n10\n"));
		fillPrepaidCard(pay, page, "psw_et", "SD0001", "pw0001");
		GatewayStandIn.markPaid(merorderid(pay));
		Screens.click(pay, "pay_btn");
		Screens.pageOf(pay, PayResultF.class);
		// The request carries the cardclass this test expects for that type and the shown amount,
		// not the earlier 300.
		assertEquals("0003", GatewayStandIn.lastRequest("orderPayment.jsp").get("cardclass"));
		assertEquals("10", GatewayStandIn.lastRequest("orderPayment.jsp").get("cardmoney"));
	}

	@Test
	public void leavingWhileAPrepaidCardPaysDropsTheReply() throws Exception {
		for (Object[] card : PREPAID_PAGES) {
			PayActivity pay = filledPrepaidPage(card);
			// The page is destroyed while its pay request is still outstanding.
			Screens.view(pay, "pay_btn").performClick();
			Screens.last.pause().stop().destroy();
			Screens.idle();
			Screens.nextPost();
			// After idling and running the next posted task, no toast may appear, because a reply
			// that arrives after destroy is dropped.
			assertEquals(null, ShadowToast.getTextOfLatestToast());
		}
	}
}
