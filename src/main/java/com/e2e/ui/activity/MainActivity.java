/*
 * Main screen: a navigation drawer with eServices, In-Tray, Pending, Bulletin Boards and History
 * sections, and a header showing the logged-in username with a logout button. init builds the
 * header and sections, starts the push service, registers this activity on the form helper and on
 * the jobs, workflow and message-board data sinks, and arms a repeating alarm for form submission.
 * Every data-change callback redraws the badge counts of the three badged sections on the UI
 * thread. onStart triggers all four fetchers, and onDestroy undoes the listener registrations and
 * stops form workers, so the registrations match the activity's lifetime.
 */
package com.e2e.ui.activity;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.util.Log;
import android.view.InflateException;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.android.pushservice.PushManager;
import com.e2e.Entity.EService;
import com.e2e.fetcher.AppsFetcher;
import com.e2e.fetcher.JobsDataSink;
import com.e2e.fetcher.JobsFetcher;
import com.e2e.fetcher.MessageBoardDataSink;
import com.e2e.fetcher.MessageBoardFetcher;
import com.e2e.fetcher.WorkflowBaseDataSink;
import com.e2e.fetcher.WorkflowFetcher;
import com.e2e.project.e2e.BeemApplication;
import com.e2e.project.e2e.R;
import com.e2e.project.e2e.orbeon.MessageApprovesHelper;
import com.e2e.project.e2e.orbeon.OrbeonFormHelper;
import com.e2e.project.e2e.orbeon.module.JobsBean;
import com.e2e.project.e2e.orbeon.module.MessageBean;
import com.e2e.project.e2e.orbeon.module.MessageapprovesBean;
import com.e2e.project.e2e.orbeon.module.OrbeonAppBean;
import com.e2e.project.e2e.orbeon.module.WorkflowAppBean;
import com.e2e.project.e2e.orbeon.receiver.AlarmReceiver;
import com.e2e.project.e2e.orbeon.ui.local.CreateMessageBoard;
import com.e2e.project.e2e.ui.LoginActivity;
import com.e2e.project.e2e.utils.ReportIssueAsyncTask;
import com.e2e.project.e2e.utils.Utils;
import com.e2e.ui.fragment.BulletinBoardsFragment;
import com.e2e.ui.fragment.EServicesFragment;
import com.e2e.ui.fragment.HistoryFragment;
import com.e2e.ui.fragment.InTrayFragment;
import com.e2e.ui.fragment.MyProfileFragment;
import com.e2e.ui.fragment.PendingFragment;
import com.e2e.ui.fragment.base.BaseFragment;

import it.neokree.materialnavigationdrawer.MaterialNavigationDrawer;
import it.neokree.materialnavigationdrawer.elements.MaterialAccount;
import it.neokree.materialnavigationdrawer.elements.MaterialSection;
import it.neokree.materialnavigationdrawer.elements.listeners.MaterialAccountListener;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The listener interfaces let the helper and the data sinks call back here when their data
 * changes. The two form callbacks do nothing, and the other four only refresh badges.
 */
public class MainActivity extends MaterialNavigationDrawer implements MaterialAccountListener, View.OnClickListener, OrbeonFormHelper.OrbeonFormChangeListener, WorkflowBaseDataSink.WorkflowChangeListener, MessageBoardDataSink.MessageChangeListener, MessageApprovesHelper.MessageApprovesChangeListener, JobsDataSink.JobsChangeListener {

    public static final String ACTIVITY_RESULT = "ACTIVITY_RESULT";
    public static final String ACTIVITY_RESULT_REQUEST_CODE = "ACTIVITY_RESULT_REQUEST_CODE";
    public static final String ACTIVITY_RESULT_RESULT_CODE = "ACTIVITY_RESULT_RESULT_CODE";
    private final static Logger logger = LoggerFactory.getLogger(MainActivity.class);
    /**
     * LOG Tag info
     */
    private static final String TAG = MainActivity.class.getSimpleName();
    /**
     * Static, so it is shared across activity instances. The first back press sets it, and a Timer
     * clears it 2000 ms later.
     */
    private static Boolean isExit = false;//退出按钮状态
    private final boolean enableEmployeeSearch = false;


    private int section = 0;


    private EServicesFragment eServicesFragment;
    private MyProfileFragment myProfileFragment;
    private InTrayFragment inTrayFragment;
    private HistoryFragment historyFragment;
    private BulletinBoardsFragment bulletinBoardsFragment;
    private PendingFragment pendingFragment;


    private Toolbar mActionBarToolbar;
    private SharedPreferences preferences;
    private OrbeonFormHelper.OrbeonFormChangeListener formListener;
    private WorkflowBaseDataSink.WorkflowChangeListener workflowListener;
    private MessageBoardDataSink.MessageChangeListener messageListener;
    private MessageApprovesHelper.MessageApprovesChangeListener messageApprovesListener;
    private JobsDataSink.JobsChangeListener jobsListener;
    /**
     * Stays false in this class, so outside Bulletin Boards the create-message item remains hidden
     * even for admins.
     */
    private boolean showCreateMessageFlag = false;
    /**
     * Read once in initData. It is compared with BeemApplication.ADMIN to decide whether the
     * create-message menu item is shown.
     */
    private int accountPower;
    @Override
    public void init(Bundle savedInstanceState) {
        // initSliderMenu must run before initData. Listeners registered there call
        // redrawSectionBadges, which uses the section fragments created here.
        initHeader();
        initSliderMenu();

        startPushServer();


        initData();
        BeemApplication.addTracker(TAG);
        closeDrawer();
        scheduleSubmit();
    }

    /**
     * Skips fragments without showBadge. If counting throws, the badge is set to 0 instead of
     * leaving the old number.
     */
    private void drawSectionBadges(final MaterialSection section, final BaseFragment fragment) {
        // get the notification count
        if (fragment.isShowBadge()) {
            int count = 0;
            try {
                count = fragment.countSectionBadge();
            } catch (Exception e) {
                e.printStackTrace();
            }// TODO 计算需要显示数字的节点，应在变更数据时直接处理。

            section.setNotifications(count);
            fragment.redrawCounters();
        }
    }

    private void initData() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        // Defaults to 0 when missing, which is also the value logout writes.
        accountPower = pref.getInt("account_power", 0);
        preferences = getSharedPreferences("WORKFLOW_JSON", MODE_PRIVATE);
        // Each registration made here is removed in onDestroy. Adding one without the matching
        // removal would leave the sink holding a destroyed activity.
        OrbeonFormHelper.getInstance().addOrbeonFormChangeListener(this);
        formListener = this;
        workflowListener = this;
        messageListener = this;
        messageApprovesListener = this;
        jobsListener = this;

        JobsFetcher.getInstance().getJobsDataSink().registerListener(this);
        WorkflowFetcher.getInstance().getWorkflowDataSink().registerListener(this);
        MessageBoardFetcher.getInstance().getDataSink().registerListener(this);
    }

    // 开启定时任务，自动检测表单提交结果
    private void scheduleSubmit() {
        // Sets up the alarm that regularly sends a broadcast to AlarmReceiver.
        AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
        Intent intent = new Intent(this, AlarmReceiver.class);// 这个地方是第二种方法，intent的意思是你要做哪件事，现在是启动一个AlarmReceiver
        intent.setAction(BeemApplication.SCHEDULESUMIT_RECEIVER_ACTION);// 为intent设置一个action，用于在AndroidManifest中匹配要启动的广播
        // FLAG_CANCEL_CURRENT cancels any earlier PendingIntent for the same intent, so only the
        // one built here delivers, even when init runs again.
        PendingIntent sender = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        // The first alarm fires 5000 ms from now, measured on the elapsed-realtime clock so
        // wall-clock changes do not shift it. The WAKEUP type wakes the device to deliver it.
        long lFirstTime = SystemClock.elapsedRealtime() + 5000;
//        每3分钟唤醒一次  180000ms
        am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, lFirstTime, 180000, sender);
    }

    @Override
    protected void onResume() {
        super.onResume();
        closeDrawer();
    }

    /**
     * The section titles double as lookup keys for getSectionByTitle in redrawSectionBadges and
     * for the switch in onCreateOptionsMenu. Renaming one means changing all of them.
     */
    private void initSliderMenu() {
        eServicesFragment = new EServicesFragment();
        addSection(newSection("eServices", R.drawable.ic_apps, eServicesFragment).setSectionColor(
                Color.parseColor("#FF40C4FF"),
                Color.parseColor("#FF30B2EC")));

        inTrayFragment = new InTrayFragment();
        // Only In-Tray, Pending and Bulletin Boards turn on showBadge. drawSectionBadges would
        // ignore eServices and History anyway.
        inTrayFragment.setShowBadge(true);
        addSection(newSection("In-Tray", R.drawable.ic_intray, inTrayFragment).setSectionColor(
                Color.parseColor("#40C4FF"),
                Color.parseColor("#30B2EC")));

        pendingFragment = new PendingFragment();
        pendingFragment.setShowBadge(true);
        addSection(newSection("Pending", R.drawable.ic_pending, pendingFragment).setSectionColor(
                Color.parseColor("#40C4FF"),
                Color.parseColor("#30B2EC")));

        bulletinBoardsFragment = new BulletinBoardsFragment();
        bulletinBoardsFragment.setShowBadge(true);
        addSection(newSection("Bulletin Boards", R.drawable.ic_bulletinboard, bulletinBoardsFragment).setSectionColor(
                Color.parseColor("#40C4FF"),
                Color.parseColor("#30B2EC")));

        historyFragment = new HistoryFragment();
        addSection(newSection("History", R.drawable.ic_history, historyFragment).setSectionColor(
                Color.parseColor("#40C4FF"),
                Color.parseColor("#30B2EC")));

    }

    private void initHeader() {
        View view = LayoutInflater.from(this).inflate(R.layout.slider_header, null);

        ImageView logout = (ImageView) view.findViewById(R.id.account_logout);
        TextView account = (TextView) view.findViewById(R.id.account_email);
        // This image is the only view given this activity as click listener, which is why onClick
        // opens the logout dialog without checking the view.
        logout.setOnClickListener(this);
        // After logout this reads an empty string, so the header shows no name.
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(BeemApplication.getInstance());
        String mLogin = pref.getString("account_username", "");
        account.setText(mLogin);
        this.setDrawerHeaderCustom(view);
    }

    @Override
    public void onAccountOpening(MaterialAccount account) {

    }

    @Override
    public void onChangeAccount(MaterialAccount newAccount) {

    }

    @Override
    public void onClick(View v) {
        resetDialog();
    }

    /**
     * On confirm, every stored account field is blanked and account_power is set back to 0, then
     * the login screen opens.
     */
    protected void resetDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.logout_message);
        builder.setTitle(R.string.logout_title);
        builder.setPositiveButton(R.string.logout_yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
                SharedPreferences.Editor edit;
                edit = settings.edit();
                edit.putString("account_username", "");
                edit.putString("account_password", "");
                edit.putString("account_name", "");
                edit.putString("account_email", "");
                edit.putString("account_status", "");
                edit.putString("account_userpower", "");
                edit.putString("account_isExternal", "");
                edit.putString("account_groupName", "");
                edit.putString("account_uid", "");
                edit.putInt("account_power", 0);
                // commit writes synchronously, so the cleared values are already stored when
                // LoginActivity starts.
                edit.commit();
                Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                startActivity(intent);
                // Finishing stops the back key from returning to this screen after logout.
                finish();
            }
        });

        builder.setNegativeButton(R.string.logout_no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.create().show();
    }

    /**
     * 信息推送
     */
    private void startPushServer() {
        // （必须） 初始化Push服务
        PushManager.startWork(getApplicationContext(),
                0, Utils.getMetaValue(
                        MainActivity.this, "api_key"));
    }


    @Override
    public void onOrbeonFormChange(List<OrbeonAppBean> orbeonAppList, JobsBean jobsBeans) {

    }


    @Override
    public void onOrbeonFormChange(List<EService> appBeanList) {

    }


    public void updateOrbeonData(final List<OrbeonAppBean> orbeonAppList) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (null != orbeonAppList)
                        orbeonAppList.size();
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage(), e);
                }
            }
        });
    }

    @Override
    protected void onStart() {
        // Runs each time the activity becomes visible, so all four sources refetch on every return
        // to this screen.
        super.onStart();
        Log.i(TAG, "onStart");
        fetchData();
        // Paired with resetFormWorkers(false) in onDestroy.
        BeemApplication.getInstance().resetFormWorkers(true);
    }

    private void fetchData() {
        AppsFetcher.getInstance().fetch();
        MessageBoardFetcher.getInstance().fetch();
        JobsFetcher.getInstance().fetch();
        WorkflowFetcher.getInstance().fetch();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key is acted on. Every key is reported as not handled, and super.onKeyDown
        // is never called.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitBy2Click();
        }
        return false;
    }

    /**
     * 连续点击两次退出应用程序
     */
    private void exitBy2Click() {
        Timer tExit = null;
        // Example: a press at 0 s shows the toast and a second press at 1.5 s exits. A second
        // press at 2.5 s finds the flag already cleared and only shows the toast again.
        if (!isExit) {
            isExit = true; // 准备退出
            Toast.makeText(MainActivity.this, getString(R.string.logout_info), Toast.LENGTH_SHORT).show();
            // 如果超过两秒则恢复按钮
            tExit = new Timer();
            tExit.schedule(new TimerTask() {
                @Override
                public void run() {
                    isExit = false; // 取消退出
                }
            }, 2000);
        } else {
            finish();
            // Ends the whole process, not just this activity, so all app components stop with it.
            System.exit(0);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "onDestroy");
        // Mirrors the registrations in initData.
        OrbeonFormHelper.getInstance().removeOrbeonFormChangeListener(this);
        JobsFetcher.getInstance().getJobsDataSink().unregisterListener(this);
        WorkflowFetcher.getInstance().getWorkflowDataSink().unregisterListener(this);
        MessageBoardFetcher.getInstance().getDataSink().unregisterListener(this);
        BeemApplication.getInstance().resetFormWorkers(false);
    }


    @Override
    public void onWorkflowChange(WorkflowAppBean bean) {
        // Which bean changed is ignored. All four callbacks recount all three badged sections.
        redrawSectionBadges();
    }

    @Override
    public void onMessageChange(MessageBean messagebean) {
        redrawSectionBadges();
    }

    @Override
    public void onMessageApprovesChange(MessageapprovesBean messagebean) {
        redrawSectionBadges();
    }

    @Override
    public void onJobsChange(JobsBean jobsBean) {
        redrawSectionBadges();
    }

    /**
     * Posted to the UI thread because views must only be touched there. The section lookups rely
     * on the titles set in initSliderMenu.
     */
    public void redrawSectionBadges() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                drawSectionBadges(getSectionByTitle("In-Tray"), inTrayFragment);
                drawSectionBadges(getSectionByTitle("Pending"), pendingFragment);
                drawSectionBadges(getSectionByTitle("Bulletin Boards"), bulletinBoardsFragment);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // Stays true for handled items. Unknown ids return false so other handlers can still
        // process them.
        boolean retVal = true;
        switch (item.getItemId()) {
            case R.id.menu_search:
                startActivity(UserSearchActivity.getLaunchIntent(this));
                break;
            case R.id.send_log:
                // Starts the issue report in the background. This item is always visible.
                ReportIssueAsyncTask reportIssueAsyncTask = new ReportIssueAsyncTask(this);
                reportIssueAsyncTask.execute();
                break;
            case R.id.create_message:
                Intent intent = new Intent(MainActivity.this, CreateMessageBoard.class);
                startActivity(intent);
                break;
            default:
                retVal = false;
                break;
        }

        return retVal;
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        // Visibility is decided from the section that is current when the menu is built. Bulletin
        // Boards shows create-message to admins, "Users" shows it to no one, and other sections
        // also need showCreateMessageFlag. Search is always hidden.
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.contact_list, menu);
        boolean showCreateMessage = false;
        boolean showSendLog = true;
        MenuItem createMessage = menu.findItem(R.id.create_message);
        MenuItem sendLog = menu.findItem(R.id.send_log);
        MenuItem search = menu.findItem(R.id.menu_search);
        switch (this.getCurrentSection().getTitle()) {
            case "Bulletin Boards":
                if (accountPower == BeemApplication.ADMIN) {
                    showCreateMessage = true;
                }
                break;
            case "Users":
                break;
            default:
                if (accountPower == BeemApplication.ADMIN && showCreateMessageFlag) {
                    showCreateMessage = true;
                }
                break;
        }
        createMessage.setVisible(showCreateMessage);
        sendLog.setVisible(showSendLog);
        search.setVisible(false);
        return true;
    }

    /**
     * The toolbar is looked up on first use and set as the support action bar. If the layout has
     * no R.id.toolbar, null is returned and the next call looks again.
     */
    protected Toolbar getActionBarToolbar() {
        if (mActionBarToolbar == null) {
            mActionBarToolbar = (Toolbar) findViewById(R.id.toolbar);
            if (mActionBarToolbar != null) {
                setSupportActionBar(mActionBarToolbar);
            }
        }
        return mActionBarToolbar;
    }

    private void setMenuBackgroundColor() {
        try {
            // Intercepts inflation of the two menu item view classes by name and gives them a
            // custom background. Returning null lets the inflater build every other view normally.
            // setFactory fails if the inflater already has a factory, which the outer catch
            // absorbs.
            getLayoutInflater().setFactory(new LayoutInflater.Factory() {
                @Override
                public View onCreateView(String name, Context context, AttributeSet attrs) {
                    if (name
                            .equalsIgnoreCase("com.android.internal.view.menu.IconMenuItemView")
                            || name.equalsIgnoreCase("com.android.internal.view.menu.ListMenuItemView")) {
                        try {
                            LayoutInflater li = MainActivity.this
                                    .getLayoutInflater();
                            final View view = li.createView(name, null, attrs);
                            // The background is set in a later message, after the inflater has
                            // finished setting up the new view.
                            new Handler().post(new Runnable() {
                                @Override
                                public void run() {
                                    // 在这里设置自己的选择器
                                    view.setBackgroundResource(R.drawable.add_button_pressed);
                                }
                            });
                            return view;

                        } catch (InflateException e) {
                            e.printStackTrace();
                        } catch (ClassNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                    // Let default implementation handle rest of views instead
                    return null;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
