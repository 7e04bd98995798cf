/*
 * Builds a read-only form row: a label above a white text panel whose text and stored value depend
 * on the bean. When the bean's type_status is "1" the panel shows a line built from the Weather
 * object's temperature, wind speed and text; otherwise it shows the bean's options string. Either
 * way, the text shown is copied into bean.value.
 */
package com.e2e.project.e2e.orbeon.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.e2e.project.e2e.R;
import com.e2e.project.e2e.orbeon.module.OrbeonFormUIControlBean;
import com.e2e.project.e2e.orbeon.module.Weather;
import com.e2e.project.e2e.ui.views.TextViewExtraLight;
import com.e2e.project.e2e.ui.views.TextViewLight;

public class XmlGuiLabel extends LinearLayout {
    TextView label,msg;
    OrbeonFormUIControlBean bean;
    Weather weather;

    public XmlGuiLabel(Context context, String txt,String options, OrbeonFormUIControlBean bean, Weather weather, int index) {
        super(context);
        setOrientation(LinearLayout.VERTICAL);
        setBackgroundResource(R.color.pale_violet_red);
        LayoutParams layoutParams1 = new LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);

        setLayoutParams(layoutParams1);
        this.bean = bean;
        this.weather = weather;
        setGravity(Gravity.CENTER_VERTICAL);
           // The same params object is given to both the message and the label, so both get these
           // margins.
           LayoutParams labl1 = new LayoutParams(
                   LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
           labl1.topMargin=40;
           labl1.leftMargin=30;
           labl1.rightMargin=30;
            label = new TextViewExtraLight(context);
           msg=new TextViewLight(context);
           msg.setLayoutParams(labl1);

           msg.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(
                   R.dimen.form_appcontent_size));
           msg.setTextColor(getResources().getColor(R.color.text_color_gray));
        label.setLayoutParams(labl1);
           msg.setBackgroundResource(R.color.white);
           msg.setPadding(20,40,0,40);
         label.setGravity(Gravity.CENTER_VERTICAL);
         label.setText(txt);
         // type_status "1" selects the weather line, so temp 20, speed 5 and text Sunny give
         // "temp:20   wind:5   text:Sunny"; any other value shows bean.options rather than the
         // options argument.
         if(bean.type_status.equals("1"))
            {
                msg.setText("temp:"+weather.temp+"   wind:"+weather.speed+"   text:"+weather.text+"");
                bean.value = "temp:"+weather.temp+"   wind:"+weather.speed+"   text:"+weather.text+"";
            }
         else
         {
             msg.setText(bean.options);
             bean.value = bean.options;
         }

        label.setPadding(0, 0, 0, 8);

        label.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(
                R.dimen.form_appname_size));
        label.setTextColor(getResources().getColor(R.color.form_appname_color));



        addView(label);
        addView(msg);
        setPadding(0, 0, 0, 40);

    }

    public XmlGuiLabel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    /**
     * For weather rows the string is rebuilt from the current Weather fields, so it reflects any
     * changes made to weather after construction; other rows return bean.value, which the
     * constructor set to bean.options.
     */
    public String getValue()
    {
        return bean.type_status.equals("1")?"temp:"+weather.temp+"   wind:"+weather.speed+"   text:"+weather.text+"":bean.value;
    }


}
