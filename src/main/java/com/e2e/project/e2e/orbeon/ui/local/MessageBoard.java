/*
 * Shows one message's subject, time and HTML body, and when an approval record is also passed in,
 * lets the user approve it or reject it with a written reason. Both records come from the
 * launching Intent, and every button is routed through one click handler. Approving or rejecting
 * sets status fields on the approval record, turns it into JSON with Gson and hands it to a
 * background task that submits it. On success the activity returns result code 2 with the list
 * position to remove, then closes. Releasing a scroll near the top slides the title bar in, and
 * releasing further down slides it out.
 */
package com.e2e.project.e2e.orbeon.ui.local;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.e2e.project.e2e.BeemApplication;
import com.e2e.project.e2e.R;
import com.e2e.project.e2e.orbeon.MessageSubmitHelper;
import com.e2e.project.e2e.orbeon.module.MessageField;
import com.e2e.project.e2e.orbeon.module.Messageapproves;
import com.google.gson.Gson;

public class MessageBoard extends Activity implements View.OnClickListener {
    /**
     * Intent extra keys under which a caller passes the parcelable approval record and message
     * record.
     */
    public static final String MESSAGEAPPROVES = "Messageapproves";
    public static final String MESSAGE_FIELD = "message_field";
    private static final String TAG = MessageBoard.class.getSimpleName();
    private MessageField messageField;
    private Messageapproves messageapprove;
    private ScrollView scrollview;
    private RelativeLayout ly_title;
    private LinearLayout ly_content;
    private TextView title;
    private AlertDialog alertDialog;
    private EditText et_remarks;
    /**
     * Position of this item in the caller's list, read from "child_position" (default -1) and sent
     * back as "delete_position" after a successful submit.
     */
    private int childPosition;

    /**
     * Animations come in pairs: the unsuffixed one moves the title bar, and the one ending in 1
     * moves the content by the same height.
     */
    private TranslateAnimation mHiddenAction;
    private TranslateAnimation mHiddenAction1;

    private TranslateAnimation mShowAction1;
    private TranslateAnimation mShowAction;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.messageui);
        initView();
        BeemApplication.addTracker(TAG);
    }

    private void initView() {
        messageField = getIntent().getParcelableExtra(MESSAGE_FIELD);
        messageapprove = getIntent().getParcelableExtra(MESSAGEAPPROVES);
        childPosition = getIntent().getIntExtra("child_position", -1);
        ImageView iv_back = findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);
        title = findViewById(R.id.title);
        scrollview = findViewById(R.id.scrollview);
        ly_title = findViewById(R.id.title_logo);
        ly_content = findViewById(R.id.ly_content);

        // All four animations shift only vertically, by the title bar height in pixels, over 300
        // ms. For example, with heightPx 48, mShowAction moves the bar from -48 to 0 while
        // mShowAction1 moves the content from 0 to 48.
        int heightPx = getResources().getDimensionPixelSize(R.dimen.title_height);
        mShowAction = new TranslateAnimation(0.0f, 0.0f, -heightPx, 0.0f);
        mShowAction.setDuration(300);
        mShowAction1 = new TranslateAnimation(0.0f, 0.0f, 0.0f, heightPx);
        mShowAction1.setDuration(300);
        mShowAction1.setFillEnabled(true);
        /**
         * 工具栏的移除动画
         */
        mHiddenAction = new TranslateAnimation(0.0f, 0.0f, 0.0f, -heightPx);
        mHiddenAction.setDuration(300);
        mHiddenAction1 = new TranslateAnimation(0.0f, 0.0f, heightPx, 0.0f);
        mHiddenAction1.setDuration(300);
        scrollview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    // Only finger release is handled, so the choice rests on the scroll offset at
                    // the moment of release.
                    case MotionEvent.ACTION_UP:
                        int scrollY = v.getScrollY();
                        // A release within 30 px of the top shows the bar, and the visibility
                        // checks stop an already shown or hidden bar from animating again.
                        if (scrollY < 30) {
                            if (ly_title.getVisibility() != View.VISIBLE) {
                                ly_title.startAnimation(mShowAction);
                                ly_content.startAnimation(mShowAction1);
                                // The bar stays non-visible while it slides in, and this listener
                                // makes it VISIBLE only when the slide ends.
                                mShowAction.setAnimationListener(new Animation.AnimationListener() {//动画监听器
                                    @Override
                                    public void onAnimationStart(Animation animation) {

                                    }

                                    @Override
                                    public void onAnimationRepeat(Animation animation) {

                                    }

                                    @Override
                                    public void onAnimationEnd(Animation animation) {
                                        ly_title.setVisibility(View.VISIBLE);
                                    }
                                });
                            }
                        } else {
                            if (ly_title.getVisibility() != View.GONE) {
                                // On hiding, the bar is set GONE first and then plays its
                                // slide-out, while the content shifts up to fill the space.
                                ly_title.setVisibility(View.GONE);
                                ly_title.startAnimation(mHiddenAction);
                                ly_content.startAnimation(mHiddenAction1);
                            }
                        }
                        break;
                }
                // Returning false leaves the event unconsumed, so the ScrollView still scrolls
                // normally.
                return false;
            }
        });

        TextView tv_subject_value = findViewById(R.id.tv_subject_value);
        TextView tv_time_value = findViewById(R.id.tv_time_value);
        WebView web_content_value = findViewById(R.id.web_content_value);
        WebSettings webSettings = web_content_value.getSettings();
        //设置不用系统具有的缩放功能
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        // Single-column layout with zoom turned off fits the HTML body to the screen width.
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        if (messageField != null) {
            tv_subject_value.setText(messageField.name);
            tv_time_value.setText(messageField.modify_time);
            // The body is rendered as UTF-8 HTML with no base URL.
            web_content_value.loadDataWithBaseURL(null, messageField.content, "text/html", "utf-8", null);
        }
        LinearLayout bt_layout = findViewById(R.id.bt_layout);
        // The approve and reject buttons appear only when an approval record was passed in.
        if (messageapprove != null) {
            bt_layout.setVisibility(View.VISIBLE);
        } else {
            bt_layout.setVisibility(View.GONE);
        }
        Button rejected = findViewById(R.id.rejected);
        Button approve = findViewById(R.id.approve);
        rejected.setOnClickListener(this);
        approve.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // bt_cancel and bt_done live in the rejection dialog's view, which registers this
            // activity as their listener.
            case R.id.bt_cancel:
                alertDialog.dismiss();
                break;
            case R.id.approve:
                // Approval needs no reason: it sets status "Y" and submits straight away.
                messageapprove.first_approve_status = "Y";
                new SubmitData().execute(new Gson().toJson(messageapprove));
                break;
            case R.id.rejected:
                // Each tap inflates a new dialog and replaces alertDialog and et_remarks, so the
                // done and cancel cases act on the latest dialog.
                View view = LayoutInflater.from(this).inflate(R.layout.workflow_dialog, null);
                et_remarks = view.findViewById(R.id.et_remarks);
                TextView tv_remarks = view.findViewById(R.id.tv_remarks);
                tv_remarks.setText(R.string.message_remarks);
                Button bt_remarks = view.findViewById(R.id.bt_done);
                Button bt_cancel = view.findViewById(R.id.bt_cancel);
                bt_cancel.setOnClickListener(this);
                bt_remarks.setOnClickListener(this);
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                alertDialog = builder.create();

                // Zero spacing lets the inflated layout fill the dialog.
                alertDialog.setView(view, 0, 0, 0, 0);
                alertDialog.show();
                break;
            case R.id.iv_back:
                finish();
                break;
            case R.id.bt_done:
                String reasonStr = et_remarks.getText().toString();
                // An empty reason shows a toast and leaves the dialog open for input.
                if (TextUtils.isEmpty(reasonStr)) {
                    Toast.makeText(this, R.string.reason_rejection_empty, Toast.LENGTH_SHORT).show();
                    break;
                }
                // Rejection sets status "N" and stores the typed reason before the record is
                // serialized.
                messageapprove.first_approve_status = "N";
                messageapprove.first_reject_value = reasonStr;
                new SubmitData().execute(new Gson().toJson(messageapprove));
                alertDialog.dismiss();
            // The done case falls through to here, and this case only ends the switch.
            default:
                break;
        }
    }

    /**
     * Submits off the UI thread, with a progress dialog shown from onPreExecute until
     * onPostExecute dismisses it.
     */
    class SubmitData extends AsyncTask<String, Integer, String> {
        ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new ProgressDialog(MessageBoard.this);
            dialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            String s = null;
            try {
                // Approval and rejection are both sent with the action "approve", and the status
                // field inside the JSON tells them apart.
                MessageSubmitHelper.getInstance().submitFormData(params[0], "approve");
                // The result is "ok" only when submitFormData returns without throwing. Any
                // exception leaves it null, which onPostExecute reports as a failure.
                s = "ok";
            } catch (Exception e) {
                e.printStackTrace();
            }
            return s;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            dialog.dismiss();
            if (result != null && result.contains("ok")) {
                Toast.makeText(MessageBoard.this, R.string.submit_success, Toast.LENGTH_SHORT).show();
                Intent data = new Intent();
                data.putExtra("delete_position", childPosition);
                // Result code 2, together with delete_position, tells the caller which handled
                // item to drop from its list.
                setResult(2, data);
                finish();
            } else {
                Toast.makeText(MessageBoard.this, R.string.submit_failed, Toast.LENGTH_SHORT).show();
            }
        }
    }

}
