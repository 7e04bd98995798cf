/*
 * Robolectric tests drive the form activity end to end against the local backend server. Each test
 * logs in, opens a form by id once the sync has stored it, and finds controls by their visible
 * label rather than by view id. It then types, picks and pages through the form and checks what
 * reached the server by reading the server's private fields through reflection. Drafts are checked
 * in the "E2EFORMJSON" shared preferences. Tests that change the server's data restart it from the
 * seed file in a finally block, so later tests see the seed's forms and rules. Calls must run in
 * order: login comes before open, and a page's controls can only be found while that page is
 * showing.
 */
package com.e2e.project.e2e.orbeon.ui.local;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.e2e.AppTest;
import com.e2e.project.e2e.BeemApplication;
import com.e2e.project.e2e.R;
import com.e2e.project.e2e.orbeon.db.DataDBDao;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RunFormTest extends AppTest {

    /**
     * Opens the form only after the database's app entry for formId lists at least one form, so
     * the activity never starts on an empty store. setup() then takes the activity through create,
     * start and resume, so its views exist when this returns.
     */
    private static ActivityController<RunForm> open(String formId) throws Exception {
        waitFor(() -> !DataDBDao.getInstance(BeemApplication.getInstance()).queryAppsBean(formId).forms.isEmpty()); // the home screen's sync
        Intent i = new Intent(BeemApplication.getInstance(), RunForm.class).putExtra("key_extra_orbeon_form", formId);
        return Robolectric.buildActivity(RunForm.class, i).setup();
    }

    /** The control view on the form whose label reads label (with or without the required star). */
    private static ViewGroup control(RunForm form, String label) {
        // Only the direct children of the page container count as controls. The first visible
        // child whose subtree holds a plain label matching the given text is returned. When no
        // control matches, the result is null, and the tests use that to assert a control is
        // hidden or on another page.
        ViewGroup page = form.findViewById(R.id.linearlayout);
        for (int i = 0; i < page.getChildCount(); i++) {
            View c = page.getChildAt(i);
            // Hidden children are skipped, so a control hidden by a rule reads as absent, as Road
            // access does once the region is South.
            if (c instanceof ViewGroup && c.getVisibility() == View.VISIBLE) {
                for (View v : all((ViewGroup) c)) {
                    // EditText and Button both extend TextView, so they are excluded; otherwise
                    // typed text or a button caption equal to the label would match. Every star is
                    // stripped, so "Site name*" compares as "Site name".
                    if (v instanceof TextView && !(v instanceof EditText) && !(v instanceof Button)
                            && ((TextView) v).getText().toString().replace("*", "").equals(label)) {
                        return (ViewGroup) c;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Collects every descendant of g, not g itself, depth first with each parent before its
     * children. For g holding [A(B), C], the list is [A, B, C].
     */
    private static List<View> all(ViewGroup g) {
        List<View> l = new ArrayList<>();
        for (int i = 0; i < g.getChildCount(); i++) {
            View v = g.getChildAt(i);
            l.add(v);
            if (v instanceof ViewGroup) l.addAll(all((ViewGroup) v));
        }
        return l;
    }

    /**
     * Returns the first descendant in that same order that is an instance of the type, subclasses
     * included, or null when there is none.
     */
    private static <T extends View> T in(ViewGroup g, Class<T> type) {
        for (View v : all(g)) if (type.isInstance(v)) return type.cast(v);
        return null;
    }

    /**
     * Sets the first text field inside the labelled control. An unknown label makes control return
     * null, and walking null then throws a NullPointerException.
     */
    private static void type(RunForm form, String label, String text) {
        in(control(form, label), EditText.class).setText(text);
    }

    /**
     * Lists each adapter item through String.valueOf, so the placeholder row "[--Select--]"
     * appears as item 0, as the tests' expected lists show.
     */
    private static List<String> choices(Spinner s) {
        List<String> l = new ArrayList<>();
        for (int i = 0; i < s.getAdapter().getCount(); i++) l.add(String.valueOf(s.getAdapter().getItem(i)));
        return l;
    }

    private static void pick(RunForm form, String label, String choice) throws Exception {
        Spinner s = in(control(form, label), Spinner.class);
        // The index comes from the same list choices builds, so it already counts the placeholder
        // at position 0.
        s.setSelection(choices(s).indexOf(choice));
        waitFor(() -> true);
    }

    /**
     * Searches the whole page for a button whose caption equals the resource string and clicks
     * only the first match. If nothing matches, it fails with the missing caption rather than
     * carrying on silently.
     */
    private static void button(RunForm form, int text) {
        for (View v : all((ViewGroup) form.findViewById(R.id.linearlayout))) {
            if (v instanceof Button && ((Button) v).getText().toString().equals(form.getString(text))) {
                v.performClick();
                return;
            }
        }
        throw new AssertionError("no button " + form.getString(text));
    }

    /**
     * Reads a private field of the shared server object by name. The reference returned is the
     * field's current object, so a collection fetched once reflects later additions only as long
     * as the server keeps adding to that same object.
     */
    @SuppressWarnings("unchecked")
    private static <T> T serverField(String name) throws Exception {
        Field f = server.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(server);
    }

    /**
     * Covers the required-field check on Next, the rules that hide controls and narrow the city
     * choices, moving to page two, and the draft that is written on destroy and read back on
     * reopen.
     */
    @Test
    public void fillsTheControlsMovesBetweenPagesAndKeepsTheDraft() throws Exception {
        login("alice", "alice123");
        ActivityController<RunForm> c = open("1");
        RunForm form = c.get();
        assertEquals("Site Survey", ((TextView) form.findViewById(R.id.title)).getText().toString());
        assertNotNull(control(form, "Contact email"));

        button(form, R.string.next); // required site left empty
        AlertDialog warn = ShadowAlertDialog.getLatestAlertDialog();
        // The warning resource marks the label's place with '%', so the expected text is built by
        // putting "Site name" in that place.
        assertEquals(form.getString(R.string.mandatory_warning).replace("%", "Site name"),
                Shadows.shadowOf(warn).getMessage().toString());
        // Still on page one: the control that failed the check is shown, and the page-two Rating
        // control is not.
        assertNotNull(control(form, "Site name"));
        assertNull(control(form, "Rating"));

        type(form, "Site name", "Tower 9");
        pick(form, "Region", "North"); // shows the radio that depends on North; the city rules give the North cities
        assertNotNull(control(form, "Road access"));
        // North gives two cities after the placeholder row; the South case below narrows the same
        // spinner to one.
        assertEquals(List.of("[--Select--]", "Harbin", "Beijing"), choices(in(control(form, "City"), Spinner.class)));
        pick(form, "Region", "South");
        assertNull(control(form, "Road access"));
        assertEquals(List.of("[--Select--]", "Guangzhou"), choices(in(control(form, "City"), Spinner.class)));
        // After the city, the Visit time field is filled directly through its first text field
        // rather than through a time picker.
        pick(form, "City", "Guangzhou");
        ((TextView) all(control(form, "Visit time")).stream().filter(v -> v instanceof EditText).findFirst().get()).setText("09:30");

        button(form, R.string.next);
        assertNotNull(control(form, "Rating"));
        assertNull(control(form, "Site name"));

        c.pause().stop().destroy(); // leaving keeps the draft
        // All draft values are joined into one string, so the check depends on the content alone
        // and not on the preference keys. The string is also the assertion message, so a failure
        // prints the whole draft.
        String draft = String.valueOf(form.getSharedPreferences("E2EFORMJSON", Context.MODE_PRIVATE).getAll().values());
        assertTrue(draft, draft.contains("Tower 9") && draft.contains("09:30") && draft.contains("Guangzhou"));

        // A fresh activity for the same form fills page one from the draft.
        RunForm again = open("1").get();
        assertEquals("Tower 9", in(control(again, "Site name"), EditText.class).getText().toString());
    }

    /** The gallery's media row: the picked picture's file path. */
    public static class Gallery extends android.content.ContentProvider {
        /**
         * Static because the test never holds the provider instance; each picking helper sets it
         * before the gallery result is delivered.
         */
        static String path;
        @Override public boolean onCreate() { return true; }
        /**
         * Ignores the URI and every query argument and returns one row whose only column is the
         * media DATA path. Any content URI therefore resolves to the file most recently written by
         * a picking helper.
         */
        @Override public android.database.Cursor query(android.net.Uri u, String[] cols, String s, String[] a, String o) {
            android.database.MatrixCursor c = new android.database.MatrixCursor(new String[]{android.provider.MediaStore.Images.Media.DATA});
            c.addRow(new Object[]{path});
            return c;
        }
        /**
         * The write side is not used: nothing is stored, and these return null or 0.
         */
        @Override public String getType(android.net.Uri u) { return null; }
        @Override public android.net.Uri insert(android.net.Uri u, android.content.ContentValues v) { return null; }
        @Override public int delete(android.net.Uri u, String s, String[] a) { return 0; }
        @Override public int update(android.net.Uri u, android.content.ContentValues v, String s, String[] a) { return 0; }
    }

    /** An annex photo from the gallery (its picture and the media row stand in for the gallery app), edit offer declined. */
    private static File pickPicture(RunForm form, String name, int width) throws Exception {
        // Writes a real PNG width pixels wide and 30 high. Different widths give files of
        // different sizes, which the size test relies on.
        File shot = new File(form.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(shot)) {
            Bitmap.createBitmap(width, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Gallery.path = shot.getPath();
        Robolectric.setupContentProvider(Gallery.class, "media");
        // The popup field is read reflectively so that its "pick photo" entry can be clicked as a
        // user would.
        Field popup = RunForm.class.getDeclaredField("photoPopupWindow");
        popup.setAccessible(true);
        ((android.widget.PopupWindow) popup.get(form)).getContentView().findViewById(R.id.ly_pick_photo).performClick();
        // Each call consumes one queued start, so the loop discards intents started earlier in the
        // test until it reaches the pick. If the queue runs out first, the next call yields null
        // and the loop throws.
        Intent pick = Shadows.shadowOf(form).getNextStartedActivityForResult().intent;
        while (!Intent.ACTION_PICK.equals(pick.getAction())) { // past what earlier screens started
            pick = Shadows.shadowOf(form).getNextStartedActivityForResult().intent;
        }
        // Answers the pick as the gallery app would, with a media URI that the registered provider
        // resolves to the file written above.
        Shadows.shadowOf(form).receiveResult(pick, android.app.Activity.RESULT_OK,
                new Intent().setData(android.net.Uri.parse("content://media/external/images/media/7")));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        waitFor(() -> true);
        return shot;
    }

    /**
     * Submits a one-page form that has a workflow and checks the values, the uploaded picture and
     * the chosen approver on the server.
     */
    @Test
    public void submitsValuesAttachmentAndChosenFirstApprover() throws Exception {
        login("alice", "alice123");
        ActivityController<RunForm> c = open("2"); // Leave Request: one page, workflowrank Y
        RunForm form = c.get();
        ((TextView) all(control(form, "Start Date")).stream().filter(v -> v instanceof EditText).findFirst().get()).setText("2026-12-21");
        type(form, "Days", "3");

        pickPicture(form, "shot.png", 40);

        // Submitting this form opens the approver dialog instead of sending at once.
        button(form, R.string.submit);
        android.app.Dialog approve = ShadowDialog.getLatestDialog();
        Spinner approvers = approve.findViewById(R.id.sp_approve);
        // A touch-up on the spinner starts loading the approvers. Completion is detected by the OK
        // button becoming enabled.
        approvers.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 0, 0, 0));
        waitFor(() -> approve.findViewById(R.id.bt_ok).isEnabled());
        List<String> uids = new ArrayList<>();
        // The rows are ApproveBean items. The empty uid is the unselected first row, so index 1
        // below is the first real approver.
        for (int i = 0; i < approvers.getCount(); i++) uids.add(((com.e2e.project.e2e.orbeon.module.ApproveBean) approvers.getItemAtPosition(i)).uid);
        assertEquals(List.of("", "bob", "admin"), uids);
        approvers.setSelection(1, false); // lays the chosen row out at once, as on a device
        approve.findViewById(R.id.bt_ok).performClick();

        // Fetched once and then polled, relying on the server adding to this same list.
        List<?> subs = serverField("submissions");
        // Waits for the submission and the single uploaded file, the picture, before reading
        // either.
        waitFor(() -> subs.size() == 1 && ((Map<?, ?>) serverField("files")).size() == 1);
        String sub = subs.get(0).toString();
        assertTrue(sub, sub.contains("\"user\":\"alice\"") && sub.contains("days") && sub.contains("\"3\"") && sub.contains("2026-12-21"));
        // The submission must name the uploaded file. The key's text after its first '/' is looked
        // for: for a key "a/b.png" that is "b.png". A key with no '/' gives indexOf -1, so
        // substring(0) uses the whole key.
        String file = String.valueOf(((Map<?, ?>) serverField("files")).keySet().iterator().next());
        assertTrue(file + " " + sub, sub.contains(file.substring(file.indexOf('/') + 1)));
        // The workflow recorded on the server must include the approver picked at index 1.
        String flow = String.valueOf(((Map<?, ?>) serverField("workflows")).values());
        assertTrue(flow, flow.contains("bob"));
        // After a successful submit, the draft must either be gone or no longer hold the submitted
        // date.
        waitFor(() -> form.getSharedPreferences("E2EFORMJSON", Context.MODE_PRIVATE).getAll().isEmpty()
                || !String.valueOf(form.getSharedPreferences("E2EFORMJSON", Context.MODE_PRIVATE).getAll()).contains("2026-12-21"));
    }

    @Test
    public void theClearButtonEmptiesTheFormAndItsDraft() throws Exception {
        login("alice", "alice123");
        ActivityController<RunForm> c = open("1");
        // The name is typed on the first activity, and destroying that activity stores it as a
        // draft.
        type(c.get(), "Site name", "Tower 9");
        c.pause().stop().destroy(); // the draft is kept
        ActivityController<RunForm> again = open("1");
        // The clear menu item restarts the form. Once the old activity is destroyed, the intent it
        // started is used to build the new one.
        again.get().findViewById(R.id.clear_formdata_menu).performClick();
        again.pause().stop().destroy();
        RunForm cleared = Robolectric.buildActivity(RunForm.class, Shadows.shadowOf(again.get()).getNextStartedActivity()).setup().get();
        // The rebuilt form must show an empty field, so the draft was cleared along with the form.
        assertEquals("", in(control(cleared, "Site name"), EditText.class).getText().toString());
    }

    /** Picks a new picture from the gallery through the photo popup, the edit offer declined; returns its path. */
    private static String pickPhoto(RunForm form, String name) throws Exception {
        // Does the same as pickPicture, but with a fixed 40×30 picture, and returns the path
        // string.
        File shot = new File(form.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(shot)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Gallery.path = shot.getPath();
        Robolectric.setupContentProvider(Gallery.class, "media");
        form.photoPopupWindow.getContentView().findViewById(R.id.ly_pick_photo).performClick();
        Intent pick;
        // Skips every started intent until the pick, for the same reason as in pickPicture.
        do pick = Shadows.shadowOf(form).getNextStartedActivityForResult().intent; while (!Intent.ACTION_PICK.equals(pick.getAction()));
        Shadows.shadowOf(form).receiveResult(pick, android.app.Activity.RESULT_OK,
                new Intent().setData(android.net.Uri.parse("content://media/external/images/media/7")));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        waitFor(() -> true);
        return shot.getPath();
    }

    /**
     * A photo taken from the menu must not replace the picture already held by the image control.
     */
    @Test
    public void aPhotoFromTheMenuLeavesTheImageControlsPhoto() throws Exception {
        login("alice", "alice123");
        RunForm form = open("1").get();
        type(form, "Site name", "Tower 9");
        button(form, R.string.next);
        com.e2e.project.e2e.orbeon.ui.widget.XmlGuiImage photo = (com.e2e.project.e2e.orbeon.ui.widget.XmlGuiImage) control(form, "Photo");
        // Tapping the image control's own view first makes the next pick go to that control.
        photo.getIv().performClick();
        String site = pickPhoto(form, "site.png");
        form.findViewById(R.id.menu).performClick();
        form.menuPopupWindow.getContentView().findViewById(R.id.photo).performClick();
        // The second pick goes through the menu's photo entry, after which the image control must
        // still hold the first path.
        pickPhoto(form, "gate.png");
        assertEquals(site, photo.getValue());
    }

    @Test
    public void aReopenedDraftShowsItsAttachmentsInTheStripOnEveryPage() throws Exception {
        login("alice", "alice123");
        // The photo is picked on page one, then the activity is destroyed so it is kept in the
        // draft.
        ActivityController<RunForm> c = open("1"); // its attachments control is on the second page
        type(c.get(), "Site name", "Tower 9");
        pickPhoto(c.get(), "gate.png");
        c.pause().stop().destroy();

        RunForm again = open("1").get();
        button(again, R.string.next);
        android.widget.AdapterView<?> strip = again.findViewById(R.id.horizontallistview);
        assertEquals(2, strip.getAdapter().getCount()); // the attachment and the delete cell
        // Going back to page one must leave the strip with the same two cells.
        again.findViewById(R.id.prev).performClick();
        assertEquals(2, strip.getAdapter().getCount());
    }

    private static void touch(View v, int action, float x, float y) {
        // Builds an event with down and event times of 0 and no meta state, and sends it straight
        // to the view.
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    /** Draws a stroke on the signature pad and saves it. */
    private static void sign(RunForm form) throws Exception {
        // Opens the pad by clicking the control's image, draws one stroke down, move and up, then
        // saves. The helper returns only once the dialog has closed.
        in(control(form, "Signature"), android.widget.ImageView.class).performClick();
        android.app.Dialog pad = ShadowDialog.getLatestDialog();
        View canvas = ((ViewGroup) pad.findViewById(R.id.linear)).getChildAt(0);
        touch(canvas, android.view.MotionEvent.ACTION_DOWN, 10, 10);
        touch(canvas, android.view.MotionEvent.ACTION_MOVE, 60, 40);
        touch(canvas, android.view.MotionEvent.ACTION_UP, 60, 40);
        pad.findViewById(R.id.iv_save).performClick();
        waitFor(() -> !pad.isShowing());
    }

    @Test
    public void submitsWhatEachKindOfControlHolds() throws Exception {
        login("alice", "alice123");
        RunForm form = open("1").get();
        type(form, "Site name", "Tower 9");
        EditText area = in(control(form, "Area (m2)"), EditText.class);
        // Each character is appended separately, so the field's input rule sees every keystroke as
        // a user would type it.
        for (char ch : "1234567.555".toCharArray()) area.append(String.valueOf(ch)); // typed: the third decimal is refused
        // Losing focus formats the number with grouping, turning 1234567.55 into 1,234,567.55. The
        // submission is still expected to hold the ungrouped 1234567.55.
        area.getOnFocusChangeListener().onFocusChange(area, false);
        assertEquals("1,234,567.55", area.getText().toString());
        // An email with no domain is accepted while typing; it is rejected only at submit, with
        // the email_error toast awaited below.
        type(form, "Contact email", "ops@");
        pick(form, "Region", "North");
        // The radio button is found by its tag and not by its caption.
        for (View v : all(control(form, "Road access"))) if (v instanceof android.widget.RadioButton && "Poor".equals(v.getTag())) v.performClick();
        for (String item : new String[]{"Crane", "Ladder"}) {
            for (View v : all(control(form, "Equipment"))) if (v instanceof android.widget.CheckBox && ((TextView) v).getText().toString().equals(item)) v.performClick();
        }
        button(form, R.string.next);
        waitFor(() -> true);

        // Rating 4 is expected in the submission as "4.0|0.0".
        in(control(form, "Rating"), android.widget.RatingBar.class).setRating(4);
        android.widget.ListView ranks = in(control(form, "Priorities"), android.widget.ListView.class);
        touch(ranks, android.view.MotionEvent.ACTION_DOWN, 10, ranks.getChildAt(0).getTop() + 5); // Price dragged below Support
        touch(ranks, android.view.MotionEvent.ACTION_MOVE, 10, ranks.getChildAt(2).getTop() + 5);
        touch(ranks, android.view.MotionEvent.ACTION_UP, 10, ranks.getChildAt(2).getTop() + 5);
        List<EditText> cells = new ArrayList<>();
        // Only enabled text fields are collected, and the first two are taken as the first row's
        // cells.
        for (View v : all(control(form, "Materials"))) if (v instanceof EditText && v.isEnabled()) cells.add((EditText) v);
        cells.get(0).setText("Cable");
        cells.get(1).setText("2");

        sign(form);

        com.e2e.project.e2e.orbeon.ui.widget.XmlGuiAudio voice = (com.e2e.project.e2e.orbeon.ui.widget.XmlGuiAudio) control(form, "Voice note");
        voice.getIv().performClick();
        AlertDialog rec = ShadowAlertDialog.getLatestAlertDialog();
        // The same button starts and stops recording; idling the main looper between the clicks
        // lets queued work run.
        rec.findViewById(R.id.bt_start_finished).performClick(); // record
        ShadowLooper.idleMainLooper();
        rec.findViewById(R.id.bt_start_finished).performClick(); // stop
        assertTrue(!rec.isShowing() && voice.getValue().endsWith(".amr"));
        try (FileOutputStream out = new FileOutputStream(voice.getValue())) { out.write(new byte[64]); } // what the microphone gave

        button(form, R.string.submit);
        // The failed submit leaves the activity on page two, so the test goes back to fix the
        // email and then moves forward again.
        waitFor(() -> form.getString(R.string.email_error).equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        form.findViewById(R.id.prev).performClick();
        type(form, "Contact email", "ops@example.com");
        button(form, R.string.next);
        button(form, R.string.submit);

        List<?> subs = serverField("submissions");
        // Waits for the submission and two files, then checks every value's submitted form:
        // checkboxes joined with '|', and the ranking in its dragged order.
        waitFor(() -> subs.size() == 1 && ((Map<?, ?>) serverField("files")).size() == 2);
        String sub = subs.get(0).toString();
        for (String v : new String[]{"1234567.55", "ops@example.com", "Poor", "Crane|Ladder", "4.0|0.0", "Speed|Support|Price", "Cable"}) {
            assertTrue(v + " in " + sub, sub.contains(v));
        }
        // As in the approver test, every uploaded file's name after the key's first '/' must
        // appear in the submission.
        for (Object file : ((Map<?, ?>) serverField("files")).keySet()) {
            assertTrue(file + " " + sub, sub.contains(String.valueOf(file).substring(String.valueOf(file).indexOf('/') + 1)));
        }
    }

    @Test
    public void theServerHoldsEachAttachmentWithItsExactSize() throws Exception {
        login("alice", "alice123");
        RunForm form = open("1").get();
        type(form, "Site name", "Tower 9");
        type(form, "Contact email", "ops@example.com");
        button(form, R.string.next);
        waitFor(() -> true); // the page is laid out
        sign(form);
        // Widths 40 and 400 give two pictures of different byte sizes, so the sizes can be told
        // apart.
        File one = pickPicture(form, "one.png", 40), two = pickPicture(form, "two.png", 400);
        Map<?, java.io.ByteArrayOutputStream> files = serverField("files");
        // Uploads already held by the shared server are noted and left out of the comparison.
        List<Object> earlier = new ArrayList<>(files.keySet()); // other tests' uploads
        button(form, R.string.submit);

        // Three new files are expected: the two pictures and the signature. The empty upload log
        // shows the client has nothing left to send.
        waitFor(() -> files.size() == earlier.size() + 3 && DataDBDao.getInstance(form).getAllUploadLog().isEmpty());
        File signature = new File(((com.e2e.project.e2e.orbeon.ui.widget.XmlGuiSignature) control(form, "Signature")).getValue());
        // Both size lists are sorted before comparing, so the check does not depend on upload
        // order or on how files are keyed. Every sent size must appear exactly once among the held
        // ones.
        List<Long> sent = new ArrayList<>(List.of(one.length(), two.length(), signature.length())), held = new ArrayList<>();
        for (Map.Entry<?, java.io.ByteArrayOutputStream> f : files.entrySet()) if (!earlier.contains(f.getKey())) held.add((long) f.getValue().size());
        java.util.Collections.sort(sent);
        java.util.Collections.sort(held);
        assertEquals(sent, held);
    }

    @Test
    public void formsChangedOrDeletedOnTheServerAreChangedOrGoneAfterTheRefresh() throws Exception {
        android.app.Activity main = login("alice", "alice123");
        com.handmark.pulltorefresh.library.PullToRefreshGridView pull = main.findViewById(R.id.pull_refresh_grid);
        android.widget.GridView grid = pull.getRefreshableView();
        // The seed data gives seven forms on the home grid.
        waitFor(() -> grid.getAdapter().getCount() == 7);
        // The listener is read from the pull-to-refresh view's private field so a refresh can be
        // triggered without a pull gesture.
        Field listener = com.handmark.pulltorefresh.library.PullToRefreshBase.class.getDeclaredField("mOnRefreshListener");
        listener.setAccessible(true);
        try {
            server.deleteForm("2");
            ((com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener) listener.get(pull)).onRefresh(pull);
            // Once form "2" is deleted on the server, a refresh must leave six forms.
            waitFor(() -> grid.getAdapter().getCount() == 6);
            RunForm form = open("1").get();
            type(form, "Site name", "Tower 9");
            button(form, R.string.next);
            assertNotNull(control(form, "Rating")); // the deleted form took no other form's controls

            server.relabel("1", "c_site", "Site code");
            ((com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener) listener.get(pull)).onRefresh(pull);
            // Waits until the stored form definition, serialised by Gson, carries the new label
            // before reopening the form.
            waitFor(() -> new com.google.gson.Gson().toJson(DataDBDao.getInstance(main).queryAppsBean("1").forms.get(0).form).contains("Site code"));
            assertNotNull(control(open("1").get(), "Site code"));
        } finally {
            // Restarting is needed because the deletion and relabel live in the running server's
            // memory.
            server.stop(); // the other tests get the seed's forms
            server = e2e.backend.BackendServer.start(8080, "stubs/server/seed.json");
        }
    }

    @Test
    public void cityRulesAreStoredWhenAnotherRuleTableHasNoRows() throws Exception {
        // The rules are served as JSON text, so they are parsed, changed and written back as text.
        com.google.gson.JsonObject rules = com.google.gson.JsonParser.parseString(RunFormTest.<String>serverField("rules")).getAsJsonObject();
        // Adds a config entry for a second table whose rows are empty.
        rules.getAsJsonArray("allConfig").add(com.google.gson.JsonParser.parseString(
                "{\"id\":\"2\",\"table_name\":\"districts\",\"table_field\":\"id|name\",\"version_number\":\"1\"}"));
        // The new list puts the empty table's entry first and the original entries after it, so
        // the empty table is processed before the city rules.
        com.google.gson.JsonArray list = com.google.gson.JsonParser.parseString("[{\"districts\":[]}]").getAsJsonArray();
        list.addAll(rules.getAsJsonArray("list"));
        rules.add("list", list);
        Field served = server.getClass().getDeclaredField("rules");
        served.setAccessible(true);
        served.set(server, rules.toString());
        try {
            login("alice", "alice123");
            RunForm form = open("1").get();
            pick(form, "Region", "North");
            // The city rules must still give the North cities despite the empty table before them.
            assertEquals(List.of("[--Select--]", "Harbin", "Beijing"), choices(in(control(form, "City"), Spinner.class)));
        } finally {
            server.stop(); // the other tests get the seed's rules
            server = e2e.backend.BackendServer.start(8080, "stubs/server/seed.json");
        }
    }

    /**
     * Searches every section of the loaded form for the control with this uid and returns its
     * bean, or null when none matches.
     */
    private static com.e2e.project.e2e.orbeon.module.OrbeonFormUIControlBean bean(RunForm form, String uid) {
        for (com.e2e.project.e2e.orbeon.module.OrbeonFormUISectionBean s : form.orbeonFormBean.form.sections) {
            for (com.e2e.project.e2e.orbeon.module.OrbeonFormUIControlBean c : s.controls) if (uid.equals(c.uid)) return c;
        }
        return null;
    }

    @Test
    public void firstPageControlsKeepTheirValuesThroughOrdinaryEdits() throws Exception {
        login("alice", "alice123");
        ActivityController<RunForm> c = open("1");
        RunForm form = c.get();
        // Two clicks check and then uncheck the same box, so the control's value must return to
        // empty.
        for (int i = 0; i < 2; i++) {
            for (View v : all(control(form, "Equipment"))) if (v instanceof android.widget.CheckBox && ((TextView) v).getText().toString().equals("Crane")) v.performClick();
        }
        assertEquals("", bean(form, "c_equip").value);
        EditText area = in(control(form, "Area (m2)"), EditText.class);
        area.setText(".5");
        area.getOnFocusChangeListener().onFocusChange(area, false);
        // A leading-dot number is kept as typed when the field loses focus.
        assertEquals(".5", area.getText().toString());
        Spinner customers = in(control(form, "Customer"), Spinner.class);
        touch(customers, android.view.MotionEvent.ACTION_UP, 5, 5); // no region chosen: nothing to ask for
        waitFor(() -> true);
        // Only the placeholder row remains, since the touch could not load any customers.
        assertEquals(List.of("[--Select--]"), choices(customers));
        c.pause().stop().destroy(); // the draft keeps the area
        assertEquals(".5", in(control(open("1").get(), "Area (m2)"), EditText.class).getText().toString());
    }

    /** Alice's Site Survey on its second page, its first page filled in. */
    private static RunForm secondPage() throws Exception {
        // Page one's only required field is filled, so Next moves on without the warning.
        login("alice", "alice123");
        RunForm form = open("1").get();
        type(form, "Site name", "Tower 9");
        button(form, R.string.next);
        waitFor(() -> true); // the page is laid out
        return form;
    }

    @Test
    public void aFinishedRecordingIsTheControlsValueAndShowsThePlayIcon() throws Exception {
        RunForm form = secondPage();
        com.e2e.project.e2e.orbeon.ui.widget.XmlGuiAudio voice = (com.e2e.project.e2e.orbeon.ui.widget.XmlGuiAudio) control(form, "Voice note");
        voice.getIv().performClick();
        AlertDialog rec = ShadowAlertDialog.getLatestAlertDialog();
        rec.findViewById(R.id.bt_start_finished).performClick(); // record
        ShadowLooper.idleMainLooper();
        rec.findViewById(R.id.bt_start_finished).performClick(); // stop
        // A second idle lets the work queued by the stop click run before the value and icon are
        // checked.
        ShadowLooper.idleMainLooper();
        assertTrue(voice.getValue().endsWith(".amr"));
        // The recorded file's path must be stored in the control's bean as well as shown by the
        // widget.
        assertEquals(voice.getValue(), bean(form, "c_voice").value);
        // The stop leaves the play icon as the image's background resource.
        assertEquals(R.drawable.play4, Shadows.shadowOf(voice.getIv().getBackground()).getCreatedFromResId());
    }

    @Test
    public void aSignatureThatCannotBeWrittenIsReportedAndNotKept() throws Exception {
        RunForm form = secondPage();
        // A plain file is created at the folder's path, so saving the signature cannot create the
        // folder.
        File folder = new File(form.getApplicationContext().getExternalCacheDir(), "mobilee2e/editImage");
        folder.getParentFile().mkdirs();
        assertTrue(folder.createNewFile()); // a file where the signatures' folder goes: nothing can be written there
        in(control(form, "Signature"), android.widget.ImageView.class).performClick();
        android.app.Dialog pad = ShadowDialog.getLatestDialog();
        View canvas = ((ViewGroup) pad.findViewById(R.id.linear)).getChildAt(0);
        touch(canvas, android.view.MotionEvent.ACTION_DOWN, 10, 10);
        touch(canvas, android.view.MotionEvent.ACTION_UP, 60, 40);
        pad.findViewById(R.id.iv_save).performClick();
        waitFor(() -> form.getString(R.string.save_failed).equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        // A failed save leaves the signature control with an empty value.
        assertEquals("", ((com.e2e.project.e2e.orbeon.ui.widget.XmlGuiSignature) control(form, "Signature")).getValue());
    }

    /** Sets a setting of form 1's control on the server, or with option true one of its options (JSON text there). */
    private static void serverControl(String uid, boolean option, String key, String value) throws Exception {
        // Changes form "1" in the server's memory, so only fetches made afterwards see it; callers
        // therefore run it before login. Every control with the uid is changed. With option false,
        // the value is set on the control as a JSON string, so a limit becomes text rather than an
        // object. With option true, the options text is parsed, the key is set, and the result is
        // serialised back: options "{}" with auto and N become "{\"auto\":\"N\"}".
        Map<String, com.google.gson.JsonObject> forms = serverField("forms");
        for (com.google.gson.JsonElement sec : forms.get("1").getAsJsonArray("sections")) {
            for (com.google.gson.JsonElement ctl : sec.getAsJsonObject().getAsJsonArray("controls")) {
                com.google.gson.JsonObject c = ctl.getAsJsonObject();
                if (!c.get("uid").getAsString().equals(uid)) continue;
                com.google.gson.JsonObject o = option ? com.google.gson.JsonParser.parseString(c.get("options").getAsString()).getAsJsonObject() : c;
                o.addProperty(key, value);
                if (option) c.addProperty("options", o.toString());
            }
        }
    }

    @Test
    public void aLimitWithoutALengthLimitsNothing() throws Exception {
        // A limit whose length is 0 must leave typing unrestricted, so the full name stays in the
        // field.
        serverControl("c_site", false, "limit", "{\"length\": 0}");
        try {
            login("alice", "alice123");
            RunForm form = open("1").get();
            type(form, "Site name", "Tower 9");
            assertEquals("Tower 9", in(control(form, "Site name"), EditText.class).getText().toString());
        } finally {
            server.stop(); // the other tests get the seed's forms
            server = e2e.backend.BackendServer.start(8080, "stubs/server/seed.json");
        }
    }

    @Test
    public void aRefreshedTableShowsTheNewAnswer() throws Exception {
        // With auto set to N, the table fills only when its refresh image is clicked.
        serverControl("c_phones", true, "auto", "N");
        try {
            login("alice", "alice123");
            RunForm form = open("1").get();
            type(form, "Site name", "Tower 9");
            button(form, R.string.next);
            waitFor(() -> true);
            ViewGroup phones = control(form, "Customer phones");
            in(phones, android.widget.ImageView.class).performClick(); // refresh
            waitFor(() -> all(phones).stream().anyMatch(v -> v instanceof TextView && ((TextView) v).getText().toString().equals("555-0103")));
            Map<String, com.google.gson.JsonObject> customers = serverField("customers");
            // Adds a row for customer "7" directly on the server; the second refresh must show its
            // phone number.
            customers.get("7").getAsJsonArray("rows").add(com.google.gson.JsonParser.parseString("[\"China\", \"West\", \"Dune Co\", \"555-0104\"]"));
            in(phones, android.widget.ImageView.class).performClick();
            waitFor(() -> all(phones).stream().anyMatch(v -> v instanceof TextView && ((TextView) v).getText().toString().equals("555-0104")));
        } finally {
            server.stop(); // the other tests get the seed's forms
            server = e2e.backend.BackendServer.start(8080, "stubs/server/seed.json");
        }
    }
}
