/*
 * End-to-end tests of posting and deciding bulletin board messages. The admin creates a message,
 * approves or rejects it from the In-Tray's PUBLISH tab, and actions taken while the backend is
 * down are sent once it returns. Each test starts a fresh BackendServer from the seed file and
 * stops the two helpers' workers afterwards. The helpers here drive the real screens: home logs in
 * and opens Bulletin Boards, decide runs an approval's detail screen and hands its result back to
 * the paused home screen, and createMessage fills the create form. list, tap, pull, post,
 * queueEmpty and the others come from BulletinBoardsFragmentTest.
 */
package com.e2e.project.e2e.orbeon;

import static com.e2e.ui.fragment.BulletinBoardsFragmentTest.list;
import static com.e2e.ui.fragment.BulletinBoardsFragmentTest.openBoards;
import static com.e2e.ui.fragment.BulletinBoardsFragmentTest.position;
import static com.e2e.ui.fragment.BulletinBoardsFragmentTest.post;
import static com.e2e.ui.fragment.BulletinBoardsFragmentTest.pull;
import static com.e2e.ui.fragment.BulletinBoardsFragmentTest.queueEmpty;
import static com.e2e.ui.fragment.BulletinBoardsFragmentTest.row;
import static com.e2e.ui.fragment.BulletinBoardsFragmentTest.shown;
import static com.e2e.ui.fragment.BulletinBoardsFragmentTest.tap;
import static com.e2e.ui.fragment.BulletinBoardsFragmentTest.toolbarArrow;
import static com.e2e.ui.fragment.BulletinBoardsFragmentTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.e2e.fetcher.MessageBoardFetcher;
import com.e2e.project.e2e.R;
import com.e2e.project.e2e.orbeon.module.MessageBean;
import com.e2e.project.e2e.orbeon.module.MessageBody;
import com.e2e.project.e2e.orbeon.ui.local.BulletinBoardsDetailActivity;
import com.e2e.project.e2e.orbeon.ui.local.CreateMessageBoard;
import com.e2e.ui.activity.MainActivity;
import com.e2e.ui.fragment.InTrayFragment;
import com.e2e.ui.fragment.intray.PublishFragment;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import java.util.function.Consumer;
import com.e2e.project.e2e.ui.LoginActivity;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import e2e.backend.BackendServer;

public class MessageSubmitHelperTest extends com.e2e.AppTest {

    @Before
    public void freshServer() throws Exception {
        // Replaces the class's server, so each test sees the seed data unchanged by earlier tests
        // of this class.
        server.stop();
        server = BackendServer.start(8080, "stubs/server/seed.json");
    }

    @After
    public void stopWorker() {
        // JUnit runs a subclass's @After methods before the base class's, so these workers stop
        // before AppTest waits for app threads and clears the singletons.
        MessageSubmitHelper.getInstance().stopWorker();
        MessageApprovesHelper.getInstance().stopWorker();
    }

    /** Logs in as AppTest.login does, keeping the home screen's controller (it pauses while a detail screen is up). */
    static ActivityController<MainActivity> home(String user, String password) throws Exception {
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        ((EditText) login.get().findViewById(R.id.account_username)).setText(user);
        ((EditText) login.get().findViewById(R.id.account_password)).setText(password);
        login.get().findViewById(R.id.login_button).performClick();
        // Unlike loginController, this waits for any started activity and does not check the
        // stored user name.
        waitFor(() -> shadowOf(login.get()).peekNextStartedActivity() != null);
        // Consumes the started intent and keeps MainActivity's controller, so callers can pause
        // and resume it.
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class, shadowOf(login.get()).getNextStartedActivity()).setup();
        home.get().getSectionByTitle("Bulletin Boards").getView().performClick();
        waitFor(() -> list(home.get()) != null && list(home.get()).getAdapter().getCount() > 2);
        return home;
    }

    /** The approval is opened, decided on the detail screen, and the home screen comes back with its result. */
    static void decide(ActivityController<MainActivity> home, ListView lv, String subject, Consumer<BulletinBoardsDetailActivity> decision) throws Exception {
        // Opening the approval makes the fragment start the detail screen for a result.
        ShadowActivity.IntentForResult started = open(home.get(), lv, subject);
        // Home is paused while the detail screen is up, as the system would do.
        home.pause();
        BulletinBoardsDetailActivity detail = detail(started);
        assertEquals(subject, ((TextView) detail.findViewById(R.id.title)).getText().toString());
        assertEquals(android.view.View.VISIBLE, detail.findViewById(R.id.bt_layout).getVisibility());
        decision.accept(detail);
        // The decision has to end with the detail screen finishing, or waitFor times out after 10
        // s.
        waitFor(detail::isFinishing);
        // The detail's result code and intent are handed to home with receiveResult, matched by
        // the intent it was started with; home resumes only afterwards.
        shadowOf(home.get()).receiveResult(started.intent, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        home.resume();
    }

    /** The admin writes a message through the toolbar's create item on the Bulletin Boards section. */
    static void createMessage(MainActivity main, String board, String subject, String content) throws Exception {
        // Fails early if the toolbar hides the create item for this user.
        assertTrue(shadowOf(main).getOptionsMenu().findItem(R.id.create_message).isVisible());
        shadowOf(main).clickMenuItem(R.id.create_message);
        Intent next = shadowOf(main).getNextStartedActivity();
        CreateMessageBoard create = Robolectric.buildActivity(CreateMessageBoard.class, next).setup().get();
        Spinner to = (Spinner) create.findViewById(R.id.et_post_to);
        // The board is chosen by comparing each spinner row's rendered text. With no match the
        // spinner keeps its default; with duplicate titles the last one wins.
        for (int i = 0; i < to.getCount(); i++) {
            if (board.equals(((TextView) to.getAdapter().getView(i, null, to)).getText().toString())) to.setSelection(i);
        }
        ((EditText) create.findViewById(R.id.et_subject)).setText(subject);
        ((EditText) create.findViewById(R.id.et_content)).setText(content);
        create.findViewById(R.id.submit).performClick();
        // Waits for the create screen to finish, then checks the toast it left.
        waitFor(create::isFinishing);
        assertEquals(create.getString(R.string.submit_success), ShadowToast.getTextOfLatestToast());
    }

    /** The In-Tray section's PUBLISH tab: its list of approvals, once it shows the subject. */
    static ListView publishList(MainActivity main, String subject) throws Exception {
        main.getSectionByTitle("In-Tray").getView().performClick();
        until(() -> shown(main) instanceof InTrayFragment && shown(main).getView() != null);
        ((android.view.ViewGroup) shown(main).getView().findViewById(R.id.base_tabs)).getChildAt(1).performClick();
        until(() -> publish(main) != null && publish(main).getView() != null);
        // getRefreshableView gives the inner ListView, whose positions include the header row.
        ListView lv = ((PullToRefreshListView) publish(main).getView().findViewById(R.id.list_base_lv)).getRefreshableView();
        until(() -> approval(lv, subject) >= 0);
        return lv;
    }

    /** List position of the approval whose message has that subject (the row's title), or -1. */
    static int approval(ListView lv, String subject) {
        // Each row is rendered through getView with no recycled view. Rows without the title view,
        // such as a header, give null and are skipped, so the index returned is a ListView
        // position that performItemClick accepts.
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            TextView title = (TextView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.fragment_listview_item_title);
            if (title != null && subject.equals(title.getText().toString())) return i;
        }
        return -1;
    }

    static PublishFragment publish(MainActivity main) {
        // Searches only the shown fragment's child fragments and returns null until a
        // PublishFragment has been added.
        for (Object f : shown(main).getChildFragmentManager().getFragments()) {
            if (f instanceof PublishFragment) return (PublishFragment) f;
        }
        return null;
    }

    /** Opens the approval with that subject; returns the detail screen and how it was started. */
    static ShadowActivity.IntentForResult open(MainActivity main, ListView lv, String subject) throws Exception {
        int p = approval(lv, subject);
        // performItemClick calls the list's click listener with the rendered row and its position,
        // as a tap would; the id passed is 0.
        lv.performItemClick(lv.getAdapter().getView(p, null, lv), p, 0);
        // The fragment's startActivityForResult goes through its host, so the started intent is
        // read from main's shadow.
        return shadowOf(main).getNextStartedActivityForResult();
    }

    static BulletinBoardsDetailActivity detail(ShadowActivity.IntentForResult started) {
        return Robolectric.buildActivity(BulletinBoardsDetailActivity.class, started.intent).setup().get();
    }

    @Test
    public void adminCreatesAMessageWhichShowsOnTheBoardOnceApproved() throws Exception {
        ActivityController<MainActivity> home = home("admin", "admin123");
        MainActivity main = home.get();
        createMessage(main, "Sales Team", "Lunch", "Friday at noon");
        // The new message is sent through the submit queue; waits until the queue has emptied.
        waitFor(() -> queueEmpty());

        ListView lv = publishList(main, "Lunch"); // the board's approver is the admin
        // The admin approves on the detail screen.
        decide(home, lv, "Lunch", detail -> detail.findViewById(R.id.approve).performClick());
        // The decided approval has to leave the PUBLISH list and the queue has to drain.
        until(() -> approval(lv, "Lunch") < 0 && queueEmpty());

        main.getSectionByTitle("Bulletin Boards").getView().performClick();
        waitFor(() -> list(main) != null && list(main).getAdapter().getCount() > 2);
        // Pulls the board list so it is fetched again with the approved message.
        pull(list(main));
        waitFor(() -> {
            MessageBody sales = (MessageBody) list(main).getAdapter().getItem(position(list(main), "Sales Team"));
            // The Sales Team board must hold exactly one message, named Lunch.
            return sales.messageFieldlist.size() == 1 && "Lunch".equals(sales.messageFieldlist.get(0).name);
        });
    }

    @Test
    public void approverRejectsWithAReasonOnly() throws Exception {
        ActivityController<MainActivity> home = home("admin", "admin123");
        MainActivity main = home.get();
        // The board's id is read from its list item, so the posted message names a real board.
        String sales = ((MessageBody) list(main).getAdapter().getItem(position(list(main), "Sales Team"))).id;
        post("addMessage", "{\"name\":\"Party\",\"content\":\"Tonight\",\"mid\":\"" + sales + "\"}"); // alice posts it

        ListView lv = publishList(main, "Party");
        decide(home, lv, "Party", detail -> {
            // The first Done press with empty remarks is refused with a toast; the second press,
            // after remarks are entered, completes the rejection.
            detail.findViewById(R.id.rejected).performClick();
            android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowAlertDialog.getLatestDialog();
            dialog.findViewById(R.id.bt_done).performClick();
            assertEquals(detail.getString(R.string.reason_rejection_empty), ShadowToast.getTextOfLatestToast());
            ((EditText) dialog.findViewById(R.id.et_remarks)).setText("Not now");
            dialog.findViewById(R.id.bt_done).performClick();
        });
        until(() -> approval(lv, "Party") < 0 && queueEmpty());
        // After the rejection, neither the messages nor the approvals the backend returns mention
        // Party.
        assertFalse(post("getMessages/0/admin", null).contains("Party")); // not published
        assertFalse(post("getMessageApproves/0/admin", null).contains("Party"));
    }

    @Test
    public void createScreenWithNoBoardDoesNotCrash() {
        // An empty MessageBean leaves the create screen with no board to offer.
        MessageBoardFetcher.getInstance().getDataSink().fill(new MessageBean());
        CreateMessageBoard create = Robolectric.buildActivity(CreateMessageBoard.class).setup().get();
        ((EditText) create.findViewById(R.id.et_subject)).setText("Lunch");
        ((EditText) create.findViewById(R.id.et_content)).setText("Friday");
        // Submitting without a board must leave the screen open and queue nothing.
        create.findViewById(R.id.submit).performClick();
        assertFalse(create.isFinishing());
        assertTrue(queueEmpty());
    }

    @Test
    public void actionsMadeWhileTheServerIsDownArePostedLater() throws Exception {
        MainActivity main = openBoards("admin", "admin123");
        tap(list(main), "Company News");
        // From here on the backend is unreachable, so deletions and new messages can only be
        // queued.
        server.stop();
        TextView delete = (TextView) shown(main).getView().findViewById(R.id.delete_message);
        // The first press comes before any checkbox is set; the second, after Welcome is checked,
        // deletes it.
        delete.performClick();
        ((CheckBox) row(list(main), "Welcome").findViewById(R.id.checkbox)).setChecked(true);
        delete.performClick();
        // Welcome disappears from the list even though the server is down.
        waitFor(() -> position(list(main), "Welcome") < 0);
        toolbarArrow(main);
        createMessage(main, "Sales Team", "Lunch", "Friday at noon");
        // With the server still down, work has to remain in the queue after half a second.
        Thread.sleep(500);
        assertFalse(queueEmpty());

        // Restarts the backend from the seed file.
        server = BackendServer.start(8080, "stubs/server/seed.json");
        Robolectric.buildActivity(MainActivity.class).setup(); // the app comes to the front again
        // Once the queue empties, the backend no longer lists Welcome and holds Lunch awaiting
        // approval.
        waitFor(() -> queueEmpty());
        assertFalse(post("getMessages/0/admin", null).contains("Welcome"));
        assertTrue(post("getMessageApproves/0/admin", null).contains("Lunch"));
    }
}
