/*
 * Feeds an expandable list with the message boards held by the shared data sink. Each board is a
 * group, and the board's fields are its children. The adapter registers with the sink when it is
 * built. On each change notice it takes the sink's current bean on the UI thread and redraws.
 * release must be called to unregister. For BeemApplication.ADMIN accounts it also drives a
 * two-button row that switches between create mode and delete mode. In delete mode, child
 * checkboxes collect field ids in checkedMap, and a background task submits those ids for deletion
 * before pruning them from the local bean.
 */
package com.e2e.project.e2e.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.e2e.fetcher.MessageBoardDataSink;
import com.e2e.fetcher.MessageBoardFetcher;
import com.e2e.project.e2e.BeemApplication;
import com.e2e.project.e2e.R;
import com.e2e.project.e2e.orbeon.MessageSubmitHelper;
import com.e2e.project.e2e.orbeon.module.MessageBean;
import com.e2e.project.e2e.orbeon.module.MessageField;
import com.e2e.project.e2e.orbeon.ui.local.CreateMessageBoard;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Expandable list of message boards. When accountPower is 2, an extra group 0 holds the create/delete
 * button row, so every board group sits one position later than its index in messageboards.
 */
public class MessageAdapter extends BaseExpandableListAdapter implements MessageBoardDataSink.MessageChangeListener {
    static final Logger logger = LoggerFactory.getLogger(MessageAdapter.class);
    private Activity activity;
    LayoutInflater inflater;
    private MessageBoardDataSink dataSink;
    /**
     * The snapshot of boards being shown. updateMessageData replaces it as a whole, and a
     * successful delete prunes it in place.
     */
    public MessageBean messagebean;
    public final static String MESSAGE_JSON = "MESSAGE_JSON";
    public static String NOTIF_TITLE = "E2E";
    public final static String GOTOMESSAGE = "isgoto";
    /**
     * createTag and deleteTag hold the mode of the button row. Normal mode is "create" and
     * "delete"; delete mode is "delete_submit" and "cancel". They live on the adapter rather than
     * on the views, so a redrawn button row and redrawn field rows pick up the same mode, and
     * MessageFragment reads deleteTag too.
     */
    private String createTag = "create";
    public String deleteTag = "delete";
    public int accountPower = 0;
    /**
     * Ids of the fields ticked in delete mode. Only the keys matter, since every put stores true.
     * It is cleared when a field row is drawn outside delete mode and after a successful delete.
     */
    public Map<String, Boolean> checkedMap = new HashMap<>();

    /**
     * The bean is read right after registering. If it is null, the list shows nothing (or only the
     * button group for ADMIN) until a change notice brings data.
     */
    public MessageAdapter(Activity activity, int accountPower) {
        this.activity = activity;
        this.accountPower = accountPower;
        inflater = LayoutInflater.from(activity);
        dataSink = MessageBoardFetcher.getInstance().getDataSink();
        dataSink.registerListener(this, true);
        messagebean = dataSink.getMessageApps();
    }

    /**
     * Undoes the registration made in the constructor; MessageFragment calls it from onDestroy.
     */
    public void release() {
        dataSink.unregisterListener(this);
    }

    @Override
    public int getGroupCount() {
        // With 3 boards this gives 4 groups when accountPower is 2 and 3 otherwise. With no data it
        // gives 1 (the button group) or 0.
        return accountPower == BeemApplication.ADMIN ? messagebean != null && messagebean.messageboards != null ? messagebean.messageboards.size() + 1 : 1 : messagebean != null && messagebean.messageboards != null ? messagebean.messageboards.size() : 0;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // The button group always has exactly one child, the create/delete row. Board groups are
        // shifted by one for ADMIN, so group 2 reads messageboards.get(1), while other accounts
        // read messageboards.get(2).
        return accountPower == BeemApplication.ADMIN ? groupPosition == 0 ? 1 : messagebean != null && messagebean.messageboards != null ? messagebean.messageboards.get(groupPosition - 1).messageFieldlist.size() : 0 : messagebean != null && messagebean.messageboards != null ? messagebean.messageboards.get(groupPosition).messageFieldlist.size() : 0;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public String getGroup(int groupPosition) {
        // For ADMIN, group 0 is titled with the manage_message string. When there is no data the
        // name is empty.
        return accountPower == BeemApplication.ADMIN ? groupPosition == 0 ? activity.getResources().getString(R.string.manage_message) : messagebean != null && messagebean.messageboards != null ? messagebean.messageboards.get(groupPosition - 1).name : "" : messagebean != null && messagebean.messageboards != null ? messagebean.messageboards.get(groupPosition).name : "";
    }

    @Override
    public MessageField getChild(int groupPosition, int childPosition) {
        // Expects messagebean and its boards to be present. The button group gets a fresh
        // MessageField built from null, which the button row does not read.
        return accountPower == BeemApplication.ADMIN ? groupPosition == 0 ? new MessageField(null) : messagebean.messageboards.get(groupPosition - 1).messageFieldlist.get(childPosition) : messagebean.messageboards.get(groupPosition).messageFieldlist.get(childPosition);
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // A new view is inflated on each call and convertView is not reused. The badge shows the
        // child count, so the ADMIN button group always shows 1.
        View view = inflater.inflate(R.layout.buddy_listview_group_item, null);
        TextView groupNameTextView = (TextView) view.findViewById(R.id.buddy_listview_group_name);
        groupNameTextView.setText(getGroup(groupPosition));

        TextView group_numTextView = (TextView) view.findViewById(R.id.buddy_listview_group_num);
        group_numTextView.setText("" + getChildrenCount(groupPosition));

        ImageView image = (ImageView) view.findViewById(R.id.buddy_listview_image);
        // Collapsed groups get white text on approval_num_bg; expanded groups get light blue text
        // on applications_num_bg.
        if (!isExpanded) {
            image.setImageResource(R.drawable.ic_group_closed);
            group_numTextView.setTextColor(this.activity.getResources().getColor(R.color.white));
            group_numTextView.setBackgroundResource(R.drawable.approval_num_bg);
        } else {
            image.setImageResource(R.drawable.ic_group_opened);
            group_numTextView.setTextColor(this.activity.getResources().getColor(R.color.light_blue));
            group_numTextView.setBackgroundResource(R.drawable.applications_num_bg);
        }

        return view;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View view;
        // For ADMIN, the single child of group 0 is the button row; every other child is a field
        // row.
        if (groupPosition == 0 && accountPower == BeemApplication.ADMIN) {
            view = inflater.inflate(R.layout.message_create_delete, null);
            final Button create_message = (Button) view.findViewById(R.id.create_message);
            create_message.setTag(this.createTag);
            final Button delete_message = (Button) view.findViewById(R.id.delete_message);
            delete_message.setTag(this.deleteTag);
            // Labels follow the shared mode. Normal mode shows create and delete-message; delete
            // mode turns the create button into a delete (submit) button and the delete button
            // into cancel.
            if (TextUtils.equals(this.createTag, "create")) {
                delete_message.setText(R.string.delete_message);
                create_message.setText(R.string.create_message);
            } else {
                delete_message.setText(R.string.cancel);
                create_message.setText(R.string.delete);
            }
            create_message.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Acts on the button's own tag, which was copied from createTag when the row
                    // was drawn. "create" opens CreateMessageBoard with the whole bean. Any other
                    // tag submits the ticked ids, and an empty checkedMap makes the tap do
                    // nothing.
                    if (TextUtils.equals(create_message.getTag().toString(), "create")) {
                        Intent createMessage = new Intent(activity, CreateMessageBoard.class);
                        createMessage.putExtra("MessageBean", messagebean);
                        activity.startActivity(createMessage);
                    } else if (checkedMap.size() > 0) {
                        try {
                            // For example, ticked ids a1 and b2 become the JSON text ["a1","b2"],
                            // in HashMap key order, which is passed as the task's single argument.
                            List<String> list = new ArrayList<>();
                            for (String key : checkedMap.keySet()) {
                                list.add(key);
                            }
                            Gson gson = new Gson();
                            new submitData().execute(new String[]{gson.toJson(list)});
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            delete_message.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Toggles the mode: from normal it enters delete mode, and from delete mode
                    // (tag "cancel") it returns to normal.
                    if (TextUtils.equals(delete_message.getTag().toString(), "delete")) {
                        delete_message.setText(R.string.cancel);
                        create_message.setText(R.string.delete);
                        MessageAdapter.this.createTag = "delete_submit";
                        MessageAdapter.this.deleteTag = "cancel";
                        delete_message.setTag(MessageAdapter.this.deleteTag);
                        create_message.setTag(MessageAdapter.this.createTag);
                    } else {
                        delete_message.setText(R.string.delete_message);
                        create_message.setText(R.string.create_message);
                        MessageAdapter.this.createTag = "create";
                        MessageAdapter.this.deleteTag = "delete";
                        create_message.setTag(MessageAdapter.this.createTag);
                        delete_message.setTag(MessageAdapter.this.deleteTag);
                    }
                    // Redraws every row so field rows show or hide their checkboxes. Once a field
                    // row is redrawn in normal mode, checkedMap is cleared, so cancelling drops
                    // the selection.
                    MessageAdapter.this.notifyDataSetChanged();
                }
            });
        } else {
            view = inflater.inflate(R.layout.message_listview_child_item, null);
            ImageView icon = (ImageView) view.findViewById(R.id.message_listview_child_avatar);
            CheckBox checkbox = (CheckBox) view.findViewById(R.id.checkbox);
            icon.setImageResource(R.drawable.workflow_icon);
            TextView nickTextView = (TextView) view.findViewById(R.id.message_listview_child_nick);
            TextView trendsTextView = (TextView) view.findViewById(R.id.message_listview_child_trends);
            try {
                // The listener is attached before setChecked below, so restoring the box from
                // checkedMap also runs it. A checked box puts its id again, and an unchecked box
                // removes it.
                checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    public void onCheckedChanged(CompoundButton view, boolean ischecked) {
                        if (ischecked) {
                            MessageAdapter.this.checkedMap.put(MessageAdapter.this.getChild(groupPosition, childPosition).id, Boolean.valueOf(true));
                        } else if (MessageAdapter.this.checkedMap.containsKey(MessageAdapter.this.getChild(groupPosition, childPosition).id)) {
                            MessageAdapter.this.checkedMap.remove(MessageAdapter.this.getChild(groupPosition, childPosition).id);
                        }
                    }
                });

                nickTextView.setText(getChild(groupPosition, childPosition).name);
                trendsTextView.setText(getChild(groupPosition, childPosition).modify_time);
                // In delete mode the box takes the row's stored state. An id that is not in
                // checkedMap yields null, and unboxing null throws; the catch below prints the
                // exception and the row is returned as drawn up to that point.
                if (TextUtils.equals("cancel", this.deleteTag)){
                    checkbox.setVisibility(View.VISIBLE);
                    checkbox.setChecked(this.checkedMap.get(getChild(groupPosition, childPosition).id));
                }else{
                    // Outside delete mode the box is hidden and unticked, and the whole selection
                    // is cleared, not just this row's id.
                    checkbox.setVisibility(View.GONE);
                    checkbox.setChecked(false);
                    this.checkedMap.clear();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Deletes the ticked fields on the server off the UI thread, showing a progress dialog
     * meanwhile, then applies the same deletion to the local bean.
     */
    class submitData extends AsyncTask<String, Integer, String> {
        ProgressDialog dialog;

        submitData() {
        }

        protected void onPreExecute() {
            super.onPreExecute();
            this.dialog = new ProgressDialog(MessageAdapter.this.activity);
            this.dialog.show();
        }

        protected String doInBackground(String... Strings) {
            try {
                // Any exception from the submit becomes a null result; otherwise the result is
                // "ok".
                MessageSubmitHelper.getInstance().submitFormData(Strings[0], "delete");
                return "ok";
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        protected void onPostExecute(String code) {
            super.onPostExecute(code);
            this.dialog.dismiss();
            // A null result, or one without "ok", counts as failure. The bean and checkedMap are
            // left as they were.
            if (code == null || !code.contains("ok")) {
                Toast.makeText(MessageAdapter.this.activity, "delete failed!", Toast.LENGTH_SHORT).show();
                return;
            }
            // Removes, across all boards, every field whose id matches a ticked key, ignoring
            // case. The mode is not reset, so the buttons still read delete and cancel afterwards.
            for (int i = 0; i < MessageAdapter.this.messagebean.messageboards.size(); i++) {
                for (int j = 0; j < MessageAdapter.this.messagebean.messageboards.get(i).messageFieldlist.size(); j++) {
                    for (String key : MessageAdapter.this.checkedMap.keySet()) {
                        if (key.equalsIgnoreCase(MessageAdapter.this.messagebean.messageboards.get(i).messageFieldlist.get(j).id)) {
                            MessageAdapter.this.messagebean.messageboards.get(i).messageFieldlist.remove(j);
                            // stay on the same index so the next entry is not skipped
                            j--;
                            break;
                        }
                    }
                }
            }
            // Clearing after pruning keeps the removed ids out of the next submit.
            MessageAdapter.this.checkedMap.clear();
            MessageAdapter.this.notifyDataSetChanged();
            Toast.makeText(MessageAdapter.this.activity, "delete successful!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Posts to the UI thread so the bean swap and notifyDataSetChanged run there, whatever thread
     * calls this. A null bean from the sink keeps the current data, and any exception is logged.
     */
    public void updateMessageData() {
        this.activity.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    if (MessageAdapter.this.dataSink.getMessageApps() != null) {
                        MessageAdapter.this.messagebean =MessageAdapter.this.dataSink.getMessageApps();
                        MessageAdapter.this.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    logger.error(e.getMessage(), e);
                }
            }
        });
    }

    @Override
    public void onMessageChange(MessageBean messagebean) {
        updateMessageData();
    }
}
