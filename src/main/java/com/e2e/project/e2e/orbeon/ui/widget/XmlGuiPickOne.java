/*
 * Builds a single-choice dropdown row for a form and wires it into the activity's shared formMap
 * and into the visibility and options of dependent controls. The pipe-separated options and values
 * are split into parallel arrays with a placeholder at index 0, and the value passed in preselects
 * an entry. At construction and on each selection, controls whose dependon_id names this bean's
 * uid are shown, hidden or given options loaded from DataDBDao, and the form is redrawn only when
 * the selected position changes. getValue reads the value array at the spinner's current position.
 */
package com.e2e.project.e2e.orbeon.ui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.e2e.project.e2e.R;
import com.e2e.project.e2e.orbeon.db.DataDBDao;
import com.e2e.project.e2e.orbeon.module.OrbeonFormUIControlBean;
import com.e2e.project.e2e.orbeon.ui.local.BaseFormActivity;
import com.e2e.project.e2e.ui.views.TextViewExtraLight;
import com.e2e.project.e2e.utils.FontUtils;

import java.util.List;

public class XmlGuiPickOne extends LinearLayout {
    BaseFormActivity context;
    List<OrbeonFormUIControlBean> controlList;
    ArrayAdapter<String> adapter;
    Spinner spinner;
    /**
     * Parallel to the spinner's labels: vals[i] is the stored value for label i, with "-1" at
     * index 0.
     */
    private String[] vals;
    TextView label;
    OrbeonFormUIControlBean bean;
    /**
     * The last position acted on. It starts at the preselected index, or at 0 when nothing
     * matched, and the selection callback compares against it to decide whether to redraw.
     */
    int selectedPosition;
    public XmlGuiPickOne(final BaseFormActivity context, String txt, String options, String values, String val, OrbeonFormUIControlBean bean, final List<OrbeonFormUIControlBean> controls, int index) {
        super(context);
        setOrientation(LinearLayout.VERTICAL);
        setBackgroundResource(R.color.pale_violet_red);
        LayoutParams layoutParams1 = new LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);

        setLayoutParams(layoutParams1);
        this.context = context;
        this.bean = bean;
        this.controlList = controls;
        setGravity(Gravity.CENTER_VERTICAL);
        label = new TextViewExtraLight(context);
        LayoutParams labl = new LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        labl.topMargin=40;
        labl.leftMargin=30;
        labl.rightMargin=30;
        label.setLayoutParams(labl);
        label.setGravity(Gravity.CENTER_VERTICAL);
        label.setText(txt);
        label.setPadding(0, 0, 0, 8);

        label.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(
                R.dimen.form_appname_size));
        label.setTextColor(getResources().getColor(R.color.form_appname_color));

        LayoutParams layoutParams = new LayoutParams(LayoutParams.FILL_PARENT, 100);

        layoutParams.leftMargin = 30;
        layoutParams.rightMargin = 30;
        spinner = new Spinner(context);
        spinner.setBackgroundResource(R.color.white);
        // A row whose isWeatherVisible is "true" keeps its label but hides the spinner.
        if (bean.isWeatherVisible.equals("true")) {
            spinner.setVisibility(View.GONE);

        } else {
            spinner.setVisibility(View.VISIBLE);
        }
        spinner.setLayoutParams(layoutParams);

        // The first entry is a placeholder with value "-1"
        String allOptions = "[--Select--]|"+options;
        // Options "Red|Blue" with values "r|b" give labels [--Select--, Red, Blue] and vals [-1,
        // r, b], so each label's index also indexes its value.
        String allValues ="-1|"+ values;
        String[] optionLabels = allOptions.split("\\|");
        vals = allValues.split("\\|");
          adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, optionLabels);
        adapter.setDropDownViewResource(R.layout.spinner_item);
        spinner.setAdapter(adapter);


        if (!TextUtils.isEmpty(val))
        {
            // If val matches several entries, the last match wins. selectedPosition records the
            // starting position.
            for (int i = 0; i < vals.length; i++) {
                if (vals[i].equals(val)) {
                    spinner.setSelection(i);
                    selectedPosition=i;
                }
            }
        }
        // The initial value, even if empty, is recorded under the bean's uid before any selection
        // happens.
        context.formMap.put(bean.uid, val);
        try {
            // Only rules-backed dependents are handled at construction; plain dependents are left
            // to the selection callback. Any exception here, such as one from a null dependon_id,
            // is logged and stops the remaining controls from being processed.
            for (OrbeonFormUIControlBean c : controlList) {
                if(!TextUtils.isEmpty(c.rules)) {
                   if (c.dependon_id.equals(bean.uid)) {
                        if(!TextUtils.isEmpty(val)&&!val.equals("-1")) {
                            c.isVisible = "true";
                            // The table id is the text after the last "s" in rules, so "rules12"
                            // gives "12"; the query result becomes both the options and the values
                            // of the dependent control.
                            String table_id = c.rules.substring(c.rules.lastIndexOf("s") + 1);
                            String queryRules = DataDBDao.getInstance(context).queryRules(table_id, val);

                            c.options = queryRules;
                            c.values = queryRules;
                        }
                    }

                }
          }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                try {
                    // Activity data is saved before this control's new value is put into formMap
                    // and bean.value.
                    context.saveData(controls);

                    // Styles the item view shown in the closed spinner; the cast assumes that view
                    // is a TextView.
                    TextView tv = (TextView) view;
                    tv.setTypeface(FontUtils.getTypefaceLight(context));
                    tv.setTextColor(getResources().getColor(R.color.text_color_gray));
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(
                            R.dimen.form_appcontent_size));
                    String vl = vals[i];

                    context.formMap.remove(bean.uid);

                    context.formMap.put(bean.uid, vl);
                    bean.value = vl;
                    // Dependents without rules become visible only when their dependon_value
                    // equals the new value, and are hidden otherwise. Dependents with rules become
                    // visible and reload their options for any value except the "-1" placeholder,
                    // which leaves their visibility as it was.
                    for (OrbeonFormUIControlBean b : controlList) {
                        if (!TextUtils.isEmpty(b.dependon_id) && !TextUtils.isEmpty(bean.uid) && !TextUtils.isEmpty(b.dependon_value) && !TextUtils.isEmpty(vl)) {
                            if (TextUtils.isEmpty(b.rules)) {
                                if (b.dependon_id.equals(bean.uid) && b.dependon_value.equals(vl)) {
                                    b.isVisible = "true";
                                } else if (b.dependon_id.equals(bean.uid) && !b.dependon_value.equals(vl)) {
                                    b.isVisible = "false";
                                }
                            } else {
                                if (b.dependon_id.equals(bean.uid) && !TextUtils.isEmpty(vl)&&!vl.equals("-1")) {
                                    b.isVisible = "true";
                                    String table_id = b.rules.substring(b.rules.lastIndexOf("s") + 1);
                                    String queryRules = DataDBDao.getInstance(context).queryRules(table_id, vl);
                                    b.options = queryRules;
                                    b.values = queryRules;

                                }
                            }

                        }

                    }
                    // Spinner reports its initial selection through this callback. Comparing
                    // against selectedPosition avoids a redraw then and only redraws when the
                    // position really changes.
                    if(selectedPosition!=i) {
                        selectedPosition=i;
                        context.redrawForm();
                    }

                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }
            }


            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                // With no selection the uid's entry is removed, so formMap holds no value for this
                // control.
                context.formMap.remove(bean.uid);

            }
        });

        addView(label);

        addView(spinner);
        setPadding(0, 0, 0, 40);

    }

    public XmlGuiPickOne(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public String getValue() {
        try {
            // Position 0 is the placeholder, so it reads as an empty string rather than "-1"; any
            // exception, such as from a spinner never created by the attribute constructor, also
            // yields "".
            return spinner.getSelectedItemPosition() != 0 ? vals[spinner.getSelectedItemPosition()] : "";
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return "";
    }

}
