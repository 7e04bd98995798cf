/*
 * Shows the bulletin boards in a pull-to-refresh XListView backed by BulletinBoardsAdapter, and
 * opens a detail fragment for a tapped board. A pull checks the network, waits two seconds on the
 * Handler, and then starts the shared MessageBoardFetcher. It then registers the adapter with the
 * fetcher's data sink so that fetched boards reach the list. getData supplies a single PUBLISH
 * title entry for the enclosing section. onRefresh and onDestroyView both use lv or adapter, so
 * onCreateView must have run first.
 */
package com.e2e.ui.fragment;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.e2e.Entity.BaseTitle;
import com.e2e.GlobleUtils;
import com.e2e.fetcher.MessageBoardDataSink;
import com.e2e.fetcher.MessageBoardFetcher;
import com.e2e.project.e2e.R;
import com.e2e.project.e2e.orbeon.module.MessageBody;
import com.e2e.ui.adapter.BulletinBoardsAdapter;
import com.e2e.ui.fragment.bulletinboards.BulletinBoardsDetailListFragment;
import com.e2e.ui.fragment.intray.PublishFragment;
import com.e2e.utils.NetWorkUtils;

import it.neokree.materialnavigationdrawer.MaterialNavigationDrawer;

import java.util.ArrayList;
import java.util.List;

import me.maxwin.view.XListView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BulletinBoardsFragment extends com.e2e.ui.fragment.base.BaseFragment implements XListView.IXListViewListener{

    public static final String SECTION_TITLE = "Bulletin Boards";
    private static final Logger logger = LoggerFactory.getLogger(BulletinBoardsFragment.class);
    private XListView lv;
    private BulletinBoardsAdapter adapter;
    private PublishFragment publishFragment;
    private MessageBoardDataSink dataSink;
    /**
     * Bound to the looper of the thread that constructs the fragment; the delayed refresh work
     * touches the list views, so that thread must be the UI thread.
     */
    private Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bulletin_boards, null);
        lv = (XListView)view.findViewById(R.id.bulletin_boards_lv);
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        int power = sharedPreferences.getInt("account_power", 0);

        try {
            adapter = new BulletinBoardsAdapter(getActivity());
            lv.setAdapter(adapter);
            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    //点击了列表中的每一项
                    MessageBody body = (MessageBody) parent.getItemAtPosition(position);
                    // The tapped board goes to the detail fragment as a Parcelable under "body".
                    // The host activity must be a MaterialNavigationDrawer, because it is cast to
                    // open the child fragment titled with the board's name.
                    BulletinBoardsDetailListFragment detailListFragment = new BulletinBoardsDetailListFragment();
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("body",body);
                    detailListFragment.setArguments(bundle);
                    ((MaterialNavigationDrawer)getActivity()).setFragmentChild(detailListFragment,body.name);
                }
            });
            lv.setXListViewListener(this);
            // Only pull-to-refresh is used; loading more at the bottom is switched off, which
            // leaves onLoadMore with nothing to do.
            lv.setPullLoadEnable(false);
        } catch (Exception e) {System.out.print("BulletinBoardsFragment adapter error");}

        return view;
    }

    @Override
    public List<BaseTitle> getData() {
        logger.info ("----- start get Data -----");


        List<BaseTitle> data = new ArrayList<BaseTitle>();

        publishFragment = new PublishFragment();
        // Each call builds a new PublishFragment and replaces the field, so the returned list
        // holds exactly one entry, tagged "BulletinBoards".
        data.add(new BaseTitle("PUBLISH", R.drawable.fragment_title_publish, publishFragment, "BulletinBoards"));

        return data;
    }

    @Override
    public String getSectionTitle() {
        return SECTION_TITLE;
    }

    @Override
    public void onDestroyView(){
        super.onDestroyView();
        // Detaches the adapter from the data sink it was registered with in onRefresh; adapter
        // must already have been set by onCreateView.
        adapter.unregisterDataSink();
    }

    @Override
    public void onRefresh() {
        try {
            if (NetWorkUtils.isNetworkConnected(GlobleUtils.main)) {
                // The network is checked when the pull happens; the fetch itself starts 2000 ms
                // later on the handler's thread.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        MessageBoardFetcher.getInstance().fetch();
                        // The sink is read from the fetcher after fetch() is started, and the
                        // adapter is attached to it on every refresh; that is how fetched boards
                        // reach the list.
                        dataSink = MessageBoardFetcher.getInstance().getDataSink();
                        dataSink.registerListener(adapter, true);
                        // Stops the pull indicator, then redraws the list from the adapter's
                        // current data.
                        onLoad();
                        adapter.notifyDataSetChanged();
                    }
                }, 2000);
            } else {
                // Without a network, the refresh indicator is stopped so the next pull can try again.
                onLoad();
                GlobleUtils.AppToast(getString(R.string.not_network));
            }
        } catch (Exception E) {
        }
    }

    @Override
    public void onLoadMore() {
    }

    /**
     * Ends both the refresh and load-more animations and sets the last-refresh label to the fixed
     * text "just now".
     */
    private void onLoad() {
        lv.stopRefresh();
        lv.stopLoadMore();
        lv.setRefreshTime("刚刚");
    }
}
