/*
 * Robolectric tests of the home screen after a login through the shared test base. They cover the
 * drawer sections and their unread badges, moving between sections, logout with its confirmation
 * dialog, and the send-log menu action. They also cover the create-message item that only an admin
 * sees on the boards section, and the back key. Badge values come from the fetchers' data sinks
 * calling the screen's listeners on their own schedule, so tests poll them with waitFor instead of
 * reading them once. The private helpers at the end read badge text, find list rows through each
 * item's public name field, and find the toolbar by walking the window's view tree.
 */
package com.e2e.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.e2e.AppTest;
import com.e2e.fetcher.JobsDataSink;
import com.e2e.fetcher.JobsFetcher;
import com.e2e.fetcher.MessageBoardDataSink;
import com.e2e.fetcher.MessageBoardFetcher;
import com.e2e.fetcher.WorkflowDataSink;
import com.e2e.fetcher.WorkflowFetcher;
import com.e2e.project.e2e.BeemApplication;
import com.e2e.project.e2e.R;
import com.e2e.project.e2e.orbeon.ui.local.CreateMessageBoard;
import com.e2e.project.e2e.ui.LoginActivity;
import com.e2e.project.e2e.orbeon.ui.local.BulletinBoardsDetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.zip.ZipFile;

import it.neokree.materialnavigationdrawer.elements.MaterialSection;

public class MainActivityTest extends AppTest {

    /**
     * Section titles every logged-in home screen must offer; the first test looks each one up by
     * title, so a renamed or missing section fails there with the title as the message.
     */
    private static final String[] SECTIONS = {"eServices", "In-Tray", "Pending", "Bulletin Boards", "History"};

    @Test
    public void homeShowsTheAccountSectionsAndBadges() throws Exception {
        // login comes from the shared test base and here hands back the started home screen, hence
        // the cast.
        MainActivity main = (MainActivity) login("alice", "alice123");
        assertEquals("alice", ((TextView) main.findViewById(R.id.account_email)).getText().toString());
        for (String title : SECTIONS) {
            assertNotNull(title, main.getSectionByTitle(title));
        }
        MaterialSection boards = main.getSectionByTitle("Bulletin Boards");
        // The boards badge fills in only after the message fetch delivers, so the test polls until
        // it shows the one unread message; an empty badge is empty text, not "0", as the In-Tray
        // check shows.
        waitFor(() -> "1".equals(badge(boards)));
        assertEquals("", badge(main.getSectionByTitle("In-Tray")));

        // The click only starts the switch, so the assertions wait until the History fragment is
        // resumed before reading the current section and the action bar title.
        main.getSectionByTitle("History").getView().performClick();
        waitFor(() -> main.getSectionByTitle("History").getTargetFragment().isResumed());
        assertEquals("History", main.getCurrentSection().getTitle());
        assertEquals("History", main.getSupportActionBar().getTitle());
    }

    @Test
    public void readingTheLastUnreadMessageClearsTheBadge() throws Exception {
        MainActivity main = (MainActivity) login("alice", "alice123");
        MaterialSection boards = main.getSectionByTitle("Bulletin Boards");
        waitFor(() -> "1".equals(badge(boards)));
        boards.getView().performClick();
        // Each settle runs 200 ms of main looper time, so the boards list and then the board's
        // message list are built before clickItem looks for a row.
        settle();
        clickItem(main, "Company News");
        settle();
        clickItem(main, "Welcome");
        // Robolectric records the detail activity instead of running it, so whether the message
        // was marked read is only seen through the next fetch.
        assertEquals(BulletinBoardsDetailActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        MessageBoardFetcher.getInstance().fetch(); // as the home screen does when it shows again
        // The badge clears only once that fetch re-reads the boards, which shows that opening the
        // message marked it read.
        waitFor(() -> "".equals(badge(boards)));
    }

    @Test
    public void aDestroyedHomeScreenIsNoLongerCalledByTheDataSinks() throws Exception {
        login("alice", "alice123");
        // A second home screen is built here so the test holds its controller and can take it
        // through pause, stop and destroy.
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        MaterialSection boards = home.get().getSectionByTitle("Bulletin Boards");
        waitFor(() -> "1".equals(badge(boards)));
        // After destroy the screen's listeners must be gone from all three sinks; the loop below
        // checks each sink in turn.
        home.pause().stop().destroy();
        settle(); // what its listeners posted before the destroy

        JobsDataSink jobs = JobsFetcher.getInstance().getJobsDataSink();
        WorkflowDataSink workflows = WorkflowFetcher.getInstance().getWorkflowDataSink();
        MessageBoardDataSink messages = MessageBoardFetcher.getInstance().getDataSink();
        // Each sink is refilled with the data it already holds, so any listener still registered
        // would get a normal update.
        for (Runnable fill : new Runnable[]{() -> jobs.fill(jobs.getJobsBean()),
                () -> workflows.fill(workflows.getWorkflowAppBean()), () -> messages.fill(messages.getMessageApps())}) {
            // The badge is forced to 9 before each fill; a listener still attached would rewrite
            // it from the refilled data, so a 9 that survives the fill and settle shows no call
            // reached the destroyed screen.
            boards.setNotifications(9);
            fill.run();
            settle();
            assertEquals("9", badge(boards));
        }
    }

    @Test
    public void logoutAsksThenClearsTheAccountAndLoginWorksAgain() throws Exception {
        MainActivity main = (MainActivity) login("alice", "alice123");
        main.findViewById(R.id.account_logout).performClick();
        // The logout click shows a dialog, which ShadowAlertDialog returns as the latest one; the
        // negative button must close it and leave the stored user name as it was.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        settle();
        assertFalse(dialog.isShowing());
        assertEquals("alice", pref("account_username"));

        main.findViewById(R.id.account_logout).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // After the positive button, both credentials are cleared to empty strings and
        // account_power to 0. The -1 default would show a missing key instead. The login screen is
        // started and the home screen finishes.
        settle();
        assertEquals("", pref("account_username"));
        assertEquals("", pref("account_password"));
        assertEquals(0, PreferenceManager.getDefaultSharedPreferences(main).getInt("account_power", -1));
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());

        // Logging in after the logout must reach the home screen again, and the admin account
        // stores power 2 in place of the cleared 0.
        assertTrue(login("admin", "admin123") instanceof MainActivity);
        assertEquals("2", pref("account_power"));
    }

    @Test
    public void sendLogOffersTheZippedLogs() throws Exception {
        MainActivity main = (MainActivity) login("alice", "alice123");
        // With external storage reported removed, send-log ends in a dialog with the no-SD-card
        // message instead of starting anything.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        toolbar(main).getMenu().performIdentifierAction(R.id.send_log, 0);
        // The dialog may be shown only after background work, so the test polls for one that is
        // showing.
        waitFor(() -> ShadowAlertDialog.getLatestDialog() != null && ShadowAlertDialog.getLatestDialog().isShowing());
        assertEquals(main.getString(R.string.no_sd_card), shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // A resolve entry for a plain/text ACTION_SEND intent makes the package manager report an
        // app that can send it, so send-log goes on to start a chooser; the next test registers
        // none.
        Intent send = new Intent(Intent.ACTION_SEND).setType("plain/text");
        ResolveInfo mail = new ResolveInfo();
        mail.activityInfo = new android.content.pm.ActivityInfo();
        mail.activityInfo.packageName = "mail.example";
        mail.activityInfo.name = "mail.example.Compose";
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(send, mail);

        toolbar(main).getMenu().performIdentifierAction(R.id.send_log, 0);
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        // The chooser carries the real send intent in EXTRA_INTENT, and that intent's EXTRA_STREAM
        // must point at a file ending in me2e.zip.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mailIntent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mailIntent.getAction());
        assertTrue(mailIntent.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("me2e.zip"));
        // The zip is opened at the stream URI's path; its app.log entry must hold the line the
        // log-gathering step writes.
        try (ZipFile zip = new ZipFile(((Uri) mailIntent.getParcelableExtra(Intent.EXTRA_STREAM)).getPath())) {
            assertTrue(new String(zip.getInputStream(zip.getEntry("app.log")).readAllBytes()).contains("Start to gather logs"));
        }
    }

    @Test
    public void sendLogWithoutALogsFolderDoesNotCrash() throws Exception {
        MainActivity main = (MainActivity) login("alice", "alice123");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The logs directory is deleted before send-log runs. With no sending app registered in
        // this test, the outcome must be the no-email-account dialog, not a crash.
        new File(main.getFilesDir(), "logs").delete();
        toolbar(main).getMenu().performIdentifierAction(R.id.send_log, 0);
        waitFor(() -> ShadowAlertDialog.getLatestDialog() != null && ShadowAlertDialog.getLatestDialog().isShowing());
        assertEquals(main.getString(R.string.no_email_account_configured),
                shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString());
    }

    @Test
    public void createMessageOnlyForAnAdminOnBulletinBoards() throws Exception {
        MainActivity alice = (MainActivity) login("alice", "alice123");
        alice.getSectionByTitle("Bulletin Boards").getView().performClick();
        settle();
        // A regular user on the boards section gets no create-message item, while send-log stays
        // visible.
        assertFalse(toolbar(alice).getMenu().findItem(R.id.create_message).isVisible());
        assertTrue(toolbar(alice).getMenu().findItem(R.id.send_log).isVisible());
        alice.findViewById(R.id.account_logout).performClick(); // else the login screen signs alice in again
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();

        MainActivity admin = (MainActivity) login("admin", "admin123");
        settle();
        // For the admin the item is still hidden on the starting section, so its visibility
        // depends on the current section as well as on the account's power.
        assertFalse(toolbar(admin).getMenu().findItem(R.id.create_message).isVisible());
        admin.getSectionByTitle("Bulletin Boards").getView().performClick();
        settle();
        Menu menu = toolbar(admin).getMenu();
        assertTrue(menu.findItem(R.id.create_message).isVisible());
        menu.performIdentifierAction(R.id.create_message, 0);
        // Choosing the item starts the message creation activity, which Robolectric only records.
        assertEquals(CreateMessageBoard.class.getName(), shadowOf(admin).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backShowsTheLogoutToast() throws Exception {
        MainActivity main = (MainActivity) login("alice", "alice123");
        // Back on the home screen only shows the logout hint toast; the activity must not start
        // finishing.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(main.getString(R.string.logout_info), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
    }

    /**
     * Runs everything posted or delayed on the main looper within the next 200 ms of its clock;
     * used where the work is known to be on the main thread and no condition is polled.
     */
    private static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    /** Clicks the row of the shown list whose item has the given name. */
    private static void clickItem(MainActivity main, String name) throws Exception {
        ListView list = main.findViewById(R.id.bulletin_boards_lv);
        // The board's list may still be loading, so the click waits until a row with that name
        // exists. performItemClick with a null view still reaches the item click listener with the
        // position and id.
        waitFor(() -> position(list, name) >= 0);
        int position = position(list, name);
        list.performItemClick(null, position, list.getItemIdAtPosition(position));
    }

    /**
     * Returns the first index whose item's public name field equals the text, or -1; a list with
     * no adapter yet counts as empty. An item class without a public name field makes getField
     * throw, which fails the caller.
     */
    private static int position(ListView list, String name) throws Exception {
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item != null && item.getClass().getField("name").get(item).equals(name)) return i;
        }
        return -1;
    }

    private static String badge(MaterialSection section) {
        // The badge is the third child of the section's row view, so this depends on the child
        // order of the drawer library's section layout.
        return ((TextView) ((ViewGroup) section.getView()).getChildAt(2)).getText().toString();
    }

    private static Toolbar toolbar(MainActivity main) {
        // The toolbar is found by type, searching from the window's decor view.
        return find((ViewGroup) main.getWindow().getDecorView());
    }

    private static Toolbar find(ViewGroup group) {
        // Depth-first search: returns the first Toolbar among the children or their descendants,
        // or null when the tree holds none.
        for (int i = 0; i < group.getChildCount(); i++) {
            View v = group.getChildAt(i);
            if (v instanceof Toolbar) return (Toolbar) v;
            if (v instanceof ViewGroup && find((ViewGroup) v) != null) return find((ViewGroup) v);
        }
        return null;
    }
}
