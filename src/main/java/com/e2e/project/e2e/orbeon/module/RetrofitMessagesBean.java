/*
 * Holds a maxtimestamp string alongside two separate services, MessageBeanService and
 * MessageBoardsBeanService, each reached through its own getter and setter. Nothing links the
 * three fields: setting one leaves the others unchanged, and each stays null until set.
 */
package com.e2e.project.e2e.orbeon.module;

public class RetrofitMessagesBean {

    private String maxtimestamp;

    private MessageBeanService messageBeanService;

    private MessageBoardsBeanService messageBoardsBeanService;

    public MessageBoardsBeanService getMessageBoardsBeanService() {
        return messageBoardsBeanService;
    }

    public void setMessageBoardsBeanService(MessageBoardsBeanService messageBoardsBeanService) {
        this.messageBoardsBeanService = messageBoardsBeanService;
    }

    public MessageBeanService getMessageBeanService() {
        return messageBeanService;
    }

    public void setMessageBeanService(MessageBeanService messageBeanService) {
        this.messageBeanService = messageBeanService;
    }

    public String getMaxtimestamp() {
        return maxtimestamp;
    }

    public void setMaxtimestamp(String maxtimestamp) {
        this.maxtimestamp = maxtimestamp;
    }
}
