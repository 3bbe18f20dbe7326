/*
 * Shows the payment success page from the fragment_paysuccess layout in the external resource APK.
 * It fills two text views with the name and amount given to the constructor. On confirm it reports
 * success and closes the activity. PayBankF creates it with the product name and pay money after a
 * 0000 payment reply.
 */
package com.valnoza.sdk;

import android.content.res.Resources;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.valnoza.sdk.core.GetOtherApkRes;
import com.valnoza.sdk.core.ReflectResource;
import com.valnoza.sdk.util.DataManager;

public class PayResultF extends Fragment{

	private ReflectResource resR;
	
	private Button confirm_btn;
	private TextView name_tv,num_tv;
	
	private String name = "";
	private String number = "";
	
	
	/**
	 * The values are only stored here; init puts them on screen once the view is built.
	 */
	public PayResultF(String name,String number) {
		this.name = name;
		this.number = number;
	}
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		Resources res = GetOtherApkRes.getResources(getActivity(), DataManager.ResAPK);
		resR = new ReflectResource(res,"com.valnoza.libs");
		View view = resR.getResApkLayoutView(getActivity(),"fragment_paysuccess");
		init(view);
		setListener();
		return view;
	}

	private void init(View view) {
		confirm_btn = (Button) resR.getResApkWidgetView(view, "confirm_btn");
		name_tv = (TextView) resR.getResApkWidgetView(view, "name_tv");
		num_tv = (TextView) resR.getResApkWidgetView(view, "num_tv");

		// Same three-state background as the pay buttons, with the pressed entry first because the
		// first matching entry wins.
		StateListDrawable drawable = new StateListDrawable(); 
		drawable.addState(new int[] { android.R.attr.state_pressed,android.R.attr.state_enabled },
				resR.getResApkDrawable("zsht_btn_complete_pressed")); 
		drawable.addState(new int[] { android.R.attr.state_enabled },
				resR.getResApkDrawable("zsht_btn_complete_normal")); 
		drawable.addState(new int[] { -android.R.attr.state_enabled  },
				resR.getResApkDrawable("zsht_btn_complete_disabled")); 
		confirm_btn.setBackgroundDrawable(drawable);
		
		name_tv.setText(name);
		num_tv.setText(number);
	}
	
	private void setListener() {
		confirm_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Reports RESULT_PAYCODE_OK with the success text to the host's callback before closing
				// the activity. ValnoZaInterface.response must be set by then.
				ValnoZaInterface.response.responseData(ResponseListener.RESULT_PAYCODE_OK, "支付成功");
				getActivity().finish();
			}
		});
	}
	
}
