/*
 * Shows the payment methods allowed for one order and starts the flow for the one the user picks.
 * onCreateView loads the layout from an external resource APK and builds one list entry per known
 * channel code in the order summary verifi. It then routes item clicks to a routine for each
 * method. Each routine shows the shared progress dialog, calls NetConnection on a new thread,
 * stores the reply in a field, and posts back through mHandler. There it checks the fragment is
 * still attached before switching PayActivity to the next fragment or showing the server's
 * message. Alipay adds a second round: PayTask's result goes to mAliHandler, and after the user
 * confirms a dialog the server is asked for the final order state.
 */
package com.valnoza.sdk;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.valnoza.sdk.core.GetOtherApkRes;
import com.valnoza.sdk.core.ReflectResource;
import com.valnoza.sdk.entities.Card;
import com.valnoza.sdk.entities.Netable;
import com.valnoza.sdk.entities.PayResult;
import com.valnoza.sdk.entities.Paychannelinfo;
import com.valnoza.sdk.net.NetConnection;
import com.valnoza.sdk.util.BankConstants;
import com.valnoza.sdk.util.DataManager;
import com.valnoza.sdk.util.MyApplication;
import com.valnoza.sdk.util.T;
import com.valnoza.sdk.util.encode.CryptTool;
import com.switfpass.pay.MainApplication;
import com.switfpass.pay.activity.PayPlugin;
import com.switfpass.pay.bean.RequestMsg;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.Map;

/**
 * 支付首页面选择不同支付方式的Fragment
 */
@SuppressLint("ValidFragment")
public class HomeF extends Fragment {

	private ListView mListView;// 支付方式列表对象
	private MyAdapter adapter;// 支付方式列表的适配器,用于填充支付方式列表内容
	/**
	 * Filled once by init in channel order; the click position in mListView indexes into this list
	 * to find the chosen method.
	 */
	private ArrayList<Card> cardList = new ArrayList<Card>();// 支付方式列表

	private ReflectResource resR;
	private Handler mHandler = new Handler();
	private NetConnection conn;
	private TextView tv_pay_money;// 支付金额显示TextView对象
	private TextView name_tv;// 商品描述/商品名称显示TextView对象

	/**
	 * Holds the final order status returned by getWxOrAliResult in the Alipay flow; null means no
	 * reply came back.
	 */
	private Netable result = null;// 网络请求结果对象
	/**
	 * Reply fields like this one are written on a worker thread and read in the runnable posted to
	 * mHandler; each new request overwrites the previous reply.
	 */
	private Netable bankResult = null;// 银行卡支付方式网络请求结果对象
	private Netable netableResult = null;// 游戏点卡支付方式网络请求结果对象

	private Netable wxResult = null;// 微信支付方式网络请求结果对象
	private Netable aliResult = null;// 支付宝支付方式网络请求结果对象
	/**
	 * Passed to the constructor and shared by every routine; the WeChat and Alipay routines write
	 * server-returned order ids and order info into it, which later steps read back.
	 */
	private Netable verifi;// 信息总汇对象,总的支付信息
	private ProgressDialog pd;// 网络请求,加载进度显示对话框
	/**
	 * Built by typePlay together with numberResult: entry i holds a game card stock name, and
	 * numberResult entry i holds the quota values listed under that name.
	 */
	private ArrayList<String> typeResult = new ArrayList<String>();
	private ArrayList<ArrayList<String>> numberResult = new ArrayList<ArrayList<String>>();

	/**
	 * 支付宝SDK_PAY_FLAG
	 */
	private static final int SDK_PAY_FLAG = 1;
	/**
	 * mAliHandler handles this flag by showing msg.obj in a toast.
	 */
	private static final int SDK_CHECK_FLAG = 2;

	/**
	 * Set from the Alipay resultStatus and read again in the dialog's click handler to choose
	 * between a server query, a cancel report or closing the page.
	 */
	private int code = 0;// 支付宝返回码,判断支付结果
	private final String TAG = "AliF2";// 本页面标签
	private String resmsg = "";// 提示信息

	/** 微信支付信息 */
	private PayReq req;
	private IWXAPI msgApi;// 发送到微信的请求
	private String APPID;
	/**
	 * Set by typeWX from the server reply; wxpay reads its "token_id" entry, so it must be filled
	 * before wxpay runs.
	 */
	Map<String, String> resultunifiedorder;

	/**
	 * 本类结构函数
	 *
	 * @param verifi
	 *            信息总汇对象
	 */
	public HomeF(Netable verifi) {
		// verifi must be non-null, since init and every payment routine dereference it without a
		// check.
		this.verifi = verifi;
	}

	/**
	 * 支付宝支付
	 * 将交易信息封装好,便于去拉起支付宝进行支付操作
	 *
	 * @param view
	 */
	public void pay(View view) {
		// 订单信息
		final String payInfo = verifi.getAlipayorderinfo();

		// PayTask.pay blocks until the Alipay flow ends, so it runs off the main thread and its
		// result string reaches the UI only through mAliHandler as SDK_PAY_FLAG.
		Runnable payRunnable = new Runnable() {
			@Override
			public void run() {
				PayTask alipay = new PayTask(getActivity());
				String result = alipay.pay(payInfo);// 将订单信息传递给PayTask进行支付。
				// 获取支付宝返回消息的Message,发送给Handler进行处理
				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				mAliHandler.sendMessage(msg);
			}
		};

		Thread payThread = new Thread(payRunnable);// 新建线程,处理支付消息
		payThread.start();
	}

	/**
	 * Depends on typeWX having set msgApi and resultunifiedorder first; both are null until then.
	 */
	public void wxpay() {
		// Compares the installed WeChat API level with a fixed minimum; below it only a toast is
		// shown and no payment starts.
		boolean isPaySupported = msgApi.getWXAppSupportAPI() >= 570425345;
		if (isPaySupported) {
			Toast.makeText(getActivity(), "当前手机支持微信支付", Toast.LENGTH_SHORT).show();

			// Passes the server-issued token_id to PayPlugin as a WAP trade; the outcome is
			// handled outside this fragment, using the objects typeWX stored in MyApplication.
			RequestMsg msg = new RequestMsg();
			msg.setTokenId(resultunifiedorder.get("token_id"));
			// 微信wap支付
			msg.setTradeType(MainApplication.PAY_WX_WAP);

			PayPlugin.unifiedH5Pay(getActivity(), msg);
		} else {
			Toast.makeText(getActivity() , "当前手机未安装微信或版本太低", Toast.LENGTH_SHORT).show();
		}
	}

			/**
             * 支付宝异步信息处理方法
             *
             */
			private Handler mAliHandler = new Handler() {
				// Receives the Alipay result posted by pay's worker thread and also runs the
				// result-query runnable posted from the query thread.
				@SuppressWarnings("unused")
				public void handleMessage(Message msg) {
					switch (msg.what) {
						// 支付结果
						case SDK_PAY_FLAG: {
							PayResult payResult = new PayResult((String) msg.obj);

							String resultStatus = payResult.getResultStatus();
							// resultStatus must be a numeric string here, because Integer.valueOf
							// is applied to it directly.
							code = Integer.valueOf(resultStatus);
							Log.i(TAG, "返回码：" + code);

							// Chooses the dialog text; any code other than the four listed reads
							// as failure, so for example 6002 shows 支付失败.
							switch (code) {
								case 9000:
									resmsg = "支付已完成！";
									break;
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
							// 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
							AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
							builder.setTitle("支付宝支付");
							builder.setMessage("支付结果:" + resmsg);
							builder.setCancelable(false);
							builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
								@SuppressLint("NewApi")
								public void onClick(DialogInterface dialog, int which) {
									// A new progress dialog replaces the one built by init, and
									// this click handler creates it again on each call.
									pd = new ProgressDialog(getActivity());
									pd.setTitle("");
									pd.setMessage("加载中,请稍候");
									pd.setCancelable(false);
									pd.setCanceledOnTouchOutside(false);
									pd.show();
									// Codes 9000 and 8000 both lead to a server query, so a
									// pending result is settled by the server's order state rather
									// than by Alipay's code.
									if (code == 9000 || code == 8000) {
										Log.i(TAG, "原始订单信息:" + verifi);
										new Thread() {
											public void run() {
												pd.cancel();
												result = conn.getWxOrAliResult(verifi);
												mAliHandler.post(new Runnable() {
													public void run() {
														if (getActivity() == null) return;// 页面已关闭
														pd.cancel();
														if (result != null) {
															// Only state "4" counts as paid; it opens the
															// success fragment with the product name and amount,
															// and any other state is reported to the SDK
															// listener as an error.
															if (result.getState().equals("4")) {
																Log.d(TAG, "支付成功!" + result.getState());
																T.showShort(getActivity(), "支付成功");
																((PayActivity)getActivity()).changeFrament(PayActivity.Flag_success, new PayResultF(verifi.getMerinfo().getProductname(), verifi.getPaymoney()));
															} else {
																ValnoZaInterface.response.responseData(ResponseListener.RESULT_PAYCODE_ERROR, "支付失败");
																Log.d(TAG, result.getState() + "支付失败，" + ResponseListener.RESULT_PAYCODE_ERROR);
																T.showShort(getActivity(), "支付失败，请您重新尝试或选取其他支付方式！");
															}
														} else {
															ValnoZaInterface.response.responseData(ResponseListener.RESULT_PAYCODE_ERROR, "网络不给力,请查询支付状态");
															Log.d(TAG, "result is null ，网络不给力，支付状态未知" + ResponseListener.RESULT_PAYCODE_ERROR);
															T.showShort(getActivity(), "网络不给力，您受累了，请重试！");
														}
													}
												});
											}
										}.start();
									} else if (code == 6001) {
										// A cancel reports the error to the SDK listener but
										// leaves the page open, so the user can choose another
										// method; the branch below also closes the activity.
										pd.cancel();
										ValnoZaInterface.response.responseData(ResponseListener.RESULT_PAYCODE_ERROR, resmsg);
										Log.i(TAG, "result is null ----- " + ResponseListener.RESULT_PAYCODE_ERROR);
									} else {
										pd.cancel();
										ValnoZaInterface.response.responseData(ResponseListener.RESULT_PAYCODE_ERROR, resmsg);
										Log.i(TAG, "result is null ----- " + ResponseListener.RESULT_PAYCODE_ERROR);
										T.showShort(getActivity(), "支付异常啦。。。。");
										getActivity().finish();
									}
									dialog.dismiss();
								}
							});
							AlertDialog dialog = builder.create();
							dialog.setCanceledOnTouchOutside(false);
							dialog.show();
							break;
						}
						// 检查结果
						case SDK_CHECK_FLAG: {
							Toast.makeText(getActivity(), "检查结果为：" + msg.obj, Toast.LENGTH_SHORT)
									.show();

							break;
						}
						default:
							break;
					}
				}
			};

			@Nullable
			@Override
			public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
									 @Nullable Bundle savedInstanceState) {
				// The layout and widgets come from the resource APK named by DataManager.ResAPK
				// and are looked up by name, so resR must exist before init runs.
				Resources res = GetOtherApkRes.getResources(getActivity(), DataManager.ResAPK);
				resR = new ReflectResource(res, "com.valnoza.libs");
				View view = resR.getResApkLayoutView(getActivity(), "home");

				// conn must be created before setListener enables clicks, because every payment
				// routine uses it.
				conn = new NetConnection(getActivity(), 10 * 1000, 10 * 1000);
				init(view);// 初始化页面
				setListener();// 设置点击事件的监听
				return view;
			}

			/**
			 * Reports msg to the SDK response listener with RESULT_PAYCODE_ERROR.
			 */
			private void paramsError(String msg) {
				ValnoZaInterface.response.responseData(ResponseListener.RESULT_PAYCODE_ERROR, msg);
			}

			/**
             * 初始化页面
             *
             * @param view
             *            对应的页面
             */
			private void init(View view) {
				// 支付方式从数据源中获取
				ArrayList<Paychannelinfo> channel = verifi.getPaychannelinfo();
				// Matches each channel code against fixed strings. 100002 adds two entries, debit
				// then credit, and unknown codes add nothing, so an order with no known channel
				// gives an empty list. A repeated code adds its entries again.
				for (int i = 0; i < channel.size(); i++) {
					/* 储蓄卡 */
					if ("100002".equals(channel.get(i).getPaychannel())) {
						Card c1 = new Card();
						c1.setId("zsht_debit");
						c1.setName("储蓄卡");
						c1.setType(PayActivity.Flag_bank);
						cardList.add(c1);
						Card c2 = new Card();
						c2.setId("zsht_credit");
						c2.setType(PayActivity.Flag_credit);
						c2.setName("信用卡");
						cardList.add(c2);
					}
					/* 充值卡 */
					if ("100003".equals(channel.get(i).getPaychannel())) {
						Card c3 = new Card();
						c3.setType(PayActivity.Flag_phone);
						c3.setId("czk_logo");
						c3.setName("充值卡");
						cardList.add(c3);
					}
					/* 游戏点卡 */
					if ("100004".equals(channel.get(i).getPaychannel())) {
						Card c4 = new Card();
						c4.setType(PayActivity.Flag_play);
						c4.setId("dk_logo");
						c4.setName("游戏点卡");
						cardList.add(c4);
					}
					/* 微信 */
					if ("100005".equals(channel.get(i).getPaychannel())) {
						Card c5 = new Card();
						c5.setType(PayActivity.Flag_wx);
						c5.setId("wx_logo");
						c5.setName("微信支付");
						cardList.add(c5);
					}
					/* 支付宝 */
					if ("100006".equals(channel.get(i).getPaychannel())) {
						Card c6 = new Card();
						c6.setType(PayActivity.Flag_ali);
						c6.setId("ali_logo");
						c6.setName("支付宝");
						cardList.add(c6);
					}
					/* 聚合富支付 */
					if ("100022".equals(channel.get(i).getPaychannel())) {
						Card c7 = new Card();
						c7.setType(PayActivity.Flag_jhp);
						c7.setId("valnoza_logo");
						c7.setName("聚合富支付");
						cardList.add(c7);
					}
				}

				// One dialog is shared by every payment routine: each shows it before its request
				// and cancels it in the posted runnable.
				pd = new ProgressDialog(getActivity());
				pd.setTitle("");
				pd.setMessage("加载中,请稍候");
				pd.setCancelable(false);
				pd.setCanceledOnTouchOutside(false);

				mListView = (ListView) resR.getResApkWidgetView(view, "mListView");
				adapter = new MyAdapter(getActivity(), "pp_home_grid_item", cardList, resR);
				mListView.setAdapter(adapter);

				tv_pay_money = (TextView) resR.getResApkWidgetView(view, "tv_pay_money");
				name_tv = (TextView) resR.getResApkWidgetView(view, "name_tv");
				// productname must be non-null, because trim is called on it directly.
				name_tv.setText(verifi.getMerinfo().getProductname().trim());// 设置商品/商品描述
				tv_pay_money.setText(verifi.getPaymoney());// 设置商品总价
			}

			/**
             * 设置监听
             */
			private void setListener() {
				mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// The clicked entry's type, not its position, picks the routine; debit and
						// credit share doBankCardInit with the flags "2" and "1".
						switch (cardList.get(position).getType()) {
							case PayActivity.Flag_bank:
								doBankCardInit("2");
								break;
							case PayActivity.Flag_credit:
								doBankCardInit("1");
								break;
							case PayActivity.Flag_play:
								typePlay();
								break;
							case PayActivity.Flag_phone:
								typeRecharge();
								break;
							case PayActivity.Flag_wx:
								typeWX();
								break;
							case PayActivity.Flag_ali:
								typeAli();
								break;
							case PayActivity.Flag_jhp:
								typeJhp();
								break;
							default:
								break;
						}
					}
				});
			}

			/**
	 * 充值卡支付方式
	 */
	private void typeRecharge() {
		pd.show();
		new Thread() {
			public void run() {
				// The MAC input is merid=<id>&paymoney=<amount> followed directly by the md5 key
				// with no separator. For example, merid 88, amount 1.00 and key K give
				// merid=88&paymoney=1.00K, which is then MD5-digested.
				String mac = "merid=" + verifi.getMerinfo().getMerid() + "&" + "paymoney" + "="
						+ verifi.getPaymoney() + verifi.getMd5key();
				try {
					mac = CryptTool.md5Digest(mac);
				} catch (Exception e) {
					e.printStackTrace();
				}
				result = conn.rechargeNumber(verifi, mac);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (getActivity() == null) return;// 页面已关闭
						pd.cancel();
						if (result != null) {
							if ("0000".equals(result.getCode())) {
								// A 0000 reply with an empty denomination list means no card value
								// fits this amount, which the user sees as an amount-too-large
								// message.
								if (result.getPhonecardmoney().length > 0) {
									((PayActivity) getActivity()).changeFrament(PayActivity.Flag_phone, new RechargeF(
											result.getPhonecardmoney(), verifi));
								} else {
									T.show(getActivity(), "金额太大,不适合此类支付方式", Toast.LENGTH_LONG);
								}
							} else {
								T.show(getActivity(), result.getMessage(), Toast.LENGTH_LONG);
							}
						} else {
							T.show(getActivity(), "网络不给力", Toast.LENGTH_LONG);
						}
					}
				});
			}
		}.start();
	}

	/**
	 * 游戏点卡支付方式
	 */
	private void typePlay() {
		pd.show();
		new Thread() {
			public void run() {
				String mac = "merid=" + verifi.getMerinfo().getMerid() + "&" + "paymoney" + "="
						+ verifi.getPaymoney() + verifi.getMd5key();
				try {
					mac = CryptTool.md5Digest(mac);
				} catch (Exception e) {
					e.printStackTrace();
				}
				netableResult = conn.playNumber(verifi, mac);
				// Groups adjacent entries that share a stock name. For example, stocks A, A, B
				// with quotas 10, 20, 30 give typeResult [A, B] and numberResult [[10, 20], [30]].
				// Only neighbours merge, so A, B, A makes two A groups.
				if (netableResult != null && netableResult.getGamecardtype() != null) {
					String tmpName = "";
					for (int i = 0; i < netableResult.getGamecardtype().length; i++) {
						String stockname = netableResult.getGamecardtype()[i].getStockname();
						if (stockname.equals(tmpName)) {
							numberResult.get(numberResult.size() - 1).add(
									netableResult.getGamecardtype()[i].getQuotavalue() + "");
						} else {
							tmpName = stockname;
							typeResult.add(tmpName);
							numberResult.add(new ArrayList<String>());
							numberResult.get(numberResult.size() - 1).add(
									netableResult.getGamecardtype()[i].getQuotavalue() + "");
						}
					}
				}
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (getActivity() == null) return;// 页面已关闭
						pd.cancel();
						if (netableResult != null) {
							if ("0000".equals(netableResult.getCode())) {
								// Both grouped lists must be non-empty before PlayCardF is shown.
								if (typeResult.size() > 0 && numberResult.size() > 0) {
									((PayActivity) getActivity()).changeFrament(PayActivity.Flag_play, new PlayCardF(
											netableResult.getGamecardtype(), verifi, typeResult, numberResult));
								} else {
									T.show(getActivity(), "金额太大,不适合此类支付方式", Toast.LENGTH_LONG);
								}
							} else {
								T.show(getActivity(), netableResult.getMessage(), Toast.LENGTH_LONG);
							}
						} else {
							T.show(getActivity(), "网络不给力", Toast.LENGTH_LONG);
						}
					}
				});
			}
		}.start();
	}

	/**
	 * 微信支付方式
	 */
	private void typeWX() {
		pd.show();
		new Thread() {
			public void run() {
				// Channel "5" requests a WeChat order, the same code typeJhp uses for its WeChat
				// request.
				wxResult = conn.thirdPartyPayOrders(verifi, "5", "android");
				mHandler.post(new Runnable() {
					public void run() {
						if (getActivity() == null) return;// 页面已关闭
						pd.cancel();
						if (wxResult != null) {
							if ("0000".equals(wxResult.getCode())) {

								// Order data from the reply is copied into verifi first, because
								// the later steps and the stored "org_order" object read it from
								// there.
								verifi.setWechatpayorderinfo(wxResult.getWechatpayorderinfo());
								verifi.setMchId(wxResult.getMerid());
								verifi.setOrderid(wxResult.getOrderid());
								verifi.setCode(wxResult.getCode());
								resultunifiedorder = wxResult.getWechatpayorderinfo();
								// 微信回调页面WXPayEntryActivity据此查询订单并显示成功页
								MyApplication app = (MyApplication) getActivity().getApplication();
								// Stores the order and the hosting activity in MyApplication under
								// the keys "org_order" and "home_f".
								app.putObject("org_order", verifi);
								app.putObject("home_f", getActivity());
								// msgApi must be created before wxpay, which calls
								// getWXAppSupportAPI on it.
								msgApi = WXAPIFactory.createWXAPI(getActivity(),
										"YOUR_WX_APP_ID");
								msgApi.registerApp("YOUR_WX_APP_ID");
								wxpay();
							} else {
								// A failed reply is reported to the SDK listener and closes the
								// activity, while a null reply below only shows a toast and keeps
								// the page open.
								T.show(getActivity(), wxResult.getMessage(), Toast.LENGTH_LONG);
								ValnoZaInterface.response.responseData(ResponseListener.RESULT_PAYCODE_ERROR, wxResult.getMessage());
								getActivity().finish();
							}
						} else {
							T.show(getActivity(), "网络不给力", Toast.LENGTH_LONG);

						}
					}
				});
			}
		}.start();
	}

	/**
	 * 支付宝支付方式
	 */
	private void typeAli() {
		pd.show();
		new Thread() {
			public void run() {
				aliResult = conn.thirdPartyPayOrders(verifi, "6", "android");
				mHandler.post(new Runnable() {
					public void run() {
						if (getActivity() == null) return;// 页面已关闭
						pd.cancel();
						if (aliResult != null) {
							if ("0000".equals(aliResult.getCode())) {
								// pay reads getAlipayorderinfo from verifi, so the order info must
								// be stored here before pay is called.
								verifi.setAlipayorderinfo(aliResult.getAlipayorderinfo());
								verifi.setOrderid(aliResult.getOrderid());
								verifi.setMchId(aliResult.getMchId());
								T.showShort(getActivity(), "开始调用支付宝支付...");
								pay(getView());
							} else {
								T.show(getActivity(), aliResult.getMessage(), Toast.LENGTH_LONG);
								ValnoZaInterface.response.responseData(ResponseListener.RESULT_PAYCODE_ERROR, aliResult.getMessage());
								getActivity().finish();
							}
						} else {
							T.show(getActivity(), "网络不给力", Toast.LENGTH_LONG);
						}
					}
				});
			}
		}.start();
	}

	/**
	 * 聚合富支付方式
	 */
	private void typeJhp() {
		pd.show();
		new Thread() {
			public void run() {
				// Requests two orders in sequence, Alipay ("6") then WeChat ("5"); JhpF opens only
				// when both replies return 0000, and it receives each reply's message.
				aliResult = conn.scanCodePayment(verifi, "6");
				wxResult = conn.scanCodePayment(verifi, "5");
				mHandler.post(new Runnable() {
					public void run() {
						if (getActivity() == null) return;// 页面已关闭
						pd.cancel();
						if (aliResult != null && wxResult != null) {
							if ("0000".equals(aliResult.getCode())
									&& "0000".equals(wxResult.getCode())) {
								((PayActivity) getActivity()).changeFrament(PayActivity.Flag_jhp, new JhpF(verifi,
										aliResult.getMessage(), wxResult.getMessage()));
							} else {
								// Shows the message of the failing reply: WeChat's when Alipay
								// succeeded, otherwise Alipay's.
								T.show(getActivity(), ("0000".equals(aliResult.getCode()) ? wxResult : aliResult).getMessage(), Toast.LENGTH_LONG);
							}
						} else {
							T.show(getActivity(), "网络不给力", Toast.LENGTH_LONG);
						}
					}
				});
			}
		}.start();
	}

	/**
	 * 快捷支付发起并加载进度显示对话框
	 */
	private void doBankCardInit(String flagCredit) {
		pd.show();
		new Thread() {
			public void run() {
				// flagCredit is "1" for credit card and "2" for debit card; it is passed to the
				// server and read again below to pick the fragment flag.
				bankResult = conn.quickPayment(verifi, flagCredit);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (getActivity() == null) return;// 页面已关闭
						pd.cancel();
						if (bankResult != null) {
							if ("0000".equals(bankResult.getCode())) {
								// Keeps the order id in static BankConstants and clears every card
								// field, so PaymentF starts with no values left from an earlier
								// entry.
								BankConstants.Orderid = bankResult.getOrderid();
								BankConstants.CardNumber = "";// 卡号
								BankConstants.PersonID = "";// 身份证号码
								BankConstants.AccountName = "";// 户名
								BankConstants.PhoneNumber = "";// 银行预留手机号
								BankConstants.VALIDTHRU = "";// 信用卡有效期
								BankConstants.CVV2 = "";// 信用卡后3位

								if ("1".equals(flagCredit)) {
									((PayActivity) getActivity()).changeFrament(PayActivity.Flag_credit, new PaymentF(
											verifi, BankConstants.Orderid));
								} else {
									((PayActivity) getActivity()).changeFrament(PayActivity.Flag_bank, new PaymentF(
											verifi, BankConstants.Orderid));
								}
							} else {
								T.show(getActivity(), bankResult.getMessage(), Toast.LENGTH_LONG);
							}
						} else {
							T.show(getActivity(), "网络不给力", Toast.LENGTH_LONG);
						}
					}
				});
			}
		}.start();
	}

}
