package com.e2e.ui.adapter;

import android.graphics.Typeface;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.e2e.fetcher.JobsDataSink;
import com.e2e.fetcher.JobsFetcher;
import com.e2e.project.e2e.R;
import com.e2e.project.e2e.orbeon.module.JobFormField;
import com.e2e.project.e2e.orbeon.module.JobsBean;
import com.e2e.project.e2e.orbeon.module.JobsEnity;
import com.e2e.ui.activity.MainActivity;
import com.e2e.ui.fragment.base.ListBaseFragment;
import com.e2e.utils.IconUtils;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The Class JobBaseAdapter is used for Job fragment ListView items.
 */
public class JobBaseAdapter extends BaseAdapter implements JobsDataSink.JobsChangeListener
{

	/* The logger. */
	static final Logger logger = LoggerFactory
			.getLogger(JobBaseAdapter.class);

	/* The m activity. */
	private FragmentActivity mActivity;

	/* The job fragment. */
	private ListBaseFragment jobFragment;

	/* The m list. */
	private List<JobsEnity> mList;
	private JobsDataSink dataSink;

	/**
	 * Instantiates a new job base adapter.
	 * 
	 * @param jobFragment
	 *            the list base fragment
	 * @param jobList
	 *            the job list
	 */
	public JobBaseAdapter(ListBaseFragment jobFragment, List<JobsEnity> jobList)
	{
		this.jobFragment=jobFragment;
		// The activity is read once here, so the fragment must be attached to an activity when the
		// adapter is built.
		this.mActivity = jobFragment.getActivity();
		this.mList = jobList;
		// Registers with the shared jobs data sink as soon as the adapter exists. The registration
		// stays until unregisterDataSink is called.
		dataSink = JobsFetcher.getInstance().getJobsDataSink();
		dataSink.registerListener(this, true);
	}//JobBaseAdapter

	/**
	 * This is the only place the constructor's registration is removed. Call it when the list is
	 * torn down.
	 */
	public void unregisterDataSink()
	{
		dataSink.unregisterListener(this);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getCount()
	 */
	@Override
	public int getCount()
	{
		return mList.size();
	}//getCount()


	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getItem(int)
	 */
	@Override
	public Object getItem(int i)
	{
		return null;
	}//getItem()


	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getItemId(int)
	 */
	@Override
	public long getItemId(int i)
	{
		return 0;
	}//getItemId()


	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getView(int, android.view.View,
	 * android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{

		ViewHolder holder;

		// A new row is inflated only when there is no recycled view. Its views are kept in a
		// ViewHolder tag, so recycled rows skip findViewById.
		if (convertView == null)
		{

			convertView = mActivity.getLayoutInflater().inflate(
					R.layout.fragment_job_listview_item, null);

			holder = new ViewHolder();
			holder.img = (ImageView) convertView
					.findViewById(R.id.fragment_listview_item_img);
			holder.desc = (TextView) convertView
					.findViewById(R.id.fragment_listview_item_desc);
			holder.title = (TextView) convertView
					.findViewById(R.id.fragment_listview_item_title);
			holder.subject = (TextView) convertView
					.findViewById(R.id.fragment_listview_item_subject);
			holder.pb = (ProgressBar) convertView
					.findViewById(R.id.fragment_listview_item_pb);
			holder.status = (ProgressBar) convertView
					.findViewById(R.id.job_listview_status);

			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();

		}//else

		// position must be within mList, which onJobsChange may have replaced since getCount was
		// last read.
		JobsEnity job = mList.get(position);
		List<JobFormField> listField = job.jobFormField;

		// Both branches set the typeface, because a recycled row keeps the style of the item it
		// last showed.
		if(job.isUnread())
		{
			holder.title.setTypeface(null, Typeface.BOLD);

		}//if
		else
		{
			holder.title.setTypeface(null, Typeface.NORMAL);
		}//else

		// Shows the values of the first field whose type is "subject". A non-matching field clears
		// the text first, so a recycled row does not keep an earlier subject.
		for(JobFormField field :listField)
		{
			if(field.type.equals("subject"))
			{
				holder.subject.setText(field.values);
				break;
			}
			holder.subject.setText("");
		}

		holder.title.setText(job.name);
		holder.desc.setText(job.jobExecute.worker);

		holder.img.setImageResource(IconUtils.getIcon(job.icon));

		// The status bar shows only when operating is 1. INVISIBLE keeps its layout space so rows
		// do not shift.
		holder.status.setVisibility(job.operating==1?View.VISIBLE:View.INVISIBLE);

		return convertView;
	}//getView()

	@Override
	public void onJobsChange(JobsBean jobsBean)
	{

		// Takes the fragment's current list rather than the bean passed in. Both the replacement
		// and notifyDataSetChanged are posted with runOnUiThread because the adapter's list must
		// change on the UI thread, together with the notify.
		mActivity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				mList=jobFragment.getData();
				notifyDataSetChanged();
			}
		});

		  // Update the Sections Indicators state
	    ((MainActivity) mActivity).redrawSectionBadges();

	}


	/**
	 * The Class ViewHolder is used for caching the UI details for performance
	 */
	static class ViewHolder
	{
		TextView title;
		TextView subject;
		TextView desc;
		ImageView img;
		ProgressBar pb;
		ProgressBar status;
	}


	public void setPbgone()
	{
	}

	/**
	 * Returns the list currently shown, which onJobsChange replaces.
	 */
	public List<JobsEnity> getJobList(){
		return mList;
	}
}
