/*
 * Fragment that builds a payment page from the "ali" layout in the separate resource APK, showing
 * the product name and amount from the given Netable and an image downloaded from the given URL.
 * The download runs on a background thread and passes the Bitmap through mHandler, which sets it
 * on imageView and shows the long-press prompt. A long press on the image opens Activity1. verifi
 * and url must be supplied through the constructor, because init reads both while the view is
 * created.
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

public class AliF extends Fragment {
    private TextView tv_pay_money;
    private TextView name_tv;
    private PopupWindow mPopupWindow;
    private ImageView imageView;
    private RelativeLayout bankcard_rel;
    private ProgressDialog pd;
    private WebDialogF agree;
    private FragmentManager manager;
    private NetConnection conn;

    private TextView tv_tip;

    public static String paychannel = "100006";
    private Netable verifi;//业务请求
    private String url;//网络解析图片
    private ReflectResource resR;

    /**
     * A Handler built with no Looper binds to the thread that creates the fragment, normally the
     * main thread, so handleMessage may touch views.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // 更改界面显示
            imageView.setImageBitmap((Bitmap) msg.obj);
            // The prompt appears only after an image message arrives, so a failed download leaves
            // the tip unchanged.
            tv_tip.setText("请长按图片识别二维码");
        }
    };
    /**
     * Written by the download thread; the handler reads the Message's obj rather than this field.
     */
    private Bitmap bitmap;

    public AliF(Netable verifi, String url) {
        this.verifi = verifi;
        this.url = url;
    }

    @SuppressLint("NewApi") @Nullable @Override public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
        @Nullable Bundle savedInstanceState) {
        Resources res = GetOtherApkRes.getResources(getActivity(), DataManager.ResAPK);
        resR = new ReflectResource(res, "com.valnoza.libs");
        View view = resR.getResApkLayoutView(getActivity(), "ali");
        View popupView = resR.getResApkLayoutView(getActivity(), "popupwindow");
        // The trailing true makes the popup focusable, so it takes key input such as back while it
        // is shown.
        mPopupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setOutsideTouchable(true);
        // A background drawable, even an empty one, lets outside touches and back dismiss the
        // popup on older Android versions.
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Restores the page to full opacity whenever the popup closes.
                view.setAlpha(1f);
            }
        });
        init(view);
        return view;
    }

    private void init(final View view) {
        manager = getFragmentManager();
        agree = new WebDialogF();
        conn = new NetConnection(getActivity(), 60 * 1000, 60 * 1000);
        bankcard_rel = (RelativeLayout) resR.getResApkWidgetView(view, "bankcard_rel");
        bankcard_rel.setBackgroundDrawable(resR.getResApkDrawable("ni_background"));

        imageView = (ImageView) resR.getResApkWidgetView(view, "imageView");
        tv_tip = (TextView) resR.getResApkWidgetView(view, "tv_tip");
        // imageView and tv_tip are assigned first because the handler uses both once the download
        // finishes.
        getBitmap(url);
        imageView.setOnLongClickListener(new View.OnLongClickListener() {
            @SuppressLint("NewApi") @Override
            public boolean onLongClick(View v) {
                Intent intent = new Intent();
                // Opens Activity1 whether or not the image has loaded yet.
                intent.setClass(getActivity(),Activity1.class);
                startActivity(intent);
                return true;
            }
        });
        tv_pay_money = (TextView) resR.getResApkWidgetView(view, "tv_pay_money");
        name_tv = (TextView) resR.getResApkWidgetView(view, "name_tv");
        // getMerinfo() must not return null, or view creation fails here.
        name_tv.setText("商品名称:" + verifi.getMerinfo().getProductname());
        tv_pay_money.setText(verifi.getPaymoney());

        pd = new ProgressDialog(getActivity());
        //设置对话框标题
        pd.setTitle("");
        //设置对话框显示的内容
        pd.setMessage("加载中,请稍候");
        //设置对话框不能用“取消”按钮关闭
        pd.setCancelable(false);
        pd.setCanceledOnTouchOutside(false);
    }


    /**
     *  在后台线程中下载图片,再交给Handler显示,参数为URL路径
     *
     * @param url
     */
    private void getBitmap(final String url) {
        // Each call starts a new thread; any exception, such as a malformed URL or a network
        // error, is only printed, so the image stays empty.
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
                    //使用工厂把网络的输入流生产Bitmap
                    bitmap = BitmapFactory.decodeStream(is);
                    is.close();

                    //利用Message把图片发给Handler
                    Message msg = new Message();
                    msg.obj = bitmap;
                    // Queues the message for mHandler's thread, because views must not be changed
                    // from this worker thread.
                    mHandler.sendMessage(msg);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();

    }
}
