/*
 * Shows a workflow survey field as a vertical list of labelled RatingBars, one per pipe-separated
 * option, filled from the pipe-separated values argument. The constructor styles a label view but
 * adds only the options group to the layout, so any heading comes from the caller. Bars are kept
 * in bars in option order, and getValue reads them back in that order and joins their ratings with
 * '|'. isFloat checks each rating piece before it is parsed.
 */
package com.e2e.project.e2e.orbeon.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.e2e.project.e2e.R;
import com.e2e.project.e2e.orbeon.module.WorkflowSurveyFormField;
import com.e2e.project.e2e.ui.views.TextViewExtraLight;

import java.util.ArrayList;
import java.util.List;

public class XmlWorkFlowRatingScale extends LinearLayout {

	String tag = XmlWorkFlowRatingScale.class.getName();
	LayoutInflater inflater;
	List<String> list;
	List<RatingBar> bars = new ArrayList<RatingBar>();
	TextView label;
	private String[] vals;
	private String[] ratings;
	WorkflowSurveyFormField bean;

	public XmlWorkFlowRatingScale(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public XmlWorkFlowRatingScale(Context context, String name, String options,
			String values, String value, WorkflowSurveyFormField bean,
			int location) {
		super(context);

		setOrientation(LinearLayout.VERTICAL);
		setBackgroundResource(R.color.pale_violet_red);

		LayoutParams linearParams = new LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		setLayoutParams(linearParams); // causes layout update

		this.bean = bean;
		inflater = LayoutInflater.from(context);
		list = new ArrayList<String>();
		// This label is styled here but is never added to this layout, so it does not appear on
		// screen.
		label = new TextViewExtraLight(context);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		layoutParams.topMargin = 40;
		layoutParams.leftMargin = 30;
		layoutParams.rightMargin = 30;
		label.setLayoutParams(layoutParams);
		label.setGravity(Gravity.CENTER_VERTICAL);
		label.setText(name);
		label.setPadding(0, 0, 0, 8);
		// COMPLEX_UNIT_PX means raw pixels, which matches getDimensionPixelSize.
		label.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(
				R.dimen.form_appname_size));
		label.setTextColor(getResources().getColor(R.color.form_appname_color));

		String[] opts = options.split("\\|");
		// Reads values, not value, so the value argument has no effect. When values is null,
		// ratings stays null and ratings.length below throws NullPointerException; the loop
		// catches it, so every bar keeps its layout default.
		if (values != null)
			ratings = values.split("\\|");

		LinearLayout group_layout = new LinearLayout(context);
		LinearLayout.LayoutParams group_Params = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		group_Params.leftMargin = 30;
		group_Params.rightMargin = 30;
		group_layout.setOrientation(LinearLayout.VERTICAL);
		group_layout.setLayoutParams(group_Params);
		for (int i = 0; i < opts.length; i++) {

			View v = inflater.inflate(R.layout.form_ratingscale, null);
			TextView ratingscale_label = (TextView) v
					.findViewById(R.id.ratingscale_label);
			RatingBar ratingBar = (RatingBar) v
					.findViewById(R.id.ratingscale_bar);
			bars.add(ratingBar);
			ratingscale_label.setText(opts[i]);
			try {
				// A rating list shorter than opts throws ArrayIndexOutOfBoundsException for the
				// extra indices, which is also caught. For example, options "Speed|Care" with
				// values "5" sets only the first bar.
				if (ratings.length > 0) {
					if (isFloat(ratings[i])) {
						ratingBar.setRating(Float.parseFloat(ratings[i]));
					}
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			group_layout.addView(v);
		}

		addView(group_layout);
		setPadding(0, 0, 0, 40);
	}

	/**
	 * Joins each bar's rating with '|' and removes the trailing one, so bars at 5.0 and 3.5 give
	 * "5.0|3.5". It needs at least one bar, because with none lastIndexOf gives -1 and
	 * deleteCharAt throws.
	 */
	public String getValue() {

		StringBuffer buffer = new StringBuffer();
		for (RatingBar bar : bars) {
			buffer.append(bar.getRating());
			buffer.append("|");
		}
		buffer.deleteCharAt(buffer.lastIndexOf("|"));
		return buffer.toString();
	}

	/**
	 * True when Float.parseFloat accepts the text, including forms such as "NaN" or " 2 ".
	 */
	public static boolean isFloat(String value) {

		try {
			Float.parseFloat(value);
			return true;
		} catch (NumberFormatException x) {
			return false;
		}
	}
}
