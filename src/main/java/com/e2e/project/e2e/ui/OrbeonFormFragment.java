package com.e2e.project.e2e.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.e2e.project.e2e.R;
import com.e2e.project.e2e.orbeon.module.OrbeonFormBean;
import com.e2e.project.e2e.orbeon.ui.local.RunForm;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Forms page of ContactList: the forms of OrbeonAdapter; a tap opens the form in RunForm.
 */
public class OrbeonFormFragment extends Fragment {
	static final Logger logger = LoggerFactory.getLogger(OrbeonFormFragment.class);

	private Activity activity;
	public OrbeonAdapter orbeonAdapter;

	public static OrbeonFormFragment newInstance() {
		return new OrbeonFormFragment();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		orbeonAdapter = new OrbeonAdapter(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_orbeon_form, container, false);
		ListView listView = (ListView) rootView.findViewById(R.id.orbeon_form_lv);
		listView.setAdapter(orbeonAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				OrbeonFormBean form = orbeonAdapter.getItem(position);
				if (form == null) {
					return;
				}
				Intent intent = new Intent(getActivity(), RunForm.class);
				intent.putExtra(RunForm.KEY_EXTRA_FORM_ITEM, form.form.form_id);
				startActivity(intent);
			}
		});
		return rootView;
	}

	@Override
	public void onDestroy() {
		if (orbeonAdapter != null) {
			orbeonAdapter.release();
		}
		super.onDestroy();
	}
}
