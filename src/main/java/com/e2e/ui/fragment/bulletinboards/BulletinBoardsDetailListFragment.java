/*
 * Shows the message fields of the MessageBody passed as the "body" argument in a list, and lets
 * admins delete some of them. Tapping a row opens BulletinBoardsDetailActivity with that field and
 * then marks the field read, both in memory and in DataDBDao. The delete button has two steps, and
 * its label records the step. The first press turns on the static deleteMode and rebuilds the
 * rows. The second press takes the ids the adapter has selected, sends them as a JSON array to
 * MessageSubmitHelper from the submitData task, and removes them from fieldList on success.
 */
package com.e2e.ui.fragment.bulletinboards;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.e2e.project.e2e.BeemApplication;
import com.e2e.project.e2e.R;
import com.e2e.project.e2e.orbeon.MessageSubmitHelper;
import com.e2e.project.e2e.orbeon.db.DataDBDao;
import com.e2e.project.e2e.orbeon.module.MessageBody;
import com.e2e.project.e2e.orbeon.module.MessageField;
import com.e2e.project.e2e.orbeon.ui.local.BulletinBoardsDetailActivity;
import com.e2e.project.e2e.ui.views.ButtonLight;
import com.e2e.ui.adapter.BulletinBoardDetailAdapter;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import me.maxwin.view.XListView;

public class BulletinBoardsDetailListFragment extends Fragment {
	
	private XListView lv;
	/**
	 * Set from the "account_power" preference (default 0) on each onCreateView, and compared with
	 * BeemApplication.ADMIN to decide whether the delete bar shows.
	 */
	public static int accountPower = 0;  
	/**
	 * Static, so every instance shares it; onDestroyView sets it back to false so the next view
	 * starts outside delete mode.
	 */
	public static boolean deleteMode = false;  //编辑状态标志
	private BulletinBoardDetailAdapter adapter;
	private ButtonLight delete_message;
	private List<MessageField> fieldList;
	private LinearLayout delete_message_toplinear;
	/**
	 * The adapter's selection map, captured when the delete request is sent;
	 * submitData.onPostExecute reads it later, so it must be set before the task is executed.
	 */
	private Map<Integer, String> selected;
	public BulletinBoardsDetailListFragment() {
	}
	

	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container,	@Nullable Bundle savedInstanceState) {
		SharedPreferences accountPreference =PreferenceManager.getDefaultSharedPreferences(getActivity());
	    accountPower = accountPreference.getInt("account_power", 0);  //获取用户的权限级别
		
		// The arguments must hold a parcelable MessageBody under "body"; without arguments
		// getArguments() returns null and this line throws.
		MessageBody messagebody = getArguments().getParcelable("body");
		// The adapter shows this same list, so the removals in onPostExecute followed by
		// notifyDataSetChanged change the visible rows.
		fieldList = messagebody.messageFieldlist;
		
		View view = inflater.inflate(R.layout.fragment_bulletin_boards, null);
		delete_message_toplinear = (LinearLayout) view
				.findViewById(R.id.delete_message_toplinear);
		// The bar shows only when both hold: an admin with zero fields sees no bar, and so does a
		// non-admin with fields.
		if (accountPower == BeemApplication.ADMIN && fieldList.size()>0) {
			delete_message_toplinear.setVisibility(View.VISIBLE);
		} else {
			delete_message_toplinear.setVisibility(View.GONE);
		}

		delete_message = (ButtonLight) view.findViewById(R.id.delete_message);
		// The label doubles as state: choose_delete_items means not deleting yet, and detele_items
		// means selecting; onClick compares the current text with these strings to pick a branch.
		delete_message.setText(R.string.choose_delete_items);

		lv = (XListView) view.findViewById(R.id.bulletin_boards_lv);
		lv.setPullLoadEnable(false);
		lv.setPullRefreshEnable(false);
		adapter = new BulletinBoardDetailAdapter(getActivity(),
				fieldList);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				MessageField messageField = (MessageField) parent
						.getItemAtPosition(position);
				Intent formIntent = new Intent(getActivity(),
						BulletinBoardsDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putParcelable("messageField", messageField);
				formIntent.putExtra("bundle", bundle);
				startActivity(formIntent);
				// Marks the field read in memory, then stores FLAG_READ for it in the database;
				// Integer.valueOf throws NumberFormatException if the id is not numeric.
				messageField.markRead();
				DataDBDao.getInstance(
						BeemApplication.getInstance().getApplicationContext())
						.updateMessageFieldFlag(
								Integer.valueOf(messageField.id),
								DataDBDao.FLAG_READ);
			}
		});
		
		delete_message.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (delete_message.getText().toString()
						.equals(getString(R.string.choose_delete_items))) {
					deleteMode = true;
					// Setting the adapter again makes every row rebuild under the new deleteMode.
					lv.setAdapter(adapter);
					adapter.notifyDataSetChanged();
					delete_message.setText(R.string.detele_items);
				} else if (delete_message.getText().toString()
						.equals(getString(R.string.detele_items))) {
					// With nothing selected, the second press only leaves delete mode and sends no
					// request.
					if (adapter.getSelected().size()>0) {
						
						try {
							selected= adapter.getSelected();
							List<String> messageFieldIds = new ArrayList<String>();
							// Only the map's values, the message ids, are sent; for selections
							// {0:"12", 3:"40"}, Gson produces ["12","40"].
							for (Iterator iterator = selected.values().iterator(); iterator
									.hasNext();) {
								String id = (String) iterator.next();
								messageFieldIds.add(id);									
							}
							Gson gson = new Gson();
							new submitData().execute(gson.toJson(messageFieldIds));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}					
					// Delete mode ends at once, without waiting for the task, so the rows are
					// rebuilt while the request is still running.
					deleteMode = false;
					lv.setAdapter(adapter);
					adapter.notifyDataSetChanged();
					delete_message.setText(R.string.choose_delete_items);
				}
			}
		});

		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The adapter is null until onCreateView has run; otherwise redrawing here shows read
		// flags set by markRead when the user returns from the detail screen.
		if (adapter!=null) {
			   adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Stops the XListView's refresh and load-more indicators.
	 */
	private void onLoad() {
		lv.stopRefresh();
		lv.stopLoadMore();
	}
	
	@Override
	public void onDestroyView() {
		
		super.onDestroyView();
		// Resets the shared static flag so another instance, or a recreated view, does not start
		// in delete mode.
		deleteMode =false;
	}
	
	/**
	 * Shows a ProgressDialog, sends the JSON id array with the "delete" action off the UI thread,
	 * then updates the list and shows a toast on the UI thread.
	 */
	class submitData extends AsyncTask<String, Integer, String>{
		ProgressDialog dialog;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog =new ProgressDialog(getActivity());
			dialog.show();
		}
		
		@Override
		protected String doInBackground(String... params) {
			// Stays null if submitFormData throws, and becomes "ok" otherwise; onPostExecute
			// treats null as a failure.
			String result = null;
			try {
				MessageSubmitHelper.getInstance().submitFormData(params[0], "delete");
				result ="ok";
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			dialog.dismiss();
			if (result != null
					&& result.contains("ok")) {
				// For each deleted id, drops the matching fields from fieldList; after that the
				// bar hides if the list is empty, and the adapter's selections are cleared.
				for (Iterator iterator = selected.values().iterator(); iterator
						.hasNext();) {
					String  id = (String)iterator.next();
					for (int i = 0; i < fieldList
							.size(); i++) {
						if (fieldList.get(i).id.equals(id)) {
							fieldList.remove(i);
						}
					}
					
				}
				if (fieldList.size()==0) {
					delete_message_toplinear.setVisibility(View.GONE);
				}
				adapter.clearSelected();	
				adapter.notifyDataSetChanged();
				Toast.makeText(getActivity(),
						R.string.delete_successful, Toast.LENGTH_SHORT)
						.show();
				
			}else {
				Toast.makeText(getActivity(),
						R.string.delete_failed, Toast.LENGTH_SHORT)
						.show();
			}
		}
		
	}

}
