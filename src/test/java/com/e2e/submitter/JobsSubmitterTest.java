package com.e2e.submitter;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.e2e.AppTest;
import com.e2e.fetcher.JobsFetcher;
import com.e2e.project.e2e.BeemApplication;
import com.e2e.project.e2e.orbeon.db.DataDBDao;
import com.e2e.project.e2e.orbeon.module.JobsBean;
import com.e2e.project.e2e.orbeon.receiver.AlarmReceiver;
import com.e2e.project.e2e.orbeon.ui.local.Jobs;

import org.junit.Test;

import e2e.backend.BackendServer;

/** Job posts made while the server is down wait in jobs_add for the periodic submit. */
public class JobsSubmitterTest extends AppTest {

    @Test
    public void jobPostMadeWhileTheServerIsDownIsSentByThePeriodicSubmit() throws Exception {
        login("alice", "alice123");
        server.stop();
        JobsSubmitter.getInstance().submitFormData("{\"job_id\":\"60\",\"promoters\":\"alice\",\"worker\":\"\",\"clientuuid\":\"q1\","
                + "\"jobFormField\":[{\"id\":\"601\",\"type\":\"subject\",\"values\":\"Queued\"}]}", Jobs.ADD);
        assertEquals(1, DataDBDao.getInstance(BeemApplication.getInstance()).getAllJobsAddContent().size());

        server = BackendServer.start(8080, "stubs/server/seed.json");
        new AlarmReceiver().onReceive(BeemApplication.getInstance(), new Intent(BeemApplication.SCHEDULESUMIT_RECEIVER_ACTION));
        waitFor(() -> {
            JobsBean b = JobsFetcher.getInstance().getJobsDataSink().getJobsBean();
            return b != null && b.myrequest.size() == 1;
        });
        assertEquals("Queued", JobsFetcher.getInstance().getJobsDataSink().getJobsBean().myrequest.get(0).jobFormField.get(0).values);
        assertEquals(0, DataDBDao.getInstance(BeemApplication.getInstance()).getAllJobsAddContent().size());
    }
}
