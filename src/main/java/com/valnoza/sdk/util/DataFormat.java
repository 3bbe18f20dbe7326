/*
 * Checks bank-form input by regular expression or trimmed length. Each method throws
 * NullPointerException on null input.
 */
package com.valnoza.sdk.util;

/**
 * 银行卡表单的格式校验
 */
public class DataFormat {

	/** 12-19位卡号 */
	public static boolean checkCard(String card) {
		// For example, the 8-digit "62220200" fails.
		return card.matches("\\d{12,19}");
	}

	/** 15位，或17位数字加一位数字或X的身份证号 */
	public static boolean checkIdCard(String idCard) {
		// "11010119900101123X" passes, while the 10-digit "1101011990" fails.
		return idCard.matches("\\d{15}|\\d{17}[\\dXx]");
	}

	/** 2-5位开户名 */
	public static boolean checkName(String name) {
		// Length counts UTF-16 characters after trimming, so a single character fails.
		return name.trim().length() >= 2 && name.trim().length() <= 5;
	}

	/** 1开头的11位手机号 */
	public static boolean checkPhone(String phone) {
		return phone.matches("1\\d{10}");
	}

	/** 有效期MMYY，如09/14输入0914 */
	public static boolean checkVALIDTHRU(String validthru) {
		// Month 01 to 12, then any two digits: "0928" passes, but "1328" fails because the month
		// is 13.
		return validthru.matches("(0[1-9]|1[0-2])\\d{2}");
	}

	/** 卡背面的3位安全码 */
	public static boolean checkCvv2(String cvv2) {
		return cvv2.matches("\\d{3}");
	}
}
