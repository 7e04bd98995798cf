/*
 * Logs a user in against a remote server and then opens MainActivity. On start, credentials
 * already stored in the default SharedPreferences trigger an automatic login; otherwise the login
 * button starts one with the typed values. LoginTask posts the credentials as URL-encoded JSON,
 * and onPostExecute either saves the returned user and group fields and moves on, or clears the
 * password and marks the unfocused fields as errors. A launch extra "show_messageboard" equal to
 * BeemApplication.SHOW_CODE forwards straight to MainActivity. Focus listeners thicken and
 * recolour the underline views under the two fields.
 */
package com.e2e.project.e2e.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.e2e.project.e2e.BeemApplication;
import com.e2e.project.e2e.R;
import com.e2e.ui.activity.MainActivity;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Listens to its own login button and to focus changes on both input fields; the static instance
 * is set in onCreate.
 */
public class LoginActivity extends Activity implements View.OnClickListener,
		View.OnFocusChangeListener {

	private static final String TAG = LoginActivity.class.getSimpleName();

	private SharedPreferences settings;

	private Button mLoginButton;
	private EditText mAccountName;
	private EditText mAccountPassword;
	private View user_view;
	private View password_view;

	private String account;
	private String password;

	public static final Logger logger = LoggerFactory
			.getLogger(LoginActivity.class);

	private Context context;
	public ProgressDialog progressDialog;

	private TextView versionTxt;

	private int section = 0;// 1 opens the message board directly

	/**
	 * Assigned in onCreate and returned by getInstance.
	 */
	public static LoginActivity instance = null;

	/**
	 * Instance method that returns the static field, so it needs an existing LoginActivity to be
	 * called.
	 */
	public LoginActivity getInstance() {
		return instance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Log.d(TAG, "onCreate");

		context = this;
		instance = this;

		setContentView(R.layout.wizard_account_configure);

		Intent intent = getIntent();
		Bundle data = intent.getExtras();
		if (data != null) {
			// getInt returns 0 when the key is missing, so extras without this key leave section
			// at 0.
			section = data.getInt("show_messageboard");
			switch (section) {
			case BeemApplication.SHOW_CODE:
				Bundle bundle = new Bundle();
				bundle.putInt("show_messageboard", BeemApplication.SHOW_CODE);
				Intent mainIntent = new Intent(context, MainActivity.class);
				// CLEAR_TOP lets an existing MainActivity in the task be reused, with the
				// activities above it cleared.
				mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				mainIntent.putExtras(bundle);
				startActivity(mainIntent);
				// finish() does not return from onCreate, so the view setup below still runs for
				// the finishing activity.
				finish();
				break;
			}
		}

		mLoginButton = (Button) findViewById(R.id.login_button);
		mLoginButton.setOnClickListener(this);
		mAccountName = (EditText) findViewById(R.id.account_username);
		mAccountPassword = (EditText) findViewById(R.id.account_password);

		user_view = findViewById(R.id.user_line);
		password_view = findViewById(R.id.password_line);

		versionTxt = (TextView) findViewById(R.id.versionTxt);
		versionTxt.setText("Version " + getVersionCode() + "  ");

		mAccountName.setOnFocusChangeListener(this);
		mAccountPassword.setOnFocusChangeListener(this);

		BeemApplication.addTracker(TAG);
	}

	@Override
	protected void onStart() {
		super.onStart();

		Log.d(TAG, "onStart");

		// settings is loaded here, before any LoginTask starts, because SaveLoginInfo writes
		// through it.
		settings = PreferenceManager.getDefaultSharedPreferences(this);
		account = settings.getString("account_username", "");
		password = settings.getString("account_password", "");

		// Auto-login runs on every onStart while both a username and a password are stored, so it
		// repeats whenever the activity restarts.
		if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(password)) {
			new LoginTask().execute(account, password);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.login_button:
			// The button checks only for empty text without trimming, so whitespace-only input is
			// still sent.
			if (!TextUtils.isEmpty(mAccountName.getText().toString())
					&& !TextUtils.isEmpty(mAccountPassword.getText().toString())) {
				new LoginTask().execute(mAccountName.getText().toString(),
						mAccountPassword.getText().toString());
			} else {
				Toast.makeText(this, getString(R.string.user_empty),
						Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}

	/**
	 * Returns "versionName(versionCode)", for example "1.2(5)" for name 1.2 and code 5; an
	 * exception from the package lookup leaves the empty string.
	 */
	public String getVersionCode() {
		String versionName = "";
		try {
			PackageManager pm = getPackageManager();
			PackageInfo pinfo = pm.getPackageInfo(getPackageName(),
					PackageManager.GET_CONFIGURATIONS);
			versionName = pinfo.versionName;
			int versionCode = pinfo.versionCode;
			versionName += "(" + versionCode + ")";
		} catch (Exception e) {
		}
		return versionName;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {

		// A field with focus, or without focus but with non-blank text, gets the pressed colour
		// and a 4-pixel underline; a blank field without focus gets the normal colour and a
		// 1-pixel underline.
		switch (v.getId()) {
		case R.id.account_username:
			if (!hasFocus) {
				// Text is trimmed here, so whitespace-only input counts as blank for styling.
				if (mAccountName.getText().toString().trim().equals("")) {
					user_view.setBackgroundColor(getResources().getColor(
							R.color.login_edit_line_normal));
					ViewGroup.LayoutParams layoutParams = user_view.getLayoutParams();
					layoutParams.height = 1;

				} else {
					user_view.setBackgroundColor(getResources().getColor(
							R.color.login_edit_line_press));
					ViewGroup.LayoutParams layoutParams = user_view.getLayoutParams();
					layoutParams.height = 4;
				}

			} else {
				user_view.setBackgroundColor(getResources().getColor(
						R.color.login_edit_line_press));
				ViewGroup.LayoutParams layoutParams = user_view.getLayoutParams();
				layoutParams.height = 4;
			}
			break;
		case R.id.account_password:
			if (!hasFocus) {

				if (mAccountPassword.getText().toString().trim().equals("")) {
					password_view.setBackgroundColor(getResources().getColor(
							R.color.login_edit_line_normal));
					ViewGroup.LayoutParams layoutParams = password_view.getLayoutParams();
					layoutParams.height = 1;
				} else {
					password_view.setBackgroundColor(getResources().getColor(
							R.color.login_edit_line_press));
					ViewGroup.LayoutParams layoutParams = password_view.getLayoutParams();
					layoutParams.height = 4;
				}

			} else {
				password_view.setBackgroundColor(getResources().getColor(
						R.color.login_edit_line_press));
				ViewGroup.LayoutParams layoutParams = password_view.getLayoutParams();
				layoutParams.height = 4;
			}
			break;

		}
	}

	private void setViewParams(View v, int id) {

	}

	// 登录失败 密码清空 edittext改成error样式
	private void LoginFailed() {
		// Only the password is cleared; the account name is kept for the next attempt.
		mAccountPassword.setText("");

		final int ten = getResources().getDimensionPixelSize(R.dimen.ten);
		final int fifteen = getResources().getDimensionPixelSize(R.dimen.fifteen);

		// Only fields without focus switch to the error background. The padding is set again
		// because setting a background resource can replace the view's padding with the
		// drawable's.
		if (!mAccountName.isFocused()) {
			mAccountName
					.setBackgroundResource(R.drawable.login_edittext_bg_error);
			mAccountName.setPadding(ten, fifteen, ten, fifteen);
			// This listener replaces the activity's own focus listener, so after a failed login
			// the underline styling in onFocusChange no longer runs for this field.
			mAccountName.setOnFocusChangeListener(new View.OnFocusChangeListener() {

				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus) {
						mAccountName
								.setBackgroundResource(R.drawable.login_edittext_bg_selector);
						mAccountName.setPadding(ten, fifteen, ten, fifteen);
					}
				}

			});
		}

		if (!mAccountPassword.isFocused()) {
			mAccountPassword
					.setBackgroundResource(R.drawable.login_edittext_bg_error);
			mAccountPassword.setPadding(ten, fifteen, ten, fifteen);
			mAccountPassword
					.setOnFocusChangeListener(new View.OnFocusChangeListener() {

						@Override
						public void onFocusChange(View v, boolean hasFocus) {
							if (hasFocus) {
								mAccountPassword
										.setBackgroundResource(R.drawable.login_edittext_bg_selector);
								mAccountPassword.setPadding(ten, fifteen, ten,
										fifteen);
							}

						}

					});
		}

	}

	// 登录成功存储数据
	private void SaveLoginInfo(JSONObject JsonObject) {
		// Fields are read from "user" and its nested "groupsUsers". A missing key throws and stops
		// the remaining puts, but commit still writes the values already put.
		SharedPreferences.Editor edit = settings.edit();
		JSONObject userJson;
		try {
			userJson = JsonObject.getJSONObject("user");
			JSONObject groupJson = userJson
					.getJSONObject("groupsUsers");
			edit.putString("account_username",
					userJson.getString("uid"));
			edit.putString("account_password",
					userJson.getString("pwd"));
			edit.putString("account_name",
					userJson.getString("name"));
			edit.putString("account_email",
					userJson.getString("email"));
			edit.putString("account_status",
					userJson.getString("status"));
			edit.putString("account_userpower",
					userJson.getString("power"));
			edit.putString("account_isExternal",
					userJson.getString("isExternal"));
			edit.putString("account_groupName",
					groupJson.getString("groupName"));
			edit.putString("account_uid",
					groupJson.getString("uid"));
			// Group power is stored as an int, whereas the user's own power goes in as a string
			// under "account_userpower".
			edit.putInt("account_power",
					groupJson.getInt("power"));

		} catch (JSONException e) {
			e.printStackTrace();
		}

		edit.commit();
	}

	/**
	 * Logs the user in with the given user id and password
	 */
	class LoginTask extends AsyncTask<String, Void, JSONObject> {

		@Override
		protected void onPreExecute() {
			// A new dialog is created for each task and stored in the activity field, so the later
			// dismiss calls reach the latest one.
			progressDialog = new ProgressDialog(context);
			progressDialog.setTitle(getString(R.string.login_login_progress));
			progressDialog.setMessage(getString(R.string.create_account_progress_message));
			progressDialog.show();
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			if (result != null) {
				try {
					// A validation of 2 means success and 0 or 1 means rejected; any other value
					// only dismisses the dialog.
					int validation = result.getInt("validation");
					switch (validation) {
					case 2:// 登录成功
						LoginActivity.this.SaveLoginInfo(result);
						Intent intent = new Intent(context, MainActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						// The notify_type of the launching intent is passed on, defaulting to 0
						// when absent.
						intent.putExtra("notify_type",
								getIntent().getIntExtra(
										"notify_type",
										0));
						startActivity(intent);
						finish();
						break;
					case 0:
					case 1:
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
						LoginFailed();// 登录失败
						break;
					}

					// Also runs after finish() on success, so the dialog is closed before the
					// activity goes away.
					progressDialog.dismiss();

				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {// 网络请求异常
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				LoginFailed();
			}
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject result = null;
			try {

				JSONObject credentials = new JSONObject();
				credentials.put("uid", params[0]);
				credentials.put("pwd", params[1]);

				// The whole JSON text is URL-encoded, so {"uid":"a","pwd":"b"} is sent as
				// %7B%22uid%22%3A%22a%22%2C%22pwd%22%3A%22b%22%7D.
				String body = URLEncoder.encode(credentials.toString(),
						"utf-8");

				URL url = new URL("https://server.example:8080/prod//loginAPI/loginAuthentication");
				logger.info("===Login URL===https://server.example:8080/prod//loginAPI/loginAuthentication");
				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();
				conn.setDoOutput(true);
				conn.setRequestMethod("POST");

				conn.setRequestProperty("isInternal", "isInternal");
				conn.setRequestProperty("Content-Type", "application/json");
				// The read timeout is 100 seconds and the connect timeout is 15 seconds.
				conn.setReadTimeout(100000);
				conn.setConnectTimeout(15000);

				// 传送服务器认证参数
				DataOutputStream out = new DataOutputStream(
						conn.getOutputStream());
				// writeBytes keeps only the low byte of each char; that loses nothing here because
				// the URL-encoded body is plain ASCII.
				out.writeBytes(body);
				out.flush();
				out.close();
				logger.info("===Login result===" + conn.getResponseCode());
				// HttpURLConnection caches the response code, so the repeated getResponseCode
				// calls make a single request.
				if (conn.getResponseCode() == HttpURLConnection.HTTP_OK
						|| conn.getResponseCode() == HttpURLConnection.HTTP_CREATED) {
					InputStream is = conn.getInputStream();
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(is));
					StringBuilder sb = new StringBuilder();
					String line = null;
					try {
						while ((line = reader.readLine()) != null) {
							// Lines are rejoined with newlines before the whole text is parsed as
							// one JSON object.
							sb.append(line + "\n");
						}
					} finally {
						try {
							is.close();
						} catch (IOException e) {
							Log.e(TAG, e.getMessage(), e);
						}
					}

					result = new JSONObject(sb.toString());

				} else {
					// The error body is read only for logging, and result stays null. If the
					// server sent no error body this stream is null, and the exception lands in
					// the catch below.
					InputStream is = conn.getErrorStream();
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(is));
					StringBuilder sb = new StringBuilder();
					String line = null;
					try {
						while ((line = reader.readLine()) != null) {
							sb.append(line + "\n");
						}
					} finally {
						try {
							is.close();
						} catch (IOException e) {
							Log.e(TAG, e.getMessage(), e);
						}
					}

					logger.info("===Login sb===" + sb.toString());
				}

			} catch (Exception e) {
				// Any failure is only logged, and the null result makes onPostExecute treat the
				// attempt as a failed login.
				Log.w(TAG, e.getMessage(), e);
			}

			return result;
		}

	}
}
