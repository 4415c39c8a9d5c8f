/*
 * Lists help topics with icons and opens the chosen topic in HelpViewActivity with a slide
 * transition. onCreate reads parallel title and icon arrays from resources into an adapter. A tap
 * maps the row position to an asset file name. Back and the action-bar home button both slide
 * back.
 */
package com.valbelor.xtreamplay.Activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.adapters.HelpListAdapter;

import com.valbelor.xtreamplay.R;
import com.valbelor.xtreamplay.Utils.ActivityTransitions;

import xtream.remote.AnalyticsHelper;

/**
 * Activity to display the Help options.
 */
public class HelpActivity extends AppCompatActivity {

	private ListView listView;
	private TextView versionTextView;

	private String[] helpTitles;
	private TypedArray helpIcons;
	private int[] iconIds;
	private HelpListAdapter adapter;

	/**
	 * Load the activity to display the help text
	 * @param title Help title.
	 * @param filename File path to read.
	 */
	private void openHelpView(String title, String filename) {

		// HelpViewActivity reads these "Title" and "FilePath" extras by the same keys, so renaming
		// one side breaks the other.
		Intent intentHelp = new Intent(this, HelpViewActivity.class);
		intentHelp.putExtra("Title", title);
		intentHelp.putExtra("FilePath", filename);
		ActivityTransitions.startWithSlide(this, intentHelp);
	}

	@Override
	public void onBackPressed() {

		super.onBackPressed();
		ActivityTransitions.slideBack(this);
	}

	@SuppressLint("SetTextI18n")
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setTitle(getString(R.string.menu_help));

		versionTextView = (TextView) findViewById(R.id.versionTextView);
		// The version label is a fixed string in code, not read from the package.
		versionTextView.setText(getString(R.string.version) + " 0.10b");

		helpTitles = getResources().getStringArray(R.array.help_arraylist);
		helpIcons = getResources().obtainTypedArray(R.array.help_icon_arraylist);
		// Copies the icon resource ids out, using -1 for any entry that is not a resource, before
		// recycle() releases the TypedArray; after recycle it can no longer be read.
		iconIds = new int[helpIcons.length()];
		for (int i = 0; i < helpIcons.length(); ++i) {
			iconIds[i] = helpIcons.getResourceId(i, -1);
		}
		helpIcons.recycle();
		listView = (ListView) findViewById(R.id.helpListView);
		adapter = new HelpListAdapter(this, helpTitles, iconIds);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				String title = helpTitles[position];

				// The file is named by position alone, so row 2 opens "2.help". The help asset
				// files must follow the order of help_arraylist.
				openHelpView(title, String.valueOf(position) + ".help");
			}
		});
		AnalyticsHelper.loadBanner(this);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Home behaves exactly like the back button, including its slide animation.
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
		}
		return super.onOptionsItemSelected(item);
	}
}
