/*
 * Builds a read-only display block for one workflow survey field: a heading from the field label,
 * followed by content chosen from the field. Labels containing "Date" get a disabled date text
 * box. The signature, ratingscale and timesheet types hand off to helpers that add a server-loaded
 * image, a rating-scale widget or a timesheet table. Every other type shows its values string in a
 * plain text view. The helpers read mContext, location, workflowSurveyForm and
 * verifyTimeSheetDateFlag, which are assigned at the start of the constructor, so those
 * assignments must come before the type dispatch. A null field leaves the layout empty.
 */
package com.e2e.project.e2e.orbeon.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.e2e.project.e2e.R;
import com.e2e.project.e2e.orbeon.module.WorkflowSurveyForm;
import com.e2e.project.e2e.orbeon.module.WorkflowSurveyFormField;
import com.e2e.project.e2e.ui.views.EditTextLight;
import com.e2e.project.e2e.ui.views.TextViewLight;
import com.e2e.project.e2e.ui.views.TextViewRegular;
import com.e2e.ui.widget.TimeSheet;
import com.e2e.ui.widget.timesheet.TimeSheetEntity;
import com.e2e.ui.widget.timesheet.TimesheetRow;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class XmlWorkflow extends LinearLayout {

	private Context mContext;

	TextView key, value;
	EditText datetxt;
	/**
	 * Passed on unchanged to the rating-scale widget.
	 */
	private int location;
	/**
	 * Rebuilt by getSignature each time it runs.
	 */
	private DisplayImageOptions options;
	WorkflowSurveyFormField bean;
	private WorkflowSurveyForm workflowSurveyForm;
	/**
	 * Passed to the TimeSheet as the argument of getTimeSheet.
	 */
	private boolean verifyTimeSheetDateFlag = false;

	public XmlWorkflow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public XmlWorkflow(Context context, WorkflowSurveyFormField bean,
			int location, WorkflowSurveyForm workflowSurveyForm, boolean flag) {
		super(context);
		this.mContext = context;
		this.workflowSurveyForm = workflowSurveyForm;
		this.verifyTimeSheetDateFlag = flag;
		this.location = location;
		if (bean != null) {
			if (bean.type.equals("excel")) {

			}

			if (bean.type.equals("annex")) {

			}
			setOrientation(LinearLayout.VERTICAL);
			setBackgroundResource(R.color.pale_violet_red);

			LayoutParams linearParams = new LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			setLayoutParams(linearParams); // causes layout update

			this.bean = bean;

			setGravity(Gravity.CENTER_VERTICAL);

			key = new TextViewRegular(context);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			layoutParams.topMargin = 40;
			layoutParams.leftMargin = 30;
			layoutParams.rightMargin = 30;
			key.setLayoutParams(layoutParams);
			key.setGravity(Gravity.CENTER_VERTICAL);
			try {
				key.setText(bean.label);
			} catch (Exception e) {
				e.printStackTrace();
			}
			key.setPadding(0, 0, 0, 8);
			key.setTextSize(17);
			key.setTextColor(getResources().getColor(
					R.color.text_color_gray_black));

			LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			layoutParams1.leftMargin = 30;
			layoutParams1.rightMargin = 30;
			// This check is case-sensitive and runs before the type checks. Any field whose label
			// contains "Date" is shown as date text, whatever its type. The test that picks the view
			// to add further down repeats it and must match it, because datetxt is only created here.
			if (!TextUtils.isEmpty(bean.label) && bean.label.contains("Date")) {
				datetxt = new EditTextLight(context);
				datetxt.setLayoutParams(layoutParams1);
				datetxt.setGravity(Gravity.CENTER_VERTICAL);
				datetxt.setEnabled(false);
				datetxt.setFocusable(false);
				datetxt.setTextSize(17);
				datetxt.setTextColor(getResources().getColor(
						R.color.text_color_gray));

				Drawable datePickerDrawable = getResources().getDrawable(
						R.drawable.ic_datepicker);
				datePickerDrawable.setBounds(0, 0, datePickerDrawable.getMinimumWidth(),
						datePickerDrawable.getMinimumHeight());
				datetxt.setCompoundDrawables(null, null, datePickerDrawable, null);
				try {
					datetxt.setText(bean.values);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				// Plain text view for every field whose label lacks "Date". It is created before
				// the type dispatch, so the fallback path below always has a view to add.
				value = new TextViewLight(context);
				value.setLayoutParams(layoutParams1);
				value.setBackgroundResource(R.color.white);
				value.setPadding(15, 20, 0, 20);
				value.setTextSize(17);
				value.setGravity(Gravity.CENTER_VERTICAL);
				value.setTextColor(getResources().getColor(
						R.color.text_color_gray));
				try {
					// These three types add key and their own content, then return, so the plain
					// value view is added for them only when their helper throws.
					if (bean.type.equals("signature")) {
						addView(key);
						setPadding(0, 0, 0, 40);
						getSignature(bean);
						return;
					} else if (bean.type.equals("ratingscale")) {
						addView(key);
						setPadding(0, 0, 0, 40);
						getRatingscale(bean);
						return;
					} else if (bean.type.equals("timesheet")) {
						addView(key);
						setPadding(0, 0, 0, 40);
						getTimeSheet(bean);
						return;
					} else {
						value.setText(bean.values);
					}
				} catch (Exception e) {
					e.printStackTrace();
					// A helper that threw leaves key added; it is added again below.
					removeView(key);
				}
			}

			// Reached for plain types, for date labels, and for any helper that threw. In the last
			// case value holds no text, because the plain-branch setText never ran.
			addView(key);
			if (!TextUtils.isEmpty(bean.label) && bean.label.contains("Date"))
				addView(datetxt);
			else
				addView(value);
			setPadding(0, 0, 0, 40);
		}

	}

	/**
	 * Parses the field's values as a JSON object with a "date" string and a "values" array of cell
	 * arrays, and parses options with Gson as a list of TimeSheetEntity column specs, then builds
	 * one TimesheetRow per cell array. Cell 0 becomes an attribute column from spec 0, cells 1 to
	 * specs-1 become spinner columns from the spec at the same index, and any later cells become
	 * plain sampler columns. For example, three specs and a row ["A","B","C","D"] give one
	 * attribute column, two spinners and one plain column. A JSONException stops parsing, but the
	 * rows built so far are still shown.
	 */
	private void getTimeSheet(WorkflowSurveyFormField bean) {
		List<TimesheetRow> data = new ArrayList<TimesheetRow>();
		String values = bean.values;
		String ops = bean.options;
		System.out.println("workFlow Values =" + values);
		System.out.println("workFlow Options =" + ops);

		// Turns each backslash-quote pair into a bare quote, so escaped JSON text such as
		// {\"date\":...} can be parsed.
		values = values.replaceAll("\\\\\"", "\"");
		ops = ops.replaceAll("\\\\\"", "\"");
		String date = "";
		JSONObject json = null;

		try {
			Gson gson = new Gson();
			json = new JSONObject(values);

			List<TimeSheetEntity> timeSheetOptions = gson.fromJson(ops,
					new TypeToken<List<TimeSheetEntity>>() {
					}.getType());
			date = json.optString("date");
			// optJSONArray returns null when "values" is missing, and rows.length() then throws
			// NullPointerException. That is not a JSONException, so it reaches the constructor's
			// catch and the plain value view is shown instead.
			JSONArray rows = json.optJSONArray("values");
			for (int i = 0; i < rows.length(); i++) {
				JSONArray cells = (JSONArray) rows.get(i);
				TimesheetRow row = new TimesheetRow();
				for (int j = 0; j < cells.length(); j++) {

					if (j == 0) {
						// The blank choice is put first once, on the first row: the options are shared.
						if (i == 0 && timeSheetOptions.get(0).getDisplay()
								.equals("dropdown")) {
							timeSheetOptions.get(0).getValues().add(0, "");
						}
						TimesheetRow.AttributeColumn attributeColumn = new TimesheetRow.AttributeColumn(
								(String) cells.get(j), timeSheetOptions.get(0)
										.getValues()
										.toArray(new String[timeSheetOptions.get(0).getValues()
												.size()]), timeSheetOptions
										.get(0).getDisplay());
						row.addAttributeColumn(attributeColumn);
					} else if (j > 0 && j < timeSheetOptions.size()) {
						if (i == 0 && timeSheetOptions.get(j).getDisplay()
								.equals("dropdown")) {
							timeSheetOptions.get(j).getValues().add(0, "");
						}
						TimesheetRow.SamplerSpinnerColumn samplerSpinnerColumn = new TimesheetRow.SamplerSpinnerColumn(
								(String) cells.get(j), timeSheetOptions.get(j)
										.getValues()
										.toArray(new String[timeSheetOptions
												.get(j).getValues().size()]),
								timeSheetOptions.get(j).getDisplay());
						row.addSampleSpinnerColumn(samplerSpinnerColumn);
					} else {
						row.getSamplerColumns();

						TimesheetRow.SamplerColumn samplerColumn = new TimesheetRow.SamplerColumn(
								(String) cells.get(j));
						row.addSampleColumn(samplerColumn);

					}
				}

				data.add(row);

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		Gson gson = new Gson();
		System.out.println(gson.toJson(data));

		// Built even after a parse failure, using whatever rows were collected and a date that may
		// be empty.
		TimeSheet timeSheet = new TimeSheet(mContext, bean, data,
				workflowSurveyForm.id, date, true);
		View view = null;
		if (!verifyTimeSheetDateFlag)
			view = timeSheet.getTimeSheet(false);
		else
			view = timeSheet.getTimeSheet(true);
		timeSheet.setIsWorkFlow(date);
		addView(view);
	}

	/**
	 * Adds a rating-scale widget built from the field's label, options and values. That widget
	 * takes its initial ratings from values, not value, and does not display its own label, so key
	 * is the only heading shown.
	 */
	private void getRatingscale(WorkflowSurveyFormField bean) {

		XmlWorkFlowRatingScale ratingScale = new XmlWorkFlowRatingScale(
				mContext, bean.label, bean.options, bean.values, bean.value,
				bean, location);
		addView(ratingScale);
	}

	public String getValue() {
		return "";
	}

	public void setValue(String v) {
	}

	/**
	 * Shows the signature as a centre-cropped image of signature_height height. The shared
	 * ImageLoader fetches it asynchronously from the annex service path built from this form's id
	 * and the file name held in values. The loader is given a default configuration only if it has
	 * not been initialised yet. The same placeholder drawable is shown while loading, for an empty
	 * URI and on failure, and images are cached in memory and on disk.
	 */
	private void getSignature(WorkflowSurveyFormField bean) {

		ImageView view = new ImageView(mContext);

		LayoutParams params = new LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				getResources().getDimensionPixelOffset(
						R.dimen.signature_height));
		params.setMargins(20, 0, 20, 5);
		view.setLayoutParams(params);

		ImageLoader imageLoader = ImageLoader.getInstance();
		if (!imageLoader.isInited())
			imageLoader.init(ImageLoaderConfiguration.createDefault(mContext));
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.ic_drawer_bg_lar)
				.showImageForEmptyUri(R.drawable.ic_drawer_bg_lar)
				.showImageOnFail(R.drawable.ic_drawer_bg_lar).cacheInMemory()
				.cacheOnDisc().build();

		imageLoader.displayImage("https://server.example:8080/prod//service/annex/"
				+ workflowSurveyForm.id + "/" + bean.values, view, options);

		view.setScaleType(ImageView.ScaleType.CENTER_CROP);
		addView(view);
	}
}
