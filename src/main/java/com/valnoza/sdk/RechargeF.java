/*
 * Shows a prepaid-card payment form: card number, card password, a denomination picked from the
 * result array, and an agreement checkbox. Every layout, widget and drawable is looked up by name
 * in a separate resource APK through resR. Three listeners apply one rule: the pay button is
 * enabled only when both text fields are non-empty and the box is checked. Paying runs a worker
 * thread that encodes the number and password with verifi's key, fills cardTable and calls
 * conn.payment. The reply is then posted through mHandler to the main thread, which either
 * switches PayActivity to PayResultF on code "0000" or shows a toast.
 */
package com.valnoza.sdk;

import android.annotation.SuppressLint;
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
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valnoza.sdk.core.GetOtherApkRes;
import com.valnoza.sdk.core.ReflectResource;
import com.valnoza.sdk.entities.Card;
import com.valnoza.sdk.entities.Netable;
import com.valnoza.sdk.net.NetConnection;
import com.valnoza.sdk.util.DataManager;
import com.valnoza.sdk.util.T;
import com.valnoza.sdk.util.encode.DESCoder;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Suppresses the lint check for fragments whose only constructor takes arguments; result and
 * verifi reach this fragment only through that constructor.
 */
@SuppressLint("ValidFragment")
public class RechargeF extends Fragment {
    private EditText idcard_et;
    private EditText psw__et;
    private Button pay_btn;
    private ImageButton backup_btn;
    private ImageButton keyboard_btn;
    private RelativeLayout code_rel;
    private RelativeLayout card_rel;
    private RelativeLayout psw_ll;
    private RelativeLayout agree_rel;
    private RelativeLayout keyboardLayout;

    private TextView bills_tv;
    private TextView agree_tv;
    private TextView name_tv;
    private TextView tv_pay_money;

    private GridView gridview_home;
    private CreditAdapter adapter;
    private Button confirm_btn;

    private LinearLayout bc_ll;

    private ImageView arrows_iv;

    private CheckBox checkbox_cb;
    private Button last_btn;

    // 获取充值键盘的数据
    private ArrayList<Card> cardList = new ArrayList<Card>();

    /**
     * Built in onCreateView over the "com.valnoza.libs" package, so it must exist before init
     * looks up any widget or drawable by name.
     */
    private ReflectResource resR;

    /**
     * Denomination labels; entry 0 is the initial choice, and the same array backs
     * CommonListDialog so its positions index it directly.
     */
    private String[] result = null;
    /**
     * Tracks whether keyboardLayout is visible; starts false to match the GONE set in init.
     */
    private boolean isOpen;
    // 选择对话框
    private WebDialogF agree;
    private CommonListDialog dialog;
    private FragmentManager manager;

    /**
     * Request parameters for conn.payment; every key is put again on each pay tap, so values from
     * an earlier tap are overwritten.
     */
    private HashMap<String, String> cardTable = new HashMap<String, String>();
    /**
     * Created with the fragment on the main thread; worker threads post UI work through it.
     */
    private Handler mHandler = new Handler();

    /**
     * 网络请求类
     */
    private NetConnection conn;
    /**
     * 接收响应实体
     */
    private Netable resutRe = new Netable();
    /**
     * Order data that supplies the product name, pay amount and encoding key, and is passed to
     * both payment and the agreement dialog.
     */
    private Netable verifi;

    private ProgressDialog pd;
    /**
     * Passed to WebDialogF as the channel; the same text is written as "card" in cardTable.
     */
    public static String paychannel = "100003";

    public RechargeF(String[] result, Netable verifi) {
        this.result = result;
        this.verifi = verifi;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        Resources res = GetOtherApkRes.getResources(getActivity(), DataManager.ResAPK);
        resR = new ReflectResource(res, "com.valnoza.libs");
        View view = resR.getResApkLayoutView(getActivity(), "recharge_layout");
        // init must run before setListener, because the listeners use views, dialog and manager
        // that init assigns.
        init(view);
        // 事件监听
        setListener();

        return view;
    }

    @SuppressWarnings("deprecation")
    private void init(View view) {
        // Both numeric arguments are 600000 here, while WaitingActivity passes 1000 * 5 in the
        // same slots.
        conn = new NetConnection(getActivity(), 600000, 600000);

        agree_tv = (TextView) resR.getResApkWidgetView(view, "agree_tv");

        idcard_et = (EditText) resR.getResApkWidgetView(view, "idcard_et");
        psw__et = (EditText) resR.getResApkWidgetView(view, "psw__et");
        bills_tv = (TextView) resR.getResApkWidgetView(view, "bills_tv");

        arrows_iv = (ImageView) resR.getResApkWidgetView(view, "arrows_iv");
        card_rel = (RelativeLayout) resR.getResApkWidgetView(view, "card_rel");
        code_rel = (RelativeLayout) resR.getResApkWidgetView(view, "code_ll");
        psw_ll = (RelativeLayout) resR.getResApkWidgetView(view, "psw_ll");
        backup_btn = (ImageButton) resR.getResApkWidgetView(view, "backup_btn");
        keyboard_btn = (ImageButton) resR.getResApkWidgetView(view, "kb_btn");
        confirm_btn = (Button) resR.getResApkWidgetView(view, "confirm_btn");
        last_btn = (Button) resR.getResApkWidgetView(view, "last_btn");
        pay_btn = (Button) resR.getResApkWidgetView(view, "pay_btn");

        card_rel.setBackgroundDrawable(resR.getResApkDrawable("ni_background"));
        code_rel.setBackgroundDrawable(resR.getResApkDrawable("ni_background"));

        bc_ll = (LinearLayout) resR.getResApkWidgetView(view, "bc_ll");
        bc_ll.setBackgroundDrawable(resR.getResApkDrawable("zsht_pass_bg"));
        arrows_iv.setImageDrawable(resR.getResApkDrawable("arrows_n"));
        psw_ll.setBackgroundDrawable(resR.getResApkDrawable("ni_background"));
        // The digit keyboard panel; hidden below and toggled by taps on bc_ll.
        keyboardLayout = (RelativeLayout) resR.getResApkWidgetView(view, "new_ll");

        // 已阅读处理
        checkbox_cb = (CheckBox) resR.getResApkWidgetView(view, "checkbox_cb");
        agree_rel = (RelativeLayout) resR.getResApkWidgetView(view, "agree_rel");

        // 定义StateListDrawable对象
        StateListDrawable checkDraw = new StateListDrawable();
        // A negative attribute matches when that state is absent, so the two entries cover checked
        // and unchecked.
        checkDraw.addState(new int[]{android.R.attr.state_checked}, resR.getResApkDrawable("zsht_checkbox_selected"));
        checkDraw.addState(new int[]{-android.R.attr.state_checked}, resR.getResApkDrawable("zsht_checkbox_normal"));
        // 背景与按钮设置
        checkbox_cb.setBackgroundDrawable(resR.getResApkDrawable("zsht_null"));
        checkbox_cb.setButtonDrawable(checkDraw);

        // 定义StateListDrawable对象
        StateListDrawable drawable = new StateListDrawable();
        // StateListDrawable uses the first entry that matches, so pressed+enabled must come before
        // plain enabled or the pressed look would never show.
        drawable.addState(new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled}, resR.getResApkDrawable("zsht_btn_complete_pressed"));// 按下时的状态
        drawable.addState(new int[]{android.R.attr.state_enabled}, resR.getResApkDrawable("zsht_btn_complete_normal"));// 正常时的状态
        drawable.addState(new int[]{-android.R.attr.state_enabled}, resR.getResApkDrawable("zsht_btn_complete_disabled"));// 不可用时的状态
        // 背景与按钮设置
        pay_btn.setBackgroundDrawable(drawable);

        tv_pay_money = (TextView) resR.getResApkWidgetView(view, "tv_pay_money");

        name_tv = (TextView) resR.getResApkWidgetView(view, "name_tv");
        // 设置商品名称
        name_tv.setText("商品名称:" + verifi.getMerinfo().getProductname());
        tv_pay_money.setText(verifi.getPaymoney());

        keyboardLayout.setVisibility(View.GONE);

        // 键盘数字初始化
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

        // Reading result[0] requires a non-empty array; an empty one throws here.
        bills_tv.setText(result[0]);

        gridview_home = (GridView) resR.getResApkWidgetView(view, "keyboard_gv");
        adapter = new CreditAdapter(getActivity(), "idcard_keyboard_gridview_item", cardList, resR);
        gridview_home.setAdapter(adapter);

        confirm_btn.setBackgroundDrawable(resR.getResApkDrawable("zsht_keyboard_bg_confirm_btn"));
        backup_btn.setBackgroundDrawable(resR.getResApkDrawable("zsht_btn_password_gray"));
        backup_btn.setImageDrawable(resR.getResApkDrawable("zsht_keyboard_backup_portrait"));
        keyboard_btn.setBackgroundDrawable(resR.getResApkDrawable("zsht_btn_password_gray"));
        keyboard_btn.setImageDrawable(resR.getResApkDrawable("zsht_hide_keyboard_landscape"));
        last_btn.setBackgroundDrawable(resR.getResApkDrawable("zsht_btn_password_white"));

        manager = getFragmentManager();
        agree = new WebDialogF();
        // The dialog receives the same result array, so onItem at 298 can index it with the
        // position it reports.
        dialog = new CommonListDialog(result);

        // The dialog cannot be dismissed by the user; only the runnables posted after the request
        // or on encoding failure cancel it.
        pd = new ProgressDialog(getActivity());
        pd.setTitle("");
        pd.setMessage("加载中,请稍候");
        pd.setCancelable(false);
        pd.setCanceledOnTouchOutside(false);
    }

    /**
     * Called from the worker thread, so it posts to mHandler, because pd and toasts need the main
     * thread. The null check skips UI work once the fragment is detached.
     */
    private void onEncryptFailed() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (getActivity() == null) return;// 页面已关闭
                pd.cancel();
                T.showLong(getActivity(), "数据错误");
            }
        });
    }

    private void setListener() {
        // This watcher, the one at 263 and the checkbox listener at 386 apply the same rule; for
        // example, password "1" with an empty card number leaves pay_btn disabled.
        psw__et.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String content = psw__et.getText().toString();

                if (content.length() > 0 && idcard_et.getText().toString().length() > 0 && checkbox_cb.isChecked()) {
                    pay_btn.setEnabled(true);
                } else {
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

        idcard_et.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String content = idcard_et.getText().toString();
                if (content.length() > 0 && psw__et.getText().toString().length() > 0 && checkbox_cb.isChecked()) {
                    pay_btn.setEnabled(true);
                } else {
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

        card_rel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.show(manager, "dialog");
            }
        });

        dialog.setOnItemCheckListener(new CommonListDialog.OnIntemCheck() {

            @Override
            public void onItem(int position) {
                // Shows the chosen label, which is later sent as "cardmoney".
                bills_tv.setText(result[position]);
            }
        });

        bc_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap flips isOpen and keyboard visibility together, so the two stay in step.
                if (isOpen) {
                    isOpen = false;
                    keyboardLayout.setVisibility(View.GONE);
                } else {
                    isOpen = true;
                    keyboardLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        pay_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shown before the thread starts; each exit path of the thread posts a pd.cancel.
                pd.show();
                new Thread() {
                    @Override
                    public void run() {
                        // ---------------交易处理------------
                        // 获取卡号
                        String cardID = idcard_et.getText().toString();
                        try {
                            // The card number bytes go through DESCoder.desEncrypt with the bytes
                            // of verifi.getDeskey(), then through encryptBASE64. On an exception,
                            // the thread reports it and returns without sending anything.
                            cardID = DESCoder.encryptBASE64(DESCoder.desEncrypt(cardID.getBytes(),
                                    verifi.getDeskey().getBytes()));
                        } catch (Exception e) {
                            e.printStackTrace();
                            onEncryptFailed();
                            return;
                        }

                        // 获取卡密
                        String cardPSW = psw__et.getText().toString();
                        try {
                            // The password goes through the same two steps with the same key.
                            cardPSW = DESCoder.encryptBASE64(DESCoder.desEncrypt(cardPSW.getBytes(), verifi.getDeskey()
                                    .getBytes()));
                        } catch (Exception e) {
                            e.printStackTrace();
                            onEncryptFailed();
                            return;
                        }


                        // Fixed values: "card" matches paychannel, and "cardclass" is always
                        // "0001".
                        cardTable.put("card", "100003");

                        cardTable.put("cardclass", "0001");

                        cardTable.put("cardid", cardID);
                        cardTable.put("cardpassword", cardPSW);

                        // 面额获取
                        cardTable.put("cardmoney", bills_tv.getText().toString());

                        // This Thread was built without a Runnable target, so Thread.run returns
                        // without doing anything.
                        super.run();
                        // Blocks this worker thread; the posted runnable reads the stored response
                        // afterwards.
                        resutRe = conn.payment(verifi, cardTable);
                        mHandler.post(new Runnable() {

                            @Override
                            public void run() {
                                if (getActivity() == null) return;// 页面已关闭
                                pd.cancel();
                                // "0000" is the only success code: PayActivity swaps in PayResultF
                                // with the product name and amount.
                                if ("0000".equals(resutRe.getCode())) {
                                    PayActivity.changeFrament(getActivity(), PayActivity.Flag_success, new PayResultF(verifi.getMerinfo()
                                            .getProductname(), verifi.getPaymoney()));
                                } else {
                                    // A null code shows a fixed network message; otherwise the
                                    // server message is shown.
                                    T.showLong(getActivity(), resutRe.getCode() == null ? "网络不给力" : resutRe.getMessage());
                                }

                            }
                        });

                    }
                }.start();
            }
        });

        agree_rel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the row toggles the box, which fires the listener at 386 and re-runs the
                // enable rule.
                checkbox_cb.setChecked(!checkbox_cb.isChecked());
            }
        });

        checkbox_cb.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (idcard_et.getText().toString().length() > 0 && psw__et.getText().toString().length() > 0 && checkbox_cb.isChecked()) {
                    pay_btn.setEnabled(true);
                } else {
                    pay_btn.setEnabled(false);
                }
            }
        });

        agree_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the agreement page with verifi, paychannel and "1", without a title bar.
                agree.setData(verifi, paychannel, "1");
                agree.setStyle(WebDialogF.STYLE_NO_TITLE, 0);
                agree.show(manager, "web");
            }
        });
    }
}
