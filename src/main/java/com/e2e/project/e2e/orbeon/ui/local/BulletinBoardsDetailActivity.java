/*
 * Shows one bulletin message in a web view and, when an approval record comes with it, lets the
 * user approve or reject it. The launching intent carries a bundle with the message, the approval
 * record and its list position. onClick serves both the screen's buttons and the buttons of the
 * rejection dialog, and both decisions end in SubmitData, which posts the approval record as JSON
 * in the background and on success hands the position back to the caller.
 */
package com.e2e.project.e2e.orbeon.ui.local;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.e2e.project.e2e.BeemApplication;
import com.e2e.project.e2e.R;
import com.e2e.project.e2e.orbeon.MessageSubmitHelper;
import com.e2e.project.e2e.orbeon.module.MessageField;
import com.e2e.project.e2e.orbeon.module.Messageapproves;
import com.google.gson.Gson;

public class BulletinBoardsDetailActivity extends Activity implements
		View.OnClickListener {
	private static final String TAG = BulletinBoardsDetailActivity.class
			.getSimpleName();
	private MessageField messageField;
	private TextView title, time;
	private WebView webView;
	private ImageButton rejected, approve;
	private AlertDialog alertDialog;
	private EditText et_remarks;
	private Messageapproves messageApproves;
	private RelativeLayout bt_layout;
	private ImageView iv_back;
	/**
	 * List index supplied by the caller, 0 when absent, and sent back as delete_position after a
	 * successful submit.
	 */
	private int position;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.message_new_ui);
		BeemApplication.addTracker(TAG);
		// A missing bundle throws here and is only logged, leaving both records null, so the
		// screen shows no header text and no approval buttons.
		try {
			messageField = getIntent().getBundleExtra("bundle").getParcelable(
					"messageField");
			messageApproves = getIntent().getBundleExtra("bundle")
					.getParcelable("messageApproves");
			position=getIntent().getBundleExtra("bundle").getInt("position", 0);
		} catch (Exception e) {
			Log.e("BulletinBoardsDetailActivity", e.toString());
		}
		title = (TextView) findViewById(R.id.title);
		time = (TextView) findViewById(R.id.tv_time);
		webView = (WebView) findViewById(R.id.web_content_value);
		WebSettings webSettings = webView.getSettings();
		webSettings.setSupportZoom(false);
		webSettings.setBuiltInZoomControls(false);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		
		if (messageField != null) {
			title.setText(messageField.name);
			time.setText(messageField.modify_time);
			// The message body is an HTML string loaded with no base URL, so relative links and
			// images in it have nothing to resolve against.
			webView.loadDataWithBaseURL(null, messageField.content,
					"text/html", "utf-8", null);
		}
		bt_layout = (RelativeLayout) findViewById(R.id.bt_layout);
		// The approve and reject bar appears only with an approval record, which keeps the approve
		// branch from running on a null record.
		if (messageApproves != null) {
			bt_layout.setVisibility(View.VISIBLE);
		} else
			bt_layout.setVisibility(View.GONE);
		rejected = (ImageButton) findViewById(R.id.rejected);
		approve = (ImageButton) findViewById(R.id.approve);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		rejected.setOnClickListener(this);
		approve.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rejected:
			// The rejection dialog's done and cancel buttons are wired to this same onClick, so
			// the bt_done and bt_cancel cases only run after this case has created alertDialog and
			// et_remarks.
			View mView = LayoutInflater.from(BulletinBoardsDetailActivity.this)
					.inflate(R.layout.workflow_dialog, null);
			et_remarks = (EditText) mView.findViewById(R.id.et_remarks);
			TextView tv_remarks = (TextView) mView.findViewById(R.id.tv_remarks);
			tv_remarks.setText(R.string.message_remarks);
			Button bt_remarks = (Button) mView.findViewById(R.id.bt_done);
			Button bt_cancel = (Button) mView.findViewById(R.id.bt_cancel);
			bt_cancel.setOnClickListener(this);
			bt_remarks.setOnClickListener(this);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			alertDialog = builder.create();
			alertDialog.setView(mView, 0, 0, 0, 0);
			alertDialog.show();
			break;
		case R.id.approve:
			// "Y" marks approval; the record is serialised with Gson and submitted right away,
			// with no confirmation.
			messageApproves.first_approve_status = "Y";
			SubmitData mSubmitData = new SubmitData();
			Gson gsonAudit = new Gson();
			mSubmitData.execute(gsonAudit.toJson(messageApproves));
			break;
		case R.id.bt_cancel:
			alertDialog.dismiss();
			break;
			case R.id.iv_back:
				this.finish();
				break;
		case R.id.bt_done:
			String reasonStr = et_remarks.getText().toString();
			// An empty reason shows a toast and keeps the dialog open so the user can type one.
			if (TextUtils.isEmpty(reasonStr)) {
				Toast.makeText(BulletinBoardsDetailActivity.this,
						R.string.reason_rejection_empty, Toast.LENGTH_SHORT)
						.show();
				return;
			}
			// Rejection sets "N" plus the typed reason on the same record before submitting it.
			messageApproves.first_approve_status = "N";
			messageApproves.first_reject_value=reasonStr;
			SubmitData submitDatas = new SubmitData();
			Gson gsons = new Gson();
			submitDatas.execute(gsons.toJson(messageApproves));
			alertDialog.dismiss();
			break;
		}

	}

	/**
	 * Submits one JSON string as an "approve" action and reports the outcome to the user.
	 */
	class SubmitData extends AsyncTask<String, Integer, String> {
		ProgressDialog dialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = new ProgressDialog(BulletinBoardsDetailActivity.this);
			dialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			// Any exception becomes a null result, which shows the failure toast and keeps the
			// screen open so the user can try again.
			try {
				MessageSubmitHelper.getInstance().submitFormData(params[0],
						"approve");
				return "ok";
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			dialog.dismiss();
			if (result != null && result.contains("ok")) {
				Toast.makeText(BulletinBoardsDetailActivity.this,
						R.string.submit_success, Toast.LENGTH_SHORT).show();
				Intent data=new Intent();
				data.putExtra("delete_position", position);
				
				// Result code 2 with delete_position lets the calling screen remove the handled
				// entry.
				BulletinBoardsDetailActivity.this.setResult(2, data);
				BulletinBoardsDetailActivity.this.finish();
			} else {
				Toast.makeText(BulletinBoardsDetailActivity.this,
						R.string.submit_failed, Toast.LENGTH_SHORT).show();
			}
		}

	}
}
