/*
 * Checks under Robolectric that DataManager copies the resource APK into the app's data folder,
 * and that ReflectResource resolves every named layout, widget, drawable and one string through
 * resources loaded from that copy. LAYOUTS and DRAWABLES hold the expected names, and the single
 * test walks both. A missing or wrongly typed resource fails with a layout/name or drawable label,
 * so the message names the lookup that broke.
 */
package com.valnoza.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;

import com.valnoza.sdk.core.GetOtherApkRes;
import com.valnoza.sdk.core.ReflectResource;
import com.valnoza.sdk.util.DataManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** The resource APK: DataManager's copy, and every layout, view, drawable and string the code looks up. */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

	/**
	 * Each row is a layout name, then space-separated name:Type pairs of views expected inside it.
	 * A Type without a dot is taken from android.widget; one with a dot is a full class name. For
	 * popupwindow the second string is empty, so the layout is looked up but no view inside it is
	 * checked.
	 */
	private static final String[][] LAYOUTS = {
			{"activity1", "al1:ImageView"},
			{"valnoza_waiting_dialog", "bg:RelativeLayout cir_ll:LinearLayout valnoza_waiting_logo:ImageView valnoza_waiting_version:TextView"},
			{"zsht_home", "body:LinearLayout zsht_head_back:ImageButton zsht_head_right:Button title:ImageView"},
			{"activity_pay_no_selection", "body:LinearLayout zsht_head_back:ImageButton zsht_head_right:Button title:ImageView"},
			{"home", "mListView:ListView name_tv:TextView tv_pay_money:TextView"},
			{"pp_home_grid_item", "home_grid_item_iv:ImageView home_grid_item_tv:TextView imgRight:ImageView"},
			{"paymentf", "card_et:EditText idcard_et:EditText name_et:EditText phone_et:EditText useful_et:EditText cvn2_et:EditText"
					+ " bankcard_rel:RelativeLayout idcard_rel:RelativeLayout name_rel:RelativeLayout number_rel:RelativeLayout"
					+ " usefuldate_rel:RelativeLayout cvn2_rel:RelativeLayout agree_rel:RelativeLayout checkbox_cb:CheckBox"
					+ " agree_tv:TextView name_tv:TextView tv_pay_money:TextView step_btn:Button"},
			{"credit_layout", "bankname_tv:TextView cardtype_tv:TextView cardnum_tv:TextView code_et:EditText code_btn:Button"
					+ " pay_btn:Button confirm_btn:Button last_btn:Button backup_btn:ImageButton keyboard_btn:ImageButton"
					+ " cardbgrel:RelativeLayout usefuldate_rel:RelativeLayout cvn2_rel:RelativeLayout new_pp_keyboardLayout:RelativeLayout"
					+ " bankcard_password_cvn2_usefuldate_creditcard_content_rel:RelativeLayout"
					+ " bankcard_password_cvn2_usefuldate_bankcard_content_rel:RelativeLayout bankcard_content_ll:LinearLayout keyboard_gv:GridView"},
			{"recharge_layout", "idcard_et:EditText psw__et:EditText bills_tv:TextView agree_tv:TextView name_tv:TextView"
					+ " tv_pay_money:TextView arrows_iv:ImageView card_rel:RelativeLayout code_ll:RelativeLayout psw_ll:RelativeLayout"
					+ " new_ll:RelativeLayout agree_rel:RelativeLayout bc_ll:LinearLayout backup_btn:ImageButton kb_btn:ImageButton"
					+ " confirm_btn:Button last_btn:Button pay_btn:Button checkbox_cb:CheckBox keyboard_gv:GridView"},
			{"playcard_layout", "idcard_et:EditText psw_et:EditText bc_tv:TextView bills_tv:TextView agree_tv:TextView name_tv:TextView"
					+ " tv_pay_money:TextView arrows_iv:ImageView arrowsnum_iv:ImageView card_rel:RelativeLayout number_rel:RelativeLayout"
					+ " code_ll:RelativeLayout psw_ll:RelativeLayout agree_rel:RelativeLayout checkbox_cb:CheckBox pay_btn:Button"},
			{"fragment_paysuccess", "confirm_btn:Button name_tv:TextView num_tv:TextView"},
			{"fragment_web", "title_tv:TextView close_iv:ImageView center_progress:ProgressBar mywebview:android.webkit.WebView"},
			{"wx", "bankcard_rel:RelativeLayout imageView:ImageView tv_tip:TextView name_tv:TextView tv_pay_money:TextView"},
			{"ali", "bankcard_rel:RelativeLayout imageView:ImageView tv_tip:TextView name_tv:TextView tv_pay_money:TextView"},
			{"jhp", "bankcard_rel:RelativeLayout imageView:ImageView tv_tip:TextView name_tv:TextView tv_pay_money:TextView"},
			{"popupwindow", ""},
			{"idcard_keyboard_gridview_item", "keyboard_tv:TextView"},
			{"common_list_dialog", "list_lv:ListView"},
			{"common_list_item", "item_tv:TextView"}};

	/**
	 * Space-separated drawable names, each of which must resolve to a non-null drawable from the
	 * resource APK.
	 */
	private static final String DRAWABLES = "al1 al2 al3 wx1 wx2 wx3 valnoza_logo valnoza_conner zsht_btn_title_back_normal"
			+ " zsht_btn_title_back_press back_nomal zsht_title_text zsht_debit zsht_credit czk_logo dk_logo wx_logo ali_logo"
			+ " listview_item_right valnoza_item_click_normal valnoza_item_click_pressed ni_background pay_card_bg zsht_pass_bg"
			+ " zsht_null zsht_btn_complete_normal zsht_btn_complete_pressed zsht_btn_complete_disabled zsht_btn_authcode_normal"
			+ " zsht_btn_authcode_disabled zsht_checkbox_normal zsht_checkbox_selected zsht_keyboard_bg_confirm_btn"
			+ " zsht_btn_password_gray zsht_btn_password_white zsht_keyboard_backup_portrait zsht_hide_keyboard_landscape"
			+ " arrows_n zsht_close";

	@Test
	public void dataManagerCopiesTheApkAndEveryLookupResolves() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// installApp creates the app's data folder and deletes any earlier file named
		// Constants.DB_NAME before openDatabase runs.
		Screens.installApp();
		new DataManager(app).openDatabase();
		// ResAPK is a static field and is read only after openDatabase; the path must match
		// exactly.
		assertEquals("/data/data/com.valnoza.sdk/jhpaylibs_1_42", DataManager.ResAPK);
		// A non-empty file at that path shows that bytes were written, not just that the path was
		// set.
		assertTrue(new File(DataManager.ResAPK).length() > 0);

		// The Resources come from the copied file and names resolve against the package given
		// here, so every lookup below depends on the copy made above.
		ReflectResource resR = new ReflectResource(GetOtherApkRes.getResources(app, DataManager.ResAPK), "com.valnoza.libs");
		for (String[] layout : LAYOUTS) {
			// The layout is looked up once, and each widget is then searched for under this root.
			View root = resR.getResApkLayoutView(app, layout[0]);
			// An empty string splits into one empty entry, which is skipped; that is how
			// popupwindow passes with no widgets.
			for (String entry : layout[1].split(" ")) {
				if (entry.isEmpty()) {
					continue;
				}
				// For "al1:ImageView" this gives {"al1", "ImageView"}.
				String[] nameType = entry.split(":");
				View v = resR.getResApkWidgetView(root, nameType[0]);
				// "ImageView" becomes android.widget.ImageView, while "android.webkit.WebView" is
				// used as it stands. isInstance is false for a null view, so a missing id also
				// fails with its layout/name label.
				String type = nameType[1].contains(".") ? nameType[1] : "android.widget." + nameType[1];
				assertTrue(layout[0] + "/" + nameType[0], Class.forName(type).isInstance(v));
			}
		}
		for (String name : DRAWABLES.split(" ")) {
			// The drawable's name is the failure message.
			assertNotNull(name, resR.getResApkDrawable(name));
		}
		// The one string lookup: app_tip must read 微信支付 in the resource APK.
		assertEquals("微信支付", resR.getResApkString("app_tip"));
	}
}
