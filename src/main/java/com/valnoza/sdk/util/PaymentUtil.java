/*
 * Starts a payment for one order. It first checks that the chosen method's channel code appears in
 * the order's channel list, then either opens PayNoSelectionActivity directly or calls the server
 * on a worker thread and posts the reply back through mHandler. The Alipay flow runs PayTask on
 * its own thread and sends the result to mAliHandler, which shows a dialog and then asks the
 * server for the final order state. Failure paths report RESULT_PAYCODE_ERROR to
 * ValnoZaInterface.response and finish mContext, so mContext must be an Activity.
 */
package com.valnoza.sdk.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.valnoza.sdk.ResponseListener;
import com.valnoza.sdk.ValnoZaInterface;
import com.valnoza.sdk.entities.Netable;
import com.valnoza.sdk.entities.PayResult;
import com.valnoza.sdk.entities.Paychannelinfo;
import com.valnoza.sdk.net.NetConnection;
import com.valnoza.sdk.util.encode.CryptTool;
import com.valnoza.sdk.wxapi.PayNoSelectionActivity;
import com.switfpass.pay.MainApplication;
import com.switfpass.pay.activity.PayPlugin;
import com.switfpass.pay.bean.RequestMsg;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.Map;

/**
 * 各种跳转工具类,方便复用
 * 
 */
public class PaymentUtil {

	/**
	 * 上下文
	 */
	private Context mContext;
	/**
	 * 进度条
	 */
	private ProgressDialog pd;
	/**
	 * 连接器
	 */
	private NetConnection conn;
	/**
	 * 各种进度返回结果
	 */
	private Netable verifi;
	/**
	 * 消息服务
	 */
	private Handler mHandler;
	
	// ---- 微信API
	private PayReq req;
	/**
	 * Created and registered in typeWX before wxpay runs; wxpay reads it without a null check, so
	 * wxpay must only be reached through typeWX.
	 */
	private IWXAPI msgApi;
	/**
	 * WeChat order data copied from the server reply in typeWX; wxpay takes the "token_id" entry
	 * from it.
	 */
	private Map<String, String> resultunifiedorder;
	private String APPID;

	// ---- 支付宝API — 标签
	private final String TAG = "AliF2";
	
	// ---- 支付宝API — 常量
	private static final int SDK_PAY_FLAG = 1;
	private static final int SDK_CHECK_FLAG = 2;
	
	/**
	 * Request code passed to every startActivityForResult call in this class, so the caller's
	 * onActivityResult can recognise results from PayNoSelectionActivity.
	 */
	public static final int START_CODE = 17;

	// ---- 支付宝API — 支付结果
	private int code = 0;
	private String resmsg = "";

	// ---- 支付宝API — Handler
	private Handler mAliHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The handler is built without a Looper argument, so it runs on the thread that
			// constructed PaymentUtil; pay() sends the blocking PayTask result here so the dialog
			// is shown on that thread.
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				// PayResult parses the raw string from PayTask.pay; Integer.valueOf throws
				// NumberFormatException if the status is not a decimal number.
				PayResult payResult = new PayResult((String) msg.obj);
				String resultStatus = payResult.getResultStatus();
				// resultStatus为"9000"则代表支付成功
				code = Integer.valueOf(resultStatus);
				Log.i(TAG, "返回码：" + code);
				// Example: status "6001" gives code 6001 and the cancel text; any unlisted code
				// such as 5000 falls to default and gets the same text as 4000.
				switch (code) {
				// 支付成功
				case 9000:
					resmsg = "支付已完成！";
					break;
				// 支付状态未知
				case 8000:
					resmsg = "支付结果确认中,请稍等！";
					break;
				case 4000:
					resmsg = "支付失败！";
					break;
				case 6001:
					resmsg = "你取消了支付！";
					break;
				default:
					resmsg = "支付失败！";
					break;
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setTitle("支付宝支付");
				builder.setMessage("支付结果:" + resmsg);
				builder.setCancelable(false);
				// The dialog can't be cancelled or closed by an outside touch, so this button is
				// the only way on and the follow-up always runs through this listener.
				builder.setNegativeButton("确定",
						new DialogInterface.OnClickListener() {
							@SuppressLint("NewApi")
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// A fresh progress dialog replaces pd here, because the one from
								// the constructor was cancelled in typeAli before pay() ran.
								pd = new ProgressDialog(mContext);
								pd.setTitle("");
								pd.setMessage("加载中,请稍候");
								pd.setCancelable(false);
								pd.setCanceledOnTouchOutside(false);
								pd.show();
								
								// Both 9000 and 8000 go to the server query; the SDK result alone
								// is not taken as final, and the server's order state decides
								// success.
								if (code == 9000 || code == 8000) {
									Log.i(TAG, "原始订单信息:" + verifi);
									// 支付成功或结果确认中，向服务器查询订单状态
									new Thread() {
										@Override
										public void run() {
											pd.cancel();
											// The query runs on this worker thread and its result
											// is posted back through mAliHandler, so the UI work
											// after it runs on the handler's thread.
											final Netable result = conn.getWxOrAliResult(verifi);
											mAliHandler.post(new Runnable() {
												@Override
												public void run() {
													pd.cancel();
													if (null != result) {
														// Only state "4" counts as paid; any other state
														// reports a failure and finishes the activity.
														if(result.getState().equals("4")){
															Log.d(TAG, "支付成功!" + result.getState());
															T.showShort(mContext, "支付成功");

															// The success bundle carries Flag_success, product
															// name, amount and the whole verifi, so
															// PayNoSelectionActivity has the order details for
															// its success screen.
															Bundle mBundle = new Bundle();
															
															mBundle.putInt(PayNoSelectionActivity.ACTION_FLAG, PayNoSelectionActivity.Flag_success);
															mBundle.putString(PayNoSelectionActivity.PRODUCT_NAME, verifi.getMerinfo().getProductname());
															mBundle.putString(PayNoSelectionActivity.PAY_MONEY, verifi.getPaymoney());
															mBundle.putSerializable(PayNoSelectionActivity.VERIFI, verifi);
													
															Intent intent = new Intent(mContext, PayNoSelectionActivity.class);
															intent.putExtras(mBundle);
															((Activity) mContext).startActivityForResult(intent, START_CODE);
														}else{
															ValnoZaInterface.response.responseData(ResponseListener.RESULT_PAYCODE_ERROR, "支付失败");
															Log.d(TAG, result.getState()+"支付失败，" + ResponseListener.RESULT_PAYCODE_ERROR);
															T.showShort(mContext, "支付失败，请您重新尝试或选取其他支付方式！");
															((Activity) mContext).finish();
														}
													} else {
														ValnoZaInterface.response.responseData(ResponseListener.RESULT_PAYCODE_ERROR, "网络不给力,请查询支付状态");
														Log.d(TAG, "result is null ，网络不给力，支付状态未知 " + ResponseListener.RESULT_PAYCODE_ERROR);
														T.showShort(mContext, "网络不给力，您受累了，请重试！");
														((Activity) mContext).finish();
													}
												}
											});
										}
									}.start();
								} else if(code == 6001){
									// The cancel branch reports resmsg and finishes without a
									// toast, unlike the catch-all branch below.
									pd.cancel();
									ValnoZaInterface.response.responseData(ResponseListener.RESULT_PAYCODE_ERROR, resmsg);
									Log.i(TAG, "result is null ----- 3");
									((Activity)mContext).finish();
									
								}else{
									pd.cancel();
									ValnoZaInterface.response.responseData(ResponseListener.RESULT_PAYCODE_ERROR, resmsg);
									Log.i(TAG, "result is null ----- 3");
									T.showShort(mContext, "支付异常啦。。。。");
									((Activity)mContext).finish();
								}
								
								// Dismissing here does not stop the query thread started above;
								// that thread finishes and posts its result on its own.
								dialog.dismiss();
							}
						});
				AlertDialog dialog = builder.create();
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();
				break;
			}
			// Toasts whatever msg.obj holds; pay() sends only SDK_PAY_FLAG, so this branch runs
			// only if some other sender uses SDK_CHECK_FLAG.
			case SDK_CHECK_FLAG: {
				Toast.makeText(mContext, "检查结果为：" + msg.obj, Toast.LENGTH_SHORT)
						.show();
				break;
			}
			default:
				break;
			}
		};
	};

	/**
	 * @param mContext
	 *            跳转所需的上下文
	 * @param verifi
	 *            所需参数实体类
	 */
	public PaymentUtil(Context mContext, Netable verifi) {
		// The progress dialog is shown as soon as the object is built and stays visible until a
		// payment flow or fail() cancels it.
		this.mContext = mContext;
		this.verifi = verifi;
		this.pd = new ProgressDialog(mContext);
		pd.setTitle("");
		pd.setMessage("加载中,请稍候");
		pd.setCancelable(false);
		pd.setCanceledOnTouchOutside(false);
		pd.show();
		this.conn = new NetConnection(mContext,
				10000, 10000);
		// This handler is bound to the constructing thread's Looper, so that thread must have one;
		// worker threads post their results here.
		this.mHandler = new Handler();
	}

	/**
	 * 开启输入类型(银行卡，话费，支付方式)
	 * 
	 * @param payTag
	 *            支付类型
	 */
	public void startPayment(final int payTag) {
		// -----支付方式权限控制(查询服务器可用的支付方式)
		ArrayList<Paychannelinfo> channel = verifi.getPaychannelinfo();

		boolean enable = false;

		// Each pay tag maps to one channel code string, and bank and credit share a code. A tag
		// matching no branch leaves enable false, so the order fails. Example: Flag_wx with a list
		// holding only "100006" gives false and fail("不支持的支付方式").
		if (PayNoSelectionActivity.Flag_bank == payTag
				|| PayNoSelectionActivity.Flag_credit == payTag) {
			enable = verify(channel, "100002");
		} else if (PayNoSelectionActivity.Flag_phone == payTag) {
			enable = verify(channel, "100003");
		} else if (PayNoSelectionActivity.Flag_play == payTag) {
			enable = verify(channel, "100004");
		} else if (PayNoSelectionActivity.Flag_wx == payTag) {
			enable = verify(channel, "100005");
		} else if (PayNoSelectionActivity.Flag_ali == payTag) {
			enable = verify(channel, "100006");
		}else if (PayNoSelectionActivity.Flag_jhp == payTag) {
			enable = verify(channel, "100022");
		}

		if (enable) {
			start(payTag);
		} else {
			fail("不支持的支付方式");
		}
	}

	/**
	 * 无法进入支付流程：关闭进度框，回调失败并关闭等待页
	 */
	private void fail(String msg) {
		// The progress dialog is cancelled, a long toast is shown, the error is reported and the
		// host activity finishes, so callers must do nothing with the UI afterwards.
		pd.cancel();
		T.show(mContext, msg, Toast.LENGTH_LONG);
		ValnoZaInterface.response.responseData(ResponseListener.RESULT_PAYCODE_ERROR, msg);
		((Activity) mContext).finish();
	}

	/**
	 * 验证方法：判断支付渠道列表中是否包含指定渠道
	 */
	private boolean verify(ArrayList<Paychannelinfo> channel, String type) {
		// An empty list gives false. Matching uses TextUtils.equals, which treats two nulls as
		// equal and a single null as different.
		if (!channel.isEmpty()) {
			for (Paychannelinfo p : channel) {
				if (TextUtils.equals(type, p.getPaychannel())) {
					return true;
				}
			}
			return false;
		}
		return false;
	}

	/**
	 * 启动各种代码
	 * 
	 * @param payTag
	 *            支付类型
	 */
	private void start(int payTag) {
		// Reached only after startPayment has matched the tag to a channel, so one of these
		// branches always runs.
		if (PayNoSelectionActivity.Flag_bank == payTag) {
			// The string "2" or "1" is sent to quickPayment and is also used again to choose the
			// ACTION_FLAG for the next screen.
			doBankCardInit("2"); // 储蓄卡
		} else if (PayNoSelectionActivity.Flag_credit == payTag) {
			doBankCardInit("1"); // 信用卡
		} else if (PayNoSelectionActivity.Flag_phone == payTag) {
			typeRecharge();
		} else if (PayNoSelectionActivity.Flag_play == payTag) {
			typePlay();
		} else if (PayNoSelectionActivity.Flag_wx == payTag) {
			typeWX();
		} else if (PayNoSelectionActivity.Flag_ali == payTag) {
			typeAli();
		} else if (PayNoSelectionActivity.Flag_jhp == payTag) {
			typeJhp();
		}
	}

	/**
	 * 进入银行卡支付逻辑
	 */
	private void doBankCardInit(final String flagCredit) {
		new Thread() {
			@Override
			public void run() {
				final Netable bankResult = conn.quickPayment(verifi, flagCredit);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						pd.cancel();
						if (bankResult != null) { // 网络请求成功
							if ("0000".equals(bankResult
									.getCode())) {
								// The server order id is kept in static BankConstants and the card
								// fields are blanked, so the card form starts empty and keeps no
								// details from an earlier payment.
								BankConstants.Orderid = bankResult.getOrderid();
								BankConstants.CardNumber = "";
								BankConstants.PersonID = "";
								BankConstants.AccountName = "";
								BankConstants.PhoneNumber = "";
								BankConstants.VALIDTHRU = ""; // 有效期
								BankConstants.CVV2 = "";
								Intent mIntent = new Intent(mContext,
										PayNoSelectionActivity.class);
								
								Bundle mBundle = new Bundle();
								if ("1".equals(flagCredit)) { // 信用卡
									mBundle.putInt(PayNoSelectionActivity.ACTION_FLAG,
											PayNoSelectionActivity.Flag_credit);
								} else {
									mBundle.putInt(PayNoSelectionActivity.ACTION_FLAG,
											PayNoSelectionActivity.Flag_bank);
								}
								mBundle.putSerializable(PayNoSelectionActivity.VERIFI, verifi);
								mBundle.putString(PayNoSelectionActivity.ORDER_ID, BankConstants.Orderid);
								
								mIntent.putExtras(mBundle);
								((Activity) mContext).startActivityForResult(mIntent, START_CODE);
							} else {
								fail(bankResult.getMessage());
							}
						} else {
							fail("网络不给力");
						}
					}
				});
			}
		}.start();
	}

	/**
	 * 进入话费充值
	 */
	private void typeRecharge() {
		pd.show();
		new Thread() {
			@Override
			public void run() {
				// The MAC input is "merid=<id>&paymoney=<money>" with the md5 key appended
				// directly. For example, merid 12, paymoney 5 and key K give
				// "merid=12&paymoney=5K" before hashing. If md5Digest throws, the unhashed string
				// is sent.
				String mac = "merid=" + verifi.getMerinfo().getMerid() + "&"// 计算出的值
						+ "paymoney" + "=" + verifi.getPaymoney()
						+ verifi.getMd5key();
				try {
					mac = CryptTool.md5Digest(mac);
				} catch (Exception e) {
					e.printStackTrace();
				}
				final Netable result = conn.rechargeNumber(verifi, mac);
				mHandler.post(new Runnable() {
					@Override
					public void run() {

						pd.cancel();
						if (result != null) { // 网络请求成功
							if ("0000".equals(result.getCode())) {
								// An empty denomination array means no phone card amount fits this
								// order, so the flow fails with the amount message.
								if (result.getPhonecardmoney().length > 0) {
									// 启动支付方式
									Intent mIntent = new Intent(mContext,
											PayNoSelectionActivity.class);
									Bundle mBundle = new Bundle();
									mBundle.putInt(PayNoSelectionActivity.ACTION_FLAG,
											PayNoSelectionActivity.Flag_phone);
									mBundle.putStringArray(PayNoSelectionActivity.PHONE_CARD_MONEY,
											result.getPhonecardmoney());
									mBundle.putSerializable(PayNoSelectionActivity.VERIFI, verifi);
									
									mIntent.putExtras(mBundle);
									((Activity) mContext).startActivityForResult(mIntent, START_CODE);
								} else {
									fail("金额太大,不适合此类支付方式");
								}
							} else {
								fail(result.getMessage());
							}
						} else {
							fail("网络不给力");
						}
					}
				});
			}
		}.start();
	}

	/**
	 * 进入游戏点卡
	 */
	private void typePlay() {
		// Game cards need no server call, so the dialog is cancelled and the entry screen opens at
		// once.
		pd.cancel();
		Intent mIntent = new Intent(mContext, PayNoSelectionActivity.class);
		Bundle mBundle = new Bundle();
		mBundle.putInt(PayNoSelectionActivity.ACTION_FLAG,
				PayNoSelectionActivity.Flag_play);
		mBundle.putSerializable(PayNoSelectionActivity.VERIFI, verifi);
		
		mIntent.putExtras(mBundle);
		((Activity) mContext).startActivityForResult(mIntent, START_CODE);
	}

	/**
	 * 进入微信支付
	 */
	private void typeWX() {
		pd.show();

		new Thread() {
			@Override
			public void run() {
				// The second argument selects the channel: this file uses "5" for WeChat and "6"
				// for Alipay, both here and in typeJhp.
				final Netable wxResult = conn.thirdPartyPayOrders(verifi, "5", "android");
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						pd.cancel();
						if (wxResult != null) { // 网络请求成功
							if ("0000".equals(wxResult.getCode())) {
								
								// Copying the order fields into verifi lets later screens and
								// result queries use the server's order id and merchant id.
								verifi.setWechatpayorderinfo(wxResult.getWechatpayorderinfo());
								verifi.setMchId(wxResult.getMerid());
								verifi.setOrderid(wxResult.getOrderid());
								verifi.setCode(wxResult.getCode());
								resultunifiedorder = wxResult
										.getWechatpayorderinfo();
								
								msgApi = WXAPIFactory.createWXAPI(mContext,"YOUR_WX_APP_ID");
								msgApi.registerApp("YOUR_WX_APP_ID");
								wxpay();
								
							} else {
								T.show(mContext, wxResult.getMessage(), Toast.LENGTH_LONG);
								ValnoZaInterface.response.responseData(ResponseListener.RESULT_PAYCODE_ERROR, wxResult.getMessage());
								((Activity) mContext).finish();
							}
						} else {
							T.show(mContext, "网络不给力", Toast.LENGTH_LONG);
							ValnoZaInterface.response.responseData(ResponseListener.RESULT_PAYCODE_ERROR, "网络不给力");
							((Activity) mContext).finish();
						}
					}
				});
			}
		}.start();
	}
	
	/**
	 * The installed WeChat API level is compared with a fixed minimum. If it is high enough, the
	 * token_id from resultunifiedorder is handed to PayPlugin's H5 pay; if not, the error is
	 * reported and the activity finishes. This method is public, but it depends on msgApi and
	 * resultunifiedorder set in typeWX.
	 */
	public void wxpay(){

		boolean isPaySupported = msgApi.getWXAppSupportAPI() >= 570425345;
		if (isPaySupported) {
			Toast.makeText(mContext, "当前手机支持微信支付", Toast.LENGTH_SHORT).show();

			RequestMsg msg = new RequestMsg();
			// Map.get returns null when the server reply has no "token_id" entry.
			msg.setTokenId(resultunifiedorder.get("token_id"));// 微信支付tokenId
			msg.setTradeType(MainApplication.PAY_WX_WAP);
			PayPlugin.unifiedH5Pay((Activity) mContext, msg);
		
		} else {
			Toast.makeText(mContext, "当前手机未安装微信或版本太低", Toast.LENGTH_SHORT).show();
			ValnoZaInterface.response.responseData(ResponseListener.RESULT_PAYCODE_ERROR, "当前手机未安装微信或版本太低");
			((Activity) mContext).finish();
		}
		
	}

	/**
	 * 进入支付宝
	 */
	private void typeAli() {
		pd.show();
		// ---- 加入支付宝模块
		new Thread() {
			@Override
			public void run() {
				final Netable aliResult = conn.thirdPartyPayOrders(verifi, "6", "android");
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						pd.cancel();
						if (aliResult != null) { // 网络请求成功
							if ("0000".equals(aliResult.getCode())) {

								// pay() reads the order string from verifi, and the order id
								// stored here is what the later getWxOrAliResult query sends.
								verifi.setAlipayorderinfo(aliResult.getAlipayorderinfo());
								verifi.setOrderid(aliResult.getOrderid());
								verifi.setMchId(aliResult.getMchId());
								
								T.showShort(mContext, "开始调用支付宝支付...");
								pay();
								
							} else {
								T.show(mContext, aliResult.getMessage(), Toast.LENGTH_LONG);
								ValnoZaInterface.response.responseData(ResponseListener.RESULT_PAYCODE_ERROR, aliResult.getMessage());
								((Activity) mContext).finish();
							}
						} else {
							T.show(mContext, "网络不给力", Toast.LENGTH_LONG);
							ValnoZaInterface.response.responseData(ResponseListener.RESULT_PAYCODE_ERROR, "网络不给力");
							((Activity) mContext).finish();
						}
					}
				});
			}
		}.start();
	}
	
	/*
	 * call alipay sdk pay. 调用SDK支付
	 */
	public void pay() {
		// The order string is read once on the calling thread, before the payment thread starts.
		final String payInfo = this.verifi.getAlipayorderinfo(); // 返回 订单支付信息
		
		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask alipay = new PayTask((Activity) mContext);
				// 调用支付接口，获取支付结果
				String result = alipay.pay(payInfo);
				// PayTask.pay blocks until the user finishes in Alipay, which is why it runs off
				// the UI thread; its raw result goes to mAliHandler as SDK_PAY_FLAG.
				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				mAliHandler.sendMessage(msg);
			}
		};
		// ---- 必须异步调用
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}
	
	
	/**
	 * 进入第三方支付
	 */
	private void typeJhp() {
		pd.show();
		new Thread() {
			@Override
			public void run() {
				
				// The two requests run one after the other on this worker thread, and both must
				// return code "0000" for the combined screen to open.
				final Netable aliResult = conn.scanCodePayment(verifi, "6");
				final Netable wxResult = conn.scanCodePayment(verifi, "5");
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						pd.cancel();
						if (aliResult != null && wxResult != null) { // 网络请求成功
							if ("0000".equals(aliResult.getCode()) && "0000".equals(wxResult.getCode())) {
								// 启动支付方式
								Intent mIntent = new Intent(mContext, PayNoSelectionActivity.class);
								Bundle mBundle = new Bundle();
								
								mBundle.putInt(PayNoSelectionActivity.ACTION_FLAG, PayNoSelectionActivity.Flag_jhp);
								mBundle.putSerializable(PayNoSelectionActivity.VERIFI, verifi);
								mBundle.putString(PayNoSelectionActivity.ALI_MSG, aliResult.getMessage());
								mBundle.putString(PayNoSelectionActivity.WX_MSG, wxResult.getMessage());
								
								mIntent.putExtras(mBundle);
								((Activity) mContext).startActivityForResult(mIntent, START_CODE);
							} else {
								// If Alipay succeeded, WeChat is the failing side and its message
								// is shown; otherwise Alipay's message is used, even when both
								// failed.
								fail(("0000".equals(aliResult.getCode()) ? wxResult : aliResult).getMessage());
							}
						} else {
							fail("网络不给力");
						}
					}
				});
			}
		}.start();
	}
}
