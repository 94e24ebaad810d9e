package com.dorsatix.chettinad_thari.pojo;

/**
 * One type filter entry: id, name and counto as strings, plus a checked flag.
 */
public class Type_List_Pojo {

    String id;
    String name;
    String counto;
    boolean is_checked;

    public Type_List_Pojo(String id, String name, String counto, boolean is_checked) {
        this.id = id;
        this.name = name;
        this.counto = counto;
        this.is_checked = is_checked;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCounto() {
        return counto;
    }

    public boolean is_checked() {
        return is_checked;
    }

    public void setIs_checked(boolean is_checked) {
        this.is_checked = is_checked;
    }
}
