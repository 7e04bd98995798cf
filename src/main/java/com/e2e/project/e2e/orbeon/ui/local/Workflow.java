/*
 * Shows one workflow form application for review and lets an approver approve or reject it.
 * displayWorkflow builds a header with subject, applicant and approval state, then one XmlWorkflow
 * view per form field, then an attachment strip filled by the ImageDown background task. Approve
 * runs SubmitData directly, and reject runs it after remarks are entered in a dialog. SubmitData
 * writes the current user into the first or final approver slot, sends the form as Gson JSON, and
 * on success returns the list position to the caller. The static timeSheetEdit and timeSheetTime
 * let other code show the edit icon through editImageShow, which opens RunForm.
 */
package com.e2e.project.e2e.orbeon.ui.local;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.e2e.project.e2e.BeemApplication;
import com.e2e.project.e2e.R;
import com.e2e.project.e2e.orbeon.module.Annex;
import com.e2e.project.e2e.orbeon.module.OrbeonFormBean;
import com.e2e.project.e2e.orbeon.module.WorkflowAppForm;
import com.e2e.project.e2e.orbeon.module.WorkflowBean;
import com.e2e.project.e2e.orbeon.module.WorkflowSurveyFormField;
import com.e2e.project.e2e.orbeon.ui.widget.HorizontalListView;
import com.e2e.project.e2e.orbeon.ui.widget.WorkFlowGridViewAdapter;
import com.e2e.project.e2e.orbeon.ui.widget.XmlWorkflow;
import com.e2e.project.e2e.utils.Utils;
import com.e2e.submitter.WorkflowSubmitter;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

/**
 * A single onClick serves the back arrow, the approve and reject buttons and both dialog buttons,
 * told apart by view id.
 */
public class Workflow extends Activity implements View.OnClickListener {
    private static final String TAG = Workflow.class.getSimpleName();
    /**
     * Resolved once when the class loads, from the external storage root.
     */
    private static final String CACHE_PATH_LOCAL = Environment.getExternalStorageDirectory().getPath() + "/e2eformjson/";
    private LayoutInflater inflater;
    private LinearLayout linearlayout, ly_content;
    private RelativeLayout ly_title;
    private WorkflowAppForm appForm;
    /**
     * Position of this item in the caller's list, or -1 when the extra is missing; it is sent back
     * as "delete_position" after a successful submit.
     */
    private int childPosition;
    /**
     * Static, so the group index of the most recently created Workflow is what every instance and
     * SubmitData read: 0 adds the approve and reject buttons, 2 shows both approver names and
     * selects "ccs".
     */
    private static int groupPosition;
    /**
     * Backing list for formGridViewAdapter; entries are only added on the UI thread because the
     * adapter reads it there.
     */
    private List<Annex> workFlowAnnex = new ArrayList<Annex>();
    private AlertDialog alertDialog;
    /**
     * Static so editImageShow and editImageHide can reach it without an instance; it is null until
     * the first onCreate runs.
     */
    private static ImageView timeSheetEdit;
    private EditText et_remarks;
    private HorizontalListView hlv;
    private WorkFlowGridViewAdapter formGridViewAdapter;
    private AnimationDrawable play_Dance;
    private MediaPlayer mPlayer;

    /**
     * Attachment tokens taken from the annex field's values, split on "|".
     */
    private String downAnnex[];
    private SharedPreferences mSettings;
    private ScrollView scrollview;
    private View currentAudioImageView;
    /**
     * True when the form shows as rejected; passed to each XmlWorkflow built after it is set.
     */
    private boolean verifyTimeSheetDateFlag = false;
    /**
     * Set only when ImageDown finishes, so audio taps are refused until every download has run.
     */
    private boolean loadRecordingCompleteFlag = false;
    /**
     * Set through editImageShow and passed to RunForm when the edit icon is tapped.
     */
    private static String timeSheetTime;
    private TextView title;
    /**
     * Paired slides by the title height: the title slides in or out over the top while the content
     * moves by the same amount.
     */
    private TranslateAnimation mShowAction, mHiddenAction;
    private TranslateAnimation mShowAction1, mHiddenAction1;

    private boolean isPlay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //remove title
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.workflowui);

        BeemApplication.addTracker(TAG);
        // A missing extra gives group 0, which is the group that gets approve and reject buttons.
        groupPosition = getIntent().getIntExtra("WorkflowFragment", 0);
        childPosition = getIntent().getIntExtra("child_position", -1);
        appForm = getIntent().getParcelableExtra("workflow_data");

        linearlayout = (LinearLayout) findViewById(R.id.linearlayout);

        title = (TextView) findViewById(R.id.title);
        ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);
        inflater = LayoutInflater.from(this);
        mSettings = PreferenceManager.getDefaultSharedPreferences(Workflow.this);

        scrollview = (ScrollView) findViewById(R.id.scrollview);
        timeSheetEdit = (ImageView) findViewById(R.id.timeSheetEdit);


        ly_title = (RelativeLayout) findViewById(R.id.title_logo);
        ly_content = (LinearLayout) findViewById(R.id.ly_content);

        // For a title height of 48 px, mShowAction moves the title from -48 to 0 and mShowAction1
        // moves the content from 0 to +48 with fill enabled; the hidden pair reverses both.
        int heightPx = getResources().getDimensionPixelSize(R.dimen.title_height);
        mShowAction = new TranslateAnimation(0, 0, -heightPx, 0);
        mShowAction.setDuration(300);

        mShowAction1 = new TranslateAnimation(0, 0, 0, heightPx);
        mShowAction1.setDuration(300);
        mShowAction1.setFillEnabled(true);

        mHiddenAction = new TranslateAnimation(0, 0, 0, -heightPx);
        mHiddenAction.setDuration(300);

        mHiddenAction1 = new TranslateAnimation(0, 0, heightPx, 0);
        mHiddenAction1.setDuration(300);

        // Runs after every view, the inflater and the settings have been assigned, because it uses
        // all of them.
        displayWorkflow();
        timeSheetEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands the form id and the stored time sheet time to RunForm and closes this
                // screen, so returning does not come back here.
                Intent intent = new Intent(Workflow.this, RunForm.class);
                intent.putExtra("key_extra_orbeon_form", appForm.formid);
                intent.putExtra("timeSheetTime", timeSheetTime);
                startActivity(intent);
                finish();
            }
        });

        scrollview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only the finger lift is checked: a scroll offset under 30 px, such as 10, brings
                // the title back, while 200 hides it.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        if (v.getScrollY() < 30) {
                            if (ly_title.getVisibility() != View.VISIBLE) {
                                ly_title.startAnimation(mShowAction);
                                ly_content.startAnimation(mShowAction1);
                                // The title becomes VISIBLE only when the slide-in ends, so a
                                // second lift during the animation starts it again; the listener
                                // is replaced on each show.
                                mShowAction.setAnimationListener(new Animation.AnimationListener() {
                                    @Override
                                    public void onAnimationStart(Animation arg0) {
                                    }

                                    @Override
                                    public void onAnimationRepeat(Animation arg0) {

                                    }

                                    @Override
                                    public void onAnimationEnd(Animation arg0) {
                                        ly_title.setVisibility(View.VISIBLE);
                                    }

                                });
                            }


                        } else {
                            if (ly_title.getVisibility() != View.GONE) {
                                // Set GONE before the slide-out starts, so the check above does
                                // not run the hide a second time.
                                ly_title.setVisibility(View.GONE);
                                ly_title.startAnimation(mHiddenAction);
                                ly_content.startAnimation(mHiddenAction1);

                            }

                        }
                        break;
                }

                // Returning false leaves the touch to the ScrollView, so scrolling still works.
                return false;
            }
        });

    }

    private void displayWorkflow() {
        // Clearing first lets the whole screen be rebuilt without duplicating views.
        linearlayout.removeAllViews();
        View workflowTop = inflater.inflate(R.layout.workflow_title, null);
        TextView tv_subject_label = (TextView) workflowTop.findViewById(R.id.tv_subject);
        TextView tv_subject_value = (TextView) workflowTop.findViewById(R.id.tv_subject_value);
        TextView tv_applicant_label = (TextView) workflowTop.findViewById(R.id.tv_applicant);
        TextView tv_applicant_value = (TextView) workflowTop.findViewById(R.id.tv_applicant_value);
        TextView tv_state_label = (TextView) workflowTop.findViewById(R.id.tv_state);
        TextView tv_state_value = (TextView) workflowTop.findViewById(R.id.tv_state_value);

        TextView tv_reject = (TextView) workflowTop.findViewById(R.id.tv_reject);
        TextView tv_detail = (TextView) workflowTop.findViewById(R.id.tv_detail);

        ImageView iv_state = (ImageView) workflowTop.findViewById(R.id.iv_state);
        LinearLayout ly_reject = (LinearLayout) workflowTop.findViewById(R.id.ly_reject);

        LinearLayout ly_first_approve = (LinearLayout) workflowTop.findViewById(R.id.ly_first_approve);
        LinearLayout ly_final_approve = (LinearLayout) workflowTop.findViewById(R.id.ly_final_approve);

        TextView tv_first_approve_value = (TextView) workflowTop.findViewById(R.id.tv_first_approve_value);
        TextView tv_final_approve_value = (TextView) workflowTop.findViewById(R.id.tv_final_approve_value);

        // Any exception here, such as a null appForm or surveyForm, is only printed, and the
        // header is still added with whatever was filled.
        try {
            tv_subject_value.setText(appForm.surveyForm.name);
            tv_applicant_value.setText(appForm.applicant);
            // Only group 2 shows who the first and final approvers were.
            if (groupPosition == 2) {
                ly_first_approve.setVisibility(View.VISIBLE);
                ly_final_approve.setVisibility(View.VISIBLE);
                tv_first_approve_value.setText(appForm.first_approve_value);
                tv_final_approve_value.setText(appForm.final_approve_value);
            }

            // Rank "N" is read from the final approval fields only, matching SubmitData, which
            // fills only the final slot for that rank. In both branches a non-empty
            // final_reject_value means rejected whatever the status; an empty one means approved
            // when the status is "Y" and pending otherwise.
            if (appForm.workflowrank != null && appForm.workflowrank.equalsIgnoreCase("N")) {
                if (appForm.final_approve_status != null && appForm.final_approve_status.equalsIgnoreCase("Y")) {
                    if (!TextUtils.isEmpty(appForm.final_reject_value)) {
                        verifyTimeSheetDateFlag = true;
                        tv_state_value.setText(R.string.rejected);
                        ly_reject.setVisibility(View.VISIBLE);
                        tv_reject.setText("  " + appForm.final_reject_value);
                    } else {
                        verifyTimeSheetDateFlag = false;
                        tv_state_value.setText(R.string.approved);
                        ly_reject.setVisibility(View.GONE);
                    }
                } else {
                    if (!TextUtils.isEmpty(appForm.final_reject_value)) {
                        verifyTimeSheetDateFlag = true;
                        tv_state_value.setText(R.string.rejected);
                        ly_reject.setVisibility(View.VISIBLE);
                        tv_reject.setText("  " + appForm.final_reject_value);
                    } else {
                        verifyTimeSheetDateFlag = false;
                        tv_state_value.setText(R.string.pending_approval);
                        iv_state.setVisibility(View.VISIBLE);
                        ly_reject.setVisibility(View.GONE);
                    }


                }

            } else {

                // For other ranks the form counts as approved only when both statuses are "Y" and
                // both reject values are empty. Any reject value means rejected, and an incomplete
                // form with no reject values is pending.
                if (appForm.first_approve_status != null && appForm.first_approve_status.equalsIgnoreCase("Y")
                        && appForm.final_approve_status != null && appForm.final_approve_status.equalsIgnoreCase("Y")) {

                    if (TextUtils.isEmpty(appForm.first_reject_value) && TextUtils.isEmpty(appForm.final_reject_value)) {
                        verifyTimeSheetDateFlag = false;
                        tv_state_value.setText(R.string.approved);
                        ly_reject.setVisibility(View.GONE);
                    } else {
                        verifyTimeSheetDateFlag = true;
                        tv_state_value.setText(R.string.rejected);
                        ly_reject.setVisibility(View.VISIBLE);
                        // When both stages are done the first rejection text is shown first; in
                        // the incomplete case below, the final one is preferred.
                        if (!TextUtils.isEmpty(appForm.first_reject_value))
                            tv_reject.setText("  " + appForm.first_reject_value);
                        else
                            tv_reject.setText("  " + appForm.final_reject_value);
                    }
                } else {
                    if (TextUtils.isEmpty(appForm.first_reject_value) && TextUtils.isEmpty(appForm.final_reject_value)) {
                        verifyTimeSheetDateFlag = false;
                        tv_state_value.setText(R.string.pending_approval);
                        iv_state.setVisibility(View.VISIBLE);
                        ly_reject.setVisibility(View.GONE);
                    } else {
                        verifyTimeSheetDateFlag = true;
                        tv_state_value.setText(R.string.rejected);
                        ly_reject.setVisibility(View.VISIBLE);
                        if (!TextUtils.isEmpty(appForm.final_reject_value))
                            tv_reject.setText("  " + appForm.final_reject_value);
                        else
                            tv_reject.setText("  " + appForm.first_reject_value);
                    }
                }
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
        // Added even if filling it failed, so the header always comes first.
        linearlayout.addView(workflowTop);

        XmlWorkflow layout;
        if (appForm != null) {
            WorkflowSurveyFormField annex = null;
            try {
                // Only the first group's fields are shown, each rendered in order with its index
                // p.
                List<WorkflowSurveyFormField> fieldList = appForm.surveyForm.fieldList.get(0).fieldList;
                for (int p = 0; p < fieldList.size(); p++) {
                    // Annex fields are not rendered as rows; if more than one exists, the last one
                    // is used for the attachment strip.
                    if ("annex".equals(fieldList.get(p).type)) {
                        annex = fieldList.get(p);
                        Log.i(TAG, "Annex Values == " + fieldList.get(p).values);
                    } else if ("timesheet".equals(fieldList.get(p).type)) {
                        // In group 2 the flag is cleared here and stays false for this and every
                        // later field.
                        if (groupPosition == 2)
                            verifyTimeSheetDateFlag = false;
                        // The regex matches a literal backslash followed by n, so stored text like
                        // "a\nb" with those two characters becomes "ab".
                        fieldList.get(p).value = fieldList.get(p).value.replaceAll("\\\\n", "");
                        fieldList.get(p).values = fieldList.get(p).values.replaceAll("\\\\n", "");
                        layout = new XmlWorkflow(Workflow.this, appForm.surveyForm.fieldList.get(0).fieldList.get(p), p, appForm.surveyForm, verifyTimeSheetDateFlag);
                        linearlayout.addView(layout);
                    } else {
                        layout = new XmlWorkflow(Workflow.this, appForm.surveyForm.fieldList.get(0).fieldList.get(p), p, appForm.surveyForm, verifyTimeSheetDateFlag);
                        linearlayout.addView(layout);
                    }

                }

                // With no annex field, annex is still null, the exception is caught below, and no
                // attachment strip appears.
                downAnnex = annex.values.split("\\|");
                // Splitting an empty string gives one empty token, hence the check on the first
                // element; "image_a|audio_b" gives two tokens.
                if (downAnnex.length > 0 && !TextUtils.isEmpty(downAnnex[0])) {
                    // The adapter shares workFlowAnnex, which starts empty and is filled by
                    // ImageDown; false marks the strip as read-only.
                    formGridViewAdapter = new WorkFlowGridViewAdapter(this, Utils.getGridWidth(this), workFlowAnnex, false);
                    initHorizonListView(formGridViewAdapter, false);
                    new ImageDown().execute("workflow");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The button with id prev approves and the one with id login opens the reject dialog, as
        // onClick maps them.
        if (groupPosition == 0) {
            View bottom = LayoutInflater.from(Workflow.this).inflate(R.layout.workflow_bottom, null);
            ImageButton approve = (ImageButton) bottom.findViewById(R.id.prev);
            ImageButton reject = (ImageButton) bottom.findViewById(R.id.login);
            approve.setOnClickListener(this);
            reject.setOnClickListener(this);
            linearlayout.addView(bottom);
        }

    }

    /**
     * The strip is added to linearlayout after the field rows. isEditor picks between read-only
     * handling and the editing actions.
     */
    private void initHorizonListView(final WorkFlowGridViewAdapter gridViewAdapter, final boolean isEditor) {
        View hlv_layout = LayoutInflater.from(this).inflate(R.layout.horizontal_list_layout, null);
        hlv = (HorizontalListView) hlv_layout.findViewById(R.id.horizontallistview);
        hlv.setAdapter(gridViewAdapter);

        hlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Annex item = gridViewAdapter.getItem(position);
                Log.i(TAG, "Annex Object values  path = " + item.path + " type =" + item.isAudio);
                if (item != null) {
                    // In read-only mode an image opens a full preview, while audio falls through
                    // to playback. The editor path also handles the "delete" entry, which turns on
                    // delete marks, and sends images to DrawImageActivity with request code 4.
                    if (!isEditor && !item.isAudio) {
                        item.isFile = true;
                        final Intent intent = new Intent(Workflow.this, ImageReView.class);
                        intent.putExtra("image_path", item.path);
                        startActivity(intent);
                    } else {
                        if ("delete".equals(item.path)) {
                            gridViewAdapter.isDeleteshow = true;
                            gridViewAdapter.notifyDataSetChanged();
                        } else if (item.isAudio) {
                            // Audio files are still downloading until ImageDown completes, so
                            // playback waits for that.
                            if (!loadRecordingCompleteFlag) {
                                Toast.makeText(Workflow.this, R.string.loading_recording, Toast.LENGTH_SHORT).show();
                                return;
                            }
                            startPlaying(item.path);
                        } else {
                            Intent intent = new Intent(Workflow.this, DrawImageActivity.class);
                            intent.putExtra("image_path", item.path);
                            startActivityForResult(intent, 4);
                        }
                    }

                }

            }
        });
        linearlayout.addView(hlv_layout);
    }

    /**
     * Runs on ImageDown's background thread. It removes any earlier file at path, then streams the
     * annex for form type and token uuid into it in 1 KB chunks. Errors are only printed, so a
     * partly written file can remain.
     */
    private void getAudio(final String uuid, final String type, final String path) {
        File file = new File(path);
        if (file.exists()) {
            file.delete();
        }
        try {
            URL urlDownload = new URL("https://annex-server.example:8080/prod//service/annex/" + type + "/" + uuid);
            URLConnection con = urlDownload.openConnection();
            con.getContentLength();
            InputStream is = con.getInputStream();
            if (null != is) {
                byte[] bs = new byte[1024];
                int len;
                OutputStream os = new FileOutputStream(path);
                // read returns -1 only at end of stream; each chunk writes just the len bytes
                // read.
                while ((len = is.read(bs)) != -1) {
                    os.write(bs, 0, len);
                    Log.i(TAG, "Audio Buffer " + bs.toString());
                }
                Log.i(TAG, "down Audio done" + " Path " + path);
                os.close();
                is.close();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both paths are made canonical, so "." and ".." segments are resolved before comparing. The
     * separator added to base keeps "/mnt/sdcard2/x" from passing as inside "/mnt/sdcard"; an
     * IOException counts as outside.
     */
    private static boolean isInsideFolder(String folder, String path) {
        try {
            String base = new File(folder).getCanonicalPath() + File.separator;
            return new File(path).getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Each tap builds a new player; prepare runs synchronously before start. On completion the
     * player stops, is released and the field is cleared. A file that cannot be read shows the
     * play error toast instead.
     */
    private void startPlaying(String path) {
        mPlayer = new MediaPlayer();
        try {
            mPlayer.setDataSource(path);
            mPlayer.prepare();
            Toast.makeText(Workflow.this, R.string.play_recording, Toast.LENGTH_SHORT).show();
            mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    try {
                        mPlayer.stop();
                        mPlayer.release();
                    } catch (Exception e) {
                        Log.e(TAG, "mPlayer.release() error");
                    }
                    mPlayer = null;
                }
            });
            mPlayer.start();
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(Workflow.this, R.string.play_error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Turns each token into an Annex entry, one at a time. Tokens whose part before the first "_"
     * is "image" become a server URL, as with "image_x"; any other token, such as "audio_y", is
     * downloaded to a local .amr file first.
     */
    class ImageDown extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            // Only the "workflow" key does any work; any other key returns null at once.
            if (params[0].equals("workflow")) {
                for (String uuid : downAnnex) {
                    String[] split = uuid.split("_");
                    if (split[0].equals("image")) {
                        Annex annex = new Annex();
                        annex.path = "https://annex-server.example:8080/prod//service/annex/" + appForm.surveyForm.id + "/" + uuid;
                        runOnUiThread(() -> workFlowAnnex.add(annex)); // the adapter reads the list on the UI thread
                    } else {
                        String audioPath = "/mnt/sdcard/" + uuid + ".amr";
                        // A token that leads outside the folder after resolution, such as one with
                        // "../", is logged and skipped, so it gets no entry and no download.
                        if (!isInsideFolder("/mnt/sdcard/", audioPath)) {
                            Log.e(TAG, "Annex path outside folder: " + uuid);
                            continue;
                        }
                        Annex annex = new Annex();
                        annex.path = audioPath;
                        annex.isAudio = true;
                        // The entry is added before its download finishes, which is why playback
                        // checks loadRecordingCompleteFlag.
                        runOnUiThread(() -> workFlowAnnex.add(annex));
                        getAudio(uuid, appForm.surveyForm.id, audioPath);
                    }

                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // One refresh after every token has been handled shows all entries together.
            if (formGridViewAdapter != null)
                formGridViewAdapter.notifyDataSetChanged();
            loadRecordingCompleteFlag = true;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login:

                View dialog_view = LayoutInflater.from(Workflow.this).inflate(R.layout.workflow_dialog, null);
                // Kept in a field because bt_done and SubmitData read the remarks after this case
                // returns.
                et_remarks = (EditText) dialog_view.findViewById(R.id.et_remarks);
                Button bt_remarks = (Button) dialog_view.findViewById(R.id.bt_done);
                Button bt_cancel = (Button) dialog_view.findViewById(R.id.bt_cancel);
                bt_cancel.setOnClickListener(this);
                bt_remarks.setOnClickListener(this);
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                alertDialog = builder.create();
                alertDialog.setView(dialog_view, 0, 0, 0, 0);
                alertDialog.show();
                break;
            case R.id.prev:
                new SubmitData(false).execute();
                break;
            case R.id.bt_done:
                // A rejection needs a reason; with empty remarks the dialog stays open and nothing
                // is sent.
                if (TextUtils.isEmpty(et_remarks.getText().toString())) {
                    Toast.makeText(this, R.string.reason_rejection_empty, Toast.LENGTH_SHORT).show();
                    return;
                }
                // SubmitData reads et_remarks on its own thread, so the text is taken from the
                // view after the dialog is dismissed.
                new SubmitData(true).execute();
                alertDialog.dismiss();
                break;
            case R.id.bt_cancel:
                alertDialog.dismiss();
                break;
            case R.id.iv_back:
                finish();
                break;
        }
    }

    /**
     * The time is stored even when timeSheetEdit is still null, so a later tap on the icon can use
     * it.
     */
    public static void editImageShow(String time) {
        timeSheetTime = time;
        if (timeSheetEdit != null)
            timeSheetEdit.setVisibility(View.VISIBLE);

    }

    public static void editImageHide() {
        if (timeSheetEdit != null)
            timeSheetEdit.setVisibility(View.INVISIBLE);
    }

    /**
     * isReject decides whether the remarks are written as the reject value for the slot being
     * filled. The progress dialog is shown in onPreExecute and dismissed in onPostExecute.
     */
    class SubmitData extends AsyncTask<OrbeonFormBean, Integer, String> {
        boolean isReject;
        ProgressDialog dialog;

        public SubmitData(boolean isReject) {
            this.isReject = isReject;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new ProgressDialog(Workflow.this);
            dialog.show();
        }

        @Override
        protected String doInBackground(OrbeonFormBean... params) {
            String result = "";
            try {
                // With a null appForm nothing is sent and the result is still "ok".
                if (appForm != null) {
                    WorkflowBean bean = new WorkflowBean();
                    bean.id = appForm.id;
                    bean.formid = appForm.formid;
                    bean.workflowid = appForm.workflowid;
                    bean.attribution = appForm.attribution;

                    bean.applicant = appForm.applicant;

                    bean.status = appForm.status;
                    bean.workflowrank = appForm.workflowrank;
                    bean.cc = appForm.cc;
                    bean.cc_status = appForm.cc_status;

                    bean.first_approve_time = appForm.first_approve_time;
                    bean.final_approve_time = appForm.final_approve_time;

                    // The current user fills one approver slot and its status becomes "Y"; approve
                    // and reject differ only in the reject value. Rank "N" fills the final slot.
                    // Other ranks fill the first slot while first_approve_status is "N", and the
                    // final slot otherwise, including when it is null. Fields for the other slot
                    // are copied from appForm.
                    if (appForm.workflowrank != null) {
                        // A missing username gives an empty string.
                        String mLogin = mSettings.getString("account_username", "");
                        if (appForm.workflowrank.equalsIgnoreCase("N")) {
                            bean.final_approve_value = mLogin;
                            bean.first_approve_value = appForm.first_approve_value;

                            bean.first_approve_status = appForm.first_approve_status;
                            bean.first_reject_value = appForm.first_reject_value;
                            bean.final_approve_status = "Y";
                            if (isReject)
                                bean.final_reject_value = et_remarks.getText().toString();
                        } else {
                            if (appForm.first_approve_status != null && appForm.first_approve_status.equalsIgnoreCase("N")) {
                                bean.first_approve_value = mLogin;
                                bean.final_approve_value = appForm.final_approve_value;
                                bean.final_approve_status = appForm.final_approve_status;
                                bean.final_reject_value = appForm.final_reject_value;
                                bean.first_approve_status = "Y";
                                if (isReject)
                                    bean.first_reject_value = et_remarks.getText().toString();
                            } else {

                                bean.first_approve_value = appForm.first_approve_value;
                                bean.first_approve_status = appForm.first_approve_status;
                                bean.first_reject_value = appForm.first_reject_value;
                                bean.final_approve_value = mLogin;
                                bean.final_approve_status = "Y";
                                if (isReject)
                                    bean.final_reject_value = et_remarks.getText().toString();
                            }
                        }
                    }

                    Gson gson = new Gson();
                    String workflowStr = gson.toJson(bean);

                    String belong = "";
                    // Any group other than 0, 1 or 2 is sent with an empty belong.
                    switch (groupPosition) {
                        case 0:
                            belong = "approves";
                            break;
                        case 1:
                            belong = "applicants";
                            break;
                        case 2:
                            belong = "ccs";
                            break;
                    }
                    WorkflowSubmitter submitter = new WorkflowSubmitter();
                    // Any exception from building or submitting is logged, and the result becomes
                    // "error".
                    submitter.submitApproved(workflowStr, belong);
                }
                result = "ok";


            } catch (Exception e) {
                Log.i(TAG + "---SubmitData", e.toString());
                result = "error";
            }
            return result;
        }


        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            dialog.dismiss();
            // On success, result code 1 with "delete_position" tells the caller which item to
            // drop, and the screen closes; on failure it stays open so the user can retry.
            if (result != null && result.contains("ok")) {
                Toast.makeText(Workflow.this, R.string.submit_success, Toast.LENGTH_SHORT).show();
                Intent data = new Intent();
                data.putExtra("delete_position", childPosition);
                setResult(1, data);
                finish();
            } else {
                Toast.makeText(Workflow.this, R.string.submit_failed, Toast.LENGTH_SHORT).show();

            }

        }
    }

}
