/*
 * Robolectric tests of the eServices grid on the home screen, which shows forms and ticket types
 * together, and of how the apps data sink treats listeners. labels builds each grid position
 * through the adapter to read its nickname text, so the grid is checked without a layout pass. The
 * tests cover a refresh started through the pull-to-refresh library's private listener, opening a
 * form, and reloading from the database with the server down. They also cover a listener
 * registered during delivery, and repeated updates that must not duplicate entries.
 */
package com.e2e.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.e2e.AppTest;
import com.e2e.Entity.EService;
import com.e2e.fetcher.AppsDataSink;
import com.e2e.fetcher.AppsFetcher;
import com.e2e.project.e2e.orbeon.JobsHelper;
import com.e2e.project.e2e.orbeon.OrbeonFormHelper;
import com.e2e.project.e2e.orbeon.OrbeonFormHelper.OrbeonFormChangeListener;
import com.e2e.project.e2e.orbeon.module.JobsBean;
import com.e2e.project.e2e.orbeon.module.OrbeonAppBean;
import com.e2e.ui.adapter.AppsAdapter;
import com.e2e.ui.adapter.AppsAdapterEx;
import com.e2e.ui.activity.MainActivity;

import e2e.backend.BackendServer;
import com.e2e.project.e2e.R;
import com.e2e.project.e2e.orbeon.ui.local.RunForm;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

public class EServicesFragmentTest extends AppTest {

    private static List<String> labels(GridView grid) {
        List<String> l = new ArrayList<>();
        ListAdapter a = grid.getAdapter();
        for (int i = 0; i < a.getCount(); i++) {
            // Each label comes from a newly created item view, so it shows the adapter's current
            // data.
            l.add(((TextView) a.getView(i, null, grid).findViewById(R.id.apps_item_nick)).getText().toString());
        }
        return l;
    }

    @Test
    public void gridListsFormsAndTicketTypesRefreshesAndOpensAForm() throws Exception {
        Activity main = login("alice", "alice123");
        PullToRefreshGridView pull = main.findViewById(R.id.pull_refresh_grid);
        GridView grid = pull.getRefreshableView();
        // Seven entries are expected once both the forms and the ticket types have arrived.
        waitFor(() -> labels(grid).size() == 7);
        List<String> l = labels(grid);
        assertTrue(l.toString(), l.containsAll(java.util.Arrays.asList("Site Survey", "Leave Request", "Weekly Timesheet", "IT Support", "Maintenance")));

        // the pull (a drag Robolectric cannot make): spinner on, then the fragment's listener fetches again
        pull.setRefreshing();
        // The library keeps its refresh listener in a private field, so it is read by reflection
        // and called with the grid view.
        Field listener = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener");
        listener.setAccessible(true);
        ((PullToRefreshBase.OnRefreshListener) listener.get(pull)).onRefresh(pull);
        // Two seconds of looper time let the refresh finish and the spinner stop; the grid must
        // then hold the same seven entries, not duplicates.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(!pull.isRefreshing());
        assertEquals(7, labels(grid).size());

        int survey = l.indexOf("Site Survey");
        // Tapping the survey entry starts RunForm with the form key extra set to "1".
        grid.performItemClick(grid.getAdapter().getView(survey, null, grid), survey, 0);
        Intent run = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(RunForm.class.getName(), run.getComponent().getClassName());
        assertEquals("1", run.getStringExtra("key_extra_orbeon_form"));

        server.stop(); // server down: a new screen shows the list from the database
        try {
            // The fetcher's static instance field is set to null, so the new home screen gets a
            // new fetcher. With the server stopped, its grid must show the same labels in the same
            // order, taken from the database.
            Field f = AppsFetcher.class.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
            Activity again = Robolectric.buildActivity(MainActivity.class).setup().get();
            GridView grid2 = ((PullToRefreshGridView) again.findViewById(R.id.pull_refresh_grid)).getRefreshableView();
            waitFor(() -> labels(grid2).size() == 7);
            assertEquals(l, labels(grid2));
        } finally {
            // The server is restarted from the seed in finally, so later tests have it even when
            // an assertion fails.
            server = BackendServer.start(8080, "stubs/server/seed.json");
        }
    }

    /** The grid registers while a fetch, on its own thread, is handing the apps to the other listeners. */
    @Test
    public void aGridRegisteredWhileTheAppsAreDeliveredLetsTheOthersHearThem() throws Exception {
        AppsDataSink sink = AppsFetcher.getInstance().getAppsDataSink();
        // The first listener to receive the apps blocks in its callback until a fourth listener
        // has registered, so that registration happens in the middle of delivery.
        CountDownLatch delivering = new CountDownLatch(1), registered = new CountDownLatch(1);
        AtomicInteger heard = new AtomicInteger();
        class Grid implements OrbeonFormChangeListener {
            public void onOrbeonFormChange(List<EService> apps) {
                delivering.countDown();
                try { registered.await(); } catch (InterruptedException e) { throw new AssertionError(e); }
                heard.incrementAndGet();
            }
            public void onOrbeonFormChange(List<OrbeonAppBean> apps, JobsBean jobs) { }
        }
        for (int i = 0; i < 3; i++) sink.registerListener(new Grid());
        // fill runs on its own thread with an empty list, leaving the test thread free to register
        // while delivery is paused.
        Thread fetch = new Thread(() -> sink.fill(new ArrayList<>()));
        fetch.start();
        delivering.await();
        sink.registerListener(new Grid());
        registered.countDown();
        fetch.join();
        // A count of 3 means the three listeners registered beforehand each heard the apps once,
        // and the late one was not called in that delivery.
        assertEquals(3, heard.get());
    }

    @Test
    public void aRepeatedFormsOrJobsUpdateListsEachEntryOnce() throws Exception {
        Activity main = login("alice", "alice123");
        GridView grid = ((PullToRefreshGridView) main.findViewById(R.id.pull_refresh_grid)).getRefreshableView();
        waitFor(() -> labels(grid).size() == 7);
        List<OrbeonAppBean> apps = OrbeonFormHelper.getInstance().getOrbeonAppList();
        JobsBean jobs = JobsHelper.getInstance().getJobsApps();
        // The expected count is the first app's forms plus the create-new-ticket types.
        int entries = apps.get(0).forms.size() + jobs.createnewticket.size();
        AppsAdapter adapter = new AppsAdapter(main);
        AppsAdapterEx shown = (AppsAdapterEx) grid.getAdapter();
        // Every update path runs twice with the same data on a new adapter and on the shown one;
        // each run must replace the entries, not add to them.
        for (int i = 0; i < 2; i++) {
            adapter.onOrbeonFormChange(apps, jobs);
            adapter.updateOrbeonData(apps);
            adapter.onJobsChange(jobs);
            shown.onOrbeonFormChange(apps, jobs);
        }
        // Idling runs any updates the adapters posted to the main thread before the counts are
        // read.
        ShadowLooper.idleMainLooper();
        assertEquals(entries, adapter.getCount());
        assertEquals(entries, shown.getCount());
    }
}
