/*
 * Keeps typed bank-card fields in process-wide static strings that the card form reads back.
 */
package com.valnoza.sdk.util;

/**
 * 银行卡表单已填写的数据，返回表单时回填；支付页面关闭时清除
 */
public class BankConstants {
	public static String Orderid = "";// 平台订单号
	public static String CardNumber = "";// 卡号
	public static String PersonID = "";// 身份证号码
	public static String AccountName = "";// 户名
	public static String PhoneNumber = "";// 银行预留手机号
	public static String VALIDTHRU = "";// 信用卡有效期
	public static String CVV2 = "";// 信用卡后3位

	/**
	 * One chained assignment resets all seven fields. The credit-card test expects the card number
	 * and CVV2 to be empty once the payment page is destroyed.
	 */
	public static void clear() {
		Orderid = CardNumber = PersonID = AccountName = PhoneNumber = VALIDTHRU = CVV2 = "";
	}
}
