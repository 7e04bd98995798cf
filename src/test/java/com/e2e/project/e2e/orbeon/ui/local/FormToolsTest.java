/*
 * Drives the RunForm screen end to end against a backend stub. Each test logs in, waits until the
 * synced local database holds the wanted form, opens RunForm for it and works its controls through
 * the view tree. Helpers find buttons, spinners and edit fields by type, by visible text or by the
 * control uid held in the form's sections. The tests cover the timesheet grid and its week rules,
 * business-logic lookups and posts, submissions queued while the server is down and later resent
 * by a scheduled alarm, and the photo draw-and-review flow. Any test that stops the shared server
 * starts it again in finally, so later tests find it running with its seed data.
 */
package com.e2e.project.e2e.orbeon.ui.local;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import android.app.AlarmManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.Spinner;

import com.e2e.project.e2e.orbeon.module.OrbeonFormUIControlBean;
import com.e2e.project.e2e.orbeon.module.OrbeonFormUISectionBean;
import e2e.backend.BackendServer;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import com.e2e.AppTest;
import com.e2e.project.e2e.R;
import com.e2e.project.e2e.orbeon.db.DataDBDao;
import com.e2e.project.e2e.orbeon.module.OrbeonAppBean;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** eServices form tools: business logic, the offline queue, the photo tools and the timesheet control. */
public class FormToolsTest extends AppTest {

    /** Logs in (the home screen syncs the forms) and opens the form as the eServices grid does. */
    private static RunForm openForm(String user, String password, String formId) throws Exception {
        // The wait polls the database until the app for formId has a first form whose form is set,
        // so the activity is built only once the sync has stored that form.
        login(user, password);
        waitFor(() -> {
            OrbeonAppBean app = DataDBDao.getInstance(RuntimeEnvironment.getApplication()).queryAppsBean(formId);
            // isEmpty is checked first, so get(0) never runs on an empty list.
            return !app.forms.isEmpty() && app.forms.get(0).form != null;
        });
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RunForm.class)
                .putExtra(RunForm.KEY_EXTRA_FORM_ITEM, formId);
        // setup() drives the activity through its lifecycle to a visible state, so its views exist
        // before the helpers search them.
        return Robolectric.buildActivity(RunForm.class, intent).setup().get();
    }

    private static <T extends View> List<T> views(View root, Class<T> type) {
        // The walk is depth-first with each parent before its children, so callers that take
        // get(0) receive the first match in drawing order.
        List<T> out = new ArrayList<>();
        if (type.isInstance(root)) out.add(type.cast(root));
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) out.addAll(views(((ViewGroup) root).getChildAt(i), type));
        }
        return out;
    }

    private static Button button(Activity a, String text) {
        for (Button b : views(a.getWindow().getDecorView(), Button.class)) {
            // isShown skips buttons inside hidden layouts, so when two pages each carry a button
            // with the same label, only the visible one is used; the first visible match wins.
            if (b.getText().toString().equals(text) && b.isShown()) return b;
        }
        throw new AssertionError("no button " + text);
    }

    /** Types into one hour cell of the timesheet through its cell editor. */
    private static void enterHours(Activity a, int position, String hours) {
        GridView grid = a.findViewById(R.id.myGrid);
        // getView with a null convertView builds a fresh cell. Positions run row by row, so
        // position cols is the first cell of the row after the first. The click opens the
        // activity's cell editor, whose text field and done button are then used.
        View cell = grid.getAdapter().getView(position, null, grid);
        cell.performClick();
        ((EditText) a.findViewById(R.id.SamplerCellEditor)).setText(hours);
        a.findViewById(R.id.SamplerCellEditorDoneButton).performClick();
    }

    @Test
    public void timesheetTakesAWeeksHoursAndTheServerRefusesTheSameWeekTwice() throws Exception {
        RunForm form = openForm("alice", "alice123", "3");
        Button submit = button(form, form.getString(R.string.submit));
        waitFor(submit::isEnabled); // the week of today is free on the server

        form.findViewById(R.id.DatePicker).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so 10 is November and the button then shows
        // 2026-11-04.
        picker.updateDate(2026, 10, 4); // Wednesday 2026-11-04
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work posted by the dialog's click before the button text
        // is read.
        ShadowLooper.idleMainLooper();
        assertEquals("2026-11-04", ((Button) form.findViewById(R.id.DatePicker)).getText().toString());
        // Moving to another week triggers a new check with the server, so Submit is awaited again
        // before hours are entered.
        waitFor(submit::isEnabled);

        GridView grid = form.findViewById(R.id.myGrid);
        int cols = grid.getNumColumns();
        enterHours(form, cols, "8");
        // Cells cols and cols+1 are the first two hour cells, so the total is 8 + 30 = 32. This
        // shows the cell accepts 30 even though it exceeds a day.
        enterHours(form, cols + 1, "30"); // more than a day has
        assertEquals("32", ((TextView) form.findViewById(R.id.CellTotalValue)).getText().toString());

        form.findViewById(R.id.timesheet_reset).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("0", ((TextView) form.findViewById(R.id.CellTotalValue)).getText().toString());

        enterHours(form, cols, "7.5");
        form.findViewById(R.id.timesheet_save).performClick();
        // Save keeps the hours locally and reports success only by a toast, so the toast text is
        // the check.
        assertEquals(form.getString(R.string.timesheet_Save_Done), ShadowToast.getTextOfLatestToast());

        submit.performClick();
        waitFor(form::isFinishing);

        // A second RunForm built from the same intent reopens the same form. It must show the
        // submitted date, receive the server's already-submitted toast and keep Submit disabled.
        RunForm again = Robolectric.buildActivity(RunForm.class, form.getIntent()).setup().get();
        assertEquals("2026-11-04", ((Button) again.findViewById(R.id.DatePicker)).getText().toString());
        waitFor(() -> again.getString(R.string.submit_already).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(button(again, again.getString(R.string.submit)).isEnabled());
    }

    /**
     * Performs the same picker steps as the first test's inline date pick, including idling the
     * looper so the new date is applied before returning.
     */
    private static void pickDate(RunForm form, int year, int month, int day) {
        form.findViewById(R.id.DatePicker).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void aSundaysHoursStayInTheWeekThatEndsOnIt() throws Exception {
        RunForm form = openForm("bob", "bob123", "3");
        // Month 2 is March. Position cols+6 is the seventh hour cell, the Sunday column of a week
        // that ends on the picked Sunday.
        pickDate(form, 2027, 2, 21); // Sunday 2027-03-21
        enterHours(form, ((GridView) form.findViewById(R.id.myGrid)).getNumColumns() + 6, "5"); // its Sunday column
        form.findViewById(R.id.timesheet_save).performClick();

        RunForm again = Robolectric.buildActivity(RunForm.class, form.getIntent()).setup().get();
        pickDate(again, 2027, 2, 24); // the Wednesday after
        // Wednesday the 24th falls in the following week, so a total of 0 shows that the Sunday's
        // 5 hours stayed in the week ending on the 21st.
        assertEquals("0", ((TextView) again.findViewById(R.id.CellTotalValue)).getText().toString());
    }

    @Test
    public void whereWeeksStartOnMondayASundayOpensItsOwnWeek() throws Exception {
        Locale locale = Locale.getDefault();
        // Locale.UK makes Monday the first day of the week. The previous default is restored in
        // finally so tests that share the JVM keep their locale.
        Locale.setDefault(Locale.UK);
        try {
            RunForm form = openForm("bob", "bob123", "3");
            pickDate(form, 2027, 2, 10); // Wednesday 2027-03-10
            enterHours(form, ((GridView) form.findViewById(R.id.myGrid)).getNumColumns(), "3");
            pickDate(form, 2027, 2, 21); // Sunday 2027-03-21, the week after
            // Hours entered on the 10th belong to that week; the 21st opens the next Monday-based
            // week, so its total is 0.
            assertEquals("0", ((TextView) form.findViewById(R.id.CellTotalValue)).getText().toString());
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void aTextCellTakesTheRecycledViewOfADropdownCell() throws Exception {
        RunForm form = openForm("bob", "bob123", "3");
        GridView grid = form.findViewById(R.id.spinnerGrid); // Task (dropdown), Note (text)
        // Position cols is the first data row of spinnerGrid. Its Spinner is then passed as
        // convertView for the next cell, a text cell, which must come back as a TextView rather
        // than reuse the Spinner.
        View task = grid.getAdapter().getView(grid.getNumColumns(), null, grid);
        assertTrue(task instanceof Spinner);
        assertTrue(grid.getAdapter().getView(grid.getNumColumns() + 1, task, grid) instanceof TextView);
    }

    @Test
    public void anHourCellRefusesALeadingPointAndKeepsTwoDecimals() throws Exception {
        RunForm form = openForm("bob", "bob123", "3");
        GridView grid = form.findViewById(R.id.myGrid);
        int cols = grid.getNumColumns();
        enterHours(form, cols, ".5");
        // A leading point is refused with a toast, and the editor layout stays visible so the
        // entry can be corrected.
        assertEquals(form.getString(R.string.timesheet_input_error), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, form.findViewById(R.id.CellEditLayout).getVisibility());

        ((EditText) form.findViewById(R.id.SamplerCellEditor)).setText("7.125");
        form.findViewById(R.id.SamplerCellEditorDoneButton).performClick();
        enterHours(form, cols + 1, "3.0");
        // 7.125 is shown as 7.12, so the third decimal is not rounded up. 3.0 is shown as 3,
        // without the trailing zero.
        assertEquals("7.12", ((TextView) grid.getAdapter().getView(cols, null, grid)).getText().toString());
        assertEquals("3", ((TextView) grid.getAdapter().getView(cols + 1, null, grid)).getText().toString());
    }

    @Test
    public void aWeekThatCannotBeCheckedKeepsSubmitOff() throws Exception {
        RunForm form = openForm("bob", "bob123", "3");
        Button submit = button(form, form.getString(R.string.submit));
        waitFor(submit::isEnabled);
        // The server stops only after the first week has been checked, so the check for the newly
        // picked week is the one that fails.
        server.stop();
        try {
            form.findViewById(R.id.DatePicker).performClick();
            DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
            picker.updateDate(2026, 10, 4);
            picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
            waitFor(() -> form.getString(R.string.network_error).equals(ShadowToast.getTextOfLatestToast()));
            assertFalse(submit.isEnabled());
        } finally {
            // Starting the server again with the seed file restores the shared server field for
            // the tests that follow.
            server = BackendServer.start(8080, "stubs/server/seed.json");
        }
    }

    /** The view a control of the open form is drawn by. */
    private static View control(RunForm form, String uid) {
        // c.obj holds the view the control was drawn with; the cast assumes every control with
        // that uid stores a View there.
        for (OrbeonFormUISectionBean section : form.orbeonFormBean.form.sections) {
            for (OrbeonFormUIControlBean c : section.controls) {
                if (uid.equals(c.uid)) return (View) c.obj;
            }
        }
        throw new AssertionError("no control " + uid);
    }

    private static void type(RunForm form, String uid, String text) {
        // Only the first EditText under the control receives the text, so a control with several
        // fields has only its first one filled.
        views(control(form, uid), EditText.class).get(0).setText(text);
    }

    private static void choose(Spinner spinner, String item) {
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            // The loop has no break, so if several items match, the last one stays selected; with
            // no match the selection is left unchanged. The looper is then idled so selection
            // listeners run.
            if (item.equals(String.valueOf(spinner.getAdapter().getItem(i)))) spinner.setSelection(i);
        }
        ShadowLooper.idleMainLooper();
    }

    private static List<String> items(Spinner spinner) {
        List<String> out = new ArrayList<>();
        // Items are turned into strings so the tests can compare them with lists of text.
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) out.add(String.valueOf(spinner.getAdapter().getItem(i)));
        return out;
    }

    /** Taps the customer list of the business-logic control: it looks the choices up for the region. */
    private static Spinner lookUpCustomers(RunForm form, String region) throws Exception {
        choose(views(control(form, "c_region"), Spinner.class).get(0), region);
        Spinner customers = views(control(form, "c_cust"), Spinner.class).get(0);
        // An ACTION_UP at (1, 1) stands in for the tap that starts the lookup. The wait ends once
        // the adapter holds more than its single placeholder item.
        customers.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        waitFor(() -> customers.getAdapter().getCount() > 1);
        return customers;
    }

    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField finds only fields declared on the runtime class itself, not inherited
        // ones; setAccessible allows reading private fields.
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    @Test
    public void businessLogicLooksUpByTheRegionAndPostsANewCustomer() throws Exception {
        RunForm form = openForm("alice", "alice123", "1");
        Spinner customers = lookUpCustomers(form, "North");
        // The first item is the placeholder, followed by the customers the lookup returns for
        // North.
        assertEquals(List.of("[--Select--]", "Acme Ltd", "Crown Trading"), items(customers));
        type(form, "c_newcust", "Delta Co");
        type(form, "c_site", "Depot");
        type(form, "c_mail", "ops@example.com");
        button(form, form.getString(R.string.next)).performClick();
        waitFor(() -> { // the phone table looks itself up on open
            for (TextView t : views(control(form, "c_phones"), TextView.class)) {
                if (t.getText().toString().equals("555-0102")) return true;
            }
            return false;
        });
        // Submit is pressed only after the phone table has drawn a looked-up number, so the post
        // carries a complete second page.
        button(form, form.getString(R.string.submit)).performClick();
        waitFor(form::isFinishing);

        RunForm again = Robolectric.buildActivity(RunForm.class, form.getIntent()).setup().get();
        // The reopened form repeats the lookup until the posted customer appears, because the post
        // runs in the background.
        waitFor(() -> items(lookUpCustomers(again, "North")).contains("Delta Co"));
    }

    @Test
    public void aBlankNewCustomerCreatesNothingAndTheLookupNamesItsInput() throws Exception {
        RunForm form = openForm("alice", "alice123", "1");
        choose(views(control(form, "c_region"), Spinner.class).get(0), "South");
        type(form, "c_site", "Depot");
        button(form, form.getString(R.string.next)).performClick();
        // No new customer name is typed before submitting, so the business-logic control has
        // nothing to create.
        button(form, form.getString(R.string.submit)).performClick();
        waitFor(form::isFinishing);
        assertTrue(DataDBDao.getInstance(form).getAllBusinesslogic().isEmpty()); // a queued create leaves only once the server took it
        RunForm again = Robolectric.buildActivity(RunForm.class, form.getIntent()).setup().get();
        // The South lookup still lists only its seeded customer, so the blank entry created
        // nothing on the server.
        assertEquals(List.of("[--Select--]", "Blue Sea Co"), items(lookUpCustomers(again, "South")));
    }

    @Test
    public void aServerValueAnEmptyOptionalEmailAndAHiddenRequiredFieldLetSubmitThrough() throws Exception {
        RunForm form = openForm("alice", "alice123", "4");
        // The state spinner starts on the value the server supplied, which is also what the
        // submission must carry.
        assertEquals("Working", views(control(form, "a_state"), Spinner.class).get(0).getSelectedItem());
        assertEquals(View.GONE, control(form, "a_fault").getVisibility()); // shown for Broken only
        button(form, form.getString(R.string.submit)).performClick();
        waitFor(form::isFinishing);
        // The server's private submissions field is read by reflection and searched as text for
        // the JSON pair.
        waitFor(() -> field(server, "submissions").toString().contains("\"values\":\"Working\""));
    }

    @Test
    public void aLegacyFormArrivesWholeUnderItsAppAndFormName() throws Exception {
        RunForm form = openForm("alice", "alice123", "5"); // submitTo addform
        // The notes contain pipes, quotes and a backslash. The check below requires them to arrive
        // JSON-escaped: each quote as \" and each backslash doubled.
        type(form, "r_notes", "Lanes A||B \"closed\" at C:\\Depot");
        button(form, form.getString(R.string.submit)).performClick();
        waitFor(form::isFinishing);
        waitFor(() -> DataDBDao.getInstance(form).getAllFormContent().isEmpty()); // taken for the dbpath "E2E/Road Report" only
        assertTrue(field(server, "submissions").toString().contains("Lanes A||B \\\"closed\\\" at C:\\\\Depot"));
    }

    @Test
    public void aFormSubmittedWhileTheServerIsDownIsSentByThePeriodicSubmit() throws Exception {
        RunForm form = openForm("alice", "alice123", "1");
        // The server is stopped before anything is typed, so the first send after Submit fails and
        // the form stays in the queue.
        server.stop();
        type(form, "c_site", "Depot");
        type(form, "c_mail", "ops@example.com");
        button(form, form.getString(R.string.next)).performClick();
        ShadowLooper.idleMainLooper();
        button(form, form.getString(R.string.submit)).performClick();
        waitFor(form::isFinishing);
        DataDBDao dao = DataDBDao.getInstance(form);
        Thread.sleep(1500); // the first send has failed
        // Exactly one queued row remains after the failed send.
        assertEquals(1, dao.getAllFormContent().size());

        server = BackendServer.start(8080, "stubs/server/seed.json");
        AlarmManager am = (AlarmManager) form.getSystemService(android.content.Context.ALARM_SERVICE);
        // The periodic submit is scheduled through AlarmManager; sending the alarm's PendingIntent
        // directly stands in for the alarm going off. The queue must then empty once the restarted
        // server takes the form.
        ShadowAlarmManager.ScheduledAlarm alarm = Shadows.shadowOf(am).getNextScheduledAlarm();
        alarm.operation.send();
        waitFor(() -> dao.getAllFormContent().isEmpty());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aPhotoIsDrawnOnInTheChosenColourAndWidthThenShownFullScreen() throws Exception {
        RunForm form = openForm("alice", "alice123", "2");
        // The popup's pick item starts a gallery activity for result, whose intent is captured so
        // a result can be returned for it.
        form.photoPopupWindow.getContentView().findViewById(R.id.ly_pick_photo).performClick();
        Intent gallery = Shadows.shadowOf(form).getNextStartedActivityForResult().intent;
        File shot = new File(form.getCacheDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(shot)) {
            Bitmap white = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
            white.eraseColor(Color.WHITE);
            white.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // RunFormTest.Gallery is registered under the authority used in the result Uri and is
        // given the path of the white PNG written above.
        Robolectric.setupContentProvider(RunFormTest.Gallery.class, "gallery");
        RunFormTest.Gallery.path = shot.getPath();
        Shadows.shadowOf(form).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://gallery/1")));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent drawIntent = Shadows.shadowOf(form).getNextStartedActivityForResult().intent;

        DrawImageActivity draw = Robolectric.buildActivity(DrawImageActivity.class, drawIntent).setup().get();
        draw.findViewById(R.id.iv_boldline).performClick();
        ((SeekBar) ((PopupWindow) field(draw, "popuStrokeWidth")).getContentView().findViewById(R.id.seekBar)).setProgress(8);
        draw.findViewById(R.id.iv_palette).performClick();
        ((PopupWindow) field(draw, "popuPaintColor")).getContentView().findViewById(R.id.color_blue).performClick();
        View canvas = (View) field(draw, "touchView");
        long t = SystemClock.uptimeMillis();
        // The stroke is a horizontal line at y = 50 from x = 20 to 180. With an 8 px width it
        // covers roughly y 46 to 54, so (100, 48) is blue and (100, 44) is still white.
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 50, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, 50, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 180, 50, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 180, 50, 0));
        draw.findViewById(R.id.iv_save).performClick();
        waitFor(draw::isFinishing);

        Intent result = Shadows.shadowOf(draw).getResultIntent();
        String saved = result.getStringExtra(DrawImageActivity.IMAGE_PATH);
        // The drawing is written to a new file rather than to the picked picture's path.
        assertFalse(saved.equals(shot.getPath()));
        Bitmap drawn = BitmapFactory.decodeFile(saved);
        assertEquals(Color.BLUE, drawn.getPixel(100, 48)); // within the 8 px line
        assertEquals(Color.WHITE, drawn.getPixel(100, 44)); // beside it

        // Handing the draw result back to RunForm puts the photo in the strip. Clicking item 0
        // then opens ImageReView with the same saved path.
        Shadows.shadowOf(form).receiveResult(drawIntent, Activity.RESULT_OK, result);
        AdapterView<?> strip = form.findViewById(R.id.horizontallistview);
        strip.performItemClick(null, 0, 0);
        Intent review = Shadows.shadowOf(form).getNextStartedActivity();
        assertEquals(saved, review.getStringExtra(DrawImageActivity.IMAGE_PATH));
        ImageReView full = Robolectric.buildActivity(ImageReView.class, review).setup().get();
        Bitmap shown = ((BitmapDrawable) ((ImageView) full.findViewById(R.id.draw_review_img)).getDrawable()).getBitmap();
        // Equal widths show that the full-screen view decodes the saved image at its full size.
        assertEquals(drawn.getWidth(), shown.getWidth());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aDrawingThatCannotBeWrittenIsNotReturned() throws Exception {
        android.content.Context app = RuntimeEnvironment.getApplication();
        File shot = new File(app.getCacheDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(shot)) {
            Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // A plain file is created under the name the folder would take, so the folder cannot be
        // created and saving must fail.
        assertTrue(new File(app.getExternalCacheDir(), "mobilee2e").createNewFile()); // its folder cannot be made
        Intent intent = new Intent(app, DrawImageActivity.class).putExtra(DrawImageActivity.IMAGE_PATH, shot.getPath());
        DrawImageActivity draw = Robolectric.buildActivity(DrawImageActivity.class, intent).setup().get();
        draw.findViewById(R.id.iv_save).performClick();
        // The wait ends on either outcome, so a drawing that is wrongly returned fails at once
        // instead of running out the wait.
        waitFor(() -> draw.isFinishing() || ShadowToast.getTextOfLatestToast() != null);
        assertEquals(draw.getString(R.string.save_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(draw.isFinishing());
    }
}
