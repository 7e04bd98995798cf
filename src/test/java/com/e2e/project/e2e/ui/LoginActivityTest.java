package com.e2e.project.e2e.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.e2e.AppTest;
import com.e2e.project.e2e.BeemApplication;
import com.e2e.project.e2e.R;
import com.e2e.ui.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class LoginActivityTest extends AppTest {

    @Test
    public void launcherShowsLoginAndRefusesEmptyFields() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
        assertTrue(RuntimeEnvironment.getApplication() instanceof BeemApplication);
        assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());

        login.findViewById(R.id.login_button).performClick();
        assertEquals(login.getString(R.string.user_empty), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void logsInAgainstTheServerAndOpensTheHomeScreen() throws Exception {
        assertTrue(login("alice", "alice123") instanceof MainActivity);
        assertEquals("alice", pref("account_username"));
        assertEquals("1", pref("account_power"));
    }
}
