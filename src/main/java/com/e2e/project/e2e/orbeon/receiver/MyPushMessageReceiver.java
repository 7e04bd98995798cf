/*
 * Receives push-service callbacks, turns incoming push messages into status-bar notifications and
 * reports this device's push registration to a server. onBind stores the bind result and starts a
 * MyRunnable thread that posts the stored user name, channel id, user id and app version as JSON.
 * onMessage parses the message's "aps" object and, only for the logged-in user, picks a branch by
 * apitype and datatype; each branch may start a refresh, increments a shared counter on
 * BeemApplication and posts a notification under a fixed id. onNotificationClicked opens the app's
 * launch activity, and onUnbind clears the bind flag.
 */
package com.e2e.project.e2e.orbeon.receiver;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.baidu.frontia.api.FrontiaPushMessageReceiver;
import com.e2e.fetcher.JobsFetcher;
import com.e2e.project.e2e.BeemApplication;
import com.e2e.project.e2e.R;
import com.e2e.project.e2e.orbeon.GetMessageApprovesTask;
import com.e2e.project.e2e.orbeon.GetWorkflowTask;
import com.e2e.project.e2e.ui.ContactList;
import com.e2e.project.e2e.ui.LoginActivity;
import com.e2e.project.e2e.ui.MessageFragment;
import com.e2e.project.e2e.ui.WorkflowFragment;
import com.e2e.project.e2e.utils.Utils;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MyPushMessageReceiver extends FrontiaPushMessageReceiver {
	/**
	 * Fixed notification ids, one per category; posting again with the same id replaces the shown
	 * notification, so each category has at most one entry and its number field carries the
	 * running count.
	 */
	public static final int NotifyWorkflow=0;
	public static final int NotifyMessageApprove=1;
	public static final int NotifyJobs=2;
	public static final int NotifyMessages=3;
	static final Logger logger = LoggerFactory
			.getLogger(MyPushMessageReceiver.class);
	/**
	 * Filled lazily from the application singleton on the first onMessage and kept for the life of
	 * this receiver instance.
	 */
	private BeemApplication beemApplication;

	/**
	 * 调用PushManager.startWork后，sdk将对push
	 * server发起绑定请求，这个过程是异步的。绑定请求的结果通过onBind返回。
	 * 这里把channel id和user id上报到应用server。
	 * 
	 * @param context
	 *            BroadcastReceiver的执行Context
	 * @param errorCode
	 *            绑定接口返回值，0 - 成功
	 * @param appid
	 *            应用id
	 * @param userId
	 *            应用user id
	 * @param channelId
	 *            应用channel id
	 * @param requestId
	 *            向服务端发起的请求id
	 */
	@Override
	public void onBind(Context context, int errorCode, String appid,
			String userId, String channelId, String requestId) {
		String responseString = "onBind errorCode=" + errorCode + " appid="
				+ appid + " userId=" + userId + " channelId=" + channelId
				+ " requestId=" + requestId;
		logger.debug(responseString);

		// The bind flag is set only on success, but the registration below is posted whatever
		// errorCode is.
		if (errorCode == 0) {
			// 绑定成功
			Utils.setBind(context, true);
		}
		try {
			// An empty string comes back when no user name is stored, and the server then receives
			// an empty uid.
			String mLogin = PreferenceManager.getDefaultSharedPreferences(
					context).getString("account_username", "");
			String versionName = "";
			// If the package lookup fails, versionName stays empty and the device field is just
			// "Android ".
			try {
				PackageInfo pi = context.getPackageManager().getPackageInfo(
						context.getPackageName(), 0);
				versionName = pi.versionName;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("uid", mLogin);
			jsonObject.put("deviceToken", channelId);
			jsonObject.put("device", "Android " + versionName);
			jsonObject.put("badge", "0");
			jsonObject.put("androiduserid", userId);
			// Receiver callbacks run on the main thread, where Android refuses network access, so
			// the POST is done on a separate thread.
			new Thread(new MyRunnable(jsonObject.toString())).start();

		} catch (JSONException e) {
			e.printStackTrace();
		}

		updateContent(context, responseString);
	}

	/**
	 * 接收透传消息的函数。
	 * 
	 * @param context
	 *            上下文
	 * @param message
	 *            推送的消息
	 * @param customContentString
	 *            自定义内容,为空或者json字符串
	 */
	@Override
	public void onMessage(Context context, String message,
			String customContentString) {
		String messageString = "透传消息 message=\"" + message
				+ "\" customContentString=" + customContentString;
		logger.debug(messageString);
		JSONObject NotifyJson;
		try {
			if (beemApplication == null) {
				beemApplication = BeemApplication.getInstance();
			}

			// The message must be a JSON object holding an "aps" object; any missing field throws
			// JSONException, which skips everything below, including the NOTIFICATION flag.
			NotifyJson = new JSONObject(message);
			JSONObject messageJson = NotifyJson.getJSONObject("aps");
			String contentTitle = messageJson.getString("title");
			String contentText = messageJson.getString("description");
			String contentUid = messageJson.getString("uid");
			String contentApiType = messageJson.getString("apitype");
			// 必须字段，缺失时抛出JSONException
			messageJson.getString("dataid");
			String contentDatatype = messageJson.getString("datatype");
			
			String mLogin = PreferenceManager.getDefaultSharedPreferences(
					context).getString("account_username", "");

			// A push addressed to another uid posts nothing, but the NOTIFICATION flag below is
			// still set.
			if (mLogin.equals(contentUid)) {
				// 提示消息
				NotificationManager notificationManager = (NotificationManager) context
						.getSystemService(Context.NOTIFICATION_SERVICE);
				int icon = R.drawable.notify_icon;
				long when = System.currentTimeMillis();
				// One notification is built before the branch choice; an apitype that matches no
				// branch leaves it built but never posted.
				Notification notification = new Notification(icon,contentText, when);// 创建通知栏图标
				notification.defaults |= Notification.DEFAULT_SOUND;// 设置为默认声音
				notification.defaults |= Notification.DEFAULT_LIGHTS;// 设置为默认的灯光闪烁模式
				notification.flags |= Notification.FLAG_AUTO_CANCEL;   // 点击后自动取消
				
				// Tapping any of these notifications opens LoginActivity, and the notify_type
				// extra tells it which category was tapped.
				Intent intent = new Intent(context, LoginActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
				// contactList stays null when another app's activity is in front, and the refresh
				// tasks below then receive null.
				ContactList contactList=null;
				if(!isApplicationBroughtToBackground(context)){
					contactList=ContactList.getInstance();
				}
				
			// Workflow pushes refresh the workflow list through GetWorkflowTask into the list view
			// of WorkflowFragment.newInstance(); the counter makes the third workflow push show
			// number 3 on notification id 0.
			if("W".equals(contentApiType)){
				GetWorkflowTask getWorkflowTask=new GetWorkflowTask(context, contactList);
				getWorkflowTask.setListView(WorkflowFragment.newInstance().expandablelistview);
				getWorkflowTask.execute();
				BeemApplication.WorkflowNotifyNum++;
				notification.number = BeemApplication.WorkflowNotifyNum;
				intent.putExtra("notify_type", BeemApplication.NOTIFY_BY_WORKFLOW);
				// The workflow, approve and jobs branches share request code R.string.app_name
				// with the same LoginActivity intent; because intent matching ignores extras,
				// FLAG_UPDATE_CURRENT rewrites the one shared PendingIntent, so a tap on any of
				// those notifications carries the notify_type of whichever was posted last.
				PendingIntent contentIntent = PendingIntent.getActivity(
						context.getApplicationContext(), R.string.app_name, intent, PendingIntent.FLAG_UPDATE_CURRENT);
				notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);
				notificationManager.notify(NotifyWorkflow, notification);
			} else if("M".equals(contentApiType)&& contentDatatype.equals("approve")){
				GetMessageApprovesTask getMessageApprovesTask=new GetMessageApprovesTask(context,contactList);
				getMessageApprovesTask.setListView(MessageFragment.newInstance().expandablelistview);
				getMessageApprovesTask.execute();
				BeemApplication.MessageApproveNotifyNum++;
				notification.number = BeemApplication.MessageApproveNotifyNum;
				intent.putExtra("notify_type", BeemApplication.NOTIFY_BY_MESSAGEAPPROVE);
				PendingIntent contentIntent = PendingIntent.getActivity(
						context.getApplicationContext(), R.string.app_name, intent, PendingIntent.FLAG_UPDATE_CURRENT);
				notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);
				notificationManager.notify(NotifyMessageApprove, notification);
			} else if("M".equals(contentApiType)&&contentDatatype.equals("newmessage")){
				// New-message pushes start no refresh; request code R.string.app_main keeps their
				// PendingIntent separate from the one shared by the other branches.
				BeemApplication.MessagesNotifyNum++;
				notification.number = BeemApplication.MessagesNotifyNum;
				intent.putExtra("notify_type", BeemApplication.NOTIFY_BY_MESSAGEAPPROVE);
				PendingIntent contentIntent = PendingIntent.getActivity(
						context, R.string.app_main, intent, PendingIntent.FLAG_UPDATE_CURRENT);
				notification.setLatestEventInfo(context.getApplicationContext(), contentTitle, contentText, contentIntent);
				notificationManager.notify(NotifyMessages, notification);
			}else if("JE".equals(contentApiType)||"D".equals(contentApiType)){
				// apitype JE or D both start a jobs fetch and count toward the same jobs
				// notification.
				JobsFetcher.getInstance().fetch();
				BeemApplication.JOBSNOTIFYNUM++;
				notification.number = BeemApplication.JOBSNOTIFYNUM;
				intent.putExtra("notify_type", BeemApplication.NOTIFY_BY_JOBS);
				PendingIntent contentIntent = PendingIntent.getActivity(
						context.getApplicationContext(), R.string.app_name, intent, PendingIntent.FLAG_UPDATE_CURRENT);
				notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);
				notificationManager.notify(NotifyJobs, notification);
			}

			}
		
			// Set after any message that parsed, whether or not a notification was posted.
			BeemApplication.NOTIFICATION = true;

		} catch (JSONException e) {
			e.printStackTrace();
		}

		System.out.println("onMessage:" + messageString);
	}

	/**
	 * 接收通知点击的函数。
	 * 
	 * @param context
	 *            上下文
	 * @param title
	 *            推送的通知的标题
	 * @param description
	 *            推送的通知的描述
	 * @param customContentString
	 *            自定义内容，为空或者json字符串
	 */
	@Override
	public void onNotificationClicked(Context context, String title,
			String description, String customContentString) {
		logger.debug("onNotifcationClicked");

		try {
			// The package's launch intent is used so that a tap opens the app's normal entry
			// activity.
			PackageInfo info = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			String packageNames = info.packageName;
			Intent package_launch = context.getPackageManager()
					.getLaunchIntentForPackage(packageNames);
			// Without a launch activity, the tap falls back to viewing the package in the store
			// through a market URI.
			if (package_launch == null) {
				package_launch = new Intent(Intent.ACTION_VIEW);
				package_launch.setData(Uri.parse("market://details?id="
						+ packageNames));
			}
			// SINGLE_TOP reuses the top activity instead of stacking a second copy when it is
			// already on top.
			package_launch.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			context.startActivity(package_launch);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * setTags() 的回调函数。
	 * 
	 * @param context
	 *            上下文
	 * @param errorCode
	 *            错误码。0表示某些tag已经设置成功；非0表示所有tag的设置均失败。
	 * @param sucessTags
	 *            设置成功的tag
	 * @param failTags
	 *            设置失败的tag
	 * @param requestId
	 *            分配给对云推送的请求的id
	 */
	@Override
	public void onSetTags(Context context, int errorCode,
			List<String> sucessTags, List<String> failTags, String requestId) {
		String responseString = "onSetTags errorCode=" + errorCode
				+ " sucessTags=" + sucessTags + " failTags=" + failTags + " requestId="
				+ requestId;
		logger.debug(responseString);
		updateContent(context, responseString);
	}

	/**
	 * delTags() 的回调函数。
	 * 
	 * @param context
	 *            上下文
	 * @param errorCode
	 *            错误码。0表示某些tag已经删除成功；非0表示所有tag均删除失败。
	 * @param sucessTags
	 *            成功删除的tag
	 * @param failTags
	 *            删除失败的tag
	 * @param requestId
	 *            分配给对云推送的请求的id
	 */
	@Override
	public void onDelTags(Context context, int errorCode,
			List<String> sucessTags, List<String> failTags, String requestId) {
		String responseString = "onDelTags errorCode=" + errorCode
				+ " sucessTags=" + sucessTags + " failTags=" + failTags
				+ " requestId=" + requestId;
		logger.debug(responseString);
		updateContent(context, responseString);
	}

	/**
	 * listTags() 的回调函数。
	 * 
	 * @param context
	 *            上下文
	 * @param errorCode
	 *            错误码。0表示列举tag成功；非0表示失败。
	 * @param tags
	 *            当前应用设置的所有tag。
	 * @param requestId
	 *            分配给对云推送的请求的id
	 */
	@Override
	public void onListTags(Context context, int errorCode, List<String> tags,
			String requestId) {
		String responseString = "onListTags errorCode=" + errorCode + " tags="
				+ tags;
		logger.debug(responseString);
		updateContent(context, responseString);
	}

	/**
	 * PushManager.stopWork() 的回调函数。
	 * 
	 * @param context
	 *            上下文
	 * @param errorCode
	 *            错误码。0表示从云推送解绑定成功；非0表示失败。
	 * @param requestId
	 *            分配给对云推送的请求的id
	 */
	@Override
	public void onUnbind(Context context, int errorCode, String requestId) {
		String responseString = "onUnbind errorCode=" + errorCode
				+ " requestId = " + requestId;
		logger.debug(responseString);

		// The bind flag is cleared only when the unbind succeeded, so a failed unbind leaves the
		// device marked as bound.
		if (errorCode == 0) {
			// 解绑定成功
			Utils.setBind(context, false);
		}
		updateContent(context, responseString);
	}

	private void updateContent(Context context, String content) {
	}

	/**
	 * Holds the registration JSON built in onBind and sends it once from its own thread.
	 */
	class MyRunnable implements Runnable{
		String contentJson;
		
		public MyRunnable(String contentJson) {
			super();
			this.contentJson = contentJson;
		}


		@Override
		public void run() {
			try {
				// After URL encoding every character is ASCII, so writeBytes, which writes only
				// the low byte of each char, loses nothing.
				String jsonform = URLEncoder.encode(contentJson, "utf-8");
				URL url = new URL("https://push.example:8080/prod//pushnotification/adddevice");
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.setDoOutput(true);
				conn.setRequestMethod("POST");
				conn.setRequestProperty("isInternal", "isInternal");
				conn.setRequestProperty("Content-Type", "application/json");
				
				DataOutputStream out = new DataOutputStream(conn.getOutputStream());
				out.writeBytes(jsonform);
				out.flush();
				out.close();

				// getInputStream sends the request and blocks until the response arrives; a
				// failing status or network error surfaces as IOException, which is printed and
				// never retried.
				InputStream is = conn.getInputStream();
				BufferedReader reader = new BufferedReader(new InputStreamReader(is));
				StringBuilder sb = new StringBuilder();
				String line = null;
				try {
					// The response is read to its end and only then is the stream closed in the
					// finally block.
					while ((line = reader.readLine()) != null) {
						sb.append(line + "\n");
					}
				} finally {
					try {
						is.close();
					} catch (IOException e) {
						logger.error(e.getMessage(), e);
					}
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (ProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}

		
	}
	
	/**
	 * Returns true only when the top activity of the most recent task belongs to another package;
	 * it feeds the choice above of whether to hand ContactList to the refresh tasks.
	 */
	public static boolean isApplicationBroughtToBackground(final Context context) {  
	    ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);  
	    List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);  
	    // An empty task list counts as foreground and returns false.
	    if (!tasks.isEmpty()) {  
	        ComponentName topActivity = tasks.get(0).topActivity;  
	        if (!topActivity.getPackageName().equals(context.getPackageName())) {  
	            return true;  
	        }  
	    }  	  
	    return false;  
	} 
}
