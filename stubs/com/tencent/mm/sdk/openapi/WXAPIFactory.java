package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseResp;

/**
 * Stand-in for the WeChat client SDK's factory (a payment service that can't be had here). The
 * API answers as a phone whose WeChat can pay, and handleIntent turns the intent's extras
 * (BaseResp.EXTRA_TYPE, BaseResp.EXTRA_ERR_CODE) into a BaseResp for the handler.
 */
public class WXAPIFactory {

	/** The lowest support level that can pay. */
	public static final int PAY_SUPPORTED_SDK_INT = 570425345;

	public static IWXAPI createWXAPI(Context context, final String appId) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String id) {
				return true;
			}

			@Override
			public int getWXAppSupportAPI() {
				return PAY_SUPPORTED_SDK_INT;
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				if (intent == null || !intent.hasExtra(BaseResp.EXTRA_TYPE)) {
					return false;
				}
				BaseResp resp = new BaseResp(intent.getIntExtra(BaseResp.EXTRA_TYPE, 0));
				resp.errCode = intent.getIntExtra(BaseResp.EXTRA_ERR_CODE, BaseResp.ERR_FAILED);
				handler.onResp(resp);
				return true;
			}
		};
	}
}
