/*
 * Checks that the help and agreement dialogs load the gateway's protocol pages. It also checks
 * that back, whether the key or the head button, moves up one page, and that the host listener is
 * called only when leaving from home or from the result page.
 */
package com.valnoza.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.valnoza.example.HostActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import gateway.GatewayStandIn;

/** Help centre, payment agreement, and back on each page. */
@RunWith(RobolectricTestRunner.class)
public class HelpBackTest {

	static View dialog(PayActivity pay, String tag) {
		// Runs pending work so the dialog fragment is added before it is looked up by tag.
		Screens.idle();
		return pay.getSupportFragmentManager().findFragmentByTag(tag).getView();
	}

	static String loaded(View dialog) throws Exception {
		WebView web = Screens.view(dialog, "mywebview");
		// The WebView loads after the dialog appears, so this waits for a recorded URL and returns
		// the title and that URL.
		Screens.until(() -> shadowOf(web).getLastLoadedUrl() != null);
		return ((TextView) Screens.view(dialog, "title_tv")).getText() + " " + shadowOf(web).getLastLoadedUrl();
	}

	@Test
	public void helpAndAgreementLoadTheGatewaysUrl() throws Exception {
		PayActivity pay = Screens.selection();
		// The help button is hidden on the selection page and becomes clickable once a payment
		// page is open.
		assertEquals(View.INVISIBLE, Screens.view(pay, "zsht_head_right").getVisibility());
		Screens.row(pay, "储蓄卡");
		Screens.pageOf(pay, PaymentF.class);
		Screens.click(pay, "zsht_head_right");
		View help = dialog(pay, "help");
		// Any loopback port is accepted; help loads the -2 page and the agreement loads the -1
		// page.
		assertTrue(loaded(help), loaded(help).matches("帮助中心 http://127.0.0.1:\\d+/service/protocol/100002-2.html"));
		Screens.view(help, "close_iv").performClick();
		Screens.click(pay, "agree_tv");
		String agreement = loaded(dialog(pay, "web"));
		assertTrue(agreement, agreement.startsWith("支付协议 ") && agreement.endsWith("/protocol/100002-1.html"));
	}

	@Test
	public void backGoesUpOnePageAndReportsOnHomeAndSuccess() throws Exception {
		PayActivity pay = Screens.selection();
		Screens.row(pay, "储蓄卡");
		Screens.pageOf(pay, PaymentF.class);
		CardPaymentTest.fillCard(pay);
		Screens.click(pay, "agree_rel");
		Screens.click(pay, "step_btn");
		Screens.pageOf(pay, PayBankF.class);
		pay.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Screens.pageOf(pay, PaymentF.class);
		// Going back from the code page refills the form with the typed card number, which
		// BankConstants keeps.
		assertEquals("6222020000001234", ((TextView) Screens.view(pay, "card_et")).getText().toString());
		Screens.click(pay, "zsht_head_back");
		Screens.pageOf(pay, HomeF.class);
		pay.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Back on HomeF reports code 3 with the abandon message and finishes the page.
		assertEquals(Arrays.asList("3 放弃支付"), HostActivity.results);
		assertTrue(pay.isFinishing());

		PayActivity paid = Screens.selection();
		GatewayStandIn.markPaid(paid.verifi.getMerinfo().getMerorderid());
		Screens.row(paid, "充值卡");
		Screens.pageOf(paid, RechargeF.class);
		Screens.click(paid, "zsht_head_back");
		// Leaving the recharge page for HomeF and entering it again reports nothing to the
		// listener, even though the order is already paid.
		Screens.pageOf(paid, HomeF.class);
		Screens.row(paid, "充值卡");
		Screens.pageOf(paid, RechargeF.class);
		Screens.type(paid, "idcard_et", "1300112233445566");
		Screens.type(paid, "psw__et", "987654321");
		Screens.click(paid, "agree_rel");
		Screens.click(paid, "pay_btn");
		Screens.pageOf(paid, PayResultF.class);
		Screens.click(paid, "zsht_head_back");
		// Head back on the result page reports success and finishes, as confirm does.
		assertEquals(Arrays.asList("2 支付成功"), HostActivity.results);
		assertTrue(paid.isFinishing());
	}
}
