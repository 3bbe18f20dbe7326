/*
 * Translucent waiting screen that verifies an order before payment. onCreate loads its layout from
 * the resource APK, reads the "params" map, has_selection and payTag from the intent, and sends
 * the map to conn.orderVerifi on a worker thread. On code "0000" it either opens PayActivity with
 * the verified Netable and finishes, or starts PaymentUtil directly and stays open for
 * onActivityResult. That callback queries the order state and reports it through
 * ValnoZaInterface.response. Every failure path reports RESULT_PAYCODE_ERROR and finishes. Back
 * presses and outside touches are swallowed while it runs.
 */
package com.valnoza.sdk;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valnoza.sdk.core.GetOtherApkRes;
import com.valnoza.sdk.core.ReflectResource;
import com.valnoza.sdk.entities.Netable;
import com.valnoza.sdk.net.NetConnection;
import com.valnoza.sdk.util.Constants;
import com.valnoza.sdk.util.DataManager;
import com.valnoza.sdk.util.PaymentUtil;
import com.valnoza.sdk.util.T;

import java.util.HashMap;

public class WaitingActivity extends Activity {
	
	private RelativeLayout bg;
	private LinearLayout cir_ll;
	private ImageView valnoza_waiting_logo;
	private TextView w_version;
	private ReflectResource resR;
	private HashMap<String, String> table;
	/**
	 * Created on the main thread in field initialisation; worker threads post their results
	 * through it.
	 */
	private Handler mHandler = new Handler();
	private NetConnection conn;
	/**
	 * Holds the verification reply first, then the later state query replaces it; both are read in
	 * runnables posted to the main thread.
	 */
	private Netable result = new Netable();
	private boolean hasSelection;//是否需要聚合页支付
	private int payTag;//支持的支付方式
	private ProgressDialog pd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 请求无标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 半透明无标题主题
		setTheme(android.R.style.Theme_Translucent);
		// 获取R文件资源
		Resources res = GetOtherApkRes.getResources(this, DataManager.ResAPK);
		// The layout is looked up by name in DataManager.ResAPK under the "com.valnoza.libs"
		// package.
		resR = new ReflectResource(res, "com.valnoza.libs");
		View view = resR.getResApkLayoutView(this, "valnoza_waiting_dialog");
		super.onCreate(savedInstanceState);
		// The view comes from the resource APK, so init receives this same instance to look up its
		// widgets.
		setContentView(view);
		// 初始化控件
		init(view);
		// 发送网络请求
		sendRequest();
	}

	private void sendRequest() {
		// table is null when the intent carries no "params" entry, and that case is reported as a
		// parameter error.
		if (table != null) {
			new Thread() {
				@Override
				public void run() {
					// ---------交易处理---------------
					result = conn.orderVerifi(table);
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							// A null reply is reported with a fixed network message; a non-"0000"
							// code uses the server message.
							if (result != null) {
								if ("0000".equals(result.getCode())) {
									Intent intent = new Intent();
									Bundle b = new Bundle();
									// 获取数据
									b.putSerializable("verifi", result);

									intent.putExtras(b);
									intent.setClass(WaitingActivity.this, PayActivity.class);

									// 做个跳转
									if (hasSelection) {
										// hasSelection defaults to true, so the selection page is
										// used unless the caller passes has_selection=false.
										WaitingActivity.this.startActivity(intent);
										WaitingActivity.this.finish();
									} else {
										// The activity stays open here, since the payment result
										// arrives in onActivityResult.
										startNoSelectionPayment();
										//隐藏View
										cir_ll.setVisibility(View.GONE);
									}
								} else {
									paramError(result.getMessage());
								}
							} else {
								paramError("网络不给力");
							}

						}
					});
				}
			}.start();
		} else {
			paramError("参数异常");
		}
	}

	/**
	 * 初始化
	 */
	private void init(View view) {
		// 初始化变量
		Bundle mBundle = getIntent().getExtras();
		// The extras must exist and "params" must hold a HashMap<String, String>.
		table = (HashMap<String, String>) mBundle.getSerializable("params");
		hasSelection = mBundle.getBoolean("has_selection", true);
		// Bundle.getInt returns 0 when "payTag" is absent; this value is passed to
		// PaymentUtil.startPayment.
		payTag = mBundle.getInt("payTag");
		// Both numeric arguments are 5000 here, much shorter than the 600000 used by RechargeF.
		conn = new NetConnection(this, 1000 * 5, 1000 * 5);

		w_version = (TextView) resR.getResApkWidgetView(view, "valnoza_waiting_version");
		cir_ll = (LinearLayout) resR.getResApkWidgetView(view, "cir_ll");
		valnoza_waiting_logo = (ImageView) resR.getResApkWidgetView(view, "valnoza_waiting_logo");
		bg = (RelativeLayout) resR.getResApkWidgetView(view, "bg");

		w_version.setText("V" + Constants.CURRVERSION);
		cir_ll.setBackgroundDrawable(resR.getResApkDrawable("valnoza_conner"));
		valnoza_waiting_logo.setBackgroundDrawable(resR.getResApkDrawable("valnoza_logo"));
		// Alpha 100 of 255 on black gives a dim backdrop about 39% opaque.
		bg.setBackgroundColor(Color.argb(100, 0, 0, 0));

	}

	/**
	 * 参数错误， 等待页面自动关闭， 支付结果回调
	 */
	private void paramError(String msg) {
		// ValnoZaInterface.response is dereferenced, so the caller must set it before starting
		// this activity.
		ValnoZaInterface.response.responseData(ResponseListener.RESULT_PAYCODE_ERROR, msg);
		finish();
	}

	/**
	 * 触碰边界界面处理
	 * 
	 * @param context
	 *            上下文
	 * @param event
	 *            触碰事件
	 * @return 是否处理
	 */
	private boolean isOutOfBounds(Activity context, MotionEvent event) {
		final int x = (int) event.getX();
		final int y = (int) event.getY();
		// Touches up to slop pixels past the decor edges still count as inside; with width 600 and
		// slop 16, x=610 is inside and x=620 is outside.
		final int slop = ViewConfiguration.get(context).getScaledWindowTouchSlop();
		final View decorView = context.getWindow().getDecorView();
		return (x < -slop) || (y < -slop) || (x > (decorView.getWidth() + slop)) || (y > (decorView.getHeight() + slop));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumed so the user cannot leave while the request is pending; other keys go to the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// An outside ACTION_DOWN is consumed before super.onTouchEvent, where an outside touch
			// could otherwise close the activity.
			if (isOutOfBounds(this, event)) {
				return true;
			}
		}
		return super.onTouchEvent(event);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * 无支付页面直接进入支付流程
	 */
	private void startNoSelectionPayment() {
		new PaymentUtil(this, result).startPayment(payTag);
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result for PaymentUtil.START_CODE only closes this screen, without calling the
        // response listener.
        if (requestCode == PaymentUtil.START_CODE) {
            finish();
            return;
        }

        // With no data, a toast is shown and the activity closes without notifying the response
        // listener.
        if (data == null) {
            T.showShort(this, "数据错误");
        finish();
        return;
        }
        String respCode = data.getExtras().getString("resultCode");
    respCode = "success";
        if (!TextUtils.isEmpty(respCode) && respCode.equalsIgnoreCase("success")) {
            //获取订单支付结果
            pd = new ProgressDialog(this);
            pd.setTitle("");
            pd.setMessage("加载中,请稍候");
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.show();
            new Thread() {
                @Override
                public void run() {
                    // Queries the order state using the verified Netable, then replaces result
                    // with the reply.
                    result = conn.getWxOrAliResult(result);
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            pd.cancel();
                            if (result != null) {
                                // State "4" means success and "0" means unpaid; any other state is
                                // a failure. Each branch calls the listener once and finishes.
                                if (result.getState().equals("4")) {
                                    ValnoZaInterface.response.responseData(ResponseListener.RESULT_PAYCODE_OK, "支付成功");
                                    T.showShort(WaitingActivity.this, "支付成功啦！");
                                    finish();
                                } else if (result.getState().equals("0")) {
                                    ValnoZaInterface.response.responseData(ResponseListener.RESULT_PAYCODE_ERROR, "用户未支付");
                                    T.showShort(WaitingActivity.this, "未支付，亲！");
                                    finish();
                                } else {
                                    ValnoZaInterface.response.responseData(ResponseListener.RESULT_PAYCODE_ERROR, "支付失败");
                                    T.showShort(WaitingActivity.this, "支付失败啦！");
                                    finish();
                                }
                            } else {
                                ValnoZaInterface.response.responseData(ResponseListener.RESULT_PAYCODE_ERROR, "网络不给力");
                                T.showShort(WaitingActivity.this, "网络不给力,请加油！");
                                finish();
                            }
                        }
                    });
                }
            }.start();
        } else {
            // Any respCode other than "success" (compared case-insensitively) is reported as
            // unpaid.
            ValnoZaInterface.response.responseData(ResponseListener.RESULT_PAYCODE_ERROR, "用户未支付");
            T.showShort(this, "未支付，亲！");
            finish();
        }
    }


}
