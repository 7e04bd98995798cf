package com.e2e.ui.fragment;

import com.e2e.Entity.BaseTitle;
import com.e2e.project.e2e.R;
import com.e2e.ui.fragment.pending.TasksFragment;
import com.e2e.ui.fragment.pending.WorkflowFragment;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Pending section with two titles: the user's own open workflow applications and job requests.
 */
public class PendingFragment extends com.e2e.ui.fragment.base.BaseFragment {

    public static final String SECTION_TITLE ="Pending";
    private static final Logger logger = LoggerFactory.getLogger(PendingFragment.class);

    @Override
    public List<BaseTitle> getData() {
        logger.info ("----- start get Data -----");

        List<BaseTitle> data = new ArrayList<BaseTitle>();

        data.add(new BaseTitle("WORKFLOW",R.drawable.fragment_title_workflow,new WorkflowFragment(),"workFlow"));
        data.add(new BaseTitle("TASKS",R.drawable.fragment_title_tasks,new TasksFragment(),"job"));
        return data;
    }

    @Override
    public String getSectionTitle() {
        return SECTION_TITLE;
    }
}
