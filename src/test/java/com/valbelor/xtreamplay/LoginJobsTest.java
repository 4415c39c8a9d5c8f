/*
 * Drives the main screen, the login form, its M3U link dialog and the past-logins list against the
 * test server. The account comes from the Host, Username and Password preferences, and the form
 * starts from them, so a test changes the account by setting those keys before starting a screen.
 * Past logins are read back through PastStorage as a JSON array mapped to Past objects with Gson.
 * The form fields are read through LoginActivity's static EditText fields.
 */
package com.valbelor.xtreamplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.valbelor.xtreamplay.Activity.LiveCategoryActivity;
import com.valbelor.xtreamplay.Activity.LoginActivity;
import com.valbelor.xtreamplay.Activity.MainActivity;
import com.valbelor.xtreamplay.Activity.MovieCategoryActivity;
import com.valbelor.xtreamplay.Activity.PastActivity;
import com.valbelor.xtreamplay.Models.Past;
import com.valbelor.xtreamplay.Utils.PastStorage;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Logging in from the main screen and the login form, the M3U link and past logins. */
public class LoginJobsTest extends ProviderTestCase {
    /**
     * A second past login for another host, in the JSON shape PastStorage keeps: host, username,
     * password and date.
     */
    private static final String OTHER = "{\"host\":\"http://other.tv/\",\"username\":\"ann\",\"password\":\"p1\",\"date\":\"01/02/2024 10:00\"}";

    private void setAccount(String host, String username, String password) {
        prefs.putString("Host", host);
        prefs.putString("Username", username);
        prefs.putString("Password", password);
    }

    private Past[] pastLogins() {
        // PastStorage keeps the list as JSON text; Gson maps that array onto Past objects.
        return new Gson().fromJson(new PastStorage(context).loadJson(), Past[].class);
    }

    private LoginActivity clickSave() {
        // The form is filled from the account in the preferences, so saving submits whatever the
        // test set there.
        LoginActivity login = start(LoginActivity.class, null);
        login.findViewById(R.id.saveButton).performClick();
        return login;
    }

    /** Saving the form shows the link error, stays on the form and keeps no past login. */
    private void assertSaveRefused() {
        LoginActivity login = clickSave();
        // Any toast ends the wait. The text is then checked to be the link error.
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(context.getString(R.string.link_error), ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        // A null JSON means no past login was stored at all.
        assertEquals(null, new PastStorage(context).loadJson());
    }

    @Test
    public void mainLogsInAndOpensLiveCategories() {
        MainActivity main = start(MainActivity.class, null);
        main.findViewById(R.id.loginButton).performClick();
        waitFor(main::isFinishing);
        Intent next = startedBy(main);
        assertEquals(LiveCategoryActivity.class.getName(), next.getComponent().getClassName());
        // The live categories must be started with epg_conf set, the same extra the live TV tests
        // pass.
        assertTrue(next.getBooleanExtra("epg_conf", false));
    }

    @Test
    public void mainWithoutAccountSaysSo() {
        setAccount("", "", "");
        MainActivity main = start(MainActivity.class, null);
        main.findViewById(R.id.loginButton).performClick();
        // An always-true condition: the call is there for whatever waitFor does between checks, so
        // the toast has time to appear.
        waitFor(() -> true);
        assertEquals(context.getString(R.string.link_empty_error), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
    }

    @Test
    public void inactiveAccountIsRefusedOnMainAndLogin() {
        // The server reports the account as Expired, and both screens must refuse it.
        server.setStatus("Expired");
        MainActivity main = start(MainActivity.class, null);
        main.findViewById(R.id.loginButton).performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(context.getString(R.string.link_error), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // Clearing the toast makes assertSaveRefused wait for a new one, not the main screen's.
        ShadowToast.reset();
        assertSaveRefused();
    }

    @Test
    public void passwordWithUrlCharactersLogsInAndLoadsLists() {
        // &, #, + and space all have meaning in URLs, so this login only works if the app encodes
        // the password in every request.
        server.setPassword("p&ss #1+");
        prefs.putString("Password", server.password());
        MainActivity main = start(MainActivity.class, null);
        main.findViewById(R.id.loginButton).performClick();
        waitFor(main::isFinishing);
        RecyclerView categories = start(MovieCategoryActivity.class, null).findViewById(R.id.card_recycler_view);
        // Loading the four movie categories shows the encoded password works past the login call
        // too.
        waitFor(() -> categories.getAdapter().getItemCount() == 4);
        LoginActivity login = clickSave();
        waitFor(login::isFinishing);
    }

    @Test
    public void loginFlagsEachEmptyField() {
        String error = context.getString(R.string.empty_error);
        LoginActivity login = start(LoginActivity.class, null);
        EditText[] fields = {LoginActivity.hostEditText, LoginActivity.usernameEditText, LoginActivity.passwordEditText};
        for (EditText field : fields) {
            String value = field.getText().toString();
            // Only one field is empty at a time; the value is put back afterwards, so each error
            // belongs to the field just cleared.
            field.setText("");
            login.findViewById(R.id.saveButton).performClick();
            assertEquals(error, String.valueOf(field.getError()));
            field.setText(value);
        }
        waitFor(() -> true);
        assertFalse(login.isFinishing());
    }

    @Test
    public void loginRefusesWrongPassword() {
        setAccount(server.url(), server.username(), "wrong");
        assertSaveRefused();
    }

    @Test
    public void loginSavesRightAccountAndReturnsToMain() {
        // Typed without scheme and trailing slash: the saved host gets both.
        setAccount(server.url().substring(7, server.url().length() - 1), server.username(), server.password());
        LoginActivity login = start(LoginActivity.class, null);
        // The checkbox is what sets RememberMe.
        login.findViewById(R.id.checkBox).performClick();
        login.findViewById(R.id.saveButton).performClick();
        waitFor(login::isFinishing);
        assertEquals(server.url(), prefs.getString("Host"));
        assertEquals(server.password(), prefs.getString("Password"));
        assertTrue(prefs.getBoolean("RememberMe"));
        // On success the form shows link_config, records one past login for the normalized host
        // and returns to the main screen.
        assertEquals(context.getString(R.string.link_config), ShadowToast.getTextOfLatestToast());
        Past[] past = pastLogins();
        assertEquals(1, past.length);
        assertEquals(server.url(), past[0].getHost());
        assertEquals(MainActivity.class.getName(), startedBy(login).getComponent().getClassName());
    }

    @Test
    public void savingAgainReplacesThePastLogin() {
        // A stored entry for the server's host comes first, before a different host.
        new PastStorage(context).saveJson("[{\"host\":\"" + server.url() + "\",\"username\":\"demo\",\"password\":\"secret\","
                + "\"date\":\"01/01/2024 09:00\"}," + OTHER + "]");
        LoginActivity login = clickSave();
        waitFor(login::isFinishing);
        // Saving replaces the matching entry instead of adding one: the count stays at two, the
        // other host moves first, and the server's entry comes last with a new date.
        Past[] past = pastLogins();
        assertEquals(2, past.length);
        assertEquals("ann", past[0].getUsername());
        assertEquals(server.url(), past[1].getHost());
        assertFalse(past[1].getDate().equals("01/01/2024 09:00"));
    }

    /** Pastes the link into the M3U dialog and presses its Add button. */
    private void addM3uLink(String link) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The link goes through the clipboard, and the test expects the dialog to take its text
        // from there.
        clipboard.setPrimaryClip(ClipData.newPlainText("link", link));
        start(LoginActivity.class, null).findViewById(R.id.m3uButton).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> true);
    }

    @Test
    public void m3uDialogFillsFieldsFromPastedLink() {
        addM3uLink("http://tv.example.com:8080/get.php?username=bob&password=pw1&type=m3u_plus&output=ts");
        // The host keeps its scheme, its port and a trailing slash, and loses the path; username
        // and password come from the query.
        assertEquals("http://tv.example.com:8080/", LoginActivity.hostEditText.getText().toString());
        assertEquals("bob", LoginActivity.usernameEditText.getText().toString());
        assertEquals("pw1", LoginActivity.passwordEditText.getText().toString());
        // Parameters in another order and a plain m3u type are accepted too, and the second link
        // overwrites the password.
        addM3uLink("http://tv.example.com/get.php?type=m3u&username=bob&password=pw2");
        assertEquals("pw2", LoginActivity.passwordEditText.getText().toString());
    }

    @Test
    public void m3uDialogRefusesOtherLinks() {
        // A link with no type parameter is refused, and the form keeps the account it had.
        addM3uLink("http://tv.example.com/get.php?username=bob&password=pw1");
        assertEquals(context.getString(R.string.link_error), ShadowToast.getTextOfLatestToast());
        assertEquals(server.username(), LoginActivity.usernameEditText.getText().toString());
    }

    @Test
    public void pastLoginsListAndPickingOneFillsTheForm() {
        new PastStorage(context).saveJson("[{\"host\":\"http://a.tv/\",\"username\":\"zed\",\"password\":\"p0\","
                + "\"date\":\"01/01/2024 09:00\"}," + OTHER + "]");
        LoginActivity login = start(LoginActivity.class, null);
        login.findViewById(R.id.pastButton).performClick();
        PastActivity past = start(PastActivity.class, startedBy(login));
        ListView list = past.findViewById(R.id.pastListView);
        // Both stored entries are listed in stored order.
        assertEquals(2, list.getChildCount());
        TextView name = list.getChildAt(1).findViewById(R.id.pastTitle);
        TextView date = list.getChildAt(1).findViewById(R.id.pastDate);
        // A row shows the username and the saved date.
        assertEquals("ann 01/02/2024 10:00", name.getText() + " " + date.getText());
        // Picking a row fills the login form's static fields with that entry and closes the list.
        shadowOf(list).performItemClick(1);
        assertEquals("http://other.tv/", LoginActivity.hostEditText.getText().toString());
        assertEquals("ann", LoginActivity.usernameEditText.getText().toString());
        assertEquals("p1", LoginActivity.passwordEditText.getText().toString());
        assertTrue(past.isFinishing());
    }
}
