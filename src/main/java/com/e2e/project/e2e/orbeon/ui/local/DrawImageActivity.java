/*
 * Lets the user draw freehand strokes over an image loaded from the path in the IMAGE_PATH extra,
 * then saves the edited bitmap to a timestamped file in the external cache and returns both paths
 * to the caller. The inner TouchView holds the bitmaps and turns touch events into paths that are
 * committed onto an off-screen copy of the image. The shared mPaint draws both live and committed
 * strokes. Its colour and width change from two bottom popups that are built lazily and toggled by
 * the toolbar buttons. saveTask writes touchView.mBitmap on a background thread while locking the
 * activity, so the synchronized onDestroy cannot recycle that bitmap mid-write.
 */
package com.e2e.project.e2e.orbeon.ui.local;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.e2e.project.e2e.BeemApplication;
import com.e2e.project.e2e.R;
import com.e2e.project.e2e.utils.ImageDispose;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DrawImageActivity extends Activity implements View.OnClickListener {
	static final Logger logger = LoggerFactory.getLogger(DrawImageActivity.class);
	private final static String TAG = DrawImageActivity.class.getSimpleName();

	/**
	 * 顏色
	 */
	public static final int Color_white = Color.WHITE;
	public static final int Color_black = Color.BLACK;
	public static final int Color_red = Color.RED;
	public static final int Color_orange = Color.parseColor("#FE7E00");
	public static final int Color_yellow = Color.YELLOW;
	public static final int Color_green = Color.GREEN;
	public static final int Color_blue = Color.BLUE;
	public static final int Color_pink = Color.MAGENTA;
	
	/**
	 * Mirrors the colour last applied to mPaint; it starts as red to match iv_red being the
	 * visible check mark when the colour popup is first built.
	 */
	private int paintColor = Color_red;
	/**
	 * Starts at 2, the same value the stroke width popup gives its seek bar, so the slider and the
	 * real width agree before the user moves it.
	 */
	private int paintWidth = 2;
	private LinearLayout linear;
	private TouchView touchView;
	private String path;
	public static final String IMAGE_PATH = "image_path";
	public static final String OLD_PATH = "old_image_path";
	/**
	 * Directory path ending in a slash; saveTask appends a millisecond timestamp and ".jpg" to
	 * form each output file name.
	 */
	private String CACHE_PATH;

    private ImageView iv_white, iv_black, iv_red, iv_orange, iv_yellow, iv_green, iv_blue, iv_pink;
    private PopupWindow popuStrokeWidth, popuPaintColor;
    private TextView seekbar_num;
    private Paint mPaint;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			 requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.draw_image_layout);
			BeemApplication.addTracker(TAG);

			// getExternalCacheDir returns null when external storage is unavailable; the resulting
			// NullPointerException reaches the catch below, which finishes the activity.
			CACHE_PATH = getApplicationContext().getExternalCacheDir().getPath()+"/mobilee2e/editImage/";

			path = getIntent().getStringExtra(IMAGE_PATH);
			linear = (LinearLayout) findViewById(R.id.linear);

			ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
			iv_back.setOnClickListener(this);
			ImageView iv_boldline = (ImageView) findViewById(R.id.iv_boldline);
			ImageView iv_palette = (ImageView) findViewById(R.id.iv_palette);
			ImageView iv_save = (ImageView) findViewById(R.id.iv_save);
			ImageView iv_delete = (ImageView) findViewById(R.id.iv_delete);

			iv_boldline.setOnClickListener(this);
			iv_palette.setOnClickListener(this);
			iv_save.setOnClickListener(this);
			iv_delete.setOnClickListener(this);

			// TouchView reads path in its constructor, so path must be set first. If the image
			// fails to load, mImageBitmap stays null, the next line throws, and the catch below
			// finishes the activity.
			touchView = new TouchView(this);
			touchView.setLayoutParams(new ViewGroup.LayoutParams(touchView.mImageBitmap.getWidth(), touchView.mImageBitmap.getHeight()));
			linear.addView(touchView);

			// mPaint is created after touchView, which is fine because TouchView only reads it in
			// onDraw and touch_up, and both run after onCreate returns.
			mPaint = new Paint();
			mPaint.setAntiAlias(true);
			mPaint.setDither(true);
			mPaint.setColor(paintColor);
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setStrokeJoin(Paint.Join.ROUND);
			mPaint.setStrokeCap(Paint.Cap.ROUND);
			mPaint.setStrokeWidth(paintWidth);

		} catch (Exception e) {
			e.printStackTrace();
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		// The color_* ids belong to the RelativeLayouts in the colour popup, which register this
		// activity as their listener in initPopuPaintColor, so one switch serves both the toolbar
		// and the popup.
		switch (v.getId()) {
		case R.id.iv_boldline:
			initPopuStrokeWidth();
			break;
		case R.id.iv_palette:
			initPopuPaintColor();
			break;
		case R.id.iv_save:
			// save bitmap
			new saveTask().execute();
			break;
		case R.id.iv_delete:
			// Clearing reloads the image from path into a fresh TouchView, discarding every
			// committed stroke; colour and width survive because they live in mPaint, not in the
			// view.
			linear.removeAllViews();
			touchView = new TouchView(this);
			touchView.setLayoutParams(new ViewGroup.LayoutParams(touchView.mImageBitmap.getWidth(), touchView.mImageBitmap.getHeight()));
			linear.addView(touchView);
			break;

		case R.id.color_white:
			paintColor = Color_white;
			mPaint.setColor(paintColor);
			setColorSelect(iv_white);
			break;
		case R.id.color_black:
			paintColor = Color_black;
			mPaint.setColor(paintColor);
			setColorSelect(iv_black);
			break;
		case R.id.color_red:
			paintColor = Color_red;
			mPaint.setColor(paintColor);
			setColorSelect(iv_red);
			break;
		case R.id.color_orange:
			paintColor = Color_orange;
			mPaint.setColor(paintColor);
			setColorSelect(iv_orange);
			break;
		case R.id.color_yellow:
			paintColor = Color_yellow;
			mPaint.setColor(paintColor);
			setColorSelect(iv_yellow);
			break;
		case R.id.color_green:
			paintColor = Color_green;
			mPaint.setColor(paintColor);
			setColorSelect(iv_green);
			break;
		case R.id.color_blue:
			paintColor = Color_blue;
			mPaint.setColor(paintColor);
			setColorSelect(iv_blue);
			break;
		case R.id.color_pink:
			paintColor = Color_pink;
			mPaint.setColor(paintColor);
			setColorSelect(iv_pink);
			break;
		case R.id.iv_back:
			finish();
			break;
		}
	}


	/**
	 * Shows the check mark only on the chosen colour. The iv_* fields are assigned only in
	 * initPopuPaintColor, and they are non-null here because colour clicks can only come from
	 * views inside that popup.
	 */
	private void setColorSelect(View view) {
		iv_white.setVisibility(View.INVISIBLE);
		iv_black.setVisibility(View.INVISIBLE);
		iv_red.setVisibility(View.INVISIBLE);
		iv_orange.setVisibility(View.INVISIBLE);
		iv_yellow.setVisibility(View.INVISIBLE);
		iv_green.setVisibility(View.INVISIBLE);
		iv_blue.setVisibility(View.INVISIBLE);
		iv_pink.setVisibility(View.INVISIBLE);
		view.setVisibility(View.VISIBLE);
	}

	/**
	 * The popup is built once on first use; later calls reuse it, so each toolbar tap toggles it
	 * between shown and dismissed.
	 */
	private void initPopuStrokeWidth() {
		if (popuStrokeWidth == null) {
			View menuView = LayoutInflater.from(this).inflate(
					R.layout.edit_image_stroke_width_popu, null);

			SeekBar seekBar = (SeekBar) menuView.findViewById(R.id.seekBar);
			// Set before the listener is attached, so no callback fires and paintWidth keeps its
			// initial 2.
			seekBar.setProgress(2);
			seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {}

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress,
						boolean fromUser) {
					// For example, progress 5 shows "5/10" and sets a 5 px stroke. Progress 0 sets
					// width 0, which Paint draws as a one-pixel hairline.
					seekbar_num.setText(progress + "/10");
					paintWidth = progress;
					mPaint.setStrokeWidth(paintWidth);
				}
			});

			// Assigned after the listener is registered but before the popup can be shown, so the
			// first user change already finds it set.
			seekbar_num = (TextView) menuView.findViewById(R.id.seekbar_num);

			popuStrokeWidth = new PopupWindow(menuView, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

			// A background drawable is needed for setOutsideTouchable to dismiss the popup on an
			// outside touch; transparent keeps the layout's own look.
			ColorDrawable cd = new ColorDrawable(Color.TRANSPARENT);

			popuStrokeWidth.setBackgroundDrawable(cd);

			popuStrokeWidth.setTouchable(true);

			popuStrokeWidth.setFocusable(true);

			popuStrokeWidth.setOutsideTouchable(true);

			popuStrokeWidth.setAnimationStyle(R.style.PopupAnimation);
		}

		if (popuStrokeWidth.isShowing()) {
			popuStrokeWidth.dismiss();
		} else {
			popuStrokeWidth.showAtLocation(linear, Gravity.BOTTOM, 0, 0);
		}
	}


	private void initPopuPaintColor() {
		if (popuPaintColor == null) {
			View menuView = LayoutInflater.from(this).inflate(
					R.layout.edit_image_paint_color_popu, null);
			RelativeLayout rl_color_white, rl_color_black, rl_color_orange, rl_color_yellow, rl_color_red,
					rl_color_green, rl_color_blue, rl_color_pink;

			rl_color_white = (RelativeLayout) menuView.findViewById(R.id.color_white);
			rl_color_black = (RelativeLayout) menuView.findViewById(R.id.color_black);
			rl_color_orange = (RelativeLayout) menuView.findViewById(R.id.color_orange);
			rl_color_yellow = (RelativeLayout) menuView.findViewById(R.id.color_yellow);
			rl_color_red = (RelativeLayout) menuView.findViewById(R.id.color_red);
			rl_color_green = (RelativeLayout) menuView.findViewById(R.id.color_green);
			rl_color_blue = (RelativeLayout) menuView.findViewById(R.id.color_blue);
			rl_color_pink = (RelativeLayout) menuView.findViewById(R.id.color_pink);

			rl_color_white.setBackgroundColor(Color_white);
			rl_color_black.setBackgroundColor(Color_black);
			rl_color_orange.setBackgroundColor(Color_orange);
			rl_color_yellow.setBackgroundColor(Color_yellow);
			rl_color_red.setBackgroundColor(Color_red);
			rl_color_green.setBackgroundColor(Color_green);
			rl_color_blue.setBackgroundColor(Color_blue);
			rl_color_pink.setBackgroundColor(Color_pink);

			rl_color_white.setOnClickListener(this);
			rl_color_black.setOnClickListener(this);
			rl_color_orange.setOnClickListener(this);
			rl_color_yellow.setOnClickListener(this);
			rl_color_red.setOnClickListener(this);
			rl_color_green.setOnClickListener(this);
			rl_color_blue.setOnClickListener(this);
			rl_color_pink.setOnClickListener(this);

			iv_white = (ImageView) menuView.findViewById(R.id.iv_white);
			iv_black = (ImageView) menuView.findViewById(R.id.iv_black);
			iv_red = (ImageView) menuView.findViewById(R.id.iv_red);
			iv_orange = (ImageView) menuView.findViewById(R.id.iv_orange);
			iv_yellow = (ImageView) menuView.findViewById(R.id.iv_yellow);
			iv_green = (ImageView) menuView.findViewById(R.id.iv_green);
			iv_blue = (ImageView) menuView.findViewById(R.id.iv_blue);
			iv_pink = (ImageView) menuView.findViewById(R.id.iv_pink);

			// Marks red as selected, matching the initial paintColor; because the popup is built
			// only once, later selections are shown through setColorSelect.
			iv_red.setVisibility(View.VISIBLE);

			popuPaintColor = new PopupWindow(menuView, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

			ColorDrawable cd = new ColorDrawable(Color.TRANSPARENT);

			popuPaintColor.setBackgroundDrawable(cd);

			popuPaintColor.setTouchable(true);

			popuPaintColor.setFocusable(true);

			popuPaintColor.setOutsideTouchable(true);
			popuPaintColor.setAnimationStyle(R.style.PopupAnimation);
		}

		if (popuPaintColor.isShowing()) {
			popuPaintColor.dismiss();
		} else {
			popuPaintColor.showAtLocation(linear, Gravity.BOTTOM, 0, 0);
		}
	}


	/**
	 * mImageBitmap is the loaded image. mBitmap is an ARGB_8888 copy of it that receives each finished
	 * stroke. mPath holds the stroke being drawn. If path is empty or loading fails, all of these
	 * stay null.
	 */
	public class TouchView extends View {
		/**
		 * Minimum movement in pixels on either axis before a move event extends the path; smaller
		 * jitters are ignored.
		 */
		private static final float TOUCH_TOLERANCE = 10;

		/**
		 * Last accepted touch point, used as the control point of the next curve segment and as
		 * the end point on lift.
		 */
		private float mX, mY;
		private Path mPath;
		private Paint mBitmapPaint;
		private Canvas mCanvas;
		private Bitmap mBitmap, mImageBitmap;

		public TouchView(Context c) {
			super(c);

			if (!TextUtils.isEmpty(path)) {
				try {
					mImageBitmap = ImageDispose.reviseImageSize(DrawImageActivity.this, path);
					mBitmap = Bitmap.createBitmap(mImageBitmap.getWidth(), mImageBitmap.getHeight(), Bitmap.Config.ARGB_8888);
					mCanvas = new Canvas(mBitmap);
					mPath = new Path();
					mBitmapPaint = new Paint(Paint.DITHER_FLAG);
					mCanvas.drawBitmap(mImageBitmap, 0, 0, mBitmapPaint);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		protected void onDraw(Canvas canvas) {
			// mBitmap already holds the image and committed strokes, so it fully covers mImageBitmap.
			// The live path is drawn last so it appears on top.
			canvas.drawBitmap(mImageBitmap, 0, 0, mBitmapPaint);
			canvas.drawBitmap(mBitmap, 0, 0, mBitmapPaint);
			canvas.drawPath(mPath, mPaint);
		}

		/**
		 * Starts a new stroke. The previous stroke was already committed and reset in touch_up, so
		 * reset here only matters if an up event was missed.
		 */
		private void touch_start(float x, float y) {
			mPath.reset();
			mPath.moveTo(x, y);

			mX = x;
			mY = y;
		}

		/**
		 * Smooths the stroke with a quadratic curve whose control point is the previous point and
		 * whose end is the midpoint. For example, from mX=0 to x=20 the segment ends at 10, and mX
		 * becomes 20.
		 */
		private void touch_move(float x, float y) {
			float dx = Math.abs(x - mX);
			float dy = Math.abs(y - mY);
			if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
				mPath.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);
				mX = x;
				mY = y;
			}
		}

		/**
		 * Closes the stroke to the last accepted point, then draws it permanently into mBitmap
		 * through mCanvas. The path is reset so onDraw stops drawing it as a live stroke.
		 */
		private void touch_up() {
			mPath.lineTo(mX, mY);

			mCanvas.drawPath(mPath, mPaint);

			mPath.reset();
		}

		/**
		 * Returns true for every event so the view keeps receiving the MOVE and UP events of the
		 * gesture that began with DOWN.
		 */
		@Override
		public boolean onTouchEvent(MotionEvent event) {
			float x = event.getX();
			float y = event.getY();

			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				touch_start(x, y);
				invalidate();
				break;
			case MotionEvent.ACTION_MOVE:
				touch_move(x, y);
				invalidate();
				break;
			case MotionEvent.ACTION_UP:
				touch_up();
				invalidate();
				break;
			}
			return true;
		}
	}

	/**
	 * Result contract: a file path on success, null when the bitmap is gone, and an empty string
	 * when writing fails. onPostExecute treats both null and empty as failure.
	 */
	class saveTask extends AsyncTask<Void, Intent, String>{
		ProgressDialog progressDialog;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new ProgressDialog(DrawImageActivity.this);
			progressDialog.setMessage("Saving");
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			progressDialog.dismiss();
			// TextUtils.isEmpty covers both failure results, null from a missing bitmap and ""
			// from an IOException.
			if(TextUtils.isEmpty(result)){
				Toast.makeText(DrawImageActivity.this, R.string.save_failed, Toast.LENGTH_SHORT).show();
			}else {
				Intent data = new Intent();
				data.putExtra(OLD_PATH, path);
				data.putExtra(IMAGE_PATH, result);
				// The caller receives the original path under OLD_PATH and the newly written file
				// under IMAGE_PATH.
				setResult(RESULT_OK, data);
				finish();
			}

		}

		@Override
		protected String doInBackground(Void... voids) {
				// This local shadows the activity's path field, which onPostExecute still reads as
				// the original image path.
				String path;
				try {
					File filePath = new File(CACHE_PATH);
					if (!filePath.exists())
						filePath.mkdirs();
					path = CACHE_PATH + System.currentTimeMillis() + ".jpg";
					File f = new File(path);
					// mBitmap is null when loading failed, or after onDestroy has recycled it; the lock
					// keeps onDestroy from recycling it while it is being written.
					synchronized (DrawImageActivity.this) {
						if(touchView.mBitmap==null){
							logger.warn("Bitmap is null, most likely user leaves this screen too quick.");
							path=null;
						}else{
							saveMyBitmap(f, touchView.mBitmap);
						}
					}
				} catch (IOException e) {
					e.printStackTrace();
					path="";
				}
			return path;
		}
	};


	@Override
	protected synchronized void onDestroy() {
		super.onDestroy();
		try {
			if (touchView != null && touchView.mImageBitmap != null) {
				touchView.mImageBitmap.recycle();
				touchView.mImageBitmap = null;
			}

			if (touchView != null && touchView.mBitmap != null) {
				touchView.mBitmap.recycle();
				touchView.mBitmap = null;
			}
			System.gc();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes the bitmap to f and rethrows any IOException, so doInBackground can turn it into an
	 * empty-string result.
	 */
	public void saveMyBitmap(File f, Bitmap mBitmap) throws IOException {
		try {
			f.createNewFile();
			FileOutputStream fOut = new FileOutputStream(f);
			// Quality 100 has no effect for PNG, which is lossless.
			boolean written = mBitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
			fOut.flush();
			fOut.close();
			// compress reports failure by returning false rather than throwing, so it is turned
			// into an IOException after the stream has been flushed and closed.
			if (!written) {
				throw new IOException("PNG not written to " + f);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			throw e;
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		}
	}
}
