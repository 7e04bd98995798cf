package com.e2e.project.e2e.ui;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.e2e.fetcher.WorkflowBaseDataSink;
import com.e2e.fetcher.WorkflowFetcher;
import com.e2e.project.e2e.R;
import com.e2e.project.e2e.orbeon.MessageApprovesHelper;
import com.e2e.project.e2e.orbeon.WorkflowHelper;
import com.e2e.project.e2e.orbeon.module.MessageapprovesBean;
import com.e2e.project.e2e.orbeon.module.Messageapproves;
import com.e2e.project.e2e.orbeon.module.WorkflowAppBean;
import com.e2e.project.e2e.orbeon.module.WorkflowAppForm;
import com.e2e.utils.IconUtils;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Four groups: 0 approves, 1 applicants, 2 ccs (workflow forms) and 3 message approvals.
 */
public class WorkflowAdapter extends BaseExpandableListAdapter implements WorkflowBaseDataSink.WorkflowChangeListener {
    static final Logger logger = LoggerFactory.getLogger(WorkflowAdapter.class);
    public WorkflowAppBean workflowApps;
    public MessageapprovesBean messageapprovesBean;
    private Activity activity;
    private WorkflowBaseDataSink dataSink;
    LayoutInflater inflater;
    private String[] groupsList = new String[4];

    public WorkflowAdapter(Activity activity) {
        super();
        this.activity = activity;
        inflater = LayoutInflater.from(activity);
        groupsList[0] = activity.getResources().getString(R.string.workflow_group_approves);
        groupsList[1] = activity.getResources().getString(R.string.workflow_group_applicants);
        groupsList[2] = activity.getResources().getString(R.string.workflow_group_ccs);
        groupsList[3] = activity.getResources().getString(R.string.workflow_group_messages);

        // Starts from the helpers' data, then follows the workflow sink until release().
        workflowApps = WorkflowHelper.getInstance().getWorkflowApps();
        messageapprovesBean = MessageApprovesHelper.getInstance().getMessageApps();
        dataSink = WorkflowFetcher.getInstance().getWorkflowDataSink();
        dataSink.registerListener(this);
    }

    public void release() {
        dataSink.unregisterListener(this);
    }

    private List<WorkflowAppForm> getForms(int groupPosition) {
        if (workflowApps == null) {
            return null;
        }
        switch (groupPosition) {
            case 0:
                return workflowApps.approves;
            case 1:
                return workflowApps.applicants;
            case 2:
                return workflowApps.ccs;
        }
        return null;
    }

    @Override
    public int getGroupCount() {
        return groupsList.length;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        if (groupPosition == 3) {
            return messageapprovesBean != null && messageapprovesBean.messageapproves != null ? messageapprovesBean.messageapproves.size() : 0;
        }
        List<WorkflowAppForm> forms = getForms(groupPosition);
        return forms != null ? forms.size() : 0;
    }

    @Override
    public String getGroup(int groupPosition) {
        return groupsList[groupPosition];
    }

    /**
     * The workflow form of groups 0 to 2; null for group 3, whose children are message approvals.
     */
    @Override
    public WorkflowAppForm getChild(int groupPosition, int childPosition) {
        List<WorkflowAppForm> forms = getForms(groupPosition);
        return forms != null ? forms.get(childPosition) : null;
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
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View view = inflater.inflate(R.layout.buddy_listview_group_item, null);
        TextView groupNameTextView = (TextView) view.findViewById(R.id.buddy_listview_group_name);
        groupNameTextView.setText(getGroup(groupPosition));

        TextView group_numTextView = (TextView) view.findViewById(R.id.buddy_listview_group_num);
        group_numTextView.setText("" + getChildrenCount(groupPosition));

        ImageView image = (ImageView) view.findViewById(R.id.buddy_listview_image);
        if (!isExpanded) {
            image.setImageResource(R.drawable.ic_group_closed);
        } else {
            image.setImageResource(R.drawable.ic_group_opened);
        }
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View view = inflater.inflate(R.layout.buddy_listview_child_item, null);
        ImageView image = (ImageView) view.findViewById(R.id.buddy_listview_child_avatar);
        TextView nickTextView = (TextView) view.findViewById(R.id.buddy_listview_child_nick);
        TextView trendsTextView = (TextView) view.findViewById(R.id.buddy_listview_child_trends);
        view.findViewById(R.id.arrow).setVisibility(View.VISIBLE);

        if (groupPosition == 3) {
            Messageapproves message = messageapprovesBean.messageapproves.get(childPosition);
            nickTextView.setText(message.messageFieldlist.isEmpty() ? message.name : message.messageFieldlist.get(0).name);
            trendsTextView.setText(message.applicant);
            image.setImageResource(R.drawable.app_expense);
        } else {
            WorkflowAppForm form = getChild(groupPosition, childPosition);
            nickTextView.setText(form.surveyForm.name);
            trendsTextView.setText(form.applicant);
            image.setImageResource(IconUtils.getIcon(form.surveyForm.icon));
        }
        return view;
    }

    /**
     * The bean swap and notifyDataSetChanged run on the UI thread.
     */
    public void updateWorkflowData(final WorkflowAppBean bean) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                workflowApps = bean;
                notifyDataSetChanged();
            }
        });
    }

    public void updateMessageData(final MessageapprovesBean bean) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                messageapprovesBean = bean;
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onWorkflowChange(WorkflowAppBean bean) {
        updateWorkflowData(bean);
    }
}
