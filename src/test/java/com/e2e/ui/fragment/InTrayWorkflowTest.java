/*
 * End-to-end tests of the approver's In-Tray, run against a stub backend that is reseeded before
 * each test. The static helpers post form submissions and approval decisions straight to the
 * backend, drive MainActivity through the drawer and tabs, and open list rows into the Workflow
 * screen. A test usually submits a form, logs the approver in, waits for the list to fill, opens a
 * row and then checks the on-screen fields, the local WorkFlowDao store or the backend's applicant
 * view. `open` must come before `back`, because `back` consumes the started-for-result intent that
 * `open` only peeks at. Several helpers are reused by WorkflowFragmentTest.
 */
package com.e2e.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.e2e.AppTest;
import com.e2e.fetcher.WorkflowBaseDataSink;
import com.e2e.fetcher.WorkflowFetcher;
import com.e2e.project.e2e.R;
import com.e2e.ui.activity.MainActivity;
import com.e2e.ui.fragment.base.WorkFlowBaseFragment;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import e2e.backend.BackendServer;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import com.e2e.dao.WorkFlowDao;
import com.e2e.project.e2e.orbeon.db.DataDBOpenHelper;
import com.e2e.rest.RestClientRetrofit;
import android.database.Cursor;
import retrofit.mime.TypedString;
import com.e2e.project.e2e.orbeon.ui.local.Workflow;
import com.e2e.project.e2e.orbeon.ui.widget.HorizontalListView;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import android.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.graphics.drawable.BitmapDrawable;
import com.e2e.project.e2e.orbeon.module.Annex;
import com.e2e.project.e2e.orbeon.ui.widget.XmlWorkflow;

import com.e2e.project.e2e.BeemApplication;
import com.e2e.project.e2e.orbeon.db.DataDBDao;
import com.e2e.project.e2e.orbeon.module.OrbeonFormUISubmitBean;
import com.e2e.project.e2e.orbeon.module.OrbeonSubmitBean;
import com.e2e.project.e2e.orbeon.module.OrbeonSubmitFormBean;
import com.e2e.project.e2e.orbeon.module.WorkflowBean;
import com.e2e.submitter.OrbeonImageSubmitter;
import com.google.gson.Gson;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.awt.image.BufferedImage;
import javax.imageio.ImageIO;

public class InTrayWorkflowTest extends AppTest {

    /** Each test starts from the seed: items left open by another test would show in its lists. */
    @Before
    public void freshServer() throws Exception {
        // Swaps the shared server for a new one on the same port, loaded from the seed file, so
        // each test sees only the items it submits.
        server.stop();
        server = BackendServer.start(8080, "stubs/server/seed.json");
    }

    /** A Leave Request of the applicant, as RunForm's submit builds it and the app's form submitter posts it. */
    public static void submitLeave(String applicant, String approver, String reason) throws Exception {
        // The rating question carries two scores separated by "|" and its options give one label
        // per score, so "4.0|2.0" with "Urgency|Impact" renders as two bars rated 4 and 2.
        OrbeonFormUISubmitBean rating = question("Rating", "rating", "ratingscale", "l_rate", "4.0|2.0");
        rating.setOptions("Urgency|Impact");
        // The question order matters: openingAnItemShowsItsFieldsAndMarksItRead picks the
        // signature as the fifth XmlWorkflow, and the attachment value lists the audio entry
        // before the image.
        submit("2", "Leave Request", "Leave", "1", "Y", applicant, approver, question("Start Date", "from", "calendar", "l_from", "2026-12-21"),
                question("Days", "days", "numeric", "l_days", "3"), question("Reason", "reason", "textarea", "l_reason", reason), rating,
                question("Signature", "signature", "signature", "l_sign", "sig1"),
                question("Attachments", "attachments", "annex", "l_annex", "audio_a1|image_p1"));
    }

    /**
     * Builds one question bean; the caller sets options afterwards when the type needs them.
     */
    public static OrbeonFormUISubmitBean question(String label, String name, String type, String uid, String values) {
        OrbeonFormUISubmitBean q = new OrbeonFormUISubmitBean();
        q.setLabel(label);
        q.setName(name);
        q.setType(type);
        q.setUid(uid);
        q.setValues(values);
        return q;
    }

    /** Posts a one-page form with its workflow applicant, built from the app's beans as RunForm's submit builds it. */
    public static void submit(String formId, String title, String page, String workflowId, String rank, String applicant,
                              String approver, OrbeonFormUISubmitBean... questions) throws Exception {
        // The same random id goes into the section's attribution and the workflow's attribution,
        // which ties the submitted page to its workflow record.
        String uuid = UUID.randomUUID().toString();
        OrbeonSubmitBean section = new OrbeonSubmitBean();
        section.setName(page);
        section.setTitle(page);
        section.setLabel(page);
        section.setAttribution(uuid);
        section.setQuestions(new ArrayList<>(Arrays.asList(questions)));
        OrbeonSubmitFormBean form = new OrbeonSubmitFormBean();
        form.setTitle(title);
        form.setForm_id(formId);
        form.setSubmituser(applicant);
        form.setPages(new ArrayList<>(Arrays.asList(section)));
        WorkflowBean workflow = new WorkflowBean();
        workflow.attribution = uuid;
        workflow.formid = formId;
        workflow.first_approve_value = approver;
        workflow.workflowid = workflowId;
        workflow.workflowrank = rank;
        workflow.applicant = applicant;
        // The workflow bean is nested under "applicant" in the form's JSON tree, so one request
        // carries both the form and its routing to the first approver.
        JsonObject body = new Gson().toJsonTree(form).getAsJsonObject();
        body.add("applicant", new Gson().toJsonTree(workflow));
        post("https://server.example:8080/prod//v1/service/addsimpleform", body.toString());
    }

    /** Posts the JSON URL-encoded, as the app's submitters write their bodies. */
    public static String post(String url, String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setDoOutput(true);
        c.setRequestMethod("POST");
        c.setRequestProperty("Content-Type", "text/html");
        try (OutputStream out = c.getOutputStream()) {
            // The whole JSON text is URL-encoded before it is written as UTF-8 bytes, so the
            // server gets an encoded string rather than raw JSON.
            out.write(URLEncoder.encode(json, "UTF-8").getBytes(StandardCharsets.UTF_8));
        }
        // Reads the whole response body; HttpURLConnection throws from getInputStream on an error
        // status, so a rejected post fails the calling test.
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** Opens a section from the drawer and a tab of it; returns the tab's list fragment once shown. */
    public static WorkFlowBaseFragment openTab(MainActivity main, String section, int tab) throws Exception {
        // The drawer click has to land before the tab strip exists, so the wait below runs before
        // the tab is read.
        main.getSectionByTitle(section).getView().performClick();
        waitFor(() -> main.findViewById(R.id.base_tabs) != null);
        android.view.ViewGroup tabs = main.findViewById(R.id.base_tabs);
        tabs.getChildAt(tab).performClick();
        ViewPager pager = main.findViewById(R.id.base_pager);
        // The fragment comes from the pager's adapter at the tab index, and the wait below holds
        // until the pager shows that index and the fragment has a view.
        Fragment f = ((FragmentPagerAdapter) pager.getAdapter()).getItem(tab);
        waitFor(() -> pager.getCurrentItem() == tab && f.getView() != null);
        return (WorkFlowBaseFragment) f;
    }

    /** A pull released past the header: the list's refresh listener runs (Robolectric cannot drag). */
    public static void pull(WorkFlowBaseFragment f) throws Exception {
        PullToRefreshListView ptr = f.getView().findViewById(R.id.list_base_lv);
        // Reads the library's private listener field by reflection and calls onRefresh directly;
        // if the field is renamed this throws NoSuchFieldException.
        java.lang.reflect.Field l = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener");
        l.setAccessible(true);
        ((PullToRefreshBase.OnRefreshListener<ListView>) l.get(ptr)).onRefresh(ptr);
    }

    public static ListView list(WorkFlowBaseFragment f) {
        return ((PullToRefreshListView) f.getView().findViewById(R.id.list_base_lv)).getRefreshableView();
    }

    public static View row(WorkFlowBaseFragment f, int i) {
        ListView lv = list(f);
        // Adapter positions include the list's header views, so a data index of 0 with one header
        // asks the adapter for position 1; a fresh view is built with no view to recycle.
        return lv.getAdapter().getView(i + lv.getHeaderViewsCount(), null, lv);
    }

    public static int rows(WorkFlowBaseFragment f) {
        ListView lv = list(f);
        // Counts only data rows: an adapter count of 3 with one header and one footer gives 1.
        return lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
    }

    @Test
    public void approveTabListsTheItemsWaitingForTheApprover() throws Exception {
        submitLeave("alice", "bob", "trip");
        MainActivity main = (MainActivity) login("bob", "bob123");
        WorkFlowBaseFragment approve = openTab(main, "In-Tray", 0);
        waitFor(() -> rows(approve) == 1);
        View row = row(approve, 0);
        assertEquals("Leave Request", ((TextView) row.findViewById(R.id.fragment_listview_item_title)).getText().toString());
        assertEquals(main.getString(R.string.pending_approval), ((TextView) row.findViewById(R.id.fragment_listview_item_desc)).getText().toString());
        // A row the approver has not opened yet shows its title in bold; the next test checks that
        // opening it clears this.
        assertEquals(Typeface.BOLD, ((TextView) row.findViewById(R.id.fragment_listview_item_title)).getTypeface().getStyle());

        submitLeave("alice", "bob", "visit");
        // The second submission only shows after the refresh that this pull starts.
        pull(approve);
        // the fetch thread fills the sink; until the UI thread runs, the list keeps the count it was told
        WorkflowBaseDataSink sink = WorkflowFetcher.getInstance().getWorkflowDataSink();
        // Polls the fetcher's sink for up to 10 s until it holds both approvals, then gives the UI
        // thread 200 ms, so the assertion below runs while the sink holds the new data.
        for (long end = System.currentTimeMillis() + 10000; sink.getWorkflowAppBean().approves.size() < 2 && System.currentTimeMillis() < end; ) Thread.sleep(20);
        Thread.sleep(200);
        // Requires the ListView's own count to agree with its adapter's count at that moment;
        // ListView throws when its adapter's data changes without a notification.
        assertEquals(list(approve).getCount(), list(approve).getAdapter().getCount());
        waitFor(() -> rows(approve) == 2);
    }

    /** Taps the row as a user does; returns the Workflow screen it starts, built from that intent. */
    public static Workflow open(MainActivity main, WorkFlowBaseFragment f, int i) throws Exception {
        ListView lv = list(f);
        // Clicks at the header-adjusted position, as a real tap on the row would.
        lv.performItemClick(row(f, i), i + lv.getHeaderViewsCount(), 0);
        // Only peeks at the started-for-result intent, leaving it queued for back() to consume.
        Intent next = Shadows.shadowOf(main).peekNextStartedActivityForResult().intent;
        assertEquals(Workflow.class.getName(), next.getComponent().getClassName());
        // setup() drives the new Workflow activity through create, start and resume, so its views
        // can be read at once.
        return Robolectric.buildActivity(Workflow.class, next).setup().get();
    }

    /** Hands the Workflow screen's result back to the list, as the system does when it finishes. */
    static void back(MainActivity main, Workflow wf) throws Exception {
        // The Workflow screen has to finish on its own first, which gives its result code and
        // intent their final values.
        waitFor(wf::isFinishing);
        ShadowActivity s = Shadows.shadowOf(wf);
        // Consumes the intent that open() peeked at and delivers the finished screen's result code
        // and data to MainActivity's result handling.
        Shadows.shadowOf(main).receiveResult(Shadows.shadowOf(main).getNextStartedActivityForResult().intent,
                s.getResultCode(), s.getResultIntent());
    }

    public static JsonObject applicantView(String user) throws Exception {
        // Fetches the user's workflows from the backend and returns the first entry under
        // applicants.create; it throws if that array is empty.
        HttpURLConnection c = (HttpURLConnection) new URL("https://server.example:8080/prod//v1/workflownotification/getworkflows/0/" + user).openConnection();
        JsonObject o = JsonParser.parseString(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        return o.getAsJsonObject("applicants").getAsJsonArray("create").get(0).getAsJsonObject();
    }

    static boolean showsText(View v, String text) {
        // Depth-first search for a TextView whose entire text equals the given string; a partial
        // match does not count.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return true;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (showsText(((ViewGroup) v).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    static <T> List<T> all(View v, Class<T> type, List<T> into) {
        // Collects matches depth-first with each parent before its children, so index-based picks
        // such as get(4) depend on the layout's order.
        if (type.isInstance(v)) into.add(type.cast(v));
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) all(((ViewGroup) v).getChildAt(i), type, into);
        }
        return into;
    }

    /** A PNG uploaded by the app's file uploader as (form_id, uuid). */
    static void upload(String formId, String uuid, int w, int h) throws Exception {
        File png = File.createTempFile(uuid, ".png");
        // Writes a blank PNG of the requested size; the signature test later recognizes the
        // downloaded image by its width.
        ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "png", png);
        new OrbeonImageSubmitter().uploadFile(png.getPath(), formId, uuid, "signature");
        // An empty upload log is taken to mean the uploader has finished sending the file.
        waitFor(() -> DataDBDao.getInstance(BeemApplication.getInstance()).getAllUploadLog().isEmpty());
    }

    @Test
    public void openingAnItemShowsItsFieldsAndMarksItRead() throws Exception {
        submitLeave("alice", "bob", "trip");
        upload("2", "sig1", 40, 30);
        MainActivity main = (MainActivity) login("bob", "bob123");
        WorkFlowBaseFragment approve = openTab(main, "In-Tray", 0);
        waitFor(() -> rows(approve) == 1);
        Workflow wf = open(main, approve, 0);

        // Opening an item should clear the bold title, so the typeface must be either unset or
        // non-bold.
        Typeface plain = ((TextView) row(approve, 0).findViewById(R.id.fragment_listview_item_title)).getTypeface();
        assertTrue(plain == null || !plain.isBold());
        // The stored copy of the item is also marked read, not just the row on screen.
        assertFalse(new WorkFlowDao().queryWorkflow("bob").approves.get(0).isUnread());
        assertEquals("Leave Request", ((TextView) wf.findViewById(R.id.tv_subject_value)).getText().toString());
        assertEquals("alice", ((TextView) wf.findViewById(R.id.tv_applicant_value)).getText().toString());
        assertEquals(wf.getString(R.string.pending_approval), ((TextView) wf.findViewById(R.id.tv_state_value)).getText().toString());
        View content = wf.findViewById(R.id.linearlayout);
        assertTrue(showsText(content, "Start Date") && showsText(content, "2026-12-21") && showsText(content, "trip"));
        List<RatingBar> bars = all(content, RatingBar.class, new ArrayList<>());
        assertTrue(showsText(content, "Urgency") && showsText(content, "Impact"));
        assertEquals(4f, bars.get(0).getRating(), 0);
        assertEquals(2f, bars.get(1).getRating(), 0);
        // Takes the fifth XmlWorkflow, which is the signature question in submitLeave's order, and
        // its second child is the image view.
        ImageView signature = (ImageView) ((ViewGroup) all(content, XmlWorkflow.class, new ArrayList<>()).get(4)).getChildAt(1);
        // The image arrives asynchronously, so the wait holds until a bitmap 40 pixels wide, the
        // size uploaded above, is shown.
        waitFor(() -> signature.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) signature.getDrawable()).getBitmap().getWidth() == 40);
        HorizontalListView attachments = wf.findViewById(R.id.horizontallistview);
        waitFor(() -> attachments.getAdapter().getCount() == 2 && attachments.getChildCount() == 2); // the recording, then the picture
        assertTrue(((Annex) attachments.getAdapter().getItem(0)).isAudio);
    }

    @Test
    public void aQuotedTextReachesTheApproverAsTyped() throws Exception {
        // Backslash-escapes the quotes before posting, because RunForm's submit does the same, so
        // the approver must see the text with its original quotes and no backslashes.
        submitLeave("alice", "bob", "Visit \"Gran\" in Lyon".replace("\"", "\\\"")); // RunForm escapes each value's quotes
        MainActivity main = (MainActivity) login("bob", "bob123");
        WorkFlowBaseFragment approve = openTab(main, "In-Tray", 0);
        waitFor(() -> rows(approve) == 1);
        assertTrue(showsText(open(main, approve, 0).findViewById(R.id.linearlayout), "Visit \"Gran\" in Lyon"));
    }

    @Test
    public void approvingSendsTheDecisionAndTheItemLeavesTheList() throws Exception {
        submitLeave("alice", "bob", "trip");
        MainActivity main = (MainActivity) login("bob", "bob123");
        WorkFlowBaseFragment approve = openTab(main, "In-Tray", 0);
        waitFor(() -> rows(approve) == 1);
        Workflow wf = open(main, approve, 0);
        // The prev button approves the item; back() then hands the result to the list.
        wf.findViewById(R.id.prev).performClick();
        back(main, wf);

        assertEquals(0, rows(approve));
        JsonObject mine = applicantView("alice");
        assertEquals("Y", mine.get("first_approve_status").getAsString());
        assertEquals("", mine.get("first_reject_value").getAsString());
        // The local store drops the approved item only after a while, so this waits instead of
        // asserting once.
        waitFor(() -> new WorkFlowDao().queryWorkflow("bob").approves.isEmpty());
    }

    @Test
    public void aRefreshLandingBeforeTheResultLeavesTheOtherItem() throws Exception {
        submitLeave("alice", "bob", "trip");
        submitLeave("alice", "bob", "visit");
        MainActivity main = (MainActivity) login("bob", "bob123");
        WorkFlowBaseFragment approve = openTab(main, "In-Tray", 0);
        waitFor(() -> rows(approve) == 2);
        Workflow wf = open(main, approve, 0);
        wf.findViewById(R.id.prev).performClick();
        // The submitter's own refetch reaches the list before the activity result does, dropping
        // the count from 2 to 1.
        waitFor(() -> wf.isFinishing() && rows(approve) == 1); // the submitter's refetch is shown first
        back(main, wf);
        // The result arriving afterwards must not also remove the remaining item.
        assertEquals(1, rows(approve));
    }

    @Test
    public void rejectingNeedsACommentAndSendsIt() throws Exception {
        submitLeave("alice", "bob", "trip");
        MainActivity main = (MainActivity) login("bob", "bob123");
        WorkFlowBaseFragment approve = openTab(main, "In-Tray", 0);
        waitFor(() -> rows(approve) == 1);
        Workflow wf = open(main, approve, 0);
        // The login button starts a rejection and opens a remarks dialog.
        wf.findViewById(R.id.login).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        dialog.findViewById(R.id.bt_done).performClick();
        // An empty remark only raises a toast and keeps the screen open.
        assertEquals(wf.getString(R.string.reason_rejection_empty), ShadowToast.getTextOfLatestToast());
        assertFalse(wf.isFinishing());

        ((EditText) dialog.findViewById(R.id.et_remarks)).setText("no budget");
        dialog.findViewById(R.id.bt_done).performClick();
        back(main, wf);

        assertEquals(0, rows(approve));
        JsonObject mine = applicantView("alice");
        assertEquals("no budget", mine.get("first_reject_value").getAsString());
        // The rejection leaves its remark in first_reject_value, and final_approve_status reads
        // "Y" afterwards.
        assertEquals("Y", mine.get("final_approve_status").getAsString());
    }

    @Test
    public void readTabShowsTheCopiedItemsWithoutButtons() throws Exception {
        // The item is routed to a different approver, so for the logged-in user it should appear
        // only in the third tab (index 2) and not in the approve tab.
        submitLeave("alice", "admin", "trip");
        MainActivity main = (MainActivity) login("bob", "bob123");
        WorkFlowBaseFragment read = openTab(main, "In-Tray", 2);
        waitFor(() -> rows(read) == 1);
        WorkFlowBaseFragment approve = openTab(main, "In-Tray", 0);
        assertEquals(0, rows(approve));
        // openTab is called again because the approve tab was selected in between.
        Workflow wf = open(main, openTab(main, "In-Tray", 2), 0);

        assertEquals("admin", ((TextView) wf.findViewById(R.id.tv_first_approve_value)).getText().toString());
        // A copied item opens with neither the approve nor the reject button.
        assertNull(wf.findViewById(R.id.prev));
        assertNull(wf.findViewById(R.id.login));
    }

    @Test
    public void approveTabShowsTheStoredItemsWhenTheServerIsDown() throws Exception {
        submitLeave("alice", "bob", "trip");
        MainActivity first = (MainActivity) login("bob", "bob123");
        WorkFlowBaseFragment online = openTab(first, "In-Tray", 0);
        waitFor(() -> rows(online) == 1);
        server.stop();
        try {
            // Drops the singletons so that the activity built below starts as a new app with no
            // server to reach and has only its stored data.
            resetSingletons(); // the app starts again, offline
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            WorkFlowBaseFragment approve = openTab(main, "In-Tray", 0);
            waitFor(() -> rows(approve) == 1);
        } finally {
            // Restarts the server whatever the outcome, so the shared field always points at a
            // running server.
            server = BackendServer.start(8080, "stubs/server/seed.json");
        }
    }

    /** The approval JSON of a first-stage approval, as the Workflow screen builds it. */
    static String firstApproval(String id) {
        // The id is inserted as is, with first status "Y", final "N" and an empty reject value,
        // the shape a first-stage approval takes.
        return "{\"id\":\"" + id + "\",\"first_approve_status\":\"Y\",\"final_approve_status\":\"N\",\"first_reject_value\":\"\"}";
    }

    static int storedFieldRows() {
        Cursor c = DataDBOpenHelper.getInstance(BeemApplication.getInstance()).getReadableDatabase()
                .rawQuery("select count(*) from workflow_field_table", null);
        c.moveToFirst();
        int n = c.getInt(0);
        c.close();
        return n;
    }

    @Test
    public void aFirstApprovalMadeElsewhereRefreshesTheStoredItemWithOneCopyOfItsFields() throws Exception {
        submitLeave("alice", "admin", "trip"); // admin approves both stages
        MainActivity main = (MainActivity) login("admin", "admin123");
        WorkFlowBaseFragment approve = openTab(main, "In-Tray", 0);
        waitFor(() -> rows(approve) == 1);
        // Counts the stored field rows before the external approval, so the refresh can be shown
        // not to add a second copy.
        int fields = storedFieldRows();
        // Approves the first stage straight on the backend, without going through the app's
        // screen.
        post("https://server.example:8080/prod//v1/workflownotification/addapprove", firstApproval(applicantView("alice").get("id").getAsString()));
        pull(approve);
        waitFor(() -> {
            List<com.e2e.project.e2e.orbeon.module.WorkflowAppForm> l = new WorkFlowDao().queryWorkflow("admin").approves;
            return l.size() == 1 && "Y".equals(l.get(0).first_approve_status);
        });
        // The same count as before means the refresh replaced the item's fields instead of
        // appending them.
        assertEquals(fields, storedFieldRows());
    }

    @Test
    public void theRestServiceSendsAnApproval() throws Exception {
        submitLeave("alice", "bob", "trip");
        String id = applicantView("alice").get("id").getAsString();
        // The body is URL-encoded just as post() encodes it, and the call goes through the app's
        // Retrofit service.
        RestClientRetrofit.getInstance().getWorkFlowsService().getWorkApprovedData(new TypedString(URLEncoder.encode(firstApproval(id), "UTF-8")));
        assertEquals("Y", applicantView("alice").get("first_approve_status").getAsString());
    }

    /**
     * Two dropdown columns with two values each; the timesheet tests expect each row's dropdowns
     * to offer these choices.
     */
    static final String SHEET_OPTIONS = "[{\"title\":\"Project\",\"display\":\"dropdown\",\"values\":[\"Alpha\",\"Beta\"]},"
            + "{\"title\":\"Task\",\"display\":\"dropdown\",\"values\":[\"Build\",\"Test\"]}]";

    /** Logs bob in and opens the one item waiting for his approval. */
    static Workflow openBobsItem() throws Exception {
        MainActivity main = (MainActivity) login("bob", "bob123");
        WorkFlowBaseFragment approve = openTab(main, "In-Tray", 0);
        waitFor(() -> rows(approve) == 1);
        return open(main, approve, 0);
    }

    /** A Leave Request whose first question is a timesheet with the given values (RunForm escapes their quotes). */
    static void submitSheet(String values) throws Exception {
        // The sheet's quotes are escaped the way RunForm escapes them, and a reason question
        // follows so tests can check fields after the sheet.
        OrbeonFormUISubmitBean sheet = question("Hours", "timesheet", "timesheet", "t_sheet", values.replace("\"", "\\\""));
        sheet.setOptions(SHEET_OPTIONS);
        submit("2", "Leave Request", "Leave", "1", "Y", "alice", "bob", sheet, question("Reason", "reason", "textarea", "l_reason", "trip"));
    }

    @Test
    public void aTimesheetWithoutRowsLeavesTheFieldsAfterIt() throws Exception {
        // A sheet with a date but no "values" array, so it has no rows at all.
        submitSheet("{\"date\":\"2026-12-21\"}");
        View content = openBobsItem().findViewById(R.id.linearlayout);
        assertTrue(showsText(content, "Hours") && showsText(content, "trip"));
    }

    @Test
    public void eachTimesheetRowOffersTheSameChoices() throws Exception {
        submitSheet("{\"date\":\"2026-12-21\",\"values\":[[\"Alpha\",\"Build\",\"8\",\"8\",\"\",\"\",\"\",\"\",\"\"],[\"Beta\",\"Test\",\"4\",\"\",\"\",\"\",\"\",\"\",\"\"]]}");
        View content = openBobsItem().findViewById(R.id.linearlayout);
        List<Integer> counts = new ArrayList<>();
        // Collects every Spinner in layout order and records how many entries its adapter offers.
        for (android.widget.Spinner s : all(content, android.widget.Spinner.class, new ArrayList<>())) counts.add(s.getAdapter().getCount());
        // Two sheet rows with two dropdowns each give four spinners, and each one is expected to
        // offer three entries.
        assertEquals(List.of(3, 3, 3, 3), counts);
    }

    @Test
    public void aPictureAttachmentKeepsItsPathWhenAskedForAgain() throws Exception {
        submitLeave("alice", "bob", "trip");
        HorizontalListView attachments = openBobsItem().findViewById(R.id.horizontallistview);
        waitFor(() -> attachments.getAdapter().getCount() == 2);
        String path = ((Annex) attachments.getAdapter().getItem(1)).path;
        // Reads the second attachment's path twice; both reads must give the same path.
        assertEquals(path, ((Annex) attachments.getAdapter().getItem(1)).path);
    }
}
