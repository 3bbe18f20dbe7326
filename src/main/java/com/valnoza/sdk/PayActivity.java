/*
 * Hosts the payment flow. It loads its layout and drawables from an external resource package,
 * reads the order Netable from the intent and swaps pages into the body container through
 * changeFrament, which also records the current page in the static actionFlag. The header back
 * button and the back key both go to managerBackPress, which steps back a page or reports a result
 * to ValnoZaInterface.response and closes. The right header button opens a help dialog for the
 * current page's channel. When a wallet page returns, onActivityResult queries the server on a
 * worker thread and reports the outcome on the main thread.
 */
package com.valnoza.sdk;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.valnoza.sdk.core.GetOtherApkRes;
import com.valnoza.sdk.core.ReflectResource;
import com.valnoza.sdk.entities.Netable;
import com.valnoza.sdk.net.NetConnection;
import com.valnoza.sdk.util.BankConstants;
import com.valnoza.sdk.util.DataManager;
import com.valnoza.sdk.util.T;
import com.valnoza.sdk.wxapi.PayNoSelectionActivity;

public class PayActivity extends FragmentActivity {
	private Fragment home;
	private ImageButton zsht_head_back;
	private Button zsht_head_right;
	/**
	 * Static, so it is shared by every instance and by the static changeFrament; it changes only
	 * inside changeFrament.
	 */
	public static int actionFlag = 0;
	public static final int Flag_home = 0;
	public static final int Flag_bank = 1;
	public static final int Flag_credit = 2;
	public static final int Flag_play = 3;
	public static final int Flag_phone = 4;
	public static final int Flag_success = 8;
	/**
	 * Card payment pages. Pressing back on them returns to the matching PaymentF page (Flag_bank
	 * or Flag_credit).
	 */
	public static final int Flag_bankpay = 11;
	public static final int Flag_creditpay = 22;
	public static final int Flag_wx = 5;//微信
	public static final int Flag_ali = 6;//支付宝
	public static final int Flag_jhp = 7;
	/**
	 * One dialog is reused for every page; setData refreshes its content before each show.
	 */
	private WebDialogF agree = new WebDialogF();
	
	private ReflectResource resR;
	private LinearLayout body;
	private ImageView title;
    protected Netable verifi= new Netable();
	NetConnection conn = new NetConnection(this,10*1000,10*1000);
	/**
	 * Created on the activity's construction thread and used to post query results back to the UI.
	 */
	private Handler mHandler= new Handler();
	ProgressDialog pd;
	/**
	 * Written by the query thread and read in the Runnable it posts, so the read happens after the
	 * write.
	 */
	Netable result;//微信/支付宝支付结果
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Android requires window features to be requested before content is added, so this
		// precedes setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Resources res = GetOtherApkRes.getResources(this, DataManager.ResAPK);
		resR = new ReflectResource(res, "com.valnoza.libs");
		
		View view =resR.getResApkLayoutView(this, "zsht_home");
		// The pages take their data through constructors, so the system cannot rebuild them from a
		// saved state; none is restored, and the pages start again from the intent.
		super.onCreate(null);
		setContentView(view);
		init(view);
		setListener();
		// This must come after init so HomeF receives the Netable from the intent instead of the
		// empty default.
		changeFrament(Flag_home,new HomeF(verifi));
	}

	private void init(View view) {
		Bundle mBundle = getIntent().getExtras();
		// The intent must carry extras holding a Serializable "verifi"; it replaces the empty
		// Netable created with the field.
		verifi = (Netable) mBundle.getSerializable("verifi");
		
		body = (LinearLayout) resR.getResApkWidgetView(view, "body");
		zsht_head_right = (Button) resR.getResApkWidgetView(view, "zsht_head_right");
		zsht_head_back = (ImageButton)resR.getResApkWidgetView(view, "zsht_head_back");
		title = (ImageView) resR.getResApkWidgetView(view, "title");
		zsht_head_back.setImageDrawable(resR.getResApkDrawable("zsht_btn_title_back_normal"));
		title.setImageDrawable(resR.getResApkDrawable("zsht_title_text"));
		// The back and right buttons get separate StateListDrawable instances from the same image
		// pair, because one Drawable keeps a single set of bounds and state and cannot back two
		// views.
		StateListDrawable drawable = new StateListDrawable();  
        drawable.addState(new int[]{- android.R.attr.state_pressed}, resR.getResApkDrawable("back_nomal"));//未按下
        drawable.addState(new int[]{android.R.attr.state_pressed}, resR.getResApkDrawable("zsht_btn_title_back_press"));//按下
        StateListDrawable drawback = new StateListDrawable();  
        drawback.addState(new int[]{- android.R.attr.state_pressed}, resR.getResApkDrawable("back_nomal"));//未按下
        drawback.addState(new int[]{android.R.attr.state_pressed}, resR.getResApkDrawable("zsht_btn_title_back_press"));//按下
		zsht_head_back.setBackgroundDrawable(drawback);
		zsht_head_right.setBackgroundDrawable(drawable);
	}

	private void setListener() {
		zsht_head_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				managerBackPress();
			}
		});
		zsht_head_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Picks the channel code of the page named by actionFlag. changeFrament makes the
				// button visible only on these seven pages, so taps normally arrive only with one
				// of these flags.
				switch (actionFlag) {
				case Flag_bank: 
					agree.setData(verifi,PaymentF.paychannel, "2");//银行卡支付
					break;
				case Flag_credit:
					agree.setData(verifi,PaymentF.paychannel, "2");//信用卡支付
					break;
				case Flag_phone:
					agree.setData(verifi,RechargeF.paychannel, "2");//话费卡支付
					break;
				case Flag_play:
					agree.setData(verifi,PlayCardF.paychannel, "2");
					break;
				case Flag_wx:
					agree.setData(verifi,WxF.paychannel, "2");//微信支付
					break;
				case Flag_ali:
					agree.setData(verifi,AliF.paychannel, "2");//支付宝支付
					break;
				case Flag_jhp:
					agree.setData(verifi,JhpF.paychannel, "2");
					break;
				}
				// A theme of 0 keeps the dialog's default theme and only drops the title.
				agree.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
				agree.show(getSupportFragmentManager(), "help");
			}
		});
	}
	/*
	 * 在承载页面的Activity(PayActivity或PayNoSelectionActivity)中切换
	 */
	public static void changeFrament(Activity host, int actionFlag, Fragment f) {
		// Any host that is not a PayActivity is cast to PayNoSelectionActivity; a host of any
		// other type throws ClassCastException.
		if (host instanceof PayActivity) {
			((PayActivity) host).changeFrament(actionFlag, f);
		} else {
			((PayNoSelectionActivity) host).changeFrament(actionFlag, f);
		}
	}

	/*
	 * 切换
	 * actionFlag标识 哪个页面
	 */
	public void changeFrament(int actionFlag,Fragment f){
		// actionFlag is static, so this updates the flag shared by every instance.
		this.actionFlag = actionFlag;
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		// The container id is looked up by name in the external package, so the loaded layout must
		// contain a view named "body".
		transaction.replace(resR.getResApkWidgetViewID("body"), f);
		// Allows the swap even after onSaveInstanceState; onCreate restores no saved page anyway.
		transaction.commitAllowingStateLoss();
		// The help button is shown only on the seven channel pages and hidden on home, success and
		// the card-payment pages.
		if(actionFlag==Flag_credit||actionFlag==Flag_bank||actionFlag==Flag_phone
				||actionFlag==Flag_play||actionFlag==Flag_wx||actionFlag==Flag_ali
				||actionFlag==Flag_jhp){
			zsht_head_right.setVisibility(View.VISIBLE);
		}else{
			zsht_head_right.setVisibility(View.INVISIBLE);
		}
	}
	/*
	 * 返回上一级页面
	 */
	private void managerBackPress(){
		// Example chain: on Flag_bankpay, back shows PaymentF under Flag_bank; back again shows
		// HomeF under Flag_home; back once more reports "放弃支付" as an error and finishes. Unknown
		// flags do nothing.
		switch (actionFlag) {
		case Flag_home:
			ValnoZaInterface.response.responseData(ResponseListener.RESULT_PAYCODE_ERROR, "放弃支付");
			finish();
			break;
		case Flag_success:
			ValnoZaInterface.response.responseData(ResponseListener.RESULT_PAYCODE_OK, "支付成功");
			finish();
			break;
		case Flag_creditpay:
			changeFrament(Flag_credit,new PaymentF(verifi,BankConstants.Orderid));
			break;
		case Flag_bankpay:
			changeFrament(Flag_bank,new PaymentF(verifi,BankConstants.Orderid));
			break;
		case Flag_bank:
		case Flag_credit:
		case Flag_play:
		case Flag_phone:
		case Flag_wx:
		case Flag_ali:
		case Flag_jhp:
			changeFrament(Flag_home,new HomeF(verifi));
			break;
		default:
			break;
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is always consumed, so the system never closes the activity directly; all
		// back navigation follows managerBackPress.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			managerBackPress();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the static bank data so the next payment does not see this order's values.
		BankConstants.clear();
	}
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        //支付页面返回后，向服务器查询支付结果
        if (data == null) {
        	// With no result data, only a toast is shown; nothing is reported to the listener and
        	// the page stays open.
        	T.showShort(this, "数据错误");
            return;
        }
        String respCode = data.getExtras().getString("resultCode");
        respCode="success";
        if (!TextUtils.isEmpty(respCode)//判断SDK返回状态，再决定是否显示支付状态页面
            && respCode.equalsIgnoreCase("success")) {
        	// A non-cancelable spinner blocks the page until the server query below finishes.
        	pd = new ProgressDialog(this);
        	pd.setTitle("");
        	pd.setMessage("加载中,请稍候");
        	pd.setCancelable(false);
        	pd.setCanceledOnTouchOutside(false);
        	pd.show();
        	new Thread(){
        		@Override
        		public void run() {
        			// Blocking network query, run off the main thread; its result is kept in the
        			// field for the posted Runnable.
        			result = conn.getWxOrAliResult(verifi);
        			mHandler.post(new Runnable() {
						@Override
						public void run() {
							// The spinner is closed before any outcome is handled, whichever
							// branch follows.
							pd.cancel();
							if(result!=null){
								// State "4" reports success and closes. "0" leaves the page open
								// so the user can still pay. Any other state reports failure and
								// closes. A null result reports a network error but keeps the page
								// open.
								if(result.getState().equals("4")){
									ValnoZaInterface.response.responseData(ResponseListener.RESULT_PAYCODE_OK, "支付成功");
									T.showShort(PayActivity.this, "支付成功啦！");
									finish();
								}else if(result.getState().equals("0")){
									T.showShort(PayActivity.this, "未支付，亲！");
								}else{
									ValnoZaInterface.response.responseData(ResponseListener.RESULT_PAYCODE_ERROR, "支付失败");
									T.showShort(PayActivity.this, "支付失败啦！");
									finish();
								}
						}else{
								ValnoZaInterface.response.responseData(ResponseListener.RESULT_PAYCODE_ERROR, "网络不给力");
								T.showShort(PayActivity.this, "网络不给力,请加油！");
							}
						}
					});
        		}
        	}.start();
        }else{
			ValnoZaInterface.response.responseData(ResponseListener.RESULT_PAYCODE_ERROR, "用户未支付");
        	T.showShort(this, "未支付，亲！");
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

}
