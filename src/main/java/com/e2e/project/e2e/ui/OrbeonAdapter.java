/*
 * Shows, as a flat list, the forms of the first Orbeon app held by OrbeonFormHelper. Apps are
 * sorted by appname and each app's forms by formname, both ignoring case. The sorting happens when
 * the adapter is built and again in updateOrbeonData, which swaps in a new list on the UI thread
 * and redraws. The adapter registers as a form-change listener when built and must call release to
 * unregister. Its two callback methods are empty, so new data reaches it only through
 * updateOrbeonData.
 */
package com.e2e.project.e2e.ui;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.e2e.Entity.EService;
import com.e2e.project.e2e.R;
import com.e2e.project.e2e.orbeon.OrbeonFormHelper;
import com.e2e.project.e2e.orbeon.module.JobsBean;
import com.e2e.project.e2e.orbeon.module.OrbeonAppBean;
import com.e2e.project.e2e.orbeon.module.OrbeonFormBean;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OrbeonAdapter extends BaseAdapter implements  OrbeonFormHelper.OrbeonFormChangeListener {
    static final Logger logger = LoggerFactory.getLogger(OrbeonAdapter.class);
    private Activity activity;
    LayoutInflater inflater;
    private  final ComparatorGroupByName<OrbeonAppBean> mGroupComparator = new ComparatorGroupByName<OrbeonAppBean>();
    private final ComparatorChildByName<OrbeonFormBean> mChildComparator = new ComparatorChildByName<OrbeonFormBean>();
    /**
     * Sorted in place; only the element at index 0 feeds the rows.
     */
    private List<OrbeonAppBean> orbeonApps;

    public OrbeonAdapter(Activity activity) {
        this.activity = activity;
        inflater = LayoutInflater.from(activity);
        // Collections.sort below reorders whichever list object the helper returned, along with
        // each app's forms list.
        orbeonApps = OrbeonFormHelper.getInstance().getOrbeonAppList();
        OrbeonFormHelper.getInstance().addOrbeonFormChangeListener(this);

        if (orbeonApps != null) {
            Collections.sort(orbeonApps, mGroupComparator);
            for(OrbeonAppBean appBean : orbeonApps){
                Collections.sort(appBean.forms, mChildComparator);
            }
        }
    }

    public void release() {
        OrbeonFormHelper.getInstance().removeOrbeonFormChangeListener(this);
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Caches a row's child views in the row's tag, so recycled rows skip findViewById.
     */
    static class ViewHolder {
        ImageView arrow;
        ImageView image;
        TextView nickTextView;
        TextView trendsTextView;

        ViewHolder() {
        }
    }

    private static class ComparatorChildByName<T> implements Comparator<T> {
        public ComparatorChildByName() {
        }

        @Override
        public int compare(T c1, T c2) {
            // Casts to OrbeonFormBean whatever T is. Because case is ignored, "apply" sorts before
            // "Budget".
            OrbeonFormBean child1 = (OrbeonFormBean) c1;
            OrbeonFormBean child2 = (OrbeonFormBean) c2;
            return child1.formname.compareToIgnoreCase(child2.formname);
        }
    }

    /**
     * Replaces the list by reference and sorts it in place on the UI thread. A null list leaves
     * getCount at 0, so the view empties.
     */
    public void updateOrbeonData(final List<OrbeonAppBean> orbeonAppList) {
        this.activity.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    orbeonApps = orbeonAppList;
                    if (orbeonApps != null) {
                        Collections.sort(orbeonApps, mGroupComparator);
                        for(OrbeonAppBean appBean : orbeonApps){
                            Collections.sort(appBean.forms, mChildComparator);
                        }
                    }
                    notifyDataSetChanged();
                } catch (Exception e) {
                    logger.error(e.getMessage(), e);
                }
            }
        });
    }

    private static class ComparatorGroupByName<T> implements Comparator<T> {
        public ComparatorGroupByName() {
        }

        @Override
        public int compare(T c1, T c2) {
            // Casts to OrbeonAppBean and orders apps by appname, ignoring case; the app that sorts
            // first is the only one shown.
            OrbeonAppBean group1 = (OrbeonAppBean) c1;
            OrbeonAppBean group2 = (OrbeonAppBean) c2;
            return group1.appname.compareToIgnoreCase(group2.appname);
        }
    }

    @Override
    public void onOrbeonFormChange(List<OrbeonAppBean> orbeonAppBeanList, JobsBean jobsBeans) {

    }

    @Override
    public void onOrbeonFormChange(List<EService> appBeanList) {

    }

    @Override
    public int getCount() {
        // Counts only the first app's forms. A null or empty app list gives 0.
        return orbeonApps != null && orbeonApps.size() > 0 ? orbeonApps.get(0).forms.size() : 0;
    }

    @Override
    public OrbeonFormBean getItem(int position) {
        // Returns null when orbeonApps is null, when the first app's forms list is null, or when
        // the position is past its end.
        if (this.orbeonApps != null) {
            OrbeonAppBean appBean = this.orbeonApps.get(0);
            if (appBean.forms != null && position < appBean.forms.size()) {
                return appBean.forms.get(position);
            }
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder convertViewHolder;
        // Inflates and caches a holder only when there is no view to recycle; recycled views reuse
        // the holder stored in their tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.buddy_listview_child_item, null);
            convertViewHolder = new ViewHolder();
            convertViewHolder.arrow = (ImageView) convertView.findViewById(R.id.arrow);
            convertViewHolder.image = (ImageView) convertView.findViewById(R.id.buddy_listview_child_avatar);
            convertViewHolder.nickTextView = (TextView) convertView.findViewById(R.id.buddy_listview_child_nick);
            convertViewHolder.trendsTextView = (TextView) convertView.findViewById(R.id.buddy_listview_child_trends);

            convertView.setTag(convertViewHolder);
        } else {
            convertViewHolder = (ViewHolder) convertView.getTag();
        }

        convertViewHolder.arrow.setVisibility(View.VISIBLE);
        convertViewHolder.nickTextView.setText(getItem(position).formname);
        // TextUtils.isEmpty treats null and "" alike. Such forms get the survey icon, and the rest
        // get the workflow icon.
        if (TextUtils.isEmpty(getItem(position).form.workflowid)){
            convertViewHolder.image.setImageResource(R.drawable.ic_survey);
        }else{
            convertViewHolder.image.setImageResource(R.drawable.workflow_icon);
        }
        // INVISIBLE hides the trends text but keeps its space in the row.
        convertViewHolder.trendsTextView.setVisibility(View.INVISIBLE);
        return convertView;
    }
}
