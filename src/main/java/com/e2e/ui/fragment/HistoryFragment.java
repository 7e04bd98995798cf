/*
 * Supplies the History section's title and its three tabs, a workflow history and two task lists,
 * each as a BaseTitle entry that wraps a new fragment.
 */
package com.e2e.ui.fragment;

import com.e2e.Entity.BaseTitle;
import com.e2e.project.e2e.R;
import com.e2e.ui.fragment.history.HistoryWorkFlowFragment;
import com.e2e.ui.fragment.history.TaskDFragment;
import com.e2e.ui.fragment.history.TaskRFragment;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HistoryFragment  extends com.e2e.ui.fragment.base.BaseFragment {

    public static final String SECTION_TITLE ="History";
    private static final Logger logger = LoggerFactory.getLogger(HistoryFragment.class);

    @Override
    public List<BaseTitle> getData() {
        logger.info ("----- start get Data -----");

        List<BaseTitle> data = new ArrayList<BaseTitle>();

        // Every call creates fresh tab fragments; the last argument files WORKFLOW under
        // "workFlow" and both task tabs under "job".
        data.add(new BaseTitle("WORKFLOW",R.drawable.fragment_title_workflow,new HistoryWorkFlowFragment(),"workFlow"));
        data.add(new BaseTitle("TASK_D",R.drawable.fragment_title_tasks,new TaskDFragment(),"job"));
        data.add(new BaseTitle("TASK_R",R.drawable.fragment_title_tasks,new TaskRFragment(),"job"));
        return data;
    }

    @Override
    public String getSectionTitle() {
        return SECTION_TITLE;
    }
}
