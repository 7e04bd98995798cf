/*
 * Builds a form row with a label over an editable text box whose limits come from JSON in
 * bean.limit: maximum length, decimal places and whether thousands separators show. The
 * constructor parses them and groups a numeric initial value with commas when separator is "Y".
 * Callers then choose makeNumeric, singleLine, subject, area or email. makeNumeric adds length and
 * decimal filters plus a focus listener that groups on blur and ungroups on focus, widening
 * lengthLimit by the comma count. getValue strips commas and a trailing point.
 */
package com.e2e.project.e2e.orbeon.ui.widget;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.DigitsKeyListener;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.e2e.project.e2e.R;
import com.e2e.project.e2e.orbeon.module.OrbeonFormLimit;
import com.e2e.project.e2e.orbeon.module.OrbeonFormUIControlBean;
import com.e2e.project.e2e.ui.views.EditTextLight;
import com.e2e.project.e2e.ui.views.TextViewExtraLight;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.text.DecimalFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 编辑控件
 */
public class XmlGuiEditBox extends LinearLayout {

	/** 最大位数 */
	private static final int MAX_DIGITS_UNDEFINED = 0;
	private Context context;
	private TextView label;
	private EditText txtBox;
	private OrbeonFormUIControlBean bean;

	/** 保留小数位数 */
	private int nodp;

	/** 分割符 */
	private String separator = "";

	/** 长度初始值 */
	private int length;

	/** 限定长度 */
	private int lengthLimit;

	/** 当前值 */
	private String currentText = "";

	public XmlGuiEditBox(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 编辑控件构造函数
	 * @param context 上下文
	 * @param labelText 标签文本
	 * @param initialText 初始文本值
	 * @param bean 控件信息
	 * @param mode 控件模式
	 */
	public XmlGuiEditBox(Context context, String labelText, String initialText, OrbeonFormUIControlBean bean, int mode) {
		super(context);
		this.context = context;
		// 设置布局参数
		this.setOrientation(LinearLayout.VERTICAL);
		this.setBackgroundResource(R.color.pale_violet_red);
		LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		this.setLayoutParams(linearParams);

		this.bean = bean;

		// 设置文本标签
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

		// 设置编辑框信息
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		layoutParams.leftMargin = 30;
		layoutParams.rightMargin = 30;
		this.txtBox = new EditTextLight(context);
		this.txtBox.setLayoutParams(layoutParams);
		this.txtBox.setTextSize(TypedValue.COMPLEX_UNIT_PX, context
				.getResources().getDimensionPixelSize(R.dimen.form_appcontent_size));
		this.txtBox.setTextColor(getResources().getColor(R.color.text_color_gray));
		this.txtBox.setText(initialText);
		this.txtBox.setBackgroundResource(R.color.white);
		this.txtBox.setPadding(20, 40, 0, 40);
		this.txtBox.setImeOptions(EditorInfo.IME_ACTION_DONE);
		currentText = initialText;

		try {
			// An empty limit becomes a default that reads {"length":"50"} once backslashes are
			// removed, a 50-character limit, and it is written into the bean itself; a null limit
			// skips both this and the parse below.
			if ("".equals(bean.limit)) {
				bean.limit = "{\\\"length\\\":\\\"50\\\"}";
			}

			if (!"".equals(bean.limit) && bean.limit != null) {
				Gson gson = new Gson();
				// Backslash escapes are removed before parsing, so escaped JSON, including the
				// default above, parses as plain JSON.
				OrbeonFormLimit limit = gson.fromJson(bean.limit.replace("\\", ""), OrbeonFormLimit.class);
				// A limit without a positive length is ignored, which leaves separator empty and
				// nodp and both lengths at 0; the filters treat those zeros as no limit.
				if (limit != null && limit.length > 0) {
					this.separator = limit.separator;
					this.nodp = limit.nodp;
					this.length = limit.length;
					this.lengthLimit = length;

					if (bean.type.equals("numeric") && !TextUtils.isEmpty(initialText)) {
						if ("Y".equals(separator)) {
							// Commas already present are removed first so the text can be parsed
							// as a number.
							if (initialText.contains(",")) {
								initialText = initialText.replaceAll(",", "");
							}
							DecimalFormat df = new DecimalFormat("#,###");
							if (initialText.contains(".")) {
								// Only the integer part goes through DecimalFormat and the
								// fraction is appended as typed, so "1234567.50" shows as
								// "1,234,567.50" with its trailing zero kept.
								String integerPart = initialText.substring(0, initialText.indexOf("."));
								String formatted = df.format(Double.parseDouble(integerPart)) + initialText.substring(initialText.indexOf("."));
								this.txtBox.setText(formatted);
							} else {
								String formatted = df.format(Double.parseDouble(initialText));
								this.txtBox.setText(formatted);
							}
							// setText leaves the cursor at the start, so it is moved to the end.
							setFocusEnd(txtBox, txtBox.getText());
						}
					}
				}
			}
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		} catch (NumberFormatException e) {
			// A value with no digit before its point, e.g. ".5" or "-", stays as given.
			e.printStackTrace();
		}

		Log.i("msg", "length = " + length);

		this.addView(label);
		this.addView(txtBox);
		this.setPadding(0, 0, 0, 40);
	}

	/**
	 * 设置成为数字
	 */
	public void makeNumeric() {
		// Accepts digits plus a leading sign and a decimal point.
		final DigitsKeyListener dkl = new DigitsKeyListener(true, true);
		txtBox.setKeyListener(dkl);
		txtBox.setSingleLine(true);
		txtBox.setMaxLines(lengthLimit);
		// The length filter reads lengthLimit at each edit, so it follows the commas shown.
		txtBox.setFilters(new InputFilter[] { new InputFilter() {
                    @Override
                    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                        // A lengthLimit of 0 (no limit given) limits nothing.
                        return lengthLimit > 0 ? new InputFilter.LengthFilter(lengthLimit).filter(source, start, end, dest, dstart, dend) : null;
                    }
                }, new InputFilter() {

                    @Override
                    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                        // Builds the text the edit would produce by putting the source slice in
                        // place of dest from dstart to dend. Returning "" rejects the edit when
                        // the result has more than nodp digits after the point: with nodp 2,
                        // typing 4 after "1.23" gives "1.234", which has three decimals, so the
                        // key is refused. A nodp of 0 skips the check.
                        String newValue = dest.toString().substring(0, dstart) + source.toString().substring(start, end) + dest.toString().substring(dend);
                        if (nodp != MAX_DIGITS_UNDEFINED) {
                            int pos = newValue.indexOf(".");
                            if (pos != -1) {
                                if ((newValue.length() - pos - 1) > nodp) {
                                    return "";
                                }
                            }
                        }
                        return null;
                    }
                } });

		// 失去焦点时去掉末尾小数点并按需加千分位，获得焦点时去掉千分位
		txtBox.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				String str = txtBox.getText().toString();
				if (!TextUtils.isEmpty(str)) {
					if (!hasFocus) {
						// A trailing point is dropped when focus leaves, e.g. "12." becomes "12".
						if (str.contains(".")) {
							int posDot = str.indexOf(".");
							if (posDot == str.length() - 1) {
								str = str.substring(0, posDot);
								txtBox.setText(str);
								setFocusEnd(txtBox, txtBox.getText());
							}
						}
						// Only a number with digits before its point is grouped; ".5" or "-" stays.
						if ("Y".equals(separator) && str.matches("[-+]?\\d+(\\.\\d*)?")) {
							DecimalFormat df = new DecimalFormat("#,###");
							if (str.contains(".")) {
								String integerPart = str.substring(0, str.indexOf("."));
								String formatted = df.format(Double.parseDouble(integerPart)) + str.substring(str.indexOf("."));
								// lengthLimit is raised before setText because setText passes
								// through the length filter. With length 7, "1234567" grouped
								// becomes "1,234,567", which is 9 characters, and lengthLimit
								// becomes 7 + 2 = 9, so nothing is cut.
								lengthLimit = length + countCommas(formatted);
								txtBox.setText(formatted);
							} else {
								String formatted = df.format(Double.parseDouble(str));
								lengthLimit = length + countCommas(formatted);
								txtBox.setText(formatted);
							}
							setFocusEnd(txtBox, txtBox.getText());
						}
					} else {
						if ("Y".equals(separator)) {
							// On focus gain the commas are removed and the limit returns to the
							// plain length, so while editing only digits, sign and point count.
							txtBox.setText(str.replaceAll(",", ""));
							lengthLimit = length;
						}
					}
				}
			}
		});
		// The hint shows the limit as it stands at this call, before any grouping widens it.
		txtBox.setHint("This Max is " + lengthLimit);
	}

	/**
	 * 设置焦点到结尾
	 * @param et 需要设置的对象
	 * @param text 当前控件显示文本
	 */
	private void setFocusEnd(EditText et, Spannable text) {
		// Places the cursor after the last character of the current text.
		et.setSelection(text.length());
	}

	/**
	 * 统计「,」字符数
	 */
	public static int countCommas(String text) {
		// split drops trailing empty strings, but grouped numbers never end in a comma, so pieces
		// minus one is the count: "1,234,567" splits into three and gives 2, and text with no
		// comma gives 0.
		return text.split(",").length - 1;
	}

	/**
	 * 设置行为单行
	 */
	public void singleLine() {
		txtBox.setSingleLine(true);
		// Replaces every existing filter with a single length filter, or none when no limit was
		// given (lengthLimit 0).
		txtBox.setFilters(this.lengthLimit > 0 ? new InputFilter[] { new InputFilter.LengthFilter(this.lengthLimit) } : new InputFilter[0]);
		// When called after makeNumeric, the filters replaced above include its decimal-place
		// check, and this hint shows the current limit.
		txtBox.setHint("This Max is " + this.lengthLimit);
	}

	/**
	 * 设置为主题行为
	 */
	public void subject() {
		txtBox.setSingleLine(true);
	}

	/**
	 * 设置区域
	 */
	public void area() {
		// Five lines tall with text anchored at the top, for multi-line input.
		txtBox.setLines(5);
		txtBox.setGravity(Gravity.TOP);
	}

	/**
	 * 提示邮箱输入
	 */
	public void email() {
		txtBox.setHint(context.getResources().getString(R.string.email_input));
	}

	/**
	 * 获取控件值
	 * @return 控件值
	 */
	public String getValue() {
		String str = txtBox.getText().toString();
		// For numeric fields a trailing point and all commas are removed, e.g. "1,234." returns
		// "1234"; other types return the text exactly as shown.
		if (bean.type.equals("numeric")) {
			if (str.contains(".")) {
				int posDot = str.indexOf(".");
				if (posDot == str.length() - 1) {
					str = str.substring(0, posDot);
				}
			}
			str = str.replaceAll(",", "");
		}
		return str;
	}

	/**
	 * 设置控件文本值
	 * @param v 需要设置的文本值
	 */
	public void setValue(String v) {
		txtBox.setText(v);
	}

	/**
	 * 设置编辑框限定长度
	 * @param editText 编辑框
	 * @param s 文本
	 * @param mMaxLength 最大长度
	 */
	private void setEditTextLimit(EditText editText, CharSequence s, int mMaxLength) {
		// Text longer than mMaxLength is cut back to that many characters, the cursor goes to the
		// end and the length error message is shown; shorter text is left untouched.
		if (s.length() > mMaxLength) {
			editText.setText(s.subSequence(0, mMaxLength));
			editText.setSelection(mMaxLength);
			Toast.makeText(context, context.getResources().getString(R.string.length_limit_error), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 判断邮箱格式
	 */
	private boolean isEmail(String text) {
		Pattern PATTERN_EMAIL = Pattern.compile("[\\w.\\_%+\\-]+@[\\w.\\-]+\\.[a-zA-Z]{2,4}");
		Matcher matcher = PATTERN_EMAIL.matcher(text);
		return matcher.matches();

	}
}
