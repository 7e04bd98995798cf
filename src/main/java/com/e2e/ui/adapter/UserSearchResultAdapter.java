package com.e2e.ui.adapter;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.e2e.project.e2e.BeemApplication;
import com.e2e.project.e2e.R;
import com.e2e.rest.RestClientRetrofit;
import com.e2e.ui.fragment.user.Employee;
import com.e2e.ui.fragment.user.UserSearchResultFragment;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class UserSearchResultAdapter extends RecyclerView.Adapter<UserSearchResultAdapter.ViewHolder>{

	private static final Logger logger = LoggerFactory.getLogger(UserSearchResultAdapter.class);

	/**
	 * The dataset starts empty, so getItemCount is 0 until the first search succeeds.
	 */
	private Employee[] mDataSet = new Employee[]{};
	private UserSearchResultFragment.OnItemClicked onItemClickedListener;

	public UserSearchResultAdapter(UserSearchResultFragment.OnItemClicked onItemClickedListener){
		this.onItemClickedListener = onItemClickedListener;
	}

	/**
	 * Provide a reference to the views for each data item
	 * Complex data items may need more than one view per item, and
	 * you provide access to all the views for a data item in a view holder
	 */
	public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
		/**
		 * Set in onBindViewHolder. It is null between creation and the first bind.
		 */
		private Employee employee;
		private final TextView name, department, title;
		private UserSearchResultFragment.OnItemClicked onItemClicked;

		public ViewHolder(Employee employee, View v, UserSearchResultFragment.OnItemClicked onItemClicked) {
			super(v);
			this.employee = employee;
			name = (TextView) v.findViewById(R.id.nameTextView);
			department = (TextView) v.findViewById(R.id.departmentTextView);
			title = (TextView) v.findViewById(R.id.titleTextView);
			this.onItemClicked = onItemClicked;
			// A click anywhere on the row reports the employee currently bound to this holder.
			v.setOnClickListener(this);
		}

		public TextView getName() {
			return name;
		}

		public TextView getDepartment() {
			return department;
		}

		public TextView getTitle() {
			return title;
		}

		@Override
		public void onClick(View v) {
			onItemClicked.onItemClick(employee);
		}
	}

	// Create new views (invoked by the layout manager)
	@Override
	public UserSearchResultAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		// Create a new view, which defines the UI of the list item
		View view = LayoutInflater.from(viewGroup.getContext())
				.inflate(R.layout.user_search_result_row, viewGroup, false);

		// No employee is known at creation time. onBindViewHolder fills it in before the row is
		// shown.
		return new ViewHolder(null, view, onItemClickedListener);
	}

	// Replace the contents of a view (invoked by the layout manager)
	@Override
	public void onBindViewHolder(UserSearchResultAdapter.ViewHolder viewHolder, final int position) {
		// The holder's employee is replaced on every bind, so a click always reports the item at
		// the current position.
		Employee employee = mDataSet[position];
		viewHolder.employee = employee;
		viewHolder.getName().setText(employee.getName());
	}

	public void requestQueryUpdate(String query) {
		logger.info("Search:"+query);
		// The uid comes from the default shared preferences under "account_uid". It is an empty
		// string when the key is absent.
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(BeemApplication.getInstance().getApplicationContext());
		String uid = sp.getString("account_uid", "");
		// The search runs asynchronously. Each successful response replaces the whole result set.
		RestClientRetrofit.getInstance().getUserService().searchUser(uid, query, new Callback<List<Employee>>() {
			@Override
			public void success(List<Employee> employees, Response response) {
				// An array of exactly employees.size() is filled in place. Empty results leave the
				// list empty.
				mDataSet = employees.toArray(new Employee[employees.size()]);
				notifyDataSetChanged();
			}

			@Override
			public void failure(RetrofitError error) {
				// On failure the previous results stay displayed.
				logger.warn("Error to retrieve user");
			}
		});
	}


	// Return the size of your dataset (invoked by the layout manager)
	@Override
	public int getItemCount() {
		return mDataSet.length;
	}
}
