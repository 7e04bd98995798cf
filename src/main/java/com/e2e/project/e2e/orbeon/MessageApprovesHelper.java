/*
 * Holds the current message-approval list and can run a background thread that refetches it every
 * 15 minutes and pushes each non-null result to all registered listeners. isQuit is both the stop
 * flag and the monitor the worker waits on: startWorker flips it to false to launch the thread,
 * and stopWorker sets it back, calls notifyAll and interrupts so the wait ends at once.
 * getMessageApps replaces the cached list with the local database copy, while setMessageApps and
 * the worker replace it with network data.
 */
package com.e2e.project.e2e.orbeon;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.e2e.project.e2e.BeemApplication;
import com.e2e.project.e2e.orbeon.db.DataDBDao;
import com.e2e.project.e2e.orbeon.module.MessageapprovesBean;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MessageApprovesHelper {

    static final Logger logger = LoggerFactory.getLogger(MessageApprovesHelper.class);

    private static MessageApprovesHelper instance = null;

    private Context context = BeemApplication.getInstance().getApplicationContext();

    /**
     * 15 * 60 * 1000 = 900000 ms, the pause between polls.
     */
    private long checkInterval = 15 * 60 * 1000;

    /**
     * True means stopped, and it starts true so that the first startWorker's compareAndSet
     * succeeds.
     */
    public AtomicBoolean isQuit = new AtomicBoolean(true);

    private Thread workerThread = null;

    private List<MessageApprovesChangeListener> listeners = new ArrayList<MessageApprovesChangeListener>();
    private MessageapprovesBean messageList = null;


    public static synchronized MessageApprovesHelper getInstance() {
        if (instance == null) {
            instance = new MessageApprovesHelper();
        }
        return instance;
    }

    private MessageApprovesHelper() {
    }

    public void removeMessageApprovesFormChangeListener(MessageApprovesChangeListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }


    public void addMessageApprovesFormChangeListener(MessageApprovesChangeListener listener) {
        synchronized (listeners) {
            // Duplicates are ignored, so registering the same listener twice still yields one
            // callback per change.
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }


    public MessageapprovesBean getMessageApps() {
        DataDBDao dao = DataDBDao.getInstance(context);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String mLogin = prefs.getString("account_username", "");
        // Overwrites the cached list with whatever the database holds for the stored login.
        messageList = dao.queryMessageApproves(mLogin);
        return messageList;
    }

    public void setMessageApps(MessageapprovesBean messageApprovesBean){

        messageList=messageApprovesBean;
    }

    public void startWorker() {
        synchronized (isQuit) {
            // Only the call that flips the flag from true to false starts a thread, so repeated
            // calls while running do nothing.
            if (isQuit.compareAndSet(true, false)) {
                // A finished Thread cannot be started again, so a new one is made when the old one
                // is gone or dead.
                if (workerThread == null || !workerThread.isAlive() || workerThread.isInterrupted()) {
                    workerThread = new Thread(workerRun);
                }

                workerThread.start();
            }


        }

    }

    private Runnable workerRun = new Runnable() {

        @Override
        public void run() {
            while (!isQuit.get() && !Thread.interrupted()) {
                try {
                    MessageapprovesBean app = OrbeonFormAgent.getMessageApprovesList(context);
                    if (app != null) {

                        // Checked again after the slow network call, so a result that arrives
                        // after stopWorker is neither cached nor delivered.
                        if (isQuit.get()) {
                            break;
                        }

                        messageList = app;

                        // Callbacks run on the worker thread while holding the list lock, so
                        // registration calls from other threads wait until delivery ends.
                        synchronized (listeners) {
                            for (MessageApprovesChangeListener listener : listeners) {
                                listener.onMessageApprovesChange(messageList);
                            }
                        }
                    }
                } catch (final InterruptedException e) {
                    logger.warn(e.getMessage(), e);
                    break;
                } catch (final Exception e) {
                    logger.warn(e.getMessage(), e);
                }

                try {
                    // sleep
                    if (!isQuit.get()) {
                        synchronized (isQuit) {
                            // Waiting on isQuit instead of sleeping lets stopWorker's notifyAll
                            // end the pause early; the loop condition then sees the flag and
                            // exits.
                            isQuit.wait(checkInterval);
                        }
                    }
                } catch (final InterruptedException e) {
                    logger.warn(e.getMessage(), e);
                    break;
                }

            }

            logger.debug(">> exit workerRun thread...");
        }
    };

    public void stopWorker() {
        synchronized (isQuit) {
            // The flag, the wake-up and the interrupt are applied under the same lock the worker
            // waits on, so a worker between checks still sees the stop.
            isQuit.set(true);
            isQuit.notifyAll();
            if (workerThread != null && workerThread.isAlive()) {
                workerThread.interrupt();
            }
        }
        workerThread = null;

    }


    /**
     * Receives each fetched list; the worker calls it off the UI thread.
     */
    public static interface MessageApprovesChangeListener {
        public void onMessageApprovesChange(MessageapprovesBean messageApproves);
    }


}
