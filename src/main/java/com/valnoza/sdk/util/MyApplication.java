/*
 * Holds objects by name for the whole application, so pages can pass values to each other.
 */
package com.valnoza.sdk.util;

import android.app.Application;

import java.util.HashMap;

/**
 * 按名称保存跨页面的对象，如微信回调所需的订单和支付页面
 */
public class MyApplication extends Application {

	private HashMap<String, Object> objects = new HashMap<String, Object>();

	/**
	 * Putting an object under an existing name replaces the old one, and getObject returns null
	 * for unknown names.
	 */
	public void putObject(String name, Object object) {
		objects.put(name, object);
	}

	public Object getObject(String name) {
		return objects.get(name);
	}

	public void clearObject(String name) {
		objects.remove(name);
	}
}
