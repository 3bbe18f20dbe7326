package com.alipay.sdk.app;

import android.app.Activity;

/**
 * Stand-in for the Alipay client SDK (a payment service that can't be had here). It pays
 * nothing: pay() answers an unpaid result string (resultStatus 4000) unless a test's own call to
 * setResultStatus asks for another status.
 */
public class PayTask {

	private static String resultStatus = "4000";

	public PayTask(Activity activity) {
	}

	/** For tests only: the status that the next pay() calls answer. */
	public static void setResultStatus(String status) {
		resultStatus = status;
	}

	public String pay(String orderInfo) {
		return "resultStatus={" + resultStatus + "};memo={stand-in, order " + orderInfo + "};result={}";
	}
}
