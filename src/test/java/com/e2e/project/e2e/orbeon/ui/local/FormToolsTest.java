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

/** eServices jobs 6-9: business logic, the offline queue, the photo tools and the timesheet control. */
public class FormToolsTest extends AppTest {

    /** Logs in (the home screen syncs the forms) and opens the form as the eServices grid does. */
    private static RunForm openForm(String user, String password, String formId) throws Exception {
        login(user, password);
        waitFor(() -> {
            OrbeonAppBean app = DataDBDao.getInstance(RuntimeEnvironment.getApplication()).queryAppsBean(formId);
            return !app.forms.isEmpty() && app.forms.get(0).form != null;
        });
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RunForm.class)
                .putExtra(RunForm.KEY_EXTRA_FORM_ITEM, formId);
        return Robolectric.buildActivity(RunForm.class, intent).setup().get();
    }

    private static <T extends View> List<T> views(View root, Class<T> type) {
        List<T> out = new ArrayList<>();
        if (type.isInstance(root)) out.add(type.cast(root));
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) out.addAll(views(((ViewGroup) root).getChildAt(i), type));
        }
        return out;
    }

    private static Button button(Activity a, String text) {
        for (Button b : views(a.getWindow().getDecorView(), Button.class)) {
            if (b.getText().toString().equals(text) && b.isShown()) return b;
        }
        throw new AssertionError("no button " + text);
    }

    /** Types into one hour cell of the timesheet through its cell editor. */
    private static void enterHours(Activity a, int position, String hours) {
        GridView grid = a.findViewById(R.id.myGrid);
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
        picker.updateDate(2026, 10, 4); // Wednesday 2026-11-04
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("2026-11-04", ((Button) form.findViewById(R.id.DatePicker)).getText().toString());
        waitFor(submit::isEnabled);

        GridView grid = form.findViewById(R.id.myGrid);
        int cols = grid.getNumColumns();
        enterHours(form, cols, "8");
        enterHours(form, cols + 1, "30"); // more than a day has
        assertEquals("32", ((TextView) form.findViewById(R.id.CellTotalValue)).getText().toString());

        form.findViewById(R.id.timesheet_reset).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("0", ((TextView) form.findViewById(R.id.CellTotalValue)).getText().toString());

        enterHours(form, cols, "7.5");
        form.findViewById(R.id.timesheet_save).performClick();
        assertEquals(form.getString(R.string.timesheet_Save_Done), ShadowToast.getTextOfLatestToast());

        submit.performClick();
        waitFor(form::isFinishing);

        RunForm again = Robolectric.buildActivity(RunForm.class, form.getIntent()).setup().get();
        assertEquals("2026-11-04", ((Button) again.findViewById(R.id.DatePicker)).getText().toString());
        waitFor(() -> again.getString(R.string.submit_already).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(button(again, again.getString(R.string.submit)).isEnabled());
    }
}
