/*
 * Shows message approvals from a subclass in a pull-to-refresh list whose adapter listens to the
 * subclass's message board sink. The fragment is itself the item click listener, so subclasses
 * implement onItemClick. When the opened approval's screen answers with result code 2, that
 * approval is removed from getData's list and the list is rebuilt through setAdapter. Each new
 * adapter replaces the old one as the sink's listener, and onDestroyView unregisters the last.
 */
package com.e2e.ui.fragment.base;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.e2e.fetcher.MessageBoardDataSink;
import com.e2e.project.e2e.R;
import com.e2e.project.e2e.orbeon.module.Messageapproves;
import com.e2e.ui.adapter.MessageBaseAdapter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Pull-to-refresh list of message approvals. Subclasses open an item in onItemClick (positions
 * count from 1: the list has a header) and keep its id in openedId; a result of 2 removes that item
 * from the list as it is now, and nothing when it is gone already.
 */
public abstract class MessageBaseFragment extends Fragment implements AdapterView.OnItemClickListener {

	private static final Logger logger = LoggerFactory.getLogger(MessageBaseFragment.class);

	private PullToRefreshListView listView;
	private MessageBaseAdapter adapter;
	/**
	 * Set by the subclass's onItemClick and matched against item ids in onActivityResult.
	 */
	protected String openedId;

	protected abstract MessageBoardDataSink getDataSink();

	public abstract List<Messageapproves> getData();

	public abstract void reFresh();

	public abstract int getGroupPosition();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_list_base, container, false);
		listView = (PullToRefreshListView) view.findViewById(R.id.list_base_lv);

		setAdapter(getData());

		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				reFresh();
				// The refresh spinner closes one second later, whatever reFresh did; the null
				// check covers a view destroyed within that second.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						if (listView != null) {
							listView.onRefreshComplete();
						}
					}
				}, 1000);
			}
		});
		listView.setOnItemClickListener(this);
		return view;
	}

	/**
	 * Shows the list in a new adapter registered with the data sink.
	 */
	private void setAdapter(List<Messageapproves> list) {
		// The old adapter leaves the sink first, so the sink keeps at most one adapter of this
		// fragment.
		if (adapter != null) {
			getDataSink().unregisterListener(adapter);
		}
		// A null list becomes an empty one, so the adapter always has a list.
		adapter = new MessageBaseAdapter(getActivity(), list == null ? new ArrayList<Messageapproves>() : list, this);
		listView.setAdapter(adapter);
		getDataSink().registerListener(adapter);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only code 2 with an intent counts, and only while the view exists, because setAdapter
		// uses listView.
		if (resultCode == 2 && data != null && listView != null) {
			try {
				List<Messageapproves> list = getData();
				for (Messageapproves item : list) {
					if (item.id.equals(openedId)) {
						// The remove is followed at once by break, because continuing the for-each
						// after changing the list could throw ConcurrentModificationException.
						list.remove(item);
						// A new adapter is built over the same, now shorter list and swapped in as
						// the sink's listener.
						setAdapter(list);
						break;
					}
				}
			} catch (Exception e) {
				// Any failure, such as a null list from getData, is logged and the list is left as
				// it was.
				logger.error("remove message failed", e);
			}
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Drops the last adapter from the sink before the references are cleared.
		getDataSink().unregisterListener(adapter);
		adapter = null;
		listView = null;
	}
}
