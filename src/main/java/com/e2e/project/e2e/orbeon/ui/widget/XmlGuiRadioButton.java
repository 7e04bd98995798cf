/*
 * Builds a radio-button row for a form in which each button carries its stored value as its tag,
 * and keeps the activity's formMap and dependent controls in step with the checked value. The
 * constructor splits pipe-separated labels and values, preselects the button whose value equals
 * the given one and runs one dependency pass. Each later check change saves activity data, records
 * the new value, repeats the dependency pass and may redraw the form. getValue reads the tag of
 * the checked button.
 */
package com.e2e.project.e2e.orbeon.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.e2e.project.e2e.R;
import com.e2e.project.e2e.orbeon.db.DataDBDao;
import com.e2e.project.e2e.orbeon.module.OrbeonFormUIControlBean;
import com.e2e.project.e2e.orbeon.ui.local.BaseFormActivity;
import com.e2e.project.e2e.ui.views.TextViewExtraLight;
import com.e2e.project.e2e.utils.FontUtils;

import java.util.List;

public class XmlGuiRadioButton extends LinearLayout {
     BaseFormActivity context;
    List<OrbeonFormUIControlBean> controlList;
    RadioGroup radioGroup;
    /**
     * Values parallel to the option labels; vals[i] is the tag of the button whose id is i.
     */
    private String[] vals;
    TextView label;
    OrbeonFormUIControlBean bean;
    public XmlGuiRadioButton(final BaseFormActivity context, String txt, String options, String values, String val, OrbeonFormUIControlBean bean, final List<OrbeonFormUIControlBean> controls, int index) {
        super(context);
        setOrientation(LinearLayout.VERTICAL);
        setBackgroundResource(R.color.pale_violet_red);
        LayoutParams layoutParams1 = new LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);

        setLayoutParams(layoutParams1);
        this.context = context;
        this.bean = bean;
        this.controlList = controls;
        label=new TextViewExtraLight(context);
        LayoutParams labl = new LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        labl.topMargin=40;
        labl.leftMargin=30;
        labl.rightMargin=30;
        label.setLayoutParams(labl);
        label.setGravity(Gravity.CENTER_VERTICAL);
        label.setText(txt);
        label.setPadding(0, 0,0,8);

        label.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(
                R.dimen.form_appname_size));
        label.setTextColor(getResources().getColor(R.color.form_appname_color));

        String[] optionLabels = options.split("\\|");

        // Unlike the dropdown row there is no placeholder, so index 0 is the first real option.
        vals = values.split("\\|");
        RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.FILL_PARENT, RadioGroup.LayoutParams.WRAP_CONTENT);
        LayoutParams groupParams = new LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        groupParams.setMargins(20, 0, 20, 0);
        layoutParams.setMargins(20, 20, 20, 20);
        layoutParams.topMargin=15;

        // labl was already set on the label; this change still applies because the label holds the
        // same params object.
        labl.bottomMargin=15;
        radioGroup = new RadioGroup(context);
        radioGroup.setBackgroundResource(R.color.white);

        radioGroup.setLayoutParams(groupParams);
        radioGroup.setPadding(0,0,0,10);
        for (int i = 0; i < optionLabels.length; i++) {

            RadioButton radioButton = new RadioButton(context);
            // Button ids equal their index, which lets check(j) below select by value index and
            // ties each id back to vals.
            radioButton.setId(i);
            radioButton.setLayoutParams(layoutParams);
            // Hide the default button and show the selector drawable on the right instead
            radioButton.setButtonDrawable(getResources().getDrawable(android.R.color.transparent));

            Drawable drawable = context.getResources().getDrawable(R.drawable.radiobutton_bg_selector);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            radioButton.setCompoundDrawables(null, null, drawable, null);
            radioButton.setText(optionLabels[i]);
            radioButton.setTextColor(getResources().getColor(R.color.text_color_gray));
            radioButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(
                    R.dimen.form_appcontent_size));
            radioButton.setTypeface(FontUtils.getTypefaceLight(context));
            radioButton.setTag(vals[i]);
            radioGroup.addView(radioButton);
        }
        if (!TextUtils.isEmpty(val))
        {
            // If several values equal val, the last match is the one checked.
            for (int j = 0; j < vals.length; j++) {
                if (vals[j].equals(val)) {
                    radioGroup.check(j);
                }
            }
        }
        // Stores the initial value, even if empty, before the dependency pass.
        context.formMap.put(bean.uid, val);
        // A dependent is considered only when its dependon_id and dependon_value, this bean's uid
        // and val are all non-empty. Without rules it is shown when dependon_value equals val and
        // hidden otherwise; with rules it is shown and its options and values are reloaded for the
        // table id found after the last "s" in rules.
        for(OrbeonFormUIControlBean b:controlList)
        {
            if(!TextUtils.isEmpty(b.dependon_id)&&!TextUtils.isEmpty(bean.uid)&&!TextUtils.isEmpty(b.dependon_value)&&!TextUtils.isEmpty(val))
            {
                if(TextUtils.isEmpty(b.rules)) {
                    if (b.dependon_id.equals(bean.uid) && b.dependon_value.equals(val)) {
                        b.isVisible = "true";
                    } else if (b.dependon_id.equals(bean.uid) && !b.dependon_value.equals(val)) {
                        b.isVisible = "false";
                    }
                }
                else
                {
                    if (b.dependon_id.equals(bean.uid)&&!TextUtils.isEmpty(val)){
                        b.isVisible="true";
                        String table_id=b.rules.substring(b.rules.lastIndexOf("s")+1);
                        String queryRules = DataDBDao.getInstance(context).queryRules(table_id,val);

                        b.options = queryRules;
                        b.values = queryRules;
                    }
                }
            }
        }
        // The listener is attached after the preselection above, so that initial check does not
        // fire it.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // Activity data is saved before the new value reaches formMap and bean.value.
                context.saveData(controls);
                // The checked button's tag holds its value from vals; the lookup uses the group's
                // checked id rather than the callback's argument.
                String vl = ((RadioButton)findViewById(radioGroup.getCheckedRadioButtonId())).getTag().toString();
                context.formMap.remove(bean.uid);
                context.formMap.put(bean.uid, vl);
                bean.value = vl;
                boolean needRedraw=false;
                for(OrbeonFormUIControlBean b:controlList)
                {
                    if(!TextUtils.isEmpty(b.dependon_id)&&!TextUtils.isEmpty(bean.uid)&&!TextUtils.isEmpty(b.dependon_value)&&!TextUtils.isEmpty(vl))
                    {
                        // needRedraw becomes true for any control that passes the emptiness
                        // checks, whether or not it depends on this bean, so one such control
                        // anywhere in the list triggers a redraw.
                        needRedraw=true;
                        if(TextUtils.isEmpty(b.rules)) {
                            if (b.dependon_id.equals(bean.uid) && b.dependon_value.equals(vl)) {
                                b.isVisible = "true";
                            } else if (b.dependon_id.equals(bean.uid) && !b.dependon_value.equals(vl)) {
                                b.isVisible = "false";
                            }
                        }
                        else
                        {
                            if (b.dependon_id.equals(bean.uid)&&!TextUtils.isEmpty(vl)){
                                b.isVisible="true";
                                String table_id=b.rules.substring(b.rules.lastIndexOf("s")+1);
                                String queryRules = DataDBDao.getInstance(context).queryRules(table_id,vl);

                                b.options = queryRules;
                                b.values = queryRules;
                            }
                        }
                    }
                }
                if(needRedraw)
                {
                    context.redrawForm();
                }
            }
        });
        addView(label);
        addView(radioGroup);
        setPadding(0,0,0,40);
    }

    public XmlGuiRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public String getValue() {

        try {
            // With nothing checked the group reports no id and no button is found, so the
            // resulting exception is caught and the method returns "".
            return (((RadioButton)findViewById(radioGroup.getCheckedRadioButtonId())).getTag().toString()== null?"":((RadioButton)findViewById((radioGroup.getCheckedRadioButtonId()))).getTag().toString());
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return "";
    }
}
