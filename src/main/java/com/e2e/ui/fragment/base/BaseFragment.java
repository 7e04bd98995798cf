package com.e2e.ui.fragment.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.e2e.Entity.BaseTitle;
import com.e2e.GlobloeParams;
import com.e2e.fetcher.MessageBoardFetcher;
import com.e2e.project.e2e.R;
import com.e2e.project.e2e.orbeon.module.JobsEnity;
import com.e2e.project.e2e.orbeon.module.MessageBean;
import com.e2e.project.e2e.orbeon.module.MessageBody;
import com.e2e.project.e2e.orbeon.module.MessageField;
import com.e2e.project.e2e.orbeon.module.Messageapproves;
import com.e2e.project.e2e.orbeon.module.WorkflowAppForm;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A navigation section: one tab per title of getData(), each tab showing its fragment in a pager
 * run by the child fragment manager. The titles are built once and kept, because subclasses hold
 * the fragments of the last getData() call.
 */
public abstract class BaseFragment extends Fragment {

    private static final Logger logger = LoggerFactory.getLogger(BaseFragment.class);

    private boolean showBadge = false;
    private List<BaseTitle> titles;
    private List<View> tabs = new ArrayList<View>();
    private ViewPager pager;

    public abstract List<BaseTitle> getData();

    public abstract String getSectionTitle();

    public void setShowBadge(boolean showBadge) {
        this.showBadge = showBadge;
    }

    public boolean isShowBadge() {
        return showBadge;
    }

    private List<BaseTitle> getTitles() {
        if (titles == null) {
            titles = getData();
        }
        return titles;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_base_tabs, container, false);
        LinearLayout tabStrip = (LinearLayout) view.findViewById(R.id.base_tabs);
        pager = (ViewPager) view.findViewById(R.id.base_pager);
        final List<BaseTitle> data = getTitles() == null ? new ArrayList<BaseTitle>() : getTitles();

        tabs.clear();
        for (int i = 0; i < data.size(); i++) {
            BaseTitle title = data.get(i);
            View tab = inflater.inflate(R.layout.fragment_base_tab_item, tabStrip, false);
            ((ImageView) tab.findViewById(R.id.base_tab_img)).setImageResource(title.resId);
            ((TextView) tab.findViewById(R.id.base_tab_title)).setText(title.title);
            final int position = i;
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(position);
                }
            });
            tabStrip.addView(tab);
            tabs.add(tab);
        }
        pager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return data.get(position).f;
            }

            @Override
            public int getCount() {
                return data.size();
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
        selectTab(pager.getCurrentItem());
        redrawCounters();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        tabs.clear();
        pager = null;
    }

    /**
     * The selected tab gets the selected state (for its icon), the orange label and its underline.
     */
    private void selectTab(int position) {
        for (int i = 0; i < tabs.size(); i++) {
            View tab = tabs.get(i);
            boolean press = i == position;
            tab.setSelected(press);
            ((TextView) tab.findViewById(R.id.base_tab_title)).setTextColor(getResources().getColor(press ? R.color.orange : R.color.deep_gray));
            tab.findViewById(R.id.base_tab_line).setVisibility(press ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Number of unread items over all titles.
     */
    public int countSectionBadge() {
        int count = 0;
        List<BaseTitle> data = getTitles();
        if (data != null) {
            for (BaseTitle title : data) {
                count += countTitle(title);
            }
        }
        return count;
    }

    /**
     * Shows the unread count of each title on its tab; a tab without unread items shows none.
     */
    public void redrawCounters() {
        List<BaseTitle> data = getTitles();
        for (int i = 0; i < tabs.size() && data != null && i < data.size(); i++) {
            TextView counter = (TextView) tabs.get(i).findViewById(R.id.base_tab_counter);
            int count = countTitle(data.get(i));
            counter.setText(String.valueOf(count));
            counter.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Unread items of one title, by its type. Data not loaded yet counts as 0.
     */
    private int countTitle(BaseTitle title) {
        int count = 0;
        try {
            if (GlobloeParams.WORKFLOW.equals(title.type)) {
                List<WorkflowAppForm> forms = ((WorkFlowBaseFragment) title.f).getData();
                if (forms != null) {
                    for (WorkflowAppForm form : forms) {
                        if (form.isUnread()) count++;
                    }
                }
            } else if (GlobloeParams.JOB.equals(title.type)) {
                List<JobsEnity> jobs = ((ListBaseFragment) title.f).getData();
                if (jobs != null) {
                    for (JobsEnity job : jobs) {
                        if (job.isUnread()) count++;
                    }
                }
            } else if (GlobloeParams.MESSAGEBOARD.equals(title.type)) {
                List<Messageapproves> messages = ((MessageBaseFragment) title.f).getData();
                if (messages != null) {
                    for (Messageapproves message : messages) {
                        if (message.isUnread()) count++;
                    }
                }
            } else if (GlobloeParams.BULLETINBOARDS.equals(title.type)) {
                MessageBean boards = MessageBoardFetcher.getInstance().getDataSink().getMessageApps();
                if (boards != null && boards.messageboards != null) {
                    for (MessageBody body : boards.messageboards) {
                        if (body.messageFieldlist == null) continue;
                        for (MessageField field : body.messageFieldlist) {
                            if (field.isUnread()) count++;
                        }
                    }
                }
            }
        } catch (Exception e) {
            logger.warn("count of " + title.title + " failed: " + e);
            count = 0;
        }
        return count;
    }
}
