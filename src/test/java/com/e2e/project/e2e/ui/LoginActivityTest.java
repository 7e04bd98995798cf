/*
 * Tests the login screen: the launcher entry, refusal of empty fields, login against the server
 * and the preferences it saves, handling of a wrong password, automatic login from a saved
 * account, forwarding of a message board notification, and the crash screen's warning dialog.
 */
package com.e2e.project.e2e.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.EditText;

import com.e2e.AppTest;
import com.e2e.project.e2e.BeemApplication;
import com.e2e.project.e2e.R;
import com.e2e.ui.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class LoginActivityTest extends AppTest {

    @Test
    public void launcherShowsLoginAndRefusesEmptyFields() {
        // The launch intent comes from the package manager, so the asserts check that the
        // manifest's launcher is LoginActivity and that the application class is BeemApplication.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
        assertTrue(RuntimeEnvironment.getApplication() instanceof BeemApplication);
        assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());

        // Both fields are still empty, and the username is reported first through the user_empty
        // toast.
        login.findViewById(R.id.login_button).performClick();
        assertEquals(login.getString(R.string.user_empty), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void logsInAgainstTheServerAndOpensTheHomeScreen() throws Exception {
        // AppTest's login returns the activity that the login reached. After it, the preferences
        // hold the username and an account_power of "1".
        assertTrue(login("alice", "alice123") instanceof MainActivity);
        assertEquals("alice", pref("account_username"));
        assertEquals("1", pref("account_power"));
    }

    @Test
    public void wrongPasswordClearsItAndMarksTheFields() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText password = login.findViewById(R.id.account_password);
        ((EditText) login.findViewById(R.id.account_username)).setText("alice");
        password.setText("wrong");
        login.findViewById(R.id.login_button).performClick();
        // The refusal arrives asynchronously, and the cleared password field shows it has been
        // handled. Only then are the error background and the absence of a started activity
        // checked.
        waitFor(() -> password.getText().length() == 0);
        assertEquals(R.drawable.login_edittext_bg_error, shadowOf(password.getBackground()).getCreatedFromResId());
        assertEquals(null, shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void savedAccountLogsInByItself() throws Exception {
        // commit() writes synchronously, so the saved account already exists when the activity is
        // created and logs in without any click.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("account_username", "bob").putString("account_password", "bob123").commit();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertEquals("1", pref("account_power"));
        // A successful automatic login also finishes the login screen, so Back cannot return to
        // it.
        assertTrue(login.isFinishing());
    }

    @Test
    public void messageBoardNotificationOpensTheHomeScreenOnTop() {
        Intent notification = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("show_messageboard", 1);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, notification).setup().get();
        // The forward to MainActivity is read just after setup with no waiting. It must keep the
        // show_messageboard extra and set CLEAR_TOP.
        Intent main = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(1, main.getIntExtra("show_messageboard", 0));
        assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void crashScreenShowsTheWarning() {
        CrashUiActivity.startActivity(RuntimeEnvironment.getApplication());
        // The crash screen is started from the application context, which requires
        // FLAG_ACTIVITY_NEW_TASK on the intent.
        Intent crash = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue((crash.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        Robolectric.buildActivity(CrashUiActivity.class, crash).setup();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.app_crashed),
                shadowOf(dialog).getMessage().toString());
    }
}
