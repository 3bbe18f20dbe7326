/*
 * Starts a payment from a host activity: it stores the listener, checks the SDK database, then
 * opens WaitingActivity with the order map, the selection flag and payTag in its extras.
 */
package com.valnoza.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.valnoza.sdk.util.DataManager;

import java.util.HashMap;

/**
 * SDK入口：宿主应用调用pay发起支付，结果通过response回调
 */
public class ValnoZaInterface {

	/**
	 * Replaced on every call to pay, so only the most recent caller's listener is kept.
	 */
	public static ResponseListener response;

	/**
	 * @param params       订单参数，键为Constants中的名称
	 * @param hasSelection 是否显示支付方式选择页
	 * @param payTag       无选择页时的支付方式：1储蓄卡 2信用卡 3游戏点卡 4充值卡 5微信 6支付宝 7聚合支付
	 */
	public static void pay(Activity activity, HashMap<String, String> params, boolean hasSelection, int payTag,
			ResponseListener listener) {
		response = listener;
		if (!new DataManager(activity).openDatabase()) {
			// When the database cannot be opened, the listener gets RESULT_PAYCODE_ERROR and no
			// activity starts.
			listener.responseData(ResponseListener.RESULT_PAYCODE_ERROR, "数据错误");
			return;
		}
		Intent intent = new Intent(activity, WaitingActivity.class);
		Bundle b = new Bundle();
		b.putSerializable("params", params);
		b.putBoolean("has_selection", hasSelection);
		b.putInt("payTag", payTag);
		intent.putExtras(b);
		activity.startActivity(intent);
	}
}
