/*
 * Constant string keys naming the message board, bulletin, workflow and job pages, plus a
 * MainActivity constant.
 */
package com.e2e;

import com.e2e.ui.activity.MainActivity;

/**
 * 存全局变量临属性的
 */
public interface GlobloeParams {

    public String MESSAGEBOARD = "MessageBoard"; //消息面板

    public String BULLETINBOARDS = "BulletinBoards";//公告

    public String WORKFLOW = "workFlow";//工作流

    public String JOB = "job";//任务页面

    public MainActivity mMainActivity = null;
}
