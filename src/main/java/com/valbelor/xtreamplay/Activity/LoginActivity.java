/*
 * Takes the user's server host, username and password, checks them against the server, and on
 * success stores them and returns to MainActivity. The save button checks the network, then
 * validateAndLogin builds a player_api.php URL for LoginCheckTask. A user_info.status of "Active"
 * in the reply leads to saveCredentials, which writes the profile preferences and appends the
 * login to a JSON history in PastStorage. The M3U button offers a second way to fill the fields,
 * by parsing a pasted link. The three EditText fields are static, so other code can fill them
 * through fillCredentials once onCreate has assigned them.
 */
package com.valbelor.xtreamplay.Activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import com.valbelor.xtreamplay.Models.Past;
import com.valbelor.xtreamplay.R;
import com.valbelor.xtreamplay.Utils.ActivityHelper;
import com.valbelor.xtreamplay.Utils.ActivityTransitions;
import com.valbelor.xtreamplay.Utils.AppUtils;
import com.valbelor.xtreamplay.Utils.HttpFetcher;
import com.valbelor.xtreamplay.Utils.PastStorage;
import com.valbelor.xtreamplay.Utils.ProfilePreferences;

import xtream.remote.AnalyticsHelper;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {

    /**
     * Assigned in onCreate; fillCredentials, parseM3uLink and the login path read or write these
     * shared references.
     */
    public static EditText hostEditText;
    public static EditText usernameEditText;
    public static EditText passwordEditText;

    private PastStorage pastStorage;
    private Gson gson;
    private ProfilePreferences prefs;
    private CheckBox rememberCheckBox;
    private Button saveButton;
    private Button m3uButton;
    private Button pastButton;

    /**
     * Replaced on each savePastLogin call by the list parsed from storage, so its start value is
     * only a placeholder until the first save.
     */
    private ArrayList<Past> pastList = new ArrayList<>();

    /**
     * Opens a fresh MainActivity and finishes this screen, so Back and the home arrow lead to
     * MainActivity rather than the previous back-stack entry.
     */
    private void goToMain() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        ActivityTransitions.slideBack(this);
        finish();
    }

    /**
     * Fills the fields only when all three values are non-null; if any is null, none of them
     * changes. It needs onCreate to have run first, since the static fields are null until then.
     */
    public static void fillCredentials(String host, String username, String password) {
        if (host != null & username != null & password != null) {
            hostEditText.setText(host);
            usernameEditText.setText(username);
            passwordEditText.setText(password);
        }
    }

    // Storing previous user login credentials
    private void savePastLogin(String host, String username, String password, String date) {
        // The new entry gets the normalized host and the date saved with this login.
        Past past = new Past();
        past.setHost(host);
        past.setUsername(username);
        past.setPassword(password);
        past.setDate(date);

        String json = pastStorage.loadJson();
        Type type = new TypeToken<List<Past>>() {
        }.getType();

        // Avoiding saving duplicated credential results
        pastList = gson.fromJson(json, type);
        // Starts a new list when storage holds nothing that parses to a list. Otherwise an earlier
        // entry with the same host and username (ignoring case) and the same password
        // (case-sensitive) is removed, so the re-added entry takes its place at the end.
        if (pastList == null) {
            pastList = new ArrayList<>();
        } else {
            for (int i = 0; i < pastList.size(); i++) {
                if (pastList.get(i).getHost().equalsIgnoreCase(host)
                        & pastList.get(i).getUsername().equalsIgnoreCase(username)
                        & pastList.get(i).getPassword().equals(password))
                    pastList.remove(i);
            }
        }

        // Appending keeps the most recent login last in the stored list.
        pastList.add(past);
        storePastList(pastList);
    }

    // Storing the list on device
    private void storePastList(ArrayList<Past> pastList) {
        // The whole list is serialized again and replaces the stored JSON; entries are never
        // merged with what is on disk.
        String json = gson.toJson(pastList);
        pastStorage.saveJson(json);
    }

    // Updating HOST format
    private String normalizeHost(String host) {
        String lowerHost = host.toLowerCase();
        if (!lowerHost.startsWith("http://") && !lowerHost.startsWith("https://")) {
            host = "http://" + host;
        }
        if (!host.endsWith("/")) {
            host = host + "/";
        }

        return host;
    }

    // Collecting m3u clipboard info
    private void parseM3uLink(String linkText) {
        if (linkText.contains("type=m3u") | linkText.contains("type=m3u_plus")) {
            int start = linkText.indexOf("//") + 2;
            String subText = linkText.substring(start);
            int end = subText.indexOf("/") + 1;
            String host = linkText.substring(0, start + end);
            hostEditText.setText(host);

            int startNew = linkText.indexOf("username=") + 9;
            String newText = linkText.substring(startNew);
            int endNew = (newText.contains("&") ? newText.indexOf("&") : newText.length()) + startNew;
            String username = linkText.substring(startNew, endNew);
            usernameEditText.setText(username);

            int startPassword = linkText.indexOf("password=") + 9;
            String newPassword = linkText.substring(startPassword);
            int endPassword = (newPassword.contains("&") ? newPassword.indexOf("&") : newPassword.length()) + startPassword;
            String password = linkText.substring(startPassword, endPassword);
            passwordEditText.setText(password);

        } else {
            // Links without a type=m3u parameter leave the fields untouched and only show the link
            // error.
            Toast.makeText(getApplicationContext(), getString(R.string.link_error), Toast.LENGTH_SHORT).show();
        }
    }

    // Collecting the clipboard saved text
    private String readClipboard() {
        // Returns an empty string when the clipboard has no clip or its first item has no text
        // form. Only the first item is read.
        String textToPaste = "";
        ClipboardManager clipboard = (ClipboardManager) this.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = clipboard.getPrimaryClip();
        if (clip != null) {
            CharSequence clipText = clip.getItemAt(0).getText();
            if (clipText != null) {
                textToPaste = clipText.toString();
            }
        }
        return textToPaste;
    }

    // M3U dialog launching
    private void showM3uDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.DialogStyle);
        builder.setMessage(getString(R.string.login_dialog_m3u_title));

        // The input is pre-filled from the clipboard, so a copied link only needs confirming with
        // the add button.
        final EditText input = new EditText(this);
        input.setTextColor(getResources().getColor(R.color.colorTextDark));
        input.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        input.setText(readClipboard());
        builder.setView(input);

        builder.setPositiveButton(getString(R.string.login_dialog_add), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String linkText = input.getText().toString();
                // An empty input shows the empty-field error instead of parsing.
                if (!linkText.isEmpty()) {
                    parseM3uLink(linkText);
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.empty_error), Toast.LENGTH_SHORT).show();
                }
            }
        });
        builder.show();
    }

    // Storing current login credentials
    private void saveCredentials() {

        // The host is normalized here as well, so the stored host and the history entry carry the
        // scheme and trailing slash.
        String mHost = normalizeHost(hostEditText.getText().toString());
        String mUsername = usernameEditText.getText().toString();
        String mPassword = passwordEditText.getText().toString();
        String mCurrentDate = AppUtils.getCurrentDateTime();

        prefs.putString("Host", mHost);
        prefs.putString("Username", mUsername);
        prefs.putString("Password", mPassword);
        // The remember flag is stored as checked at save time; onCreate restores the checkbox from
        // it.
        prefs.putBoolean("RememberMe", rememberCheckBox.isChecked());

        // Each successful login resets the stored EPGSize to 0.
        prefs.putInt("EPGSize", 0);

        savePastLogin(mHost, mUsername, mPassword, mCurrentDate);
    }

    // Credentials check
    private void validateAndLogin() {

        // Checks stop at the first empty field and mark only that field with an error. The
        // password check uses else in place of a return, with the same effect.
        if (hostEditText.getText().toString().isEmpty()) {
            hostEditText.setError(getString(R.string.empty_error));
            return;
        }

        if (usernameEditText.getText().toString().isEmpty()) {
            usernameEditText.setError(getString(R.string.empty_error));
            return;
        }

        if (passwordEditText.getText().toString().isEmpty()) {
            passwordEditText.setError(getString(R.string.empty_error));
        } else {

            AppUtils.showProgressDialog(this, getString(R.string.loading_save));
            String serverUrl = normalizeHost(hostEditText.getText().toString())
                    + "player_api.php?username=" + Uri.encode(usernameEditText.getText().toString())
                    + "&password=" + Uri.encode(passwordEditText.getText().toString());
            new LoginCheckTask().execute(serverUrl);
        }
    }

    @Override
    public void onBackPressed() {
        goToMain();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(getString(R.string.menu_login));

        gson = new Gson();
        pastStorage = new PastStorage(this);
        prefs = ProfilePreferences.getInstance(this);

        // These assignments fill the static fields that fillCredentials and parseM3uLink write to.
        hostEditText  = (EditText) findViewById(R.id.hostEditText);
        usernameEditText = (EditText) findViewById(R.id.usernameEditText);
        passwordEditText = (EditText) findViewById(R.id.passwordEditText);
        rememberCheckBox = (CheckBox) findViewById(R.id.checkBox);

        // Pre-fills the form with the last saved profile, so the user can log in again without
        // retyping.
        String host = prefs.getString("Host");
        String username = prefs.getString("Username");
        String password = prefs.getString("Password");
        hostEditText.setText(host);
        usernameEditText.setText(username);
        passwordEditText.setText(password);

        rememberCheckBox.setChecked(prefs.getBoolean("RememberMe"));

        saveButton = (Button) findViewById(R.id.saveButton);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The network is checked before validation, so no progress dialog or request
                // starts while offline.
                if (AppUtils.isNetworkConnected(LoginActivity.this)) {
                    validateAndLogin();
                } else {
                    AppUtils.showToast(getApplicationContext(), getString(R.string.network_error));
                }
            }
        });

        m3uButton = (Button) findViewById(R.id.m3uButton);
        m3uButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showM3uDialog();
            }
        });

        pastButton = (Button) findViewById(R.id.pastButton);
        pastButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // PastActivity shows the stored login history.
                Intent intent = new Intent(LoginActivity.this, PastActivity.class);
                ActivityTransitions.startWithSlide(LoginActivity.this, intent);
            }
        });

        AnalyticsHelper.loadBanner(this);
        ActivityHelper.setup(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_login, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            // The home arrow takes the same path as Back, to MainActivity.
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.action_login_help:
                ActivityTransitions.startWithSlide(this, new Intent(getApplicationContext(), HelpActivity.class));
                break;
        }

        // The parent handler runs even after a handled item, and its result is what this method
        // returns.
        return super.onOptionsItemSelected(item);
    }

    @SuppressLint("StaticFieldLeak")
    class LoginCheckTask extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... serverUrl) {
            try {
                // Any failure in the fetch becomes a null result, which onPostExecute reports as a
                // link error.
                return HttpFetcher.fetch(serverUrl[0]);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(String result) {

            // Only a JSON reply whose user_info.status equals "Active" exactly, case-sensitively,
            // counts as a valid login. A null reply, another status, or JSON without those keys
            // each shows the link error and keeps the user on this screen.
            if (result != null) {
                try {
                    JSONObject jsonResult = new JSONObject(result);
                    JSONObject jsonUserInfo = jsonResult.getJSONObject("user_info");
                    String status = jsonUserInfo.getString("status");
                    if (status.equals("Active")) {
                        // saveCredentials reads the fields again, so it stores what they hold when
                        // the reply arrives.
                        saveCredentials();
                        Toast.makeText(getApplicationContext(), getString(R.string.link_config), Toast.LENGTH_SHORT).show();
                        goToMain();
                    } else {
                        Toast.makeText(getApplicationContext(), getString(R.string.link_error), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), getString(R.string.link_error), Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(getApplicationContext(), getString(R.string.link_error), Toast.LENGTH_SHORT).show();
            }

            // Reached after every branch above, so the dialog from validateAndLogin is closed
            // whether login succeeded or not.
            AppUtils.hideProgressDialog();
        }
    }
}
