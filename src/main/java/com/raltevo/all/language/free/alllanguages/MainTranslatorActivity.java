/*
 * Drives one translation screen: two spinners pick source and target languages from the list the
 * LanguageStore helper supplies, and the chosen pair of ids is written back through the helper
 * whenever either spinner changes. Translating URL-encodes the input into a request to a public
 * translate endpoint, runs it on a TranslateTask worker, and parses the returned JSON array into
 * the output field. Speech input and playback both go out through startActivityForResult and
 * return in onActivityResult, which either fills the input and translates it or creates a
 * TextToSpeech engine whose onInit speaks the output. fromCode and toCode are the shared state
 * that the request, the speech intent and the speech locale all read; loadLanguages sets them and
 * the spinner and swap listeners keep them current.
 */
package com.raltevo.all.language.free.alllanguages;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build.VERSION;
import android.os.Build.VERSION_CODES;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.raltevo.all.language.free.R;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;

public class MainTranslatorActivity extends Activity implements TextToSpeech.OnInitListener {

	/**
	 * Made non-cancelable in onCreate, so it stays up from onPreExecute until showTranslation
	 * dismisses it; onDestroy nulls it, after which the task callbacks skip it.
	 */
	private ProgressDialog progressDialog;
	private Context context;

	private String fromCode;
	private String toCode;
	private EditText inputText;
	private EditText outputText;
	private TextToSpeech tts;
	private Spinner fromSpinner;
	private Spinner toSpinner;
	private List<Language> languages;
	private LanguageStore helper;

	/**
	 * Both are compile-time constants, which lets onActivityResult use them as switch case labels.
	 */
	private final int ttsRequestCode = 0;
	private final int speechRequestCode = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.context = this;

		setContentView(R.layout.activity_main_trltr);
		AdView adView = this.findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

		inputText = findViewById(R.id.srctext);
		outputText = findViewById(R.id.dsttext);

		// The store is prepared and opened before loadLanguages reads the saved ids and the
		// language list from it.
		helper = new LanguageStore(this);
		helper.prepare();
		helper.open();

		progressDialog = new ProgressDialog(context);
		progressDialog.setCancelable(false);

		// loadLanguages must run first: it assigns fromSpinner and toSpinner, which bindListeners
		// then attaches listeners to.
		loadLanguages();
		bindListeners();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Releasing the engine here cuts off any speech when the screen leaves the foreground; the
		// next playback builds a new engine.
		releaseTts();
	}

	@Override
	protected void onDestroy() {
		releaseTts();
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}

		super.onDestroy();
	}

	private void bindListeners() {
		final Button translateButton = findViewById(R.id.tbutton);
		ImageView speakBtn = findViewById(R.id.btnSpeak);
		ImageView playBtn = findViewById(R.id.btnPlay);
		ImageView paste = findViewById(R.id.paste);
		ImageView copy = findViewById(R.id.copy);
		ImageView erase = findViewById(R.id.erase);

		translateButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				translate();
			}
		});

		paste.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				pasteText();
			}
		});

		copy.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				copyText();
			}
		});

		erase.setOnClickListener(new View.OnClickListener() {

			@SuppressLint("WrongConstant")
			public void onClick(View v) {
				inputText.setText("");
				outputText.setText("");
				Toast.makeText(getBaseContext(),
						getResources().getString(R.string.erase),
						Toast.LENGTH_SHORT).show();
			}
		});

		speakBtn.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("WrongConstant")
			public void onClick(View v) {
				// The source language code is passed as language and preference. The result
				// arrives in onActivityResult under speechRequestCode.
				Intent speechRecognizerIntent = new Intent(
						RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
				speechRecognizerIntent.putExtra(
						RecognizerIntent.EXTRA_LANGUAGE_MODEL,
						RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
				speechRecognizerIntent.putExtra(
						RecognizerIntent.EXTRA_LANGUAGE, fromCode);
				speechRecognizerIntent.putExtra(
						RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE, fromCode);
				try {
					startActivityForResult(speechRecognizerIntent,
							speechRequestCode);
					// The input is cleared only after the recognizer activity has started; if none
					// exists the exception skips this line, the text is kept and a toast is shown.
					inputText.setText("");
				} catch (ActivityNotFoundException e) {
					Toast.makeText(getApplicationContext(),
							getResources().getString(R.string.sttfail),
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		playBtn.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("WrongConstant")
			public void onClick(View v) {
				if (!outputText.getText().toString().isEmpty()) {
					Intent checkTTSIntent = new Intent();
					checkTTSIntent
							.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
					// Playback begins with a voice-data check; its answer arrives in
					// onActivityResult under ttsRequestCode, which creates the engine that speaks.
					startActivityForResult(checkTTSIntent, ttsRequestCode);
				} else {
					Toast.makeText(context,
							getResources().getString(R.string.sttempty),
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		Button switchLang = findViewById(R.id.reversebutton);
		switchLang.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Positions are swapped through a temporary, then both codes are reread from the
				// spinners so a translation started right after the swap uses the new pair.
				int temp = fromSpinner.getSelectedItemPosition();
				fromSpinner.setSelection(toSpinner.getSelectedItemPosition());
				toSpinner.setSelection(temp);
				toCode = languages.get(toSpinner.getSelectedItemPosition())
						.getCode();
				fromCode = languages.get(fromSpinner.getSelectedItemPosition())
						.getCode();
				hideKeyboard();
			}
		});

		fromSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
				// Each change stores the ids from both spinners, so the unchanged side is saved
				// again with it; the target listener below does the same.
				fromCode = languages.get(fromSpinner.getSelectedItemPosition())
						.getCode();

				helper.saveSelection(languages.get(
						fromSpinner.getSelectedItemPosition()).getId(),
						languages.get(toSpinner.getSelectedItemPosition())
								.getId());

				hideKeyboard();
			}

			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		toSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
				toCode = languages.get(toSpinner.getSelectedItemPosition())
						.getCode();

				helper.saveSelection(languages.get(
						fromSpinner.getSelectedItemPosition()).getId(),
						languages.get(toSpinner.getSelectedItemPosition())
								.getId());

				hideKeyboard();
			}

			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
	}

	/**
	 * Uses the input field's window token; flag 0 hides the keyboard however it was shown.
	 */
	@SuppressLint("WrongConstant")
	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(inputText.getWindowToken(), 0);
	}

	@SuppressLint("WrongConstant")
	private void copyText() {
		// Empty output is not copied; the copyfail message is shown instead.
		if (outputText.getText().toString().length() != 0) {
			// Before Honeycomb only the text-only clipboard in android.text is used; later
			// versions store a ClipData labelled "Copy".
			if (VERSION.SDK_INT < VERSION_CODES.HONEYCOMB) {
				android.text.ClipboardManager clipboard = (android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				clipboard.setText(outputText.getText().toString());
			} else {
				android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				ClipData clip = ClipData.newPlainText("Copy", outputText
						.getText().toString());
				clipboard.setPrimaryClip(clip);
			}

			Toast.makeText(getBaseContext(),
					getResources().getString(R.string.copy), Toast.LENGTH_SHORT)
					.show();
		} else {
			Toast.makeText(getBaseContext(),
					getResources().getString(R.string.copyfail),
					Toast.LENGTH_SHORT).show();
		}
	}

	@SuppressLint("WrongConstant")
	private void pasteText() {
		if (VERSION.SDK_INT < VERSION_CODES.HONEYCOMB) {
			android.text.ClipboardManager clipboard = (android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			inputText.setText(clipboard.getText().toString());
			Toast.makeText(getBaseContext(),
					getResources().getString(R.string.paste),
					Toast.LENGTH_SHORT).show();

		} else {
			android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			// A clip whose first item holds no text, such as a link or an image, counts as empty.
			if (!clipboard.hasPrimaryClip()
					|| clipboard.getPrimaryClip().getItemAt(0).getText() == null) {
				Toast.makeText(getApplicationContext(),
						getResources().getString(R.string.pastefail),
						Toast.LENGTH_SHORT).show();
			} else {
				ClipData.Item pdata = clipboard.getPrimaryClip().getItemAt(0);
				inputText.setText(pdata.getText().toString());
				Toast.makeText(getBaseContext(),
						getResources().getString(R.string.paste),
						Toast.LENGTH_SHORT).show();
			}
		}
		// Moves the cursor after the pasted text; on the failure path it moves to the end of
		// whatever text was already there.
		inputText.setSelection(inputText.getText().length());
	}

	@SuppressLint("WrongConstant")
	private void translate() {
		// Empty input never starts a request; the keyboard is hidden once the task has been
		// started.
		if (inputText.getText().toString().length() != 0) {
			startTranslation();
			hideKeyboard();
		} else {
			Toast.makeText(getBaseContext(),
					getResources().getString(R.string.emptytext),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Reads the whole body line by line and joins the lines without separators. A non-200 status
	 * leaves the builder empty, so an empty string comes back; any exception returns the marker
	 * ["ERROR"], which showTranslation checks for.
	 */
	public String downloadContent(String url) {
		StringBuilder builder = new StringBuilder();
		try {
			HttpClient client = new DefaultHttpClient();
			HttpGet httpGet = new HttpGet(url);
			HttpResponse response = client.execute(httpGet);
			StatusLine statusLine = response.getStatusLine();
			int statusCode = statusLine.getStatusCode();

			if (statusCode == HttpStatus.SC_OK) {
				HttpEntity entity = response.getEntity();
				InputStream content = entity.getContent();
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(content));
				String line;
				try {
					while ((line = reader.readLine()) != null) {
						builder.append(line);
					}
				} finally {
					// Closing in finally releases the body stream even when a read fails partway.
					content.close();
				}
			} else {
				Log.d("JSON", "Failed to download file");
			}
		} catch (Exception e) {
			Log.d("readJSONFeed", String.valueOf(e.getLocalizedMessage()));
			builder.append("[\"ERROR\"]");
		}
		return builder.toString();
	}

	/**
	 * doInBackground runs the download on a worker thread, while onPreExecute and onPostExecute
	 * run on the UI thread, so the dialog and output field are touched only there.
	 */
	private class TranslateTask extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			if (context != null) {
				String fromName = "";
				String toName = "";
				final String defaultMessage = "Translating please wait...";

				if (progressDialog != null && !progressDialog.isShowing()) {
					if (fromSpinner != null
							&& fromSpinner.getSelectedItem() != null) {
						fromName = fromSpinner.getSelectedItem().toString();
					}
					if (toSpinner != null
							&& toSpinner.getSelectedItem() != null) {
						toName = toSpinner.getSelectedItem().toString();
					}
					// Example: with English and French selected the message reads "Translating
					// English to French"; if either name is empty the default message is used.
					String message = !TextUtils.isEmpty(fromName)
							&& !TextUtils.isEmpty(toName) ? "Translating "
							+ fromName + " to " + toName : defaultMessage;

					progressDialog.setMessage(message);
					progressDialog.show();
				}
			}
			super.onPreExecute();
		}

		protected String download(String... urls) {
			return downloadContent(urls[0]);
		}

		@SuppressLint("WrongConstant")
		protected void showTranslation(String jsonStr) {
			if (context != null) {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				// An empty string from a non-200 reply is not this marker; it reaches new
				// JSONArray, which throws, and the catch shows the same failure toast.
				if (jsonStr.equals("[\"ERROR\"]")) {
					Toast.makeText(context,
							getResources().getString(R.string.connectionfail),
							Toast.LENGTH_SHORT).show();
				} else {
					try {
						JSONArray arr = new JSONArray(jsonStr);
						String result = "";

						// The reply's first element is an array of segments, each starting with a
						// piece of translated text, joined in order. Example: [[["Hola
						// ",...],["mundo",...]]] yields "Hola mundo".
						for (int i = 0; i < arr.getJSONArray(0).length(); i++) {
							result += arr.getJSONArray(0).getJSONArray(i)
									.getString(0);
						}
						outputText.setText(result);
					} catch (Exception e) {
						// Any malformed or empty response ends here; the output field is left
						// unchanged and the connection failure is shown.
						Log.d("JSONFeedTask", e.getLocalizedMessage());
						Toast.makeText(context,
								getResources().getString(R.string.connectionfail),
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		}

		@Override
		protected String doInBackground(String... params) {
			return download(params);
		}

		@Override
		protected void onPostExecute(String result) {
			showTranslation(result);
		}
	}

	public void loadLanguages() {
		fromSpinner = findViewById(R.id.spinnerfrom);
		toSpinner = findViewById(R.id.spinnerto);
		List<Language> languageAdapterList = new ArrayList<Language>();

		// Fallback positions into the sorted list, kept when a saved id matches no language.
		int from = 17;
		int to = 15;
		int i = 0;

		int[] ids = helper.getSelection();
		languages = helper.getLanguages();
		// Names are compared with the default locale's collator at SECONDARY strength, so case is
		// ignored but accents still count: "english" and "English" compare equal.
		Collections.sort(languages, new Comparator<Language>() {

			public int compare(Language c1, Language c2) {
				Collator col = Collator.getInstance(Locale.getDefault());
				col.setStrength(Collator.SECONDARY);
				return col.compare(c1.getName(), c2.getName());
			}
		});

		// Positions are taken after sorting, so from and to index the same sorted order the
		// spinners show.
		for (Language language : languages) {
			if (language.getId() == ids[0]) {
				from = i;
			}
			if (language.getId() == ids[1]) {
				to = i;
			}

			languageAdapterList.add(language);
			i++;
		}

		LanguageAdapter adapter = new LanguageAdapter(MainTranslatorActivity.this,
				languageAdapterList);
		// Both spinners share one adapter over one list, so a position means the same language in
		// each.
		fromSpinner.setAdapter(adapter);
		toSpinner.setAdapter(adapter);
		fromSpinner.setSelection(from);
		toSpinner.setSelection(to);
		// Codes are set here directly; bindListeners has not yet attached the selection listeners
		// that would set them.
		fromCode = languages.get(from).getCode();
		toCode = languages.get(to).getCode();
	}

	public void startTranslation() {
		try {
			// The text is URL-encoded as UTF-8, so "a b&c" becomes "a+b%26c"; the language codes
			// go into the query unencoded.
			String encoded = URLEncoder.encode(inputText.getText().toString(),
					"UTF-8");
			new TranslateTask()
					.execute("https://translate.googleapis.com/translate_a/single?client=gtx&sl="
							+ fromCode
							+ "&tl="
							+ toCode
							+ "&dt=t&ie=UTF-8&oe=UTF-8&q=" + encoded);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void releaseTts() {
		// Stops any speech and shuts the engine down; the field keeps the old reference until
		// onActivityResult replaces it with a new engine before the next playback.
		if (tts != null) {
			tts.stop();
			tts.shutdown();
		}
	}

	/**
	 * The text is spoken in the current toCode locale, and QUEUE_FLUSH drops anything already queued.
	 */
	public void onInit(int initStatus) {
		Log.d("TEST", "initStatus-->" + initStatus);
		Log.d("TEST", "dsttext-->" + outputText.getText().toString());
		if (initStatus == TextToSpeech.SUCCESS) {
			// The code becomes the Locale's language with an empty country.
			tts.setLanguage(new Locale(toCode, ""));
			tts.speak(outputText.getText().toString(), TextToSpeech.QUEUE_FLUSH, null);
		}
	}

	/**
	 * Results from both started activities arrive here and are told apart by request code.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case ttsRequestCode:
			// Without voice data the user is sent to install it, and nothing is spoken this time.
			if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
				Log.d("TEST", "RESULT_SPEECH");
				releaseTts();
				// Any earlier engine is released first; the new one has this activity as listener,
				// so onInit speaks the output once the engine is ready.
				tts = new TextToSpeech(this, this);
			} else {
				Log.d("TEST", "INSTALL_TTS_DATA");
				Intent installIntent = new Intent();
				installIntent
						.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
				startActivity(installIntent);
			}
			break;
		case speechRequestCode:
			// A cancelled or failed recognition leaves the input empty, as the speak button
			// cleared it.
			if (resultCode == RESULT_OK && null != data) {
				ArrayList<String> result = data
						.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
				// The first recognition result replaces the input, the cursor goes to its end, and
				// translation starts at once without pressing the button.
				inputText.setText(result.get(0));
				inputText.setSelection(inputText.getText().length());
				startTranslation();
			}
			break;
		}
	}
}
