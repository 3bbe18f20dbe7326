package com.valnoza.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.valnoza.example.HostActivity;
import com.valnoza.sdk.util.Constants;
import com.valnoza.sdk.util.GetResource;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.concurrent.Callable;

import gateway.GatewayStandIn;

/** Drives the SDK's screens under Robolectric as a user and the host app would. */
public final class Screens {

	private static GatewayStandIn gateway;

	/** Starts the gateway stand-in once and points NetConnection at it. */
	public static GatewayStandIn gateway() throws Exception {
		if (gateway == null) {
			gateway = GatewayStandIn.start();
		}
		System.setProperty("valnoza.gateway", gateway.url());
		return gateway;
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
		Activity activity = Robolectric.buildActivity(type, next).setup().get();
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
