/*
 * Pulls resultStatus out of a raw result string. For example,
 * "resultStatus={9000};memo={};result={}" yields "9000". A null input or a string without a match
 * leaves it null.
 */
package com.valnoza.sdk.entities;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 支付宝返回的结果串: resultStatus={9000};memo={...};result={...}
 */
public class PayResult {

	private String resultStatus;

	public PayResult(String rawResult) {
		Matcher m = Pattern.compile("resultStatus=\\{([^}]*)\\}").matcher(rawResult == null ? "" : rawResult);
		if (m.find()) {
			resultStatus = m.group(1);
		}
	}

	public String getResultStatus() {
		return resultStatus;
	}
}
