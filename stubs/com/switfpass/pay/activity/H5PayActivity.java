package com.switfpass.pay.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Stand-in for the SwiftPass plug-in's H5 pay page (a payment service that can't be had here).
 * It shows the token and pays nothing; leaving it returns "resultCode" = "unpaid".
 */
public class H5PayActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView tv = new TextView(this);
		tv.setText("H5 pay (stand-in) " + getIntent().getStringExtra("token_id") + ": nothing is paid here");
		setContentView(tv);
		setResult(RESULT_CANCELED, new Intent().putExtra("resultCode", "unpaid"));
	}
}
