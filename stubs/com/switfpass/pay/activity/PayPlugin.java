package com.switfpass.pay.activity;

import android.app.Activity;
import android.content.Intent;

import com.switfpass.pay.bean.RequestMsg;

/**
 * Stand-in for the SwiftPass pay plug-in (a payment service that can't be had here). It pays
 * nothing: it starts its H5 pay page for a result on the calling activity, so that activity's
 * onActivityResult runs when the page returns.
 */
public class PayPlugin {

	public static final int REQUEST_CODE = 0x5350;

	public static void unifiedH5Pay(Activity activity, RequestMsg msg) {
		Intent intent = new Intent(activity, H5PayActivity.class);
		intent.putExtra("token_id", msg.getTokenId());
		intent.putExtra("trade_type", msg.getTradeType());
		activity.startActivityForResult(intent, REQUEST_CODE);
	}
}
