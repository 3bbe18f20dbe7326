/*
 * Shows a payment QR code image, downloaded from a given address, with the product name and amount
 * from a Netable order. The constructor stores the order and image address; onCreateView loads the
 * layouts from the external resource package, builds a popup window that restores the root view's
 * opacity on dismiss, and calls init. init binds the widgets, starts the image download on a
 * background thread and wires a long-press on the image to open Activity3. The decoded bitmap
 * reaches the UI through mHandler, which sets the image and the long-press hint.
 */
package com.valnoza.sdk;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valnoza.sdk.core.GetOtherApkRes;
import com.valnoza.sdk.core.ReflectResource;
import com.valnoza.sdk.entities.Netable;
import com.valnoza.sdk.net.NetConnection;
import com.valnoza.sdk.util.DataManager;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class WxF extends Fragment {
    private Netable verifi;
    private String url;
    private ReflectResource resR; //反射操作绑定
    private FragmentManager manager;
    private WebDialogF agree;
    private NetConnection conn;
    private ProgressDialog pd;
    /**
     * Static and public, so one value is shared by every instance and can be reassigned from
     * anywhere.
     */
    public static String paychannel = "100005";
    private TextView tv_tip, tv_pay_money, name_tv;
    private ImageView imageView;
    private RelativeLayout bankcard_rel;
    private PopupWindow mPopupWindow;
    private Bitmap bitmap;

    /**
     * verifi must carry merinfo and paymoney, since init reads both; url is the address the QR
     * image is downloaded from.
     */
    public WxF(Netable verifi, String url) {
        this.verifi = verifi;
        this.url = url;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Resources res = GetOtherApkRes.getResources(getActivity(), DataManager.ResAPK);
        resR = new ReflectResource(res, "com.valnoza.libs");
        final View view = resR.getResApkLayoutView(getActivity(), "wx");
        View popupView = resR.getResApkLayoutView(getActivity(), "popupwindow");
        // Popup fills the width, wraps its content height, and is focusable.
        mPopupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setOutsideTouchable(true);
        // The popup gets a background drawable with no bitmap, so it draws nothing; outside-touch
        // dismissal is enabled on the line above.
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @SuppressLint("NewApi")
            @Override
            public void onDismiss() {
                // Returns the root view to full opacity whenever the popup closes.
                view.setAlpha(1f);
            }
        });
        init(view);
        return view;
    }


    private void init(View view) {
        manager = getFragmentManager();
        agree = new WebDialogF();
        //60s连接时间
        conn = new NetConnection(getActivity(), 60000, 60000);

        bankcard_rel = (RelativeLayout) resR.getResApkWidgetView(view, "bankcard_rel");
        bankcard_rel.setBackgroundDrawable(resR.getResApkDrawable("ni_background"));
        imageView = (ImageView) resR.getResApkWidgetView(view, "imageView");
        tv_tip = (TextView)resR.getResApkWidgetView(view, "tv_tip");
        // imageView and tv_tip are bound before the download starts, because mHandler writes to
        // both once the bitmap arrives.
        getBitmap(url);
        imageView.setOnLongClickListener(new View.OnLongClickListener() {
            @SuppressLint("NewApi")
            @Override
            public boolean onLongClick(View v) {
                // Long-press opens Activity3 and returning true consumes the event so no click
                // follows.
                Intent intent =  new Intent();
                intent.setClass(getActivity(), Activity3.class);
                startActivity(intent);
                return true;
            }
        });

        tv_pay_money = (TextView) resR.getResApkWidgetView(view, "tv_pay_money");
        name_tv = (TextView) resR.getResApkWidgetView(view, "name_tv");
        // getMerinfo() must not be null here, or init throws before the rest of the view is set
        // up.
        name_tv.setText("商品名称:" + verifi.getMerinfo().getProductname());
        tv_pay_money.setText(verifi.getPaymoney());

        // Prepared but not shown here; neither back nor an outside touch can cancel it.
        pd = new ProgressDialog(getActivity());
        pd.setTitle("");
        pd.setMessage("加载中,请稍候");
        pd.setCancelable(false);
        pd.setCanceledOnTouchOutside(false);
    }

    /**
     * Every message is treated the same, whatever its what value; obj is cast to Bitmap, and a
     * null from a failed decode clears the image.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            imageView.setImageBitmap((Bitmap) msg.obj);
            tv_tip.setText("请长按图片识别二维码");
        }
    };

    //获取图片
    private void getBitmap(final String url) {
        // Runs the download off the UI thread; any exception is only printed, so no message is
        // sent and the image and tip stay unchanged.
        new Thread() {
            @Override
            public void run() {
                try {
                    URL myFileUrl = new URL(url);
                    HttpURLConnection conn = (HttpURLConnection) myFileUrl
                            .openConnection();
                    conn.setDoInput(true);
                    conn.connect();
                    InputStream is = conn.getInputStream();
                    // The bitmap is kept in the field as well as sent in the message.
                    bitmap = BitmapFactory.decodeStream(is);
                    is.close();
                    Message msg = new Message();
                    msg.obj = bitmap;
                    mHandler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

}
