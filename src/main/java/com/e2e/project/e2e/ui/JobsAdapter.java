/*
 * Feeds a two-level expandable list of jobs: six fixed group headings read from string resources,
 * each backed by one list in the current JobsBean. It starts with the bean cached by JobsHelper
 * and registers with the jobs data sink, whose callbacks reach updateJobsData. Each update
 * replaces the bean on the UI thread, drops pending assignments that are verified and done, and
 * refreshes the list. release undoes the sink registration.
 */
package com.e2e.project.e2e.ui;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.e2e.fetcher.JobsDataSink;
import com.e2e.fetcher.JobsFetcher;
import com.e2e.project.e2e.R;
import com.e2e.project.e2e.orbeon.JobsHelper;
import com.e2e.project.e2e.orbeon.module.JobsBean;
import com.e2e.project.e2e.orbeon.module.JobsEnity;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JobsAdapter extends BaseExpandableListAdapter implements JobsDataSink.JobsChangeListener {
    static final Logger logger = LoggerFactory.getLogger(JobsAdapter.class);
    public JobsBean jobsBean;
    private Activity activity;
    private JobsDataSink dataSink;
    LayoutInflater inflater;
    /**
     * Fixed at six entries. Group positions 0 to 5 select the same six bean lists in
     * getChildrenCount and getChild.
     */
    private String[] groupsList = new String[6];
    public static final String MESSAGE_JSON = "MESSAGE_JSON";
    public static final String GOTOMESSAGE = "isgoto";

    public Map<String, Boolean> checkedMap = new HashMap<String, Boolean>();

    public JobsAdapter(Activity activity) {
        super();
        this.activity = activity;
        inflater = LayoutInflater.from(activity);
        groupsList[0] = activity.getResources().getString(R.string.create_new_ticket);
        groupsList[1] = activity.getResources().getString(R.string.my_task_list);
        groupsList[2] = activity.getResources().getString(R.string.pending_assignment);
        groupsList[3] = activity.getResources().getString(R.string.my_request);
        groupsList[4] = activity.getResources().getString(R.string.my_completed_tasks);
        groupsList[5] = activity.getResources().getString(R.string.my_completed_requests);

        // May be null. getChildrenCount counts a null bean or a null list as zero children.
        jobsBean = JobsHelper.getInstance().getJobsApps();
        dataSink = JobsFetcher.getInstance().getJobsDataSink();
        // Registration happens in the constructor, so each new adapter stays registered as a
        // listener until release is called.
        dataSink.registerListener(this, true);
    }

    public void release() {
        dataSink.unregisterListener(this);
    }

    @Override
    public int getGroupCount() {
        return groupsList.length;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Example: a bean whose mytasklist holds 3 items and whose myrequest is null gives 3 for
        // group 1 and 0 for group 3. Positions outside 0 to 5 also give 0.
        int num = 0;
        switch (groupPosition) {
            case 0:
                if (jobsBean != null && jobsBean.createnewticket != null) {
                    num = jobsBean.createnewticket.size();
                }
                break;
            case 1:
                if (jobsBean != null && jobsBean.mytasklist != null) {
                    num = jobsBean.mytasklist.size();
                }
                break;
            case 2:
                if (jobsBean != null && jobsBean.pendingassignment != null) {
                    num = jobsBean.pendingassignment.size();
                }
                break;
            case 3:
                if (jobsBean != null && jobsBean.myrequest != null) {
                    num = jobsBean.myrequest.size();
                }
                break;
            case 4:
                if (jobsBean != null && jobsBean.mycompletedtasks != null) {
                    num = jobsBean.mycompletedtasks.size();
                }
                break;
            case 5:
                if (jobsBean != null && jobsBean.mycompletedrequests != null) {
                    num = jobsBean.mycompletedrequests.size();
                }
                break;
        }
        return num;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public String getGroup(int groupPosition) {
        return groupsList[groupPosition];
    }

    @Override
    public JobsEnity getChild(int groupPosition, int childPosition) {
        // The list view only asks for positions below getChildrenCount, so null lists, which count
        // as zero, are never read here. A group outside 0 to 5 returns null.
        JobsEnity enity = null;
        switch (groupPosition) {
            case 0:
                enity = jobsBean.createnewticket.get(childPosition);
                break;
            case 1:
                enity = jobsBean.mytasklist.get(childPosition);
                break;
            case 2:
                enity = jobsBean.pendingassignment.get(childPosition);
                break;
            case 3:
                enity = jobsBean.myrequest.get(childPosition);
                break;
            case 4:
                enity = jobsBean.mycompletedtasks.get(childPosition);
                break;
            case 5:
                enity = jobsBean.mycompletedrequests.get(childPosition);
                break;
        }
        return enity;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // Each call inflates a fresh row instead of reusing convertView, and every child row shows
        // the same checked radio icon.
        View listRow_child = inflater.inflate(R.layout.jobs_listview_child_item, null);
        ImageView img_checked = (ImageView) listRow_child.findViewById(R.id.jobs_listview_child_avatar);
        img_checked.setImageResource(R.drawable.btn_radio_checked);
        TextView nickTextView = (TextView) listRow_child.findViewById(R.id.jobs_listview_child_nick);
        nickTextView.setText(getChild(groupPosition, childPosition).name);
        return listRow_child;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View listRow_group = inflater.inflate(R.layout.jobs_listview_group_item, null);
        TextView groupNameTextView = (TextView) listRow_group.findViewById(R.id.jobs_listview_group_name);
        groupNameTextView.setText(getGroup(groupPosition));

        ImageView groupImage = (ImageView) listRow_group.findViewById(R.id.jobs_listview_group_image);
        groupImage.setImageResource(R.drawable.ic_datepicker);
        ImageView image = (ImageView) listRow_group
                .findViewById(R.id.jobs_listview_arrow);
        // The arrow follows the expanded state the list passes in for this group.
        if (!isExpanded) {
            image.setImageResource(R.drawable.ic_group_closed);
        } else {
            image.setImageResource(R.drawable.ic_group_opened);
        }
        return listRow_group;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }


    public void updateJobsData(final JobsBean bean) {
        // Callers may be off the UI thread, so the work is posted with runOnUiThread. The bean is
        // then swapped on the same thread the list reads it from.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (bean != null) {
                        // jobsBean is replaced before filtering. A null pendingassignment has
                        // nothing to filter. If it cannot remove items, the exception is logged,
                        // the new bean stays in place, and notifyDataSetChanged is skipped.
                        // Filtering changes the passed bean's list in place.
                        jobsBean = bean;
                        // Drop pending assignments that are already verified and done
                        if (bean.pendingassignment != null) {
                            // Items are removed through the iterator because removing from the
                            // list inside a for-each loop throws ConcurrentModificationException.
                            Iterator<JobsEnity> iterator = bean.pendingassignment.iterator();
                            while (iterator.hasNext()) {
                                JobsEnity enity = iterator.next();
                                // Both fields must be exactly "Y". Calling equals on the literal
                                // also handles a null field, which keeps the item. Example:
                                // verification_result "Y" with job_status "N" stays listed.
                                if ("Y".equals(enity.verification_result) && "Y".equals(enity.job_status)) {
                                    iterator.remove();
                                }
                            }
                        }
                        // Runs after filtering, so the redrawn list shows the filtered pending
                        // group.
                        JobsAdapter.this.notifyDataSetChanged();

                    }
                } catch (Exception e) {
                    logger.error(e.getMessage(), e);
                }
            }
        });
    }

    @Override
    public void onJobsChange(JobsBean jobsBean) {
        // Sink callback that forwards to updateJobsData, which does the switch to the UI thread.
        updateJobsData(jobsBean);
    }
}
