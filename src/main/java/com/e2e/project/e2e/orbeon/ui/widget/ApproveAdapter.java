/*
 * getCount and getItem read the shared list directly, so a change appears only after
 * notifyDataSetChanged. getView reuses convertView when one is given and otherwise inflates
 * spinner_item. It then casts the root to TextView, so that layout's root must be a TextView.
 */
package com.e2e.project.e2e.orbeon.ui.widget;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.e2e.project.e2e.R;
import com.e2e.project.e2e.orbeon.module.ApproveBean;

import java.util.List;

/**
 * Spinner rows for choosing an approver: one TextView per bean showing its username. The list is
 * shared with the caller, which refills it and calls notifyDataSetChanged.
 */
public class ApproveAdapter extends BaseAdapter {

	private List<ApproveBean> approves;
	private LayoutInflater inflater;

	public ApproveAdapter(List<ApproveBean> approves, LayoutInflater inflater) {
		this.approves = approves;
		this.inflater = inflater;
	}

	@Override
	public int getCount() {
		return approves.size();
	}

	@Override
	public ApproveBean getItem(int position) {
		return approves.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they change whenever the shared list is refilled in a different
		// order.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.spinner_item, parent, false);
		}
		TextView tv = (TextView) convertView;
		tv.setText(approves.get(position).username);
		return convertView;
	}
}
