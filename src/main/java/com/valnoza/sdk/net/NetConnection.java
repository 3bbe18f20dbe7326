/*
 * Sends payment requests to a gateway as HTTPS POST form parameters and turns each text reply into
 * a Netable through NetAnalytic.jsonObj. Every method follows one pattern: it builds a fresh
 * parameter list, posts it to a page name appended to the WEB_IP base, and counts an exception
 * thrown while parsing the reply as a miss. The order-check, card-query, protocol and status-query
 * calls allow up to three attempts, and the ordering and payment calls allow one. Later calls read
 * merchant and order fields from the MerInfo of a Netable passed in as verifi. Several calls sign
 * their fields with MD5 over a key=value string that ends with verifi's md5 key. All methods share
 * the one HttpsGetAndSent and NetAnalytic built by the constructor and change no instance field.
 */
package com.valnoza.sdk.net;

import android.content.Context;

import com.valnoza.sdk.entities.MerInfo;
import com.valnoza.sdk.entities.Netable;
import com.valnoza.sdk.util.Constants;
import com.valnoza.sdk.util.L;
import com.valnoza.sdk.util.encode.CryptTool;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 
 * 类名称：NetConnection
 * 类描述：该类为联网及联网后结果解析类，所有一切与联网成功，失败都会在该类实现
 * 
 */
public class NetConnection {

	/**
	 * Log tag, used by getWxOrAliResult in place of the numbered labels the other methods print.
	 */
	final String TAG = "NetConnection";
	/**
	 * 成员变量：上下文对象
	 */
	Context context = null;
	/**
	 * 
	 * 成员变量：http联网成功后的解析对象
	 */
	NetAnalytic mInfoAnalysis = null;
	/**
	 * 成员变量：http请求对象
	 */
	HttpGetAndSent mHttpGetAndSent = null;
	/**
	 * 
	 * 成员变量：https请求对象
	 */
	HttpsGetAndSent mHttps = null;
	/**
	 * 成员变量：拼接的入参
	 */
	String parameters = null;
	/** 访问的业务逻辑地址,各接口在其后拼接具体页面；可由系统属性valnoza.gateway设置 */
	private final String WEB_IP = System.getProperty("valnoza.gateway", "https://www.gateway.example/service/");

	/**
	 * cTime and sTime go only to HttpsGetAndSent, which sends every request in this class. WEB_IP
	 * is read from the system property when the object is created, so changing the property
	 * afterwards does not affect an existing instance.
	 */
	public NetConnection(Context context, int cTime, int sTime) {
		super();
		this.context = context;
		mInfoAnalysis = new NetAnalytic();
		mHttpGetAndSent = new HttpGetAndSent(context);
		// The same HTTPS client serves every method, so all calls on one instance use the same two
		// timeout values.
		mHttps = new HttpsGetAndSent(cTime, sTime);
	}

	/**
	 * 方法名称:orderVerifi
	 * 功能描述:订单数据校验，失败时最多请求3次
	 * 返回值:Netable
	 */
	public Netable orderVerifi(HashMap<String, String> map) {
		// Stays null, and null is returned, if all three replies fail to parse.
		Netable mNetable = null;
		int isNetMiss = 0;
		// The counter is the exit condition both ways: a parse sets it to the limit, and a failed
		// parse adds one. Three failed parses therefore mean three POSTs.
		while (isNetMiss < 3) {
			String result = "";
			// 参数填写
			ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
			// The version always comes from Constants. Every other value is read from map by key,
			// so a missing key puts a pair with a null value into the request.
			params.add(new BasicNameValuePair("version", Constants.CURRVERSION));
			params.add(new BasicNameValuePair("merid", map.get("merid")));
			params.add(new BasicNameValuePair("mername", map.get("mername")));
			params.add(new BasicNameValuePair("policyid", map.get("policyid")));
			params.add(new BasicNameValuePair("merorderid", map
					.get("merorderid")));

			params.add(new BasicNameValuePair("paymoney", map.get("paymoney")));

			params.add(new BasicNameValuePair("productname", map.get("productname")));
			params.add(new BasicNameValuePair("productdesc", map.get("productdesc")));
			params.add(new BasicNameValuePair("userid", map.get("userid")));
			params.add(new BasicNameValuePair("username", map
					.get("username")));
			params.add(new BasicNameValuePair("email", map.get("email")));
			params.add(new BasicNameValuePair("phone", map.get("phone")));
			params.add(new BasicNameValuePair("extra", map.get("extra")));
			params.add(new BasicNameValuePair("custom", map.get("custom")));
			// The md5 field is passed through exactly as the caller put it in the map; it is not
			// computed here.
			params.add(new BasicNameValuePair("md5", map
					.get("md5")));

			// The POST sits outside the try block, so only an exception from jsonObj counts as a
			// miss. Anything thrown by requestHttpsPost leaves the method.
			result = mHttps.requestHttpsPost(params, WEB_IP + "app/orderDataCheck.jsp");

			L.D("4网络返回::" + result);
			try {
				mNetable = mInfoAnalysis.jsonObj(result);
				// Setting the counter to the limit, not breaking, ends the loop after the first
				// reply that parses.
				isNetMiss = 3;
			} catch (Exception e) {
				e.printStackTrace();
				// A failed parse uses up one of the three attempts and rebuilds the same parameter
				// list for the next POST.
				isNetMiss++;
				L.D("4单次错误:", "..");
			}
		}
		L.D("4 :", "ok");
		return mNetable;
	}

	/**
	 * 方法名称:rechargeNumber
	 * 功能描述:查询话费卡金额，失败时最多请求3次
	 * 返回值:Netable
	 */
	public Netable rechargeNumber(Netable verifi, String mac) {
		// verifi and its MerInfo must be non-null, because this log line dereferences both before
		// any request is sent.
		L.D("MERID:" + verifi.getMerinfo().getMerid() + ",mac:" + mac
				+ ",PAYMONEY:" + verifi.getPaymoney());
		Netable mNetable = null;
		int isNetMiss = 0;
		while (isNetMiss < 3) {
			String result = "";
			// 参数填写
			ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("merid", verifi.getMerinfo()
					.getMerid()));
			// The amount comes from verifi itself, not from its MerInfo as in the ordering
			// methods.
			params.add(new BasicNameValuePair("paymoney", verifi.getPaymoney()));
			// The caller's mac is sent unchanged as the md5 field; this method computes no
			// signature.
			params.add(new BasicNameValuePair("md5", mac));
			result = mHttps.requestHttpsPost(params, WEB_IP + "app/phoneCardMoney.jsp");

			L.D("5网络返回::" + result);
			try {
				mNetable = mInfoAnalysis.jsonObj(result);
				isNetMiss = 3;
			} catch (Exception e) {
				e.printStackTrace();
				isNetMiss++;
				L.D("5单次错误:", "..");
			}
		}
		L.D("5 :", "ok");
		return mNetable;
	}

	/**
	 * 方法名称:playNumber 功能描述:查询游戏卡类型，失败时最多请求3次 返回值:Netable
	 */
	public Netable playNumber(Netable verifi, String mac) {
		L.D("MERID:" + verifi.getMerinfo().getMerid() + ",mac:" + mac
				+ ",PAYMONEY:" + verifi.getPaymoney());
		Netable mNetable = null;
		int isNetMiss = 0;
		while (isNetMiss < 3) {
			String result = "";
			// 参数填写
			ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("merid", verifi.getMerinfo()
					.getMerid()));
			params.add(new BasicNameValuePair("paymoney", verifi.getPaymoney()));
			params.add(new BasicNameValuePair("md5", mac));

			// Same three fields and retry rule as rechargeNumber, posted to a different page.
			result = mHttps.requestHttpsPost(params, WEB_IP + "app/gameCardType.jsp");

			L.D("6网络返回::" + result);
			try {
				mNetable = mInfoAnalysis.jsonObj(result);
				isNetMiss = 3;
			} catch (Exception e) {
				e.printStackTrace();
				isNetMiss++;
				L.D("6单次错误:", "..");
			}
		}
		L.D("6 :", "ok");
		return mNetable;
	}

	/**
	 * 方法名称:payment 功能描述:卡类订单支付，只请求一次 返回值:Netable
	 */
	public Netable payment(Netable verifi, HashMap<String, String> mapCard) {
		// Starts as an empty Netable rather than null, so a failed parse returns this empty object
		// and callers get no null from this method.
		Netable mNetable = new Netable();
		MerInfo mfo = verifi.getMerinfo();
		int isNetMiss = 0;
		// The limit is one. Success or a failed parse both bring the counter to 1, so exactly one
		// POST is made.
		while (isNetMiss < 1) {
			String result = "";
			// 参数填写
			ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("version", Constants.CURRVERSION));
			params.add(new BasicNameValuePair("merid", mfo.getMerid()));
			params.add(new BasicNameValuePair("mername", mfo.getMername()));
			params.add(new BasicNameValuePair("policyid", mfo.getPolicyid()));
			params.add(new BasicNameValuePair("merorderid", mfo.getMerorderid()));
			params.add(new BasicNameValuePair("paymoney", mfo.getPaymoney()));
			params.add(new BasicNameValuePair("productname", mfo.getProductname()));
			params.add(new BasicNameValuePair("productdesc", mfo.getProductdesc()));
			params.add(new BasicNameValuePair("userid", mfo.getUserid()));
			params.add(new BasicNameValuePair("username", mfo.getUsername()));
			params.add(new BasicNameValuePair("email", mfo.getEmail()));
			params.add(new BasicNameValuePair("phone", mfo.getPhone()));
			params.add(new BasicNameValuePair("extra", mfo.getExtra()));
			params.add(new BasicNameValuePair("custom", mfo.getCustom()));
			params.add(new BasicNameValuePair("md5", mfo.getMd5()));

			// The five card fields come from mapCard by key and are appended after the order
			// fields taken from MerInfo. Absent keys give null values.
			params.add(new BasicNameValuePair("card", mapCard.get("card")));
			params.add(new BasicNameValuePair("cardclass", mapCard
					.get("cardclass")));
			params.add(new BasicNameValuePair("cardid", mapCard.get("cardid")));
			params.add(new BasicNameValuePair("cardpassword", mapCard
					.get("cardpassword")));
			params.add(new BasicNameValuePair("cardmoney", mapCard
					.get("cardmoney")));
			// Logs only the amount, not the card values.
			L.D("参数::" + mfo.getPaymoney());
			result = mHttps.requestHttpsPost(params, WEB_IP + "app/orderPayment.jsp");

			L.D("7网络返回::" + result);
			try {
				mNetable = mInfoAnalysis.jsonObj(result);
				isNetMiss = 1;
			} catch (Exception e) {
				e.printStackTrace();
				isNetMiss++;
				L.D("7单次错误:", "..");
			}
		}
		L.D("7 :", "ok");
		return mNetable;
	}

	/**
	 * 方法名称:quickPayment 功能描述:快捷支付下单，只请求一次 返回值:Netable
	 */
	public Netable quickPayment(Netable verifi, String type) {
		// Returns null if the single reply fails to parse.
		Netable mNetable = null;
		MerInfo mfo = verifi.getMerinfo();
		int isNetMiss = 0;
		while (isNetMiss < 1) {
			String result = "";
			// 参数填写
			ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("version", Constants.CURRVERSION));
			params.add(new BasicNameValuePair("merid", mfo.getMerid()));
			params.add(new BasicNameValuePair("mername", mfo.getMername()));
			params.add(new BasicNameValuePair("policyid", mfo.getPolicyid()));
			params.add(new BasicNameValuePair("merorderid", mfo
					.getMerorderid()));
			params.add(new BasicNameValuePair("paymoney", mfo.getPaymoney()));
			params.add(new BasicNameValuePair("productname", mfo
					.getProductname()));
			params.add(new BasicNameValuePair("productdesc", mfo
					.getProductdesc()));
			params.add(new BasicNameValuePair("userid", mfo.getUserid()));
			params.add(new BasicNameValuePair("username", mfo.getUsername()));
			params.add(new BasicNameValuePair("email", mfo.getEmail()));
			params.add(new BasicNameValuePair("phone", mfo.getPhone()));
			params.add(new BasicNameValuePair("extra", mfo.getExtra()));
			params.add(new BasicNameValuePair("custom", mfo.getCustom()));
			params.add(new BasicNameValuePair("md5", mfo.getMd5()));

			// The only field beyond the shared order fields is cardtype, taken from the type
			// argument.
			params.add(new BasicNameValuePair("cardtype", type));

			result = mHttps.requestHttpsPost(params, WEB_IP + "app/paymentOrders.jsp");

			L.D("8网络返回::" + result);
			try {
				mNetable = mInfoAnalysis.jsonObj(result);
				isNetMiss = 1;
			} catch (Exception e) {
				e.printStackTrace();
				isNetMiss++;
				L.D("8单次错误:", "..");
			}
		}
		L.D("8 :", "ok");
		return mNetable;
	}
	
	
	/**
	 * 方法名称:scanCodePayment 
	 * 功能描述:扫码支付下单，只请求一次
	 * 	返回值:Netable
	 */
	public Netable scanCodePayment(Netable verifi, String type) {
		Netable mNetable = null;
		MerInfo mfo = verifi.getMerinfo();
		int isNetMiss = 0;
		while (isNetMiss < 1) {
			String result = "";
			// 参数填写
			ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
			// Sends the same fields as quickPayment, including cardtype, but to the scan-code
			// page.
			params.add(new BasicNameValuePair("version", Constants.CURRVERSION));
			params.add(new BasicNameValuePair("merid", mfo.getMerid()));
			params.add(new BasicNameValuePair("mername", mfo.getMername()));
			params.add(new BasicNameValuePair("policyid", mfo.getPolicyid()));
			
			params.add(new BasicNameValuePair("merorderid", mfo.getMerorderid()));
			params.add(new BasicNameValuePair("paymoney", mfo.getPaymoney()));
			params.add(new BasicNameValuePair("productname", mfo.getProductname()));
			params.add(new BasicNameValuePair("productdesc", mfo.getProductdesc()));
			params.add(new BasicNameValuePair("userid", mfo.getUserid()));
			params.add(new BasicNameValuePair("username", mfo.getUsername()));
			params.add(new BasicNameValuePair("email", mfo.getEmail()));
			params.add(new BasicNameValuePair("phone", mfo.getPhone()));
			params.add(new BasicNameValuePair("extra", mfo.getExtra()));
			params.add(new BasicNameValuePair("custom", mfo.getCustom()));
			params.add(new BasicNameValuePair("md5", mfo.getMd5()));
			params.add(new BasicNameValuePair("cardtype", type));
			result = mHttps.requestHttpsPost(params, WEB_IP + "app/scanCodeOrders.jsp");
			
			// Reuses the log label of quickPayment, so logs from the two methods look alike.
			L.D("8网络返回::" + result);
			try {
				mNetable = mInfoAnalysis.jsonObj(result);
				isNetMiss = 1;
			} catch (Exception e) {
				e.printStackTrace();
				isNetMiss++;
				L.D("8单次错误:", "..");
			}
		}
		L.D("8 :", "ok");
		return mNetable;
	}
	
	
	/**
	 * 方法名称:thirdPartyPayOrders 
	 * 功能描述:第三方支付下单，只请求一次
	 * 	返回值:Netable
	 */
	public Netable thirdPartyPayOrders(Netable verifi, String type,String ostype) {
		Netable mNetable = null;
		MerInfo mfo = verifi.getMerinfo();
		int isNetMiss = 0;
		while (isNetMiss < 1) {
			String result = "";
			// 参数填写
			ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("version", Constants.CURRVERSION));
			params.add(new BasicNameValuePair("merid", mfo.getMerid()));
			params.add(new BasicNameValuePair("mername", mfo.getMername()));
			params.add(new BasicNameValuePair("policyid", mfo.getPolicyid()));
			
			params.add(new BasicNameValuePair("merorderid", mfo.getMerorderid()));
			params.add(new BasicNameValuePair("paymoney", mfo.getPaymoney()));
			params.add(new BasicNameValuePair("productname", mfo.getProductname()));
			params.add(new BasicNameValuePair("productdesc", mfo.getProductdesc()));
			params.add(new BasicNameValuePair("userid", mfo.getUserid()));
			params.add(new BasicNameValuePair("username", mfo.getUsername()));
			params.add(new BasicNameValuePair("email", mfo.getEmail()));
			params.add(new BasicNameValuePair("phone", mfo.getPhone()));
			params.add(new BasicNameValuePair("extra", mfo.getExtra()));
			params.add(new BasicNameValuePair("custom", mfo.getCustom()));
			params.add(new BasicNameValuePair("md5", mfo.getMd5()));
			params.add(new BasicNameValuePair("cardtype", type));
			// ostype is the one extra field that sets this call apart from scanCodePayment.
			params.add(new BasicNameValuePair("ostype", ostype));
			// One attempt only; a reply that fails to parse gives null.
			result = mHttps.requestHttpsPost(params, WEB_IP + "app/thirdPartyPayOrders.jsp");
			
			L.D("8网络返回::" + result);
			try {
				mNetable = mInfoAnalysis.jsonObj(result);
				isNetMiss = 1;
			} catch (Exception e) {
				e.printStackTrace();
				isNetMiss++;
				L.D("8单次错误:", "..");
			}
		}
		L.D("8 :", "ok");
		return mNetable;
	}
	
	
	

	/**
	 * 方法名称:debitPhonecode 功能描述:借记卡获取手机验证码，只请求一次 返回值:Netable
	 */
	public Netable debitPhonecode(Netable verifi, String orderid, String cardno,
			String certno, String owner, String bankphone) {
		Netable mNetable = null;
		MerInfo mfo = verifi.getMerinfo();
		String md5 = "";
		L.D("Constants.MERID:" + mfo.getMerid());
		L.D("Constants.ORDERID:" + orderid);
		L.D("Constants.PAYMONEY:" + verifi.getPaymoney());
		L.D("Constants.PRODUCTNAME:" + mfo.getProductname());
		L.D("Constants.PRODUCTDESC:" + mfo.getProductdesc());
		L.D("Constants.MD5:" +mfo.getMd5());
		// The signature text uses this exact order, joined by & and with the md5 key appended with
		// no separator. For example, merid 1001, cardno 6222, owner Li, certno 110, bankphone 138,
		// orderid A1, paymoney 10 and productname P, productdesc D give
		// merid=1001&cardno=6222&owner=Li&certno=110&bankphone=138&orderid=A1&paymoney=10&productname=P&productdesc=D
		// followed directly by the key.
		md5 += "merid=" + mfo.getMerid() + "&" + "cardno" + "=" + cardno + "&" + "owner" + "="
				+ owner + "&" + "certno" + "=" + certno + "&" + "bankphone" + "="
				+ bankphone + "&" + "orderid" + "=" + orderid + "&" + "paymoney" + "="
				+ verifi.getPaymoney() + "&" + "productname" + "=" + mfo.getProductname()
				+ "&" + "productdesc" + "=" + mfo.getProductdesc()
				+ verifi.getMd5key();
		try {
			// The joined text is replaced by CryptTool's digest, which is computed once before the
			// loop.
			md5 = CryptTool.md5Digest(md5);
		} catch (Exception e) {
			e.printStackTrace();
		}
		int isNetMiss = 0;
		while (isNetMiss < 1) {
			String result = "";
			// 参数填写
			ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
			// The form fields follow the same order as the signature, but the gateway receives
			// them as separate pairs, so changing an order here does not change the digest.
			params.add(new BasicNameValuePair("merid", mfo.getMerid()));
			params.add(new BasicNameValuePair("cardno", cardno));
			params.add(new BasicNameValuePair("owner", owner));
			params.add(new BasicNameValuePair("certno", certno));
			params.add(new BasicNameValuePair("bankphone", bankphone));
			params.add(new BasicNameValuePair("orderid", orderid));
			params.add(new BasicNameValuePair("paymoney", verifi.getPaymoney()));
			params.add(new BasicNameValuePair("productname", mfo
					.getProductname()));
			params.add(new BasicNameValuePair("productdesc", mfo
					.getProductdesc()));
			params.add(new BasicNameValuePair("md5", md5));

			result = mHttps.requestHttpsPost(params, WEB_IP + "app/debitphonecode.jsp");

			L.D("9网络返回::" + result);
			try {
				mNetable = mInfoAnalysis.jsonObj(result);
				isNetMiss = 1;
			} catch (Exception e) {
				e.printStackTrace();
				isNetMiss++;
				L.D("9单次错误:", "..");
			}
		}
		L.D("9 :", "ok");
		return mNetable;
	}

	/**
	 * 方法名称:creditPhonecode 功能描述:信用卡获取手机验证码，只请求一次 返回值:Netable
	 */
	public Netable creditPhonecode(Netable verifi, String orderid,
			String cardno, String certno, String owner, String bankphone,
			String validthru, String cvv2) {
		Netable mNetable = null;
		MerInfo mfo = verifi.getMerinfo();
		String md5 = "";
		L.D("Constants.MERID:" + mfo.getMerid());
		L.D("Constants.ORDERID:" + orderid);
		L.D("Constants.PAYMONEY:" + verifi.getPaymoney());
		L.D("Constants.PRODUCTNAME:" + mfo.getProductname());
		L.D("Constants.PRODUCTDESC:" + mfo.getProductdesc());
		// validthru and cvv2 come right after cardno in the signed text but are added last among
		// the form fields. The signature order must stay as written, whatever order the pairs are
		// sent in.
		md5 += "merid=" + mfo.getMerid() + "&" + "cardno" + "=" + cardno + "&"
				+ "validthru" + "=" + validthru + "&" + "cvv2" + "=" + cvv2
				+ "&" + "owner" + "=" + owner + "&" + "certno" + "=" + certno
				+ "&" + "bankphone" + "=" + bankphone + "&" + "orderid" + "="
				+ orderid + "&" + "paymoney" + "=" + verifi.getPaymoney() + "&"
				+ "productname" + "=" + mfo.getProductname() + "&"
				+ "productdesc" + "=" + mfo.getProductdesc()
				+ verifi.getMd5key();
		try {
			// Computed once; the single attempt below sends this value.
			md5 = CryptTool.md5Digest(md5);
		} catch (Exception e) {
			e.printStackTrace();
		}
		int isNetMiss = 0;
		while (isNetMiss < 1) {
			String result = "";
			// 参数填写
			ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("merid", mfo.getMerid()));
			params.add(new BasicNameValuePair("cardno", cardno));
			params.add(new BasicNameValuePair("owner", owner));
			params.add(new BasicNameValuePair("certno", certno));
			params.add(new BasicNameValuePair("bankphone", bankphone));
			params.add(new BasicNameValuePair("orderid", orderid));
			params.add(new BasicNameValuePair("paymoney", verifi.getPaymoney()));
			params.add(new BasicNameValuePair("productname", mfo
					.getProductname()));
			params.add(new BasicNameValuePair("productdesc", mfo
					.getProductdesc()));
			params.add(new BasicNameValuePair("validthru", validthru));
			params.add(new BasicNameValuePair("cvv2", cvv2));
			params.add(new BasicNameValuePair("md5", md5));

			result = mHttps.requestHttpsPost(params, WEB_IP + "app/creditphonecode.jsp");

			L.D("10网络返回::" + result);
			try {
				mNetable = mInfoAnalysis.jsonObj(result);
				isNetMiss = 1;
			} catch (Exception e) {
				e.printStackTrace();
				isNetMiss++;
				L.D("10单次错误:", "..");
			}
		}
		L.D("10 :", "ok");
		return mNetable;
	}

	/**
	 * 方法名称:bankPayment 功能描述:提交验证码确认银行卡支付，只请求一次 返回值:Netable
	 */
	public Netable bankPayment(Netable verifi, String orderid, String checkcode) {
		Netable mNetable = null;
		MerInfo mfo = verifi.getMerinfo();
		String md5 = "";
		// Only three fields are signed. For example, merid 1001, orderid A1 and checkcode 123456
		// give merid=1001&orderid=A1&checkcode=123456 followed directly by the key, then digested.
		md5 += "merid=" + mfo.getMerid() + "&" + "orderid" + "=" + orderid
				+ "&" + "checkcode" + "=" + checkcode + verifi.getMd5key();
		try {
			md5 = CryptTool.md5Digest(md5);
		} catch (Exception e) {
			e.printStackTrace();
		}
		int isNetMiss = 0;
		while (isNetMiss < 1) {
			String result = "";
			// 参数填写
			ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("merid", mfo.getMerid()));
			params.add(new BasicNameValuePair("orderid", orderid));
			params.add(new BasicNameValuePair("checkcode", checkcode));
			params.add(new BasicNameValuePair("md5", md5));

			// checkcode is sent both as its own field and inside the signed text, so the two must
			// match what the caller passed in.
			result = mHttps.requestHttpsPost(params, WEB_IP + "app/confirmsubmit.jsp");

			L.D("11网络返回::" + result);
			try {
				mNetable = mInfoAnalysis.jsonObj(result);
				isNetMiss = 1;
			} catch (Exception e) {
				e.printStackTrace();
				isNetMiss++;
				L.D("11单次错误:", "..");
			}
		}
		L.D("11 :", "ok");
		return mNetable;
	}

	/**
	 * 方法名称:serviceProtocol 功能描述:判断开通支付服务的协议，失败时最多请求3次
	 * 参数:paychannel 支付通道
	 *       protocol   协议状态
	 * 返回值:Netable
	 */
	public Netable serviceProtocol(Netable verifi, String paychannel,
			String protocol) {
		Netable mNetable = null;
		MerInfo mfo = verifi.getMerinfo();
		String md5 = "";
		// Signs merid, paychannel and protocol in that order, with the md5 key appended directly.
		// For example, merid 1001, paychannel 2 and protocol 1 give
		// merid=1001&paychannel=2&protocol=1 and then the key.
		md5 += "merid=" + mfo.getMerid() + "&" + "paychannel" + "=" + paychannel
				+ "&" + "protocol" + "=" + protocol + verifi.getMd5key();
		try {
			md5 = CryptTool.md5Digest(md5);
		} catch (Exception e) {
			e.printStackTrace();
		}
		int isNetMiss = 0;
		// Up to three attempts, all sending the one digest made before the loop, since none of the
		// signed values change between attempts.
		while (isNetMiss < 3) {
			String result = "";
			// 参数填写
			ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("merid", mfo.getMerid()));
			params.add(new BasicNameValuePair("paychannel", paychannel));
			params.add(new BasicNameValuePair("protocol", protocol));
			params.add(new BasicNameValuePair("md5", md5));

			result = mHttps.requestHttpsPost(params, WEB_IP + "app/serviceProtocol.jsp");

			L.D("12网络返回::" + result);
			try {
				mNetable = mInfoAnalysis.jsonObj(result);
				isNetMiss = 3;
			} catch (Exception e) {
				e.printStackTrace();
				isNetMiss++;
				L.D("12单次错误:", "..");
			}
		}
		L.D("12 :", "ok");
		return mNetable;
	}

	
	
	/**
	 * 查询订单状态，失败时最多请求3次，每次失败后等待时间递增
	 */
	public Netable getWxOrAliResult(Netable verifi){
		
		
		Netable mNetable = null;
		MerInfo mfo = verifi.getMerinfo();
		// paychannel holds the merchant order id from MerInfo, and protocol holds the order id
		// stored on verifi itself. They are signed and sent as merorderid and orderid.
		String paychannel = verifi.getMerinfo().getMerorderid();
		String protocol = verifi.getOrderid();
		String md5 = "";
		// The signed text reads merid=M&merorderid=X&orderid=Y followed directly by the md5 key.
		md5 += "merid=" + mfo.getMerid() + "&" + "merorderid" + "=" + paychannel
				+ "&" + "orderid" + "=" + protocol + verifi.getMd5key();
		try {
			md5 = CryptTool.md5Digest(md5);
		} catch (Exception e) {
			e.printStackTrace();
		}
		int isNetMiss = 0;
		while (isNetMiss < 3) {
			String result = "";
			// 参数填写
			ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("merid", mfo.getMerid()));
			params.add(new BasicNameValuePair("merorderid", paychannel));
			params.add(new BasicNameValuePair("orderid", protocol));
			params.add(new BasicNameValuePair("md5", md5));

			result = mHttps.requestHttpsPost(params, WEB_IP + "app/queryOrderState.jsp");

			L.D(TAG, "网络返回" + result);
			try {
				mNetable = mInfoAnalysis.jsonObj(result);
				isNetMiss = 3;
			} catch (Exception e) {
				e.printStackTrace();
				try {
					// The sleep runs before the counter is increased, so the waits are 0, 1000 and
					// 2000 ms. Three failed parses add about three seconds before null is
					// returned. An interrupt only prints its trace, and the retry goes on.
					Thread.sleep(1000 * isNetMiss);// 多次失败，加大查询时间间隔
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				// Adding one after the sleep keeps the first retry immediate and spaces out later
				// ones.
				isNetMiss++;
				L.D(TAG, "单次错误" + e);
			}
		}
		// Logs the final Netable, or null when every attempt failed to parse.
		L.D(TAG, "查询订单结束" + mNetable);
		return mNetable;
	}
	
}
