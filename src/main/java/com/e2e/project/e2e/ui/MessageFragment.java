/*
 * Hosts the message-board list. It builds a MessageAdapter from the account_power preference and
 * binds it to a pull-to-refresh expandable list. Child taps either toggle a field's tick while the
 * adapter is in delete mode, or open the field in MessageBoard. A pull starts a GetMessageTask,
 * onResume reloads the adapter from its data sink, and onDestroy releases the adapter so it stops
 * listening.
 */
package com.e2e.project.e2e.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.e2e.project.e2e.R;
import com.e2e.project.e2e.orbeon.GetMessageTask;
import com.e2e.project.e2e.orbeon.ui.local.MessageBoard;
import com.e2e.project.e2e.orbeon.ui.widget.PullToRefreshExpandable;

public class MessageFragment extends Fragment {
    public final static String WORKFLOW_DATA = "workflow_data";
    public final static String DELETE_POSITION = "delete_position";
    public final static String CHILD_POSITION = "child_position";
    public PullToRefreshExpandable expandablelistview;
    public MessageAdapter messageAdapter;
    private Activity activity;

    public static MessageFragment newInstance() {
        return new MessageFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        // onAttach runs before onCreate, so the stored activity is already set when the adapter is
        // built.
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing preference gives 0.
        int accountPower = PreferenceManager.getDefaultSharedPreferences(getActivity()).getInt("account_power", 0);
        messageAdapter = new MessageAdapter(activity, accountPower);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.orbeonformfragment, container, false);
        expandablelistview = (PullToRefreshExpandable) rootView.findViewById(R.id.expandablelistview);
        expandablelistview.setGroupIndicator(null);
        expandablelistview.setAdapter(messageAdapter);
        expandablelistview.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            public void onGroupExpand(int groupNum) {

            }
        });
        expandablelistview.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            public void onGroupCollapse(int groupNum) {
            }
        });
        expandablelistview.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView expandableListView, View view, int groupPosition, int childPosition, long l) {
                // Delete mode is detected through the adapter's deleteTag. A tap flips the field's
                // id in checkedMap, and the redraw shows the new checkbox state.
                if (TextUtils.equals("cancel", MessageFragment.this.messageAdapter.deleteTag)) {
                    if (MessageFragment.this.messageAdapter.checkedMap.containsKey(MessageFragment.this.messageAdapter.getChild(groupPosition, childPosition).id)) {
                        MessageFragment.this.messageAdapter.checkedMap.remove(MessageFragment.this.messageAdapter.getChild(groupPosition, childPosition).id);
                    } else {
                        MessageFragment.this.messageAdapter.checkedMap.put(MessageFragment.this.messageAdapter.getChild(groupPosition, childPosition).id, true);
                    }
                    MessageFragment.this.messageAdapter.notifyDataSetChanged();
                } else {
                    // Outside delete mode, the tapped MessageField is passed to MessageBoard as
                    // the "message_field" extra.
                    Intent messageIntent = new Intent(MessageFragment.this.getActivity(), MessageBoard.class);
                    messageIntent.putExtra("message_field", MessageFragment.this.messageAdapter.getChild(groupPosition, childPosition));
                    MessageFragment.this.startActivity(messageIntent);
                }
                // Returning false reports the click as not consumed.
                return false;
            }
        });

        expandablelistview.setonRefreshListener(new PullToRefreshExpandable.OnRefreshListener() {
            @Override
            public void onVisibleOrGone() {
            }

            @Override
            public void onRefresh() {
                // Each pull builds and starts a new GetMessageTask, handing it this list view.
                GetMessageTask task = new GetMessageTask(getActivity(), null);
                task.setListView(expandablelistview);
                task.execute();
            }

            @Override
            public void onMore() {

            }
        });
        return rootView;
    }

    @Override
    public void onResume() {
        // Refreshes the adapter from the sink each time the fragment becomes visible again.
        messageAdapter.updateMessageData();
        super.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        // The null check makes a repeated call harmless. Nulling the field drops the adapter once
        // it has unregistered from the data sink.
        if (messageAdapter != null) {
            messageAdapter.release();
            messageAdapter = null;
        }

        super.onDestroy();
    }
}
