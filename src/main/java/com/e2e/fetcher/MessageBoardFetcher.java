/*
 * Singleton that fetches the message board through OrbeonFormAgent on a background thread and
 * fills its MessageBoardDataSink, whose listeners then run on that thread. A null result leaves
 * the sink's previous bean in place. Any exception is logged and swallowed, so callers get no
 * direct signal of failure.
 */
package com.e2e.fetcher;

import android.content.Context;

import com.e2e.project.e2e.BeemApplication;
import com.e2e.project.e2e.orbeon.GetMessageApprovesTask;
import com.e2e.project.e2e.orbeon.OrbeonFormAgent;
import com.e2e.project.e2e.orbeon.module.MessageBean;
import com.e2e.project.e2e.ui.ContactList;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MessageBoardFetcher implements Fetcher {
    static final Logger logger = LoggerFactory.getLogger(MessageBoardFetcher.class);

    private Context context;
    private GetMessageApprovesTask task;
    private ContactList contactList;
    private MessageBoardDataSink dataSink;

    private static MessageBoardFetcher instance;

    public static MessageBoardFetcher getInstance() {
        if (instance == null) {
            instance = new MessageBoardFetcher();
        }
        return instance;
    }

    private MessageBoardFetcher() {
        // Holds the application context, so the singleton keeps no reference to an activity.
        this.context = BeemApplication.getInstance().getApplicationContext();
        dataSink = new MessageBoardDataSink();
    }

    @Override
    public void fetch() {
        // A fresh single-thread executor is created on every call, so repeated fetches are not
        // queued behind one another.
        ExecutorService ex = Executors.newSingleThreadExecutor();
        ex.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    MessageBean bean = OrbeonFormAgent.getMessageList(context);
                    // With this guard, only a non-null response triggers listener callbacks.
                    if (bean != null) {
                        dataSink.fill(bean);
                    }
                } catch (Exception e) {
                    logger.error("Failed to fetch", e);
                    e.printStackTrace();
                }
            }
        });
    }

    public MessageBoardDataSink getDataSink() {
        return dataSink;
    }

    public void setDataSink(MessageBoardDataSink dataSink) {
        this.dataSink = dataSink;
    }
}
