/*
 * Shows message approvals as group 0 and reloads them on each resume by running
 * GetMessageApprovesTask. getData reads the list held by MessageApprovesHelper, while getDataSink
 * returns the MessageBoardFetcher sink. Tapping a row opens BulletinBoardsDetailActivity with the
 * approval and its first message field, using request code 2, and records the approval's id in
 * openedId; the approval is then marked read in memory and in DataDBDao.
 */
package com.e2e.ui.fragment.intray;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.e2e.fetcher.MessageBoardDataSink;
import com.e2e.fetcher.MessageBoardFetcher;
import com.e2e.project.e2e.BeemApplication;
import com.e2e.project.e2e.orbeon.GetMessageApprovesTask;
import com.e2e.project.e2e.orbeon.MessageApprovesHelper;
import com.e2e.project.e2e.orbeon.db.DataDBDao;
import com.e2e.project.e2e.orbeon.module.MessageField;
import com.e2e.project.e2e.orbeon.module.Messageapproves;
import com.e2e.project.e2e.orbeon.ui.local.BulletinBoardsDetailActivity;
import com.e2e.project.e2e.ui.ContactList;
import com.e2e.ui.fragment.base.MessageBaseFragment;

import java.util.List;

public class PublishFragment extends MessageBaseFragment {
	private final int groupPosition =0;
	public static final String CHILD_POSITION = "child_position";
	private List<Messageapproves> messageApproveslist;
	private ContactList contactList;
	private MessageField messageField;
	private Messageapproves messageApproves;
	private GetMessageApprovesTask task;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected MessageBoardDataSink getDataSink() {
		MessageBoardFetcher fetcher = MessageBoardFetcher.getInstance();
		return fetcher.getDataSink();
	}

	@Override
	public List<Messageapproves> getData() {
		
		// Returns the helper's list itself and keeps it in messageApproveslist, which onItemClick
		// indexes, so a click uses the list from the latest getData call.
		messageApproveslist  = MessageApprovesHelper.getInstance().getMessageApps().messageapproves;
		return messageApproveslist;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Each resume starts a new background load, including the return from the detail screen.
		reFresh();
	}
	
	@Override
	public void reFresh() {
		try {
			contactList = ContactList.getInstance();
			// getActivity() is null while the fragment is detached; the resulting exception is
			// caught and only logged.
			task = new GetMessageApprovesTask(getActivity().getApplicationContext(),
					contactList);
			task.execute();
		} catch (Exception e) {
			 Log.e("error", e.toString());
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		Intent formIntent = new Intent(getActivity(),
				BulletinBoardsDetailActivity.class);
		Bundle bundle = new Bundle();
		try {
			// position counts from 1, so tapping position 1 reads index 0; a missing entry or an
			// empty messageFieldlist throws, and the catch returns before anything opens or is
			// marked read.
			messageField = messageApproveslist.get(position - 1).messageFieldlist.get(0);
			messageApproves = messageApproveslist.get(position-1);
			// The base fragment keeps the id of the opened approval in openedId.
			openedId = messageApproves.id;
			bundle.putParcelable("messageField", messageField);
			bundle.putParcelable("messageApproves", messageApproves);
			bundle.putInt("position", position);
			formIntent.putExtra("bundle", bundle);
		} catch (Exception e) {
			Log.e("PublishFragment.onItemClick", e.toString());
			return;
		}

		// Request code 2; the read mark below is applied after the activity is started, and
		// Integer.valueOf needs a numeric id.
		startActivityForResult(formIntent, 2);
		messageApproves.markRead();
		DataDBDao dataDBDao = DataDBDao
				.getInstance(BeemApplication.getInstance()
						.getApplicationContext());
		dataDBDao.updateMessageApprovesFlag(
				Integer.valueOf(messageApproves.id), DataDBDao.FLAG_READ);
	}
	
	@Override
	public int getGroupPosition() {
		return groupPosition;
	}

}
