/*
 * Starts the SDK with has_selection false so that WaitingActivity opens a payment page directly
 * for a given payTag. It then covers refusals: an unsupported payTag, a wrong signature key and an
 * unreachable gateway. The form-filling helpers come from CardPaymentTest.
 */
package com.valnoza.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.valnoza.example.HostActivity;
import com.valnoza.sdk.wxapi.PayNoSelectionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import gateway.GatewayStandIn;

/** The direct flow with payTag 1 to 4, and the failure branches of the card flows. */
@RunWith(RobolectricTestRunner.class)
public class DirectFlowTest {

	/**
	 * According to ValnoZaInterface.pay, payTag 1 is debit, 2 credit, 3 game card and 4 recharge
	 * card.
	 */
	static Intent direct(int payTag) {
		return new Intent().putExtra("has_selection", false).putExtra("payTag", payTag);
	}

	@Test
	public void debitCardPaysInPayNoSelectionActivity() throws Exception {
		WaitingActivity waiting = Screens.start(direct(1));
		// In the direct flow the payment page is PayNoSelectionActivity, not PayActivity.
		PayNoSelectionActivity page = (PayNoSelectionActivity) Screens.next();
		Screens.pageOf(page, PaymentF.class);
		assertEquals(View.GONE, Screens.view(page, "usefuldate_rel").getVisibility());
		CardPaymentTest.fillCard(page);
		Screens.click(page, "agree_rel");
		Screens.click(page, "step_btn");
		View code = Screens.pageOf(page, PayBankF.class);
		assertEquals("储蓄卡", ((TextView) Screens.view(code, "cardtype_tv")).getText().toString());
		assertTrue(GatewayStandIn.lastRequest("debitphonecode.jsp") != null);

		// This activity carries the order in its "verifi" intent extra, so the merorderid is read
		// from there.
		GatewayStandIn.markPaid(((com.valnoza.sdk.entities.Netable) page.getIntent().getSerializableExtra("verifi"))
				.getMerinfo().getMerorderid());
		Screens.type(page, "code_et", "123456");
		Screens.click(page, "pay_btn");
		Screens.pageOf(page, PayResultF.class);
		Screens.click(page, "confirm_btn");
		assertEquals(Arrays.asList("2 支付成功"), HostActivity.results);
		assertTrue(page.isFinishing());
		// Handing the waiting page a cancelled result for this page's intent makes it finish.
		shadowOf(waiting).receiveResult(page.getIntent(), Activity.RESULT_CANCELED, null);
		assertTrue(waiting.isFinishing());
	}

	@Test
	public void creditRechargeAndGameCardOpenTheirPages() throws Exception {
		Screens.start(direct(2));
		Activity credit = Screens.next();
		Screens.pageOf(credit, PaymentF.class);
		assertEquals(View.VISIBLE, Screens.view(credit, "usefuldate_rel").getVisibility());
		Screens.start(direct(4));
		assertTrue(Screens.show(Screens.pageOf(Screens.next(), RechargeF.class)).contains("10"));
		Screens.start(direct(3));
		assertTrue(Screens.show(Screens.pageOf(Screens.next(), PlayCardF.class)).contains("骏网一卡通"));
	}

	@Test
	public void refusalsAndNoNetworkAreShownOrReported() throws Exception {
		// payTag 9 is outside 1 to 7; the waiting page finishes and the listener gets code 3 with
		// the unsupported-method message.
		WaitingActivity waiting = Screens.start(direct(9));
		Screens.until(waiting::isFinishing);
		assertEquals(Arrays.asList("3 不支持的支付方式"), HostActivity.results);

		PayActivity pay = Screens.selection();
		// With a wrong md5 key, picking the recharge card fails the signature check: a toast
		// appears and the page stays on HomeF.
		pay.verifi.setMd5key("not-the-key");
		Screens.row(pay, "充值卡");
		assertTrue(Screens.toast("签名错误"));
		assertTrue(Screens.page(pay) instanceof HomeF);
		// Points the gateway at an address where the test expects nothing to answer, so the step
		// request fails with the network toast and the form stays.
		System.setProperty("valnoza.gateway", "http://127.0.0.1:9/service/");
		Screens.row(pay, "储蓄卡");
		Screens.pageOf(pay, PaymentF.class);
		CardPaymentTest.fillCard(pay);
		Screens.click(pay, "agree_rel");
		Screens.click(pay, "step_btn");
		assertTrue(Screens.toast("网络不给力"));
		assertTrue(Screens.page(pay) instanceof PaymentF);
		for (Object[] card : CardPaymentTest.PREPAID_PAGES) {
			// Clears earlier toasts so the check sees only this round's toast.
			ShadowToast.reset();
			pay = CardPaymentTest.filledPrepaidPage(card);
			// The gateway is stopped only after the page is filled, so only the pay request fails
			// and the same page stays.
			Screens.stopGateway();
			Screens.click(pay, "pay_btn");
			assertTrue(Screens.toast("网络不给力"));
			assertTrue(((Class<?>) card[1]).isInstance(Screens.page(pay)));
		}
	}
}
