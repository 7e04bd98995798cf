/*
 * Gson target for the JSON kept in a businesslogic field's options string; JobFormField.getData
 * parses into it and reads back the customer id, service id and token. Its private snake_case
 * fields match the JSON keys by name, and each field has a plain getter and setter.
 */
package com.e2e.project.e2e.orbeon.module;

import java.util.List;

public class BusinesslogicOption {

    /**
     * JobFormField reads this int and turns it into text by string concatenation, so 7 becomes
     * "7"; if the key is missing from the JSON it stays 0.
     */
    private int service_id;
    /**
     * The string fields start empty, so a key missing from the parsed JSON reads back as an empty
     * string instead of null, because Gson keeps the values set by the implicit no-arg
     * constructor.
     */
    private String service_name = "";
    private String service_api_url = "";
    /**
     * Both lists have no initial value and stay null when the JSON lacks them; each element here
     * is parsed as a nested InputSchema object.
     */
    private List<InputSchema> input_schema;
    private String output_schema = "";
    private String customer_id = "";
    private String modify_time = "";
    private String token = "";
    private String display = "";
    private String auto = "";
    private String schema_type = "";
    /**
     * Like input_schema, this list is null unless the JSON supplies it, so callers must check
     * before iterating.
     */
    private List<String> dependquestions;

    public int getService_id() {
        return service_id;
    }

    public void setService_id(int service_id) {
        this.service_id = service_id;
    }

    public String getService_name() {
        return service_name;
    }

    public void setService_name(String service_name) {
        this.service_name = service_name;
    }

    public String getService_api_url() {
        return service_api_url;
    }

    public void setService_api_url(String service_api_url) {
        this.service_api_url = service_api_url;
    }

    public List<InputSchema> getInput_schema() {
        return input_schema;
    }

    public void setInput_schema(List<InputSchema> input_schema) {
        this.input_schema = input_schema;
    }

    public String getOutput_schema() {
        return output_schema;
    }

    public void setOutput_schema(String output_schema) {
        this.output_schema = output_schema;
    }

    public String getCustomer_id() {
        return customer_id;
    }

    public void setCustomer_id(String customer_id) {
        this.customer_id = customer_id;
    }

    public String getModify_time() {
        return modify_time;
    }

    public void setModify_time(String modify_time) {
        this.modify_time = modify_time;
    }


    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getDisplay() {
        return display;
    }

    public void setDisplay(String display) {
        this.display = display;
    }

    public List<String> getDependquestions() {
        return dependquestions;
    }

    public void setDependquestions(List<String> dependquestions) {
        this.dependquestions = dependquestions;
    }

    public String getSchema_type() {
        return schema_type;
    }

    public void setSchema_type(String schema_type) {
        this.schema_type = schema_type;
    }

    public String getAuto() {
        return auto;
    }

    public void setAuto(String auto) {
        this.auto = auto;
    }
}
