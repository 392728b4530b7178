/*
 * Drives MainTranslatorActivity under Robolectric through its buttons, spinners and activity
 * results, then checks the text fields, toasts, started intents, clipboard and speech output. Each
 * test starts from a fresh activity built in start, with AsyncTask work run inline. The translate
 * tests also spawn TranslateStandIn as a separate process, which stopStandIn ends after each test.
 * recognizerLanguage and spokenLanguage tap the microphone or play button and read back the
 * language code or locale the activity used.
 */
package com.raltevo.all.language.free.alllanguages;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.raltevo.all.language.free.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainTranslatorActivityTest {

	private MainTranslatorActivity activity;
	/**
	 * Process of stubs/TranslateStandIn.java while a test has started it, and null otherwise.
	 */
	private Process standIn;

	@Before
	public void start() {
		// Runnable::run makes AsyncTask background work run on the calling thread, so one looper
		// idle completes a translation.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		activity = Robolectric.setupActivity(MainTranslatorActivity.class);
	}

	@Test
	public void startListsEveryLanguageByNameWithIconsAndTheFallbackPair() {
		Spinner from = spinner(R.id.spinnerfrom);
		assertTrue(activity.findViewById(R.id.adView) instanceof AdView);
		assertEquals(133, from.getCount());
		assertEquals(133, spinner(R.id.spinnerto).getCount());
		// Each name must sort strictly after the one before it, ignoring case, so the list is
		// ordered by name with no repeated names.
		for (int i = 1; i < from.getCount(); i++) {
			assertTrue(name(from, i - 1).compareToIgnoreCase(name(from, i)) < 0);
		}
		View row = from.getAdapter().getView(0, null, from);
		assertEquals("Afrikaans", ((TextView) row.findViewById(R.id.title)).getText().toString());
		assertNotNull(((ImageView) row.findViewById(R.id.icon)).getDrawable());
		// With no saved pair the activity falls back to Chichewa as source and Catalan as target.
		assertEquals("Chichewa", from.getSelectedItem().toString());
		assertEquals("Catalan", spinner(R.id.spinnerto).getSelectedItem().toString());
	}

	@Test
	public void chosenPairIsUsedAndSelectedAgainByTheNextStart() {
		spinner(R.id.spinnerfrom).setSelection(27);
		spinner(R.id.spinnerto).setSelection(33);
		// Idling the main looper lets the activity handle both selections before the codes are
		// read.
		shadowOf(getMainLooper()).idle();
		// Position 27 is English and 33 is French, so the recognizer asks for en and speech uses
		// fr.
		assertEquals("en", recognizerLanguage());
		assertEquals(new Locale("fr"), spokenLanguage("Bonjour"));

		// A second activity plays the next start and must select again the pair that the first one
		// saved.
		start();
		assertEquals("English", spinner(R.id.spinnerfrom).getSelectedItem().toString());
		assertEquals("French", spinner(R.id.spinnerto).getSelectedItem().toString());
	}

	@Test
	public void swapTradesSelectionsAndCodes() {
		// The swap trades the spinner selections and also the codes that the recognizer and speech
		// use.
		activity.findViewById(R.id.reversebutton).performClick();
		assertEquals("Catalan", spinner(R.id.spinnerfrom).getSelectedItem().toString());
		assertEquals("Chichewa", spinner(R.id.spinnerto).getSelectedItem().toString());
		assertEquals("ca", recognizerLanguage());
		assertEquals(new Locale("ny"), spokenLanguage("Moni"));
	}

	@Test
	public void translateShowsProgressThenTheJoinedSegments() throws Exception {
		startStandIn();
		text(R.id.srctext).setText("Hello world. How are you?");
		activity.findViewById(R.id.tbutton).performClick();
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertEquals("Translating Chichewa to Catalan", shadowOf(progress).getMessage().toString());
		shadowOf(getMainLooper()).idle();
		// The server answers each BreakIterator sentence as "(ca) " plus that sentence, and the
		// first sentence keeps its trailing space, so the two segments joined as they are give
		// this string.
		assertEquals("(ca) Hello world. (ca) How are you?", text(R.id.dsttext).getText().toString());
		assertFalse(progress.isShowing());
	}

	@Test
	public void translateWithEmptyInputOrTheEndpointDownToasts() {
		// With empty input the tap only shows a toast, and no progress dialog is made.
		activity.findViewById(R.id.tbutton).performClick();
		assertEquals(activity.getString(R.string.emptytext), ShadowToast.getTextOfLatestToast());
		assertNull(ShadowDialog.getLatestDialog());

		text(R.id.srctext).setText("Hello");
		// No TranslateStandIn process runs in this test, and the expected outcome is the
		// connectionfail toast with the output left empty.
		activity.findViewById(R.id.tbutton).performClick();
		shadowOf(getMainLooper()).idle();
		assertEquals(activity.getString(R.string.connectionfail), ShadowToast.getTextOfLatestToast());
		assertEquals("", text(R.id.dsttext).getText().toString());
	}

	@Test
	public void speechResultFillsTheInputAndIsTranslatedAtOnce() throws Exception {
		startStandIn();
		activity.findViewById(R.id.btnSpeak).performClick();
		Intent recognize = shadowOf(activity).getNextStartedActivityForResult().intent;
		// The recognizer is asked for the source code, ny for Chichewa.
		assertEquals("ny", recognize.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));
		shadowOf(activity).receiveResult(recognize, Activity.RESULT_OK, new Intent().putStringArrayListExtra(
				RecognizerIntent.EXTRA_RESULTS, new ArrayList<String>(Arrays.asList("Good morning.", "Good mourning."))));
		shadowOf(getMainLooper()).idle();
		// Only the first of the two results becomes the input, and it is translated without
		// another tap.
		assertEquals("Good morning.", text(R.id.srctext).getText().toString());
		assertEquals("(ca) Good morning.", text(R.id.dsttext).getText().toString());

		// checkActivities(true) makes Robolectric throw when no activity resolves a started
		// intent, so the next speech request cannot start and the activity shows the sttfail toast
		// while keeping the input.
		shadowOf(activity.getApplication()).checkActivities(true);
		activity.findViewById(R.id.btnSpeak).performClick();
		assertEquals(activity.getString(R.string.sttfail), ShadowToast.getTextOfLatestToast());
		assertEquals("Good morning.", text(R.id.srctext).getText().toString());
	}

	@Test
	public void playChecksVoiceDataThenSpeaksOrAsksToInstallIt() {
		activity.findViewById(R.id.btnPlay).performClick();
		assertEquals(activity.getString(R.string.sttempty), ShadowToast.getTextOfLatestToast());

		// Speech uses the target code, ca for Catalan.
		assertEquals(new Locale("ca"), spokenLanguage("Hola"));

		activity.findViewById(R.id.btnPlay).performClick();
		IntentForResult check = shadowOf(activity).getNextStartedActivityForResult();
		// A failed voice data check makes the activity start the TTS data install action instead
		// of speaking.
		shadowOf(activity).receiveResult(check.intent, TextToSpeech.Engine.CHECK_VOICE_DATA_FAIL, null);
		assertEquals(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA,
				shadowOf(activity).getNextStartedActivity().getAction());
	}

	@Test
	public void copyPutsTheOutputOnTheClipboard() {
		activity.findViewById(R.id.copy).performClick();
		assertEquals(activity.getString(R.string.copyfail), ShadowToast.getTextOfLatestToast());

		text(R.id.dsttext).setText("Hola");
		activity.findViewById(R.id.copy).performClick();
		assertEquals("Hola", clipboard().getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals(activity.getString(R.string.copy), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void pasteFillsTheInputWithTheCursorAtItsEnd() {
		activity.findViewById(R.id.paste).performClick();
		assertEquals(activity.getString(R.string.pastefail), ShadowToast.getTextOfLatestToast());

		clipboard().setPrimaryClip(ClipData.newPlainText("", "Hello"));
		activity.findViewById(R.id.paste).performClick();
		assertEquals("Hello", text(R.id.srctext).getText().toString());
		// The cursor lands at 5, the length of Hello, so it sits after the pasted text.
		assertEquals(5, text(R.id.srctext).getSelectionStart());
		assertEquals(activity.getString(R.string.paste), ShadowToast.getTextOfLatestToast());

		// A clip that holds only a URI has no text to paste, so the input keeps Hello and the
		// pastefail toast appears.
		clipboard().setPrimaryClip(ClipData.newRawUri("", Uri.parse("https://example.org")));
		activity.findViewById(R.id.paste).performClick();
		assertEquals("Hello", text(R.id.srctext).getText().toString());
		assertEquals(activity.getString(R.string.pastefail), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void eraseClearsBothFields() {
		text(R.id.srctext).setText("Hello");
		text(R.id.dsttext).setText("Hola");
		activity.findViewById(R.id.erase).performClick();
		assertEquals("", text(R.id.srctext).getText().toString());
		assertEquals("", text(R.id.dsttext).getText().toString());
		assertEquals(activity.getString(R.string.erase), ShadowToast.getTextOfLatestToast());
	}

	@After
	public void stopStandIn() throws InterruptedException {
		if (standIn != null) {
			standIn.destroy();
			// waitFor blocks until the process has exited, so it no longer holds port 443 when a
			// later test starts another.
			standIn.waitFor();
		}
	}

	/** Starts stubs/TranslateStandIn.java and waits until it listens. */
	private void startStandIn() throws IOException {
		standIn = new ProcessBuilder("java", "stubs/TranslateStandIn.java")
				.redirectError(ProcessBuilder.Redirect.INHERIT).start();
		// Reads the first line the process prints, which it writes once its server has started, so
		// no request goes out before it listens. A process that dies first ends the read at end of
		// stream.
		new BufferedReader(new InputStreamReader(standIn.getInputStream())).readLine();
	}

	/** Taps the microphone and returns the language that the recognizer intent asks for. */
	private String recognizerLanguage() {
		activity.findViewById(R.id.btnSpeak).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, intent.getAction());
		return intent.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE);
	}

	/** Taps play over the given output, passes the voice data check and returns the spoken language. */
	private Locale spokenLanguage(String output) {
		text(R.id.dsttext).setText(output);
		activity.findViewById(R.id.btnPlay).performClick();
		IntentForResult check = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA, check.intent.getAction());
		shadowOf(activity).receiveResult(check.intent, TextToSpeech.Engine.CHECK_VOICE_DATA_PASS, null);
		TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
		// Calling onInit with SUCCESS by hand lets the activity finish its setup; it must then
		// have spoken the output, and the locale it set is returned.
		shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		assertEquals(output, shadowOf(tts).getLastSpokenText());
		return shadowOf(tts).getCurrentLanguage();
	}

	private ClipboardManager clipboard() {
		return (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
	}

	private Spinner spinner(int id) {
		return activity.findViewById(id);
	}

	private EditText text(int id) {
		return activity.findViewById(id);
	}

	private static String name(Spinner spinner, int position) {
		// Items are compared through toString, which the other assertions treat as the language
		// name.
		return spinner.getItemAtPosition(position).toString();
	}
}
