/*
 * Shows a single image, given by the IMAGE_PATH extra, full screen, decoding it at a reduced size
 * so it roughly fits the display area below the top bar. getImage opens the file twice: once to
 * read only its dimensions and once to decode with the chosen sample size. If reading fails, the
 * activity finishes.
 */
package com.e2e.project.e2e.orbeon.ui.local;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.e2e.project.e2e.BeemApplication;
import com.e2e.project.e2e.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class ImageReView extends Activity {

	private final static String TAG = ImageReView.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			 requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.draw_review);
			BeemApplication.addTracker(TAG);

			String path = getIntent().getStringExtra(DrawImageActivity.IMAGE_PATH);
			ImageView img = (ImageView) findViewById(R.id.draw_review_img);

			ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
			iv_back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});

			Bitmap bitmap = getImage(path);
			img.setImageBitmap(bitmap);

		} catch (IOException e) {
			e.printStackTrace();
			finish();
		}
	}


	
	/**
	 * Sample size is the larger of the integer width and height ratios, and only when the image
	 * exceeds the window. For example, a 3000x4000 image in a 1080x1800 area gives ratios 2 and 2,
	 * so it decodes at 1500x2000.
	 */
	public Bitmap getImage(String path) throws IOException {
		BitmapFactory.Options options;
		//屏幕分辨率
		DisplayMetrics mDisplayMetrics = new DisplayMetrics();
		WindowManager manager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);//窗口管理
		//默认显示
		manager.getDefaultDisplay().getMetrics(mDisplayMetrics);
		int windowWidth = mDisplayMetrics.widthPixels;//显示屏宽
		// The height of the top bar is subtracted so the scale is computed against the area
		// actually left for the image.
		int windowHeight = mDisplayMetrics.heightPixels-getResources().getDimensionPixelSize(R.dimen.edit_image_top);//显示屏高
		
    	BufferedInputStream in = new BufferedInputStream(new FileInputStream(new File(path)));
    	options = new BitmapFactory.Options();
    	//true 则不进行解码直接获取大小信息
    	options.inJustDecodeBounds = true;
    	// With inJustDecodeBounds set, this call fills only outWidth and outHeight and allocates
    	// no pixels, so the stream is then closed and the file reopened for the real decode.
    	BitmapFactory.decodeStream(in, null, options);
    	in.close();

    	BufferedInputStream in1 = new BufferedInputStream(new FileInputStream(new File(path)));
    	int widthBit = options.outWidth / windowWidth;
    	int heightBit = options.outHeight / windowHeight;

        //如果原图宽高小于显示屏的话，直接显示，不进行压缩和放大
    	int imageScale = 1;
    	// An image larger than the window on one axis but less than twice its size gives a ratio
    	// of 1 there, so it is decoded at full size.
    	if (options.outWidth > windowWidth || options.outHeight > windowHeight) {
    		if (heightBit > widthBit) {
    			imageScale = heightBit;
    		} else {
    			imageScale = widthBit;
    		}
    	}
    	options.inSampleSize = imageScale;
    	options.inJustDecodeBounds = false;
    	// decodeStream returns null if the file cannot be decoded, and the ImageView then shows
    	// nothing.
    	Bitmap result = BitmapFactory.decodeStream(in1, null, options);
    	in1.close();
		return result;
	}
}
