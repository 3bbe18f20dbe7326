/*
 * Holds only the Context given to its constructor.
 */
package com.valnoza.sdk.net;

import android.content.Context;

/**
 * http请求对象
 */
public class HttpGetAndSent {

	private Context context;

	public HttpGetAndSent(Context context) {
		this.context = context;
	}
}
