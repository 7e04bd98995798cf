package com.e2e.project.e2e.orbeon;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.e2e.dao.WorkFlowDao;
import com.e2e.project.e2e.BeemApplication;
import com.e2e.project.e2e.orbeon.module.WorkflowAppBean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Singleton that caches one WorkflowAppBean for the current account.
 */
public class WorkflowHelper {

    static final Logger logger = LoggerFactory.getLogger(WorkflowHelper.class);
    private static WorkflowHelper instance = null;

    synchronized public static WorkflowHelper getInstance() {
        if (instance == null) {
            instance = new WorkflowHelper();
        }
        return instance;
    }
    private String mLogin;
    private String pre_account_name;
    private WorkflowAppBean workflowAppList = null;
    private Context context;
    private SharedPreferences settings;

    private WorkflowHelper() {

        context = BeemApplication.getInstance().getApplicationContext();
        settings = PreferenceManager.getDefaultSharedPreferences(context);

    }

    public WorkflowAppBean getWorkflowApps() {
        mLogin = settings.getString("account_username", "");
        pre_account_name = settings.getString(
                "pre_account_username", "");

        // When the account changed since the last call, the new name is saved as previous and the
        // data is reloaded. Otherwise the data is loaded only if nothing is cached.
        if (!mLogin.equals(pre_account_name)) {
            // commit writes synchronously, so the next call sees the updated previous account.
            settings.edit().putString("pre_account_username", mLogin)
                    .commit();
            WorkFlowDao dao = new WorkFlowDao();
            workflowAppList = dao.queryWorkflow(mLogin);
        } else {
            if (workflowAppList == null) {
                WorkFlowDao dao = new WorkFlowDao();
                workflowAppList = dao.queryWorkflow(mLogin);
            }
        }
        return workflowAppList;
    }
    
    /**
     * Shares the cache and the previous-account key with getWorkflowApps. For the same account,
     * whichever query filled the cache first is returned by both.
     */
    public WorkflowAppBean getWorkflowAppsApplicants() {
        mLogin = settings.getString("account_username", "");
        pre_account_name = settings.getString(
                "pre_account_username", "");

        if (!mLogin.equals(pre_account_name)) {
            settings.edit().putString("pre_account_username", mLogin)
                    .commit();
            WorkFlowDao dao = new WorkFlowDao();
            workflowAppList = dao.queryWorkflowApplicants(mLogin);
        } else {
            if (workflowAppList == null) {
                WorkFlowDao dao = new WorkFlowDao();
                workflowAppList = dao.queryWorkflowApplicants(mLogin);
            }
        }
        return workflowAppList;
    }

    /**
     * The next getter call for the same account returns this value, null included, and null
     * triggers a reload.
     */
    public void setWorkflowApps(WorkflowAppBean workflowAppBean) {
        this.workflowAppList = workflowAppBean;
    }



}
