/*
 * Builds an in-tray screen as a ViewPager of five pages, with a header row holding an icon, a
 * label and an underline for each page. IntrayAdapter supplies the pages. When a page is selected,
 * onPageSelected highlights that page's header item and greys the other four. Each Press method
 * swaps the icon drawable, sets the label colour through setTextViewColor, and shows or hides the
 * underline through setLineVisible.
 */
package com.e2e.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.e2e.project.e2e.R;
import com.e2e.ui.adapter.IntrayAdapter;

public class InTrayFragment_old extends Fragment {

	private View view;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated without a parent and kept in the field, because initView looks up the header
		// views from it.
		view = inflater.inflate(R.layout.fragment_intray, null);
		ViewPager pager = (ViewPager) view.findViewById(R.id.intray_pager);
		// Runs before the page listener is set, so the header fields are filled before any page
		// event uses them.
		initView();
		// The adapter is given the activity's fragment manager, so the page fragments are managed
		// by the activity rather than by this fragment.
		pager.setAdapter(new IntrayAdapter(getActivity().getSupportFragmentManager()));
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Positions map in order: 0 approve, 1 publish, 2 read, 3 act, 4 assign. Each case
				// lights exactly one item, and any other position leaves the header unchanged. For
				// example, selecting page 2 lights READ and greys the other four.
				switch (position) {
				case 0:
					ApprovePress(true);
					PublishPress(false);
					ReadPress(false);
					ActPress(false);
					AssignPress(false);
					break;
				case 1:
					ApprovePress(false);
					PublishPress(true);
					ReadPress(false);
					ActPress(false);
					AssignPress(false);
					break;
				case 2:
					ApprovePress(false);
					PublishPress(false);
					ReadPress(true);
					ActPress(false);
					AssignPress(false);
					break;
				case 3:
					ApprovePress(false);
					PublishPress(false);
					ReadPress(false);
					ActPress(true);
					AssignPress(false);
					break;
				case 4:
					ApprovePress(false);
					PublishPress(false);
					ReadPress(false);
					ActPress(false);
					AssignPress(true);
					break;
				default:
					break;
				}
			}

			// Scroll progress and scroll state are not used; only the selected page updates the
			// header.
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
		return view;
	}

	private ImageView approve_img;
	private TextView approve_tv;
	private ImageView publish_img;
	private TextView publish_tv;
	private ImageView read_img;
	private TextView read_tv;
	private ImageView act_img;
	private TextView act_tv;
	private ImageView assign_img;
	private TextView assign_tv;
	private View approve_line;
	private View publish_line;
	private View read_line;
	private View act_line;
	private View assign_line;

	/**
	 * Looks up all fifteen header views from view, so onCreateView must have inflated it first.
	 */
	private void initView() {

		approve_img = (ImageView) view.findViewById(R.id.intray_approve_img);
		approve_tv = (TextView) view.findViewById(R.id.intray_approve_tv);
		publish_img = (ImageView) view.findViewById(R.id.intray_publish_img);
		publish_tv = (TextView) view.findViewById(R.id.intray_publish_tv);
		read_img = (ImageView) view.findViewById(R.id.intray_read_img);
		read_tv = (TextView) view.findViewById(R.id.intray_read_tv);
		act_img = (ImageView) view.findViewById(R.id.intray_act_img);
		act_tv = (TextView) view.findViewById(R.id.intray_act_tv);
		assign_img = (ImageView) view.findViewById(R.id.intray_assign_img);
		assign_tv = (TextView) view.findViewById(R.id.intray_assign_tv);
		approve_line = view.findViewById(R.id.intray_approve_line);
		publish_line = view.findViewById(R.id.intray_publish_line);
		read_line = view.findViewById(R.id.intray_read_line);
		act_line = view.findViewById(R.id.intray_act_line);
		assign_line = view.findViewById(R.id.intray_assign_line);
	}

	/**
	 * Pressed shows the coloured icon, an orange label and a visible underline; released shows the
	 * grey icon, a deep gray label and a hidden underline.
	 */
	private void ApprovePress(boolean press) {
		if (press) {
			approve_img.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.ic_approve));
			setTextViewColor(approve_tv, true);
			setLineVisible(approve_line, true);
		} else {
			approve_img.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.ic_approve_gray));
			setTextViewColor(approve_tv, false);
			setLineVisible(approve_line, false);
		}
	}

	/**
	 * Same pattern as ApprovePress, but the Boolean argument is unboxed in the test, so it must
	 * not be null.
	 */
	private void PublishPress(Boolean press) {
		if (press) {
			publish_img.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.ic_publish));
			setTextViewColor(publish_tv, true);
			setLineVisible(publish_line, true);
		} else {
			publish_img.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.ic_publish_gray));
			setTextViewColor(publish_tv, false);
			setLineVisible(publish_line, false);
		}
	}

	private void ReadPress(Boolean press) {
		if (press) {
			read_img.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.ic_read));
			setTextViewColor(read_tv, true);
			setLineVisible(read_line, true);
		} else {
			read_img.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.ic_read_gray));
			setTextViewColor(read_tv, false);
			setLineVisible(read_line, false);
		}
	}

	private void ActPress(Boolean press) {
		if (press) {
			act_img.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.ic_act));
			setTextViewColor(act_tv, true);
			setLineVisible(act_line, true);
		} else {
			act_img.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.ic_act_gray));
			setTextViewColor(act_tv, false);
			setLineVisible(act_line, false);
		}
	}

	private void AssignPress(Boolean press) {
		if (press) {
			assign_img.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.ic_assign));
			setTextViewColor(assign_tv, true);
			setLineVisible(assign_line, true);
		} else {
			assign_img.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.ic_assign_gray));
			setTextViewColor(assign_tv, false);
			setLineVisible(assign_line, false);
		}
	}

	/**
	 * Colours are read from the activity's resources, so the fragment must be attached when this
	 * is called.
	 */
	private void setTextViewColor(TextView tv, boolean press) {
		if (press) {
			tv.setTextColor(getActivity().getResources().getColor(R.color.orange));
		} else {
			tv.setTextColor(getActivity().getResources().getColor(R.color.deep_gray));
		}
	}

	/**
	 * GONE rather than INVISIBLE, so an unselected underline takes no space in the layout.
	 */
	private void setLineVisible(View v, boolean press) {
		if (press) {
			v.setVisibility(View.VISIBLE);
		} else {
			v.setVisibility(View.GONE);
		}
	}
}
