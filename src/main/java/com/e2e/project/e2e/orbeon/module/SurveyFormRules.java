/*
 * Read-only view of one rule: nine string fields with getters, no setters and no constructor
 * arguments, so only reflection, as Gson uses, can fill them. table_name, show_field_name and
 * when_field_name keep their underscores, which must match the JSON keys under Gson's default
 * field naming.
 */
package com.e2e.project.e2e.orbeon.module;

/**
 * One form rule of the rules data. Every field starts null until Gson fills it.
 */
public class SurveyFormRules {

    private String id;
    private String name;
    private String table_name;
    private String show_field_name;
    private String when_field_name;
    private String conditions;
    private String type;
    private String rules_results;
    private String created;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getTable_name() {
        return table_name;
    }

    public String getShow_field_name() {
        return show_field_name;
    }

    public String getWhen_field_name() {
        return when_field_name;
    }

    public String getConditions() {
        return conditions;
    }

    public String getType() {
        return type;
    }

    public String getRules_results() {
        return rules_results;
    }

    public String getCreated() {
        return created;
    }
}
