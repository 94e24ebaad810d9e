/*
 * Holds one colour entry: an id, a name, a count string, a hex value string and a checked flag.
 * Values come from the full constructor or from setters.
 */
package com.dorsatix.chettinad_thari.pojo;

public class Color_List_Pojo {
    String id;
    String name;
    String counto;
    String hexvalue;
    /**
     * Starts as false when the empty constructor is used; setIs_checked changes it.
     */
    boolean is_checked;

    public Color_List_Pojo(String id, String name, String counto, String hexvalue, boolean is_checked) {
        this.id = id;
        this.name = name;
        this.counto = counto;
        this.hexvalue = hexvalue;
        this.is_checked = is_checked;
    }

    public Color_List_Pojo() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCounto() {
        return counto;
    }

    public void setCounto(String counto) {
        this.counto = counto;
    }

    public String getHexvalue() {
        return hexvalue;
    }

    public void setHexvalue(String hexvalue) {
        this.hexvalue = hexvalue;
    }

    /**
     * The getter is named exactly like the field, with no get or is prefix added.
     */
    public boolean is_checked() {
        return is_checked;
    }

    public void setIs_checked(boolean is_checked) {
        this.is_checked = is_checked;
    }
}
