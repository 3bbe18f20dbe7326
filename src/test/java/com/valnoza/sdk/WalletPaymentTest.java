/*
 * Robolectric tests of the wallet channels: WeChat H5 pay and its callback activity, Alipay
 * through PayTask, the aggregated and plain QR pages with their guide activities, and the same
 * wallets in the direct flow with payTag 5 to 7. Payment outcomes come from three places: the
 * gateway's paid mark, PayTask's static status, and intents built like WeChat's callback. Results
 * are read from the result dialog, toasts, the shown page or HostActivity.results. Tests that set
 * PayTask's status restore 4000 in a finally block, because the status is static and would
 * otherwise carry into later tests.
 */
package com.valnoza.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.alipay.sdk.app.PayTask;
import com.switfpass.pay.activity.H5PayActivity;
import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.valnoza.example.HostActivity;
import com.valnoza.sdk.wxapi.PayNoSelectionActivity;
import com.valnoza.sdk.wxapi.WXPayEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.Arrays;

import gateway.GatewayStandIn;

/** WeChat, Alipay, the QR pages and their guides, also in the direct flow with payTag 5 to 7. */
@RunWith(RobolectricTestRunner.class)
public class WalletPaymentTest {

	/** Waits for the result dialog (not a progress dialog) and returns its message. */
	static String resultDialog() throws Exception {
		// A ProgressDialog is also an AlertDialog, so it is skipped; otherwise a waiting spinner
		// would be read as the result.
		Screens.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	static void confirmDialog() {
		// The result dialog is confirmed through its negative button, and idle runs whatever the
		// click posted.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Screens.idle();
	}

	/** The user leaves the H5 pay page; its result goes back to the activity that started it. */
	static void leavePayPage(Activity caller) throws Exception {
		// next() waits until the H5 pay page has been started and builds it.
		leavePayPage(caller, Screens.next());
	}

	static void leavePayPage(Activity caller, Activity page) {
		assertTrue(page instanceof H5PayActivity);
		// Robolectric does not pass a finished activity's result back by itself, so the caller's
		// result is delivered by hand with the page's start intent, result code and data.
		page.finish();
		shadowOf(caller).receiveResult(page.getIntent(), shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
	}

	@Test
	public void weChatH5PayQueriesTheStateOnReturn() throws Exception {
		PayActivity pay = Screens.selection();
		Screens.row(pay, "微信支付");
		assertTrue(Screens.toast("当前手机支持微信支付"));
		// The order is not paid yet, so the query on return gives the 未支付 toast and the selection
		// page stays open.
		leavePayPage(pay);
		assertTrue(Screens.toast("未支付，亲！"));
		assertFalse(pay.isFinishing());

		// markPaid makes the gateway answer paid for this order, so the second return ends with 2
		// 支付成功.
		GatewayStandIn.markPaid(CardPaymentTest.merorderid(pay));
		Screens.row(pay, "微信支付");
		leavePayPage(pay);
		Screens.until(pay::isFinishing);
		assertEquals(Arrays.asList("2 支付成功"), HostActivity.results);
	}

	static WXPayEntryActivity fromWeChat(int errCode) {
		// Built as WeChat's callback would be: the pay command type and the given error code.
		// Below, -2 leads to the cancel result, 0 to completed and -1 to failure.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WXPayEntryActivity.class)
				.putExtra(BaseResp.EXTRA_TYPE, ConstantsAPI.COMMAND_PAY_BY_WX).putExtra(BaseResp.EXTRA_ERR_CODE, errCode);
		return Robolectric.buildActivity(WXPayEntryActivity.class, intent).setup().get();
	}

	@Test
	public void weChatCallbackShowsResultThenSuccessPage() throws Exception {
		PayActivity pay = Screens.selection();
		Screens.row(pay, "微信支付");
		Screens.next();
		WXPayEntryActivity cancelled = fromWeChat(-2);
		assertEquals("支付结果:你取消了支付！", resultDialog());
		confirmDialog();
		assertEquals(Arrays.asList("3 你取消了支付！"), HostActivity.results);
		// After confirming the cancel, the host gets 3 and the entry activity finishes.
		assertTrue(cancelled.isFinishing());

		WXPayEntryActivity paid = fromWeChat(0);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("微信支付", shadowOf(dialog).getTitle().toString());
		assertEquals("支付结果:支付已完成！", resultDialog());
		// The order is marked paid before confirming, so the flow after the confirm ends on
		// PayResultF.
		GatewayStandIn.markPaid(CardPaymentTest.merorderid(pay));
		confirmDialog();
		Screens.pageOf(pay, PayResultF.class);
		assertTrue(paid.isFinishing());
	}

	@Test
	public void alipayReportsUnpaidOrShowsSuccessPage() throws Exception {
		PayActivity pay = Screens.selection();
		Screens.row(pay, "支付宝");
		// By default PayTask answers 4000, which is shown as a failure; confirming reports 3 and
		// closes the selection page.
		assertEquals("支付结果:支付失败！", resultDialog());
		confirmDialog();
		assertEquals(Arrays.asList("3 支付失败！"), HostActivity.results);
		assertTrue(pay.isFinishing());

		// With 9000 set, the next selection's Alipay payment is shown as completed.
		PayTask.setResultStatus("9000");
		try {
			PayActivity paid = Screens.selection();
			GatewayStandIn.markPaid(CardPaymentTest.merorderid(paid));
			Screens.row(paid, "支付宝");
			assertEquals("支付结果:支付已完成！", resultDialog());
			confirmDialog();
			Screens.pageOf(paid, PayResultF.class);
		} finally {
			PayTask.setResultStatus("4000");
		}
	}

	static PopupWindow popup(Fragment page) throws Exception {
		// mPopupWindow is a private field of the page, so it is read by reflection; renaming it
		// breaks this helper.
		Field field = page.getClass().getDeclaredField("mPopupWindow");
		field.setAccessible(true);
		return (PopupWindow) field.get(page);
	}

	static boolean green(int c) {
		// A pixel counts as green when its green channel exceeds both red and blue by more than
		// 40.
		return Color.green(c) > Color.red(c) + 40 && Color.green(c) > Color.blue(c) + 40;
	}

	/**
	 * Native graphics mode makes the bitmap's pixels real, so they can be read and counted below.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aggregatedQrJoinsBothImagesAndLongPressOpensPopup() throws Exception {
		PayActivity pay = Screens.selection();
		Screens.row(pay, "聚合富支付");
		View page = Screens.pageOf(pay, JhpF.class);
		assertTrue(Screens.show(page).contains("商品名称:月卡会员\n1000"));
		ImageView image = Screens.view(page, "imageView");
		Screens.until(() -> image.getDrawable() != null);
		Bitmap joined = ((BitmapDrawable) image.getDrawable()).getBitmap();
		int greenInside = 0, blueInside = 0, greenOutside = 0;
		for (int x = 0; x < joined.getWidth(); x++) {
			for (int y = 0; y < joined.getHeight(); y++) {
				int c = joined.getPixel(x, y);
				// The inside region is the square where |x-105| < 10 and |y-105| < 10, so x and y
				// each run from 96 to 114, 19 by 19 pixels.
				boolean inside = Math.abs(x - 105) < 10 && Math.abs(y - 105) < 10;
				greenInside += inside && green(c) ? 1 : 0;
				greenOutside += !inside && green(c) ? 1 : 0;
				blueInside += inside && Color.blue(c) > Color.red(c) + 40 ? 1 : 0;
			}
		}
		// The joined bitmap must show blue and no green in that square, and green outside it.
		assertEquals(0, greenInside);
		assertTrue(blueInside > 0 && greenOutside > 0);

		View layout = ((android.view.ViewGroup) page).getChildAt(0);// the fragment's view, inside its frame
		image.performLongClick();
		assertTrue(popup(Screens.page(pay)).isShowing());
		// While the popup shows, the page's inner layout is dimmed to alpha 0.3; dismissing the
		// popup restores it to 1.
		assertEquals(0.3f, layout.getAlpha(), 0.01f);
		popup(Screens.page(pay)).dismiss();
		assertEquals(1f, layout.getAlpha(), 0.01f);
	}

	@Test
	public void qrPagesShowImageAndHelpAndLeadThroughTheirGuides() throws Exception {
		PayActivity pay = Screens.selection();
		String qr = Screens.gateway().url() + "qr/demo-5.png";
		// The QR page is put in the body directly with changeFrament and an image url served by
		// the gateway.
		pay.changeFrament(PayActivity.Flag_wx, new WxF(pay.verifi, qr));
		View page = Screens.pageOf(pay, WxF.class);
		ImageView image = Screens.view(page, "imageView");
		Screens.until(() -> image.getDrawable() != null);
		// show must list exactly the product, the amount and the hint, in this order, with no
		// other visible text.
		assertEquals("商品名称:月卡会员\n1000\n请长按图片识别二维码\n", Screens.show(page));
		Screens.click(pay, "zsht_head_right");
		// The help dialog opened by the header's right button must load a page ending in
		// protocol/100005-2.html.
		assertTrue(HelpBackTest.loaded(HelpBackTest.dialog(pay, "help")).endsWith("protocol/100005-2.html"));
		image.performLongClick();
		Activity guide = Screens.next();
		// The WeChat guide runs Activity3, 4 and 5: each click on al1 starts the next one, which
		// follow builds.
		for (Class<?> next : new Class<?>[]{Activity3.class, Activity4.class, Activity5.class}) {
			assertEquals(next, guide.getClass());
			assertTrue(Screens.view(guide, "al1").getBackground() != null);
			Screens.click(guide, "al1");
			guide = Screens.follow();
		}

		pay.changeFrament(PayActivity.Flag_ali, new AliF(pay.verifi, qr));
		ImageView aliImage = Screens.view(Screens.pageOf(pay, AliF.class), "imageView");
		Screens.until(() -> aliImage.getDrawable() != null);
		aliImage.performLongClick();
		guide = Screens.next();
		// The Alipay guide runs Activity1, 2 and 6 instead.
		for (Class<?> next : new Class<?>[]{Activity1.class, Activity2.class, Activity6.class}) {
			assertEquals(next, guide.getClass());
			Screens.click(guide, "al1");
			guide = Screens.follow();
		}
		// After Activity6 nothing more is started, so follow returns null.
		assertEquals(null, guide);
	}

	static Intent direct(int payTag) {
		return DirectFlowTest.direct(payTag);
	}

	@Test
	public void walletsInTheDirectFlowReportTheirResults() throws Exception {
		// direct(5) goes straight to WeChat H5 pay; leaving it unpaid reports 3 用户未支付, whereas the
		// selection flow only shows a toast.
		WaitingActivity weChat = Screens.start(direct(5));
		leavePayPage(weChat);
		Screens.until(weChat::isFinishing);
		assertEquals(Arrays.asList("3 用户未支付"), HostActivity.results);
		WaitingActivity paidWeChat = Screens.start(direct(5));
		Activity payPage = Screens.next();
		// There is no selection page to read the order from, so its merorderid is taken from the
		// last orderDataCheck.jsp request the gateway got.
		GatewayStandIn.markPaid(GatewayStandIn.lastRequest("orderDataCheck.jsp").get("merorderid"));
		leavePayPage(paidWeChat, payPage);
		Screens.until(paidWeChat::isFinishing);
		assertEquals(Arrays.asList("2 支付成功"), HostActivity.results);

		WaitingActivity alipay = Screens.start(direct(6));
		assertEquals("支付结果:支付失败！", resultDialog());
		confirmDialog();
		assertEquals(Arrays.asList("3 支付失败！"), HostActivity.results);
		assertTrue(alipay.isFinishing());
		PayTask.setResultStatus("9000");
		try {
			Screens.start(direct(6));
			assertEquals("支付结果:支付已完成！", resultDialog());
			GatewayStandIn.markPaid(GatewayStandIn.lastRequest("orderDataCheck.jsp").get("merorderid"));
			confirmDialog();
			// After a paid Alipay result is confirmed, the direct flow opens a new activity
			// showing PayResultF, and tapping its confirm_btn reports 2 支付成功.
			Activity success = Screens.next();
			Screens.pageOf(success, PayResultF.class);
			Screens.click(success, "confirm_btn");
			assertEquals(Arrays.asList("2 支付成功"), HostActivity.results);
		} finally {
			PayTask.setResultStatus("4000");
		}

		Screens.start(direct(7));
		// direct(7) opens PayNoSelectionActivity, which shows the aggregated QR page.
		PayNoSelectionActivity qr = (PayNoSelectionActivity) Screens.next();
		assertTrue(Screens.show(Screens.pageOf(qr, JhpF.class)).contains("商品名称:月卡会员\n1000"));
	}

	@Test
	public void walletFailuresAreShownOrReported() throws Exception {
		PayActivity pay = Screens.selection();
		Screens.row(pay, "充值卡");
		Screens.pageOf(pay, RechargeF.class);
		// The gateway is pointed at an address that fails while the recharge page is open, so the
		// later WeChat row ends in the 网络不给力 toast and the page stays open.
		System.setProperty("valnoza.gateway", "http://127.0.0.1:9/service/");
		Screens.click(pay, "zsht_head_back");
		Screens.pageOf(pay, HomeF.class);
		Screens.row(pay, "微信支付");
		assertTrue(Screens.toast("网络不给力"));

		assertFalse(pay.isFinishing());

		PayActivity online = Screens.selection();
		Screens.row(online, "微信支付");
		Screens.next();
		// errCode -1 gives the failure dialog, and confirming it reports 3 支付失败！.
		fromWeChat(-1);
		assertEquals("支付结果:支付失败！", resultDialog());
		confirmDialog();
		assertEquals(Arrays.asList("3 支付失败！"), HostActivity.results);
	}
}
