/*
 * A form field view that records a voice clip and plays it back, and keeps the clip's file path in
 * sync with the form bean. It shows a label and an icon. Tapping the icon opens the recording
 * dialog straight away when no clip exists; otherwise it shows a popup offering record or play.
 * The dialog's buttons drive MediaRecorder, and they post messages to the handler, which updates
 * the dialog and the icon. The handler, the buttons and the playback callback all share path,
 * mRecorder, mFileName and the dialog views that showDialog assigns.
 */
package com.e2e.project.e2e.orbeon.ui.widget;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.e2e.project.e2e.R;
import com.e2e.project.e2e.orbeon.module.OrbeonFormUIControlBean;
import com.e2e.project.e2e.ui.views.TextViewExtraLight;

import java.io.File;
import java.io.IOException;

public class XmlGuiAudio extends LinearLayout {
	String tag = XmlGuiAudio.class.getName();
	TextView label;
	private ImageView iv;
	private ImageView iv_anim; // 对话框图片
	private AnimationDrawable play_Dance;// 播放动画
	private AnimationDrawable animDance; // 音频动画
	private TextView tv_status;
	private Button bt_start_finished;
	private Button bt_cancel; // 取消
	/**
	 * An empty string means nothing has been recorded. This value decides which icon is shown and
	 * which branch the icon click takes.
	 */
	private String path = "";
	/**
	 * Non-null only while a recording is running. The finish and cancel branches both depend on
	 * it.
	 */
	public MediaRecorder mRecorder = null;
	public MediaPlayer mPlayer = null;
	/**
	 * The file that the latest startRecording writes to. Finish stores it as the value, and cancel
	 * deletes it.
	 */
	String mFileName = "";

	OrbeonFormUIControlBean bean;

	/**
	 * Used when inflating from XML. It adds no children and leaves bean null.
	 */
	public XmlGuiAudio(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Builds the label and the icon. A non-empty value is taken as the path of an existing clip.
	 */
	public XmlGuiAudio(final Context context, String labelText, String value,
			OrbeonFormUIControlBean bean, int position) {
		super(context);
		setOrientation(LinearLayout.VERTICAL);
		setBackgroundResource(R.drawable.msg_item_bg);

		LayoutParams linearParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		setLayoutParams(linearParams);

		this.bean = bean;

		label = new TextViewExtraLight(context);
		LayoutParams labelParams = new LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// These margins, like the 150 by 150 icon below, are raw pixels rather than dp.
		labelParams.topMargin = 40;
		labelParams.leftMargin = 30;
		labelParams.rightMargin = 30;
		label.setLayoutParams(labelParams);
		label.setGravity(Gravity.CENTER_VERTICAL);
		label.setText(labelText);
		label.setPadding(0, 0, 0, 8);
		label.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources()
				.getDimensionPixelSize(R.dimen.form_appname_size));
		label.setTextColor(getResources().getColor(R.color.form_appname_color));

		iv = new ImageView(context);
		LayoutParams layoutParams = new LayoutParams(150, 150);
		layoutParams.leftMargin = 30;
		iv.setLayoutParams(layoutParams);
		iv.setScaleType(ScaleType.FIT_XY);
		if (!TextUtils.isEmpty(value)) {
			path = value;
			iv.setBackgroundResource(R.drawable.play4);
			iv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
		} else {
			iv.setBackgroundResource(R.drawable.iv_record);
		}

		// With a saved path this shows the record/play popup; with none it goes straight to the
		// recording dialog.
		iv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!TextUtils.isEmpty(path)) {
					View menuView = LayoutInflater.from(context).inflate(
							R.layout.audio_popu, null);
					final PopupWindow menuPopupWindow = new PopupWindow(
							menuView, LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT);
					// A popup needs a background drawable for outside touches and back to dismiss
					// it; a transparent colour keeps it unseen.
					ColorDrawable cd = new ColorDrawable(Color.TRANSPARENT);
					menuPopupWindow.setBackgroundDrawable(cd);
					menuPopupWindow.setTouchable(true);
					menuPopupWindow.setFocusable(true);
					menuPopupWindow.setOutsideTouchable(true);

					ImageView iv_record = (ImageView) menuView
							.findViewById(R.id.iv_record);
					ImageView iv_play = (ImageView) menuView
							.findViewById(R.id.iv_play);

					iv_record.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							showDialog(context);
							menuPopupWindow.dismiss();
						}
					});

					iv_play.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							startPlaying();
							// The background is swapped for an animation resource and cast back,
							// so anim_dance must be an animation-list drawable. Playback restores
							// play4 when it completes.
							iv.setBackgroundResource(R.anim.anim_dance);
							play_Dance = (AnimationDrawable) iv
									.getBackground();
							play_Dance.start();
							menuPopupWindow.dismiss();
						}
					});
					if (menuPopupWindow.isShowing()) {
						menuPopupWindow.dismiss();
					} else {
						menuPopupWindow.showAsDropDown(iv);
					}
				} else {
					showDialog(context);
				}

			}
		});
		addView(label);
		addView(iv);
		setPadding(0, 0, 0, 40);
	}

	/**
	 * Created on the constructing thread's looper, so the UI changes posted from the click
	 * handlers run on a later loop pass. Message 1 or 4 switches the dialog into its recording
	 * state, and message 2 ends the recording animation.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
			case 4:
				// Tag "f" sends the next press of the button into the finish branch.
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
				// The play icon is only restored when a path exists, which covers a finish that
				// has just set one.
				if (!TextUtils.isEmpty(path)) {
					iv.setBackgroundResource(R.drawable.play4);
				}
				break;

			default:
				break;
			}
		};
	};

	/**
	 * Each call inflates a new dialog and overwrites the shared view fields, so the handler always
	 * updates the most recently opened dialog.
	 */
	private void showDialog(final Context context) {
		Builder builder = new Builder(context);
		final AlertDialog dialog = builder.create();
		View view = LayoutInflater.from(context).inflate(
				R.layout.audio_dialog, null);
		iv_anim = (ImageView) view.findViewById(R.id.iv_audio);
		tv_status = (TextView) view.findViewById(R.id.tv_status);
		bt_start_finished = (Button) view
				.findViewById(R.id.bt_start_finished);
		bt_cancel = (Button) view.findViewById(R.id.bt_cancel);
		bt_start_finished.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (bt_start_finished.getTag().equals("s")) {
					startRecording();
					// A recorder that failed to start is gone, so the button stays at start.
					if (mRecorder != null) {
						handler.sendEmptyMessage(1);
					}
				} else {
					// This branch is reached only after message 1 has set the tag, which happens
					// once the recorder has started.
					mRecorder.stop();
					mRecorder.release();
					mRecorder = null;
					// setPath also writes bean.value; message 2 shows the play icon.
					setPath(mFileName);
					handler.sendEmptyMessage(2);
					dialog.dismiss();
				}

			}
		});

		bt_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Cancel stops any running recording and drops its partial file, but leaves path
				// and bean.value at their previous values.
				if (animDance != null) {
					animDance.stop();
					animDance = null;
				}
				dialog.dismiss();
				if (mRecorder != null) {
					mRecorder.stop();
					mRecorder.release();
					mRecorder = null;
					// 删除录音文件
					File file = new File(mFileName);
					if (file.exists()) {
						file.delete();
					}
				}

			}
		});

		dialog.setView(view, 0, 0, 0, 0);
		// Back presses and outside touches are ignored, so the dialog closes only through its two
		// buttons.
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);

		dialog.show();

	}

	public ImageView getIv() {
		return iv;
	}

	public String getValue() {
		return path;
	}

	/**
	 * This keeps the field and bean.value equal, and it needs the bean passed to the full
	 * constructor.
	 */
	public void setPath(String path) {
		this.path = path;
		bean.value = path;
	}

	private void startRecording() {

		// The clips are stored under e2eformjson/audio on external storage. The folder and its
		// parents are created when missing.
		String savePath = Environment.getExternalStorageDirectory()
				.getAbsolutePath()
				+ File.separator
				+ "e2eformjson"
				+ File.separator + "audio";

		File file = new File(savePath);
		if (!file.exists())
			file.mkdirs();

		// A millisecond timestamp gives each recording its own file name.
		mFileName = savePath + File.separator + System.currentTimeMillis()
				+ ".amr"; // 生成录音文件
		mRecorder = new MediaRecorder(); // 创建MediaRecorder
		mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB); // 设置输出文件的格式
		mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB); // 设置音频编码方式

		mRecorder.setOutputFile(mFileName);
		// A failure is printed and the recorder released, leaving mRecorder null.
		try {
			// MediaRecorder requires the source, format, encoder and output file to be set in the
			// order above before prepare, and prepare before start.
			mRecorder.prepare();
			mRecorder.start();
		} catch (IllegalStateException e) {
			e.printStackTrace();
			mRecorder.release();
			mRecorder = null;
		} catch (IOException e) {
			e.printStackTrace();
			mRecorder.release();
			mRecorder = null;
		}

	}

	/**
	 * Builds a new player on each call and prepares it synchronously. A file that cannot be read
	 * is only printed, and nothing plays.
	 */
	private void startPlaying() {
		mPlayer = new MediaPlayer();
		try {
			mPlayer.setDataSource(path);
			mPlayer.prepare();
			mPlayer.setOnCompletionListener(new OnCompletionListener() {
				public void onCompletion(MediaPlayer mp) {
					// The caller sets play_Dance right after this method returns, and completion
					// is reported later, so the field is set by then.
					play_Dance.stop();
					iv.setBackgroundResource(R.drawable.play4);
					mPlayer.release();
				}
			});

			mPlayer.start();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
