/*
 * Pairs a maxtimestamp string with one MessageapprovesBeanService through private fields and plain
 * getters and setters. Both are null until set, and the getters return the stored references
 * unchanged.
 */
package com.e2e.project.e2e.orbeon.module;

public class RetrofitMessageapprovesBean {

    private String maxtimestamp;
    private MessageapprovesBeanService messageapprovesBeanService;

    public MessageapprovesBeanService getMessageapprovesBeanService() {
        return messageapprovesBeanService;
    }

    public void setMessageapprovesBeanService(MessageapprovesBeanService messageapprovesBeanService) {
        this.messageapprovesBeanService = messageapprovesBeanService;
    }

    public String getMaxtimestamp() {
        return maxtimestamp;
    }

    public void setMaxtimestamp(String maxtimestamp) {
        this.maxtimestamp = maxtimestamp;
    }
}
