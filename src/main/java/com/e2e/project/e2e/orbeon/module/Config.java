/*
 * Mutable bean of six strings with a getter and setter for each; nothing here validates or
 * transforms them.
 */
package com.e2e.project.e2e.orbeon.module;

public class Config {

    /**
     * No field has an initial value, so any field never set reads back as null, unlike the
     * empty-string defaults in BusinesslogicOption. The version and creation values are held as
     * plain text, so any ordering or parsing of them is left to the caller.
     */
    private String id;
    private String table_name;
    private String table_another_name;
    private String table_field;
    private String created;
    private String version_number;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTable_name() {
        return table_name;
    }

    public void setTable_name(String table_name) {
        this.table_name = table_name;
    }

    public String getTable_another_name() {
        return table_another_name;
    }

    public void setTable_another_name(String table_another_name) {
        this.table_another_name = table_another_name;
    }

    public String getTable_field() {
        return table_field;
    }

    public void setTable_field(String table_field) {
        this.table_field = table_field;
    }


    public String getCreated() {
        return created;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public String getVersion_number() {
        return version_number;
    }

    public void setVersion_number(String version_number) {
        this.version_number = version_number;
    }
}
