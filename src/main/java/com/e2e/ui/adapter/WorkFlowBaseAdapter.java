package com.e2e.ui.adapter;

import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.e2e.fetcher.WorkflowBaseDataSink;
import com.e2e.project.e2e.R;
import com.e2e.project.e2e.orbeon.module.WorkflowAppBean;
import com.e2e.project.e2e.orbeon.module.WorkflowAppForm;
import com.e2e.ui.activity.MainActivity;
import com.e2e.ui.fragment.base.WorkFlowBaseFragment;
import com.e2e.utils.IconUtils;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The Class WorkFlowBaseAdapter.
 */
public class WorkFlowBaseAdapter extends BaseAdapter implements
		WorkflowBaseDataSink.WorkflowChangeListener
{

	/** The logger. */
	private static final Logger logger = LoggerFactory
			.getLogger(WorkFlowBaseAdapter.class);

	private List<WorkflowAppForm> mList;
	private WorkFlowBaseFragment workflowFragment;

	/**
	 * Instantiates a new work flow base adapter.
	 *
	 * @param workFlowBaseFragment
	 *            the work flow base fragment
	 * @param formList
	 *            the workflow forms to show
	 */
	public WorkFlowBaseAdapter(WorkFlowBaseFragment workFlowBaseFragment,
			List<WorkflowAppForm> formList)
	{
		workflowFragment = workFlowBaseFragment;
		mList = formList;
		// formList must be non-null, since toString and size are called on it here.
		logger.info("List Values = " + formList.toString()
				+ " List Size = " + formList.size());
	}//WorkFlowBaseAdapter


	@Override
	public int getCount()
	{
		return mList.size();
	}// getCount


	@Override
	public Object getItem(int index)
	{
		return null;
	}// getItem


	@Override
	public long getItemId(int id)
	{
		return 0;
	}// getItemId


	@Override
	public View getView(int position, View convertView, ViewGroup vGroup)
	{
		ViewHolder holder;

		if (convertView == null)
		{
			// The inflater comes from the fragment's activity on every new row, so the fragment
			// must be attached while rows are built.
			convertView = workflowFragment.getActivity().getLayoutInflater()
					.inflate(R.layout.fragment_listview_item, null);

			holder = new ViewHolder();
			holder.img = (ImageView) convertView
					.findViewById(R.id.fragment_listview_item_img);

			holder.desc = (TextView) convertView
					.findViewById(R.id.fragment_listview_item_desc);
			holder.title = (TextView) convertView
					.findViewById(R.id.fragment_listview_item_title);

			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}// else

		WorkflowAppForm app = mList.get(position);
		// The title and the typeface are both set on every bind, so recycled rows do not keep
		// earlier values.
		holder.title.setText(app.surveyForm.name);
		if (app.isUnread())
			holder.title.setTypeface(null, Typeface.BOLD);
		else
			holder.title.setTypeface(null, Typeface.NORMAL);

		holder.img.setImageResource(IconUtils.getIcon(app.surveyForm.icon));
		// The status is "pending" when final_approve_status is "N". Otherwise it is "approved"
		// only when both reject values are empty, and "rejected" when either is not. All three
		// fields must be non-null.
		if (app.final_approve_status.equals("N"))
			holder.desc.setText(R.string.pending_approval);
		else if (app.first_reject_value.equals("")
				&& app.final_reject_value.equals(""))
			holder.desc.setText(R.string.approved);
		else
			holder.desc.setText(R.string.rejected);


		return convertView;
	}// getView


	@Override
	public void onWorkflowChange(WorkflowAppBean bean)
	{
		// The fragment's current list replaces mList. The WorkflowAppBean argument is not read.
		// Both the replacement and notifyDataSetChanged are posted with runOnUiThread because the
		// adapter's list must change on the UI thread, together with the notify.
		workflowFragment.getActivity().runOnUiThread(new Runnable()
		{
			public void run()
			{
				mList = workflowFragment.getData();
				notifyDataSetChanged();
			}
		});

		// Update the Sections Indicators state
        ((MainActivity) workflowFragment.getActivity()).redrawSectionBadges();

	}// onWorkflowChange


	/**
	 * The Class ViewHolder updates each row in the listview
	 */
	static class ViewHolder
	{
		TextView title, desc;
		ImageView img;
	}//ViewHolder
}
