/*
 * Application class that sets up process-wide state at start: it reconfigures logback to write
 * under the app's files folder, sets GlobleUtils.main, installs a crash handler, publishes itself
 * as the singleton and opens the database on a background thread. It also holds shared-preference
 * keys, notification codes and counters used across the app, a lazily built Analytics tracker, and
 * a switch that starts or stops the submit workers when connectivity changes. getInstance blocks
 * other threads until onCreate has published the instance, so code started before then waits
 * instead of reading null.
 */
package com.e2e.project.e2e;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.baidu.frontia.FrontiaApplication;
import com.e2e.GlobleUtils;
import com.e2e.project.e2e.orbeon.BusinessLogicSubmitHelper;
import com.e2e.project.e2e.orbeon.MessageApprovesHelper;
import com.e2e.project.e2e.orbeon.MessageSubmitHelper;
import com.e2e.project.e2e.orbeon.OrbeonFormHelper;
import com.e2e.project.e2e.orbeon.db.DataDBDao;
import com.e2e.project.e2e.ui.CrashUiActivity;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Executors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.util.ContextInitializer;
import ch.qos.logback.core.joran.spi.JoranException;

public class BeemApplication extends FrontiaApplication {



    /**
     * Shared-preference keys for the account; NetUtils reads the username and uid under these
     * keys.
     */
    public static final String ACCOUNT_NAME_KEY = "account_name";
    public static final String ACCOUNT_UID_KEY = "account_uid";
    public static final String ACCOUNT_USERNAME_KEY = "account_username";
    public static final String ACCOUNT_PASSWORD_KEY = "account_password";
    public static final String ACCOUNT_EMAIL_KEY = "account_email";
    public static final String ACCOUNT_GROUPNAME_KEY = "account_groupName";
    public static final String ACCOUNT_STATUS_KEY = "account_status";
    public static final String ACCOUNT_FORM_ID_LIST = "form_id_list";
    public static final String PRE_ACCOUNT_USERNAME_KEY = "pre_account_username";
    public static final String ACCOUNT_USERPOWER_KEY="account_userpower";
    public static final String ACCOUNT_POWER_KEY="account_power";
    public static final String TIMESHEET_HAVEDATA="timesheet_havedata";
    public static final int ADMIN=2;
    public static final String TIMESHEET_DATE="timesheet_date";
    public static final String NOTIFY_TYPE="notify_type";
    public static final String SHOW_MESSAGEBOARD="show_messageboard";
    public static final String  ACCOUNT_ISEXTERNAL_KEY="account_isExternal";
    public static final int NOTIFY_BY_WORKFLOW=1001;
    public static final int NOTIFY_BY_MESSAGEAPPROVE=1002;
    public static final int NOTIFY_BY_JOBS=1003;
    public static final int NOTIFY_SHOW_MESSAGEBOARD=1004;
    public static final int SHOW_CODE=1;
    public static final int Default_CODE=0;

    /**
     * Plain static counters and flags for the whole process; they start at zero or false each time
     * the process starts.
     */
    public static int WorkflowNotifyNum=0;
    public static int MessageApproveNotifyNum=0;
    public static int MessagesNotifyNum=0;
    public static int JOBSNOTIFYNUM=0;
    public static boolean  NOTIFICATION=false;
    public static Set<String> formIdSet=new HashSet<String>();
    public static String SCHEDULESUMIT_RECEIVER_ACTION="com.e2e.schedule.submit";
    public static String SCHEDULEPENDING_RECEIVER_ACTION="com.e2e.schedule.pending";
    public static String UPLOAD_IN_SQLDATA="upload_sqldata";
    public static String SUBMIT_CONTENT="submit_content";
    private Tracker mTracker;
    
    static final Logger logger = LoggerFactory
			.getLogger(BeemApplication.class);


    /**
     * Waits on the class monitor until onCreate sets instance and calls notifyAll; wait releases
     * the monitor, which lets onCreate's synchronized block run. An interrupt breaks the loop, and
     * then null is returned.
     */
    public static synchronized BeemApplication getInstance() {
    	while (instance == null) {
            try {
            	BeemApplication.class.wait();
            } catch (InterruptedException e) {
                break;
            }
        }
        return instance;
    }

    /**
     * Assigned once, in onCreate under the class lock, and read only by getInstance.
     */
    private static BeemApplication instance = null;

    /**
     * Gets the default {@link Tracker} for this {@link Application}.
     * @return tracker
     */
    synchronized public Tracker getDefaultTracker() {
        // Built on the first call and reused afterwards; synchronized so that two threads cannot
        // each build a tracker.
        if (mTracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            mTracker = analytics.newTracker(R.xml.analytics);
            mTracker.enableAdvertisingIdCollection(true);
            mTracker.enableExceptionReporting(true);
            mTracker.enableAutoActivityTracking(true);
        }
        return mTracker;
    }

    /**
     * Sends one screen-view hit named activityTag; any Exception is printed and swallowed so that
     * tracking cannot break the calling activity.
     */
    public static void addTracker(String activityTag) {
        try {
            Tracker tracker = BeemApplication.getInstance().getDefaultTracker();
            tracker.setScreenName(activityTag);
            tracker.send(new HitBuilders.ScreenViewBuilder().build());
        } catch (Exception e) {
            if (null != e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // logback read ${DATA_DIR} of assets/logback.xml when the first logger (this class's) was made, before this
        // application had its files folder: configure it again with this application's
        LoggerContext logContext = (LoggerContext) LoggerFactory.getILoggerFactory();
        // reset clears the context's properties as well as its appenders, so DATA_DIR has to be
        // put after it and before autoConfig reads the config again.
        logContext.reset();
        logContext.putProperty("DATA_DIR", getFilesDir().getAbsolutePath());
        try {
            new ContextInitializer(logContext).autoConfig();
        } catch (JoranException e) {
            // Goes to android.util.Log because logback has no working configuration at this point.
            Log.e("BeemApplication", "Failed to configure the log", e);
        }
        // Has to be set before any NetUtils fetch, because its request queue is built from
        // GlobleUtils.main.
        GlobleUtils.main = this;
        //modify the UncaughtExceptionHandler
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable ex) {
    			String stack=Log.getStackTraceString(ex);
    			logger.error("FATAL Exception:\r\n" + stack);
    			CrashUiActivity.startActivity(BeemApplication.this);
    			System.exit(0);
    		}
        });
        try {
			PackageInfo pkgInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			logger.info("onCreate, versionCode:"+pkgInfo.versionCode+",versionName:"+pkgInfo.versionName+",pId:"+android.os.Process.myPid()+",uId:"+android.os.Process.myUid());
		} catch (PackageManager.NameNotFoundException e) {
			logger.error("Failed to get package info, shouldn't come here:"+e);
		}
		// Published only after logging, GlobleUtils.main and the crash handler are set; the shared
		// lock ensures a thread woken in getInstance sees them.
		synchronized (BeemApplication.class) {
            instance = this;
            // wake up threads waiting in getInstance()
            BeemApplication.class.notifyAll();
        }

        // The database is opened on its own single-thread executor so onCreate does not wait for
        // it.
        Executors.newSingleThreadExecutor().execute(new Runnable() {
            @Override
            public void run() {
            	//in db thread to access db
            	DataDBDao.getInstance(BeemApplication.this);
            }
        });

    }


    /**
     * On connect it starts three workers; on disconnect it stops those three and the
     * OrbeonFormHelper worker too.
     */
    public void resetFormWorkers(boolean isConnected) {
        if(isConnected) {
            BusinessLogicSubmitHelper.getInstance().startWorker();
            MessageSubmitHelper.getInstance().startWorker();
            MessageApprovesHelper.getInstance().startWorker();
        }else {
            OrbeonFormHelper.getInstance().stopWorker();
            BusinessLogicSubmitHelper.getInstance().stopWorker();
            MessageSubmitHelper.getInstance().stopWorker();
            MessageApprovesHelper.getInstance().stopWorker();
        }
    }
}
