/*
 * Builds a form row that shows a label above a 150 by 150 pixel preview of an image-path field.
 * The constructor shows a downsampled decode of the given path, or an upload placeholder when the
 * path is empty. setPath later stores a newly chosen path both in this widget and in the bean's
 * value, and getValue returns whichever path was stored last.
 */
package com.e2e.project.e2e.orbeon.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.e2e.project.e2e.R;
import com.e2e.project.e2e.orbeon.module.OrbeonFormUIControlBean;
import com.e2e.project.e2e.ui.views.TextViewExtraLight;

import java.io.IOException;

public class XmlGuiImage extends LinearLayout {

    String tag = XmlGuiImage.class.getName();
    private ImageView iv;
    /**
     * Empty until a non-empty path is passed to the constructor or to setPath; getValue returns it
     * unchanged.
     */
    private String path = "";
    TextView label;
    OrbeonFormUIControlBean bean;
    public XmlGuiImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XmlGuiImage(Context context, String txt, String val, OrbeonFormUIControlBean bean, int index) {
        super(context);
        setOrientation(LinearLayout.VERTICAL);
        setBackgroundResource(R.drawable.msg_item_bg);
        LayoutParams layoutParams1 = new LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);

        setLayoutParams(layoutParams1);
        this.bean = bean;
        label = new TextViewExtraLight(context);
        LayoutParams labl = new LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        labl.topMargin = 40;
        labl.leftMargin = 30;
        labl.rightMargin=30;
        label.setLayoutParams(labl);
        label.setGravity(Gravity.CENTER_VERTICAL);
        label.setText(txt);
        label.setPadding(0, 0, 0, 8);

        label.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(
                R.dimen.form_appname_size));
        label.setTextColor(getResources().getColor(R.color.form_appname_color));

        iv = new ImageView(context);

        LayoutParams layoutParams = new LayoutParams(150, 150);


        layoutParams.leftMargin = 30;
        iv.setLayoutParams(layoutParams);

        iv.setScaleType(ImageView.ScaleType.FIT_XY);
        if (!TextUtils.isEmpty(val))
        {
            try {

                // Only the widget's own path is set here; bean.value is left as it was until
                // setPath is called.
                this.path = val;
                // The bitmap is decoded so that neither side exceeds 100 pixels, which keeps
                // memory low, and the view then stretches it to 150 by 150 with FIT_XY.
                iv.setImageBitmap(reviseImageSize(val,100));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        else
        {
            iv.setImageResource(R.drawable.upload);
        }
        addView(label);
        addView(iv);
        this.setPadding(0,0,0,40);
    }

    public ImageView getIv() {
        return iv;
    }

    /**
     * Keeps the widget and the bean in step so the form's saved value matches the chosen path; the
     * image shown is not changed here.
     */
    public void setPath(String path) {
        this.path = path;
        bean.value = path;
    }
    public String getValue()
    {
        return path;
    }

    /**
     * Decodes the image at the given path, downsampled by a power of two so that
     * neither side exceeds MAX pixels.
     */
  public  static Bitmap reviseImageSize(String path,int MAX) throws IOException {
      BitmapFactory.Options options = new BitmapFactory.Options();
      // This first decode only fills outWidth and outHeight, without allocating pixels.
      options.inJustDecodeBounds = true;
      BitmapFactory.decodeFile(path, options);
       // 计算缩放比例
        int i=0;
// Finds the smallest shift i at which both sides fit within MAX. For a 400 by 300 image and MAX
// 100, i=0 and i=1 fail on width (400, then 200), and i=2 gives 100 by 75, so inSampleSize becomes
// 4.
while (true) {
      if ((options.outWidth >>i<= MAX)
              && (options.outHeight >>i<= MAX))

          break;
      i += 1;
  }
    options.inSampleSize = (int)Math.pow(2.0D, i);

            // The second pass decodes the real pixels at the chosen sample size.
            options.inJustDecodeBounds = false;

            return BitmapFactory.decodeFile(path,options);

        }

}
