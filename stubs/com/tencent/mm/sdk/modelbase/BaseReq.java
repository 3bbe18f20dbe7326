package com.tencent.mm.sdk.modelbase;

/**
 * Stand-in for the WeChat client SDK's request type (a payment service that can't be had here).
 */
public class BaseReq {
}
