package com.dorsatix.chettinad_thari.pojo;

/**
 * One design filter entry: the same values as a type filter entry.
 */
public class Design_List_Pojo extends Type_List_Pojo {

    public Design_List_Pojo(String id, String name, String counto, boolean is_checked) {
        super(id, name, counto, is_checked);
    }
}
