/*
 * Reads job records for the current user from the local database through DataDBDao. The lazily
 * created singleton takes its context from the application object, and each query reads the user
 * name from the default shared preferences at call time. This means a change of account is seen on
 * the next call.
 */
package com.e2e.project.e2e.orbeon;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.e2e.project.e2e.BeemApplication;
import com.e2e.project.e2e.orbeon.db.DataDBDao;
import com.e2e.project.e2e.orbeon.module.JobsBean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JobsHelper {
    static final Logger logger = LoggerFactory.getLogger(JobsHelper.class);

    private static JobsHelper instance = null;
    /**
     * Taken when the single instance is first built, so BeemApplication must already exist before
     * getInstance is first called.
     */
    private Context context = BeemApplication.getInstance().getApplicationContext();

    public static synchronized JobsHelper getInstance() {
        if (instance == null) {
            instance = new JobsHelper();
        }
        return instance;
    }

    private JobsHelper() {

    }

    public JobsBean getJobsApps() {
        DataDBDao dao = DataDBDao.getInstance(context);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The login is read again on every call instead of being cached; when none is stored, the
        // default value is what gets passed to the query.
        String mLogin = prefs.getString("account_username", "");
        return dao.queryJobs(mLogin);
    }

    public JobsBean getJobsAppsCreatenewticket() {
        DataDBDao dao = DataDBDao.getInstance(context);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String mLogin = prefs.getString("account_username", "");
        // Uses the same login lookup as getJobsApps but a different DAO query.
        return dao.queryJobsCreatenewticket(mLogin);
    }

}
