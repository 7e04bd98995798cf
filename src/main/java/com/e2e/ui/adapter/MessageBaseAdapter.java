package com.e2e.ui.adapter;

import android.graphics.Typeface;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.e2e.fetcher.MessageBoardDataSink;
import com.e2e.project.e2e.R;
import com.e2e.project.e2e.orbeon.module.MessageBean;
import com.e2e.project.e2e.orbeon.module.Messageapproves;
import com.e2e.ui.activity.MainActivity;
import com.e2e.ui.fragment.base.MessageBaseFragment;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The Class MessageBaseAdapter is used for message fragment listView item
 * details.
 */
public class MessageBaseAdapter extends BaseAdapter implements
		MessageBoardDataSink.MessageChangeListener
{

	private static final Logger logger = LoggerFactory
			.getLogger(MessageBaseAdapter.class);

	private FragmentActivity mActivity;
	private MessageBaseFragment messageBaseFragment;

	private List<Messageapproves> mList;

	/**
	 * Instantiates a new message base adapter.
	 * 
	 * @param activity
	 *            the activity
	 * @param messageList
	 *            the message list
	 * @param messageBaseFragment
	 *            the message base fragment
	 */
	public MessageBaseAdapter(FragmentActivity activity,
			List<Messageapproves> messageList,MessageBaseFragment messageBaseFragment)
	{
		mActivity = activity;
		mList = messageList;
		this.messageBaseFragment=messageBaseFragment;

		// messageList must be non-null, since toString and size are called on it here.
		logger.info("List Values = " + messageList.toString()
				+ " List Size = " + messageList.size());
	}//MessageBaseAdapter

	@Override
	public int getCount()
	{
		return mList.size();
	}//getCount()


	@Override
	public Object getItem(int index)
	{
		return null;
	}//getItem


	@Override
	public long getItemId(int id)
	{
		return 0;
	}//getItemId


	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup)
	{

		ViewHolder holder;

		// Rows are inflated once and their views cached in the tag. A recycled row reuses them.
		if (convertView == null)
		{
			convertView = mActivity.getLayoutInflater().inflate(
					R.layout.fragment_listview_item, null);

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

		}//else

		// Any exception while binding is only logged. The row is still returned, keeping whatever
		// text it last held.
		try
		{

			Messageapproves message = mList.get(position);

			// Both branches set the typeface, because recycled rows keep their previous style.
			if (message.isUnread())
			{
				holder.title.setTypeface(null, Typeface.BOLD);

			}//if
			else
			{
				holder.title.setTypeface(null, Typeface.NORMAL);
			}//else

			// The title is the name of the first entry in messageFieldlist. An empty list throws
			// and ends in the catch below.
			holder.title.setText(message.messageFieldlist.get(0).name);
			// Every row uses the same icon.
			holder.img.setImageResource(R.drawable.app_expense);
			holder.desc.setText(message.applicant);

		}//try
		catch (Exception ex)
		{
			Log.e("MessageBaseAdapter", ex.toString());
		} // catch

		return convertView;
	}//getView()


	/**
	 * Callback which is triggered on message updates from
	 * {@link MessageBoardDataSink}.
	 */
	@Override
	public void onMessageChange(MessageBean messagebean)
	{

		try
		{

			// The fragment's current list replaces mList. The MessageBean argument is not read.
			// Both the replacement and notifyDataSetChanged are posted with runOnUiThread because
			// the adapter's list must change on the UI thread, together with the notify.
			messageBaseFragment.getActivity().runOnUiThread(new Runnable()
			{
				public void run()
				{
					mList = messageBaseFragment.getData();
					notifyDataSetChanged();
				}//run
			});//runOnUiThread

			// Update the Sections Indicators state
			((MainActivity) messageBaseFragment.getActivity())
					.redrawSectionBadges();

		}//try
		catch (Exception ex)
		{
			// Exceptions here, including a failed cast, are logged and the update is dropped.
			Log.e("onMessageChange:", ex.toString());

		} // catch Exception
	}//onMessageChange


	/**
	 * The Class ViewHolder is used for getting each row view xml content. This
	 * class is used for performance enhancement of
	 * {@link MessageBaseAdapter#getView}
	 */
	static class ViewHolder
	{
		TextView title;
		TextView desc;
		ImageView img;
	}//ViewHolder

}//MessageBaseAdapter
