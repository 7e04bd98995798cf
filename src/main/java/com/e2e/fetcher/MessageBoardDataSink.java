/*
 * Holds the latest MessageBean and delivers it to MessageChangeListener callbacks, either on fill
 * or when a listener registers with replay.
 */
package com.e2e.fetcher;

import com.e2e.project.e2e.orbeon.module.MessageBean;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class MessageBoardDataSink implements DataSink {
    private MessageBean boards;

    private Set<MessageChangeListener> listeners = new CopyOnWriteArraySet<>();

    public void fill(MessageBean boards) {
        this.boards = boards;
        replayAll();
    }

    private void replayAll() {
        // Listeners are skipped while no bean is stored, so registering with replay before the
        // first fill notifies nobody, and fill(null) clears the bean silently.
        if (boards != null) {
            for (MessageChangeListener listener : listeners) {
                listener.onMessageChange(boards);
            }
        }
    }

    public void registerListener(MessageChangeListener listener) {
        listeners.add(listener);
    }

    public void registerListener(MessageChangeListener listener, boolean replay) {
        listeners.add(listener);
        if (replay) {
            replayAll();
        }
    }

    public void unregisterListener(MessageChangeListener listener) {
        listeners.remove(listener);
    }

    /**
     * Returns null until the first fill.
     */
    public MessageBean getMessageApps() {
        return boards;
    }

    public interface MessageChangeListener {
        void onMessageChange(MessageBean bean);
    }
}
