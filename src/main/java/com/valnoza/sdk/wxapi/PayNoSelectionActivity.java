/*
 * Hosts the pay pages of one payment method in a single activity, using a layout and images loaded
 * from a separate resource APK rather than from this app's own resources. The intent extras choose
 * the page: initComponents reads the action flag and the serialized order (verifi), then
 * changeFrament puts the matching fragment into the "body" container. For the game-card flag it
 * first fetches the card list on a worker thread, groups it, and opens the page from the main
 * thread. The header's right button opens a help dialog for the channel of the current page, and
 * onDestroy clears BankConstants.
 */
package com.valnoza.sdk.wxapi;

import android.app.ProgressDialog;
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
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.valnoza.sdk.AliF;
import com.valnoza.sdk.JhpF;
import com.valnoza.sdk.PayActivity;
import com.valnoza.sdk.PayResultF;
import com.valnoza.sdk.PaymentF;
import com.valnoza.sdk.PlayCardF;
import com.valnoza.sdk.RechargeF;
import com.valnoza.sdk.WebDialogF;
import com.valnoza.sdk.WxF;
import com.valnoza.sdk.core.GetOtherApkRes;
import com.valnoza.sdk.core.ReflectResource;
import com.valnoza.sdk.entities.Netable;
import com.valnoza.sdk.net.NetConnection;
import com.valnoza.sdk.util.BankConstants;
import com.valnoza.sdk.util.DataManager;
import com.valnoza.sdk.util.T;
import com.valnoza.sdk.util.encode.CryptTool;

import java.util.ArrayList;

public class PayNoSelectionActivity extends FragmentActivity{

	private LinearLayout body;
	private Button zsht_head_right;
	private ImageButton zsht_head_back;
	private ImageView title;
	/**
	 * Keys of the intent extras read in initComponents; the caller must use these keys so that the
	 * right values reach each page.
	 */
	public  static final String ACTION_FLAG = "action_flag";
	public static final String PRODUCT_NAME = "product_name";
	public static final String PAY_MONEY = "pay_money";
	public static final String VERIFI = "verifi";
	public static final String ORDER_ID = "order_id";
	public static final String PHONE_CARD_MONEY = "phone_card_money";
	public static final String GAME_CARD_TYPE = "game_card_type";
	public static final String ALI_MSG = "ali_msg";
	public static final String WX_MSG = "wx_msg";
	/**
	 * Page identifiers kept in actionFlag; Flag_home and Flag_success leave the header's right
	 * button hidden, while the other identifiers in the list in changeFrament show it.
	 */
	public static final int Flag_home = 0;
	public static final int Flag_bank = 1;
	public static final int Flag_credit = 2;
	public static final int Flag_play = 3;
	public static final int Flag_phone = 4;
	public static final int Flag_success = 8;
	public static final int Flag_bankpay = 11;
	public static final int Flag_creditpay = 22;
	public static final int Flag_wx = 5;
	public static final int Flag_ali = 6;
	public static final int Flag_jhp = 7;
	private ReflectResource resR;
	private int actionFlag;
	private NetConnection conn;
	/**
	 * Parallel lists filled on the worker thread: typeResult[i] is a stock name and
	 * numberResult[i] holds the quota values of that stock, as strings.
	 */
	private ArrayList<ArrayList<String>> numberResult = new ArrayList<ArrayList<String>>();
	private ArrayList<String> typeResult = new ArrayList<String>();
	private ProgressDialog pd;
	/**
	 * One dialog instance is created here and reused for every help click; setData changes its
	 * content before each show.
	 */
	private WebDialogF agree = new WebDialogF();
	private Netable verifi;
	/**
	 * Created while the activity is built on the main thread, so runnables posted to it run on the
	 * UI thread.
	 */
	private Handler mHandler = new Handler();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉系统自带的标题
		
		// 加载布局文件
		Resources res = GetOtherApkRes.getResources(this,
				DataManager.ResAPK);
		resR = new ReflectResource(res, "com.valnoza.libs");
		View view = resR.getResApkLayoutView(this,
				"activity_pay_no_selection");
		
		// The pages take their data through constructors, so the system cannot rebuild them from a
		// saved state; none is restored, and the pages start again from the intent.
		super.onCreate(null);

		setContentView(view);
		
		// buildComponents has to come before initComponents, because it creates pd and conn, which
		// the game-card branch uses.
		buildComponents(view);
		
		initComponents();
		
		bindListeners();
	}

	/**
	 * 绑定监听
	 */
	private void bindListeners() {
		zsht_head_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				finish();
			}
		});
		
		zsht_head_right.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Picks the paychannel of the page now shown, so the help dialog fits that
				// channel; any other flag leaves the dialog's last data unchanged.
				switch (actionFlag) {
				case Flag_bank:
					agree.setData(verifi,PaymentF.paychannel,"2");
					break;
				case Flag_credit:
					agree.setData(verifi,PaymentF.paychannel,"2");
					break;
				case Flag_play:
					agree.setData(verifi,PlayCardF.paychannel,"2");
					break;
				case Flag_phone:
					agree.setData(verifi,RechargeF.paychannel,"2");
					break;
				case Flag_wx:
					agree.setData(verifi,WxF.paychannel,"2");
					break;
				case Flag_ali:
					agree.setData(verifi,AliF.paychannel,"2");
					break;
				case Flag_jhp:
					agree.setData(verifi,JhpF.paychannel,"2");
					break;
				default:
					break;
				}
				
				agree.setStyle(DialogFragment.STYLE_NO_TITLE, 0); //去掉dialog的标题，需要在show()函数之前调用
				agree.show(getSupportFragmentManager(), "help");
			}
		});
	}

	/**
	 * 初始化控件和类数据
	 */
	private void initComponents() {
		Bundle mBundle = getIntent().getExtras();
		// The intent must carry extras, because getExtras returns null when it has none; a missing
		// ACTION_FLAG reads as 0, which is Flag_home, and no branch below handles it.
		actionFlag = mBundle.getInt(ACTION_FLAG);
		verifi = (Netable) mBundle.getSerializable(VERIFI);
		// Each branch builds its fragment from the extras it needs, for example the order id for
		// bank and credit or the money list for phone cards.
		if(actionFlag == Flag_success){
			changeFrament(Flag_success, new PayResultF(mBundle.getString(PRODUCT_NAME), mBundle.getString(PAY_MONEY)));
		}else if(actionFlag == Flag_credit){
			changeFrament(Flag_credit, new PaymentF(verifi,mBundle.getString(ORDER_ID)));
		}else if(actionFlag == Flag_bank){
			changeFrament(Flag_bank, new PaymentF(verifi,mBundle.getString(ORDER_ID)));
		}else if(actionFlag == Flag_phone){
			changeFrament(Flag_phone, new RechargeF(mBundle.getStringArray(PHONE_CARD_MONEY), verifi));
		}else if(actionFlag == Flag_play){
			
			// The dialog cannot be cancelled, so the user waits until the main-thread runnable
			// below calls pd.cancel().
			pd.show();
			
			new Thread() {
				public void run() {
					//*********************拼装MD5数据，调用充值卡金额**************************
					String mac = "merid=" + verifi.getMerinfo().getMerid() + "&" + "paymoney" + "=" + verifi.getPaymoney() + verifi.getMd5key();

					try {
						// If digesting throws, the stack trace is printed and mac keeps the string
						// built above.
						mac = CryptTool.md5Digest(mac);
					} catch (Exception e1) {
						e1.printStackTrace();
					}

					final Netable netableResult = conn.playNumber(verifi,
							mac);
					
					//网络返回
					
					String tmpName = "";
					
					// Adjacent entries that share a stock name are grouped together: names [A, A,
					// B] with quotas [10, 20, 50] give typeResult [A, B] and numberResult [[10,
					// 20], [50]]. A name that comes back after a different one starts a new group.
					if(netableResult != null){
						if(netableResult.getGamecardtype() != null){
							for (int i = 0; i < netableResult.getGamecardtype().length; i++) {
								String stockname = netableResult.getGamecardtype()[i].getStockname();
								if(stockname.equals(tmpName)){
									numberResult.get(numberResult.size() -1 ).add(netableResult.getGamecardtype()[i].getQuotavalue() + "");
								}else{
									tmpName = stockname;
									typeResult.add(tmpName);
									numberResult.add(new ArrayList<String>());
									numberResult.get(numberResult.size() -1 ).add(netableResult.getGamecardtype()[i].getQuotavalue() + "");
								}
							}
						}
					}
					// Views and fragments may only be changed on the main thread, so the outcome
					// is handed back through mHandler.
					mHandler.post(new Runnable() {

						@Override
						public void run() {
							pd.cancel();
							//*********************进入充值卡界面**************************
							if (netableResult != null) {
								// The code "0000" is treated as success; any other code shows the
								// server's message.
								if ("0000".equals(netableResult.getCode())) {
									// A successful reply with no card entries leaves both lists
									// empty; the user then gets a message instead of an empty
									// page.
									if(typeResult.size() > 0 && numberResult.size() > 0){
										changeFrament(Flag_play,new PlayCardF(netableResult.getGamecardtype(), verifi, typeResult, numberResult));
									}else{
										T.show(getApplicationContext(), "金额太大,不适合此类支付方式",
												Toast.LENGTH_LONG);
									}
								} else {
									// 调用失败
									T.show(getApplicationContext(),
											netableResult.getMessage(),
											Toast.LENGTH_LONG);
								}
							} else {

								// 没有网络
								T.show(getApplicationContext(), "网络不给力",
										Toast.LENGTH_LONG);

							}
							
						}
					});
				}
			}.start();
		}else if(actionFlag == Flag_jhp){
			changeFrament(Flag_jhp, new JhpF(verifi,mBundle.getString(ALI_MSG),mBundle.getString(WX_MSG)));
		}
	}

	private void buildComponents(View view) {
		body = (LinearLayout) resR.getResApkWidgetView(view,
				"body");
		zsht_head_right = (Button) resR.getResApkWidgetView(view,
				"zsht_head_right");
		zsht_head_back = (ImageButton) resR.getResApkWidgetView(view,
				"zsht_head_back");
		title = (ImageView) resR.getResApkWidgetView(view,
				"title");
		
		zsht_head_back.setImageDrawable(resR.getResApkDrawable("zsht_btn_title_back_normal"));
		title.setImageDrawable(resR.getResApkDrawable("zsht_title_text"));
		
		// With state lists the first matching state wins; -state_pressed matches when the view is
		// not pressed.
		StateListDrawable drawable = new StateListDrawable();
		drawable.addState(new int[]{-android.R.attr.state_pressed},resR.getResApkDrawable("back_nomal"));
		drawable.addState(new int[]{android.R.attr.state_pressed}, resR.getResApkDrawable("zsht_btn_title_back_press"));
		
		// A second, identical instance is built because a Drawable keeps a single state and a
		// single owner view. If both buttons shared one, pressing either would change how both
		// look.
		StateListDrawable drawback = new StateListDrawable();
		drawback.addState(new int[]{-android.R.attr.state_pressed},resR.getResApkDrawable("back_nomal"));
		drawback.addState(new int[]{android.R.attr.state_pressed}, resR.getResApkDrawable("zsht_btn_title_back_press"));
		
		zsht_head_back.setBackgroundDrawable(drawback);
		zsht_head_right.setBackgroundDrawable(drawable);
		
		conn = new NetConnection(this, 10000, 10000);
		pd = new ProgressDialog(this);
		pd.setTitle("");
		pd.setMessage("加载中,请稍候");
		pd.setCancelable(false);
		pd.setCanceledOnTouchOutside(false);
	}
	
	/**
	 * Keeps the page flag in this activity and in the static PayActivity.actionFlag, then swaps
	 * the fragment and sets the right button for that page.
	 */
	public void changeFrament(int actionFlag,Fragment f){
		this.actionFlag = actionFlag;
		PayActivity.actionFlag = actionFlag;// 页面中的Fragment按此标识区分储蓄卡与信用卡
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		transaction.replace(resR.getResApkWidgetViewID("body"), f);
		// commitAllowingStateLoss lets the game-card page commit even when its result arrives
		// after the activity has saved its state; in that case the change may be lost on
		// recreation.
		transaction.commitAllowingStateLoss();
		if(actionFlag == Flag_bank || actionFlag == Flag_credit || actionFlag ==  Flag_play || actionFlag == Flag_phone || actionFlag == Flag_wx || actionFlag == Flag_ali || actionFlag == Flag_jhp){
			zsht_head_right.setVisibility(View.VISIBLE);
		}else{
			zsht_head_right.setVisibility(View.INVISIBLE);
		}
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Runs on every destroy, including finish from the back button.
		BankConstants.clear();
	}
 
}
