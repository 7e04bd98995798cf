/*
 * Keeps the list of Orbeon apps for the logged-in account and pushes fresh copies to registered
 * listeners. One worker thread, started and stopped through the isQuit flag, fetches the list over
 * HTTP. It hands each non-empty result, together with the current jobs, to every listener, then
 * waits up to fifteen minutes or until stopWorker wakes it. getOrbeonAppList instead reads the
 * list from the local database for the saved username. Both paths overwrite the same cached field.
 */
package com.e2e.project.e2e.orbeon;

import android.content.Context;
import android.preference.PreferenceManager;

import com.e2e.Entity.EService;
import com.e2e.project.e2e.BeemApplication;
import com.e2e.project.e2e.orbeon.db.DataDBDao;
import com.e2e.project.e2e.orbeon.module.JobsBean;
import com.e2e.project.e2e.orbeon.module.OrbeonAppBean;
import com.e2e.project.e2e.ui.http.MyHttpClientImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OrbeonFormHelper {

	static final Logger logger = LoggerFactory
			.getLogger(OrbeonFormHelper.class);
	private static OrbeonFormHelper instance = null;

	synchronized public static OrbeonFormHelper getInstance() {
		if (instance == null) {
			instance = new OrbeonFormHelper();
		}
		return instance;
	}

	/**
	 * 1000 * 60 * 15 = 900000 ms, which is fifteen minutes between fetches.
	 */
	private long checkInterval = 1000 * 60 * 15;

	/**
	 * true means stopped. It starts true so the first startWorker call can flip it, and it doubles
	 * as the monitor for the worker's timed wait.
	 */
	public AtomicBoolean isQuit = new AtomicBoolean(true);
	private Thread workerThread = null;
	private MyHttpClientImpl myHttpClientImpl = null;

	public interface OrbeonFormChangeListener {
		void onOrbeonFormChange(List<EService> eServiceList);
		
		void onOrbeonFormChange(List<OrbeonAppBean> orbeonAppList,
                JobsBean jobsBean);
	}

	/**
	 * Guarded by locking the list itself. Callbacks run on the worker thread while that lock is
	 * held, so add and remove calls from other threads wait until the round of notifications ends.
	 */
	private List<OrbeonFormChangeListener> listeners = new ArrayList<OrbeonFormChangeListener>();

	public void removeOrbeonFormChangeListener(
			OrbeonFormChangeListener listener) {
		synchronized (listeners) {
			listeners.remove(listener);
		}
	}

	public void addOrbeonFormChangeListener(OrbeonFormChangeListener listener) {
		synchronized (listeners) {
			// Duplicates are skipped, so each listener is notified once per round.
			if (!listeners.contains(listener))
				listeners.add(listener);
		}
	}

	private List<OrbeonAppBean> orbeonAppList = null;

	private Context context;

	private OrbeonFormHelper() {

		context = BeemApplication.getInstance().getApplicationContext();
	}

	private Runnable workerRun = new Runnable() {
		@Override
		public void run() {
			while (!isQuit.get() && !Thread.interrupted()) {
				try {
					// The HTTP client is created on the first pass and reused on later ones.
					if (myHttpClientImpl == null) {
						myHttpClientImpl = new MyHttpClientImpl(MyHttpClientImpl.CONNECT_TIMEOUT, MyHttpClientImpl.SOCKET_TIMEOUT);
					}
					List<OrbeonAppBean> listLastRequest = OrbeonFormAgent
							.getOrbeonAppList(myHttpClientImpl, context);
					logger.debug("get orbeon app lise size: "	+ listLastRequest.size() );
					
					if (listLastRequest != null && !listLastRequest.isEmpty()) {
						// Re-checks the flag after the network call, so a result arriving after
						// stopWorker is dropped and no listener is notified.
						if (isQuit.get())
							break;
						orbeonAppList = listLastRequest;
						synchronized (listeners) {
							for (OrbeonFormChangeListener listener : listeners) {
								logger.debug("on form change, listener: " + listener + ", size: " + orbeonAppList.size());
								listener.onOrbeonFormChange(
										orbeonAppList,
										JobsHelper.getInstance().getJobsApps());

							}
						}
					}
				} catch (InterruptedException e) {
					logger.warn(e.getMessage(), e);
					break;
				} catch (Exception e) {
					// Any other failure is only logged, and the loop keeps polling after the usual
					// wait.
					logger.warn(e.getMessage(), e);
				}
				try {
					// Waiting on isQuit under its own lock pairs with notifyAll in stopWorker.
					// Re-checking the flag inside the lock means a stop issued just before the
					// wait is not missed.
					synchronized (isQuit) {
						if (isQuit.get())
							break;
						isQuit.wait(checkInterval);
					}
				} catch (InterruptedException e) {
					logger.warn(e.getMessage(), e);
					break;
				}
			}
			logger.debug(">> exit workerRun thread...");
		}
	};

	/**
	 * Reads from the database, not the network, and replaces the cached list that the worker also
	 * writes. A missing username is read as the empty string.
	 */
	public List<OrbeonAppBean> getOrbeonAppList() {

		DataDBDao db = DataDBDao.getInstance(context);
		String mLogin = PreferenceManager.getDefaultSharedPreferences(context).getString(
				"account_username", "");
		orbeonAppList = db.queryOrbeonAppBean(mLogin);
		logger.info(" >> getOrbeonAppList >> size: "
				+ (orbeonAppList == null ? "-1" : orbeonAppList.size()));
		return orbeonAppList;
	}

	/**
	 * compareAndSet lets only the first caller after a stop start the worker. A new Thread is
	 * built when the old one is gone, since a Thread object can be started only once.
	 */
	public void startWorker() {
		synchronized (isQuit) {
			if (isQuit.compareAndSet(true, false)) {
				if (workerThread == null || !workerThread.isAlive()
						|| workerThread.isInterrupted()) {
					workerThread = new Thread(workerRun);
				}
				workerThread.start();
			}
		}
	}

	/**
	 * Sets the flag, wakes a waiting worker and interrupts a running one, so the loop exits at its
	 * next check.
	 */
	public void stopWorker() {
		synchronized (isQuit) {
			isQuit.set(true);
			isQuit.notifyAll();
			if (workerThread != null && workerThread.isAlive())
				workerThread.interrupt();
		}
		workerThread = null;
	}
}
