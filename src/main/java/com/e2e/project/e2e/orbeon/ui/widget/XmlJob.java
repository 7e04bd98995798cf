/*
 * Builds a read-only row for one workflow survey field, with a label and the field's recorded
 * answer beneath it. The cust argument picks which bean field is shown: values when it is job, and
 * value otherwise, both for text answers and for the signature image. A null bean, or a type of
 * excel or annex, produces a layout with no children.
 */
package com.e2e.project.e2e.orbeon.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.e2e.project.e2e.R;
import com.e2e.project.e2e.orbeon.module.WorkflowSurveyFormField;
import com.e2e.project.e2e.ui.views.EditTextLight;
import com.e2e.project.e2e.ui.views.TextViewLight;
import com.e2e.project.e2e.ui.views.TextViewRegular;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class XmlJob extends LinearLayout {
	TextView label;
	TextView value;
	WorkflowSurveyFormField bean;
	private DisplayImageOptions options;
	EditText datetxt;
	private String typeName;
	private Context mContext;

	public XmlJob(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public XmlJob(Context context, WorkflowSurveyFormField bean, int position,
			String cust) {
		super(context);
		typeName = cust;
		mContext = context;

		if (bean != null && !bean.type.equals("excel")
				&& !bean.type.equals("annex")) {
			setOrientation(LinearLayout.VERTICAL);
			setBackgroundResource(R.color.pale_violet_red);
			LayoutParams linearParams = new LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			setLayoutParams(linearParams);
			this.bean = bean;
			setGravity(android.view.Gravity.CENTER_VERTICAL);
			label = new TextViewRegular(context);
			LayoutParams labelParams = new LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			labelParams.topMargin = 40;
			labelParams.leftMargin = 30;
			labelParams.rightMargin = 30;
			label.setLayoutParams(labelParams);
			label.setGravity(android.view.Gravity.CENTER_VERTICAL);
			try {
				label.setText(bean.label);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			label.setPadding(0, 0, 0, 8);
			label.setTextSize(17.0f);
			label.setTextColor(getResources().getColor(
					R.color.text_color_gray_black));

			// Value
			LayoutParams layoutParams = new LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			layoutParams.leftMargin = 30;
			layoutParams.rightMargin = 30;
			// Labels containing Date get a disabled, unfocusable EditText with a date-picker icon;
			// it shows bean.values whatever cust is.
			if (!TextUtils.isEmpty(bean.label)
					&& bean.label.contains("Date")) {
				datetxt = new EditTextLight(context);
				datetxt.setLayoutParams(layoutParams);
				datetxt.setGravity(android.view.Gravity.CENTER_VERTICAL);
				datetxt.setEnabled(false);
				datetxt.setFocusable(false);
				datetxt.setTextSize(17f);
				datetxt.setTextColor(getResources().getColor(
						R.color.text_color_gray));
				Drawable drawable = getResources().getDrawable(
						R.drawable.ic_datepicker);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(),
						drawable.getMinimumHeight());
				datetxt.setCompoundDrawables(null, null, drawable, null);
				try {
					datetxt.setText(bean.values);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				value = new TextViewLight(context);
				value.setLayoutParams(layoutParams);
				value.setBackgroundResource(R.color.white);
				value.setPadding(15, 20, 0, 20);
				value.setTextSize(17f);
				value.setGravity(android.view.Gravity.CENTER_VERTICAL);
				value.setTextColor(getResources().getColor(
						R.color.text_color_gray));
				try {
					// Signature fields show an image instead of text, so they return early and the
					// value view is never added.
					if (bean.type.equals("signature")) {
						addView(label);
						setPadding(0, 0, 0, 40);
						getSignature(bean);
						return;
					}
					// Ranking
					setValues("ranking", bean);
					// Email
					setValues("email", bean);
					// Rating Scale
					setValues("ratingscale", bean);
					// TextArea
					setValues("message", bean);
					setValues("textarea", bean);
					// RadioButton
					setValues("radiobutton", bean);
					// CheckBox
					setValues("checkbox", bean);
					// Calendar
					setValues("calendar", bean);
					// DropDown
					setValues("dropdown", bean);
					// Each setValues call checks bean.type, so at most one of them sets the text;
					// a type not in this list leaves the value view blank.
					setValues("text", bean);
					setValues("numeric", bean);
					setValues("comments", bean);
					setValues("subject", bean);
					setValues("time", bean);
					setValues("input", bean);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			addView(label);
			// Repeats the Date test above so the row adds whichever view was built.
			if (!TextUtils.isEmpty(bean.label)
					&& bean.label.contains("Date")) {
				addView(datetxt);
			} else {
				addView(value);
			}
			setPadding(0, 0, 0, 40);
		}
	}

	/**
	 * Only acts when field's type equals type; in job mode it shows field.values, so a text field
	 * in job mode shows its values string, and other modes show field.value.
	 */
	private void setValues(String type, WorkflowSurveyFormField field) {
		if (field.type.equals(type)) {
			if (typeName.equals("job")) {
				value.setText(field.values);
			} else {
				value.setText(field.value);
			}

		}
	}

	/**
	 * Returns an empty string in every case.
	 */
	public String getValue() {
		return "";
	}

	public void setValue(String str) {
	}

	/**
	 * Adds a stretched (FIT_XY) signature image below the label through the shared image loader,
	 * configured on first use. Job mode requests field.values from one annex service path, other
	 * modes request field.value from another.
	 */
	private void getSignature(WorkflowSurveyFormField field) {
		ImageView view = new ImageView(mContext);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		params.setMargins(20, 0, 20, 5);
		view.setLayoutParams(params);
		view.setScaleType(ScaleType.FIT_XY);

		ImageLoader imageLoader = ImageLoader.getInstance();
		if (!imageLoader.isInited())
			imageLoader.init(ImageLoaderConfiguration.createDefault(mContext));

		// The placeholder shows while loading, for an empty URI and on failure; results are cached
		// in memory and on disk.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.ic_drawer_bg_lar)
				.showImageForEmptyUri(R.drawable.ic_drawer_bg_lar)
				.showImageOnFail(R.drawable.ic_drawer_bg_lar).cacheInMemory()
				.cacheOnDisc().build();

		if (typeName.equals("job")) {
			imageLoader.displayImage("https://files.example:8080/prod//service/annex/job/"
					+ field.values, view, options);

		} else {
			imageLoader.displayImage("https://files.example:8080/prod//service/annex/jobExecute/"
					+ field.value, view, options);
		}

		addView(view);
	}

}
