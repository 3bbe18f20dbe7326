package com.valnoza.sdk.core;

/**
 * 登录的接口，3种方法
 * 
 */
public interface Loginable {
	/**
	 * 实现登陆操作
	 */
	public void login();
	/**
	 * 实现注销操作
	 */
	public void logout();
	/**
	 * 判断是否已经登陆
	 */
	public boolean isLogined();
}
