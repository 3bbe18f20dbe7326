/*
 * Collects card and identity details for a payment order, checks them, and asks the server for a
 * phone verification code before moving to the next payment screen. Layout, widgets and drawables
 * come by name from resources in a separate APK. Whenever any of the six text fields or the
 * agreement checkbox changes, the code recomputes whether the submit button is enabled. On submit,
 * the inputs are validated in order, and a debit or credit request runs on a worker thread chosen
 * by PayActivity.actionFlag. The result is posted back through mHandler, which then either saves
 * the inputs into BankConstants and switches to PayBankF, or shows a toast.
 */
package com.valnoza.sdk;

import android.app.ProgressDialog;
import android.content.res.Resources;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valnoza.sdk.core.GetOtherApkRes;
import com.valnoza.sdk.core.ReflectResource;
import com.valnoza.sdk.entities.Netable;
import com.valnoza.sdk.net.NetConnection;
import com.valnoza.sdk.util.BankConstants;
import com.valnoza.sdk.util.DataFormat;
import com.valnoza.sdk.util.DataManager;
import com.valnoza.sdk.util.T;

public class PaymentF extends Fragment{
    
    /**
     * Built in onCreateView before init runs, and used for every lookup of a view or drawable, so
     * init must not run earlier.
     */
    private ReflectResource resR;
    
    private EditText number_et,id_et,name_et,tel_et,date_et,cvv2_et;
    private Button get_verification_code_btn;
    
    private TextView agree_protocol_tv,money_amount_tv,product_name_tv;
    
    /**
     * Order and merchant data from the constructor; it supplies the product name and amount shown,
     * and it goes into each request and into PayBankF.
     */
    private Netable verifi;
    private String orderid;
    private NetConnection conn;
    
    /**
     * Created with the fragment, and used to run request results back on its thread after the
     * worker thread finishes.
     */
    private Handler mHandler = new Handler();
    private ProgressDialog pd;
    /**
     * Written by the worker thread and read in the posted runnable; each request path uses only
     * its own field.
     */
    private Netable bankResult,creditResult;
    
    private RelativeLayout cardnumber_rel,id_rel,name_rel,phone_rel,date_rel,cvv2_rel;
    private CheckBox agree_cb;
    private RelativeLayout agree_rl;
    private FragmentManager manager;
    private WebDialogF agree;
    
    
    /**
     * Static and public, so one value is shared by every instance; it is passed to the agreement
     * dialog.
     */
    public static String paychannel = "100002";
    
    /**
     * Stores the order data and id that every later request and the next fragment reuse.
     */
    public PaymentF(Netable verifi, String orderid){
        this.verifi = verifi;
        
        this.orderid = orderid;
    }
    
    
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Resources are read from the APK named by DataManager.ResAPK, not from the host app, so
        // each string name below must match an entry in that package.
        Resources res = GetOtherApkRes.getResources(getActivity(), DataManager.ResAPK);
        resR = new ReflectResource(res, "com.valnoza.libs");
        View view = resR.getResApkLayoutView(getActivity(), "paymentf");
        init(view);
        setListener();
        return view;
    }
    
    private void init(View view){
        // A single WebDialogF is created here and reused on every tap of the agreement text.
        manager = getFragmentManager();
        agree = new WebDialogF();
        conn  = new NetConnection(getActivity(), 60000, 60000);
        date_et = (EditText) resR.getResApkWidgetView(view, "useful_et");
        cvv2_et = (EditText) resR.getResApkWidgetView(view, "cvn2_et");
        number_et = (EditText) resR.getResApkWidgetView(view, "card_et");
        id_et = (EditText) resR.getResApkWidgetView(view, "idcard_et");
        name_et = (EditText) resR.getResApkWidgetView(view, "name_et");
        tel_et = (EditText) resR.getResApkWidgetView(view, "phone_et");
        agree_protocol_tv = (TextView) resR.getResApkWidgetView(view, "agree_tv");
        get_verification_code_btn = (Button) resR.getResApkWidgetView(view, "step_btn");
        cardnumber_rel = (RelativeLayout) resR.getResApkWidgetView(view, "bankcard_rel");
        id_rel = (RelativeLayout) resR.getResApkWidgetView(view, "idcard_rel");
        phone_rel = (RelativeLayout) resR.getResApkWidgetView(view, "number_rel");
        name_rel = (RelativeLayout) resR.getResApkWidgetView(view, "name_rel");
        agree_cb = (CheckBox) resR.getResApkWidgetView(view, "checkbox_cb");
        agree_rl = (RelativeLayout) resR.getResApkWidgetView(view, "agree_rel");
        date_rel = (RelativeLayout) resR.getResApkWidgetView(view, "usefuldate_rel");
        cvv2_rel = (RelativeLayout) resR.getResApkWidgetView(view, "cvn2_rel");
        // Every field row gets the same background, loaded again from the resource APK for each
        // row.
        cardnumber_rel.setBackgroundDrawable(resR.getResApkDrawable("ni_background"));
        id_rel.setBackgroundDrawable(resR.getResApkDrawable("ni_background"));
        phone_rel.setBackgroundDrawable(resR.getResApkDrawable("ni_background"));
        name_rel.setBackgroundDrawable(resR.getResApkDrawable("ni_background"));
        date_rel.setBackgroundDrawable(resR.getResApkDrawable("ni_background"));
        cvv2_rel.setBackgroundDrawable(resR.getResApkDrawable("ni_background"));
        
        // A StateListDrawable uses the first state set that matches, so pressed-and-enabled must
        // come before plain enabled, or the pressed image would never show.
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled}, resR.getResApkDrawable("zsht_btn_complete_pressed"));
        drawable.addState(new int[]{android.R.attr.state_enabled}, resR.getResApkDrawable("zsht_btn_complete_normal"));
        drawable.addState(new int[]{-android.R.attr.state_enabled}, resR.getResApkDrawable("zsht_btn_complete_disabled"));
        get_verification_code_btn.setBackgroundDrawable(drawable);
        
        // The checkbox image is swapped by checked state; the background is replaced by the
        // "zsht_null" drawable so that only the button drawable is visible.
        StateListDrawable checkDraw = new StateListDrawable();
        checkDraw.addState(new int[]{android.R.attr.state_checked}, resR.getResApkDrawable("zsht_checkbox_selected"));
        checkDraw.addState(new int[]{-android.R.attr.state_checked}, resR.getResApkDrawable("zsht_checkbox_normal"));
        agree_cb.setBackgroundDrawable(resR.getResApkDrawable("zsht_null"));
        agree_cb.setButtonDrawable(checkDraw);
        
        money_amount_tv = (TextView) resR.getResApkWidgetView(view, "tv_pay_money");
        product_name_tv = (TextView) resR.getResApkWidgetView(view, "name_tv");
        // Prefixes the merchant's product name with a fixed label; getPaymoney() is shown as
        // returned, with no formatting.
        product_name_tv.setText("商品名称:"+verifi.getMerinfo().getProductname());
        money_amount_tv.setText(verifi.getPaymoney());
        // The dialog cannot be cancelled by the user, so it stays up until the posted result
        // runnable cancels it.
        pd = new ProgressDialog(getActivity());
        pd.setTitle("");
        pd.setMessage("加载中,请稍候");
        pd.setCancelable(false);
        pd.setCanceledOnTouchOutside(false);
        initData();
    }
    
    
    /**
     * Prefills fields from the static BankConstants values, which a successful request overwrites,
     * so a second visit shows the last inputs used.
     */
    private void initData(){
        number_et.setText(BankConstants.CardNumber);
        id_et.setText(BankConstants.PersonID);
        name_et.setText(BankConstants.AccountName);
        tel_et.setText(BankConstants.PhoneNumber);
        // Debit cards need no expiry or CVV2: both rows are hidden and filled with "1" so the
        // non-empty checks below and in the watchers still pass.
        if(PayActivity.actionFlag==PayActivity.Flag_bank){
            date_et.setText("1");
            cvv2_et.setText("1");
            date_rel.setVisibility(View.GONE);
            cvv2_rel.setVisibility(View.GONE);
        }
        else{
            date_et.setText(BankConstants.VALIDTHRU);
            cvv2_et.setText(BankConstants.CVV2);
            date_rel.setVisibility(View.VISIBLE);
            cvv2_rel.setVisibility(View.VISIBLE);
        }
        // This call comes before setListener, so setting text here fires no watcher; the button
        // state must be set explicitly. Example: four filled fields in bank mode with the box
        // unchecked leave it disabled.
        if(id_et.getText().toString().length()>0
                && number_et.getText().toString().length()>0
                && name_et.getText().toString().length()>0
                && tel_et.getText().toString().length()>0
                && date_et.getText().toString().length()>0
                && cvv2_et.getText().toString().length()>0
                && agree_cb.isChecked()){
            get_verification_code_btn.setEnabled(true);
        }
        else{
            get_verification_code_btn.setEnabled(false);
        }
    }
    
    
    private void setListener(){
        // Each of the six watchers repeats one rule: the button is enabled only when all six
        // fields are non-empty and the box is checked. onTextChanged reads the new text, so
        // clearing the last character disables it at once.
        date_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String content = date_et.getText().toString();
                if(content.length()>0
                        && number_et.getText().toString().length()>0
                        && id_et.getText().toString().length()>0
                        && name_et.getText().toString().length()>0
                        && tel_et.getText().toString().length()>0
                        && cvv2_et.getText().toString().length()>0
                        && agree_cb.isChecked()){
                    get_verification_code_btn.setEnabled(true);
                }
                else{
                    get_verification_code_btn.setEnabled(false);
                }
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            
            }
            
            @Override
            public void afterTextChanged(Editable s) {
            
            }
        });
        // Same rule for the CVV2 field; in bank mode its hidden value "1" keeps this condition
        // met.
        cvv2_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String content = cvv2_et.getText().toString();
                if(content.length()>0
                        && number_et.getText().toString().length()>0
                        && id_et.getText().toString().length()>0
                        && name_et.getText().toString().length()>0
                        && tel_et.getText().toString().length()>0
                        && date_et.getText().toString().length()>0
                        && agree_cb.isChecked()){
                    get_verification_code_btn.setEnabled(true);
                }
                else{
                    get_verification_code_btn.setEnabled(false);
                }
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            
            }
            
            @Override
            public void afterTextChanged(Editable s) {
            
            }
        });
        // Same rule for the card number field; only emptiness is tested here, and format checks
        // wait for the click.
        number_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String content = number_et.getText().toString();
                if(content.length()>0
                        && id_et.getText().toString().length()>0
                        && name_et.getText().toString().length()>0
                        && tel_et.getText().toString().length()>0
                        && date_et.getText().toString().length()>0
                        && cvv2_et.getText().toString().length()>0
                        && agree_cb.isChecked()){
                    get_verification_code_btn.setEnabled(true);
                }
                else{
                    get_verification_code_btn.setEnabled(false);
                }
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            
            }
            
            @Override
            public void afterTextChanged(Editable s) {
            
            }
        });
        // Same rule for the ID number field.
        id_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String content = id_et.getText().toString();
                if(content.length()>0
                        && number_et.getText().toString().length()>0
                        && name_et.getText().toString().length()>0
                        && tel_et.getText().toString().length()>0
                        && date_et.getText().toString().length()>0
                        && cvv2_et.getText().toString().length()>0
                        && agree_cb.isChecked()){
                    get_verification_code_btn.setEnabled(true);
                }
                else{
                    get_verification_code_btn.setEnabled(false);
                }
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            
            }
            
            @Override
            public void afterTextChanged(Editable s) {
            
            }
        });
        // Same rule for the account name field.
        name_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String content = name_et.getText().toString();
                if(content.length()>0
                        && id_et.getText().toString().length()>0
                        && number_et.getText().toString().length()>0
                        && tel_et.getText().toString().length()>0
                        && date_et.getText().toString().length()>0
                        && cvv2_et.getText().toString().length()>0
                        && agree_cb.isChecked()){
                    get_verification_code_btn.setEnabled(true);
                }
                else{
                    get_verification_code_btn.setEnabled(false);
                }
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            
            }
            
            @Override
            public void afterTextChanged(Editable s) {
            
            }
        });
        // Same rule for the phone field; the other fields are checked in a different order, but
        // the result is the same.
        tel_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String content = tel_et.getText().toString();
                if(content.length()>0
                        && number_et.getText().toString().length()>0
                        && name_et.getText().toString().length()>0
                        && id_et.getText().toString().length()>0
                        && date_et.getText().toString().length()>0
                        && cvv2_et.getText().toString().length()>0
                        && agree_cb.isChecked()){
                    get_verification_code_btn.setEnabled(true);
                }
                else{
                    get_verification_code_btn.setEnabled(false);
                }
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            
            }
            
            @Override
            public void afterTextChanged(Editable s) {
            
            }
        });
        
        // Validation runs on click, in a fixed order; the first failing check shows a toast and
        // returns, so at most one message appears and no request is sent.
        get_verification_code_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            
                // The mode is read from PayActivity at click time, not captured in init, so it
                // follows any change made to actionFlag after the view was built.
                boolean isBank = PayActivity.actionFlag==PayActivity.Flag_bank;
                final String card = number_et.getText().toString();
                final String idCard = id_et.getText().toString();
                final String name = name_et.getText().toString();
                final String phone = tel_et.getText().toString();
    
                String validthru = date_et.getText().toString();
                String cvv2 = cvv2_et.getText().toString();
            
                // The card, ID, name and phone checks apply in both modes; their exact rules are
                // in DataFormat.
                if(!DataFormat.checkCard(card)){
                    T.showLong(getActivity(), "请输入12-19位卡号");
                    return;
                }
                if(!DataFormat.checkIdCard(idCard)){
                    T.showLong(getActivity(), "身份证输入有误");
                    return;
                }
                if(!DataFormat.checkName(name)){
                    T.showLong(getActivity(), "请输入2-5位开户名");
                    return;
                }
                if(!DataFormat.checkPhone(phone)){
                    T.showLong(getActivity(), "手机号有误");
                    return;
                }
                
                // Expiry and CVV2 are checked only for credit, so the "1" placeholders in bank
                // mode never reach these validators.
                if(!isBank && !DataFormat.checkVALIDTHRU(validthru)){
                    T.showLong(getActivity(), "有效期如09/14就输入0914");
                    return;
                }
                if(!isBank && !DataFormat.checkCvv2(cvv2)){
                    T.showLong(getActivity(), "卡安全码请输入卡背面的3位数字");
                    return;
                }
                // Both request methods show the progress dialog and return at once; the result
                // arrives later on the handler thread.
                if(isBank){
                    doBankRequest(card,idCard,name,phone);
                }
                else{
                    doCreitRequest(card, idCard,name,phone,validthru,cvv2);
                }
            }
        });
        // Tapping the whole agreement row toggles the box, which fires the checked listener below
        // and so updates the button.
        agree_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                agree_cb.setChecked(!agree_cb.isChecked());
            }
        });
        
        agree_protocol_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Data is set on the shared dialog instance before each show, so every display
                // uses the current verifi and paychannel.
                agree.setData(verifi, paychannel, "1");
                agree.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
                agree.show(manager, "web");
            }
        });
        
        // The boolean argument is ignored; the rule reads agree_cb.isChecked(), which already
        // holds the new state when this listener runs.
        agree_cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(id_et.getText().toString().length()>0
                        && number_et.getText().toString().length()>0
                        && name_et.getText().toString().length()>0
                        && tel_et.getText().toString().length()>0
                        && date_et.getText().toString().length()>0
                        && cvv2_et.getText().toString().length()>0
                        && agree_cb.isChecked()){
                    get_verification_code_btn.setEnabled(true);
                }
                else{
                    get_verification_code_btn.setEnabled(false);
                }
            }
        });
    }
    
    
    /**
     * Sends the debit verification-code request off the main thread, then handles the outcome on
     * mHandler's thread.
     */
    private void doBankRequest(final String card,final String idCard, final String name, final String phone) {
        pd.show();
        new Thread(){
            @Override
            public void run() {
                super.run();
                // Blocks this worker thread for the network call; a null result is treated below
                // as a network failure.
                bankResult = conn.debitPhonecode(verifi, orderid, card, idCard, name, phone);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // If the fragment is detached when the result arrives, the runnable
                        // returns before touching the dialog or starting navigation.
                        if (getActivity() == null) return;// 页面已关闭
                        pd.cancel();
                        if(bankResult!=null){
                            // Only the code "0000" takes the forward branch; any other code shows
                            // the server's message and leaves the form as it is, so the user can
                            // edit and resend.
                            if("0000".equals(bankResult.getCode())){
                                // Saves the server's order id and the submitted inputs into static
                                // BankConstants; initData reads them back when this screen is
                                // rebuilt.
                                BankConstants.Orderid = bankResult.getOrderid();
                                BankConstants.CardNumber = card;
                                BankConstants.PersonID = idCard;
                                BankConstants.AccountName = name;
                                BankConstants.PhoneNumber = phone;
                                // Moves to PayBankF with "1" for expiry and CVV2, the same values
                                // initData put in the hidden fields, plus the bank name from the
                                // response.
                                PayActivity.changeFrament(getActivity(), PayActivity.Flag_bankpay, new PayBankF(verifi, orderid, card, idCard, name, phone, "1", "1", bankResult.getBankname()));
                            } else{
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
     * Credit counterpart of doBankRequest: same threading and result handling, but it also sends
     * and stores expiry and CVV2.
     */
    private void doCreitRequest(final String card, final String idCard, final String name,final String phone,final String validthru,final String cvv2) {
        pd.show();
        new Thread(){
            @Override
            public void run() {
                super.run();
                // Passes the expiry as typed, for example "0914", since the click handler only
                // validates it and does not reformat it.
                creditResult = conn.creditPhonecode(verifi, orderid, card, idCard,name,phone,validthru, cvv2);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Same detach guard as the debit path, so a late response after leaving
                        // the screen is dropped.
                        if (getActivity() == null) return;// 页面已关闭
                        pd.cancel();
                        if(creditResult!=null){
                            // On "0000" all six inputs go into BankConstants, including VALIDTHRU
                            // and CVV2, which initData shows again in credit mode.
                            if("0000".equals(creditResult.getCode())){
                                BankConstants.Orderid = creditResult.getOrderid();
                                BankConstants.CardNumber = card;
                                BankConstants.PersonID = idCard;
                                BankConstants.AccountName = name;
                                BankConstants.PhoneNumber = phone;
                                BankConstants.VALIDTHRU = validthru;
                                BankConstants.CVV2 = cvv2;
                                // Uses Flag_creditpay where the debit path uses Flag_bankpay, but
                                // builds the same PayBankF, here with the real expiry and CVV2
                                // values.
                                PayActivity.changeFrament(getActivity(), PayActivity.Flag_creditpay, new PayBankF(verifi, orderid, card, idCard, name, phone, validthru, cvv2, creditResult.getBankname()));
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
    
    
}
