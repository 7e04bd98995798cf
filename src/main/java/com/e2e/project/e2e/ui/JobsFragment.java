/*
 * Shows jobs in a pull-to-refresh expandable list backed by a JobsAdapter that is reloaded from
 * JobsHelper on every resume. Tapping a child job starts the Jobs activity with the job parcelled
 * in a bundle, using the group position as the request code and remembering the job's id. When
 * that activity returns data, the job is found again by id, its database rows for the logged-in
 * user are deleted, it is removed from the adapter's list, and the list is redrawn. Scroll-idle
 * and refresh-visibility callbacks show or hide the hosting ContactList's title bar with its
 * animations, so the host activity must be a ContactList.
 */
package com.e2e.project.e2e.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.ExpandableListView;

import com.e2e.dao.JobDao;
import com.e2e.fetcher.JobsFetcher;
import com.e2e.project.e2e.R;
import com.e2e.project.e2e.orbeon.JobsHelper;
import com.e2e.project.e2e.orbeon.db.DataDBDao;
import com.e2e.project.e2e.orbeon.module.JobsEnity;
import com.e2e.project.e2e.orbeon.ui.local.Jobs;
import com.e2e.project.e2e.orbeon.ui.widget.PullToRefreshExpandable;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Relies on the fragment lifecycle order: onAttach stores the activity, onCreate builds the
 * adapter from it, and onCreateView attaches that adapter to the list.
 */
public class JobsFragment extends Fragment {
    static final Logger logger = LoggerFactory.getLogger(JobsFragment.class);

    public static final String ESERVICE_ID = "ESERVICE_ID";

    /**
     * Intent extra key for the bundle that carries the clicked job; the job itself sits in that
     * bundle under JOBS_FIELD_CONTENT.
     */
    public static String JOBS_FIELD = "Jobs_field";
    public static String JOBS_FIELD_CONTENT = "Jobs_field_content";

    /**
     * Extra keys under which the clicked group and child indexes are passed to the Jobs activity.
     */
    public static String GROUP_POSITION = "group_position";
    public static final String CHILD_POSITION = "child_position";
    public static final String DELETE_POSITION = "delete_position";

    /**
     * Extra key for the bundle that holds the job's jobExecute object under JOBS_EXECUTE_CONTENT;
     * it is sent only for some groups.
     */
    public static final String JOBS_EXECUTE = "job_execute";
    public static final String JOBS_EXECUTE_CONTENT = "job_execute_content";

    /**
     * Host activity captured in onAttach; used as the context for the adapter, the database DAO
     * and the default preferences.
     */
    private Activity activity;
    // The job opened last: its result is for it, wherever a refresh has moved it since.
    private String openedId;

    // pull down refresh
    public PullToRefreshExpandable expandablelistview;
    /**
     * Created once in onCreate and released and nulled in onDestroy, so a recreated view reuses
     * the same adapter and data.
     */
    public JobsAdapter jobsAdapter;

    /**
     * Takes no arguments, so the fragment needs no saved state to be rebuilt.
     */
    public static JobsFragment newInstance() {
        return new JobsFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter is built here rather than in onCreateView, so it outlives view destruction
        // and keeps its data across view recreation.
        jobsAdapter = new JobsAdapter(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.orbeonformfragment,
                container, false);
        expandablelistview = (PullToRefreshExpandable) rootView
                .findViewById(R.id.expandablelistview);
        // Passing null removes the default expand/collapse arrow from group rows.
        expandablelistview.setGroupIndicator(null);
        expandablelistview.setAdapter(jobsAdapter);
        expandablelistview
                .setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

                    @Override
                    public void onGroupExpand(int groupPosition) {
                    }

                });
        expandablelistview
                .setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {

                    @Override
                    public void onGroupCollapse(int groupPosition) {
                    }

                });
        expandablelistview
                .setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

                    @Override
                    public boolean onChildClick(ExpandableListView parent,
                                                View v, int groupPosition, int childPosition, long id) {

                        // Every click sends the group and child positions; the switch below
                        // decides which bundles go with them.
                        Intent intent = new Intent(getActivity(), Jobs.class);
                        intent.putExtra(GROUP_POSITION, groupPosition);
                        intent.putExtra(CHILD_POSITION, childPosition);

                        Bundle fieldBundle = new Bundle();
                        Bundle executeBundle = new Bundle();

                        // Groups 0 and 2 send only the job, groups 1, 3, 4 and 5 also send its
                        // jobExecute object, and any other group sends only the positions.
                        switch (groupPosition) {

                            case 0:
                                fieldBundle.putParcelable(JOBS_FIELD_CONTENT,
                                        jobsAdapter.getChild(groupPosition, childPosition));
                                intent.putExtra(JOBS_FIELD, fieldBundle);
                                break;

                            case 1:
                                fieldBundle.putParcelable(JOBS_FIELD_CONTENT,
                                        jobsAdapter.getChild(groupPosition, childPosition));
                                intent.putExtra(JOBS_FIELD, fieldBundle);
                                executeBundle.putParcelable(JOBS_EXECUTE_CONTENT,
                                        jobsAdapter.getChild(groupPosition, childPosition).jobExecute);
                                intent.putExtra(JOBS_EXECUTE, executeBundle);
                                break;

                            case 2:
                                fieldBundle.putParcelable(JOBS_FIELD_CONTENT,
                                        jobsAdapter.getChild(groupPosition, childPosition));
                                intent.putExtra(JOBS_FIELD, fieldBundle);
                                break;

                            case 3:
                            case 4:
                            case 5:
                                fieldBundle.putParcelable(JOBS_FIELD_CONTENT,
                                        jobsAdapter.getChild(groupPosition, childPosition));
                                intent.putExtra(JOBS_FIELD, fieldBundle);
                                executeBundle.putParcelable(JOBS_EXECUTE_CONTENT,
                                        jobsAdapter.getChild(groupPosition, childPosition).jobExecute);
                                intent.putExtra(JOBS_EXECUTE, executeBundle);
                                break;

                            default:
                                break;
                        }

                        // The id is kept so that onActivityResult can find the job again even if a
                        // refresh has moved it. The request code is the group, so a click on child
                        // 2 of group 3 returns with requestCode 3.
                        openedId = jobsAdapter.getChild(groupPosition, childPosition).id;
                        startActivityForResult(intent, groupPosition);
                        // Returning false reports the click as not handled, so the list still
                        // performs its default click handling.
                        return false;
                    }

                });

        // Acts only when scrolling stops, so the title bar is not toggled on every scroll frame.
        expandablelistview.setOnScrollListener(new AbsListView.OnScrollListener() {

            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
                        }
                        // At the top of the list the title is shown by animation, but it becomes
                        // VISIBLE only in onAnimationEnd. Until then the check below still sees it
                        // as hidden, so another idle event at the top restarts the animation.
                        if (view.getFirstVisiblePosition() == 0) {
                            if (((ContactList) getActivity()).ly_title
                                    .getVisibility() != View.VISIBLE) {
                                ((ContactList) getActivity()).ly_title
                                        .startAnimation(((ContactList) getActivity()).mShowAction);
                                ((ContactList) getActivity()).ly_content
                                        .startAnimation(((ContactList) getActivity()).mShowAction1);
                                ((ContactList) getActivity()).mShowAction
                                        .setAnimationListener(new Animation.AnimationListener() {

                                            @Override
                                            public void onAnimationStart(
                                                    Animation animation) {
                                            }

                                            @Override
                                            public void onAnimationRepeat(
                                                    Animation animation) {
                                            }

                                            @Override
                                            public void onAnimationEnd(
                                                    Animation animation) {
                                                ((ContactList) getActivity()).ly_title
                                                        .setVisibility(View.VISIBLE);
                                            }
                                        });
                            }
                        } else {
                            // Away from the top the title is set to GONE at once before the hide
                            // animations play, so later idle events skip this block.
                            if (((ContactList) getActivity()).ly_title
                                    .getVisibility() != View.GONE) {
                                ((ContactList) getActivity()).ly_title
                                        .setVisibility(View.GONE);
                                ((ContactList) getActivity()).ly_title
                                        .startAnimation(((ContactList) getActivity()).mHiddenAction);
                                ((ContactList) getActivity()).ly_content
                                        .startAnimation(((ContactList) getActivity()).mHiddenAction1);
                            }
                        }
                        break;
                    default:
                        break;
                }
            }

            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
            }

        });
        // Refresh callbacks from the pull-to-refresh list; onVisibleOrGone repeats the scroll-idle
        // title logic using the list's own first visible position.
        expandablelistview
                .setonRefreshListener(new PullToRefreshExpandable.OnRefreshListener() {
                    @Override
                    public void onVisibleOrGone() {
                        // Position 0 means the first row is on screen, which is when the title bar
                        // should be shown.
                        if (expandablelistview.getFirstVisiblePosition() == 0) {
                            if (((ContactList) getActivity()).ly_title
                                    .getVisibility() != View.VISIBLE) {
                                ((ContactList) getActivity()).ly_title
                                        .startAnimation(((ContactList) getActivity()).mShowAction);
                                ((ContactList) getActivity()).ly_content
                                        .startAnimation(((ContactList) getActivity()).mShowAction1);
                                ((ContactList) getActivity()).mShowAction
                                        .setAnimationListener(new Animation.AnimationListener() {

                                            @Override
                                            public void onAnimationStart(
                                                    Animation animation) {
                                            }

                                            @Override
                                            public void onAnimationRepeat(
                                                    Animation animation) {
                                            }

                                            @Override
                                            public void onAnimationEnd(
                                                    Animation animation) {
                                                ((ContactList) getActivity()).ly_title
                                                        .setVisibility(View.VISIBLE);
                                            }
                                        });
                            }
                        } else {

                            if (((ContactList) getActivity()).ly_title
                                    .getVisibility() != View.GONE) {
                                ((ContactList) getActivity()).ly_title
                                        .setVisibility(View.GONE);
                                ((ContactList) getActivity()).ly_title
                                        .startAnimation(((ContactList) getActivity()).mHiddenAction);
                                ((ContactList) getActivity()).ly_content
                                        .startAnimation(((ContactList) getActivity()).mHiddenAction1);
                            }
                        }
                    }

                    @Override
                    public void onRefresh() {
                        // Only starts a fetch; nothing in this callback updates the adapter, and
                        // the list is reloaded from JobsHelper in onResume.
                        JobsFetcher.getInstance().fetch();
                    }

                    @Override
                    public void onMore() {
                    }

                });
        return rootView;
    }

    @Override
    public void onResume() {
        logger.debug("onResume");
        JobsHelper jobshelper = JobsHelper.getInstance();
        // Android delivers onActivityResult before onResume, so this reload runs after any
        // deletion made there.
        jobsAdapter.updateJobsData(jobshelper.getJobsApps());
        super.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // Only results that carry a data intent are handled; resultCode is not checked, so any
            // return with data leads to a deletion attempt.
            if (data != null) {
                // The job is looked up by its saved id within the adapter group named by
                // requestCode; -1 means it is gone, and the guards below then skip the deletion.
                int position = openedPosition(requestCode);
                // requestCode is the clicked group, so only groups 1, 2 and 3 delete anything;
                // other groups fall through to the redraw.
                switch (requestCode) {
                    case 1:
                        // Each guard requires a found position and non-null bean and list before
                        // the position is used as an index into that list.
                        if (position >= 0 && jobsAdapter.jobsBean != null
                                && jobsAdapter.jobsBean.mytasklist != null) {
                            JobsEnity enity = jobsAdapter.jobsBean.mytasklist
                                    .get(position);
                            DataDBDao dao = DataDBDao.getInstance(activity
                                    .getApplicationContext());
                            ArrayList<String> list = new ArrayList<String>();
                            list.add(enity.id);

                            // The username is the one LoginActivity stores under
                            // "account_username", so deletion is scoped to the logged-in user.
                            String username = PreferenceManager
                                    .getDefaultSharedPreferences(activity)
                                    .getString("account_username",
                                            "");
                            // JobDao turns the job id into database row ids for the given table
                            // and user, and DataDBDao deletes those rows before the in-memory
                            // entry is removed.
                            List<Integer> delIdList = JobDao.getListId(list,
                                    "mytasklist", username);
                            dao.deleteJob(delIdList,
                                    "mytasklist", username);
                            // Removing by index after the database delete keeps the adapter's list
                            // in step with the stored rows.
                            jobsAdapter.jobsBean.mytasklist.remove(position);
                        }
                        break;

                    case 2:
                        if (position >= 0
                                && jobsAdapter.jobsBean != null
                                && jobsAdapter.jobsBean.pendingassignment != null) {
                            JobsEnity enity = jobsAdapter.jobsBean.pendingassignment
                                    .get(position);
                            DataDBDao dao = DataDBDao.getInstance(activity
                                    .getApplicationContext());
                            ArrayList<String> list = new ArrayList<String>();
                            list.add(enity.id);

                            String username = PreferenceManager
                                    .getDefaultSharedPreferences(activity)
                                    .getString("account_username",
                                            "");
                            List<Integer> delIdList = JobDao.getListId(list,
                                    "pendingassignment", username);
                            dao.deleteJob(delIdList,
                                    "pendingassignment", username);
                            jobsAdapter.jobsBean.pendingassignment.remove(position);
                        }
                        break;

                    case 3:
                        if (position >= 0 && jobsAdapter.jobsBean != null
                                && jobsAdapter.jobsBean.myrequest != null) {
                            JobsEnity enity = jobsAdapter.jobsBean.myrequest
                                    .get(position);
                            DataDBDao dao = DataDBDao.getInstance(activity
                                    .getApplicationContext());
                            ArrayList<String> list = new ArrayList<String>();
                            list.add(enity.id);

                            String username = PreferenceManager
                                    .getDefaultSharedPreferences(activity)
                                    .getString("account_username",
                                            "");
                            List<Integer> delIdList = JobDao.getListId(list,
                                    "mytasklist", username);
                            dao.deleteJob(delIdList,
                                    "mytasklist", username);
                            jobsAdapter.jobsBean.myrequest.remove(position);
                        }
                        break;

                }
                // Runs after every result that carries data, including unhandled groups, so the
                // list always redraws.
                jobsAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            // Any failure in the lookup, database calls or list removal is printed and swallowed,
            // leaving the list unchanged.
            e.printStackTrace();
        }
    }

    /**
     * Position in the adapter's group of the job opened last, found by its id; -1 when it is gone.
     */
    private int openedPosition(int group) {
        // Linear scan over the group's children; the child count is re-read on every pass.
        for (int i = 0; i < jobsAdapter.getChildrenCount(group); i++) {
            // If no job has been opened yet, openedId is null and equals always returns false, so
            // the method returns -1.
            if (jobsAdapter.getChild(group, i).id.equals(openedId)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void onDestroy() {
        // The null check makes a second call harmless, because the adapter is released only once
        // and then dropped.
        if (jobsAdapter != null) {
            jobsAdapter.release();
            jobsAdapter = null;
        }
        super.onDestroy();
    }
}
