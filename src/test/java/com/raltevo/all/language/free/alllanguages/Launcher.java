/*
 * Runs the app's launcher activity under Robolectric, outside the test run, and prints its title,
 * the selected language pair and the language count. main hands this class to JUnitCore so that
 * the Robolectric runner builds the Android environment before start runs, then turns the result
 * into the exit code. When the text property is set, start fills the input, taps Translate and
 * prints the progress message. It then drains the main looper until the dialog hides and prints
 * the output and any toast.
 */
package com.raltevo.all.language.free.alllanguages;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: Robolectric stands in for the phone. main starts the app as Android's launcher does
 * and prints what the screen shows; with the system property text set it also types that and taps
 * Translate. Not a test: the test run does not pick it up.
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
		// The activity class comes from the manifest's launch intent for this package, as the home
		// screen would resolve it, and not from a fixed class name.
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Activity activity = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
				.create().start().resume().visible().get();
		Spinner from = activity.findViewById(R.id.spinnerfrom);
		Spinner to = activity.findViewById(R.id.spinnerto);
		System.out.println(activity.getTitle());
		System.out.println("From: " + from.getSelectedItem() + "  To: " + to.getSelectedItem()
				+ "  (" + from.getCount() + " languages)");
		String text = System.getProperty("text", "");
		if (!text.isEmpty()) {
			((EditText) activity.findViewById(R.id.srctext)).setText(text);
			activity.findViewById(R.id.tbutton).performClick();
			System.out.println(shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage());
			// Sleeps between looper drains so background work can finish and post its result,
			// which hides the dialog; the loop ends only then.
			while (ShadowDialog.getLatestDialog().isShowing()) {
				Thread.sleep(100);
				shadowOf(Looper.getMainLooper()).idle();
			}
			System.out.println("Output: " + ((EditText) activity.findViewById(R.id.dsttext)).getText());
			if (ShadowToast.getLatestToast() != null) {
				System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
			}
		}
	}
}
