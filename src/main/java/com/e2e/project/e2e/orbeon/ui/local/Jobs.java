/*
 * Shows and submits a single job form; the integer groupPosition from the launching Intent selects
 * the mode: 0 creates a job, 1 executes one, 2 dispatches it, and 3 to 5 show finished requests or
 * tasks read-only. The job entity comes from a parcel in the Intent, a database lookup by eService
 * id, or the JobsFetcher's cached lists, and redrawForm then fills main_linearlayout with field
 * widgets, attachment strips and mode-specific buttons. New photos (camera or gallery, optionally
 * edited in DrawImageActivity) and voice recordings go into the inherited imageAudios list, while
 * attachments already on the server are listed by ImageDown. Buttons pull values out of the
 * widgets with saveData, and the submitData task serialises an operation bean with Gson, hands it
 * to JobsSubmitter, returns the list position to the caller and finishes. Flags such as isDone and
 * isReassign are set by a button handler and read later by that background task.
 */
package com.e2e.project.e2e.orbeon.ui.local;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.e2e.fetcher.JobsFetcher;
import com.e2e.project.e2e.BeemApplication;
import com.e2e.project.e2e.R;
import com.e2e.project.e2e.orbeon.db.DataDBDao;
import com.e2e.project.e2e.orbeon.module.Annex;
import com.e2e.project.e2e.orbeon.module.ApproveBean;
import com.e2e.project.e2e.orbeon.module.JobExecute;
import com.e2e.project.e2e.orbeon.module.JobExecuteComments;
import com.e2e.project.e2e.orbeon.module.JobFormField;
import com.e2e.project.e2e.orbeon.module.JobsAddSubmitBean;
import com.e2e.project.e2e.orbeon.module.JobsAddSubmitFormBean;
import com.e2e.project.e2e.orbeon.module.JobsBean;
import com.e2e.project.e2e.orbeon.module.JobsDispatchSubmitBean;
import com.e2e.project.e2e.orbeon.module.JobsEnity;
import com.e2e.project.e2e.orbeon.module.JobsExecuteSubmitBean;
import com.e2e.project.e2e.orbeon.module.JobsVerificationSubmitBean;
import com.e2e.project.e2e.orbeon.module.LocationResult;
import com.e2e.project.e2e.orbeon.module.OrbeonFormUIControlBean;
import com.e2e.project.e2e.orbeon.module.Weather;
import com.e2e.project.e2e.orbeon.module.WorkflowSurveyFormField;
import com.e2e.project.e2e.orbeon.ui.widget.FormGridViewAdapter;
import com.e2e.project.e2e.orbeon.ui.widget.HorizontalListView;
import com.e2e.project.e2e.orbeon.ui.widget.XmlGuiAudio;
import com.e2e.project.e2e.orbeon.ui.widget.XmlGuiCalendar;
import com.e2e.project.e2e.orbeon.ui.widget.XmlGuiCheckbox;
import com.e2e.project.e2e.orbeon.ui.widget.XmlGuiEditBox;
import com.e2e.project.e2e.orbeon.ui.widget.XmlGuiImage;
import com.e2e.project.e2e.orbeon.ui.widget.XmlGuiLabel;
import com.e2e.project.e2e.orbeon.ui.widget.XmlGuiPickOne;
import com.e2e.project.e2e.orbeon.ui.widget.XmlGuiRadioButton;
import com.e2e.project.e2e.orbeon.ui.widget.XmlGuiSignature;
import com.e2e.project.e2e.orbeon.ui.widget.XmlJob;
import com.e2e.project.e2e.orbeon.ui.widget.XmlRanking;
import com.e2e.project.e2e.orbeon.ui.widget.XmlRatingScale;
import com.e2e.project.e2e.ui.JobsFragment;
import com.e2e.project.e2e.ui.views.ButtonLight;
import com.e2e.project.e2e.ui.views.TextViewRegular;
import com.e2e.project.e2e.utils.ImageDispose;
import com.e2e.project.e2e.utils.StringUtils;
import com.e2e.project.e2e.utils.Utils;
import com.e2e.submitter.JobsSubmitter;
import com.e2e.submitter.OrbeonImageSubmitter;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressLint("InflateParams")
public class Jobs extends BaseFormActivity implements OnClickListener {
	static final Logger logger = LoggerFactory.getLogger(Jobs.class);
	private static final String TAG = Jobs.class.getSimpleName();

	/**
	 * what code of the Handler message that reports a form-parse result; the message's obj must be
	 * a Boolean.
	 */
	private static final int GET_FORM_FINISHED = 100;
	/**
	 * Target folder for camera captures; each capture is written here under a
	 * millisecond-timestamp name.
	 */
	public static final String CACHE_PATH_SYS = Environment.getExternalStorageDirectory().getPath() + "/DCIM/Camera";
	/**
	 * Folder that holds downloaded voice annexes; ImageDown rejects any derived path whose
	 * canonical form leaves this folder.
	 */
	public static final String CACHE_PATH_LOCAL = Environment.getExternalStorageDirectory().getPath() + "/e2eformjson/";
	/**
	 * Operation names passed as the first argument to submitData; the same string is passed
	 * verbatim to JobsSubmitter.submitFormData, so changing one changes what the submitter
	 * receives.
	 */
	public static String ADD = "add";
	public static String DISPATCH = "dispatch";
	public static String EXECUTE = "execute";
	public static String VERIFICATION = "verfication";

	/**
	 * Operate codes that go in the execute bean's operate field; only OPERATE_DONE also makes
	 * job_status "Y".
	 */
	private static String OPERATE_SAVE = "S";
	private static String OPERATE_DONE = "D";
	private static String OPERATE_REASSIGN = "R";
	/**
	 * Values sent as verification_status by the reject and accept buttons in mode 3.
	 */
	private static String VERIFICATION_REJECT = "N";
	private static String VERIFICATION_ACCEPT = "Y";

	private ImageView menu;
	private ImageView ivBack;
	private TextView tvTitle;
	private ImageView iv_photo;
	private LinearLayout main_linearlayout; // 第一個表單視圖
	private HorizontalListView hlv;

	private Button bt_start_finished, bt_cancel;
	private Spinner spiStatus;
	private Spinner spiCompletedDetails;
	private EditText etRemark;

	File imageFile;
	PopupWindow menuPopupWindow;
	PopupWindow photoPopupWindow;
	XmlGuiImage xmlGuiImage;
	XmlGuiAudio xmlGuiAudio;
	private LayoutInflater inflater;
	private ImageView iv_anim;
	private TextView tv_status;
	private AnimationDrawable play_Dance, animationDrawable, animDance;

	private Context context;
	/**
	 * Camera file path restored from saved state; non-empty means a capture is waiting for the
	 * edit dialog, and each button of that dialog clears it.
	 */
	private String bundlePath;

	// jobs dialog 的类型
	private final int JOBBTNFORWARD = 0;
	/**
	 * Dialog types for showJobsDialog; each one selects which submission its confirm button
	 * starts.
	 */
	private final int JOBBTNDISPATCH = 1;
	private final int JOBBTNEXECUTE = 2;
	private final int JOB_MYREQUEST_DONE = 3;

	SharedPreferences mSettings;
	SharedPreferences preferences = null;
	/**
	 * groupPosition selects the screen mode in redrawForm and initBottomView; childPosition
	 * indexes the fetcher list and is returned to the caller as delete_position after a successful
	 * submit.
	 */
	int page = 0;
	private int groupPosition;
	private int childPosition = -1;
	private String[] statusList;

	/**
	 * Shared by rendering and submission; jobExecute is the execute part of this same entity.
	 */
	private JobsEnity jobEnity;
	private JobExecute jobExecute;
	/**
	 * Output Uri of the last camera request; onActivityResult reads it and onSaveInstanceState
	 * saves it, because the camera does not return the path itself when EXTRA_OUTPUT is set.
	 */
	private Uri imageFileUri = null;
	private MediaPlayer mPlayer = null;
	private MediaRecorder mRecorder = null;
	private View currentAudioImageView;
	String mFileName = "", path = "";
	private List<ApproveBean> approves = new ArrayList<ApproveBean>();
	private boolean hasSubmitted = false;
	// 影像及语音
	public List<Annex> imageAudiosJob = new ArrayList<Annex>();
	public List<Annex> imageAudiosExecute = new ArrayList<Annex>();
	/**
	 * Annex ids split on "|" from an annex field's values; ImageDown reads whichever array its
	 * parameter names.
	 */
	private String[] downAnnexJob, downAnnexExecute; // 辅助下载图片

	private FormGridViewAdapter formGridViewAdapter, jobFormGridViewAdapter, executeFormGridViewAdapter;
	private AlertDialog editImagedialog = null;
	private boolean isReassign = false;
	private boolean isPlay = true;
	/**
	 * Set by the Done paths before submitData starts so doInBackground fills
	 * complete_status_result; reset after a successful submit.
	 */
	private boolean isDone = false;
	private String[] completeDetailsList = null; // JOBDONE 下拉菜单的Complete Details

	/**
	 * True while the recorder runs; it toggles the record dialog button between start and stop and
	 * blocks audio playback until downloads finish.
	 */
	private boolean startOrStopRecordFlag = false;
	/**
	 * Flips on every tap of the "delete" item so taps alternately show and hide the adapter's
	 * delete markers.
	 */
	private boolean showDeleteFlag = true;
	/**
	 * Download guards: DisplayForm, DisplayTextForm and the Reset button can render annex fields
	 * again, and these flags keep each ImageDown from running more than once per list.
	 */
	private boolean downloadAnnexJobexecuteFlag = true; // 下载job_execute影像
	private boolean downloadAnnexJobFlag = true; // 下载job影像
	/**
	 * Set when ImageDown finishes; from then on audio items may be played even while a recording
	 * is running.
	 */
	private boolean loadRecordingCompleteFlag = false;
	private boolean downloadJobexecuteFlag = true;

	/**
	 * The Handler is created on the UI thread with the activity, so handleMessage runs there.
	 * Codes 1 and 4 switch the record dialog into the recording state and 2 stops its animation;
	 * both rely on showDialog having already assigned bt_start_finished, tv_status and iv_anim.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 1:
				case 4:
					// 开始录音
					bt_start_finished.setTag("f");// f表示当前处于finish状态
					tv_status.setText(R.string.recording);
					iv_anim.setBackgroundResource(R.anim.anim_re_input);
					animDance = (AnimationDrawable) iv_anim.getBackground();
					animDance.start();
					bt_start_finished.setText(R.string.finished);
					break;

				// 停止录音
				case 2:
					// 停止动画
					if (animDance != null) {
						animDance.stop();
						animDance = null;
					}
					break;
				// A true result re-renders jobEnity's fields into the layout; false logs the error
				// and shows a warning dialog instead.
				case GET_FORM_FINISHED:
					if (msg.obj != null) {
						boolean flag = ((Boolean) msg.obj).booleanValue();
						if (flag) {
							DisplayForm((List) jobEnity.jobFormField, false);
						} else {
							logger.error("Couldn't parse the Form.");
							AlertDialog.Builder bd = new AlertDialog.Builder(Jobs.this);
							AlertDialog ad = bd.create();
							ad.setTitle(R.string.warning);
							ad.setMessage(Jobs.this.getResources().getString(R.string.could_not_parse_data));
							ad.show();
						}
					}
					break;
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A window feature must be requested before any content is set, so this call comes before
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		logger.info("onCreate");
		setContentView(R.layout.jobs_ui);
		BeemApplication.addTracker(TAG);

		// After a process restart while the camera was open, the saved path lets onResume reopen
		// the edit dialog for that photo.
		if (savedInstanceState != null) {
			bundlePath = savedInstanceState.getString("imageFileUrl");
		}

		logger.debug("bundlePath : " + bundlePath);
		context = this;
		mSettings = PreferenceManager.getDefaultSharedPreferences(Jobs.this);
		// With no extra, groupPosition defaults to 0 (create mode) and childPosition to -1.
		groupPosition = getIntent().getIntExtra(JobsFragment.GROUP_POSITION, 0);
		childPosition = getIntent().getIntExtra("child_position", -1);
		System.out.println("----------------------------------begin---------------------------");
		// buildJobEntity also assigns the jobEnity field itself; the returned value is the same
		// object.
		jobEnity = buildJobEntity();
		System.out.println("----------------------------------after---------------------------");
		if (jobEnity != null) {
			jobExecute = jobEnity.jobExecute;
		}

		// Both field lists get an annex entry before the first render, so saveData and submitData
		// always find an annex field to carry attachments.
		if (jobEnity != null) {
			// JobEnity 加上Annex
			AddAnnexToField(jobEnity.jobFormField);
			if (jobExecute != null && jobExecute.jobFormField != null) {
				AddAnnexToField(jobExecute.jobFormField);
			}
		}
		initView();
	}

	/**
	 * Some building logic, just for creating job, and looking for job.
	 * */
	private JobsEnity buildJobEntity() {
		// Sources are tried in a fixed order: an explicit parcel wins, then a database query by
		// ESERVICE_ID, then the fetcher's cached lists. The last path returns null when
		// groupPosition is not between 1 and 5.
		Bundle data = getIntent().getBundleExtra(JobsFragment.JOBS_FIELD);
		if (data != null) {
			logger.info("JobEntity passed explicitly, should refactor later.");
			jobEnity = data.getParcelable(JobsFragment.JOBS_FIELD_CONTENT);
		} else {
			String eserviceId = getIntent().getStringExtra("ESERVICE_ID");
			if (eserviceId != null) {
				logger.info("Create new job, eServiceId:" + eserviceId);
				jobEnity = DataDBDao.getInstance(this).queryJobsCreatenewticketById(eserviceId);
			} else {
				jobEnity = lookupJobEntity(groupPosition, childPosition);
			}
		}
		return jobEnity;
	}

	/**
	 * 通过groupPosition, childPosition, 在JobsBean中找到JobsEnity。
	 * */
	private JobsEnity lookupJobEntity(int groupPosition, int childPosition) {
		// groupPosition 1 to 5 selects one of the JobsBean lists and childPosition indexes into
		// it, e.g. group 3 and child 2 give myrequest.get(2). Any other group leaves the result
		// null, and childPosition must be a valid index in the chosen list.
		logger.info("Look up job entity, childPosition:" + childPosition + ",groupPosition:" + groupPosition);
		JobsEnity result = null;
		JobsBean jobsBean = JobsFetcher.getInstance().getJobsDataSink().getJobsBean();
		switch (groupPosition) {
			case 1:
				result = jobsBean.mytasklist.get(childPosition);
				break;
			case 2:
				result = jobsBean.pendingassignment.get(childPosition);
				break;
			case 3:
				result = jobsBean.myrequest.get(childPosition);
				break;
			case 4:
				result = jobsBean.mycompletedtasks.get(childPosition);
				break;
			case 5:
				result = jobsBean.mycompletedrequests.get(childPosition);
				break;
		}
		return result;
	}

	/**
	 * Binds the header views, builds the photo-source popup once so onClick can reuse it, creates
	 * the editable adapter over imageAudios, and then renders the current mode.
	 */
	private void initView() {
		ivBack = (ImageView) this.findViewById(R.id.iv_back);
		ivBack.setOnClickListener(this);
		tvTitle = (TextView) findViewById(R.id.title);
		menu = (ImageView) findViewById(R.id.menu);
		menu.setOnClickListener(this);
		inflater = LayoutInflater.from(this);
		main_linearlayout = (LinearLayout) findViewById(R.id.linearlayout);

		View view = inflater.inflate(R.layout.photo_type, null);
		LinearLayout ly_take_photo = (LinearLayout) view.findViewById(R.id.ly_take_photo);
		LinearLayout ly_pick_photo = (LinearLayout) view.findViewById(R.id.ly_pick_photo);
		ly_take_photo.setOnClickListener(this);
		ly_pick_photo.setOnClickListener(this);
		// A transparent background drawable combined with outside-touchable lets a tap outside the
		// popup close it.
		photoPopupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		ColorDrawable cd = new ColorDrawable(Color.TRANSPARENT);
		photoPopupWindow.setBackgroundDrawable(cd);
		photoPopupWindow.setTouchable(true);
		photoPopupWindow.setOutsideTouchable(true);

		formGridViewAdapter = new FormGridViewAdapter(Jobs.this, Utils.getGridWidth(this), imageAudios, true);
		redrawForm();
	}

	/**
	 * Each mode rebuilds main_linearlayout from the top. Mode 0 shows editable job fields, then
	 * the editable attachment strip and the buttons. Mode 1 shows the job fields read-only, then
	 * the execute fields as editors, then the buttons, and initBottomView appends the attachment
	 * strip. Mode 2 is read-only with a dispatch button. Modes 3 to 5 delegate to ShowView, which
	 * clears the layout itself. Mode 1 needs jobExecute to be non-null.
	 */
	@Override
	public void redrawForm() {
		switch (groupPosition) {
			case 0:// jobAdd
					// 首先DisplayForm
				main_linearlayout.removeAllViews();
				tvTitle.setText(jobEnity.name + "- Create");
				menu.setVisibility(View.VISIBLE);
				DisplayForm((List) jobEnity.jobFormField, false);
				initHorizonListView(formGridViewAdapter, true);
				initBottomView();
				break;
			case 1:// jobExecute
					// 首先DisplayForm
				main_linearlayout.removeAllViews();
				tvTitle.setText(jobEnity.name);
				menu.setVisibility(View.VISIBLE);
				// 如果JobEnity不为null,为jobProduce赋值
				if (jobEnity != null && jobEnity.jobFormField != null) {
					DisplayTextForm(jobEnity.jobFormField, "job");
				}
				DisplayForm((List) jobExecute.jobFormField, false);
				initBottomView();
				break;
			case 2:// JobDispatcher
				main_linearlayout.removeAllViews();
				tvTitle.setText(R.string.job_dispatcher);
				// 如果JobEnity不为null,为jobProduce赋值
				if (jobEnity != null) {
					DisplayTextForm(jobEnity.jobFormField, "job");
				}
				menu.setVisibility(View.GONE);
				initBottomView();
				break;
			case 3:// my request done
				menu.setVisibility(View.GONE);
				tvTitle.setText(R.string.mobile_my_requests);
				ShowView();
				break;
			case 4:
				menu.setVisibility(View.GONE);
				tvTitle.setText(R.string.mobile_archive_my_completed_tasks);
				ShowView();
				break;
			case 5:
				menu.setVisibility(View.GONE);
				tvTitle.setText(R.string.mobile_archive_my_completed_requests);
				ShowView();
				break;
		}

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
			case R.id.menu:
				// A new popup is built on every tap, and its two entries route back to this same
				// method under R.id.photo and R.id.voice.
				View menuView = inflater.inflate(R.layout.form_photo_voice_popu, null);
				menuPopupWindow = new PopupWindow(menuView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				ColorDrawable cd = new ColorDrawable(Color.TRANSPARENT);
				menuPopupWindow.setBackgroundDrawable(cd);
				menuPopupWindow.setTouchable(true);
				menuPopupWindow.setFocusable(true);
				menuPopupWindow.setOutsideTouchable(true);

				TextView tv_photo = (TextView) menuView.findViewById(R.id.photo);
				TextView tv_voice = (TextView) menuView.findViewById(R.id.voice);
				tv_photo.setOnClickListener(this);
				tv_voice.setOnClickListener(this);

				if (menuPopupWindow.isShowing())
					menuPopupWindow.dismiss();
				else {
					// The popup is shifted 160 px left of the menu icon so it stays on screen.
					menuPopupWindow.showAsDropDown(menu, -160, 0);
				}
				getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
				break;
			case R.id.photo:
				menuPopupWindow.dismiss();
				photoPopupWindow.setFocusable(true);
				photoPopupWindow.showAtLocation((View) findViewById(R.id.scrollview), Gravity.BOTTOM, 0, 0);
				break;
			case R.id.voice:
				menuPopupWindow.dismiss();
				showDialog();
				break;
			// Without external storage there is nowhere to put the capture, so only a toast is
			// shown.
			case R.id.ly_take_photo:
				if (!Utils.checkSDcard()) {
					Toast.makeText(this, R.string.sdcard_not_exist, Toast.LENGTH_SHORT).show();
				} else {
					File filePath = new File(CACHE_PATH_SYS);
					if (!filePath.exists()) {
						filePath.mkdirs();
					}
					// The camera writes to an explicit file Uri named by the current milliseconds,
					// e.g. CACHE_PATH_SYS + "/<millis>.jpg"; onActivityResult request 3 expects
					// this Uri in imageFileUri.
					imageFileUri = Uri.parse("file://" + CACHE_PATH_SYS + "/" + System.currentTimeMillis() + ".jpg");
					if (imageFileUri != null) {
						Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						i.putExtra(MediaStore.EXTRA_OUTPUT, imageFileUri);
						startActivityForResult(i, 3);
					}
					photoPopupWindow.dismiss();
				}
				break;
			case R.id.ly_pick_photo:
				Intent image = new Intent(Intent.ACTION_PICK, null);
				image.setType("image/*");
				startActivityForResult(image, 2);
				photoPopupWindow.dismiss();
				break;
			case R.id.iv_back:
				finish();
				break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (!TextUtils.isEmpty(bundlePath)) {
			showEditImageDialog(bundlePath);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		logger.debug("onSaveInstanceState");
		if (imageFileUri != null) {
			outState.putString("imageFileUrl", imageFileUri.getPath());
			logger.debug("imageFileUrl.getPath() : " + imageFileUri.getPath());
		} else if (!TextUtils.isEmpty(bundlePath)) {
			outState.putString("imageFileUrl", bundlePath);
		}
	}

	// 展示json数据
	private void ShowView() {
		// Read-only layout for modes 3 to 5: job fields with a title, the execute status and
		// completion details, joined remarks, the execute fields, and, only for mode 3, the bottom
		// buttons.
		main_linearlayout.removeAllViews();
		// 显示job fomFild;
		if (jobEnity != null && jobEnity.jobFormField != null) {
			DisplayTextForm(jobEnity.jobFormField, "job");
		}
		View requestView = LayoutInflater.from(this).inflate(R.layout.jobs_request_ui, null);
		main_linearlayout.addView(requestView);
		TextView tvStatus = (TextView) requestView.findViewById(R.id.tv_status);
		TextView tvCompletedDetails = (TextView) requestView.findViewById(R.id.tv_completed_details);
		TextView tvRemarks = (TextView) requestView.findViewById(R.id.tv_remarks);
		TextView tvRemarksLabel = (TextView) requestView.findViewById(R.id.tv_remarks_label);
		tvRemarks.setVisibility(View.GONE);
		tvRemarksLabel.setVisibility(View.GONE);
		if (jobExecute != null) {
			tvStatus.setText(jobExecute.status_result);
			tvCompletedDetails.setText(jobExecute.complete_status_result);
			if (jobExecute.jobExecuteComments.size() > 0) {
				StringBuilder sb = new StringBuilder();
				for (JobExecuteComments comment : jobExecute.jobExecuteComments) {
					sb.append(comment.content).append(",");
				}
				// The loop added at least one comma, so there is a character to remove, e.g.
				// contents "a" and "b" give "a,b," and then "a,b". A single empty comment gives
				// "," and then "", so the remarks stay hidden.
				sb.deleteCharAt(sb.length() - 1);
				if (!sb.toString().equals("")) {
					tvRemarks.setVisibility(View.VISIBLE);
					tvRemarksLabel.setVisibility(View.VISIBLE);
					tvRemarks.setText(sb.toString());
				}
			}
		}
		if (jobExecute != null && jobExecute.jobFormField != null) {
			DisplayTextForm(jobExecute.jobFormField, "jobExecute");
		}
		if (groupPosition == 3) {
			initBottomView();
		}
	}

	/**
	 * Builds one editable widget per field, stores it in the field's obj for saveData and
	 * CheckForm, applies conditionShow and appends it to the layout. Both branches use the same
	 * list regardless of referFormFlag. A failure on one field is printed and only that field is
	 * skipped.
	 */
	public void DisplayForm(List<OrbeonFormUIControlBean> referFields, Boolean referFormFlag) {
		try {
			List<JobFormField> formFields;

			if (referFormFlag) {
				formFields = (List<JobFormField>) (List) referFields;
			} else {
				formFields = (List<JobFormField>) (List) referFields;
			}
			// Get location and weather data
			if (preferences == null) {
				// Location and weather are read from the "file_orbeon_form_data" preferences,
				// where they are stored as raw JSON strings.
				preferences = getSharedPreferences("file_orbeon_form_data", MODE_PRIVATE);
			}
			LocationResult location = new LocationResult();
			// Only the first geocoding result is used. getString on a types array returns its JSON
			// text, so contains() matches element names inside it; "country"+"political" fills
			// country and "administrative_area_level_1"+"political" fills city. A parse failure is
			// logged and the LocationResult keeps whatever was set so far.
			try {
				String locationString = preferences.getString("LOCATION", "");
				logger.info(">> location string is: " + locationString);
				if (!TextUtils.isEmpty(locationString)) {
					JSONObject json = new JSONObject(locationString);
					if (json.has("status")) {
						location.status = json.getString("status");
					}
					if (json.has("results")) {
						JSONArray results = json.getJSONArray("results");
						if (results.length() > 0) {
							JSONObject firstResult = results.getJSONObject(0);
							JSONArray address_components = firstResult.getJSONArray("address_components");
							for (int i = 0; i < address_components.length(); i++) {
								JSONObject component = address_components.getJSONObject(i);
								String types = component.getString("types");
								if (types.contains("country") && types.contains("political")) {
									location.country = component.getString("short_name");
								}
								if (types.contains("administrative_area_level_1") && types.contains("political")) {
									location.city = component.getString("short_name");
								}
							}
						}
					}
				}
			} catch (Exception e) {
				logger.warn(e.getMessage(), e);
			}

			Weather weather = new Weather();
			// Each nested level is read as a string and parsed again: query, results, channel,
			// wind, then speed. Any missing key stops the parse with only the earlier values set,
			// e.g. speed is kept if item is missing.
			try {
				String weather_str = preferences.getString("WEATHER", "");
				if (!TextUtils.isEmpty(weather_str)) {
					JSONObject weather_query_object = new JSONObject(weather_str);
					String weather_query = weather_query_object.getString("query");
					JSONObject weather_results_object = new JSONObject(weather_query);
					String weather_results = weather_results_object.getString("results");
					JSONObject weather_channel_object = new JSONObject(weather_results);
					String weather_channel = weather_channel_object.getString("channel");
					JSONObject weather_wind_object = new JSONObject(weather_channel);
					String weather_wind = weather_wind_object.getString("wind");
					JSONObject weather_speed_object = new JSONObject(weather_wind);
					String weather_speed = weather_speed_object.getString("speed");
					weather.speed = weather_speed;

					// weather_wind_object holds the parsed channel, so item is read from the
					// channel rather than from wind; temp is parsed to a float for the "-2"
					// temperature rules in conditionShow.
					String weather_item = weather_wind_object.getString("item");
					JSONObject weather_condition_object = new JSONObject(weather_item);
					String weather_condition = weather_condition_object.getString("condition");
					JSONObject weather_temp_object = new JSONObject(weather_condition);
					String weather_code = weather_temp_object.getString("code");
					String weather_temp = weather_temp_object.getString("temp");
					String weather_date = weather_temp_object.getString("date");
					String weather_text = weather_temp_object.getString("text");
					weather.code = weather_code;
					weather.temp = Float.parseFloat(weather_temp);
					weather.date = weather_date;
					weather.text = weather_text;
				}
			} catch (Exception e) {
				logger.warn(e.getMessage(), e);
			}

			for (int i = 0; i < formFields.size(); i++) {
				JobFormField controlObj = formFields.get(i);
				try {

					logger.info("当前Job类型 = " + controlObj.type);
					// A required value of "Y" prefixes the label with "*". Most widgets receive a
					// ChangeToForm copy of the field rather than the JobFormField itself.
					switch (controlObj.type) {
						case "input":
							// 单行文
							controlObj.obj = new XmlGuiEditBox(Jobs.this,
									(controlObj.required.equals("Y") ? "*" : "") + controlObj.label, controlObj.value,
									ChangeToForm(controlObj), i);
							((XmlGuiEditBox) controlObj.obj).singleLine();
							break;
						case "email":
							controlObj.obj = new XmlGuiEditBox(Jobs.this,
									(controlObj.required.equals("Y") ? "*" : "") + controlObj.label, controlObj.value,
									ChangeToForm(controlObj), i);
							((XmlGuiEditBox) controlObj.obj).email();
							break;
						case "message":
							controlObj.obj = new XmlGuiLabel(Jobs.this,
									(controlObj.required.equals("Y") ? "*" : "") + controlObj.label, controlObj.value,
									ChangeToForm(controlObj), weather, i);
							break;
						case "numeric":
							controlObj.obj = new XmlGuiEditBox(Jobs.this,
									(controlObj.required.equals("Y") ? "*" : "") + controlObj.label, controlObj.value,
									ChangeToForm(controlObj), i);
							((XmlGuiEditBox) controlObj.obj).makeNumeric();
							break;
						case "text":
							controlObj.obj = new XmlGuiEditBox(Jobs.this,
									(controlObj.required.equals("Y") ? "*" : "") + controlObj.label, controlObj.value,
									ChangeToForm(controlObj), i);
							((XmlGuiEditBox) controlObj.obj).singleLine();
							break;
						case "textarea":
							controlObj.obj = new XmlGuiEditBox(Jobs.this,
									(controlObj.required.equals("Y") ? "*" : "") + controlObj.label, controlObj.value,
									ChangeToForm(controlObj), i);
							((XmlGuiEditBox) controlObj.obj).area();
							break;

						// Options come from the database only when the dropdown has rules and no
						// dependency; the table id is the text after the last "s" in rules, e.g.
						// "options12" gives "12". A query result equal to the "-1weather" marker
						// keeps the field's own options.
						case "dropdown":
							// 如果依赖于另外的控件值，不去change。
							if (!TextUtils.isEmpty(controlObj.rules) && TextUtils.isEmpty(controlObj.dependon_id)
									&& TextUtils.isEmpty(controlObj.dependon_value)) {
								String tableId = controlObj.rules.substring(controlObj.rules.lastIndexOf("s") + 1);
								String options = DataDBDao.getInstance(context).queryRules(tableId, "");
								if (!options.equals("-1weather")) {
									controlObj.options = options;
									controlObj.values = options;
								}
							}
							// The dropdown also receives the whole field list along with its own
							// index.
							controlObj.obj = new XmlGuiPickOne(Jobs.this,
									(controlObj.required.equals("Y") ? "*" : "") + controlObj.label, controlObj.options,
									controlObj.values, controlObj.value, ChangeToForm(controlObj),
									(List) formFields, i);
							break;
						case "checkbox":
							controlObj.obj = new XmlGuiCheckbox(Jobs.this,
									(controlObj.required.equals("Y") ? "*" : "") + controlObj.label, controlObj.options,
									controlObj.values, controlObj.value, ChangeToForm(controlObj), i);
							break;
						case "radiobutton":
							controlObj.obj = new XmlGuiRadioButton(Jobs.this,
									(controlObj.required.equals("Y") ? "*" : "") + controlObj.label, controlObj.options,
									controlObj.values, controlObj.value, controlObj, (List) formFields, i);
							break;
						case "signature":
							controlObj.obj = new XmlGuiSignature(Jobs.this,
									(controlObj.required.equals("Y") ? "*" : "") + controlObj.label, controlObj.value,
									ChangeToForm(controlObj), i);
							break;
						case "ratingscale":
							controlObj.obj = new XmlRatingScale(Jobs.this,
									(controlObj.required.equals("Y") ? "*" : "") + controlObj.label, controlObj.options,
									controlObj.values, controlObj.value, ChangeToForm(controlObj), i);
							break;
						case "ranking":
							controlObj.obj = new XmlRanking(Jobs.this,
									(controlObj.required.equals("Y") ? "*" : "") + controlObj.label, controlObj.options,
									controlObj.values, controlObj.value, ChangeToForm(controlObj),
									ChangeToFormList(formFields), i);
							break;

						// Annex values are "|"-separated ids, e.g. "image_a|audio_b|" splits into
						// two ids because String.split drops trailing empty strings. A non-empty
						// list adds a read-only strip and starts one ImageDown for the execute
						// annexes.
						case "annex":
							// 如果JobExecute中有影像/语音列表
							try {
								if (!TextUtils.isEmpty(controlObj.values)) {
									downAnnexExecute = controlObj.values.split("\\|");
									downAnnexExecute = RemoveNullValues(downAnnexExecute);
									if (downAnnexExecute.length > 0 && !TextUtils.isEmpty(downAnnexExecute[0])) {

										executeFormGridViewAdapter = new FormGridViewAdapter(Jobs.this,
												Utils.getGridWidth(Jobs.this), imageAudiosExecute, false);
										initHorizonListView(executeFormGridViewAdapter, false);
										if (downloadAnnexJobexecuteFlag) {
											new ImageDown().execute("jobExecute");
											downloadAnnexJobexecuteFlag = false;
										}
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							// 影像/语音由列表显示，不添加控件
							controlObj = null;
							break;
					// calendar and time share XmlGuiCalendar and differ only in the last argument,
					// 2 or 1.
					case "calendar":
						controlObj.obj = new XmlGuiCalendar(Jobs.this,
								(controlObj.required.equals("Y") ? "*" : "") + controlObj.label, controlObj.value,
								ChangeToForm(controlObj), 2);
						break;
					case "time":
						controlObj.obj = new XmlGuiCalendar(Jobs.this,
								(controlObj.required.equals("Y") ? "*" : "") + controlObj.label, controlObj.value,
								ChangeToForm(controlObj), 1);
						break;
					case "subject":
						controlObj.obj = new XmlGuiEditBox(Jobs.this,
								(controlObj.required.equals("Y") ? "*" : "") + controlObj.label, controlObj.value,
								ChangeToForm(controlObj), i);
						((XmlGuiEditBox) controlObj.obj).subject();
						break;
					// The comments field is replaced by the remarks layout; etRemark is the box
					// submitData reads, and the existing comments are listed under it. This case
					// needs jobExecute.
					case "comments":
						// Use this as a hook point to jobs comments.
						View taskView = LayoutInflater.from(this).inflate(R.layout.jobs_task_ui, null);
						main_linearlayout.addView(taskView);
						etRemark = (EditText) taskView.findViewById(R.id.et_remarks);
						if (jobExecute.jobExecuteComments.size() > 0) {
							// The activity-wide lookup finds remark_list inside the taskView added
							// just above.
							LinearLayout llRemarkList = (LinearLayout) findViewById(R.id.remark_list);
							for (JobExecuteComments comment : jobExecute.jobExecuteComments) {
								LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
										ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
								TextView tv = new TextViewRegular(context);
								linearParams.topMargin = 10;
								linearParams.leftMargin = 10;
								linearParams.rightMargin = 30;
								tv.setLayoutParams(linearParams);
								tv.setText(comment.content);
								llRemarkList.addView(tv);
							}
						}
						// continue skips conditionShow and addView, so this field's obj stays
						// null.
						continue;
					default:
							// An unknown type throws here and is caught per field, so the field is
							// left out while the rest still render.
							throw new IllegalArgumentException("这个类型可能还无法识别: " + controlObj.type);
					}
					// Runs after the widget is built, because conditionShow changes the visibility
					// of formFields.get(i).obj.
					conditionShow(formFields, location, weather, i);
					// 动态显示
					if (controlObj != null)
						main_linearlayout.addView((View) controlObj.obj);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}

		} catch (Exception e) {
			logger.error("Error Displaying Form", e);
		}
	}

	/**
	 * Keeps the original, untrimmed strings whose trimmed form is non-empty, in their order, e.g.
	 * ["a", " ", "b"] gives ["a", "b"]; a null element throws NullPointerException.
	 */
	public String[] RemoveNullValues(String[] val) {
		List<String> removedValues = new ArrayList<String>();
		for (int i = 0; i < val.length; i++) {
			if (!"".equals(val[i].trim())) {
				removedValues.add(val[i]);
			}
		}
		return removedValues.toArray(new String[]{});
	}

	/**
	 * Renders fields read-only through XmlJob; "job" adds the title header first, and any field
	 * labelled exactly "Remarks:" is skipped. Annex fields also start the attachment strip and a
	 * one-time download for their list.
	 */
	private void DisplayTextForm(List<JobFormField> formField, String type) {
		if (type.equals("job")) {
			// 如果是添加job那么 显示额外的title
			addTitle();
		}

		try {
			for (int i = 0; i < formField.size(); i++) {

				if (formField.get(i).label == null || !formField.get(i).label.equals("Remarks:")) {
					LinearLayout layout = new XmlJob(context, ChangeToWorkflow(formField.get(i)), i, type);
					main_linearlayout.addView(layout);
				}
				if ("annex".equals(formField.get(i).type) && "job".equals(type)) {
					try {
						// A null values string throws here and is caught below, so no strip is
						// shown for that field.
						downAnnexJob = formField.get(i).values.split("\\|");
						downAnnexJob = RemoveNullValues(downAnnexJob);
						logger.info("downAnnexJob = " + downAnnexJob + ", fieldList.get(i).values = " + formField.get(i).values);
						if (downAnnexJob.length > 0 && !TextUtils.isEmpty(downAnnexJob[0])) {
							jobFormGridViewAdapter = new FormGridViewAdapter(Jobs.this, Utils.getGridWidth(Jobs.this), imageAudiosJob, false);
							initHorizonListView(jobFormGridViewAdapter, false);
							if (downloadAnnexJobFlag) {
								new ImageDown().execute("job");
								downloadAnnexJobFlag = false;
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if ("annex".equals(formField.get(i).type) && "jobExecute".equals(type)) {
					if (formField.get(i).values != null) {
						downAnnexExecute = formField.get(i).values.split("\\|");
						downAnnexExecute = RemoveNullValues(downAnnexExecute);
						if (downAnnexExecute.length > 0 && !TextUtils.isEmpty(downAnnexExecute[0])) {
							executeFormGridViewAdapter = new FormGridViewAdapter(Jobs.this, Utils.getGridWidth(Jobs.this),
									imageAudiosExecute, false);

							// Execute attachments stay editable only in modes 1 and 2; the archive
							// and request modes 3 to 5 show them read-only.
							if (groupPosition == 3 || groupPosition == 4 || groupPosition == 5) {
								initHorizonListView(executeFormGridViewAdapter, false);
							} else {
								initHorizonListView(executeFormGridViewAdapter, true);
							}
							if (downloadJobexecuteFlag) {
								new ImageDown().execute("jobExecute");
								downloadJobexecuteFlag = false;
							}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Header with the job's initiator (promoters) and modify_time, added above read-only job
	 * fields.
	 */
	private void addTitle() {
		View view = getLayoutInflater().inflate(R.layout.job_task_title, null);
		TextView by_value = (TextView) view.findViewById(R.id.job_task_title_init_by_value);
		TextView on_value = (TextView) view.findViewById(R.id.job_task_title_init_on_value);
		by_value.setText(jobEnity.promoters);
		on_value.setText(jobEnity.modify_time);
		main_linearlayout.addView(view);
	}

	/**
	 * The spinner lists the given array, and the button dismisses the dialog and starts submitData
	 * with the selected entry. That entry is the worker for forward, dispatch and reassign, and
	 * the completion status for JOB_MYREQUEST_DONE. Reassign and done set their flags first
	 * because doInBackground reads them. Back cancels the dialog, a touch outside does not.
	 */
	private void showJobsDialog(final Context cx, final int type, final String[] array) {
		AlertDialog.Builder builder = new AlertDialog.Builder(cx);
		final AlertDialog dialog = builder.create();
		View view = LayoutInflater.from(cx).inflate(R.layout.job_dialog, null);
		TextView tvJob = (TextView) view.findViewById(R.id.tv_job_dialog);
		final Spinner spinnerJob = (Spinner) view.findViewById(R.id.spinner_job_dialog);
		spinnerJob.setAdapter(new JobsAdapter(array));
		Button btnJob = (Button) view.findViewById(R.id.btn_job_dialog);
		btnJob.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (type == JOBBTNFORWARD) {
					new submitData().execute(ADD, array[spinnerJob.getSelectedItemPosition()]);
				} else if (type == JOBBTNDISPATCH) {
					new submitData().execute(DISPATCH, array[spinnerJob.getSelectedItemPosition()]);
				} else if (type == JOBBTNEXECUTE) {
					isReassign = true;
					new submitData().execute(EXECUTE, array[spinnerJob.getSelectedItemPosition()], OPERATE_REASSIGN);
				} else if (type == JOB_MYREQUEST_DONE) {
					// done
					isDone = true;
					saveData((List) jobExecute.jobFormField);
					logger.info("into reAssigin");
					new submitData().execute(EXECUTE, array[spinnerJob.getSelectedItemPosition()], OPERATE_DONE);
				}
			}
		});
		if (type == JOBBTNFORWARD) {
			tvJob.setText(R.string.forward_dialog_info);
		} else if (type == JOBBTNDISPATCH) {
			tvJob.setText(R.string.dispatch_dialog_info);

		} else if (type == JOBBTNEXECUTE) {
			tvJob.setText(R.string.forward_dialog_info);

		} else if (type == JOB_MYREQUEST_DONE) {
			tvJob.setVisibility(View.VISIBLE);
			tvJob.setText("COMPLETE_STATUS");
		}
		dialog.setView(view, 0, 0, 0, 0);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	/*
	 * 当字段有依赖时候，依赖于另外的FormField
	 * 
	 * @param %formFields: 所有的表单字段(包括了那些不可见的)
	 * 
	 * @param location: 当前地理位置
	 * 
	 * @param weather: 当前天气情况
	 * 
	 * @param i:依赖的字段在%formFields的下标
	 */
	private void conditionShow(List<JobFormField> formFields, LocationResult location, Weather weather, int i) {
		// There are three dependency kinds. Any id other than "0" or "-2" on a field with
		// isVisible "false" shows it only when formMap's value under dependon_id equals
		// dependon_value. "0" tests the country from location, and "-2" tests the weather
		// temperature. Empty dependon_id leaves visibility unchanged.
		if (!TextUtils.isEmpty(formFields.get(i).dependon_id) && !formFields.get(i).dependon_id.equals("0")
				&& !formFields.get(i).dependon_id.equals("-2") && formFields.get(i).isVisible.equals("false")) {
			if (!formMap.get(formFields.get(i).dependon_id).equals(formFields.get(i).dependon_value)) {
				((View) formFields.get(i).obj).setVisibility(View.GONE);
			} else {
				((View) formFields.get(i).obj).setVisibility(View.VISIBLE);
			}
		} else if (!TextUtils.isEmpty(formFields.get(i).dependon_id) && formFields.get(i).dependon_id.equals("0")) {
			// "Others" is never hidden. With status OK, the field is hidden when the country
			// differs from dependon_value; with any other status every non-"Others" field is
			// hidden. This branch only hides and never sets a field visible.
			if (location.status.equalsIgnoreCase("OK")
					&& !location.country.equalsIgnoreCase(formFields.get(i).dependon_value)
					&& !formFields.get(i).dependon_value.equalsIgnoreCase("Others")) {
				((View) formFields.get(i).obj).setVisibility(View.GONE);
			} else if (!location.status.equalsIgnoreCase("OK")
					&& !formFields.get(i).dependon_value.equalsIgnoreCase("Others")) {
				((View) formFields.get(i).obj).setVisibility(View.GONE);
			}
		} else if (!TextUtils.isEmpty(formFields.get(i).dependon_id) && formFields.get(i).dependon_id.equals("-2")) {
			// "<>" is tested first because it contains both signs. "10<>30" takes min from before
			// the last "<" (10) and max from after the last ">" (30), and hides the field unless
			// 10 < temp < 30. ">25" needs temp > 25 and "<5" needs temp < 5, all strict.
			if (formFields.get(i).dependon_value.contains("<>")) {
				float min = Float.parseFloat(
						formFields.get(i).dependon_value.substring(0, formFields.get(i).dependon_value.lastIndexOf("<")));
				float max = Float.parseFloat(
						formFields.get(i).dependon_value.substring(formFields.get(i).dependon_value.lastIndexOf(">") + 1));
				if (!(weather.temp > min && weather.temp < max)) {
					((View) formFields.get(i).obj).setVisibility(View.GONE);
				}
			} else if (formFields.get(i).dependon_value.contains(">")) {
				float va = Float.parseFloat(
						formFields.get(i).dependon_value.substring(formFields.get(i).dependon_value.lastIndexOf(">") + 1));
				if (!(weather.temp > va)) {
					((View) formFields.get(i).obj).setVisibility(View.GONE);
				}
			} else if (formFields.get(i).dependon_value.contains("<")) {
				float va = Float.parseFloat(
						formFields.get(i).dependon_value.substring(formFields.get(i).dependon_value.lastIndexOf("<") + 1));
				if (!(weather.temp < va)) {
					((View) formFields.get(i).obj).setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * 根据对应的XmlGui控件把值填充到表单
	 */
	@Override
	public void saveData(List<OrbeonFormUIControlBean> formFields) {
		// A field with no widget, such as annex or comments, gets the activity itself as obj when
		// imageAudios holds attachments, so its getData call has an object to read from.
		for (OrbeonFormUIControlBean of : formFields) {
			if (of.obj == null) {
				if (imageAudios != null && imageAudios.size() > 0) {
					of.obj = this;
				}
			}
			of.getData();
		}
	}

	/**
	 * Builds a new bean for each field with ChangeToForm; the list is new but each bean shares the
	 * field's obj widget reference.
	 */
	private List<OrbeonFormUIControlBean> ChangeToFormList(List<JobFormField> formField) {
		List<OrbeonFormUIControlBean> formList = new ArrayList<OrbeonFormUIControlBean>();
		for (JobFormField jobsField : formField) {
			formList.add(ChangeToForm(jobsField));
		}
		return formList;
	}

	private List<JobFormField> ChangeToJobFormList(List<OrbeonFormUIControlBean> formField) {
		List<JobFormField> formList = new ArrayList<JobFormField>();
		for (OrbeonFormUIControlBean jobsField : formField) {
			formList.add(ChangeToJobForm(jobsField));
		}
		return formList;
	}

	/*
	 * 将jobFormField 转换成FormField, 并填值
	 */
	private JobsAddSubmitFormBean FillFormField(JobsAddSubmitFormBean bean, JobFormField field, String jobType,
			Gson gson) {

		// Called only from submitData.doInBackground, since every upload runs synchronously.
		// field.value is parsed as a JSON list of Annex, and each entry is uploaded under a new
		// "image_"/"audio_" + UUID name. The names are appended to the existing values, e.g.
		// "image_a" plus one photo and one recording gives "image_a|image_<u1>|audio_<u2>". With
		// no new attachments the pipe after existing values stays. Parse errors are printed and
		// the partly filled bean is returned.
		try {
			List<Annex> image_Audios = gson.fromJson(field.value, new TypeToken<List<Annex>>() {
			}.getType());
			StringBuffer stringBuffer = new StringBuffer();
			if (!TextUtils.isEmpty(field.values)) {
				stringBuffer.append(field.values + "|");
			}
			if (image_Audios != null && image_Audios.size() > 0) {
				for (Annex image : image_Audios) {
					// 根据Type上传至服务器
					UUID uuid = UUID.randomUUID();
					if (image.isAudio) {
						stringBuffer.append("audio_" + uuid.toString());
						new OrbeonImageSubmitter().uploadFile(image.path, jobType, ("audio_" + uuid.toString()),
								"audio");
					} else {
						stringBuffer.append("image_" + uuid.toString());
						new OrbeonImageSubmitter().uploadFile(image.path, jobType, ("image_" + uuid.toString()),
								"image");
					}
					stringBuffer.append("|");
				}
				// Removes only the last "|", which follows the final uploaded name.
				if (stringBuffer.length() > 0) {
					stringBuffer.deleteCharAt(stringBuffer.toString().lastIndexOf("|"));
				}
			}
			bean.setValues(stringBuffer.toString());
			// A missing id is sent as an empty string.
			if (field.id != null && !field.id.equals("")) {
				bean.setId(field.id);
			} else {
				bean.setId("");
			}
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bean;

	}

	/**
	 * Each call inflates a new strip and appends it at the current end of main_linearlayout, so
	 * the call order sets where strips appear; hlv keeps only the newest. In editor mode, or for
	 * audio, the "delete" item toggles delete markers, audio plays and images open
	 * DrawImageActivity (request 4); otherwise images open ImageReView.
	 */
	@SuppressLint("InflateParams")
	private void initHorizonListView(final FormGridViewAdapter gridViewAdapter, final boolean isEditor) {
		View view = LayoutInflater.from(this).inflate(R.layout.horizontal_list_layout, null);
		hlv = (HorizontalListView) view.findViewById(R.id.horizontallistview);
		hlv.setAdapter(gridViewAdapter);
		hlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				Annex image = gridViewAdapter.getItem(position);
				if (image != null) {
					if (isEditor || image.isAudio) {
						if ("delete".equals(image.path)) {
							// 删除图片
							if (showDeleteFlag) {
								gridViewAdapter.isDeleteshow = showDeleteFlag;
								gridViewAdapter.notifyDataSetChanged();
								showDeleteFlag = false;
							} else {
								gridViewAdapter.isDeleteshow = showDeleteFlag;
								gridViewAdapter.notifyDataSetChanged();
								showDeleteFlag = true;
							}

						} else {
							if (image.isAudio) {
								// Playback is allowed once ImageDown has finished or while no
								// recording is running, e.g. tapping during a recording before
								// downloads end only shows a toast.
								if (loadRecordingCompleteFlag || !startOrStopRecordFlag) {
									startPlaying(image.path);
								} else {
									Toast.makeText(Jobs.this, R.string.loading_recording, Toast.LENGTH_SHORT).show();
								}
							} else {
								// 编辑图片
								Intent intent = new Intent(Jobs.this, DrawImageActivity.class);
								intent.putExtra("image_path", image.path);
								startActivityForResult(intent, 4);
							}
						}
					} else {
						image.isFile = true;
						// 显示图片(不可编辑图片）
						Intent intent = new Intent(Jobs.this, ImageReView.class);
						intent.putExtra("image_path", image.path);
						startActivity(intent);
					}
				}
			}
		});
		main_linearlayout.addView(view);
	}

	/**
	 * 控制各个button，groupPosition=0, 为jobAdd部分，显示submit、reset按钮
	 * groupPosition=1, 为jobExecute部分，显示save、done、re-assign按钮 groupPosition=2,
	 * 为jobDispatcher部分，只显示dispatch按钮 groupPosition=3, 显示reject、accept按钮
	 */
	@SuppressLint("NewApi")
	private void initBottomView() {
		// Builds the mode's buttons: submit/reset (0), save/done/re-assign (1), dispatch (2) or
		// reject/accept (3). The view is appended after the form in every mode, and in mode 1 the
		// editable attachment strip is appended after it.
		View bottomView = LayoutInflater.from(this).inflate(R.layout.jobs_bottom_button, null);
		LinearLayout l2 = (LinearLayout) bottomView.findViewById(R.id.bottom2button);
		if (groupPosition == 0) {
			l2.setVisibility(View.VISIBLE);
			Button btn2left = (Button) bottomView.findViewById(R.id.btn2left);
			Button btn2right = (Button) bottomView.findViewById(R.id.btn2right);
			btn2left.setText(getString(R.string.submit));
			btn2right.setText(getString(R.string.reset));
			btn2left.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					// Values must be pulled from the widgets before CheckForm, since submitData
					// reads them from the fields and not from the views.
					saveData((List) jobEnity.jobFormField);
					if (!CheckForm((List) jobEnity.jobFormField)) return;
					// With dispatch "N" the user picks a worker from the comma-separated
					// distributor list; if that list is empty nothing is submitted. Otherwise the
					// job is added with an empty worker.
					if ("N".equals(jobEnity.dispatch)) {
						// forward或dispatch
						if (!TextUtils.isEmpty(jobEnity.distributor)) {
							String[] array = jobEnity.distributor.split(",");
							showJobsDialog(context, JOBBTNFORWARD, array);
						}
					} else {
						logger.info("Button == Add ");
						new submitData().execute(ADD, "");
					}
				}
			});

			btn2right.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					// Reset clears every field's value and rebuilds the form, strip and buttons;
					// imageAudios is not cleared, so attachments stay.
					main_linearlayout.removeAllViews();
					logger.info("Button == Reset ");
					List<OrbeonFormUIControlBean> referFields = (List) jobEnity.jobFormField;
					// 将所有controlBean的值清空
					for (int i = 0; i < referFields.size(); i++) {
						referFields.get(i).setValue("");
					}
					DisplayForm(referFields, false);
					initHorizonListView(formGridViewAdapter, true);
					initBottomView();
				}
			});

		} else if (groupPosition == 1) {
			LinearLayout l3 = (LinearLayout) bottomView.findViewById(R.id.bottom3button);
			l3.setVisibility(View.VISIBLE);
			Button btn3left = (Button) bottomView.findViewById(R.id.btn3left);
			Button btn3middle = (Button) bottomView.findViewById(R.id.btn3middle);
			Button btn3right = (Button) bottomView.findViewById(R.id.btn3right);
			btn3left.setText(getString(R.string.save));
			btn3middle.setText(getString(R.string.done));
			btn3right.setText(getString(R.string.re_asssgn));
			btn3left.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// Save sends OPERATE_SAVE with no worker or completion status, and
					// onPostExecute then only finishes without setting a result.
					saveData((List) jobExecute.jobFormField);
					logger.info("Button == save ");
					new submitData().execute(EXECUTE, "", OPERATE_SAVE);
				}
			});

			btn3middle.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					saveData((List) jobExecute.jobFormField);
					logger.info("Button == done ");
					// Done skips the picker, so complete_status_result goes out empty.
					isDone = true;
					new submitData().execute(EXECUTE, "", OPERATE_DONE);
				}
			});

			btn3right.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					String[] array = jobEnity.distributor.split(",");
					logger.info("Button == Reassgn ");
					showJobsDialog(context, JOBBTNEXECUTE, array);
				}
			});

		} else if (groupPosition == 2) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			LinearLayout ll_bt = new LinearLayout(this);
			ll_bt.setGravity(Gravity.CENTER);
			ll_bt.setLayoutParams(params);
			Button btn = new ButtonLight(this);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(getResources().getDimensionPixelSize(R.dimen.form_submit),
					getResources().getDimensionPixelSize(R.dimen.form_bt_height));
			layoutParams.topMargin = 20;
			layoutParams.bottomMargin = 20;
			btn.setLayoutParams(layoutParams);
			btn.setTextColor(getResources().getColor(R.color.form_bt_text_color));
			btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.form_appcontent_size));
			btn.setBackgroundResource(R.drawable.button_bg_form_selector);
			ll_bt.addView(btn);
			main_linearlayout.addView(ll_bt);
			btn.setText(getString(R.string.dispatch));
			btn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					String[] array = jobEnity.distributor.split(",");
					logger.info("Button == Dispatch ");
					showJobsDialog(context, JOBBTNDISPATCH, array);
				}
			});
		} else if (groupPosition == 3 && "Y".equals(jobEnity.job_status) && "Y".equals(jobEnity.verification)) {
			l2.setVisibility(View.VISIBLE);
			Button btn2left = (Button) bottomView.findViewById(R.id.btn2left);
			Button btn2right = (Button) bottomView.findViewById(R.id.btn2right);
			btn2left.setText(getString(R.string.reject));
			btn2right.setText(getString(R.string.accept));
			btn2left.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					logger.info("Button == reject ");
					new submitData().execute(VERIFICATION, VERIFICATION_REJECT);

				}
			});

			btn2right.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					logger.info("Button == accept ");
					new submitData().execute(VERIFICATION, VERIFICATION_ACCEPT);
				}
			});

		}

		main_linearlayout.addView(bottomView);
		if (groupPosition == 1) {
			initHorizonListView(formGridViewAdapter, true);
		}
	}

	/**
	 * 验证表单数据是否有效
	 * 
	 * @param formFields
	 * @return true 如果各个数据有效，false表示无效。
	 */
	private boolean CheckForm(List<OrbeonFormUIControlBean> formFields) {
		// Calls getData on every field in order and stops at the first required one whose data is
		// null or only whitespace, showing a dialog with its label. Any exception also returns
		// false.
		boolean flag = false;
		String data = "";
		try {
			for (int i = 0; i < formFields.size(); i++) {
				data = formFields.get(i).getData();

				if (formFields.get(i).required.equals("Y")) {
					if (data == null) {
						ShowRequiredDialog(formFields.get(i).label);
						return flag;
					} else {
						if (data.trim().length() == 0) {
							ShowRequiredDialog(formFields.get(i).label);
							return flag;
						}
					}
				}
			}
			flag = true;
		} catch (Exception e) {
			logger.error("Error in CheckForm()::" + e.getMessage());
			e.printStackTrace();
		}
		return flag;
	}

	private void ShowRequiredDialog(String controlName) {
		AlertDialog.Builder bd = new AlertDialog.Builder(this);
		AlertDialog ad = bd.create();
		ad.setTitle(R.string.warning);
		// The "%" in the warning text is replaced by the field label.
		ad.setMessage(getResources().getString(R.string.mandatory_warning).replace("%", controlName));
		ad.show();
	}

	/**
	 * Field-by-field copy into the widget bean; it copies obj too, so both objects point to the
	 * same widget.
	 */
	private OrbeonFormUIControlBean ChangeToForm(JobFormField form) {
		OrbeonFormUIControlBean bean = new OrbeonFormUIControlBean();
		bean.label = form.label;
		bean.name = form.name;
		bean.options = form.options;
		bean.required = form.required;
		bean.type = form.type;
		bean.values = form.values;
		bean.value = form.value;
		bean.dependon_id = form.dependon_id;
		bean.dependon_value = form.dependon_value;
		bean.visible = form.visible;
		bean.rules = form.rules;
		bean.type_status = form.type_status;
		bean.limit = form.limit;
		bean.uid = form.uid;
		bean.businessLogicCreate = form.businessLogicCreate;
		bean.businessLogicSchema = form.businessLogicSchema;
		bean.businessLogicCustomerId = form.businessLogicCustomerId;
		bean.businessLogicServiceId = form.businessLogicServiceId;
		bean.businessLogicToken = form.businessLogicToken;
		bean.location = form.location;
		bean.obj = form.obj;
		bean.isVisible = form.isVisible;
		bean.isWeatherVisible = form.isWeatherVisible;
		return bean;
	}

	private JobFormField ChangeToJobForm(OrbeonFormUIControlBean form) {
		JobFormField bean = new JobFormField();
		bean.label = form.label;
		bean.name = form.name;
		bean.options = form.options;
		bean.required = form.required;
		bean.type = form.type;
		bean.values = form.values;
		bean.value = form.value;
		bean.dependon_id = form.dependon_id;
		bean.dependon_value = form.dependon_value;
		bean.visible = form.visible;
		bean.rules = form.rules;
		bean.type_status = form.type_status;
		bean.limit = form.limit;
		bean.uid = form.uid;
		bean.businessLogicCreate = form.businessLogicCreate;
		bean.businessLogicSchema = form.businessLogicSchema;
		bean.businessLogicCustomerId = form.businessLogicCustomerId;
		bean.businessLogicServiceId = form.businessLogicServiceId;
		bean.businessLogicToken = form.businessLogicToken;
		bean.location = form.location;
		bean.obj = form.obj;
		bean.isVisible = form.isVisible;
		bean.isWeatherVisible = form.isWeatherVisible;
		return bean;
	}

	/**
	 * Only id, type, label, values and value reach XmlJob; the other field settings are not used
	 * for read-only display.
	 */
	private WorkflowSurveyFormField ChangeToWorkflow(JobFormField jobField) {
		WorkflowSurveyFormField workflowField = new WorkflowSurveyFormField();
		workflowField.id = jobField.id;
		workflowField.type = jobField.type;
		workflowField.label = jobField.label;
		workflowField.values = jobField.values;
		workflowField.value = jobField.value;
		return workflowField;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			String picPath;
			switch (requestCode) {
				// 相机
				case 3:
					try {
						// The Uri from the result is used only when no output Uri was set before
						// the capture; with no Uri at all the restored bundlePath is used.
						if (data != null && imageFileUri == null)
							imageFileUri = data.getData();

						if (imageFileUri != null) {
							picPath = getPicPathFromUri(imageFileUri, getContentResolver(), Jobs.this);
						} else {
							picPath = bundlePath;
						}
						// The EXIF rotation is read before the file is overwritten, then the
						// bitmap is downsized, rotated upright, and written back to the same path
						// as PNG (the quality argument does not change PNG output).
						int degree = ImageDispose.readPictureDegree(new File(picPath).getAbsolutePath());
						Bitmap bitmap = ImageDispose.reviseImageSize(Jobs.this, picPath);
						bitmap = ImageDispose.rotateBitmap(degree, bitmap);
						try {
							File myCaptureFile = new File(picPath);
							myCaptureFile.createNewFile();
							FileOutputStream out = new FileOutputStream(myCaptureFile);
							bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
							out.flush();
							out.close();
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
						showEditImageDialog(picPath);
					} catch (Exception e) {
						logger.error(e.getMessage(), e);
					}
					break;
				case 4:
					if (data != null) {
						try {
							String oldPath = data.getStringExtra("old_image_path");
							String newPath = data.getStringExtra("image_path");
							// 9999 marks "not found"; the loop keeps the last entry whose path
							// equals oldPath, e.g. [a, b] with old b and new b2 ends as [a, b2].
							int delete = 9999;
							for (int i = 0; i < imageAudios.size(); i++) {
								if (oldPath.equals(imageAudios.get(i).path)) {
									delete = i;
								}
							}
							if (delete != 9999) {
								imageAudios.remove(delete);
							}
							setImage(newPath);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					break;
				// 本地图库
				case 2:
					if (data != null) {
						try {
							// The file path is read from the DATA column of the first cursor row.
							Uri selectedImage = data.getData();
							String[] filePathColumn = {MediaStore.Images.Media.DATA};

							Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
							if (cursor != null) {
								cursor.moveToFirst();

								int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
								picPath = cursor.getString(columnIndex);
								cursor.close();
								showEditImageDialog(picPath);
								if (iv_photo != null) {
									Bitmap bitmap = ImageDispose.reviseImageSize(this, picPath);
									xmlGuiImage.setPath(picPath);
									iv_photo.setImageBitmap(bitmap);
								}

							}
						} catch (Exception e) {
							logger.error(e.getMessage(), e);
						}
					}
					break;
			}
		}
	}

	/**
	 * OK sends the photo to DrawImageActivity, whose result (request 4) adds it; Cancel adds it
	 * unchanged. Both clear bundlePath so onResume does not ask again, and onDestroy dismisses the
	 * dialog if it is still showing.
	 */
	private void showEditImageDialog(final String photoPath) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.edit_image_hint);
		builder.setPositiveButton(R.string.OkButton, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(Jobs.this, DrawImageActivity.class);
				intent.putExtra("image_path", photoPath);
				startActivityForResult(intent, 4);
				bundlePath = "";
			}
		});
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				setImage(photoPath);
				bundlePath = "";
			}
		});
		editImagedialog = builder.create();
		editImagedialog.show();

	}

	// 添加图片至界面
	private void setImage(String photoPath) {
		// Appends the photo as a local-file annex and refreshes the editable strip.
		try {
			Annex image = new Annex();
			image.path = photoPath;
			image.isFile = true;
			imageAudios.add(image);
			formGridViewAdapter.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public static String getPicPathFromUri(Uri uri, ContentResolver cr, Activity activity) {
		String value = uri.getPath();
		if (value.startsWith("/external")) {
			String[] proj = {MediaStore.Images.Media.DATA};
			// 好像是android多媒体数据库的封装接口，具体的看Android文档
			Cursor cursor = activity.managedQuery(uri, proj, null, null, null);
			// 获得用户选择的图片的索引值
			int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			// 将光标移至开头 ，这个很重要，不小心很容易引起越界
			cursor.moveToFirst();
			// 最后根据索引值获取图片路径
			value = cursor.getString(column_index);
		}
		return value;
	}

	/**
	 * Record dialog: the first tap starts the recorder and animation, and the second stops them,
	 * appends the file as an audio annex and closes the dialog. Cancel stops recording and deletes
	 * the file. The dialog cannot be dismissed any other way, so one of the two buttons ends it.
	 */
	private void showDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		final AlertDialog dialog = builder.create();
		View view = inflater.inflate(R.layout.audio_dialog, null);

		iv_anim = (ImageView) view.findViewById(R.id.iv_audio);
		tv_status = (TextView) view.findViewById(R.id.tv_status);
		bt_start_finished = (Button) view.findViewById(R.id.bt_start_finished);
		bt_cancel = (Button) view.findViewById(R.id.bt_cancel);

		bt_start_finished.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!startOrStopRecordFlag) {
					iv_anim.setImageResource(R.anim.anim_mike);
					animationDrawable = (AnimationDrawable) iv_anim.getDrawable();
					// 开始动画
					if (animationDrawable != null) {
						animationDrawable.start();
					}
					tv_status.setText(R.string.click_stop);
					startRecording();
					startOrStopRecordFlag = true;
					bt_start_finished.setText(R.string.finished);
				} else {
					animationDrawable = (AnimationDrawable) iv_anim.getDrawable();
					// 停止动画
					if (animationDrawable != null) {
						animationDrawable.stop();
					}
					startOrStopRecordFlag = false;
					try {
						// Errors from stopping the recorder are ignored, and the recording is
						// still appended.
						mRecorder.stop();
						mRecorder.release();
					} catch (Exception e) {
					}

					Annex image = new Annex();
					image.path = mFileName;
					image.isAudio = true;
					imageAudios.add(image);

					formGridViewAdapter.notifyDataSetChanged();
					dialog.dismiss();
				}
			}
		});

		bt_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				animationDrawable = (AnimationDrawable) iv_anim.getDrawable();
				// 停止动画
				if (animationDrawable != null) {
					animationDrawable.stop();

				}
				startOrStopRecordFlag = false;
				bt_cancel.setTextColor(Color.GRAY);
				if (animDance != null) {
					animDance.stop();
					animDance = null;
				}
				dialog.dismiss();
				// The partly written file is deleted so a cancelled recording leaves nothing
				// behind.
				try {
					if (mRecorder != null) {
						mRecorder.stop();
						mRecorder.release();
						File record = new File(mFileName);
						if (record.exists()) {
							record.delete();
						}
					}
				} catch (Exception e) {
				}

			}
		});

		dialog.setView(view, 0, 0, 0, 0);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();

	}

	/**
	 * Each recording gets a new millisecond-named .amr file under e2eformjson/audio on external
	 * storage, saved in mFileName for the stop handler.
	 */
	private void startRecording() {
		String str = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "e2eformjson"
				+ File.separator + "audio";
		File file = new File(str);
		if (!file.exists()) {
			file.mkdirs();
		}
		mFileName = str + File.separator + System.currentTimeMillis() + ".amr";
		mRecorder = new MediaRecorder();
		// MediaRecorder needs the source, then the output format, then the encoder and file before
		// prepare. The output is mono AMR-NB at 8 kHz sampling and 8000 bit/s. If prepare or start
		// fails, the error is only printed.
		mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
		mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		mRecorder.setOutputFile(mFileName);
		mRecorder.setAudioChannels(1);
		mRecorder.setAudioEncodingBitRate(8000);
		mRecorder.setAudioSamplingRate(8000);
		try {
			mRecorder.prepare();

			mRecorder.start();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * A new player is created on every tap; the completion listener stops and releases it and
	 * clears mPlayer so onDestroy skips it.
	 */
	private void startPlaying(String path) {
		mPlayer = new MediaPlayer();
		try {
			mPlayer.setDataSource(path);
			mPlayer.prepare();
			Toast.makeText(this, R.string.play_recording, Toast.LENGTH_SHORT).show();
			mPlayer.setOnCompletionListener(new OnCompletionListener() {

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
			Toast.makeText(this, R.string.play_error, Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Back first closes the photo popup; when delete markers are showing it only hides them,
	 * otherwise it finishes the activity. It always consumes the key.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (photoPopupWindow != null && photoPopupWindow.isShowing()) {
				photoPopupWindow.dismiss();
			}
			if (formGridViewAdapter != null && formGridViewAdapter.isDeleteshow) {
				// 表示删除提示显示，返回取消影像删除提示
				formGridViewAdapter.isDeleteshow = false;
				formGridViewAdapter.notifyDataSetChanged();
			} else {
				finish();
			}
			return true;
		} else
			return super.onKeyDown(keyCode, event);
	}

	/**
	 * Stops any playing audio and dismisses the edit dialog before the window goes away.
	 */
	@Override
	protected void onDestroy() {
		logger.debug("onDestroy");
		try {
			if (mPlayer != null && mPlayer.isPlaying())
				mPlayer.stop();
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (editImagedialog != null && editImagedialog.isShowing()) {
			editImagedialog.dismiss();
		}

		super.onDestroy();
	}

	/*
	 * 根据URL下载图片
	 */
	private Bitmap getImageBitmap(String uuid, String type) {
		URL imgUrl = null;
		InputStream is = null;
		Bitmap bitmap = null;
		try {
			imgUrl = new URL("https://prod01.annex-host.example:8080/prod//service/annex/" + type + "/" + uuid);
			logger.debug("down bitmap url = " + imgUrl);
			HttpURLConnection conn = (HttpURLConnection) imgUrl.openConnection();
			conn.setDoInput(true);
			conn.connect();
			is = conn.getInputStream();
			bitmap = BitmapFactory.decodeStream(is);
			is.close();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/*
	 * 在本地创建并保存音频文件，保存在/sdcard/e2eformjson/$.amr
	 */
	private void getAudio(String uuid, String type, String path) {
		// Runs on the ImageDown background thread. It replaces any existing file at path, creates
		// the parent folders, and streams the annex from the server in 1 KB chunks. Errors are
		// printed and the method returns normally.
		File file = new File(path);
		if (file.exists()) {
			file.delete();
		}
		file.getParentFile().mkdirs();
		URL urlDownload = null;
		try {
			urlDownload = new URL("https://prod01.annex-host.example:8080/prod//service/annex/" + type + "/" + uuid);

			URLConnection con = urlDownload.openConnection();
			con.getContentLength();
			InputStream is = con.getInputStream();
			if (is != null) {
				byte[] bs = new byte[1024];
				int len;
				OutputStream os = new FileOutputStream(path);
				while ((len = is.read(bs)) != -1) {
					os.write(bs, 0, len);
					Log.i(TAG, "Audio Buffer " + bs.toString());
				}
				Log.i(TAG, "down Audio done  Path " + path);
				os.close();
				is.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Both paths are canonicalised first, so "..", "." and symlinks are resolved. The base gets a
	 * trailing separator so a sibling such as ".../e2eformjsonX/a.amr" does not pass the prefix
	 * test, and ".../e2eformjson/../a.amr" fails. An IOException counts as outside.
	 */
	private static boolean isInsideFolder(String basePath, String filePath) {
		try {
			String base = new File(basePath).getCanonicalPath();
			if (!base.endsWith(File.separator)) {
				base = base + File.separator;
			}
			return new File(filePath).getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	// 判断是否有 增加一个注释字段，以便弹出菜单
	private void AddAnnexToField(List<JobFormField> formFieldsList) {
		// Appends a hidden, optional annex field when the list has none, with the activity as its
		// obj. A field with a null type throws, which is caught and leaves the list unchanged.
		try {
			boolean isHaveAnnex = false;
			for (int i = 0; i < formFieldsList.size(); i++) {

				if (formFieldsList.get(i).type.equals("annex")) {
					isHaveAnnex = true;
				}
			}
			if (!isHaveAnnex) {
				JobFormField annexField = new JobFormField();
				annexField.type = "annex";
				annexField.label = "";
				annexField.name = "annex";
				annexField.options = "";
				annexField.required = "N";
				annexField.obj = this;
				annexField.visible = "false";
				annexField.dependon_id = "";
				annexField.dependon_value = "";
				annexField.uid = "";
				formFieldsList.add(annexField);
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}

	}

	/**
	 * Turns the downloaded annex ids of one list ("job" or "jobExecute") into Annex entries for
	 * its strip. Images point to the server path and are not downloaded; any other id is treated
	 * as audio and saved locally. List changes are posted to the UI thread because the adapters
	 * read the lists there.
	 */
	class ImageDown extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {

			String[] annexs = null;
			// The parameter selects both the id array and the target list; it must be "job" or
			// "jobExecute".
			if (params[0].equals("job")) {
				annexs = downAnnexJob;
			} else if (params[0].equals("jobExecute")) {
				annexs = downAnnexExecute;
			}

			for (String fileUUID : annexs) {
				// The first part before "_" picks the kind, e.g. "image_x" is an image and
				// "audio_y" or any other prefix is audio.
				String[] fileUUIDs = fileUUID.split("_");
				if (fileUUIDs[0].equals("image")) {
					Annex im = new Annex();
					im.path = "https://prod01.annex-host.example:8080/prod//service/annex/" + params[0] + "/" + fileUUID;
					if (params[0].equals("job")) {
						runOnUiThread(() -> imageAudiosJob.add(im)); // the adapters read the list on the UI thread
					} else if (params[0].equals("jobExecute")) {
						runOnUiThread(() -> imageAudiosExecute.add(im));
					}

				} else {
					// For example "audio_y" becomes CACHE_PATH_LOCAL + "audio_y.amr"; an id whose
					// path would leave that folder is skipped.
					String audioPath = CACHE_PATH_LOCAL + fileUUID + ".amr";
					if (!isInsideFolder(CACHE_PATH_LOCAL, audioPath)) {
						logger.warn("Skipping annex with invalid name: " + fileUUID);
						continue;
					}
					Annex im = new Annex();
					im.path = audioPath;
					im.isAudio = true;
					if (params[0].equals("job")) {
						runOnUiThread(() -> imageAudiosJob.add(im));
					} else if (params[0].equals("jobExecute")) {
						runOnUiThread(() -> imageAudiosExecute.add(im));
					}
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							if (jobFormGridViewAdapter != null) {
								jobFormGridViewAdapter.notifyDataSetChanged();
							}
							if (executeFormGridViewAdapter != null) {
								executeFormGridViewAdapter.notifyDataSetChanged();
							}

						}
					});
					// The entry is listed before its file finishes downloading, which is why
					// playback waits for loadRecordingCompleteFlag unless no recording is running.
					getAudio(fileUUID, params[0], audioPath);
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (jobFormGridViewAdapter != null) {
				jobFormGridViewAdapter.notifyDataSetChanged();
			}
			if (executeFormGridViewAdapter != null) {
				executeFormGridViewAdapter.notifyDataSetChanged();
			}
			// Marks the downloads as finished; initHorizonListView then allows playback during a
			// recording.
			loadRecordingCompleteFlag = true;
		}

	}

	// 提交数据
	class submitData extends AsyncTask<String, Integer, String> {

		/**
		 * Arguments: [0] is the operation name, [1] the worker, completion status or verification
		 * status, and [2] for EXECUTE the operate code. The progress dialog cannot be cancelled,
		 * so the form stays blocked until onPostExecute.
		 */
		ProgressDialog dialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			dialog = new ProgressDialog(Jobs.this);
			dialog.setCancelable(false);
			dialog.show();
		}

		/**
		 * Builds one JSON bean for the operation, uploads attachments and signatures along the
		 * way, and passes the JSON to JobsSubmitter. It returns "ok" when nothing threw and null
		 * on any exception.
		 */
		@Override
		protected String doInBackground(String... params) {

			try {
				JobsAddSubmitBean addSubmitBean;
				JobsDispatchSubmitBean dispatchSubmitBean;
				JobsExecuteSubmitBean executeSubmitBean;
				JobsVerificationSubmitBean verificationSubmitBean;
				Gson gson = new Gson();
				String dataItem = null;

				if (ADD.equals(params[0])) {
					logger.info("into Add");
					Iterator<JobFormField> it = jobEnity.jobFormField.iterator();
					JobFormField fieldTemp;
					while (it.hasNext()) {
						fieldTemp = it.next();
						if (fieldTemp.type.equals("annex")) {
							if (!StringUtils.isEmpty(fieldTemp.value)) {

							}
						}
					}
					addSubmitBean = new JobsAddSubmitBean();
					// Each add carries a new random client UUID. The initiator is the stored
					// "account_username", or empty if none is stored.
					addSubmitBean.setClientuuid(UUID.randomUUID().toString());
					addSubmitBean.setJob_id(jobEnity.id);
					addSubmitBean.setPromoters(mSettings.getString("account_username", ""));
					addSubmitBean.setWorker(params[1]);
					ArrayList<JobsAddSubmitFormBean> jobsSubmitFormList = new ArrayList<JobsAddSubmitFormBean>();
					it = jobEnity.jobFormField.iterator();
					while (it.hasNext()) {
						JobFormField field = it.next();
						JobsAddSubmitFormBean formBean = new JobsAddSubmitFormBean();
						// Annex fields are uploaded through FillFormField. A non-empty signature
						// is uploaded under a new UUID, and that UUID becomes its value; other
						// fields send their value unchanged.
						if (field.type.equals("annex")) {
							formBean = FillFormField(formBean, field, "job", gson);
						} else if (field.type.equals("signature") && !StringUtils.isEmpty(field.value)) {
							UUID uuid = UUID.randomUUID();
							formBean.setValues(uuid.toString());
							formBean.setId(field.id);
							new OrbeonImageSubmitter().uploadFile(field.value, "job", uuid.toString(), "signature");
						} else {
							formBean.setValues(field.value);
							formBean.setId(field.id);
						}
						formBean.setType(field.type);
						jobsSubmitFormList.add(formBean);
					}
					addSubmitBean.setJobFormField(jobsSubmitFormList);
					dataItem = gson.toJson(addSubmitBean);

				} else if (DISPATCH.equals(params[0])) {
					logger.info(" into Dispatch  ");
					dispatchSubmitBean = new JobsDispatchSubmitBean();
					dispatchSubmitBean.setId(jobEnity.id);
					dispatchSubmitBean.setParentid(jobEnity.parentid);
					dispatchSubmitBean.setWorker(params[1]);
					dataItem = gson.toJson(dispatchSubmitBean);
				} else if (EXECUTE.equals(params[0])) {
					logger.info("into execute, mark job is operating in db");
					// The job is marked as operating in memory and in the database before sending;
					// Integer.valueOf throws on a non-numeric id, which ends in "submit failed".
					jobEnity.operating = 1;
					DataDBDao.getInstance(context).updateJobOperating(Integer.valueOf(jobEnity.id), 1);
					executeSubmitBean = new JobsExecuteSubmitBean();
					executeSubmitBean.setOperate(params[2]);
					executeSubmitBean.setJobId(jobEnity.id);
					executeSubmitBean.setJob_execute_id(jobExecute.id);
					// statusList is checked for null before indexing, so the status result is
					// empty when no status list exists.
					executeSubmitBean.setStatus_result(statusList == null ? "" : statusList[spiStatus.getSelectedItemPosition()]);
					// The completion status is sent only for Done and the worker only for
					// Re-assign, each taken from params[1].
					if (isDone) {
						executeSubmitBean.setComplete_status_result(TextUtils.isEmpty(params[1]) ? "" : params[1]);
					} else {
						executeSubmitBean.setComplete_status_result("");
					}
					if (isReassign) {
						executeSubmitBean.setWorker(TextUtils.isEmpty(params[1]) ? "" : params[1]);
					} else {
						executeSubmitBean.setWorker("");
					}
					executeSubmitBean.setJob_status(OPERATE_DONE.equals(params[2]) ? "Y" : "N");

					ArrayList<JobsAddSubmitFormBean> jobsExecuteSubmitFormList = new ArrayList<JobsAddSubmitFormBean>();
					for (JobFormField field : jobExecute.jobFormField) {
						JobsAddSubmitFormBean formBean = new JobsAddSubmitFormBean();
						formBean.setType(field.type);
						formBean.setId(field.id);
						formBean.setValues(field.value == null ? "" : field.value);
						if (field.type.equals("annex")) {
							logger.info("into  Annex");
							formBean = FillFormField(formBean, field, "jobExecute", gson);
							logger.info("into  Annex  JobsAddSubmitFormBean = " + formBean.toString());
						} else if (field.type.equals("signature")) {
							if (field.value == null) {
								continue;
							}
							// A value containing a dot, such as "sig.png", is taken as a local
							// file and uploaded; "abc" has one part and is sent as an existing id.
							// A null signature leaves the field out of the list.
							if (field.value.split("\\.").length > 1) {
								logger.info("into signature");
								UUID uuid = UUID.randomUUID();
								formBean.setValues(uuid.toString());
								formBean.setId(field.id);
								new OrbeonImageSubmitter().uploadFile(field.value, "jobExecute", uuid.toString(),
										"signature");
							} else {
								formBean.setValues(field.value);
								formBean.setId(field.id);
							}
						} else {
							formBean.setValues(field.value == null ? "" : field.value);
							formBean.setId(field.id);
						}
						jobsExecuteSubmitFormList.add(formBean);
					}
					executeSubmitBean.setJobFormField(jobsExecuteSubmitFormList);
					// The remark typed into the comments box, or empty if the form had no comments
					// field.
					executeSubmitBean.setComments(etRemark == null ? "" : etRemark.getText().toString());
					dataItem = gson.toJson(executeSubmitBean);

				} else if (VERIFICATION.equals(params[0])) {
					// 提交verification状态
					logger.info("into verificAtion");
					verificationSubmitBean = new JobsVerificationSubmitBean();
					verificationSubmitBean.setJob_id(jobEnity.id);
					verificationSubmitBean.setVerification_status(params[1]);
					dataItem = gson.toJson(verificationSubmitBean);
				}
				// An unrecognised operation leaves dataItem null, and the exception here ends in
				// the null result.
				logger.info("jobs post Data =" + dataItem.toString());
				JobsSubmitter.getInstance().submitFormData(dataItem, params[0]);
				return "ok";
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			if (result != null && result.contains("ok")) {
				// Dispatch, re-assign, done and verification return delete_position with the mode
				// as result code so the caller can drop this job from its list; a plain save
				// returns no result.
				if (groupPosition == 2) {
					// dispatch提交后删除
					Intent intent = new Intent();
					intent.putExtra("delete_position", childPosition);
					setResult(groupPosition, intent);
				}
				if (groupPosition == 1 && isReassign) {// 进入到job execute 中的reassign
														// button
					Intent intent = new Intent();
					intent.putExtra("delete_position", childPosition);
					setResult(groupPosition, intent);
				}
				if (groupPosition == 1 && isDone) {// 进入到job execute 中的 done button
					Intent intent = new Intent();
					intent.putExtra("delete_position", childPosition);
					setResult(groupPosition, intent);
				}

				if (groupPosition == 3) {// my request 中的 reject/accept button
					Intent intent = new Intent();
					intent.putExtra("delete_position", childPosition);
					setResult(groupPosition, intent);
				}

				// 提交成功后要删除保存起来的表单
				SharedPreferences spf = getSharedPreferences("E2EFORMJSON", MODE_PRIVATE);
				// After any successful submit, the locally saved draft of this form, keyed by name
				// + id in "E2EFORMJSON", is removed.
				SharedPreferences.Editor edit = spf.edit();
				edit.remove(jobEnity.name + jobEnity.id);
				edit.commit();
				Toast.makeText(Jobs.this, R.string.submit_success, Toast.LENGTH_SHORT).show();
				hasSubmitted = true;
				// 将isDone重置为false
				isDone = false;
				isReassign = false;
				// Every successful submit closes the form; a failed one keeps it open with a
				// toast.
				finish();

			} else {
				Toast.makeText(Jobs.this, "submit failed!", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Spinner adapter over plain strings; getItem and getItemId are unused, since showJobsDialog
	 * reads the selection by position. A recycled convertView is reused, so spinner_item's root
	 * must be a TextView.
	 */
	class JobsAdapter extends BaseAdapter {

		String[] datas;

		public JobsAdapter(String[] datas) {
			this.datas = datas;
		}

		@Override
		public int getCount() {
			return datas.length;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(Jobs.this).inflate(R.layout.spinner_item, null);
			}
			TextView tv = (TextView) convertView;
			tv.setText(datas[position]);
			return convertView;
		}

	}
}
