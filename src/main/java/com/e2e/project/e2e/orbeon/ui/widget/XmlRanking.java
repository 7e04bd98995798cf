/*
 * Shows a ranking question as a label over a drag-sortable list of options that the user reorders
 * by dragging. Options come from optionvalue split on |, or from mValue when it is non-empty, so a
 * saved order is restored. The list, the adapter built on it and the onDrop listener work on the
 * same entries, and getValue joins them back into a |-separated string.
 */
package com.e2e.project.e2e.orbeon.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.e2e.project.e2e.R;
import com.e2e.project.e2e.draglistview.DragSortListView;
import com.e2e.project.e2e.orbeon.module.OptionsItem;
import com.e2e.project.e2e.orbeon.module.OrbeonFormUIControlBean;
import com.e2e.project.e2e.ui.views.TextViewExtraLight;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class XmlRanking extends LinearLayout {
	TextView label;
	private ArrayAdapter<String> adapter;
	private LayoutInflater inflater;
	private List<String> list;
	private String[] opts;
	/**
	 * Moves the dragged entry by removing it and reinserting it at the target index: dragging
	 * index 0 to 2 in A,B,C gives B,C,A.
	 */
	private DragSortListView.DropListener onDrop = new DragSortListView.DropListener() {
		@Override
		public void drop(int from, int to) {
			String item = adapter.getItem(from);
			adapter.notifyDataSetChanged();
			adapter.remove(item);
			adapter.insert(item, to);
		}
	};

	private List<OptionsItem> optionsItems = new ArrayList<OptionsItem>();
	Context context;
	List<OrbeonFormUIControlBean> controlList;
	Spinner spinner;
	ArrayAdapter<String> aa;
	OrbeonFormUIControlBean bean;
	int position;

	public XmlRanking(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public XmlRanking(Context context, String title, String optionvalue,
			String dataset, String mValue, OrbeonFormUIControlBean bean,
			List<OrbeonFormUIControlBean> controlList, int pos) {
		super(context);
		setOrientation(LinearLayout.VERTICAL);
		setBackgroundResource(R.color.pale_violet_red);
		LayoutParams linearParams = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		setLayoutParams(linearParams);
		this.context = context;
		this.bean = bean;
		this.controlList = controlList;
		inflater = LayoutInflater.from(context);
		setGravity(android.view.Gravity.CENTER_VERTICAL);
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

		list = new ArrayList<String>();
		// split takes a regex, so the bar is escaped; a non-empty mValue replaces the defaults
		// entirely rather than merging with them.
		opts = optionvalue.split("\\|");
		if (!TextUtils.isEmpty(mValue)) {
			opts = mValue.split("\\|");
		}
		DragSortListView listview = (DragSortListView) inflater.inflate(
				R.layout.drag_listview, null);
		listview.setCacheColorHint(Color.TRANSPARENT);
		// Fixed height of one item height per option plus one pixel each: 3 options at 100 px give
		// 303 px.
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
				(context.getResources().getDimensionPixelSize(
						R.dimen.drag_listview_item) * opts.length)
						+ opts.length);
		params.leftMargin = 30;
		params.rightMargin = 30;
		listview.setLayoutParams(params);
		for (String str : opts) {
			list.add(str);
		}
		adapter = new ArrayAdapter<String>(context, R.layout.drag_listview_item,
				R.id.textview, list);
		listview.setDropListener(onDrop);
		listview.setAdapter(adapter);
		addView(label);
		addView(listview);
		setPadding(0, 0, 0, 40);
	}

	/**
	 * Joins the entries in their current order with | and drops the last bar, so A,B,C gives
	 * A|B|C; an empty list gives an empty string.
	 */
	public String getValue() {
		String value = "";
		try {
			StringBuffer buff = new StringBuffer();
			if (list != null && list.size() > 0) {
				for (String str : list) {
					buff.append(str);
					buff.append("|");
				}
				buff.deleteCharAt(buff.lastIndexOf("|"));
				value = buff.toString();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return value;
	}

	/**
	 * Returns true when obj1 is null, and false when only obj2 is null or the sizes differ.
	 * Otherwise each item of obj1 must find an item in obj2 whose declared fields all compare
	 * equal, with null values read as empty strings. num counts the matched items, and the outer
	 * loop stops at the first item left without one. Any reflection error yields false.
	 */
	private static boolean compare(List<OptionsItem> obj1, List<OptionsItem> obj2) {
		boolean equal = true;
		if (obj1 == null) {
			return true;
		}
		if (obj2 == null) {
			return false;
		}
		try {
			if (obj1.size() == obj2.size()) {
			} else {
				equal = false;
				return equal;
			}

			int num = 0;
			for (OptionsItem f1 : obj1) {
				int ci = 0;
				for (OptionsItem f2 : obj2) {
					ci = num;
					Field[] fields1 = f1.getClass().getDeclaredFields();
					Field[] fields2 = f2.getClass().getDeclaredFields();// 获取对象属性集合，用户获取对象属性名
					int field_num = 0;// 用于记录指定属性中，值相等的属性数量
					for (int i = 0; i < fields1.length; i++) {
						Field field1 = fields1[i];
						field1.setAccessible(true);
						for (int j = 0; j < fields2.length; j++) {
							Field field2 = fields1[j];
							field2.setAccessible(true);
							if (field1.getName().equals(field2.getName())) {
								Object dataValue1 = field1.get(f1) == null ? ""
										: field1.get(f1);
								if (dataValue1.equals(field2.get(f2))) {
									field_num++;// 如果相等就加一
									break;
								}
							}
						}
					}
					if (field_num == fields1.length) {
						equal = true;
						num++;
						break;
					}
				}
				// ci still holds num from before the inner search, so equality means this item
				// found no match.
				if (ci == num) {
					equal = false;
					break;
				} else {
					continue;
				}
			}
			// Two empty lists also reach here with num 0 and count as equal.
			if (num == obj1.size()) {// 两个集合中全部相等
				equal = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			equal = false;
		}
		return equal;

	}

	/**
	 * Orders options by their value parsed as an integer, ascending; a non-numeric value throws
	 * NumberFormatException.
	 */
	class MyComparator implements Comparator<OptionsItem> {
		@Override
		public int compare(OptionsItem object1, OptionsItem object2) {
			int m1 = Integer.parseInt(object1.value);
			int m2 = Integer.parseInt(object2.value);
			return m1 > m2 ? 1 : -1;
		}
	}
}
