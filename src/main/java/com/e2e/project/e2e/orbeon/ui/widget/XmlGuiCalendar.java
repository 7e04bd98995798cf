/*
 * Builds a form row with a label above a read-only text box whose taps open a time picker in mode
 * 1 or a date picker in mode 2; any other mode shows the box with no picker. One Calendar field is
 * shared by the click listeners. Each dialog opens at the last picked value, starting from the
 * current moment rather than from the initial text, and the picked fields are written back into
 * the Calendar before the box text is reformatted. getValue and setValue work on the box text
 * directly, so text set from outside is never parsed back into the Calendar.
 */
package com.e2e.project.e2e.orbeon.ui.widget;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.e2e.project.e2e.R;
import com.e2e.project.e2e.orbeon.module.OrbeonFormUIControlBean;
import com.e2e.project.e2e.ui.views.EditTextLight;
import com.e2e.project.e2e.ui.views.TextViewExtraLight;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 成员时间选择控件
 */
public class XmlGuiCalendar extends LinearLayout {

	Context mContext;
	TextView label;
	EditText txtBox;
	OrbeonFormUIControlBean bean;

	/** 日期格式化 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Used by mode 1 as a 24-hour hour and minute, e.g. 9:05 in the evening is shown as "21:05";
	 * the date format above pads month and day to two digits.
	 */
	private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");

	/**
	 * Only the fields each picker sets are changed, so a time pick keeps the date part and a date
	 * pick keeps the time part.
	 */
	private Calendar date = Calendar.getInstance(Locale.getDefault());
	/**
	 * Only the date listener keeps its dialog here; the time dialog is shown without being stored.
	 */
	private DatePickerDialog mDialog;
	
	private Drawable drawable;

	public XmlGuiCalendar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 成员时间选择控件构造方法
	 * @param context 上下文
	 * @param labelText 标签文字
	 * @param initialText 初始文本
	 * @param bean 标注信息
	 * @param mode 模式
	 */
	public XmlGuiCalendar(Context context, String labelText, String initialText, final OrbeonFormUIControlBean bean, final int mode) {
		super(context);

		// 设置布局参数
		this.setOrientation(LinearLayout.VERTICAL);
		this.setBackgroundResource(R.color.pale_violet_red);
		LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		this.setLayoutParams(linearParams);

		this.bean = bean;
		mContext = context;

		// 设置提示信息
		this.setGravity(Gravity.CENTER_VERTICAL);
		this.label = new TextViewExtraLight(context);
		LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		labelParams.topMargin = 40;
		labelParams.leftMargin = 30;
		labelParams.rightMargin = 30;
		this.label.setLayoutParams(labelParams);
		this.label.setGravity(Gravity.CENTER_VERTICAL);
		this.label.setText(labelText);
		this.label.setPadding(0, 0, 0, 8);
		this.label.setTextSize(TypedValue.COMPLEX_UNIT_PX, context
				.getResources().getDimensionPixelSize(R.dimen.form_appname_size));
		this.label.setTextColor(getResources().getColor(
				R.color.form_appname_color));

		// 设置时间显示文本
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, 100);
		layoutParams.leftMargin = 30;
		layoutParams.rightMargin = 30;
		this.txtBox = new EditTextLight(context);
		// Not focusable by touch, so a tap reaches the click listener and opens a picker instead
		// of the keyboard.
		this.txtBox.setFocusableInTouchMode(false);
		this.txtBox.setTextSize(TypedValue.COMPLEX_UNIT_PX, context
				.getResources().getDimensionPixelSize(R.dimen.form_appcontent_size));
		this.txtBox.setTextColor(getResources().getColor(R.color.text_color_gray));
		// Mode 1 gets a clock icon and every other mode gets a calendar icon, including modes that
		// get no picker.
		if (mode == 1) {
			drawable = getResources().getDrawable(R.drawable.ic_clock_mobile);
		} else {
			drawable = getResources().getDrawable(R.drawable.ic_calendar);
		}
		// setCompoundDrawables uses the drawable's own bounds, so they are set to its minimum size
		// first or nothing would be drawn.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		this.txtBox.setCompoundDrawables(null, null, drawable, null);
		this.txtBox.setLayoutParams(layoutParams);
		this.txtBox.setBackgroundResource(R.color.white);
		this.txtBox.setPadding(20, 0, 20, 0);
		this.txtBox.setText(initialText);

		// 根据模式设置点击事件
		switch (mode) {
		case 1:// 时间模式
			this.txtBox.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    // The final true argument opens the picker in 24-hour view, which matches the
                    // HH pattern used to show the result.
                    new TimePickerDialog(mContext, new TimePickerDialog.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
                            // Picking 14 and 5 stores them in the shared Calendar and the box then
                            // shows "14:05".
                            date.set(Calendar.HOUR_OF_DAY, hourOfDay);
                            date.set(Calendar.MINUTE, minute);
                            txtBox.setText(timeFormat.format(date.getTime()));
                        }
                    }, date.get(Calendar.HOUR_OF_DAY), date.get(Calendar.MINUTE), true).show();
                }
            });
			break;
		case 2:// 日期模式
			this.txtBox.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    mDialog = new DatePickerDialog(mContext, new DatePickerDialog.OnDateSetListener() {

                        @Override
                        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                            // The picker's monthOfYear counts from 0 like Calendar.MONTH, so it is
                            // stored as given; the yyyy-MM-dd format prints it counted from 1.
                            date.set(Calendar.YEAR, year);
                            date.set(Calendar.MONTH, monthOfYear);
                            date.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                            txtBox.setText(dateFormat.format(date.getTime()));
                        }
                    }, date.get(Calendar.YEAR), date.get(Calendar.MONTH), date
                            .get(Calendar.DAY_OF_MONTH));
                    mDialog.show();
                }
            });
			break;
		default:
			break;
		}

		this.addView(label);
		this.addView(txtBox);
		this.setPadding(0, 0, 0, 40);
	}

	/**
	 * 获取控件文本值
	 * @return 控件上文本值
	 */
	public String getValue() {
		return this.txtBox.getText().toString();
	}

	/**
	 * 设置控件文本值
	 * @param v 新的文本值
	 */
	public void setValue(String v) {
		// Only the shown text changes; the shared Calendar keeps its last picked value, so the
		// next dialog still opens there.
		this.txtBox.setText(v);
	}
}
