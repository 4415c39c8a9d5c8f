package com.valbelor.xtreamplay.Activity;

import android.content.res.AssetManager;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.os.ConfigurationCompat;

import com.valbelor.xtreamplay.R;
import com.valbelor.xtreamplay.Utils.ActivityTransitions;

import java.io.IOException;
import java.io.InputStream;

import xtream.remote.AnalyticsHelper;

/**
 * Activity to display the help text.
 */
public class HelpViewActivity extends AppCompatActivity {

	private TextView helpTextView;

	/**
	 * Read a file from the assets folder.
	 * @param stream File to read.
	 * @return Data read, or an empty string on error.
	 */
	private String readStream(InputStream stream) {

		try {
			// available() is used as the whole file size, which assumes the asset stream reports
			// its full length; the bytes are decoded with the platform default charset.
			byte[] buffer = new byte[stream.available()];
			stream.read(buffer);
			stream.close();
			return new String(buffer);
		} catch (IOException e) {
			e.printStackTrace();
			// An empty string is shown rather than failing the screen.
			return "";
		}
	}

	/**
	 * Load a file from assets
	 * @param filename File to load.
	 */
	private void loadHelpFile(String filename) {

		InputStream stream;
		AssetManager assets = getAssets();
		try {
			// Tries the device language folder first, for example "help/es/0.help", and falls back
			// to English if that file is missing.
			stream = assets.open("help/" + getLanguageCode() + "/" + filename);
			helpTextView.setText(readStream(stream));
		} catch (IOException e) {
			try {
				stream = assets.open("help/en/" + filename);
				helpTextView.setText(readStream(stream));
			} catch (IOException ex) {
				// If both files are missing, the view is left empty.
				helpTextView.setText("");
				ex.printStackTrace();
			}
			e.printStackTrace();
		}
	}

	/**
	 * Return the language code of user device.
	 * @return Language code.
	 */
	private String getLanguageCode() {

		String lang = String.valueOf(ConfigurationCompat.getLocales(getResources().getConfiguration()).get(0));
		// Keeps only the language part of the locale, for example "pt_BR" becomes "pt".
		return lang.split("_")[0];
	}

	@Override
	public void onBackPressed() {

		super.onBackPressed();
		ActivityTransitions.slideBack(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_helpview);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		String activityTitle = getIntent().getStringExtra("Title");
		String filePath = getIntent().getStringExtra("FilePath");
		setTitle(activityTitle);

		helpTextView = (TextView) findViewById(R.id.helpTextView);
		loadHelpFile(filePath);
		AnalyticsHelper.loadBanner(this);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
		}
		return super.onOptionsItemSelected(item);
	}
}
