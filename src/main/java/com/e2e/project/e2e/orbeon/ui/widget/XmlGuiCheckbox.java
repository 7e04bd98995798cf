/*
 * Builds a form row with a label over a list of check boxes, one per pipe-separated option, each
 * tagged with the value at the same position. The selected values live in one list. It is seeded
 * from the pipe-separated initial text and grows or shrinks as boxes are toggled. After each
 * toggle it is joined with pipes into bean.value, and getValue joins the same list again. The join
 * keeps list order: the seeded values first, then values in the order they were later checked.
 */
package com.e2e.project.e2e.orbeon.ui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.e2e.project.e2e.R;
import com.e2e.project.e2e.orbeon.module.OrbeonFormUIControlBean;
import com.e2e.project.e2e.ui.views.TextViewExtraLight;
import com.e2e.project.e2e.utils.FontUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * 多选控件
 */
public class XmlGuiCheckbox extends LinearLayout {

	String tag = XmlGuiCheckbox.class.getName();
	TextView label;
	LayoutInflater inflater;
	List<String> list;
	private String[] vals;
	OrbeonFormUIControlBean bean;

	public XmlGuiCheckbox(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 多选控件构造函数
	 * @param context 上下文
	 * @param labelText 提示文字
	 * @param optionsText 多选多个选项值
	 * @param valuesText 多个选项值
	 * @param initText 选择的值
	 * @param bean 控件信息
	 * @param mode 模式
	 */
	@SuppressWarnings("deprecation")
	public XmlGuiCheckbox(Context context, String labelText, String optionsText, String valuesText, String initText, final OrbeonFormUIControlBean bean, int mode) {
		super(context);

		// 设置布局参数
		this.setOrientation(LinearLayout.VERTICAL);
		this.setBackgroundResource(R.color.pale_violet_red);
		LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		this.setLayoutParams(linearParams);

		this.bean = bean;
		this.inflater = LayoutInflater.from(context);
		this.list = new ArrayList<String>();

		// 设置提示文本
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

		// 动态生成多选
		String[] opts = optionsText.split("\\|");
		vals = valuesText.split("\\|");

		LinearLayout group_layout = new LinearLayout(context);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params.setMargins(20, 0, 20, 0);
		group_layout.setLayoutParams(params);
		group_layout.setBackgroundResource(R.color.white);
		group_layout.setOrientation(LinearLayout.VERTICAL);

		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(10, 0, 10, 0);

		// Null or empty initial text leaves every box unchecked.
		if (!TextUtils.isEmpty(initText)) {
			// 多选项值
			String[] vs = initText.split("\\|");
			list.addAll(Arrays.asList(vs));
		}

		// 动态装配提示信息
		for (int i = 0; i < opts.length; i++) {
			// Inflated without a parent, so the layout params set next are the ones the group
			// layout applies.
			CheckBox box = (CheckBox) inflater.inflate(R.layout.form_checkbox, null);

			box.setLayoutParams(layoutParams);
			box.setTextSize(TypedValue.COMPLEX_UNIT_PX, context
					.getResources().getDimensionPixelSize(R.dimen.form_appcontent_size));
			box.setTextColor(getResources().getColor(R.color.text_color_gray));
			box.setTypeface(FontUtils.getTypefaceLight(context));
			box.setText(opts[i]);
			// The tag carries the stored value, which can differ from the displayed option text;
			// the listener reads it back from here.
			box.setTag(vals[i]);

			// A box starts checked when its value is among the initial values. The listener is
			// attached only after this, so these initial checks change neither the list nor
			// bean.value.
			if (list != null && list.size() > 0) {
				for (int j = 0; j < list.size(); j++) {
					if (vals[i].equals(list.get(j))) {
						box.setChecked(true);
					}
				}
			}

			group_layout.addView(box);
			// 监听点击事件
			box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    String value = buttonView.getTag().toString();
                    if (isChecked) {
                        // Checking appends the value with no duplicate check; unchecking removes a
                        // single occurrence.
                        list.add(value);
                    } else if (list.contains(value)) {
                        list.remove(value);
                    }
                    if (list != null && list.size() != 0) {
                        // Each value is followed by a pipe and the last pipe is then deleted, e.g.
                        // the list [a, c] builds "a|c|" and stores "a|c".
                        StringBuffer buffer = new StringBuffer();
                        Iterator<String> iterator = list.iterator();
                        while (iterator.hasNext()) {
                            buffer.append(iterator.next());
                            buffer.append("|");
                        }
                        buffer.deleteCharAt(buffer.lastIndexOf("|"));
                        // 告诉控件id改变后的值
                        bean.value = buffer.toString();
                    } else {
                        // The last box unchecked: nothing is selected.
                        bean.value = "";
                    }
                    System.out.println("CheckBox   >>>>>>>  " + list.toString());
                }
            });
		}
		this.addView(label);
		this.addView(group_layout);
		this.setPadding(0, 0, 0, 40);
	}

	/**
	 * 获取多选项值
	 * @return 多选项值
	 */
	public String getValue() {
		// Gives an empty string when nothing is selected; otherwise it uses the same join as the
		// listener, e.g. [b] gives "b".
		String s = "";
		if (list != null && list.size() != 0) {
			StringBuffer buffer = new StringBuffer();
			Iterator<String> iterator = list.iterator();
			while (iterator.hasNext()) {
				buffer.append(iterator.next());
				buffer.append("|");
			}
			buffer.deleteCharAt(buffer.lastIndexOf("|"));
			s = buffer.toString();
		}

		return s;
	}
}
