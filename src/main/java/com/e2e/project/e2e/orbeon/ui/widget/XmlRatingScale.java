/*
 * Builds a vertical form block with a title and one labelled RatingBar per option, and fills each
 * bar from a pipe-separated string of numbers. The constructor splits options on '|', inflates
 * form_ratingscale once for each piece, and records each bar in bars in option order. getValue
 * walks that same list to join the current ratings back into a pipe-separated string, so the i-th
 * rating lines up with the i-th option. isFloat checks each piece before it is parsed, so a
 * non-numeric piece leaves its bar unset instead of stopping construction.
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
import com.e2e.project.e2e.orbeon.module.OrbeonFormUIControlBean;
import com.e2e.project.e2e.ui.views.TextViewExtraLight;

import java.util.ArrayList;
import java.util.List;

public class XmlRatingScale extends LinearLayout {

	String tag = XmlRatingScale.class.getName();
	LayoutInflater inflater;
	List<String> list;
	/**
	 * Holds one RatingBar per option, in the order of the options string, and getValue relies on
	 * that order. The list stays empty when the view is built through the AttributeSet
	 * constructor.
	 */
	List<RatingBar> bars = new ArrayList<RatingBar>();
	TextView label;
	private String[] vals;
	/**
	 * Pieces of the value string, matched to options by index; null when value is null.
	 */
	private String[] ratings;
	OrbeonFormUIControlBean bean;

	public XmlRatingScale(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public XmlRatingScale(Context context, String name, String options,
			String values, String value, OrbeonFormUIControlBean bean,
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
		// COMPLEX_UNIT_PX applies the pixel size from the dimension without further scaling.
		label.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(
				R.dimen.form_appname_size));
		label.setTextColor(getResources().getColor(R.color.form_appname_color));

		// String.split drops trailing empty pieces, so "A|B||" gives two options, and any non-null
		// options string gives at least one piece.
		String[] opts = options.split("\\|");
		if (value != null) {
			ratings = value.split("\\|");
		}

		LinearLayout group_layout = new LinearLayout(context);
		LinearLayout.LayoutParams group_Params = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		group_Params.leftMargin = 30;
		group_Params.rightMargin = 30;
		group_layout.setOrientation(LinearLayout.VERTICAL);
		group_layout.setBackgroundResource(R.color.white);
		group_layout.setPadding(0, 30, 0, 30);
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
				// If there are fewer ratings than options, ratings[i] throws
				// ArrayIndexOutOfBoundsException, which is caught below, so that bar keeps its
				// layout default. For example, options "A|B|C" with value "4|2.5" sets the first
				// two bars to 4.0 and 2.5 and leaves the third.
				if (ratings != null && ratings.length > 0) {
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

		addView(label);
		addView(group_layout);
		setPadding(0, 0, 0, 40);
	}

	/**
	 * Appends each bar's float rating followed by '|' and then deletes the final '|', so bars at
	 * 4.0 and 2.5 give "4.0|2.5". With no bars, lastIndexOf returns -1 and deleteCharAt throws
	 * StringIndexOutOfBoundsException.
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
	 * Returns whether Float.parseFloat accepts the text. Forms such as "NaN" or " 3 " pass,
	 * because parseFloat trims whitespace and accepts NaN and Infinity.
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
