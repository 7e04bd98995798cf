package com.e2e.project.e2e.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.baidu.android.pushservice.PushManager;
import com.e2e.AppTest;
import com.e2e.fetcher.WorkflowFetcher;
import com.e2e.project.e2e.orbeon.receiver.MyPushMessageReceiver;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPendingIntent;

import java.util.concurrent.atomic.AtomicBoolean;

/** The older tabbed home and the push service it and the drawer home start. */
public class ContactListTest extends AppTest {

    private static void push(String uid, String apitype, String datatype) {
        Intent message = new Intent(PushManager.ACTION_MESSAGE);
        message.setPackage(RuntimeEnvironment.getApplication().getPackageName());
        message.putExtra(PushManager.EXTRA_MESSAGE, "{\"aps\":{\"title\":\"New\",\"description\":\"Something for you\",\"uid\":\""
                + uid + "\",\"apitype\":\"" + apitype + "\",\"datatype\":\"" + datatype + "\",\"dataid\":\"1\"}}");
        RuntimeEnvironment.getApplication().sendBroadcast(message);
    }

    private static NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void homeRegistersTheDeviceForPushWithTheServer() throws Exception {
        login("alice", "alice123");
        waitFor(() -> server.device("alice") != null);
        JsonObject device = server.device("alice");
        String channel = RuntimeEnvironment.getApplication().getSharedPreferences("stub_pushservice", Context.MODE_PRIVATE)
                .getString(PushManager.EXTRA_CHANNEL_ID, null);
        assertEquals(channel, device.get("deviceToken").getAsString());
        assertTrue(device.get("device").getAsString().startsWith("Android"));
    }

    @Test
    public void pushForTheUserNotifiesAndRefreshesWorkflowsButNotForAnother() throws Exception {
        login("alice", "alice123");
        push("bob", "W", "approve");
        waitFor(() -> true);
        assertEquals(0, shadowOf(notifications()).size());

        AtomicBoolean refreshed = new AtomicBoolean();
        WorkflowFetcher.getInstance().getWorkflowDataSink().registerListener(bean -> refreshed.set(true));
        push("alice", "W", "approve");
        waitFor(refreshed::get);
        Notification n = shadowOf(notifications()).getNotification(MyPushMessageReceiver.NotifyWorkflow);
        assertNotNull(n);
        ShadowPendingIntent pending = shadowOf(n.contentIntent);
        assertEquals(LoginActivity.class.getName(), pending.getSavedIntent().getComponent().getClassName());
        assertEquals(1001, pending.getSavedIntent().getIntExtra("notify_type", 0));
    }
}
