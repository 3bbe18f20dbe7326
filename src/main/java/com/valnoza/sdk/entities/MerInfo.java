/*
 * Carries the merchant order fields returned by the gateway. The class has only getters, so
 * nothing in it assigns the fields. The tests read getMerorderid to tell GatewayStandIn which
 * order to mark paid.
 */
package com.valnoza.sdk.entities;

import java.io.Serializable;

/**
 * 网关回传的商户订单信息
 */
public class MerInfo implements Serializable {

	private String merid;
	private String mername;
	private String policyid;
	private String merorderid;
	private String paymoney;
	private String productname;
	private String productdesc;
	private String userid;
	private String username;
	private String email;
	private String phone;
	private String extra;
	private String custom;
	private String md5;

	public String getMerid() {
		return merid;
	}
	public String getMername() {
		return mername;
	}
	public String getPolicyid() {
		return policyid;
	}
	public String getMerorderid() {
		return merorderid;
	}
	public String getPaymoney() {
		return paymoney;
	}
	public String getProductname() {
		return productname;
	}
	public String getProductdesc() {
		return productdesc;
	}
	public String getUserid() {
		return userid;
	}
	public String getUsername() {
		return username;
	}
	public String getEmail() {
		return email;
	}
	public String getPhone() {
		return phone;
	}
	public String getExtra() {
		return extra;
	}
	public String getCustom() {
		return custom;
	}
	public String getMd5() {
		return md5;
	}
}
