/*
 * Turns the gateway's JSON reply into a Netable with Gson.
 */
package com.valnoza.sdk.net;

import com.google.gson.Gson;
import com.valnoza.sdk.entities.Netable;

/**
 * 解析网关返回的JSON
 */
public class NetAnalytic {

	private Gson gson = new Gson();

	/**
	 * 返回为空或不是JSON时抛出异常，由调用方重试
	 */
	public Netable jsonObj(String result) throws Exception {
		// Null, empty and whitespace-only replies are refused here; malformed JSON throws
		// JsonSyntaxException from Gson.
		if (result == null || result.trim().length() == 0) {
			throw new Exception("网关无返回");
		}
		return gson.fromJson(result, Netable.class);
	}
}
