/*
 * Runs the main screen: a ViewPager holding four fragments (forms, workflows, messages, jobs) kept
 * in step with a RadioGroup of four tab buttons, so tapping a tab moves the pager and swiping
 * checks the matching button. Data change callbacks arrive through the listener interfaces, are
 * forwarded to the update methods, and each update switches to the UI thread before handing the
 * new bean to the adapter of a fragment that ListPagerAdapter recorded. onCreate must run first,
 * since it builds the pager adapter that fills the fragment fields and registers with the form
 * helper; onDestroy removes that registration. Leaving needs two back presses within two seconds,
 * and it ends the process.
 */
package com.e2e.project.e2e.ui;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.InflateException;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.baidu.android.pushservice.PushManager;
import com.e2e.Entity.EService;
import com.e2e.fetcher.JobsDataSink;
import com.e2e.fetcher.MessageBoardDataSink;
import com.e2e.fetcher.WorkflowBaseDataSink;
import com.e2e.project.e2e.BeemApplication;
import com.e2e.project.e2e.R;
import com.e2e.project.e2e.orbeon.MessageApprovesHelper;
import com.e2e.project.e2e.orbeon.OrbeonFormHelper;
import com.e2e.project.e2e.orbeon.module.JobsBean;
import com.e2e.project.e2e.orbeon.module.MessageBean;
import com.e2e.project.e2e.orbeon.module.MessageapprovesBean;
import com.e2e.project.e2e.orbeon.module.OrbeonAppBean;
import com.e2e.project.e2e.orbeon.module.WorkflowAppBean;
import com.e2e.project.e2e.orbeon.receiver.MyPushMessageReceiver;
import com.e2e.project.e2e.utils.FontUtils;
import com.e2e.project.e2e.utils.ReportIssueAsyncTask;
import com.e2e.project.e2e.utils.Utils;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Main screen with tabs for forms, workflows, messages and jobs.
 */
public class ContactList extends FragmentActivity implements
        OrbeonFormHelper.OrbeonFormChangeListener, WorkflowBaseDataSink.WorkflowChangeListener,
        MessageBoardDataSink.MessageChangeListener,
        MessageApprovesHelper.MessageApprovesChangeListener, JobsDataSink.JobsChangeListener {

    static final Logger logger = LoggerFactory.getLogger(ContactList.class);
    /**
     * Shared by exitBy2Click and its timer task: true for two seconds after a first back press.
     * Being static, it is not tied to one activity object.
     */
    private static Boolean isExit = false;
    /**
     * Holds the notify_type read from the launching intent on the last onResume, or 0 when the
     * extra was absent.
     */
    public static int notifyBy = 0;
    public LinearLayout ly_title;
    public LinearLayout ly_content;
    /**
     * Built in onCreate from the title height and not started in this class.
     */
    public TranslateAnimation mShowAction;
    public TranslateAnimation mHiddenAction;
    public TranslateAnimation mShowAction1;
    public TranslateAnimation mHiddenAction1;
    private Context context;
    private SharedPreferences preferences;
    private RadioButton tab_form, tab_workflow, tab_message, tab_jobs;
    public ListPagerAdapter groupsPagesAdapter;
    public ViewPager mViewPager;
    /**
     * All five listener fields point to this activity once onCreate has run, and are null before
     * that.
     */
    public OrbeonFormHelper.OrbeonFormChangeListener formListener;
    public WorkflowBaseDataSink.WorkflowChangeListener workflowListener;
    public MessageBoardDataSink.MessageChangeListener messageListener;
    public MessageApprovesHelper.MessageApprovesChangeListener messageApprovesListener;
    public JobsDataSink.JobsChangeListener jobsListener;
    /**
     * Filled by ListPagerAdapter when a page is created or restored. While a field is still null,
     * updateOrbeonData, updateWorkflowData and updateMessageData skip their update.
     */
    private OrbeonFormFragment formFragment = null;
    private WorkflowFragment workflowFragment = null;
    private MessageFragment messageFragment = null;
    private JobsFragment jobsFragment = null;
    /**
     * Set to the newest activity in onCreate. getInstance returns it and constructs a new object
     * only when nothing has been stored.
     */
    public static ContactList instance;

    public static ContactList getInstance() {
        if (instance == null) {
            instance = new ContactList();
        }
        return instance;
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Inflate menu items from the XML config file
        getMenuInflater().inflate(R.menu.contact_list, menu);
        // Returning true makes the inflated menu show.
        setMenuBackgroundColor(); //设置Menu背景颜色
        return true;
    }
    // 设置Menu背景颜色
    private void setMenuBackgroundColor() {
        // Installs an inflater factory that builds the platform's internal menu item views itself
        // so it can change their background. Every other tag gets null, so the inflater creates it
        // as usual. LayoutInflater allows only one factory, so a second call throws
        // IllegalStateException, which the outer catch swallows, and the first factory stays in
        // place.
        try {
            // 透過LayoutInflaterd的Factory類別修改menu item_row布局中的顏色屬性值
            getLayoutInflater().setFactory(new LayoutInflater.Factory() {
                @Override
                public View onCreateView(String name, Context context,
                                         AttributeSet attrs) {
                    // 修改menu IconMenuView
                    // (com.android.internal.view.menu.IconMenuView)的背景顏色
                    if (name.equalsIgnoreCase("com.android.internal.view.menu.IconMenuItemView")
                            || name.equalsIgnoreCase("com.android.internal.view.menu.ListMenuItemView")) {
                        try { // 透過父類別反射取得對應的建構器
                            // A null prefix works because the matched names are already fully
                            // qualified class names.
                            final View view = getLayoutInflater().createView(name, null, attrs);
                            // 透過於UI執行緒呼叫它所在Menu的重繪函式修改它的背景色
                            new Handler().post(new Runnable() {
                                public void run() {
                                    view.setBackgroundResource(R.drawable.add_button_pressed); // 設定選項的背景色
                                }
                            });
                            return view;
                        } catch (InflateException e) {
                            e.printStackTrace();
                        } catch (ClassNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                    // Null tells the inflater to fall back to its default view creation.
                    return null;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // Only send_log is handled: it starts ReportIssueAsyncTask with this activity. Returning
        // false for other ids leaves the selection unhandled here.
        switch (item.getItemId()) {
            case R.id.send_log:
                new ReportIssueAsyncTask(ContactList.this).execute();
                return true;
            default:
                return false;
        }
    }

    @Override
    protected void onCreate(Bundle saveBundle) {
        super.onCreate(saveBundle);
        logger.info("onCreate");
        // resetFormWorkers(true) here pairs with resetFormWorkers(false) in onDestroy.
        BeemApplication.getInstance().resetFormWorkers(true);
        instance = this;

        // requestWindowFeature must come before setContentView, or the platform throws once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.contactlist);

        startPushServer();
        context = this;
        // 定义动画
        int hightpx = getResources().getDimensionPixelSize(R.dimen.title_height);
        // Example with a 48 px title height: mShowAction moves a view from y = -48 to 0 over 300
        // ms, sliding it down into place, and mHiddenAction moves it from 0 to -48. mShowAction1
        // moves it from 0 to 48, and mHiddenAction1 moves it from 48 back to 0.
        mShowAction = new TranslateAnimation(0.0f, 0.0f, -hightpx, 0.0f);
        mShowAction.setDuration(300);
        mShowAction1 = new TranslateAnimation(0.0f, 0.0f, 0.0f, hightpx);
        mShowAction1.setDuration(300);
        mShowAction1.setFillEnabled(true);

        mHiddenAction = new TranslateAnimation(0.0f, 0.0f, 0.0f, -hightpx);
        mHiddenAction.setDuration(300);
        mHiddenAction1 = new TranslateAnimation(0.0f, 0.0f, hightpx, 0.0f);
        mHiddenAction1.setDuration(300);

        preferences = getSharedPreferences("WORKFLOW_JSON",
                Context.MODE_PRIVATE);
        ly_title = (LinearLayout) findViewById(R.id.title);
        ly_content = (LinearLayout) findViewById(R.id.ly_content);
        mViewPager = (ViewPager) findViewById(R.id.pager);
        // Keeps one page on each side of the current one attached, so at most three of the four
        // fragments hold views at once. FragmentPagerAdapter detaches pages beyond that rather
        // than removing them, so the fragment fields still refer to live fragments.
        mViewPager.setOffscreenPageLimit(1);
        mViewPager.setCurrentItem(0);
        // Pages, and with them the fragment fields, are created lazily as the pager instantiates
        // each position.
        groupsPagesAdapter = new ListPagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(groupsPagesAdapter);

        // Only the form helper is registered in this class, and onDestroy removes it again.
        OrbeonFormHelper.getInstance().addOrbeonFormChangeListener(this);
        formListener = this;
        workflowListener = this;
        messageListener = this;
        messageApprovesListener = this;
        jobsListener = this;

        // Tabs and pager positions map one to one: form 0, workflow 1, message 2, jobs 3. The two
        // listeners below map in opposite directions without looping. setChecked on a button that
        // is already checked fires no change, and setCurrentItem on the current page fires no
        // selection.
        RadioGroup rg = (RadioGroup) findViewById(R.id.tabs_rg);
        tab_form = (RadioButton) findViewById(R.id.tab_form);
        tab_workflow = (RadioButton) findViewById(R.id.tab_workflow);
        tab_message = (RadioButton) findViewById(R.id.tab_message);
        tab_jobs = (RadioButton) findViewById(R.id.tab_jobs);
        tab_form.setTypeface(FontUtils.getTypefaceRegular(context));
        tab_workflow.setTypeface(FontUtils.getTypefaceRegular(context));
        tab_message.setTypeface(FontUtils.getTypefaceRegular(context));
        tab_jobs.setTypeface(FontUtils.getTypefaceRegular(context));

        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.tab_form) {
                    mViewPager.setCurrentItem(0);
                } else if (checkedId == R.id.tab_workflow) {
                    mViewPager.setCurrentItem(1);
                } else if (checkedId == R.id.tab_message) {
                    mViewPager.setCurrentItem(2);
                } else if (checkedId == R.id.tab_jobs) {
                    mViewPager.setCurrentItem(3);
                }
            }

        });
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (position == 0) {
                    tab_form.setChecked(true);
                } else if (position == 1) {
                    tab_workflow.setChecked(true);

                } else if (position == 2) {
                    tab_message.setChecked(true);
                } else if (position == 3) {
                    tab_jobs.setChecked(true);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

    }

    //百度云推送启动
    private void startPushServer() {
        // 0: log in with the API key
        PushManager.startWork(getApplicationContext(), 0,
                Utils.getMetaValue(ContactList.this, "api_key"));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        logger.info("onNewIntent");
        // Without setIntent, getIntent would keep returning the intent that first created the
        // activity, and onResume would miss the new notify_type.
        setIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        logger.info("onResume");
        // A missing extra reads as 0. Either a notify_type of 1003 or a positive job notification
        // count opens the jobs tab, and the count is then cleared. The extra is removed once read,
        // so a later resume does not switch tabs again.
        notifyBy = getIntent().getIntExtra("notify_type", 0);
        getIntent().removeExtra("notify_type");
        if (BeemApplication.NOTIFY_BY_JOBS == notifyBy || BeemApplication.JOBSNOTIFYNUM > 0) {
            mViewPager.setCurrentItem(3);
            BeemApplication.JOBSNOTIFYNUM = 0;
        }
        NotificationManager nm;
        nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The push receiver's four notifications (ids 0 to 3) are cleared on every resume.
        // Notifications posted under any other id stay.
        nm.cancel(MyPushMessageReceiver.NotifyWorkflow);
        nm.cancel(MyPushMessageReceiver.NotifyMessageApprove);
        nm.cancel(MyPushMessageReceiver.NotifyJobs);
        nm.cancel(MyPushMessageReceiver.NotifyMessages);
    }

    @Override
    protected void onStart() {
        super.onStart();
        logger.info("onStart");
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back presses go to exitBy2Click. The method returns false for every key and never calls
        // super.onKeyDown.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitBy2Click();
        }
        return false;
    }

    /**
     * The first press sets isExit, shows a toast and schedules a Timer task that clears the flag
     * after 2000 ms on the timer's own thread. A press while the flag is set finishes the activity
     * and ends the process with System.exit(0). Example: presses at 0 ms and 1500 ms exit, while
     * presses at 0 ms and 2500 ms only show the toast twice.
     */
    private void exitBy2Click() {
        if (isExit == false) {
            isExit = true;
            Toast.makeText(this, getString(R.string.logout_info), Toast.LENGTH_SHORT).show();
            Timer tExit = new Timer();
            tExit.schedule(new TimerTask() {
                @Override
                public void run() {
                    isExit = false;
                }
            }, 2000);
        } else {
            finish();
            System.exit(0);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        logger.info("onPause");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        logger.info("onDestroy");
        // Undoes the onCreate registration so the form helper stops calling back into this
        // destroyed activity.
        OrbeonFormHelper.getInstance().removeOrbeonFormChangeListener(this);
        BeemApplication.getInstance().resetFormWorkers(false);
    }

    public void updateOrbeonData(final List<OrbeonAppBean> orbeonAppList) {
        // runOnUiThread runs the block at once on the UI thread and otherwise posts it. A null or
        // empty list leaves the form adapter unchanged, and any exception from the adapter is
        // logged rather than thrown.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (orbeonAppList != null && orbeonAppList.size() > 0) {
                        if (formFragment != null) {
                            formFragment.orbeonAdapter.updateOrbeonData(orbeonAppList);
                        }

                    }
                } catch (Exception e) {
                    logger.info(e.getMessage(), e);
                }

            }
        });
    }

    public void updateWorkflowData(final WorkflowAppBean workflowAppList) {
        // Same pattern as updateOrbeonData: a null bean or a workflow fragment not yet created
        // leaves the page as it is.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (workflowAppList != null) {
                        if (workflowFragment != null) {
                            workflowFragment.workflowAdapter.onWorkflowChange(workflowAppList);
                        }
                    }
                } catch (Exception e) {
                    logger.info(e.getMessage(), e);
                }
            }
        });
    }

    public void updateMessageData(final MessageBean messagebean) {
        // A null bean or a message fragment not yet created leaves the message page unchanged.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (messagebean != null) {
                        if (messageFragment != null) {
                            messageFragment.messageAdapter.onMessageChange(messagebean);
                        }
                    }
                } catch (Exception e) {
                    logger.info(e.getMessage(), e);
                }

            }
        });
    }

    public void updateMessageApprovesData(final MessageapprovesBean bean) {
        // Approval data goes to the workflow fragment's adapter, not to the message page. If
        // workflowFragment is still null, the NullPointerException is caught and logged, and the
        // data is dropped.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (bean != null) {
                        workflowFragment.workflowAdapter.updateMessageData(bean);
                    }
                } catch (Exception e) {
                    logger.info(e.getMessage(), e);
                }

            }
        });
    }

    public void updateJobsData(final JobsBean bean) {
        // Jobs data goes to the jobs fragment's adapter. If that fragment is not yet created, the
        // resulting exception is logged and the data is dropped. JobsAdapter.updateJobsData posts
        // to the UI thread again, which runs at once here.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (bean != null) {
                        jobsFragment.jobsAdapter.updateJobsData(bean);
                    }
                } catch (Exception e) {
                    logger.info(e.getMessage(), e);
                }

            }
        });
    }

    /**
     * Both form change callbacks do nothing. In this class, form data reaches the form page only
     * through updateOrbeonData.
     */
    @Override
    public void onOrbeonFormChange(List<EService> appBeanList) {
    }

    @Override
    public void onOrbeonFormChange(List<OrbeonAppBean> orbeonAppList, JobsBean jobsBeans) {

    }


    /**
     * The remaining callbacks each forward to the matching update method, which does the switch to
     * the UI thread.
     */
    @Override
    public void onWorkflowChange(WorkflowAppBean workflowAppList) {
        updateWorkflowData(workflowAppList);
    }


    @Override
    public void onMessageChange(MessageBean messagebean) {
        updateMessageData(messagebean);
    }

    @Override
    public void onMessageApprovesChange(MessageapprovesBean messagebean) {
        updateMessageApprovesData(messagebean);
    }

    @Override
    public void onJobsChange(JobsBean jobsBean) {
        updateJobsData(jobsBean);
    }


    /**
     * FragmentPagerAdapter calls getItem only when the FragmentManager holds no fragment for that
     * position yet. A fragment restored from saved state is therefore stored in these fields by
     * instantiateItem.
     */
    private class ListPagerAdapter extends FragmentPagerAdapter {

        public ListPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment;
            if (position == 0) {
                formFragment = OrbeonFormFragment.newInstance();
                fragment = formFragment;
            } else if (position == 1) {
                workflowFragment = WorkflowFragment.newInstance();
                fragment = workflowFragment;
            } else if (position == 2) {
                messageFragment = MessageFragment.newInstance();
                fragment = messageFragment;
            } else {
                jobsFragment = JobsFragment.newInstance();
                fragment = jobsFragment;
            }
            return fragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // super.instantiateItem returns the fragment the FragmentManager already holds for
            // this position, or calls getItem when there is none. The instanceof checks re-point
            // the fields in both cases, so after a restore they refer to the live fragments
            // instead of staying null.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            if (fragment instanceof OrbeonFormFragment) {
                formFragment = (OrbeonFormFragment) fragment;
            } else if (fragment instanceof WorkflowFragment) {
                workflowFragment = (WorkflowFragment) fragment;
            } else if (fragment instanceof MessageFragment) {
                messageFragment = (MessageFragment) fragment;
            } else if (fragment instanceof JobsFragment) {
                jobsFragment = (JobsFragment) fragment;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            // Must match the four tabs and the position mapping used in getItem and onCreate.
            return 4;
        }
    }
}
