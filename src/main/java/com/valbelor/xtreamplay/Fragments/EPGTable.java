/*
 * Shows a channel's short EPG as an expandable list and lets the user turn a later programme into
 * a calendar reminder. onCreateView reads the channel id and title from the arguments, shows the
 * loading bar and asks XtreamApiLoader for the short EPG. populateEpg and hideLoading are static
 * and reach the views through static fields, so they only work after onCreateView has run.
 * Expanding a group past the current programme either requests calendar permission or opens the
 * reminder dialog, whose confirm button writes the event through CalendarEvents.
 */
package com.valbelor.xtreamplay.Fragments;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.adapters.EpgTableAdapter;
import xtream.remote.XtreamApiLoader;

import com.valbelor.xtreamplay.R;
import com.valbelor.xtreamplay.Utils.AppUtils;
import com.valbelor.xtreamplay.Utils.CalendarEvents;

import java.util.List;

public class EPGTable extends Fragment {

    /**
     * These static view references are replaced by each new onCreateView, so the static methods
     * act on the most recently created table.
     */
    public  static ProgressBar loadingBar;
    /**
     * Stays 0 when the arguments are missing or lack "id", and onCreateView treats that as having
     * no EPG.
     */
    public int channelId;
    public static TextView noEpgText;
    public static String channelTitle;
    public static ExpandableListView epgList;
    public static ExpandableListAdapter epgAdapter;

    public static void hideLoading() {
        loadingBar.setVisibility(View.GONE);
    }

    /**
     * channelTitle is read when the button is clicked rather than when the dialog is built, so a
     * title of "News" becomes an event named "News, " plus the latest table's channel title. A
     * failure while adding the event shows an error toast instead of propagating.
     */
    public static void showReminderDialog(final Context context, String title, final String begin, final String end, final String description) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context, R.style.DialogStyle);
        dialogBuilder.setTitle(title);
        dialogBuilder.setMessage(context.getString(R.string.reminder_dialog_message));
        dialogBuilder.setPositiveButton(context.getString(R.string.reminder_dialog_setup), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    CalendarEvents.addEvent(context, title + ", " + channelTitle, begin, end, description);
                    AppUtils.showToast(context, context.getString(R.string.reminder_message_config));
                } catch (Exception e) {
                    e.printStackTrace();
                    AppUtils.showToast(context, context.getString(R.string.reminder_message_error));
                }
            }
        });
        dialogBuilder.setNegativeButton(context.getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        dialogBuilder.show();
    }

    /**
     * The header, begin, end and description lists are indexed by group position and must hold an
     * entry for every group that can be expanded past the threshold.
     */
    public static void populateEpg(final Context context, final List<String> listDataHeader, List<String> listDataChild, final List<String> catDescriptionList, final List<String> catBeginList, final List<String> catEndList, int currentProg) {
        epgAdapter = new EpgTableAdapter(context, listDataChild, catDescriptionList, currentProg);
        epgList.setAdapter(epgAdapter);
        int position;
        // The currentProg > 0 guard also avoids dividing by zero. For example, with 10 children
        // and currentProg 4, integer division gives 10 / 4 = 2, so position is 4 - 2 = 2 and
        // threshold is 3.
        if (currentProg > 0) {
            position = currentProg - (listDataChild.size() / currentProg);
            epgList.setSelection(position);
        } else {
            position = 0;
        }
        // Only groups after the selected programme offer a reminder
        final int threshold = position + 1;
        epgList.setGroupIndicator(null);
        epgList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                // The comparison is strict, so with threshold 3 only group 4 and later react, and
                // group 3 itself does not.
                if (groupPosition > threshold) {
                    // On Android 6.0 and later, a missing calendar permission is requested with
                    // code 200 and no dialog opens, so the user must expand the group again after
                    // granting it. This path also requires context to be an Activity for the cast.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !hasCalendarPermission(context))
                        ActivityCompat.requestPermissions((Activity) context,
                                new String[]{Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR},200);
                    else
                        showReminderDialog(context, listDataHeader.get(groupPosition), catBeginList.get(groupPosition), catEndList.get(groupPosition), catDescriptionList.get(groupPosition));
                }
            }
        });
        epgList.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int groupPosition) {

            }
        });
        epgList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // Returning false leaves the child click unconsumed by this listener.
                return false;
            }
        });
    }

    /**
     * Returns true only when both READ_CALENDAR and WRITE_CALENDAR are granted; either one alone
     * gives false.
     */
    public static boolean hasCalendarPermission(Context context) {
        final int permissionResult = ContextCompat.checkSelfPermission(context.getApplicationContext(),
                Manifest.permission.READ_CALENDAR);
        final int permissionResult2 = ContextCompat.checkSelfPermission(context.getApplicationContext(),
                Manifest.permission.WRITE_CALENDAR);
        return (permissionResult == PackageManager.PERMISSION_GRANTED && permissionResult2 == PackageManager.PERMISSION_GRANTED);
    }

    public EPGTable() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_epgtable, container, false);
        loadingBar = rootView.findViewById(R.id.epgTableProgressBar);
        epgList = rootView.findViewById(R.id.expandableListView);
        noEpgText = rootView.findViewById(R.id.noEPGTextView);
        loadingBar.setVisibility(View.VISIBLE);
        noEpgText.setVisibility(View.GONE);
        Bundle args = getArguments();
        if (args!=null) {
            channelId = args.getInt("id");
            channelTitle = args.getString("title");
        }
        // An id of zero or below shows the no-EPG text and hides the loading bar immediately.
        if (channelId <= 0) {
            noEpgText.setVisibility(View.VISIBLE);
            loadingBar.setVisibility(View.GONE);
        }
        XtreamApiLoader xtreamApiLoader = new XtreamApiLoader();
        xtreamApiLoader.loadShortEpg(rootView.getContext(), channelId);
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();

    }
}
