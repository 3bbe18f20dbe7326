/*
 * Runs HostActivity's order through the SDK under Robolectric and prints each screen it reaches:
 * the waiting page, then the next activity's "body" view or its whole window, any alert dialog
 * still showing, and the latest toast. It ends with whether the waiting page is finishing and what
 * HostActivity.results holds. The system properties are read once, at the start of run, to build
 * the start intent.
 */
package com.valnoza.example;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.valnoza.sdk.Screens;
import com.valnoza.sdk.WaitingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Runs the host example under Robolectric against the gateway stand-in and prints what it shows.
 * -Dexample.payTag=N starts the direct flow (no selection page); -Dexample.noMerid=true leaves
 * merid out of the order.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

	@Test
	public void run() throws Exception {
		// Boolean.getBoolean is true only when the property exists and equals "true", ignoring
		// case, so any other value keeps merid in the order.
		Intent extras = new Intent().putExtra("no_merid", Boolean.getBoolean("example.noMerid"));
		String payTag = System.getProperty("example.payTag", "");
		// An empty payTag keeps the selection flow, while a non-numeric one makes Integer.parseInt
		// throw NumberFormatException and fails the run.
		if (!payTag.isEmpty()) {
			extras.putExtra("has_selection", false).putExtra("payTag", Integer.parseInt(payTag));
		}
		WaitingActivity waiting = Screens.start(extras);
		System.out.println("== waiting page ==\n" + Screens.show(waiting.getWindow().getDecorView()));
		Activity page = Screens.next();
		if (page != null) {
			Screens.settle(1500);
			// Pages that have no "body" view print their whole window instead.
			View body = Screens.view(page, "body");
			System.out.println("== " + page.getClass().getSimpleName() + " ==\n"
					+ Screens.show(body != null ? body : page.getWindow().getDecorView()));
		}
		// Only a latest dialog that is still showing is printed; a dismissed one is skipped.
		if (ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()) {
			System.out.println("== dialog ==\n" + Screens.show(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView()));
		}
		if (ShadowToast.getTextOfLatestToast() != null) {
			System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		}
		System.out.println("waiting page closed: " + waiting.isFinishing() + ", listener got: " + HostActivity.results);
	}
}
