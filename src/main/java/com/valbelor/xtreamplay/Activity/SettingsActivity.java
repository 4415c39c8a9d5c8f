/*
 * Builds the app's settings screen from the settings preference XML and keeps each preference in
 * step with values held in a ProfilePreferences store. onCreate inflates the preferences, inserts
 * a toolbar above the list, and looks up each preference by its XML key. It then sets each
 * preference's checked state, value and summary from the store and attaches a listener that writes
 * changes back under a store key and refreshes the summary. The player-mode switch and the
 * automatic EPG time-zone switch also enable or disable other preferences, both at start-up and on
 * each change.
 */
package com.valbelor.xtreamplay.Activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.SwitchPreference;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;

import com.valbelor.xtreamplay.R;
import com.valbelor.xtreamplay.Utils.ActivityTransitions;
import com.valbelor.xtreamplay.Utils.ProfilePreferences;
import com.valbelor.xtreamplay.Utils.TimeZoneLabels;

import java.util.ArrayList;

/**
 * Silences the lint warning about an activity that has no manifest declaration.
 */
@SuppressLint("Registered")
public class SettingsActivity extends PreferenceActivity {
    /**
     * Shared by every change listener below; it is assigned before any listener is attached, so
     * the listeners never see it unset.
     */
    private ProfilePreferences store;
    private SwitchPreference autoPlaySwitch, thiefSwitch, playerSwitch, autoEpgSwitch, autoEpgTimezoneSwitch;
    private EditTextPreference userAgentSwitch;
    private ListPreference streamFormatSwitch, playerSelect, playerInternalSelect, epgTimezoneSelect;
    /**
     * Store keys, separate from the XML preference keys passed to findPreference; the EPG
     * time-zone store key is instead written inline as "EPGTimeZone" where it is read and saved.
     */
    String playerModeKey = "PlayerMode";
    String internalPlayerSetModeKey = "InternalPlayerSetMode";
    String playerSetModeKey = "PlayerSetMode";
    String streamFormatKey = "StreamFormat";
    String autoModeKey = "AutoMode";
    String thiefModeKey = "ThiefMode";
    String epgAutoKey = "EPGAuto";
    String epgAutoTimeZoneKey = "EPGAutoTimeZone";
    String userAgentKey = "UserAgent";

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Only the system back button reaches this; the toolbar's navigation click calls finish()
        // directly, so this transition does not run on that path.
        ActivityTransitions.slideBack(SettingsActivity.this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before the lookups below, since findPreference only finds preferences that have
        // already been inflated into the hierarchy.
        addPreferencesFromResource(R.xml.settings);

        // Climbs three parents from the preference list to reach the container the toolbar goes
        // into; if the layout nests differently, the cast throws ClassCastException.
        LinearLayout root = (LinearLayout) findViewById(android.R.id.list).getParent().getParent().getParent();
        LayoutInflater mInflater = LayoutInflater.from(this);
        // attachToRoot is false so the toolbar gets the root's layout params but is added
        // explicitly at index 0 on the next line.
        Toolbar bar = (Toolbar) mInflater.inflate(R.layout.settings_toolbar, root, false);
        root.addView(bar, 0); // insert at top
        bar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        this.store = ProfilePreferences.getInstance(this);
        // Each key must match one in the settings XML; a missing key gives null, and the first
        // setter called on it throws NullPointerException.
        autoPlaySwitch = (SwitchPreference) findPreference("autoplay_switch");
        thiefSwitch = (SwitchPreference) findPreference("thief_switch");
        userAgentSwitch = (EditTextPreference) findPreference("player_useragent_switch");
        playerSwitch = (SwitchPreference) findPreference("player_switch");
        playerInternalSelect = (ListPreference) findPreference("player_internal_select_switch");
        playerSelect = (ListPreference) findPreference("player_select_switch");
        streamFormatSwitch = (ListPreference) findPreference("stream_format_switch");
        autoEpgSwitch = (SwitchPreference) findPreference("auto_epg_switch");
        autoEpgTimezoneSwitch = (SwitchPreference)findPreference("auto_epg_timezone_switch");
        epgTimezoneSelect = (ListPreference) findPreference("epg_timezone_switch");

        // Checked state and summary come from the store rather than from the preference's own
        // saved value, so the store decides what the screen shows.
        if (store.getBoolean(autoModeKey)) {
            autoPlaySwitch.setChecked(true);
            autoPlaySwitch.setSummary(R.string.settings_autoplay_on);
        } else {
            autoPlaySwitch.setChecked(false);
            autoPlaySwitch.setSummary(R.string.settings_autoplay_off);
        }
        autoPlaySwitch.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // For a SwitchPreference, newValue is the Boolean the switch is moving to;
                // returning true below lets the switch accept that state.
                if ((boolean) newValue == false) {
                    store.putBoolean(autoModeKey, false);
                    autoPlaySwitch.setSummary(R.string.settings_autoplay_off);
                } else {
                    store.putBoolean(autoModeKey, true);
                    autoPlaySwitch.setSummary(R.string.settings_autoplay_on);
                }
                return true;
            }
        });

        if (store.getBoolean(thiefModeKey)) {
            thiefSwitch.setChecked(true);
            thiefSwitch.setSummary(R.string.settings_thief_on);
        } else {
            thiefSwitch.setChecked(false);
            thiefSwitch.setSummary(R.string.settings_thief_off);
        }
        thiefSwitch.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                if ((boolean) newValue == false) {
                    store.putBoolean(thiefModeKey, false);
                    thiefSwitch.setSummary(R.string.settings_thief_off);
                } else {
                    store.putBoolean(thiefModeKey, true);
                    thiefSwitch.setSummary(R.string.settings_thief_on);
                }
                return true;
            }
        });

        // The summary shows the raw user-agent text, and the listener keeps it equal to whatever
        // was last saved.
        String userAgent = store.getString(userAgentKey);
        userAgentSwitch.setText(userAgent);
        userAgentSwitch.setSummary(userAgent);
        userAgentSwitch.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                store.putString(userAgentKey, String.valueOf(newValue));
                userAgentSwitch.setSummary(String.valueOf(newValue));
                return true;
            }
        });

        String streamFormat = store.getString(streamFormatKey);
        final String[] streamFormatLabels = getResources().getStringArray(R.array.stream_format_arraylist);
        // The stored extension maps to a list index: ".ts" in any case, such as ".TS", gives 0,
        // and every other value, ".m3u8" included, gives 1.
        int defaultValue = streamFormat.equalsIgnoreCase(".ts") ? 0 : 1;
        streamFormatSwitch.setSummary(streamFormatLabels[defaultValue]);
        streamFormatSwitch.setDefaultValue(defaultValue);
        // Selects the entry at that index, so the list entries and labels array need at least two
        // items.
        streamFormatSwitch.setValueIndex(defaultValue);
        streamFormatSwitch.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // newValue is the chosen entry value as a string, so the entry values must be
                // integer strings. "0" saves ".ts"; any other number saves ".m3u8", and the label
                // lookup needs it to be a valid index.
                int value = Integer.valueOf(String.valueOf(newValue));
                String savedValue = value == 0 ? ".ts" : ".m3u8";
                store.putString(streamFormatKey, savedValue);
                streamFormatSwitch.setSummary(streamFormatLabels[value]);
                return true;
            }
        });

        // True means the internal player: its option list and the user-agent field are enabled and
        // the external player list is disabled. False reverses all three, and the listener below
        // applies the same mapping so the screen matches the store after a toggle.
        if (store.getBoolean(playerModeKey)) {
            playerSwitch.setChecked(true);
            playerSelect.setEnabled(false);
            playerInternalSelect.setEnabled(true);
            userAgentSwitch.setEnabled(true);
            playerSwitch.setSummary(R.string.settings_player_internal);
        } else {
            playerSwitch.setChecked(false);
            playerSelect.setEnabled(true);
            playerInternalSelect.setEnabled(false);
            userAgentSwitch.setEnabled(false);
            playerSwitch.setSummary(R.string.settings_player_external);
        }
        playerSwitch.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                if ((boolean) newValue == false) {
                    store.putBoolean(playerModeKey, false);
                    playerSwitch.setSummary(R.string.settings_player_external);
                    playerSelect.setEnabled(true);
                    playerInternalSelect.setEnabled(false);
                    userAgentSwitch.setEnabled(false);
                } else {
                    store.putBoolean(playerModeKey, true);
                    playerSwitch.setSummary(R.string.settings_player_internal);
                    playerSelect.setEnabled(false);
                    playerInternalSelect.setEnabled(true);
                    userAgentSwitch.setEnabled(true);
                }
                return true;
            }
        });

        int playerSetMode = store.getInt(playerSetModeKey);
        playerSelect.setDefaultValue(playerSetMode);
        final String[] playerSelectLabels = getResources().getStringArray(R.array.player_select_arraylist);
        playerSelect.setSummary(playerSelectLabels[playerSetMode]);
        playerSelect.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // The chosen entry value is parsed and saved as an int, and then used as a label
                // index; the entry values must be integer positions in player_select_arraylist.
                int value = Integer.valueOf(String.valueOf(newValue));
                store.putInt(playerSetModeKey, value);
                playerSelect.setSummary(playerSelectLabels[value]);
                return true;
            }
        });

        // Same scheme as the external player list, against the internal player labels and its own
        // store key.
        int internalPlayerSetMode = store.getInt(internalPlayerSetModeKey);
        playerInternalSelect.setDefaultValue(internalPlayerSetMode);
        final String[] playerInternalSelectLabels = getResources().getStringArray(R.array.player_internal_select_arraylist);
        playerInternalSelect.setSummary(playerInternalSelectLabels[internalPlayerSetMode]);
        playerInternalSelect.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                int value = Integer.valueOf(String.valueOf(newValue));
                store.putInt(internalPlayerSetModeKey, value);
                playerInternalSelect.setSummary(playerInternalSelectLabels[value]);
                return true;
            }
        });

        if (store.getBoolean(epgAutoKey)) {
            autoEpgSwitch.setChecked(true);
            autoEpgSwitch.setSummary(R.string.settings_epg_auto_on);
        } else {
            autoEpgSwitch.setChecked(false);
            autoEpgSwitch.setSummary(R.string.settings_epg_auto_off);
        }
        autoEpgSwitch.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                if ((boolean) newValue == false) {
                    store.putBoolean(epgAutoKey, false);
                    autoEpgSwitch.setSummary(R.string.settings_epg_auto_off);
                } else {
                    store.putBoolean(epgAutoKey, true);
                    autoEpgSwitch.setSummary(R.string.settings_epg_auto_on);
                }
                return true;
            }
        });

        // While automatic time zone is on, the manual EPG time-zone list is disabled; turning it
        // off enables the list again.
        if (store.getBoolean(epgAutoTimeZoneKey)) {
            autoEpgTimezoneSwitch.setChecked(true);
            epgTimezoneSelect.setEnabled(false);
            autoEpgTimezoneSwitch.setSummary(R.string.settings_epg_auto_timezone_on);
        } else {
            autoEpgTimezoneSwitch.setChecked(false);
            epgTimezoneSelect.setEnabled(true);
            autoEpgTimezoneSwitch.setSummary(R.string.settings_epg_auto_timezone_off);
        }
        autoEpgTimezoneSwitch.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                if ((boolean) newValue == false) {
                    store.putBoolean(epgAutoTimeZoneKey, false);
                    epgTimezoneSelect.setEnabled(true);
                    autoEpgTimezoneSwitch.setSummary(R.string.settings_epg_auto_timezone_off);
                } else {
                    store.putBoolean(epgAutoTimeZoneKey, true);
                    epgTimezoneSelect.setEnabled(false);
                    autoEpgTimezoneSwitch.setSummary(R.string.settings_epg_auto_timezone_on);
                }
                return true;
            }
        });

        // The store holds the label text itself, not an index, so the summary can show it
        // directly.
        String epgTimeZone = store.getString("EPGTimeZone");
        ArrayList<String> timeZoneLabels = TimeZoneLabels.getAllTimeZoneLabels();
        final String[] epgTimeZoneLabels = new String[timeZoneLabels.size()];
        final String[] epgTimeZoneLabelsValues = new String[timeZoneLabels.size()];
        // Entry values are the positions as strings, for example "2" for the third label, which
        // lets the listener turn a choice back into a label.
        for (int i = 0; i < timeZoneLabels.size(); i++) {
            epgTimeZoneLabels[i] = timeZoneLabels.get(i);
            epgTimeZoneLabelsValues[i] = String.valueOf(i);
        }
        epgTimezoneSelect.setSummary(epgTimeZone);
        epgTimezoneSelect.setEntries(epgTimeZoneLabels);
        epgTimezoneSelect.setEntryValues(epgTimeZoneLabelsValues);
        // "1" is an index string and refers to the second label in the list.
        epgTimezoneSelect.setDefaultValue("1");
        epgTimezoneSelect.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // The value is one of the string indexes set in the loop above, so it always parses
                // and is always in range for epgTimeZoneLabels.
                int value = Integer.valueOf(String.valueOf(newValue));
                // The label is saved instead of the index, so choosing value "2" stores
                // timeZoneLabels.get(2) under "EPGTimeZone".
                String timezone = epgTimeZoneLabels[value].toString();
                store.putString("EPGTimeZone", timezone);
                epgTimezoneSelect.setSummary(timezone);
                return true;
            }
        });
    }
}
