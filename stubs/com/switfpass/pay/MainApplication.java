package com.switfpass.pay;

/**
 * Stand-in for the SwiftPass pay plug-in's constants (a payment service that can't be had here).
 */
public class MainApplication {

	public static final String PAY_WX_WAP = "pay.weixin.wappay";
}
