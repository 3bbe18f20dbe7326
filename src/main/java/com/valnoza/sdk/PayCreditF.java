/*
 * Inflates credit_layout from the external resource APK, the same layout PayBankF uses. It finds
 * the card, input and button views by resource name and sets their backgrounds: the card image,
 * the input box background, the password area background, and state-dependent images for the code
 * and pay buttons. onCreateView builds resR first, then calls init and then setListener.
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
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.valnoza.sdk.core.GetOtherApkRes;
import com.valnoza.sdk.core.ReflectResource;
import com.valnoza.sdk.entities.Netable;
import com.valnoza.sdk.util.DataManager;

/**
 * 信用卡：输入信用卡密码、CVV2、有效期
 */
public class PayCreditF extends Fragment {
	
	private ReflectResource resR;
	
	/**
	 * Looked up in init by the same resource names that PayBankF uses for this layout.
	 */
	private RelativeLayout creditContentRel,bankContentRel,keyboardLayout,cardbgrel,usefuldate_rel,cvn2_rel;
	
	private Button code_btn,pay_btn;
	private EditText code_et;
	private LinearLayout bankcard_content_ll;
	
	public PayCreditF (Netable verifi,String orderid,String card,String idCard,String name,String phone){
	}
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		// resR must exist before init, because every view and drawable lookup there goes through
		// it.
		Resources res = GetOtherApkRes.getResources(getActivity(), DataManager.ResAPK);
		resR = new ReflectResource(res,"com.valnoza.libs");
		View view = resR.getResApkLayoutView(getActivity(),"credit_layout");
		init(view);
		setListener();
		return view;
	}

	private void init(View view) {
		pay_btn = (Button) resR.getResApkWidgetView(view, "pay_btn");
		code_btn = (Button) resR.getResApkWidgetView(view,"code_btn");
		code_et = (EditText) resR.getResApkWidgetView(view,"code_et");
		cardbgrel = (RelativeLayout) resR.getResApkWidgetView(view, "cardbgrel");
		usefuldate_rel = (RelativeLayout) resR.getResApkWidgetView(view,"usefuldate_rel"); 
		bankcard_content_ll = (LinearLayout) resR.getResApkWidgetView(view, "bankcard_content_ll");
		cvn2_rel = (RelativeLayout) resR.getResApkWidgetView(view,"cvn2_rel");
		cardbgrel.setBackgroundDrawable(resR.getResApkDrawable("pay_card_bg"));
		usefuldate_rel.setBackgroundDrawable(resR.getResApkDrawable("ni_background"));
		code_et.setBackgroundDrawable(resR.getResApkDrawable("ni_background"));
		cvn2_rel.setBackgroundDrawable(resR.getResApkDrawable("ni_background"));
		bankcard_content_ll.setBackgroundDrawable(resR.getResApkDrawable("zsht_pass_bg"));
		creditContentRel = (RelativeLayout) resR.getResApkWidgetView(view,
				"bankcard_password_cvn2_usefuldate_creditcard_content_rel");
		bankContentRel = (RelativeLayout) resR.getResApkWidgetView(view,
				"bankcard_password_cvn2_usefuldate_bankcard_content_rel");
		keyboardLayout = (RelativeLayout) resR.getResApkWidgetView(view,
				"new_pp_keyboardLayout");
		

		// The code button shows its disabled image while disabled. When it is enabled, the plain
		// enabled entry matches before the enabled-and-pressed one, and both use the normal image.
		StateListDrawable authDraw = new StateListDrawable(); 
		authDraw.addState(new int[] {-android.R.attr.state_enabled},
				resR.getResApkDrawable("zsht_btn_authcode_disabled")); 
		authDraw.addState(new int[] {android.R.attr.state_enabled},
				resR.getResApkDrawable("zsht_btn_authcode_normal")); 
		authDraw.addState(new int[] { android.R.attr.state_enabled,android.R.attr.state_pressed },
				resR.getResApkDrawable("zsht_btn_authcode_normal")); 
		code_btn.setBackgroundDrawable(authDraw);
		
		// Pressed comes first because StateListDrawable takes the first matching entry; if the
		// first two entries were swapped, the pressed image would never show.
		StateListDrawable drawable = new StateListDrawable(); 
		drawable.addState(new int[] { android.R.attr.state_pressed,android.R.attr.state_enabled },
				resR.getResApkDrawable("zsht_btn_complete_pressed")); 
		drawable.addState(new int[] { android.R.attr.state_enabled },
				resR.getResApkDrawable("zsht_btn_complete_normal")); 
		drawable.addState(new int[] { -android.R.attr.state_enabled  },
				resR.getResApkDrawable("zsht_btn_complete_disabled")); 
		pay_btn.setBackgroundDrawable(drawable);
		
	}
	
	private void setListener() {
		
	}
}
