package com.valnoza.example;

import android.app.Activity;
import android.os.Bundle;

import com.valnoza.sdk.ResponseListener;
import com.valnoza.sdk.ValnoZaInterface;
import com.valnoza.sdk.util.Constants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A minimal host app: builds an order with the Constants keys, starts the SDK and prints what its
 * listener gets. Extras: "has_selection" (default true), "payTag" (direct flow), "no_merid",
 * "paymoney".
 */
public class HostActivity extends Activity {

	/** What the listener got, as "code message". */
	public static final List<String> results = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		HashMap<String, String> order = new HashMap<String, String>();
		order.put(Constants.VERSION, Constants.CURRVERSION);
		if (!getIntent().getBooleanExtra("no_merid", false)) {
			order.put(Constants.MERID, "880001");
		}
		order.put(Constants.MERNAME, "示例商户");
		order.put(Constants.POLICYID, "P01");
		order.put(Constants.MERORDERID, "EX" + System.currentTimeMillis());
		order.put(Constants.PAYMONEY, getIntent().hasExtra("paymoney") ? getIntent().getStringExtra("paymoney") : "1000");
		order.put(Constants.PRODUCTNAME, "月卡会员");
		order.put(Constants.PRODUCTDESC, "30天会员");
		order.put(Constants.USERID, "u100");
		order.put(Constants.USERNAME, "demo");
		order.put(Constants.EMAIL, "demo@example.com");
		order.put(Constants.PHONE, "13800000000");
		order.put(Constants.EXTRA, "");
		order.put(Constants.CUSTOM, "");
		order.put(Constants.MD5, "");
		ValnoZaInterface.pay(this, order, getIntent().getBooleanExtra("has_selection", true),
				getIntent().getIntExtra("payTag", 0), new ResponseListener() {
					@Override
					public void responseData(int code, String string) {
						results.add(code + " " + string);
						System.out.println("listener: " + code + " " + string);
					}
				});
	}
}
