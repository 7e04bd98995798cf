/*
 * Robolectric tests of the bulletin boards screen against a backend restarted from seed data
 * before each test. They cover the board list with its unread counts, pull-to-refresh with and
 * without a network, reading a message, deletion by an admin, and two fetches at once. The public
 * static helpers find the shown fragment and its XListView, find rows through each item's public
 * name field, and tap, pull or press the toolbar arrow. post sends JSON straight to the message
 * server's HTTP API, so a test can change server state behind the app's back.
 */
package com.e2e.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.e2e.AppTest;
import com.e2e.fetcher.MessageBoardFetcher;
import com.e2e.project.e2e.BeemApplication;
import com.e2e.project.e2e.R;
import com.e2e.project.e2e.orbeon.db.DataDBDao;
import com.e2e.project.e2e.orbeon.module.MessageBody;
import com.e2e.project.e2e.orbeon.module.MessageField;
import com.e2e.project.e2e.orbeon.ui.local.BulletinBoardsDetailActivity;
import com.e2e.ui.activity.MainActivity;
import com.e2e.ui.fragment.bulletinboards.BulletinBoardsDetailListFragment;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import e2e.backend.BackendServer;
import com.e2e.project.e2e.orbeon.MessageApprovesHelper;
import com.e2e.project.e2e.orbeon.MessageSubmitHelper;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.Scanner;

import me.maxwin.view.XListView;

public class BulletinBoardsFragmentTest extends AppTest {

    /** Each test starts from the seed: the stand-in keeps what earlier tests posted. */
    @Before
    public void freshServer() throws Exception {
        // The running server is stopped first so port 8080 is free for the new one loaded from
        // seed.json.
        server.stop();
        server = BackendServer.start(8080, "stubs/server/seed.json");
    }

    /** The queue worker of this test's app ends with it (else it would drain the next test's queue). */
    @After
    public void stopWorker() {
        // Both helpers' workers are stopped, since each is reached through getInstance and so
        // outlives the test.
        MessageSubmitHelper.getInstance().stopWorker();
        MessageApprovesHelper.getInstance().stopWorker();
    }

    /** Like waitFor, but the main looper's clock moves on too (layout frames, posted delays). */
    public static void until(Callable<Boolean> condition) throws Exception {
        // The 10 s deadline is wall-clock time, while each pass moves the looper's clock 100 ms. A
        // condition that needs a 2 s posted delay is therefore met after about 20 passes.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // The condition is checked before the deadline, so one that becomes true on the last
            // pass still counts.
            if (condition.call()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            Thread.sleep(20);
        }
    }

    /** Logs in and opens the Bulletin Boards section from the drawer; waits for the boards. */
    public static MainActivity openBoards(String user, String password) throws Exception {
        return openBoards((MainActivity) login(user, password));
    }

    static MainActivity openBoards(MainActivity main) throws Exception {
        main.getSectionByTitle("Bulletin Boards").getView().performClick();
        // Waits until the shown fragment has a list whose adapter holds more than two items, that
        // is, the boards have loaded.
        waitFor(() -> list(main) != null && list(main).getAdapter().getCount() > 2);
        return main;
    }

    public static Fragment shown(MainActivity main) {
        // The shown fragment is whatever the fragment manager holds under this fixed container id,
        // so the same call returns the boards list or a board's message list.
        return main.getSupportFragmentManager().findFragmentById(0x00ff0001);
    }

    public static XListView list(MainActivity main) {
        Fragment f = shown(main);
        // Returns null while no fragment is shown or its view is not created yet, so callers can
        // poll it.
        return f == null || f.getView() == null ? null : (XListView) f.getView().findViewById(R.id.bulletin_boards_lv);
    }

    /** List position of the item (board, message or approval) with that name, or -1. */
    public static int position(AdapterView<?> lv, String name) throws Exception {
        ListAdapter a = (ListAdapter) lv.getAdapter();
        // Positions come from the adapter itself, so they match the positions getItem and
        // performItemClick take; name.equals skips items whose name field is null.
        for (int i = 0; i < a.getCount(); i++) {
            Object item = a.getItem(i);
            if (item != null && name.equals(item.getClass().getField("name").get(item))) return i;
        }
        return -1;
    }

    /** The row of that item as the list draws it. */
    public static View row(AdapterView<?> lv, String name) throws Exception {
        // Builds a fresh row through the adapter's getView with nothing to reuse, so the row
        // reflects the item's current data without the list being laid out.
        return ((ListAdapter) lv.getAdapter()).getView(position(lv, name), null, (ViewGroup) lv);
    }

    public static void tap(AdapterView<?> lv, String name) throws Exception {
        int p = position(lv, name);
        // The click passes that freshly built row and an id of 0; the item listener gets position
        // p.
        lv.performItemClick(row(lv, name), p, 0);
        waitFor(() -> true);
    }

    static String unread(XListView lv, String board) throws Exception {
        // An empty count text means the board has no unread messages.
        return ((TextView) row(lv, board).findViewById(R.id.bulletin_boards_numtxt)).getText().toString();
    }

    /** A finger drags the list down and lets go; then the refresh's 2 s delay passes. */
    public static void pull(XListView lv) {
        long t = SystemClock.uptimeMillis();
        // All three events share one timestamp and x of 10; the list sees a press at y 0, a drag
        // to y 800 and a release there.
        lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 0, 0));
        lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 800, 0));
        lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 800, 0));
        // Three seconds of looper time leave a second of margin beyond the refresh delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    /** The arrow at the top left of the toolbar. */
    public static void toolbarArrow(MainActivity main) throws Exception {
        // Every ImageButton among the toolbar's direct children is clicked, not just the first one
        // found.
        ViewGroup toolbar = (ViewGroup) find(main.getWindow().getDecorView(), Toolbar.class);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
        }
        waitFor(() -> true);
    }

    static View find(View v, Class<?> type) {
        // Depth-first: returns the view itself when it is of the type, else the first match among
        // its descendants, or null.
        if (type.isInstance(v)) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), type);
                if (f != null) return f;
            }
        }
        return null;
    }

    /** What another user's app posts to the message server (a feed from outside this app). */
    public static String post(String op, String json) throws Exception {
        // The op is appended to the notification API path. A non-null json becomes the request
        // body, and writing a body makes HttpURLConnection send a POST; null sends a GET.
        HttpURLConnection c = (HttpURLConnection) new URL("https://api.server.example:8080/prod//v1/messagenotification/" + op).openConnection();
        c.setDoOutput(json != null);
        if (json != null) {
            try (OutputStream out = c.getOutputStream()) {
                // The whole JSON text is URL-encoded and written as UTF-8 bytes with no parameter
                // name.
                out.write(URLEncoder.encode(json, "UTF-8").getBytes("UTF-8"));
            }
        }
        try (InputStream in = c.getInputStream()) {
            // With the \A delimiter the Scanner returns the whole response as one token; an empty
            // body makes next throw NoSuchElementException.
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }

    public static boolean queueEmpty() {
        // True when getAllMessageContent returns no rows; the delete test waits for this before
        // checking the outcome.
        return DataDBDao.getInstance(BeemApplication.getInstance()).getAllMessageContent().isEmpty();
    }

    @Test
    public void listsTheBoardsWithUnreadCountsAndPullRefreshesAgainAfterAFailedPull() throws Exception {
        MainActivity main = openBoards("alice", "alice123");
        XListView lv = list(main);
        // In the seed data, Company News has one unread message and Sales Team none.
        assertEquals("1", unread(lv, "Company News"));
        assertEquals("", unread(lv, "Sales Team"));

        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // With no active network a pull only shows the not-network toast. The saved NetworkInfo is
        // put back for the second pull.
        shadowOf(cm).setActiveNetworkInfo(null);
        pull(lv);
        assertEquals(main.getString(R.string.not_network), ShadowToast.getTextOfLatestToast());

        shadowOf(cm).setActiveNetworkInfo(network);
        // The board's first message is deleted on the server directly. Only a refresh after the
        // failed pull can then clear its unread count.
        MessageBody news = (MessageBody) lv.getAdapter().getItem(position(lv, "Company News"));
        post("delMessage", "[\"" + news.messageFieldlist.get(0).id + "\"]"); // the approver deletes it elsewhere
        pull(lv);
        waitFor(() -> unread(lv, "Company News").isEmpty());
        until(() -> lv.getFirstVisiblePosition() == 0 && lv.getChildAt(0).getHeight() == 0); // no header left after the refresh
    }

    @Test
    public void opensABoardReadsAMessageAndGoesBack() throws Exception {
        // The controller form of login lets the test drive the home screen's lifecycle around the
        // detail activity.
        ActivityController<MainActivity> home = (ActivityController<MainActivity>) loginController("alice", "alice123");
        MainActivity main = openBoards(home.get());
        tap(list(main), "Company News");
        // Tapping a board shows that board's message list and sets the action bar title. The
        // delete bar stays hidden for a regular user.
        assertTrue(shown(main) instanceof BulletinBoardsDetailListFragment);
        assertEquals("Company News", main.getSupportActionBar().getTitle());
        assertEquals(View.GONE, shown(main).getView().findViewById(R.id.delete_message_toplinear).getVisibility());

        tap(list(main), "Welcome");
        Intent read = shadowOf(main).getNextStartedActivity();
        home.pause(); // the message covers the home screen, as on a device
        BulletinBoardsDetailActivity detail = Robolectric.buildActivity(BulletinBoardsDetailActivity.class, read).setup().get();
        home.stop();
        // The detail activity is built from the recorded intent; for a regular user its bt_layout
        // area is GONE.
        assertEquals("Welcome", ((TextView) detail.findViewById(R.id.title)).getText().toString());
        assertEquals(View.GONE, detail.findViewById(R.id.bt_layout).getVisibility());
        detail.findViewById(R.id.iv_back).performClick();
        // The back icon only finishes the detail activity; the controller then brings the home
        // screen back.
        assertTrue(detail.isFinishing());
        home.restart().resume(); // the home screen shows again: restart starts it too, and its onStart fetches the boards

        // The arrow leads from the message list back to the boards list.
        toolbarArrow(main);
        assertTrue(shown(main) instanceof BulletinBoardsFragment);
        waitFor(() -> "".equals(unread(list(main), "Company News"))); // the read mark reaches the list from onStart's fetch
        // The current item object is kept so the wait after the pull can tell when the adapter
        // holds a new object, that is, when the list was reloaded.
        Object before = list(main).getAdapter().getItem(position(list(main), "Company News"));
        pull(list(main)); // read from the database again: it stays read
        waitFor(() -> list(main).getAdapter().getItem(position(list(main), "Company News")) != before);
        assertEquals("", unread(list(main), "Company News"));
    }

    @Test
    public void adminDeletesSelectedMessagesForGood() throws Exception {
        MainActivity main = openBoards("admin", "admin123");
        tap(list(main), "Company News");
        View bar = shown(main).getView().findViewById(R.id.delete_message_toplinear);
        TextView delete = (TextView) shown(main).getView().findViewById(R.id.delete_message);
        // For the admin the delete bar is visible on the board's message list.
        assertEquals(View.VISIBLE, bar.getVisibility());

        // The first delete click only switches the list into selection, which shows as the
        // button's text changing; the second click, after a row is checked, deletes.
        delete.performClick();
        assertEquals(main.getString(R.string.detele_items), delete.getText().toString());
        ((CheckBox) row(list(main), "Welcome").findViewById(R.id.checkbox)).setChecked(true);
        delete.performClick();
        // Deletion is complete once the message has left the list and the stored message content
        // is empty. Only then are the success toast and the hidden bar checked.
        waitFor(() -> position(list(main), "Welcome") < 0 && queueEmpty());
        assertEquals(main.getString(R.string.delete_successful), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, bar.getVisibility());

        toolbarArrow(main);
        pull(list(main));
        // After going back and pulling, the board's messages are re-read and the list is empty, so
        // the deletion lasted beyond the local list.
        waitFor(() -> ((MessageBody) list(main).getAdapter().getItem(position(list(main), "Company News"))).messageFieldlist.isEmpty());
    }

    @Test
    public void twoFetchesAtOnceStoreAPublishedMessageOnce() throws Exception {
        MainActivity main = openBoards("alice", "alice123");
        // The Sales Team board's id is read from its item so the new message can be posted to that
        // board.
        String sales = ((MessageBody) list(main).getAdapter().getItem(position(list(main), "Sales Team"))).id;
        post("addMessage", "{\"name\":\"Fire drill\",\"content\":\"Tuesday\",\"mid\":\"" + sales + "\"}");
        // The new message needs approval. The admin's approval list is fetched and the last entry
        // of its create array is taken as the new message's approval id.
        JsonArray asked = JsonParser.parseString(post("getMessageApproves/0/admin", null)).getAsJsonObject()
                .getAsJsonObject("messageapprovesBeanService").getAsJsonArray("create");
        String id = asked.get(asked.size() - 1).getAsJsonObject().get("id").getAsString();
        post("addMessageApproves", "{\"id\":\"" + id + "\",\"first_approve_status\":\"Y\",\"first_reject_value\":\"\"}"); // the admin publishes it

        AtomicInteger fills = new AtomicInteger();
        // The listener counts fills of the sink. Two fetches start back to back so they can
        // overlap, and the wait lasts until both have delivered.
        MessageBoardFetcher.getInstance().getDataSink().registerListener(bean -> fills.incrementAndGet());
        MessageBoardFetcher.getInstance().fetch();
        MessageBoardFetcher.getInstance().fetch();
        waitFor(() -> fills.get() >= 2);
        int copies = 0;
        // The user's stored boards are read from the database, and the published message must
        // appear exactly once across all of them.
        for (MessageBody board : DataDBDao.getInstance(BeemApplication.getInstance()).queryMessage("alice").messageboards) {
            for (MessageField m : board.messageFieldlist) if ("Fire drill".equals(m.name)) copies++;
        }
        assertEquals(1, copies);
    }
}
