package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseReq;

/**
 * Stand-in for the WeChat client SDK's pay request (a payment service that can't be had here).
 */
public class PayReq extends BaseReq {
}
