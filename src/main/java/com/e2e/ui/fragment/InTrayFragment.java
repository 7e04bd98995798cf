/*
 * Defines the In-Tray section: its title and five tabs (approve, publish, read, act and assign),
 * each a BaseTitle that wraps a newly built fragment. The fragments are also kept in fields so
 * that activity results delivered to this fragment can be passed on to the act and assign tabs.
 */
package com.e2e.ui.fragment;

import android.content.Intent;

import com.e2e.Entity.BaseTitle;
import com.e2e.project.e2e.R;
import com.e2e.ui.fragment.intray.ActFragment;
import com.e2e.ui.fragment.intray.AppRoveFragment;
import com.e2e.ui.fragment.intray.AssignFragment;
import com.e2e.ui.fragment.intray.PublishFragment;
import com.e2e.ui.fragment.intray.ReadFragment;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InTrayFragment extends com.e2e.ui.fragment.base.BaseFragment {

    public static final String SECTION_TITLE ="In-Tray";
    private static final Logger logger = LoggerFactory.getLogger(InTrayFragment.class);
    private ActFragment actFragment;
    private AppRoveFragment approveFragment;
    private PublishFragment publishFragment;
    private ReadFragment readFragment;
    private AssignFragment assignFragment;

    @Override
    public List<BaseTitle> getData() {
        logger.info ("----- start get Data -----");

        List<BaseTitle> data = new ArrayList<BaseTitle>();

        // getData must run before onActivityResult, because that method uses actFragment and
        // assignFragment, which are set only here.
        approveFragment = new AppRoveFragment();
        publishFragment = new PublishFragment();
        readFragment = new ReadFragment();
        actFragment = new ActFragment();
        assignFragment = new AssignFragment();

        // Each entry's last string tags it: PUBLISH under "MessageBoard", APPROVE and READ under
        // "workFlow", and ACT and ASSIGN under "job".
        data.add(new BaseTitle("APPROVE",R.drawable.fragment_title_approve,approveFragment,"workFlow"));
        data.add(new BaseTitle("PUBLISH",R.drawable.fragment_title_publish,publishFragment,"MessageBoard"));
        data.add(new BaseTitle("READ",R.drawable.fragment_title_read,readFragment,"workFlow"));
        data.add(new BaseTitle("ACT",R.drawable.fragment_title_act,actFragment,"job"));
        data.add(new BaseTitle("ASSIGN",R.drawable.fragment_title_assign,assignFragment,"job"));

        return data;
    }

    @Override
    public String getSectionTitle() {
        return SECTION_TITLE;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Passed to both tabs with the codes unchanged, so each tab must ignore request codes it
        // did not start.
        actFragment.onActivityResult(requestCode,resultCode,data);
        assignFragment.onActivityResult(requestCode,resultCode,data);
    }
}
