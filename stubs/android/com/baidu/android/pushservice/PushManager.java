// Stand-in for the Baidu push SDK: a local push service. startWork answers at once with a bind
// result broadcast to the app's own push receiver; nothing is sent off the device.
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Unlike the Baidu SDK, which binds through Baidu's push servers and reports the result later,
 * startWork here ignores loginType, makes up the channel and user ids once, keeps them in shared
 * preferences and at once broadcasts a successful bind to the app's own package.
 */
public class PushManager {

    public static final String ACTION_MESSAGE = "com.baidu.android.pushservice.action.MESSAGE";
    public static final String ACTION_RECEIVE = "com.baidu.android.pushservice.action.RECEIVE";
    public static final String ACTION_NOTIFICATION_CLICK = "com.baidu.android.pushservice.action.notification.CLICK";

    // ACTION_MESSAGE extras
    public static final String EXTRA_MESSAGE = "message_string";
    public static final String EXTRA_CUSTOM_CONTENT = "custom_content";
    // ACTION_NOTIFICATION_CLICK extras (plus EXTRA_CUSTOM_CONTENT)
    public static final String EXTRA_NOTIFICATION_TITLE = "notification_title";
    public static final String EXTRA_NOTIFICATION_DESCRIPTION = "notification_description";
    // ACTION_RECEIVE extras
    public static final String EXTRA_METHOD = "method";
    public static final String METHOD_BIND = "method_bind";
    public static final String METHOD_UNBIND = "method_unbind";
    public static final String EXTRA_ERROR_CODE = "error_code";
    public static final String EXTRA_APP_ID = "app_id";
    public static final String EXTRA_USER_ID = "user_id";
    public static final String EXTRA_CHANNEL_ID = "channel_id";
    public static final String EXTRA_REQUEST_ID = "request_id";

    private static final String PREFS = "stub_pushservice";

    public static void startWork(Context context, int loginType, String apiKey) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String channelId = prefs.getString(EXTRA_CHANNEL_ID, null);
        String userId = prefs.getString(EXTRA_USER_ID, null);
        if (channelId == null || userId == null) {
            channelId = UUID.randomUUID().toString().replace("-", "");
            userId = String.valueOf(Math.abs(UUID.randomUUID().getMostSignificantBits()));
            prefs.edit().putString(EXTRA_CHANNEL_ID, channelId).putString(EXTRA_USER_ID, userId).commit();
        }
        Intent intent = new Intent(ACTION_RECEIVE);
        intent.setPackage(context.getPackageName());
        intent.putExtra(EXTRA_METHOD, METHOD_BIND);
        intent.putExtra(EXTRA_ERROR_CODE, 0);
        intent.putExtra(EXTRA_APP_ID, apiKey);
        intent.putExtra(EXTRA_USER_ID, userId);
        intent.putExtra(EXTRA_CHANNEL_ID, channelId);
        intent.putExtra(EXTRA_REQUEST_ID, UUID.randomUUID().toString());
        context.sendBroadcast(intent);
    }
}
