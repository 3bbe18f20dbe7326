package com.tencent.mm.sdk.constants;

/**
 * Stand-in for the WeChat client SDK's constants (a payment service that can't be had here).
 */
public class ConstantsAPI {

	public static final int COMMAND_PAY_BY_WX = 5;
}
