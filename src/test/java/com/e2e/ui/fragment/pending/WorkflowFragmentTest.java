package com.e2e.ui.fragment.pending;

import static com.e2e.ui.fragment.InTrayWorkflowTest.applicantView;
import static com.e2e.ui.fragment.InTrayWorkflowTest.open;
import static com.e2e.ui.fragment.InTrayWorkflowTest.openTab;
import static com.e2e.ui.fragment.InTrayWorkflowTest.post;
import static com.e2e.ui.fragment.InTrayWorkflowTest.row;
import static com.e2e.ui.fragment.InTrayWorkflowTest.rows;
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
import com.e2e.project.e2e.orbeon.ui.local.Workflow;
import com.e2e.ui.activity.MainActivity;
import com.e2e.ui.fragment.base.WorkFlowBaseFragment;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlarmManager;

import e2e.backend.BackendServer;

public class WorkflowFragmentTest extends AppTest {

    @Before
    public void freshServer() throws Exception {
        server.stop();
        server = BackendServer.start(8080, "stubs/server/seed.json");
    }

    /** Posts alice's timesheet for the week of 2026-12-14 as the app's form submitter does (API.md §4). */
    static void submitTimesheet() throws Exception {
        String sheet = "{\"date\":\"2026-12-14\",\"sum\":[8,0,0,0,0,0,0],\"values\":[[\"Alpha\",\"Build\",\"x\",\"8\",\"0\",\"0\",\"0\",\"0\",\"0\",\"0\"]]}";
        JsonObject q = new JsonObject();
        q.addProperty("label", "Hours");
        q.addProperty("name", "timesheet");
        q.addProperty("type", "timesheet");
        q.addProperty("uid", "t_sheet");
        q.addProperty("values", sheet.replace("\"", "\\\""));
        post("http://server.example:8080/prod//v1/service/addsimpleform", "{\"title\":\"Weekly Timesheet\",\"form_id\":\"3\",\"submituser\":\"alice\","
                + "\"pages\":[{\"name\":\"Timesheet\",\"title\":\"Timesheet\",\"label\":\"Timesheet\",\"attribution\":\"t1\",\"questions\":[" + q + "]}],"
                + "\"applicant\":{\"formid\":\"3\",\"workflowid\":\"2\",\"first_approve_value\":\"\",\"final_approve_value\":\"\",\"status\":\"d\","
                + "\"attribution\":\"t1\",\"first_approve_status\":\"N\",\"final_approve_status\":\"N\",\"first_reject_value\":\"\","
                + "\"final_reject_value\":\"\",\"applicant\":\"alice\",\"workflowrank\":\"N\"}}");
    }

    /** The approver's decision as WorkflowSubmitter posts it (API.md addapprove). */
    static void decide(String user, String field, String reason) throws Exception {
        String id = applicantView(user).get("id").getAsString();
        post("http://server.example:8080/prod//v1/workflownotification/addapprove", "{\"id\":\"" + id + "\",\"" + field + "\":\"" + reason + "\"}");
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
            if (a.interval == 5000) poll = a;
        }
        assertNotNull(poll);
        Intent fired = Shadows.shadowOf(poll.operation).getSavedIntent();
        assertEquals(BeemApplication.SCHEDULEPENDING_RECEIVER_ACTION, fired.getAction());

        poll.operation.send();
        DataDBDao db = DataDBDao.getInstance(main);
        waitFor(() -> !"0".equals(db.queryMaxTime("alice", DBConstants.MAXTIME_PENDING_WORKFLOW)));
        String synced = db.queryMaxTime("alice", DBConstants.MAXTIME_PENDING_WORKFLOW);
        decide("alice", "first_reject_value", "no");
        poll.operation.send();
        waitFor(() -> !synced.equals(db.queryMaxTime("alice", DBConstants.MAXTIME_PENDING_WORKFLOW)));
        Thread.sleep(10000); // the poll hands on its result 10 s after its request
        waitFor(() -> rows(pending) == 0);
    }

    @Test
    public void historyListsDecidedApplicationsWithTheirStatus() throws Exception {
        submitTimesheet();
        decide("alice", "final_approve_status", "Y");
        submitLeave("alice", "bob", "trip");
        MainActivity main = (MainActivity) login("alice", "alice123");
        WorkFlowBaseFragment history = openTab(main, "History", 0);
        waitFor(() -> rows(history) == 1);
        assertEquals(main.getString(R.string.approved), status(history, 0));
    }

    @Test
    public void rejectedTimesheetsEditIconOpensTheFormForThatWeek() throws Exception {
        submitTimesheet();
        decide("alice", "final_reject_value", "wrong hours");
        MainActivity main = (MainActivity) login("alice", "alice123");
        WorkFlowBaseFragment history = openTab(main, "History", 0);
        waitFor(() -> rows(history) == 1);
        assertEquals(main.getString(R.string.rejected), status(history, 0));
        Workflow wf = open(main, history, 0);
        View edit = wf.findViewById(R.id.timeSheetEdit);
        waitFor(() -> edit.getVisibility() == View.VISIBLE);
        edit.performClick();

        Intent next = Shadows.shadowOf(wf).getNextStartedActivity();
        assertEquals(RunForm.class.getName(), next.getComponent().getClassName());
        assertEquals("3", next.getStringExtra(RunForm.KEY_EXTRA_FORM_ITEM));
        assertEquals("2026-12-14", next.getStringExtra("timeSheetTime"));
    }

    static View cell(Workflow wf, int grid, int i) {
        AbsListView g = wf.findViewById(grid);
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
        assertEquals("Alpha", ((Spinner) cell(wf, R.id.leftGrid, 1)).getSelectedItem());
        assertEquals("Build", ((Spinner) cell(wf, R.id.spinnerGrid, 2)).getSelectedItem());
        assertEquals("x", ((TextView) cell(wf, R.id.spinnerGrid, 3)).getText().toString());
        assertEquals("Mon 12-14", ((TextView) cell(wf, R.id.myGrid, 0)).getText().toString());
        assertEquals("8", ((TextView) cell(wf, R.id.myGrid, 7)).getText().toString());
        assertEquals("8", ((TextView) wf.findViewById(R.id.CellTotalValue)).getText().toString());
    }
}
