/*
 * Robolectric tests that follow the employee search from the home screen's search menu item to the
 * details screen, load the profile fragment for the logged-in account, and use the app's content
 * provider on the job and workflow tables. Robolectric only records the activities the app starts.
 * Each test therefore takes the recorded intent and builds the next activity from it, so that
 * activity gets the same extras.
 */
package com.e2e.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.e2e.AppTest;
import com.e2e.project.e2e.R;
import com.e2e.project.e2e.orbeon.db.DataDBOpenHelper;
import com.e2e.ui.fragment.MyProfileFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Employee search and profile, and the jobs/workflows content provider, for a logged-in user. */
public class UserSearchActivityTest extends AppTest {

    @Test
    public void searchListsEmployeesAndATapShowsTheDetails() throws Exception {
        Activity home = login("alice", "alice123");
        // Clicking the search item only records a started intent; the search activity is then
        // built from it.
        shadowOf(home).clickMenuItem(R.id.menu_search);
        Intent next = shadowOf(home).getNextStartedActivity();
        UserSearchActivity search = Robolectric.buildActivity(UserSearchActivity.class, next).setup().get();
        EditText input = search.findViewById(R.id.user_search_input);
        input.setText("bob");
        // The search starts on the editor's search action, and results arrive later, so the test
        // waits for exactly one adapter item.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        RecyclerView list = search.findViewById(R.id.userSearchResultView);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        // A RecyclerView creates no child views until it is measured and laid out, so it is given
        // a 480 by 800 frame before the first row is read.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        TextView name = list.getChildAt(0).findViewById(R.id.nameTextView);
        assertEquals("Bob Lee", name.getText().toString());

        list.getChildAt(0).performClick();
        Intent details = shadowOf(search).getNextStartedActivity();
        UserDetailsActivity shown = Robolectric.buildActivity(UserDetailsActivity.class, details).setup().get();
        // The details screen must show the same name as the tapped row, and an email that starts
        // with the searched name.
        assertEquals(name.getText().toString(), ((TextView) shown.findViewById(R.id.user_details_name)).getText().toString());
        assertTrue(((TextView) shown.findViewById(R.id.user_details_email)).getText().toString().startsWith("bob@"));
    }

    @Test
    public void profileShowsTheLoggedInUsersNameAndEmail() throws Exception {
        MainActivity home = (MainActivity) login("alice", "alice123");
        MyProfileFragment profile = new MyProfileFragment();
        // commitNow attaches the fragment to the content view at once, so its view exists on the
        // next line; the email text arrives later and is polled against the stored account_email.
        home.getSupportFragmentManager().beginTransaction().add(android.R.id.content, profile).commitNow();
        TextView email = profile.getView().findViewById(R.id.email_address);
        waitFor(() -> email.getText().toString().equals(pref("account_email")));
        assertEquals(pref("account_name"), ((TextView) profile.getView().findViewById(R.id.my_name)).getText().toString());
    }

    @Test
    public void providerQueriesJobsAndUpdatesWorkflows() throws Exception {
        login("alice", "alice123");
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Uri jobs = Uri.parse("content://com.e2e.projectProvider/job_table");
        // The job table has rows only after the login's jobs fetch has stored them, so the query
        // is repeated until it returns at least one row for the user; try-with-resources closes
        // each cursor.
        waitFor(() -> {
            try (Cursor c = resolver.query(jobs, new String[]{"name"}, "user=?", new String[]{"alice"}, null)) {
                return c.getCount() > 0;
            }
        });

        ContentValues row = new ContentValues();
        row.put("user", "alice");
        row.put("id", 77);
        row.put("status", "pending");
        // A workflow row with id 77 is written straight to the database, then changed through the
        // provider. update must report exactly one row, and the status read back must be the new
        // value.
        DataDBOpenHelper.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase().insert("workflow_table", null, row);
        ContentValues done = new ContentValues();
        done.put("status", "approved");
        Uri workflows = Uri.parse("content://com.e2e.projectProvider/workflow_table");
        assertEquals(1, resolver.update(workflows, done, "id=?", new String[]{"77"}));
        try (Cursor c = resolver.query(workflows, new String[]{"status"}, "id=?", new String[]{"77"}, null)) {
            c.moveToFirst();
            assertEquals("approved", c.getString(0));
        }
    }
}
