/*
 * Shows a form field's signature as a preview image and lets the user redraw it in a full-screen
 * dialog. The constructor loads an existing value, either from a local file or from a remote
 * service. Tapping the preview records its measured size and opens the dialog, where a TouchView
 * draws strokes into an off-screen bitmap of that size. Saving runs saveTask, which writes that
 * bitmap under the app's external cache and, on success, stores the file path in path for getValue
 * to return. The dialog, its TouchView and the shared stroke paint are built on the first tap and
 * kept for later ones.
 */
package com.e2e.project.e2e.orbeon.ui.widget;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.e2e.project.e2e.R;
import com.e2e.project.e2e.orbeon.module.OrbeonFormUIControlBean;
import com.e2e.project.e2e.ui.views.TextViewExtraLight;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class XmlGuiSignature extends LinearLayout {

	String tag = XmlGuiSignature.class.getName();
	TextView label;
	private Dialog mDialog;
	/**
	 * Stroke paint shared by every TouchView; it is set up in showSignatureDialog right after the
	 * first TouchView, before any touch or draw can use it.
	 */
	private Paint mPaint;
	private TouchView touchView;
	private LinearLayout linear;
	/**
	 * Measured size of the preview, copied on each tap; each TouchView sizes its bitmap from
	 * these, so they must be positive when one is built, as Bitmap.createBitmap rejects zero
	 * sizes.
	 */
	private int drawViewWidth;
	private int drawViewHeight;
	private String cachePath;
	private ImageView iv;
	private DisplayImageOptions options;
	/**
	 * Value reported by getValue: the value passed in, replaced by the saved file's path after a
	 * successful save, and empty when neither exists.
	 */
	private String path = "";
	private int paintColor = Color.RED;
	private int paintWidth = 2;
	OrbeonFormUIControlBean bean;
	private Context context;

	public XmlGuiSignature(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public XmlGuiSignature(Context context, String title, String value,
			OrbeonFormUIControlBean bean, int position) {
		super(context);
		setOrientation(LinearLayout.VERTICAL);
		this.context = context;
		setBackgroundResource(R.color.pale_violet_red);
		LayoutParams linearParams = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		setLayoutParams(linearParams);
		this.bean = bean;
		label = new TextViewExtraLight(context);
		LayoutParams labelParams = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		labelParams.topMargin = 40;
		labelParams.leftMargin = 30;
		labelParams.rightMargin = 30;
		label.setLayoutParams(labelParams);
		label.setGravity(android.view.Gravity.CENTER_VERTICAL);
		label.setText(title);
		label.setPadding(0, 0, 0, 8);
		label.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				context.getResources().getDimensionPixelSize(
						R.dimen.form_appname_size));
		label.setTextColor(getResources().getColor(R.color.form_appname_color));

		iv = new ImageView(context);
		LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
				getResources().getDimensionPixelOffset(R.dimen.signature_height));
		layoutParams.leftMargin = 30;
		layoutParams.rightMargin = 30;
		iv.setLayoutParams(layoutParams);
		iv.setScaleType(ScaleType.CENTER_CROP);
		// A non-empty value becomes the current result even if loading its image fails; an empty
		// one leaves a grey box to tap.
		if (!TextUtils.isEmpty(value)) {
			try {
				path = value;
				ImageLoader imageLoader = ImageLoader.getInstance();
				// The loader is a process-wide singleton, so it is configured only on first use.
				if (!imageLoader.isInited())
					imageLoader.init(ImageLoaderConfiguration
							.createDefault(context));
				options = new DisplayImageOptions.Builder()
						.showStubImage(R.drawable.ic_drawer_bg_lar)
						.showImageForEmptyUri(R.drawable.ic_drawer_bg_lar)
						.showImageOnFail(R.drawable.ic_drawer_bg_lar)
						.cacheInMemory().cacheOnDisc().build();
				if (value.contains(".jpg")) {
					imageLoader.displayImage("file://" + value, iv, options);
				} else {
					imageLoader.displayImage("https://files.example:8080/prod//service/annex/jobExecute/"
							+ value, iv, options);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			iv.setBackgroundColor(Color.LTGRAY);
		}
		iv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// TouchView reads these only when it is constructed, so a reused dialog keeps the
				// size from when its current TouchView was made.
				drawViewHeight = iv.getMeasuredHeight();
				drawViewWidth = iv.getMeasuredWidth();
				showSignatureDialog();
			}
		});
		addView(label);
		addView(iv);
		setPadding(0, 0, 0, 40);
	}

	public String getValue() {
		return path;
	}

	private void showSignatureDialog() {
		// Built once; later taps reshow the same dialog with the earlier drawing still in it.
		if (mDialog == null) {
			mDialog = new Dialog(context, R.style.FullScreenDialog);
			View view = LayoutInflater.from(context).inflate(
					R.layout.signature_layout, null);
			cachePath = context.getApplicationContext().getExternalCacheDir()
					.getPath()
					+ "/mobilee2e/editImage/";
			linear = (LinearLayout) view.findViewById(R.id.linear);
			ImageView iv_back = (ImageView) view.findViewById(R.id.iv_back);
			iv_back.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mDialog.dismiss();
				}
			});
			ImageView iv_save = (ImageView) view.findViewById(R.id.iv_save);
			ImageView iv_delete = (ImageView) view.findViewById(R.id.iv_delete);
			iv_save.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Saving runs off the UI thread; saveTask closes this dialog only when the
					// write succeeds.
					new saveTask().execute();
				}
			});
			iv_delete.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The drawing lives in the TouchView's own bitmap, so clearing swaps in a new
					// blank view; touchView is reassigned so the next save reads the new bitmap.
					linear.removeAllViews();
					touchView = new TouchView(context);
					touchView.setLayoutParams(new LayoutParams(
							LayoutParams.MATCH_PARENT, getResources()
									.getDimensionPixelOffset(
											R.dimen.signature_height)));
					linear.addView(touchView);
				}
			});
			touchView = new TouchView(context);
			touchView.setLayoutParams(new LayoutParams(
					LayoutParams.MATCH_PARENT, getResources()
							.getDimensionPixelOffset(R.dimen.signature_height)));
			linear.addView(touchView);
			mPaint = new Paint();
			mPaint.setAntiAlias(true);
			mPaint.setDither(true);
			mPaint.setColor(paintColor);
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setStrokeJoin(Paint.Join.ROUND);
			mPaint.setStrokeCap(Paint.Cap.ROUND);
			mPaint.setStrokeWidth(paintWidth);
			mDialog.setContentView(view);
			ViewGroup.LayoutParams lay = mDialog.getWindow().getAttributes();
			// Called after setContentView so the window exists; setParams casts context to
			// Activity, so this widget must be built with one.
			setParams(lay, context);

		}
		mDialog.show();
	}

	/**
	 * Sizes the dialog to the full display width and to the display height less the area above the
	 * visible frame: with a 1920 px display and a frame top of 72, the height is 1848.
	 */
	private void setParams(ViewGroup.LayoutParams lay, Context context) {
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay()
				.getMetrics(dm);
		Rect rect = new Rect();
		View view = ((Activity) context).getWindow().getDecorView();
		view.getWindowVisibleDisplayFrame(rect);
		lay.height = dm.heightPixels - rect.top;
		lay.width = dm.widthPixels;
	}

	/**
	 * Finished strokes are painted into mBitmap, which starts light grey, while the stroke in
	 * progress stays in mPath until the finger lifts.
	 */
	public class TouchView extends View {
		private Paint mBitmapPaint;
		private Bitmap mBitmap, mPlaceholderBitmap;
		private Canvas mCanvas;
		private Path mPath;

		public TouchView(Context context) {
			super(context);
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.outWidth = drawViewWidth;
			opts.outHeight = drawViewHeight;
			mPlaceholderBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.ic_drawer_bg_lar, opts);
			mBitmap = Bitmap.createBitmap(drawViewWidth, drawViewHeight,
					Bitmap.Config.ARGB_8888);
			mCanvas = new Canvas(mBitmap);
			mPath = new Path();
			mBitmapPaint = new Paint(Paint.DITHER_FLAG);
			mCanvas.drawColor(Color.LTGRAY);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			// Committed strokes first, then the live path over them, so the current stroke shows
			// while drawing.
			canvas.drawBitmap(mBitmap, 0, 0, mBitmapPaint);
			canvas.drawPath(mPath, mPaint);
		}

		private float mX, mY;
		private static final float TOUCH_TOLERANCE = 10;

		private void touch_start(float x, float y) {
			mPath.reset();
			mPath.moveTo(x, y);
			mX = x;
			mY = y;
		}

		/**
		 * Moves under TOUCH_TOLERANCE on both axes are ignored to smooth jitter; otherwise a
		 * quadratic curve runs to the midpoint, with the last point as control. From (0,0) to
		 * (4,12), dy is 12, so quadTo(0,0,2,6) is added and (4,12) becomes the last point.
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
		 * Ends the curve at the last accepted point, commits it into the bitmap and clears the
		 * path for the next stroke.
		 */
		private void touch_up() {
			mPath.lineTo(mX, mY);
			mCanvas.drawPath(mPath, mPaint);
			mPath.reset();
		}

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
			// Returning true for every event keeps the gesture's MOVE and UP events coming to this
			// view.
			return true;
		}
	}

	public void saveMyBitmap(File f, Bitmap bmp) throws IOException {
		try {
			f.createNewFile();
			FileOutputStream fOut = new FileOutputStream(f);
			// PNG is lossless, so the quality of 100 is ignored. compress returns false when a
			// write fails, e.g. on a full storage.
			boolean written = bmp.compress(Bitmap.CompressFormat.PNG, 100, fOut);
			fOut.flush();
			fOut.close();
			if (!written) {
				throw new IOException("signature not written to " + f);
			}
		} catch (FileNotFoundException e) {
			// Errors are printed here and rethrown, so the caller reports the save as failed.
			e.printStackTrace();
			throw e;
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * onPreExecute shows a progress dialog that outside touches do not close, doInBackground
	 * writes the bitmap and returns its path or an empty string, and onPostExecute handles that
	 * result on the UI thread.
	 */
	class saveTask extends AsyncTask<Void, Intent, String> {
		ProgressDialog progressDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new ProgressDialog(context);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			progressDialog.dismiss();
			// An empty result means the write failed; path and the preview keep their old state
			// and the dialog stays open.
			if (TextUtils.isEmpty(result)) {
				Toast.makeText(context, R.string.save_failed, Toast.LENGTH_SHORT)
						.show();
			} else {
				// Storing the local path makes getValue return it, and its .jpg name marks it as a
				// local file if it comes back as a value.
				path = result;
				iv.setImageBitmap(BitmapFactory.decodeFile(result));
				if (mDialog != null) {
					mDialog.dismiss();
				}
			}
		}

		@Override
		protected String doInBackground(Void... params) {
			String filename = "";
			try {
				File filePath = new File(cachePath);
				if (!filePath.exists()) {
					filePath.mkdirs();
				}
				// A millisecond timestamp gives each save its own file name.
				filename = cachePath + System.currentTimeMillis() + ".jpg";
				File f = new File(filename);
				saveMyBitmap(f, touchView.mBitmap);

			} catch (IOException e) {
				e.printStackTrace();
				filename = "";
			}
			return filename;
		}
	}

}
