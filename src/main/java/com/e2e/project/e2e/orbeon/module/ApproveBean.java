/*
 * Plain public-field holder for three strings, uid, username and groupname, all initially null.
 */
package com.e2e.project.e2e.orbeon.module;

public class ApproveBean {
    public String uid;
    public String username;
    public String groupname;
}
