package com.raltevo.all.language.free.alllanguages;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Spinner;

import com.raltevo.all.language.free.R;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: Robolectric stands in for the phone. main starts the app as Android's launcher does
 * and prints what the screen shows. Not a test: the test run does not pick it up.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

	public static void main(String[] args) {
		Result result = JUnitCore.runClasses(Launcher.class);
		for (Failure failure : result.getFailures()) {
			System.err.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Activity activity = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
				.create().start().resume().visible().get();
		Spinner from = (Spinner) activity.findViewById(R.id.spinnerfrom);
		Spinner to = (Spinner) activity.findViewById(R.id.spinnerto);
		System.out.println(activity.getTitle());
		System.out.println("From: " + from.getSelectedItem() + "  To: " + to.getSelectedItem()
				+ "  (" + from.getCount() + " languages)");
	}
}
