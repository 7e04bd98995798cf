/*
 * Runs the jobs workflow across users against the backend stub. Jobs are created through the
 * ticket grid or posted directly with JobsSubmitter, then found by polling JobsFetcher's sink,
 * whose JobsBean holds six lists addressed by index 0–5 through list(). List tabs are added to the
 * home activity, their first data row is opened in a Jobs screen and a button is pressed. The
 * finished screen's result is then passed back to the tab by hand, with the request code that tab
 * uses. switchTo ends one user's background work and resets the singletons before another login;
 * tests that stop the server restart it in finally.
 */
package com.e2e.project.e2e.orbeon.ui.local;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.e2e.AppTest;
import com.e2e.Entity.EService;
import com.e2e.fetcher.JobsDataSink;
import com.e2e.fetcher.JobsFetcher;
import com.e2e.project.e2e.BeemApplication;
import com.e2e.project.e2e.R;
import com.e2e.project.e2e.orbeon.JobsHelper;
import com.e2e.project.e2e.orbeon.db.DataDBDao;
import com.e2e.project.e2e.orbeon.module.JobFormField;
import com.e2e.project.e2e.orbeon.module.JobsBean;
import com.e2e.project.e2e.orbeon.module.JobsEnity;
import com.e2e.submitter.JobsSubmitter;
import com.e2e.submitter.OrbeonImageSubmitter;
import com.e2e.ui.fragment.base.ListBaseFragment;
import com.e2e.ui.fragment.history.TaskDFragment;
import com.e2e.ui.fragment.history.TaskRFragment;
import com.e2e.ui.fragment.intray.ActFragment;
import com.e2e.ui.fragment.intray.AssignFragment;
import com.e2e.ui.fragment.pending.TasksFragment;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Predicate;

import e2e.backend.BackendServer;

/** The jobs (tickets) as users run them: create, dispatch, execute, verify, and the lists they return to. */
public class JobsTest extends AppTest {

    /** Lets this test's posts and fetches (posts sleep 2 s each) end before the singletons are reset for the next. */
    @After
    public void letBackgroundWorkEnd() throws Exception {
        Thread.sleep(3000);
    }

    /** Fetches the jobs again, as a pull does, until group holds (or no longer holds) the job with this subject. */
    private static JobsEnity jobs(int group, String subject, boolean held) throws Exception {
        // With held true the wait ends once the job is found; with held false it ends once the job
        // is absent. The last job seen is returned, which is null in the absent case.
        return jobs(group, subject, j -> (j != null) == held);
    }

    private static JobsEnity jobs(int group, String subject, Predicate<JobsEnity> ok) throws Exception {
        JobsEnity[] found = new JobsEnity[1];
        int[] polls = {0};
        waitFor(() -> {
            // The first poll fetches, and then every 50th; the other polls only reread the sink.
            if (polls[0]++ % 50 == 0) JobsFetcher.getInstance().fetch(); // again each second: fetches run side by side
            JobsBean b = JobsFetcher.getInstance().getJobsDataSink().getJobsBean();
            // A null bean counts as not found. Because the return also requires a non-null bean,
            // even a wait for absence cannot end before the first fill.
            found[0] = b == null ? null : find(list(b, group), subject);
            return b != null && ok.test(found[0]);
        });
        return found[0];
    }

    /** Whether the tab's list rows, as drawn, show a job with this subject. */
    private static boolean shows(ListBaseFragment tab, String subject) {
        ListView lv = views(tab.getView(), ListView.class, new ArrayList<>()).get(0);
        // Position 0 is skipped, as in openFirst, which waits for more than one row and taps
        // position 1.
        for (int i = 1; i < lv.getAdapter().getCount(); i++) {
            View row = lv.getAdapter().getView(i, null, lv);
            if (subject.equals(((TextView) row.findViewById(R.id.fragment_listview_item_subject)).getText().toString())) return true;
        }
        return false;
    }

    private static JobsEnity find(List<JobsEnity> jobs, String subject) {
        // A job's subject is the values of its first form field, so jobs without fields never
        // match; the first match in list order is returned.
        for (JobsEnity j : jobs) if (j.jobFormField.size() > 0 && subject.equals(j.jobFormField.get(0).values)) return j;
        return null;
    }

    private static List<JobsEnity> list(JobsBean b, int group) {
        switch (group) {
            case 0: return b.createnewticket;
            case 1: return b.mytasklist;
            case 2: return b.pendingassignment;
            case 3: return b.myrequest;
            case 4: return b.mycompletedtasks;
            // Any index other than 0–4, including 5, selects mycompletedrequests.
            default: return b.mycompletedrequests;
        }
    }

    private static <T extends View> List<T> views(View v, Class<T> type, List<T> out) {
        if (type.isInstance(v)) out.add(type.cast(v));
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) views(((ViewGroup) v).getChildAt(i), type, out);
        return out;
    }

    private static void clickText(Activity a, int text) {
        for (Button b : views(a.getWindow().getDecorView(), Button.class, new ArrayList<>())) {
            // Unlike a check on visibility, this clicks the first button whose text matches,
            // whether or not it is shown, then stops.
            if (b.getText().toString().equals(a.getString(text))) { b.performClick(); return; }
        }
        throw new AssertionError("no button " + a.getString(text));
    }

    /** Picks the first name offered in the jobs dialog (forward / dispatch / re-assign). */
    private static void pickFirst() {
        pick(0);
    }

    private static void pick(int index) {
        Dialog d = ShadowDialog.getLatestDialog();
        ((Spinner) d.findViewById(R.id.spinner_job_dialog)).setSelection(index);
        d.findViewById(R.id.btn_job_dialog).performClick();
    }

    /** A job posted through the app's submitter, as a Submit on a ticket form does. */
    private static void addJob(String template, String worker, String fieldId, String subject) {
        // The JSON is built by concatenation with no escaping, so subjects must contain no quotes
        // or backslashes. nanoTime gives each post its own clientuuid. An empty worker, as in the
        // dispatch tests, makes the job appear in the pending-assignment list (group 2).
        JobsSubmitter.getInstance().submitFormData("{\"job_id\":\"" + template + "\",\"promoters\":\"alice\",\"worker\":\"" + worker
                + "\",\"clientuuid\":\"" + System.nanoTime() + "\",\"jobFormField\":[{\"id\":\"" + fieldId
                + "\",\"type\":\"subject\",\"values\":\"" + subject + "\"}]}", Jobs.ADD);
    }

    /** Taps the ticket type with this name in the home screen's eServices grid; returns the Jobs screen it opens. */
    private static Jobs tapTicketType(Activity main, String name) throws Exception {
        // The first GridView on the home screen is the eServices grid. Its items load in the
        // background, so the wait repeats until the label appears; if several items match, the
        // last index wins.
        GridView grid = views(main.getWindow().getDecorView(), GridView.class, new ArrayList<>()).get(0);
        int[] at = {-1};
        waitFor(() -> {
            for (int i = 0; i < grid.getAdapter().getCount(); i++) {
                if (name.equals(((EService) grid.getAdapter().getItem(i)).getLabel())) at[0] = i;
            }
            return at[0] >= 0;
        });
        grid.performItemClick(null, at[0], 0);
        // The grid click starts the Jobs screen by intent, and the test builds that same activity
        // from the captured intent.
        return Robolectric.buildActivity(Jobs.class, Shadows.shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /** Shows a list tab on the home screen, taps its first row and opens the Jobs screen it starts. */
    private static Jobs openFirst(FragmentActivity main, ListBaseFragment tab) throws Exception {
        // commitNow attaches the fragment synchronously, so tab.getView() is available on the next
        // line.
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        ListView lv = views(tab.getView(), ListView.class, new ArrayList<>()).get(0);
        waitFor(() -> lv.getAdapter().getCount() > 1);
        // The row view built for position 1 is passed as the clicked view, as a real tap would
        // supply it.
        lv.performItemClick(lv.getAdapter().getView(1, null, lv), 1, 0);
        Intent next = Shadows.shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(Jobs.class, next).setup().get();
    }

    /** Hands the finished Jobs screen's result back to the tab, as the activity does. */
    private static void returnTo(ListBaseFragment tab, Jobs jobs, int requestCode) throws Exception {
        waitFor(jobs::isFinishing);
        ShadowActivity s = Shadows.shadowOf(jobs);
        // onActivityResult is called directly because the tab was not the caller of record. The
        // request codes used by the tests are 1 for ActFragment, 2 for AssignFragment and 3 for
        // TasksFragment.
        tab.onActivityResult(requestCode, s.getResultCode(), s.getResultIntent());
    }

    @Test
    public void ticketFromTheGridIsForwardedToAWorkerAndShownInTheCreatorsRequests() throws Exception {
        Jobs jobs = tapTicketType(login("alice", "alice123"), "IT Support");
        views(jobs.getWindow().getDecorView(), EditText.class, new ArrayList<>()).get(0).setText("Printer broken");
        // btn2left submits the ticket and opens the name dialog, whose first entry becomes the
        // worker.
        jobs.findViewById(R.id.btn2left).performClick();
        pickFirst();
        waitFor(jobs::isFinishing);

        // The created job shows up in group 3, the creator's requests, carrying the forwarded
        // worker.
        JobsEnity created = jobs(3, "Printer broken", true);
        assertEquals("50", created.parentid);
        assertEquals("bob", created.jobExecute.worker);
    }

    @Test
    public void ticketTypeTappedInTheGridChecksRequiredFieldsAndGoesToTheDispatcher() throws Exception {
        Activity main = login("admin", "admin123");
        Jobs jobs = tapTicketType(main, "Maintenance");
        jobs.findViewById(R.id.btn2left).performClick();
        assertEquals(jobs.getString(R.string.mandatory_warning).replace("%", "Subject"),
                Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(jobs.isFinishing());

        views(jobs.getWindow().getDecorView(), EditText.class, new ArrayList<>()).get(0).setText("Leaking tap");
        jobs.findViewById(R.id.btn2left).performClick();
        waitFor(jobs::isFinishing);
        // Submitted with no worker chosen, the job reaches group 2, pending assignment.
        assertEquals("60", jobs(2, "Leaking tap", true).parentid);
    }

    @Test
    public void dispatcherAssignsAPendingJobAndItLeavesTheList() throws Exception {
        FragmentActivity main = (FragmentActivity) login("admin", "admin123");
        addJob("60", "", "601", "Dispatch me");
        jobs(2, "Dispatch me", true);
        AssignFragment assign = new AssignFragment();
        Jobs jobs = openFirst(main, assign);
        clickText(jobs, R.string.dispatch);
        pickFirst();
        returnTo(assign, jobs, 2);

        // The tab's own data drops the job as soon as the result is handled. A fresh fetch then
        // confirms that the server no longer lists it as pending.
        assertEquals(null, find(assign.getData(), "Dispatch me"));
        jobs(2, "Dispatch me", false);
    }

    @Test
    public void workerReassignsATaskAndItLeavesHisList() throws Exception {
        FragmentActivity main = (FragmentActivity) login("bob", "bob123");
        addJob("50", "bob", "501", "Pass me");
        jobs(1, "Pass me", true);
        ActFragment act = new ActFragment();
        Jobs jobs = openFirst(main, act);
        jobs.findViewById(R.id.btn3right).performClick();
        pick(1); // admin
        returnTo(act, jobs, 1);

        assertEquals(null, find(act.getData(), "Pass me"));
        jobs(1, "Pass me", false);

        switchTo("admin", "admin123");
        // After the switch, the job is in the other user's task list and lastworkers records the
        // user who passed it on.
        assertEquals("bob", jobs(1, "Pass me", true).jobExecute.lastworkers);
    }

    /** A job alice asked bob for, marked done through the app's submitter, as it comes back to her my-request list. */
    private static JobsEnity finished(String subject) throws Exception {
        addJob("50", "bob", "501", subject);
        JobsEnity job = jobs(3, subject, true);
        // Posting operate D with job_status Y marks the job done. The wait lasts until the
        // requester's copy in group 3 reports Y.
        JobsSubmitter.getInstance().submitFormData("{\"jobId\":\"" + job.id + "\",\"job_execute_id\":\"" + job.jobExecute.id
                + "\",\"operate\":\"D\",\"worker\":\"\",\"job_status\":\"Y\",\"jobFormField\":[],\"comments\":\"\"}", Jobs.EXECUTE);
        return jobs(3, subject, j -> j != null && "Y".equals(j.job_status));
    }

    @Test
    public void workerSavesRemarksThenFinishesAndTheJobShowsInHistory() throws Exception {
        FragmentActivity main = (FragmentActivity) login("bob", "bob123");
        addJob("60", "bob", "601", "Save me");
        jobs(1, "Save me", true);
        ActFragment act = new ActFragment();
        Jobs jobs = openFirst(main, act);
        ((EditText) jobs.findViewById(R.id.et_remarks)).setText("Parts ordered");
        jobs.findViewById(R.id.btn3left).performClick(); // Save
        returnTo(act, jobs, 1);
        // The remark must be stored as one execute comment before the screen is reopened, because
        // the new screen draws its remarks from the fetched job.
        jobs(1, "Save me", j -> j != null && j.jobExecute.jobExecuteComments.size() == 1);

        act = new ActFragment();
        jobs = openFirst(main, act);
        TextView remark = (TextView) ((ViewGroup) jobs.findViewById(R.id.remark_list)).getChildAt(0);
        assertEquals("Parts ordered", remark.getText().toString());
        jobs.findViewById(R.id.btn3middle).performClick(); // Done
        returnTo(act, jobs, 1);
        // After Done, the job moves to group 4, completed tasks, which the history tab then shows.
        jobs(4, "Save me", true);
        TaskDFragment done = new TaskDFragment();
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, done).commitNow();
        assertTrue(shows(done, "Save me"));
    }

    @Test
    public void workDoneOfDigitsWithLeadingZerosShowsAsSaved() throws Exception {
        FragmentActivity main = (FragmentActivity) login("bob", "bob123");
        addJob("60", "bob", "601", "Digits");
        JobsEnity job = jobs(1, "Digits", true);
        JobsSubmitter.getInstance().submitFormData("{\"jobId\":\"" + job.id + "\",\"job_execute_id\":\"" + job.jobExecute.id
                + "\",\"operate\":\"S\",\"worker\":\"\",\"job_status\":\"N\",\"jobFormField\":[{\"id\":\"611\",\"values\":\"0042\"}],\"comments\":\"\"}", Jobs.EXECUTE);
        // The wait checks the execute field's value, not the values sent, for field 611 to be
        // filled, since that is what the server returns.
        jobs(1, "Digits", j -> j != null && j.jobExecute.jobFormField.stream().anyMatch(f -> "611".equals(f.id) && f.value != null && !f.value.isEmpty()));
        Jobs jobs = openFirst(main, new ActFragment());
        // The screen must show 0042 with its leading zeros, so the saved value is displayed as
        // text and not as a number.
        assertTrue(views(jobs.getWindow().getDecorView(), TextView.class, new ArrayList<>()).stream()
                .anyMatch(t -> "0042".equals(t.getText().toString())));
    }

    /** Leaves this user's session (its background work ended) and logs in as another, as on a second phone. */
    private FragmentActivity switchTo(String user, String password) throws Exception {
        // The background work ends before the reset, so no fetch or post from the old session
        // writes into the fresh singletons.
        letBackgroundWorkEnd();
        resetSingletons();
        return (FragmentActivity) login(user, password);
    }

    @Test
    public void jobRejectedTwiceGoesBackToTheWorkerEachTimeAndIsAcceptedWhenDoneAgain() throws Exception {
        FragmentActivity main = (FragmentActivity) login("alice", "alice123");
        finished("Reject me");
        for (int round = 0; round < 2; round++) { // the second Reject and Done post the same bodies as the first
            TasksFragment tasks = new TasksFragment();
            Jobs jobs = openFirst(main, tasks);
            jobs.findViewById(R.id.btn2left).performClick(); // Reject
            returnTo(tasks, jobs, 3);
            // The rejected job leaves the requester's pending list immediately after the result is
            // handled.
            assertEquals(null, find(tasks.getData(), "Reject me"));

            main = switchTo("bob", "bob123");
            jobs(1, "Reject me", true);
            ActFragment act = new ActFragment();
            jobs = openFirst(main, act);
            jobs.findViewById(R.id.btn3middle).performClick(); // Done again
            returnTo(act, jobs, 1);

            main = switchTo("alice", "alice123");
            jobs(3, "Reject me", j -> j != null && "Y".equals(j.job_status));
        }
        // Before Accept, group 5, completed requests, must not hold the job, even after two rounds
        // of Done.
        assertEquals(null, jobs(5, "Reject me", false));
        TasksFragment tasks = new TasksFragment();
        Jobs jobs = openFirst(main, tasks);
        jobs.findViewById(R.id.btn2right).performClick(); // Accept
        returnTo(tasks, jobs, 3);
        assertEquals(null, find(tasks.getData(), "Reject me"));
        jobs(5, "Reject me", true);
        TaskRFragment history = new TaskRFragment();
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, history).commitNow();
        assertTrue(shows(history, "Reject me"));
    }

    @Test
    public void rejectResultAfterTheRefreshLeavesBothJobsAsTheServerHasThem() throws Exception {
        FragmentActivity main = (FragmentActivity) login("alice", "alice123");
        finished("Aircon");
        finished("Laptop");
        TasksFragment tasks = new TasksFragment();
        Jobs jobs = openFirst(main, tasks);
        // The opened job is remembered by id because the wait below must pick that job out of the
        // tab's data.
        String opened = tasks.getData().get(0).id;
        jobs.findViewById(R.id.btn2left).performClick(); // Reject
        waitFor(() -> { // the app's own refresh lands before the screen's result: the job is back with the worker
            for (JobsEnity j : tasks.getData()) if (j.id.equals(opened)) return "N".equals(j.job_status);
            return false;
        });
        returnTo(tasks, jobs, 3);
        jobs(3, "Aircon", true); // a pull shows both, as the server lists them
        jobs(3, "Laptop", true);
    }

    @Test
    public void workersPhotoIsUploadedWithDoneAndTheRequesterGetsItFromTheAnnex() throws Exception {
        FragmentActivity main = (FragmentActivity) login("bob", "bob123");
        addJob("50", "bob", "501", "Photo me");
        jobs(1, "Photo me", true);
        ActFragment act = new ActFragment();
        Jobs jobs = openFirst(main, act);
        // a gallery pick (its picture and media row stand in for the gallery app), edit offer declined
        File shot = new File(jobs.getCacheDir(), "job.png");
        try (FileOutputStream out = new FileOutputStream(shot)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        RunFormTest.Gallery.path = shot.getPath();
        Robolectric.setupContentProvider(RunFormTest.Gallery.class, "media");
        jobs.photoPopupWindow.getContentView().findViewById(R.id.ly_pick_photo).performClick();
        Intent pick = Shadows.shadowOf(jobs).getNextStartedActivityForResult().intent;
        Shadows.shadowOf(jobs).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // The chosen photo is added in the background, so the wait lasts until the list holds it
        // before Done is pressed.
        waitFor(() -> jobs.imageAudios.size() == 1);
        jobs.findViewById(R.id.btn3middle).performClick(); // Done
        returnTo(act, jobs, 1);
        String uuid = "";
        // The uuid under which the photo was uploaded is the values of the job's annex field; if
        // there are several annex fields, the last one wins.
        for (JobFormField f : jobs(4, "Photo me", true).jobExecute.jobFormField) if ("annex".equals(f.type)) uuid = f.values;
        assertTrue(uuid, uuid.matches("image_[-0-9a-f]+"));

        main = switchTo("alice", "alice123");
        jobs(3, "Photo me", j -> j != null && "Y".equals(j.job_status));
        Jobs seen = openFirst(main, new TasksFragment());
        waitFor(() -> seen.imageAudiosExecute.size() == 1);
        String url = seen.imageAudiosExecute.get(0).path;
        // The requester's screen must point at the annex path for that uuid. The download is
        // polled until its bytes equal the original file, since the upload may still be running.
        assertTrue(url, url.endsWith("/service/annex/jobExecute/" + uuid));
        byte[] bytes = Files.readAllBytes(shot.toPath());
        waitFor(() -> { try (InputStream in = new URL(url).openStream()) { return Arrays.equals(bytes, in.readAllBytes()); } catch (IOException e) { return false; } });
    }

    @Test
    public void workerSeesTheLocationAndGetsTheVoiceNoteOnAPhoneThatNeverRecorded() throws Exception {
        Activity phone = login("alice", "alice123");
        File note = new File(phone.getCacheDir(), "note.amr");
        // The five bytes give the downloaded copy a known length for the check at the end.
        Files.write(note.toPath(), new byte[]{1, 2, 3, 4, 5}); // alice's recording
        // The audio is uploaded under audio_n1 before the job that names it in its annex field is
        // posted.
        new OrbeonImageSubmitter().uploadFile(note.getPath(), "job", "audio_n1", "audio");
        JobsSubmitter.getInstance().submitFormData("{\"job_id\":\"60\",\"promoters\":\"alice\",\"worker\":\"bob\",\"clientuuid\":\"n1\",\"jobFormField\":["
                + "{\"id\":\"601\",\"type\":\"subject\",\"values\":\"Hum\"},{\"id\":\"602\",\"type\":\"input\",\"values\":\"Server room, 3rd floor\"},"
                + "{\"id\":\"603\",\"type\":\"annex\",\"values\":\"audio_n1\"}]}", Jobs.ADD);
        jobs(3, "Hum", true);

        FragmentActivity main = switchTo("bob", "bob123");
        jobs(1, "Hum", true);
        Jobs jobs = openFirst(main, new ActFragment());
        assertTrue(views(jobs.getWindow().getDecorView(), TextView.class, new ArrayList<>()).stream()
                .anyMatch(t -> "Server room, 3rd floor".equals(t.getText().toString())));
        // The worker's screen must have fetched the note into a local file five bytes long,
        // although this session never recorded it.
        waitFor(() -> jobs.imageAudiosJob.size() == 1 && new File(jobs.imageAudiosJob.get(0).path).length() == 5);
    }

    @Test
    public void dispatchQueuedOfflineIsGoneFromThePendingAssignmentsTheAppReloads() throws Exception {
        FragmentActivity main = (FragmentActivity) login("admin", "admin123");
        addJob("60", "", "601", "Offline dispatch");
        jobs(2, "Offline dispatch", true);
        // The server stops only after the job has reached the pending list, so the dispatch that
        // follows is queued offline. JobsHelper's reloaded pending list must still leave the job
        // out.
        server.stop();
        try {
            AssignFragment assign = new AssignFragment();
            Jobs jobs = openFirst(main, assign);
            clickText(jobs, R.string.dispatch);
            pickFirst();
            returnTo(assign, jobs, 2);
            assertEquals(null, find(JobsHelper.getInstance().getJobsApps().pendingassignment, "Offline dispatch"));
        } finally {
            server = BackendServer.start(8080, "stubs/server/seed.json");
        }
    }

    /** A screen registers its list while a fetch, on its own thread, is telling the others. */
    @Test
    public void aListRegisteredWhileTheJobsAreDeliveredLetsTheOthersHearThem() throws Exception {
        // Three listeners block inside the delivery until a fourth listener is registered. A
        // registration that waited for the delivery to finish would therefore block forever,
        // because the listeners wait on the latch that only the registration releases.
        JobsDataSink sink = JobsFetcher.getInstance().getJobsDataSink();
        CountDownLatch delivering = new CountDownLatch(1), registered = new CountDownLatch(1);
        AtomicInteger heard = new AtomicInteger();
        for (int i = 0; i < 3; i++) {
            sink.registerListener(bean -> {
                delivering.countDown();
                try { registered.await(); } catch (InterruptedException e) { throw new AssertionError(e); }
                heard.incrementAndGet();
            });
        }
        Thread fetch = new Thread(() -> sink.fill(new JobsBean()));
        fetch.start();
        // Waits until the first listener is running inside fill on the fetch thread before
        // registering the fourth listener.
        delivering.await();
        sink.registerListener(bean -> { });
        registered.countDown();
        fetch.join();
        // All three original listeners must have run, even though the listener list changed during
        // the delivery.
        assertEquals(3, heard.get());
    }
}
