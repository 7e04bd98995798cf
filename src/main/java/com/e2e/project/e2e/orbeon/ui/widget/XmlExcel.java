/*
 * Builds an editable table from a JSON description and writes the edited cells back out as JSON.
 * The constructor parses the options string into an Option with row and column counts and header
 * labels, plus an optional saved value with earlier cell text. It then lays out a header row and
 * one row of EditText cells per data row, inside a horizontal scroll view under a label. getValue
 * walks the same view tree in the same order, collects the data cells into opt.rowlist and returns
 * the JSON with its quotes escaped.
 */
package com.e2e.project.e2e.orbeon.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.e2e.project.e2e.R;
import com.e2e.project.e2e.orbeon.module.OrbeonFormUIControlBean;
import com.e2e.project.e2e.ui.views.TextViewExtraLight;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.List;

public class XmlExcel extends LinearLayout {
    String tag = XmlExcel.class.getName();
    /**
     * The parsed table description, which getValue also fills with cell text and serializes.
     */
    private Option opt;
    List<RatingBar> bars = new ArrayList<RatingBar>();
    OrbeonFormUIControlBean bean;
    /**
     * Holds one child LinearLayout per table row, header first; getValue relies on this order and
     * on each row's cell order.
     */
    private LinearLayout group_layout;
    LayoutInflater inflater;
    TextView label;
    List<String> list;

    /**
     * Inflation constructor; it builds no table and leaves group_layout and opt unset.
     */
    public XmlExcel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XmlExcel(
            Context context,
            String labelText,
            String options,
            String values,
            String value,
            OrbeonFormUIControlBean bean,
            int index_)
    {
        super(context);
        setOrientation(VERTICAL);
        setBackgroundResource(R.color.pale_violet_red);
        LayoutParams linearParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        setLayoutParams(linearParams);
        this.bean = bean;
        this.inflater = LayoutInflater.from(context);
        list = new ArrayList<String>();

        label = new TextViewExtraLight(context);
        LayoutParams labelParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        labelParams.topMargin = 40;
        labelParams.leftMargin = 30;
        labelParams.rightMargin = 30;
        label.setLayoutParams(labelParams);
        label.setGravity(Gravity.CENTER_VERTICAL);
        label.setText(labelText);
        label.setPadding(0, 0, 0, 8);
        label.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(
                R.dimen.form_appname_size));
        label.setTextColor(getResources().getColor(R.color.form_appname_color));

        LayoutParams horizontalScrollView_Params = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        horizontalScrollView_Params.leftMargin = 30;
        horizontalScrollView_Params.rightMargin = 30;
        HorizontalScrollView horizontalScrollView = new HorizontalScrollView(context);
        horizontalScrollView.setLayoutParams(horizontalScrollView_Params);

        LayoutParams childContainParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        LayoutParams childParams = new LayoutParams(context.getResources().getDimensionPixelSize(
                R.dimen.excel_item_width), context.getResources().getDimensionPixelSize(
                R.dimen.excel_item_height));
        // One-pixel gaps between cells, together with group_layout's gray background and its right
        // and bottom padding, show as grid lines around the white cells.
        childContainParams.topMargin = 1;
        childContainParams.bottomMargin = 0;
        childParams.leftMargin = 1;
        childParams.rightMargin = 0;
        try {
            Gson gson = new Gson();
            // Every backslash is removed before parsing, which reverses the quote escaping that
            // getValue adds.
            opt = gson.fromJson(options.replace("\\", ""),
                    Option.class);
            Option saved = null;
            // A stored value is parsed the same way. An empty or null value leaves saved null, so
            // all data cells start blank.
            if (!TextUtils.isEmpty(value)) {
                saved = gson.fromJson(value.replace("\\", ""),
                        Option.class);
            }
            LayoutParams group_Params = new LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT);

            group_layout = new LinearLayout(context);
            group_layout.setOrientation(VERTICAL);
            group_layout.setBackgroundColor(Color.GRAY);
            group_layout.setLayoutParams(group_Params);
            group_layout.setPadding(0, 0, 1, 1);
            horizontalScrollView.addView(group_layout);

            if (opt != null) {
                // Both loops run one past their count: row 0 is the header and column 0 holds row
                // numbers. Example: row 2 and column 3 give 3 lines of 4 cells each.
                for (int i = 0; i < opt.row + 1; i++) {
                    LinearLayout linearlayout = new LinearLayout(
                            context);
                    linearlayout.setOrientation(LinearLayout.HORIZONTAL);
                    linearlayout.setLayoutParams(childContainParams);
                    for (int j = 0; j < opt.column + 1; j++) {

                        if (i == 0) {
                            TextView textView = new TextView(context);
                            textView.setLayoutParams(childParams);
                            textView.setBackgroundColor(Color.WHITE);
                            textView.setGravity(Gravity.CENTER);
                            textView.setTextColor(getResources().getColor(R.color.form_appname_color));

                            // The corner cell stays blank; header cell j shows columnlist entry
                            // j-1, so columnlist needs at least column entries.
                            if (j != 0 && opt.columnlist != null) {
                                textView.setText(opt.columnlist.get(j - 1));
                            }
                            linearlayout.addView(textView);
                        } else {
                            EditText editText = new EditText(context);
                            editText.setLayoutParams(childParams);
                            editText.setBackgroundColor(Color.WHITE);
                            editText.setGravity(Gravity.CENTER);
                            editText.setTextColor(getResources().getColor(R.color.form_appname_color));
                            // The first cell of each data row shows its 1-based row number and
                            // cannot be edited.
                            if (j == 0) {
                                editText.setText(i + "");
                                editText.setEnabled(false);
                                editText.setFocusable(false);
                            } else {
                                // Cell (i, j) maps to saved rowlist entry i-1, item j-1, offset by
                                // the header row and the number column.
                                if (saved != null && saved.rowlist != null) {
                                    try {
                                        editText.setText(
                                            saved.rowlist.get(i - 1).get(j - 1));
                                    } catch (java.lang.Exception e) {
                                        // cells missing from the stored value stay empty
                                    }
                                } else {
                                    editText.setText("");
                                }
                                editText.setEnabled(true);
                                editText.setFocusable(true);
                            }

                            linearlayout.addView(editText);
                        }
                    }
                    group_layout.addView(linearlayout);
                }
            }
        } catch (JsonSyntaxException e) {
            e.printStackTrace();

        }
        addView(label);
        addView(horizontalScrollView);
        setPadding(0, 0, 0, 40);
    }

    public String getValue() {
        try {
            List<List<String>> listParent = new ArrayList<List<String>>();
            // Row 0 and column 0 are skipped, so each data row yields only its editable cells.
            // Example: a table with 2 rows and 3 columns gives [[a,b,c],[d,e,f]].
            for (int i = 0; i < group_layout.getChildCount(); i++) {
                List<String> etList = new ArrayList<String>();
                for (int j = 0; j < ((LinearLayout) group_layout.getChildAt(i)).getChildCount(); j++) {
                    if (i != 0 && j != 0) {
                        etList.add(((EditText) ((LinearLayout) group_layout
                                .getChildAt(i)).getChildAt(j)).getText().toString());
                    }
                }
                if (i != 0) {
                    listParent.add(etList);
                }
            }
            // Replaces any saved rowlist with the current cell text, so opt holds the latest edits
            // after this call.
            opt.rowlist = listParent;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Each double quote gets a backslash in front, so the result can be passed back in as the
        // saved value and parsed after stripping.
        return new Gson().toJson(opt).replace("\"", "\\\"");
    }

    /**
     * Gson fills these members from the JSON fields of the same names.
     */
    class Option {
        public int column;
        public int row;
        public List<String> columnlist;
        public List<List<String>> rowlist;
    }

}
