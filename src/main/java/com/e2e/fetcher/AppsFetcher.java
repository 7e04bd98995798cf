/*
 * Builds one app list from two sources: the forms of the first Orbeon app returned by
 * OrbeonFormAgent, and the create-new-ticket jobs from JobsHelper. fetch runs on a background
 * thread, converts both sources into EService entries, sorts them and hands the list to the
 * AppsDataSink, which notifies its listeners. The optional onNetStatus callback runs after that
 * fill, still on the worker thread.
 */
package com.e2e.fetcher;

import android.content.Context;

import com.e2e.Entity.EService;
import com.e2e.project.e2e.BeemApplication;
import com.e2e.project.e2e.orbeon.JobsHelper;
import com.e2e.project.e2e.orbeon.OrbeonFormAgent;
import com.e2e.project.e2e.orbeon.module.JobsBean;
import com.e2e.project.e2e.orbeon.module.JobsEnity;
import com.e2e.project.e2e.orbeon.module.OrbeonAppBean;
import com.e2e.project.e2e.orbeon.module.OrbeonFormBean;
import com.e2e.project.e2e.ui.http.MyHttpClient;
import com.e2e.project.e2e.ui.http.MyHttpClientImpl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AppsFetcher implements Fetcher {
    static final Logger logger = LoggerFactory.getLogger(AppsFetcher.class);

    private Context context;

    private OrbeonAppBean orbeonAppBean;

    private AppsDataSink appsDataSink;

    public void setOnNetStatus(onNetStatus onNetStatus) {
        this.status = onNetStatus;
    }

    private onNetStatus status;

    public interface onNetStatus{
        public void onfinish();
    }

    private static AppsFetcher instance;

    /**
     * Lazily created singleton; the constructor reads BeemApplication's instance, so that instance
     * must exist before the first call.
     */
    public static AppsFetcher getInstance() {
        if (instance == null) {
            instance = new AppsFetcher();
        }
        return instance;
    }

    private AppsFetcher() {
        context = BeemApplication.getInstance().getApplicationContext();
        appsDataSink = new AppsDataSink();
    }

    @Override
    public void fetch() {
        // Each call creates a new single-thread executor, so overlapping fetch calls run side by
        // side and whichever finishes last fills the sink.
        ExecutorService ex = Executors.newSingleThreadExecutor();
        ex.execute(new Runnable() {
            @Override
            public void run() {
                MyHttpClient myHttpClientImpl = new MyHttpClientImpl(MyHttpClientImpl.CONNECT_TIMEOUT, MyHttpClientImpl.SOCKET_TIMEOUT);
                try {
                    List<OrbeonAppBean> orbeonApps = OrbeonFormAgent.getOrbeonAppList(myHttpClientImpl, context);
                    JobsBean jobsBean_apps = JobsHelper.getInstance().getJobsAppsCreatenewticket();
                    List<EService> eServiceList = new ArrayList<>();
                    // Only the first Orbeon app's forms are used; each form becomes an entry of
                    // type 1 whose id comes from the nested form_id.
                    if (orbeonApps != null && orbeonApps.size() > 0) {
                        orbeonAppBean = orbeonApps.get(0);
                        for (OrbeonFormBean formBean : orbeonAppBean.forms) {
                            EService entity = new EService();
                            entity.setId(formBean.form.form_id);
                            entity.setType(1);
                            entity.setLabel(formBean.formname);
                            entity.setImg(formBean.icon);
                            eServiceList.add(entity);
                        }
                    }
                    // Jobs become entries of type 2, so the type separates the two sources after
                    // sorting; for example, 2 forms and 3 jobs give 5 entries, all delivered in
                    // one fill.
                    if (jobsBean_apps != null && jobsBean_apps.createnewticket.size() > 0) {
                        for (JobsEnity job : jobsBean_apps.createnewticket) {
                            EService entity = new EService();
                            entity.setId(job.id);
                            entity.setType(2);
                            entity.setLabel(job.name);
                            entity.setImg(job.icon);
                            eServiceList.add(entity);
                        }
                    }
                    // The order comes from EService's own comparison, and the list is sorted
                    // before fill so listeners receive it already in final order.
                    Collections.sort(eServiceList);
                    appsDataSink.fill(eServiceList);
                    // onfinish fires only after a successful fill; on any exception it is skipped
                    // and the sink keeps its previous list.
                    if (status != null) {
                        status.onfinish();
                    }

                } catch (Exception e) {
                    logger.error("Failed to fetch", e);
                    e.printStackTrace();
                }
            }
        });
    }

    public AppsDataSink getAppsDataSink() {
        return appsDataSink;
    }

    public void setAppsDataSink(AppsDataSink appsDataSink) {
        this.appsDataSink = appsDataSink;
    }
}
