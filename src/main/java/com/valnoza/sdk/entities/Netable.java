/*
 * Serializable data holder for server responses, with one private field per response key and plain
 * getters and setters. Instances serve both as the order passed into NetConnection calls and as
 * their results. WebDialogF reads code and url from a result, and WxF reads merinfo and paymoney
 * from the order. gamecardtype nests further Netable objects for list-shaped responses, and
 * toString reports only message and code.
 */
package com.valnoza.sdk.entities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 *  定义接口的响应的实体类信息
 * 
 */
public class Netable implements Serializable {

	private String message;
	private String code;
	private String paymoney;
	/**
	 * Key-value pairs of strings; HashMap, like ArrayList below, is Serializable, so the whole
	 * object can still be serialized.
	 */
	private HashMap<String,String> wechatpayorderinfo;
	/**
	 * Held as a single string, unlike the map used for the field above.
	 */
	private String alipayorderinfo;
	private String deskey;
	private String md5key;
	private MerInfo merinfo;
	private ArrayList<Paychannelinfo> paychannelinfo;
	/**
	 * int fields read as 0 when never set, while the object and array fields read as null.
	 */
	private int id;
	private int quotavalue;
	private String stockname;
	private String stockid;
	private String bizclass;
	private String state;
	private String notifyurl;
	private String apikey;
	private String mchid;
	private String appid;
	private String merid;
	private String bankname;
	private String url;
	private String orderid;
	private String[]phonecardmoney;
	/**
	 * Same type as the enclosing class, so a response can contain nested entries.
	 */
	private Netable[]gamecardtype;
	
	
	public String getMerid() {
		return merid;
	}
	public void setMerid(String merid)
	{
		this.merid = merid;
	}
	
	/**
	 * The accessors spell the name MchId while the field is mchid, so field-based and
	 * property-based mappers see different key spellings.
	 */
	public String getMchId() {
		return mchid;
	}
	public void setMchId(String mchId) {
		this.mchid = mchId;
	}
	public String getAppid() {
		return appid;
	}
	public void setAppid(String appid) {
		this.appid = appid;
	}
	
	public String getState() {
		return state;
	}
	public void setState(String state) {
		this.state = state;
	}
	public String getNotifyurl() {
		return notifyurl;
	}
	public void setNotifyurl(String notifyurl) {
		this.notifyurl = notifyurl;
	}
	
	public String getApikey() {
		return apikey;
	}
	public void setApikey(String apikey) {
		this.apikey = apikey;
	}
	
	
	public String getBankname() {
		return bankname;
	}
	public void setBankname(String bankname) {
		this.bankname = bankname;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
    public String getOrderid() {
	   return orderid;
    }
    public void setOrderid(String orderid) {
	    this.orderid = orderid;
    }
   
    /**
     * Returns the stored array itself, so changes made by a caller show up in this object.
     */
    public String[] getPhonecardmoney() {
		return phonecardmoney;
	}
	public void setPhonecardmoney(String[] phonecardmoney) {
		this.phonecardmoney = phonecardmoney;
	}
	public Netable[] getGamecardtype() {
		return gamecardtype;
	}
	public void setGamecardtype(Netable[] gamecardtype) {
		this.gamecardtype = gamecardtype;
	}
	
	
	
	public String getDeskey() {
		return deskey;
	}
	public void setDeskey(String deskey) {
		this.deskey = deskey;
	}
	public String getMd5key() {
		return md5key;
	}
	public void setMd5key(String md5key) {
		this.md5key = md5key;
	}
	public MerInfo getMerinfo() {
		return merinfo;
	}
	public void setMerinfo(MerInfo merinfo) {
		this.merinfo = merinfo;
	}
	/**
	 * The list is returned by reference, as with the arrays.
	 */
	public ArrayList<Paychannelinfo> getPaychannelinfo() {
		return paychannelinfo;
	}
	public void setPaychannelinfo(ArrayList<Paychannelinfo> paychannelinfo) {
		this.paychannelinfo = paychannelinfo;
	}
	
	
	 public int getId() {
			return id;
	}
	public void setId(int id) {
			this.id = id;
	}

	public int getQuotavalue() {
			return quotavalue;
	}
	public void setQuotavalue(int quotavalue) {
			this.quotavalue = quotavalue;
	}
	public String getStockname() {
			return stockname;
	}
	public void setStockname(String stockname) {
			this.stockname = stockname;
	}
	public String getStockid() {
			return stockid;
    }
    public void setStockid(String stockid) {
			this.stockid = stockid;
    }
	public String getBizclass() {
			return bizclass;
     }
      public void setBizclass(String bizclass) {
			this.bizclass = bizclass;
       }
      
	
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	/**
	 * WebDialogF loads the returned url only when this equals "0000".
	 */
	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public String getPaymoney() {
		return paymoney;
	}
	public void setPaymoney(String paymoney) {
		this.paymoney = paymoney;
	}
	public HashMap<String, String> getWechatpayorderinfo() {
		return wechatpayorderinfo;
	}
	public void setWechatpayorderinfo(HashMap<String, String> wechatpayorderinfo) {
		this.wechatpayorderinfo = wechatpayorderinfo;
	}
	public String getAlipayorderinfo() {	
		return alipayorderinfo;
	}
	public void setAlipayorderinfo(String alipayorderinfo) {
		this.alipayorderinfo = alipayorderinfo;
	}
	
	@Override
	public String toString() {
		// Only message and code appear; every other field, the key fields included, is left out of
		// the string.
		return "Netable [message=" + message + ", code=" + code + "]";
	}

}
