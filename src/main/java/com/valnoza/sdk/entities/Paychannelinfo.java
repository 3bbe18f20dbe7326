/*
 * Holds one gateway payment channel name.
 */
package com.valnoza.sdk.entities;

import java.io.Serializable;

/**
 * 网关允许的支付通道
 */
public class Paychannelinfo implements Serializable {

	private String paychannel;

	public String getPaychannel() {
		return paychannel;
	}
}
