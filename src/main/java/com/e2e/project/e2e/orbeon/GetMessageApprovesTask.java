/*
 * Loads the message-approval list on a background thread, caches it in the MessageApprovesHelper
 * singleton, passes it to one listener and then starts a message-board fetch. When showDialog is
 * true, a progress dialog is opened in onPreExecute and closed in onPostExecute. Otherwise
 * onPostExecute ends the refresh animation of whichever pull-to-refresh list was attached through
 * setListView, so those setters must be called before execute. The listener is called from the
 * background thread, not the UI thread.
 */
package com.e2e.project.e2e.orbeon;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.ListView;

import com.e2e.fetcher.MessageBoardFetcher;
import com.e2e.project.e2e.R;
import com.e2e.project.e2e.orbeon.module.MessageapprovesBean;
import com.e2e.project.e2e.orbeon.ui.widget.PullToRefreshExpandable;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GetMessageApprovesTask extends AsyncTask<Void, Integer, Void> {
    Context context;
    MessageApprovesHelper.MessageApprovesChangeListener listener;
    ProgressDialog dialog;
    private boolean showDialog;
    PullToRefreshExpandable expanListView;
    PullToRefreshBase<ListView> listView;
    static final Logger logger = LoggerFactory.getLogger(GetMessageApprovesTask.class);

    /**
     * Leaves showDialog false, so completion clears the attached pull-to-refresh indicator instead
     * of closing a dialog.
     */
    public GetMessageApprovesTask(Context context, MessageApprovesHelper.MessageApprovesChangeListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public GetMessageApprovesTask(Context context, MessageApprovesHelper.MessageApprovesChangeListener listener,boolean showDialog){
        this.context=context;
        this.listener=listener;
        this.showDialog=showDialog;
    }
    public void setListView(PullToRefreshExpandable elv) {
        this.expanListView = elv;
    }
    public void setListView(PullToRefreshBase<ListView> elv) {
        this.listView = elv;
    }
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        try {
            // If the loading string is missing, the dialog is built but never shown, and the catch
            // lets the background work still run.
            if (showDialog){
                dialog=new ProgressDialog(context);
                dialog.setMessage(context.getResources().getString(R.string.loading));
                dialog.show();
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        try{
            // The dialog exists here only because onPreExecute created it under the same flag; any
            // exception in this block is caught and printed.
            if (showDialog){
                dialog.dismiss();
            }else {
                if (listView != null)
                    listView.onRefreshComplete();
                if (expanListView != null)
                    expanListView.onRefreshComplete();
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected Void doInBackground(Void... strings) {
        try {
            // A default endpoint is written into the shared OrbeonFormAgent field only when that
            // field is null or empty, so a value set elsewhere wins.
            if (TextUtils.isEmpty(OrbeonFormAgent.MessageApprovesBaseUrl)) {
                OrbeonFormAgent.MessageApprovesBaseUrl="https://api.server.example:8080/prod//v1/messagenotification/getMessageApproves/";
            }
            MessageapprovesBean app = OrbeonFormAgent.getMessageApprovesList(context);
            if (app != null) {
                // The helper's cache is updated whenever data arrived, even without a listener.
                MessageApprovesHelper.getInstance().setMessageApps(app);
                // The board fetch is started only when a listener was supplied.
                if (listener != null){
                    listener.onMessageApprovesChange(app);
                    MessageBoardFetcher.getInstance().fetch();
                }
            }
        } catch (final InterruptedException e) {
            // Failures are only logged; onPostExecute still runs, so the dialog or refresh
            // indicator is cleared either way.
            logger.error(e.getMessage(), e);
        } catch (final Exception e) {
            logger.error(e.getMessage(), e);
        }
        return null;
    }
}
