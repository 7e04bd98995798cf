/*
 * Runs the app against a local backend and exercises the older tabbed home, ContactList, together
 * with the push receiver. Pushes are faked as package-scoped broadcasts whose JSON names a user,
 * an apitype and a datatype. Tests then inspect posted notifications through Robolectric shadows,
 * or listen on fetcher data sinks to see refreshes. The home's pages are fragments that the view
 * pager creates lazily, so every check polls with waitFor from AppTest until the fragment exists
 * and its adapter holds data. Job tests also drive the Jobs screen's results and the JobDao tables
 * to show which pending row a result deletes.
 */
package com.e2e.project.e2e.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.baidu.android.pushservice.PushManager;
import com.e2e.AppTest;
import com.e2e.fetcher.WorkflowFetcher;
import com.e2e.project.e2e.orbeon.module.MessageBody;
import com.e2e.project.e2e.orbeon.module.MessageField;
import com.e2e.project.e2e.orbeon.ui.widget.PullToRefreshExpandable;
import com.e2e.ui.fragment.BulletinBoardsFragmentTest;
import com.e2e.project.e2e.BeemApplication;
import com.e2e.project.e2e.orbeon.db.DataDBDao;
import com.e2e.project.e2e.orbeon.receiver.MyPushMessageReceiver;
import com.google.gson.JsonObject;

import android.database.DataSetObserver;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.e2e.dao.JobDao;
import com.e2e.fetcher.JobsFetcher;
import com.e2e.fetcher.MessageBoardFetcher;
import com.e2e.project.e2e.orbeon.module.JobsBean;
import com.e2e.project.e2e.orbeon.ui.local.Jobs;
import com.e2e.submitter.JobsSubmitter;

import com.e2e.project.e2e.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPendingIntent;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/** The older tabbed home and the push service it and the drawer home start. */
public class ContactListTest extends AppTest {

    /**
     * Builds the intent the push receiver listens for and broadcasts it inside the app's own
     * package. The uid decides whose push it is, and apitype and datatype select the kind of
     * notification. The values are pasted into the JSON without escaping, so they must not contain
     * quotes.
     */
    private static void push(String uid, String apitype, String datatype) {
        Intent message = new Intent(PushManager.ACTION_MESSAGE);
        message.setPackage(RuntimeEnvironment.getApplication().getPackageName());
        message.putExtra(PushManager.EXTRA_MESSAGE, "{\"aps\":{\"title\":\"New\",\"description\":\"Something for you\",\"uid\":\""
                + uid + "\",\"apitype\":\"" + apitype + "\",\"datatype\":\"" + datatype + "\",\"dataid\":\"1\"}}");
        RuntimeEnvironment.getApplication().sendBroadcast(message);
    }

    /**
     * Shadowed by the tests to count the notifications posted so far and to fetch them by id.
     */
    private static NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void homeRegistersTheDeviceForPushWithTheServer() throws Exception {
        login("alice", "alice123");
        // Registration reaches the server asynchronously after login, so the device record is
        // polled for before it is read.
        waitFor(() -> server.device("alice") != null);
        JsonObject device = server.device("alice");
        // The token the server stored must be the channel id that the push service saved under
        // EXTRA_CHANNEL_ID in its own preferences file.
        String channel = RuntimeEnvironment.getApplication().getSharedPreferences("stub_pushservice", Context.MODE_PRIVATE)
                .getString(PushManager.EXTRA_CHANNEL_ID, null);
        assertEquals(channel, device.get("deviceToken").getAsString());
        assertTrue(device.get("device").getAsString().startsWith("Android"));
    }

    @Test
    public void pushForTheUserNotifiesAndRefreshesWorkflowsButNotForAnother() throws Exception {
        login("alice", "alice123");
        // A push addressed to another user must post nothing; it is sent first so that the count
        // of zero covers it alone.
        push("bob", "W", "approve");
        waitFor(() -> true);
        assertEquals(0, shadowOf(notifications()).size());

        // The listener is registered before the user's own push; registering it afterwards could
        // miss the refresh that the push starts.
        AtomicBoolean refreshed = new AtomicBoolean();
        WorkflowFetcher.getInstance().getWorkflowDataSink().registerListener(bean -> refreshed.set(true));
        push("alice", "W", "approve");
        waitFor(refreshed::get);
        // The workflow notification is found by its fixed id, and tapping it must go through
        // LoginActivity with notify_type 1001.
        Notification n = shadowOf(notifications()).getNotification(MyPushMessageReceiver.NotifyWorkflow);
        assertNotNull(n);
        ShadowPendingIntent pending = shadowOf(n.contentIntent);
        assertEquals(LoginActivity.class.getName(), pending.getSavedIntent().getComponent().getClassName());
        assertEquals(1001, pending.getSavedIntent().getIntExtra("notify_type", 0));
    }

    /**
     * Returns the first attached fragment of the wanted type, or null while the pager has not yet
     * created that page, which is why callers poll it.
     */
    private static <T extends Fragment> T page(ContactList home, Class<T> type) {
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        return null;
    }

    @Test
    public void tabbedHomeShowsFormsWorkflowsMessagesAndJobs() throws Exception {
        login("alice", "alice123");
        // Waits for the login-time syncs, the forms of app "1" and a non-empty message board list,
        // so that the home's lists have data as soon as it opens.
        waitFor(() -> !DataDBDao.getInstance(BeemApplication.getInstance()).queryAppsBean("1").forms.isEmpty() // the home screen's syncs
                && MessageBoardFetcher.getInstance().getDataSink().getMessageApps() != null
                && !MessageBoardFetcher.getInstance().getDataSink().getMessageApps().messageboards.isEmpty());
        // setup() takes the activity through create, start and resume.
        ContactList home = Robolectric.buildActivity(ContactList.class).setup().get();
        waitFor(() -> page(home, OrbeonFormFragment.class) != null
                && ((ListView) home.findViewById(R.id.orbeon_form_lv)).getAdapter().getCount() > 0);
        OrbeonAdapter forms = page(home, OrbeonFormFragment.class).orbeonAdapter;
        boolean survey = false;
        // The |= keeps the flag set once any row's formname is "Site Survey", whatever order the
        // adapter uses.
        for (int i = 0; i < forms.getCount(); i++) survey |= "Site Survey".equals(forms.getItem(i).formname);
        assertTrue(survey);

        // The asserts tie the tabs to pager pages: workflow is page 1 and jobs is page 3.
        click(home, R.id.tab_workflow);
        waitFor(() -> page(home, WorkflowFragment.class) != null);
        assertEquals(1, home.mViewPager.getCurrentItem());
        click(home, R.id.tab_message);
        waitFor(() -> page(home, MessageFragment.class) != null && page(home, MessageFragment.class).messageAdapter.getGroupCount() > 0);
        click(home, R.id.tab_jobs);
        // The jobs page counts as loaded when its first group has children.
        waitFor(() -> page(home, JobsFragment.class) != null && page(home, JobsFragment.class).jobsAdapter.getChildrenCount(0) > 0);
        assertEquals(3, home.mViewPager.getCurrentItem());
    }

    @Test
    public void jobPushNotifiesAndTheTabbedHomeOpensJobsAndClearsIt() throws Exception {
        login("alice", "alice123");
        AtomicBoolean refreshed = new AtomicBoolean();
        // Listens for the jobs refresh that a push with apitype JE triggers.
        com.e2e.fetcher.JobsFetcher.getInstance().getJobsDataSink().registerListener(bean -> refreshed.set(true));
        push("alice", "JE", "");
        waitFor(refreshed::get);
        Notification n = shadowOf(notifications()).getNotification(MyPushMessageReceiver.NotifyJobs);
        Intent opens = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(1003, opens.getIntExtra("notify_type", 0));

        // Copies only the extras of the notification's saved intent into a new intent, so the home
        // opens exactly as the notification would open it. It must land on page 3 and leave no
        // notifications posted.
        ContactList home = Robolectric.buildActivity(ContactList.class, new Intent().putExtras(opens)).setup().get();
        assertEquals(3, home.mViewPager.getCurrentItem());
        assertEquals(0, shadowOf(notifications()).size());
    }

    @Test
    public void messagePushesRaiseApprovalAndNewMessageNotifications() throws Exception {
        login("alice", "alice123");
        push("alice", "M", "approve");
        push("alice", "M", "newmessage");
        // The two datatypes post under different ids, NotifyMessageApprove and NotifyMessages, so
        // both stay shown and the count reaches 2. Both open the app with notify_type 1002.
        waitFor(() -> shadowOf(notifications()).size() == 2);
        assertEquals(1002, shadowOf(shadowOf(notifications()).getNotification(MyPushMessageReceiver.NotifyMessageApprove)
                .contentIntent).getSavedIntent().getIntExtra("notify_type", 0));
        assertEquals(1002, shadowOf(shadowOf(notifications()).getNotification(MyPushMessageReceiver.NotifyMessages)
                .contentIntent).getSavedIntent().getIntExtra("notify_type", 0));
    }

    /** A finger drags the list down and lets go; returns the spinner its header shows meanwhile. */
    private static ProgressBar pull(PullToRefreshExpandable list) {
        // All three events share the time t and x = 10. The finger goes down at y 0, drags to y
        // 800 and lifts there, which is far enough to pass the pull threshold.
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 0, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 800, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 800, 0));
        // The spinner is taken as the first child of the list's first child, the header. Asserting
        // that it is visible just after release makes the test fail at once if the pull started no
        // refresh.
        ProgressBar spinner = (ProgressBar) ((ViewGroup) list.getChildAt(0)).getChildAt(0);
        assertEquals(View.VISIBLE, spinner.getVisibility());
        return spinner;
    }

    /** The id of the message Welcome as the message tab's list holds it, or null. */
    private static String welcome(MessageFragment messages) {
        // Returns null both before the adapter has a bean and when no field is named Welcome.
        // Callers can therefore poll the same helper to wait for the load and later for the
        // deletion.
        if (messages.messageAdapter.messagebean == null) return null;
        for (MessageBody board : messages.messageAdapter.messagebean.messageboards) {
            for (MessageField m : board.messageFieldlist) if ("Welcome".equals(m.name)) return m.id;
        }
        return null;
    }

    @Test
    public void pullingTheTabbedHomesMessageAndWorkflowListsRefreshesThemAndStopsTheSpinner() throws Exception {
        login("alice", "alice123");
        ContactList home = Robolectric.buildActivity(ContactList.class).setup().get();
        click(home, R.id.tab_message);
        waitFor(() -> page(home, MessageFragment.class) != null && welcome(page(home, MessageFragment.class)) != null);
        MessageFragment messages = page(home, MessageFragment.class);
        // The message is removed on the server only, so its later absence proves that the pull
        // fetched new data.
        BulletinBoardsFragmentTest.post("delMessage", "[\"" + welcome(messages) + "\"]"); // the admin deletes it
        ProgressBar spinner = pull(messages.expandablelistview);
        // Both conditions are needed: the spinner must stop, and the refreshed list must no longer
        // hold the deleted message.
        waitFor(() -> spinner.getVisibility() == View.GONE && welcome(messages) == null);

        click(home, R.id.tab_workflow);
        waitFor(() -> page(home, WorkflowFragment.class) != null);
        ProgressBar workflowSpinner = pull(page(home, WorkflowFragment.class).expandablelistview);
        waitFor(() -> workflowSpinner.getVisibility() == View.GONE);
    }

    @Test
    public void tabbedHomeOpenedForJobsKeepsTheChosenTabOnResumeAndItsPagesWhenRecreated() throws Exception {
        login("alice", "alice123");
        // notify_type 1003 opens the home on the jobs page. The user then switches to the messages
        // tab, and a pause and resume must keep page 2 rather than return to the page the intent
        // asked for.
        ActivityController<ContactList> c = Robolectric.buildActivity(ContactList.class, new Intent().putExtra("notify_type", 1003)).setup();
        waitFor(() -> page(c.get(), JobsFragment.class) != null);
        click(c.get(), R.id.tab_message);
        c.pause().resume();
        assertEquals(2, c.get().mViewPager.getCurrentItem());

        // After recreation the pager must rebuild its pages, so the jobs fragment is polled for
        // again.
        ContactList home = c.recreate().get();
        waitFor(() -> page(home, JobsFragment.class) != null);
        JobsAdapter jobs = page(home, JobsFragment.class).jobsAdapter;
        AtomicBoolean redrawn = new AtomicBoolean();
        jobs.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                redrawn.set(true);
            }
        });
        // The bean has a null pendingassignment list. onJobsChange must still hand this exact
        // instance to the adapter and notify its observers.
        JobsBean bean = new JobsBean();
        bean.pendingassignment = null;
        home.onJobsChange(bean);
        assertTrue(jobs.jobsBean == bean);
        assertTrue(redrawn.get());
    }

    /** A Maintenance job admin asks for, left with him to dispatch, posted as a ticket form's Submit does. */
    private static void addPending(String subject) {
        // Posts an ADD for job 60 with admin as promoter and no worker. clientuuid is the subject,
        // so each post is distinct, and the subject is pasted in unescaped.
        JobsSubmitter.getInstance().submitFormData("{\"job_id\":\"60\",\"promoters\":\"admin\",\"worker\":\"\",\"clientuuid\":\""
                + subject + "\",\"jobFormField\":[{\"id\":\"601\",\"type\":\"subject\",\"values\":\"" + subject + "\"}]}", Jobs.ADD);
    }

    /**
     * The group is expanded first because a collapsed group's children have no flat list position.
     * Then its first child is clicked.
     */
    private static void tap(ExpandableListView lv, int group) {
        lv.expandGroup(group);
        lv.performItemClick(null, lv.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, 0)), 0);
    }

    @Test
    public void jobsTabOpensARequestWithItsExecutionAndADispatchResultDeletesTheOpenedPendingRowOnly() throws Exception {
        login("admin", "admin123");
        addPending("Tap");
        addPending("Door");
        addPending("Lamp");
        ContactList home = Robolectric.buildActivity(ContactList.class).setup().get();
        click(home, R.id.tab_jobs);
        // The counter lives in an array because a lambda cannot change a local int. Since 0 % 50
        // == 0, the first check refetches, and every 50th check after it does too.
        int[] polls = {0};
        waitFor(() -> {
            if (polls[0]++ % 50 == 0) JobsFetcher.getInstance().fetch();
            JobsFragment f = page(home, JobsFragment.class);
            // Waits until groups 2 and 3 each list the three posted jobs.
            return f != null && f.jobsAdapter.getChildrenCount(2) == 3 && f.jobsAdapter.getChildrenCount(3) == 3;
        });
        JobsFragment jobs = page(home, JobsFragment.class);
        JobsAdapter adapter = jobs.jobsAdapter;
        tap(jobs.expandablelistview, 3);
        // A row of group 3 opens a screen whose intent carries the JOBS_EXECUTE bundle.
        assertNotNull(shadowOf(home).getNextStartedActivity().getBundleExtra(JobsFragment.JOBS_EXECUTE));

        tap(jobs.expandablelistview, 2); // the Jobs screen answers, as after a dispatch, before any refresh
        // The row's id is read before the result arrives, because the result removes that row from
        // the adapter.
        List<String> first = Collections.singletonList(adapter.getChild(2, 0).id);
        jobs.onActivityResult(2, 2, new Intent().putExtra(JobsFragment.DELETE_POSITION, 0));
        // A result with request and result code 2 and DELETE_POSITION 0 must delete the tapped job
        // from the user's pendingassignment rows.
        assertEquals(0, JobDao.getListId(first, "pendingassignment", "admin").size());

        tap(jobs.expandablelistview, 2); // dispatched; the app's refresh lands before its result
        String second = adapter.getChild(2, 0).id;
        // Dispatches the tapped job on the server directly, and the refresh then drops it from
        // group 2 before any result arrives.
        JobsSubmitter.getInstance().submitFormData("{\"id\":\"" + second + "\",\"parentid\":\"60\",\"worker\":\"bob\"}", Jobs.DISPATCH);
        waitFor(() -> adapter.getChildrenCount(2) == 1);
        List<String> third = Collections.singletonList(adapter.getChild(2, 0).id);
        // Position 0 now holds a different job, the one captured in third. The result must leave
        // that job both in the adapter and in the DAO.
        jobs.onActivityResult(2, 2, new Intent().putExtra(JobsFragment.DELETE_POSITION, 0));
        assertEquals(1, adapter.getChildrenCount(2));
        assertEquals(1, JobDao.getListId(third, "pendingassignment", "admin").size());
        Thread.sleep(3000); // the posts' background work ends before the singletons are reset
    }
}
