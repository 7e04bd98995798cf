package com.e2e.ui.adapter;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.e2e.Entity.EService;
import com.e2e.fetcher.AppsDataSink;
import com.e2e.fetcher.AppsFetcher;
import com.e2e.project.e2e.R;
import com.e2e.project.e2e.orbeon.OrbeonFormHelper;
import com.e2e.project.e2e.orbeon.module.JobsBean;
import com.e2e.project.e2e.orbeon.module.JobsEnity;
import com.e2e.project.e2e.orbeon.module.OrbeonAppBean;
import com.e2e.project.e2e.orbeon.module.OrbeonFormBean;
import com.e2e.utils.IconUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AppsAdapterEx extends BaseAdapter implements
		OrbeonFormHelper.OrbeonFormChangeListener {

    private static final String TAG = AppsAdapterEx.class.getSimpleName();
    private static final Logger logger = LoggerFactory
            .getLogger(AppsAdapterEx.class);
	private Activity mActivity;
	private List<OrbeonAppBean> orbeonApps;
	private JobsBean jobsBean;

	private final ComparatorGroupByName<OrbeonAppBean> mGroupComparator = new ComparatorGroupByName<OrbeonAppBean>();
	private final ComparatorChildByName<OrbeonFormBean> mChildComparator = new ComparatorChildByName<OrbeonFormBean>();

	private List<EService> eServiceList = new ArrayList<EService>();

    private AppsDataSink dataSink;

	public AppsAdapterEx(Activity activity) {

		mActivity = activity;

        dataSink = AppsFetcher.getInstance().getAppsDataSink();
        dataSink.registerListener(this,true);

    }

    /**
     * Stops receiving updates from the apps data sink.
     */
    public void unregisterDataSink(){
        dataSink.unregisterListener(this);
    }

	@Override
	public int getCount() {

        return (eServiceList!=null&&eServiceList.size()>0)?eServiceList.size():0;
	}

	@Override
	public EService getItem(int position) {
		return eServiceList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;

		if (convertView == null) {

		    convertView = mActivity.getLayoutInflater().inflate(
					R.layout.apps_item, null);

			holder = new ViewHolder();

			holder.img = (ImageView) convertView
					.findViewById(R.id.apps_item_img);

			holder.nick = (TextView) convertView
					.findViewById(R.id.apps_item_nick);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.nick.setText(getItem(position).getLabel());

        holder.img.setImageResource(IconUtils.getIcon(getItem(position).getImg()));

		return convertView;
	}

	@Override
	public void onOrbeonFormChange(final List<EService> appBeanList) {

        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                if (eServiceList != null && eServiceList.size() > 0) {
                    eServiceList.clear();
                }
                eServiceList = appBeanList;
                notifyDataSetChanged();
            }
        });

	}
	@Override
	public void onOrbeonFormChange(final List<OrbeonAppBean> orbeonAppList,
                                   final JobsBean jobsBeans) {
		updateOrbeonData(orbeonAppList,jobsBeans);
	}

	private void updateOrbeonData(final List<OrbeonAppBean> orbeonAppList,
			final JobsBean jobsBeans) {
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				try {
					eServiceList = new ArrayList<EService>();
					orbeonApps = orbeonAppList;
					if (orbeonApps != null) {
						Collections.sort(orbeonApps, mGroupComparator);
						for (OrbeonAppBean orbeonAppBean : orbeonApps) {
							Collections.sort(orbeonAppBean.forms,
									mChildComparator);
						}
					}

                    if (orbeonApps != null && orbeonApps.size() > 0) {
                        List<OrbeonFormBean> orbeonFormBeans = orbeonApps.get(0).forms;
                        for (OrbeonFormBean formBean : orbeonFormBeans) {
                            logger.info("OrbeonFormBean =" + formBean.toString());
                            EService eService = new EService();

                            eService.setType(1);//orbeon
                            eService.setLabel(formBean.formname);
                            eService.setImg(formBean.icon);
                            eServiceList.add(eService);
                        }
                    }

                    jobsBean = jobsBeans;
                    if (jobsBean!=null && jobsBean.createnewticket.size() > 0) {
                        List<JobsEnity> jobsEnities =  jobsBean.createnewticket;

                        for (JobsEnity jobsEnity :jobsEnities) {
                            logger.info("JobsEnity =" + jobsEnity.toString());

                            EService eService = new EService();
                            eService.setType(2);//jobs
                            eService.setId(jobsEnity.id);
                            eService.setLabel(jobsEnity.name);
                            eService.setImg(jobsEnity.icon);
                            eServiceList.add(eService);
                        }
                    }

					notifyDataSetChanged();
				} catch (Exception e) {
					Log.e(TAG, e.getMessage(), e);
				}
			}
		});

	}

    /**
     * Re-fetches the apps data sink and redraws the list.
     */
    public void changeData(){
        dataSink = AppsFetcher.getInstance().getAppsDataSink();
        notifyDataSetChanged();

    }
	private static class ComparatorGroupByName<T> implements Comparator<T> {
		@Override
        public int compare(T c1, T c2) {

            return ((OrbeonAppBean) c1).appname
					.compareToIgnoreCase(((OrbeonAppBean) c2).appname);
		}
	}

	private static class ComparatorChildByName<T> implements Comparator<T> {
		@Override
        public int compare(T c1, T c2) {
			return ((OrbeonFormBean) c1).formname
					.compareToIgnoreCase(((OrbeonFormBean) c2).formname);
		}
	}

	class ViewHolder {
		ImageView img;
		TextView nick;
	}

}
