/*
 * Hands out the current account's workflow data. It loads the data from WorkFlowDao on first use
 * and again whenever the saved username changes. Both getters compare account_username with
 * pre_account_username in shared preferences. On a mismatch a getter records the new name, reloads
 * the bean it returns and clears the other one so that it is reloaded later. Only getInstance is
 * synchronized.
 */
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
 * Singleton that caches the current account's WorkflowAppBean and its applicants-only one.
 */
public class WorkflowHelper {

    static final Logger logger = LoggerFactory.getLogger(WorkflowHelper.class);
    private static WorkflowHelper instance = null;

    /**
     * Created on first call under the class lock, so concurrent first calls share one instance.
     */
    synchronized public static WorkflowHelper getInstance() {
        if (instance == null) {
            instance = new WorkflowHelper();
        }
        return instance;
    }
    private String mLogin;
    private String pre_account_name;
    private WorkflowAppBean workflowAppList = null;
    private WorkflowAppBean workflowAppApplicantsList = null;
    private Context context;
    private SharedPreferences settings;

    private WorkflowHelper() {

        context = BeemApplication.getInstance().getApplicationContext();
        settings = PreferenceManager.getDefaultSharedPreferences(context);

    }

    public WorkflowAppBean getWorkflowApps() {
        // Missing keys read as empty strings, so when no user has ever been saved both values are
        // "" and the cached path is taken.
        mLogin = settings.getString("account_username", "");
        pre_account_name = settings.getString(
                "pre_account_username", "");

        // After a switch from account A to account B, the new name is stored with commit, which
        // writes synchronously. A following call on either getter then sees the two names equal
        // and uses its cache.
        if (!mLogin.equals(pre_account_name)) {
            settings.edit().putString("pre_account_username", mLogin)
                    .commit();
            WorkFlowDao dao = new WorkFlowDao();
            workflowAppList = dao.queryWorkflow(mLogin);
            // The applicants bean belongs to the previous account, so it is dropped and
            // getWorkflowAppsApplicants reloads it for the new one.
            workflowAppApplicantsList = null;
        } else {
            // For the same account, a reload happens only when nothing is cached. That includes
            // after setWorkflowApps(null) or after the other getter saw the switch first and
            // cleared this field.
            if (workflowAppList == null) {
                WorkFlowDao dao = new WorkFlowDao();
                workflowAppList = dao.queryWorkflow(mLogin);
            }
        }
        return workflowAppList;
    }
    
    /**
     * Shares the previous-account key with getWorkflowApps, and keeps its own cache.
     */
    public WorkflowAppBean getWorkflowAppsApplicants() {
        mLogin = settings.getString("account_username", "");
        pre_account_name = settings.getString(
                "pre_account_username", "");

        // Whichever getter runs first after a switch records it. The other getter then relies on
        // the field cleared here being null, not on this comparison.
        if (!mLogin.equals(pre_account_name)) {
            settings.edit().putString("pre_account_username", mLogin)
                    .commit();
            WorkFlowDao dao = new WorkFlowDao();
            workflowAppApplicantsList = dao.queryWorkflowApplicants(mLogin);
            workflowAppList = null;
        } else {
            if (workflowAppApplicantsList == null) {
                WorkFlowDao dao = new WorkFlowDao();
                workflowAppApplicantsList = dao.queryWorkflowApplicants(mLogin);
            }
        }
        return workflowAppApplicantsList;
    }

    /**
     * The next getWorkflowApps call for the same account returns this value, null included, and
     * null triggers a reload; the applicants list is reloaded at its next call.
     */
    public void setWorkflowApps(WorkflowAppBean workflowAppBean) {
        this.workflowAppList = workflowAppBean;
        this.workflowAppApplicantsList = null;
    }



}
