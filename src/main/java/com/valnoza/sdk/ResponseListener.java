package com.valnoza.sdk;

public interface ResponseListener {
	
	//请求支付宝或微信完成后的响应
	public static final int REQUEST_PAYCODE_START = 1;
	//完成请求且支付成功后的响应
	public static final int RESULT_PAYCODE_OK = 2;
	//完成请求后支付失败时的响应
	public static final int RESULT_PAYCODE_ERROR = 3;
	
	/**
	 *
	 * <b>函数名：</b>responseData<br>
	 * @param code 响应码{@value #REQUEST_PAYCODE_START}表示请求支付宝完成,另两种情况参加支付回调参数.
	 * @param string 响应信息.
	 *
	 */
	public void responseData(int code, String string);

}
