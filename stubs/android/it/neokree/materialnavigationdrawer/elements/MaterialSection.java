// Stand-in for the MaterialNavigationDrawer library: one drawer row (icon, title, badge) and its fragment.
package it.neokree.materialnavigationdrawer.elements;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MaterialSection {

    private final String title;
    private final Fragment target;
    private final LinearLayout view;
    private final TextView badge;
    private int color;
    private int colorDark;
    private boolean hasColor;

    public MaterialSection(Context context, String title, int icon, Fragment target) {
        this.title = title;
        this.target = target;
        float density = context.getResources().getDisplayMetrics().density;
        int pad = (int) (16 * density);

        view = new LinearLayout(context);
        view.setOrientation(LinearLayout.HORIZONTAL);
        view.setGravity(Gravity.CENTER_VERTICAL);
        view.setPadding(pad, 0, pad, 0);
        view.setMinimumHeight((int) (48 * density));

        ImageView iconView = new ImageView(context);
        iconView.setImageResource(icon);
        int size = (int) (24 * density);
        view.addView(iconView, new LinearLayout.LayoutParams(size, size));

        TextView titleView = new TextView(context);
        titleView.setText(title);
        titleView.setPadding(pad, 0, pad, 0);
        view.addView(titleView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));

        badge = new TextView(context);
        view.addView(badge);
    }

    public String getTitle() {
        return title;
    }

    public Fragment getTargetFragment() {
        return target;
    }

    public View getView() {
        return view;
    }

    public MaterialSection setSectionColor(int color, int colorDark) {
        this.color = color;
        this.colorDark = colorDark;
        hasColor = true;
        return this;
    }

    public boolean hasSectionColor() {
        return hasColor;
    }

    public int getSectionColor() {
        return color;
    }

    public int getSectionColorDark() {
        return colorDark;
    }

    public MaterialSection setNotifications(int notifications) {
        badge.setText(notifications < 1 ? "" : String.valueOf(notifications));
        return this;
    }
}
