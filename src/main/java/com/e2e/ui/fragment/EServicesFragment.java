/*
 * Shows the available e-services in a pull-to-refresh grid and opens a form runner or a jobs
 * screen for the tapped item. fetchData asks the jobs, apps and message-board fetchers to fetch,
 * and it runs on every onStart and on each pull. A pull also calls dataAdapter.changeData and
 * closes the refresh indicator one second later. onDestroyView unregisters the adapter from its
 * data sink and drops the view references, so the next onCreateView rebuilds them all.
 */
package com.e2e.ui.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.e2e.Entity.EService;
import com.e2e.fetcher.AppsFetcher;
import com.e2e.fetcher.JobsFetcher;
import com.e2e.fetcher.MessageBoardFetcher;
import com.e2e.project.e2e.R;
import com.e2e.project.e2e.orbeon.module.OrbeonFormBean;
import com.e2e.project.e2e.orbeon.ui.local.Jobs;
import com.e2e.project.e2e.orbeon.ui.local.RunForm;
import com.e2e.ui.adapter.AppsAdapterEx;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

public class EServicesFragment extends Fragment{

    public static final String SECTION_TITLE ="eServices";
    /**
     * Kept so that onDestroyView can tell whether a view was created before it clears the other
     * references.
     */
    private View view;

    private AppsAdapterEx dataAdapter;
    private OrbeonFormBean value;
    private PullToRefreshGridView mPullRefreshGridView;
    private GridView gv;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_apps, null);
        mPullRefreshGridView = (PullToRefreshGridView) view.findViewById(R.id.pull_refresh_grid);
        mPullRefreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {
            @Override
            public void onRefresh(PullToRefreshBase refreshView) {
                // Fetches start first, then changeData runs at once, while the indicator is closed
                // 1000 ms later through a Handler on the calling thread's looper.
                fetchData();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // If onDestroyView has set mPullRefreshGridView to null during the delay,
                        // the exception this raises is swallowed here.
                        try {
                            mPullRefreshGridView.onRefreshComplete();
                        } catch (Exception e) {
                        }
                    }}, 1000);
                dataAdapter.changeData();

            }

        });
        gv = mPullRefreshGridView.getRefreshableView();

        //隐藏selector 边框
        gv.setSelector(new ColorDrawable(Color.TRANSPARENT));
        dataAdapter = new AppsAdapterEx(getActivity());
        gv.setAdapter(dataAdapter);
        //添加点击事件
        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Intent intent = null;
                EService eService = dataAdapter.getItem(position);
                // 1: user form, 2: jobs component
                switch (eService.getType()) {
                    case 1:
                        intent = new Intent(getActivity(), RunForm.class);
                        // Each target screen reads the service id under its own extra key:
                        // "key_extra_orbeon_form" for RunForm and "ESERVICE_ID" for Jobs.
                        intent.putExtra("key_extra_orbeon_form", eService.getId());
                        break;
                    case 2:
                        intent = new Intent(getActivity(), Jobs.class);
                        intent.putExtra("ESERVICE_ID", eService.getId());
                        break;
                    default:
                        return; // no screen opens this type
                }

                // Reached only for types 1 and 2, so intent is never null here.
                startActivity(intent);
            }
        });
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Fetching on each onStart refreshes the services every time the fragment starts again,
        // not only when it is first created.
        fetchData();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void fetchData() {
        // Each pull and each onStart refetches all three sources (jobs, apps and message boards),
        // not only the apps shown in this grid.
        JobsFetcher.getInstance().fetch();
        AppsFetcher.getInstance().fetch();
        MessageBoardFetcher.getInstance().fetch();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregisters the adapter before the fields are cleared, because dataAdapter is set to
        // null just below.
        dataAdapter.unregisterDataSink();

        if (view != null) {
            mPullRefreshGridView = null;
            view = null;
            dataAdapter =null;
            gv = null;
            System.gc();
        }
    }

}
