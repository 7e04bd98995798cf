/*
 * Mutable record pairing an int id with four strings that default to empty rather than null.
 */
package com.e2e.project.e2e.orbeon.module;

public class BusinessLogicContent {

    public int id;

    public String content = "";

    public String customerId = "";

    public String serviceId = "";

    public String token = "";
}
