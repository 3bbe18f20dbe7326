/*
 * Receives WeChat's payment result through IWXAPI.handleIntent, both at creation and when a new
 * intent reaches the running instance. onResp reacts only to payment responses: it shows the
 * outcome in a dialog that cannot be cancelled, and the dialog's button sends the flow on. On
 * success it asks the server for the order state on a worker thread. State "4" makes the
 * PayActivity stored as "home_f" show its result page; every other outcome reports an error
 * through ValnoZaInterface.response.
 */
package com.valnoza.sdk.wxapi;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.valnoza.sdk.ResponseListener;
import com.valnoza.sdk.ValnoZaInterface;
import com.valnoza.sdk.PayActivity;
import com.valnoza.sdk.PayResultF;
import com.valnoza.sdk.core.ReflectResource;
import com.valnoza.sdk.entities.Netable;
import com.valnoza.sdk.net.NetConnection;
import com.valnoza.sdk.util.GetResource;
import com.valnoza.sdk.util.L;
import com.valnoza.sdk.util.MyApplication;
import com.valnoza.sdk.util.T;
import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler{
	
    private static final String TAG = "MicroMsg.SDKSample.WXPayEntryActivity";  
    private IWXAPI api;
    private String APP_ID;
    /**
     * Built in the field initializer, so it exists before onCreate runs.
     */
    NetConnection conn = new NetConnection(this, 10000, 10000);
    private Netable result;
    private Handler mHandler = new Handler();
    private ProgressDialog pd;
    private String msg;
    private int code;
    private MyApplication app;
    private Netable verifi;
    
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GetResource.initResource(this);
        app = (MyApplication)this.getApplication();
        // The order must already be stored in MyApplication under "org_order", because the WeChat
        // app id is read from it; without it the next line cannot run.
        verifi = (Netable) app.getObject("org_order");
    	APP_ID = verifi.getAppid();
        api = WXAPIFactory.createWXAPI(this, APP_ID);
        
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so that later getIntent calls see the newest WeChat result,
        // not the one that first started the activity.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        
    }

    @Override
    public void onResp(BaseResp resp) {
        Log.i(TAG, "onPayFinish, errCode = " + resp.errCode);

        ReflectResource resR = GetResource.initResource(this);
        // Responses of other types are ignored, and no dialog is shown for them.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            code = resp.errCode;
            // Maps the error code to a message: 0 is completed, -2 is cancelled by the user, and
            // -1 or any other code is failure.
            switch(code){
	            case 0:
	            	msg = "支付已完成！";
	            	break;
	            case -1:
	            	msg = "支付失败！";
	            	break;
	            case -2:
	            	msg = "你取消了支付！";
	            	break;
	            default:
	            	msg = "支付失败！";
	            	break;
            }
            builder.setTitle(resR.getResApkString("app_tip"));
            builder.setCancelable(false);
            builder.setMessage("支付结果:" + msg);
            
            builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {

				@SuppressLint("NewApi")
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
					pd = new ProgressDialog(WXPayEntryActivity.this);  
	    	        pd.setTitle("");  
	    	        pd.setMessage("加载中,请稍候"); 
	    	        pd.setCancelable(false);
	    	        pd.setCanceledOnTouchOutside(false);
	    	        pd.show();
					// Only the completed case is checked with the server; the cancelled and failed
					// cases report the error to the SDK listener right away.
					if(code == 0){
		            	//刷新界面
		            	verifi = (Netable) app.getObject("org_order");
		    			Log.i(TAG, "原始订单信息:" + verifi);
			            new Thread() {

			    			public void run() {
			    				pd.cancel();
			    				// Runs the network call off the main thread; the outcome is posted
			    				// back through mHandler so that the PayActivity fragment can be
			    				// changed.
			    				result = conn.getWxOrAliResult(verifi);
			    				mHandler.post(new Runnable() {

			    					@Override
			    					public void run() {
			    						pd.cancel();
			    						if (result != null) {

			    							// The client's errCode of 0 is not enough; the page
			    							// changes to success only when the server reports
			    							// state "4" for the stored order.
			    							if(result.getState().equals("4")){
			    								L.D(TAG, "home_f:" + app.getObject("home_f"));
			    								Log.i(TAG, "支付成功，跳转成功页面");
			    								// The PayActivity instance must have been stored
			    								// under "home_f" earlier, since its page is changed
			    								// from here.
			    								PayActivity home = (PayActivity)app.getObject("home_f");
			    								home.changeFrament(PayActivity.Flag_success, new PayResultF(verifi.getMerinfo().getProductname(),
		    											verifi.getPaymoney()));
			    								T.showShort(WXPayEntryActivity.this, "支付成功啦！");
			    								// Removes the stored order once it has succeeded;
			    								// the failure paths leave it in place.
			    								app.clearObject("org_order");
			    								finish();
			    							}else{
			    								ValnoZaInterface.response.responseData(ResponseListener.RESULT_PAYCODE_ERROR, "支付失败");
			    								Log.i(TAG, result.getState() + "支付失败，" + ResponseListener.RESULT_PAYCODE_ERROR);
			    								finish();
			    							}

			    							
			    						}else{
			    							ValnoZaInterface.response.responseData(ResponseListener.RESULT_PAYCODE_ERROR, "网络不给力");
			    							Log.i(TAG, "result is null ，支付失败 3");
			    							finish();
			    						}
			    					}
			    				});
			    			};
			    		}.start();
		            	
		            	}else if(code == -2){
		            		// A cancelled payment is passed to the listener with the cancel
		            		// message and closes without a toast, unlike the general failure
		            		// branch below.
		            		pd.cancel();
		            		ValnoZaInterface.response.responseData(ResponseListener.RESULT_PAYCODE_ERROR, msg);
		            		Log.i(TAG, "result is null ----- 3");
		            		finish();
		            	}else{
		            		pd.cancel();
		            		ValnoZaInterface.response.responseData(ResponseListener.RESULT_PAYCODE_ERROR, msg);
		            		Log.i(TAG, "result is null ----- 3");
		            		T.showShort(WXPayEntryActivity.this, "支付失败了，我们在试一次吧！");
		            		finish();
		            	}
					dialog.dismiss();
				}
			});
            AlertDialog dialog = builder.create();
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }
    }
}
