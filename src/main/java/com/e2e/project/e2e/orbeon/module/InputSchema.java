/*
 * Holds name, value and subject for one input. name has no setter, so only reflection such as Gson
 * can fill it.
 */
package com.e2e.project.e2e.orbeon.module;

/**
 * One input_schema item of a business-logic option. Filled from the depending controls and sent
 * back to the server as JSON.
 */
public class InputSchema {

    private String name;
    private String value;
    private String subject;

    public void setValue(String value) {
        this.value = value;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }
}
