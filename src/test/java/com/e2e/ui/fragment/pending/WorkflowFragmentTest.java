/*
 * End-to-end tests of the applicant's Pending and History lists and the timesheet views, sharing
 * InTrayWorkflowTest's helpers and the stub backend reseeded before each test. Decisions are
 * posted straight to the backend by decide(), which rewrites the applicant's own workflow record,
 * so the app only learns of them by polling or by reading the list again. One test fires the
 * scheduled polling alarm by hand and follows the stored sync time to see each poll finish.
 */
package com.e2e.ui.fragment.pending;

import static com.e2e.ui.fragment.InTrayWorkflowTest.applicantView;
import static com.e2e.ui.fragment.InTrayWorkflowTest.open;
import static com.e2e.ui.fragment.InTrayWorkflowTest.openTab;
import static com.e2e.ui.fragment.InTrayWorkflowTest.post;
import static com.e2e.ui.fragment.InTrayWorkflowTest.question;
import static com.e2e.ui.fragment.InTrayWorkflowTest.row;
import static com.e2e.ui.fragment.InTrayWorkflowTest.rows;
import static com.e2e.ui.fragment.InTrayWorkflowTest.submit;
import static com.e2e.ui.fragment.InTrayWorkflowTest.submitLeave;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.e2e.AppTest;
import com.e2e.dao.WorkFlowDao;
import com.e2e.project.e2e.orbeon.db.DBConstants;
import com.e2e.project.e2e.orbeon.db.DataDBDao;
import com.e2e.project.e2e.BeemApplication;
import com.e2e.project.e2e.R;
import com.e2e.project.e2e.orbeon.ui.local.RunForm;
import com.e2e.project.e2e.orbeon.module.WorkflowBean;
import com.e2e.project.e2e.orbeon.ui.local.Workflow;
import com.e2e.ui.activity.MainActivity;
import com.e2e.ui.fragment.base.WorkFlowBaseFragment;

import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlarmManager;

import e2e.backend.BackendServer;

public class WorkflowFragmentTest extends AppTest {

    @Before
    public void freshServer() throws Exception {
        // Replaces the shared server with a freshly seeded one so that items from other tests
        // never reach these lists.
        server.stop();
        server = BackendServer.start(8080, "stubs/server/seed.json");
    }

    /** Alice's timesheet for the week of 2026-12-14, as RunForm's submit builds it and the app's form submitter posts it. */
    static void submitTimesheet() throws Exception {
        // The sheet is escaped the same way RunForm escapes it and goes out under form id "3",
        // which the edit test later expects RunForm to reopen.
        String sheet = "{\"date\":\"2026-12-14\",\"sum\":[8,0,0,0,0,0,0],\"values\":[[\"Alpha\",\"Build\",\"x\",\"8\",\"0\",\"0\",\"0\",\"0\",\"0\",\"0\"]]}";
        submit("3", "Weekly Timesheet", "Timesheet", "2", "N", "alice", "", question("Hours", "timesheet", "timesheet", "t_sheet", sheet.replace("\"", "\\\"")));
    }

    /** The approver's decision on the user's application, as Workflow's submit sets it and WorkflowSubmitter posts it. */
    static void decide(String user, boolean firstLevel, String rejectReason) throws Exception {
        // Reads the applicant's current record back from the backend, so the post below carries
        // every existing field plus the decision.
        WorkflowBean bean = new Gson().fromJson(applicantView(user), WorkflowBean.class);
        if (firstLevel) {
            // The status is "Y" in both branches; the tests expect a non-empty reason to be listed
            // as rejected and an empty one as approved.
            bean.first_approve_status = "Y";
            bean.first_reject_value = rejectReason;
        } else {
            bean.final_approve_status = "Y";
            bean.final_reject_value = rejectReason;
        }
        post("https://prod01.server.example:8080/prod//v1/workflownotification/addapprove", new Gson().toJson(bean));
    }

    static String status(WorkFlowBaseFragment f, int i) {
        return ((TextView) row(f, i).findViewById(R.id.fragment_listview_item_desc)).getText().toString();
    }

    @Test
    public void pendingListsOpenApplicationsAndPollsEveryFiveSeconds() throws Exception {
        submitLeave("alice", "bob", "trip");
        MainActivity main = (MainActivity) login("alice", "alice123");
        WorkFlowBaseFragment pending = openTab(main, "Pending", 0);
        waitFor(() -> rows(pending) == 1);
        assertEquals(main.getString(R.string.pending_approval), status(pending, 0));

        ShadowAlarmManager alarms = Shadows.shadowOf((AlarmManager) main.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm poll = null;
        for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms()) {
            // The polling alarm is the one repeating every 5000 ms; if several match, the last one
            // wins.
            if (a.interval == 5000) poll = a;
        }
        assertNotNull(poll);
        // The alarm's PendingIntent must carry the app's pending-schedule broadcast action.
        Intent fired = Shadows.shadowOf(poll.operation).getSavedIntent();
        assertEquals(BeemApplication.SCHEDULEPENDING_RECEIVER_ACTION, fired.getAction());

        // Fires the alarm by hand, and the stored max time leaving "0" shows that the first poll
        // has synced.
        poll.operation.send();
        DataDBDao db = DataDBDao.getInstance(main);
        waitFor(() -> !"0".equals(db.queryMaxTime("alice", DBConstants.MAXTIME_PENDING_WORKFLOW)));
        String synced = db.queryMaxTime("alice", DBConstants.MAXTIME_PENDING_WORKFLOW);
        // Decides the application on the backend between two polls, so only the second poll can
        // see the decision.
        decide("alice", true, "no");
        poll.operation.send();
        waitFor(() -> !synced.equals(db.queryMaxTime("alice", DBConstants.MAXTIME_PENDING_WORKFLOW)));
        // The wait below only starts after the 10 s delay noted here has passed.
        Thread.sleep(10000); // the poll hands on its result 10 s after its request
        waitFor(() -> rows(pending) == 0);
    }

    @Test
    public void historyListsDecidedApplicationsWithTheirStatus() throws Exception {
        submitTimesheet();
        decide("alice", false, "");
        submitLeave("alice", "bob", "trip");
        MainActivity main = (MainActivity) login("alice", "alice123");
        WorkFlowBaseFragment history = openTab(main, "History", 0);
        waitFor(() -> rows(history) == 1);
        // Only the decided timesheet is listed; the leave request submitted after it is still
        // open.
        assertEquals(main.getString(R.string.approved), status(history, 0));
    }

    @Test
    public void rejectedTimesheetsEditIconOpensTheFormForThatWeek() throws Exception {
        submitTimesheet();
        // A final-stage decision with a reason, which the History list shows as rejected.
        decide("alice", false, "wrong hours");
        MainActivity main = (MainActivity) login("alice", "alice123");
        WorkFlowBaseFragment history = openTab(main, "History", 0);
        waitFor(() -> rows(history) == 1);
        assertEquals(main.getString(R.string.rejected), status(history, 0));
        Workflow wf = open(main, history, 0);
        View edit = wf.findViewById(R.id.timeSheetEdit);
        waitFor(() -> edit.getVisibility() == View.VISIBLE);
        // The edit icon appears only after a wait and opens RunForm for the same form id and the
        // sheet's week.
        edit.performClick();

        Intent next = Shadows.shadowOf(wf).getNextStartedActivity();
        assertEquals(RunForm.class.getName(), next.getComponent().getClassName());
        assertEquals("3", next.getStringExtra(RunForm.KEY_EXTRA_FORM_ITEM));
        assertEquals("2026-12-14", next.getStringExtra("timeSheetTime"));
    }

    static View cell(Workflow wf, int grid, int i) {
        AbsListView g = wf.findViewById(grid);
        // Builds a fresh cell view from the grid's adapter instead of reading a child already laid
        // out.
        return g.getAdapter().getView(i, null, g);
    }

    @Test
    public void approverSeesTheTimesheetWeekRowsAndHours() throws Exception {
        submitTimesheet();
        MainActivity main = (MainActivity) login("bob", "bob123");
        WorkFlowBaseFragment approve = openTab(main, "In-Tray", 0);
        waitFor(() -> rows(approve) == 1);
        Workflow wf = open(main, approve, 0);
        assertEquals("2026-12-14", ((TextView) wf.findViewById(R.id.DatePicker)).getText().toString());
        // Reads the left and spinner grid cells by index: cell 1 holds the row's project, cell 2
        // its task and cell 3 the value "x".
        assertEquals("Alpha", ((Spinner) cell(wf, R.id.leftGrid, 1)).getSelectedItem());
        assertEquals("Build", ((Spinner) cell(wf, R.id.spinnerGrid, 2)).getSelectedItem());
        assertEquals("x", ((TextView) cell(wf, R.id.spinnerGrid, 3)).getText().toString());
        // In the day grid, cell 0 holds the first day's heading and cell 7 holds the 8 hours; the
        // total shows the sheet's sum of 8.
        assertEquals("Mon 12-14", ((TextView) cell(wf, R.id.myGrid, 0)).getText().toString());
        assertEquals("8", ((TextView) cell(wf, R.id.myGrid, 7)).getText().toString());
        assertEquals("8", ((TextView) wf.findViewById(R.id.CellTotalValue)).getText().toString());
    }
}
