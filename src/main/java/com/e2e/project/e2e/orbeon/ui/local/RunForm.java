/*
 * Turns a form definition stored in the local database into native input widgets, shows one
 * section (page) at a time, and submits the collected values. onCreate loads the form bean,
 * restores draft values from a preferences JSON, makes sure an annex control exists, and calls
 * DisplayForm. DisplayForm rebuilds the current page's widgets and its prev/next/submit buttons.
 * Swipes and buttons change page only after CheckForm and saveData succeed, and photos, recordings
 * and timesheet rows are gathered through popups, activity results and preferences. SubmitData
 * builds and sends the payload, optionally after requestTask loads a first approver, and onPause
 * writes unsubmitted values back as a draft.
 */
package com.e2e.project.e2e.orbeon.ui.local;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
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
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.e2e.project.e2e.BeemApplication;
import com.e2e.project.e2e.R;
import com.e2e.project.e2e.orbeon.BusinessLogicSubmitHelper;
import com.e2e.project.e2e.orbeon.db.DataDBDao;
import com.e2e.project.e2e.orbeon.module.Annex;
import com.e2e.project.e2e.orbeon.module.ApproveBean;
import com.e2e.project.e2e.orbeon.module.LocationResult;
import com.e2e.project.e2e.orbeon.module.OrbeonFormBean;
import com.e2e.project.e2e.orbeon.module.OrbeonFormUIControlBean;
import com.e2e.project.e2e.orbeon.module.OrbeonFormUISectionBean;
import com.e2e.project.e2e.orbeon.module.OrbeonFormUISubmitBean;
import com.e2e.project.e2e.orbeon.module.OrbeonSubmitBean;
import com.e2e.project.e2e.orbeon.module.OrbeonSubmitFormBean;
import com.e2e.project.e2e.orbeon.module.Weather;
import com.e2e.project.e2e.orbeon.module.WorkflowBean;
import com.e2e.project.e2e.orbeon.ui.widget.ApproveAdapter;
import com.e2e.project.e2e.orbeon.ui.widget.AutoScrollView;
import com.e2e.project.e2e.orbeon.ui.widget.FormGridViewAdapter;
import com.e2e.project.e2e.orbeon.ui.widget.HorizontalListView;
import com.e2e.project.e2e.orbeon.ui.widget.XmlExcel;
import com.e2e.project.e2e.orbeon.ui.widget.XmlGuiAudio;
import com.e2e.project.e2e.orbeon.ui.widget.XmlGuiBusinesslogic;
import com.e2e.project.e2e.orbeon.ui.widget.XmlGuiCalendar;
import com.e2e.project.e2e.orbeon.ui.widget.XmlGuiCheckbox;
import com.e2e.project.e2e.orbeon.ui.widget.XmlGuiEditBox;
import com.e2e.project.e2e.orbeon.ui.widget.XmlGuiForm;
import com.e2e.project.e2e.orbeon.ui.widget.XmlGuiImage;
import com.e2e.project.e2e.orbeon.ui.widget.XmlGuiLabel;
import com.e2e.project.e2e.orbeon.ui.widget.XmlGuiPickOne;
import com.e2e.project.e2e.orbeon.ui.widget.XmlGuiRadioButton;
import com.e2e.project.e2e.orbeon.ui.widget.XmlGuiSignature;
import com.e2e.project.e2e.orbeon.ui.widget.XmlRanking;
import com.e2e.project.e2e.orbeon.ui.widget.XmlRatingScale;
import com.e2e.project.e2e.ui.views.ButtonLight;
import com.e2e.project.e2e.utils.FontUtils;
import com.e2e.project.e2e.utils.ImageDispose;
import com.e2e.project.e2e.utils.StringUtils;
import com.e2e.project.e2e.utils.Utils;
import com.e2e.submitter.OrbeonFormSubmitter;
import com.e2e.submitter.OrbeonImageSubmitter;
import com.e2e.ui.widget.TimeSheet;
import com.e2e.ui.widget.timesheet.TimeSheetEntity;
import com.e2e.ui.widget.timesheet.TimesheetRow;
import com.e2e.utils.NetWorkUtils;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Serves as the click listener for the title bar icons and the photo popup rows, and as a touch
 * listener that hands events to the gesture detector.
 */
public class RunForm extends BaseFormActivity implements OnClickListener, OnTouchListener {

	/**
	 * Message code for handler: with a Boolean true in msg.obj the form is redrawn, with false a
	 * parse-error dialog is shown, and with no obj nothing happens.
	 */
	private static final int GET_FORM_FINISHED = 100;

	/**
	 * Intent extra holding the app id passed to DataDBDao.queryAppsBean; only the first form of
	 * that app is shown.
	 */
	public static final String KEY_EXTRA_FORM_ITEM = "key_extra_orbeon_form";

	/**
	 * Static so that the static btnSetStatusTrue and btnSetStatusFalse can reach it without an
	 * instance; it holds the submit button most recently built for a single-page form.
	 */
	private static Button btn;

	static final Logger logger = LoggerFactory.getLogger(RunForm.class);

	private static final String TAG = RunForm.class.getSimpleName();

	/**
	 * Camera output folder under external storage; the take-photo row writes a timestamped .jpg
	 * here.
	 */
	public static final String CACHE_PATH_SYS = Environment.getExternalStorageDirectory().getPath() + "/DCIM/Camera";

	private String accountName;

	private AnimationDrawable animDance;

	private AnimationDrawable animationDrawable;

	OrbeonFormUIControlBean annex;

	private Button bt_cancel, bt_start_finished;

	/**
	 * Camera file path restored from the saved instance state, used by the camera result when
	 * imageFileUri is null after the activity was recreated.
	 */
	private String bundlePath;

	private ImageView clear_formdata_menu;

	private View currentAudioImageView;

	private List<OrbeonFormUIControlBean> controlList;

	/**
	 * Collects the controls of every page the first time that page is shown (guarded by pageList),
	 * so the multi-page submit can save and check all visited pages at once.
	 */
	private List<OrbeonFormUIControlBean> controlListAll = new ArrayList<OrbeonFormUIControlBean>();

	private FormGridViewAdapter formGridViewAdapter;

	private GestureDetector gestureDetector;

	private Gson gson;

	private HorizontalListView hlv;

	File imageFile;

	private LayoutInflater inflater;

	private ImageView iv_anim;

	private ImageView iv_photo;

	/**
	 * Date key used to look up saved timesheet JSON; taken from the intent's timeSheetTime or from
	 * the stored "_selectTime" value.
	 */
	private String lastSaveDate;

	private LinearLayout ly_content;

	private RelativeLayout ly_title;

	private TranslateAnimation mHiddenAction, mHiddenAction1;

	SharedPreferences mSettings;

	private LinearLayout main_linearlayout;

	private TranslateAnimation mShowAction, mShowAction1;

	private ImageView menu;

	PopupWindow menuPopupWindow;

	private Toast netErrorToast;

	OrbeonFormBean orbeonFormBean;

	/**
	 * Indexes of pages whose controls were already appended to controlListAll, so revisiting a
	 * page does not add its controls twice.
	 */
	private List<Integer> pageList = new ArrayList<Integer>();

	PopupWindow photoPopupWindow;

	private AnimationDrawable play_Dance;

	ProgressDialog progressDialog;

	Handler progressHandler;
	/**
	 * True until the first timesheet view is built; passed to getTimeSheet and then cleared, so
	 * later redraws pass false.
	 */
	private boolean refreshTimeSheetFlag;
	private RunForm runForm;
	private Button save;

	private Toast saveDoneToast;

	XmlGuiForm theForm;

	private TextView tv_status;

	private TimeSheet timeSheet;

	private String timeSheetJsonData;

	private String timeSheetTime;

	private ArrayList<List<String>> timeSheetValues;

	private TextView title;

	private Button reset;

	XmlGuiAudio xmlGuiAudio;

	XmlGuiImage xmlGuiImage;

	/**
	 * Set just before the camera is launched so the camera result can find the output file even
	 * when the returned Intent carries no data.
	 */
	private Uri imageFileUri = null;

	SharedPreferences preferences = null;

	/**
	 * Zero-based index of the section currently shown; every navigation path changes it before
	 * calling DisplayForm.
	 */
	int page = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		logger.debug("onCreate");
		BeemApplication.addTracker(TAG);
		gson = new Gson();
		// Set before DisplayForm so the first timesheet build receives true.
		refreshTimeSheetFlag = true;
		// 获得Runform实例
		runForm = this;
		// All setup sits in one try; any exception is printed and the activity stays open with
		// whatever UI was built so far.
		try {
			if (savedInstanceState != null) {
				// Restores the camera path that onSaveInstanceState stored under "imageFileUrl".
				bundlePath = savedInstanceState.getString("imageFileUrl");
			}
			// Must come before setContentView, because Android refuses window features once
			// content has been set.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.autogui);
			gestureDetector = new GestureDetector(this, new MyGestureListener());
			main_linearlayout = (LinearLayout) findViewById(R.id.linearlayout);
			AutoScrollView scrollview = (AutoScrollView) findViewById(R.id.scrollview);
			ly_title = (RelativeLayout) findViewById(R.id.title_logo);
			ly_content = (LinearLayout) findViewById(R.id.ly_content);
			ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
			iv_back.setOnClickListener(this);
			// The title bar slides by its own height: mShowAction moves it from -heightPx to 0
			// while mShowAction1 pushes the content down by heightPx; the hidden pair reverses
			// this. With heightPx 48 the title starts 48 px above its slot.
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
			title = (TextView) findViewById(R.id.title);
			menu = (ImageView) findViewById(R.id.menu);
			clear_formdata_menu = (ImageView) findViewById(R.id.clear_formdata_menu);
			menu.setOnClickListener(this);
			clear_formdata_menu.setOnClickListener(this);
			mSettings = PreferenceManager.getDefaultSharedPreferences(this);
			inflater = LayoutInflater.from(this);
			// The approver list always starts with a placeholder row with an empty uid and the
			// "select" label, so spinner position 0 maps to "no approver".
			approves.clear();
			ApproveBean item = new ApproveBean();
			item.uid = "";
			item.groupname = "";
			item.username = getResources().getString(R.string.select);
			approves.add(item);
			Intent intent = getIntent();
			if (intent != null && intent.hasExtra(KEY_EXTRA_FORM_ITEM)) {
				String id = intent.getStringExtra(KEY_EXTRA_FORM_ITEM);
				// 获得日期信息
				String timeSheetTime = intent.getStringExtra("timeSheetTime");
				// PreferenceManager获取的SharedPreferences实例mSettings
				accountName = mSettings.getString("account_username", "");
				// Throws when the app has no forms; the outer catch then swallows it and the
				// screen stays empty.
				orbeonFormBean = DataDBDao.getInstance(RunForm.this).queryAppsBean(id).forms.get(0);
				// Without a timeSheetTime extra the last stored selection is reused; with one, it
				// becomes the new stored selection under form_id + "_" + account + "_selectTime",
				// e.g. "f1_user1_selectTime".
				if (timeSheetTime == null) {
					lastSaveDate = mSettings.getString(orbeonFormBean.form.form_id + "_" + accountName
							+ "_selectTime", "");
				} else {
					lastSaveDate = timeSheetTime;
					SharedPreferences.Editor edit = mSettings.edit();
					edit.putString(orbeonFormBean.form.form_id + "_" + accountName + "_selectTime",
							lastSaveDate);
					edit.commit();
				}
				// Draft values written by onPause live in E2EFORMJSON under appName + formname.
				SharedPreferences preferences = getSharedPreferences("E2EFORMJSON", MODE_PRIVATE);
				String str = preferences.getString(orbeonFormBean.appName + orbeonFormBean.formname, "");
				// 将文件语音和拍照的内容包装进入controls中
				if (orbeonFormBean != null) {
					// 如果没有，我们就自己默认的添加一个
					try {
						// Each annex control gets the activity as its obj, and isHaveAnnex records
						// that the form already defines one.
						for (OrbeonFormUISectionBean os : orbeonFormBean.form.sections) {
							for (OrbeonFormUIControlBean ob : os.controls) {
								if (ob.type.equals("annex")) {
									isHaveAnnex = true;
									ob.obj = this;
								}
							}
						}
						// Without an annex in the form, a hidden one is appended to the section at
						// index page (0 here), so attachments always have a control to be saved
						// into and submitted.
						if (!isHaveAnnex) {
							OrbeonFormUIControlBean annexControl = new OrbeonFormUIControlBean();
							annexControl.type = "annex";
							annexControl.label = "";
							annexControl.name = "annex";
							annexControl.options = "";
							annexControl.required = "N";
							annexControl.obj = this;
							annexControl.visible = "false";
							annexControl.dependon_id = "";
							annexControl.dependon_value = "";
							annexControl.uid = "";
							orbeonFormBean.form.sections.get(page).controls.add(annexControl);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Draft keys are section name followed by control name, e.g. section "s1" and
					// control "email" give "s1email". A missing key makes getString throw, which
					// is caught and leaves the control's value unchanged.
					if (str.trim().length() > 0) {
						try {
							JSONObject jsonObject = new JSONObject(str);
							for (OrbeonFormUISectionBean os : orbeonFormBean.form.sections) {
								for (OrbeonFormUIControlBean ob : os.controls) {
									String jsonkey = "";
									try {
										jsonkey = jsonObject.getString(os.name + ob.name);
									} catch (Exception e) {
										e.printStackTrace();
									}
									if (!TextUtils.isEmpty(jsonkey)) {
										ob.value = jsonObject.getString(os.name + ob.name);
										if (ob.type.equals("annex")) {
											// The annex value is a JSON list of Annex; parsing it
											// refills imageAudios, which the attachment strip
											// below displays.
											imageAudios = gson.fromJson(ob.value, new TypeToken<List<Annex>>() {
											}.getType());
										}
									}
								}
							}
						} catch (Exception e) {
							RunForm.logger.error(e.getMessage(), e);
						}
					}
				}
				// 拍照/选择图片的弹窗
				View view = inflater.inflate(R.layout.photo_type, null);
				LinearLayout ly_take_photo = (LinearLayout) view.findViewById(R.id.ly_take_photo);
				LinearLayout ly_pick_photo = (LinearLayout) view.findViewById(R.id.ly_pick_photo);
				ly_take_photo.setOnClickListener(this);
				ly_pick_photo.setOnClickListener(this);
				photoPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				ColorDrawable cd = new ColorDrawable(Color.TRANSPARENT);
				photoPopupWindow.setBackgroundDrawable(cd);
				photoPopupWindow.setTouchable(true);
				photoPopupWindow.setOutsideTouchable(true);
				// 负责接下来表单的显示
				DisplayForm();
				hlv = (HorizontalListView) findViewById(R.id.horizontallistview);
				// 下方显示图片的部分
				formGridViewAdapter = new FormGridViewAdapter(RunForm.this, Utils.getGridWidth(RunForm.this),
						imageAudios, true);
				hlv.setAdapter(formGridViewAdapter);
				hlv.setOnItemClickListener(new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						Annex item = formGridViewAdapter.getItem(position);
						if (item != null) {
							// The "delete" tile toggles deletion marks: showDeleteFlag holds the
							// state to apply on this tap and then flips. First tap sets
							// isDeleteshow true and the flag false; the next tap reverses both.
							if ("delete".equals(item.path)) {// 切换删除标记的显示
								if (showDeleteFlag) {
									formGridViewAdapter.isDeleteshow = showDeleteFlag;
									formGridViewAdapter.notifyDataSetChanged();
									showDeleteFlag = false;
								} else {
									formGridViewAdapter.isDeleteshow = showDeleteFlag;
									formGridViewAdapter.notifyDataSetChanged();
									showDeleteFlag = true;
								}
							} else {// 点击附件
								// Audio attachments play in place; images open in ImageReView with
								// their path.
								if (item.isAudio) {
									startPlaying(item.path);
									Toast.makeText(runForm, R.string.play_recording, Toast.LENGTH_SHORT).show();
								} else {
									item.isFile = true;
									Intent intent = new Intent(runForm, ImageReView.class);
									intent.putExtra("image_path", item.path);
									startActivity(intent);
								}
							}
						}
					}
				});
				// On finger up the title bar is shown again when the scroll position is under 30
				// px and hidden otherwise. Returning false leaves the scroll view's own scrolling
				// intact.
				scrollview.setOnTouchListener(new OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {

						switch (event.getAction()) {
						case MotionEvent.ACTION_UP:
							if (v.getScrollY() < 30) {
								if (ly_title.getVisibility() != View.VISIBLE) {
									ly_title.startAnimation(mShowAction);
									ly_content.startAnimation(mShowAction1);
									mShowAction.setAnimationListener(new AnimationListener() {

										@Override
										public void onAnimationStart(Animation animation) {

										}

										@Override
										public void onAnimationRepeat(Animation animation) {

										}

										@Override
										public void onAnimationEnd(Animation animation) {

											// The title becomes VISIBLE only once the slide-in
											// ends, so the check above keeps starting the
											// animation until then.
											ly_title.setVisibility(View.VISIBLE);
										}
									});
								}
							} else {
								if (ly_title.getVisibility() != View.GONE) {
									// Hiding sets GONE before the slide-out starts, so the next
									// ACTION_UP sees the new state and does not restart it.
									ly_title.setVisibility(View.GONE);
									ly_title.startAnimation(mHiddenAction);
									ly_content.startAnimation(mHiddenAction1);

								}
							}
							break;
						default:
							break;
						}
						return false;
					}
				});
			} else {
				// Without the form extra there is nothing to show, so the activity closes.
				logger.error("No Intent?  We're not supposed to be here...");
				finish();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Rebuilds the current page from the beans, for example after another widget changes data that
	 * affects what is shown.
	 */
	@Override
	public void redrawForm() {
		DisplayForm();
	}

	private void DisplayForm() {
		try {
			// 构造preferences，用于读取位置信息和天气信息
			if (preferences == null) {
				preferences = getSharedPreferences("file_orbeon_form_data", MODE_PRIVATE);
			}
			// 构造一个locationResult，用来封装位置信息
			LocationResult locationResult = new LocationResult();
			// 从preferences获取位置信息
			String locationStr = preferences.getString("LOCATION", "");
			logger.info(">> location string is: " + locationStr);
			if (!TextUtils.isEmpty(locationStr)) {
				try {
					// Reads only the first result's address_components. Each component's "types"
					// is read as text and tested with contains, so a component listing both
					// "country" and "political" sets the country short name, and
					// "administrative_area_level_1" with "political" sets city.
					JSONObject jsonLocation = new JSONObject(locationStr);
					if (jsonLocation.has("status")) {
						locationResult.status = jsonLocation.getString("status");
					}
					if (jsonLocation.has("results")) {
						JSONArray results = jsonLocation.getJSONArray("results");
						if (results.length() > 0) {
							JSONObject result = results.getJSONObject(0);
							JSONArray address_components = result.getJSONArray("address_components");
							for (int i = 0; i < address_components.length(); i++) {
								JSONObject components = address_components.getJSONObject(i);
								String types = components.getString("types");
								if (types.contains("country") && types.contains("political")) {
									locationResult.country = components.getString("short_name");
								}
								if (types.contains("administrative_area_level_1") && types.contains("political")) {
									locationResult.city = components.getString("short_name");
								}
							}
						}
					}
				} catch (Exception e) {
					logger.warn(e.getMessage(), e);
				}
			}
			// 从preferences获取天气信息，并且封装进入一个新构建的weather
			Weather weather = new Weather();
			String weather_str = preferences.getString("WEATHER", "");
			logger.info(">> weather_str string is: " + weather_str);
			if (!TextUtils.isEmpty(weather_str)) {
				try {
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
				} catch (Exception e) {
					logger.warn(e.getMessage(), e);
				}
			}

			// An out-of-range page index leaves the screen as it is.
			if (page < orbeonFormBean.form.sections.size()) {
				// The layout holds only one page at a time, so the old page's views are dropped
				// before rebuilding.
				main_linearlayout.removeAllViews();
				// 获取到了当前的表单page，如果只有一页的话，肯定这里page=0，我们获得了一堆control
				controlList = orbeonFormBean.form.sections.get(page).controls;
				// 如果pageList中不含有page，把control添加进controlListAll
				if (!pageList.contains(page)) {
					pageList.add(page);
					controlListAll.addAll(controlList);
					for (int i = 0; i < controlListAll.size(); i++) {
						if (controlListAll.get(i).type.equals("annex")) {
							OrbeonFormUIControlBean annexControl = controlListAll.get(i);
						}
					}

				}

				// 控件循环
				for (int p = 0; p < controlList.size(); p++) {
					try {
						switch (controlList.get(p).type) {
						case "input":
							controlList.get(p).obj = new XmlGuiEditBox(RunForm.this,
									(controlList.get(p).required.equals("Y") ? "*" : "") + controlList.get(p).label,
									controlList.get(p).value, controlList.get(p), p);
							((XmlGuiEditBox) controlList.get(p).obj).singleLine();
							break;
						case "message":
							controlList.get(p).obj = new XmlGuiLabel(RunForm.this,
									(controlList.get(p).required.equals("Y") ? "*" : "") + controlList.get(p).label,
									controlList.get(p).value, controlList.get(p), weather, p);
							break;
						case "text":
							controlList.get(p).obj = new XmlGuiEditBox(RunForm.this,
									(controlList.get(p).required.equals("Y") ? "*" : "") + controlList.get(p).label,
									controlList.get(p).value, controlList.get(p), p);
							((XmlGuiEditBox) controlList.get(p).obj).singleLine();
							break;
						case "numeric":
							controlList.get(p).obj = new XmlGuiEditBox(RunForm.this,
									(controlList.get(p).required.equals("Y") ? "*" : "") + controlList.get(p).label,
									controlList.get(p).value, controlList.get(p), p);
							((XmlGuiEditBox) controlList.get(p).obj).makeNumeric();
							break;
						case "email":
							controlList.get(p).obj = new XmlGuiEditBox(RunForm.this,
									(controlList.get(p).required.equals("Y") ? "*" : "") + controlList.get(p).label,
									controlList.get(p).value, controlList.get(p), p);
							((XmlGuiEditBox) controlList.get(p).obj).email();
							break;
						case "textarea":
							controlList.get(p).obj = new XmlGuiEditBox(RunForm.this,
									(controlList.get(p).required.equals("Y") ? "*" : "") + controlList.get(p).label,
									controlList.get(p).value, controlList.get(p), p);
							((XmlGuiEditBox) controlList.get(p).obj).area();
							break;
						case "dropdown":
							// A dropdown with rules and no dependency loads its options from a
							// rule table. The table id is the text after the last "s" in rules, so
							// "rules12" gives "12". The query result replaces both options and
							// values unless it equals "-1weather".
							if (!TextUtils.isEmpty(controlList.get(p).rules)
									&& TextUtils.isEmpty(controlList.get(p).dependon_id)
									&& TextUtils.isEmpty(controlList.get(p).dependon_value)) {
								String table_id = controlList.get(p).rules
										.substring(controlList.get(p).rules.lastIndexOf("s") + 1);
								String queryRules = DataDBDao.getInstance(RunForm.this).queryRules(table_id, "");
								if (!queryRules.equals("-1weather")) {
									controlList.get(p).options = queryRules;
									controlList.get(p).values = queryRules;
								}
							}
							controlList.get(p).obj = new XmlGuiPickOne(RunForm.this,
									(controlList.get(p).required.equals("Y") ? "*" : "") + controlList.get(p).label,
									controlList.get(p).options, controlList.get(p).values, controlList.get(p).value,
									controlList.get(p), controlList, p);
							break;
						case "signature":
							controlList.get(p).obj = new XmlGuiSignature(RunForm.this,
									(controlList.get(p).required.equals("Y") ? "*" : "") + controlList.get(p).label,
									controlList.get(p).value, controlList.get(p), p);
							break;
						case "radiobutton":
							controlList.get(p).obj = new XmlGuiRadioButton(RunForm.this,
									(controlList.get(p).required.equals("Y") ? "*" : "") + controlList.get(p).label,
									controlList.get(p).options, controlList.get(p).values, controlList.get(p).value,
									controlList.get(p), controlList, p);
							break;
						case "checkbox":
							controlList.get(p).obj = new XmlGuiCheckbox(RunForm.this,
									(controlList.get(p).required.equals("Y") ? "*" : "") + controlList.get(p).label,
									controlList.get(p).options, controlList.get(p).values, controlList.get(p).value,
									controlList.get(p), p);
							break;
						// The tapped image control's ImageView and widget are remembered so the
						// gallery or camera result is written back into that control.
						case "image": {
							controlList.get(p).obj = new XmlGuiImage(RunForm.this,
									(controlList.get(p).required.equals("Y") ? "*" : "") + controlList.get(p).label,
									controlList.get(p).value, controlList.get(p), p);
							final XmlGuiImage guiImage = (XmlGuiImage) controlList.get(p).obj;
							final ImageView iv = ((XmlGuiImage) controlList.get(p).obj).getIv();
							iv.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {

									iv_photo = iv;
									xmlGuiImage = guiImage;
									photoPopupWindow.showAtLocation((View) findViewById(R.id.scrollview), Gravity.BOTTOM, 0, 0);

								}
							});
							break;
						}
						case "audio": {
							controlList.get(p).obj = new XmlGuiAudio(RunForm.this,
									(controlList.get(p).required.equals("Y") ? "*" : "") + controlList.get(p).label,
									controlList.get(p).value, controlList.get(p), p);
							XmlGuiAudio guiAudio = (XmlGuiAudio) controlList.get(p).obj;
							// The widget's player and recorder are copied into the activity fields
							// so onDestroy and the recording dialog act on them.
							mPlayer = guiAudio.mPlayer;
							mRecorder = guiAudio.mRecorder;
							break;
						}
						case "ratingscale":
							controlList.get(p).obj = new XmlRatingScale(RunForm.this,
									(controlList.get(p).required.equals("Y") ? "*" : "") + controlList.get(p).label,
									controlList.get(p).options, controlList.get(p).values, controlList.get(p).value,
									controlList.get(p), p);
							break;
						case "excel":
							controlList.get(p).obj = new XmlExcel(RunForm.this,
									(controlList.get(p).required.equals("Y") ? "*" : "") + controlList.get(p).label,
									controlList.get(p).options, controlList.get(p).values, controlList.get(p).value,
									controlList.get(p), p);
							break;
						case "ranking":
							controlList.get(p).obj = new XmlRanking(RunForm.this,
									(controlList.get(p).required.equals("Y") ? "*" : "") + controlList.get(p).label,
									controlList.get(p).options, controlList.get(p).values, controlList.get(p).value,
									controlList.get(p), controlList, p);
							break;
						case "businesslogic":
							controlList.get(p).obj = new XmlGuiBusinesslogic(RunForm.this,
									(controlList.get(p).required.equals("Y") ? "*" : "") + controlList.get(p).label,
									controlList.get(p).options, controlList.get(p).values, controlList.get(p).value,
									controlList.get(p), controlList, p, locationResult.country,
									orbeonFormBean.form.sections);
							break;
						// Annex controls get no widget; continue skips conditionShow and addView
						// for them.
						case "annex":
							// 附件不作为控件显示，已保存的附件列表在打开表单时读取
							continue;
						// Calendar (mode 2) and time (mode 1) widgets are added directly, and
						// continue means conditionShow is never applied to them.
						case "calendar":
							controlList.get(p).obj = new XmlGuiCalendar(RunForm.this,
									(controlList.get(p).required.equals("Y") ? "*" : "") + controlList.get(p).label,
									controlList.get(p).value, controlList.get(p), 2);
							main_linearlayout.addView((View) controlList.get(p).obj);
							continue;
						case "time":
							controlList.get(p).obj = new XmlGuiCalendar(RunForm.this,
									(controlList.get(p).required.equals("Y") ? "*" : "") + controlList.get(p).label,
									controlList.get(p).value, controlList.get(p), 1);
							main_linearlayout.addView((View) controlList.get(p).obj);
							continue;
						case "timesheet":
							OrbeonFormUIControlBean bean = controlList.get(p);
							// The options string is stored under form_id + "_options"; saved rows
							// are read from form_id + "_" + account + "_" + lastSaveDate, where
							// "1" means nothing saved.
							String timeSheetOptionsAndFormId = bean.getOptions();
							// 保存timesheet的options用来一周起始时，生成空白timesheet
							SharedPreferences.Editor edit = mSettings.edit();
							edit.putString(orbeonFormBean.form.form_id + "_options", timeSheetOptionsAndFormId);
							edit.commit();
							String timeSheetJson = mSettings.getString(orbeonFormBean.form.form_id + "_" + accountName
									+ "_" + lastSaveDate, "1");
							System.out.println("timeSheetJson" + timeSheetJson);
							if (!timeSheetJson.equals("1")) {
								List<TimesheetRow> data = gson.fromJson(timeSheetJson,
										new TypeToken<List<TimesheetRow>>() {
										}.getType());
								// Saved rows are reconciled with the current options so renamed or
								// added columns line up.
								data = dealData(data, timeSheetOptionsAndFormId);
								timeSheet = new TimeSheet(this, (controlList.get(p).required.equals("Y") ? "*" : "")
										+ controlList.get(p).label, bean, data, orbeonFormBean.form.form_id, this);
								// 用户输入过timesheet
								edit.putBoolean("timesheet_havedata", true);
								edit.commit();
							} else {
								timeSheet = new TimeSheet(this, (controlList.get(p).required.equals("Y") ? "*" : "")
										+ controlList.get(p).label, bean, orbeonFormBean.form.form_id, this);
								// With no saved data, every key in form_id_list that contains this
								// form's id is reset to "1" and the list itself is dropped;
								// putting null for a key has the same effect as removing it.
								Set<String> formIdSet = mSettings.getStringSet("form_id_list", null);
								if (formIdSet != null) {
									for (String formId : formIdSet) {
										if (formId.contains(orbeonFormBean.form.form_id + "_")) {
											edit.putString(formId, "1");
										}
									}
								}
								edit.putStringSet("form_id_list", null);
								// 用户未输入过timesheet
								edit.putBoolean("timesheet_havedata", false);
								edit.commit();
							}
							// The timesheet view brings its own save and reset buttons; save
							// persists the rows immediately, reset asks for confirmation first.
							View view = timeSheet.getTimeSheet(refreshTimeSheetFlag);
							save = (Button) view.findViewById(R.id.timesheet_save);
							reset = (Button) view.findViewById(R.id.timesheet_reset);
							save.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {

									saveTimeSheetData();
									saveDoneToast = Toast
											.makeText(RunForm.this, R.string.timesheet_Save_Done, Toast.LENGTH_SHORT);
									saveDoneToast.setGravity(Gravity.CENTER, 0, 0);
									saveDoneToast.show();
								}
							});

							reset.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {

									resetDialog();
								}
							});

							LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
							LinearLayout timeSheetLayout = new LinearLayout(this);
							timeSheetLayout.setGravity(Gravity.CENTER);
							timeSheetLayout.setLayoutParams(params);
							timeSheetLayout.addView(view);
							main_linearlayout.addView(timeSheetLayout);
							logger.info("timesheet =" + bean.toString());
							// Cleared after the first build so redraws from paging do not pass
							// true again.
							refreshTimeSheetFlag = false;
							continue;
						default:
							// Unknown types throw; the catch below skips only that control and the
							// loop continues with the next.
							throw new IllegalArgumentException("无法识别的类型 type =" + controlList.get(p).type);
						}
						// Visibility rules run before the widget is added, so a hidden control
						// never appears briefly.
						conditionShow(locationResult, weather, p);
						main_linearlayout.addView((View) controlList.get(p).obj);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				// 逻辑先判断page是不是处于最后一页
				if (page == orbeonFormBean.form.sections.size() - 1) {
					// 这个叫做只有一页，所以 既是起始页也是末尾页
					if (page == 0) {
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
						LinearLayout ll_bt = new LinearLayout(this);
						ll_bt.setGravity(Gravity.CENTER);
						ll_bt.setLayoutParams(params);
						// Assigned to the static field so btnSetStatusTrue and btnSetStatusFalse
						// can enable or disable it; with a timesheet present its state follows
						// submitButtonState.
						btn = new ButtonLight(this);
						LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(getResources()
								.getDimensionPixelSize(R.dimen.form_submit), getResources().getDimensionPixelSize(
								R.dimen.form_bt_height));
						layoutParams.topMargin = 20;
						layoutParams.bottomMargin = 20;
						btn.setLayoutParams(layoutParams);
						btn.setTextColor(getResources().getColor(R.color.form_bt_text_color));
						btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(
								R.dimen.form_appcontent_size));
						ll_bt.addView(btn);
						main_linearlayout.addView(ll_bt);
						btn.setText(R.string.submit);
						btn.setEnabled(true);
						btn.setBackgroundResource(R.drawable.button_bg_form_selector);
						if (timeSheet != null) {
							if (timeSheet.submitButtonState()) {
								btnSetStatusTrue();
							} else {
								btnSetStatusFalse();
							}
						}

						btn.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {// 先保存控件数据，再检查必填项
								// Values are pulled from the widgets before the required check,
								// then network is tested. A workflowrank of "Y" opens the approver
								// dialog. Any other non-null value besides "N" is sent as the
								// approver uid, e.g. "u42" gives SubmitData("u42"). Null or "N"
								// submits with an empty uid.
								saveData(controlList);
								if (CheckForm(controlList)) {
									if (!NetWorkUtils.isNetworkConnected(RunForm.this)) {
										netErrorToast = Toast.makeText(RunForm.this, R.string.network_error,
												Toast.LENGTH_SHORT);
										netErrorToast.setGravity(Gravity.CENTER, 0, 0);
										netErrorToast.show();
										return;
									}
									if (orbeonFormBean.form.workflowrank != null
											&& orbeonFormBean.form.workflowrank.equalsIgnoreCase("Y")) {
										showApproveDialog(orbeonFormBean.form.workflowid, orbeonFormBean.form.form_id);
									} else {
										if (orbeonFormBean.form.workflowrank != null
												&& !orbeonFormBean.form.workflowrank.equalsIgnoreCase("Y")
												&& !orbeonFormBean.form.workflowrank.equalsIgnoreCase("N")) {
											SubmitData data = new SubmitData(orbeonFormBean.form.workflowrank);
											data.execute(orbeonFormBean);
										} else {
											SubmitData data = new SubmitData("");
											data.execute(orbeonFormBean);
										}
									}
								}

							}
						});
					} else {
						// 最后一页：上一页和提交
						View view = inflater.inflate(R.layout.form_bottom, null);
						Button prev = (Button) view.findViewById(R.id.prev);
						Button submit = (Button) view.findViewById(R.id.login);
						submit.setText(R.string.submit);
						main_linearlayout.addView(view);
						prev.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								// page is decremented before saveData, but controlList still
								// points at the page being left until DisplayForm runs, so the
								// values saved are the ones just edited.
								if (CheckForm(controlList)) {
									page--;
									saveData(controlList);
									DisplayForm();
									animateView(RunForm.this, main_linearlayout, true);
								}
							}
						});

						submit.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {

								// The annex control is taken out of controlListAll and appended at
								// the end before all visited pages are saved and checked together.
								for (int i = 0; i < controlListAll.size(); i++) {
									if (controlListAll.get(i).type.equals("annex")) {
										annex = controlListAll.get(i);
										controlListAll.remove(i);
									}
								}
								controlListAll.add(annex);
								saveData(controlListAll);
								if (CheckForm(controlListAll)) {
									if (!NetWorkUtils.isNetworkConnected(RunForm.this)) {
										netErrorToast = Toast.makeText(RunForm.this, R.string.network_error,
												Toast.LENGTH_SHORT);
										netErrorToast.setGravity(Gravity.CENTER, 0, 0);
										netErrorToast.show();
										return;
									}
									if (orbeonFormBean.form.workflowrank != null
											&& orbeonFormBean.form.workflowrank.equalsIgnoreCase("Y")) {
										showApproveDialog(orbeonFormBean.form.workflowid, orbeonFormBean.form.form_id);
									} else {
										if (orbeonFormBean.form.workflowrank != null
												&& !orbeonFormBean.form.workflowrank.equalsIgnoreCase("Y")
												&& !orbeonFormBean.form.workflowrank.equalsIgnoreCase("N")) {
											SubmitData data = new SubmitData(orbeonFormBean.form.workflowrank);
											data.execute(orbeonFormBean);
										} else {
											SubmitData data = new SubmitData("");
											data.execute(orbeonFormBean);
										}
									}

								}

							}
						});
					}

				} else {
					// 如果当前是起始页
					if (page == 0) {
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
						LinearLayout ll_bt = new LinearLayout(this);
						ll_bt.setGravity(Gravity.RIGHT);
						ll_bt.setLayoutParams(params);
						Button btn = new ButtonLight(this);
						LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(getResources()
								.getDimensionPixelSize(R.dimen.form_pre_next), getResources().getDimensionPixelSize(
								R.dimen.form_bt_height));
						layoutParams.topMargin = 20;
						layoutParams.bottomMargin = 20;
						layoutParams.rightMargin = getResources().getDimensionPixelSize(R.dimen.twenty);
						btn.setLayoutParams(layoutParams);
						ll_bt.addView(btn);
						main_linearlayout.addView(ll_bt);
						btn.setTextColor(getResources().getColor(R.color.form_bt_text_color));
						btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(
								R.dimen.form_appcontent_size));
						btn.setBackgroundResource(R.drawable.button_bg_form_selector);
						btn.setText(R.string.next);
						btn.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								if (CheckForm(controlList)) {
									page++;
									saveData(controlList);
									DisplayForm();
									animateView(RunForm.this, main_linearlayout, false);
								}
							}
						});

					} else if (page < orbeonFormBean.form.sections.size() - 1) {
						// 既不是起始页，也不是末尾页
						View view = inflater.inflate(R.layout.form_bottom, null);
						Button prev = (Button) view.findViewById(R.id.prev);
						Button next = (Button) view.findViewById(R.id.login);
						main_linearlayout.addView(view);
						prev.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								if (CheckForm(controlList)) {
									page--;
									saveData(controlList);
									DisplayForm();
									animateView(RunForm.this, main_linearlayout, true);
								}
							}
						});

						next.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								if (CheckForm(controlList)) {
									page++;
									saveData(controlList);
									DisplayForm();
									animateView(RunForm.this, main_linearlayout, false);
								}
							}
						});
					}
				}
				// The title bar shows the form's name whatever page is shown.
				title.setText(orbeonFormBean.formname);
			}
		} catch (Exception e) {
			logger.error("Error Displaying Form", e);
		}
	}

	/**
	 * 初始化timesheet数据 1.将timesheet的filed dropdown列表项与json保存的数据进行扩充或缩减 2.并且将选择项和dropdown列表项中按照filed 进行选择项设置
	 *
	 * @param data
	 *            从本地中读取的json数据
	 * @param options
	 *            从orbeon中读取的json数据
	 */

	private List<TimesheetRow> dealData(List<TimesheetRow> data, String options) {
		// Escaped quotes (\") in the stored options are turned back into plain quotes before
		// parsing. The first options entity describes the attribute column; entity i (from 1)
		// describes sampler spinner column i-1. With three entities, each row ends up with one
		// attribute column and two spinner columns.
		String s = options.replaceAll("\\\\\"", "\"");
		List<TimeSheetEntity> optEnities = gson.fromJson(s, new TypeToken<List<TimeSheetEntity>>() {
		}.getType());
		/* 在dropdown值列表的首位插入一个空项 */
		for (TimeSheetEntity t : optEnities) {
			// A blank is inserted at index 0 so selection 0 means nothing chosen. Values ["A","B"]
			// become ["","A","B"], and a saved "B" then selects index 2.
			t.getValues().add(0, "");
		}
		/* 将数据和dropdown中的数据进行对应处理 */
		for (TimesheetRow row : data) {
			List<TimesheetRow.SamplerSpinnerColumn> samplerSpinnerColumns = new ArrayList<TimesheetRow.SamplerSpinnerColumn>();
			List<TimesheetRow.SamplerSpinnerColumn> samplerC = row.getSamplerSpinnerColumns();
			List<TimesheetRow.AttributeColumn> attributeColumns = row.getAttributeColumns();
			// Each stored row must have at least one attribute column, or get(0) throws.
			TimesheetRow.AttributeColumn attributeColumn = attributeColumns.get(0);
			// 第一个options项对应attribute列
			TimeSheetEntity timeSheetOptEnity = optEnities.get(0);
			attributeColumn.setOptions(timeSheetOptEnity.getValues().toArray(new String[] { "" }));
			attributeColumn.setDisplay(timeSheetOptEnity.getDisplay());
			attributeColumn.setOptions(timeSheetOptEnity.getValues().toArray(new String[] { "" }));
			// dropdown时，按保存的值设置选中项
			if (attributeColumn.getDisplay().equals(timeSheetOptEnity.getDisplay())
					&& timeSheetOptEnity.getDisplay().equals("dropdown")) {
				List<String> values = timeSheetOptEnity.getValues();
				String value = attributeColumn.getValue();
				attributeColumn.setSelection(0);
				for (int i = 0; i < values.size(); i++) {
					String option = values.get(i);
					if (option != null && value != null && option.equals(value)) {
						attributeColumn.setSelection(i);
						break;
					}
				}
			}
			attributeColumn.setDisplay(timeSheetOptEnity.getDisplay());
			// 设置sampSpinner List
			for (int i = 1; i < optEnities.size(); i++) {
				TimeSheetEntity timeSheetOptEnity1 = optEnities.get(i);
				TimesheetRow.SamplerSpinnerColumn column;
				if (samplerC.size() > i - 1) {
					column = samplerC.get(i - 1);
					String display = column.getDisplay();
					// 本地数据与JSON数据未对应
					if (!display.equals(timeSheetOptEnity1.getDisplay())) {
						column.setDisplay(timeSheetOptEnity1.getDisplay());
						String[] objects = new String[] { "" };
						if (timeSheetOptEnity1.getDisplay().equals("dropdown")) {
							objects = timeSheetOptEnity1.getValues().toArray(objects);
							column.setOptions(objects);
							column.setValue("");
						} else {
							column.setValue("");
							column.setOptions(objects);
						}
					} else {
						String[] objects = new String[] { "" };
						objects = timeSheetOptEnity1.getValues().toArray(objects);
						column.setOptions(objects);
						if (column.getDisplay().equals(timeSheetOptEnity1.getDisplay())
								&& timeSheetOptEnity1.getDisplay().equals("dropdown")) {
							List<String> values = timeSheetOptEnity1.getValues();
							String value = column.getValue();
							column.setSelection(0);
							for (int k = 0; k < values.size(); k++) {
								String option = values.get(k);
								if (option != null && value != null && option.equals(value)) {
									column.setSelection(k);
									break;
								}
							}
						}
						column.setDisplay(timeSheetOptEnity1.getDisplay());
					}
				} else {
					// Rows saved before a column existed get a new column with an empty value; a
					// single-space option is used when the entity has no values.
					List<String> values = timeSheetOptEnity1.getValues();
					String[] objects = new String[] { " " };
					if (values != null)
						objects = values.toArray(objects);
					column = new TimesheetRow.SamplerSpinnerColumn("", objects, timeSheetOptEnity1.getDisplay());
				}
				samplerSpinnerColumns.add(column);
			}
			// The list is rebuilt from the options, so stored spinner columns beyond the options
			// count are dropped.
			row.setSamplerSpinnerColumns(samplerSpinnerColumns);
		}
		return data;

	}

	/**
	 * Chooses a rule by dependon_id. Any id other than "0" or "-2" (with isVisible "false") shows
	 * the control only when formMap holds dependon_value for that id. "0" hides it unless the
	 * located country matches or the value is "Others". "-2" compares weather.temp with a range.
	 * Location and temperature rules only hide, never show.
	 */
	private void conditionShow(LocationResult locationResult, Weather weather, int p) {
		if (!TextUtils.isEmpty(controlList.get(p).dependon_id) && !controlList.get(p).dependon_id.equals("0")
				&& !controlList.get(p).dependon_id.equals("-2") && controlList.get(p).isVisible.equals("false")) {
			if (formMap != null) {
				if (!formMap.get(controlList.get(p).dependon_id).equals(controlList.get(p).dependon_value)) {
					((View) controlList.get(p).obj).setVisibility(View.GONE);
				} else {
					((View) controlList.get(p).obj).setVisibility(View.VISIBLE);
				}
			}
		} else if (!TextUtils.isEmpty(controlList.get(p).dependon_id) && controlList.get(p).dependon_id.equals("0")) {
			if (locationResult.status.equalsIgnoreCase("OK")
					&& !locationResult.country.equalsIgnoreCase(controlList.get(p).dependon_value)
					&& !controlList.get(p).dependon_value.equalsIgnoreCase("Others")) {
				((View) controlList.get(p).obj).setVisibility(View.GONE);
			} else if (!locationResult.status.equalsIgnoreCase("OK")
					&& !controlList.get(p).dependon_value.equalsIgnoreCase("Others")) {
				((View) controlList.get(p).obj).setVisibility(View.GONE);
			}
		} else if (!TextUtils.isEmpty(controlList.get(p).dependon_id) && controlList.get(p).dependon_id.equals("-2")) {
			// "10<>25" takes min from the text before the last "<" (10) and max after the last ">"
			// (25), both exclusive, so a temperature of 30 hides the control. ">5" needs temp
			// above 5; "<5" needs temp below 5.
			if (controlList.get(p).dependon_value.contains("<>")) {
				float min = Float.parseFloat(controlList.get(p).dependon_value.substring(0,
						controlList.get(p).dependon_value.lastIndexOf("<")));
				float max = Float.parseFloat(controlList.get(p).dependon_value.substring(controlList.get(p).dependon_value
						.lastIndexOf(">") + 1));
				if (!(weather.temp > min && weather.temp < max)) {
					((View) controlList.get(p).obj).setVisibility(View.GONE);
				}
			} else if (controlList.get(p).dependon_value.contains(">")) {
				float va = Float.parseFloat(controlList.get(p).dependon_value.substring(controlList.get(p).dependon_value
						.lastIndexOf(">") + 1));
				if (!(weather.temp > va)) {
					((View) controlList.get(p).obj).setVisibility(View.GONE);
				}
			} else if (controlList.get(p).dependon_value.contains("<")) {
				float va = Float.parseFloat(controlList.get(p).dependon_value.substring(controlList.get(p).dependon_value
						.lastIndexOf("<") + 1));
				if (!(weather.temp < va)) {
					((View) controlList.get(p).obj).setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * Timesheet rows go through saveTimeSheetData; every other control's getData is called only
	 * for its effect of pulling the widget value into the bean, and the return value is ignored.
	 */
	@Override
	public void saveData(List<OrbeonFormUIControlBean> controlList) {
		for (OrbeonFormUIControlBean of : controlList) {
			if (of.getType().equals("timesheet")) {
				saveTimeSheetData();
			} else {
				of.getData();
			}
		}
	}

	/**
	 * Writes the same row JSON under a key for every date of the week holding timeSheetTime, plus
	 * the timeSheetTime key itself and the "_selectTime" pointer. Keys have the form form_id + "_"
	 * + account + "_" + yyyy-MM-dd.
	 */
	public void saveTimeSheetData() {
		// 获得timesheet所有的行
		List<TimesheetRow> data = timeSheet.getSelectData();
		// 存储timesheet数据
		timeSheetJsonData = gson.toJson(data);
		// 存储时间信息
		timeSheetTime = timeSheet.getTime();
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		Log.d("Debug_saveTimeSheetData", "timeSheetTime:" + timeSheetTime);

		Date parsedDate = null;
		try {
			// An unparsable time leaves parsedDate null, which skips the week copies while still
			// saving under the timeSheetTime key below.
			parsedDate = dateFormat.parse(timeSheetTime);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		SharedPreferences.Editor edit = mSettings.edit();

		// The application-wide set is changed in place and then written out as form_id_list, which
		// DisplayForm later reads to reset this form's keys.
		Set<String> formIdSet = BeemApplication.formIdSet;
		if (parsedDate != null) {
			// 获得这一周的时间数据
			List<Date> dates = TimeSheet.dateToWeek(parsedDate);
			for (Date date : dates) {
				// 为本周每一天保存timesheet数据
				edit.putString(
						orbeonFormBean.form.form_id + "_" + accountName + "_" + dateFormat.format(date),
						timeSheetJsonData);
				String id = orbeonFormBean.form.form_id + "_" + accountName + "_" + dateFormat.format(date);
				if (!formIdSet.contains(id)) {
					formIdSet.add(id);
				}
				edit.putStringSet("form_id_list", formIdSet);
			}
		}
		// 保存当前显示的timesheet时间基准
		String timeSheetDataKey = orbeonFormBean.form.form_id + "_" + accountName + "_" + timeSheetTime;
		edit.putString(timeSheetDataKey, timeSheetJsonData);
		edit.putString(orbeonFormBean.form.form_id + "_" + accountName + "_selectTime", timeSheetTime);
		// 保存timesheet标识用来判断某页有误没有timesheet
		if (!formIdSet.contains(timeSheetDataKey)) {
			formIdSet.add(timeSheetDataKey);
		}
		edit.putStringSet("form_id_list", formIdSet);
		edit.commit();
	}

	/**
	 * The "%" placeholder in the mandatory warning text is replaced by the missing control's
	 * label.
	 */
	private void ShowRequiredDialog(String content) {
		AlertDialog.Builder bd = new AlertDialog.Builder(this);
		AlertDialog ad = bd.create();
		ad.setTitle(R.string.warning);
		ad.setMessage(getResources().getString(R.string.mandatory_warning).replace("%", content));
		ad.show();

	}

	/**
	 * OK stays disabled until requestTask loads approvers; each finger-up on the spinner starts a
	 * new fetch. OK then submits with the uid at the selected position, position 0 being the empty
	 * placeholder.
	 */
	private void showApproveDialog(final String workflowid, final String form_id) {
		View view = inflater.inflate(R.layout.applicant_dialog, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		final AlertDialog alertDialog = builder.create();
		final Spinner spinner = (Spinner) view.findViewById(R.id.sp_approve);
		final Button bt_ok = (Button) view.findViewById(R.id.bt_ok);
		bt_ok.setEnabled(false);
		Button bt_cancel = (Button) view.findViewById(R.id.bt_cancel);
		final ApproveAdapter adapter = new ApproveAdapter(approves, inflater);
		spinner.setAdapter(adapter);
		spinner.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (event.getAction() == MotionEvent.ACTION_UP) {
					new requestTask(adapter, workflowid, bt_ok, form_id).execute();
				}
				return false;
			}
		});
		spinner.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

				try {
					// Styles the selected row view with the light font and gray text.
					TextView tv = (TextView) view;
					tv.setTypeface(FontUtils.getTypefaceLight(RunForm.this));
					tv.setTextColor(getResources().getColor(R.color.text_color_gray));
					tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
							getResources().getDimensionPixelSize(R.dimen.form_appcontent_size));
				} catch (Resources.NotFoundException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		bt_ok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				int pt = spinner.getSelectedItemPosition();
				String uid = approves.get(pt).uid;
				SubmitData data = new SubmitData(uid);
				data.execute(orbeonFormBean);
				alertDialog.dismiss();
			}
		});
		bt_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				alertDialog.dismiss();
			}
		});
		alertDialog.setView(view, 0, 0, 0, 0);
		alertDialog.show();

	}

	/**
	 * Hands touch events to the gesture detector, whose onFling turns horizontal swipes into page
	 * changes.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {

		return gestureDetector.onTouchEvent(event);
	}

	/**
	 * Sends json as a single url-encoded form field "json" in UTF-8 and returns true only for HTTP
	 * 200; network errors propagate to the caller.
	 */
	public boolean loginHttpClientByPost(String path, String json) throws Exception {
		HttpClient httpClient = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost(path);
		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		parameters.add(new BasicNameValuePair("json", json));
		UrlEncodedFormEntity entity = new UrlEncodedFormEntity(parameters, "utf-8");
		httpPost.setEntity(entity);
		HttpResponse httpResponse = httpClient.execute(httpPost);

		if (httpResponse.getStatusLine().getStatusCode() == 200) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Stops at the first required control whose value is null or blank, shows its label and
	 * returns false. Controls whose widget is GONE and timesheet controls are exempt. rc becomes
	 * true only after the loop finishes, so any exception also yields false.
	 */
	private boolean CheckForm(List<OrbeonFormUIControlBean> controlList) {
		boolean rc = false;
		try {
			for (int i = 0; i < controlList.size(); i++) {
				String fieldValue = controlList.get(i).getData();
				if (controlList.get(i).required.equals("Y") && !(controlList.get(i).obj instanceof View
						&& ((View) controlList.get(i).obj).getVisibility() == View.GONE)) {
					if (!controlList.get(i).getType().equals("timesheet")) {
						if (fieldValue == null) {
							ShowRequiredDialog(controlList.get(i).label);
							return false;
						}
						if (fieldValue.trim().length() == 0) {
							ShowRequiredDialog(controlList.get(i).label);
							return false;
						}
					}
				}
			}
			rc = true;
		} catch (Exception e) {
			RunForm.logger.error("Error in CheckForm()::" + e.getMessage());
			e.printStackTrace();
		}
		return rc;
	}

	/**
	 * Reads the whole file in 1000-byte chunks; returns null when the file is missing or a read
	 * fails.
	 */
	public static byte[] getBytes(String filePath) {
		byte[] buffer = null;
		try {
			File file = new File(filePath);
			FileInputStream fis = new FileInputStream(file);
			ByteArrayOutputStream bos = new ByteArrayOutputStream(1000);
			byte[] b = new byte[1000];
			int n;
			while ((n = fis.read(b)) != -1) {
				bos.write(b, 0, n);
			}
			fis.close();
			bos.close();
			buffer = bos.toByteArray();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return buffer;
	}

	/**
	 * 获取第一个审批人
	 */
	class requestTask extends AsyncTask<Void, Integer, String> {

		/**
		 * Progress dialog shown while the approver list loads.
		 */
		ProgressDialog dialog;

		ApproveAdapter adapter;

		String workflowid;

		Button bt_ok;

		String form_id;

		public requestTask(ApproveAdapter adapter, String workflowid, Button bt_ok, String form_id) {

			this.adapter = adapter;
			this.workflowid = workflowid;
			this.bt_ok = bt_ok;
			this.form_id = form_id;
		}

		@Override
		protected void onPreExecute() {

			super.onPreExecute();
			dialog = new ProgressDialog(RunForm.this);
			dialog.setMessage(getResources().getString(R.string.loading));
			dialog.show();
		}

		@Override
		protected void onPostExecute(String result) {

			super.onPostExecute(result);
			dialog.dismiss();
			try {
				// Every "null" substring is removed from the response text before it is parsed as
				// a list of ApproveBean.
				String s = result.replace("null", "");
				Gson gson = new Gson();
				List<ApproveBean> list = gson.fromJson(s, new TypeToken<List<ApproveBean>>() {
				}.getType());
				if (list != null) {
					// Only a parsed list enables OK; the placeholder row is put back first so
					// index 0 still means no choice.
					bt_ok.setEnabled(true);
					approves.clear();
					ApproveBean item = new ApproveBean();
					item.uid = "";
					item.groupname = "";
					item.username = getResources().getString(R.string.select);
					approves.add(item);
					approves.addAll(list);
					adapter.notifyDataSetChanged();
				}
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected String doInBackground(Void... params) {

			try {
				// GET request whose path ends with the account name, workflow id and form id; the
				// body is returned as text and any failure yields "".
				String mLogin = mSettings.getString("account_username", "");
				URL url = new URL("https://api.example:8080/prod//v1/workflownotification/getfirstapproveuser/" + mLogin
						+ "/" + workflowid + "/" + form_id);
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				InputStream inputStream = conn.getInputStream();
				return Utils.convertStreamToString(inputStream);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (ProtocolException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return "";
		}
	}

	class SubmitData extends AsyncTask<OrbeonFormBean, Integer, String> {

		/**
		 * Progress dialog shown for the whole submission.
		 */
		ProgressDialog dialog;

		/**
		 * First approver uid, or the workflowrank value, or "" when no approver applies; copied
		 * into workflow.first_approve_value.
		 */
		String uid;

		boolean timeSheetTrue = false;

		public SubmitData(String uid) {

			this.uid = uid;
		}

		@Override
		protected void onPreExecute() {

			super.onPreExecute();
			dialog = new ProgressDialog(RunForm.this);
			dialog.setMessage(getResources().getString(R.string.loading));
			dialog.show();
		}

		@Override
		protected String doInBackground(OrbeonFormBean... params) {

			// Builds one of two payloads: for submitTo "sfb" a structured page/question bean,
			// otherwise a hand-written JSON object holding only the first section. Files are
			// uploaded while the payload is being built.
			OrbeonFormBean of = params[0];
			Gson gson = new Gson();
			String mLogin = mSettings.getString("account_username", "");
			StringBuffer tmp = new StringBuffer();
			WorkflowBean workflow = new WorkflowBean();
			String data = null;
			if (of.form.submitTo.equals("sfb")) {
				OrbeonSubmitFormBean submitBean = new OrbeonSubmitFormBean();
				// One random UUID tags both the form's sections and the workflow bean so the
				// server can link them.
				UUID uuidForm = UUID.randomUUID();
				workflow.attribution = uuidForm.toString();
				submitBean.setTitle(of.formname);
				submitBean.setForm_id(of.form.form_id);
				submitBean.setSubmituser(mLogin);
				ArrayList<OrbeonSubmitBean> submitBeans = new ArrayList<OrbeonSubmitBean>();
				for (OrbeonFormUISectionBean os : orbeonFormBean.form.sections) {
					OrbeonSubmitBean bean = new OrbeonSubmitBean();
					bean.setName(os.name);
					bean.setTitle(os.name);
					bean.setLabel(os.label);
					bean.setAttribution(uuidForm.toString());
					ArrayList<OrbeonFormUISubmitBean> uiSubmitBeans = new ArrayList<OrbeonFormUISubmitBean>();
					for (OrbeonFormUIControlBean ob : os.controls) {
						if ("email".equals(ob.type) && !TextUtils.isEmpty(ob.value)) {
							String eMailPattern = "[A-Z0-9a-z._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,4}";
							Pattern p = Pattern.compile(eMailPattern);
							Matcher m = p.matcher(ob.value);
							if (!m.find()) {
								return "emial_error";
							}
						}
						OrbeonFormUISubmitBean uiSubmitBean = new OrbeonFormUISubmitBean();
						uiSubmitBean.setLabel(ob.label);
						uiSubmitBean.setName(ob.name);
						uiSubmitBean.setOptions(ob.options);
						uiSubmitBean.setType(ob.type);
						uiSubmitBean.setRequired(ob.required);
						uiSubmitBean.setDependon_id(ob.dependon_id);
						uiSubmitBean.setDependon_value(ob.dependon_value);
						uiSubmitBean.setUid(ob.uid);
						// Business-logic controls flagged to create records submit through the
						// helper; failures are only printed and do not stop the form.
						if (ob.businessLogicCreate.equals("Y") && !StringUtils.isEmpty(ob.value)) {
							try {
								BusinessLogicSubmitHelper.getInstance().submitFormData(ob.businessLogicSchema, ob.businessLogicCustomerId, ob.businessLogicServiceId, ob.businessLogicToken);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						// Image, signature and audio values are local file paths; each file is
						// uploaded under a fresh UUID and that UUID replaces the path in the
						// payload.
						if (uiSubmitBean.getType().equals("image") && !StringUtils.isEmpty(ob.value)) {
							UUID uuid = UUID.randomUUID();
							uiSubmitBean.setValues(uuid.toString());
							new OrbeonImageSubmitter().uploadFile(ob.value, of.form.form_id, uuid.toString(), "image");
						} else if (uiSubmitBean.getType().equals("signature") && !StringUtils.isEmpty(ob.value)) {
							UUID uuid = UUID.randomUUID();
							uiSubmitBean.setValues(uuid.toString());
							new OrbeonImageSubmitter().uploadFile(ob.value, of.form.form_id, uuid.toString(), "signature");
						} else if (uiSubmitBean.getType().equals("audio") && !StringUtils.isEmpty(ob.value)) {
							UUID uuid = UUID.randomUUID();
							uiSubmitBean.setValues(uuid.toString());
							new OrbeonImageSubmitter().uploadFile(ob.value, of.form.form_id, uuid.toString(), "audio");
						} else if (uiSubmitBean.getType().equals("annex") && !StringUtils.isEmpty(ob.value)) {
							try {
								List<Annex> image_Audios = gson.fromJson(ob.value, new TypeToken<List<Annex>>() {
								}.getType());
								StringBuffer sb = new StringBuffer();
								for (Annex a : image_Audios) {
									UUID uuid = UUID.randomUUID();
									if (a.isAudio) {
										sb.append("audio_" + uuid.toString());
										new OrbeonImageSubmitter().uploadFile(a.path, of.form.form_id, "audio_" + uuid.toString(),
												"audio");
									} else {
										sb.append("image_" + uuid.toString());
										new OrbeonImageSubmitter().uploadFile(a.path, of.form.form_id, "image_" + uuid.toString(),
												"image");
									}
									sb.append("|");
								}
								if (sb.length() > 0) {
									sb.deleteCharAt(sb.toString().lastIndexOf("|"));
								}

								uiSubmitBean.setValues(sb.toString());
							} catch (JsonSyntaxException e) {
								e.printStackTrace();
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else if (uiSubmitBean.getType().equals("businesslogic") && StringUtils.isEmpty(ob.value)) {
							uiSubmitBean.setValues("");
						} else if (uiSubmitBean.getType().equals("timesheet")) {
							List<TimesheetRow> timeData = timeSheet.getSelectData();
							JSONObject ts = new JSONObject();
							JSONArray sumArray = new JSONArray();
							BigDecimal sum0 = new BigDecimal("0.0");
							BigDecimal sum1 = new BigDecimal("0.0");
							BigDecimal sum2 = new BigDecimal("0.0");
							BigDecimal sum3 = new BigDecimal("0.0");
							BigDecimal sum4 = new BigDecimal("0.0");
							BigDecimal sum5 = new BigDecimal("0.0");
							BigDecimal sum6 = new BigDecimal("0.0");
							try {
								ts.put("date", timeSheet.getTime());
								JSONArray values = new JSONArray();
								for (TimesheetRow timesheetRow : timeData) {
									JSONArray value = new JSONArray();
									for (TimesheetRow.AttributeColumn column : timesheetRow.getAttributeColumns()) {
										value.put(column.getValue());
									}
									for (TimesheetRow.SamplerSpinnerColumn column : timesheetRow.getSamplerSpinnerColumns()) {
										value.put(column.getValue());
									}
									for (int i = 0; i < timesheetRow.getSamplerColumns().size(); i++) {
										String columnsValue = timesheetRow.getSamplerColumns().get(i).getValue();
										if (i == 0 && !columnsValue.equals(""))
											sum0 = sum0.add(new BigDecimal(columnsValue));
										else if (i == 1 && !columnsValue.equals(""))
											sum1 = sum1.add(new BigDecimal(columnsValue));
										else if (i == 2 && !columnsValue.equals(""))
											sum2 = sum2.add(new BigDecimal(columnsValue));
										else if (i == 3 && !columnsValue.equals(""))
											sum3 = sum3.add(new BigDecimal(columnsValue));
										else if (i == 4 && !columnsValue.equals(""))
											sum4 = sum4.add(new BigDecimal(columnsValue));
										else if (i == 5 && !columnsValue.equals(""))
											sum5 = sum5.add(new BigDecimal(columnsValue));
										else if (i == 6 && !columnsValue.equals(""))
											sum6 = sum6.add(new BigDecimal(columnsValue));
										value.put(columnsValue);
									}
									values.put(value);
								}
								sumArray.put(sum0.doubleValue()).put(sum1.doubleValue()).put(sum2.doubleValue())
										.put(sum3.doubleValue()).put(sum4.doubleValue()).put(sum5.doubleValue())
										.put(sum6.doubleValue());
								ts.put("sum", sumArray);
								ts.put("values", values);
								// The timesheet JSON travels as a string value inside the payload,
								// so its quotes are escaped to \".
								String s = ts.toString().replaceAll("\"", "\\\\\"");
								uiSubmitBean.setValues(s);
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {
							// Plain values get their double quotes escaped; a null value is sent
							// as "".
							if (ob.value != null) {
								if (ob.value.contains("\"")) {
									String s = ob.value.replaceAll("\"", "\\\\\"");
									uiSubmitBean.setValues(s);
								} else {
									uiSubmitBean.setValues(ob.value);
								}
							} else {
								uiSubmitBean.setValues("");
							}
							RunForm.logger.info("Businesslogic Value " + ob.value);
						}
						uiSubmitBeans.add(uiSubmitBean);
						bean.setQuestions(uiSubmitBeans);
					}

					submitBeans.add(bean);
				}
				submitBean.setPages(submitBeans);
				data = gson.toJson(submitBean);
				RunForm.logger.info("sfb submit data = " + data);
			} else {
				// Produces {"dbpath":"app/form","data":{"form":{"section":{"name":"value",...}}}}.
				// Values go through JSONObject.quote, names are inserted as they are, and the last
				// comma is removed before closing.
				tmp.append("{\"dbpath\":");
				tmp.append("\"");
				tmp.append(of.appName);
				tmp.append("/");
				tmp.append(of.formname);
				tmp.append("\"");
				tmp.append(",");
				tmp.append("\"data\":{");
				tmp.append("\"form\":");
				tmp.append("{");
				tmp.append("\"");
				tmp.append(of.form.sections.get(0).name);
				tmp.append("\"");
				tmp.append(":");
				tmp.append("{");
				for (OrbeonFormUIControlBean ob : of.form.sections.get(0).controls) {
					tmp.append("\"");
					tmp.append(ob.name);
					tmp.append("\"");
					tmp.append(":");
					tmp.append(JSONObject.quote(ob.value == null ? "" : ob.value));
					tmp.append(",");
				}
				tmp.deleteCharAt(tmp.lastIndexOf(","));
				tmp.append("}");
				tmp.append("}");
				tmp.append("}");
				tmp.append("}");
				data = tmp.toString();
			}
			String strReturn = null;
			try {
				// With a workflow id, the serialized workflow bean is attached to the payload as
				// "applicant"; any failure here returns null, which onPostExecute reports as a
				// failed submit.
				if (!TextUtils.isEmpty(of.form.workflowid)) {
					try {
						workflow.formid = of.form.form_id;
						workflow.first_approve_value = uid;
						workflow.workflowid = of.form.workflowid;
						workflow.workflowrank = of.form.workflowrank;
						workflow.applicant = mLogin;
						String workflowStr = gson.toJson(workflow);
						JSONObject jsonObject = new JSONObject(data);
						JSONObject jo = new JSONObject(workflowStr);
						jsonObject.put("applicant", jo);
						new OrbeonFormSubmitter().submitFormData(jsonObject.toString(), of.form.submitTo);
					} catch (Exception e) {
						e.printStackTrace();
						return null;
					}
				} else {
					new OrbeonFormSubmitter().submitFormData(data, of.form.submitTo);
				}
				// "ok" is set only when submitFormData returns without throwing.
				strReturn = "ok";
			} catch (Exception e2) {
				RunForm.logger.error(e2.getMessage(), e2);
			}
			return strReturn;
		}

		@Override
		protected void onPostExecute(String result) {

			super.onPostExecute(result);
			dialog.dismiss();
			// On success the draft is deleted and hasSubmitted is set before finishing, so onPause
			// does not write the values back.
			if (result != null && result.contains("ok")) {
				SharedPreferences preferences = getSharedPreferences("E2EFORMJSON", MODE_PRIVATE);
				SharedPreferences.Editor edit = preferences.edit();
				edit.remove(orbeonFormBean.appName + orbeonFormBean.formname);
				edit.commit();
				Toast.makeText(RunForm.this, R.string.submit_success, Toast.LENGTH_SHORT).show();
				hasSubmitted = true;
				finish();
			} else if (result != null && "emial_error".equals(result)) {
				Toast.makeText(RunForm.this, R.string.email_error, Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(RunForm.this, R.string.submit_failed, Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * True when the next press of the record button starts recording; false while recording.
	 */
	private boolean startOrStopRecordFlag = true;

	/**
	 * Path of the recording in progress, added as an audio Annex when recording stops.
	 */
	String mFileName = "";

	String path = "";

	private MediaPlayer mPlayer = null;

	/**
	 * Backs the approver spinner; index 0 is always the "select" placeholder with an empty uid.
	 */
	private List<ApproveBean> approves = new ArrayList<ApproveBean>();

	/**
	 * Set after a successful submit or a cleared draft so onPause stops saving draft values.
	 */
	private boolean hasSubmitted = false;

	private boolean isHaveAnnex = false;

	private boolean haveTimeSheetFlag = false;

	/**
	 * State to apply to the adapter's deletion marks on the next tap of the "delete" tile.
	 */
	private boolean showDeleteFlag = true;

	/**
	 * Only defers to the superclass; no layout work is done here on rotation or similar changes.
	 */
	public void onConfigurationChanged(Configuration newConfig) {

		super.onConfigurationChanged(newConfig);
	}

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Messages 1 and 4 put the recording dialog into its recording state and 2 stops its
			// animation, so they rely on showDialog having set the dialog's views.
			switch (msg.what) {
			case GET_FORM_FINISHED:
				if (msg.obj != null) {
					if ((Boolean) msg.obj) {
						DisplayForm();
					} else {
						logger.error("Couldn't parse the Form.");
						AlertDialog.Builder bd = new AlertDialog.Builder(RunForm.this);
						AlertDialog ad = bd.create();
						ad.setTitle(R.string.warning); // 设置标题
						ad.setMessage(getResources().getString(R.string.could_not_parse_data)); // 设置内容
						ad.show(); // 显示
					}
				}
				break;
			case 1:
			case 4:
				bt_start_finished.setTag("f");
				tv_status.setText(R.string.recording);
				iv_anim.setBackgroundResource(R.anim.anim_re_input);
				animDance = (AnimationDrawable) iv_anim.getBackground();
				animDance.start();
				bt_start_finished.setText(R.string.finished);
				break;
			case 2:
				if (animDance != null) {
					animDance.stop();
					animDance = null;
				}
				break;
			default:
				break;
			}
		};
	};

	/**
	 * The first press of the start button starts the mic animation and recording; the second stops
	 * both, adds the file to imageAudios as an audio Annex and closes. Cancel stops everything and
	 * deletes the file. The dialog cannot be dismissed any other way.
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

				if (startOrStopRecordFlag) {
					// 执行Drawable动画
					iv_anim.setImageResource(R.anim.anim_mike);
					animationDrawable = (AnimationDrawable) iv_anim.getDrawable();
					if (animationDrawable != null) {
						animationDrawable.start();
					}
					tv_status.setText(R.string.click_stop);

					// 启动录制
					startRecording();
					startOrStopRecordFlag = false;
					bt_start_finished.setText(R.string.finished);
				} else {
					// 停止动画
					animationDrawable = (AnimationDrawable) iv_anim.getDrawable();
					if (animationDrawable != null) {
						animationDrawable.stop();
					}
					startOrStopRecordFlag = true;
					// 停止录制
					try {
						mRecorder.stop();
						mRecorder.release();
					} catch (Exception e) {
					}
					Annex annex = new Annex();
					annex.path = mFileName;
					annex.isAudio = true;
					imageAudios.add(annex);
					formGridViewAdapter.notifyDataSetChanged();
					dialog.dismiss();
				}

			}
		});
		bt_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// 停止动画
				animationDrawable = (AnimationDrawable) iv_anim.getDrawable();
				if (animationDrawable != null) {
					animationDrawable.stop();
				}
				startOrStopRecordFlag = true;
				bt_cancel.setTextColor(Color.GRAY);
				if (animDance != null) {
					animDance.stop();
					animDance = null;
				}
				dialog.dismiss();
				// Stopping and deleting happen after dismiss; failures are ignored, so a recorder
				// that never started leaves no error.
				try {
					if (mRecorder != null) {
						mRecorder.stop();
						mRecorder.release();
						File file = new File(mFileName);
						if (file.exists()) {
							file.delete();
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
	 * On confirmation only the timesheet's current block is cleared and redrawn; nothing is
	 * written to preferences until save.
	 */
	protected void resetDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.timesheet_message_affirm).setTitle(R.string.timesheet_message);
		builder.setPositiveButton(R.string.timesheet_yes, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				timeSheet.adapters.clearCurrentBlock();
				timeSheet.notifyDataSetChanged();
			}
		});
		builder.setNegativeButton(R.string.timesheet_no, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	private MediaRecorder mRecorder = null;

	/**
	 * A swipe of more than 100 px moves a page: right-to-left goes forward unless on the last
	 * page, left-to-right goes back unless on the first. From x 400 to x 250 the difference is
	 * 150, so the next page opens after CheckForm passes.
	 */
	class MyGestureListener extends SimpleOnGestureListener {
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

			try {
				if ((e1.getX() - e2.getX()) > 100 && page < orbeonFormBean.form.sections.size() - 1) {
					if (CheckForm(controlList)) {
						page++;
						saveData(controlList);
						DisplayForm();
						animateView(RunForm.this, main_linearlayout, false);
					}
				} else if ((e2.getX() - e1.getX()) > 100 && (page > 0)) {
					if (CheckForm(controlList)) {
						page--;
						saveData(controlList);
						DisplayForm();
						animateView(RunForm.this, main_linearlayout, true);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Always reports the fling as handled, whether or not the page changed.
			return true;
		}
	}

	/**
	 * A new player is made for every tap; when playback completes it is released and the field
	 * nulled so onDestroy skips it.
	 */
	private void startPlaying(String path) {
		mPlayer = new MediaPlayer();
		try {
			mPlayer.setDataSource(path);
			mPlayer.prepare();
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
		}

	}

	/**
	 * Records mono AMR-NB at 8000 Hz and 8000 bps into a millisecond-timestamped .amr file under
	 * external storage. Source, format, encoder and output file are set in that order before
	 * prepare and start, as MediaRecorder requires.
	 */
	private void startRecording() {
		String filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "e2eformjson"
				+ File.separator + "audio";
		File file = new File(filePath);
		if (!file.exists()) {
			file.mkdirs();
		}
		mFileName = filePath + File.separator + System.currentTimeMillis() + ".amr";
		mRecorder = new MediaRecorder();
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

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		// Request code 2 comes from the gallery pick, 3 from the camera and 4 from
		// DrawImageActivity; cancelled results are ignored.
		if (resultCode == RESULT_OK) {
			Uri selectedImage;
			String[] filePathColumn;
			String photoPath;
			switch (requestCode) {
			case 2:
				if (data == null) {
					break;
				}
				try {
					selectedImage = data.getData();
					filePathColumn = new String[] { MediaStore.Images.Media.DATA };
					// The gallery returns a content Uri; its MediaStore DATA column gives the file
					// path on disk.
					Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
					if (cursor != null) {
						cursor.moveToFirst();
						int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
						photoPath = cursor.getString(columnIndex);
						cursor.close();
						showEditImageDialog(photoPath);
						// iv_photo is set only when an image control opened the popup, so menu
						// photos reach the attachment strip only.
						if (iv_photo != null) {
							Bitmap bitmap = ImageDispose.reviseImageSize(RunForm.this, photoPath);
							xmlGuiImage.setPath(photoPath);
							iv_photo.setImageBitmap(bitmap);
						}
					}
				} catch (Exception e) {
					RunForm.logger.error(e.getMessage(), e);
				}
				break;
			case 3: {
				try {
					// The path comes from imageFileUri set before launch, else from the returned
					// Intent, else from bundlePath restored after recreation.
					if (data != null && imageFileUri == null) {
						imageFileUri = data.getData();
					}
					if (imageFileUri != null) {
						photoPath = getPicPathFromUri(imageFileUri, getContentResolver(), RunForm.this);
					} else {
						photoPath = bundlePath;
					}
					// The photo is rotated by its stored orientation angle and written back over
					// the same file as PNG, so later readers see it upright.
					int degree = ImageDispose.readPictureDegree(new File(photoPath).getAbsolutePath());
					Bitmap cameraBitmap = ImageDispose.reviseImageSize(RunForm.this, photoPath);
					cameraBitmap = ImageDispose.rotateBitmap(degree, cameraBitmap);
					try {
						File f = new File(photoPath);
						f.createNewFile();
						FileOutputStream fOut = new FileOutputStream(f);
						cameraBitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
						fOut.flush();
						fOut.close();
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
					showEditImageDialog(photoPath);
					if (iv_photo != null) {
						xmlGuiImage.setPath(photoPath);
						iv_photo.setImageBitmap(cameraBitmap);
					}
				} catch (Exception e) {
					RunForm.logger.error(e.getMessage(), e);
				}
			}
				break;
			case 4:
				if (data != null) {
					try {
						String oldImagePath = data.getStringExtra("old_image_path");
						String newImagePath = data.getStringExtra("image_path");
						// delete stays 9999 when no attachment has the old path, and then nothing
						// is removed; with several matches the last one is removed. The edited
						// image is then added as a new entry.
						int delete = 9999;
						for (int i = 0; i < imageAudios.size(); i++) {
							if (oldImagePath.equals(imageAudios.get(i).path)) {
								delete = i;
							}
						}
						if (delete != 9999)
							imageAudios.remove(delete);
						setImage(newImagePath);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			default:
				break;
			}
		}

	}

	/**
	 * OK opens the drawing editor, whose result returns with request code 4; Cancel adds the image
	 * unchanged.
	 */
	private void showEditImageDialog(final String photoPath) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		AlertDialog dialog;
		builder.setMessage(R.string.edit_image_hint);
		builder.setPositiveButton(R.string.OkButton, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(RunForm.this, DrawImageActivity.class);
				intent.putExtra("image_path", photoPath);
				startActivityForResult(intent, 4);
			}
		});
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				setImage(photoPath);
			}
		});
		dialog = builder.create();
		dialog.show();

	}

	/**
	 * Appends the image and replaces the adapter; the item click listener reads the field, so it
	 * works with the new adapter.
	 */
	private void setImage(String photoPath) {
		try {
			Annex annex = new Annex();
			annex.path = photoPath;
			imageAudios.add(annex);
			formGridViewAdapter = new FormGridViewAdapter(RunForm.this, Utils.getGridWidth(RunForm.this), imageAudios, true);
			hlv.setAdapter(formGridViewAdapter);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.menu: {
			// A new popup is built on every tap and shown 160 px to the left of the menu icon; the
			// soft keyboard is kept hidden.
			View menuView = inflater.inflate(R.layout.form_photo_voice_popu, null);
			menuPopupWindow = new PopupWindow(menuView, ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			ColorDrawable cd = new ColorDrawable(Color.TRANSPARENT);
			menuPopupWindow.setBackgroundDrawable(cd);
			menuPopupWindow.setTouchable(true);
			menuPopupWindow.setFocusable(true);
			menuPopupWindow.setOutsideTouchable(true);
			TextView tv_photo = (TextView) menuView.findViewById(R.id.photo);
			TextView tv_voice = (TextView) menuView.findViewById(R.id.voice);
			tv_photo.setOnClickListener(this);
			tv_voice.setOnClickListener(this);
			if (menuPopupWindow.isShowing()) {
				menuPopupWindow.dismiss();
			} else {
				menuPopupWindow.showAsDropDown(menu, -160, 0);
			}
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		}
			break;
		case R.id.photo:
			menuPopupWindow.dismiss();
			// Clearing iv_photo routes the result only to the attachment strip, not to an image
			// control.
			iv_photo = null;
			photoPopupWindow.setFocusable(true);
			photoPopupWindow.showAtLocation((View) findViewById(R.id.scrollview), Gravity.BOTTOM, 0, 0);
			break;
		case R.id.voice:
			menuPopupWindow.dismiss();
			showDialog();
			break;
		case R.id.ly_take_photo: {
			// Needs external storage; the camera writes to a timestamped file and returns with
			// request code 3.
			if (!Utils.checkSDcard()) {
				Toast.makeText(this, R.string.sdcard_not_exist, Toast.LENGTH_SHORT).show();
				break;
			}
			File filePath = new File(CACHE_PATH_SYS);
			if (!filePath.exists()) {
				filePath.mkdirs();
			}
			imageFileUri = Uri.parse("file://" + CACHE_PATH_SYS + "/" + System.currentTimeMillis() + ".jpg");
			if (imageFileUri != null) {
				Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				i.putExtra(MediaStore.EXTRA_OUTPUT, imageFileUri);
				startActivityForResult(i, 3);
			}
			photoPopupWindow.dismiss();
		}
			break;
		case R.id.ly_pick_photo: {
			Intent image = new Intent(Intent.ACTION_PICK, null);
			image.setType("image/*");
			startActivityForResult(image, 2);
			photoPopupWindow.dismiss();
		}
			break;
		case R.id.iv_back:
			finish();
			break;
		case R.id.clear_formdata_menu:
			// Deletes the draft, sets hasSubmitted so onPause does not write it back, and restarts
			// this activity with the same Intent to show a blank form.
			getSharedPreferences("E2EFORMJSON", MODE_PRIVATE).edit()
					.remove(orbeonFormBean.appName + orbeonFormBean.formname).commit();
			hasSubmitted = true;
			finish();
			startActivity(getIntent());
			break;
		default:
			break;
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back first closes the photo popup; if deletion marks are shown it only hides them,
		// otherwise it finishes. Back is always consumed here.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (photoPopupWindow != null && photoPopupWindow.isShowing()) {
				photoPopupWindow.dismiss();
			}
			if (formGridViewAdapter != null && formGridViewAdapter.isDeleteshow) {
				formGridViewAdapter.isDeleteshow = false;
				formGridViewAdapter.notifyDataSetChanged();
			} else {
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	// 读取imageFileUri的路径
	public static String getPicPathFromUri(Uri uri, ContentResolver cr, Activity activity) {
		String value = uri.getPath();
		if (value.startsWith("/external")) {
			// 系统路径
			String[] proj = { MediaStore.Images.Media.DATA };
			@SuppressWarnings("deprecation")
			Cursor cursor = activity.managedQuery(uri, proj, null, null, null);
			int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			value = cursor.getString(column_index);
		}
		return value;

	}

	@Override
	protected void onResume() {
		logger.debug("onResume");
		logger.debug("imageFileUri = " + imageFileUri);
		// Refreshes the strip in case attachments changed while another screen was in front.
		if (formGridViewAdapter != null) {
			formGridViewAdapter.notifyDataSetChanged();
		}
		super.onResume();
	}

	@Override
	protected void onPause() {
		logger.debug("onPause");
		logger.debug("imageFileUri = " + imageFileUri);
		super.onPause();
		// Saves the visible page's widgets, then stores every non-empty value of every section as
		// one JSON object keyed by section name plus control name, the same format onCreate reads
		// back.
		if (!hasSubmitted) {
			try {
				saveData(orbeonFormBean.form.sections.get(page).controls);
				JSONObject object = new JSONObject();
				for (OrbeonFormUISectionBean os : orbeonFormBean.form.sections) {
					// 收集所有页面的数据，按照section名和控件名拼接作为键
					for (OrbeonFormUIControlBean ob : os.controls) {
						try {
							if (ob.type.equals("annex")) {
								// The annex control gathers attachments added on any page, so its
								// value is refreshed even when it is not on the current page.
								ob.getData(); // 任何一页添加的附件
							}
							if (!TextUtils.isEmpty(ob.value)) {
								object.put(os.name + ob.name, ob.value);
							}
						} catch (Exception e) {
							RunForm.logger.error(e.getMessage(), e);
						}
					}
				}
				String str = object.toString();
				SharedPreferences preferences = getSharedPreferences("E2EFORMJSON", MODE_PRIVATE);
				SharedPreferences.Editor edit = preferences.edit();
				edit.putString(orbeonFormBean.appName + orbeonFormBean.formname, str);
				edit.commit();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		logger.debug("onSaveInstanceState");
		// Keeps the camera output path across process recreation; onCreate reads it back into
		// bundlePath.
		if (imageFileUri != null) {
			outState.putString("imageFileUrl", imageFileUri.getPath());
		}
	}

	public void animateView(Context context, View view, boolean left) {

		// True slides the view in from the left for going back, false from the right for going
		// forward; the animation is attached to the view rather than started explicitly.
		Animation anim = AnimationUtils.makeInAnimation(context, left);
		view.setAnimation(anim);
	}

	/**
	 * 设置button为可点击状态
	 */
	public static void btnSetStatusTrue() {

		// Does nothing until a single-page submit button has been built; otherwise enables the
		// last one built and restores its normal background.
		if (btn != null) {
			btn.setEnabled(true);
			btn.setBackgroundResource(R.drawable.button_bg_form_selector);
		}
	}

	/**
	 * 设置button为不可点击状态
	 */
	public static void btnSetStatusFalse() {

		// Does nothing until a single-page submit button has been built; otherwise disables it and
		// swaps in the bottombar background.
		if (btn != null) {
			btn.setEnabled(false);
			btn.setBackgroundResource(R.drawable.bottombar);
		}
	}

	@Override
	protected void onDestroy() {

		logger.debug("onDestroy");
		super.onDestroy();
		// Stops playback still running; mPlayer is null after a completed playback, and errors
		// from a released player are caught.
		try {
			if (mPlayer != null) {
				if (mPlayer.isPlaying()) {
					mPlayer.stop();
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

}
