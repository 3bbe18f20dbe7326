package com.valnoza.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.valnoza.example.HostActivity;
import com.valnoza.sdk.util.Constants;
import com.valnoza.sdk.util.GetResource;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.Callable;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import gateway.GatewayStandIn;

/** Drives the SDK's screens under Robolectric as a user and the host app would. */
public final class Screens {

	private static GatewayStandIn gateway;

	/** The controller of the activity built last, to turn, restore or destroy it as Android would. */
	public static ActivityController<? extends Activity> last;

	/** Starts the gateway stand-in once and points NetConnection at it. */
	public static GatewayStandIn gateway() throws Exception {
		if (gateway == null) {
			gateway = GatewayStandIn.start();
		}
		System.setProperty("valnoza.gateway", gateway.url());
		return gateway;
	}

	/** Stops the gateway, as when it can't be reached; the next start brings up a new one. */
	public static void stopGateway() {
		gateway.stop();
		gateway = null;
	}

	/** The host's part: the app's data folder, as a phone makes it on install, with no stale copy. */
	public static void installApp() {
		File dir = new File("/data/data/" + RuntimeEnvironment.getApplication().getPackageName());
		dir.mkdirs();
		new File(dir, Constants.DB_NAME).delete();
	}

	/** Starts the host example with these extras and returns the WaitingActivity it opens. */
	public static WaitingActivity start(Intent extras) throws Exception {
		gateway();
		installApp();
		HostActivity.results.clear();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), HostActivity.class).putExtras(extras);
		Robolectric.buildActivity(HostActivity.class, intent).setup();
		return (WaitingActivity) follow();
	}

	/** Builds the activity that was started last, as Android would show it. */
	public static Activity follow() throws Exception {
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		if (next == null) {
			return null;
		}
		Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
		last = Robolectric.buildActivity(type, next).setup();
		Activity activity = last.get();
		idle();
		return activity;
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds (worker threads post to it), at most 10 s. */
	public static boolean until(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			idle();
			if (condition.call()) {
				return true;
			}
			Thread.sleep(20);
		}
		return false;
	}

	/** Waits for a worker thread's post to the main looper, and runs it. */
	public static void nextPost() throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (shadowOf(Looper.getMainLooper()).isIdle() && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		idle();
	}

	/** Lets worker threads and the main looper run for ms. */
	public static void settle(long ms) throws Exception {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			idle();
			Thread.sleep(20);
		}
	}

	/** Waits for the next started activity and builds it. */
	public static Activity next() throws Exception {
		until(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
			}
		});
		return follow();
	}

	/** Starts the host example with its order and returns the selection page. */
	public static PayActivity selection() throws Exception {
		start(new Intent());
		return (PayActivity) next();
	}

	/** Taps the selection page's row that shows this channel name. */
	public static void row(PayActivity pay, String name) {
		ListView list = view(pay, "mListView");
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (show(list.getAdapter().getView(i, null, list)).trim().equals(name)) {
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
			}
		}
	}

	/** The page shown in the activity's body. */
	public static Fragment page(Activity activity) {
		return ((FragmentActivity) activity).getSupportFragmentManager()
				.findFragmentById(GetResource.initResource(activity).getResApkWidgetViewID("body"));
	}

	/** Waits until the body shows a page of this type. */
	public static View pageOf(final Activity activity, final Class<? extends Fragment> type) throws Exception {
		until(new Callable<Boolean>() {
			public Boolean call() {
				return type.isInstance(page(activity)) && page(activity).getView() != null;
			}
		});
		return page(activity).getView();
	}

	/** Waits for this toast. */
	public static boolean toast(final String text) throws Exception {
		return until(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.showedToast(text);
			}
		});
	}

	/** Picks the row at position in the list dialog shown under this tag. */
	public static void pick(Activity activity, String tag, int position) {
		idle();
		ListView list = view(((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag(tag).getView(), "list_lv");
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		idle();
	}

	/** The card data that the gateway gets, decrypted with the order's deskey. */
	public static String desDecrypt(String base64, String key) throws Exception {
		Cipher des = Cipher.getInstance("DES/ECB/PKCS5Padding");
		des.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(), "DES"));
		return new String(des.doFinal(java.util.Base64.getDecoder().decode(base64)), "UTF-8");
	}

	/** The view of that name in the resource APK's layout shown under root. */
	@SuppressWarnings("unchecked")
	public static <V extends View> V view(View root, String name) {
		return (V) GetResource.initResource(root.getContext()).getResApkWidgetView(root, name);
	}

	public static <V extends View> V view(Activity activity, String name) {
		return view(activity.getWindow().getDecorView(), name);
	}

	public static void click(Activity activity, String name) {
		view(activity, name).performClick();
		idle();
	}

	public static void type(Activity activity, String name, String text) {
		((EditText) view(activity, name)).setText(text);
	}

	/** The texts a user sees under v, one line per list row. */
	public static String show(View v) {
		StringBuilder out = new StringBuilder();
		show(v, out);
		return out.toString();
	}

	private static void show(View v, StringBuilder out) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof AdapterView && ((AdapterView<?>) v).getAdapter() != null) {
			AdapterView<?> list = (AdapterView<?>) v;
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				out.append(show(list.getAdapter().getView(i, null, list)).trim().replace('\n', ' ')).append('\n');
			}
		} else if (v instanceof TextView) {
			CharSequence text = ((TextView) v).getText();
			if (text.length() > 0) {
				out.append(text).append('\n');
			}
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				show(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}
}
