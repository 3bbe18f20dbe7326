/*
 * Shows a dialog whose WebView page address is fetched from the server. setData must be called
 * before the view is created, because onCreateView reads protocol for the title and sendRequest
 * sends all three values. onCreateView takes the layout and drawables from an external resource
 * package through ReflectResource, then calls inits to configure the WebView and create the
 * NetConnection. It then starts a background request whose result is posted to a Handler, which
 * loads the returned url into the WebView. A second Handler hides the progress bar once the page
 * reports full progress.
 */
package com.valnoza.sdk;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valnoza.sdk.core.GetOtherApkRes;
import com.valnoza.sdk.core.ReflectResource;
import com.valnoza.sdk.entities.Netable;
import com.valnoza.sdk.net.NetConnection;
import com.valnoza.sdk.util.DataManager;

public class WebDialogF extends DialogFragment {
    private ImageView close_iv;
    private WebView mywebview = null;
    private ProgressBar center_progress = null;
    private TextView title_tv;
    private Handler mHandler = new Handler();
    private Netable verifi;
    private String paychannel;
    private String protocol;
    private ReflectResource resR; //反射操作绑定

    /**
     * Stores the request parameters; call this before the dialog is shown, since both the title
     * choice and the network request read these fields.
     */
    public void setData(Netable verifi, String paychannel, String protocol) {
        this.verifi = verifi;
        this.paychannel = paychannel;
        this.protocol = protocol;
    }

    /**
     * Created in inits; the worker thread in sendRequest uses it, so inits has to run first.
     */
    private NetConnection conn;
    /**
     * Written by the worker thread and read inside the Runnable it posts to mHandler.
     */
    private Netable result;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Views are not looked up by R ids; layouts, widgets and drawables are resolved by name
        // from the package given by DataManager.ResAPK.
        Resources res = GetOtherApkRes.getResources(getActivity(), DataManager.ResAPK);
        resR = new ReflectResource(res, "com.valnoza.libs");
        View view = resR.getResApkLayoutView(getActivity(), "fragment_web");
        center_progress = (ProgressBar) resR.getResApkWidgetView(view, "center_progress");
        title_tv = (TextView) resR.getResApkWidgetView(view, "title_tv");
        // Only the exact string "1" selects the payment-agreement title; any other value, null
        // included, gives the help-center title.
        if ("1".equals(protocol)) {
            title_tv.setText("支付协议");
        } else {
            title_tv.setText("帮助中心");
        }

        close_iv = (ImageView) resR.getResApkWidgetView(view, "close_iv");
        close_iv.setImageDrawable(resR.getResApkDrawable("zsht_close"));
        close_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        mywebview = (WebView) resR.getResApkWidgetView(view, "mywebview");
        // Order matters: inits creates conn, which sendRequest's thread dereferences immediately.
        inits();
        sendRequest();
        return view;
    }

    private void sendRequest() {
        new Thread() {
            @Override
            public void run() {
                super.run();
                // Blocking network call kept off the UI thread; inits sets both timeouts to 5000.
                result = conn.serviceProtocol(verifi, paychannel, protocol);
                // mHandler was built when the fragment was constructed, so this Runnable runs on
                // that thread's looper, where the WebView can be touched.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A null result or any code other than "0000" loads nothing, leaving the
                        // page blank and the progress bar as the layout set it.
                        if (result != null && "0000".equals(result.getCode())) {
                            try {
                                loadUrl(mywebview, result.getUrl());
                            } catch (Exception e) {
                                loadUrl(mywebview, result.getUrl());
                            }
                        }
                    }
                });
            }
        }.start();
    }

    /**
     * Posting to the view's queue makes the load run on the UI thread, whatever thread the caller
     * is on.
     */
    private void loadUrl(final WebView view, final String url) {
        view.post(new Runnable() {
            @Override
            public void run() {
                view.loadUrl(url);
            }
        });

    }

    private void inits() {
        conn = new NetConnection(getActivity(), 5000, 5000);
        //设置支持JavaScript
        mywebview.getSettings().setJavaScriptEnabled(true);
        //滚动条覆盖在内容区域内部
        mywebview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        //使所有的连接都在当前的内置浏览器打开
        mywebview.setWebViewClient(new WebViewClient() {
            //所有的链接跳转都会回调这个方法
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link is reloaded into this same WebView; returning true tells WebView the
                // navigation was handled here.
                loadUrl(view, url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });
        //设置进度
        mywebview.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                //进度加载完毕隐藏progressbar
                if (newProgress == 100) {
                    // Only message 1 is sent from this class, and only once progress reaches
                    // exactly 100.
                    handler.sendEmptyMessage(1);
                }
                super.onProgressChanged(view, newProgress);
            }
        });
    }

    /**
     * Message 0 shows the progress bar and 1 hides it; other what values are ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    center_progress.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    center_progress.setVisibility(View.GONE);
                    break;
            }
        }
    };
}
