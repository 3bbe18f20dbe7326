/*
 * Shows the aggregated QR-code payment page. It fills in the product name and amount from the
 * Netable, then downloads two images on a worker thread. A main-thread Handler shrinks the first
 * image to a tenth of its size and paints it over a white square in the centre of the second, then
 * shows the result. Long-pressing the image dims the page and opens a popup, and dismissing the
 * popup restores full opacity. The constructor must supply verifi and both URLs before
 * onCreateView runs, because init reads them.
 */
package com.valnoza.sdk;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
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
import com.valnoza.sdk.entities.Image;
import com.valnoza.sdk.entities.Netable;
import com.valnoza.sdk.net.NetConnection;
import com.valnoza.sdk.util.DataManager;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class JhpF extends Fragment {
	private TextView tv_pay_money;
	private TextView name_tv;//商品名称
	private ImageView imageView;
	private Netable verifi;
	private ReflectResource resR;
	private RelativeLayout bankcard_rel;
	private String url1;
	private String url2;
	
	private WebDialogF agree;
	private FragmentManager manager;
	private ProgressDialog pd;
	private NetConnection conn;
	/**
	 * PayActivity reads this channel code when the help button is tapped while this page is
	 * current (Flag_jhp). Being static, it is available without an instance.
	 */
	public static String paychannel = "100022";
	
	private PopupWindow mPopupWindow;
	private TextView tv_tip;
	
	/**
	 * The page gets its data only through this constructor. url1 is the image shrunk into the
	 * centre and url2 is the background it is painted onto.
	 */
	public JhpF(Netable verifi, String url1, String url2) {
		this.verifi = verifi;
		this.url1 = url1;
		this.url2 = url2;
	}

	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Layouts, widgets and drawables are looked up by name in the resources of
		// DataManager.ResAPK under package "com.valnoza.libs", not in this app's own resources.
		Resources res = GetOtherApkRes.getResources(getActivity(), DataManager.ResAPK);
		resR = new ReflectResource(res, "com.valnoza.libs");
		View view = resR.getResApkLayoutView(getActivity(), "jhp");
		
		//添加长按弹出窗口
		//添加弹窗
		View popupView = resR.getResApkLayoutView(getActivity(),
				"popupwindow");
		
		
		// The fourth argument makes the popup focusable, so it takes key events and the back key
		// dismisses it before reaching the activity.
		mPopupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		mPopupWindow.setTouchable(true);
		mPopupWindow.setOutsideTouchable(true);
		// Giving the popup a background drawable, even one wrapping no bitmap, is what lets
		// outside touches dismiss it on older platform versions.
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap)null));
		mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			 @Override
		      public void onDismiss() {
		          // Undoes the 0.3 dimming applied by the long-click listener.
		          view.setAlpha(1.0f);
		      }
		});
		init(view);
		return view;
	}

	private void init(final View view) {
		manager = getFragmentManager();
		agree = new WebDialogF();
		conn = new NetConnection(getActivity(), 60 * 1000, 60 * 1000);
		bankcard_rel = (RelativeLayout) resR.getResApkWidgetView(view,
				"bankcard_rel");
		bankcard_rel.setBackgroundDrawable(resR
				.getResApkDrawable("ni_background"));
		imageView = (ImageView) resR.getResApkWidgetView(view, "imageView");
		tv_tip = (TextView) resR.getResApkWidgetView(view, "tv_tip");
		// The download runs in the background and reports through mHandler later, so imageView
		// must already be assigned, which the lookup just above ensures.
		getBitmap(url1,url2);
		tv_tip.setText("请长按图片识别二维码");
		imageView.setOnLongClickListener(new View.OnLongClickListener(){
            @SuppressLint("NewApi")
			@Override
            public boolean onLongClick(View v) {
                // Returning true below consumes the long press, so no ordinary click follows it.
                view.setAlpha(0.3f);

                mPopupWindow.showAsDropDown(v);
                return true;
            }

        });
		tv_pay_money = (TextView) resR.getResApkWidgetView(view, "tv_pay_money");
		name_tv = (TextView) resR.getResApkWidgetView(view, "name_tv");
		// verifi.getMerinfo() must return an object here, or building the page fails.
		name_tv.setText("商品名称:"+verifi.getMerinfo().getProductname());
		tv_pay_money.setText(verifi.getPaymoney());
		pd = new ProgressDialog(getActivity());
		pd.setTitle("");
		pd.setMessage("加载中,请稍候");
		// Neither the back key nor outside taps can dismiss this dialog; only code can close it.
		pd.setCancelable(false);
		pd.setCanceledOnTouchOutside(false);
	}
	/*
	 * Handler类,接收从线程传过来的Bitmap。在主线程中更新UI
	 */
	private Handler mHandler = new Handler(){

		// A no-argument Handler is bound to the looper of the thread that constructs the fragment,
		// so drawing and setImageBitmap run there rather than on the download thread.
		@Override
		public void handleMessage(Message msg) {
			Image image=(Image) msg.obj;
			//将第一张logo放入第二张图片的中央
			//获得第一张图片
			Bitmap bitmap_inside = image.getBitmap1();
			Matrix matrix = new Matrix();
			// Both axes are scaled by 0.1; for example a 500×500 logo becomes 50×50.
			matrix.postScale(0.1f, 0.1f); //长和宽放大缩小的比例
			//通过矩阵进行缩小
			Bitmap resizeBmp = Bitmap.createBitmap(bitmap_inside,0,0,bitmap_inside.getWidth(),bitmap_inside.getHeight(),matrix,true); 
			//得到第二张图 以下是合并两张图片代码
			Bitmap bitmap_outside = image.getBitmap2();
			// The canvas draws straight into bitmap_outside, which must be mutable. That is why the
			// worker copies it with copy(..., true).
			Canvas canvas = new Canvas(bitmap_outside);
			canvas.drawBitmap(bitmap_outside, 0,0, null); //画入目标bitmap矩阵,左上角坐标为（0,0）
			// Centering example: with a 400×400 background and a 50×50 logo, the white square and
			// the logo both span 175 to 225 on each axis (400/2 − 50/2 = 175, 400/2 + 50/2 = 225).
			int width = resizeBmp.getWidth();
			int height = resizeBmp.getHeight();
			//创建一个画笔绘制矩形
			Paint paintRect = new Paint();
			// A solid white backdrop keeps the background pattern from showing through transparent
			// parts of the logo.
			paintRect.setColor(Color.WHITE); //绘制矩形的颜色
			paintRect.setStyle(Paint.Style.FILL); //填充模式
			//绘制矩形
			canvas.drawRect(bitmap_outside.getWidth()/2 - width/2, bitmap_outside.getHeight()/2 - height/2, bitmap_outside.getWidth()/2 + width/2, bitmap_outside.getHeight()/2 + height/2, paintRect);
			//绘制小图片
			canvas.drawBitmap(resizeBmp, bitmap_outside.getWidth()/2 - width/2, bitmap_outside.getHeight()/2 - height/2, null); // 设置坐标
			
			//在主线程中更新imageView
			imageView.setImageBitmap(bitmap_outside);
		}
		
	};
	/*
	 * 开启一个线程根据给定的url连接下载图片,并转化成Bitmap形式,发送给主线程
	 */
	private void getBitmap(final String url1,final String url2){
		//Message Handler机制
		new Thread(){
			// The two downloads run one after the other, and a message is sent only if both
			// succeed.
			public void run(){
				Bitmap bitmap_inside = null;
				Bitmap bitmap_outside = null;
				try {
					URL myFileUrl1 = new URL(url1);
					HttpURLConnection conn1 = (HttpURLConnection) myFileUrl1.openConnection();
					conn1.setDoInput(true);
					conn1.connect();
					InputStream is1 = conn1.getInputStream();
					// The copy is a mutable ARGB_8888 bitmap so the Canvas in mHandler can draw
					// into it. If decodeStream returns null for undecodable data, the copy call
					// throws and the catch below takes over.
					bitmap_inside = BitmapFactory.decodeStream(is1).copy(Bitmap.Config.ARGB_8888, true);
					is1.close();
					
					URL myFileUrl2 = new URL(url2);
					HttpURLConnection conn2 = (HttpURLConnection) myFileUrl2.openConnection();
					conn2.setDoInput(true);
					conn2.connect();
					InputStream is2 = conn2.getInputStream();
					bitmap_outside = BitmapFactory.decodeStream(is2).copy(Bitmap.Config.ARGB_8888, true);
					is2.close();
					Message msg = new Message();
					Image image = new Image(bitmap_inside, bitmap_outside);
					msg.obj = image;
					// Handing the Image to mHandler moves all drawing off this worker thread.
					mHandler.sendMessage(msg);
				} catch (Exception e) {
					// On any failure the error is only printed: no message is sent and the
					// ImageView stays empty.
					e.printStackTrace();
				}
			}
		}.start();
	}

	
}
