/*
 * Checks that job submissions made while the backend is stopped go into the local jobs_add queue
 * instead of being lost. Once a server is started again on the same port and seed, calling
 * AlarmReceiver with the scheduled-submit action sends the queue, and a jobs fetch shows the posts
 * under myrequest. The second test mixes a form submitted from the Jobs screen, whose signature is
 * blank, with two direct posts. It checks that all three leave in one pass, that the upload log
 * stays empty and that any signature field is uploaded as an empty value.
 */
package com.e2e.submitter;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.e2e.AppTest;
import com.e2e.fetcher.JobsFetcher;
import com.e2e.project.e2e.BeemApplication;
import com.e2e.project.e2e.R;
import com.e2e.project.e2e.orbeon.db.DataDBDao;
import com.e2e.project.e2e.orbeon.module.JobFormField;
import com.e2e.project.e2e.orbeon.module.JobsBean;
import com.e2e.project.e2e.orbeon.module.JobsEnity;
import com.e2e.project.e2e.orbeon.receiver.AlarmReceiver;
import com.e2e.project.e2e.orbeon.ui.local.Jobs;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import e2e.backend.BackendServer;

/** Job posts made while the server is down wait in jobs_add for the periodic submit. */
public class JobsSubmitterTest extends AppTest {

    @Test
    public void jobPostMadeWhileTheServerIsDownIsSentByThePeriodicSubmit() throws Exception {
        login("alice", "alice123");
        server.stop();
        JobsSubmitter.getInstance().submitFormData("{\"job_id\":\"60\",\"promoters\":\"alice\",\"worker\":\"\",\"clientuuid\":\"q1\","
                + "\"jobFormField\":[{\"id\":\"601\",\"type\":\"subject\",\"values\":\"Queued\"}]}", Jobs.ADD);
        // With the server down, the post stays in the queue and is not dropped.
        assertEquals(1, DataDBDao.getInstance(BeemApplication.getInstance()).getAllJobsAddContent().size());

        // The field is reassigned so that later uses of server refer to the running instance.
        server = BackendServer.start(8080, "stubs/server/seed.json");
        // Calling onReceive directly runs the periodic submit at once instead of waiting for the
        // alarm.
        new AlarmReceiver().onReceive(BeemApplication.getInstance(), new Intent(BeemApplication.SCHEDULESUMIT_RECEIVER_ACTION));
        waitFor(() -> {
            JobsBean b = JobsFetcher.getInstance().getJobsDataSink().getJobsBean();
            return b != null && b.myrequest.size() == 1;
        });
        assertEquals("Queued", JobsFetcher.getInstance().getJobsDataSink().getJobsBean().myrequest.get(0).jobFormField.get(0).values);
        // Once the server has accepted the post, its entry is removed from the queue.
        assertEquals(0, DataDBDao.getInstance(BeemApplication.getInstance()).getAllJobsAddContent().size());
    }

    /**
     * A depth-first, pre-order search that returns the first EditText, or null. For a view that is
     * not a ViewGroup the loop condition fails at once.
     */
    private static EditText firstEditText(View v) {
        if (v instanceof EditText) return (EditText) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            EditText e = firstEditText(((ViewGroup) v).getChildAt(i));
            if (e != null) return e;
        }
        return null;
    }

    @Test
    public void threeActionsQueuedWhileTheServerIsDownLeaveInOnePeriodicSubmitAndAnUnsignedSignatureUploadsNothing() throws Exception {
        login("alice", "alice123");
        // Fetches while the server is still up, so that the Jobs screen has its two
        // createnewticket forms before the server stops.
        JobsFetcher.getInstance().fetch();
        waitFor(() -> JobsFetcher.getInstance().getJobsDataSink().getJobsBean() != null
                && JobsFetcher.getInstance().getJobsDataSink().getJobsBean().createnewticket.size() == 2);
        server.stop();
        Intent open = new Intent().putExtra("ESERVICE_ID", "50").setClassName("com.e2e.project.e2e", Jobs.class.getName());
        Jobs jobs = Robolectric.buildActivity(Jobs.class, open).setup().get();
        firstEditText(jobs.getWindow().getDecorView()).setText("Unsigned"); // the signature is left blank
        jobs.findViewById(R.id.btn2left).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_job_dialog).performClick(); // forwarded to bob
        waitFor(jobs::isFinishing);
        for (String subject : new String[]{"Second", "Third"}) {
            JobsSubmitter.getInstance().submitFormData("{\"job_id\":\"60\",\"promoters\":\"alice\",\"worker\":\"\",\"clientuuid\":\"" + subject
                    + "\",\"jobFormField\":[{\"id\":\"601\",\"type\":\"subject\",\"values\":\"" + subject + "\"}]}", Jobs.ADD);
        }
        DataDBDao dao = DataDBDao.getInstance(BeemApplication.getInstance());
        // One queued entry comes from the screen's submit and two come from the direct posts.
        assertEquals(3, dao.getAllJobsAddContent().size());

        server = BackendServer.start(8080, "stubs/server/seed.json");
        new AlarmReceiver().onReceive(BeemApplication.getInstance(), new Intent(BeemApplication.SCHEDULESUMIT_RECEIVER_ACTION));
        waitFor(() -> {
            JobsBean b = JobsFetcher.getInstance().getJobsDataSink().getJobsBean();
            return b != null && b.myrequest.size() == 3;
        });
        assertEquals(0, dao.getAllJobsAddContent().size());
        // An empty upload log shows that the blank signature queued no file to upload.
        assertEquals(0, dao.getAllUploadLog().size());
        for (JobsEnity j : JobsFetcher.getInstance().getJobsDataSink().getJobsBean().myrequest) {
            // Signature fields arrive on the server with an empty value.
            for (JobFormField f : j.jobFormField) if ("signature".equals(f.type)) assertEquals("", f.values);
        }
    }
}
