/*
 * Base class for Robolectric tests that drive the app through its real screens against a local
 * BackendServer. Each test class gets a server started from the seed file. Each test records
 * exceptions thrown on other threads and fails on them. After each test the form workers are
 * stopped, running app threads are waited for, and the static fields of the app's singletons are
 * cleared, so the next test starts from nothing. Helpers log in through the login form, run the
 * main looper until a condition holds, read preferences and click views.
 */
package com.e2e;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;

import com.e2e.project.e2e.BeemApplication;
import com.e2e.project.e2e.R;
import com.e2e.project.e2e.ui.LoginActivity;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import e2e.backend.BackendServer;

/** Base of the app's tests: the backend stand-in on a fresh seed per class, and the app's singletons reset per test. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * Static and non-final, so subclasses can stop it and assign a restarted server, as
     * MessageSubmitHelperTest does before each test.
     */
    protected static BackendServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // Started once per class, so data changed by one test stays for the next test of the same
        // class unless a subclass restarts the server.
        server = BackendServer.start(8080, "stubs/server/seed.json");
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** What this test's background threads threw uncaught. */
    private static final List<Throwable> uncaught = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void keepTheProcess() {
        // Cleared first, because failOnUncaught throws without emptying the list.
        uncaught.clear();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> uncaught.add(e)); // the app's own ends the process
    }

    /** A background thread's crash fails the test that saw it. */
    @After
    public void failOnUncaught() {
        if (!uncaught.isEmpty()) {
            // Only the first throwable becomes the cause of the failure.
            throw new AssertionError("uncaught on a background thread", uncaught.get(0));
        }
    }

    /** The next test has a new application and database: drop what the app's static singletons kept of this one. */
    @After
    public void resetSingletons() throws Exception {
        BeemApplication.getInstance().resetFormWorkers(false); // their loops would reach the next test's database
        // and the fetches and posts still running finish first: one ending after the reset would build the singletons
        // again from this test's application (a worker idle in its wait does nothing)
        long end = System.currentTimeMillis() + 10000;
        // A thread counts as busy app work when it is not this thread, has a stack, its top frame
        // is not wait and some frame belongs to a com.e2e. class. A worker blocked in Object.wait
        // is idle; one in a socket read is not.
        while (System.currentTimeMillis() < end && Thread.getAllStackTraces().entrySet().stream().anyMatch(t -> t.getKey() != Thread.currentThread()
                && t.getValue().length > 0 && !t.getValue()[0].getMethodName().equals("wait")
                && Arrays.stream(t.getValue()).anyMatch(frame -> frame.getClassName().startsWith("com.e2e.")))) {
            Thread.sleep(20);
        }
        // Classes are named as strings and loaded with Class.forName, so a renamed or removed
        // class fails here with ClassNotFoundException.
        for (String name : new String[]{"com.e2e.project.e2e.orbeon.db.DataDBDao", "com.e2e.project.e2e.orbeon.db.DataDBOpenHelper",
                "com.e2e.fetcher.AppsFetcher", "com.e2e.fetcher.JobsFetcher", "com.e2e.fetcher.WorkflowFetcher",
                "com.e2e.fetcher.PendingWorkflowFetcher", "com.e2e.fetcher.MessageBoardFetcher", "com.e2e.submitter.JobsSubmitter",
                "com.e2e.project.e2e.orbeon.JobsHelper", "com.e2e.project.e2e.orbeon.WorkflowHelper",
                "com.e2e.project.e2e.orbeon.MessageApprovesHelper", "com.e2e.project.e2e.orbeon.OrbeonFormHelper",
                "com.e2e.project.e2e.orbeon.MessageSubmitHelper", "com.e2e.project.e2e.orbeon.ApprovedSubmitHelper",
                "com.e2e.project.e2e.orbeon.BusinessLogicSubmitHelper", "com.e2e.ui.widget.timesheet.TimesheetDataSource"}) {
            for (Field f : Class.forName(name).getDeclaredFields()) {
                // Only static, non-final reference fields are cleared, because a final field
                // cannot be set this way and a primitive cannot take null.
                if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers()) && !f.getType().isPrimitive()) {
                    f.setAccessible(true);
                    // The object argument is null because the fields are static.
                    f.set(null, null);
                }
            }
        }
    }

    /** Runs the main looper and lets background work finish until the condition holds (10 s at most). */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Runs the main thread's queued tasks before each check, so posted callbacks such as
            // result deliveries get their turn.
            ShadowLooper.idleMainLooper();
            if (condition.call()) return;
            // The deadline is tested after the check, so one last check runs even after 10 s have
            // passed.
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            Thread.sleep(20);
        }
    }

    /** Starts the launcher and logs in through its form, as a user does; returns the activity it opens. */
    protected static Activity login(String user, String password) throws Exception {
        return loginController(user, password).get();
    }

    /** Like login, but returns the opened activity's controller, to play the host's later steps on it. */
    protected static ActivityController<? extends Activity> loginController(String user, String password) throws Exception {
        // setup takes the activity through create, start and resume.
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity activity = login.get();
        ((EditText) activity.findViewById(R.id.account_username)).setText(user);
        ((EditText) activity.findViewById(R.id.account_password)).setText(password);
        activity.findViewById(R.id.login_button).performClick();
        // started intents stay on one stack for the whole test: wait for this user's own login
        waitFor(() -> Shadows.shadowOf(activity).peekNextStartedActivity() != null && user.equals(pref("account_username")));
        // getNextStartedActivity also removes the intent from the stack, unlike the peek above.
        Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
        // The started class is taken from the intent's component and built with that intent, so
        // its extras reach it; the cast is unchecked.
        return Robolectric.buildActivity((Class<? extends Activity>) Class.forName(next.getComponent().getClassName()), next).setup();
    }

    protected static String pref(String key) {
        // String.valueOf turns a missing key into the text "null" and any stored type into text,
        // so callers compare strings.
        return String.valueOf(PreferenceManager.getDefaultSharedPreferences(BeemApplication.getInstance()).getAll().get(key));
    }

    protected static void click(Activity activity, int id) {
        // An id absent from the layout gives null, and performClick then throws
        // NullPointerException.
        View v = activity.findViewById(id);
        v.performClick();
    }
}
