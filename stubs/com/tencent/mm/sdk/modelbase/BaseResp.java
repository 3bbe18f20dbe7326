package com.tencent.mm.sdk.modelbase;

/**
 * Stand-in for the WeChat client SDK's response (a payment service that can't be had here):
 * errCode 0 paid, -1 failed, -2 cancelled.
 */
public class BaseResp {

	public static final String EXTRA_TYPE = "stub_wx_type";
	public static final String EXTRA_ERR_CODE = "stub_wx_err_code";
	public static final int ERR_FAILED = -1;

	public int errCode;
	private int type;

	public BaseResp(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}
}
