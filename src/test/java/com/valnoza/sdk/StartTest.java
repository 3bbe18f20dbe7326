/*
 * Robolectric tests of the start from the host example. They check that the waiting screen hands
 * over to the selection page, and that refused or failing starts report code 3 to the host and
 * close. They also check how turning and recreation treat the shown page. Screens drives each
 * step, and HostActivity.results collects what the host was told.
 */
package com.valnoza.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;

import com.valnoza.example.HostActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

/** The start from the host app, the order check and the selection page. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void orderReachesSelectionPageWithOneRowPerChannel() throws Exception {
		// start also starts the gateway and clears HostActivity.results, so the results reflect
		// only this test.
		WaitingActivity waiting = Screens.start(new Intent());
		assertTrue(Screens.show(waiting.getWindow().getDecorView()).contains("V1.0"));
		// next waits until the waiting screen starts another activity; by then the waiting screen
		// must be finishing.
		PayActivity pay = (PayActivity) Screens.next();
		assertTrue(waiting.isFinishing());
		// show gives one line per visible text and joins each list row into one line: the product
		// name, the amount, then one row per channel in list order.
		assertEquals(Arrays.asList("月卡会员", "1000", "储蓄卡", "信用卡", "充值卡", "游戏点卡", "微信支付", "支付宝", "聚合富支付"),
				Arrays.asList(Screens.show(Screens.view(pay, "body")).trim().split("\n")));
	}

	@Test
	public void refusedOrMissingOrderOrNoNetworkReportsThreeAndCloses() throws Exception {
		// With the no_merid extra the start is refused; the host gets a single "3 缺少参数:merid" and
		// the waiting screen finishes.
		WaitingActivity waiting = Screens.start(new Intent().putExtra("no_merid", true));
		Screens.until(waiting::isFinishing);
		assertEquals(Arrays.asList("3 缺少参数:merid"), HostActivity.results);

		HostActivity.results.clear();
		// A null order map is refused with 3 参数异常; follow builds whatever activity the call
		// started, if any, as a device would.
		ValnoZaInterface.pay(waiting, null, true, 0, ValnoZaInterface.response);
		Screens.follow();
		assertEquals(Arrays.asList("3 参数异常"), HostActivity.results);

		Screens.gateway();
		// gateway() sets this property to the running gateway's url, so this override must come
		// after it; the next start then meets a network failure.
		System.setProperty("valnoza.gateway", "http://127.0.0.1:9/service/");
		HostActivity.results.clear();
		ValnoZaInterface.pay(waiting, new java.util.HashMap<String, String>(), true, 0, ValnoZaInterface.response);
		WaitingActivity offline = (WaitingActivity) Screens.follow();
		Screens.until(offline::isFinishing);
		assertEquals(Arrays.asList("3 网络不给力"), HostActivity.results);
	}

	@Test
	public void turningKeepsThePageAndARestoredPaymentStartsAgain() throws Exception {
		PayActivity pay = Screens.selection();
		Screens.row(pay, "充值卡");
		Screens.pageOf(pay, RechargeF.class);
		Configuration turned = new Configuration(pay.getResources().getConfiguration());
		turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
		// A configuration change keeps the same activity instance and still shows the recharge
		// page.
		Screens.last.configurationChange(turned);
		assertTrue(Screens.last.get() == pay && Screens.page(pay) instanceof RechargeF);
		// Recreating builds a new instance, which falls back to HomeF and still lists 充值卡.
		Screens.last.recreate();
		assertTrue(Screens.show(Screens.pageOf(Screens.last.get(), HomeF.class)).contains("充值卡"));

		WaitingActivity waiting = Screens.start(DirectFlowTest.direct(4));
		// The waiting screen's controller is kept here because next() replaces Screens.last.
		ActivityController<? extends Activity> waitingScreen = Screens.last;
		Screens.pageOf(Screens.next(), RechargeF.class);
		waitingScreen.configurationChange(turned);
		assertTrue(waitingScreen.get() == waiting);
		// In the direct flow, recreation must land on RechargeF again, unlike the selection flow,
		// which returned to HomeF.
		Screens.last.recreate();
		Screens.pageOf(Screens.last.get(), RechargeF.class);
		assertTrue(Screens.page(Screens.last.get()) instanceof RechargeF);
	}
}
