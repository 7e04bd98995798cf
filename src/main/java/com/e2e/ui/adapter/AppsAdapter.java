package com.e2e.ui.adapter;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.e2e.Entity.EService;
import com.e2e.fetcher.JobsDataSink;
import com.e2e.project.e2e.R;
import com.e2e.project.e2e.orbeon.JobsHelper;
import com.e2e.project.e2e.orbeon.OrbeonFormHelper;
import com.e2e.project.e2e.orbeon.module.JobsBean;
import com.e2e.project.e2e.orbeon.module.JobsEnity;
import com.e2e.project.e2e.orbeon.module.OrbeonAppBean;
import com.e2e.project.e2e.orbeon.module.OrbeonFormBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AppsAdapter extends BaseAdapter implements
		OrbeonFormHelper.OrbeonFormChangeListener, JobsDataSink.JobsChangeListener {

    private static final String TAG = AppsAdapter.class.getSimpleName();
    private static final Logger logger = LoggerFactory
            .getLogger(AppsAdapter.class);
	private Activity mActivity;
	private List<OrbeonAppBean> orbeonApps;
	private JobsBean jobsBean;

	private final ComparatorGroupByName<OrbeonAppBean> mGroupComparator = new ComparatorGroupByName<OrbeonAppBean>();
	private final ComparatorChildByName<OrbeonFormBean> mChildComparator = new ComparatorChildByName<OrbeonFormBean>();

	private List<EService> eServiceList = new ArrayList<EService>();
	public AppsAdapter(Activity activity) {

		mActivity = activity;
		orbeonApps = OrbeonFormHelper.getInstance().getOrbeonAppList();
		if (orbeonApps != null) {
			logger.info("orbeonApps size  ="+orbeonApps.size()+" orbeonApps value ="+orbeonApps.toString());
		}

        jobsBean= JobsHelper.getInstance().getJobsApps();
        if (jobsBean != null) {
            logger.info("jobsBean size  ="+jobsBean.createnewticket.size()+" jobsBean value ="+jobsBean.toString());
        }

		OrbeonFormHelper.getInstance().addOrbeonFormChangeListener(this);

		if (orbeonApps!=null&&orbeonApps.size()>0){
			List<OrbeonFormBean> orbeonFormBeans = orbeonApps.get(0).forms;

			for (OrbeonFormBean formBean : orbeonFormBeans) {

				EService eService = new EService();

				eService.setType(1);//orbeon
				eService.setLabel(formBean.formname);
				eService.setImg(formBean.form.workflowid);
				eServiceList.add(eService);
			}
		}

        if (jobsBean!=null&&jobsBean.createnewticket.size()>0){
            List<JobsEnity> jobsEnities =  jobsBean.createnewticket;

            for (JobsEnity jobsEnity : jobsEnities) {

                EService eService = new EService();

                eService.setType(2);//jobs
                eService.setLabel(jobsEnity.name);
                eService.setImg("job");
                eServiceList.add(eService);
            }
        }

	}

	/**
	 * Stops receiving form updates; the holder calls it when its screen is destroyed.
	 */
	public void unregisterDataSink(){
		OrbeonFormHelper.getInstance().removeOrbeonFormChangeListener(this);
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
		if (getItem(position).getImg().equals("job")){
            holder.img.setImageResource(R.drawable.app_hr);
        }else if (getItem(position).getImg().equals("")){
            holder.img.setImageResource(R.drawable.app_admin);
        }else {
            holder.img.setImageResource(R.drawable.app_expense);
        }

		return convertView;
	}

	@Override
	public void onOrbeonFormChange(final List<EService> appBeanList) {
		//here do nothing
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

					if (orbeonApps!=null&&orbeonApps.size()>0){
						List<OrbeonFormBean> orbeonFormBeans = orbeonApps.get(0).forms;
						for (OrbeonFormBean formBean : orbeonFormBeans) {

							EService eService = new EService();

							eService.setType(1);//orbeon
							eService.setLabel(formBean.formname);
							eService.setImg(formBean.form.workflowid);
							eServiceList.add(eService);
						}
					}


                    jobsBean = jobsBeans;
                    if (jobsBean!=null&&jobsBean.createnewticket.size()>0){
                        List<JobsEnity> jobsEnities =  jobsBean.createnewticket;
                        for (JobsEnity jobsEnity : jobsEnities) {
                            EService eService = new EService();
                            eService.setType(2);//jobs
                            eService.setLabel(jobsEnity.name);
                            eService.setImg("job");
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

    @Override
    public void onJobsChange(final JobsBean jobsBeans) {
        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    for (int i = eServiceList.size() - 1; i >= 0; i--) {
                        if (eServiceList.get(i).getType() == 2) eServiceList.remove(i);
                    }
                    jobsBean = jobsBeans;
                    if (jobsBean!=null&&jobsBean.createnewticket.size()>0){
                        List<JobsEnity> jobsEnities =  jobsBean.createnewticket;
                        for (JobsEnity jobsEnity : jobsEnities) {
                            EService eService = new EService();
                            eService.setType(2);//jobs
                            eService.setLabel(jobsEnity.name);
                            eService.setImg("job");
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

	public void updateOrbeonData(final List<OrbeonAppBean> orbeonAppList) {
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				try {
					for (int i = eServiceList.size() - 1; i >= 0; i--) {
						if (eServiceList.get(i).getType() == 1) eServiceList.remove(i);
					}
					orbeonApps = orbeonAppList;
					if (orbeonApps != null) {
						Collections.sort(orbeonApps, mGroupComparator);
						for (OrbeonAppBean orbeonAppBean : orbeonApps) {
							Collections.sort(orbeonAppBean.forms,
									mChildComparator);
						}
					}

					if (orbeonApps!=null&&orbeonApps.size()>0){
						List<OrbeonFormBean> orbeonFormBeans = orbeonApps.get(0).forms;
						for (OrbeonFormBean formBean : orbeonFormBeans) {

							EService eService = new EService();

							eService.setType(1);//orbeon
							eService.setLabel(formBean.formname);
							eService.setImg(formBean.form.workflowid);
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
