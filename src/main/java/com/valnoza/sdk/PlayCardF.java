/*
 * Builds a prepaid-card payment screen whose layout and drawables come from a separate resource
 * APK, shows the product name and amount from verifi, and lets the user pick a card type and a
 * denomination through two list dialogs. typeResult and numberResult work as parallel lists:
 * currIndex picks the type, and through it the denomination list the second dialog shows, while
 * currIndexNumber indexes inside that list. The pay button is enabled only while both text fields
 * are non-empty and the agreement box is checked. Paying runs on a worker thread that DES-encrypts
 * and Base64-encodes the card number and password with verifi's key and sends them through
 * NetConnection.payment. It then hops back to the main thread via mHandler to open the success
 * fragment or show a toast.
 */
package com.valnoza.sdk;

import android.app.ProgressDialog;
import android.content.res.Resources;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valnoza.sdk.core.GetOtherApkRes;
import com.valnoza.sdk.core.ReflectResource;
import com.valnoza.sdk.entities.Netable;
import com.valnoza.sdk.net.NetConnection;
import com.valnoza.sdk.util.DataManager;
import com.valnoza.sdk.util.L;
import com.valnoza.sdk.util.T;
import com.valnoza.sdk.util.encode.DESCoder;

import java.util.ArrayList;
import java.util.HashMap;

public class PlayCardF extends Fragment {
	
	private RelativeLayout card_rel,code_rel,number_rel,psw_ll;
	private RelativeLayout agree_rel;//同意界面
	private CheckBox checkbox_cb;
	private ImageView arrows_iv,arrowsnum_iv;
	private TextView bc_tv,bills_tv,tv_pay_money,name_tv;	
	private EditText idcard_et,psw_et;
	private CommonListDialog dialog,dialogNumber;
	private FragmentManager manager;
	/**
	 * Searched at pay time to turn the selected type label, matched against stockname, into the
	 * bizclass sent as cardclass.
	 */
	private Netable[] netableResult = null;
	private Netable verifi;
	/**
	 * Reused across payments; each press overwrites the same five keys.
	 */
	private HashMap<String,String> cardTable = new HashMap<String,String>();
	private Handler mHandler = new Handler();
	private NetConnection conn;
	/**
	 * Written by the worker thread and read inside the runnable it posts, so the read always
	 * follows the write.
	 */
	private Netable resutRe = new Netable();
	private ArrayList<String> typeResult = new ArrayList<String>();
	/**
	 * One denomination list per entry of typeResult, in the same order.
	 */
	private ArrayList<ArrayList<String>> numberResult = new ArrayList<ArrayList<String>>();
	private int currIndex = 0;
	private int currIndexNumber = 0;
	private Button pay_btn;
	private ProgressDialog pd;
	private ReflectResource resR ;
	private TextView agree_tv;
	private WebDialogF agree;
	/**
	 * Passed to the agreement dialog; the request's card field is the same literal.
	 */
	public static String paychannel ="100004";

	/**
	 * All screen data arrives here and nothing is read from arguments, so the fields must be set
	 * before onCreateView runs.
	 */
	public PlayCardF(Netable[] netableResult,Netable verifi,ArrayList<String> typeResult,ArrayList<ArrayList<String>> numberResult){
		this.netableResult = netableResult;
		this.verifi = verifi;
		this.typeResult = typeResult;
		this.numberResult = numberResult;
	}
	
	@Nullable
	public View onCreateView(LayoutInflater inflater,
			@android.support.annotation.Nullable ViewGroup container,
			@android.support.annotation.Nullable Bundle savedInstanceState) {
		// Resources come from the APK named by DataManager.ResAPK, and lookups by name use the
		// package com.valnoza.libs.
		Resources res = GetOtherApkRes.getResources(getActivity(), DataManager.ResAPK);
		resR = new ReflectResource(res, "com.valnoza.libs");
		View view = resR.getResApkLayoutView(getActivity(), "playcard_layout");
		// init must run before setListener, because the listeners dereference views and dialogs
		// that init creates.
		init(view);
		setListener();
		return view;
	}
	
	private void init(View view){
		agree = new WebDialogF();
		conn = new NetConnection(getActivity(),600000, 600000);
		agree_tv = (TextView) resR.getResApkWidgetView(view, "agree_tv");
		psw_et = (EditText) resR.getResApkWidgetView(view, "psw_et");
		idcard_et = (EditText) resR.getResApkWidgetView(view, "idcard_et");
		bills_tv = (TextView) resR.getResApkWidgetView(view, "bills_tv");
		bc_tv = (TextView) resR.getResApkWidgetView(view, "bc_tv");
		arrowsnum_iv = (ImageView) resR.getResApkWidgetView(view, "arrowsnum_iv");
		arrows_iv = (ImageView) resR.getResApkWidgetView(view, "arrows_iv");
		number_rel = (RelativeLayout) resR.getResApkWidgetView(view, "number_rel");
		psw_ll = (RelativeLayout) resR.getResApkWidgetView(view, "psw_ll");
		card_rel = (RelativeLayout) resR.getResApkWidgetView(view, "card_rel");
		code_rel = (RelativeLayout) resR.getResApkWidgetView(view, "code_ll");
		checkbox_cb = (CheckBox) resR.getResApkWidgetView(view, "checkbox_cb");
		agree_rel = (RelativeLayout) resR.getResApkWidgetView(view, "agree_rel");
		//view设置图片背景
		StateListDrawable checkDraw = new StateListDrawable();
        // The checked and unchecked images replace the box's button drawable, and zsht_null is set
        // as its background.
        checkDraw.addState(new int[] { android.R.attr.state_checked },  resR.getResApkDrawable("zsht_checkbox_selected"));
        checkDraw.addState(new int[] { -android.R.attr.state_checked }, resR.getResApkDrawable("zsht_checkbox_normal"));
        checkbox_cb.setBackgroundDrawable(resR.getResApkDrawable("zsht_null"));
        checkbox_cb.setButtonDrawable(checkDraw);
		pay_btn = (Button) resR.getResApkWidgetView(view, "pay_btn");
		card_rel.setBackgroundDrawable( resR.getResApkDrawable("ni_background"));
		code_rel.setBackgroundDrawable( resR.getResApkDrawable("ni_background"));
		psw_ll.setBackgroundDrawable( resR.getResApkDrawable("ni_background"));
		number_rel.setBackgroundDrawable( resR.getResApkDrawable("ni_background"));
		arrows_iv.setImageDrawable( resR.getResApkDrawable("arrows_n"));
		arrowsnum_iv.setImageDrawable(resR.getResApkDrawable("arrows_n"));
		StateListDrawable drawable = new StateListDrawable();
		// A StateListDrawable uses the first state set that matches, so pressed plus enabled must
		// come before plain enabled, or the pressed image would never show.
		drawable.addState(new int[]{android.R.attr.state_pressed,android.R.attr.state_enabled}, resR.getResApkDrawable("zsht_btn_complete_pressed"));
		drawable.addState(new int[]{android.R.attr.state_enabled}, resR.getResApkDrawable("zsht_btn_complete_normal"));
		drawable.addState(new int[]{-android.R.attr.state_enabled}, resR.getResApkDrawable("zsht_btn_complete_disabled"));
		pay_btn.setBackgroundDrawable(drawable);
		//设置交易的产品名称与金额
		tv_pay_money =  (TextView) resR.getResApkWidgetView(view, "tv_pay_money");
		name_tv = (TextView) resR.getResApkWidgetView(view, "name_tv");
		name_tv.setText("商品名称:" + verifi.getMerinfo().getProductname());
		tv_pay_money.setText(verifi.getPaymoney());
		manager = getFragmentManager();
		dialog = new CommonListDialog(typeResult.toArray(new String[typeResult.size()]));
		// Index 0 matches the starting currIndex, so typeResult and numberResult.get(0) each need
		// at least one entry or these reads throw.
		dialogNumber = new CommonListDialog(numberResult.get(0).toArray(new String[numberResult.get(0).size()]));
		bc_tv.setText(typeResult.get(0));
		bills_tv.setText(numberResult.get(0).get(0));
		pd = new ProgressDialog(getActivity());
		pd.setTitle("");
		pd.setMessage("加载中,请稍候");
		pd.setCancelable(false);
		pd.setCanceledOnTouchOutside(false);
	}
	
	private void setListener(){
		
		agree_tv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				agree.setData(verifi, paychannel,"1");
				agree.setStyle(WebDialogF.STYLE_NO_TITLE, 0);
				agree.show(manager, "web");
			}
		});
		// Same enable rule as the other two listeners: for example, both fields filled with the
		// box unchecked leaves the button disabled.
		psw_et.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String content = psw_et.getText().toString();
				if(content.length()>0&&idcard_et.getText().toString().length()>0&&checkbox_cb.isChecked()){
					pay_btn.setEnabled(true);
				}else{
					pay_btn.setEnabled(false);
				}
			}
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {}
			public void afterTextChanged(Editable s) {}
		});
		idcard_et.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String content = idcard_et.getText().toString();
				if(content.length()>0&&psw_et.getText().toString().length()>0&&checkbox_cb.isChecked()){
					pay_btn.setEnabled(true);
				}else{
					pay_btn.setEnabled(false);
				}
			}
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {}
			public void afterTextChanged(Editable s) {}
		});
		card_rel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.show(manager, "playDialog");
			}
		});
		number_rel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialogNumber.show(manager, "playNumberDialog");
			}
		});
		// position indexes the denomination list of the currently chosen type, not the first one.
		dialogNumber.setOnItemCheckListener(new CommonListDialog.OnIntemCheck() {
			@Override
			public void onItem(int position) {
				bills_tv.setText(numberResult.get(currIndex).get(position));
				currIndexNumber = position;
			}
		});
		dialog.setOnItemCheckListener(new CommonListDialog.OnIntemCheck() {	
			@Override
			public void onItem(int position) {
				bc_tv.setText(typeResult.get(position));
				currIndex = position;
				// Reset because the old index may not exist in the new list: with index 3 picked
				// under a type with four amounts, switching to a type with two would overflow.
				currIndexNumber = 0;
				// Refills the second dialog with the new type's amounts and shows its first,
				// keeping the label in line with currIndexNumber 0.
				dialogNumber.replace(numberResult.get(currIndex).toArray(new String[numberResult.get(currIndex).size()]));
				bills_tv.setText(numberResult.get(currIndex).get(0));
			}
		});
		pay_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The dialog cannot be cancelled, so it blocks the screen until the posted
				// runnable calls cancel.
				pd.show();
				new Thread(){
				public void run() {
					String cardID = idcard_et.getText().toString();
					try {
						// The card number bytes are DES-encrypted with verifi's key bytes, then
						// Base64-encoded; if this throws, the trace is printed and cardID keeps
						// its earlier value.
						cardID = DESCoder.encryptBASE64(DESCoder.desEncrypt(cardID.getBytes(), verifi.getDeskey().getBytes()));
					} catch (Exception e) {
						e.printStackTrace();
					}
					String cardPSW = psw_et.getText().toString();
					try {
						cardPSW = DESCoder.encryptBASE64(DESCoder.desEncrypt(cardPSW.getBytes(), verifi.getDeskey().getBytes()));
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Stays empty when no stockname equals the selected label; the first match
					// wins.
					String cardClass="";
					for(int i=0;i<netableResult.length;i++){
						String stockname = netableResult[i].getStockname();
						if(stockname.equals(typeResult.get(currIndex))){
							cardClass = netableResult[i].getBizclass();
							L.D("class:"+netableResult[i].getBizclass()+","+netableResult[i].getStockname());
							break;
						}
					}	
					cardTable.put("card", "100004");
					cardTable.put("cardclass", cardClass);
					cardTable.put("cardid", cardID);
					cardTable.put("cardpassword", cardPSW);
					// Amount is the chosen entry, e.g. currIndex 1 and currIndexNumber 2 send
					// numberResult.get(1).get(2).
					cardTable.put("cardmoney", numberResult.get(currIndex).get(currIndexNumber));
					// This Thread has no Runnable target, so Thread.run returns without doing
					// anything.
					super.run();
					// Blocking network call, which is why it runs off the main thread.
					resutRe = conn.payment(verifi, cardTable);
					mHandler.post(new Runnable() {
						public void run() {
							// Once the fragment is detached, getActivity returns null and the
							// runnable returns without touching the UI or the progress dialog.
							if (getActivity() == null) return;// 页面已关闭
							pd.cancel();
							// Only a code of 0000 opens the success fragment; any other code shows
							// the result's message, and a null code shows a fixed network-failure
							// text.
							if("0000".equals(resutRe.getCode())){
								PayActivity.changeFrament(getActivity(), PayActivity.Flag_success, new PayResultF(verifi.getMerinfo().getProductname(),verifi.getPaymoney()));
							}else{
								T.showLong(getActivity(), resutRe.getCode() == null ? "网络不给力" : resutRe.getMessage());
							}
						}
					});
				}}.start();
			}
		});
		agree_rel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Toggling the box fires the listener below, so the pay button is re-evaluated.
				checkbox_cb.setChecked(!checkbox_cb.isChecked());
			}
		});
		checkbox_cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(psw_et.getText().toString().length()>0&&idcard_et.getText().toString().length()>0&&checkbox_cb.isChecked()){
					pay_btn.setEnabled(true);
				}else{
					pay_btn.setEnabled(false);
				}
			}
		});
	}
}
