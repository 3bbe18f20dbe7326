/*
 * Runs the SMS-verified card payment screen. It builds credit_layout from the external resource
 * APK and shows the bank name, the card type and the card's last four digits. The user requests a
 * phone code, then pays with it. Requesting a code calls debitPhonecode or creditPhonecode, chosen
 * by PayActivity.actionFlag; on success the holder's details go into static BankConstants fields
 * and code_btn's 120-second countdown restarts. Paying calls bankPayment and, on success, swaps in
 * PayResultF. Every network call runs on a new worker thread, keeps its result in a field and
 * hands it back through mHandler, while pd covers the wait.
 */
package com.valnoza.sdk;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valnoza.sdk.core.GetOtherApkRes;
import com.valnoza.sdk.core.ReflectResource;
import com.valnoza.sdk.entities.Card;
import com.valnoza.sdk.entities.Netable;
import com.valnoza.sdk.net.NetConnection;
import com.valnoza.sdk.util.BankConstants;
import com.valnoza.sdk.util.DataManager;
import com.valnoza.sdk.util.T;

import java.util.ArrayList;

/**
 * 银行卡储蓄卡，信用卡
 */
public class PayBankF extends Fragment {

	/**
	 * Hidden by init; once shown, each tap on it toggles keyboardLayout.
	 */
	private LinearLayout bankcard_content_ll;
	private RelativeLayout bankContentRel,creditContentRel;
	private GridView gridview_home;
	private RelativeLayout cardbgrel,usefuldate_rel,cvn2_rel,keyboardLayout;
	private EditText code_et;
	private Button code_btn,pay_btn,confirm_btn;
	private Button last_btn;
	
	private ImageButton backup_btn,keyboard_btn;
	
	/**
	 * Tracks whether keyboardLayout is shown; it starts false to match the keyboard that init
	 * hides, and each tap of bankcard_content_ll flips it.
	 */
	private boolean isOpen;
	
	/**
	 * init fills this with nine cards named 1 to 9, one per key of the grid keyboard.
	 */
	private ArrayList<Card> cardList = new ArrayList<Card>();
	private CreditAdapter adapter;
	
	private ReflectResource resR;
	
	private TextView cardnum_tv,cardtype_tv,bankname_tv;
	
	/**
	 * Order data passed to every NetConnection call; after a successful payment, PayResultF gets
	 * the product name and pay amount from it.
	 */
	private Netable verifi;
	private String orderid,card,idCard,name,phone,validthru,cvv2;
	private String bankName;
	
	private NetConnection conn;
	
	/**
	 * Created along with the fragment, so it posts to the looper of the thread that built it;
	 * worker threads use it to reach the views.
	 */
	private Handler mHandler = new Handler();
	
	/**
	 * Wait dialog that cannot be cancelled; each request method shows it and its posted callback
	 * cancels it.
	 */
	private ProgressDialog pd;
	/**
	 * Each is written on a worker thread and read in the runnable that thread posts; each request
	 * method uses its own field.
	 */
	private Netable bankResult,creditResult,payResult;
	
	/**
	 * Takes the card holder's details for the phone-code and payment requests. card must hold at
	 * least four characters, since init shows its last four; a shorter or null value throws when
	 * the view is built. PayActivity.actionFlag == Flag_bankpay picks the debit flow, any other
	 * value the credit flow.
	 */
	public PayBankF (Netable verifi,String orderid,String card,String idCard,String name,String phone,String validthru,String cvv2,String bankname){
		bankName = bankname;
		this.verifi = verifi;
		this.orderid = orderid;
		this.card = card;
		this.idCard = idCard;
		this.name = name;
		this.phone = phone;
		this.validthru = validthru;
		this.cvv2 = cvv2;
	}
	

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		// Layouts and drawables come from the separate resource APK named by DataManager.ResAPK,
		// looked up under the package com.valnoza.libs. The same credit_layout also backs
		// PayCreditF.
		Resources res = GetOtherApkRes.getResources(getActivity(), DataManager.ResAPK);
		resR = new ReflectResource(res,"com.valnoza.libs");
		View view = resR.getResApkLayoutView(getActivity(),"credit_layout");
		init(view);
		setListener();
		return view;
	}

	/**
	 * Must run before setListener, because the listeners use the views and pd that it sets up
	 * here.
	 */
	private void init(View view) {
		conn = new NetConnection(getActivity(), 60000, 60000);
		bankname_tv = (TextView) resR.getResApkWidgetView(view,"bankname_tv");
		backup_btn = (ImageButton) resR.getResApkWidgetView(view, "backup_btn");
		keyboard_btn = (ImageButton) resR.getResApkWidgetView(view, "keyboard_btn");
		confirm_btn = (Button) resR.getResApkWidgetView(view, "confirm_btn");
		last_btn = (Button) resR.getResApkWidgetView(view, "last_btn");
		cardnum_tv = (TextView) resR.getResApkWidgetView(view, "cardnum_tv");
		cardtype_tv = (TextView) resR.getResApkWidgetView(view, "cardtype_tv");
		code_btn = (Button) resR.getResApkWidgetView(view,"code_btn");
		pay_btn = (Button) resR.getResApkWidgetView(view, "pay_btn");
		code_et = (EditText) resR.getResApkWidgetView(view,"code_et");
		cardbgrel = (RelativeLayout) resR.getResApkWidgetView(view, "cardbgrel");
		usefuldate_rel = (RelativeLayout) resR.getResApkWidgetView(view,"usefuldate_rel"); 
		bankcard_content_ll = (LinearLayout) resR.getResApkWidgetView(view, "bankcard_content_ll");
		cvn2_rel = (RelativeLayout) resR.getResApkWidgetView(view,"cvn2_rel");
		cardbgrel.setBackgroundDrawable(resR.getResApkDrawable("pay_card_bg"));
		usefuldate_rel.setBackgroundDrawable(resR.getResApkDrawable("ni_background"));
		cvn2_rel.setBackgroundDrawable(resR.getResApkDrawable("ni_background"));
		code_et.setBackgroundDrawable(resR.getResApkDrawable("ni_background"));
		bankcard_content_ll.setBackgroundDrawable(resR.getResApkDrawable("zsht_pass_bg"));
		// This section starts hidden, as do the two content sections and the keyboard below.
		bankcard_content_ll.setVisibility(View.GONE);
		creditContentRel = (RelativeLayout) resR.getResApkWidgetView(view,
				"bankcard_password_cvn2_usefuldate_creditcard_content_rel");
		bankContentRel = (RelativeLayout) resR.getResApkWidgetView(view,
				"bankcard_password_cvn2_usefuldate_bankcard_content_rel");
		keyboardLayout = (RelativeLayout) resR.getResApkWidgetView(view,
				"new_pp_keyboardLayout");
		

		// StateListDrawable uses the first entry whose states all match, so pressed-and-enabled
		// must come before plain enabled for the pressed image to show; a disabled button gets the
		// last entry.
		StateListDrawable drawable = new StateListDrawable(); 
		drawable.addState(new int[] { android.R.attr.state_pressed,android.R.attr.state_enabled },
				resR.getResApkDrawable("zsht_btn_complete_pressed")); 
		drawable.addState(new int[] { android.R.attr.state_enabled },
				resR.getResApkDrawable("zsht_btn_complete_normal")); 
		drawable.addState(new int[] { -android.R.attr.state_enabled  },
				resR.getResApkDrawable("zsht_btn_complete_disabled")); 
		pay_btn.setBackgroundDrawable(drawable);
		
		// Here the plain enabled entry comes before enabled-and-pressed, so a pressed enabled
		// button matches it first; both use the normal image, so the look is the same.
		StateListDrawable authDraw = new StateListDrawable(); 
		authDraw.addState(new int[] {-android.R.attr.state_enabled},
				resR.getResApkDrawable("zsht_btn_authcode_disabled")); 
		authDraw.addState(new int[] {android.R.attr.state_enabled},
				resR.getResApkDrawable("zsht_btn_authcode_normal")); 
		authDraw.addState(new int[] { android.R.attr.state_enabled,android.R.attr.state_pressed },
				resR.getResApkDrawable("zsht_btn_authcode_normal")); 
		code_btn.setBackgroundDrawable(authDraw);
		
		bankname_tv.setText(bankName);
		
		// The label follows the same flag that code_btn reads to choose the debit or credit
		// request.
		if(PayActivity.actionFlag == PayActivity.Flag_bankpay){
			cardtype_tv.setText("储蓄卡");
		}else{
			cardtype_tv.setText("信用卡");
		}
		
		// Replaces the placeholder 9999 in the layout's card number text with the card's last four
		// characters; for card 6222000011112222, substring(12) gives 2222.
		cardnum_tv.setText(cardnum_tv.getText().toString().replace("9999",card.substring(card.length()-4)));
		creditContentRel.setVisibility(View.GONE);
		bankContentRel.setVisibility(View.GONE);
		keyboardLayout.setVisibility(View.GONE);
		
		// Keys 1 to 9 for the grid keyboard, shown through CreditAdapter with the
		// idcard_keyboard_gridview_item layout.
		Card c1 = new Card();
		c1.setName("1");
		cardList.add(c1);
		Card c2 = new Card();
		c2.setName("2");
		cardList.add(c2);
		Card c3 = new Card();
		c3.setName("3");
		cardList.add(c3);
		Card c4 = new Card();
		c4.setName("4");
		cardList.add(c4);
		Card c5 = new Card();
		c5.setName("5");
		cardList.add(c5);
		Card c6 = new Card();
		c6.setName("6");
		cardList.add(c6);
		Card c7 = new Card();
		c7.setName("7");
		cardList.add(c7);
		Card c8 = new Card();
		c8.setName("8");
		cardList.add(c8);
		Card c9 = new Card();
		c9.setName("9");
		cardList.add(c9);
		
		gridview_home = (GridView) resR.getResApkWidgetView(view, "keyboard_gv");
		adapter = new CreditAdapter(getActivity(), "idcard_keyboard_gridview_item", cardList, resR);
		gridview_home.setAdapter(adapter);
		
		confirm_btn.setBackgroundDrawable(resR.getResApkDrawable("zsht_keyboard_bg_confirm_btn"));
		backup_btn.setBackgroundDrawable(resR.getResApkDrawable("zsht_btn_password_gray"));
		backup_btn.setImageDrawable(resR.getResApkDrawable("zsht_keyboard_backup_portrait"));

		keyboard_btn.setBackgroundDrawable(resR.getResApkDrawable("zsht_btn_password_gray"));
		keyboard_btn.setImageDrawable(resR.getResApkDrawable("zsht_hide_keyboard_landscape"));

		last_btn.setBackgroundDrawable(resR.getResApkDrawable("zsht_btn_password_white"));
		
		pd = new ProgressDialog(getActivity());
		pd.setTitle("");
		pd.setMessage("加载中,请稍候");
		pd.setCancelable(false);
		pd.setCanceledOnTouchOutside(false);
		
		// Starts the countdown as soon as the view is built, so code_btn is disabled for its first
		// 120 seconds.
		smsCountdown();
	}
	
	private void setListener() {
		bankcard_content_ll.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (isOpen) {
					isOpen = false;
					keyboardLayout.setVisibility(View.GONE);
				} else {
					isOpen = true;
					keyboardLayout.setVisibility(View.VISIBLE);
				}
			}
		});
		
		code_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The flag is read at click time, so the request type follows
				// PayActivity.actionFlag as it stands when the button is pressed.
				boolean isBank = PayActivity.actionFlag == PayActivity.Flag_bankpay;
				
				if(isBank){
					doBankRequest(card,idCard,name,phone);
				}else{
					doCreitRequest(card,idCard,name,phone,validthru,cvv2);
				}
			}
		});
		// pay_btn is enabled exactly when the code field holds at least one character, and
		// disabled again when it is cleared.
		code_et.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String content = code_et.getText().toString();
				if(content.length() > 0){
					pay_btn.setEnabled(true);
				}else{
					pay_btn.setEnabled(false);
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		pay_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closes the soft keyboard before the progress dialog appears; the code is sent as
				// typed, with no length check.
				hideInputMethod();
				String code = code_et.getText().toString();
				doBankPayment(code);
			}
		});
	}
	
	/**
	 * Asks for the debit-card SMS code. The arguments are final, so the posted runnable can read
	 * them.
	 */
	private void doBankRequest(final String card,final String idCard,final String name,final String phone){
		pd.show();
		new Thread(){
			@Override
			public void run() {
				super.run();
				
				// Blocking network call, which is why it runs off the UI thread.
				bankResult = conn.debitPhonecode(verifi, orderid, card, idCard, name, phone);
				
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// If the fragment was detached while the request ran, the callback stops
						// here and touches neither the dialog nor the views.
						if (getActivity() == null) return;// 页面已关闭
						pd.cancel();
						if(bankResult != null){
							// Only the code 0000 counts as success. Any other code shows the
							// server's message, and a null result shows a fixed network-failure
							// message.
							if("0000".equals(bankResult.getCode())){
								// The order id returned by the server and the holder's details are
								// stored in static BankConstants fields for other code to read;
								// this debit path leaves VALIDTHRU and CVV2 unchanged.
								BankConstants.Orderid = bankResult.getOrderid();
								BankConstants.CardNumber = card;
								BankConstants.PersonID = idCard;
								BankConstants.AccountName = name;
								BankConstants.PhoneNumber = phone;
								// Restarts the 120-second lock on code_btn once a code has been
								// sent.
								smsCountdown();
								
							}else{
								T.show(getActivity(), bankResult.getMessage(), Toast.LENGTH_LONG);
							}
						}else{
							T.show(getActivity(), "网络不给力", Toast.LENGTH_LONG);
						}
					}
				});
			}
		}.start();
	}
	
	/**
	 * Same flow as doBankRequest, but for credit cards: it also sends the expiry date and CVV2,
	 * and on success stores both in BankConstants.
	 */
	private void doCreitRequest(final String card,final String idCard,final String name,final String phone,final String validthru,final String cvv2){
		pd.show();
		new Thread(){
			@Override
			public void run() {
				super.run();
				
				creditResult = conn.creditPhonecode(verifi, orderid, card, idCard, name, phone, validthru, cvv2);
				
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (getActivity() == null) return;// 页面已关闭
						pd.cancel();
						if(creditResult != null){
							if("0000".equals(creditResult.getCode())){
								BankConstants.Orderid = creditResult.getOrderid();
								BankConstants.CardNumber = card;
								BankConstants.PersonID = idCard;
								BankConstants.AccountName = name;
								BankConstants.PhoneNumber = phone;
								BankConstants.VALIDTHRU = validthru;
								BankConstants.CVV2 = cvv2;
								smsCountdown();
							}else{
								T.show(getActivity(), creditResult.getMessage(), Toast.LENGTH_LONG);
							}
						}else{
							T.show(getActivity(), "网络不给力", Toast.LENGTH_LONG);
						}
					}
				});
			}
		}.start();
	}
	
	/**
	 * Submits the SMS code for the orderid passed to the constructor, not the id stored in
	 * BankConstants. On "0000" the activity switches to PayResultF with Flag_success, showing
	 * the product name and amount.
	 */
	private void doBankPayment(final String code) {
		pd.show();
		new Thread(){
			@Override
			public void run() {
				super.run();
				
				payResult = conn.bankPayment(verifi, orderid, code);
				
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (getActivity() == null) return;// 页面已关闭
						pd.cancel();
						if(payResult != null){
							if("0000".equals(payResult.getCode())){
								PayActivity.changeFrament(getActivity(), PayActivity.Flag_success, new PayResultF(verifi.getMerinfo().getProductname(), verifi.getPaymoney()));
							}else{
								T.show(getActivity(), payResult.getMessage(), Toast.LENGTH_LONG);
							}
						}else{
							T.show(getActivity(), "网络不给力", Toast.LENGTH_LONG);
						}
					}
				});
			}
		}.start();
	}
	
	/**
	 * Disables code_btn at once, then a worker thread posts a new label every second. After 1
	 * second it reads 获取验证码(119) and after 120 seconds 获取验证码(0). The final post restores the plain
	 * text and re-enables the button. Each call starts its own thread.
	 */
	private void smsCountdown(){
		code_btn.setEnabled(false);
		new Thread(){
			@Override
			public void run() {
				try {
					for(int i=119;i>=0;i--){
						final int temp = i;
						Thread.sleep(1000);
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								code_btn.setText("获取验证码("+temp+")");
							}
						});
					}
					
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							code_btn.setText("获取验证码");
							code_btn.setEnabled(true);
						}
					});
					
				} catch (Exception e) {
					// Reached if sleep is interrupted; in that case the final post that re-enables
					// code_btn does not happen.
					e.printStackTrace();
				}
			}
		}.start();
		
	}
	
	/**
	 * Any failure is caught and printed, so this call never throws; that includes getCurrentFocus
	 * returning null when no view has focus, or a detached fragment.
	 */
	public void hideInputMethod(){
		try {
			InputMethodManager im = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);  
			im.hideSoftInputFromWindow(getActivity().getCurrentFocus().getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
