/*
 * Shows user search results in a vertical RecyclerView with divider lines, and opens a details
 * screen when a user is tapped. The click handler is made in onCreate and passed to the adapter in
 * onCreateView. It stores the chosen Employee in the shared Data map under KEY_SELECTED_USER, then
 * starts UserDetailsActivity. requestQueryUpdate forwards query text to the adapter.
 */
package com.e2e.ui.fragment.user;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.e2e.project.e2e.Data;
import com.e2e.project.e2e.R;
import com.e2e.ui.activity.UserDetailsActivity;
import com.e2e.ui.adapter.UserSearchResultAdapter;
import com.e2e.ui.utils.DividerItemDecoration;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UserSearchResultFragment extends Fragment {

	private static final Logger logger = LoggerFactory
			.getLogger(UserSearchResultFragment.class);

	/**
	 * 用于从Data中取出用户选中的条目的key；
	 */
	public static final String KEY_SELECTED_USER = "KEY_SELECTED_USER";

	private RecyclerView recyclerView;

	private LinearLayoutManager layoutManager;
	private UserSearchResultAdapter dataAdapter;

	private OnItemClicked onItemClicked;

	public interface OnItemClicked {
		void onItemClick(Employee user);
	}

	public UserSearchResultFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Built in onCreate because onCreateView, which runs after it in the fragment lifecycle,
		// hands this handler to the adapter.
		onItemClicked = new UserSearchResultFragment.OnItemClicked() {
			@Override
			public void onItemClick(Employee user) {
				// The user is put into Data before the launch, so it is already there when the
				// details screen starts.
				Data.getInstance().put(KEY_SELECTED_USER, user);
				Activity activity = getActivity();
				activity.startActivity(UserDetailsActivity.getLaunchIntent(activity));
			}
		};
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ViewGroup rootView = (ViewGroup) inflater.inflate(
				R.layout.user_search_result, container, false);

		recyclerView = (RecyclerView) rootView
				.findViewById(R.id.userSearchResultView);
		recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(),
				DividerItemDecoration.VERTICAL));

		layoutManager = new LinearLayoutManager(getActivity());
		recyclerView.setLayoutManager(layoutManager);

		dataAdapter = new UserSearchResultAdapter(onItemClicked);

		recyclerView.setAdapter(dataAdapter);

		return rootView;
	}

	/**
	 * The fragment keeps no query of its own. dataAdapter is null until onCreateView has run, so
	 * calls must come after that.
	 */
	public void requestQueryUpdate(String query) {
		dataAdapter.requestQueryUpdate(query);
	}

}
