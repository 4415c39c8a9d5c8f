/*
 * Shows a channel's short EPG as an expandable list and lets the user turn a later programme into
 * a calendar reminder. onCreate stores the views and channel title in static fields and starts
 * XtreamApiLoader.loadShortEpg. The static showEpgList and hideProgress then work on those fields,
 * so they can only run after onCreate. Expanding a group past the current programme either
 * requests calendar permission (API 23 and up) or opens showReminderDialog, which writes the event
 * through CalendarEvents.
 */
package com.valbelor.xtreamplay.Activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.adapters.EpgTableAdapter;

import com.valbelor.xtreamplay.R;
import com.valbelor.xtreamplay.Utils.AppUtils;
import com.valbelor.xtreamplay.Utils.CalendarEvents;

import java.util.List;

import xtream.remote.AnalyticsHelper;
import xtream.remote.XtreamApiLoader;

/**
 * Activity to display the EPG.
 */
@SuppressLint({"Registered"})
public class EPGTableActivity extends AppCompatActivity {

	// Static so the static methods can reach the views without an instance; null until onCreate
	// runs, so hideProgress or showEpgList called earlier throws a NullPointerException.
	public static ProgressBar progressBar;
	public static ExpandableListView expandableListView;
	public static ExpandableListAdapter epgAdapter;
	// Set from the intent in onCreate and appended to every reminder title, so a reminder made
	// after another channel's screen opened carries that newer title.
	public static String channelTitle;

	/**
	 * Alert dialog with confirmation before create a reminder.
	 * @param context Calling activity.
	 * @param programName Program name.
	 * @param startDate Start date.
	 * @param endDate End date.
	 * @param description Description of the program.
	 */
	public static void showReminderDialog(final Context context, final String programName, final String startDate, final String endDate, final String description) {

		AlertDialog.Builder dialog = new AlertDialog.Builder(context, R.style.DialogStyle);
		dialog.setTitle(programName);
		dialog.setMessage(context.getString(R.string.reminder_dialog_message));

		dialog.setPositiveButton(context.getString(R.string.reminder_dialog_setup), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialogInterface, int which) {
				try {
					// Event title is "programName, channelTitle"; any failure from CalendarEvents
					// is caught and reported with the error toast instead of crashing the dialog
					// callback.
					CalendarEvents.addEvent(context, programName + ", " + channelTitle, startDate, endDate, description);
					AppUtils.showToast(context, context.getString(R.string.reminder_message_config));
				} catch (Exception ex) {
					ex.printStackTrace();
					AppUtils.showToast(context, context.getString(R.string.reminder_message_error));
				}
			}
		});

		dialog.setNegativeButton(context.getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialogInterface, int which) {

			}
		});
		dialog.show();
	}

	/**
	 * Display the EPG data with an expandable list.
	 * @param context Calling activity.
	 */
	public static void showEpgList(final Context context, final List<String> programTitleList, List<String> programDateList, final List<String> programDescList, final List<String> programStartList, final List<String> programStopList, int position) {

		// All five lists are indexed by the same group position, so they must be the same length
		// and in the same order as the adapter's groups.
		epgAdapter = new EpgTableAdapter(context, programDateList, programDescList, position);
		expandableListView.setAdapter(epgAdapter);
		int index = 0;
		if (position > 0) {
			// Scrolls near the current programme; for example position 10 with 40 dates gives 40 /
			// 10 = 4, so index 6 and selection 7. The position > 0 guard also keeps the division
			// away from zero.
			index = position - (programDateList.size() / position);
			expandableListView.setSelection(index);
		}
		final int selection = index + 1;
		expandableListView.setGroupIndicator(null);

		expandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

			@Override
			public void onGroupExpand(int groupPosition) {
				// Only groups after selection can become reminders. When permission is missing,
				// the expand just requests READ and WRITE calendar with request code 200 and shows
				// no dialog; the group has to be expanded again after permission is granted.
				if (groupPosition > selection) {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !hasCalendarPermission(context)) {
						ActivityCompat.requestPermissions((Activity) context, new String[]{android.Manifest.permission.READ_CALENDAR, android.Manifest.permission.WRITE_CALENDAR}, 200);
					} else {
						showReminderDialog(context, programTitleList.get(groupPosition), programStartList.get(groupPosition), programStopList.get(groupPosition), programDescList.get(groupPosition));
					}
				}
			}
		});
		expandableListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {

			@Override
			public void onGroupCollapse(int groupPosition) {

			}
		});
		expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				return false;
			}
		});
	}

	/**
	 * Check if has calendar permission.
	 * @param context Calling activity.
	 * @return Can create reminder.
	 */
	public static boolean hasCalendarPermission(Context context) {

		int readPermission = ContextCompat.checkSelfPermission(context.getApplicationContext(), android.Manifest.permission.READ_CALENDAR);
		int writePermission = ContextCompat.checkSelfPermission(context.getApplicationContext(), android.Manifest.permission.WRITE_CALENDAR);
		// Both permissions are required, because the reminder path needs to read and write the
		// calendar.
		return readPermission == PackageManager.PERMISSION_GRANTED && writePermission == PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * Hide the loading progress bar.
	 */
	public static void hideProgress() {
		progressBar.setVisibility(View.GONE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_epgtable);

		progressBar = (ProgressBar) findViewById(R.id.epgTableProgressBar);
		// A missing "id" extra falls back to stream 0.
		int streamId = getIntent().getIntExtra("id", 0);
		channelTitle = getIntent().getStringExtra("title");
		setTitle(channelTitle);
		expandableListView = (ExpandableListView) findViewById(R.id.expandableListView);
		// The EPG is loaded asynchronously, and the list is filled later through showEpgList.
		new XtreamApiLoader().loadShortEpg(this, streamId);
		AnalyticsHelper.loadBanner(this);
	}
}
